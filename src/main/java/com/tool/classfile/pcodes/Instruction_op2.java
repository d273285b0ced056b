/*
 * Adds nothing to Instruction_op; subclasses share its one-byte encoding and printing.
 */
package com.tool.classfile.pcodes;

public abstract class Instruction_op2 extends Instruction_op {
	protected Instruction_op2(int _op_code) {
		super(_op_code);
	}
}
