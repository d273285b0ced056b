/*
 * Checks that ClassRef writes Java source for reference classes that compile against the test
 * classpath. The static factory methods of those classes build code units for a generated method,
 * which is then run against the real Target. The static field ref carries the loaded reference
 * class from compilation to the reflective unit helper.
 */
package com.tool.simplecode.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tool.classfile.ClassDefinition;
import com.tool.simplecode.Assign;
import com.tool.simplecode.BuildEnv;
import com.tool.simplecode.MethodCodes;
import com.tool.simplecode.Return;
import com.tool.simplecode.Unit;
import com.tool.simplecode.Value;
import com.tool.simplecode.Variable;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClassRefTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Fixture with a static and an instance field and method, so references to all four member
     * kinds get generated.
     */
    public static class Target {
        public static int count;
        public int value;

        public static int twice(int x) {
            return 2 * x;
        }

        public int plus(int y) {
            return value + y;
        }

        // a covariant override, which gives Target a bridge clone() returning Object
        public Target clone() {
            return this;
        }
    }

    /**
     * Set only by the first test; unit fails with a null reference if called before it.
     */
    static Class ref;

    /**
     * Finds a public method whose parameters are all Unit, one per argument, and calls it
     * statically with a null receiver.
     */
    static Unit unit(String name, Unit... args) throws Exception {
        Class[] types = new Class[args.length];
        java.util.Arrays.fill(types, Unit.class);
        Method m = ref.getMethod(name, types);
        return (Unit) m.invoke(null, (Object[]) args);
    }

    @Test
    public void generatedReferenceCompilesAndBuildsCode() throws Exception {
        // the files stand flat in the folder of their package
        File src = tmp.newFolder("refs");
        new ClassRef("refs", src).makeReference(Target.class);
        File file = new File(src, "ClassRefTest$TargetRef.java");
        assertTrue(new File(src, "ObjectRef.java").exists());

        File out = tmp.newFolder("out");
        // The root is given as source path so javac can resolve the other generated sources, such
        // as refs/ObjectRef.java, from their package folder.
        int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn", "-d", out.getPath(),
            "-cp", System.getProperty("java.class.path"), "-sourcepath", tmp.getRoot().getPath(), file.getPath());
        assertEquals(0, rc);
        // The parent loader lets the loaded reference class resolve Target and the simplecode
        // classes.
        URLClassLoader loader = new URLClassLoader(new URL[] { out.toURI().toURL() }, getClass().getClassLoader());
        ref = loader.loadClass("refs.ClassRefTest$TargetRef");

        // value = 4; count = twice(value); return plus(count)
        ClassDefinition cd = new ClassDefinition("public class gen/UsesRef");
        MethodCodes c = new MethodCodes(cd.declareMethod("public static int f()"));
        Variable t = c.declareVariable("t", "Lcom/tool/simplecode/tools/ClassRefTest$Target;");
        c.append(new Assign(t, unit("newInstance")));
        c.append(unit("set_value", t, new Value(4)));
        // With value 4, twice gives 8, which is stored in count; plus(8) then returns 4 + 8 = 12.
        c.append(unit("set_count", unit("md_twice", unit("get_value", t))));
        c.append(new Return(unit("md_plus", t, unit("get_count"))));
        BuildEnv.buildSource(cd, new File(tmp.getRoot(), "UsesRef.java"), new MethodCodes[] { c });
        Class cls = cd.toClass(getClass().getClassLoader());

        assertEquals(12, cls.getMethod("f").invoke(null));
        // Target.count is static, so the generated method's write shows up here.
        assertEquals(8, Target.count);
    }

    @Test
    public void makesJavaLangReferences() throws Exception {
        File src = tmp.getRoot();
        new ClassRef(src).makeJava_Lang();
        String[] names = { "ObjectRef", "StringRef", "IntegerRef", "NumberRef", "ThreadRef", "RunnableRef", "ExceptionRef" };
        for (int i = 0; i < names.length; i++)
            assertTrue(names[i], new File(src, names[i] + ".java").exists());
    }
}
