package com.tool.classfile.pcodes;

/**
 * swap (95); stackType reports UNKNOWN because the result depends on the stack.
 */
public class Instruction_swap extends Instruction_op {
	public Instruction_swap() {
		super(95);
	}

	public String stackType() {
		return "UNKNOWN";
	}
}
