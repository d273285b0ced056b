/*
 * Converts between JVM type strings (descriptors such as "I", "[J", "Ljava/lang/String;"),
 * slash-separated internal class names and Java source spellings, and checks operand types for
 * code that generates bytecode. Type strings pass through pcodeType, which folds the small
 * integral types to int, before isType, matchNumber and opc_type_level compare them. matchNumber
 * and matchBitwise pick the result type of a binary operator, and opc_math_base picks its int-form
 * opcode. A reflection section turns Class, Method, Constructor and Field objects, or dotted text
 * names, into descriptors and MethodRef/FieldRef values. Every member is static, and the fields
 * are all static final.
 */
package com.tool.classfile;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * Besides real descriptors, the type strings handled here include the pseudo-types NUMBER, VALUE,
 * NULL and UNKNOWN, which only the checks in this class give meaning to.
 */
public class sc	{
	
	// attribute names
		
	public static final String CODE			="Code";
	public static final String CONSTANTVALUE	="ConstantValue";
	public static final String EXCEPTIONS	="Exceptions";
	
	public static final String SOURCEFILE	="SourceFile";
	public static final String SOURCEDIR	="SourceDir";
	public static final String LINENUMBERTABLE="LineNumberTable";
	public static final String LOCALVARIABLETABLE="LocalVariableTable";
	public static final String DEPRECATED	="Deprecated";
	public static final String INNERCLASSES	="InnerClasses";
	public static final String SYNTHETIC	="Synthetic";
	
	/**
	 * Method names and the no-argument void descriptor used when naming instance constructors and
	 * static initializers.
	 */
	public static final String CONSTRUCTOR	="<init>";
	public static final String CONSTRUCTOR_DEFAULT	="()V";
	public static final String CLASS_INIT	="<clinit>";
	
	// operator
	
	public static final String AND	="&&";
	public static final String OR	="||";
	public static final String NOT	="!";
	
	public static final String BITAND	="&";
	public static final String BITOR	="|";
	public static final String BITXOR	="^";
	public static final String BITNOT	="~";
	/**
	 * BIT_OPER and MATH_OPER are sets of single characters searched by validOperator, so
	 * multi-character operators such as "<<" or "&&" never match either set.
	 */
	public static final String BIT_OPER	="&|^";
	
	public static final String ADD	="+";
	public static final String SUB	="-";
	public static final String MUL	="*";
	public static final String DIV	="/";
	public static final String MOD	="%";
	public static final String MATH_OPER	="+-*/%";
	
	public static final String LSHIFT	="<<";
	public static final String RSHIFT	=">>";
	public static final String LRSHIFT	=">>>";
	
	public static final String GT	=">";
	public static final String GE	=">=";
	public static final String LT	="<";
	public static final String LE	="<=";
	public static final String NE	="!=";
	public static final String EQ	="==";
	
	/**
	 * Pseudo-type that isType accepts for any numeric type. Being one character long, isObject
	 * treats it as primitive.
	 */
	public static final String NUMBER	="N";
	// types
	
	public static final String ARRAY	="[";
	
	public static final String BOOL	="Z";
	public static final String BYTE	="B";
	public static final String CHAR	="C";
	public static final String SHORT	="S";
	public static final String INT	="I";
	public static final String LONG	="J";
	public static final String FLOAT	="F";
	public static final String DOUBLE	="D";
	public static final String VOID	="V";

	public static final String STRING	="Ljava/lang/String;";
	public static final String CLASS 	="Ljava/lang/Class;";
	public static final String OBJECT	="Ljava/lang/Object;";
	
	public static final String C_STRING	="java/lang/String";
	public static final String C_CLASS 	="java/lang/Class";
	public static final String C_OBJECT	="java/lang/Object";
	
	/**
	 * VALUE stands for any non-void type in isType. UNKNOWN matches only itself there. NULL counts
	 * as an object type through isNull.
	 */
	public static final String VALUE	="VALUE";
	public static final String UNKNOWN	="UNKNOWN";	
	public static final String NULL		="NULL";
	
	/**
	 * Strips exactly one leading '[', so "[[I" gives "[I". A non-array type is returned unchanged
	 * rather than rejected, unlike arrayType.
	 */
	public static final String componentType(String type)	{
		if(!type.startsWith(ARRAY))	return type;
		return type.substring(1);
	}
	
	/**
	 * Both sides are folded first, so isType("B","I") is true. The pseudo-type tests must run
	 * before the object test: "VALUE" and "UNKNOWN" are longer than one character and would
	 * otherwise pass isObject. Any two object types match, since no class hierarchy is consulted,
	 * so isType("Ljava/lang/String;","Ljava/lang/Integer;") is true. isType("J","N") is true
	 * through isNumber. "V" matches itself only through the equality check, before the void test.
	 */
	public static final boolean isType(String fromType,String toType)	{
		fromType=pcodeType(fromType);
		toType=pcodeType(toType);
		if (fromType.equals(toType))	return true;
		if (fromType.equals(UNKNOWN)||toType.equals(UNKNOWN))		return false;
		if (isVoid(fromType))	return false;
		
		if (toType.equals(VALUE))	return isValue(fromType);
		if (fromType.equals(VALUE))	return isValue(toType);
		if (toType.equals(NUMBER))	return isNumber(fromType);
		if (fromType.equals(NUMBER))	return isNumber(toType);
		
		if (isObject(toType))	{
			return isObject(fromType);
		}		
		return false;
	}
	
