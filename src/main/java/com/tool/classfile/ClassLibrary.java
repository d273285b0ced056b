/*
 * Maps class names and class-file paths to parsed ClassDefinition objects and caches every lookup
 * in the static defs map, misses included. getClass first checks defs. It then asks the boot, user
 * and extra ClassPath groups in that order, and each group tries its directory and archive loaders
 * in turn. loadClass parses one file and stores the result under its absolute path and under its
 * className. The static block builds the groups from system properties. The public entry points
 * are synchronized on the class because defs, classPaths and the loader caches are plain shared
 * collections.
 */
package com.tool.classfile;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 系统类库 （jar包文件，classpath，以及动态加入的类文件） 提供了一个按类名索引的class定义还原接口。
 * 单个类由getClass、loadClass两个方法提供。
 * <p/>
 * getClass负责从类库中查找class定义，
 * 系统类库分三类： boot类（由系统属性sun.boot.class.path定义），user类（java.class.path），
 * extras类（java.ext.dirs目录里的jar、war、zip文件）。三类库按照这个顺序由最高到最低进行查找，
 * 路径中间用";"分隔。
 * <p/>
 * loadClass直接加载任意一个class文件。
 * <p/>
 * getLoadedClasses用于获取已经装载好的类列表，getAllClasses枚举类库中的全部类。
 */
public class ClassLibrary {
    /**
     * 保存装载的数据列表, key:文件路径 或者类名,值:下面找到的class定义
     * <p/>
     * 找不到的类同样记为 null，下次不再重新去找
     */
    private static final HashMap defs = new HashMap();

    /**
     * One definition can sit in defs under both a file path and a class name. Keying a Hashtable
     * by the definition itself folds those duplicates together. The array order follows the
     * Hashtable, not the load order.
     */
    public static synchronized ClassDefinition[] getLoadedClasses() {
        Hashtable defs1 = new Hashtable();
        Object clss[] = defs.values().toArray();
        for (int i = 0; i < clss.length; i++)
            if (clss[i] != null)
                defs1.put(clss[i], clss[i]);
        ClassDefinition[] clss1 = new ClassDefinition[defs1.size()];
        defs1.values().toArray(clss1);
        return clss1;
    }

    /** 类加载接口 */
    private abstract static class Loader {
        /** 记忆找不到的类名 */
        private final Hashtable no_founds = new Hashtable();

        /** 找到 class文件返回class定义对象，找不到返回null， */
        abstract ClassDefinition findClass0(String path);

        ClassDefinition findClass(String name) {
            // A path that failed once is never retried by this loader, even if the file appears
            // later.
            if (no_founds.containsKey(name))
                return null;
            ClassDefinition def = findClass0(name);
            if (def == null)
                // 记忆找不到的类，加快速度
                no_founds.put(name, name);
            return def;
        }

        /** 全部加载,返回加载数量 */
        abstract int loadAll(ClassEnumerator ce);
    }

    /** 文件夹加载 */
    private static class PathLoader extends Loader {
        File root;

        PathLoader(File _root) throws Exception {
            root = _root;
        }

        boolean loaded = false;

        int loadAll(ClassEnumerator ce) {
            return loadAll(root, ce);
        }

        /**
         * Class files in the current directory go to the enumerator before any subdirectory is
         * recursed into. A file that fails to parse is skipped silently. The total adds up
         * whatever ce.newClass returns for each definition.
         */
        int loadAll(File path, ClassEnumerator ce) {
            int count = 0;
            try {
                // listFiles returns null for an unreadable or non-directory path. The
                // NullPointerException that follows is caught below, and the count reached so far
                // is returned.
                File[] fs = path.listFiles();
                for (int i = 0; i < fs.length; i++)
                    if (!fs[i].isDirectory() && fs[i].getName().endsWith(".class")) {
                        try {
                            ClassDefinition def = ClassDefinition.load(fs[i]);
                            count += ce.newClass(def);
                        }
                        catch (Exception e) {
                        }
                    }
                for (int i = 0; i < fs.length; i++)
                    if (fs[i].isDirectory())
                        count += loadAll(fs[i], ce);
                return count;
            }
            catch (Exception e) {
            }
            return count;
        }

        ClassDefinition findClass0(String path) {
            try {
                // The path is className plus ".class", as built by ClassPath.findClass, resolved
                // under the root directory.
                File clsFile = new File(root, path).getAbsoluteFile();
                // The path is recorded as a miss before parsing, so a failed parse leaves a null
                // entry in defs. A later loadClass of the same file then returns that cached null
                // without reading it again.
                defs.put(clsFile.getAbsolutePath(), null);
                ClassDefinition def = ClassDefinition.load(clsFile);
                defs.put(clsFile.getAbsolutePath(), def);
                return def;
            }
            catch (Exception e) {
                return null;
            }
        }
    }

    /** jar,zip,war等文件加载 */
    private static class JarLoader extends Loader {
        File file;
        /**
         * Null until open succeeds; once created, the archive is reused by every later call.
         */
        ZipFile zip = null;

        JarLoader(File _file) {
            file = _file;
        }

