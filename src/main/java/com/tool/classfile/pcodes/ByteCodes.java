/*
 * Holds a method body as an ordered list of labels and instructions, plus local-variable and
 * exception-table entries, and turns them into the bytes of a JVM code_attribute or into a
 * readable asm listing. buildInfo first gives every element a pc with buildAddresses. It then
 * forces the cached Checker to run, which simulates the operand stack from pc 0 and from each
 * exception handler. Next it writes the instruction bytes, and finally the exception table,
 * LocalVariableTable and LineNumberTable. Every table reads start_pc from shared Label objects, so
 * addresses must be assigned before any table is written. The dump methods and buildAsm print the
 * same data as text.
 */
package com.tool.classfile.pcodes;

import com.tool.classfile.ByteCodeWriter;
import com.tool.classfile.CodeException;
import com.tool.classfile.ConstantPool;
import com.tool.classfile.Context;
import com.tool.classfile.MethodDefinition;
import com.tool.classfile.SourceWriter;
import com.tool.classfile.sc;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

/**
 *	管理一组Label或Instruction实例
 */
public abstract class ByteCodes
{
	/**
	 * One variable's scope, from the start label to the end label; it is serialized as start_pc
	 * plus length (end minus start).
	 */
	public class	LocalVariableTable
	{
		public LocalVariable var;
		public Label	start;
		public Label	end;

		LocalVariableTable(LocalVariable _var, Label _start, Label _end)
		{
			var		= _var;
			start	= _start;
			end		= _end;
		}
	}

	/**
	 * A handler entry covering pcs from start up to end and jumping to target; the dumps print
	 * "any" when type is null.
	 */
	public class	ExceptionTable
	{
		public Label start;
		public Label end;
		public Label target;
		public String type;

		ExceptionTable(Label _start, Label _end, Label _target, String _type)
		{
			start	= _start;
			end		= _end;
			target 	= _target;
			type 	= _type;
		}
	}
	/**
	 * Labels and Instructions in emission order; a plain Label takes no bytes and gets the pc of
	 * the next instruction.
	 */
	public Vector 	codes = new Vector();
	public Vector	local_variable_table = new Vector();
	public Vector	exception_table = new Vector();
	/**
	 * buildInfo writes the Checker's computed max_stack, not this field; only dump prints this
	 * one, while max_locals is written as it stands.
	 */
	public int max_stack;
	public int max_locals;

	/**
	 * Created and run once by getStackSize, then reused by later calls and by buildInfo.
	 */
	private Checker		checker = null;

	public ByteCodes()
	{
	}

	/**
	 *	增加一个local_variable_table的项目
	 */
	public void addLocalVariable(LocalVariable var, Label start, Label end)
	{
		local_variable_table.addElement(new LocalVariableTable(var, start, end));
	}


	/**
	 *	增加一个exception_table的项目
	 */
	public void addExceptionTable(Label start, Label end, Label target, String type)
	{
		exception_table.addElement(new ExceptionTable(start, end, target, type));
	}

	/**
	 *	得到pc指令时的Stack的深度。
	 */
	public int getStackSize(int pc)
	{
		// The first call runs the whole stack check, which reads start_pc values, so addresses
		// must already be assigned.
		if (checker == null)
		{
			checker = new Checker();
			checker.check();
		}

		// Items exist only at the start pc of an instruction, so pc must be such a start.
		return checker.items[pc].stack_size;
	}