	/**
	 * Throws CodeException naming both types when isType rejects the pair, and otherwise returns
	 * normally.
	 */
	public static final void checkType(String fromType,String toType)	{
		if (!isType(fromType,toType))	throw new CodeException("'"+fromType+"' is invalided,'"+toType+"' is required.");
	}

	/**
	 * Plain negation of isObject, so "V" and the pseudo-type "N" also count as primitive.
	 */
	public static final boolean isPrimitive(String type)	{
		return !isObject(type);
	}
	
	/**
	 * Only long and double are excluded. Object types, void and the pseudo-types all count as
	 * category 1, the JVM's single-slot values.
	 */
	public static final boolean isCategory1(String type)	{
		return !isLong(type)&&!isDouble(type);
	} 
	
	public static final boolean isCategory2(String type)	{
		return isLong(type)||isDouble(type);
	}
	
	/**
	 * Any single-character type except "V" counts, including boolean "Z" and the pseudo-type "N".
	 */
	public static final boolean isNumber(String type)	{
		return !isObject(type)&&!isVoid(type);
	}
	
	public static final boolean isNull(String type)	{
		return type.equals(NULL);
	}

	/**
	 * Looks only at the first character, so an empty string throws
	 * StringIndexOutOfBoundsException.
	 */
	public static final boolean isArray(String type)	{
		return type.charAt(0)=='[';
	}
	
	/**
	 * Unlike componentType, a non-array argument fails the assertion instead of being returned
	 * unchanged.
	 */
	public static final String arrayType(String type)	{
		CodeException.assertThat(isArray(type));
		return type.substring(1);
	}
	
	public static final boolean isByte(String type)	{
		return type.equals(BYTE);
	}
	
	/**
	 * Checks the descriptor letters directly without folding, so "S" or "B" return false here.
	 */
	public static final boolean isIntOrLong(String type)	{
		return isInteger(type)||isLong(type);
	}
	
	public static final boolean isVoid(String type)	{
		return type.equals(VOID);
	}

	/**
	 * True for object types as well as primitives. Only "V" is excluded.
	 */
	public static final boolean isValue(String type)	{
		return !isVoid(type);
	}
	
	public static final boolean isBoolean(String type)	{
		return type.equals(BOOL);	
	}
	
	public static final boolean isChar(String type)	{
		return type.equals(CHAR);	
	}
	
	public static final boolean isShort(String type)	{
		return type.equals(SHORT);	
	}
	
	public static final boolean isInteger(String type)	{
		return type.equals(INT);	
	}
	
	public static final boolean isLong(String type)	{
		return type.equals(LONG);	
	}	
	
	public static final boolean isFloat(String type)	{
		return type.equals(FLOAT);	
	}
	
	public static final boolean isDouble(String type)	{
		return type.equals(DOUBLE);
	}
	
	public static final boolean isString(String type)	{
		return type.equals(STRING);
	}
	
	/**
	 * Any string longer than one character counts, so descriptors, internal names such as
	 * "java/lang/Object", and "VALUE" or "UNKNOWN" all pass. The isArray clause covers the bare
	 * "[" used as ARRAY. Single letters such as "I", "V" or "N" do not pass.
	 */
	public static final boolean isObject(String type)	{
		return isNull(type)||	type.length()>1||isArray(type);
	}
	
	/**
	 * "java.lang.String" becomes "Ljava/lang/String;". Descriptors and array types pass through
	 * untouched. So does any one-character name, because isPrimitive treats every such string as
	 * primitive.
	 */
	public static final String classType(String name)	{

		if (	name.startsWith("L")&&name.endsWith(";"))	return name;

		if (	name.startsWith("["))		return name;

		if (isPrimitive(name)) return name;
		
		return "L"+name.replace('.','/')+";";
		
	}
	
	/**
	 * String.class gives "java/lang/String". Arrays and primitives use their descriptor, so
	 * int[].class gives "[I" and int.class gives "I".
	 */
	public static final String className(Class cls)	{
		
		if (cls.isArray()||	cls.isPrimitive())	return classDescriptor(cls);
		return cls.getName().replace('.','/');
		
	}
	
	/**
	 * "Ljava/lang/String;" and "java.lang.String" both give "java/lang/String". Any other input
	 * only has its dots replaced by slashes.
	 */
	public static final String className(String name)	{
		
		if (	name.startsWith("L")&&name.endsWith(";"))	
			return name.substring(1,name.length()-1);

		return name.replace('.','/');
		
	}
	
