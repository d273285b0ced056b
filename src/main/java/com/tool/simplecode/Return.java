/*
 * Emits a method return, with or without a value, and the matching return statement in source.
 */
package com.tool.simplecode;

import java.io.IOException;

/**
 * return返回语句(可以带返回值)表达式。
 * 
 * @see Unit
 */
public class Return extends Unit
{
	Unit value;

	public Return()
	{
		this(null);
	}

	public Return(Unit value)
	{
		super(-1);
		this.value = Unit.toUnit(value);
	}

	@Override
	protected String genCodes(BuildEnv env, String valueType) throws IOException
	{
		// This BreakTo is built before the return value is evaluated, so any code it emits comes
		// before both the value and the return instruction.
		new BreakTo(null, null, null).buildCodes(env, "V");
		if (value == null)
			env.current_block._return();
		else
		{
			// The value is built with the VALUE hint, and the type it reports selects the typed
			// return instruction.
			String type = value.buildCodes(env, "VALUE");
			env.current_block._return(type);
		}
		return "V";
	}

	@Override
	protected void genSource(BuildEnv env) throws IOException
	{
		env.out.writeString("return");
		if (value != null)
		{
			env.out.writeString(" ");
			value.buildSource(env, 99);
		}
	}
}
