/*
 * A LocalVariable subtype whose package-private constructor passes name, type and slot straight
 * through.
 */
package com.tool.classfile;

import com.tool.classfile.pcodes.LocalVariable;

public class Parameter extends LocalVariable {
	Parameter(String _name,String _type,int _index){
		super(_name,_type,_index);
	}
}
