/*
 * Generates a short-circuit && that always yields "Z". Each operand is built as a boolean and
 * tested with ifeq, and any false operand jumps to falseLabel, where 0 is pushed. The true path
 * pushes 1.
 */
package com.tool.simplecode;

import com.tool.classfile.opc;
import com.tool.classfile.pcodes.Label;

import java.io.IOException;

/**
 * &&
 */
public class And extends Unit {
    Unit value1, value2;

    public And(Unit value1, Unit value2) {
        super(11);
        this.value1 = toUnit(value1);
        this.value2 = toUnit(value2);
    }

    protected String genCodes(BuildEnv env, String requiredType) throws IOException {
        Label falseLabel = new Label();

        value1.buildCodes(env, "Z");
        // first operand false: result is false (ifeq)
        env.current_block._if(opc.ifeq, falseLabel);

        value2.buildCodes(env, "Z");
        // both operands true: push 1
        env.current_block._if(opc.ifeq, falseLabel);
        env.current_block._const(1);
        // Without this jump, the true path would fall through into the push of 0 below.
        env.current_block._goto(end);

        env.current_block.appendLabel(falseLabel);
        env.current_block._const(0);
        return "Z";
    }

    protected void genSource(BuildEnv env) throws IOException {
        value1.buildSource(env, level);
        env.out.writeString(" && ");
        value2.buildSource(env, level);
    }
}
