/*
 * Class-operand instruction fixed to opc.new_, encoded by Instruction_class with a pool index.
 */
package com.tool.classfile.pcodes;

import com.tool.classfile.opc;

public class Instruction_new extends Instruction_class {
	public Instruction_new(String className) {
		super(opc.new_, className);
	}
}
