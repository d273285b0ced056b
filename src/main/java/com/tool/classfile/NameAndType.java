/*
 * Pairs a member name with its descriptor under tag 12; two pairs are equal when both the name and
 * the descriptor match.
 */
package com.tool.classfile;

public class NameAndType extends Reference {
	public final String name;
	public final String descriptor;
	public NameAndType(String _name,String _descriptor){
		super(12);
		name=_name;
		descriptor=_descriptor;
	}
	protected int refHashCode(){
		return(name.hashCode()^descriptor.hashCode());
	}
	protected boolean refEquals(Reference ref){
		return(name.equals(((NameAndType)ref).name) && descriptor.equals(((NameAndType)ref).descriptor));
	}
	public String toString(){
		return(name+" "+descriptor);
	}
}
