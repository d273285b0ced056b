/*
 * Holds a constant operand as a Const, with constructors for each primitive type and String, plus
 * a shared NULL with no constant. A Value is never emitted directly: both generation methods
 * throw, and Unit.toUnit wraps it in a ValueUnit that loads the constant.
 */
package com.tool.simplecode;

import com.tool.classfile.CodeException;
import com.tool.classfile.Const;

import java.io.IOException;

public class Value extends Unit
{
  Const value = null;

  public Value(Const v)
  {
    super(1);

    value = v;
  }

  private Value()
  {
    this((Const)null);
  }

  public Value(boolean b)
  {
    this(new Const(b));
  }

  public Value(byte b)
  {
    this(new Const(b));
  }

  public Value(char c)
  {
    this(new Const(c));
  }

  public Value(short s)
  {
    this(new Const(s));
  }

  public Value(int i)
  {
    this(new Const(i));
  }

  public Value(long l)
  {
    this(new Const(l));
  }

  public Value(float f)
  {
    this(new Const(f));
  }

  public Value(double d)
  {
    this(new Const(d));
  }

  public Value(String s)
  {
    this(new Const(s));
  }

  /**
   * Its Const is null, so its ValueUnit pushes a null reference typed Object.
   */
  public static final Value NULL = new Value();

  ////////////////////////////////////////////////////////////////////////////////

  protected String genCodes(BuildEnv env, String request_type)
  throws IOException
  {
    throw new CodeException();
  }

  protected void genSource(BuildEnv env)
  throws IOException
  {
    throw new CodeException();
  }
}
