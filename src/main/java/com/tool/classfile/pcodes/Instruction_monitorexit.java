/*
 * Fixes the opcode to opc.monitorexit, encoded as one byte by Instruction_op.
 */
package com.tool.classfile.pcodes;

import com.tool.classfile.opc;

public class Instruction_monitorexit extends Instruction_op {
	public Instruction_monitorexit() {
		super(opc.monitorexit);
	}
}
