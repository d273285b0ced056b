/*
 * Builds the array reference, emits the array length instruction and reports an int. The source
 * form is the array expression followed by ".length".
 */
package com.tool.simplecode;

import java.io.IOException;

public class ArrayLength extends Unit {
    Unit array;

    public ArrayLength(Unit array) {
        super(1);
        this.array = toUnit(array);
    }

    protected String genCodes(BuildEnv env, String requiredType) throws IOException {
        array.genCodes(env, "Ljava/lang/Object;");
        env.current_block._array_length();
        return "I";
    }

    protected void genSource(BuildEnv env) throws IOException {
        array.buildSource(env, level);
        env.out.writeString(".length");
    }
}
