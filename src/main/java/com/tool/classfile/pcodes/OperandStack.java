/*
 * Tracks the types on the operand stack while code is generated. The type strings are kept in
 * stack, and a separate slot count is kept in current_stack, where category-2 types count as two
 * slots. max_stack records the highest slot count reached. checkPoint() copies the current state
 * and reverse() restores it, so a caller can rewind to a saved point. The pop variants check each
 * popped type against an expected one through sc.checkType.
 */
package com.tool.classfile.pcodes;

import com.tool.classfile.CodeException;
import com.tool.classfile.sc;

import java.util.Vector;

public class OperandStack {
    /**
     * Snapshot taken by checkPoint: the slot count plus a copy of the type list.
     */
    private class Save {
        int current_stack;
        Vector stack = new Vector();
    }

    private int current_stack = 0;
    /**
     * High-water mark of slots. push raises it, and none of pop, clear or reverse lowers it.
     */
    public int max_stack = 0;

    public Vector stack = new Vector();

    public Object checkPoint() {
        Save save = new Save();
        save.current_stack = this.current_stack;
        // Elements are copied into a fresh Vector so that later pushes and pops don't change the
        // snapshot.
        for (int i = 0; i < stack.size(); i++) {
            save.stack.addElement(stack.elementAt(i));
        }

        return save;
    }

    public void reverse(Object o) {
        Save save = (Save) o;

        current_stack = save.current_stack;
        // The saved Vector itself becomes the live stack.
        stack = save.stack;
    }

    public void push(String type) {
        stack.addElement(type);

        current_stack++;
        // For example, pushing "I" and then a category-2 type leaves size() at 2 but current_stack
        // and max_stack at 3.
        if (sc.isCategory2(type)) {
            current_stack++;
        }
        if (max_stack < current_stack) {
            max_stack = current_stack;
        }
    }

    public boolean isEmpty() {
        return stack.size() == 0;
    }

    /**
     * Counts entries, not slots, so a category-2 type counts once here.
     */
    public int size() {
        return stack.size();
    }

    public void clear() {
        stack.removeAllElements();
        current_stack = 0;
    }

    private void validNoEmpty() {
        CodeException.assertThat(!isEmpty(), "stack is empty");
    }

    public String get(int offset) {
        // Offset 0 is the top entry, and offset 1 is the entry below it.
        CodeException.assertThat(stack.size() > offset);
        return (String) stack.elementAt(stack.size() - 1 - offset);
    }

    public String current() {
        validNoEmpty();

        return (String) stack.elementAt(stack.size() - 1);
    }

    public String pop() {
        return pop(null);
    }

    public String pop(String requiredType) {
        validNoEmpty();

        int index = stack.size() - 1;
        String type = (String) stack.elementAt(index);
        stack.removeElementAt(index);
        // A null requiredType skips the type check. The entry has already been removed before the
        // check runs.
        if (requiredType != null) {
            sc.checkType(type, requiredType);
        }

        current_stack--;
        if (sc.isCategory2(type)) {
            current_stack--;
        }

        return type;
    }

    /**
     * 校验stack的顶部类型是否为requiredType
     * 验证功能
     */
    public void pop1(String requiredType) {
        pop(requiredType);
    }

    /**
     * 校验stack从顶部依次弹出的2个类型分别为type2,type1
     * 验证功能
     */
    public void pop2(String type1, String type2) {
        pop(type2);
        pop(type1);
    }

    /**
     * Pops three entries, checking type3 against the top and type1 against the deepest, so the
     * types are listed from bottom to top.
     */
    public void pop3(String type1, String type2, String type3) {
        pop(type3);
        pop(type2);
        pop(type1);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("(");
        for (int i = 0; i < stack.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }

            // Lists the types from bottom to top.
            sb.append(sc.javaType((String) stack.elementAt(i)));
        }
        sb.append(")");
        return sb.toString();
    }
}
