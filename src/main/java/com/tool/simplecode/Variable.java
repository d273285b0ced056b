/*
 * Names a typed local-variable operand. Like Value, it is wrapped by Unit.toUnit in a VarUnit
 * rather than generated directly, so both generation methods fail. var holds the LocalVariable
 * slot once a block declares it, as CatchBlock does, and is null before that.
 */
package com.tool.simplecode;

import com.tool.classfile.CodeException;
import com.tool.classfile.pcodes.LocalVariable;

import java.io.IOException;

public class Variable extends Unit
{
  public final String name;

  public final String type;

  LocalVariable var;

  boolean declared = false;

  Variable(String name, String type)
  {
    super(1);
    this.name = name;
    this.type = type;
    this.var = null;
  }

  Variable(LocalVariable var)
  {
    super(1);
    this.var = var;
    this.name = var.name;
    this.type = var.type;
  }

  protected String genCodes(BuildEnv env, String request_type)
  throws IOException
  {
    throw new CodeException();
  }

  protected void genSource(BuildEnv env)
  throws IOException
  {
    CodeException.assertThat(false);
  }
}