	/**
	 *	生成code_attribute的内容
	 */
	public byte[] buildInfo(ConstantPool pool)
	{
		// 先调用buildAddresses,否则start_pc没有值
		buildAddresses();

		// Forces the check to run so that checker.stack.max_stack is filled before it is written
		// below.
		getStackSize(0);

		ByteCodeWriter	out = new ByteCodeWriter();

		// 先生成字节码,再按code_attribute的格式写出
		byte[]	codes = buildCodes(pool);

		// code_attribute
		//	u2				max_stack
		//	u2				max_locals
		//	u4				code_length
		//	u1[code_length]	code
		//	u2				exception_table_length
		//	u2				start_pc
		//	u2				end_pc
		//	u2				handler_pc
		//	u2				catch_type
		//	u2				attributes_count
		// 	attribute_info	attributes[attributes_count]

		out.writeu2(checker.stack.max_stack);
		out.writeu2(max_locals);
		out.writeu4(codes.length);
		out.write(codes);

		// exceptions
		out.writeu2(exception_table.size());
		// Each row's pcs come from start_pc values that buildCodes has just reassigned.
		for (int i = 0; i < exception_table.size(); i++)
		{
			ExceptionTable 	item = (ExceptionTable)exception_table.elementAt(i);

			out.writeu2(item.start.start_pc);
			out.writeu2(item.end.start_pc);
			out.writeu2(item.target.start_pc);
			out.writeu2(pool.getClass(item.type));
		}

		// attributes
		out.writeu2(2);	// 目前只有LocalVariableInfo,LineNumber
		{
			// Both attributes are always emitted, even when their tables hold no rows.
			byte[] lvInfo = buildLocalVariableInfo(pool);
			out.writeu2(pool.getString("LocalVariableTable"));
			out.writeu4(lvInfo.length);
			out.write(lvInfo);
		}

		{
			byte[]	lnInfo = buildLineNumberInfo();
			out.writeu2(pool.getString("LineNumberTable"));
			out.writeu4(lnInfo.length);
			out.write(lnInfo);
		}

		return out.toByteArray();
	}

	public Label[] getLineNumberTable()
	{
		Vector	ls = new Vector();
		// Starting at 0 means the first nonzero line always opens a row.
		int	last_number = 0;

		int last_pc = 0;
		if (codes.size() > 0)
		{
			Label last = (Label)codes.elementAt(codes.size() - 1);
			last_pc = last.start_pc;
			// A final instruction lies inside the code, unlike a final label at its end.
			if (last instanceof Instruction)
				last_pc++;
		}

		for (int i = 0; i < codes.size(); i++)
		{
			Label l = (Label)codes.elementAt(i);
			// A row is added only when the line changes from the last row added, is nonzero, and
			// starts inside the code. For example, pcs 0/4/7/10 with lines 3/3/5/6 give rows
			// (0,3) and (7,5) when the element at 10 is the end label, and (10,6) as well when it
			// is an instruction.
			if (l.line_number != last_number
					&& l.line_number != 0
					&& l.start_pc < last_pc)
			{
				ls.addElement(l);
				last_number = l.line_number;
			}
		}

		return (Label[])sc.toArray(Label.class, ls);
	}


	// 生成LineNumberTable属性的内容
	private byte[] buildLineNumberInfo()
	{
		// Body is a u2 count followed by (start_pc, line_number) u2 pairs.
		Label[] ls = getLineNumberTable();

		ByteCodeWriter 	out = new ByteCodeWriter();

		out.writeu2(ls.length);
		for (int i = 0; i < ls.length; i++)
		{
			out.writeu2(ls[i].start_pc);
			out.writeu2(ls[i].line_number);
		}

		return out.toByteArray();
	}

	// 生成LocalVariableTable属性的内容
	private byte[] buildLocalVariableInfo(ConstantPool pool)
	{
		ByteCodeWriter 	out = new ByteCodeWriter();
		// The count has to be written before the entries, so a first pass counts the named
		// variables; unnamed ones are skipped in both passes, keeping the count and the rows
		// equal.
		int	varCount = 0;
		for (int i = 0; i < local_variable_table.size(); i++)
		{
			LocalVariableTable item = (LocalVariableTable)local_variable_table.elementAt(i);
			if (item.var.name == null)
				continue;
			varCount++;
		}

		out.writeu2(varCount);
		for (int i = 0; i < local_variable_table.size(); i++)
		{
			LocalVariableTable item = (LocalVariableTable)local_variable_table.elementAt(i);
			if (item.var.name == null)
				continue;
			out.writeu2(item.start.start_pc);
			// Length of the scope, e.g. start 4 and end 12 give 8.
			out.writeu2(item.end.start_pc -item.start.start_pc);
			out.writeu2(pool.getString(item.var.name));
			out.writeu2(pool.getString(item.var.type));
			out.writeu2(item.var.index);
		}

		return out.toByteArray();
	}

	// 生成JVM的字节代码
	private byte[] buildCodes(ConstantPool pool)
	{
		// Set before any instruction is written, so the instructions can reach the pool through
		// Context.
		Context.setConstantPool(pool);

		InstructionWriter out = new InstructionWriter(pool,this);
		for (int i = 0; i< codes.size(); i++)
		{
			Label x = (Label)codes.elementAt(i);
			// Each element takes the writer's current position, so labels and tables written
			// afterward use the pcs where the bytes actually landed.
			x.start_pc = out.current_pc();
			if (x instanceof Instruction)
			{
				Instruction instr = (Instruction)x;
				instr.write(out);
			}
		}

		return out.toByteArray();
	}

