/*
 * Describes a local slot by name, type descriptor and index. getName invents a name when none is
 * given, and sourceName stores that invented name so that it persists.
 */
package com.tool.classfile.pcodes;

import com.tool.classfile.CodeException;
import com.tool.classfile.sc;

public class LocalVariable {
    public String name;
    public String type;
    public final int index;
    public boolean isParameter = false;

    public LocalVariable(String name, String type, int index) {
        this.name = name;
        this.type = type;
        this.index = index;
        // Rejects a null or empty type descriptor at construction.
        CodeException.assertThat(type != null && type.length() > 0, "invalid var type");
    }

    public String toString() {
        return sc.javaType(type) + " " + getName();
    }

    public String getName() {
        if (name != null) {
            return name;
        }

        // Unnamed variables get a name from their type and slot. A primitive descriptor is
        // lowercased and joined to the slot, e.g. "I" at slot 3 gives "i3", while any other type
        // gives "obj3".
        if (sc.isPrimitive(type)) {
            return type.toLowerCase() + index;
        }
        else {
            return "obj" + index;
        }
    }

    public String sourceName() {
        // Unlike getName, this writes the derived name into name, so later calls reuse it and
        // Instruction_var.toString then includes the variable.
        if (name == null) {
            name = getName();
        }
        return name;
    }
}
