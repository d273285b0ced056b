/*
 * Wraps a caller-given opcode as a one-byte Instruction_op without operands.
 */
package com.tool.classfile.pcodes;

public class Instruction_neg extends Instruction_op {
	public Instruction_neg(int op_code) {
		super(op_code);
	}
}
