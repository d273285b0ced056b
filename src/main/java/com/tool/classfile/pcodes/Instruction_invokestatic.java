package com.tool.classfile.pcodes;

import com.tool.classfile.CodeException;
import com.tool.classfile.MethodRef;
import com.tool.classfile.opc;
import com.tool.classfile.sc;

public class Instruction_invokestatic extends Instruction_invoke0 {
	public Instruction_invokestatic(MethodRef ref) {
		super(opc.invokestatic, ref);
	}

	/**
	 * Same as the base check but without popping a receiver, since a static call has none.
	 */
	public void checkStack(OperandStack stack) throws CodeException {
		for (int i = ref.parameterTypes.length - 1; i >= 0; i--)
			stack.pop(sc.pcodeType(ref.parameterTypes[i]));

		String rtype = sc.pcodeType(ref.type);
		if (!sc.isVoid(rtype))
			stack.push(rtype);
	}

	public String stackType() {
		return sc.pcodeType(ref.type);
	}
}
