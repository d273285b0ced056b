/*
 * Emits ~x as x XOR -1: for an int, 5 ^ -1 gives -6. Longs use a long -1 with lxor, and any other
 * operand type fails the assertion.
 */
package com.tool.simplecode;

import com.tool.classfile.CodeException;
import com.tool.classfile.opc;
import com.tool.classfile.sc;

import java.io.IOException;

public class BitNot extends Unit {
    Unit value;

    public BitNot(Unit value) {
        super(3);
        this.value = toUnit(value);
    }

    protected String genCodes(BuildEnv env, String requiredType) throws IOException {
        String type = sc.pcodeType(value.buildCodes(env, "N"));
        if (sc.isInteger(type)) {
            env.current_block._const(-1);
            env.current_block._bitwise(opc.ixor);
        }
        else if (sc.isLong(type)) {
            env.current_block._const(-1L);
            env.current_block._bitwise(opc.lxor);
        }
        else {
            CodeException.assertThat(false);
        }
        return type;
    }

    protected void genSource(BuildEnv env) throws IOException {
        env.out.writeString("~");
        value.buildSource(env, 1);
    }
}
