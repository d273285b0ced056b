/*
 * Keeps per-thread settings in a Hashtable found by the current thread in a WeakHashMap, so a
 * value set on one thread is invisible to others. Booleans are stored as the strings "true" or
 * "false" and parsed back when read. The named keys cover the current constant pool and the DEBUG,
 * DEL_DIED_CODES and FULL_NUMBER flags.
 */
package com.tool.classfile;

import java.util.Hashtable;
import java.util.WeakHashMap;

public class Context {
    /** 保存上下文，线程级别属性 */
    private static WeakHashMap threads = new WeakHashMap();

    private static Hashtable getCurrent() {
        // The lock guards only the shared WeakHashMap. The table for a thread is created on first
        // access, and the Hashtable returned synchronizes its own calls.
        synchronized (threads) {
            Hashtable x = (Hashtable) threads.get(Thread.currentThread());
            if (x == null) {
                x = new Hashtable();
                threads.put(Thread.currentThread(), x);
            }
            return x;
        }
    }

    public static Object get(String name) {
        return get(name, null);
    }

    public static Object get(String name, Object defaultValue) {
        Hashtable h = getCurrent();
        // containsKey returns a stored value as is. A Hashtable cannot hold a null value, so set
        // with null throws NullPointerException instead of clearing the key.
        if (h.containsKey(name))
            return h.get(name);
        return defaultValue;
    }

    public static void set(String name, Object value) {
        getCurrent().put(name, value);
    }

    public static boolean getBoolean(String name, boolean defaultValue) {
        String x = (String) get(name);
        if (x == null)
            return defaultValue;
        // Any string other than "true", in any case, reads as false. A non-String value stored
        // through set throws ClassCastException here.
        return new Boolean(x).booleanValue();
    }

    public static boolean getBoolean(String name) {
        return getBoolean(name, false);
    }

    public static void setBoolean(String name, boolean b) {
        set(name, new Boolean(b).toString());
    }

    public static final String CONSTANT_POOL = "ConstantPool";

    public static void setConstantPool(ConstantPool pool) {
        set(CONSTANT_POOL, pool);
    }

    public static ConstantPool getConstantPool() {
        return (ConstantPool) get(CONSTANT_POOL);
    }

    public static final String DEBUG = "Debug";

    public static void setDebug(boolean b) {
        setBoolean(DEBUG, b);
    }

    public static boolean isDebug() {
        return getBoolean(DEBUG);
    }

    public static final String DEL_DIED_CODES = "DeleteDiedCodes";

    public static void setDelDiedCodes(boolean b) {
        setBoolean(DEL_DIED_CODES, b);
    }

    public static boolean isDelDiedCodes() {
        // Unlike the other flags, this one reads as true when it was never set on the current
        // thread.
        return getBoolean(DEL_DIED_CODES, true);
    }

    public static final String FULL_NUMBER = "FullNumber";

    public static boolean isFullNumber() {
        return getBoolean(FULL_NUMBER);
    }

    public static void setFullNumber(boolean b) {
        setBoolean(FULL_NUMBER, b);
    }
}
