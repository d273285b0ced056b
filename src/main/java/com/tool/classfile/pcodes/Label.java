/*
 * A code position. start_pc stays -1 until the label is placed, and toString prints nothing.
 */
package com.tool.classfile.pcodes;

public class Label {
    public Label() {
    }

    public Label(int start_pc) {
        this.start_pc = start_pc;
    }

    public int start_pc = -1;
    public int line_number = 0;

    public String toString() {
        return "";
    }
}
