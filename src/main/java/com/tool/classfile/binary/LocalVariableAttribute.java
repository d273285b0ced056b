/*
 * Decodes a local-variable table: a u2 entry count, then five u2 values per entry, 10 bytes each.
 */
package com.tool.classfile.binary;

import com.tool.classfile.ByteCodeReader;

public class LocalVariableAttribute extends AttributeInfo	{
	
	public class local_variable_struct	{
		/**
		 * name_index and descriptor_index are left as pool indices; start_pc and length give the
		 * code range where the variable in slot index is live.
		 */
		public int start_pc, length, name_index, descriptor_index, index; 
	}
	
	public final local_variable_struct[] local_variable_table;

	LocalVariableAttribute(byte[] info) {
		super("LocalVariableTable");
		
		ByteCodeReader in = new ByteCodeReader(info);
		// For example, 2 entries make a 22-byte payload: 2 bytes for the count and 20 for the
		// entries.
		int length = in.readu2();
		local_variable_table = new local_variable_struct[length];

		for (int i = 0; i < length; i++)	{
			local_variable_struct item = new local_variable_struct();
			item.start_pc = in.readu2();
			item.length = in.readu2();
			item.name_index = in.readu2();
			item.descriptor_index = in.readu2();
			item.index = in.readu2();
			local_variable_table[i] = item;
		}


	}

}
