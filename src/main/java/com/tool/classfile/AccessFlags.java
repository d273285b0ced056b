package com.tool.classfile;

/**
 * Access flags of classes, fields and methods, at their class file values.
 */
public class AccessFlags	{
	/**
	 * Each flag is one bit, so flags combine with | and are tested with &, e.g. 0x0001|0x0008 is
	 * 0x0009, public static.
	 */
	public static final int ACC_PUBLIC	=0x0001;
	public static final int ACC_PRIVATE	=0x0002;
	public static final int ACC_PROTECTED	=0x0004;
	public static final int ACC_STATIC	=0x0008;
	public static final int ACC_FINAL	=0x0010;
	public static final int ACC_SYNCHRONIZED	=0x0020;
	public static final int ACC_VOLATILE	=0x0040;
	public static final int ACC_TRANSIENT	=0x0080;
	public static final int ACC_NATIVE	=0x0100;
	public static final int ACC_INTERFACE	=0x0200;
	public static final int ACC_ABSTRACT	=0x0400;
}
