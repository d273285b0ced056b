/*
 * A comment or placeholder that emits no bytecode and reports void; it writes its text to source
 * output only when the text is non-null.
 */
package com.tool.simplecode;

import java.io.IOException;

/**
 * 注释或没有任何意义的占位符表达式。
 * 
 * @see Unit
 */
public class Note extends Unit
{
	private String note;

	/**
	 * 
	 * @param note 注释文字。如果为null则不输出任何内容。
	 */
	public Note(String note)
	{
		super(-1);
		this.note = note;
	}

	@Override
	protected String genCodes(BuildEnv env, String valueType) throws IOException
	{
		return "V";
	}

	@Override
	protected void genSource(BuildEnv env) throws IOException
	{
		if (note != null) // 不改变行
			env.out.writeString(note);
	}

}