	/**
	 * Maps source spellings to descriptors, peeling one "[]" per recursive call. For example,
	 * "int[][]" becomes "[" + "[" + "I" = "[[I", and "java.util.List" becomes "Ljava/util/List;".
	 */
	public static final String classDescriptor(String name)	{
		
		if (name.equals("boolean"))	return BOOL;
		
		if (name.equals("byte"))	return BYTE;
		
		if (name.equals("char"))	return CHAR;
		
		if (name.equals("short"))	return SHORT;
		
		if (name.equals("int"))	return INT;
		
		if (name.equals("long"))	return LONG;
		
		if (name.equals("float"))	return FLOAT;
		
		if (name.equals("double"))	return DOUBLE;
		
		if (name.equals("void"))	return VOID;
		
		if (name.endsWith("[]"))	
			return ARRAY+classDescriptor(name.substring(0,name.length()-2));
			
		return "L"+name.replace('.','/')+";";
		
	}	
	/**
	 * Arrays recurse on the component type, so String[].class gives "[Ljava/lang/String;". The
	 * final "V" is reached only for void.class, because it is the one primitive Class not tested
	 * above.
	 */
	public static final String classDescriptor(Class cls)	{
		
		if (cls.isArray())	return "["+classDescriptor(cls.getComponentType());
		
		if (!cls.isPrimitive()) return "L"+cls.getName().replace('.','/')+";";
		
		if (cls.equals(boolean.class)) return "Z";
		
		if (cls.equals(byte.class)) return "B";

		if (cls.equals(char.class)) return "C";
		
		if (cls.equals(short.class)) return "S";
			
		if (cls.equals(int.class)) return INT;

		if (cls.equals(long.class)) return "J";			

		if (cls.equals(float.class)) return "F";

		if (cls.equals(double.class)) return "D";			

		return "V";			
		
	}	
	public static final String fieldDescriptor(Field fld)	{
		return classDescriptor(fld.getType());
	}
	
	/**
	 * Concatenates the parameter descriptors between parentheses and then the return descriptor.
	 * For example, int f(String, long[]) gives "(Ljava/lang/String;[J)I".
	 */
	private static String methodDescriptor(Class returnType,Class[] parameters)	{
		StringBuffer sb=new StringBuffer();
		sb.append("(");
		for(int i=0;i<parameters.length;i++)	{
			sb.append(classDescriptor(parameters[i]));
		}
		sb.append(")");
		sb.append(classDescriptor(returnType));	
		return sb.toString();
	}
	
	public static final String methodDescriptor(Method md)	{
		return methodDescriptor(md.getReturnType(),md.getParameterTypes());
	}
	
	/**
	 * Constructors have no return type of their own, so void.class supplies the trailing "V".
	 */
	public static final String constructorDesriptor(Constructor c)	{
		return methodDescriptor(void.class,c.getParameterTypes());
	}

	
	/**
	 * Takes everything after the first ')', so "(IJ)Ljava/lang/String;" gives
	 * "Ljava/lang/String;".
	 */
	public static final String methodReturnType(String descriptor)	{
		int index=descriptor.indexOf(')');
		return descriptor.substring(index+1);
	}	
	
	// length of the parameter descriptor starting at startIndex, 0 at the closing ')'
	private static int nextParameter(String descriptor,int startIndex)	{
		// Each '[' adds one and recurses on the next character, so "[[I" measures 3, and
		// "Ljava/lang/String;" measures up to and including its ';'. The descriptor must contain
		// ')' after startIndex, or charAt runs past the end.
		int c=descriptor.charAt(startIndex);
		switch(c)	{
		case ')':
				return 0;
		case '[':		
				return 1+nextParameter(descriptor,startIndex+1);
		case 'L':
				int end=descriptor.indexOf(';',startIndex);
				return end-startIndex+1;
		}
		return 1;		
	}
	
	/**
	 * Starts just after '(' and cuts one parameter per nextParameter length until it reports 0 at
	 * ')'. For example, "(I[Ljava/lang/String;J)V" yields "I", "[Ljava/lang/String;" and "J",
	 * while "()V" yields an empty array.
	 */
	public static final String[] methodParameters(String descriptor)	{
		Vector v=new Vector();
		int index=descriptor.indexOf('(')+1;
		while(true)	{
			int len=nextParameter(descriptor,index);
			if (len==0) break;
			v.addElement(descriptor.substring(index,index+len));
			index+=len;
		}
		String[] ps=new String[v.size()];
		v.copyInto(ps);
		return ps;
	}
	
	/**
	 * Escapes the characters that cannot appear raw inside a Java string or char literal, so a"b
	 * becomes a\"b and a newline becomes \n. Every other character is copied as is.
	 */
	public static final String sourceString(String s)	{
		StringBuffer sb=new StringBuffer();
		for(int i=0;i<s.length();i++)	{
			int c=s.charAt(i);
			switch(c)	{
				case '\"' : sb.append("\\\"");
					break;
				case '\'' : sb.append("\\\'");
					break;
				case '\\' : sb.append("\\\\");
					break;
				case '\n' : sb.append("\\n");
					break;
				case '\r' : sb.append("\\r");
					break;
				case '\t' : sb.append("\\t");
					break;
				default : sb.append((char)c);
			}
		}
		return sb.toString();
	}

	/**
	 * Arrays recurse on the component type, so the "java.lang." prefix is stripped from the
	 * element name. For example, "[Ljava/lang/String;" gives "String[]", while "Ljava/util/List;"
	 * keeps its package as "java.util.List".
	 */
	public static final String javaClassName(String name)	{
		if (name.startsWith(ARRAY))	return javaClassName(name.substring(1))+"[]";
		name=javaClassName0(name);
		if (name.startsWith("java.lang."))	name=name.substring(10);
		return name;
	}
	
	public static final String javaClassName0(String name)	{
		if (name.startsWith(ARRAY))	return javaClassName0(name.substring(1))+"[]";
		// One-character types go through javaType, so "I" becomes "int".
		if (isPrimitive(name))	return javaType(name); 
		if (	name.startsWith("L")&&name.endsWith(";"))	name=name.substring(1,name.length()-1);
		return name.replace('/','.');
	}
	
