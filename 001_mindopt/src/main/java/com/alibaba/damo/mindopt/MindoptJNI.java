/*
 * Loads the solver's native code the first time this class is used, and declares the JNI entry
 * points into it. The static initializer first looks for a bundled native resource tree. If it
 * finds one, it extracts the current platform's libraries (listed in libs.txt) into a fresh
 * temporary directory, loads the entries marked with '+', and then exports MINDOPT_HOME and, when
 * a license file was copied, MINDOPT_LICENSE_PATH through the native setenv. Otherwise it checks
 * for Rosetta translation on macOS and loads mindoptjni from the system library path. The native
 * methods take raw handles as long values and hand extra results back through array parameters.
 */
package com.alibaba.damo.mindopt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * JNI Binding interface to the MindOpt C-API.
 */
class MindoptJNI {
    /**
     * Builds the per-platform directory name from the os.name and os.arch system properties,
     * checking Windows first, then macOS, then Linux. For example, os.name "Linux" with os.arch
     * "amd64" gives "linux64-x86", and "Mac OS X" with "aarch64" gives "osx64-aarch".
     */
    private static String getDirName() {
        String osname = System.getProperty("os.name").toLowerCase();
        String osarch = System.getProperty("os.arch").toLowerCase();

        String pf;
        if (osname.contains("windows")) {
            pf = "win64";
        } else if (osname.contains("mac") || osname.contains("osx")) {
            pf = "osx64";
        } else if (osname.contains("linux")) {
            pf = "linux64";
        } else {
            throw new RuntimeException("Unsupported os: " + osname);
        }

        String arch;
        // Both branches require "64" in the arch string, so 32-bit values such as "x86" or "i386"
        // reach the unsupported-arch exception.
        if ((osarch.contains("x86") || osarch.contains("amd")) && osarch.contains("64")) {
            arch = "x86";
        } else if ((osarch.contains("arm") || osarch.contains("aarch")) && osarch.contains("64")) {
            arch = "aarch";
        } else {
            throw new RuntimeException("Unsupported arch: " + osarch);
        }

        return pf + "-" + arch;
    }

    /**
     * Creates the directory and any missing parents, then registers it for deletion at JVM exit.
     */
    private static void mkdir(File f) {
        if (!f.isDirectory()) {
            if (!f.mkdirs()) {
                throw new RuntimeException("Failed to create tmp directory: " + f);
            }
        }
        // Deletion at exit runs in reverse order of registration and only removes empty
        // directories. Callers therefore register parents before the files placed inside them.
        f.deleteOnExit();
    }

    /**
     * Copies a classpath resource to a file on disk in 1 KiB chunks. A missing resource throws
     * before the copy starts, and the target is not registered for deletion in that case.
     * tryCopyLicense relies on this exception to skip absent license files.
     */
    private static void write(File target, String path) {
        InputStream in = MindoptJNI.class.getResourceAsStream(path);
        if (in == null) {
            throw new RuntimeException("Resource not found: " + path);
        }

        try (InputStream input = in; FileOutputStream fs = new FileOutputStream(target)) {
            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 at end of stream, so the loop ends there; a zero-length read simply
            // writes nothing.
            while ((len = in.read(buffer)) >= 0) {
                fs.write(buffer, 0, len);
            }
        } catch (Exception e) {
            // Any read or write failure is rethrown as an unchecked exception that names only the
            // target file.
            throw new RuntimeException("Failed to create tmp file: " + target);
        } finally {
            // Registering in finally means a partially written file is still removed at exit.
            target.deleteOnExit();
        }
    }

    /**
     * Returns the trimmed lines of a classpath text resource, skipping blank lines and lines
     * starting with '#'. For example, "  # note" is dropped and " libA.so " becomes "libA.so". The
     * reader uses the platform default charset.
     */
    private static List<String> readMultiLineFile(String path) {
        InputStream in = MindoptJNI.class.getResourceAsStream(path);
        if (in == null) {
            // A missing list usually means the jar carries natives for a different platform than
            // the one it runs on.
            throw new RuntimeException("Resource not found: " + path + ", platform mismatch. If jar was maven packaged on another platform (other than platform it executed, typically, docker build & docker run), this error may occurred. Try `mvn package -P $RUNTIME_PLATFORM` to solve this problem.");
        }

        List<String> paths = new ArrayList<>();
        String line;
        try (BufferedReader br = new BufferedReader(new InputStreamReader(in))) {
            while ((line = br.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("#") || line.isEmpty()) {
                    continue;
                }

                paths.add(line);
            }
        } catch (IOException e) {
            throw new RuntimeException("Failed to read library list file");
        }
        return paths;
    }

