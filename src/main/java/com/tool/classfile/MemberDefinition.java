/*
 * Shared state of field and method definitions: flags, name, type, owning class, marker flags and
 * a list of raw ExtraAttributes looked up by name.
 */
package com.tool.classfile;

import java.util.Vector;

public class MemberDefinition {
	public int access_flags;
	public String name;
	public String type;
	public ClassDefinition parent;
	public final Vector extra_attributes=new Vector();
	/**
	 * Linear search that returns the first attribute with that name, or null if there is none.
	 */
	public ExtraAttribute getExtraAttribute(String name){
		for(int i=0;i<extra_attributes.size();i++){
			ExtraAttribute attr=(ExtraAttribute)extra_attributes.elementAt(i);
			if(attr.name.equals(name)) return(attr);
		}
		return(null);
	}
	/**
	 * Removes only the first match, so later attributes with a duplicate name stay; returns
	 * whether one was removed.
	 */
	public boolean removeExtraAttribute(String name){
		for(int i=0;i<extra_attributes.size();i++){
			ExtraAttribute attr=(ExtraAttribute)extra_attributes.elementAt(i);
			if(attr.name.equals(name)){
				extra_attributes.removeElementAt(i);
				return(true);
			}
		}
		return(false);
	}
	public boolean deprecated=false;
	public boolean synthetic=false;
	public String note=null;
}
