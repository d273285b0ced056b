/*
 * Literal constant-pool entry that boxes a Java value and records its descriptor letter. The pool
 * tag is 3 for boolean, byte, char and int, 4 for float, 5 for long, 6 for double and 8 for
 * String. The typed accessors pass boolean and char values through intValue, and convert uses
 * those accessors to build a constant of another type. toString renders the value as source text
 * and adds hex or character hints when the per-thread FullNumber flag in Context is set. Pool
 * lookups match constants by refHashCode and refEquals, which compare only the boxed value.
 */
package com.tool.classfile;

public class Const extends Reference {
    public final Object value;

    public final String type;

    public Const(boolean b) {
        super(3);
        value = new Boolean(b);
        type = "Z";
    }

    public Const(byte b) {
        super(3);
        value = new java.lang.Byte(b);
        type = "B";
    }

    public Const(char c) {
        super(3);
        value = new Character(c);
        type = "C";
    }

    public Const(int _value) {
        super(3);
        value = new java.lang.Integer(_value);
        type = "I";
    }

    public Const(long _value) {
        super(5);
        value = new java.lang.Long(_value);
        type = "J";
    }

    public Const(float _value) {
        super(4);
        value = new java.lang.Float(_value);
        type = "F";
    }

    public Const(double _value) {
        super(6);
        value = new java.lang.Double(_value);
        type = "D";
    }

    public Const(String _value) {
        super(8);
        value = _value;
        type = "Ljava/lang/String;";
    }

    public boolean boolValue() {
        // Any nonzero integer view is true; a String value makes intValue throw
        // ClassCastException.
        return intValue() != 0;
    }
    /**
     * Goes through intValue, so a boolean or char constant converts as well.
     */
    public byte byteValue() {
        return (byte) intValue();
    }

    public char charValue() {
        // Keeps the low 16 bits, for example 65601 becomes 'A' (65601 - 65536 = 65).
        return (char) intValue();
    }

    public short shortValue() {
        // Keeps the low 16 bits as signed, for example 40000 becomes -25536.
        return (short) intValue();
    }

    public int intValue() {
        // Boolean maps to 1 or 0 and Character to its code unit. Other numbers truncate as
        // Number.intValue does, so 3.9F gives 3, and a String value throws ClassCastException.
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue() ? 1 : 0;
        }
        if (value instanceof Character) {
            return ((Character) value).charValue();
        }
        return ((Number) value).intValue();
    }

    public long longValue() {
        // Boolean and Character values go through intValue; a String value throws
        // ClassCastException.
        return value instanceof Number ? ((Number) value).longValue() : intValue();
    }

    public float floatValue() {
        return value instanceof Number ? ((Number) value).floatValue() : intValue();
    }

    public double doubleValue() {
        return value instanceof Number ? ((Number) value).doubleValue() : intValue();
    }

    public String stringValue() {
        // Throws ClassCastException unless the value is a String.
        return (String) value;
    }

    @Override
    public String toString() {
        if (type.equals("C"))
            return "'" + sc.sourceString(value.toString()) + "'";
        else if (type.equals("Ljava/lang/String;"))
            return "\"" + sc.sourceString(value.toString()) + "\"";
        else if (type.equals("F"))
            return value.toString() + "F";
        else if (type.equals("J")) {
            if (Context.isFullNumber() && (longValue() < -1 || longValue() > 1))
                return value.toString() + "L/*0x" + Long.toHexString(longValue()) + "*/";
            return value.toString() + "L";
        } else if (type.equals("I")) {
            if (Context.isFullNumber() && (intValue() < -255 || intValue() > 31)) {
                if (intValue() == 9 || intValue() == 13 || intValue() == 10 || (intValue() >= 32 && intValue() < 128))
                    return value.toString() + "/*'" + sc.sourceString(String.valueOf((char) intValue())) + "'*/";
                return value.toString() + "/*0x" + Integer.toHexString(intValue()) + "*/";
            }
            return value.toString();
        }
        return value.toString();
    }

    protected int refHashCode() {
        // A null value hashes to 0, matching ConstantPool.get, which treats such a constant as no
        // entry.
        if (value == null)
            return 0;
        return value.hashCode();
    }

    protected boolean refEquals(Reference ref) {
        return value.equals(((Const) ref).value);
    }

    /** 类型转换 N: 数字 VALUE: 原类型 V: NONE */
    public Const convert(String toType) {
        // Apart from the three keywords, the target type is tested against the sc predicates in
        // order. An accessor failure, such as asking a String constant for a number, is caught and
        // gives null, as does a type that matches nothing. Ljava/lang/Object; converts only a
        // String constant.
        try {
            if (toType.equals("N"))
                return sc.isNumber(type) ? this : null;
            if (toType.equals("VALUE"))
                return this;
            if (toType.equals("V"))
                return null;
            if (sc.isBoolean(toType))
                return new Const(boolValue());
            if (sc.isByte(toType))
                return new Const(byteValue());
            if (sc.isChar(toType))
                return new Const(charValue());
            if (sc.isShort(toType))
                return new Const(shortValue());
            if (sc.isInteger(toType))
                return new Const(intValue());
            if (sc.isLong(toType))
                return new Const(longValue());
            if (sc.isFloat(toType))
                return new Const(floatValue());
            if (sc.isDouble(toType))
                return new Const(doubleValue());
            if (sc.isString(toType) || toType.equals("Ljava/lang/Object;"))
                return new Const(stringValue());
        } catch (Exception e) {
        }
        return null;
    }

}
