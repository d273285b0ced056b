/*
 * Branches to a Label with the caller's opcode; Instruction_jump encodes the offset.
 */
package com.tool.classfile.pcodes;

public class Instruction_if_null extends Instruction_jump {
	public Instruction_if_null(int op_code, Label target) {
		super(op_code, target);
	}
}
