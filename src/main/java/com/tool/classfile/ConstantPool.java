/*
 * Holds a class-file constant pool as a 1-based list of Reference entries, plus a map from each
 * entry back to its index, so lookups work both ways and equal entries are never added twice.
 * Reading parses the raw table in two passes, because an entry may point to a later one. The first
 * pass stores literals and Delay placeholders, and the second turns each placeholder into a class,
 * string, member or name-and-type reference. get(Reference) adds an entry's own dependencies
 * first, which lets write find each operand index by lookup. long and double take two slots, the
 * second filled with Reference.nullReference, and write and dump skip tag 0 slots.
 */
package com.tool.classfile;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;

public class ConstantPool {
    /**
     * Lookups rely on Reference equality, so asking for an entry equal to one already present
     * returns its existing index.
     */
    private Hashtable indexs = new Hashtable();

    public final Vector refs = new Vector();

    public ConstantPool() {
    }

    public ConstantPool(ByteCodeReader in) {
        init(in);
    }

    public Reference get(int index) {
        // Index 0 means no entry. Index n reads slot n-1, and the second slot of a long or double
        // returns the placeholder.
        if (index == 0)
            return null;
        // 1 base
        return (Reference) refs.elementAt(index - 1);
    }

    public int get(Reference ref) {
        if (ref == null)
            return 0;
        // A null reference, or a constant with a null value, maps to 0 and is not stored.
        if (ref instanceof Const && ((Const) ref).value == null)
            return 0;
        Integer idx = (Integer) indexs.get(ref);
        if (idx != null)
            return idx.intValue();
        // Dependencies are added before the entry itself. A new MethodRef, for example, adds the
        // Utf8 class name, the ClassRef, the Utf8 name and descriptor and the NameAndType, and
        // only then the MethodRef.
        if (ref instanceof ClassRef)
            get(new Utf8(((ClassRef) ref).className));
        else if (ref instanceof MemberRef) {
            MemberRef member = (MemberRef) ref;
            getClass(member.className);
            get(new NameAndType(member.name, member.descriptor));
        } else if (ref instanceof NameAndType) {
            NameAndType nat = (NameAndType) ref;
            get(new Utf8(nat.name));
            get(new Utf8(nat.descriptor));
        } else if (ref.tag == 8) {
            Const c = (Const) ref;
            get(new Utf8((String) c.value));
        }
        // The index is one past the current slot count. With 4 slots used, a new entry gets index
        // 5, and a long placed there also fills slot 6.
        int index = refs.size() + 1; // from 1
        idx = new Integer(index);
        indexs.put(ref, idx);
        refs.addElement(ref);
        // long和double类型的常量池占用2个index，特别注意
        if (ref.tag == 5 || ref.tag == 6)
            refs.addElement(Reference.nullReference);
        return index;
    }

    public int getClass(String className) {
        if (className == null)
            return 0;
        return get(new ClassRef(className));
    }

    /**
     * An index that does not point at a ClassRef throws ClassCastException.
     */
    public String getClass(int index) {
        if (index == 0)
            return null;
        return ((ClassRef) get(index)).className;
    }

    public String getString(int index) {
        if (index == 0)
            return null;
        return ((Utf8) get(index)).value;
    }

    public int getString(String s) {
        if (s == null)
            return 0;
        return get(new Utf8(s));
    }

    public void write(ByteCodeWriter out) {
        // The count written is one more than the number of slots, as the class-file format
        // expects. Operand indexes are found through get, getClass and getString, which return
        // existing indexes for entries added when each reference was read or added.
        out.writeu2(refs.size() + 1);
        for (int i = 0; i < refs.size(); i++) {
            Reference ref = (Reference) refs.elementAt(i);
            if (ref.tag == 0)
                continue;
            out.writeu1(ref.tag);
            switch (ref.tag) {
                case 1: {
                    Utf8 ur = (Utf8) ref;
                    byte[] sbytes = Utf8.toUtf8(ur.value);
                    // The length prefix is the encoded byte count, not the character count.
                    out.writeu2(sbytes.length);
                    out.write(sbytes);
                    break;
                }
                case 3: {
                    Const ir = (Const) ref;
                    // Tag 3 covers boolean, byte, char and int constants, all written through
                    // intValue.
                    out.writeInt(ir.intValue());
                    break;
                }
                case 4: {
                    Const fr = (Const) ref;
                    out.writeFloat(fr.floatValue());
                    break;
                }
                case 5: {
                    // long和double类型在constant pool中占用两格
                    Const lr = (Const) ref;
                    out.writeLong(lr.longValue());
                    break;
                }
                case 6: {
                    // long和double类型在constant pool中占用两格
                    Const dr = (Const) ref;
                    out.writeDouble(dr.doubleValue());
                    break;
                }
                case 7: {
                    ClassRef cr = (ClassRef) ref;
                    out.writeu2(getString(cr.className));
                    break;
                }
                case 8: {
                    Const sr = (Const) ref;
                    out.writeu2(getString(sr.stringValue()));
                    break;
                }
                case 9:
                case 10:
                case 11: {
                    MemberRef mr = (MemberRef) ref;
                    out.writeu2(getClass(mr.className));
                    out.writeu2(get(new NameAndType(mr.name, mr.descriptor)));
                    break;
                }
                case 12: {
                    NameAndType nr = (NameAndType) ref;
                    out.writeu2(getString(nr.name));
                    out.writeu2(getString(nr.descriptor));
                    break;
                }
            }
        }
    }

