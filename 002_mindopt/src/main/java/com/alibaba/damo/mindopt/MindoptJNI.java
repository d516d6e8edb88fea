/*
 * Declares the Java-side native entry points into the solver library, covering callbacks,
 * attributes, parameters, environments, model building and queries, and solving, plus a static
 * initializer that makes those natives callable. When a bundled resource directory is on the
 * classpath, the initializer works out the platform directory and copies the files listed in its
 * libs.txt into a fresh temporary directory. It then loads the entries marked with "+", sets
 * MINDOPT_HOME and, if any license file was copied, MINDOPT_LICENSE_PATH. Otherwise it falls back
 * to System.loadLibrary, after a Rosetta check on macOS.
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
 * JNI interface between Java and C
 */
class MindoptJNI {
    /**
     * Callback-side calls that act on the cbdata handle the native side supplies during a solve;
     * the p-suffixed twins take the same arguments as their counterparts, and the get variants
     * write their results into the array passed in.
     */
    public static native int cbbranch(long cbdata, int var, double value, int way);
    public static native int cbbranchp(long cbdata, int var, double value, int way);
    public static native int cbcut(long cbdata, int numnz, int[] cutInd, double[] cutVal, char cutSense, double cutRhs);
    public static native int cbcutp(long cbdata, int numnz, int[] cutInd, double[] cutVal, char cutSense, double cutRhs);
    public static native int cbgetint(long cbdata, int where, int what, int[] value);
    public static native int cbgetdbl(long cbdata, int where, int what, double[] value);
    public static native int cbgetboolarr(long cbdata, int where, int what, int start, int len, boolean[] value);
    public static native int cbgetintarr(long cbdata, int where, int what, int start, int len, int[] value);
    public static native int cbgetdblarr(long cbdata, int where, int what, int start, int len, double[] value);
    public static native int cbsolution(long cbdata, double[] solvals, double[] objvalP);
    public static native int cbsolutionp(long cbdata, double[] solvals, double[] objvalP);

    /**
     * Attribute access by name on a native handle; the list variants read or write len entries
     * starting at firstind, or at the positions in ind, moving values through the caller's arrays.
     */
    public static native int getattrinfo(long ptr, String attrname, int[] info);
    public static native int getintattrlist(long model, String attrname,
                                            int firstind, int len, int[] ind, int[] values);
    public static native int setintattrlist(long model, String attrname,
                                            int firstind, int len, int[] ind, int[] values);
    public static native int getcharattrlist(long model, String attrname,
                                             int firstind, int len, int[] ind, char[] values);
    public static native int setcharattrlist(long model, String attrname,
                                             int firstind, int len, int[] ind, char[] values);
    public static native int getdblattrlist(long model, String attrname,
                                            int firstind, int len, int[] ind, double[] values);
    public static native int setdblattrlist(long model, String attrname,
                                            int firstind, int len, int[] ind, double[] values);
    public static native int getstrattrlist(long model, String attrname,
                                            int firstind, int len, int[] ind, String[] values);
    public static native int setstrattrlist(long model, String attrname,
                                            int firstind, int len, int[] ind, String[] values);
    /**
     * Matrix attributes come back per entry as row and column counts, a beg array, and jagged
     * index and value arrays, one inner array per entry.
     */
    public static native int getmatattrlist(long model, String attrname,
                                            int firstind, int len, int[] ind, int[] rows,
                                            int[] cols, int[] beg, int[][] idx, double[][] values);
    public static native int setmatattrlist(long model, String attrname,
                                            int firstind, int len, int[] ind, int[] rows,
                                            int[] cols, int[] beg, int[][] idx, double[][] values);


