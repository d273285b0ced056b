/*
 * Names every JVM instruction by its opcode value and keeps three lookup tables indexed by number:
 * opc_names gives each opcode's mnemonic, opc_types its operand stack effect, and constant_type
 * the name of each constant pool tag. A constant's value is the index into both opcode tables, so
 * iadd = 96 finds "iadd" and "iii" at index 96. Slot 186 has no constant and holds null in both
 * opcode tables, and constant_type is null at tags 0 and 2. Code that looks up a name or a
 * signature must expect null.
 */
package com.tool.classfile;

/**
 * The JVM opcodes by mnemonic, with their names and operand stack signatures, and the names of
 * the constant pool tags.
 */
public class opc	{

	// opcodes; the four that are Java keywords end with '_'

	public static final int nop	=0;
	/**
	 * Opcodes 1 to 20 push a constant; their opc_types slots are all null, so none of them has a
	 * signature in the table.
	 */
	public static final int aconst_null	=1;
	public static final int iconst_m1	=2;
	public static final int iconst_0	=3;
	public static final int iconst_1	=4;
	public static final int iconst_2	=5;
	public static final int iconst_3	=6;
	public static final int iconst_4	=7;
	public static final int iconst_5	=8;
	public static final int lconst_0	=9;
	public static final int lconst_1	=10;
	public static final int fconst_0	=11;
	public static final int fconst_1	=12;
	public static final int fconst_2	=13;
	public static final int dconst_0	=14;
	public static final int dconst_1	=15;
	/**
	 * bipush carries a signed byte operand and sipush a signed short; ldc, ldc_w and ldc2_w load a
	 * constant pool entry.
	 */
	public static final int bipush	=16;
	public static final int sipush	=17;
	public static final int ldc	=18;
	public static final int ldc_w	=19;
	public static final int ldc2_w	=20;
	/**
	 * Signature "i": pushes an int and pops nothing; lload, fload, dload and aload follow with
	 * "j", "f", "d" and "a", where 'j' is long.
	 */
	public static final int iload	=21;
	public static final int lload	=22;
	public static final int fload	=23;
	public static final int dload	=24;
	public static final int aload	=25;
	/**
	 * 26 to 45 are the one-byte forms that name local slots 0 to 3 in the opcode itself, each with
	 * a null signature.
	 */
	public static final int iload_0	=26;
	public static final int iload_1	=27;
	public static final int iload_2	=28;
	public static final int iload_3	=29;
	public static final int lload_0	=30;
	public static final int lload_1	=31;
	public static final int lload_2	=32;
	public static final int lload_3	=33;
	public static final int fload_0	=34;
	public static final int fload_1	=35;
	public static final int fload_2	=36;
	public static final int fload_3	=37;
	public static final int dload_0	=38;
	public static final int dload_1	=39;
	public static final int dload_2	=40;
	public static final int dload_3	=41;
	public static final int aload_0	=42;
	public static final int aload_1	=43;
	public static final int aload_2	=44;
	public static final int aload_3	=45;
	/**
	 * Array loads read "iai": push the element type, pop the array reference and then the int
	 * index on top; baload, caload and saload push 'b', 'c' and 's'.
	 */
	public static final int iaload	=46;
	public static final int laload	=47;
	public static final int faload	=48;
	public static final int daload	=49;
	public static final int aaload	=50;
	public static final int baload	=51;
	public static final int caload	=52;
	public static final int saload	=53;
	/**
	 * Stores read "vi", "vj" and so on: nothing pushed, one value of the listed type popped.
	 */
	public static final int istore	=54;
	public static final int lstore	=55;
	public static final int fstore	=56;
	public static final int dstore	=57;
	public static final int astore	=58;
	/**
	 * 59 to 78 are the short store forms, all null in opc_types.
	 */
	public static final int istore_0	=59;
	public static final int istore_1	=60;
	public static final int istore_2	=61;
	public static final int istore_3	=62;
	public static final int lstore_0	=63;
	public static final int lstore_1	=64;
	public static final int lstore_2	=65;
	public static final int lstore_3	=66;
	public static final int fstore_0	=67;
	public static final int fstore_1	=68;
	public static final int fstore_2	=69;
	public static final int fstore_3	=70;
	public static final int dstore_0	=71;
	public static final int dstore_1	=72;
	public static final int dstore_2	=73;
	public static final int dstore_3	=74;
	public static final int astore_0	=75;
	public static final int astore_1	=76;
	public static final int astore_2	=77;
	public static final int astore_3	=78;
	/**
	 * Array stores read "vaii": push nothing, pop the array, the index and then the value on top.
	 */
	public static final int iastore	=79;
	public static final int lastore	=80;
	public static final int fastore	=81;
	public static final int dastore	=82;
	public static final int aastore	=83;
	public static final int bastore	=84;
	public static final int castore	=85;
	public static final int sastore	=86;
	/**
	 * pop through dup2_x2, 87 to 94, have null signatures.
	 */
	public static final int pop	=87;
	public static final int pop2	=88;
	public static final int dup	=89;
	public static final int dup_x1	=90;
	public static final int dup_x2	=91;
	public static final int dup2	=92;
	public static final int dup2_x1	=93;
	public static final int dup2_x2	=94;
	public static final int swap	=95;
	/**
	 * Arithmetic from 96 to 115 cycles int, long, float, double every four opcodes, with
	 * signatures "iii", "jjj", "fff", "ddd"; for imul = 104, 104 - 96 = 8 and 8 mod 4 = 0 gives
	 * int.
	 */
	public static final int iadd	=96;
	public static final int ladd	=97;
	public static final int fadd	=98;
	public static final int dadd	=99;
	public static final int isub	=100;
	public static final int lsub	=101;
	public static final int fsub	=102;
	public static final int dsub	=103;
	public static final int imul	=104;
	public static final int lmul	=105;
	public static final int fmul	=106;
	public static final int dmul	=107;
	public static final int idiv	=108;
	public static final int ldiv	=109;
	public static final int fdiv	=110;
	public static final int ddiv	=111;
	public static final int irem	=112;
	public static final int lrem	=113;
	public static final int frem	=114;
	public static final int drem	=115;
	/**
	 * Negation pops one value and pushes the same type: "ii", "jj", "ff", "dd".
	 */
	public static final int ineg	=116;
	public static final int lneg	=117;
	public static final int fneg	=118;
	public static final int dneg	=119;
	public static final int ishl	=120;
	/**
	 * Long shifts read "jji": the long lies below and the int shift count is on top.
	 */
	public static final int lshl	=121;
	public static final int ishr	=122;
	public static final int lshr	=123;
	public static final int iushr	=124;
	public static final int lushr	=125;
	public static final int iand	=126;
	public static final int land	=127;
	public static final int ior	=128;
	public static final int lor	=129;
	public static final int ixor	=130;
	public static final int lxor	=131;
	/**
	 * iinc changes a local in place, so its signature is "v" with no stack effect.
	 */
	public static final int iinc	=132;
	/**
	 * Conversions push the target type and pop the source, so i2l is "ji" and d2f is "fd".
	 */
	public static final int i2l	=133;
	public static final int i2f	=134;
	public static final int i2d	=135;
	public static final int l2i	=136;
	public static final int l2f	=137;
	public static final int l2d	=138;
	public static final int f2i	=139;
	public static final int f2l	=140;
	public static final int f2d	=141;
	public static final int d2i	=142;
	public static final int d2l	=143;
	public static final int d2f	=144;
	/**
	 * i2b, i2c and i2s pop an int and push 'b', 'c' and 's'.
	 */
	public static final int i2b	=145;
	public static final int i2c	=146;
	public static final int i2s	=147;
	/**
	 * Comparisons push an int from two operands: lcmp "ijj", fcmpl and fcmpg "iff", dcmpl and
	 * dcmpg "idd".
	 */
	public static final int lcmp	=148;
	public static final int fcmpl	=149;
	public static final int fcmpg	=150;
	public static final int dcmpl	=151;
	public static final int dcmpg	=152;
	/**
	 * ifeq to ifle pop one int ("vi"); the if_icmp branches pop two ints ("vii") and the if_acmp
	 * branches two references ("vaa").
	 */
	public static final int ifeq	=153;
	public static final int ifne	=154;
	public static final int iflt	=155;
	public static final int ifge	=156;
	public static final int ifgt	=157;
	public static final int ifle	=158;
	public static final int if_icmpeq	=159;
	public static final int if_icmpne	=160;
	public static final int if_icmplt	=161;
	public static final int if_icmpge	=162;
	public static final int if_icmpgt	=163;
	public static final int if_icmple	=164;
	public static final int if_acmpeq	=165;
	public static final int if_acmpne	=166;
	/**
	 * opc_names[167] is "goto", so a name read from the table carries no '_'.
	 */
	public static final int goto_	=167;
	/**
	 * jsr pushes a return address, marked 'a'; ret reads a local and pops nothing, so it is "v".
	 */
	public static final int jsr	=168;
	public static final int ret	=169;
	/**
	 * Both switches pop only the int key ("vi").
	 */
	public static final int tableswitch	=170;
	public static final int lookupswitch	=171;
	/**
	 * Returns pop the returned value ("vi", "vj", "vf", "vd", "va"); plain return at 177 is "v".
	 */
	public static final int ireturn	=172;
	public static final int lreturn	=173;
	public static final int freturn	=174;
	public static final int dreturn	=175;
	public static final int areturn	=176;
	public static final int return_	=177;
	/**
	 * Field access and the invoke opcodes, 178 to 185, are null in opc_types, as their stack
	 * effect depends on the referenced descriptor.
	 */
	public static final int getstatic	=178;
	public static final int putstatic	=179;
	public static final int getfield	=180;
	public static final int putfield	=181;
	public static final int invokevirtual	=182;
	public static final int invokespecial	=183;
	public static final int invokestatic	=184;
	public static final int invokeinterface	=185;
	/**
	 * No constant is 186 and opc_names[186] is null, so a lookup by that number finds no name; new
	 * pushes a reference, "a".
	 */
	public static final int new_	=187;
	/**
	 * newarray and anewarray pop an int length and push an array ("ai"); arraylength is the
	 * reverse, "ia".
	 */
	public static final int newarray	=188;
	public static final int anewarray	=189;
	public static final int arraylength	=190;
	/**
	 * athrow, monitorenter and monitorexit pop one reference ("va"); checkcast keeps a reference
	 * ("aa") and instanceof turns it into an int ("ia").
	 */
	public static final int athrow	=191;
	public static final int checkcast	=192;
	public static final int instanceof_	=193;
	public static final int monitorenter	=194;
	public static final int monitorexit	=195;
	/**
	 * wide and multianewarray have null signatures.
	 */
	public static final int wide	=196;
	public static final int multianewarray	=197;
	/**
	 * ifnull and ifnonnull pop one reference ("va").
	 */
	public static final int ifnull	=198;
	public static final int ifnonnull	=199;
	/**
	 * The wide jumps match their short forms: goto_w is "v" and jsr_w is "a".
	 */
	public static final int goto_w	=200;
	public static final int jsr_w	=201;

