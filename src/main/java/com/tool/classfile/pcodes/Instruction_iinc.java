/*
 * Fixes opc.iinc and passes the variable, slot index and increment to Instruction_var.
 */
package com.tool.classfile.pcodes;

import com.tool.classfile.opc;

public class Instruction_iinc extends Instruction_var {
	public Instruction_iinc(LocalVariable var, int index, int inc_value) {
		super(opc.iinc, var, index, inc_value);
	}
}
