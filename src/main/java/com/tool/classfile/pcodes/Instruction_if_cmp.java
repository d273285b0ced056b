/*
 * Branches to a Label with the caller's opcode; Instruction_jump encodes the offset.
 */
package com.tool.classfile.pcodes;

public class Instruction_if_cmp extends Instruction_jump {
	public Instruction_if_cmp(int op_code, Label target) {
		super(op_code, target);
	}
}
