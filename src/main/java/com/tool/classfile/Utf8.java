/*
 * Constant-pool string keyed by its value under tag 1, with converters between a Java String and
 * the class-file modified UTF-8 bytes.
 */
package com.tool.classfile;

public class Utf8 extends Reference {
	public final String value;
	public Utf8(String _value){
		super(1);
		value=_value;
	}
	protected int refHashCode(){
		return(value.hashCode());
	}
	protected boolean refEquals(Reference ref){
		return(value.equals(((Utf8)ref).value));
	}
	public byte[] toByteArray(){
		return(toUtf8(value));
	}
	public String toString(){
		return(value);
	}
	// modified UTF-8 as used in class files: NUL is written as two bytes
	public static byte[] toUtf8(String s){
		ByteCodeWriter out=new ByteCodeWriter();
		for(int i=0;i<s.length();i++){
			// Example encodings: 'A' (0x41) takes one byte; NUL becomes C0 80; 0xE9 becomes C3 A9.
			// Chars above 0x7FF, including each half of a surrogate pair, take three bytes.
			int c=s.charAt(i)&0xFFFF;
			if(c>=0x0001 && c<=0x007F){
				out.writeu1(c);
			} else if(c==0x0000 || (c>=0x80 && c<=0x07FF)){
				out.writeu1(0xC0|((c>>6)&0x1F));
				out.writeu1(0x80|(c&0x3F));
			} else {
				out.writeu1(0xE0|((c>>12)&0x0F));
				out.writeu1(0x80|((c>>6)&0x3F));
				out.writeu1(0x80|(c&0x3F));
			}
		}
		return(out.toByteArray());
	}
	public static String parseUtf8(byte[] bytes){
		StringBuffer sb=new StringBuffer();
		// The top bits of the lead byte choose the length: 0xxxxxxx takes one byte, 110xxxxx takes
		// two, and any other lead takes three. So C0 80 decodes back to NUL.
		for(int i=0;i<bytes.length;){
			int b1=bytes[i++]&0xFF;
			if((b1&0x80)==0){
				sb.append((char)b1);
			} else if((b1&0xE0)==0xC0){
				int b2=bytes[i++]&0xFF;
				sb.append((char)(((b1&0x1F)<<6)+(b2&0x3F)));
			} else {
				int b2=bytes[i++]&0xFF;
				int b3=bytes[i++]&0xFF;
				sb.append((char)(((b1&0x0F)<<12)+((b2&0x3F)<<6)+((b3&0x3F))));
			}
		}
		return(sb.toString());
	}


}
