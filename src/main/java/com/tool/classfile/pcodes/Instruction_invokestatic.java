/*
 * Fixes opc.invokestatic, so Instruction_invoke0.checkStack pops the arguments but no receiver.
 */
package com.tool.classfile.pcodes;

import com.tool.classfile.MethodRef;
import com.tool.classfile.opc;

public class Instruction_invokestatic extends Instruction_invoke0 {
	public Instruction_invokestatic(MethodRef ref) {
		super(opc.invokestatic, ref);
	}
}
