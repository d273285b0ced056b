/*
 * Models a tableswitch instruction. length() and finalWrite() compute and emit the padding, the
 * default offset, the bounds and one jump offset per case. Every offset is taken relative to this
 * instruction's start_pc, so start_pc and each label's start_pc are read when writing.
 */
package com.tool.classfile.pcodes;

import com.tool.classfile.opc;

public class Instruction_switch extends Instruction {
    public final int min_value;
    public final int max_value;
    public final Label default_target;
    public final Label case_targets[];

    public Instruction_switch(int min_value, int max_value, Label case_targets[], Label default_target) {
        super(opc.tableswitch);
        this.min_value = min_value;
        this.max_value = max_value;
        this.default_target = default_target;
        this.case_targets = case_targets;
    }

    public int length() {
        // The size is the opcode byte, the padding, three 4-byte words (default, low, high) and 4
        // bytes per case. For example, start_pc 5 with 3 cases gives 2 + 1 + 12 + 12 = 27.
        return fill_length() + 1 + 4 + 4 + 4 + case_targets.length * 4;
    }

    private int fill_length() {
        // Padding aligns the first word after the opcode to a multiple of 4. With start_pc 5, (5 +
        // 1) % 4 is 2, so the fill is 2, covering bytes 6 and 7, and the default word starts at 8.
        int fill = (start_pc + 1) % 4;
        if (fill == 0) {
            return 0;
        }

        return 4 - fill;
    }

    protected void finalWrite(InstructionWriter out) {
        out.writeu1(op_code);

        int fill = fill_length();
        for (int i = 0; i < fill; i++) {
            out.writeu1(0);
        }

        // Jump targets are written as signed distances from the switch opcode, not as absolute
        // positions.
        out.writeInt(default_target.start_pc - start_pc);
        out.writeInt(min_value);
        out.writeInt(max_value);

        for (int i = 0; i < case_targets.length; i++) {
            out.writeInt(case_targets[i].start_pc - start_pc);
        }
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("switch\r\n");
        // Expects case_targets to hold max_value - min_value + 1 labels, one for each value in
        // order.
        for (int i = min_value; i <= max_value; i++) {
            sb.append("\t\tcase " + i + "\t: " + case_targets[i - min_value].start_pc + "\r\n");
        }
        sb.append("\t\tdefault \t: " + default_target.start_pc + "\r\n");
        return sb.toString();
    }
}
