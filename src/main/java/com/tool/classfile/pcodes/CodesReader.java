/*
 * Decodes a method's Code attribute into the ordered list of labels and instruction objects kept
 * by ByteCodes, along with its exception, line-number and local-variable tables. The constructor
 * runs a one-shot _reader. Its read method copies the limits, turns each table into entries that
 * share Label objects indexed by pc, and then decodes the instructions one at a time through
 * nextInstr. Labels and instructions live in two vectors indexed by pc, so a branch target, a
 * handler or a scope boundary at the same pc all resolve to one Label. The local variable table
 * must be filled before decoding, because var_instruction matches each load, store, iinc and ret
 * against its entries and also appends entries of its own.
 */
package com.tool.classfile.pcodes;

import com.tool.classfile.ByteCodeReader;
import com.tool.classfile.CodeException;
import com.tool.classfile.Const;
import com.tool.classfile.ConstantPool;
import com.tool.classfile.Context;
import com.tool.classfile.FieldRef;
import com.tool.classfile.InterfaceMethodRef;
import com.tool.classfile.MethodDefinition;
import com.tool.classfile.MethodRef;
import com.tool.classfile.binary.CodeAttribute;
import com.tool.classfile.binary.LineNumberAttribute;
import com.tool.classfile.binary.LocalVariableAttribute;
import com.tool.classfile.opc;
import com.tool.classfile.sc;

import java.util.Hashtable;
import java.util.Vector;

public class CodesReader extends ByteCodes {
    
    /**
     * The reader fills fields that this object inherits from ByteCodes, and read runs to the end
     * before the constructor returns.
     */
    public CodesReader( MethodDefinition m, CodeAttribute code ) {
	    new _reader( m, code ).read();
    }
    
    /**
     * Holds the decoding state for one method; it is created and read once for each CodesReader.
     */
    private class _reader {
	ConstantPool pool;
	MethodDefinition method;
	CodeAttribute code;
	/**
	 * Slot p holds the Label for pc p, created lazily by getLabel; the extra slot past the code
	 * holds labels for a pc equal to the code length, such as exclusive range ends.
	 */
	Vector<Label> labels = new Vector<Label>();
	/**
	 * Slot p holds the Instruction that starts at pc p; slots that fall inside an instruction's
	 * operand bytes stay null.
	 */
	Vector<Instruction> instrs = new Vector<Instruction>();
	
	ByteCodeReader in;
	
	_reader( MethodDefinition _method, CodeAttribute _code ) {
	    method = _method;
	    pool = method.parent.pool;
	    // Registers this class's pool in the shared Context before any decoding.
	    Context.setConstantPool( pool );

	    code = _code;
            // The size is the length plus one, so that a pc equal to the code length, used as
            // end_pc in exception and local variable ranges, has a slot.
            labels.setSize(code.code.length+1);
	    instrs.setSize(code.code.length+1);
	    
	    in = new ByteCodeReader( code.code );
	}
	
