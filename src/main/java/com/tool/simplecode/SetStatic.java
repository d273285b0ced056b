package com.tool.simplecode;

import com.tool.classfile.FieldRef;
import com.tool.classfile.sc;

import java.io.IOException;

/**
 * 设置静态属性值表达式。
 * <p/>
 * 
 * <pre>
 * FieldRef field = new FieldRef(&quot;javax/swing/UIManager&quot;, &quot;resource&quot;);
 * Unit fe = Unit.create(field);
 * Unit fe1 = fe.setStatic(field, fe);
 * block._do(new Unit[] { fe1});
 * </pre>
 * 
 * @see Unit
 */
public class SetStatic extends Unit
{
	FieldRef field;

	Unit value;

	public SetStatic(FieldRef field, Unit value)
	{
		super(Integer.MAX_VALUE);
		this.field = field;
		this.value = Unit.toUnit(value);
	}

	@Override
	protected String genCodes(BuildEnv env, String valueType) throws IOException
	{
		// There is no object reference, because putstatic takes only the value.
		value.buildCodes(env, field.type); // value可能为变量，必须放在后，防止栈错出
		if (!sc.isVoid(valueType))
			env.current_block._dup(field.type); // 需在赋值语句实际执行之前dup
		// When a result is wanted, the duplicate made above is what stays on the stack afterwards.
		env.current_block._putstatic(field);
		if (sc.isVoid(valueType))
			return "V";
		// In void contexts V is returned, so nothing extra remains.
		return field.type;
	}

	@Override
	protected void genSource(BuildEnv env) throws IOException
	{
		env.out.writeString(sc.javaClassName(field.className) + "."+field.name+" = ");
		value.buildSource(env, 98);
	}

}