    /**
     * Java has no out-parameters, so each getter fills element 0 of the array it is handed and
     * returns only a status code.
     */
    public static native int getdblparam(long env, String paramname, double[] valueP);
    public static native int getintparam(long env, String paramname, int[] valueP);
    public static native int getsos(long model, int[] numnzP, int[] sostypeP, int[] beg, int[] ind, double[] weights, int start, int len);
    public static native int getgenconstrIndicator(long model, int genconstr, int[] binvar,
                                                   int[] binval, int[] numNz, int[] ind, double[] val,
                                                   char[] sense, double[] rhs);
    public static native int getstrparam(long env, String paramname, String[] valueP);

    /**
     * Hands the Java model and callback objects to the native side together with the raw model
     * handle.
     */
    public static native int setcallbackfunc(MDOModel mdomodl, long ptr, MDOCallback cb);
    public static native int setdblparam(long env, String paramname, double value);
    public static native int setintparam(long env, String paramname, int value);
    public static native int setstrparam(long env, String paramname, String value);
    public static native int getdblparaminfo(long env, String paramname, double[] valueP);
    public static native int getintparaminfo(long env, String paramname, int[] valueP);
    public static native int getstrparaminfo(long env, String paramname, String[] valueP);

    public static native int readparams(long env, String filename);
    public static native int writeparams(long env, String filename);
    public static native void resetparams(long env);

    /**
     * The new environment handle is written into envPP[0]; the returned int is a status code.
     */
    public static native int loadenv(long[] envPP, String lognamein);
    public static native int emptyenv(long[] envPP);
    public static native int startenv(long ptr);
    public static native void freeenv(long ptr);

    public static native void msg(long ptr, String msg);
    public static native String explainerror(int errcode);
    public static native String geterrormsg(long ptr);
    public static native void version(int[] version);
    /**
     * Registers a Java Consumer on the native environment; log text is delivered as Strings.
     */
    public static native int setlogcallback(MDOEnv mdoenv, long ptr, Consumer<String> donmsgfunc);
    /**
     * Builds a whole model in one call with the constraint matrix given column by column: for
     * variable j, vlen[j] entries of vind and vval start at vbeg[j].
     */
    public static native int loadmodel(long ptr, long[] modelptr,
                                       String probname, int numvars, int numconstrs, int numnz, double objconst, double[] obj,
                                       char[] sense, double[] rhs, int[] vbeg, int[] vlen, int[] vind, double[] vval,
                                       double[] lb, double[] ub, char[] vtype, String[] varnames, String[] constrnames);
    public static native int newmodel(long ptr, long[] modelptr, String probname,
                                      int numvars, double[] obj, double[] lb, double[] ub, char[] vtype, String[] varnames);
    /**
     * Unlike most natives here, copymodel and relaxmodel return a long rather than a status code.
     */
    public static native long copymodel(long ptr);
    public static native long relaxmodel(long ptr, long[] relaxptr);
    /**
     * Bulk adders take compressed arrays: entry i of cind and cval starts at cbeg[i], and numnz is
     * the total entry count.
     */
    public static native int addconstr(long ptr, int numnz, int[] cind, double[] cval,
                                       char sense, double rhs, String constrname);
    public static native int addconstrs(long ptr, int newalloc, int numnz, int[] cbeg, int[] cind, double[] cval,
                                        char[] sense, double[] rhs, String[] names);
    public static native int addqconstr(long ptr, int numlnz, int[] lind, double[] lval, int numqnz, int[] qrow,
                                        int[] qcol, double[] qval, char sense, double rhs, String constrname);
    public static native int addqpterms(long ptr, int numqnz, int[] qrow, int[] qcol, double[] qval);
    public static native int addrangeconstr(long ptr, int numnz, int[] cind, double[] cval,
                                            double lowerbound, double upperbound, String constrname);
    public static native int addrangeconstrs(long ptr, int newalloc, int numnz, int[] cbeg, int[] cind, double[] cval,
                                             double[] lowerbound, double[] upperbound, String[] constrnames);
    public static native int addrangepsdconstr(long ptr, int[] indices, double[] coeffs, int[] psdvars, int[] beg,
                                               int[] ind, double[] matVal, double lowerBound, double upperBound,
                                               String name);
    public static native int addsos(long ptr, int numsos, int nummembers, int[] types, int[] msstart, int[] ind,
                                    double[] weight);
    public static native int addgenconstrIndicator(long ptr, String name, int binvar, int binval, int nzcnt,
                                                   int[] ind, double[] val, char sense, double rhs);
    public static native int addvar(long ptr, int numnz, int[] vind, double[] vval, double obj, double lb, double ub,
                                    char vtype, String varname);
    public static native int addvars(long ptr, int nadd, int numnz, int[] vbeg, int[] vind, double[] vval, double[] objs,
                                     double[] lb, double[] ub, char[] vtype, String[] varname);
    public static native int addpsdvar(long ptr, int newdim, int[] newmembers, double[] newcoeffs, String varname);

