package com.tool.simplecode;

import com.tool.classfile.opc;
import com.tool.classfile.sc;

import java.io.IOException;

/**
 * 设置数组元素值表达式。
 * <p/>
 * 
 * <pre>
 * Unit o = Unit.create(&quot;Object&quot;);
 * block._do(new Unit[] { o.setIndex(1, Unit.toUnit(new Object[0])) });
 * </pre>
 * 
 * @see Unit
 */
public class SetArrayElement extends Unit
{
	Unit array;

	Unit index;

	Unit value;

	public SetArrayElement(Unit array, Unit index, Unit value)
	{
		super(Integer.MAX_VALUE);
		this.array = Unit.toUnit(array);
		this.index = Unit.toUnit(index);
		this.value = Unit.toUnit(value);
	}

	@Override
	protected String genCodes(BuildEnv env, String valueType) throws IOException
	{
		// The stack order must be array, index, value for the store. The element type comes from
		// the array's built type.
		String artype = array.buildCodes(env, "Ljava/lang/Object;");
		index.buildCodes(env, "I");
		String type = sc.arrayType(artype);
		// value is coerced to that element type.
		value.buildCodes(env, type); // value可能为变量，必须放在后，防止栈错出
		// The copy is made before the store consumes the value, below the array and the index, and
		// it becomes this expression's result.
		if (!sc.isVoid(valueType))
			env.current_block._dup(sc.isCategory2(type) ? opc.dup2_x2 : opc.dup_x2);
		env.current_block._array_store(type);
		if (sc.isVoid(valueType))
			return "V";
		return type;
	}

	@Override
	protected void genSource(BuildEnv env) throws IOException
	{
		array.buildSource(env, 1);
		env.out.writeString("[");
		index.buildSource(env, 99);
		env.out.writeString("] = ");
		value.buildSource(env, 98);
	}

}