        /**
         * The archive is opened lazily. If opening fails, file is cleared so each later call
         * returns false at once instead of retrying.
         */
        private boolean open() {
            if (file == null)
                return false;
            if (zip == null)
                try {
                    zip = new ZipFile(file);
                }
                catch (Exception e) {
                    file = null;
                }
            return zip != null;
        }

        boolean loaded = false;

        int loadAll(ClassEnumerator ce) {
            if (!open())
                return 0;
            int count = 0;
            try {
                Enumeration ents = zip.entries();
                while (ents.hasMoreElements()) {
                    ZipEntry ent = (ZipEntry) ents.nextElement();
                    // Directory entries and non-class entries are ignored, and an entry that fails
                    // to parse is skipped without stopping the scan.
                    if (!ent.isDirectory()&&ent.getName().endsWith(".class"))
                        try {
                            ClassDefinition def = ClassDefinition.load(zip.getInputStream(ent));
                            count += ce.newClass(def);
                        }
                        catch (Exception e) {
                        }
                }
                return count;
            }
            catch (Exception e) {
            }
            return count;
        }

        ClassDefinition findClass0(String path) {
            if (!open())
                return null;
            try {
                // The lookup matches the archive entry name exactly as given. Null results,
                // whether from an absent entry, a missing stream or a parse failure, all become a
                // cached miss in Loader.findClass.
                ZipEntry ent = zip.getEntry(path);
                if (ent == null)
                    return null;
                InputStream in = zip.getInputStream(ent);
                if (in == null)
                    return null;
                return ClassDefinition.load(in);
            }
            catch (Exception e) {
                return null;
            }
        }
    }

    /** classpath下面的所有文件，自动区分路径以及jar文件进入哪个加载器。 */
    private static class ClassPath {
        /**
         * Shared by every ClassPath and keyed by the raw path string, so a name listed in two
         * class paths reuses one Loader and its miss cache. A name that did not exist is cached as
         * null and never checked again.
         */
        private static final HashMap g_loaders = new HashMap();

        private static Loader createLoader(String name) {
            if (g_loaders.containsKey(name))
                return (Loader) g_loaders.get(name);
            Loader loader = null;
            try {
                File f = new File(name).getAbsoluteFile();
                // An existing directory gets a PathLoader. Any other existing file gets a
                // JarLoader, whatever its extension, and a file that is not a valid archive only
                // shows up when open first fails.
                if (f.exists()) {
                    if (f.isDirectory())
                        loader = new PathLoader(f);
                    else
                        loader = new JarLoader(f);
                }
            }
            catch (Exception e) {
            }
            g_loaders.put(name, loader);
            return loader;
        }

        /** 记忆找不到的类名 */
        private final Hashtable no_founds = new Hashtable();

        /**
         * One of the LEVEL_ constants; ClassLibrary.findClass and loadAll use it to pick groups.
         */
        final int level;

        /** 设置对应的class path字符串 */
        final String classpath;

        ClassPath(String path, int _level) {
            classpath = path;
            level = _level;
            // The trailing ';' makes the last piece end with a separator. Each piece is trimmed
            // and empty ones are dropped. For example "a.jar; ;lib" gives loaders for a.jar and
            // then lib, and any piece that does not exist is left out.
            if (!path.endsWith(";"))
                path += ";";
            for (;;) {
                int i = path.indexOf(';');
                if (i < 0)
                    break;
                String name = path.substring(0, i).trim();
                path = path.substring(i + 1).trim();
                if (name.length() > 0) {
                    Loader loader = createLoader(name);
                    if (loader != null)
                        loaders.add(loader);
                }
            }
        }

        /**
         * Instance field initializers run before the constructor body, so this list already exists
         * when the constructor fills it, even though it is declared later.
         */
        private final ArrayList loaders = new ArrayList();

        /**
         * Asks each loader in list order and stops at the first hit. A miss across all loaders is
         * remembered for this group only.
         */
        ClassDefinition findClass(String className) {
            if (no_founds.containsKey(className))
                return null;
            ClassDefinition def = null;
            String path = className + ".class";
            for (int i = 0; i < loaders.size(); i++) {
                Loader loader = (Loader) loaders.get(i);
                def = loader.findClass(path);
                if (def != null)
                    break;
            }
            if (def == null)
                // 记忆找不到的类，加快速度
                no_founds.put(className, className);
            return def;
        }

        /**
         * Enumerates every loader in list order; the miss caches are neither read nor updated
         * here.
         */
        int loadAll(ClassEnumerator ce) {
            int count = 0;
            for (int i = 0; i < loaders.size(); i++) {
                Loader loader = (Loader) loaders.get(i);
                count += loader.loadAll(ce);
            }
            return count;
        }
    }

    /** 系统类库里面提取class定义对象 */
    static synchronized public ClassDefinition getClass(String className) {
        className = sc.className(className);
        // The name converted by sc.className is rejected with a CodeException when sc.isArray or
        // sc.isPrimitive accepts it.
        CodeException.assertThat(!sc.isArray(className) && !sc.isPrimitive(className), "Invalid class name '" + className + "'");
        // containsKey is used rather than a null check, so a cached miss returns null without
        // searching again.
        if (defs.containsKey(className))
            return (ClassDefinition) defs.get(className);
        return findClass(className);
    }

