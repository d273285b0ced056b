package com.tool.classfile.pcodes;

import com.tool.classfile.CodeException;
import com.tool.classfile.Context;
import com.tool.classfile.MethodRef;
import com.tool.classfile.opc;
import com.tool.classfile.sc;

public abstract class Instruction_invoke0 extends Instruction {
	public final MethodRef ref;

	protected Instruction_invoke0(int op_code, MethodRef _ref) {
		super(op_code);
		ref = _ref;
	}

	/**
	 * invokeinterface carries two extra bytes after the two-byte index, so its length is 5.
	 */
	public int length() {
		if (op_code == opc.invokeinterface)
			return 5;
		return 3;
	}

	protected void finalWrite(InstructionWriter out) {
		int index = Context.getConstantPool().get(ref);
		out.writeu1(op_code);
		out.writeu2(index);
		if (op_code == opc.invokeinterface) {
			// invokeinterface: argument word count including the receiver, then a zero byte
			out.writeu1(ref.parameterSize + 1);
			out.writeu1(0);
		}
	}

	public String toString() {
		return opc.opc_names[op_code] + " " + ref.toString();
	}

	/**
	 * Arguments are popped last-first because the last one is on top. The receiver, which
	 * invokestatic (184) has not, is popped after them, then any non-void result is pushed.
	 */
	public void checkStack(OperandStack stack) throws CodeException {
		for (int i = ref.parameterTypes.length - 1; i >= 0; i--)
			stack.pop(sc.pcodeType(ref.parameterTypes[i]));

		if (op_code != opc.invokestatic)
			stack.pop("Ljava/lang/Object;");

		String rtype = sc.pcodeType(ref.type);
		if (!sc.isVoid(rtype))
			stack.push(rtype);
	}

	public String stackType() {
		return sc.pcodeType(ref.type);
	}
}
