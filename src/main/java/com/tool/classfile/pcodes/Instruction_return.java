/*
 * Wraps a caller-given opcode as a one-byte Instruction_op without operands.
 */
package com.tool.classfile.pcodes;

public class Instruction_return extends Instruction_op {
	public Instruction_return(int op_code) {
		super(op_code);
	}
}