	/**
	 * Mnemonic of each opcode, indexed by opcode.
	 */
	public static final String[] opc_names	={
		"nop","aconst_null","iconst_m1","iconst_0","iconst_1","iconst_2","iconst_3","iconst_4",
		"iconst_5","lconst_0","lconst_1","fconst_0","fconst_1","fconst_2","dconst_0","dconst_1",
		"bipush","sipush","ldc","ldc_w","ldc2_w","iload","lload","fload",
		"dload","aload","iload_0","iload_1","iload_2","iload_3","lload_0","lload_1",
		"lload_2","lload_3","fload_0","fload_1","fload_2","fload_3","dload_0","dload_1",
		"dload_2","dload_3","aload_0","aload_1","aload_2","aload_3","iaload","laload",
		"faload","daload","aaload","baload","caload","saload","istore","lstore",
		"fstore","dstore","astore","istore_0","istore_1","istore_2","istore_3","lstore_0",
		"lstore_1","lstore_2","lstore_3","fstore_0","fstore_1","fstore_2","fstore_3","dstore_0",
		"dstore_1","dstore_2","dstore_3","astore_0","astore_1","astore_2","astore_3","iastore",
		"lastore","fastore","dastore","aastore","bastore","castore","sastore","pop",
		"pop2","dup","dup_x1","dup_x2","dup2","dup2_x1","dup2_x2","swap",
		"iadd","ladd","fadd","dadd","isub","lsub","fsub","dsub",
		"imul","lmul","fmul","dmul","idiv","ldiv","fdiv","ddiv",
		"irem","lrem","frem","drem","ineg","lneg","fneg","dneg",
		"ishl","lshl","ishr","lshr","iushr","lushr","iand","land",
		"ior","lor","ixor","lxor","iinc","i2l","i2f","i2d",
		"l2i","l2f","l2d","f2i","f2l","f2d","d2i","d2l",
		"d2f","i2b","i2c","i2s","lcmp","fcmpl","fcmpg","dcmpl",
		"dcmpg","ifeq","ifne","iflt","ifge","ifgt","ifle","if_icmpeq",
		"if_icmpne","if_icmplt","if_icmpge","if_icmpgt","if_icmple","if_acmpeq","if_acmpne","goto",
		"jsr","ret","tableswitch","lookupswitch","ireturn","lreturn","freturn","dreturn",
		"areturn","return","getstatic","putstatic","getfield","putfield","invokevirtual","invokespecial",
		"invokestatic","invokeinterface",null,"new","newarray","anewarray","arraylength","athrow",
		"checkcast","instanceof","monitorenter","monitorexit","wide","multianewarray","ifnull","ifnonnull",
		"goto_w","jsr_w"
	};

