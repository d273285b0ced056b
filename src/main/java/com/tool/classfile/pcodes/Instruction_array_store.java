/*
 * Wraps a caller-given opcode as a one-byte Instruction_op with no operands.
 */
package com.tool.classfile.pcodes;

public class Instruction_array_store extends Instruction_op {
	public Instruction_array_store(int op_code) {
		super(op_code);
	}
}
