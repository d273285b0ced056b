/*
 * Passes the caller's opcode; with newarray and a reference type, Instruction_class writes
 * anewarray instead.
 */
package com.tool.classfile.pcodes;

public class Instruction_newarray extends Instruction_class {
	public Instruction_newarray(int op_code, String type) {
		super(op_code, type);
	}
}
