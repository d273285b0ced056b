/*
 * Base for field and method references; equality and hashing combine the tag from Reference with
 * class name, name and descriptor.
 */
package com.tool.classfile;

public class MemberRef extends Reference {
	public final String className;
	public final String name;
	public final String descriptor;
	protected MemberRef(int _tag,String _className,String _name,String _descriptor){
		super(_tag);
		// The class name is stored after sc.className converts it, so two refs are equal when
		// their converted names match.
		className=sc.className(_className);
		name=_name;
		descriptor=_descriptor;
	}
	protected int refHashCode(){
		return(className.hashCode()^name.hashCode()^descriptor.hashCode());
	}
	protected boolean refEquals(Reference _ref){
		MemberRef ref=(MemberRef)_ref;
		return(className.equals(ref.className) && name.equals(ref.name) && descriptor.equals(ref.descriptor));
	}
}
