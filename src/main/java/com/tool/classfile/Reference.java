/*
 * Base of the constant-pool keys in this package. equals requires the same tag before calling the
 * subclass's refEquals, so that method can cast its argument to its own type. hashCode adds the
 * tag to the subclass hash.
 */
package com.tool.classfile;

public abstract class Reference {
	/**
	 * Shared placeholder with tag 0; it equals any Reference whose tag is also 0.
	 */
	public static final Reference nullReference=new NullReference();
	public final int tag;
	public Reference(int _tag){
		tag=_tag;
	}

	public int hashCode(){
		return(refHashCode()+tag);
	}
	public boolean equals(Object x){
		if(this==x) return(true);
		if(x==null) return(false);
		if(!(x instanceof Reference)) return(false);
		Reference ref=(Reference)x;
		if(ref.tag!=tag) return(false);
		return(refEquals(ref));
	}
	protected abstract int refHashCode();
	protected abstract boolean refEquals(Reference ref);

	private static class NullReference extends Reference {
		NullReference(){
			super(0);
		}
		protected int refHashCode(){
			return(0);
		}
		protected boolean refEquals(Reference ref){
			return(true);
		}
	}

}
