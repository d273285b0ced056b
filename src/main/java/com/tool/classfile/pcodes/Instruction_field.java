/*
 * Base for field-access instructions, three bytes long: the opcode followed by the two-byte
 * constant-pool index of the field reference, resolved through Context when written.
 */
package com.tool.classfile.pcodes;

import com.tool.classfile.Context;
import com.tool.classfile.FieldRef;
import com.tool.classfile.opc;

public abstract class Instruction_field extends Instruction {
	public final FieldRef ref;

	protected Instruction_field(int op_code, FieldRef _ref) {
		super(op_code);
		ref = _ref;
	}

	public int length() {
		return 3;
	}

	protected void finalWrite(InstructionWriter out) {
		out.writeu1(op_code);
		int index = Context.getConstantPool().get(ref);
		out.writeu2(index);
	}

	public String toString() {
		return opc.opc_names[op_code] + " " + ref.toString();
	}
}
