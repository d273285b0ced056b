/*
 * Fixes the opcode to opc.nop, encoded as one byte by Instruction_op.
 */
package com.tool.classfile.pcodes;

import com.tool.classfile.opc;

public class Instruction_nop extends Instruction_op {
	public Instruction_nop() {
		super(opc.nop);
	}
}
