/*
 * Defines classes from raw bytes and resolves other class names by asking, in order, the loader
 * that loaded this class, then two optional parent loaders, then Class.forName. A loader that
 * throws counts as not finding the class, so lookup falls through to the next one.
 */
package com.tool.classfile;

public class DynamicClassLoader extends ClassLoader {
	ClassLoader parent=getClass().getClassLoader();
	ClassLoader parent1,parent2;
	public DynamicClassLoader(ClassLoader _parent1,ClassLoader _parent2){
		parent1=_parent1;
		parent2=_parent2;
		// avoid duplicate parents
		if(parent1!=null && parent2!=null && parent1.equals(parent2)){
			// Equal parents are asked only once, since the second lookup could only repeat the
			// first.
			parent2=null;
		}
	}
	public Class createClass(String name,byte[] data) throws ClassNotFoundException {
		Class cls=defineClass(name,data,0,data.length);
		resolveClass(cls);
		return(cls);
	}
	public Class loadClass(String name,boolean resolve) throws ClassNotFoundException {
		Class cls=loadClassFromParent(name,parent);
		if(cls==null) cls=loadClassFromParent(name,parent1);
		if(cls==null) cls=loadClassFromParent(name,parent2);
		if(cls!=null){
		  	if(resolve) resolveClass(cls);
		}
		// Reached only when no loader found the class; it uses this class's own loader, does not
		// apply resolve, and lets its exception propagate.
		if(cls==null) cls=Class.forName(name);
		return(cls);
	}
	private Class loadClassFromParent(String name,ClassLoader p){
		try {
	    	if(p==null) return(null);
	    	return(p.loadClass(name));
		} catch(Exception e){
			return(null);
		}
	}
}
