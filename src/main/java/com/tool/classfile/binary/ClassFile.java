/*
 * Converts between the binary class-file layout and a ClassDefinition. read walks the bytes in
 * file order: header, constant pool, class flags and names, interfaces, fields, methods and class
 * attributes. It resolves pool indices to strings and turns the attributes it knows into
 * definition fields, while unknown ones are kept as ExtraAttribute raw bytes so they survive a
 * rewrite. write does the reverse through ByteCodeWriter and re-emits the recognised attributes
 * from those fields. The definition's pool is the shared state: read stores it, and write,
 * writeField and writeMethod all take their indices from it.
 */
package com.tool.classfile.binary;

import com.tool.classfile.AccessFlags;
import com.tool.classfile.ByteCodeReader;
import com.tool.classfile.ByteCodeWriter;
import com.tool.classfile.ClassDefinition;
import com.tool.classfile.Const;
import com.tool.classfile.ConstantPool;
import com.tool.classfile.Context;
import com.tool.classfile.ExtraAttribute;
import com.tool.classfile.FieldDefinition;
import com.tool.classfile.InnerClass;
import com.tool.classfile.MethodDefinition;
import com.tool.classfile.pcodes.CodesReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class ClassFile	{

	public static final ClassDefinition read(String filename, boolean info_only) throws IOException { 
		return read(readStreamData(new FileInputStream(filename)), info_only); 
	}

	public static final ClassDefinition read(File classFile, boolean info_only) throws IOException { 
		return read(readStreamData(new FileInputStream(classFile)), info_only); 
	}

	public static final ClassDefinition read(InputStream in, boolean info_only) throws IOException { 
		return read(readStreamData(in), info_only); 
	}

	/**
	 * Buffers the whole stream in 4 KB chunks; read returns -1 at end of stream, which ends the
	 * loop. The stream is closed even on failure, including a stream passed in by the caller.
	 */
	private static final byte[] readStreamData(InputStream in) throws IOException 
	{
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int r;
		try {
			while ( (r=in.read(buf)) > 0 ) bout.write(buf, 0, r);
		} finally {
			in.close();
		}
		return bout.toByteArray();
	}


	/**
	 * With info_only set, method bodies are not decoded into codes and each Code attribute is kept
	 * as raw bytes instead.
	 */
	public static final ClassDefinition read(byte[] data, boolean info_only) {
		ByteCodeReader in = new ByteCodeReader(data);

		// Magic number and versions are stored on the definition unchanged so write can emit them
		// back.
		int magic = in.readu4();
		int minor_version = in.readu2();
		int major_version = in.readu2();
		// The pool is read first because every later name, type and class reference is an index
		// into it.
		ConstantPool pool = new ConstantPool(in);
		// 0x20 (ACC_SUPER) is cleared on read and set again on write for a class, not an
		// interface, so a definition never carries it.
		int access_flags = in.readu2() & ~0x20;
		String this_class = pool.getClass(in.readu2());
		String super_class = pool.getClass(in.readu2());
		int len = in.readu2();
		String[] interfaces = new String[len];
		for (int i = 0; i < interfaces.length; i++)
			interfaces[i] = pool.getClass(in.readu2());

		ClassDefinition def = new ClassDefinition(this_class, super_class, access_flags, interfaces);

		def.magic = magic;
		def.major_version = major_version;
		def.minor_version = minor_version;
		def.pool = pool;

		len = in.readu2();
		for (int i = 0; i < len; i++) {
			access_flags = in.readu2();
			String name = pool.getString(in.readu2());
			String type = pool.getString(in.readu2());
			// Each field is declared before its attributes are read, so the flags and values found
			// below can be set on the returned definition.
			FieldDefinition field = def.declareField(name, type, access_flags);
			Attributes attrs = new Attributes(in);
			for (int j = 0; j < attrs.count(); j++) {
				Attribute attr = attrs.getAttribute(j);
				name = pool.getString(attr.name_index);
				if (name.equals("Deprecated"))
					field.deprecated = true;
				else if (name.equals("Synthetic"))
					field.synthetic = true;
				else if (name.equals("ConstantValue")) {
					// The attribute holds a pool index; the constant at that index is then
					// converted to the field's declared type by Const.convert.
					field.initValue = (Const) pool.get(((ConstantAttribute) attr.createSpecial(name)).index);
					field.initValue = field.initValue.convert(field.type);
				} else
					field.extra_attributes.addElement(new ExtraAttribute(
							name, attr.info));
			}
		}

		len = in.readu2();
		for (int i = 0; i < len; i++) {
			access_flags = in.readu2();
			String name = pool.getString(in.readu2());
			String descriptor = pool.getString(in.readu2());
			Attributes attrs = new Attributes(in);

			// Exceptions is read ahead of the attribute loop because declareMethod needs the
			// thrown class names. Its payload is a u2 count followed by that many u2 class
			// indices.
			Attribute ex = attrs.lookup(pool, "Exceptions");
			String[] exceptions;
			if (ex != null) {
				ByteCodeReader in1 = new ByteCodeReader(ex.info);
				int ecount = in1.readu2();
				exceptions = new String[ecount];
				for (int j = 0; j < exceptions.length; j++)
					exceptions[j] = pool.getClass(in1.readu2());
			} else
				exceptions = new String[0];

			MethodDefinition method = def.declareMethod(name, descriptor,
					access_flags, exceptions);
			// Deprecated and Synthetic become flags and Exceptions is skipped as already handled.
			// Code is decoded only when info_only is false; otherwise it falls through to the last
			// branch and, like every other name, is kept raw.
			for (int j = 0; j < attrs.count(); j++) {
				Attribute attr = attrs.getAttribute(j);
				name = pool.getString(attr.name_index);
				if (name.equals("Deprecated"))
					method.deprecated = true;
				else if (name.equals("Synthetic"))
					method.synthetic = true;
				else if (name.equals("Code") && !info_only) {
					method
							.setCodes(new CodesReader(
									method,
									(CodeAttribute) attr
											.createSpecial("Code")));
				} else if (name.equals("Exceptions"))
					;
				// ignore
				else
					method.extra_attributes.addElement(new ExtraAttribute(name,
							attr.info));
			}
		}

		// Class-level attributes follow the methods; Synthetic has no branch here, so at class
		// level it is kept as a raw extra attribute.
		Attributes attrs = new Attributes(in);

		for (int i = 0; i < attrs.count(); i++) {
			Attribute attr = attrs.getAttribute(i);
			String name = pool.getString(attr.name_index);
			if (name.equals("Deprecated"))
				def.deprecated = true;
			else if (name.equals("SourceFile")) {
				def.sourceFile = pool
						.getString(((ConstantAttribute) attr.createSpecial(name)).index);
			} else if (name.equals("SourceDir")) {
				def.sourceDir = pool
						.getString(((ConstantAttribute) attr.createSpecial(name)).index);
			} else if (name.equals("InnerClasses"))
				readInnerClasses(def, attr.info);
			else
				def.extra_attributes.addElement(new ExtraAttribute(name,
						attr.info));
		}

		return def;
	}

	/**
	 * Each InnerClasses entry is four u2 values: inner class index, outer class index, simple-name
	 * index and access flags, resolved through the definition's pool.
	 */
	private static void readInnerClasses(ClassDefinition def, byte[] info) {
		ConstantPool pool = def.pool;
		ByteCodeReader in = new ByteCodeReader(info);
		int len = in.readu2();
		for (int i = 0; i < len; i++) {
			InnerClass cls = new InnerClass();
			cls.inner_class = pool.getClass(in.readu2());
			cls.outer_class = pool.getClass(in.readu2());
			cls.inner_name = pool.getString(in.readu2());
			cls.access_flags = in.readu2();
			def.inner_classes.addElement(cls);
		}
	}

	public static final byte[] toByteArray(ClassDefinition def) {
		ByteCodeWriter out = new ByteCodeWriter();
		write(def, out);
		return out.toByteArray();
	}

	public static final void write(ClassDefinition def, ByteCodeWriter out) {
		// When debug is on, each declaration is printed as it is written.
		boolean debug = Context.isDebug();

		if (debug)
			System.out.println(def.getDeclareString());

		ConstantPool pool = def.pool;
		Context.setConstantPool(pool);

		out.writeu4(def.magic);
		out.writeu2(def.minor_version);
		out.writeu2(def.major_version);

		// Everything after the pool is built into out1 first and written last. That way the pool
		// is serialized only after every lookup the body needs has been made, yet it still lands
		// ahead of the body as the file layout demands.
		ByteCodeWriter out1 = new ByteCodeWriter();
		// For example, a class with flags 0x0001 is written as 0x0021, while interface flags pass
		// through unchanged.
		out1.writeu2((def.access_flags & AccessFlags.ACC_INTERFACE) == 0 ? def.access_flags | 0x20 : def.access_flags);
		out1.writeu2(pool.getClass(def.className));
		out1.writeu2(pool.getClass(def.superClassName));

		out1.writeu2(def.interfaces.length);
		for (int i = 0; i < def.interfaces.length; i++)
			out1.writeu2(pool.getClass(def.interfaces[i]));

		FieldDefinition[] fields = def.getFields();
		out1.writeu2(fields.length);

		for (int i = 0; i < fields.length; i++) {
			if (debug)
				System.out.println(fields[i].getDeclareString());
			writeField(fields[i], out1);
		}

		MethodDefinition[] methods = def.getMethods();
		out1.writeu2(methods.length);
		for (int i = 0; i < methods.length; i++) {
			if (debug)
				System.out.println(methods[i].getDeclareString());
			writeMethod(methods[i], out1);
		}

		// The class attribute count is known only after the optional attributes are emitted. They
		// therefore go to out2, and the count is written ahead of them.
		int attr_count = 0;

		ByteCodeWriter out2 = new ByteCodeWriter();

		if (def.sourceDir != null)
			attr_count += writeConstantAttribute(pool, "SourceDir",
					def.sourceDir, out2);

		if (def.sourceFile != null)
			attr_count += writeConstantAttribute(pool, "SourceFile",
					def.sourceFile, out2);

		if (def.deprecated)
			attr_count += writeBooleanAttribute(pool, "Deprecated", out2);

		if (def.inner_classes.size() > 0) {
			attr_count++;
			out2.writeu2(pool.getString("InnerClasses"));
			int inner_class_count = def.inner_classes.size();
			// The length covers the u2 count plus four u2 per entry, e.g. 3 inner classes give 2 +
			// 24 = 26 bytes.
			out2.writeu4(2 + 8 * inner_class_count);
			out2.writeu2(inner_class_count);
			for (int i = 0; i < inner_class_count; i++) {
				InnerClass cls = (InnerClass) def.inner_classes.elementAt(i);
				out2.writeu2(pool.getClass(cls.inner_class));
				out2.writeu2(pool.getClass(cls.outer_class));
				out2.writeu2(pool.getString(cls.inner_name));
				out2.writeu2(cls.access_flags);
			}
		}

		attr_count += writeExtraAttributes(pool, def.extra_attributes, out2);

		out1.writeu2(attr_count);
		out1.write(out2);
		pool.write(out);
		out.write(out1);
	}

	/**
	 * Writes each extra attribute back as a name index, a u4 length and its bytes. It returns how
	 * many were written so callers can add that to their attribute count.
	 */
	private static int writeExtraAttributes(ConstantPool pool, Vector eas,
			ByteCodeWriter out) {
		for (int i = 0; i < eas.size(); i++) {
			ExtraAttribute attr = (ExtraAttribute) eas.elementAt(i);
			out.writeu2(pool.getString(attr.name));
			byte[] info = attr.getInfo();
			out.writeu4(info.length);
			if (info.length > 0)
				out.write(info);
		}
		return eas.size();
	}

	private static int writeBooleanAttribute(ConstantPool pool, String name,
			ByteCodeWriter out) {
		out.writeu2(pool.getString(name));
		out.writeu4(0);
		return 1;
	}

	/**
	 * The payload is one u2 pool index, so the length is fixed at 2; this overload looks up a
	 * string, the next one a constant.
	 */
	private static int writeConstantAttribute(ConstantPool pool, String name,
			String value, ByteCodeWriter out) {
		out.writeu2(pool.getString(name));
		out.writeu4(2);
		out.writeu2(pool.getString(value));
		return 1;
	}

	private static int writeConstantAttribute(ConstantPool pool, String name,
			Const value, ByteCodeWriter out) {
		out.writeu2(pool.getString(name));
		out.writeu4(2);
		out.writeu2(pool.get(value));
		return 1;
	}

	private static void writeField(FieldDefinition def, ByteCodeWriter out) {
		ConstantPool pool = def.parent.pool;
		out.writeu2(def.access_flags);
		out.writeu2(pool.getString(def.name));
		out.writeu2(pool.getString(def.type));

		ByteCodeWriter out1 = new ByteCodeWriter();
		int attr_count = 0;

		if (def.deprecated)
			attr_count += writeBooleanAttribute(pool, "Deprecated", out1);
		if (def.synthetic)
			attr_count += writeBooleanAttribute(pool, "Synthetic", out1);
		// ConstantValue is emitted only when an initial value is present and its value is
		// non-null.
		if (def.initValue != null && def.initValue.value != null)
			attr_count += writeConstantAttribute(pool, "ConstantValue",
					def.initValue, out1);
		attr_count += writeExtraAttributes(pool, def.extra_attributes, out1);

		out.writeu2(attr_count);
		out.write(out1);
	}

	private static void writeMethod(MethodDefinition def, ByteCodeWriter out) {
		ConstantPool pool = def.parent.pool;
		out.writeu2(def.access_flags);
		out.writeu2(pool.getString(def.name));
		out.writeu2(pool.getString(def.descriptor));

		ByteCodeWriter out1 = new ByteCodeWriter();
		int attr_count = 0;

		// The length is the u2 count plus one u2 per class, e.g. two exceptions give 6 bytes; a
		// null or empty list emits no Exceptions attribute.
		if (def.exceptions != null && def.exceptions.length > 0) {
			attr_count++;
			out1.writeu2(pool.getString("Exceptions"));
			out1.writeu4(2 + def.exceptions.length * 2);
			out1.writeu2(def.exceptions.length);
			for (int i = 0; i < def.exceptions.length; i++)
				out1.writeu2(pool.getClass(def.exceptions[i]));
		}

		if (def.deprecated)
			attr_count += writeBooleanAttribute(pool, "Deprecated", out1);
		if (def.synthetic)
			attr_count += writeBooleanAttribute(pool, "Synthetic", out1);
		// The method body is rebuilt by buildInfo against the same pool and written with its
		// computed length.
		if (def.getCodes() != null) {
			attr_count++;
			byte[] info = def.getCodes().buildInfo(pool);
			out1.writeu2(pool.getString("Code"));
			out1.writeu4(info.length);
			out1.write(info);
		}
		attr_count += writeExtraAttributes(pool, def.extra_attributes, out1);

		out.writeu2(attr_count);
		out.write(out1);
	}
}
