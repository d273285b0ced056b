/*
 * Holds a class-file attribute kept only as a name and raw bytes, and prints it as the name
 * followed by its bytes in hex.
 */
package com.tool.classfile;

import java.io.IOException;
import java.io.PrintWriter;

public class ExtraAttribute {
	public final String name;
	protected byte[] info;
	public ExtraAttribute(String _name,byte[] _info){
		name=_name;
		info=_info;
	}
	protected ExtraAttribute(String _name){
		this(_name,new byte[0]);
	}
	public byte[] getInfo(){
		return(info);
	}
	public void setInfo(byte[] _info){
		info=_info;
	}
	public void dump(PrintWriter out) throws IOException {
		out.println("\t"+name);
		out.print("\t\t");
		for(int i=0;i<info.length;i++){
			if(i>0) out.print(" ");
			// Masking to 0-255 makes a byte of -1 print as ff, not a negative value; there is no
			// zero padding, so 0x0A prints as a.
			int v=info[i]&0xFF;
			out.print(Integer.toHexString(v));
		}
		out.println();
	}
}
