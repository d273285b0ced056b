package com.tool.classfile.pcodes;

/**
 * Opcode 191 (athrow) with no operands.
 */
public class Instruction_throw extends Instruction_op {

    public Instruction_throw() {
        super(191);
    }
}