	/**
	 *	在调试的时候使用,简单地输出一组指令
	 */
	public void dumpCodes(PrintWriter out)
		throws IOException
	{
		// Labels are skipped; only instructions are printed, each with its pc.
		for (int i = 0; i < codes.size(); i++)
		{
			Object x = codes.elementAt(i);
			if (x instanceof Instruction)
			{
				Instruction instr = (Instruction)x;
				out.println(""+instr.start_pc+"\t"+instr.toString());
			}
		}
	}

	/**
	 *	调试用，输出一段code_attribute的内容
	 */
	public void dump(PrintWriter out)
		throws IOException
	{
		out.println("max_stack:\t" + max_stack);
		out.println("max_locals:\t" + max_locals);
		dumpCodes(out);
		dumpExceptionTable(out);
		dumpLocalVariableTable(out);
		dumpLineNumberTable(out);
	}

	/**
	 *	调试用，输出ExceptionTable中的内容
	 */
	public void dumpExceptionTable(PrintWriter out)
		throws IOException
	{
		out.println("Exceptions");
		out.println("\tstart\tend\ttarget\tcatch_type");
		for (int i = 0; i < exception_table.size(); i++)
		{
			ExceptionTable 	item = (ExceptionTable)exception_table.elementAt(i);
			out.print("\t" + item.start.start_pc + "\t" + item.end.start_pc + "\t" + item.target.start_pc + "\t");
			if (item.type == null)
				out.println("any");
			else
				out.println(sc.javaType(item.type));
		}

	}

	/**
	 *	输出LocalVariableTable的调试信息
	 */
	public void dumpLocalVariableTable(PrintWriter out)
		throws IOException
	{
		out.println("LocalVariableTable");
		out.println("\tstart\tend\tname\ttype");

		for (int i = 0; i < local_variable_table.size(); i++)
		{
			LocalVariableTable item = (LocalVariableTable)local_variable_table.elementAt(i);
			if (item.var.name == null)
				continue;
			out.println("\t" + item.start.start_pc + "\t"
					+ item.end.start_pc + "\t"
					+ item.var.name + "\t"
					+ sc.javaType(item.var.type));
		}
	}

	/**
	 *	调试用，输出LineNumberTable
	 */
	public void dumpLineNumberTable(PrintWriter out)
		throws IOException
	{
		out.println("LineNumberTable");
		out.println("\tline\tstart_pc");
		Label[]	ls = getLineNumberTable();
		for (int i = 0; i < ls.length; i++)
			out.println("\t" + ls[i].line_number + "\t" + ls[i].start_pc);
	}

	/**
	 *	生成asm代码,在注释输出行号和局部变量信息
	 */
	public void buildAsm(MethodDefinition method, SourceWriter out)
		throws IOException
	{
		// In non-debug mode a fresh check runs first; it may delete unreachable instructions and
		// reassign pcs before the listing is produced.
		if (! Context.isDebug())
		{
			// 检查代码
			Checker x = new Checker();
			x.check();
		}

		// 中间加入局部变量定义，输出行号
		for (int z = 0; z < codes.size(); z++)
		{
			Label label = (Label)codes.elementAt(z);
			int start_pc = label.start_pc;
			// -1 for the last element, so no variable can match it as a next pc.
			int next_pc = -1;
			if (z < codes.size() -1)
			{
				next_pc = ((Label)codes.elementAt(z + 1)).start_pc;
			}

			if (label instanceof Instruction)
			{
				for (int j = 0; j < local_variable_table.size(); j++)
				{
					LocalVariableTable item = (LocalVariableTable)local_variable_table.elementAt(j);
					if (item.var.isParameter)
						continue;

					// A variable's end marker goes above the instruction whose pc equals its end
					// label.
					if (item.end.start_pc == start_pc)
					{
						out.writeLine("/*end of variable " + item.var.name + " */");
					}
				}

				for (int j = 0; j < local_variable_table.size(); j++)
				{
					LocalVariableTable item = (LocalVariableTable)local_variable_table.elementAt(j);
					if (item.var.isParameter)
						continue;

					// A declaration is printed above the instruction just before the variable's
					// start; e.g. an instruction at 5 whose next element is at 7 carries a
					// variable starting at 7. Unnamed variables are shown as # plus their index.
					if ((item.start.start_pc == 0 && start_pc == 0)
						|| item.start.start_pc == next_pc)
					{
						String name = item.var.name;
						if (name == null) name = "#"+item.var.index;
						out.writeLine(sc.javaType(item.var.type) + " " + name+ ";");
					}
				}

				Instruction instr = (Instruction)label;

				// Overwrites the instruction's line number with the listing line, so a later
				// LineNumberTable points into this asm text.
				instr.line_number = out.line_number();
				out.writeLine(""+instr.start_pc+"\t"+instr.toString());
			}
		}

		out.writeLine();
		out.writeLine("Exception Table");
		out.writeLine("start\tend\ttarget\tcatch_type");
		for (int i = 0; i < exception_table.size(); i++)
		{
			ExceptionTable 	item = (ExceptionTable)exception_table.elementAt(i);
			out.writeString("" + item.start.start_pc + "\t" + item.end.start_pc + "\t" + item.target.start_pc + "\t");
			if (item.type == null)
				out.writeLine("any");
			else
				out.writeLine(sc.javaType(item.type));
		}
	}

