package com.tool.simplecode;

import com.tool.classfile.MethodDefinition;
import com.tool.classfile.SourceWriter;
import com.tool.classfile.pcodes.CodesWriter;

import java.io.IOException;

/**
 * The body of one method: units appended to it are written as the method's source and built as
 * its code, whose line numbers point into that source.
 */
public class MethodCodes extends Block {
    public final MethodDefinition method;
    /**
     * The receiver, null for a static method.
     */
    public final Variable _this;
    public final Variable[] args;

    public MethodCodes(MethodDefinition method) {
        this.method = method;
        _this = method._this == null ? null : new Variable(method._this);
        args = new Variable[method.args.length];
        for (int i = 0; i < args.length; i++) {
            args[i] = new Variable(method.args[i]);
            // declared by the method's own declaration
            args[i].declared = true;
        }
    }

    /**
     * Writes the declaration and the body, then builds the body's codes into the method.
     */
    public void buildSource(SourceWriter out) throws IOException {
        out.writeLine(method.getDeclareString());
        CodesWriter codes = new CodesWriter(method);
        BuildEnv env = new BuildEnv(out, codes);
        // The source is written first, so the lines that the built codes refer to exist before
        // building starts.
        buildSource(env, -2);
        // The body as a whole leaves nothing on the stack, hence V.
        buildCodes(env, "V");
        // The codes are attached only after the whole body has been built.
        method.setCodes(codes);
    }
}