	/**
	 * Drops everything up to the last dot of the dotted name, so "Ljava/util/Map$Entry;" gives
	 * "Map$Entry". The bare "[" is excluded from the array branch and falls through to javaType0,
	 * which names it "array".
	 */
	public static final String javaShortType(String type) {
		
		if (isArray(type)&&!type.equals(ARRAY))	return javaShortType(arrayType(type))+"[]";
		
		type=javaType0(type);
		int i=type.lastIndexOf('.');
		if (i>0)	type=type.substring(i+1);
		
		return type;
	}
	
	/**
	 * Same as javaType0, but drops a leading "java.lang." so that "Ljava/lang/Object;" prints as
	 * "Object".
	 */
	public static final String javaType(String type)	 {
		
		if (isArray(type)&&!type.equals(ARRAY))	return javaType(arrayType(type))+"[]";
		
		type=javaType0(type);
		
		if (type.startsWith("java.lang."))	type=type.substring(10);
		
		return type;
	}
	
	/**
	 * Keeps the full dotted name, so "Ljava/lang/String;" gives "java.lang.String". The
	 * pseudo-types "[" and "N" get the readable names "array" and "number".
	 */
	public static final String javaType0(String type)	{
		
		if (isArray(type)&&!type.equals(ARRAY))	return javaType0(arrayType(type))+"[]";
		
		if (isVoid(type))	return "void";
		if (isBoolean(type))	return "boolean";
		if (isByte(type))	return "byte";
		if (isChar(type))	return "char";	
		if (isShort(type))	return "short";
		if (isInteger(type))	return "int";
		if (isLong(type))	return "long";
		if (isFloat(type))	return "float";
		if (isDouble(type))	return "double";
		if (type.equals(ARRAY))	return "array";
		if (type.equals(NUMBER))	return "number";

		if (	type.startsWith("L")&&type.endsWith(";"))	type=type.substring(1,type.length()-1);
		
		type=type.replace('/','.');
		
		return type;
	}
	
	/**
	 * For arrays, the leading '[' characters are counted and a zero-length array of that many
	 * dimensions is built just to read its class. For example, "[[I" gives dims=2 and a new
	 * int[0][0], whose class is int[][].class.
	 */
	public static final Class javaClass(String type) throws ClassNotFoundException {
		if (isArray(type))	{
			int dims=0;
			for(int i=0;i<type.length()&&type.charAt(i)=='[';i++,dims++);
			int[] dim=new int[dims];
			return Array.newInstance(javaClass(type.substring(dims)),dim).getClass();
		}		
		// Object names go through javaType0, which keeps the full name that Class.forName needs.
		if (isObject(type))	return Class.forName(javaType0(type));
		
		if (isBoolean(type))	return boolean.class;	
		if (isByte(type))	return byte.class;
		if (isChar(type))	return char.class;	
		if (isShort(type))	return short.class;
		if (isInteger(type))	return int.class;
		if (isLong(type))	return long.class;
		if (isFloat(type))	return float.class;
		if (isDouble(type))	return double.class;
		if (isVoid(type))	return void.class;
		
		// Reached for one-character strings that are not descriptor letters, such as "N", which
		// throws with the message "number".
		throw new ClassNotFoundException(javaType(type));
	}
	
	/**
	 * Ranks types by width: boolean 0; byte, char and short 1; int 2; long 3; float 4; anything
	 * else 5, which includes double.
	 */
	private static final int getNumberLevel(String type)	{
		if (isBoolean(type))		return 0;
		if (isByte(type)||isChar(type)||isShort(type))	return 1;
		if (isInteger(type))	return 2;
		if (isLong(type))		return 3;
		if (isFloat(type))	return 4;
		return 5;
	}
	
	/**
	 * The recursive swap makes level1 the lower rank. Traces: ("I","J") ranks 2,3 and gives "J";
	 * ("B","S") share rank 1 and give "I"; ("J","F") ranks 3,4 and give "D"; ("I","F") gives "F".
	 * Identical types return themselves before ranking, so ("B","B") stays "B".
	 */
	public static final String matchNumber(String type1,String type2)	{
		if (type1.equals(type2))	return type1;
		int level1=getNumberLevel(type1);
		int level2=getNumberLevel(type2);
		if (level1>level2)	return matchNumber(type2,type1);
		
		if (level1==level2)	return INT;
		
		if (level2<=3)	return type2;
		
		if (level2==5)	return DOUBLE;
		
		if (level1==3)	return DOUBLE;
		
		return FLOAT;
		
	}
	
	/**
	 * Only long widens the result; any other pair, including ("B","S"), gives int.
	 */
	public static final String matchBitwise(String type1,String type2)	{
		if (isLong(type1)||isLong(type2))	return LONG;
		return INT;
	}
	
	/**
	 * Counts leading '[' only, so "[[I" gives 2, and "I" or an empty string gives 0.
	 */
	public static final int arrayDims(String type)	{
		int dims=0;
		for(int i=0;i<type.length()&&type.charAt(i)=='[';i++,dims++);
		return dims;
	}
	
