/*
 * Tests the classfile package end to end: loading a compiled Fixture class through each load
 * overload, decoding its code, writing asm listings, writing a loaded class back and running it,
 * building classes by hand with CodesWriter, and checking the code checker, instruction encoding,
 * declaration parsing, the constant pool and descriptor helpers. Several tests flip static Context
 * switches, and resetContext puts debug off, dead-code removal on and full numbers off after every
 * test so the next one sees those values. Built classes go into the gen package and are loaded
 * with toClass so their behavior can be checked by reflection.
 */
package com.tool.classfile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tool.classfile.binary.ClassFile;
import com.tool.classfile.pcodes.ByteCodes;
import com.tool.classfile.pcodes.CodesBlock;
import com.tool.classfile.pcodes.CodesWriter;
import com.tool.classfile.pcodes.Instruction;
import com.tool.classfile.pcodes.Instruction_goto;
import com.tool.classfile.pcodes.Instruction_lookup;
import com.tool.classfile.pcodes.Instruction_switch;
import com.tool.classfile.pcodes.Label;
import com.tool.classfile.pcodes.LocalVariable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClassFileTest {
    /**
     * Each test gets a fresh folder for the asm and class files it writes, removed after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Runs after each test, passed or failed, because contextSwitches and
     * checkerComputesStackAndDropsDeadCode change these static switches.
     */
    @After
    public void resetContext() {
        Context.setDebug(false);
        Context.setDelDiedCodes(true);
        Context.setFullNumber(false);
    }

    /**
     * A nested interface, so its own class file ClassFileTest$Shape.class can be loaded from the
     * test classes.
     */
    interface Shape {
        int sides();
    }

    /**
     * Fixture.class is found on the classpath beside this class; toURI turns the resource URL into
     * a file.
     */
    static File fixtureFile() throws Exception {
        return new File(Fixture.class.getResource("Fixture.class").toURI());
    }

    /**
     * Captures a code dump as a string; the PrintWriter flushes on each println.
     */
    static String text(ByteCodes codes) throws Exception {
        StringWriter sw = new StringWriter();
        codes.dump(new PrintWriter(sw, true));
        return sw.toString();
    }

    /**
     * Returns the first element of codes.codes that is an instance of type and fails the test when
     * none is.
     */
    static Instruction find(ByteCodes codes, Class type) {
        for (int i = 0; i < codes.codes.size(); i++)
            if (type.isInstance(codes.codes.elementAt(i)))
                return (Instruction) codes.codes.elementAt(i);
        throw new AssertionError("no " + type.getName());
    }

    @Test
    public void readsClassFile() throws Exception {
        File f = fixtureFile();
        byte[] bytes = Files.readAllBytes(f.toPath());
        // Five ways in, from a File, a path, a stream, bytes and ClassFile.read with false, must
        // all give the same internal class name.
        ClassDefinition[] all = { ClassDefinition.load(f), ClassDefinition.load(f.getPath()),
            ClassDefinition.load(new FileInputStream(f)), ClassDefinition.load(bytes), ClassFile.read(bytes, false) };
        for (int i = 0; i < all.length; i++)
            assertEquals("com/tool/classfile/Fixture", all[i].className);

        ClassDefinition def = all[0];
        assertEquals("java/lang/Object", def.superClassName);
        assertArrayEquals(new String[] { "java/io/Serializable", "java/lang/Runnable" }, def.interfaces);
        assertEquals("Fixture.java", def.sourceFile);
        // Declarations use Java source form: java.io.Serializable stays qualified while
        // java.lang.Runnable becomes Runnable.
        assertEquals("public class Fixture implements java.io.Serializable, Runnable", def.getDeclareString());
        assertEquals("public static final int LIMIT = 300", def.getField("LIMIT").getDeclareString());
        // A long constant prints with an L suffix.
        assertEquals("public static final long BIG = 5000000000L", def.getField("BIG").getDeclareString());
        assertEquals("public static final String NAME = \"fixture\"", def.getField("NAME").getDeclareString());
        // Without decoded code the parameter is named p0, and no space comes before throws.
        assertEquals("public static int sum(int p0)throws java.io.IOException",
            def.getMethod("sum", "(I)I").getDeclareString());
        assertEquals(6, def.getMethods().length);
        InnerClass[] inners = def.getInnerClasses();
        assertEquals(1, inners.length);
        assertEquals("com/tool/classfile/Fixture$Inner", inners[0].inner_class);
        assertEquals("Inner", inners[0].inner_name);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        def.dump(out);
        String dump = out.toString();
        assertTrue(dump, dump.contains("ConstantValue\t300"));
        assertTrue(dump, dump.contains("throws java.io.IOException"));
        // decoding the code names the parameters from the LocalVariableTable
        assertTrue(all[4].getMethod("sum", "(I)I").getDeclareString().startsWith("public static int sum(int n)"));
    }

    @Test
    public void decodesMethodCode() throws Exception {
        ClassDefinition def = ClassDefinition.load(fixtureFile());

        ByteCodes sum = def.getMethod("sum", "(I)I").getCodes();
        Instruction_goto back = (Instruction_goto) find(sum, Instruction_goto.class);
        // The loop in sum holds a goto whose target lies before it, so labels resolve to earlier
        // pcs as well.
        assertTrue(back.target.start_pc < back.start_pc);
        String dump = text(sum);
        assertTrue(dump, dump.contains("iadd"));
        // Decoded locals print slot, type and name, as in iinc #2 (int i) 1.
        assertTrue(dump, dump.contains("iinc #2 (int i) 1"));
        assertTrue(dump, dump.contains("\t0\t") && dump.contains("\ts\tint"));
        Label[] lines = sum.getLineNumberTable();
        // At least three line entries, in strictly increasing pc order.
        assertTrue(lines.length >= 3);
        for (int i = 1; i < lines.length; i++)
            assertTrue(lines[i].start_pc > lines[i - 1].start_pc);

        Instruction_switch table = (Instruction_switch) find(def.getMethod("day", "(I)Ljava/lang/String;").getCodes(),
            Instruction_switch.class);
        // day covers keys 1 to 3, read back as a tableswitch with min 1, max 3 and a default
        // placed after the last case.
        assertEquals(1, table.min_value);
        assertEquals(3, table.max_value);
        assertTrue(table.default_target.start_pc > table.case_targets[2].start_pc);

        Instruction_lookup lookup = (Instruction_lookup) find(def.getMethod("big", "(I)Ljava/lang/String;").getCodes(),
            Instruction_lookup.class);
        // The sparse keys 1 and 1000 come back as a lookupswitch with both values in order.
        assertArrayEquals(new int[] { 1, 1000 }, lookup.case_values);

        ByteCodes parse = def.getMethod("parse", "(Ljava/lang/String;)I").getCodes();
        assertEquals(1, parse.exception_table.size());
        ByteCodes.ExceptionTable handler = (ByteCodes.ExceptionTable) parse.exception_table.elementAt(0);
        assertEquals("java/lang/NumberFormatException", handler.type);
        assertTrue(text(parse), text(parse).contains("\t5\tNumberFormatException"));
    }

    @Test
    public void asmListsLoadedAndBuiltClasses() throws Exception {
        File loaded = new File(tmp.getRoot(), "Fixture.asm");
        ClassDefinition.load(fixtureFile()).buildAsm(loaded);
        String asm = new String(Files.readAllBytes(loaded.toPath()));
        // the code of a loaded class is decoded for the listing
        assertTrue(asm, asm.contains("iadd"));
        // Calls list with short Java names: class, method, parameter types, then the return type.
        assertTrue(asm, asm.contains("invokestatic Integer.parseInt(String) int"));
        assertTrue(asm, asm.contains("public static final int LIMIT=300;"));

        File built = new File(tmp.getRoot(), "gen/Built.asm");
        // A path string works as well as a File, and the missing gen folder is created before the
        // listing is written.
        buildCounter("gen/Built").buildAsm(built.getPath());
        asm = new String(Files.readAllBytes(built.toPath()));
        // Field refs in the listing use the dotted class name, gen.Built.hits.
        assertTrue(asm, asm.contains("putstatic gen.Built.hits int"));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // writeNewLineStart puts a CRLF before its text, so "a" then "b" gives "a\r\nb" with no
        // trailing break.
        SourceWriter w = new SourceWriter(bytes);
        w.writeString("a");
        w.writeNewLineStart("b");
        w.close();
        assertEquals("a\r\nb", bytes.toString());
    }

    @Test
    public void loadedClassWrittenBackRuns() throws Exception {
        ClassDefinition def = ClassDefinition.load(fixtureFile());
        def.major_version = 49;
        File file = new File(tmp.getRoot(), "Fixture.class");
        def.writeToFile(file);
        ClassDefinition again = ClassDefinition.load(file);
        assertEquals(6, again.getMethods().length);
        // The NAME constant survives the write and reload as its initial value.
        assertEquals("fixture", again.getField("NAME").initValue.stringValue());

        Class cls = again.toClass();
        // Running the reloaded class: sum(5) gives 10, day(2) "two", big(1000) "thousand" and any
        // other key "other"; parse returns -1 for text that is not a number.
        assertEquals(10, cls.getMethod("sum", int.class).invoke(null, 5));
        assertEquals("two", cls.getMethod("day", int.class).invoke(null, 2));
        assertEquals("thousand", cls.getMethod("big", int.class).invoke(null, 1000));
        assertEquals("other", cls.getMethod("big", int.class).invoke(null, 7));
        assertEquals(-1, cls.getMethod("parse", String.class).invoke(null, "x"));
        ((Runnable) cls.newInstance()).run();
        // One run call leaves the static runs counter at 1.
        assertEquals(1, cls.getField("runs").get(null));

        // an interface is written back without ACC_SUPER
        ClassDefinition shape = ClassDefinition.load(ClassFileTest.class.getResourceAsStream("ClassFileTest$Shape.class"));
        shape.major_version = 49;
        assertTrue(shape.toClass().isInterface());
    }

    static ClassDefinition buildCounter(String name) throws Exception {
        // Dotted names in the declaration text are turned into internal names.
        ClassDefinition def = new ClassDefinition("public class " + name + " extends java.lang.Object implements java.lang.Runnable");
        def.declareField("public static int hits");
        def.declareDefaultConstructor();
        // A reflected Method declares run with its own signature.
        MethodDefinition run = def.declareMethod(Runnable.class.getMethod("run"));
        CodesWriter out = new CodesWriter(run);
        FieldRef hits = def.getField("hits").newReference();
        // hits = hits + 1: getstatic and const 1 push two ints, _math adds them, putstatic stores
        // the sum, leaving the stack empty for return.
        out.main._getstatic(hits);
        out.main._const(1);
        out.main._math("+", "I");
        out.main._putstatic(hits);
        out.main._return();
        run.setCodes(out);
        return def;
    }

    @Test
    public void buildsClassByHand() throws Exception {
        ClassDefinition def = buildCounter("gen/Counter");
        MethodDefinition twice = def.declareMethod("public static long twice(long x, int y)");
        CodesWriter out = new CodesWriter(twice);
        CodesBlock b = out.main;
        // x * y as long: the int y is widened with _convert before the long multiply, so 7L and 2
        // give 14.
        b._var_load(twice.args[0]);
        b._var_load(twice.args[1]);
        b._convert("I", "J");
        b._math("*", "J");
        b._return("J");
        twice.setCodes(out);
        // Integer.parseInt through _invoke(184), then _compare gives -1, 0 or 1
        MethodDefinition cmp = def.declareMethod("public static int cmp(int a, String b)");
        out = new CodesWriter(cmp);
        out.main._var_load(cmp.args[0]);
        out.main._var_load(cmp.args[1]);
        out.main._invoke(184, new MethodRef("java/lang/Integer", "parseInt", "(Ljava/lang/String;)I"));
        out.main._compare("I");
        out.main._return("I");
        cmp.setCodes(out);

        Class cls = def.toClass();
        assertEquals("gen.Counter", cls.getName());
        assertEquals(Runnable.class, cls.getInterfaces()[0]);
        ((Runnable) cls.newInstance()).run();
        ((Runnable) cls.newInstance()).run();
        // hits is static and shared by both instances, so two run calls leave 2.
        assertEquals(2, cls.getField("hits").get(null));
        assertEquals(14L, cls.getMethod("twice", long.class, int.class).invoke(null, 7L, 2));
        Method c = cls.getMethod("cmp", int.class, String.class);
        assertEquals(1, c.invoke(null, 5, "3"));
        assertEquals(-1, c.invoke(null, 3, "5"));
        assertEquals(0, c.invoke(null, 4, "4"));
    }

    @Test
    public void checkerComputesStackAndDropsDeadCode() throws Exception {
        ClassDefinition def = new ClassDefinition("public class gen/Dead");
        MethodDefinition m = def.declareMethod("public static int f()");
        CodesWriter out = new CodesWriter(m);
        out.main._const(1);
        out.main._const(2);
        // 1, 2 and 3 sit on the stack together before the first add, so the checker records
        // max_stack 3.
        out.main._const(3);
        out.main._math("+", "I");
        out.main._math("+", "I");
        out.main._return("I");
        // The const and return after the first return are unreachable; with dead-code removal on
        // they are dropped, leaving six instructions.
        out.main._const(9);
        out.main._return("I");
        m.setCodes(out);

        ByteCodes read = ClassDefinition.load(def.toByteArray()).getMethod("f", "()I").getCodes();
        assertEquals(3, read.max_stack);
        assertEquals(6, read.codes.size() - labels(read));
        assertEquals(6, def.toClass().getMethod("f").invoke(null));

        // With removal off the dead pair stays, giving four instructions: const, return, const,
        // return.
        Context.setDelDiedCodes(false);
        MethodDefinition kept = def.declareMethod("public static int g()");
        out = new CodesWriter(kept);
        out.main._const(1);
        out.main._return("I");
        out.main._const(9);
        out.main._return("I");
        kept.setCodes(out);
        read = ClassDefinition.load(def.toByteArray()).getMethod("g", "()I").getCodes();
        assertEquals(4, read.codes.size() - labels(read));
    }

    /**
     * Counts the entries of codes that are not Instruction objects, so subtracting it leaves the
     * instruction count.
     */
    static int labels(ByteCodes codes) {
        int n = 0;
        for (int i = 0; i < codes.codes.size(); i++)
            if (!(codes.codes.elementAt(i) instanceof Instruction))
                n++;
        return n;
    }

    /**
     * Passes only when checkCodes throws a CodeException whose message contains the given text.
     */
    static void assertCheckFails(String message, CodesWriter out) {
        out.method.setCodes(out);
        try {
            out.checkCodes();
            fail("check passed");
        } catch (CodeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }

    @Test
    public void checkerRejectsBadStacks() throws Exception {
        PrintStream err = System.err;
        // System.err is swapped for a stream that is never read and put back in finally.
        System.setErr(new PrintStream(new ByteArrayOutputStream()));
        try {
            ClassDefinition def = new ClassDefinition("public class gen/Bad");
            CodesWriter out = new CodesWriter(def.declareMethod("public static int a()"));
            out.main._const(1);
            // Adding with only one value on the stack underflows.
            out.main._math("+", "I");
            out.main._return("I");
            assertCheckFails("stack is empty", out);

            out = new CodesWriter(def.declareMethod("public static int b()"));
            // A long constant returned as int fails the type check.
            out.main._const(1L);
            out.main._return("I");
            assertCheckFails("'J' is invalided,'I' is required.", out);

            out = new CodesWriter(def.declareMethod("public static void c()"));
            // A void method that never returns is rejected.
            out.main._nop();
            assertCheckFails("end of codes without return.", out);

            // two paths meet with different stack depths
            MethodDefinition d = def.declareMethod("public static int d(int x)");
            out = new CodesWriter(d);
            Label join = new Label();
            out.main._const(1);
            out.main._var_load(d.args[0]);
            // 153 is ifeq: after it pops x, the branch reaches join with one value, while the
            // fall-through pushes 2 and arrives with two.
            out.main._if(153, join);
            out.main._const(2);
            out.main.appendLabel(join);
            out.main._return("I");
            assertCheckFails("invalid stack size", out);
        } finally {
            System.setErr(err);
        }
    }

    @Test
    public void wideLocalsAreEncodedAndRead() throws Exception {
        ClassDefinition def = new ClassDefinition("public class gen/Wide");
        MethodDefinition m = def.declareMethod("public static int f(int x)");
        CodesWriter out = new CodesWriter(m);
        LocalVariable v = null;
        // With x in slot 0, v0 to v299 take slots 1 to 300, so v299 lies past 255 and needs the
        // wide load and store forms.
        for (int i = 0; i < 300; i++)
            v = out.main.declareVariable("v" + i, "I");
        out.main._var_load(m.args[0]);
        out.main._var_store(v);
        // An increment of 1000 does not fit a signed byte, so iinc needs its wide form too; 5 +
        // 1000 gives 1005.
        out.main._iinc(v, 1000);
        out.main._var_load(v);
        out.main._return("I");
        m.setCodes(out);

        ClassDefinition read = ClassDefinition.load(def.toByteArray());
        String dump = text(read.getMethod("f", "(I)I").getCodes());
        assertTrue(dump, dump.contains("istore #300 (int v299)"));
        assertTrue(dump, dump.contains("iinc #300 (int v299) 1000"));
        assertEquals(1005, read.toClass().getMethod("f", int.class).invoke(null, 5));
    }

    @Test
    public void contextSwitches() throws Exception {
        Context.setFullNumber(true);
        // With full numbers on, 300 gets a hex note, 65 its char 'A', a big long a hex note, and 7
        // nothing.
        assertEquals("300/*0x12c*/", new Const(300).toString());
        assertEquals("65/*'A'*/", new Const(65).toString());
        assertEquals("5000000000L/*0x12a05f200*/", new Const(5000000000L).toString());
        assertEquals("7", new Const(7).toString());
        Context.setFullNumber(false);
        assertEquals("300", new Const(300).toString());

        PrintStream stdout = System.out;
        ByteArrayOutputStream trace = new ByteArrayOutputStream();
        // Debug output goes to System.out, so it is captured here.
        System.setOut(new PrintStream(trace, true));
        try {
            Context.setDebug(true);
            ClassDefinition traced = buildCounter("gen/Traced");
            MethodDefinition letter = traced.declareMethod("public static char letter()");
            CodesWriter out = new CodesWriter(letter);
            out.main._const('A');
            out.main._return("C");
            letter.setCodes(out);
            traced.toByteArray();
        } finally {
            System.setOut(stdout);
        }
        // Building with debug on prints stack states, one of them holding a single int.
        assertTrue(trace.toString(), trace.toString().contains("stack=(int)"));
        // a char constant is an int on the stack
        assertTrue(trace.toString(), !trace.toString().contains("(char)"));
    }

    @Test
    public void constantPoolAddsEachEntryOnce() throws Exception {
        ConstantPool pool = new ConstantPool();
        // A long uses two pool slots, so the next entry starts at #3 and #2 never shows in the
        // dump; asking again for 5L returns the first index.
        assertEquals(1, pool.get(new Const(5L)));
        assertEquals(3, pool.getString("x"));
        assertEquals(1, pool.get(new Const(5L)));
        int cls = pool.getClass("a/B");
        assertEquals(5, cls);
        // The internal name and the descriptor form La/B; map to one Class entry.
        assertEquals(cls, pool.getClass("La/B;"));
        assertEquals(7, pool.get(new Const("s")));
        assertEquals(7, pool.refs.size());
        assertEquals("a/B", pool.getClass(cls));

        StringWriter sw = new StringWriter();
        pool.dump(new PrintWriter(sw, true));
        String dump = sw.toString();
        assertTrue(dump, dump.startsWith("#1\tLong\t5L"));
        assertTrue(dump, dump.contains("#5\tClass\ta.B"));
        assertTrue(dump, dump.contains("#7\tString\t\"s\""));
        assertTrue(dump, !dump.contains("#2\t"));
    }

    /** The encoded length of each instruction of a decoded method. */
    static int[] lengths(ByteCodes codes) {
        Vector instrs = new Vector();
        for (int i = 0; i < codes.codes.size(); i++)
            if (codes.codes.elementAt(i) instanceof Instruction)
                instrs.addElement(codes.codes.elementAt(i));
        // One length per instruction but the last, measured as the distance to the next
        // instruction's start_pc.
        int[] n = new int[instrs.size() - 1];
        for (int i = 0; i < n.length; i++)
            n[i] = ((Instruction) instrs.elementAt(i + 1)).start_pc - ((Instruction) instrs.elementAt(i)).start_pc;
        return n;
    }

    @Test
    public void shortAndLongFormsAreWrittenAsLaidOut() throws Exception {
        ClassDefinition def = new ClassDefinition("public class gen/Forms");
        MethodDefinition f = def.declareMethod("public static long f()");
        CodesWriter out = new CodesWriter(f);
        // Each value needs a different int load: -1 fits iconst_m1, 100 a byte, 1000 a short, and
        // 100000 only a pool constant.
        int[] ints = { -1, 100, 1000, 100000 };
        out.main._const(0);
        for (int i = 0; i < ints.length; i++) {
            out.main._const(ints[i]);
            out.main._math("+", "I");
        }
        out.main._convert("I", "J");
        out.main._const(7L);
        out.main._math("+", "J");
        out.main._const(1L);
        out.main._math("+", "J");
        out.main._return("J");
        f.setCodes(out);

        // past pool index 255 a string loads through ldc_w
        MethodDefinition g = def.declareMethod("public static String g()");
        out = new CodesWriter(g);
        // 300 strings fill the pool past index 255; each is loaded and popped, so only the last
        // load reaches return.
        for (int i = 0; i < 300; i++) {
            out.main._const("s" + i);
            out.main._pop("Ljava/lang/String;");
        }
        out.main._const("s0");
        out.main._pop("Ljava/lang/String;");
        out.main._const("s299");
        out.main._return("Ljava/lang/String;");
        g.setCodes(out);

        // a tableswitch and a lookupswitch at each of the four paddings
        for (int k = 0; k < 4; k++) {
            MethodDefinition s = def.declareMethod("public static int s" + k + "(int x)");
            out = new CodesWriter(s);
            Label one = new Label(), two = new Label(), five = new Label(), other = new Label(), lookup = new Label();
            // k nops shift each switch to every offset mod 4, covering each padding to a 4-byte
            // boundary.
            for (int i = 0; i < k; i++)
                out.main._nop();
            out.main._var_load(s.args[0]);
            // Keys 1 and 2 go to one and two; anything else falls to lookup, where 5 goes to five
            // and the rest to other, returning 10, 20, 50 or 0.
            out.main._switch(1, 2, new Label[] { one, two }, lookup);
            out.main.appendLabel(lookup);
            out.main._var_load(s.args[0]);
            out.main._lookup(new int[] { 5 }, new Label[] { five }, other);
            int[] values = { 10, 20, 50, 0 };
            Label[] at = { one, two, five, other };
            for (int i = 0; i < at.length; i++) {
                out.main.appendLabel(at[i]);
                out.main._const(values[i]);
                out.main._return("I");
            }
            s.setCodes(out);
        }

        ClassDefinition read = ClassDefinition.load(def.toByteArray());
        // iconst_0, iconst_m1, iadd, bipush, iadd, sipush, iadd, ldc, iadd, i2l, ldc2_w, ladd, lconst_1, ladd
        assertArrayEquals(new int[] { 1, 1, 1, 2, 1, 3, 1, 2, 1, 1, 3, 1, 1, 1 }, lengths(read.getMethod("f", "()J").getCodes()));
        int[] n = lengths(read.getMethod("g", "()Ljava/lang/String;").getCodes());
        // The reload of "s0" is instruction 600 and fits the two-byte ldc; instruction 602 loads
        // "s299" through the three-byte ldc_w.
        assertEquals(2, n[600]);
        assertEquals(3, n[602]);
        Class cls = read.toClass();
        // 0 - 1 + 100 + 1000 + 100000 = 101099 as an int; widened and added to 7L and 1L it gives
        // 101107.
        assertEquals(101107L, cls.getMethod("f").invoke(null));
        assertEquals("s299", cls.getMethod("g").invoke(null));
        for (int k = 0; k < 4; k++) {
            Method s = cls.getMethod("s" + k, int.class);
            assertEquals(10, s.invoke(null, 1));
            assertEquals(20, s.invoke(null, 2));
            assertEquals(50, s.invoke(null, 5));
            assertEquals(0, s.invoke(null, 9));
        }
    }

    @Test
    public void declarationTextIsParsed() throws Exception {
        ClassDefinition def = new ClassDefinition("public final class gen/Parsed extends java.lang.Thread implements java.lang.Runnable");
        // the same internal names as a class read from a file
        assertEquals("java/lang/Thread", def.superClassName);
        assertArrayEquals(new String[] { "java/lang/Runnable" }, def.interfaces);
        assertEquals("public final class Parsed extends Thread implements Runnable", def.getDeclareString());
        // A parameter may have no name, and throws lists its exceptions separated by spaces.
        MethodDefinition m = def.declareMethod("public static int f(int a, String[] b, long) throws java.io.IOException java.lang.InterruptedException");
        assertEquals("(I[Ljava/lang/String;J)I", m.descriptor);
        assertEquals(AccessFlags.ACC_PUBLIC | AccessFlags.ACC_STATIC, m.access_flags);
        assertArrayEquals(new String[] { "java/io/IOException", "java/lang/InterruptedException" }, m.exceptions);
        assertEquals("a", m.args[0].name);
        assertEquals("b", m.args[1].name);
        FieldDefinition fd = def.declareField("private transient volatile java.util.Vector list");
        assertEquals("Ljava/util/Vector;", fd.type);
        assertEquals(AccessFlags.ACC_PRIVATE | AccessFlags.ACC_TRANSIENT | AccessFlags.ACC_VOLATILE, fd.access_flags);
        // no modifiers at all
        assertEquals("(I)I", def.declareMethod("int g(int a)").descriptor);
        assertEquals("I", def.declareField("int n").type);
        // An interface built from flags still ends its declaration with the simple name.
        String shape = new ClassDefinition("a/Shape", null, AccessFlags.ACC_INTERFACE | AccessFlags.ACC_ABSTRACT, null).getDeclareString();
        assertTrue(shape, shape.endsWith("Shape"));

        // abstract is refused as a modifier here, and f again with the same descriptor counts as
        // redefined even with other parameter names.
        String[] bad = { "abstract int g()", "public static int f(int x, String[] y, long z)" };
        for (int i = 0; i < bad.length; i++)
            try {
                def.declareMethod(bad[i]);
                fail(bad[i]);
            } catch (CodeException e) {
                assertTrue(e.getMessage(), e.getMessage().contains(i == 0 ? "unknown modifier 'abstract'" : "redefined"));
            }
        try {
            // list already exists, so a field with that name is refused even with another type and
            // other flags.
            def.declareField("public int list");
            fail();
        } catch (CodeException e) {
            assertEquals("field list redefined.", e.getMessage());
        }
    }

    @Test
    public void descriptorRules() throws Exception {
        assertArrayEquals(new String[] { "I", "[J", "Ljava/lang/String;" }, sc.methodParameters("(I[JLjava/lang/String;)V"));
        assertEquals(0, sc.methodParameters("()V").length);
        assertEquals("[[I", sc.classDescriptor("int[][]"));
        assertEquals("String[]", sc.javaClassName("[Ljava/lang/String;"));
        assertEquals("J", sc.matchNumber("I", "J"));
        assertEquals("D", sc.matchNumber("J", "F"));
        assertEquals("I", sc.matchNumber("B", "C"));
        assertEquals("I", sc.pcodeType("Z"));
        assertEquals("J", sc.pcodeType("J"));
        assertTrue(sc.isType("Z", "I"));
        assertTrue(!sc.isType("I", "Ljava/lang/Object;"));
        assertEquals(int[][].class, sc.javaClass("[[I"));
        assertEquals(String.class, sc.javaClass("Ljava/lang/String;"));
        assertEquals("array", sc.javaType("["));
        // A method is found from Java-style text with its parameter types.
        Method m = sc.javaMethodByName("java.lang.String.indexOf(String, int)");
        assertEquals("(Ljava/lang/String;I)I", sc.methodDescriptor(m));
    }
}
