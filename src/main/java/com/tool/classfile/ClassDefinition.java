/*
 * Holds an editable in-memory model of one class file: version, access flags, class, superclass
 * and interface names, fields, methods, inner classes and extra attributes. A definition is either
 * loaded through ClassFile.read or built with the constructors and the declareMethod and
 * declareField methods, several of which parse Java-like declaration text and hand the modifiers
 * to parse_access_flags. Methods are keyed by name plus descriptor and fields by name, and
 * declaring either twice throws CodeException. ClassFile.toByteArray turns the model into bytes,
 * which toClass and writeToFile both use, while dump prints it and buildAsm renders it as
 * declaration text.
 */
package com.tool.classfile;

import com.tool.classfile.binary.ClassFile;
import com.tool.classfile.pcodes.CodesBlock;
import com.tool.classfile.pcodes.CodesWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Hashtable;
import java.util.Vector;

/**
 *the class definition
 */
public class ClassDefinition
{
  public ConstantPool pool = new ConstantPool();
  /**
   * These are the defaults for a newly built class; dump prints magic in hex and the version as
   * major.minor, here 45.3.
   */
  public int magic = 0xcafebabe;
  public int major_version = 45;
  public int minor_version = 3;

  public int access_flags;
  public String className;
  public String superClassName;
  public String[] interfaces;
  /**
   * fields maps a field name to its FieldDefinition; methods maps name plus descriptor (see
   * method_key) to a MethodDefinition, so overloads of one name can coexist.
   */
  public Hashtable fields = new Hashtable();
  public Hashtable methods = new Hashtable();
  public String sourceFile = null;
  public String sourceDir = null;
  public boolean deprecated = false;
  /**
   * Elements are cast to ExtraAttribute when dumped, so only ExtraAttribute objects may be added.
   */
  public Vector extra_attributes = new Vector();

  public Vector inner_classes = new Vector();

  public String note = null;

  private void init(String name, String superClass, int access_flags,
                    String[] interfaces)
  {
    className = sc.className(name);
    // A null superclass is replaced by java/lang/Object only for non-interfaces; an interface
    // keeps null, and getDeclareString checks for that.
    if(superClass == null && (access_flags & AccessFlags.ACC_INTERFACE) == 0)
      superClassName = sc.className(Object.class);
    else
      superClassName = superClass;
    this.access_flags = access_flags;

    // A null list becomes an empty array, so later loops over interfaces.length need no null
    // check.
    if(interfaces == null)
      this.interfaces = new String[0];
    else
      this.interfaces = interfaces;
  }

  public ClassDefinition(String name, String superClass, int access_flags,
                         String[] interfaces)
  {
    init(name, superClass, access_flags, interfaces);
  }

  /**
   * Parses a header such as "public final class Foo extends Bar implements I J". Modifiers go to
   * parse_access_flags, the superclass defaults to java/lang/Object, and interface names are
   * separated by spaces, not commas.
   */
  public ClassDefinition(String fullname) throws Exception
  {
    int access_flags = 0;
    int index;
    String name, superClass;
    String[] interfaces;

    fullname = fullname.trim();
    // The search needs a space before "class", so a header with no modifiers must begin with
    // "class " and takes the first branch.
    index = fullname.indexOf(" class ");
    if(index < 0)
    {
      CodeException.assertThat(fullname.startsWith("class "));
      fullname = fullname.substring(5).trim();
    }else
    {
      String s = fullname.substring(0, index).trim();
      access_flags = parse_access_flags(s);
      // index + 6 lands on the space after "class", which trim then removes.
      fullname = fullname.substring(index + 6).trim();
    }

    index = fullname.indexOf(' ');
    // With no space left, the rest is only the name: "class Foo" gives Foo extending
    // java/lang/Object with no interfaces.
    if(index < 0)
    {
      name = fullname;
      superClass = "java/lang/Object";
      interfaces = new String[0];
    }else
    {
      name = fullname.substring(0, index).trim();
      fullname = fullname.substring(index + 1).trim();
      if(fullname.startsWith("extends "))
      {
        fullname = fullname.substring(7).trim();
        index = fullname.indexOf(' ');
        if(index < 0)
        {
          superClass = fullname;
          fullname = "";
        }else
        {
          superClass = fullname.substring(0, index).trim();
          // The remainder keeps whatever follows the superclass, such as an implements clause.
          fullname = fullname.substring(index).trim();
        }
        superClass = sc.className(sc.getJavaClass(superClass));
      }else
        superClass = "java/lang/Object";
      if(fullname.startsWith("implements "))
      {
        fullname = fullname.substring(10).trim();
        Vector is = new Vector();
        while(fullname.length() > 0)
        {
          // The appended space guarantees that indexOf finds an end for the last name: "I J"
          // yields I, then J, and the loop stops once the rest trims to empty.
          fullname += " ";
          index = fullname.indexOf(' ');
          is.addElement(fullname.substring(0, index));
          fullname = fullname.substring(index).trim();
        }
        interfaces = new String[is.size()];
        for(int i = 0; i < is.size(); i++)
        {
          interfaces[i] = sc.className(
              sc.getJavaClass((String)is.elementAt(i)));
        }
      }else
        interfaces = new String[0];
    }
    init(name, superClass, access_flags, interfaces);
  }

