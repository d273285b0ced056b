/*
 * Class-operand instruction fixed to opc.instanceof_, encoded by Instruction_class with a pool
 * index.
 */
package com.tool.classfile.pcodes;

import com.tool.classfile.opc;

public class Instruction_instanceof extends Instruction_class {
	public Instruction_instanceof(String className) {
		super(opc.instanceof_, className);
	}
}
