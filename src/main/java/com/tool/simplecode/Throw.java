/*
 * Emits code that evaluates an object and throws it with athrow, reporting void, and prints the
 * matching throw statement.
 */
package com.tool.simplecode;

import java.io.IOException;

/**
 * 抛出异常表达式。
 * 
 * @see Unit
 */
public class Throw extends Unit
{
	Unit object;

	public Throw(Unit object)
	{
		super(-1);
		this.object = Unit.toUnit(object);
	}

	@Override
	protected String genCodes(BuildEnv env, String valueType) throws IOException
	{
		object.buildCodes(env, "Ljava/lang/Object;");
		env.current_block._throw();
		return "V";
	}

	@Override
	protected void genSource(BuildEnv env) throws IOException
	{
		env.out.writeString("throw ");
		object.buildSource(env, 98);
	}

}
