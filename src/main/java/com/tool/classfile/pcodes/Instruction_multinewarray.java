/*
 * Checks multianewarray by popping one int count per dimension and pushing an Object reference;
 * Instruction_class writes the dims byte when encoding.
 */
package com.tool.classfile.pcodes;

import com.tool.classfile.CodeException;
import com.tool.classfile.opc;

public class Instruction_multinewarray extends Instruction_class {
	public Instruction_multinewarray(String arrayType, int dims) {
		super(opc.multianewarray, arrayType, dims);
	}

	public void checkStack(OperandStack stack) throws CodeException {
		for (int i = 0; i < dims; i++)
			stack.pop("I");

		stack.push("Ljava/lang/Object;");
	}

	public String stackType() {
		return "Ljava/lang/Object;";
	}
}
