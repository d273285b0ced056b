/*
 * Emits a shift of an int or long left operand by an int count, using the operator string given at
 * construction, and prints the same infix expression.
 */
package com.tool.simplecode;

import com.tool.classfile.CodeException;
import com.tool.classfile.sc;

import java.io.IOException;

/**
 * java的位移运算表达式。
 * 
 * @see Unit
 */
public class Shift extends Unit
{
	Unit value1, value2;

	String oper;

	public Shift(Unit value1, String oper, Unit value2)
	{
		super(6);
		this.value1 = Unit.toUnit(value1);
		this.value2 = Unit.toUnit(value2);
		this.oper = oper;
	}

	@Override
	protected String genCodes(BuildEnv env, String valueType) throws IOException
	{
		String type = value1.buildCodes(env, "N");
		// The left operand's actual type decides the instruction and the result type; any other
		// type, such as F, stops generation with a CodeException.
		if (!sc.isIntOrLong(type))
			throw new CodeException("invalid shift type '" + type + "'");
		value2.buildCodes(env, "I"); // 右操作数必须是int或小于int类型。
		env.current_block._shift(oper, type);
		return type;
	}

	@Override
	protected void genSource(BuildEnv env) throws IOException
	{
		value1.buildSource(env, 6);
		env.out.writeString(" " + oper + " ");
		value2.buildSource(env, 6);
	}

}
