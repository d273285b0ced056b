/*
 * Chooses the shortest opcode that pushes a constant, based on its type and value, and falls back
 * to constant-pool loads when no short form covers the value. The constructor sets op_code.
 * length() and finalWrite() then branch on it, and for ldc both ask the constant pool for the
 * value's index to choose the one-byte or two-byte index form. checkStack pushes the type that
 * stackType reports, treating a null value as an Object reference.
 */
package com.tool.classfile.pcodes;

import com.tool.classfile.CodeException;
import com.tool.classfile.Const;
import com.tool.classfile.Context;
import com.tool.classfile.opc;
import com.tool.classfile.sc;

public class Instruction_const extends Instruction {
	public final Const value;

	public Instruction_const(Const _value) {
		// Zero is a placeholder; every branch below either reassigns op_code or reaches the
		// failing assertion.
		super(0);
		value = _value;
		if (value == null)
			op_code = opc.aconst_null;
		else {
			String type = sc.pcodeType(_value.type);
			if (sc.isInteger(type)) {
				int v = value.intValue();
				// Uses iconst_m1 through iconst_5 being consecutive opcodes, as in the JVM: 3
				// gives iconst_0 + 3 and -1 gives iconst_0 - 1. Likewise 200 picks sipush and
				// 40000 falls through to ldc.
				if (v >= -1 && v <= 5)
					op_code = opc.iconst_0 + v;
				else if (v >= -128 && v <= 127)
					op_code = opc.bipush;
				else if (v >= -32768 && v <= 32767)
					op_code = opc.sipush;
				else
					op_code = opc.ldc;
			} else if (sc.isLong(type)) {
				long v = value.longValue();
				if (v == 0L)
					op_code = opc.lconst_0;
				else if (v == 1L)
					op_code = opc.lconst_1;
				else
					op_code = opc.ldc2_w;
			} else if (sc.isFloat(type)) {
				float v = value.floatValue();
				if (v == 0.0F)
					op_code = opc.fconst_0;
				else if (v == 1.0F)
					op_code = opc.fconst_1;
				else if (v == 2.0F)
					op_code = opc.fconst_2;
				else
					op_code = opc.ldc;
			} else if (sc.isDouble(type)) {
				double v = value.doubleValue();
				if (v == 0.0)
					op_code = opc.dconst_0;
				else if (v == 1.0)
					op_code = opc.dconst_1;
				else
					op_code = opc.ldc2_w;
			} else if (sc.isString(type)) {
				String v = value.stringValue();
				// A string constant with a null payload becomes aconst_null instead of a pool
				// entry.
				if (v == null)
					op_code = opc.aconst_null;
				else
					op_code = opc.ldc;
			} else
				CodeException.assertThat(false);
		}
	}

	public int length() {
		if (op_code == opc.ldc2_w)
			return 3;
		if (op_code == opc.bipush)
			return 2;
		if (op_code == opc.sipush)
			return 3;
		if (op_code == opc.ldc_w || op_code == opc.ldc) {
			// ldc or ldc_w depending on the constant pool index
			int index = Context.getConstantPool().get(value);
			// Only indexes below 256 fit ldc's one-byte operand; for example, index 300 needs
			// ldc_w and 3 bytes.
			if (index < 256)
				return 2;
			return 3;
		}
		return 1;
	}

	protected void finalWrite(InstructionWriter out) {
		if (op_code == opc.bipush) {
			out.writeu1(opc.bipush);
			// The constructor chose bipush only for values in -128..127, so the value fits the
			// one-byte operand.
			out.writeu1(value.intValue());
		} else if (op_code == opc.sipush) {
			out.writeu1(opc.sipush);
			out.writeu2(value.intValue());
		} else {
			int index;
			if (op_code == opc.ldc2_w) {
				index = Context.getConstantPool().get(value);
				out.writeu1(opc.ldc2_w);
				out.writeu2(index);
			} else if (op_code == opc.ldc_w || op_code == opc.ldc) {
				index = Context.getConstantPool().get(value);
				// Uses the same 256 threshold as length(), so both methods pick the same ldc or
				// ldc_w form.
				if (index < 256) {
					out.writeu1(opc.ldc);
					out.writeu1(index);
				} else {
					out.writeu1(opc.ldc_w);
					out.writeu2(index);
				}
			} else
				out.writeu1(op_code);
		}
	}

	public String toString() {
		if (value == null)
			return "const null";
		return "const " + sc.javaType(value.type) + " " + value.toString();
	}

	public void checkStack(OperandStack stack) throws CodeException {
		stack.push(stackType());
	}

	public String stackType() {
		// A null constant is typed as an Object reference for stack checking.
		if (value == null)
			return "Ljava/lang/Object;";
		return sc.pcodeType(value.type);
	}
}
