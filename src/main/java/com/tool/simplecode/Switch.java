/*
 * Emits an integer switch. The selector is built as an int, the spread of case values chooses
 * between a tableswitch and a lookupswitch, and then every case body and the default body are
 * emitted one after another. _case adds one block per value, _break gives a jump to the end of the
 * switch, and genSource prints the cases in insertion order followed by default.
 */
package com.tool.simplecode;

import com.tool.classfile.CodeException;
import com.tool.classfile.pcodes.Label;
import com.tool.classfile.sc;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

/**
 * switch开关语句表达式。
 * <p/>
 * 
 * <pre>
 * Switch sw = b._switch(day);
 * sw._case(1).buildAdd(new StringMaker(&quot;Mon.&quot;))._break().cmt(&quot;case语句尾除带across关键字外不能接注释&quot;);
 * sw._case(2).buildAdd(new StringMaker(&quot;Tue.&quot;))._break();
 * sw._case(3).buildAdd(new StringMaker(&quot;Wed.&quot;))._break();
 * sw._case(4).buildAdd(new StringMaker(&quot;Thu.&quot;))._break();
 * sw._case(5).buildAdd(new StringMaker(&quot;Frd.&quot;))._break();
 * sw._default.buildAdd(new StringMaker(&quot;others.&quot;));
 * </pre>
 * 
 * @see Unit
 */
public class Switch extends Unit
{
	Vector cases = new Vector();

	/**
	 * The default block always exists, is emitted last and takes every selector value that has no
	 * matching case; its own value 0 plays no part in dispatch.
	 */
	public final Block _default = new CaseBlock(0);

	Unit value;

	public Switch(Unit value)
	{
		super(-2);
		this.value = Unit.toUnit(value);
	}

	public Block _case(int value)
	{
		CaseBlock block = new CaseBlock(value);
		cases.addElement(block);
		return block;
	}

	public Unit _break()
	{
		return new BreakTo(this, end, "break");
	}

	@Override
	protected String genCodes(BuildEnv env, String valueType) throws IOException
	{
		if (cases.size() == 0)
			throw new CodeException("no cases.");

		value.buildCodes(env, "I");

		// The sorted copy is used only to build the dispatch table; the bodies below keep
		// insertion order.
		CaseBlock[] cs = (CaseBlock[]) sc.toArray(CaseBlock.class, cases);
		Arrays.sort(cs, new case_cmp());

		int min = cs[0].value;
		int max = cs[cs.length - 1].value;
		// 取值较密集时用tableswitch，否则用lookupswitch
		if (max - min <= cs.length)
		{
			// Dense example: cases 1, 2, 3 and 5 give max - min = 4, which does not exceed the 4
			// cases, so a 5-slot table is built and slot 4 goes to default. Cases 1 and 10 give 9
			// > 2 and use a lookup instead.
			Label[] targets = new Label[max - min + 1];
			// Arrays.sort keeps equal values in insertion order, so a repeated case value maps its
			// slot to the block added later.
			for (int i = 0; i < cs.length; i++)
				targets[cs[i].value - min] = cs[i].start;

			for (int i = 0; i < targets.length; i++)
				if (targets[i] == null)
					targets[i] = _default.start;

			env.current_block._switch(min, max, targets, _default.start);
		}
		else
		{
			int[] values = new int[cs.length];
			Label[] targets = new Label[cs.length];
			for (int i = 0; i < cs.length; i++)
			{
				values[i] = cs[i].value;
				targets[i] = cs[i].start;
			}
			env.current_block._lookup(values, targets, _default.start);
		}

		// Bodies are emitted back to back with no jump between them, so a case without a break
		// falls through into the next one added, and the last case falls into default.
		for (int i = 0; i < cases.size(); i++)
			((CaseBlock) cases.elementAt(i)).buildCodes(env, "V");

		_default.buildCodes(env, "V");
		return "V";
	}

	@Override
	protected void genSource(BuildEnv env) throws IOException
	{
		env.out.writeString("switch");
		value.buildSource(env, 0);
		env.out.writeLine();
		env.out.writeLine("{");
		for (int i = 0; i < cases.size(); i++)
		{
			CaseBlock cb = (CaseBlock) cases.elementAt(i);
			env.out.writeLine("case " + cb.value + ":");
			cb.buildSource(env, -2);
		}
		env.out.writeLine("default:");
		_default.buildSource(env, -2);
		env.out.writeLine("}");
	}

	/**
	 * Orders case blocks by ascending value; comparing rather than subtracting means extreme
	 * values cannot overflow. equals always reports false.
	 */
	class case_cmp implements Comparator
	{
		public boolean equals(Object other)
		{
			return false;
		}

		public int compare(Object o1, Object o2)
		{
			int v1 = ((CaseBlock) o1).value;
			int v2 = ((CaseBlock) o2).value;
			if (v1 > v2)
				return 1;
			else if (v1 < v2)
				return -1;
			return 0;
		}
	}

	class CaseBlock extends Block
	{
		int value;

		CaseBlock(int value)
		{
			this.value = value;
		}

		@Override
		protected void genSource(BuildEnv env) throws IOException
		{
			super.genSource(env);
		}
	}

}
