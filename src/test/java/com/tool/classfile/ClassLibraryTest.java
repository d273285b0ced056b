/*
 * Tests class lookup on added and JVM class paths. It builds class files with ClassDefinition,
 * puts one in a jar and others in a folder, and registers both in one addClassPath call. Names are
 * then looked up in dotted, slash and descriptor form, and the results are checked for identity.
 * The test also checks that loading a loose file is cached and that getAllClasses visits what the
 * paths hold.
 */
package com.tool.classfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClassLibraryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Produces the bytes of a public class with only a default constructor, named in slash form.
     */
    static byte[] emptyClass(String name) throws Exception {
        ClassDefinition def = new ClassDefinition("public class " + name);
        def.declareDefaultConstructor();
        return def.toByteArray();
    }

    @Test
    public void findsClassesOnAddedPaths() throws Exception {
        File jar = tmp.newFile("lib.jar");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(jar));
        zip.putNextEntry(new ZipEntry("lib/Jarred.class"));
        zip.write(emptyClass("lib/Jarred"));
        zip.close();
        File dir = tmp.newFolder("classes");
        // The file sits under lib inside dir, so its path matches its slash-form name below the
        // directory entry.
        ClassDefinition.load(emptyClass("lib/Dirred")).writeToFile(new File(dir, "lib/Dirred.class"));

        // The two entries are joined with a semicolon into one path string.
        ClassLibrary.addClassPath(jar.getPath() + ";" + dir.getPath());
        ClassDefinition jarred = ClassLibrary.getClass("lib.Jarred");
        assertEquals("lib/Jarred", jarred.className);
        // The descriptor form resolves to the same cached definition object, not a second copy.
        assertSame(jarred, ClassLibrary.getClass("Llib/Jarred;"));
        assertEquals("lib/Dirred", ClassLibrary.getClass("lib/Dirred").className);

        // a miss is remembered, even once the file exists
        assertNull(ClassLibrary.getClass("lib/Later"));
        // The file now exists on disk, but it is written only after the failed lookup.
        ClassDefinition.load(emptyClass("lib/Later")).writeToFile(new File(dir, "lib/Later.class"));
        assertNull(ClassLibrary.getClass("lib/Later"));

        File loose = new File(tmp.getRoot(), "Loose.class");
        ClassDefinition.load(emptyClass("other/Loose")).writeToFile(loose);
        ClassDefinition def = ClassLibrary.loadClass(loose);
        // A second load of the same file returns the definition already held.
        assertSame(def, ClassLibrary.loadClass(loose));
        assertSame(def, ClassLibrary.getClass("other/Loose"));
        assertTrue(Arrays.asList(ClassLibrary.getLoadedClasses()).contains(def));

        final Vector names = new Vector();
        // Each callback returns 1, and the count is asserted equal to the number of names
        // collected.
        int count = ClassLibrary.getAllClasses(new ClassEnumerator() {
            public int newClass(ClassDefinition classDef) {
                names.addElement(classDef.className);
                return 1;
            }
        });
        assertEquals(names.size(), count);
        assertTrue(names.contains("lib/Jarred"));
        // lib/Later is listed although getClass still returns null for it.
        assertTrue(names.contains("lib/Later"));
    }

    @Test
    public void findsClassesOnTheJvmClassPath() {
        // the test classes directory and the junit jar are entries of java.class.path
        assertNotNull(ClassLibrary.getClass("com/tool/classfile/Fixture"));
        assertNotNull(ClassLibrary.getClass("org/junit/Assert"));
    }
}