  private static String method_key(String name, String descriptor)
  {
    // Name and descriptor are simply concatenated: run plus ()V gives the key run()V.
    return name + descriptor;
  }

  public void removeMethod(MethodDefinition method)
  {
    // Removing a method that was never declared leaves the table unchanged.
    methods.remove(method_key(method.name, method.descriptor));
  }

  public MethodDefinition getMethod(String name, String descriptor)
  {
    // Returns null when no method with exactly this name and descriptor was declared.
    return (MethodDefinition)methods.get(method_key(name, descriptor));
  }

  public MethodDefinition declareMethod(String name, String descriptor,
                                        int access_flags, String[] exceptions)
  {
    String KEY = method_key(name, descriptor);
    // Redeclaring the same name and descriptor throws, and the existing entry stays.
    if(methods.containsKey(KEY))
      throw new CodeException("method " + KEY + " redefined.");
    MethodDefinition method = new MethodDefinition(this, name, descriptor,
        exceptions, access_flags);
    methods.put(KEY, method);
    return method;
  }

  public MethodDefinition declareMethod(Method javaMethod)
  {
    String name = javaMethod.getName();
    String descriptor = sc.methodDescriptor(javaMethod);
    int access_flags = javaMethod.getModifiers();
    // Reflection modifier bits are used directly as class-file flags, with the abstract bit
    // cleared so the declared method is concrete even when javaMethod comes from an interface or
    // abstract class.
    access_flags &= ~AccessFlags.ACC_ABSTRACT;
    Class[] exceptionTypes = javaMethod.getExceptionTypes();
    String[] exceptions = new String[exceptionTypes.length];
    for(int i = 0; i < exceptionTypes.length; i++)
      exceptions[i] = sc.className(exceptionTypes[i]);
    return declareMethod(name, descriptor, access_flags, exceptions);
  }

