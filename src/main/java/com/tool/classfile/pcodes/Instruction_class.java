/*
 * Encodes instructions that name a class or array element type, writing either a primitive element
 * code or a two-byte constant-pool class index. The class name is normalized through sc.className
 * once, at construction. length() and finalWrite() branch on the same three cases: primitive
 * newarray (2 bytes), multianewarray (4 bytes: index plus dims), and everything else (3 bytes). A
 * newarray of a reference type is written as anewarray, so one opcode serves both kinds of
 * element.
 */
package com.tool.classfile.pcodes;

import com.tool.classfile.CodeException;
import com.tool.classfile.Context;
import com.tool.classfile.opc;
import com.tool.classfile.sc;

public abstract class Instruction_class extends Instruction {
	public final String className;
	/**
	 * Dimension count, written and printed only for multianewarray; the two-argument constructor
	 * sets it to zero.
	 */
	public final int dims;

	protected Instruction_class(int op_code, String _className, int _dims) {
		super(op_code);
		className = sc.className(_className);
		dims = _dims;
	}

	protected Instruction_class(int op_code, String _className) {
		this(op_code, _className, 0);
	}

	public int length() {
		if (op_code == opc.newarray && sc.isPrimitive(className))
			return 2;
		if (op_code == opc.multianewarray)
			return 4;
		return 3;
	}

	public String toString() {
		String s = opc.opc_names[op_code] + " " + sc.javaType(className);
		if (op_code == opc.multianewarray)
			s += " " + dims;
		return s;
	}

	protected void finalWrite(InstructionWriter out) {
		if (op_code == opc.newarray && sc.isPrimitive(className)) {
			out.writeu1(op_code);
			// newarray element type codes
			if (sc.isBoolean(className))
				out.writeu1(4);
			else if (sc.isByte(className))
				out.writeu1(8);
			else if (sc.isChar(className))
				out.writeu1(5);
			else if (sc.isShort(className))
				out.writeu1(9);
			else if (sc.isInteger(className))
				out.writeu1(10);
			else if (sc.isLong(className))
				out.writeu1(11);
			else if (sc.isFloat(className))
				out.writeu1(6);
			else if (sc.isDouble(className))
				out.writeu1(7);
			else
				CodeException.assertThat(false, "Unknown type '" + className + "'");
		} else {
			// reference element types use anewarray
			if (op_code == opc.newarray)
				out.writeu1(opc.anewarray);
			else
				out.writeu1(op_code);
			// The pool index is resolved through Context at write time, not at construction, so
			// the pool current when writing supplies it.
			int index = Context.getConstantPool().getClass(className);
			out.writeu2(index);
			if (op_code == opc.multianewarray)
				out.writeu1(dims);
		}
	}
}
