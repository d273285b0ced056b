package com.tool.simplecode;

import com.tool.classfile.pcodes.Label;

/**
 * A loop body: break jumps to its end, continue to continueLabel, where the loop goes on.
 */
public class LoopBlock extends Block {
    /**
     * Target of continue and of the loop's back jump.
     */
    public final Label continueLabel = new Label();

    public Unit _break() {
        // Both jumps go through BreakTo, so a FinalBlock inside the loop calls its finally
        // subroutine before leaving.
        return new BreakTo(this, end, "break");
    }

    public Unit _continue() {
        return new BreakTo(this, continueLabel, "continue");
    }
}