  /**
   * Parses text such as "public static int add(int a, long b) throws E1 E2". Modifiers, return
   * type and name come before '(', parameters are comma-separated "type [name]" pairs, and thrown
   * types follow "throws", separated by spaces.
   */
  public MethodDefinition declareMethod(String fullname) throws Exception
  {
    int index;
    String s, name, type;
    String descriptor;
    String[] exceptions;
    int access_flags;

    Vector argNames = new Vector();
    Vector exceptionList = new Vector();

    // Without '(' the index is -1 and substring throws StringIndexOutOfBoundsException.
    index = fullname.indexOf('(');
    s = fullname.substring(0, index).trim();
    fullname = fullname.substring(index + 1);

    // The name is the last word before '(' and must be preceded by a return type, since an index
    // of -1 would make substring throw.
    index = s.lastIndexOf(' ');
    name = s.substring(index).trim();
    s = s.substring(0, index).trim();
    // When only the return type remains, e.g. "int", the index is -1, so type is the whole string
    // and the modifier text is empty, giving flags 0.
    index = s.lastIndexOf(' ');
    type = s.substring(index + 1).trim();
    s = s.substring(0, index + 1).trim();

    access_flags = parse_access_flags(s);

    StringBuffer sb = new StringBuffer();
    sb.append('(');

    index = fullname.indexOf(')');
    s = fullname.substring(0, index).trim();
    fullname = fullname.substring(index + 1).trim();
    if(s.length() > 0)
    {
      // A trailing comma lets the same indexOf(',') step take every parameter, including the last.
      s += ",";
      String ps;
      while(s.length() > 0)
      {
        index = s.indexOf(',');
        ps = s.substring(0, index).trim();
        s = s.substring(index + 1).trim();
        index = ps.indexOf(' ');
        // A named parameter records its name; a bare type records null, so argNames stays aligned
        // with parameter positions.
        if(index > 0)
        {
          sb.append(sc.classDescriptor(sc.getJavaClass(
              ps.substring(0, index).trim())));
          argNames.addElement(ps.substring(index).trim());
        }else
        {
          sb.append(sc.classDescriptor(sc.getJavaClass(ps)));
          argNames.addElement(null);
        }
      }
    }
    sb.append(')');
    sb.append(sc.classDescriptor(sc.getJavaClass(type)));
    descriptor = sb.toString();

    // substring(6) removes exactly the word "throws"; the names after it are split on spaces.
    if(fullname.startsWith("throws"))
    {
      s = fullname.substring(6).trim();
      while(s.length() > 0)
      {
        s += " ";
        index = s.indexOf(' ');
        String e = s.substring(0, index).trim();
        s = s.substring(index).trim();
        exceptionList.addElement(sc.className(sc.getJavaClass(e)));
      }
    }
    exceptions = (String[])sc.toArray(String.class, exceptionList);

    MethodDefinition method = declareMethod(name, descriptor,
                                            access_flags, exceptions);
    // Position i in argNames matches method.args[i]; a null entry leaves args[i].name untouched.
    for(int i = 0; i < argNames.size(); i++)
    {
      String pname = (String)argNames.elementAt(i);
      if(pname != null)
        method.args[i].name = pname;
    }
    return method;
  }

  /**
   * Emits aload of this, invokespecial of the superclass's no-argument <init> and return, then
   * attaches the code with setCodes. Like declareMethod, it throws if <init>()V already exists.
   */
  public void declareDefaultConstructor()
  {
    MethodDefinition method = declareMethod("<init>", "()V",
                                            AccessFlags.ACC_PUBLIC, null);
    CodesWriter out = new CodesWriter(method);
    CodesBlock block = out.main;
    block._var_load(opc.aload, method._this);
    MethodRef ref = new MethodRef(superClassName,
        "<init>",
        "()V");
    block._invokespecial(ref);
    block._return(opc.return_);
    method.setCodes(out);
  }

  /**
   * Parses "modifiers type name": "private static int count" gives name count, type int and flags
   * private|static, and a bare "int count" gives flags 0.
   */
  public FieldDefinition declareField(String fullname) throws Exception
  {
    int index;
    String s, name, type;
    int access_flags;

    index = fullname.lastIndexOf(' ');
    name = fullname.substring(index).trim();
    fullname = fullname.substring(0, index).trim();

    index = fullname.lastIndexOf(' ');
    type = fullname.substring(index + 1).trim();
    s = fullname.substring(0, index + 1).trim();
    access_flags = parse_access_flags(s);

    return declareField(name, sc.getJavaClass(type), access_flags);
  }

  public FieldDefinition getField(String name)
  {
    return (FieldDefinition)fields.get(name);
  }

  public void removeField(String name)
  {
    fields.remove(name);
  }

  private int parse_access_flags(String s)
  {
    int access_flags = 0;
    int index;
    // Words are separated by spaces. An empty string gives 0, a repeated word only sets its bit
    // again, and any word outside these nine, such as abstract, throws CodeException.
    while(s.length() > 0)
    {
      s += " ";
      index = s.indexOf(' ');
      String f = s.substring(0, index);
      s = s.substring(index + 1).trim();
      if(f.equals("public"))
        access_flags |= AccessFlags.ACC_PUBLIC;
      else if(f.equals("protected"))
        access_flags |= AccessFlags.ACC_PROTECTED;
      else if(f.equals("private"))
        access_flags |= AccessFlags.ACC_PRIVATE;
      else if(f.equals("native"))
        access_flags |= AccessFlags.ACC_NATIVE;
      else if(f.equals("static"))
        access_flags |= AccessFlags.ACC_STATIC;
      else if(f.equals("final"))
        access_flags |= AccessFlags.ACC_FINAL;
      else if(f.equals("transient"))
        access_flags |= AccessFlags.ACC_TRANSIENT;
      else if(f.equals("volatile"))
        access_flags |= AccessFlags.ACC_VOLATILE;
      else if(f.equals("synchronized"))
        access_flags |= AccessFlags.ACC_SYNCHRONIZED;
      else
        throw new CodeException("unknown modifier '" + f + "'");
    }
    return access_flags;
  }

