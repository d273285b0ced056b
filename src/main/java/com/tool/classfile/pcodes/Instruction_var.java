/*
 * Encodes local-variable instructions (loads, stores, iinc and ret) in the narrowest form the
 * index and increment allow. Slots 0 to 3 use the implicit-index one-byte opcodes, indexes up to
 * 255 use a one-byte operand, and larger indexes use the wide prefix. length() and finalWrite()
 * follow the same branches, so the size reported matches the bytes written in each case. The
 * attached LocalVariable supplies the name and type used by toString and by the subclasses.
 */
package com.tool.classfile.pcodes;

import com.tool.classfile.CodeException;
import com.tool.classfile.opc;

public class Instruction_var extends Instruction {
    /**
     * The slot number encoded in the instruction, kept apart from var's own index.
     */
    public final int index;
    public final int inc_value;
    public LocalVariable var;

    protected Instruction_var(int op_code, LocalVariable var, int index) {
        // Instructions other than iinc carry no increment, so it defaults to 0.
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
            case opc.iinc:
                // The narrow iinc fits only a one-byte index and a signed one-byte increment. For
                // example, index 3 with increment 200 needs the 6-byte wide form.
                if (index < 256 && inc_value >= -128 && inc_value <= 127) {
                    return 3;
                }
                return 6;
            case opc.ret:
                if (index < 256) {
                    return 2;
                }
                else {
                    return 4;
                }
            default:
                // Any opcode other than iinc and ret is treated as a load or store. Slots 0 to 3
                // take the one-byte implicit-index form.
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
        // A negative index can't be encoded, so it is rejected before any byte is written.
        CodeException.assertThat(index >= 0);
        switch (op_code) {
            case opc.iinc:
                if (index < 256 && inc_value >= -128 && inc_value <= 127) {
                    out.writeu1(opc.iinc);
                    out.writeu1(index);
                    out.writeu1(inc_value);
                }
                else {
                    // The wide prefix widens both the index and the increment to two bytes each.
                    out.writeu1(opc.wide);
                    out.writeu1(opc.iinc);
                    out.writeu2(index);
                    out.writeu2(inc_value);
                }
                break;

            case opc.ret:
                if (index < 256) {
                    out.writeu1(opc.ret);
                    out.writeu1(index);
                }
                else {
                    out.writeu1(opc.wide);
                    out.writeu1(opc.ret);
                    out.writeu2(index);
                }
                break;

            default: {
                if (index < 4) {
                    // map xload/xstore to the short form xload_<n>/xstore_<n>
                    int im_op = 0;
                    switch (op_code) {
                        case opc.iload:
                            im_op = opc.iload_0;
                            break;
                        case opc.lload:
                            im_op = opc.lload_0;
                            break;
                        case opc.fload:
                            im_op = opc.fload_0;
                            break;
                        case opc.dload:
                            im_op = opc.dload_0;
                            break;
                        case opc.aload:
                            im_op = opc.aload_0;
                            break;

                        case opc.istore:
                            im_op = opc.istore_0;
                            break;
                        case opc.lstore:
                            im_op = opc.lstore_0;
                            break;
                        case opc.fstore:
                            im_op = opc.fstore_0;
                            break;
                        case opc.dstore:
                            im_op = opc.dstore_0;
                            break;
                        case opc.astore:
                            im_op = opc.astore_0;
                            break;
                        default:
                            // Only the ten load and store opcodes listed above have short forms.
                            // Any other opcode reaching here fails the assertion.
                            CodeException.assertThat(false);
                    }
                    // The _0 to _3 opcodes of each family are consecutive, so adding the slot
                    // selects the right one. For example, iload with index 2 becomes iload_0 + 2,
                    // which is iload_2.
                    out.writeu1(im_op + index);
                }
                else if (index < 256) {
                    out.writeu1(op_code);
                    out.writeu1(index);
                }
                else {
                    out.writeu1(opc.wide);
                    out.writeu1(op_code);
                    out.writeu2(index);
                }
                break;
            }

        }
    }

    public String toString() {
        // Prints the mnemonic and the slot, adds the variable only when it has a name, and appends
        // the increment for iinc, e.g. "iinc #1 5" for an unnamed variable.
        String s = opc.opc_names[op_code] + " #" + index;
        if (var.name != null) {
            s += " (" + var + ")";
        }

        if (op_code == opc.iinc) {
            s += " " + inc_value;
        }

        return s;
    }
}
