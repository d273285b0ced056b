/*
 * Builds a tree of JVM instructions for one block of a method and later flattens it into a shared
 * CodesWriter. Each helper wraps an opcode in an Instruction and appends it to codes; typed
 * helpers choose the opcode from a type string through sc, and the conversion and compare helpers
 * emit short instruction sequences. Sub-blocks made by createSubBlock hold their own codes and
 * variables and are added as single elements, so appendToCodes walks the tree depth-first and
 * writes each block between its own start and end labels. Variables are registered with the
 * CodesWriter when declared but removed only when their block is written, so declarations come
 * before appendToCodes.
 */
package com.tool.classfile.pcodes;

import com.tool.classfile.CodeException;
import com.tool.classfile.Const;
import com.tool.classfile.FieldRef;
import com.tool.classfile.InterfaceMethodRef;
import com.tool.classfile.MethodRef;
import com.tool.classfile.opc;
import com.tool.classfile.sc;

import java.util.Vector;

// support the standard JVM instructions

public class CodesBlock {

    /**
     * Shared by this block and every sub-block it creates; it holds the variable stack and
     * receives the flattened labels.
     */
    public final CodesWriter codesWriter;
    /**
     * Starts with empty codes and vars and fresh start and end labels; nothing reaches the
     * CodesWriter until appendToCodes runs.
     */
    public CodesBlock(final CodesWriter _codesWriter) {
        super();
        codesWriter = _codesWriter;
    }

    /** used to store all Labels, Instructions and CodesBlocks of this block
     */
    public final Vector codes = new Vector();

    /** used to store all local variables which belong to this block */
    public final Vector vars = new Vector();

    /** a generated Label, which defines start of this block */
    public final Label start = new Label();

    /** a generated Label, which defines end of this block,
     * after this Label the all local variable are deleted
     * from Variables stack
     */
    public final Label end = new Label();

    /** Writes the default start label, then writes all codes
     * of this CodesBlock by invoking recursively this method and
     * then writes the generated end label.
     * Then it removes all its variables from
     * the variable stack of the CodesWriter.
     */
    void appendToCodes() {
        // Written before any content, so even an empty block produces its start and end labels
        // back to back.
        codesWriter.appendLabel(start);
        for (int i = 0; i < codes.size();i++){
            Object x = codes.elementAt(i);
            // Elements are either nested blocks, written recursively in place, or Labels;
            // instructions count as Labels, so any other element type would fail the cast.
            if (x instanceof CodesBlock) {
                ((CodesBlock)x).appendToCodes();
            } else {
                codesWriter.appendLabel((Label)x);
            }

        }
        codesWriter.appendLabel(end);

        // If there are variables created - delete them from the CodesWriter variables
        for (int i = 0; i < vars.size(); i++) {
            // Runs after the end label is written, so a variable of this block stays on the stack
            // while every nested block inside it is written, and is gone before the parent's later
            // elements.
            codesWriter.deleteVariable((LocalVariable)vars.elementAt(i));
        }

    }

    // the following methods are helper methods which invoke methods
    // from CodesWriter.
    // All variables automatically are added to the variable stack of the CodesWriter
    // and to the vars of this CodesBlock which belong to this block.

    public LocalVariable declareVariable (String name, String type){
        // Registration with the CodesWriter happens now, not at write time; the entry is removed
        // only when this block's appendToCodes runs.
        LocalVariable var =  codesWriter.declareVariable(name, type);
        vars.addElement(var);
        return var;
    }

    // creates a new Sub Block, which is part of this block
    public CodesBlock createSubBlock (){
        // The new block shares the CodesWriter but is not linked to this one; it is written only
        // if passed to appendBlock, and variables declared in it are released only when it is
        // written.
        return new CodesBlock(codesWriter);
    }

    /**
     * The block is stored as one element, so instructions appended to it after this call still
     * appear at this point when written.
     */
    public void appendBlock(CodesBlock block){
        codes.addElement(block);
    }

    public void appendLabel(Label l){
        codes.addElement(l);
    }

    /**
     * Instruction extends Label, so instructions and plain labels share one ordered list.
     */
    public void appendInstr(Instruction instr){
        appendLabel(instr); // instruction is a label
    }

