/*
 * Simulates the dup family on a stack of type strings. It pops the duplicated values and the
 * values to slip under, then pushes them back with the duplicated group repeated underneath.
 * checkStack maps each opcode to word counts for checkDup.
 */
package com.tool.classfile.pcodes;

import com.tool.classfile.CodeException;
import com.tool.classfile.opc;
import com.tool.classfile.sc;

import java.util.Vector;

public class Instruction_dup extends Instruction_op {
	public Instruction_dup(int op_code) {
		super(op_code);
	}

	// n and x count stack words; category 2 values take two words
	private void checkDup(OperandStack stack, int n, int x)
			throws CodeException {
		Vector dups = new Vector();
		Vector xs = new Vector();

		String v;
		while (n > 0) {
			v = stack.pop();
			n--;
			if (sc.isCategory2(v))
				n--;
			dups.addElement(v);
		}
		// A category 2 value that straddles the requested count drives n below zero and fails
		// here; dup on a long is an example.
		CodeException.assertThat(n == 0);

		while (x > 0) {
			v = stack.pop();
			x--;
			if (sc.isCategory2(v))
				x--;
			xs.addElement(v);
		}
		CodeException.assertThat(x == 0);

		// Each loop pushes in reverse to restore pop order, and this first loop places the copy
		// below the skipped values. For example, dup_x1 on a,b (b on top) yields b,a,b.
		for (int i = dups.size() - 1; i >= 0; i--)
			stack.push((String) dups.elementAt(i));
		for (int i = xs.size() - 1; i >= 0; i--)
			stack.push((String) xs.elementAt(i));
		for (int i = dups.size() - 1; i >= 0; i--)
			stack.push((String) dups.elementAt(i));
	}

	public void checkStack(OperandStack stack) throws CodeException {
		switch (op_code) {
		case opc.dup:
			checkDup(stack, 1, 0);
			break;
		case opc.dup_x1:
			checkDup(stack, 1, 1);
			break;
		case opc.dup_x2:
			checkDup(stack, 1, 2);
			break;
		case opc.dup2:
			checkDup(stack, 2, 0);
			break;
		case opc.dup2_x1:
			checkDup(stack, 2, 1);
			break;
		case opc.dup2_x2:
			checkDup(stack, 2, 2);
			break;
		default:
			CodeException.assertThat(false);
		}
	}

	public String stackType() {
		return "UNKNOWN";
	}
}
