/*
 * Builds binary arithmetic for + - * / and %: both operands are built as numbers, their stack
 * types must match, and one math instruction combines them. The source form writes both operands
 * at the operator's level around the spaced operator.
 */
package com.tool.simplecode;

import com.tool.classfile.CodeException;
import com.tool.classfile.sc;

import java.io.IOException;

/**
 * + - * / %
 */
public class Math extends Unit {
    Unit value1, value2;
    String oper;

    public Math(Unit value1, String oper, Unit value2) {
        super(getLevel(oper));
        this.value1 = toUnit(value1);
        this.value2 = toUnit(value2);
        this.oper = oper;
    }

    /**
     * Levels follow Java precedence order: * / % 4, + - 5. Any other operator throws at
     * construction.
     */
    private static int getLevel(String oper) {
        if (oper.equals("*") || oper.equals("/") || oper.equals("%")) {
            return 4;
        }
        else if (oper.equals("+") || oper.equals("-")) {
            return 5;
        }
        else {
            throw new CodeException("Invalid operator '" + oper + "'");
        }
    }

    protected String genCodes(BuildEnv env, String requiredType) throws IOException {
        // "N" asks for any number; pcodeType maps the built type to its stack type, for example Z
        // to I, so the equality check compares stack types.
        String type = sc.pcodeType(value1.buildCodes(env, "N"));
        String type2 = sc.pcodeType(value2.buildCodes(env, "N"));
        // No widening is done: both operands must have the same pcode type, so int + long fails.
        CodeException.assertThat(type.equals(type2));
        env.current_block._math(oper, type);
        // The result has the operands' stack type, so two int operands give I.
        return type;
    }

    protected void genSource(BuildEnv env) throws IOException {
        value1.buildSource(env, level);
        env.out.writeString(" " + oper + " ");
        value2.buildSource(env, level);
    }
}
