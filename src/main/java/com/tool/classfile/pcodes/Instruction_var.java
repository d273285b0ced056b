package com.tool.classfile.pcodes;

import com.tool.classfile.CodeException;
import com.tool.classfile.opc;

/**
 * Local-variable instruction that picks the shortest encoding for its index. length() and
 * finalWrite() must choose the same form, or the offsets of later instructions go wrong.
 */
public class Instruction_var extends Instruction {
    public final int index;
    public final int inc_value;
    public LocalVariable var;

    protected Instruction_var(int op_code, LocalVariable var, int index) {
        this(op_code, var, index, 0);
    }

    protected Instruction_var(int op_code, LocalVariable var, int index, int inc_value) {
        super(op_code);
        this.var = var;
        this.index = index;
        this.inc_value = inc_value;
    }

    public int length() {
        switch (op_code) {
            case 132: // iinc
                // Short iinc needs an index that fits an unsigned byte and an increment that fits
                // a signed byte. Otherwise it is wide + iinc + u2 index + s2 increment = 6 bytes.
                if (index < 256 && inc_value >= -128 && inc_value <= 127) {
                    return 3;
                }
                return 6;
            case 169: // ret
                if (index < 256) {
                    return 2;
                }
                else {
                    return 4;
                }
            default:
                // Indexes 0-3 use the one-byte xload_<n>/xstore_<n> forms. Up to 255 take a u1
                // operand, and beyond that wide + opcode + u2.
                if (index < 4) {
                    return 1;
                }
                else if (index < 256) {
                    return 2;
                }
                return 4;
        }
    }

    protected void finalWrite(InstructionWriter out) {
        // Negative indexes are rejected before any byte is written.
        CodeException.assertThat(index >= 0);
        switch (op_code) {
            case 132: // iinc
                if (index < 256 && inc_value >= -128 && inc_value <= 127) {
                    out.writeu1(132);
                    out.writeu1(index);
                    out.writeu1(inc_value);
                }
                else {
                    out.writeu1(196); // wide
                    out.writeu1(132);
                    out.writeu2(index);
                    out.writeu2(inc_value);
                }
                break;

            case 169: // ret
                if (index < 256) {
                    out.writeu1(169);
                    out.writeu1(index);
                }
                else {
                    out.writeu1(196); // wide
                    out.writeu1(169);
                    out.writeu2(index);
                }
                break;

            default: {
                if (index < 4) {
                    // map xload/xstore to the short form xload_<n>/xstore_<n>
                    int im_op = 0;
                    switch (op_code) {
                        case 21:
                            im_op = 26;
                            break;
                        case 22:
                            im_op = 30;
                            break;
                        case 23:
                            im_op = 34;
                            break;
                        case 24:
                            im_op = 38;
                            break;
                        case 25:
                            im_op = 42;
                            break;

                        case 54:
                            im_op = 59;
                            break;
                        case 55:
                            im_op = 63;
                            break;
                        case 56:
                            im_op = 67;
                            break;
                        case 57:
                            im_op = 71;
                            break;
                        case 58:
                            im_op = 75;
                            break;
                        default:
                            CodeException.assertThat(false);
                    }
                    // E.g. iload (21) at index 2 writes 26 + 2 = 28, which is iload_2. Only the
                    // ten listed load/store opcodes may reach here with an index below 4.
                    out.writeu1(im_op + index);
                }
                else if (index < 256) {
                    out.writeu1(op_code);
                    out.writeu1(index);
                }
                else {
                    out.writeu1(196); // wide
                    out.writeu1(op_code);
                    out.writeu2(index);
                }
                break;
            }

        }
    }

    public String toString() {
        String s = opc.opc_names[op_code] + " #" + index;
        // var must be non-null here. Unnamed variables print only the slot number.
        if (var.name != null) {
            s += " (" + var + ")";
        }

        if (op_code == 132) {
            s += " " + inc_value;
        }

        return s;
    }
}
