/*
 * Emits short-circuit logical OR as branches that leave 0 or 1 on the stack, and prints both
 * operands joined by ||.
 */
package com.tool.simplecode;

import com.tool.classfile.opc;
import com.tool.classfile.pcodes.Label;

import java.io.IOException;

/**
 * 逻辑或表达式。
 * 
 * @see Unit
 */
public class Or extends Unit
{
	Unit value1;
	Unit value2;

	public Or(Unit value1, Unit value2)
	{
		super(12);
		this.value1 = Unit.toUnit(value1);
		this.value2 = Unit.toUnit(value2);
	}

	@Override
	protected String genCodes(BuildEnv env, String valueType) throws IOException
	{
		Label label_1 = new Label();
		value1.buildCodes(env, "Z");
		// 任一操作数为真即跳转
		env.current_block._if(opc.ifne, label_1);
		// The second operand is evaluated only when the first was 0, and if both are 0 the code
		// falls through to push 0; for example, 0 || 1 jumps from the second test to push 1.
		value2.buildCodes(env, "Z");
		env.current_block._if(opc.ifne, label_1);
		env.current_block._const(0);
		env.current_block._goto(end);
		env.current_block.appendLabel(label_1);
		env.current_block._const(1);
		return "Z";
	}

	@Override
	protected void genSource(BuildEnv env) throws IOException
	{
		value1.buildSource(env, 12);
		env.out.writeString(" || ");
		value2.buildSource(env, 12);
	}

}