	void read()
	{
	    // The stack and local limits are copied unchanged from the attribute.
	    max_stack = code.max_stack;
	    max_locals = code.max_locals;
	    
	    // Each handler range becomes start, end and handler labels; catch_type is resolved through
	    // pool.getClass.
	    for( int i=0;i<code.exception_table.length; i++ ) {
		CodeAttribute.exception_table_struct i_item = code.exception_table[i];
		exception_table.addElement( new ExceptionTable( getLabel(i_item.start_pc), getLabel(i_item.end_pc),
			getLabel(i_item.handler_pc), pool.getClass( i_item.catch_type ) ) );
	    }
	    
	    // A missing table is skipped; when two entries share a start_pc, the later line number
	    // overwrites the earlier one on the shared label.
	    LineNumberAttribute lna = (LineNumberAttribute)code.attributes.lookupInfo(pool, "LineNumberTable");
	    if (lna != null) {
		for( int i=0;i<lna.line_number_table.length; i++ ) {
		    Label line_start = getLabel(lna.line_number_table[i].start_pc);
		    line_start.line_number = lna.line_number_table[i].line_number;
		}
	    }
	    
	    // This table is read before decoding because var_instruction searches these entries by
	    // slot and pc.
	    LocalVariableAttribute lva = (LocalVariableAttribute)code.attributes.lookupInfo(pool, "LocalVariableTable");
	    if (lva != null) {
		for( int i=0;i<lva.local_variable_table.length; i++ ) {
		    LocalVariableAttribute.local_variable_struct i_item = lva.local_variable_table[i];
		    String var_name = pool.getString( i_item.name_index );
		    String var_type = pool.getString( i_item.descriptor_index );

		    LocalVariable var;
		    // A "this" entry that starts at pc 0 reuses the method's existing _this object instead
		    // of making a new variable.
		    if( i_item.start_pc==0 && var_name.equals("this") ) {
			var = method._this;
		    } else {
		        var = new LocalVariable( var_name, var_type, i_item.index );
			// Any other variable live from pc 0 is taken as a parameter and replaces the entry of
			// method.args that uses the same slot.
			if( i_item.start_pc==0 ) {
			    var.isParameter = true;
				int pindex = parameterIndex( var.index );
				method.args[pindex] = var;
			}
		    }
		    
                    // The scope runs from start_pc to start_pc plus length; for example, start 4
                    // with length 10 gives labels at 4 and 14.
                    LocalVariableTable vitem = new LocalVariableTable(var, 
					getLabel(i_item.start_pc), getLabel(i_item.start_pc+i_item.length) );
		    local_variable_table.addElement( vitem );
		}
	    }
	    
	    // Instructions are decoded strictly in pc order; getPrevInstr, called from
	    // var_instruction, relies on the earlier ones already being stored.
	    while ( !in.eof() ) {
		int start_pc = in.current_pc();
		setInstr( start_pc, nextInstr() );
	    }
	    // Merges in pc order and puts a label before the instruction at the same pc; the last
	    // slot, a pc equal to the code length, can only hold a label.
	    for( int i=0;i<=code.code.length;i++ ) {
		Label label = labels.elementAt(i);
		if ( label != null )
		    codes.addElement( label );
	
	
		Instruction instr = instrs.elementAt(i);
		if ( instr != null )
		    codes.addElement( instr );
	    }
	}
	
	/**
	 * Returns the single Label for start_pc, creating it and stamping its pc on first use; a pc
	 * outside 0 to the code length makes elementAt throw ArrayIndexOutOfBoundsException.
	 */
	Label getLabel( int start_pc ) {
	    Label label = labels.elementAt(start_pc);
	    if ( label == null ) {
		label = new Label();
		label.start_pc = start_pc;
        	labels.setElementAt( label, start_pc );
	    }
	    return label;
	}
	
	/**
	 * Stores the instruction under its pc and stamps that pc into it; nextInstr leaves start_pc
	 * for this method to set.
	 */
	void setInstr( int start_pc, Instruction instr ) {
	    instrs.setElementAt( instr, start_pc );
	    instr.start_pc = start_pc;
	}
	
	/**
	 * Asserts that an instruction begins exactly at start_pc.
	 */
	Instruction getInstr( int start_pc ) {
	    Instruction instr = instrs.elementAt(start_pc);
	    CodeException.assertThat( instr!=null );
	    return instr;
	}
	
	/**
	 * Scans back from start_pc minus 1 to the nearest pc that holds a decoded instruction; it
	 * returns null when there is none, as for pc 0 or before that instruction has been decoded.
	 */
	Instruction getPrevInstr( int start_pc ) {
	    while ( start_pc-- > 0 ) {
		if ( instrs.elementAt(start_pc) != null )
		    return instrs.elementAt(start_pc);
	    }
	    return null;
	}
	
	/**
	 * True for all 25 store forms, the long form and the _0 to _3 forms of each of the five types;
	 * iinc and ret are not treated as stores.
	 */
	private boolean isStoreCode( int op_code ) {
	    switch( op_code ) {
		case opc.istore:
		case opc.istore_0:
		case opc.istore_1:
		case opc.istore_2:
		case opc.istore_3:
		    
		case opc.lstore:
		case opc.lstore_0:
		case opc.lstore_1:
		case opc.lstore_2:
		case opc.lstore_3:
		    
		case opc.fstore:
		case opc.fstore_0:
		case opc.fstore_1:
		case opc.fstore_2:
		case opc.fstore_3:
		    
		case opc.dstore:
		case opc.dstore_0:
		case opc.dstore_1:
		case opc.dstore_2:
		case opc.dstore_3:
		    
		case opc.astore:
		case opc.astore_0:
		case opc.astore_1:
		case opc.astore_2:
		case opc.astore_3:
		    return true;
		default:
		    return false;
	    }
	}
	
