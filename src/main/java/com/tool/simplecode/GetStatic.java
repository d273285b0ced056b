/*
 * Builds a static field read: getstatic needs no operand and pushes the field's value, whose type
 * is returned; the source form writes the class's Java name, a dot and the field name.
 */
package com.tool.simplecode;

import com.tool.classfile.FieldRef;
import com.tool.classfile.sc;

import java.io.IOException;

/**
 * 读取静态属性值表达式。
 * 
 * @see Unit
 */
public class GetStatic extends Unit
{
	FieldRef field;

	public GetStatic(FieldRef field)
	{
		super(1);
		this.field = field;
	}

	@Override
	protected String genCodes(BuildEnv env, String valueType) throws IOException
	{
		env.current_block._getstatic(field);
		return field.type;
	}

	@Override
	protected void genSource(BuildEnv env) throws IOException
	{
		env.out.writeString(sc.javaClassName(field.className) + "." + field.name);
	}

}
