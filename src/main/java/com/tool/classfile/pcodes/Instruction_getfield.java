/*
 * Type-checks getfield by popping an object reference and pushing the field's type converted
 * through sc.pcodeType; stackType reports the same type.
 */
package com.tool.classfile.pcodes;

import com.tool.classfile.CodeException;
import com.tool.classfile.FieldRef;
import com.tool.classfile.opc;
import com.tool.classfile.sc;

public class Instruction_getfield extends Instruction_field {
	public Instruction_getfield(FieldRef ref) {
		super(opc.getfield, ref);
	}

	public void checkStack(OperandStack stack) throws CodeException {
		stack.pop1("Ljava/lang/Object;");
		stack.push(sc.pcodeType(ref.type));
	}

	public String stackType() {
		return sc.pcodeType(ref.type);
	}
}
