/*
 * Base for instructions without operands: one byte holding the opcode, shown by its name from
 * opc.opc_names.
 */
package com.tool.classfile.pcodes;

import com.tool.classfile.opc;

public abstract class Instruction_op extends Instruction {
	protected Instruction_op(int _op_code) {
		super(_op_code);
	}

	public int length() {
		return 1;
	}

	protected void finalWrite(InstructionWriter out) {
		out.writeu1(op_code);
	}

	public String toString() {
		return opc.opc_names[op_code];
	}
}