	/**
	 * Folds boolean, byte, char and short into "I", matching the JVM's use of int for these on the
	 * operand stack. All other types are returned unchanged.
	 */
	public static final String pcodeType(String type)	{
		return (isBoolean(type)||isByte(type)||isChar(type)||isShort(type)||isInteger(type))?INT:type;
	}
	
	/**
	 * The operator must be exactly one character found in the category string, so "+" passes,
	 * while "<<" and "" fail.
	 */
	private static boolean validOperator(String operator,String category)	{
		return operator.length()==1&&category.indexOf(operator.charAt(0))>=0;
	}

	public static final boolean validMathOper(String operator)	{
		return validOperator(operator,MATH_OPER);
	}
	
	public static final boolean validBitOper(String operator)	{
		return validOperator(operator,BIT_OPER);
	}
	
	public static final boolean validMathOrBit(String operator)	{
		return validMathOper(operator)||validBitOper(operator);
	}
	
	/**
	 * Object types allow only == and !=. Void allows nothing. Every other type, including boolean
	 * and the pseudo-types of length one, allows all six comparisons.
	 */
	public static final boolean validComOper(String operator,String type)	{
		if (isObject(type))	return	operator.equals(EQ)||operator.equals(NE);
		if (isVoid(type))	return	false;
		return operator.equals(EQ)||operator.equals(NE)||
			operator.equals(GT)||operator.equals(GE)||
			operator.equals(LT)||operator.equals(LE);
	}
	
	/**
	 * After folding, int ranks 0, long 1, float 2 and double 3. Object, void and any other type
	 * rank 4.
	 */
	public static int opc_type_level(String type) {
		type=pcodeType(type);
		if (isInteger(type))	return 0;
		if (isLong(type))	return 1;
		if (isFloat(type))	return 2;
		if (isDouble(type))	return 3;
		return 4;
	}

	/**
	 * Returns the int form of the opcode for the five arithmetic and three bitwise operators.
	 * Shifts, comparisons and logical operators throw CodeException.
	 */
	public static int opc_math_base(String oper) {
		if (oper.equals(ADD))	return	opc.iadd;		
		if (oper.equals(SUB))	return	opc.isub;
		if (oper.equals(MUL))	return	opc.imul;
		if (oper.equals(DIV))	return	opc.idiv;
		if (oper.equals(MOD))	return	opc.irem;
		if (oper.equals(BITAND))	return	opc.iand;
		if (oper.equals(BITOR))	return	opc.ior;
		if (oper.equals(BITXOR))	return	opc.ixor;
		throw new CodeException("invalid operator '"+oper+"'");
	}
	
	/**
	 * Searches public methods first, including inherited ones, and then every method declared on
	 * cls itself. A match needs the name and the full descriptor, so the return type must match
	 * too.
	 */
	public static final Method findMethod(Class cls,String name,String descriptor)	{

		
		Method[] mds=cls.getMethods();
		for(int i=0;i<mds.length;i++)	{
			if (mds[i].getName().equals(name)&&descriptor.equals(methodDescriptor(mds[i]))) return mds[i];
		}

		mds=cls.getDeclaredMethods();
		for(int i=0;i<mds.length;i++)	{
			if (mds[i].getName().equals(name)&&descriptor.equals(methodDescriptor(mds[i]))) return mds[i];
		}
		
		throw new CodeException("method not found "+name+descriptor);
	}
	
	/**
	 * The cast to List selects the List overload. Without it, overload resolution would pick this
	 * more specific Vector version again and recurse without end.
	 */
	public static final Object[] toArray(Class type,Vector v)	{
		return toArray(type,(List)v);
	}
	
	/**
	 * Builds an array of the requested element type and size for toArray to fill. type must be a
	 * reference type, because a primitive element type yields an array that cannot be cast to
	 * Object[].
	 */
	public static final Object[] toArray(Class type,List v)	{
		Object[] ar=(Object[])Array.newInstance(type,v.size());
		v.toArray(ar);
		return ar;
	}

	/**
	 * Drains the enumeration, so it is consumed after the call.
	 */
	public static final Object[] toArray(Class type,Enumeration e)	{
		Vector v=new Vector();
		while(e.hasMoreElements()) v.addElement(e.nextElement());
		return sc.toArray(type,v);
	}
	
	/**
	 * Maps the letters v, i, j, f, d, a, s, c and b to descriptors, where 'a' gives the Object
	 * descriptor, and maps 'x' to the VALUE pseudo-type. Any other letter, such as 'z', throws
	 * "unknown type 'z'".
	 */
	public static final String op_type(int c)	{
		switch(c)	{
			case 'v' : return VOID;
			case 'i' : return INT;
			case 'j' : return LONG;
			case 'f' : return FLOAT;
			case 'd' : return DOUBLE;
			case 'a' : return OBJECT;

			case 's' : return SHORT;
			case 'c' : return CHAR;
			case 'b' : return BYTE;		
			case 'x' : return VALUE;
		}
		throw new CodeException("unknown type '"+(char)c+"'");
	}
	
