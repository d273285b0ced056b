/*
 * Wraps a caller-given opcode through Instruction_op2, so it encodes as a single byte.
 */
package com.tool.classfile.pcodes;

public class Instruction_bitwise extends Instruction_op2 {
	public Instruction_bitwise(int op_code) {
		super(op_code);
	}
}
