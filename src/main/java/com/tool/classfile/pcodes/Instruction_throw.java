/*
 * Emits athrow, the single-byte instruction that throws the exception reference on top of the
 * stack.
 */
package com.tool.classfile.pcodes;

import com.tool.classfile.opc;

public class Instruction_throw extends Instruction_op {

    public Instruction_throw() {
        super(opc.athrow);
    }
}