    /**
     * Candidate license file names, each looked up at the resource root and copied if present.
     */
    private static final String[] LICENSE_FILE_NAMES = { "mindopt.lic", "fl_client.ini", "ce_license.ini" };

    /**
     * Tries to copy each license file into target and returns true if at least one copy succeeded.
     * For example, when only mindopt.lic is bundled, one write succeeds and the other two throw
     * and are swallowed, so the result is true.
     */
    private static boolean tryCopyLicense(File target, String srcPrefix) {
        boolean foundAtLeastOne = false;
        for (String path : LICENSE_FILE_NAMES) {
            try {
                write(new File(target, path), new File(srcPrefix, path).toString());
                foundAtLeastOne = true;
            } catch (RuntimeException ignored) {}
        }
        return foundAtLeastOne;
    }

    /**
     * Lays the extracted files out as tmpRoot/<platform>/lib/<item>, with source resources under
     * libPathPrefix/<platform>/<item>.
     */
    private static void loadLibraries(String libPathPrefix) {
        File tmpRoot;
        try {
            tmpRoot = Files.createTempDirectory("mindopt").toFile();
        } catch (IOException e) {
            throw new RuntimeException("Failed to create tmp directory: " + e.getMessage());
        }
        // libDir's parent is tmpRoot/<platform>, which is why three mkdir calls follow.
        File libDir = new File(tmpRoot, getDirName() + "/lib");
        // Registering root, then the platform directory, then lib, and the files after them, lets
        // exit-time deletion empty lib before removing it and each parent.
        mkdir(tmpRoot);
        mkdir(libDir.getParentFile());
        mkdir(libDir);

        String libListFile = new File(libPathPrefix, getDirName() + "/libs.txt").toString();
        for (String item : readMultiLineFile(libListFile)) {
            item = item.trim();
            // A leading '+' marks a library that must be loaded after extraction.
            boolean loadMainLib = false;
            // For example, "+ libA.so" becomes "libA.so" and is loaded after copying, while an
            // unmarked line is only copied.
            if (item.startsWith("+")) {
                loadMainLib = true;
                item = item.substring(1).trim();
            }
            String srcPath = new File(libPathPrefix, getDirName() + "/" + item).toString();
            File targetPath = new File(libDir, item);
            // Each library is copied just before any load, so files listed earlier are already on
            // disk when a later '+' entry is loaded.
            write(targetPath, srcPath);

            if (loadMainLib) {
                System.load(targetPath.getAbsolutePath());
            }
        }

        // setenv is itself native, so this call only links if one of the '+' entries loaded a
        // library that provides it. Otherwise Java throws UnsatisfiedLinkError here.
        setenv("MINDOPT_HOME", tmpRoot.toString());

        // A prefix of "/" means license files are looked up at the classpath root, not under the
        // native tree.
        if (tryCopyLicense(tmpRoot, "/")) {
            setenv("MINDOPT_LICENSE_PATH", tmpRoot.toString());
        }
    }

    static {
        // The presence of the bundled resource tree decides between extraction and the system
        // library path.
        if (MindoptJNI.class.getResource("/mindopt-native/mindopt") != null) {
            loadLibraries("/mindopt-native/mindopt");
        } else {
            try {
                String os = System.getProperty("os.name");
                // The translation probe runs only when os.name starts with "Mac".
                if(os != null && os.startsWith("Mac")){
                    // sysctl -n prints only the value and -i suppresses the error for an unknown
                    // name, so the output is "1" only when the process runs under Rosetta
                    // translation.
                    ProcessBuilder builder = new ProcessBuilder("sysctl", "-in", "sysctl.proc_translated");
                    // Merges stderr into stdout so that reading one stream drains all of the
                    // output.
                    builder.redirectErrorStream(true);
                    Process process = builder.start();
                    InputStream inputStream = process.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder output = new StringBuilder();
                    String line;

                    while ((line = reader.readLine()) != null) {
                        output.append(line);
                    }
                    reader.close();
                    inputStream.close();

                    String retVal = output.toString();
                    // This only warns; loading still proceeds below.
                    if(retVal.trim().equals("1")){
                        System.err.print("MindOpt won't run in Rosetta environment. (Got virtual x86_64, actually arm64)");
                    }
                }
            } catch (IOException e) {
                // A failure to run sysctl is reported, but it does not stop the library load.
                System.err.print("Failed to detect osx code translator.");
            }
            // Looks for mindoptjni on java.library.path and throws UnsatisfiedLinkError if it is
            // absent.
            System.loadLibrary("mindoptjni");
        }
    }

