/*
 * Builds the operand as an object reference, emits checkcast to type and reports type as the
 * result, so callers see the cast type. The source form is "(Name)" before the operand at level 1.
 */
package com.tool.simplecode;

import com.tool.classfile.sc;

import java.io.IOException;

public class CheckCast extends Unit {
    Unit object;
    String type;

    public CheckCast(Unit object, String type) {
        super(2);
        this.object = toUnit(object);
        this.type = type;
    }

    protected String genCodes(BuildEnv env, String requiredType) throws IOException {
        object.buildCodes(env, "Ljava/lang/Object;");
        env.current_block._checkcast(type);
        return type;
    }

    protected void genSource(BuildEnv env) throws IOException {
        env.out.writeString("(" + sc.javaClassName(type) + ")");
        object.buildSource(env, 1);
    }
}
