/*
 * Builds a method body by appending labels and instructions in order while tracking the pc, and
 * hands out local variable slots. The constructor registers this and the arguments with scopes
 * from start to end and places start at pc 0. declareVariable and deleteVariable open and release
 * slots, and a store appended through appendLabel opens a variable's scope after the store. finish
 * must run last: it flushes main, sets max_locals, closes the scopes still open and places end.
 */
package com.tool.classfile.pcodes;

import com.tool.classfile.CodeException;
import com.tool.classfile.Context;
import com.tool.classfile.MethodDefinition;
import com.tool.classfile.sc;

import java.util.Hashtable;
import java.util.Vector;

public class CodesWriter extends ByteCodes {
    
    public final MethodDefinition method;
    
    public final Label start = new Label();
    public final Label end = new Label();
    public final CodesBlock main = new CodesBlock(this);
 
    public int current_pc = 0;

    private boolean finished = false;
    
    public CodesWriter( MethodDefinition _method ) {
	method = _method;
	Context.setConstantPool( method.parent.pool );
	if ( method._this != null ) super.addLocalVariable( method._this, start, end );
	for (int i=0;i<method.args.length;i++)
	    super.addLocalVariable( method.args[i], start, end );
	
	appendLabel( start );
	new_var_index = method.args_max_index;
    }
    
    /**
     * Repeated calls do nothing; variables that are still declared and were assigned get their end
     * label at the final pc, while deleted ones were already recorded by deleteVariable.
     */
    public void finish() {
	if (finished) return;
	finished = true;

	main.appendToCodes();
	// The number of slots handed out so far.
	max_locals = new_var_index;
	

	{
	    Variable[] vars = (Variable[])sc.toArray(Variable.class, var_inused.keys());
	    for( int i=0; i<vars.length; i++) {
		if (vars[i].asigned) {
		    appendLabel( vars[i].end );
		    super.addLocalVariable( vars[i], vars[i].start, vars[i].end );
        	}
	    }
	}
	appendLabel(end);
    }
    
    /**
     * Stamps the label with the current pc; an instruction also advances the pc by its length, and
     * a store marks its variable as assigned.
     */
    public void appendLabel( Label l ) {
	l.start_pc = current_pc;
	codes.addElement( l );
	if (l instanceof Instruction) {
	    Instruction instr = (Instruction)l;
	    current_pc += instr.length();
	    
	    if (instr instanceof Instruction_var_store) {
		Instruction_var_store instr_var_store = (Instruction_var_store)instr;
		assignedVariable(instr_var_store.var);
	    }
	}
    }
    
    public void appendInstr( Instruction instr ) {
	appendLabel(instr);
    }
    
    /**
     * A variable made by the writer, with its own scope labels; asigned becomes true at its first
     * store.
     */
    private class Variable extends LocalVariable
    {
	final Label start = new Label();
	final Label end = new Label();
	boolean asigned = false;
	Variable( String name, String type, int index ) {
	    super( name, type, index );
	}
    }
    
    private int new_var_index;
    private Vector<Variable> var_indexs = new Vector<Variable>();
    /**
     * Maps each live variable to its position in var_indexs; removing an entry frees the slot.
     */
    private Hashtable<Variable, Integer> var_inused = new Hashtable<Variable, Integer>();

    /**
     * Reuses the slot of a released variable in the same size category, or otherwise takes
     * new_var_index; long and double take two slots. Example: an int at slot 3, then a long at 4
     * and 5; after the int is deleted, a float reuses slot 3, but a double would not.
     */
    public LocalVariable declareVariable( String name, String type) {
	Variable var;
        for( int i=0; i<var_indexs.size(); i++ ) {
    	    Variable var1 = var_indexs.elementAt(i);
    	    if ( sc.isCategory2(type) == sc.isCategory2(var1.type) && !var_inused.containsKey(var1) ) {
        	var = new Variable(name, type, var1.index);
        	var_indexs.setElementAt( var, i );
        	var_inused.put(var, new Integer(i));
        	return var;
    	    }
    	}
   	var = new Variable(name, type, new_var_index++);
        var_indexs.addElement(var);
        var_inused.put(var, new Integer(var_indexs.size()-1));
        if ( sc.isCategory2(type) ) new_var_index++;
        return var;
    }
    
    /**
     * Parameters are skipped; the first store places the variable's start label, which lands after
     * the store because the pc has already advanced.
     */
    private void assignedVariable( LocalVariable var ) {
	if (var.isParameter) return;
	Variable v = (Variable)var;
	CodeException.assertThat( var_inused.containsKey(v), "var not declared or deleted.");
	if (!v.asigned) {
	    v.asigned = true;
	    appendLabel( v.start );
	}
    }
    
    /**
     * Closes the scope at the current pc; a variable that was never assigned gets no table entry.
     */
    public void deleteVariable( LocalVariable var ) {
	CodeException.assertThat( var instanceof Variable );
	Variable v = (Variable)var;
	CodeException.assertThat( var_inused.containsKey(v), "var not declared or deleted.");
	var_inused.remove(v);
	appendLabel( v.end );
	if (v.asigned) super.addLocalVariable( v, v.start, v.end );
    }
}
