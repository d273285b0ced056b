/*
 * Builds an instance field read: codes push the object as a reference and getfield leaves the
 * field's value, whose type is returned; the source form writes the object, a dot and the field
 * name.
 */
package com.tool.simplecode;

import com.tool.classfile.FieldRef;

import java.io.IOException;

/**
 * 读取对象属性值表达式。
 * 
 * @see Unit
 */
public class GetField extends Unit
{
	Unit object;

	FieldRef field;

	public GetField(Unit object, FieldRef field)
	{
		super(1);
		this.object = Unit.toUnit(object);
		this.field = field;
	}

	@Override
	protected String genCodes(BuildEnv env, String valueType) throws IOException
	{
		// getfield replaces the object reference with the field value.
		object.buildCodes(env, "Ljava/lang/Object;");
		env.current_block._getfield(field);
		return field.type;
	}

	@Override
	protected void genSource(BuildEnv env) throws IOException
	{
		object.buildSource(env, 1);
		env.out.writeString("." + field.name);
	}

}
