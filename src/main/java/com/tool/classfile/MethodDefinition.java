/*
 * Describes a method of a ClassDefinition and builds its this and parameter locals from the
 * descriptor when constructed. Its bytecode lives either as a raw Code attribute or as a ByteCodes
 * object. getCodes parses the attribute lazily, and setCodes stores codes and drops the raw
 * attribute so only one copy is kept. dump, buildAsm and getDeclareString print the same Java-like
 * header, and buildAsm also writes the body through a nested, indented SourceWriter.
 */
package com.tool.classfile;

import com.tool.classfile.binary.CodeAttribute;
import com.tool.classfile.pcodes.ByteCodes;
import com.tool.classfile.pcodes.CodesReader;
import com.tool.classfile.pcodes.CodesWriter;
import com.tool.classfile.pcodes.LocalVariable;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Modifier;

public class MethodDefinition extends MemberDefinition {
	public String descriptor;
	public String[] exceptions;
	public LocalVariable _this;
	public LocalVariable[] args;
	public int args_max_index;
	protected ByteCodes codes=null;

	MethodDefinition(ClassDefinition _parent,String _name,String _descriptor, String[] _exceptions, int _access_flags){
		parent=_parent;
		name=_name;
		descriptor=_descriptor;
		// A null exception list becomes an empty array, so the printing loops need no null check.
		if(_exceptions==null) exceptions=new String[0]; else exceptions=_exceptions;
		type=sc.methodReturnType(descriptor);
		access_flags=_access_flags;
		// Slot counter: instance methods reserve slot 0 for this, so their first parameter starts
		// at 1.
		int baseIndex=0;
		if(Modifier.isStatic(access_flags)){
			_this=null;
		} else {
			_this=new LocalVariable("this",sc.classType(parent.className),0);
			_this.isParameter=true;
			baseIndex++;
		}
		String[] argTypes=sc.methodParameters(descriptor);
		args=new LocalVariable[argTypes.length];
		for(int i=0;i<args.length;i++){
			// Descriptors carry no parameter names, so parameters are named p0, p1 and so on.
			args[i]=new LocalVariable("p"+i,argTypes[i],baseIndex);
			args[i].isParameter=true;
			// long and double arguments take two local slots
			if(sc.isCategory2(argTypes[i])) baseIndex++;
			baseIndex++;
		}
		// First slot after this and all parameters; for example an instance method with descriptor
		// (JD)V has this at 0, J at 1-2 and D at 3-4, giving 5.
		args_max_index=baseIndex;
	}
	public MethodRef newReference(){
		return(new MethodRef(parent.className,name,descriptor));
	}

	/**
	 * Parses only while codes is unset. Once parsed, setCodes removes the Code attribute, so later
	 * calls return the cached object. Returns null when there is no Code attribute.
	 */
	public ByteCodes getCodes(){
		if(codes==null){
			ExtraAttribute attr=getExtraAttribute("Code");
			// attr.info is read directly; setCodes then removes the Code attribute from
			// extra_attributes.
			if(attr!=null) setCodes(new CodesReader(this,new CodeAttribute(attr.info)));
		}
		return(codes);
	}
	public void setCodes(ByteCodes _codes){
		// A CodesWriter is finished before it is stored, so anything reading codes sees completed
		// output.
		if(_codes instanceof CodesWriter){
			((CodesWriter)_codes).finish();
		}
		codes=_codes;
		// Passing null clears the cache but keeps any Code attribute, so getCodes can parse it
		// again.
		if(codes!=null){
			removeExtraAttribute("Code");
		}
	}

	private String javaReturnType(){
		// Constructors print with no return type.
		if(name.equals("<init>")) return("");
		return(sc.javaType(type)+" ");
	}
	private String javaMethodName(){
		// A constructor takes the simple class name, cut at the last dot, so a.b.Outer gives
		// Outer; the static initializer prints with an empty name.
		if(name.equals("<init>")){
			String s=sc.javaClassName(parent.className);
			int index=s.lastIndexOf('.');
			if(index>=0) s=s.substring(index+1);
			return(s);
		} else if(name.equals("<clinit>")){
			return("");
		} else {
			return(name);
		}
	}

	public void dump(PrintWriter out) throws IOException {
		out.print(Modifier.toString(access_flags)+" "+javaReturnType()+javaMethodName());
		out.print("(");
		for(int i=0;i<args.length;i++){
			if(i>0) out.print(", ");
			out.print(sc.javaType(args[i].type)+" "+args[i].name);
		}
		out.println(")");
		if(exceptions.length>0){
			out.print("\t\tthrows ");
			for(int i=0;i<exceptions.length;i++){
				if(i>0) out.print(", ");
				out.print(sc.javaClassName(exceptions[i]));
			}
			out.println();
		}
		out.println("Attributes:");
		if(deprecated) out.println("\tDeprecated");
		if(synthetic) out.println("\tSynthetic");
		ClassDefinition.dumpExtraAttributes(extra_attributes,out);
		// Printed only if codes was already parsed or set; unlike buildAsm, dump does not call
		// getCodes.
		if(codes!=null) { out.println("Codes"); codes.dump(out); }
	}

	void buildAsm(SourceWriter out) throws IOException {
		out.writeString(Modifier.toString(access_flags)+" "+javaReturnType()+javaMethodName());
		out.writeString("(");
		for(int i=0;i<args.length;i++){
			if(i>0) out.writeString(", ");
			out.writeString(sc.javaType(args[i].type)+" "+args[i].name);
		}
		out.writeString(")");
		if(exceptions.length>0){
			out.writeString("throws ");
			for(int i=0;i<exceptions.length;i++){
				if(i>0) out.writeString(", ");
				out.writeString(sc.javaClassName(exceptions[i]));
			}
		}
		// This call may parse the Code attribute and, as a side effect, remove it from
		// extra_attributes.
		if(getCodes()==null){
			out.writeLine(";");
		} else {
			out.writeLine();
			out.writeLine("{");
			// The body goes through a child writer, indented one TAB_LEN further than this writer.
			SourceWriter out1=new SourceWriter(out);
			getCodes().buildAsm(this,out1);
			out.writeLine("}");
		}
	}
	public String getDeclareString(){
		StringBuffer sb=new StringBuffer();
		sb.append(Modifier.toString(access_flags)+" "+javaReturnType()+javaMethodName());
		sb.append("(");
		for(int i=0;i<args.length;i++){
			if(i>0) sb.append(", ");
			sb.append(sc.javaType(args[i].type)+" "+args[i].name);
		}
		sb.append(")");
		if(exceptions.length>0){
			sb.append("throws ");
			for(int i=0;i<exceptions.length;i++){
				if(i>0) sb.append(", ");
				sb.append(sc.javaClassName(exceptions[i]));
			}
		}
		// trim removes the leading space left when the flags print as an empty string.
		return sb.toString().trim();
	}

}
