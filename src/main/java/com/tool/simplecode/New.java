/*
 * Emits JVM code and Java source text that create an object and call one of its constructors. The
 * constructors store a constructor reference and optional argument units. genCodes then pushes a
 * new reference and, when a value is wanted, a copy of it, followed by the arguments in order and
 * invokespecial. genSource prints the matching new expression.
 */
package com.tool.simplecode;

import com.tool.classfile.MethodRef;
import com.tool.classfile.opc;
import com.tool.classfile.sc;

import java.io.IOException;

/**
 * new类对象(自动调用构造函数)表达式。
 * 
 * @see Unit
 */
public class New extends Unit
{
	MethodRef constructor;
	Unit[] args;

	/**
	 * 调用无参构造函数创建对象。
	 */
	public New(String className)
	{
		// The no-argument form builds the constructor reference itself with descriptor ()V and
		// leaves args null, which both generators treat as an empty argument list.
		super(1);
		this.constructor = new MethodRef(className, "<init>", "()V");
		this.args = null;
	}

	public New(MethodRef constructor, Unit arg1)
	{
		super(3);
		Unit[] argArray = new Unit[] { arg1 };
		this.args = Unit.toUnit(argArray);
		this.constructor = constructor;
	}

	public New(MethodRef constructor, Unit arg1, Unit arg2)
	{
		super(3);
		Unit[] argArray = new Unit[] { arg1, arg2 };
		this.args = Unit.toUnit(argArray);
		this.constructor = constructor;
	}

	public New(MethodRef constructor, Unit arg1, Unit arg2, Unit arg3)
	{
		super(3);
		Unit[] argArray = new Unit[] { arg1, arg2, arg3 };
		this.args = Unit.toUnit(argArray);
		this.constructor = constructor;
	}

	public New(MethodRef constructor, Unit[] argArray)
	{
		super(3);
		this.constructor = constructor;
		this.args = Unit.toUnit(argArray);
	}

	@Override
	protected String genCodes(BuildEnv env, String valueType) throws IOException
	{
		env.current_block._new(constructor.className);
		// 需要返回值时复制对象引用，构造函数调用会消耗一份
		if (!sc.isVoid(valueType))
			env.current_block._dup(opc.dup);
		// Argument i is built against parameterTypes[i], so args must not outnumber the
		// constructor's parameters; for example, two args with a (II)V constructor are each built
		// with hint I.
		if (args != null)
				for (int i = 0; i < args.length; i++)
					args[i].buildCodes(env, constructor.parameterTypes[i]);
		env.current_block._invokespecial(constructor);
		if (sc.isVoid(valueType))
			return "V";
		// When a value is wanted, the copied reference is still on the stack after invokespecial,
		// and its type is reported as the class type of the constructed class.
		return sc.classType(constructor.className);
	}

	@Override
	protected void genSource(BuildEnv env) throws IOException
	{
		env.out.writeString("new " + sc.javaClassName(constructor.className) + "(");
		if (args != null)
			for (int i = 0; i < args.length; i++)
			{
				if (i > 0)
					env.out.writeString(", ");
				args[i].buildSource(env, 99); // 不太准确，但好处是不用输出调用实例了
			}
		env.out.writeString(")");
	}

}
