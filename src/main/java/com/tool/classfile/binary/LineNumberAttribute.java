/*
 * Decodes a line-number table: a u2 entry count, then a u2 start_pc and a u2 line_number per
 * entry.
 */
package com.tool.classfile.binary;

import com.tool.classfile.ByteCodeReader;

public class LineNumberAttribute extends AttributeInfo	{
	
	public class line_number_struct	{
		public int start_pc,  line_number; 
	}
	
	public final line_number_struct[] line_number_table;

	LineNumberAttribute(byte[] info) {
		super("LineNumberTable");
		
		ByteCodeReader in = new ByteCodeReader(info);
		// For example, 3 entries make a 14-byte payload: 2 bytes for the count and 12 for the
		// pairs.
		int length = in.readu2();
		line_number_table = new line_number_struct[length];

		for (int i = 0; i < length; i++)	{
			line_number_struct item = new line_number_struct();
			item.start_pc = in.readu2();
			item.line_number = in.readu2();
			line_number_table[i] = item;
		}
	}

}
