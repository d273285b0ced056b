/*
 * Identifies a method by class, name and descriptor under tag 10. From the descriptor it
 * precomputes the return type, the parameter types and the number of local slots the parameters
 * fill. A null descriptor is taken as ()V. Constructors also accept a reflected Method, or look
 * one up by class, name and descriptor.
 */
package com.tool.classfile;

import java.lang.reflect.Method;

public class MethodRef extends MemberRef {
	public final String type;
	public final String[] parameterTypes;
	public final int parameterSize;
	protected MethodRef(int _tag,String _className,String _name,String _descriptor){
		// desc runs before super, so the stored descriptor and the fields parsed from it agree.
		super(_tag,_className,_name,desc(_descriptor));
		type=sc.methodReturnType(descriptor);
		parameterTypes=sc.methodParameters(descriptor);
	// long and double parameters take two slots
	int size=0;
	for(int i=0;i<parameterTypes.length;i++){
		if(sc.isDouble(parameterTypes[i]) || sc.isLong(parameterTypes[i])) size++;
		size++;
	}
	parameterSize=size;
	}
	public MethodRef(String _className,String _name,String _descriptor){
		this(10,_className,_name,_descriptor);
	}
	public MethodRef(Method md){
		this(sc.className(md.getDeclaringClass()),md.getName(),sc.methodDescriptor(md));
	}
	public MethodRef(Class cls,String name,String descriptor){
		// The recorded class is the declaring class of the Method that sc.findMethod returns, not
		// cls itself.
		this(sc.findMethod(cls,name,descriptor));
	}
	private static String desc(String _desc){
		if(_desc==null) return("()V");
		return(_desc);
	}
  /**
   * Re-parses the descriptor rather than using parameterTypes, and prints class.name(parameter
   * types) followed by the return type, all as Java type names.
   */
  public String toString(){
      StringBuffer sb=new StringBuffer();
	  sb.append(sc.javaClassName(className)) ;
	  sb.append(".") ;
	  sb.append(name) ;
	  sb.append("(") ;
	  String[] args=sc.methodParameters(descriptor) ;
      for(int i=0;i<args.length;i++){
			if(i>0) sb.append(", ");
			sb.append(sc.javaType(args[i])) ;
	  }
	  sb.append(")") ;
      sb.append(" ");
      sb.append(sc.javaType(sc.methodReturnType(descriptor)));
	  return(sb.toString()) ;
  }
}
