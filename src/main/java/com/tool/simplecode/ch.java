/*
 * Static factories for expression units. _expr maps an operator string to its node class, and the
 * other methods build Class.forName calls, Object.equals calls and boxing constructor calls from
 * shared MethodRef constants. The MethodRefs use internal class names and JVM method descriptors.
 */
package com.tool.simplecode;

import com.tool.classfile.CodeException;
import com.tool.classfile.MethodRef;

public class ch
{
  public static Unit _expr(Unit arg0, String operator, Unit arg1)
  {
    // Operators are checked in order, so arithmetic, logical, bitwise and shift operators build
    // their node even when arg1 is null.
    if (operator.equals("+") || operator.equals("-") ||
        operator.equals("*") || operator.equals("/") ||
        operator.equals("%")) {
      return new Math(arg0, operator, arg1);
    }
    else if (operator.equals("&&")) {
      return new And(arg0, arg1);
    }
    else if (operator.equals("||")) {
      return new Or(arg0, arg1);
    }
    else if (operator.equals("&") || operator.equals("|") || operator.equals("^")) {
      return new Bitwise(arg0, operator, arg1);
    }
    else if (operator.equals("<<") || operator.equals(">>") || operator.equals(">>>")) {
      return new Shift(arg0, operator, arg1);
    }
    else if (arg1 == null) {
      if (operator.equals("==")) {
        return new IsNull(arg0, false);
      }
      else if (operator.equals("!=")) {
        return new IsNull(arg0, true);
      }
    }
    else if (operator.equals("==") || operator.equals("!=") ||
      operator.equals(">") || operator.equals(">=") ||
      operator.equals("<") || operator.equals("<=")) {
      return new Cmp(arg0, operator, arg1);
    }

    throw new CodeException("Invalid operator '" + operator + "'");
  }

  ////////////////////////////////////////////////////////////////////////

  public static Unit class_forName(Class clz)
  {
    return new ClassForName(clz);
  }

  public static Unit class_forName(String cls)
  {
    return new ClassForName(cls);
  }

  public static Unit class_forName(Unit cls)
  {
    return new ClassForName(cls);
  }

  public static final MethodRef object_equals =
    new MethodRef("java/lang/Object", "equals", "(Ljava/lang/Object;)Z");

  public static Unit object_equals(Unit o1, Unit o2)
  {
    // o1 is the receiver and o2 the single argument, matching the (Ljava/lang/Object;)Z
    // descriptor.
    return new InvokeVirtual(o1, object_equals, Unit.array(o2));
  }

  public static final MethodRef init_Boolean =
    new MethodRef("java/lang/Boolean", "<init>", "(Z)V");

  public static Unit new_Boolean(Unit value)
  {
    // New is given the constructor reference and its argument, so the unit builds a Boolean from a
    // boolean value.
    return new New(init_Boolean, Unit.array(value));
  }

  public static final MethodRef init_Byte =
    new MethodRef("java/lang/Byte", "<init>", "(B)V");

  public static Unit new_Byte(Unit value)
  {
    return new New(init_Byte, Unit.array(value));
  }

  public static final MethodRef init_Char =
    new MethodRef("java/lang/Character", "<init>", "(C)V");

  public static Unit new_Char(Unit value)
  {
    return new New(init_Char, Unit.array(value));
  }

  public static final MethodRef init_Short =
    new MethodRef("java/lang/Short", "<init>", "(S)V");

  public static Unit new_Short(Unit value)
  {
    return new New(init_Short, Unit.array(value));
  }

  public static final MethodRef init_Integer =
    new MethodRef("java/lang/Integer", "<init>", "(I)V");

  public static Unit new_Integer(Unit value)
  {
    return new New(init_Integer, Unit.array(value));
  }

  public static final MethodRef init_Long =
    new MethodRef("java/lang/Long", "<init>", "(J)V");

  public static Unit new_Long(Unit value)
  {
    return new New(init_Long, Unit.array(value));
  }

  public static final MethodRef init_Float =
    new MethodRef("java/lang/Float", "<init>", "(F)V");

  public static Unit new_Float(Unit value)
  {
    return new New(init_Float, Unit.array(value));
  }

  public static final MethodRef init_Double =
    new MethodRef("java/lang/Double", "<init>", "(D)V");

  public static Unit new_Double(Unit value)
  {
    return new New(init_Double, Unit.array(value));
  }
}