    public void _array_load(int op_code){
        appendInstr(new Instruction_array_load(op_code));
    }

    /**
     * Boolean and byte arrays share baload, as in the JVM; a type matching none of the branches
     * fails CodeException.assertThat(false).
     */
    public void _array_load(String type){
        if (sc.isBoolean(type) || sc.isByte(type)) {
            _array_load(opc.baload);
        } else if (sc.isChar(type)) {
            _array_load(opc.caload);
        } else if (sc.isShort(type)) {
            _array_load(opc.saload);
        } else if (sc.isInteger(type)) {
            _array_load(opc.iaload);
        } else if (sc.isLong(type)) {
            _array_load(opc.laload);
        } else if (sc.isFloat(type)) {
            _array_load(opc.faload);
        } else if (sc.isDouble(type)) {
            _array_load(opc.daload);
        } else if (sc.isObject(type)) {
            _array_load(opc.aaload);
        } else {
            CodeException.assertThat(false);
        }
    }

    public void _array_store(int op_code){
        appendInstr(new Instruction_array_store(op_code));
    }

    /**
     * Same type-to-opcode mapping as _array_load, using the store forms.
     */
    public void _array_store(String type){
        if (sc.isBoolean(type) || sc.isByte(type)) {
            _array_store(opc.bastore);
        } else if (sc.isChar(type)) {
            _array_store(opc.castore);
        } else if (sc.isShort(type)) {
            _array_store(opc.sastore);
        } else if (sc.isInteger(type)) {
            _array_store(opc.iastore);
        } else if (sc.isLong(type)) {
            _array_store(opc.lastore);
        } else if (sc.isFloat(type)) {
            _array_store(opc.fastore);
        } else if (sc.isDouble(type)) {
            _array_store(opc.dastore);
        } else if (sc.isObject(type)) {
            _array_store(opc.aastore);
        } else {
            CodeException.assertThat(false);
        }
    }

    // $ref -> $int
    public void _array_length(){
        appendInstr(new Instruction_arraylength());
    }

    // $ref -> $ref
    public void _checkcast(String className){
        appendInstr(new Instruction_checkcast(className));
    }

    public void _bitwise(int op_code){
        appendInstr(new Instruction_bitwise(op_code));
    }

    public void _bitwise(String oper,String type){
        // The opcode is the operator's base plus sc.opc_type_level of the type, so the typed
        // variants must follow the base in the order of those levels.
        _bitwise(sc.opc_math_base(oper) + sc.opc_type_level(type));
    }

    public void _math(int op_code){
        appendInstr(new Instruction_math(op_code));
    }

    public void _math(String oper,String type){
        // Opcode built as in _bitwise: sc.opc_math_base of the operator plus the type's level.
        _math(sc.opc_math_base(oper) + sc.opc_type_level(type));
    }

    public void _cmp(int op_code){
        appendInstr(new Instruction_cmp(op_code));
    }

    public void _const(Const value){
        appendInstr(new Instruction_const(value));
    }

    public void _const(boolean v){ _const(new Const(v)); }

    public void _const(char v){ _const(new Const(v)); }

    public void _const(byte v){ _const(new Const(v)); }

    public void _const(short v){ _const(new Const(v)); }

    public void _const(int v){ _const(new Const(v)); }

    public void _const(long v){ _const(new Const(v)); }

    public void _const(float v){ _const(new Const(v)); }

    public void _const(double v){ _const(new Const(v)); }

    public void _const(String v){ _const(new Const(v)); }

    public void _convert(int op_code){
        appendInstr(new Instruction_convert(op_code));
    }

    /** converts the type from_type to the to_type
     * @param from_type
     * @param to_type
     */
    public void _convert(String from_type,String to_type){
        // convert appends any needed conversion instructions itself and returns false when no
        // conversion exists, which becomes a CodeException naming both Java types.
        if (!convert(from_type,to_type)){
            throw new CodeException("Can't convert '"+sc.javaType(from_type)+"' to '"+sc.javaType(to_type)+"'");
        }
    }

