/*
 * Type-checks getstatic, which needs no receiver: checkStack only pushes the field's pcode type,
 * and stackType reports the same type.
 */
package com.tool.classfile.pcodes;

import com.tool.classfile.CodeException;
import com.tool.classfile.FieldRef;
import com.tool.classfile.opc;
import com.tool.classfile.sc;

public class Instruction_getstatic extends Instruction_field {
	public Instruction_getstatic(FieldRef ref) {
		super(opc.getstatic, ref);
	}

	public void checkStack(OperandStack stack) throws CodeException {
		stack.push(sc.pcodeType(ref.type));
	}

	public String stackType() {
		return sc.pcodeType(ref.type);
	}
}
