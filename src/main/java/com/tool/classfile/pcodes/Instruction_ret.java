package com.tool.classfile.pcodes;

/**
 * ret (169); passes the variable and its slot index to Instruction_var.
 */
public class Instruction_ret extends Instruction_var {
	public Instruction_ret(LocalVariable var, int index) {
		super(169, var, index);
	}
}
