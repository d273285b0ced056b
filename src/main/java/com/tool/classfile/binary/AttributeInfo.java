/*
 * Base type recording which attribute a decoded payload came from.
 */
package com.tool.classfile.binary;

public class AttributeInfo	{

	public final String name;

	AttributeInfo(String _name) {
		name = _name;
	}

}
