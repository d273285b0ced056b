/*
 * Base of the code tree: each node can print itself as Java source or emit bytecode into the
 * current block of a BuildEnv. buildCodes wraps the subclass's genCodes between the node's start
 * and end labels. It also tracks the enclosing unit through env.current_unit and reconciles the
 * produced type with the requested one. buildSource records the output line number that buildCodes
 * later copies to the start label, so source must be built first for line numbers to be set.
 * toUnit wraps Variable and Value operands in VarUnit and ValueUnit nodes that load them.
 */
package com.tool.simplecode;

import com.tool.classfile.pcodes.Label;
import com.tool.classfile.sc;

import java.io.IOException;

public abstract class Unit
{
  public final Label start = new Label();

  public final Label end = new Label();

  public int line_number = 0;

  /**
   * Compared with the caller's level in buildSource to decide on parentheses; -2 suppresses the
   * trailing semicolon in statement context.
   */
  public final int level;

  public Unit(int level)
  {
    this.level = level;
  }

  /**
   * Set during buildCodes to the unit that was current when this one started.
   */
  public Unit parent = null;

  public String pre_note = null;

  public String post_note = null;

  ////////////////////////////////////////////////////////////////////////////////

  protected void enter(BuildEnv env)
  throws IOException
  {
  }

  protected abstract void genSource(BuildEnv env)
  throws IOException;

  protected abstract String genCodes(BuildEnv env, String requestType)
  throws IOException;

  protected void leave(BuildEnv env)
  throws IOException
  {
  }

  public void buildSource(BuildEnv env, int parent_level)
  throws IOException
  {
    line_number = env.out.line_number();

    // -1 means statement context: notes are written around the source, and a semicolon is added
    // unless the level is -2 or the unit is a Note.
    if (parent_level == -1) {
      if (pre_note != null) {
        env.out.writeString(pre_note);
      }

      genSource(env);

      if (level != -2 && !(this instanceof Note)) {
        env.out.writeString(";");
      }
      if (post_note != null) {
        env.out.writeString(post_note);
      }
    }
    else {
      // For example, While prints its condition with parent_level 0, and a VarUnit at level 1
      // named i comes out as "(i)", giving "while(i)".
      if (parent_level < level)
        env.out.writeString("(");
      genSource(env);
      if (parent_level < level)
        env.out.writeString(")");
    }
  }

  public String buildCodes(BuildEnv env, String request_type)
  throws IOException
  {
    // Copies the line captured by buildSource; it stays 0 if source was never built.
    start.line_number = line_number;

    parent = env.current_unit;

    env.current_unit = this;
    enter(env);

    env.current_block.appendLabel(start);
    String ret = genCodes(env, request_type);
    // genCodes must not return null. If the produced type differs from the requested one: a void
    // request pops the result, a VALUE, N or object request leaves it unchanged, and any other
    // request, a primitive type, converts it.
    if (!ret.equals(request_type)) {
      // For example, a unit that produces "I" under a "V" request has its value popped and reports
      // "V".
      if (sc.isVoid(request_type)) {
        env.current_block._pop(ret);
        ret = "V";
      }
      else if (request_type.equals(sc.VALUE) || request_type.equals(sc.NUMBER) || sc.isObject(request_type)) {
        // NOP
      }
      else {
        // For example, an "I" result requested as "J" is converted, and the method reports "J".
        env.current_block._convert(ret, request_type);
        ret = request_type;
      }
    }

    env.current_block.appendLabel(end);

    leave(env);
    env.current_unit = parent;

    return ret;
  }

  static class VarUnit extends Unit
  {
    Variable variable;

    VarUnit(Variable variable)
    {
      super(1);
      this.variable = variable;
    }

    protected String genCodes(BuildEnv env, String request_type)
    throws IOException
    {
      env.current_block._var_load(variable.var);

      return variable.type;
    }

    protected void genSource(BuildEnv env)
    throws IOException
    {
      env.out.writeString(variable.name);
    }
  }

  static class ValueUnit extends Unit
  {
    Value value;

    ValueUnit(Value value)
    {
      super(1);
      this.value = value;
    }

    protected String genCodes(BuildEnv env, String request_type)
    throws IOException
    {
      // A missing Value, or one without a constant, pushes null and reports the type Object.
      if (value != null && value.value != null)
        env.current_block._const(value.value);
      else
        env.current_block._null();

      if (value != null && value.value != null)
        return value.value.type;
      else
        return "Ljava/lang/Object;";
    }

    protected void genSource(BuildEnv env)
    throws IOException
    {
      if (value != null && value.value != null) {
        env.out.writeString(value.value.toString());
      }
      else {
        env.out.writeString("null");
      }
    }
  }

  static Unit toUnit(Unit value)
  {
    if (value == null)
      return null;

    // Only Variable and Value are wrapped; any other unit is returned unchanged.
    if (value instanceof Variable) {
      value = new VarUnit((Variable)value);
    }
    else if (value instanceof Value) {
      value = new ValueUnit((Value)value);
    }

    return value;
  }

  static Unit[] toUnit(Unit[] ary)
  {
    // A null array gives an empty array; null elements stay null.
    if (ary == null)
      return new Unit[0];

    Unit[] retary = new Unit[ary.length];

    for (int i = 0; i < retary.length; ++i) {
      retary[i] = toUnit(ary[i]);
    }

    return retary;
  }

  ////////////////////////////////////////////////////////////////////////////////

  public static Unit[] array(Unit value1)
  {
    // These helpers do no wrapping and accept null elements; callers such as InvokeVirtual receive
    // the units as given.
    Unit[] ary = { value1 };

    return ary;
  }

  public static Unit[] array(Unit value1, Unit value2)
  {
    Unit[] ary = { value1, value2 };

    return ary;
  }

  public static Unit[] array(Unit value1, Unit value2, Unit value3)
  {
    Unit[] ary = { value1, value2, value3 };

    return ary;
  }

  public static Unit[] array(Unit value1, Unit value2, Unit value3, Unit value4)
  {
    Unit[] ary = { value1, value2, value3, value4 };

    return ary;
  }
}
