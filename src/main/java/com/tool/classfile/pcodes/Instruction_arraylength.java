/*
 * Fixes the opcode to opc.arraylength and encodes it as one byte through Instruction_op.
 */
package com.tool.classfile.pcodes;

import com.tool.classfile.opc;

public class Instruction_arraylength extends Instruction_op {
	public Instruction_arraylength() {
		super(opc.arraylength);
	}
}