    public static native int chgcoeffs(long ptr, int nval, int[] cind, int[] vind, double[] val);
    public static native int setobjectiven(long ptr, int n, int priority, double weight,
                                           double abstol, double reltol, String name, double constant, int lnz, int[] lind,
                                           double[] lval);
    /**
     * Deletions take a count and a list of the indices to remove.
     */
    public static native int delconstrs(long ptr, int len, int[] dellist);
    public static native int delqconstrs(long ptr, int len, int[] dellist);
    public static native int delsos(long ptr, int len, int[] dellist);
    public static native int delgenconstr(long ptr, int len, int[] dellist);
    public static native int delq(long ptr);
    public static native int delvars(long ptr, int len, int[] vardel);
    public static native int freemodel(long ptr);
    public static native int optimize(long ptr);
    public static native int computeIIS(long ptr);
    public static native int feasrelax(long ptr, int relvartype, int minrelax, double[] lbpen, double[] ubpen,
                                       double[] rhspen, double[] feasobjP);
    public static native int reset(long ptr, int doclear);
    public static native int getcoeff(long ptr, int row, int col, double[] val);
    public static native int getconstrbyname(long ptr, String name, int[] iindP);
    public static native int getqconstrbyname(long ptr, String name, int[] iindP);
    public static native int getconstrs(long ptr, int[] numnzP, int[] cbeg, int[] cind, double[] cval, int start, int len);
    public static native int getqconstr(long ptr, int qcnstrind, int[] numlnzP, int[] lind, double[] lval,
                                        int[] numqnzP, int[] qrow, int[] qcol, double[] qval);
    public static native int getconstrcoeff(long ptr, int constrind, int varind, double[] valP);
    public static native int setconstrcoeff(long ptr, int constrind, int varind, double newval);
    /**
     * Returns the environment handle associated with a model handle.
     */
    public static native long getenv(long modelptr);
    public static native long getmultiobjenv(long modelptr, int index);
    public static native void discardmultiobjenvs(long modelptr);
    public static native int getq(long ptr, int[] numqnzP, int[] qrow, int[] qcol, double[] qval);
    public static native int getvarbyname(long ptr, String name, int[] iindP);
    public static native int getvars(long ptr, int[] numnzP, int[] vbeg, int[] vind, double[] vval, int first, int len);
    public static native int readmodel(long ptr, String filename, long[] retmodel);
    public static native int read(long ptr, String filename);
    public static native int write(long ptr, String filename);
    /**
     * Takes an arbitrary Java object rather than a handle.
     */
    public static native void deletegf(Object gf);
    /**
     * Sets an environment variable through native code; loadLibraries calls it only after its
     * libraries are loaded, because before that the native method has no implementation bound to
     * it.
     */
    public static native void setenv(String name, String value);


