/*
 * Reads a u2 count followed by that many raw attributes and keeps them in file order. It offers
 * index access, lookup of the first attribute whose pool name matches, removal by name index, and
 * lazily decoded typed views.
 */
package com.tool.classfile.binary;

import com.tool.classfile.ByteCodeReader;
import com.tool.classfile.ConstantPool;
import com.tool.classfile.sc;

import java.util.Vector;

public class Attributes	{

	private Vector items = new Vector();

	Attributes(ByteCodeReader in) {
		int len = in.readu2();

		for (int i = 0; i < len; i++)
			items.addElement(new Attribute(in));
	}

	public Attribute[] getAttributes() { return (Attribute[])sc.toArray(Attribute.class, items); }

	public int count() { return items.size(); }

	public Attribute getAttribute(int index) { return(Attribute)items.elementAt(index); }

	/**
	 * Removes only the first attribute with this name index and reports whether one was found.
	 */
	public boolean remove(int name_index) {
		for (int i = 0; i < count(); i++)
			if (getAttribute(i).name_index == name_index) {
				items.removeElementAt(i);
				return true;
			}
		return false;
	}

	public boolean exists(ConstantPool pool, String name) { return lookup(pool, name) != null; }

	public Attribute lookup(ConstantPool pool, String name) {
		for (int i = 0; i < count(); i++) {
			Attribute attr = getAttribute(i);
			String attrName = pool.getString(attr.name_index);
			if (name.equals(attrName))
				return attr;
		}
		return null;
	}

	/**
	 * Decodes on first request and reuses the cached special afterwards; returns null for an
	 * absent name or one createSpecial does not recognise.
	 */
	public AttributeInfo lookupInfo(ConstantPool pool, String name) {
		Attribute attr = lookup(pool, name);
		if (attr == null)
			return null;
		if (attr.special == null)
			attr.createSpecial(name);
		return attr.special;
	}


}
