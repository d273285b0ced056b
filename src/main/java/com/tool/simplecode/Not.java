/*
 * Emits boolean negation by branching: the operand is evaluated as Z, and 0 or 1 is pushed on
 * separate paths.
 */
package com.tool.simplecode;

import com.tool.classfile.opc;
import com.tool.classfile.pcodes.Label;

import java.io.IOException;

/**
 * 逻辑非表达式。
 * 
 * @see Unit
 */
public class Not extends Unit
{
	Unit cond;

	public Not(Unit cond)
	{
		super(3);
		this.cond = Unit.toUnit(cond);
	}

	@Override
	protected String genCodes(BuildEnv env, String valueType) throws IOException
	{
		cond.buildCodes(env, "Z");
		Label label_1 = new Label();
		// 条件为假时跳转去压入1的分支
		env.current_block._if(opc.ifeq, label_1);
		// Reached only when the operand was nonzero, so 1 gives 0; the goto to end then skips the
		// push of 1 on the other path.
		env.current_block._const(0);
		env.current_block._goto(end);
		env.current_block.appendLabel(label_1);
		env.current_block._const(1);
		return "Z";
	}

	@Override
	protected void genSource(BuildEnv env) throws IOException
	{
		env.out.writeString("!");
		cond.buildSource(env, 3);
	}

}
