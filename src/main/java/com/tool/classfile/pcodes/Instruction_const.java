package com.tool.classfile.pcodes;

import com.tool.classfile.CodeException;
import com.tool.classfile.Const;
import com.tool.classfile.Context;
import com.tool.classfile.sc;

/**
 * Pushes a constant with the shortest encoding; the constructor picks op_code from the constant's
 * type and value.
 */
public class Instruction_const extends Instruction {
	public final Const value;

	public Instruction_const(Const _value) {
		super(0);
		value = _value;
		if (value == null)
			op_code = 1;
		else {
			String type = sc.pcodeType(_value.type);
			if (sc.isInteger(type)) {
				int v = value.intValue();
				// iconst_m1 to iconst_5 are consecutive opcodes, so -1 maps to 2 and 5 maps to 8.
				if (v >= -1 && v <= 5)
					op_code = 3 + v;
				else if (v >= -128 && v <= 127)
					op_code = 16;
				else if (v >= -32768 && v <= 32767)
					op_code = 17;
				else
					op_code = 18;
			} else if (sc.isLong(type)) {
				// Longs other than 0 and 1 always load through ldc2_w (20).
				long v = value.longValue();
				if (v == 0L)
					op_code = 9;
				else if (v == 1L)
					op_code = 10;
				else
					op_code = 20;
			} else if (sc.isFloat(type)) {
				// Floats other than 0, 1 and 2 share ldc (18) with ints and strings.
				float v = value.floatValue();
				if (v == 0.0F)
					op_code = 11;
				else if (v == 1.0F)
					op_code = 12;
				else if (v == 2.0F)
					op_code = 13;
				else
					op_code = 18;
			} else if (sc.isDouble(type)) {
				double v = value.doubleValue();
				if (v == 0.0)
					op_code = 14;
				else if (v == 1.0)
					op_code = 15;
				else
					op_code = 20;
			} else if (sc.isString(type)) {
				String v = value.stringValue();
				// A null string is encoded as aconst_null, the same as a null Const.
				if (v == null)
					op_code = 1;
				else
					op_code = 18;
			} else
				CodeException.assertThat(false);
		}
	}

	public int length() {
		if (op_code == 20)
			return 3;
		if (op_code == 16)
			return 2;
		if (op_code == 17)
			return 3;
		if (op_code == 19 || op_code == 18) {
			// ldc or ldc_w depending on the constant pool index
			int index = Context.getConstantPool().get(value);
			// length() and finalWrite() must see the same pool index here. Otherwise the laid-out
			// size won't match the bytes written. op_code stays 18 even when ldc_w is emitted.
			if (index < 256)
				return 2;
			return 3;
		}
		return 1;
	}

	protected void finalWrite(InstructionWriter out) {
		if (op_code == 16) {
			out.writeu1(16);
			out.writeu1(value.intValue());
		} else if (op_code == 17) {
			out.writeu1(17);
			out.writeu2(value.intValue());
		} else {
			int index;
			if (op_code == 20) {
				index = Context.getConstantPool().get(value);
				out.writeu1(20);
				out.writeu2(index);
			} else if (op_code == 19 || op_code == 18) {
				index = Context.getConstantPool().get(value);
				if (index < 256) {
					out.writeu1(18);
					out.writeu1(index);
				} else {
					out.writeu1(19);
					out.writeu2(index);
				}
			} else
				out.writeu1(op_code);
		}
	}

	public String toString() {
		if (value == null)
			return "const null";
		return new StringBuffer().append("const ").append(sc.javaType(value.type)).append(" ").append(value.toString()).toString();
	}

	public void checkStack(OperandStack stack) throws CodeException {
		stack.push(stackType());
	}

	public String stackType() {
		if (value == null)
			return "Ljava/lang/Object;";
		return sc.pcodeType(value.type);
	}
}
