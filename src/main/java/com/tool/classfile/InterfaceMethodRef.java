/*
 * A MethodRef built with tag 11, the interface-method kind, so it never equals a plain MethodRef
 * with the same class, name and descriptor.
 */
package com.tool.classfile;

import java.lang.reflect.Method;

public class InterfaceMethodRef extends MethodRef {
	public InterfaceMethodRef(String _className, String _name, String _descriptor) {
		super(11,_className, _name, _descriptor);
	}
	public InterfaceMethodRef(Class cls,Method md){
		this(sc.className(cls),md.getName(),sc.methodDescriptor(md));
	}
	public InterfaceMethodRef(Method md){
		this(md.getDeclaringClass(),md);
	}
}
