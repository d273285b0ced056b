/*
 * A byte output that also carries the constant pool and the owning code object for the
 * instructions being written.
 */
package com.tool.classfile.pcodes;

import com.tool.classfile.ByteCodeWriter;
import com.tool.classfile.ConstantPool;

public class InstructionWriter extends ByteCodeWriter {

  /** 常量池 */
  public final ConstantPool pool;
  /** 代码对象 */
  public final ByteCodes parent;

  public InstructionWriter(ConstantPool _pool, ByteCodes _parent) {
    pool = _pool;
    parent = _parent;
  }
}
