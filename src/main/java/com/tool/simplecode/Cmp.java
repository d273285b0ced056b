package com.tool.simplecode;

import com.tool.classfile.CodeException;
import com.tool.classfile.sc;

import java.io.IOException;

public class Cmp extends Unit {
    Unit value1, value2;
    String oper;

    public Cmp(Unit value1, String oper, Unit value2) {
        super(7);
        this.value1 = toUnit(value1);
        this.value2 = toUnit(value2);
        this.oper = oper;
    }

    /**
     * Both operands are built with their own types, not the caller's requiredType. They must yield
     * the same type or both be object references, and the result is always boolean.
     */
    protected String genCodes(BuildEnv env, String requiredType) throws IOException {
        String type = value1.buildCodes(env, sc.VALUE);
        String type2 = value2.buildCodes(env, sc.VALUE);
        CodeException.assertThat(type.equals(type2) || sc.isObject(type) && sc.isObject(type2));

        env.current_block._cmp(type, oper);
        return "Z"; //bool
    }

    protected void genSource(BuildEnv env) throws IOException {
        value1.buildSource(env, level);
        env.out.writeString(" " + oper + " ");
        value2.buildSource(env, level);
    }
}