	/**
	 *	对代码进行stack及pc地址检查
	 */
	public void checkCodes()
		throws CodeException
	{
		Checker x = new Checker();
		x.check();
	}

	/**
	 *	给Instruction赋地址。
	 */
	private void buildAddresses()
	{
		// Labels take the running pc without advancing it, e.g. instructions of lengths 3 and 2
		// around a label give pcs 0, 3 (label) and 3.
		int pc = 0;
		for (int i = 0; i < codes.size(); i++)
		{
			Label l = (Label)codes.elementAt(i);
			l.start_pc = pc;
			if (l instanceof Instruction)
			{
				pc += ((Instruction)l).length();
			}
		}
	}

	/**
	 * Per-instruction state for the stack check: checked marks a visited instruction, and
	 * stack_size holds the depth on entry.
	 */
	private class	CheckItem
	{
		Instruction instr = null;
		int	line_number	 = 0;
		boolean checked = false;
		int stack_size = 0;	// 记录进入instr时stack中存放的参数个数

		CheckItem()
		{
		}

		String title()
		{
			String s;
			s = "(start_pc=" + instr.start_pc;
			if (line_number > 0) s += ", line=" + line_number;
			s+= "  "+instr+")" + "\t";
			return s;
		}

		void checkFailed(String message)
			throws CodeException
		{
			// Aborts the check with a message prefixed by the instruction's pc, line and text.
			throw new CodeException(title() + message);
		}

		void checkWarning(String message)
		{
			System.out.println("***warning:\t" + title() + message);
			System.out.println();
		}
	}

	/**
	 * Walks every path through the code, simulating the operand stack and marking reachable
	 * instructions.
	 */
	private class	Checker
	{
		CheckItem[]	items;
		OperandStack stack = new OperandStack();	// 模拟操作数堆栈
		boolean debug = Context.isDebug();

		Checker()
		{
			if (codes.size() == 0)
			{
				items = new CheckItem[0];
			}
			else
			{
				// items is sized to the end pc and indexed by start_pc, so only instruction starts
				// hold entries.
				Label l = (Label)codes.elementAt(codes.size() - 1);
				int end_pc = l.start_pc;
				if (l instanceof Instruction)
					end_pc += ((Instruction)l).length();

				items = new CheckItem[end_pc];
			}

			// Instructions without their own line inherit the last nonzero line seen before them.
			int	 line_number = 0;
			for (int i = 0; i < codes.size(); i++)
			{
				Label l = (Label)codes.elementAt(i);
				if (l.line_number != 0)
					line_number = l.line_number;

				if (l instanceof Instruction)
				{
					CheckItem item = new CheckItem();
					item.instr = (Instruction)l;
					item.line_number = line_number;
					items[l.start_pc] = item;
				}
			}

		}

