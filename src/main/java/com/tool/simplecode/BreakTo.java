/*
 * Emits a jump out of nested units. Walking from the current unit up through its parents until
 * which is reached, it calls, with jsr, each FinalBlock's finally code that has a start label,
 * innermost first. It then jumps to target when one is given. In source it writes only name.
 */
package com.tool.simplecode;

import com.tool.classfile.pcodes.Label;

import java.io.IOException;

class BreakTo extends Unit {
    Unit which;
    Label target;
    String name;

    BreakTo(Unit which, Label target, String name) {
        super(-1);
        this.which = which;
        this.target = target;
        this.name = name;
    }

    protected String genCodes(BuildEnv env, String requiredType) throws IOException {
        // run every enclosing finally block up to the target unit
        for (Unit unit = env.current_unit; unit != null && unit != which; unit = unit.parent) {
            if (unit instanceof FinalBlock) {
                FinalBlock fb = (FinalBlock) unit;
                if (fb.finally_start != null) {
                    env.current_block._jsr(fb.finally_start);
                }
            }
        }

        // With a null target, only the finally calls are emitted.
        if (target != null) {
            env.current_block._goto(target);
        }
        return "V";
    }

    protected void genSource(BuildEnv env) throws IOException {
        env.out.writeString(name);
    }
}
