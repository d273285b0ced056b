/*
 * Encodes a lookupswitch as the opcode, zero padding to a 4-byte boundary, the default offset, the
 * pair count, then value and offset pairs. Every offset is relative to this instruction's
 * start_pc.
 */
package com.tool.classfile.pcodes;

import com.tool.classfile.CodeException;
import com.tool.classfile.opc;

public class Instruction_lookup extends Instruction {
	public Label default_target;
	public int[] case_values;
	public Label[] case_targets;

	public Instruction_lookup(int[] _values, Label[] _cases, Label _default) {
		super(opc.lookupswitch);
		case_values = _values;
		case_targets = _cases;
		default_target = _default;
		CodeException.assertThat(case_values.length == case_targets.length);
	}

	public int length() {
		// The 9 counts the opcode byte plus 4 for the default offset and 4 for the count, and each
		// pair adds 8. With 2 cases and 2 padding bytes the length is 2 + 9 + 16 = 27.
		return fill_length() + 9 + case_targets.length * 8;
	}

	// padding bytes after the opcode so the operands start on a 4-byte boundary
	private int fill_length() {
		// Operands begin at start_pc + 1, so the padding depends on start_pc: 5 gives remainder 2
		// and 2 padding bytes, while 3 gives none.
		int l = (start_pc + 1) % 4;
		if (l == 0)
			return 0;
		return 4 - l;
	}

	protected void finalWrite(InstructionWriter out) {
		out.writeu1(op_code);
		int fl = fill_length();
		for (int i = 0; i < fl; i++)
			out.writeu1(0);
		out.writeInt(default_target.start_pc - start_pc);
		out.writeInt(case_values.length);
		for (int i = 0; i < case_values.length; i++) {
			out.writeInt(case_values[i]);
			out.writeInt(case_targets[i].start_pc - start_pc);
		}
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("switch\r\n");
		for (int i = 0; i < case_values.length; i++) {
			sb.append("\t\tcase " + case_values[i] + "\t: " + case_targets[i].start_pc + "\r\n");
		}
		sb.append("\t\tdefault \t: " + default_target.start_pc + "\r\n");
		return sb.toString();
	}
}
