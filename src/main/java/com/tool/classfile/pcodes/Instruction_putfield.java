/*
 * Checks putfield by popping an object reference and a value of the field's pcode type in one pop2
 * call; it reports void because nothing is pushed.
 */
package com.tool.classfile.pcodes;

import com.tool.classfile.CodeException;
import com.tool.classfile.FieldRef;
import com.tool.classfile.opc;
import com.tool.classfile.sc;

public class Instruction_putfield extends Instruction_field {
	public Instruction_putfield(FieldRef ref) {
		super(opc.putfield, ref);
	}

	public void checkStack(OperandStack stack) throws CodeException {
		String type = sc.pcodeType(ref.type);
		stack.pop2("Ljava/lang/Object;", type);
	}

	public String stackType() {
		return "V";
	}
}
