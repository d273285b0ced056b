/*
 * A store instruction that adds nothing to Instruction_var beyond its own type.
 */
package com.tool.classfile.pcodes;

public class Instruction_var_store extends Instruction_var {
    public Instruction_var_store(int op_code, LocalVariable var, int index) {
        super(op_code, var, index);
    }
}
