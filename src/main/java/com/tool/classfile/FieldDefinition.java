/*
 * Describes a field of a ClassDefinition: its flags, descriptor type and optional constant initial
 * value. It renders the field three ways: a verbose dump with its attributes, a declaration line
 * written through SourceWriter, and a declaration string. newReference turns it into a FieldRef
 * keyed by the owning class name.
 */
package com.tool.classfile;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Modifier;

public class FieldDefinition extends MemberDefinition {
	public Const initValue;
	/**
	 * parent must be non-null, because newReference reads parent.className.
	 */
	FieldDefinition(ClassDefinition _parent,String _name,String _type,int _access_flags){
		parent=_parent;
		name=_name;
		type=_type;
		access_flags=_access_flags;
	}
	public FieldRef newReference(){
		return(new FieldRef(parent.className,name,type));
	}
	public void dump(PrintWriter out) throws IOException {
		out.println(Modifier.toString(access_flags)+" "+sc.javaType(type)+" "+name);
		out.println("Attributes:");
		if(deprecated) out.println("\tDeprecated");
		if(synthetic) out.println("\tSynthetic");
		if(initValue!=null) out.println("\tConstantValue\t"+initValue);
		ClassDefinition.dumpExtraAttributes(extra_attributes,out);
	}
	void buildAsm(SourceWriter out) throws IOException {
		out.writeString(Modifier.toString(access_flags)+" "+sc.javaType(type)+" "+name);
		if(initValue!=null)	out.writeString("="+initValue.toString());
		out.writeLine(";");
	}
	public String getDeclareString(){
		String s=Modifier.toString(access_flags)+" "+sc.javaType(type)+" "+name;
		if(initValue!=null)	s+=" = "+initValue.toString();
		// trim drops the leading space left when access_flags is 0 and Modifier.toString returns
		// an empty string.
		return s.trim();
	}
}