  /**
   * type is a descriptor string, as produced by the Class overload below; a repeated field name
   * throws and keeps the first field.
   */
  public FieldDefinition declareField(String name, String type,
                                      int access_flags)
  {
    if(fields.containsKey(name))
      throw new CodeException("field " + name + " redefined.");
    FieldDefinition field = new FieldDefinition(this, name, type, access_flags);
    fields.put(name, field);
    return field;
  }

  public FieldDefinition declareField(String name, Class type,
                                              int access_flags)
  {
    return declareField(name, sc.classDescriptor(type), access_flags);
  }

  public FieldDefinition[] getFields()
  {
    // The order follows Hashtable enumeration, which is not guaranteed to match declaration order,
    // so dump and buildAsm may list members in any order.
    return (FieldDefinition[])sc.toArray(FieldDefinition.class, fields.elements());
  }

  public MethodDefinition[] getMethods()
  {
    return (MethodDefinition[])sc.toArray(MethodDefinition.class, methods.elements());
  }

  public InnerClass[] getInnerClasses()
  {
    return (InnerClass[])sc.toArray(InnerClass.class, inner_classes.elements());
  }

  public ExtraAttribute[] getExtraAttributes()
  {
    return (ExtraAttribute[])sc.toArray(ExtraAttribute.class, extra_attributes);
  }

  /**
   * load a class definition from a byte array.
   * @param bytes byte[]
   * @return ClassDefinition
   */
  public static final ClassDefinition load(byte[] bytes)
  {
    return ClassFile.read(bytes, true);
  }

  /**
   * load a class definition from a file
   * @param file File
   * @return ClassDefinition
   * @throws IOException
   */
  public static final ClassDefinition load(File file) throws IOException
  {
    return ClassFile.read(file, true);
  }

  public static final ClassDefinition load(String filename) throws
      IOException
  {
    return ClassFile.read(filename, true);
  }

  /**
   * load a class definition from a stream
   * @param in InputStream
   * @return ClassDefinition
   */
  public static final ClassDefinition load(InputStream in) throws IOException
  {
    return ClassFile.read(in, true);
  }

  /**
   * get the byte array that represents the class.
   * @return byte[]
   */
  public byte[] toByteArray()
  {
    // Serialization is delegated to ClassFile.toByteArray, and toClass and both writeToFile
    // methods go through here.
    return ClassFile.toByteArray(this);
  }

  public Class toClass() throws Exception
  {
    return toClass(null, null);
  }

  public Class toClass(ClassLoader parent) throws Exception
  {
    return toClass(parent, null);
  }

  public Class toClass(ClassLoader parent, ClassLoader parent2) throws Exception
  {
    // A new DynamicClassLoader is created on every call, receiving the null parents that the
    // shorter overloads pass.
    DynamicClassLoader loader = new DynamicClassLoader(parent, parent2);
    return loader.createClass(sc.javaClassName0(className), toByteArray());
  }

  public void writeToFile(String file) throws IOException
  {
    // The bytes are built before the stream opens, so if serialization throws, the target file is
    // neither created nor truncated.
    byte[] b = toByteArray();
    FileOutputStream fout = new FileOutputStream(file);
    fout.write(b);
    fout.close();
  }

  public void writeToFile(File file) throws IOException
  {
    // Unlike the String overload, this one first creates any missing parent directories.
    File parent = file.getParentFile();
    if(parent != null) parent.mkdirs();
    byte[] b = toByteArray();
    FileOutputStream fout = new FileOutputStream(file);
    fout.write(b);
    fout.close();
  }

  /**
   * dump this class informations to standard output
   * @throws IOException
   */
  public void dump() throws IOException
  {
    dump(System.out);
  }

