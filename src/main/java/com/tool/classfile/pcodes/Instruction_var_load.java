/*
 * A load whose stackType reports the type of the pushed value, derived from the bound variable's
 * type through sc.pcodeType.
 */
package com.tool.classfile.pcodes;

import com.tool.classfile.sc;

public class Instruction_var_load extends Instruction_var {
    public Instruction_var_load(int op_code, LocalVariable var, int index) {
        super(op_code, var, index);
    }

    public String stackType() {
        return sc.pcodeType(var.type);
    }
}