	/**
	 * Accepts source spellings: primitive keywords, "[]" suffixes resolved recursively ("int[]"
	 * gives int[].class), short java.lang names and fully qualified names.
	 */
	public static final Class getJavaClass(String name) throws Exception	{

		Class cls=null;	
		if (name.equals("boolean"))	return boolean.class;
		if (name.equals("byte"))	return byte.class;
		if (name.equals("char"))	return char.class;
		if (name.equals("short"))	return short.class;
		if (name.equals("int"))	return int.class;
		if (name.equals("long"))	return long.class;
		if (name.equals("float"))	return float.class;
		if (name.equals("double"))	return double.class;
		if (name.equals("void"))	return void.class;
		
		if (name.endsWith("[]"))	return Array.newInstance(getJavaClass(name.substring(0,name.length()-2)),0).getClass();
		try	{
			// Trying the "java.lang." prefix first lets "String" resolve. For "java.util.List"
			// this first lookup fails and the catch retries with the name as given. If that also
			// fails, the exception propagates.
			cls=Class.forName("java.lang."+name);	
		}	catch(Exception e)	{
			cls=Class.forName(name);
		}
		return cls;		
	}
	
	/**
	 * Parses "Class.method(type, type)". For "java.lang.Math.max(int, int)", the name before '('
	 * splits at its last dot into "java.lang.Math" and "max". The trailing ')' is cut off, leaving
	 * "int, int". A comma is appended so that the loop ends every parameter at a comma, giving
	 * int.class twice. Public methods, including inherited ones, are tried before declared ones.
	 */
	public static final Method javaMethodByName(String fullname) throws Exception	{
		int index=fullname.indexOf('(');
		String name=fullname.substring(0,index);
		fullname=fullname.substring(index+1);
		index=name.lastIndexOf('.');
		String className=name.substring(0,index); 
		String methodName=name.substring(index+1);
		Class cls=getJavaClass(className);
		fullname=fullname.substring(0,fullname.length()-1).trim();
		Vector ps=new Vector();
		if (fullname.length()>0)	{
			fullname=fullname+",";
			while(fullname.length()>0)	{	
				index=fullname.indexOf(',');
				ps.addElement(getJavaClass(fullname.substring(0,index).trim()));
				fullname=fullname.substring(index+1).trim();
			}
		}
		Class[] args=(Class[])sc.toArray(Class.class,ps);
		try	{
			return cls.getMethod(methodName,args);
		}	catch(Exception e)	{
			return cls.getDeclaredMethod(methodName,args);
		}
	}
	
	/**
	 * Resolves the method through javaMethodByName and wraps it in a MethodRef, so the same name
	 * format and lookup order apply.
	 */
	public static final MethodRef javaMethod(String fullname) throws Exception	{
		return new MethodRef(javaMethodByName(fullname)); 
	}
	
	/**
	 * Splits at the last dot, so "System.out" resolves java.lang.System through getJavaClass and
	 * then its field out. Public fields, including inherited ones, are tried before declared ones.
	 */
	public static final FieldRef javaField(String fullname) throws Exception	{
		int index=fullname.lastIndexOf('.');
		CodeException.assertThat(index>0);
		String className=fullname.substring(0,index);
		String fieldName=fullname.substring(index+1);
		Class cls=getJavaClass(className);
		Field fld=null;
		try	{
			fld=cls.getField(fieldName);
		}	catch(Exception e)	{
			fld=cls.getDeclaredField(fieldName);
		}
		return new FieldRef(fld);
	}

	public static final int INVOKE_VIRTUAL	=0;
	public static final int INVOKE_SPECIAL	=1;
	public static final int INVOKE_INTERFACE	=2;
	
	/**
	 * Reference to Object's no-argument constructor, built from the internal name, "<init>" and
	 * "()V".
	 */
	public static final MethodRef OBJECT_CONSTRUCTOR_METHOD=new MethodRef(C_OBJECT,CONSTRUCTOR,"()V");
	
	/**
	 * class_ constants hold slash-separated internal names, and type_ constants hold the matching
	 * "L...;" descriptors.
	 */
	public static final String class_Object	="java/lang/Object";
	public static final String type_Object	="Ljava/lang/Object;";
	public static final String class_Class	="java/lang/Class";
	public static final String type_Class	="Ljava/lang/Class;";
	public static final String class_String	="java/lang/String";
	public static final String type_String	="Ljava/lang/String;";
	public static final String class_Exception	="java/lang/Exception";
	public static final String type_Exception	="Ljava/lang/Exception;";
	
	public static final String class_Boolean	="java/lang/Boolean";
	public static final String class_Character	="java/lang/Character";
	public static final String class_Byte	="java/lang/Byte";
	public static final String class_Short	="java/lang/Short";
	public static final String class_Integer	="java/lang/Integer";
	public static final String class_Long	="java/lang/Long";
	public static final String class_Float	="java/lang/Float";
	public static final String class_Double	="java/lang/Double";
	public static final String class_Number	="java/lang/Number";
	public static final String class_Void	="java/lang/Void";
	
	public static final String type_Boolean	="Ljava/lang/Boolean;";
	public static final String type_Charcter	="Ljava/lang/Character;";
	public static final String type_Byte	="Ljava/lang/Byte;";
	public static final String type_Short	="Ljava/lang/Short;";
	public static final String type_Integer	="Ljava/lang/Integer;";
	public static final String type_Long	="Ljava/lang/Long;";
	public static final String type_Float	="Ljava/lang/Float;";
	public static final String type_Double	="Ljava/lang/Double;";
	public static final String type_Number	="Ljava/lang/Number;";
	public static final String type_Void	="Ljava/lang/Void;";
	