    /**
     * Maps the JVM's os.name and os.arch to the resource subdirectory name, e.g. Linux with
     * aarch64 gives "linux64-aarch" and Windows with amd64 gives "win64-x86".
     */
    private static String getDirName() {
        final String os = System.getProperty("os.name").toLowerCase();
        final String arch = System.getProperty("os.arch").toLowerCase();
        final String osName;
        String suffix;

        // Windows is tested first, then any name containing "mac" or "osx", then Linux; anything
        // else aborts class initialization.
        if (os.contains("windows")) {
            osName = "win64";
        } else if (os.contains("mac") || os.contains("osx")) {
            osName = "osx64";
        } else if (os.contains("linux")) {
            osName = "linux64";
        } else {
            throw new RuntimeException("Unsupported os: " + os);
        }


        // A 64-bit marker is required, so a plain "x86" arch reaches the exception.
        if ((arch.contains("x86") || arch.contains("amd")) && arch.contains("64")) {
            suffix = "x86";
        } else if ((arch.contains("arm") || arch.contains("aarch")) && arch.contains("64")) {
            suffix = "aarch";
        } else {
            throw new RuntimeException("Unsupported arch: " + arch);
        }

        return osName + "-" + suffix;
    }

    /**
     * Creates the directory if needed and registers it for deletion at JVM exit.
     */
    private static void mkdir(final File tmpdir) {
        if (!tmpdir.isDirectory() && !tmpdir.mkdirs()) {
            throw new RuntimeException("Failed to create tmp directory: " + tmpdir);
        }
        // Exit-time deletions run in reverse order of registration, and a directory is removed
        // only when empty; registering directories before the files written into them lets the
        // files go first.
        tmpdir.deleteOnExit();
    }

    /**
     * Copies a classpath resource to a file in 1 KB chunks.
     */
    private static void write(final File dst, final String src) {
        InputStream input = MindoptJNI.class.getResourceAsStream(src);
        // A missing resource throws before the copy starts, so dst is never created or scheduled
        // for deletion in that case.
        if (input == null) {
            throw new RuntimeException("Resource not found: " + src);
        }
        final byte[] buffer = new byte[1024];
        int i;

        // Listing input in the try-with-resources closes the resource stream as well as the output
        // file.
        try (InputStream in = input; FileOutputStream out = new FileOutputStream(dst)) {
            while ((i = input.read(buffer)) >= 0) {
                out.write(buffer, 0, i);
            }
        } catch (final Exception ex) {
            // Any failure during the copy is reported only with the destination path; the original
            // exception is not kept.
            throw new RuntimeException("Failed to create tmp file: " + dst);
        } finally {
            // Scheduled for deletion whether or not the copy succeeded.
            dst.deleteOnExit();
        }
    }

    /**
     * Reads a classpath text file into trimmed lines, skipping blank lines and lines beginning
     * with "#".
     */
    private static List<String> readMultiLineFile(final String src) {
        final InputStream input = MindoptJNI.class.getResourceAsStream(src);
        // A missing list means the jar holds no native files for this platform's directory.
        if (input == null) {
            throw new RuntimeException("Resource not found: " + src
                    + ", platform mismatch. If jar was maven packaged on another platform (other than platform it executed, typically, docker build & docker run), this error may occurred. Try `mvn package -P $RUNTIME_PLATFORM` to solve this problem.");
        }

        String line;
        final List<String> res = new ArrayList<String>();

        // Uses the platform default charset to decode the list.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(input))) {
            while ((line = br.readLine()) != null) {
                line = line.trim();
                if (!line.startsWith("#") && !line.isEmpty()) {
                    res.add(line);
                }
            }
        } catch (IOException e) {
            throw new RuntimeException("Failed to read library list file");
        }

