package com.tool.simplecode;

import com.tool.classfile.FieldRef;
import com.tool.classfile.opc;
import com.tool.classfile.sc;

import java.io.IOException;

/**
 * 设置对象属性值表达式。
 * <p/>
 * 
 * <pre>
 * FieldRef field = new FieldRef(&quot;javax/swing/JApplet&quot;, &quot;contentPane&quot;);
 * Unit cp = Unit.create(new Unit(&quot;this&quot;), field);
 * Unit cp1 = cp.setField(field, cp);
 * block._do(new Unit[] { cp1});
 * </pre>
 * 
 * @see Unit
 */
public class SetField extends Unit
{
	Unit object;

	FieldRef field;

	Unit value;

	public SetField(Unit object, FieldRef field, Unit value)
	{
		super(Integer.MAX_VALUE);
		this.object = Unit.toUnit(object);
		this.field = field;
		this.value = Unit.toUnit(value);
	}

	@Override
	protected String genCodes(BuildEnv env, String valueType) throws IOException
	{
		// The object reference must lie below the value that putfield consumes.
		object.buildCodes(env, "Ljava/lang/Object;");
		value.buildCodes(env, field.type); // value可能为变量，必须放在后，防止栈错出
		// The copy goes below the reference, so putfield takes the reference and one value.
		if (!sc.isVoid(valueType))
			env.current_block._dup(sc.isCategory2(field.type) ? opc.dup2_x1 : opc.dup_x1);
		// This consumes the reference and one value, leaving only the duplicate, if any.
		env.current_block._putfield(field);
		if (sc.isVoid(valueType))
			return "V";
		// The result type is the field's declared type, not the type the value was built as.
		return field.type;
	}

	@Override
	protected void genSource(BuildEnv env) throws IOException
	{
		object.buildSource(env, 1);
		env.out.writeString("." + field.name + " = ");
		value.buildSource(env, 98);
	}

}
