/*
 * An array element load; its opcode, from iaload to saload, is kept by Instruction_op.
 */
package com.tool.classfile.pcodes;

public class Instruction_array_load extends Instruction_op {
    public Instruction_array_load( int op_code ) {
	super( op_code );
    }

}
