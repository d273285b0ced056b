/*
 * Stores a value into a variable. When the caller needs a result, it also leaves a copy of the
 * value on the stack.
 */
package com.tool.simplecode;

import com.tool.classfile.sc;

import java.io.IOException;

public class Assign extends Unit {
    Variable var;
    Unit value;

    public Assign(Variable var, Unit value) {
        super(Integer.MAX_VALUE);
        this.var = var;
        this.value = toUnit(value);
    }

    protected String genCodes(BuildEnv env, String requiredType) throws IOException {
        value.buildCodes(env, var.var.type);
        // Duplicating before the store keeps one copy as the expression's value. For example, an
        // int requested as "I" gives value, dup, store, leaving one int on the stack.
        if (!sc.isVoid(requiredType)) {
            env.current_block._dup(var.var.type);
        }
        env.current_block._var_store(var.var);

        if (sc.isVoid(requiredType)) {
            return "V";
        }
        return var.var.type;
    }

    protected void genSource(BuildEnv env) throws IOException {
        // The first assignment written also declares the variable. Setting declared stops later
        // assignments, and Block.genVariables, from repeating the type.
        if (!var.declared) {
            env.out.writeString(sc.javaType(var.type) + " ");
            var.declared = true;
        }

        env.out.writeString(var.name + " = ");
        value.buildSource(env, 98);
    }
}
