/*
 * Type-checks pop and pop2 by value category. pop must remove one category 1 value, while pop2
 * removes either one category 2 value or two category 1 values.
 */
package com.tool.classfile.pcodes;

import com.tool.classfile.CodeException;
import com.tool.classfile.opc;
import com.tool.classfile.sc;

public class Instruction_pop extends Instruction_op {
	public Instruction_pop(int op_code) {
		super(op_code);
	}

	public void checkStack(OperandStack stack) throws CodeException {
		if (op_code == opc.pop) {
			String v1 = stack.pop();
			CodeException.assertThat(sc.isCategory1(v1));
		} else if (op_code == opc.pop2) {
			String v1 = stack.pop();
			// A category 2 first value already fills both words, so nothing more is popped.
			if (sc.isCategory1(v1)) {
				String v2 = stack.pop();
				CodeException.assertThat(sc.isCategory1(v2));
			}
		} else
			CodeException.assertThat(false);
	}

	public String stackType() {
		return "UNKNOWN";
	}
}
