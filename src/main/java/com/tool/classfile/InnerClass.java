/*
 * Plain record of one inner-class entry: inner and outer class names, simple name and access
 * flags.
 */
package com.tool.classfile;

public class InnerClass {
	public String inner_class,outer_class;
	public String inner_name;
	public int access_flags;
}
