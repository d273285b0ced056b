/*
 * Checks putstatic by popping only a value of the field's pcode type; no receiver is popped and
 * nothing is pushed.
 */
package com.tool.classfile.pcodes;

import com.tool.classfile.CodeException;
import com.tool.classfile.FieldRef;
import com.tool.classfile.opc;
import com.tool.classfile.sc;

public class Instruction_putstatic extends Instruction_field {
	public Instruction_putstatic(FieldRef ref) {
		super(opc.putstatic, ref);
	}

	public void checkStack(OperandStack stack) throws CodeException {
		String type = sc.pcodeType(ref.type);
		stack.pop(type);
	}

	public String stackType() {
		return "V";
	}
}
