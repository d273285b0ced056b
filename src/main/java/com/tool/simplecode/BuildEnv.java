/*
 * Holds the shared state for turning units into code and source: the current output writer, the
 * current CodesBlock and unit, and the class, method and codes writer being built. Block swaps out
 * and current_block while nested units run. The static buildSource overloads write a whole class
 * as Java source: a package line, a header, the class note and declaration, then each field and
 * method through a nested writer. Generated source is used wherever a MethodCodes belongs to the
 * method.
 */
package com.tool.simplecode;

import com.tool.classfile.ClassDefinition;
import com.tool.classfile.FieldDefinition;
import com.tool.classfile.MethodDefinition;
import com.tool.classfile.SourceWriter;
import com.tool.classfile.pcodes.CodesBlock;
import com.tool.classfile.pcodes.CodesWriter;

import java.io.File;
import java.io.IOException;

public class BuildEnv {
    public SourceWriter out;
    public final ClassDefinition cls;
    public final MethodDefinition method;

    public final CodesWriter codes;
    public final CodesBlock main;

    public CodesBlock current_block;
    /**
     * Starts as null. BreakTo walks up from it through the parent links.
     */
    public Unit current_unit = null;

    public BuildEnv(SourceWriter out, CodesWriter codes) {
        this.out = out;
        this.codes = codes;

        // The method and class come from the codes writer, and code generation starts in its main
        // block.
        main = codes.main;
        method = codes.method;
        cls = method.parent;

        current_block = main;
    }

    public static void buildSource(ClassDefinition cls, String file, MethodCodes[] codes) throws IOException {
        // Converts the path to a File and delegates to the File overload.
        buildSource(cls, new File(file), codes);
    }

    /**
     * The writer is closed once the class is written, or when writing fails.
     */
    public static void buildSource(ClassDefinition cls, File file, MethodCodes[] codes) throws IOException {
        SourceWriter out = new SourceWriter(file);
        try {
            buildSource(cls, out, codes);
        }
        finally {
            out.close();
        }
    }

    public static void buildSource(ClassDefinition cls, SourceWriter out, MethodCodes[] codes) throws IOException {
        String packagename;
        String classname;
        // Splits the internal name at the last slash: "com/a/Foo" gives package "com.a" and class
        // "Foo". A name without a slash gives no package line.
        int i = cls.className.lastIndexOf('/');
        if (i >= 0) {
            packagename = cls.className.substring(0, i).replace('/', '.');
            classname = cls.className.substring(i + 1);
        }
        else {
            packagename = null;
            classname = cls.className;
        }

        File file = out.getSourceFile();
        // A writer with no file records the class name plus ".java" and no directory. Otherwise,
        // the file's own name and parent directory are recorded on the class.
        if (file == null) {
            cls.sourceDir = null;
            cls.sourceFile = classname + ".java";
        }
        else {
            cls.sourceDir = file.getParent();
            cls.sourceFile = file.getName();
        }

        if (packagename != null) {
            out.writeLine("package " + packagename + ";");
        }
        out.writeLine("/* auto generate by simplecode*/");
        out.writeLine();

        if (cls.note != null) {
            out.writeLine(cls.note);
        }
        out.writeLine(cls.getDeclareString());
        out.writeLine("{");
        // Fields and methods go through a nested writer, while the class braces use out directly.
        SourceWriter field_out = new SourceWriter(out);

        FieldDefinition[] fields = cls.getFields();
        for (i = 0; i < fields.length; i++) {
            if (fields[i].note != null) {
                field_out.writeLine(fields[i].note);
            }
            field_out.writeLine(fields[i].getDeclareString() + ";");
        }
        field_out.writeLine();

        MethodDefinition[] methods = cls.getMethods();
        for (i = 0; i < methods.length; i++) {
            if (methods[i].note != null) {
                field_out.writeLine(methods[i].note);
            }

            MethodCodes mc = null;
            // Matches by identity, and the first MethodCodes for the method wins.
            for (int j = 0; j < codes.length; j++) {
                if (codes[j].method == methods[i]) {
                    mc = codes[j];
                    break;
                }
            }

            if (mc != null) {
                mc.buildSource(field_out);
            }
            else {
                // A method without generated code gets only its declaration: a semicolon when
                // getCodes() is null, otherwise a placeholder body noting that no source exists.
                field_out.writeString(methods[i].getDeclareString());
                if (methods[i].getCodes() == null) {
                    field_out.writeLine(";");
                }
                else {
                    field_out.writeLine();
                    field_out.writeLine("{");
                    field_out.writeLine("    /*no source*/");
                    field_out.writeLine("}");
                }
            }
        }
        out.writeLine("}");
        out.writeLine();
    }
}
