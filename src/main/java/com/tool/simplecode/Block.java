/*
 * Represents a { } statement block that holds units, labels and declared variables in order. For
 * source, genStatements writes the units through a nested SourceWriter and emits pending variable
 * declarations before any nested block. For code, enter opens a child CodesBlock and binds each
 * declared Variable to a slot in it, the units are then built as statements, and leave returns to
 * the parent block. Level -2 is what marks a unit as a block within this class.
 */
package com.tool.simplecode;

import com.tool.classfile.SourceWriter;
import com.tool.classfile.pcodes.CodesBlock;
import com.tool.classfile.pcodes.Instruction;
import com.tool.classfile.pcodes.Label;
import com.tool.classfile.sc;

import java.io.IOException;
import java.util.Vector;

/**
 * { }
 */
public class Block extends Unit {
    /**
     * Holds Units, Labels and Instructions in the order they were appended. Both source and code
     * generation walk it in that order.
     */
    Vector units = new Vector();
    Vector variables = new Vector();
    /**
     * The block that was current when enter ran, restored by leave, so enter must run before
     * leave.
     */
    private CodesBlock parent_codesblock;

    public Block() {
        super(-2);
    }

    protected void appendAny(Object unit) {
        units.addElement(unit);
    }

    public void append(Unit unit) {
        appendAny(toUnit(unit));
    }

    public void append(Label label) {
        appendAny(label);
    }

    public void append(Instruction ins) {
        appendAny(ins);
    }

    public Variable declareVariable(String name, String type) {
        // The Variable has no slot yet. enter binds one when code is generated.
        Variable v = new Variable(name, type);
        variables.addElement(v);
        return v;
    }

    void genUnitSources(BuildEnv env) throws IOException {
        for (int i = 0; i < units.size(); i++) {
            // An appended label or instruction has no source.
            if (!(units.elementAt(i) instanceof Unit))
                continue;
            Unit unit = (Unit) units.elementAt(i);
            // nested blocks get the pending variable declarations first
            if (unit.level == -2) {
                genVariables(env);
            }

            unit.buildSource(env, -1);
            // Blocks end with their own closing line, so only other units get a line break.
            if (unit.level != -2) {
                env.out.writeLine();
            }
        }
    }

    void genUnitCodes(BuildEnv env) throws IOException {
        for (int i = 0; i < units.size(); i++) {
            // An appended label or instruction goes into the code as it is.
            if (!(units.elementAt(i) instanceof Unit)) {
                env.current_block.appendLabel((Label) units.elementAt(i));
                continue;
            }
            Unit unit = (Unit) units.elementAt(i);
            // Each unit is requested as void, so it is built as a statement.
            unit.buildCodes(env, "V");
        }
    }

    void genVariables(BuildEnv env) throws IOException {
        for (int i = 0; i < variables.size(); i++) {
            Variable v = (Variable) variables.elementAt(i);
            // Unnamed variables and those already declared by an assignment are skipped, so each
            // name is declared once.
            if (v.name != null && !v.declared) {
                v.declared = true;
                env.out.writeLine(sc.javaType(v.type) + " " + v.name + ";");
            }
        }
    }

    protected void genSource(BuildEnv env) throws IOException {
        env.out.writeLine("{");
        genStatements(env);
        env.out.writeLine("}");
    }

    void genStatements(BuildEnv env) throws IOException {
        // The nested writer wraps the current one for the block's contents. env.out is restored
        // afterwards so the closing brace goes to the outer writer.
        SourceWriter new_out = new SourceWriter(env.out);
        SourceWriter old_out = env.out;
        env.out = new_out;

        genUnitSources(env);

        env.out = old_out;
    }

    protected String genCodes(BuildEnv env, String requiredType) throws IOException {
        genUnitCodes(env);
        return "V";
    }

    protected void enter(BuildEnv env) throws IOException {
        CodesBlock new_block = new CodesBlock(env.codes);

        parent_codesblock = env.current_block;
        parent_codesblock.appendBlock(new_block);
        env.current_block = new_block;

        for (int i = 0; i < variables.size(); i++) {
            Variable var = (Variable) variables.elementAt(i);
            // Each Variable gets its slot in the new block; Assign later reads the type and slot
            // through var.var.
            var.var = new_block.declareVariable(var.name, var.type);
        }
    }

    protected void leave(BuildEnv env) throws IOException {
        env.current_block = parent_codesblock;
    }
}
