/*
 * Fixes opc.swap as a one-byte Instruction_op; its stackType reports UNKNOWN.
 */
package com.tool.classfile.pcodes;

import com.tool.classfile.opc;

public class Instruction_swap extends Instruction_op {
	public Instruction_swap() {
		super(opc.swap);
	}

	public String stackType() {
		return "UNKNOWN";
	}
}
