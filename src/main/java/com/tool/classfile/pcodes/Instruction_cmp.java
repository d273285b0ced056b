/*
 * Wraps a caller-given opcode as a one-byte Instruction_op without operands.
 */
package com.tool.classfile.pcodes;

public class Instruction_cmp extends Instruction_op {
	public Instruction_cmp(int op_code) {
		super(op_code);
	}
}
