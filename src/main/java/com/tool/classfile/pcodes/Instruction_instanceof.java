package com.tool.classfile.pcodes;

/**
 * instanceof (193) is the opcode plus a two-byte class constant index.
 */
public class Instruction_instanceof extends Instruction_class {
	public Instruction_instanceof(String className) {
		super(193, className);
	}
}