        return res;
    }

    /**
     * License files tryCopyLicense looks for at the classpath root; each is copied if present.
     */
    private static final String[] LICENSE_FILE_NAMES = new String[]{"mindopt.lic", "fl_client.ini", "ce_license.ini"};

    /**
     * libraryResourceDir: refers to internal resource under classpath. With an extra "/" prefix, the path is absolute.
     */
    private static void loadLibraries(final String libraryResourceDir) {
        // The fresh temporary directory becomes MINDOPT_HOME, with the libraries under
        // <platform>/lib inside it.
        final File rootTmpDir;
        try {
            rootTmpDir = Files.createTempDirectory("mindopt").toFile();
        } catch (final IOException ex) {
            throw new RuntimeException("Failed to create tmp directory: " + ex.getMessage());
        }
        final String libName = getDirName();
        final File libDir = new File(rootTmpDir, libName + "/lib");
        // rootTmpDir already exists, so this call only registers it for exit deletion; the parent
        // is registered before the child so the child is removed first.
        mkdir(rootTmpDir);
        mkdir(libDir.getParentFile());
        mkdir(libDir);

        // extract files
        final String listPath = new File(libraryResourceDir, libName + "/libs.txt").toString();
        // Each line names a file under the platform directory; a leading "+" means it is loaded
        // with System.load right after extraction. For example, "+ libx.so" is trimmed to
        // "libx.so", copied, then loaded, while an unmarked line is copied only.
        for (final String line : readMultiLineFile(listPath)) {
            String fn = line.trim();
            boolean tag = false;
            if (fn.startsWith("+")) {
                fn = fn.substring(1).trim();
                tag = true;
            }

            String src = new File(libraryResourceDir, libName + "/" + fn).toString();
            File dst = new File(libDir, fn);
            // Files are extracted one at a time in list order, so anything a "+" library needs on
            // disk when it loads must be listed before it.
            write(dst, src);

            if (tag) {
                System.load(dst.getAbsolutePath());
            }
        }

        // Runs after the loop so that setenv has its native implementation loaded.
        setenv("MINDOPT_HOME", rootTmpDir.toString());

        // The license path is set only when at least one license file was copied.
        if (tryCopyLicense(rootTmpDir, "/")) {
            setenv("MINDOPT_LICENSE_PATH", rootTmpDir.toString());
        }
    }

    /**
     * return is whether license copied.
     */
    private static boolean tryCopyLicense(File destDir, String licenseResourceParent) {
        // The copy is tried for every name independently, so a missing file does not stop the
        // others.
        boolean success = false;

        for (String fn : LICENSE_FILE_NAMES) {
            try {
                File source = new File(licenseResourceParent, fn);
                File dest = new File(destDir, fn);
                write(dest, source.toString());
                success = true;
            } catch (RuntimeException e) {
                // pass
            }
        }

        return success;
    }

    static {
        // Absolute classpath location of the bundled native files; whether it exists decides
        // between extraction and the system library path.
        final String libraryResourceDir = "/mindopt-native/mindopt";
        if (MindoptJNI.class.getResource(libraryResourceDir) != null) {
            loadLibraries(libraryResourceDir);
        } else {
            try {
                // The translation check runs only on macOS and only on the fallback path.
                String osname = System.getProperty("os.name");
                if (osname != null && osname.startsWith("Mac")) {
                    // sysctl -i suppresses the error for an unknown key, and -n prints only the
                    // value; on macOS a value of "1" means the process runs under Rosetta
                    // translation.
                    ProcessBuilder builder = new ProcessBuilder(
                            "sysctl", "-in", "sysctl.proc_translated");
                    // Merges stderr into stdout so the single reader drains all process output.
                    builder.redirectErrorStream(true);
                    Process p = builder.start();
                    InputStream stdout = p.getInputStream();
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(stdout));
                    StringBuilder stringbuilder = new StringBuilder();
                    String line = null;
                    while ( (line = reader.readLine()) != null) {
                        stringbuilder.append(line);
                    }
                    reader.close();
                    stdout.close();
                    String result = stringbuilder.toString().trim();
                    // Any output other than "1", including none, counts as native; a match only
                    // prints a warning and loading still goes ahead.
                    if (result.equals("1")) {
                        System.err.print(
                            "MindOpt won't run in Rosetta environment. " +
                            "(Got virtual x86_64, actually arm64)");
                    }
                }
            } catch (IOException ioe) {
                System.err.print("Failed to detect osx code translator.");
            }
            // Looks up mindoptjni on java.library.path; if it is not found, an
            // UnsatisfiedLinkError ends class initialization.
            System.loadLibrary("mindoptjni");
        }
    }
}
