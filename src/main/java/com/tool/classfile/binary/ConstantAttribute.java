/*
 * Decodes an attribute whose whole payload is one u2 constant-pool index, rejecting any payload
 * that is not exactly 2 bytes.
 */
package com.tool.classfile.binary;

import com.tool.classfile.ByteCodeReader;
import com.tool.classfile.CodeException;

public class ConstantAttribute extends AttributeInfo	{

	public final int index;
	
	ConstantAttribute(String _name, byte[] info) {
		super(_name);
		
		CodeException.assertThat(info.length == 2);
		ByteCodeReader in = new ByteCodeReader(info);
		index = in.readu2();
	}


}
