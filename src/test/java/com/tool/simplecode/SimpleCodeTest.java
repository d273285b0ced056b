/*
 * Tests the simplecode builder. Each test declares a class and methods with ClassDefinition, then
 * builds statement trees such as Assign, While, Switch, Try and Sync into MethodCodes. build
 * writes the Java source with BuildEnv.buildSource and defines the class with toClass, after which
 * methods are called by reflection. Generated code writes the static counter through COUNTER, so
 * tests reset it before checking side effects such as finally blocks. Some tests read the bytes
 * back to check the switch instruction or the line number table.
 */
package com.tool.simplecode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tool.classfile.ClassDefinition;
import com.tool.classfile.FieldRef;
import com.tool.classfile.MethodDefinition;
import com.tool.classfile.MethodRef;
import com.tool.classfile.pcodes.ByteCodes;
import com.tool.classfile.pcodes.Instruction_lookup;
import com.tool.classfile.pcodes.Instruction_nop;
import com.tool.classfile.pcodes.Instruction_switch;
import com.tool.classfile.pcodes.Label;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SimpleCodeTest {
    /**
     * Public and static so generated classes can read and write it through COUNTER;
     * assertMonitorFree also sets it.
     */
    public static int counter;

    /**
     * Refers to counter above by owner class, field name and the int descriptor I.
     */
    static final FieldRef COUNTER = new FieldRef("com/tool/simplecode/SimpleCodeTest", "counter", "I");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Writes the source of the class to a file and returns the class defined from its code. */
    Class build(ClassDefinition cd, MethodCodes[] codes, List<String> source) throws Exception {
        // The test later asserts cd.sourceFile equals Gen.java, so buildSource records this file
        // name in the class.
        File file = new File(tmp.getRoot(), "Gen.java");
        BuildEnv.buildSource(cd, file, codes);
        // Lines are added to the caller's list so lineOf can locate statements afterwards.
        source.addAll(Files.readAllLines(file.toPath()));
        // Runs after buildSource, so the defined class carries the line numbers of the written
        // source.
        return cd.toClass(SimpleCodeTest.class.getClassLoader());
    }

    /**
     * Takes the first public method with the given name, ignoring its parameter types, and passes
     * one argument. A static method gets a null receiver. An instance method gets a fresh
     * instance, which needs a public no-argument constructor, hence declareDefaultConstructor in
     * those tests.
     */
    static Object call(Class cls, String name, Object arg) throws Exception {
        Method[] ms = cls.getMethods();
        for (int i = 0; i < ms.length; i++)
            if (ms[i].getName().equals(name))
                return ms[i].invoke(Modifier.isStatic(ms[i].getModifiers()) ? null : cls.newInstance(), new Object[] { arg });
        throw new AssertionError(name);
    }

    /**
     * Returns the 1-based number of the first line whose trimmed text equals text exactly,
     * matching how line numbers count.
     */
    static int lineOf(List<String> source, String text) {
        for (int i = 0; i < source.size(); i++)
            if (source.get(i).trim().equals(text))
                return i + 1;
        throw new AssertionError(text + " not in " + source);
    }

    @Test
    public void buildsSourceAndCode() throws Exception {
        ClassDefinition cd = new ClassDefinition("public class gen/Calc");
        cd.declareDefaultConstructor();
        cd.declareField("public int size");

        // odd numbers below n, summed with a while loop, break and continue
        MethodDefinition m1 = cd.declareMethod("public static int loop(int n)");
        MethodCodes c1 = new MethodCodes(m1);
        Variable s = c1.declareVariable("s", "I");
        Variable i = c1.declareVariable("i", "I");
        c1.append(new Assign(s, new Value(0)));
        c1.append(new Assign(i, new Value(0)));
        // With no condition the loop is written as while(true) and ends only through the break
        // below.
        While w = new While(null);
        // i is raised before the break and continue tests, so continue cannot skip the increment.
        w.append(new Assign(i, ch._expr(i, "+", new Value(1))));
        // The comparison is switched on, with case 1 taken when it holds.
        Switch stop = new Switch(ch._expr(i, ">=", c1.args[0]));
        stop._case(1).append(w._break());
        w.append(stop);
        Switch even = new Switch(ch._expr(i, "%", new Value(2)));
        even._case(0).append(w._continue());
        w.append(even);
        w.append(new Assign(s, ch._expr(s, "+", i)));
        c1.append(w);
        c1.append(new Return(s));

        MethodDefinition m2 = cd.declareMethod("public static String ops(Object o)");
        MethodCodes c2 = new MethodCodes(m2);
        c2.append(new Note("// operators"));
        // With o null this gives v=true, 6&3=2, 1<<4=16, ~5=-6, false, true, 7-10/3=7-3=4,
        // "a".equals(null)=false, then the class name.
        c2.append(new Return(new StringMaker("v=").append(ch._expr(c2.args[0], "==", null))
            .append(' ').append(ch._expr(new Value(6), "&", new Value(3)))
            .append(' ').append(new Shift(new Value(1), "<<", new Value(4)))
            .append(' ').append(new BitNot(new Value(5)))
            .append(' ').append(new And(new Value(true), new Value(false)))
            .append(' ').append(new Or(new Value(false), new Value(true)))
            .append(' ').append(ch._expr(new Value(7), "-", ch._expr(new Value(10), "/", new Value(3))))
            .append(' ').append(ch.object_equals(new Value("a"), c2.args[0]))
            .append(' ').append(new ClassForName(String.class))));

        MethodDefinition m3 = cd.declareMethod("public int objects(int n)");
        MethodCodes c3 = new MethodCodes(m3);
        Variable ar = c3.declareVariable("ar", "[I");
        Variable box = c3.declareVariable("box", "Ljava/lang/Object;");
        // Refers to the size field declared above, used by both objects and exprs.
        FieldRef size = cd.getField("size").newReference();
        // Trace for n=4: ar is int[4], ar[1]=9, size=4, box holds Integer 4, counter=4, and the
        // result is 4*abs(-10)=40.
        c3.append(new Assign(ar, new NewArray("I", c3.args[0])));
        c3.append(new SetArrayElement(ar, new Value(1), new Value(9)));
        c3.append(new SetField(c3._this, size, new ArrayLength(ar)));
        c3.append(new Assign(box, ch.new_Integer(new GetField(c3._this, size))));
        c3.append(new SetStatic(COUNTER, new InvokeVirtual(new CheckCast(box, "java/lang/Integer"),
            new MethodRef("java/lang/Integer", "intValue", "()I"), null)));
        c3.append(new Return(ch._expr(new GetStatic(COUNTER), "*", new InvokeStatic(
            new MethodRef("java/lang/Math", "abs", "(I)I"), Unit.array(new Value(-10))))));

        // n < 0; nop; long x = this.size = a[0] = n; return x
        MethodCodes c4 = new MethodCodes(cd.declareMethod("public long exprs(int n)"));
        Variable x = c4.declareVariable("x", "J");
        Variable a = c4.declareVariable("a", "[I");
        c4.append(new Assign(a, new NewArray("I", new Value(1))));
        // Appended as a bare statement, so the comparison's value is computed and dropped.
        c4.append(ch._expr(c4.args[0], "<", new Value(0)));
        c4.append(new Instruction_nop());
        // Each setter is used as a value: n is stored into a[0] and then into size, and is widened
        // to long for x.
        c4.append(new Assign(x, new SetField(c4._this, size, new SetArrayElement(a, new Value(0), c4.args[0]))));
        c4.append(new Return(x));

        ArrayList<String> source = new ArrayList<String>();
        Class cls = build(cd, new MethodCodes[] { c1, c2, c3, c4 }, source);
        String text = String.join("\n", source);
        assertTrue(text, text.contains("while(true)"));
        assertTrue(text, text.contains("return \"v=\" + (o == null) + ' ' + (6 & 3) + ' ' + (1 << 4) + ' ' + ~5"));
        assertTrue(text, text.contains("this.size = ar.length;"));
        assertTrue(text, text.contains("SimpleCodeTest.counter = ((Integer)box).intValue();"));
        // buildSource sets the class's source file name from the file it wrote.
        assertEquals("Gen.java", cd.sourceFile);

        // loop(10) adds the odd i from 1 to 9: 1+3+5+7+9=25; it breaks when i reaches 10.
        assertEquals(25, call(cls, "loop", 10));
        assertEquals("v=true 2 16 -6 false true 4 false class java.lang.String", call(cls, "ops", null));
        assertEquals("v=false 2 16 -6 false true 4 true class java.lang.String", call(cls, "ops", "a"));
        assertEquals(40, call(cls, "objects", 4));
        assertEquals(4, counter);
        assertEquals(7L, call(cls, "exprs", 7));

        // the line numbers point into the written source
        Label[] lines = m1.getCodes().getLineNumberTable();
        boolean found = false;
        // Passes if any entry of the table points at the line holding the statement.
        for (int k = 0; k < lines.length; k++)
            found |= lines[k].line_number == lineOf(source, "s = s + i;");
        assertTrue(found);
    }

    /**
     * Wraps a new method declaration so statements can be appended to it at once.
     */
    static MethodCodes method(ClassDefinition cd, String decl) throws Exception {
        return new MethodCodes(cd.declareMethod(decl));
    }

    @Test
    public void notNegates() throws Exception {
        ClassDefinition cd = new ClassDefinition("public class gen/Neg");
        MethodCodes c = method(cd, "public static boolean f(boolean b)");
        c.append(new Return(new Not(c.args[0])));
        Class cls = build(cd, new MethodCodes[] { c }, new ArrayList<String>());
        assertEquals(false, call(cls, "f", true));
        assertEquals(true, call(cls, "f", false));
    }

    @Test
    public void tryRunsFinallyOnEveryExit() throws Exception {
        ClassDefinition cd = new ClassDefinition("public class gen/Fin");
        MethodCodes c = method(cd, "public static int parse(String t)");
        // parse("42") returns 42 and the finally adds 1; parse("x") is caught and returns -1, and
        // the finally still runs.
        Try tr = new Try();
        tr.append(new Return(new InvokeStatic(new MethodRef("java/lang/Integer", "parseInt", "(Ljava/lang/String;)I"),
            Unit.array(c.args[0]))));
        tr._catch("java/lang/NumberFormatException", "e").append(new Return(new Value(-1)));
        tr._catch("java/lang/ArithmeticException", "e").append(new Return(new Value(-2)));
        tr._finally().append(new SetStatic(COUNTER, ch._expr(new GetStatic(COUNTER), "+", new Value(1))));
        c.append(tr);

        MethodCodes t = method(cd, "public static void fail(String t)");
        Try tr2 = new Try();
        tr2.append(new Throw(new New(new MethodRef("java/lang/IllegalStateException", "<init>", "(Ljava/lang/String;)V"),
            t.args[0])));
        // The finally sets a distinct value, so 100 afterwards shows it ran while the exception
        // left the method.
        tr2._finally().append(new SetStatic(COUNTER, new Value(100)));
        t.append(tr2);

        Class cls = build(cd, new MethodCodes[] { c, t }, new ArrayList<String>());
        // Reset because the counter is static and shared with the other tests.
        counter = 0;
        assertEquals(42, call(cls, "parse", "42"));
        assertEquals(1, counter);
        assertEquals(-1, call(cls, "parse", "x"));
        assertTrue(counter > 1);
        try {
            call(cls, "fail", "boom");
            fail();
        } catch (InvocationTargetException e) {
            assertEquals("boom", e.getCause().getMessage());
        }
        assertEquals(100, counter);
    }

    /** Fails unless another thread can take the monitor of o. */
    static void assertMonitorFree(final Object o) throws InterruptedException {
        // The thread sets counter to 1 only once it holds o's monitor, so callers must leave
        // counter at a value other than 1 beforehand.
        Thread other = new Thread() {
            public void run() {
                synchronized (o) {
                    counter = 1;
                }
            }
        };
        other.start();
        // The join is bounded, so a monitor still held fails the assertion instead of blocking the
        // test.
        other.join(5000);
        assertEquals(1, counter);
    }

    @Test
    public void syncReleasesAndKeepsNestedCatch() throws Exception {
        ClassDefinition cd = new ClassDefinition("public class gen/Locked");
        cd.declareDefaultConstructor();
        // f(1) stores into ar[1] and returns ar.length 2; f(5) indexes past the end, the catch
        // returns -5, and the finally sets counter to 7 on both paths.
        MethodCodes c = method(cd, "public int f(int n)");
        Variable ar = c.declareVariable("ar", "[I");
        c.append(new Assign(ar, new NewArray("I", new Value(2))));
        Sync sync = new Sync(c._this);
        Try2 tr = new Try2();
        tr.append(new SetArrayElement(ar, c.args[0], new Value(1)));
        tr._catch("java/lang/RuntimeException", "e").append(new Return(new Value(-5)));
        tr._finally().append(new SetStatic(COUNTER, new Value(7)));
        sync.append(tr);
        c.append(sync);
        c.append(new Return(new ArrayLength(ar)));

        Class cls = build(cd, new MethodCodes[] { c }, new ArrayList<String>());
        counter = 0;
        assertEquals(2, call(cls, "f", 1));
        assertEquals(7, counter);
        counter = 0;
        // The same instance runs f and is then checked, since the monitor taken is that of _this.
        final Object o = cls.newInstance();
        // an index out of bounds is caught inside the synchronized block
        assertEquals(-5, cls.getMethod("f", int.class).invoke(o, 5));
        assertEquals(7, counter);
        // the monitor was released on both exits
        assertMonitorFree(o);
    }

    /** switch(d): case 1 falls through into case 2, which breaks; then case last, and a default. */
    static MethodCodes days(ClassDefinition cd, String name, int last) throws Exception {
        MethodCodes c = method(cd, "public static String " + name + "(int d)");
        Variable s = c.declareVariable("s", "Ljava/lang/String;");
        // s starts empty so the StringMaker cases append onto it.
        c.append(new Assign(s, new Value("")));
        Switch sw = new Switch(c.args[0]);
        // Case 1 has no break, so it falls through into case 2.
        sw._case(1).append(new Assign(s, new StringMaker(s).append("a")));
        Block b = sw._case(2);
        b.append(new Assign(s, new StringMaker(s).append("b")));
        b.append(sw._break());
        b = sw._case(last);
        b.append(new Assign(s, new Value("e")));
        b.append(sw._break());
        sw._default.append(new Assign(s, new Value("z")));
        c.append(sw);
        c.append(new Return(s));
        return c;
    }

    @Test
    public void switchPicksTableOrLookup() throws Exception {
        ClassDefinition cd = new ClassDefinition("public class gen/Days");
        Class cls = build(cd, new MethodCodes[] { days(cd, "dense", 4), days(cd, "sparse", 1000) }, new ArrayList<String>());
        // The bytes are read back so the instructions chosen for each switch can be inspected.
        ClassDefinition read = ClassDefinition.load(cd.toByteArray());
        // dense has keys 1, 2 and 4 and must compile to a table switch; sparse has 1, 2 and 1000
        // and must compile to a lookup.
        assertTrue(has(read.getMethod("dense", "(I)Ljava/lang/String;").getCodes(), Instruction_switch.class));
        assertTrue(has(read.getMethod("sparse", "(I)Ljava/lang/String;").getCodes(), Instruction_lookup.class));
        // For d 0 to 5: 0 hits default, 1 appends a then b, 2 appends b, 3 hits default, 4 is case
        // last, 5 hits default.
        String[] dense = { "z", "ab", "b", "z", "e", "z" };
        for (int d = 0; d < dense.length; d++)
            assertEquals(dense[d], call(cls, "dense", d));
        assertEquals("ab", call(cls, "sparse", 1));
        assertEquals("z", call(cls, "sparse", 4));
        assertEquals("e", call(cls, "sparse", 1000));
    }

    /**
     * Scans the instruction list in order and reports whether any entry is an instance of type.
     */
    static boolean has(ByteCodes codes, Class type) {
        for (int i = 0; i < codes.codes.size(); i++)
            if (type.isInstance(codes.codes.elementAt(i)))
                return true;
        return false;
    }

    @Test
    public void breakAndThrowLeaveThroughFinallyAndMonitor() throws Exception {
        ClassDefinition cd = new ClassDefinition("public class gen/Exits");
        cd.declareDefaultConstructor();
        // One plusTen unit object is appended to both finally blocks below.
        Unit plusTen = new SetStatic(COUNTER, ch._expr(new GetStatic(COUNTER), "+", new Value(10)));

        // while(true) synchronized(this) { try { i = i + 1; if i >= n break; } finally { counter += 10 } }
        MethodCodes loop = method(cd, "public int loop(int n)");
        Variable i = loop.declareVariable("i", "I");
        loop.append(new Assign(i, new Value(0)));
        While w = new While(null);
        Sync sync = new Sync(loop._this);
        Try2 tr = new Try2();
        tr.append(new Assign(i, ch._expr(i, "+", new Value(1))));
        Switch stop = new Switch(ch._expr(i, ">=", loop.args[0]));
        stop._case(1).append(w._break());
        tr.append(stop);
        tr._finally().append(plusTen);
        sync.append(tr);
        w.append(sync);
        loop.append(w);
        loop.append(new Return(i));

        // synchronized(this) { try { counter = Integer.parseInt(t); } finally { counter += 10 } }
        MethodCodes parse = method(cd, "public void parse(String t)");
        sync = new Sync(parse._this);
        tr = new Try2();
        tr.append(new SetStatic(COUNTER, new InvokeStatic(new MethodRef("java/lang/Integer", "parseInt", "(Ljava/lang/String;)I"),
            Unit.array(parse.args[0]))));
        tr._finally().append(plusTen);
        sync.append(tr);
        parse.append(sync);
        parse.append(new Return());

        Class cls = build(cd, new MethodCodes[] { loop, parse }, new ArrayList<String>());
        final Object o = cls.newInstance();
        counter = 0;
        // loop(3) raises i to 1, 2 and 3; the try ends through its finally on all three passes,
        // including the one that breaks, so counter gains 30.
        assertEquals(3, cls.getMethod("loop", int.class).invoke(o, 3));
        assertEquals(30, counter);
        // Sets counter to 5, then the finally adds 10, giving 15.
        cls.getMethod("parse", String.class).invoke(o, "5");
        assertEquals(15, counter);
        try {
            // parseInt fails, counter stays 15, the finally adds 10, and with no catch the
            // exception leaves the method.
            cls.getMethod("parse", String.class).invoke(o, "x");
            fail();
        } catch (InvocationTargetException e) {
            assertTrue(e.getCause() instanceof NumberFormatException);
        }
        assertEquals(25, counter);
        // The monitor must have been released after both the break and the thrown exception.
        assertMonitorFree(o);
    }
}
