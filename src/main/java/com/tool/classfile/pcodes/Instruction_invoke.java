/*
 * Method call with a caller-chosen opcode; encoding and stack checks come from
 * Instruction_invoke0.
 */
package com.tool.classfile.pcodes;

import com.tool.classfile.MethodRef;

public class Instruction_invoke extends Instruction_invoke0 {
	public Instruction_invoke(int op_code, MethodRef ref) {
		super(op_code, ref);
	}
}
