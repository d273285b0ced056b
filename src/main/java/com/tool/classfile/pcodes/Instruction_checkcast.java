/*
 * Class-operand instruction fixed to opc.checkcast; Instruction_class writes the opcode plus a
 * pool index.
 */
package com.tool.classfile.pcodes;

import com.tool.classfile.opc;

public class Instruction_checkcast extends Instruction_class {
	public Instruction_checkcast(String className) {
		super(opc.checkcast, className);
	}
}
