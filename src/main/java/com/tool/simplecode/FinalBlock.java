package com.tool.simplecode;

import com.tool.classfile.pcodes.Label;

/**
 * A block with a finally subroutine: every jump out of it (BreakTo, so Return and breaks) calls
 * the subroutine with jsr first.
 */
public class FinalBlock extends Block {
    /**
     * Start of the finally subroutine; null until one exists.
     */
    Label finally_start = null;
}
