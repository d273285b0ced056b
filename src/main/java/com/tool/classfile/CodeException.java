/*
 * Unchecked exception for bad class data or names; each assertThat throws it, with or without a
 * message, when the condition is false.
 */
package com.tool.classfile;

public class CodeException extends RuntimeException {
    public CodeException(String s) {
        super(s);
    }

    public CodeException() {
    }

    public static void assertThat(boolean b, String errMessage) throws CodeException {
        if (!b) {
            throw new CodeException(errMessage);
        }
    }

    public static void assertThat(boolean b) throws CodeException {
        if (!b) {
            throw new CodeException();
        }
    }
}
