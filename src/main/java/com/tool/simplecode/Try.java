/*
 * Emits a try with ordered catch blocks and an optional finally. The body is bracketed by
 * body_start and body_end, and each CatchBlock registers its own handler over that span. finally
 * is compiled as a jsr/ret subroutine, called from the body, from each catch and from a catch-all
 * handler that rethrows. _finally must be called before generation for any finally code to be
 * emitted.
 */
package com.tool.simplecode;

import com.tool.classfile.pcodes.Label;
import com.tool.classfile.pcodes.LocalVariable;
import com.tool.classfile.sc;

import java.io.IOException;
import java.util.Vector;

/**
 * try、finally语句表达式(可带多个catch块)。
 * <p/>
 * 
 * <pre>
 * Try try1 = b._try();
 * try1._catch(&quot;java/io/IOException&quot;, &quot;e&quot;)._throw(new Value(&quot;已关闭&quot;));
 * try1._catch(&quot;java/net/NetException&quot;, &quot;e&quot;)._throw(new Value(&quot;网络错误&quot;));
 * try1._finally()._var_load(var_1).close();
 * </pre>
 * 
 * @see Unit
 */
public class Try extends FinalBlock
{
	Vector catches = new Vector();

	/**
	 * Created on the first _finally call together with finally_start; later calls return the same
	 * block, and while it stays null no subroutine is emitted.
	 */
	Block finallyBlock = null;

	Label body_start = new Label();

	Label body_end = new Label();

	public class CatchBlock extends Block
	{
		public final Variable e;

		public final String catchType;

		CatchBlock(String type, String varName)
		{
			this.catchType = type;
			this.e = new Variable(varName, sc.classType(catchType));
		}

		@Override
		protected String genCodes(BuildEnv env, String valueType) throws IOException
		{
			// Entries are added as catch blocks are built, in declaration order and before the
			// catch-all entry, so earlier catches are matched first.
			env.codes.addExceptionTable(body_start, body_end, this.start, catchType);
			// The handler starts with the thrown exception on the stack, which is stored into the
			// named variable declared with the catch's class type.
			e.var = env.current_block.declareVariable(e.name, e.type);
			env.current_block._var_store(e.var);
			genUnitCodes(env);
			if (finally_start != null)
				env.current_block._jsr(finally_start);
			return "V";
		}
	}

	/**
	 * @param type 可为"java/lang/Exception"或"Ljava/lang/Exception;"形式
	 * @param varName 异常变量名
	 */
	public CatchBlock _catch(String type, String varName)
	{
		CatchBlock block = new CatchBlock(type, varName);
		catches.addElement(block);
		return block;
	}

	public Block _finally()
	{
		if (finallyBlock == null)
		{
			finally_start = new Label();
			finallyBlock = new Block();
		}
		return finallyBlock;
	}

	@Override
	protected String genCodes(BuildEnv env, String valueType) throws IOException
	{
		Label finally_end = new Label();

		env.current_block.appendLabel(body_start);
		genUnitCodes(env);

		if (finally_start != null)
			env.current_block._jsr(finally_start);
		env.current_block.appendLabel(body_end);
		// After a normal body, and likewise after each catch, control jumps past all handler and
		// subroutine code.
		env.current_block._goto(end);

		for (int i = 0; i < catches.size(); i++)
		{
			CatchBlock catchBlock = (CatchBlock) catches.elementAt(i);
			catchBlock.buildCodes(env, "V");
			env.current_block._goto(end);
		}

		env.current_block.appendLabel(finally_end);
		if (finallyBlock != null)
		{
			// This catch-all range spans the body and every catch block, up to finally_end. Its
			// handler keeps the exception, runs finally, then rethrows it.
			Label catch_all = new Label();
			env.codes.addExceptionTable(body_start, finally_end, catch_all, null);
			env.current_block.appendLabel(catch_all);
			LocalVariable ex = env.current_block.declareVariable(null, "Ljava/lang/Object;");
			env.current_block._var_store(ex);
			env.current_block._jsr(finally_start);
			env.current_block._var_load(ex);
			env.current_block._throw();

			env.current_block.appendLabel(finally_start);
			// The address pushed by jsr is saved before the finally body runs, so ret can return
			// to the caller afterwards.
			LocalVariable varAddress = env.current_block.declareVariable(null, "Ljava/lang/Object;");
			env.current_block._var_store(varAddress);
			finallyBlock.buildCodes(env, "V");
			env.current_block._ret(varAddress);
		}

		return "V";
	}

	@Override
	protected void genSource(BuildEnv env) throws IOException
	{
		env.out.writeLine("try");
		super.genSource(env);

		for (int i = 0; i < catches.size(); i++)
		{
			CatchBlock cb = (CatchBlock) catches.elementAt(i);
			env.out.writeLine("catch(" + sc.javaClassName(cb.catchType) + " " + cb.e.name + ")");
			cb.buildSource(env, -2);
		}

		if (finallyBlock != null)
		{
			env.out.writeString("finally");
			finallyBlock.buildSource(env, -2);
		}
	}

}
