/*
 * Declares one callback that receives a ClassDefinition and returns an int.
 */
package com.tool.classfile;

public interface ClassEnumerator
{
  public int newClass(ClassDefinition classDef);
}