    /**
     * Returns true when the value on the stack can be taken as to_type, appending conversion
     * instructions through _convert(int) as a side effect.
     */
    private boolean convert (String from_type,String to_type){
        if (from_type.equals(to_type)) return true;
        if (sc.isVoid(from_type) || sc.isVoid(to_type)) return false;
        // VALUE accepts any non-void type and N any numeric one; neither appends an instruction.
        if (to_type.equals("VALUE")) return true;
        if (to_type.equals("N")) return sc.isNumber(from_type);

        // References convert only to references, with no checkcast appended; a primitive never
        // converts to a reference.
        if (sc.isObject(from_type)) {
            return sc.isObject(to_type);
        } else if (sc.isObject(to_type)) {
            return false;
        } else if (sc.isInteger(from_type)){
            // The target is normalized by sc.pcodeType; when that counts as integer, an int source
            // needs no instruction and true is returned at once.
            if (sc.isInteger(sc.pcodeType(to_type))) {
                return true;
            } if (sc.isLong(to_type)) {
                _convert(opc.i2l);
            } else if (sc.isFloat(to_type)) {
                _convert(opc.i2f);
            } else if (sc.isDouble(to_type)) {
                _convert(opc.i2d);
            } else {
                return false;
            }
        } else if (sc.isLong(from_type)){
            // Long, float and double each use one conversion opcode per target, e.g. long to
            // double appends l2d; any target not listed returns false with nothing appended.
            if (sc.isInteger(sc.pcodeType(to_type))) {
                _convert(opc.l2i);
            } else if (sc.isFloat(to_type)) {
                _convert(opc.l2f);
            } else if (sc.isDouble(to_type)) {
                _convert(opc.l2d);
            } else {
                return false;
            }
        } else if (sc.isFloat(from_type)){
            if (sc.isInteger(sc.pcodeType(to_type))) {
                _convert(opc.f2i);
            } else if (sc.isLong(to_type)) {
                _convert(opc.f2l);
            } else if (sc.isDouble(to_type)) {
                _convert(opc.f2d);
            } else {
                return false;
            }
        } else if (sc.isDouble(from_type)){
            if (sc.isInteger(sc.pcodeType(to_type))) {
                _convert(opc.d2i);
            } else if (sc.isLong(to_type)) {
                _convert(opc.d2l);
            } else if (sc.isFloat(to_type)) {
                _convert(opc.d2f);
            } else {
                return false;
            }
        } else {
            // The remaining sources are byte, char, short and boolean: the first three append i2b,
            // i2c or i2s, boolean appends nothing, and anything else returns false.
            if (sc.isByte(from_type)) {
                _convert(opc.i2b);
            } else if (sc.isChar(from_type)) {
                _convert(opc.i2c);
            } else if (sc.isShort(from_type)) {
                _convert(opc.i2s);
            } else if (!sc.isBoolean(from_type)){
                return false; // unknown from_type
            }
            // here we finished to convert from byte, char, short or boolean

            if (!sc.isInteger(to_type)){
                // if to_type isn't int, convert the type to int first
                // because the calculation is done in int, long, float or double
                return convert("I",to_type); // recursive call
            }
        }

        // Reached after a single conversion opcode, or when a sub-int source needs nothing more
        // for an int target.
        return true;
    }

    public void _dup(int op_code){
        appendInstr(new Instruction_dup(op_code));
    }

    public void _getfield(FieldRef cp_field_ref){
        appendInstr(new Instruction_getfield(cp_field_ref));
    }

    public void _getfield(String full_field_name) throws Exception {
        _getfield(sc.javaField(full_field_name));
    }

    public void _getstatic(FieldRef cp_field_ref){
        appendInstr(new Instruction_getstatic(cp_field_ref));
    }

    public void _getstatic(String full_field_name) throws Exception {
        _getstatic(sc.javaField(full_field_name));
    }

    public void _putfield(FieldRef cp_field_ref){
        appendInstr(new Instruction_putfield(cp_field_ref));
    }

    public void _putfield(String full_field_name) throws Exception {
        _putfield(sc.javaField(full_field_name));
    }

