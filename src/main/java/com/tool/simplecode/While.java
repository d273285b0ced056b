/*
 * Emits a loop that tests first: the continue label comes before the condition, a false condition
 * jumps to the unit's end label, and the body ends with a jump back to the continue label. A null
 * condition loops forever and prints as while(true).
 */
package com.tool.simplecode;

import com.tool.classfile.opc;

import java.io.IOException;

public class While extends LoopBlock
{
  public Unit cond;

  public While(Unit cond)
  {
    this.cond = toUnit(cond);
  }

  protected String genCodes(BuildEnv env, String request_type)
  throws IOException
  {
    env.current_block.appendLabel(continueLabel);

    if (cond != null) {
      // A "Z" request makes Unit.buildCodes convert a non-boolean result before the ifeq test.
      cond.buildCodes(env, "Z");
      // leave the loop when the condition is false
      env.current_block._if(opc.ifeq, end);
    }

    genUnitCodes(env);

    env.current_block._goto(continueLabel);

    return "V";
  }

  protected void genSource(BuildEnv env)
  throws IOException
  {
    env.out.writeString("while");
    if (cond != null)
      cond.buildSource(env, 0);
    else
      env.out.writeString("(true)");
    env.out.writeLine();
    super.genSource(env);
  }
}