	/**
	 * Builds a source-like header such as "public static int max(int a, int b)". When no flags
	 * remain, Modifier.toString gives "" and the leading space is removed by trim.
	 */
	public static final String methodShortName(MethodDefinition md)	{
		// leave out the 0x10 and 0x20 flag bits
		int f=md.access_flags&(~0x30);		
		StringBuffer sb=new StringBuffer();
		sb.append(Modifier.toString(f)+" "+javaShortType(md.type)+" "+md.name+"(");
		for(int i=0;i<md.args.length;i++)	{
			if (i>0) sb.append(", ");
			sb.append(javaShortType(md.args[i].type)+" "+md.args[i].name);
		}
		sb.append(")");	
		return sb.toString().trim();
	}
	
	public static final String methodShortName(MethodRef ref,String thisClass)	{
		StringBuffer sb=new StringBuffer();
		if (thisClass!=null&&thisClass.equals(ref.className))		{
			sb.append("this.");
		}	else	{
			sb.append(javaClassName(ref.className)+".");
		}
		sb.append(ref.name+"(");
		for(int i=0;i<ref.parameterTypes.length;i++)	{
			if (i>0) sb.append(", ");
			sb.append(javaShortType(ref.parameterTypes[i]));
		}
		sb.append(")");	
		return sb.toString();		
	}
	
	public static final String methodShortName(MethodRef ref)	{
		return methodShortName(ref,null);
	}
	
	/**
	 * Produces a declaration such as "private int count" from the field's flags, type and name.
	 */
	public static final String methodShortName(FieldDefinition fd)	{
		// leave out the 0x10 and 0x20 flag bits
		int f=fd.access_flags&(~0x30);		
		String s=Modifier.toString(f)+" "+javaShortType(fd.type)+" "+fd.name;
		return s.trim();
	}
	
	/**
	 * Looks at fields declared on cls first, with any access, and then public fields including
	 * inherited ones. This is the reverse of javaField's order. If both lookups fail, the stack
	 * trace is printed and a CodeException names the class and field.
	 */
	public static final FieldRef field(Class cls,String name)	{
		Field fld=null;
		try	{
			fld=cls.getDeclaredField(name);
		}	catch(Exception e)	{
		}
		try	{
			if (fld==null) fld=cls.getField(name);
			return new FieldRef(fld);
		}	catch(Exception e)	{
			e.printStackTrace();
			throw new CodeException(e.getMessage()+" "+cls.getName()+"."+name);
		}
	}
	
	/**
	 * Same order as field: declared methods of cls first, then public methods including inherited
	 * ones. A failure is printed and rethrown as CodeException.
	 */
	public static final MethodRef method(Class cls,String name,Class[] args)	{
		Method md=null;
		try	{
			md=cls.getDeclaredMethod(name,args);
		}	catch(Exception e)	{
		}
		try	{
			if (md==null) md=cls.getMethod(name,args);
			return new MethodRef(md);		
		}	catch(Exception e)	{
			e.printStackTrace();
			throw new CodeException(e.getMessage());
		}
	}
	
	/**
	 * The fixed-arity overloads below only pack their Class arguments into an array for the array
	 * form.
	 */
	public static final MethodRef method(Class cls,String name)	{
		return method(cls,name,new Class[0]);
	}
		
	public static final MethodRef method(Class cls,String name,Class argType1)	{
		Class[] argTypes={argType1};
		return method(cls,name,argTypes);
	}
		
	public static final MethodRef method(Class cls,String name,Class argType1,Class argType2)	{
		Class[] argTypes={argType1,argType2};
		return method(cls,name,argTypes);
	}

	public static final MethodRef method(Class cls,String name,Class argType1,Class argType2,Class argType3)	{
		Class[] argTypes={argType1,argType2,argType3};
		return method(cls,name,argTypes);
	}

	public static final MethodRef method(Class cls,String name,Class argType1,Class argType2,Class argType3,Class argType4)	{
		Class[] argTypes={argType1,argType2,argType3,argType4};
		return method(cls,name,argTypes);
	}

	public static final MethodRef method(Class cls,String name,Class argType1,Class argType2,Class argType3,Class argType4,Class argType5)	{
		Class[] argTypes={argType1,argType2,argType3,argType4,argType5};
		return method(cls,name,argTypes);
	}

	public static final MethodRef method(Class cls,String name,Class argType1,Class argType2,Class argType3,Class argType4,Class argType5,Class argType6)	{
		Class[] argTypes={argType1,argType2,argType3,argType4,argType5,argType6};
		return method(cls,name,argTypes);
	}
		
	public static final MethodRef method(Class cls,String name,Class argType1,Class argType2,Class argType3,Class argType4,Class argType5,Class argType6,Class argType7)	{
		Class[] argTypes={argType1,argType2,argType3,argType4,argType5,argType6,argType7};
		return method(cls,name,argTypes);
	}
		
	public static final MethodRef method(Class cls,String name,Class argType1,Class argType2,Class argType3,Class argType4,Class argType5,Class argType6,Class argType7,Class argType8)	{
		Class[] argTypes={argType1,argType2,argType3,argType4,argType5,argType6,argType7,argType8};
		return method(cls,name,argTypes);
	}
		