    public void _putstatic(FieldRef cp_field_ref){
        appendInstr(new Instruction_putstatic(cp_field_ref));
    }

    public void _putstatic(String full_field_name) throws Exception {
        _putstatic(sc.javaField(full_field_name));
    }

    public void _goto(Label target){
        appendInstr(new Instruction_goto(opc.goto_,target));
    }

    /**
     * Both goto forms share Instruction_goto and differ only in opcode; goto_w carries a wide
     * branch offset.
     */
    public void _goto_w(Label target){
        appendInstr(new Instruction_goto(opc.goto_w,target));
    }

    public void _if_cmp(int op_code, Label target){
        appendInstr(new Instruction_if_cmp(op_code,target));
    }

    /**
     * ifnull and ifnonnull share one instruction class, told apart by opcode.
     */
    public void _if_null(Label target){
        appendInstr(new Instruction_if_null(opc.ifnull,target));
    }

    public void _if_not_null(Label target){
        appendInstr(new Instruction_if_null(opc.ifnonnull,target));
    }

    public void _if(int op_code, Label target){
        appendInstr(new Instruction_if(op_code,target));
    }

    public void _iinc(LocalVariable var, int inc_value){
        // The variable's slot index is read at append time and passed along with the variable.
        appendInstr(new Instruction_iinc(var,var.index,inc_value));
    }

    public void _instanceof (String className){
        appendInstr(new Instruction_instanceof (className));
    }

    public void _invoke(int op_code, MethodRef cp_method_ref){
        appendInstr(new Instruction_invoke(op_code,cp_method_ref));
    }

    public void _invokevirtual(MethodRef cp_method_ref){
        _invoke(opc.invokevirtual,cp_method_ref);
    }

    public void _invokevirtual(String full_method_name) throws Exception {
        _invokevirtual(sc.javaMethod(full_method_name));
    }

    public void _invokespecial(MethodRef cp_method_ref){
        _invoke(opc.invokespecial,cp_method_ref);
    }

    public void _invokespecial(String full_method_name) throws Exception {
        _invokespecial(sc.javaMethod(full_method_name));
    }

    public void _invokeinterface(InterfaceMethodRef cp_interface_method_ref){
        _invoke(opc.invokeinterface,cp_interface_method_ref);
    }

    public void _invokeinterface(String full_method_name) throws Exception {
        // Unlike the other invoke helpers, the name is resolved with sc.javaMethodByName and
        // wrapped in an InterfaceMethodRef.
        _invokeinterface(
            new InterfaceMethodRef(sc.javaMethodByName(full_method_name)));
    }

    public void _invokestatic(MethodRef cp_method_ref){
        // Uses its own instruction class instead of going through _invoke with an opcode.
        appendInstr(new Instruction_invokestatic(cp_method_ref));
    }

    public void _invokestatic(String full_method_name) throws Exception {
        _invokestatic(sc.javaMethod(full_method_name));
    }

    public void _jsr(Label target){
        appendInstr(new Instruction_jsr(opc.jsr,target));
    }

    public void _jsr_w(Label target){
        appendInstr(new Instruction_jsr(opc.jsr_w,target));
    }

    /**
     * Table switch over low..high: targets gives a label for each value in the range,
     * default_target covers values outside it.
     */
    public void _switch(int low, int high, Label[] targets , Label default_target){
        appendInstr(new Instruction_switch(low,high,targets,default_target));
    }

    /**
     * Lookup switch: cases and targets are paired by position, with default_target for any value
     * not listed.
     */
    public void _lookup (int[] cases, Label[] targets , Label default_target){
        appendInstr(new Instruction_lookup(cases,targets,default_target));
    }

    public void _monitorenter(){
        appendInstr(new Instruction_monitorenter());
    }

    public void _monitorexit(){
        appendInstr(new Instruction_monitorexit());
    }

    public void _neg(int op_code){
        appendInstr(new Instruction_neg(op_code));
    }

