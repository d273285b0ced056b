/*
 * Builds a null test as a value: the operand is pushed as a reference and a branch picks which
 * constant follows, so an int 0 or 1 remains, reported as boolean Z; the source form adds " ==
 * null" or " != null".
 */
package com.tool.simplecode;

import com.tool.classfile.pcodes.Label;

import java.io.IOException;

/**
 * x == null, or x != null when not is set.
 */
public class IsNull extends Unit {
    Unit value;
    boolean not;

    public IsNull(Unit value, boolean not) {
        // Level 7 is looser than + and - at 5 in Math.
        super(7);
        this.value = toUnit(value);
        this.not = not;
    }

    /**
     * Leaves an int 1 when the test holds and 0 otherwise.
     */
    protected String genCodes(BuildEnv env, String requiredType) throws IOException {
        Label trueLabel = new Label();
        Label finish = new Label();
        value.buildCodes(env, "Ljava/lang/Object;");
        if (not) {
            env.current_block._if_not_null(trueLabel);
        }
        else {
            env.current_block._if_null(trueLabel);
        }
        // Fall-through is the false path: 0 is pushed and the jump to finish skips the 1, so both
        // paths meet with one int on the stack.
        env.current_block._const(0);
        env.current_block._goto(finish);
        env.current_block.appendLabel(trueLabel);
        env.current_block._const(1);
        env.current_block.appendLabel(finish);
        return "Z"; //bool
    }

    protected void genSource(BuildEnv env) throws IOException {
        value.buildSource(env, level);
        env.out.writeString(not ? " != null" : " == null");
    }
}
