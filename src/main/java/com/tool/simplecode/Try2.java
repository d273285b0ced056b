/*
 * Builds a try statement with catch clauses and an optional finally, as bytecode and as Java
 * source. The body is emitted first, then a jsr to the finally subroutine if there is one, then a
 * jump to the end. Each catch handler then adds an exception-table entry over the body range and
 * stores the caught exception. The finally block is compiled as a jsr/ret subroutine, and a
 * catch-all handler over the statement calls it before rethrowing. _finally must be called before
 * code generation, because finally_start is set there and the jsr instructions depend on it.
 */
package com.tool.simplecode;

import com.tool.classfile.pcodes.Label;
import com.tool.classfile.pcodes.LocalVariable;
import com.tool.classfile.sc;

import java.io.IOException;
import java.util.Vector;

public class Try2 extends FinalBlock
{
  public final Block body = new Block();

  private Block finallyBlock = null;

  private Vector catches = new Vector();

  /**
   * Marks the end of the range the catch handlers protect; it is placed after the body's closing
   * jump, so handler code lies outside that range.
   */
  private Label body_end = new Label();

  ////////////////////////////////////////////////////////////////////////

  public Block _finally()
  {
    // finally_start doubles as the "already created" flag, so repeated calls return the same
    // block.
    if (finally_start == null) {
      finallyBlock = new FinallyBlock(this);
      finally_start = finallyBlock.start;
    }
    return finallyBlock;
  }

  private class FinallyBlock extends Block
  {
    Try2 parent;

    FinallyBlock(Try2 parent)
    {
      this.parent = parent;
    }

    protected String genCodes(BuildEnv env, String request_type)
    throws IOException
    {
      // jsr pushes a return address; the subroutine stores it in a fresh local and then returns
      // through it with ret once the finally statements are done.
      LocalVariable var_address = env.current_block.declareVariable(null, "Ljava/lang/Object;");
      env.current_block._var_store(var_address);

      genUnitCodes(env);

      env.current_block._ret(var_address);
      return "V";
    }
  }

  ////////////////////////////////////////////////////////////////////////

  public class CatchBlock extends Block
  {
    public final Variable e;

    public final String catchType;

    private final Try2 parent;

    CatchBlock(String catchType, String name, Try2 parent)
    {
      this.catchType = catchType;
      this.e = new Variable(name, sc.classType(catchType));
      this.parent = parent;
    }

    protected String genCodes(BuildEnv env, String request_type)
    throws IOException
    {
      // Each handler covers only body.start to body_end, so an exception thrown inside a sibling
      // catch is not caught here.
      env.codes.addExceptionTable(
        Try2.this.body.start, Try2.this.body_end,
        start, catchType);

      e.var = env.current_block.declareVariable(e.name, e.type);
      env.current_block._var_store(e.var);

      genUnitCodes(env);

      // Runs the finally subroutine before leaving the handler by the statement's end label.
      if (Try2.this.finally_start != null)
        env.current_block._jsr(Try2.this.finally_start);
      env.current_block._goto(parent.end);
      return "V";
    }
  }

  public CatchBlock _catch(String catchType, String name)
  {
    CatchBlock cb = new CatchBlock(catchType, name, this);
    catches.addElement(cb);
    return cb;
  }

  ////////////////////////////////////////////////////////////////////////

  protected String genCodes(BuildEnv env, String request_type)
  throws IOException
  {
    body.buildCodes(env, "V");

    if (finally_start != null)
      env.current_block._jsr(finally_start);
    env.current_block._goto(end);

    // Appended after the body's goto, so the protected range ends before the first catch handler.
    env.current_block.appendLabel(body_end);

    for (int i = 0; i < catches.size(); ++i) {
      CatchBlock cb = (CatchBlock)catches.elementAt(i);

      cb.buildCodes(env, "V");
    }

    if (finallyBlock != null) {
      Label finally_catch_start = new Label();
      Label finally_catch_end = new Label();

      env.current_block.appendLabel(finally_catch_start);

      // This catch-all handler saves the exception, calls the finally subroutine, and then reloads
      // the exception and rethrows it.
      LocalVariable ex = env.current_block.declareVariable(null, "Ljava/lang/Object;");
      env.current_block._var_store(ex);
      env.current_block._jsr(finally_start);
      env.current_block.appendLabel(finally_catch_end);
      env.current_block._var_load(ex);
      env.current_block._throw();

      // A null catch type matches any exception; the range starts at the statement's start and so
      // includes the body and every catch handler.
      env.codes.addExceptionTable(start, finally_catch_end, finally_catch_start, null);

      finallyBlock.buildCodes(env, "V");
    }

    return "V";
  }

  protected void genSource(BuildEnv env)
  throws IOException
  {
    env.out.writeLine("try");

    body.buildSource(env, -2);

    for (int i = 0; i < catches.size(); ++i) {
      CatchBlock cb = (CatchBlock)catches.elementAt(i);

      env.out.writeLine("catch(" + sc.javaClassName(cb.catchType) + " " + cb.e.name + ")");
      cb.buildSource(env, -2);
    }

    if (finallyBlock != null) {
      env.out.writeLine("finally");
      finallyBlock.buildSource(env, -2);
    }
  }

  protected void appendAny(Object a)
  {
    // Statements and variables added to the try itself go into the protected body.
    body.appendAny(a);
  }

  public Variable declareVariable(String var_name, String type)
  {
    return body.declareVariable(var_name, type);
  }
}