    public void _neg(String type){
        // Only int, float, long and double have neg opcodes; any other type fails the assertion.
        if (sc.isInteger(type)) {
            _neg(opc.ineg);
        } else if (sc.isFloat(type)) {
            _neg(opc.fneg);
        } else if (sc.isLong(type)) {
            _neg(opc.lneg);
        } else if (sc.isDouble(type)) {
            _neg(opc.dneg);
        } else {
            CodeException.assertThat(false);
        }
    }

    public void _new(String className){
        appendInstr(new Instruction_new(className));
    }

    public void _multinewarray (String type, int dim){
        appendInstr(new Instruction_multinewarray(type,dim));
    }

    public void _newarray (String type){
        appendInstr(new Instruction_newarray(opc.newarray,type));
    }

    public void _nop(){
        appendInstr(new Instruction_nop());
    }

    public void _ret(LocalVariable var){
        // As in _iinc, the slot index is taken from var when the instruction is appended.
        appendInstr(new Instruction_ret(var,var.index));
    }

    public void _return(int op_code){
        appendInstr(new Instruction_return(op_code));
    }

    public void _return(){
        _return(opc.return_);
    }

    public void _return(String pcode_type){
        // ireturn plus the type level picks the typed return; a void return goes through
        // _return().
        _return(opc.ireturn + sc.opc_type_level(pcode_type));
    }

    public void _shift(int op_code){
        appendInstr(new Instruction_shift(op_code));
    }

    public void _shift(String oper,String type){
        // The type is normalized first, so only its int or long kind matters, e.g. >>> on an int
        // kind gives iushr; an unknown operator or type fails the assertion.
        type = sc.pcodeType(type);
        if (sc.isInteger(type)) {
            if (oper.equals("<<")) {
                _shift(opc.ishl);
            } else if (oper.equals(">>")) {
                _shift(opc.ishr);
            } else if (oper.equals(">>>")) {
                _shift(opc.iushr);
            } else {
                CodeException.assertThat(false);
            }
        } else if (sc.isLong(type)) {
            if (oper.equals("<<")) {
                _shift(opc.lshl);
            } else if (oper.equals(">>")) {
                _shift(opc.lshr);
            } else if (oper.equals(">>>")) {
                _shift(opc.lushr);
            } else {
                CodeException.assertThat(false);
            }
        } else {
            CodeException.assertThat(false);
        }
    }

    public void _swap(){
        appendInstr(new Instruction_swap());
    }

    public void _throw(){
        appendInstr(new Instruction_throw());
    }

    public void _var_load(int op_code, LocalVariable var){
        appendInstr(new Instruction_var_load(op_code,var,var.index));
    }

    /** inserts a <load>_var instruction.
     * The type of the instruction depends on the type of var
     * @param var
     */
    public void _var_load(LocalVariable var){
        // Opcode is iload plus sc.opc_type_level(var.type), the same offset scheme used by _return
        // and _var_store.
        _var_load(opc.iload + sc.opc_type_level(var.type),var);
    }

    public void _var_store(int op_code, LocalVariable var){
        appendInstr(new Instruction_var_store(op_code,var,var.index));
    }

    public void _var_store(LocalVariable var){
        // Store counterpart of _var_load, offset from istore.
        _var_store(opc.istore + sc.opc_type_level(var.type),var);
    }
    // here some helper methods

    /** appends to the codes a line number */
    public void appendLineNumber(int line_number) {
        // Each call uses a fresh label holding only the line number, placed in codes before the
        // code that follows it.
        Label l = new Label();
        l.line_number = line_number;
        appendLabel(l);
    }

    /**
     * inserts a instruction to load the "this" variable
     * in the local variables
     */
    public void _this(){
        // Reads codesWriter.method at call time and loads that method's _this variable.
        _var_load(codesWriter.method._this);
    }

    // pushes a null value; _const(Const)
    public void _null(){
        // The cast selects the Const overload; the null Const is passed on to Instruction_const
        // unchanged.
        _const((Const) null);
    }

    public void _pop(String pcode_type) {
        // Category-2 types (long and double in the JVM) fill two stack slots, so they need pop2
        // rather than pop.
        if (sc.isCategory2(pcode_type)) {
            appendInstr(new Instruction_pop(opc.pop2));
        } else {
            appendInstr(new Instruction_pop(opc.pop));
        }
    }

