/*
 * Builds a call on an object: codes push the object as a reference, then each argument built to
 * its parameter type, then invokeinterface or invokevirtual, and report the method's return type.
 * The source form writes the object and then ".name(args)".
 */
package com.tool.simplecode;

import com.tool.classfile.InterfaceMethodRef;
import com.tool.classfile.MethodRef;

import java.io.IOException;

/**
 * 调用对象方法表达式；接口方法用invokeinterface。
 * 
 * @see Unit
 */
public class InvokeVirtual extends Unit
{
	Unit object;

	MethodRef method;

	Unit[] args;

	public InvokeVirtual(Unit object, MethodRef method, Unit[] args)
	{
		super(1);
		this.object = Unit.toUnit(object);
		this.method = method;
		this.args = Unit.toUnit(args);
	}

	@Override
	protected String genCodes(BuildEnv env, String valueType) throws IOException
	{
		// The object reference lies below the arguments.
		object.buildCodes(env, "Ljava/lang/Object;");
		InvokeStatic.buildArgs(env, method, args);
		// The choice rests only on the ref's class: a plain MethodRef always gets invokevirtual.
		if (method instanceof InterfaceMethodRef)
			env.current_block._invokeinterface((InterfaceMethodRef) method);
		else
			env.current_block._invokevirtual(method);
		return method.type;
	}

	@Override
	protected void genSource(BuildEnv env) throws IOException
	{
		object.buildSource(env, 1);
		InvokeStatic.writeArgs(env, method, args);
	}

}