    /**
     * The cb* methods take the long cbdata handle that the native side passes to callbacks.
     */
    public static native int cbbranch(long cbdata, int var, double rhs, int direction);
    public static native int cbbranchp(long cbdata, int var, double rhs, int direction);
    public static native int cbcut(long cbdata, int numnz, int[] cutind, double[] cutval, char cutsense, double cutrhs);
    public static native int cbcutp(long cbdata, int numnz, int[] cutind, double[] cutval, char cutsense, double cutrhs);
    /**
     * Java passes primitives by value, so any value the native side produces besides the return
     * value can only come back through array parameters like info.
     */
    public static native int cbgetint(long cbdata, int where, int what, int[] info);
    public static native int cbgetdbl(long cbdata, int where, int what, double[] info);
    public static native int cbgetboolarr(long cbdata, int where, int what, int start, int len, boolean[] info);
    public static native int cbgetintarr(long cbdata, int where, int what, int start, int len, int[] info);
    public static native int cbgetdblarr(long cbdata, int where, int what, int start, int len, double[] info);
    public static native int cbsolution(long cbdata, double[] solution, double[] objvalp);
    public static native int cbsolutionp(long cbdata, double[] solution, double[] objvalp);
    /**
     * The *attrlist methods take start and len for a contiguous range and ind for an index list,
     * together with value arrays sized by the caller.
     */
    public static native int getattrinfo(long model, String attrname, int[] type);
    public static native int getintattrlist(long model, String attrname, int start, int len, int[] ind, int[] value);
    public static native int setintattrlist(long model, String attrname, int start, int len, int[] ind, int[] value);
    public static native int getcharattrlist(long model, String attrname, int start, int len, int[] ind, char[] value);
    public static native int setcharattrlist(long model, String attrname, int start, int len, int[] ind, char[] value);
    public static native int getdblattrlist(long model, String attrname, int start, int len, int[] ind, double[] value);
    public static native int setdblattrlist(long model, String attrname, int start, int len, int[] ind, double[] value);
    public static native int getstrattrlist(long model, String attrname, int start, int len, int[] ind, String[] value);
    public static native int setstrattrlist(long model, String attrname, int start, int len, int[] ind, String[] value);
    public static native int getmatattrlist(long model, String attrname, int start, int len, int[] ind, int[] rows, int[] cols, int[] beg, int[][] idx, double[][] val);
    public static native int setmatattrlist(long model, String attrname, int start, int len, int[] ind, int[] rows, int[] cols, int[] beg, int[][] idx, double[][] val);
    public static native int getdblparam(long env, String paramname, double[] paramvalue);
    public static native int getintparam(long env, String paramname, int[] paramvalue);
    public static native int getsos(long model, int[] numnz, int[] type, int[] beg, int[] ind, double[] weight, int start, int len);
    public static native int getgenconstrIndicator(long model, int igencon, int[] binvar, int[] binval, int[] numnz, int[] ind, double[] val, char[] sense, double[] rhs);
    public static native int getstrparam(long env, String paramname, String[] paramvalue);
    /**
     * Receives both the Java model object and its raw handle, so the native side can reach the
     * Java callback object.
     */
    public static native int setcallbackfunc(MDOModel mdomodel, long model, MDOCallback cb);
    public static native int setdblparam(long env, String paramname, double paramvalue);
    public static native int setintparam(long env, String paramname, int paramvalue);
    public static native int setstrparam(long env, String paramname, String paramvalue);
    public static native int getdblparaminfo(long env, String paramname, double[] paramvalue);
    public static native int getintparaminfo(long env, String paramname, int[] paramvalue);
    public static native int getstrparaminfo(long env, String paramname, String[] paramvalue);
    public static native int readparams(long env, String filename);
    public static native int writeparams(long env, String filename);
    public static native void resetparams(long env);
    public static native int loadenv(long[] envp, String logfilename);
    public static native int emptyenv(long[] envp);
    public static native int startenv(long env);
    public static native void freeenv(long env);
    public static native void msg(long env, String msg);
    public static native String explainerror(int errorcode);
    public static native String geterrormsg(long env);
    public static native void version(int[] version);
    /**
     * Mirrors setcallbackfunc for log text: the Java environment object and its handle are passed
     * together with the Consumer that receives the messages.
     */
    public static native int setlogcallback(MDOEnv mdoenv, long env, Consumer<String> textLogCallback);
    public static native int loadmodel(long env, long[] modelp, String name, int sense, int objconst, int numvars, double offset, double[] c, char[] csense, double[] b, int[] beg, int[] len, int[] ind, double[] val, double[] lb, double[] ub, char[] vtype, String[] consname, String[] varname);
    public static native int newmodel(long env, long[] modelp, String name, int numvars, double[] c, double[] lb, double[] ub, char[] vtype, String[] varname);
    /**
     * Unlike loadmodel and newmodel, which take an array parameter, this returns the new handle
     * directly.
     */
    public static native long copymodel(long model);
    public static native int addconstr(long model, int numnz, int[] cind, double[] cval, char sense, double rhs, String constrname);
    public static native int addconstrs(long model, int numnz, int numconstr, int[] cbeg, int[] cind, double[] cval, char[] sense, double[] rhs, String[] constrname);
    public static native int addqconstr(long model, int numlnz, int[] lind, double[] lval, int numqnz, int[] qrow, int[] qcol, double[] qval, char sense, double rhs, String qconstrname);
    public static native int addqpterms(long model, int numqnz, int[] qrow, int[] qcol, double[] qval);
    public static native int addrangeconstr(long model, int numnz, int[] cind, double[] cval, double lb, double ub, String conname);
    public static native int addrangeconstrs(long model, int numConstrs, int numNZs, int[] cbeg, int[] cind, double[] cval, double[] lb, double[] ub, String[] consname);
    public static native int addrangepsdconstr(long model, int[] lind, double[] lval, int[] psdvars, int[] beg, int[] ind, double[] val, double lb, double ub, String psdconstrname);
    public static native int addsos(long model, int numsos, int numsosnz, int[] types, int[] beg, int[] ind, double[] weight);
    public static native int addgenconstrIndicator(long model, String name, int binvar, int binval, int nnz, int[] ind, double[] val, char sense, double rhs);
    public static native int addvar(long model, int numnz, int[] vind, double[] vval, double obj, double lb, double ub, char type, String name);
    public static native int addvars(long model, int numvars, int numnz, int[] vbeg, int[] vind, double[] vval, double[] obj, double[] lb, double[] ub, char[] type, String[] name);
    public static native int addpsdvar(long model, int dim, int[] matkeys, double[] matcoef, String psdname);
    public static native int chgcoeffs(long model, int chgcoeffcnt, int[] rowMarks, int[] colMarks, double[] values);
    public static native int delconstrs(long model, int numdel, int[] del);
    public static native int delqconstrs(long model, int numdel, int[] del);
    public static native int delsos(long model, int numdel, int[] del);
    public static native int delgenconstr(long model, int len, int[] igencon);
    public static native int delq(long model);
    public static native int delvars(long model, int numdel, int[] del);
    public static native int freemodel(long model);
    public static native int optimize(long model);
    public static native int computeIIS(long model);
    public static native int reset(long model, int flag);
    public static native int getcoeff(long model, int conind, int varind, double[] value);
    public static native int getconstrbyname(long model, String name, int[] index);
    public static native int getqconstrbyname(long model, String name, int[] index);
    public static native int getconstrs(long model, int[] numnz, int[] beg, int[] ind, double[] value, int start, int len);
    public static native int getqconstr(long model, int qconstrind, int[] numlnz, int[] lind, double[] lval, int[] numqnz, int[] qrow, int[] qcol, double[] qval);
    public static native int getconstrcoeff(long model, int row, int col, double[] value);
    public static native int setconstrcoeff(long model, int row, int col, double value);
    /**
     * Returns the environment handle associated with a model handle.
     */
    public static native long getenv(long model);
    public static native int getq(long model, int[] numqnz, int[] qrow, int[] qcol, double[] qval);
    public static native int getvarbyname(long model, String name, int[] index);
    public static native int getvars(long model, int[] numnz, int[] beg, int[] ind, double[] val, int start, int len);
    public static native int readmodel(long env, String filename, long[] modelp);
    public static native int read(long model, String filename);
    /**
     * Overloads the private write(File, String) helper; the two are told apart by their parameter
     * types, so the call inside loadLibraries resolves to the file-copy helper.
     */
    public static native int write(long model, String filename);
    public static native void deletegf(Object gf);
    /**
     * Used by loadLibraries to export MINDOPT_HOME and MINDOPT_LICENSE_PATH once native code is
     * loaded.
     */
    public static native void setenv(String name, String value);
}
