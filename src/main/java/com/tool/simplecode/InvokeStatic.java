package com.tool.simplecode;

import com.tool.classfile.MethodRef;
import com.tool.classfile.sc;

import java.io.IOException;

/**
 * 调用静态方法表达式。
 * 
 * @see Unit
 */
public class InvokeStatic extends Unit
{
	MethodRef method;

	Unit[] args;

	public InvokeStatic(MethodRef method, Unit[] args)
	{
		super(1);
		this.method = method;
		this.args = Unit.toUnit(args);
	}

	/**
	 * Each argument is built to the parameter type at its index, in order.
	 */
	static void buildArgs(BuildEnv env, MethodRef method, Unit[] args) throws IOException
	{
		// One argument per parameter is expected; an argument past the end of parameterTypes
		// throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < args.length; i++)
			args[i].buildCodes(env, method.parameterTypes[i]);
	}

	/**
	 * Writes ".name(a, b)" after whatever the caller wrote for the owner class or receiver;
	 * InvokeVirtual shares it.
	 */
	static void writeArgs(BuildEnv env, MethodRef method, Unit[] args) throws IOException
	{
		env.out.writeString("." + method.name + "(");
		for (int i = 0; i < args.length; i++)
		{
			if (i > 0)
				env.out.writeString(", ");
			// Level 99 lies above every operator level, so each argument is written as in the
			// loosest position.
			args[i].buildSource(env, 99);
		}
		env.out.writeString(")");
	}

	@Override
	protected String genCodes(BuildEnv env, String valueType) throws IOException
	{
		buildArgs(env, method, args);
		env.current_block._invokestatic(method);
		// The method's return type, V for a void method.
		return method.type;
	}

	@Override
	protected void genSource(BuildEnv env) throws IOException
	{
		env.out.writeString(sc.javaClassName(method.className));
		writeArgs(env, method, args);
	}

}
