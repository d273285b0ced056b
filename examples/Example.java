import com.tool.classfile.ClassDefinition;
import com.tool.simplecode.*;

import java.io.File;

/**
 * Builds a class with simplecode, writes its source, class file and asm listing into a folder
 * (the first argument, "out" when none is given) and runs its method.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        File dir = new File(args.length > 0 ? args[0] : "out");
        dir.mkdirs();

        // public static String count(int n): "1 2 ... n" built in a while loop
        ClassDefinition cd = new ClassDefinition("public class demo/Counting");
        cd.declareDefaultConstructor();
        MethodCodes count = new MethodCodes(cd.declareMethod("public static String count(int n)"));
        Variable i = count.declareVariable("i", "I");
        Variable s = count.declareVariable("s", "Ljava/lang/String;");
        count.append(new Assign(i, new Value(0)));
        count.append(new Assign(s, new Value("")));
        // The loop runs while i is below n, so n of 0 or less skips it and leaves s empty.
        While loop = new While(ch._expr(i, "<", count.args[0]));
        // i is raised before it is appended, so the numbers run from 1 to n rather than 0 to n-1.
        loop.append(new Assign(i, ch._expr(i, "+", new Value(1))));
        loop.append(new Assign(s, new StringMaker(s).append(i).append(' ')));
        count.append(loop);
        count.append(new Return(new StringMaker("count(").append(count.args[0]).append(") = ").append(s)));

        File source = new File(dir, "Counting.java");
        File classFile = new File(dir, "Counting.class");
        BuildEnv.buildSource(cd, source, new MethodCodes[] { count });
        cd.writeToFile(classFile);

        Class<?> cls = cd.toClass();
        // Prints "count(3) = 1 2 3 " with a trailing space, since each number is followed by ' '.
        System.out.println(cls.getMethod("count", int.class).invoke(null, 3));
        System.out.println(cls.getMethod("count", int.class).invoke(null, 5));

        // read the written class file back and list it
        File asm = new File(dir, "Counting.asm");
        // Reads back the file just written, so the listing shows the bytes on disk.
        ClassDefinition.load(classFile).buildAsm(asm);
        System.out.println("source:     " + source);
        System.out.println("class file: " + classFile);
        System.out.println("asm:        " + asm);
    }
}