		void check()
			throws CodeException
		{
			// An empty body needs no check.
			if (items.length == 0)
				return;

			if (debug)
			{
				try
				{
					dump(new PrintWriter(System.out,true));
				}
				catch(Exception ex)
				{
				}
			}

			// 假定从第一个(pc=0)Instruction开始执行
			check(0);

			// 假定从各个exception_handler开始执行，exception_handler在stack
			// 中恰好有一个元素
			for (int i = 0; i < exception_table.size(); i++)
			{
				ExceptionTable item = (ExceptionTable)exception_table.elementAt(i);
			    int start_pc = item.target.start_pc;
				// A handler target must be an instruction start that normal flow has not reached;
				// handler code may only be entered through an exception.
				CodeException.assertThat(items[start_pc] != null);
				if (items[start_pc].checked)
					items[start_pc].checkFailed("enter exception_handler codes.");
			}

			for (int i = 0; i < exception_table.size(); i++)
			{
				ExceptionTable item = (ExceptionTable)exception_table.elementAt(i);

				int start_pc = item.target.start_pc;

				// Each handler starts with an empty stack holding one reference, the thrown
				// object.
				stack.clear();
				stack.push("Ljava/lang/Object;");
				check(start_pc);
			}

			if (Context.isDelDiedCodes())
			{
				boolean changed = false;
				// Removal runs backwards so that the remaining indices stay valid; it reads the
				// old start_pc values first and only then recomputes the addresses.
				for (int i = codes.size()-1; i>=0; i--)
				{
					Label l = (Label)codes.elementAt(i);
					if (l instanceof Instruction && !items[l.start_pc].checked)
					{
						codes.removeElementAt(i);
						changed = true;
					}
				}

				if (changed) buildAddresses();
			}
			else if (debug)
			{
				for (int i = 0 ; i< items.length; i++)
					if (items[i] != null && !items[i].checked)
						items[i].checkWarning("code not reachable.");
			}
		}

		private void check(int start_pc)
			throws CodeException
		{
			// The stack is restored on exit, so each branch hands the caller back the state it had
			// at the branch point.
			Object save = stack.checkPoint();

			for (;;)
			{
				if (start_pc >= items.length)
					throw new CodeException("end of codes without return.");

				CheckItem item = items[start_pc];
				CodeException.assertThat(item != null);

				// At a merge point the depth must equal the recorded one; walking stops there
				// because the code beyond has already been checked.
				if (item.checked)
				{
					if (item.stack_size != stack.size())
						item.checkFailed("invalid stack size " + item.stack_size
								+ "!=" + stack.size());
					break;
				}

				if (debug)
				{
					System.out.println("" + item.instr.start_pc + "\t"
						+ "line=" + item.line_number + "\t"
						+ "stack=" + stack.toString());
					System.out.println("\t"+item.instr);
					System.out.println();
				}

				// The depth is recorded before checkStack changes it, giving the entry depth that
				// getStackSize returns.
				item.stack_size = stack.size();
				item.checked = true;

				Instruction instr = item.instr;

				try
				{
					instr.checkStack(stack);
				}
				catch(CodeException ex)
				{
					ex.printStackTrace();
					item.checkFailed(ex.getMessage());
				}

				if (instr instanceof Instruction_jump)
				{
					Instruction_jump jump = (Instruction_jump)instr;
					// The target is checked with the current stack; conditional jumps then
					// continue with the fall-through below.
					check(jump.target.start_pc);

					// jsr,是将遇到ret,继续下面的指令(即返回到代码处),
					// 注意这里我们面对的执行路线是一条线而不是树，因此只能有一个ret.

					if (instr instanceof Instruction_jsr)
					{
						// The value left for the subroutine is dropped before continuing with the
						// instruction after jsr.
						stack.pop();
					}
					else if (instr instanceof Instruction_goto)
					{
						// goto has no fall-through path.
						break;
					}

				}
				else if (instr instanceof Instruction_switch)
				{
					Instruction_switch sw = (Instruction_switch)instr;
					// Every case target and the default are checked, and none falls through.
					for (int i = 0; i < sw.case_targets.length; i++)
					{
						check(sw.case_targets[i].start_pc);
					}
					check(sw.default_target.start_pc);
					break;
				}
				else if (instr instanceof Instruction_lookup)
				{
					Instruction_lookup lk = (Instruction_lookup)instr;
					for (int i = 0; i < lk.case_targets.length; i++)
					{
						check(lk.case_targets[i].start_pc);
					}
					check(lk.default_target.start_pc);
					break;
				}
				else if (instr instanceof Instruction_ret
						|| instr instanceof Instruction_return
						|| instr instanceof Instruction_throw)
				{
					// These instructions end the path, so nothing after them is reached from here.
					break;
				}
				// Moves to the next instruction; running past the last one raises the end-of-codes
				// error above.
				start_pc += instr.length();
			}

			stack.reverse(save);
		}
	}
}