    public void _dup(String pcode_type) {
        // Same rule as _pop: dup2 copies a two-slot value, dup a one-slot one.
        if (sc.isCategory2(pcode_type)) {
            _dup(opc.dup2);
        } else {
            _dup(opc.dup);
        }
    }

    /**
     * Replaces the two operands with an int 0 or 1: a conditional jump to trueLabel, otherwise
     * push 0 and jump to finish; trueLabel pushes 1.
     */
    public void _cmp(String pcode_type,String oper){
        Label trueLabel = new Label();
        Label finish = new Label();
        int op=0;
        pcode_type = sc.pcodeType(pcode_type);
        // Int kinds compare both operands directly with the matching if_icmp opcode.
        if (sc.isInteger(pcode_type)) {
            if (oper.equals("==")) {
                op=opc.if_icmpeq;
            } else if (oper.equals("<=")) {
                op=opc.if_icmple;
            } else if (oper.equals("<")) {
                op=opc.if_icmplt;
            } else if (oper.equals(">=")) {
                op=opc.if_icmpge;
            } else if (oper.equals(">")) {
                op=opc.if_icmpgt;
            } else if (oper.equals("!=")) {
                op=opc.if_icmpne;
            } else {
                CodeException.assertThat(false);
            }
            _if_cmp(op,trueLabel);
        } else if (sc.isObject(pcode_type)) {
            // For references only == gives if_acmpeq; every other operator becomes if_acmpne.
            if (oper.equals("==")) {
                op=opc.if_acmpeq;
            } else {
                op=opc.if_acmpne;
            }
            _if_cmp(op,trueLabel);
        } else {
            // Long, float and double are first reduced to an int -1, 0 or 1 and then tested
            // against zero; e.g. 3L < 5L: lcmp gives -1, iflt jumps, and 1 is pushed.
            _compare(pcode_type); // compares long,float or double

            if (oper.equals("==")) {
                op=opc.ifeq;
            } else if (oper.equals("<=")) {
                op=opc.ifle;
            } else if (oper.equals("<")) {
                op=opc.iflt;
            } else if (oper.equals(">=")) {
                op=opc.ifge;
            } else if (oper.equals(">")) {
                op=opc.ifgt;
            } else if (oper.equals("!=")) {
                op=opc.ifne;
            } else {
                CodeException.assertThat(false);
            }
            _if(op,trueLabel);
        }
        // result is false
        _const(0);
        _goto(finish);
        // result is true
        appendLabel(trueLabel);
        _const(1);

        appendLabel(finish);
    }

    /**
     * Replaces two operands of the given type with an int that is 1, 0 or -1 as the first is
     * greater than, equal to or less than the second, for ordered values.
     */
    public void _compare(String pcode_type){
        pcode_type = sc.pcodeType(pcode_type);
        Label gt = new Label();
        Label lt = new Label();
        Label next = new Label();
        if (sc.isInteger(pcode_type)) {
            // The copy keeps both ints for the second compare; the gt path drops it.
            _dup(opc.dup2);
            // Example 5 and 3: the stack is 5,3,5,3; the copy is compared, and 5>3 jumps to gt
            // with the original 5,3 still on the stack.
            _if_cmp(opc.if_icmpgt,gt);
            // Reached only when not greater; this consumes the original pair, so the lt and equal
            // paths have nothing left to drop.
            _if_cmp(opc.if_icmplt,lt);
            _const(0);
            _goto(next);
            appendLabel(gt);
            // Drops the original pair left below the consumed copy before pushing 1.
            appendInstr(new Instruction_pop(opc.pop2));
            _const(1);
            _goto(next);
            appendLabel(lt);
            _const(-1);
            appendLabel(next);
        } else if (sc.isLong(pcode_type)) {
            _cmp(opc.lcmp);
        } else if (sc.isFloat(pcode_type)) {
            // fcmpl and dcmpl push -1 when either value is NaN.
            _cmp(opc.fcmpl);
        } else if (sc.isDouble(pcode_type)) {
            _cmp(opc.dcmpl);
        } else {
            CodeException.assertThat(false);
        }
    }
}
