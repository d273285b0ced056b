/*
 * Emits a synchronized block. The lock object is evaluated, kept in an unnamed local and entered,
 * and the body runs under a catch-all handler. Both exits release the monitor: the normal exit
 * calls a finally subroutine through jsr and ret, and the exceptional exit releases the monitor
 * and rethrows.
 */
package com.tool.simplecode;

import com.tool.classfile.opc;
import com.tool.classfile.pcodes.Label;
import com.tool.classfile.pcodes.LocalVariable;

import java.io.IOException;

/**
 * 进入、离开synchronized语句表达式。
 * 
 * @see Unit
 */
public class Sync extends FinalBlock
{
	Unit object;

	public Sync(Unit object)
	{
		this.object = Unit.toUnit(object);
		this.finally_start = new Label();
	}

	@Override
	final protected String genCodes(BuildEnv env, String valueType) throws IOException
	{
		Label try_start = new Label(), try_end = new Label(), catch_start = new Label();

		object.genCodes(env, "Ljava/lang/Object;");
		LocalVariable var_sync = env.current_block.declareVariable(null, "Ljava/lang/Object;");
		// 一份存入局部变量供monitorexit使用，一份用于monitorenter
		env.current_block._dup(opc.dup);
		env.current_block._var_store(var_sync);
		env.current_block._monitorenter();
		env.current_block.appendLabel(try_start);

		genUnitCodes(env);
		env.current_block.appendLabel(try_end);
		// A null catch type registers a catch-all handler over the protected body only. It comes
		// after the entries of handlers nested in the body, so those are tried first.
		env.codes.addExceptionTable(try_start, try_end, catch_start, null);
		// On normal completion control enters the subroutine, which releases the monitor and
		// returns here, then jumps past the handler code.
		env.current_block._jsr(finally_start);
		env.current_block._goto(end);
		env.current_block.appendLabel(catch_start);
		// The caught exception stays on the stack while the lock is reloaded and released, so
		// athrow rethrows it.
		env.current_block._var_load(var_sync);
		env.current_block._monitorexit();
		env.current_block._throw();

		env.current_block.appendLabel(finally_start);
		// jsr pushed a return address, which is stored in a fresh local so ret can come back after
		// monitorexit.
		LocalVariable varAddress = env.current_block.declareVariable(null, "Ljava/lang/Object;");
		env.current_block._var_store(varAddress);
		env.current_block._var_load(var_sync);
		env.current_block._monitorexit();
		env.current_block._ret(varAddress);
		return "V";
	}

	@Override
	protected void genSource(BuildEnv env) throws IOException
	{
		env.out.writeString("synchronized");
		object.buildSource(env, 0);
		env.out.writeLine();
		super.genSource(env);
	}

}