  /**
   * dump this class informations to a output stream
   * @param output OutputStream
   * @throws IOException
   */
  public void dump(OutputStream output) throws IOException
  {
    int i;
    // Autoflush is on and the writer is never closed, so the caller's stream, such as System.out,
    // stays open.
    PrintWriter out = new PrintWriter(output, true);
    out.println("class "+className+" extends "+superClassName);
    out.println("magic:\t"+Integer.toHexString(magic));
    out.println("version:\t"+major_version+"."+minor_version);
    out.println();
    out.println("constant_pool:");
    out.println();
    out.println("interfaces:\t" + interfaces.length);
    for(i = 0; i < interfaces.length; i++)
    {
      out.println("\t" + interfaces[i]);
    }
    out.println();
    FieldDefinition[] fields = getFields();
    out.println("fields:\t"+fields.length);
    for(i = 0;i < fields.length;i++)
    {
      fields[i].dump(out);
      out.println();
    }
    MethodDefinition[] methods = getMethods();
    out.println("methods:\t"+methods.length);
    for(i = 0;i < methods.length;i++)
    {
      methods[i].dump(out);
      out.println();
    }
    InnerClass[] inners = getInnerClasses();
    out.println("InnerClasses:\t" + inners.length);
    for(i = 0; i < inners.length; i++)
    {
      InnerClass cls = inners[i];
      out.println("\t" + Modifier.toString(cls.access_flags) +
                         " class " + cls.inner_class);
      out.println("\t\touter_class:\t" + cls.outer_class);
      out.println("\t\tinner_name:\t" + cls.inner_name);
    }
    out.println("attributes:");
    if (deprecated)
      out.println("\tDeprecated");
    if (sourceDir != null) {
      out.println("\tSourceDir\t" + sourceDir);
    }
    if (sourceFile != null) {
      out.println("\tSourceFile\t" + sourceFile);
    }
    dumpExtraAttributes(extra_attributes, out);
  }

  /**
   * Each element is cast to ExtraAttribute, so any other object in the Vector raises
   * ClassCastException.
   */
  static void dumpExtraAttributes(Vector attrs, PrintWriter out)throws IOException{
    for(int i = 0; i < attrs.size(); i++){
      ((ExtraAttribute)attrs.elementAt(i)).dump(out);
    }
  }

  public void buildAsm(String file) throws IOException
  {
    buildAsm(new File(file));
  }

  public void buildAsm(File file) throws IOException
  {
    File parent = file.getParentFile();
    if(parent != null) parent.mkdirs();
    // Writing the text also stores its file name and directory in sourceFile and sourceDir, so a
    // later dump prints them.
    sourceFile = file.getName();
    sourceDir = file.getParent();
    SourceWriter out = new SourceWriter(file);
    // The file is closed even when writing a member fails.
    try
    {
      out.writeLine(Modifier.toString(access_flags) + " class " + className +
              " extends " + superClassName);
      if(interfaces.length > 0)
      {
        out.writeString("        implements ");
        for(int i = 0; i < interfaces.length; i++)
        {
          if(i > 0) out.writeString(", ");
          out.writeString(sc.javaClassName(interfaces[i]));
        }
        out.writeLine();
      }
      out.writeLine("{");
      // Fields and methods are written through a second SourceWriter built on out, while the
      // header and braces go to out itself.
      SourceWriter _out = new SourceWriter(out);
      FieldDefinition[] fields = getFields();
      for(int i = 0; i < fields.length; i++)
      {
        fields[i].buildAsm(_out);
      }
      MethodDefinition[] methods = getMethods();
      for(int i = 0; i < methods.length; i++)
      {
        methods[i].buildAsm(_out);
      }
      out.writeLine("}");
    }finally
    {
      out.close();
    }
  }

  public String getDeclareString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append(Modifier.toString(access_flags));
    sb.append(" class ");
    // Only the simple name after the last '/' is shown, so a/b/Foo prints as Foo.
    int index = className.lastIndexOf('/');
    if(index < 0)
      sb.append(className);
    else
      sb.append(className.substring(index + 1));
    // "extends" is omitted for java/lang/Object and for an interface without a superclass.
    if(superClassName != null && !superClassName.equals("java/lang/Object"))
    {
      sb.append(" extends ");
      sb.append(sc.javaClassName(superClassName));
    }
    if(interfaces.length > 0)
    {
      sb.append(" implements ");
      for(int i = 0; i < interfaces.length; i++)
      {
        if(i > 0) sb.append(", ");
        sb.append(sc.javaClassName(interfaces[i]));
      }
    }
    // trim drops the leading space when the flags print as an empty string, so flags 0 and Foo
    // give "class Foo".
    return sb.toString().trim();
  }
}
