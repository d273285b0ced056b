/*
 * Builds string concatenation as one StringBuffer chain. The append overloads wrap strings, chars
 * and ints in Value units and collect every item in order. genCodes creates a StringBuffer, builds
 * each item and calls the append overload that matches the item's reported type, then calls
 * toString. genSource prints the items joined by +. Each append call returns the buffer, so
 * exactly one buffer reference stays on the stack between items.
 */
package com.tool.simplecode;

import com.tool.classfile.CodeException;
import com.tool.classfile.MethodRef;
import com.tool.classfile.sc;

import java.io.IOException;
import java.util.Vector;

/**
 * 高效率字符串对象操作
 * <p/>
 * 
 * <pre>
 * Block main = new Block(parent, ACC.ACC_PUBLIC, sc.VOID, &quot;main&quot;, new String[] { &quot;[&quot; + sc.STRING });
 * .. 
 * StringMaker sm = new StringMaker(&quot;print &quot;);
 * sm.append(system_println).append(1024).append(s).append(new Assign(s, &quot;abcdef&quot;)).append(s);
 * .. 
 * return main.genBytecodes();
 * </pre>
 * 
 * @see Unit
 */
public class StringMaker extends Unit
{
	/**
	 * Holds the items in append order, each passed through Unit.toUnit and cast back to Unit when
	 * read.
	 */
	Vector items = new Vector();

	public StringMaker()
	{
		super(1);
	}

	public StringMaker(String s)
	{
		this();
		this.append(s);
	}

	public StringMaker(Unit value)
	{
		this();
		this.append(value);
	}

	public StringMaker append(Unit item)
	{
		items.addElement(Unit.toUnit(item));
		return this;
	}

	public StringMaker append(String s)
	{
		this.append(new Value(s));
		return this;
	}

	public StringMaker append(char c)
	{
		this.append(new Value(c));
		return this;
	}

	public StringMaker append(int v)
	{
		this.append(new Value(v));
		return this;
	}

	private static final String C_STRINGBUFFER = "java/lang/StringBuffer";

	private static final String STRINGBUFFER = 'L' + C_STRINGBUFFER + ';';

	private static final String APPEND = "append";

	private static final String CHAR_ARRAY = "[C";

	/**
	 * Builds a StringBuffer append reference whose descriptor takes the given type and returns the
	 * buffer; for example, D gives (D)Ljava/lang/StringBuffer;.
	 */
	private static final MethodRef append_method(String type)
	{
		return new MethodRef(STRINGBUFFER, APPEND, '(' + type + ')' + STRINGBUFFER);
	}

	private static final MethodRef APPEND_BOOLEAN = append_method("Z");

	private static final MethodRef APPEND_CHAR = append_method("C");

	private static final MethodRef APPEND_CHAR_ARRAY = append_method(CHAR_ARRAY);

	private static final MethodRef APPEND_DOUBLE = append_method("D");

	private static final MethodRef APPEND_FLOAT = append_method("F");

	private static final MethodRef APPEND_INT = append_method("I");

	private static final MethodRef APPEND_LONG = append_method("J");

	private static final MethodRef APPEND_STRING = append_method("Ljava/lang/String;");

	private static final MethodRef APPEND_OBJECT = append_method("Ljava/lang/Object;");

	private static final MethodRef TOSTRING = new MethodRef("java/lang/Object", "toString", "()Ljava/lang/String;");

	@Override
	protected String genCodes(BuildEnv env, String valueType) throws IOException
	{
		// Going through New with a non-void hint emits new, dup and the no-argument constructor
		// call, which leaves one initialized buffer on the stack; with no items the result is an
		// empty string.
		new New(C_STRINGBUFFER).genCodes(env, "Ljava/lang/Object;");
		for (int i = 0; i < items.size(); i++)
		{
			Unit item = (Unit) items.elementAt(i);
			String type = item.buildCodes(env, "VALUE");
			// The tests run in order and the first match wins. [C is tested before the general
			// object test, so char arrays use append(char[]), and a type that matches no test
			// fails the assertion.
			if (sc.isBoolean(type))
				env.current_block._invokevirtual(APPEND_BOOLEAN);
			else if (sc.isChar(type))
				env.current_block._invokevirtual(APPEND_CHAR);
			else if (type.equals(CHAR_ARRAY))
				env.current_block._invokevirtual(APPEND_CHAR_ARRAY);
			else if (sc.isDouble(type))
				env.current_block._invokevirtual(APPEND_DOUBLE);
			else if (sc.isFloat(type))
				env.current_block._invokevirtual(APPEND_FLOAT);
			else if (sc.isLong(type))
				env.current_block._invokevirtual(APPEND_LONG);
			else if (type.equals("Ljava/lang/String;"))
				env.current_block._invokevirtual(APPEND_STRING);
			else if (sc.isByte(type) || sc.isShort(type) || sc.isInteger(type))
			{
				env.current_block._convert(type, "I"); // StringBuffer没有append(byte)/append(short)，只好强转之。
				env.current_block._invokevirtual(APPEND_INT);
			}
			else if (sc.isObject(type))
				env.current_block._invokevirtual(APPEND_OBJECT);
			else
				CodeException.assertThat(false);
		}
		// The buffer is converted through Object.toString, so a String is the only value this
		// expression adds to the stack.
		env.current_block._invokevirtual(TOSTRING);
		return "Ljava/lang/String;";
	}

	@Override
	protected void genSource(BuildEnv env) throws IOException
	{
		for (int i = 0; i < items.size(); i++)
		{
			Unit item = (Unit) items.elementAt(i);
			if (i > 0)
				env.out.writeString(" + ");
			item.buildSource(env, 4);
		}
	}

}