    /** 由文件路径提供class文件加载 */
    static synchronized public ClassDefinition loadClass(File classFile) throws Exception {
        // Keyed by absolute path; a path seen before returns its cached definition, or its cached
        // null, without parsing.
        String path = classFile.getAbsoluteFile().getAbsolutePath();
        if (defs.containsKey(path))
            return (ClassDefinition) defs.get(path);
        ClassDefinition def = null;
        try {
            def = ClassDefinition.load(classFile);
        }
        finally {
            // The finally block stores null when load throws, so that file is not parsed again,
            // while the exception still reaches the caller.
            defs.put(path, def);
        }
        // The second entry lets a getClass call whose converted name equals def.className find the
        // definition in defs without a class path search.
        defs.put(def.className, def);
        return def;
    }

    static synchronized public void addClassPath(String classPath) {
        // Added paths go to the user level. They are searched after every boot group but ahead of
        // user groups added earlier.
        addClassPath(classPath, LEVEL_USER);
    }

    /**
     * Declared above the static block, and static initializers run in textual order, so the list
     * exists before the block adds to it.
     */
    private static final ArrayList classPaths = new ArrayList();

    private static final int LEVEL_BOOT = 0;

    // 由系统property(java.class.path)提供的类文件路径
    private static final int LEVEL_USER = 1;

    // java.ext.dirs目录里面的jar文件
    private static final int LEVEL_EXTRA = 2;

    static private void addClassPath(String path, int level) {
        if (path == null)
            return;
        // A null or blank path adds no group.
        path = path.trim();
        if (path.length() == 0)
            return;
        // 后加入的路径放到队列前面，优先查找
        classPaths.add(0, new ClassPath(path, level));
    }

    static {
        // System.getProperty returns null for an unset property, and addClassPath ignores it.
        // Groups end up stored as extra, user, boot, but lookups filter by level, so the
        // boot-user-extra order still holds.
        addClassPath(System.getProperty("sun.boot.class.path"), LEVEL_BOOT);
        // The platform path separator is turned into ';', the only separator ClassPath splits on.
        addClassPath(System.getProperty("java.class.path").replace(File.pathSeparatorChar, ';'), LEVEL_USER);
        // JDK级别的扩展jar包
        addLibraryPath(System.getProperty("java.ext.dirs"));
    }

    /** 查找路径下面的(jar,war,zip文件) */
    static private void addLibraryPath(String path) {
        // Every .jar, .war or .zip directly inside the directory, matched without regard to case
        // and without recursion, is joined with ';' into one extra-level group. A null property
        // makes new File throw; the trace is printed and the empty string is then ignored.
        StringBuffer sb = new StringBuffer();
        try {
            File root = new File(path);
            if (!root.isDirectory())
                return;
            File[] fs = root.listFiles();
            if (fs == null || fs.length == 0)
                return;
            for (int i = 0; i < fs.length; i++) {
                String name = fs[i].getName().toLowerCase();
                if (!name.endsWith(".jar") && !name.endsWith(".war") && !name.endsWith(".zip"))
                    continue;
                sb.append(fs[i].getAbsoluteFile().getAbsolutePath() + ";");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        addClassPath(sb.toString(), LEVEL_EXTRA);
    }

    static private ClassDefinition findClass(String className, int level) {
        // Only groups at the given level are asked, front to back, and the first non-null
        // definition wins.
        for (int i = 0; i < classPaths.size(); i++) {
            ClassPath cp = (ClassPath) classPaths.get(i);
            if (cp.level == level) {
                ClassDefinition def = cp.findClass(className);
                if (def != null)
                    return def;
            }
        }
        return null;
    }

    /**
     * Sums the counts from every group at one level, in list order.
     */
    static private int loadAll(ClassEnumerator ce, int level) {
        int count = 0;
        for (int i = 0; i < classPaths.size(); i++) {
            ClassPath cp = (ClassPath) classPaths.get(i);
            if (cp.level == level)
                count += cp.loadAll(ce);
        }
        return count;
    }

    static private ClassDefinition findClass(String className) {
        // Boot, then user, then extra.
        ClassDefinition def = findClass(className, LEVEL_BOOT);
        if (def == null) {
            def = findClass(className, LEVEL_USER);
        }
        if (def == null) {
            def = findClass(className, LEVEL_EXTRA);
        }
        // The result is stored even when null, so a class not found once is never looked up again
        // through getClass.
        defs.put(className, def);
        return def;
    }

    /** 按boot、user、extra的顺序枚举类库中的每一个类定义，返回数量 */
    static synchronized public int getAllClasses(ClassEnumerator ce) {
        // Enumerated definitions are not added to defs. A class present in several locations is
        // passed to the enumerator once per location, and each of those passes counts.
        int count = loadAll(ce, LEVEL_BOOT);
        count += loadAll(ce, LEVEL_USER);
        count += loadAll(ce, LEVEL_EXTRA);
        return count;
    }
}