    /**
     * Holds the raw operand indexes read in the first pass until every slot exists; index2 is 0
     * for tags 7 and 8.
     */
    private class Delay {
        int tag;

        int index1;

        int index2;

        Delay(int _tag, int _index1, int _index2) {
            tag = _tag;
            index1 = _index1;
            index2 = _index2;
        }
    }

    private void init(ByteCodeReader in) {
        // 初始化可能存在循环引用问题，由于低地址的常量池定义可能引用高地址的常量池定义，因此分两次处理， 这里先读入所有的常量池，留下后面的属性设置。
        Vector temp = new Vector();
        // The count in the file is one more than the number of slots, so slots 1 to size-1 are
        // read.
        int size = in.readu2();
        for (int i = 1; i < size; i++) {
            int tag = in.readu1();
            switch (tag) {
                case 1: {
                    byte[] sbytes = in.readBytes(in.readu2());
                    temp.addElement(new Utf8(Utf8.parseUtf8(sbytes)));
                    break;
                }
                case 3:
                    temp.addElement(new Const(in.readInt()));
                    break;
                case 4:
                    temp.addElement(new Const(in.readFloat()));
                    break;
                case 5:
                    // long和double类型在constant pool中占用两格
                    temp.addElement(new Const(in.readLong()));
                    temp.addElement(Reference.nullReference);
                    // Skips the slot just filled by the placeholder, so the loop still ends after
                    // size-1 slots.
                    i++;
                    break;
                case 6:
                    // long和double类型在constant pool中占用两格
                    temp.addElement(new Const(in.readDouble()));
                    temp.addElement(Reference.nullReference);
                    i++;
                    break;
                case 7:
                case 8:
                    temp.addElement(new Delay(tag, in.readu2(), 0));
                    break;
                case 9:
                case 10:
                case 11:
                case 12:
                    temp.addElement(new Delay(tag, in.readu2(), in.readu2()));
                    break;
                default:
                    throw new CodeException("unknown constant tag='" + tag + "'");
            }
        }
        // 补充关联属性
        for (int i = 0; i < temp.size(); i++) {
            // Slot i of temp becomes pool index i+1, matching the 1-based indexes stored in the
            // file.
            Reference ref = initDelay(temp, i);
            refs.addElement(ref);
            indexs.put(ref, new Integer(i + 1));
        }

    }

    private String getInitString(Vector temp, int index) {
        return ((Utf8) temp.elementAt(index)).value;
    }

    private Reference initDelay(Vector temp, int i) {
        // Literals and placeholders pass through unchanged; only Delay records are resolved.
        Object x = temp.elementAt(i);
        if (!(x instanceof Delay))
            return (Reference) x;
        Delay delay = (Delay) x;
        switch (delay.tag) {
            case 7:
                // Operand indexes are 1-based, hence the -1. A pointer at anything other than a
                // Utf8 throws ClassCastException.
                return new ClassRef(getInitString(temp, delay.index1 - 1));
            case 8:
                return new Const(getInitString(temp, delay.index1 - 1));
            case 9:
            case 10:
            case 11: {
                // Operands are resolved again from temp rather than from refs, so the order of
                // slots does not matter. Each call builds a new ClassRef and NameAndType separate
                // from those stored at their own slots.
                ClassRef clsref = (ClassRef) initDelay(temp, delay.index1 - 1);
                NameAndType nat = (NameAndType) initDelay(temp, delay.index2 - 1);
                if (delay.tag == 9)
                    return new FieldRef(clsref.className, nat.name, nat.descriptor);
                else if (delay.tag == 10)
                    return new MethodRef(clsref.className, nat.name, nat.descriptor);
                else
                    return new InterfaceMethodRef(clsref.className, nat.name, nat.descriptor);
            }
            case 12: {
                String name = getInitString(temp, delay.index1 - 1);
                String type = getInitString(temp, delay.index2 - 1);
                return new NameAndType(name, type);
            }
            default:
                throw new CodeException();
        }
    }

    public void dump(PrintWriter out) throws IOException {
        for (int i = 0; i < refs.size(); i++) {
            Reference ref = (Reference) refs.elementAt(i);
            if (ref.tag == 0)
                continue;
            // Prints each non-placeholder slot as #index, the name that opc.constant_type gives
            // for its tag, and the entry's toString.
            out.println("#" + (i + 1) + "\t" + opc.constant_type[ref.tag] + "\t" + ref);
        }
    }
}
