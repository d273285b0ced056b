/*
 * Loads a class by name: the code pushes the name string and calls the static Class.forName,
 * reporting the result as a plain Object reference. The constructors accept a unit, a string or a
 * Class, the last via its getName. In source, a ValueUnit name is written as its literal text
 * followed by ".class", and any other operand as a Class.forName call.
 */
package com.tool.simplecode;

import com.tool.classfile.MethodRef;

import java.io.IOException;

public class ClassForName extends Unit {
    Unit className;

    public ClassForName(Unit className) {
        super(1);
        this.className = toUnit(className);
    }

    public ClassForName(String className) {
        this(new Value(className));
    }

    public ClassForName(Class cls) {
        this(cls.getName());
    }

    /**
     * Shared reference to Class.forName(String), built once for all instances.
     */
    private static MethodRef forName = new MethodRef("java/lang/Class", "forName",
        "(Ljava/lang/String;)Ljava/lang/Class;");

    protected String genCodes(BuildEnv env, String requiredType) throws IOException {
        className.buildCodes(env, "Ljava/lang/String;");
        env.current_block._invokestatic(forName);
        return "Ljava/lang/Object;";
    }

    protected void genSource(BuildEnv env) throws IOException {
        if ((className instanceof ValueUnit)) {
            env.out.writeString(((ValueUnit) className).value.value.value.toString() + ".class");
        }
        else {
            env.out.writeString("Class.forName");
            className.buildSource(env, 0);
        }
    }
}
