/*
 * Writes generated source text to a buffered stream, tracking the column and line number and
 * indenting each line to a start column. Child writers share the parent's stream and add TAB_LEN
 * columns of indentation. They pass newlines, line numbers, the wrap limit and the source file up
 * to the root. writeString breaks to a new line when text would pass the maximum column. A writer
 * with no stream still counts columns and lines.
 */
package com.tool.classfile;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SourceWriter extends OutputStream {

	private boolean newline=true;

	private int linenumber=1;

	private OutputStream out;

	File sourceFile=null;

	/**
	 * Column on this writer's current line; each child keeps its own count, reset on every
	 * newline.
	 */
	private int position=0;

	private int max_position=Integer.MAX_VALUE;

	private int start_position=0;

	public static final int TAB_LEN=4;

	/**
	 * Sets the limit on this writer and every ancestor, although max_position() always reads the
	 * root's value.
	 */
	public void set_max_position(int _max){
		if(parent!=null) parent.set_max_position(_max);
		max_position=_max;
	}

	public SourceWriter(){
		this((OutputStream)null);
	}

	public SourceWriter(String filename) throws IOException {
		this(new File(filename));
	}

	public SourceWriter(File file) throws IOException {
		this(new FileOutputStream(file));
		sourceFile=file;
	}

	public SourceWriter(OutputStream _out){
		this(_out,1);
	}

	public SourceWriter(OutputStream _out,int startLine){
		// The buffer is flushed at each newline reaching the root.
		if(_out==null) out=null; else out=new BufferedOutputStream(_out);
		linenumber=startLine;
	}

	SourceWriter parent=null;

	// nested writer sharing the parent's stream, indented one more level
	public SourceWriter(SourceWriter _parent){
		out=_parent.out;
		parent=_parent;
		// Indentation nests: root 0, child 4, grandchild 8.
		start_position=parent.start_position+TAB_LEN;
	}

	public SourceWriter getParent(){
		return(parent);
	}

	public SourceWriter getRoot(){
		if(parent==null) return(this);
		return(parent.getRoot());
	}

	public File getSourceFile(){
		if(parent!=null) return(parent.getSourceFile());
		return(sourceFile);
	}

	public int line_position(){
		return(position);
	}

	public int max_position(){
		if(parent!=null) return(parent.max_position());
		return(max_position);
	}

	public int line_number(){
		if(parent!=null) return(parent.line_number());
		return(linenumber);
	}

	public String line_name(){
		return(line_name(line_number()));
	}

	public String line_name(int line){
		File f=getSourceFile();
		if(f==null) return("line#"+line);
		return(f.getName()+"("+line+"):");
	}

	private void newLine() throws IOException {
		newline=true;
		position=0;
		// A child hands the newline upward, so only the root flushes and counts lines, while each
		// writer on the path resets its column.
		if(parent!=null) parent.newLine();
		else {
			if(out!=null) out.flush();
			linenumber++;
		}
	}

	public void write(int b) throws IOException {
		// Before the first non-newline byte of a line, pads with spaces up to start_position; a
		// child at 4 writing x at column 0 emits four spaces and then x, leaving position at 5.
		if(b!='\n')
			while(position<start_position){
				if(out!=null) out.write(' ');
				position++;
			}
		if(out!=null) out.write(b);
		// A null stream still counts the column, so wrapping matches a real writer.
		position++;
		newline=false;
		if(b=='\n') newLine();
	}

	public void flush() throws IOException {
		if(out!=null) out.flush();
	}

	public void close() throws IOException {
		flush();
		// Only the root closes the shared stream; children just flush.
		if(out!=null && parent==null) out.close();
	}

	/**
	 * Used when wrapping: the break, then four spaces written after the usual indent, so a
	 * continuation line starts at start_position plus 4.
	 */
	private static final byte[] lcs=new byte[]{'\r','\n',' ',' ',' ',' '};

	/**
	 * Ends the current line if it has text, then writes s from column 0, ignoring the indent, and
	 * restores the indent afterwards.
	 */
	public void writeNewLineStart(String s) throws IOException {
		if(!newline) writeLine();
		int temp=start_position;
		start_position=0;
		writeString(s);
		start_position=temp;
	}

	public void writeString(String s) throws IOException {
		byte[] b=s.getBytes();
		// Wraps only when the text is non-empty and would end past the limit; a limit of 0 or less
		// turns wrapping off. Text longer than the limit is still written whole after the break.
		if(max_position()>0 && b.length>0 && line_position()+b.length>max_position()) write(lcs);
		write(b);
	}

	public void writeLine() throws IOException {
		writeLine(null);
	}

	public void writeLine(String line) throws IOException {
		if(line!=null) writeString(line);
		// Lines end in CR LF, and the LF is what triggers newLine.
		writeString("\r\n");
	}

}
