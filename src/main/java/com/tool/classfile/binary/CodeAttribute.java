/*
 * Decodes a Code attribute payload in order: u2 max_stack, u2 max_locals, a u4 code length and
 * that many code bytes, then a u2 count of exception-table entries of four u2 each, and finally
 * the nested attributes as an Attributes list.
 */
package com.tool.classfile.binary;

import com.tool.classfile.ByteCodeReader;
import com.tool.classfile.CodeException;

public class CodeAttribute extends AttributeInfo	{
	
	public final int max_stack, max_locals;
	
	public final byte[] code;
	
	/**
	 * One exception-table entry; the pc fields are byte offsets into code and catch_type is a pool
	 * index.
	 */
	public class exception_table_struct	{
		
		public int start_pc, end_pc, handler_pc, catch_type;

	}
	
	public final exception_table_struct[] exception_table;

	public final Attributes attributes;

	public CodeAttribute(byte[] info) {
		super("Code");
		
		ByteCodeReader in = new ByteCodeReader(info);
		max_stack = in.readu2();
		max_locals = in.readu2();
		int len = in.readu4();
		// Rejects a code length that reads back negative as an int before any bytes are read.
		CodeException.assertThat(len >= 0);
		code = in.readBytes(len);

		len = in.readu2();
		exception_table = new exception_table_struct[len];

		for (int i = 0; i < len; i++)	{
			exception_table_struct item = new exception_table_struct();
			item.start_pc = in.readu2();
			item.end_pc = in.readu2();
			item.handler_pc = in.readu2();
			item.catch_type = in.readu2();
			exception_table[i] = item;
		}

		attributes = new Attributes(in);
	}

}
