/*
 * Constant-pool class entry with tag 7, holding the name converted by sc.className. Hashing and
 * equality use only that name, and toString shows it through sc.javaClassName.
 */
package com.tool.classfile;

public class ClassRef extends Reference {
    public final String className;

    public ClassRef(String _className) {
        super(7);
        className = sc.className(_className);
    }

    public ClassRef(Class cls) {
        this(sc.className(cls));
    }

    protected int refHashCode() {
        return className.hashCode();
    }

    protected boolean refEquals(Reference ref) {
        return className.equals(((ClassRef) ref).className);
    }

    public String toString() {
        return sc.javaClassName(className);
    }
}
