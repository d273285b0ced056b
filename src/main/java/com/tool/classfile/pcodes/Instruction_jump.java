/*
 * Encodes a branch as its opcode plus a signed offset from this instruction's start_pc to the
 * target label's start_pc. The offset takes four bytes for jsr_w and goto_w and two bytes
 * otherwise.
 */
package com.tool.classfile.pcodes;

import com.tool.classfile.opc;

public class Instruction_jump extends Instruction {
	public final Label target;

	protected Instruction_jump(int _op_code, Label _target) {
		super(_op_code);
		target = _target;
	}

	public int length() {
		if (op_code == opc.jsr_w || op_code == opc.goto_w)
			return 5;
		return 3;
	}

	protected void finalWrite(InstructionWriter out) {
		out.writeu1(op_code);
		if (op_code == opc.jsr_w || op_code == opc.goto_w)
			out.writeu4(target.start_pc - start_pc);
		else
			out.writeu2(target.start_pc - start_pc);
	}

	public String toString() {
		return opc.opc_names[op_code] + " " + target.start_pc;
	}
}
