/*
 * Identifies a field by owning class, name and descriptor under tag 9, the class-file Fieldref
 * kind. The reflection constructors derive these from a Field.
 */
package com.tool.classfile;

import java.lang.reflect.Field;

public class FieldRef extends MemberRef {
	public final String type;
	public FieldRef(String _className, String _name, String _descriptor){
		super(9,_className,_name,_descriptor);
		type=_descriptor;
	}
	public FieldRef(Class cls,Field fld){
		this(sc.className(cls),fld.getName(),sc.fieldDescriptor(fld));
	}
	public FieldRef(Field fld){
		this(fld.getDeclaringClass(),fld);
	}
	public String toString(){
		return(sc.javaClassName(className)+"."+name+" "+sc.javaType(type));
	}
}
