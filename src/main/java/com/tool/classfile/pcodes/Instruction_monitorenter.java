/*
 * Fixes the opcode to opc.monitorenter, encoded as one byte by Instruction_op.
 */
package com.tool.classfile.pcodes;

import com.tool.classfile.opc;

public class Instruction_monitorenter extends Instruction_op {
	public Instruction_monitorenter() {
		super(opc.monitorenter);
	}
}