	public static final MethodRef method(Class cls,String name,Class argType1,Class argType2,Class argType3,Class argType4,Class argType5,Class argType6,Class argType7,Class argType8,Class argType9)	{
		Class[] argTypes={argType1,argType2,argType3,argType4,argType5,argType6,argType7,argType8,argType9};
		return method(cls,name,argTypes);
	}

	/**
	 * The Constructor found is used only to confirm that one exists. The returned MethodRef is
	 * built from the class name, "<init>" and the argument types. For example, StringBuffer.class
	 * with String.class gives ("java/lang/StringBuffer","<init>","(Ljava/lang/String;)V").
	 */
	public static final MethodRef constructor(Class cls,Class[] args)	{
		Constructor md=null;
		try	{
			md=cls.getDeclaredConstructor(args);
		}	catch(Exception e)	{
		}
		try	{
			if (md==null) md=cls.getConstructor(args);
			return new MethodRef(className(cls),CONSTRUCTOR,descriptor(void.class,args));		
		}	catch(Exception e)	{
			e.printStackTrace();
			throw new CodeException(e.getMessage());
		}
	}
	
	public static final MethodRef constructor(Class cls)	{
		return constructor(cls,new Class[0]);		
	}

	public static final MethodRef constructor(Class cls,Class argType1)	{
		Class[] argTypes={argType1};
		return constructor(cls,argTypes);		
	}

	public static final MethodRef constructor(Class cls,Class argType1,Class argType2) {
		Class[] argTypes={argType1,argType2};
		return constructor(cls,argTypes);		
	}
	
	public static final MethodRef constructor(Class cls,Class argType1,Class argType2,Class argType3) {
		Class[] argTypes={argType1,argType2,argType3};
		return constructor(cls,argTypes);		
	}

	public static final MethodRef constructor(Class cls,Class argType1,Class argType2,Class argType3,Class argType4) {
		Class[] argTypes={argType1,argType2,argType3,argType4};
		return constructor(cls,argTypes);		
	}

	public static final MethodRef constructor(Class cls,Class argType1,Class argType2,Class argType3,Class argType4,Class argType5) {
		Class[] argTypes={argType1,argType2,argType3,argType4,argType5};
		return constructor(cls,argTypes);		
	}
	
	public static final MethodRef constructor(Class cls,Class argType1,Class argType2,Class argType3,Class argType4,Class argType5,Class argType6) {
		Class[] argTypes={argType1,argType2,argType3,argType4,argType5,argType6};
		return constructor(cls,argTypes);		
	}

	public static final MethodRef constructor(Class cls,Class argType1,Class argType2,Class argType3,Class argType4,Class argType5,Class argType6,Class argType7) {
		Class[] argTypes={argType1,argType2,argType3,argType4,argType5,argType6,argType7};
		return constructor(cls,argTypes);		
	}

	public static final MethodRef constructor(Class cls,Class argType1,Class argType2,Class argType3,Class argType4,Class argType5,Class argType6,Class argType7,Class argType8) {
		Class[] argTypes={argType1,argType2,argType3,argType4,argType5,argType6,argType7,argType8};
		return constructor(cls,argTypes);		
	}

	public static final MethodRef constructor(Class cls,Class argType1,Class argType2,Class argType3,Class argType4,Class argType5,Class argType6,Class argType7,Class argType8,Class argType9) {
		Class[] argTypes={argType1,argType2,argType3,argType4,argType5,argType6,argType7,argType8,argType9};
		return constructor(cls,argTypes);		
	}

	/**
	 * Public form of the same descriptor building. For example, boolean.class with Object.class
	 * gives "(Ljava/lang/Object;)Z".
	 */
	public static final String descriptor(Class returnType,Class[] args)	{
		StringBuffer sb=new StringBuffer();
		sb.append("(");
		for(int i=0;i<args.length;i++)	{
			sb.append(classDescriptor(args[i]));
		}
		sb.append(")");
		sb.append(classDescriptor(returnType));	
		return sb.toString();
	}
	
	/**
	 * Fixed-arity overloads that pack one to six argument types into an array for the array form.
	 */
	public static final String descriptor(Class returnType,Class argType1)	{
		Class[] argTypes={argType1};
		return descriptor(returnType,argTypes);
	}
		
	public static final String descriptor(Class returnType,Class argType1,Class argType2)	{
		Class[] argTypes={argType1,argType2};
		return descriptor(returnType,argTypes);
	}

	public static final String descriptor(Class returnType,Class argType1,Class argType2,Class argType3)	{
		Class[] argTypes={argType1,argType2,argType3};
		return descriptor(returnType,argTypes);
	}

	public static final String descriptor(Class returnType,Class argType1,Class argType2,Class argType3,Class argType4)	{
		Class[] argTypes={argType1,argType2,argType3,argType4};
		return descriptor(returnType,argTypes);
	}

	public static final String descriptor(Class returnType,Class argType1,Class argType2,Class argType3,Class argType4,Class argType5)	{
		Class[] argTypes={argType1,argType2,argType3,argType4,argType5};
		return descriptor(returnType,argTypes);
	}

	public static final String descriptor(Class returnType,Class argType1,Class argType2,Class argType3,Class argType4,Class argType5,Class argType6)	{
		Class[] argTypes={argType1,argType2,argType3,argType4,argType5,argType6};
		return descriptor(returnType,argTypes);
	}
	
}
