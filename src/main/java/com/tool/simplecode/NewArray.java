/*
 * Emits code that evaluates a size expression as an int and allocates a one-dimensional array of
 * the given element type, or prints the matching new T[size] source.
 */
package com.tool.simplecode;

import com.tool.classfile.sc;

import java.io.IOException;

/**
 * 创建数组(new Object[size])表达式。
 * 
 * @see Unit
 */
public class NewArray extends Unit
{
	String type;

	Unit size;

	public NewArray(String type, Unit size)
	{
		super(1);
		this.type = type;
		this.size = Unit.toUnit(size);
	}

	@Override
	protected String genCodes(BuildEnv env, String valueType) throws IOException
	{
		size.buildCodes(env, "I");
		env.current_block._newarray(type);
		// The reported type is the element's class type with a leading [, so it has one array
		// dimension.
		return '[' + sc.classType(type);
	}

	@Override
	protected void genSource(BuildEnv env) throws IOException
	{
		env.out.writeString("new " + sc.javaClassName(type) + "[");
		size.buildSource(env, 99);
		env.out.writeString("]");
	}

}