	/**
	 * Stack signature of each opcode, indexed by opcode: the first letter is the type pushed ('v' for
	 * none), the letters after it the types popped, the last one from the top of the stack, as
	 * sc.op_type reads them. Null where the instruction class checks the stack itself, and for the
	 * short load and store forms and wide, which no instruction carries as its opcode.
	 */
	public static final String[] opc_types	={
		"v",null,null,null,null,null,null,null,
		null,null,null,null,null,null,null,null,
		null,null,null,null,null,"i","j","f",
		"d","a",null,null,null,null,null,null,
		null,null,null,null,null,null,null,null,
		null,null,null,null,null,null,"iai","jai",
		"fai","dai","aai","bai","cai","sai","vi","vj",
		"vf","vd","va",null,null,null,null,null,
		null,null,null,null,null,null,null,null,
		null,null,null,null,null,null,null,"vaii",
		"vaij","vaif","vaid","vaia","vaib","vaic","vais",null,
		null,null,null,null,null,null,null,"v",
		"iii","jjj","fff","ddd","iii","jjj","fff","ddd",
		"iii","jjj","fff","ddd","iii","jjj","fff","ddd",
		"iii","jjj","fff","ddd","ii","jj","ff","dd",
		"iii","jji","iii","jji","iii","jji","iii","jjj",
		"iii","jjj","iii","jjj","v","ji","fi","di",
		"ij","fj","dj","if","jf","df","id","jd",
		"fd","bi","ci","si","ijj","iff","iff","idd",
		"idd","vi","vi","vi","vi","vi","vi","vii",
		"vii","vii","vii","vii","vii","vaa","vaa","v",
		"a","v","vi","vi","vi","vj","vf","vd",
		"va","v",null,null,null,null,null,null,
		null,null,null,"a","ai","ai","ia","va",
		"aa","ia","va","va",null,null,"va","va",
		"v","a"
	};

	/**
	 * Name of each constant pool tag, indexed by tag.
	 */
	public static final String[] constant_type	={
		null,"Utf8",null,"Integer","Float","Long","Double","Class","String",
		"Fieldref","Methodref","InterfaceMethodref","NameAndType"
	};
}
