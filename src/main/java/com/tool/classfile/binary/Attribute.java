/*
 * Holds one attribute as a constant-pool name index plus its undecoded payload bytes. It is read
 * from the stream as a u2 name index and a u4 length, followed by that many bytes. createSpecial
 * decodes the payload on demand into a typed AttributeInfo chosen by name and keeps it in special.
 * The static factories build new attributes whose name, and for constantAttribute whose value, are
 * looked up through the pool.
 */
package com.tool.classfile.binary;

import com.tool.classfile.ByteCodeReader;
import com.tool.classfile.ByteCodeWriter;
import com.tool.classfile.CodeException;
import com.tool.classfile.ConstantPool;

public class Attribute {

    public int name_index;
    
    public byte[] info;

    public Attribute(ByteCodeReader in) {
        name_index = in.readu2();
        int len = in.readu4();
        // A u4 length that comes back as a negative int cannot serve as a byte count, so it is
        // rejected before any payload is read.
        CodeException.assertThat(len >= 0);
        info = in.readBytes(len);
    }

    public Attribute(int _name_index, byte[] _info) {
        name_index = _name_index;
        info = _info;
    }

    /**
     * Decoded form of info, set by createSpecial; stays null until a recognised name has been
     * decoded.
     */
    public AttributeInfo special = null;

    /**
     * Builds a fresh decoder for the six recognised names on every call; any other name leaves
     * special as it was, so a first such call returns null.
     */
    public AttributeInfo createSpecial(String name) {
        if (name.equals("Code")) {
            special = new CodeAttribute(info);
        } else if (name.equals("LineNumberTable")) {
            special = new LineNumberAttribute(info);
        } else if (name.equals("LocalVariableTable")) {
            special = new LocalVariableAttribute(info);
        } else if (name.equals("ConstantValue")) {
            special = new ConstantAttribute("ConstantValue", info);
        } else if (name.equals("SourceFile")) {
            special = new ConstantAttribute("SourceFile", info);
        } else if (name.equals("SourceDir")) {
            special = new ConstantAttribute("SourceDir", info);
        }
        return special;
    }

    /**
     * Marker attributes such as Deprecated carry no payload, hence the empty info.
     */
    public static Attribute booleanAttribute(ConstantPool pool, String name) {
        return new Attribute(pool.getString(name), new byte[0]);
    }

    public static Attribute constantAttribute(ConstantPool pool, String name,
            String value) {
        // The payload is one u2 pool index of value, so info is always 2 bytes, the exact size
        // ConstantAttribute requires when decoding it.
        ByteCodeWriter out = new ByteCodeWriter();
        out.writeu2(pool.getString(value));
        return new Attribute(pool.getString(name), out.toByteArray());
    }
}