	/**
	 * Maps the long form of a local-variable opcode to a field descriptor. Short forms such as
	 * iload_1 are not accepted, which is why nextInstr rewrites them to the long form first. Any
	 * other opcode throws, including one reached through wide.
	 */
	private String getVariableType( int op_code ) {
	    switch( op_code ) {
		case opc.iinc:
		case opc.istore:
		case opc.iload:
		    return "I";		    
	
		case opc.lstore:
		case opc.lload:
		    return "J";

		case opc.fstore:
		case opc.fload:
		    return "F";
		    
		case opc.dstore:
		case opc.dload:
		    return "D";
		    
		case opc.astore:
		case opc.aload:
		// The return address used by ret is typed as an object reference.
		case opc.ret:
		    return "Ljava/lang/Object;";
		default:
		    throw new CodeException("unknown opcode '"+op_code+"'");
	    }
	}
	
	/**
	 * Returns -1 for slot 0 when the method has a this, the position in method.args of the
	 * argument that uses the slot, or -2 when no argument uses it; for a static method, slot 0 is
	 * looked up in args.
	 */
	private int parameterIndex( int index ) {
	    if ( method._this!=null && index == 0 )
		return -1;
		
	    for( int i=0; i<method.args.length; i++ ) {
		if ( method.args[i].index == index ) return i;
	    }
	    
	    return -2;
	}
	
	/**
	 * Chooses the instruction class: iinc and ret are tested first, then stores, and every
	 * remaining opcode becomes a load.
	 */
	private Instruction_var new_var_instr( int op_code, LocalVariable var, int index, int inc_value ) {
	    if ( op_code == opc.iinc)
		return new Instruction_iinc( var, index, inc_value );
	
	    if ( op_code == opc.ret)
		return new Instruction_ret( var, index );

	    if ( isStoreCode( op_code ) )
		return new Instruction_var_store( op_code, var, index );
	    else
		return new Instruction_var_load( op_code, var, index );
	}
	/**
	 * Records each variable that a decoded instruction refers to, with the variable as both key
	 * and value.
	 */
	private Hashtable<LocalVariable, LocalVariable> var_used = new Hashtable<LocalVariable, LocalVariable>();
	/**
	 * Finds or creates the local variable used by a load, store, iinc or ret at start_pc, where
	 * end_pc is the pc right after its operands, and builds the instruction. Entries are tried in
	 * table order, attribute entries first, and the first match wins. Example: astore_1 at pc 5
	 * finds nothing and creates an unnamed entry whose scope starts right after it. A later
	 * aload_1 at pc 10 maps that start back to pc 5, matches, and stretches the end label to pc
	 * 11.
	 */
	private Instruction var_instruction( int op_code, int index, int value, int start_pc, int end_pc ) {
	    LocalVariable var = null;
	    String type = getVariableType( op_code );
	    Instruction_var instr = null;
	    
	    for( int i=0; i < local_variable_table.size(); i++ ) {
		LocalVariableTable item = (LocalVariableTable)local_variable_table.elementAt(i);
		int declare_pc = item.start.start_pc;
		// A table scope starts after the store that sets the variable, so the match moves back to
		// the instruction before the scope start, where one was decoded already.
		if ( declare_pc != 0 && getPrevInstr(declare_pc) != null ) declare_pc = getPrevInstr(declare_pc).start_pc;
		// Requires the same slot and a scope that has already begun at this instruction.
		if ( item.var.index == index && declare_pc <= start_pc ) {
		    // A named entry from the attribute matches only if its scope reaches at least to the
		    // end of this instruction.
		    if ( item.var.name != null ) {
			if ( item.end.start_pc >= end_pc ) {
			     var = item.var;
			     break;
			}
        	    } else {
        		if (type.equals(sc.pcodeType(item.var.type))) {
        		    item.end = getLabel(end_pc);
        		    var = item.var;
        		    break;
        		}
        	    }
	        }
	    }
	    
	    if ( var !=null ) {
		instr = new_var_instr( op_code, var, index, value );
	    }
	    
	    // With no match, a load in a parameter slot binds to this or an argument, and everything
	    // else gets a fresh unnamed variable.
	    if ( var == null ) {
		// Stores never take the parameter branch, so a store into a parameter slot that has no
		// named entry yields a new unnamed variable.
		if (index <= method.args_max_index && !isStoreCode(op_code)) {
		    int pindex = parameterIndex( index );
        	    if ( pindex == -1) {
        		var = method._this;
        	    } else
        		var = method.args[pindex];
        	    instr = new_var_instr( op_code, var, index, value );
		    // Requires the slot to belong to this or to an argument.
		    CodeException.assertThat(pindex>=-1);
		    // A parameter entry covers the whole code, from pc 0 to the code length.
		    local_variable_table.addElement( new LocalVariableTable(var, getLabel(0), getLabel(code.code.length)));		    
		} else {
        	    // The new variable's type comes from the opcode, for example "I" for istore.
        	    var = new LocalVariable( null, getVariableType(op_code), index );
        	    instr = new_var_instr( op_code, var, index, value );

		    // The scope starts after this instruction and is widened by later matching accesses.
		    local_variable_table.addElement( new LocalVariableTable(var, 
			    getLabel( start_pc + instr.length() ),
			    getLabel(end_pc)
		    ) );
        	}
	    }
	    
	    var_used.put( var, var );
	    return instr;
	}
	
