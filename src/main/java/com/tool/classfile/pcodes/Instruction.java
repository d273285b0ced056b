/*
 * Base class for decoded and generated instructions; as a Label, it sits in the code list with a
 * start_pc. Subclasses write their own bytes and report their length, and write checks that the
 * two agree.
 */
package com.tool.classfile.pcodes;

import com.tool.classfile.CodeException;
import com.tool.classfile.opc;
import com.tool.classfile.sc;

public abstract class Instruction extends Label {
    public int op_code;

    Instruction ( int _op_code ) {
	op_code = _op_code;
    }
    
  /** 写入代码实列数据 */  
    public final void write( InstructionWriter out ) {
	start_pc = out.current_pc();
	finalWrite(out);
	// Any mismatch between length() and the bytes actually written throws.
	if (start_pc + length() != out.current_pc())
	    throw new CodeException();
    }
    
    protected abstract void finalWrite( InstructionWriter out );
    public abstract int length();
    
    /** 检查操作等级堆栈 */
    public void checkStack(OperandStack stack) throws CodeException {
	// Each entry of opc_types has one character per stack type, the result first and the operands
	// after; operands are popped from last to first because the last one is on top of the stack.
	String desc = opc.opc_types[op_code];
	CodeException.assertThat(desc != null );
	// 不包括第一个成员. 
	for( int i = desc.length()-1; i>0;i-- ) {
	    String type = sc.op_type(desc.charAt(i));
	    stack.pop(type);
	}
	String returnType = sc.op_type(desc.charAt(0));
	CodeException.assertThat(!returnType.equals("VALUE")); // not supported.
	if (sc.isValue(returnType))
	    stack.push(returnType);
    }
    
    /**
     * The result type, taken from the first character of the opcode's description.
     */
    public String stackType() {
	return sc.op_type(opc.opc_types[op_code].charAt(0));
    }
}
