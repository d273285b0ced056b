/*
 * Fixes opc.ret and hands the variable and slot index to Instruction_var.
 */
package com.tool.classfile.pcodes;

import com.tool.classfile.opc;

public class Instruction_ret extends Instruction_var {
	public Instruction_ret(LocalVariable var, int index) {
		super(opc.ret, var, index);
	}
}
