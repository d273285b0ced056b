/*
 * Builds &, ^ and | for int or long operands of the same type, using the operator's precedence
 * level when writing source.
 */
package com.tool.simplecode;

import com.tool.classfile.CodeException;
import com.tool.classfile.sc;

import java.io.IOException;

public class Bitwise extends Unit {
    Unit value1, value2;
    String oper;

    public Bitwise(Unit value1, String oper, Unit value2) {
        super(getLevel(oper));
        this.value1 = toUnit(value1);
        this.value2 = toUnit(value2);
        this.oper = oper;
    }

    private static int getLevel(String oper) {
        // Precedence levels are & 8, ^ 9 and | 10. Any other operator is rejected when the unit is
        // constructed.
        if (oper.equals("&")) {
            return 8;
        }
        else if (oper.equals("^")) {
            return 9;
        }
        else if (oper.equals("|")) {
            return 10;
        }
        else {
            throw new CodeException("Invoke operator '" + oper + "'");
        }
    }

    protected String genCodes(BuildEnv env, String requiredType) throws IOException {
        String type = value1.buildCodes(env, "N");
        String type2 = value2.buildCodes(env, "N");
        // Both operands must produce the same type, so mixing int and long fails here because no
        // conversion is emitted.
        CodeException.assertThat(type.equals(type2));
        if (!sc.isIntOrLong(type)) {
            throw new CodeException("invalid bitwise type '" + type + "'");
        }
        env.current_block._bitwise(oper, type);
        return type;
    }

    protected void genSource(BuildEnv env) throws IOException {
        value1.buildSource(env, level);
        env.out.writeString(" " + oper + " ");
        value2.buildSource(env, level);
    }
}