	/**
	 * Reads one opcode at the current pc, then its operands, and returns the matching instruction;
	 * setInstr stamps its pc afterwards. Branch offsets are relative to start_pc, the opcode's own
	 * pc, so a goto at pc 20 with offset -8 targets the label at pc 12.
	 */
	Instruction nextInstr() {
	    int start_pc = in.current_pc();
	    int op_code = in.readu1();
	    int value;
	    int index;
	    int offset;
	    switch( op_code ) {
		case opc.nop :{
		    return new Instruction_nop();
		}
		case opc.aconst_null :{
		    return new Instruction_const(null);
		}
		case opc.iconst_m1 :
		case opc.iconst_0 :
		case opc.iconst_1 :
		case opc.iconst_2 :
		case opc.iconst_3 :
		case opc.iconst_4 :
		case opc.iconst_5 :{
		    // iconst_m1 sits one below iconst_0, so the subtraction yields -1 through 5.
		    return new Instruction_const(new Const(op_code-opc.iconst_0));
		}
		case opc.lconst_0 :{
		    return new Instruction_const(new Const(0L));
		}
		case opc.lconst_1 :{
		    return new Instruction_const(new Const(1L));
		}
		case opc.fconst_0 :{
		    return new Instruction_const(new Const(0.0f));
		}
		case opc.fconst_1 :{
		    return new Instruction_const(new Const(1.0f));
		}
		case opc.fconst_2 :{
		    return new Instruction_const(new Const(2.0f));
		}
		case opc.dconst_0 :{
		    return new Instruction_const(new Const(0.0));
		}
		case opc.dconst_1 :{
		    return new Instruction_const(new Const(1.0));
		}
		case opc.bipush :{
		    // readByte is signed, so a byte of all ones gives -1.
		    value = in.readByte();
		    return new Instruction_const(new Const(value));
		}
		case opc.sipush :{
		    // The immediate is a signed 16-bit value.
		    value = in.readShort();
		    return new Instruction_const(new Const(value));
		}

		// Takes a one-byte pool index; the entry is cast to Const, so a non-constant entry throws
		// ClassCastException.
		case opc.ldc : {
		    index = in.readu1();
		    return new Instruction_const((Const)pool.get( index ));
		}

		case opc.ldc_w :
		// Takes a two-byte pool index; ldc2_w, which loads long and double entries, shares this
		// path.
		case opc.ldc2_w : {
		    index = in.readu2();
		    return new Instruction_const((Const)pool.get( index ));
		}

		case opc.istore:
		case opc.lstore:
		case opc.fstore:
		case opc.dstore:
		case opc.astore:
		case opc.iload:
		case opc.lload:
		case opc.fload:
		case opc.dload:
		case opc.aload: {
		    // The long forms carry a one-byte slot index, and the end_pc passed on is the pc after
		    // that index.
		    index = in.readu1();
		    return var_instruction( op_code, index, 0, start_pc, in.current_pc() );
		}

		case opc.iload_0 :
		case opc.iload_1 :
		case opc.iload_2 :
		case opc.iload_3 :{
		    // Short forms are rewritten to the long opcode, with the slot taken from the opcode's
		    // offset; for example, iload_2 becomes iload with slot 2, so later code sees only long
		    // opcodes.
		    index = op_code  - opc.iload_0 ;
		    return var_instruction( opc.iload, index, 0, start_pc, in.current_pc() );
		}
		case opc.lload_0 :
		case opc.lload_1 :
		case opc.lload_2 :
		case opc.lload_3 :{
		    index = op_code  - opc.lload_0 ;
		    return var_instruction( opc.lload, index, 0, start_pc, in.current_pc() );
		}
		case opc.fload_0 :
		case opc.fload_1 :
		case opc.fload_2 :
		case opc.fload_3 :{
		    index = op_code  - opc.fload_0 ;
		    return var_instruction( opc.fload, index, 0, start_pc, in.current_pc() );
		}
		case opc.dload_0 :
		case opc.dload_1 :
		case opc.dload_2 :
		case opc.dload_3 :{
		    index = op_code  - opc.dload_0 ;
		    return var_instruction( opc.dload, index, 0, start_pc, in.current_pc() );
		}
		case opc.aload_0 :
		case opc.aload_1 :
		case opc.aload_2 :
		case opc.aload_3 :{
		    index = op_code  - opc.aload_0 ;
		    return var_instruction( opc.aload, index, 0, start_pc, in.current_pc() );
		}

		case opc.iaload :
		case opc.laload :
		case opc.faload :
		case opc.daload :
		case opc.aaload :
		case opc.baload :
		case opc.caload :
		case opc.saload : {
		    return new Instruction_array_load( op_code );
		}

		case opc.istore_0 :
		case opc.istore_1 :
		case opc.istore_2 :
		case opc.istore_3 :{
		    index = op_code  - opc.istore_0 ;
		    return var_instruction( opc.istore, index, 0, start_pc, in.current_pc() );
		}
		case opc.lstore_0 :
		case opc.lstore_1 :
		case opc.lstore_2 :
		case opc.lstore_3 :{
		    index = op_code  - opc.lstore_0 ;
		    return var_instruction( opc.lstore, index, 0, start_pc, in.current_pc() );
		}
		case opc.fstore_0 :
		case opc.fstore_1 :
		case opc.fstore_2 :
		case opc.fstore_3 :{
		    index = op_code  - opc.fstore_0 ;
		    return var_instruction( opc.fstore, index, 0, start_pc, in.current_pc() );
		}
		case opc.dstore_0 :
		case opc.dstore_1 :
		case opc.dstore_2 :
		case opc.dstore_3 :{
		    index = op_code  - opc.dstore_0 ;
		    return var_instruction( opc.dstore, index, 0, start_pc, in.current_pc() );
		}
		case opc.astore_0 :
		case opc.astore_1 :
		case opc.astore_2 :
		case opc.astore_3 :{
		    index = op_code  - opc.astore_0 ;
		    return var_instruction( opc.astore, index, 0, start_pc, in.current_pc() );
		}
		case opc.iastore :
		case opc.lastore :
		case opc.fastore :
		case opc.dastore :
		case opc.aastore :
		case opc.bastore :
		case opc.castore :
		case opc.sastore : {
		    return new Instruction_array_store( op_code );
		}

		case opc.pop :
		case opc.pop2 : {
		    return new Instruction_pop( op_code );
		}
		case opc.dup :
		case opc.dup_x1 :
		case opc.dup_x2 :
		case opc.dup2 :
		case opc.dup2_x1 :
		case opc.dup2_x2 :
		    return new Instruction_dup( op_code );

		case opc.swap :{
		    return new Instruction_swap();
		}
		case opc.iadd :
		case opc.ladd :
		case opc.fadd :
		case opc.dadd :
		case opc.isub :
		case opc.lsub :
		case opc.fsub :
		case opc.dsub :
		case opc.imul :
		case opc.lmul :
		case opc.fmul :
		case opc.dmul :
		case opc.idiv :
		case opc.ldiv :
		case opc.fdiv :
		case opc.ddiv :
		case opc.irem :
		case opc.lrem :
		case opc.frem :
		case opc.drem :{
		    return new Instruction_math( op_code );
		}
		case opc.ineg :
		case opc.lneg :
		case opc.fneg :
		case opc.dneg :{
		    return new Instruction_neg( op_code );
		}
		case opc.ishl :
		case opc.ishr :
		case opc.iushr :
		case opc.lshl :
		case opc.lshr :
		case opc.lushr :{
		    return new Instruction_shift( op_code );
		}
		case opc.iand :
		case opc.land :
		case opc.ior :
		case opc.lor :
		case opc.ixor :
		case opc.lxor :{
		    return new Instruction_bitwise( op_code );
		}
		case opc.iinc :{
		    // iinc carries a one-byte slot and a signed one-byte increment.
		    index = in.readu1();
		    value = in.readByte();
		    return var_instruction( op_code, index, value, start_pc, in.current_pc() );
		}
		case opc.i2l :
		case opc.i2f :
		case opc.i2d :
		case opc.l2i :
		case opc.l2f :
		case opc.l2d :
		case opc.f2i :
		case opc.f2l :
		case opc.f2d :
		case opc.d2i :
		case opc.d2l :
		case opc.d2f :
		case opc.i2b :
		case opc.i2c :
		case opc.i2s:  {
		    return new Instruction_convert( op_code );
		}

		case opc.lcmp :
		case opc.fcmpl :
		case opc.fcmpg :
		case opc.dcmpl :
		case opc.dcmpg : {
		    return new Instruction_cmp( op_code );
		}
		
		case opc.ifeq :
		case opc.ifne :
		case opc.iflt :
		case opc.ifge :
		case opc.ifgt :
		case opc.ifle :{
		    // Reads a signed 16-bit offset, counted from start_pc.
		    offset = in.readShort();
		    return new Instruction_if( op_code, getLabel( start_pc+offset ) );
		}
		    
		case opc.if_icmpeq :
		case opc.if_icmpne :
		case opc.if_icmplt :
		case opc.if_icmpge :
		case opc.if_icmpgt:
		case opc.if_icmple:
		case opc.if_acmpeq:
		case opc.if_acmpne : {
		    offset = in.readShort();
		    return new Instruction_if_cmp( op_code, getLabel( start_pc+offset ) );
		}

		case opc.goto_ :{
		    offset = in.readShort();
		    return new Instruction_goto( op_code, getLabel( start_pc+offset ) );
		}
		case opc.jsr :{
		    offset = in.readShort();
		    return new Instruction_jsr( op_code, getLabel( start_pc+offset ) );
		}
		case opc.ret :{
		    index = in.readu1();
		    return var_instruction( op_code, index, 0, start_pc, in.current_pc() );
		}
		// Padding bytes bring the pc to a multiple of four, measured from the start of the code,
		// before the default offset, the bounds and the jump table.
		case opc.tableswitch :{
		    while ( in.current_pc() % 4 != 0 ) in.readu1();
		    offset = in.readInt();
		    Label _default = getLabel(start_pc+offset);
		    int min_value = in.readInt(); 
		    int max_value = in.readInt();
		    // Bounds the number of targets by the remaining bytes, at four per entry, before
		    // allocating. The long arithmetic keeps max minus min plus 1 from overflowing across
		    // the full int range. Example: min 0 and max 2 need 3 entries, which is 12 bytes.
		    CodeException.assertThat( min_value <= max_value
			    && (long)max_value - min_value + 1 <= (code.code.length - in.current_pc()) / 4 );
		    Label[] targets = new Label[max_value-min_value+1];
		    for( int i =0;i<targets.length;i++ ) {
			offset = in.readInt();
			targets[i] = getLabel(start_pc+offset);
		    }
		    return new Instruction_switch( min_value, max_value, targets, _default );
		}
		// Uses the same padding as tableswitch, followed by the default offset, the pair count and
		// the value-offset pairs.
		case opc.lookupswitch: {
		    while ( in.current_pc() % 4 != 0 ) in.readu1();
		    offset = in.readInt();
		    Label _default = getLabel(start_pc+offset);
		    int count = in.readu4();
		    // Each pair takes eight bytes, so the count may not exceed the remaining bytes divided
		    // by eight; a count that reads as negative is rejected.
		    CodeException.assertThat( count >= 0 && count <= (code.code.length - in.current_pc()) / 8 );
		    int[] values = new int[count];
		    Label[] cases = new Label[count];
		    for( int i =0;i<count;i++ ) {
			values[i] = in.readInt();
			offset = in.readInt();
			cases[i] = getLabel(start_pc+offset);
		    }
		    return new Instruction_lookup( values, cases, _default );
		}

		case opc.ireturn :
		case opc.lreturn :
		case opc.freturn :
		case opc.dreturn :
		case opc.areturn :
		case opc.return_ :{
		    return new Instruction_return( op_code );
		}

		// Field and method instructions carry a two-byte pool index; the entry is cast to the
		// reference type, so a mismatched entry throws ClassCastException.
		case opc.getstatic : {
		    index = in.readu2();
		    return new Instruction_getstatic((FieldRef)pool.get( index ));
		}

		case opc.putstatic : {
		    index = in.readu2();
		    return new Instruction_putstatic( (FieldRef)pool.get(index));
    		}

		case opc.getfield : {
		    index = in.readu2();
		    return new Instruction_getfield((FieldRef)pool.get(index));
		}

		case opc.putfield :{
		    index = in.readu2();
		    return new Instruction_putfield((FieldRef)pool.get(index));
	    	}

		case opc.invokevirtual :
		case opc.invokespecial :{
		    index = in.readu2();
		    return new Instruction_invoke( op_code, (MethodRef)pool.get(index));
		}

		case opc.invokestatic :{
		    index = in.readu2();
    		    return new Instruction_invokestatic( (MethodRef)pool.get(index) );
		}

		case opc.invokeinterface :{
		    index = in.readu2();
		    // A count byte is followed by a reserved byte.
		    int arg_count = in.readu1();
		    in.readu1(); // zero
        	    InterfaceMethodRef imr = (InterfaceMethodRef)pool.get(index);
        	    // The count must equal the argument size plus one for the receiver.
        	    CodeException.assertThat(imr.parameterSize+1==arg_count);
		    return new Instruction_invoke( op_code, imr );
		}
		
		case opc.new_: {
		    index = in.readu2();
		    return new Instruction_new(pool.getClass(index));
		} 

		case opc.newarray: {
		    int array_type = in.readu1();
		    String class_type = null;
		    // primitive array type codes of newarray
		    switch (array_type) {
			case 4: class_type = "Z"; break;
		    case 5 : class_type = "C"; break;
		    case 6 : class_type = "F"; break;
		    case 7 : class_type = "D"; break;
		    case 8 : class_type = "B"; break;
		    case 9 : class_type = "S"; break;
		    case 10: class_type = "I"; break;
		    case 11: class_type = "J"; break;
			// Any other type code fails the assertion.
			default:
			    CodeException.assertThat(false);
	    	    }
		    return new Instruction_newarray(op_code, class_type);
		}
		case opc.anewarray: {
		    index = in.readu2();
		    return new Instruction_newarray(op_code, pool.getClass(index));
		}

		case opc.arraylength :{
		    return new Instruction_arraylength();
		}

		case opc.athrow :{
		    return new Instruction_throw();
		}

		case opc.checkcast :{
		    index = in.readu2();
		    return new Instruction_checkcast( pool.getClass(index) );
                }

		case opc.instanceof_ :{
		    index = in.readu2();
		    return new Instruction_instanceof(pool.getClass(index));
		}

		case opc.monitorenter :{
		    return new Instruction_monitorenter();
		}

		case opc.monitorexit : {
		    return new Instruction_monitorexit();
		}

		// wide carries the modified opcode and a two-byte slot, plus a signed 16-bit increment for
		// iinc only; the modified opcode then goes through var_instruction, whose getVariableType
		// throws for anything outside its list.
		case opc.wide :{
		    int op_code2 = in.readu1();
		    index = in.readu2();
		    if ( op_code2 == opc.iinc )
			value = in.readShort();
		    else
			value = 0;
		    return var_instruction( op_code2, index, value, start_pc, in.current_pc() );
		}

		case opc.multianewarray :{
		    index = in.readu2();
		    // dims is the unsigned count of dimensions.
		    int dims = in.readu1();
		    return new Instruction_multinewarray( pool.getClass(index), dims );
		}

		case opc.ifnull:
		case opc.ifnonnull:  {
		    offset = in.readShort();
		    return new Instruction_if_null( op_code, getLabel( start_pc+offset ) );
		}

		case opc.goto_w:  {
		    // goto_w and jsr_w use four-byte signed offsets, still counted from start_pc.
		    offset = in.readInt();
		    return new Instruction_goto( op_code, getLabel( start_pc+offset ) );
		}

		case opc.jsr_w:  {
		    offset = in.readInt();
		    return new Instruction_jsr( op_code, getLabel( start_pc+offset ) );
		}

		// Any byte not matched above throws CodeException.
		default : {
		    throw new CodeException( "unknown instruction '"+op_code+"'" );
		}
	    }
	}
    }
}
