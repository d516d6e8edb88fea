// Stand-in for the MindOpt native library libmindoptjni (see README.md), not MindOpt itself.
package mindoptstub;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

/**
 * Stand-in for the MindOpt native library: the Java side of libmindoptjni. The C bridge forwards each
 * native of MindoptJNI to the method of the same name and signature here. Environments and models stay
 * behind long handles; an int result is 0 or the MDO error code of the failure, whose text the
 * environment keeps for geterrormsg.
 */
public final class Natives {
    /**
     * Handles are counted up from 1 and never reused, so 0 never names a live object and a freed
     * handle stays invalid; getenv returns 0 for an unknown model.
     */
    private static final Map<Long, Object> HANDLES = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT = new AtomicLong(1);

    static {
        System.setProperty("shut.up.ojAlgo", "true");
    }

    private Natives() {
    }

    interface Call<T> {
        void run(T target);
    }

    static long handle(Object target) {
        long h = NEXT.getAndIncrement();
        HANDLES.put(h, target);
        return h;
    }

    static <T> T lookup(long h, Class<T> type) {
        Object target = HANDLES.get(h);
        if (!type.isInstance(target))
            throw new Fail(Codes.INVALID_ARGUMENT, "Invalid " + type.getSimpleName().toLowerCase() + " handle " + h);
        return type.cast(target);
    }

    static int failed(Env env, Fail fail) {
        // The error text goes to the failing environment and every ancestor, so geterrormsg on the
        // environment a model was made from also sees a model's failure. With no environment,
        // because the handle lookup failed, nothing is stored and only the code is returned.
        for (Env e = env; e != null; e = e.parent)
            e.lastError = fail.getMessage();
        return fail.code;
    }

    static int env(long h, Call<Env> call) {
        Env env = null;
        try {
            env = lookup(h, Env.class);
            call.run(env);
            return 0;
        } catch (Fail fail) {
            return failed(env, fail);
        }
    }

    static int model(long h, Call<Model> call) {
        Model model = null;
        try {
            model = lookup(h, Model.class);
            call.run(model);
            return 0;
        } catch (Fail fail) {
            return failed(model == null ? null : model.env, fail);
        }
    }

    static long newModel(Model model) {
        model.envHandle = handle(model.env);
        model.handle = handle(model);
        return model.handle;
    }

    // ---------------------------------------------------------------- environments

    public static int loadenv(long[] envp, String logfile) {
        Env env = new Env(null);
        env.started = true;
        if (logfile != null && !logfile.isEmpty())
            env.values.put("LogFile", logfile);
        envp[0] = handle(env);
        return 0;
    }

    public static int emptyenv(long[] envp) {
        envp[0] = handle(new Env(null));
        return 0;
    }

    public static int startenv(long env) {
        return env(env, e -> e.started = true);
    }

    public static void freeenv(long env) {
        // Removes only this handle in this stub: models made from the environment keep their own
        // child environments and handles.
        HANDLES.remove(env);
    }

    public static void deletegf(Object gf) {
    }

    public static void msg(long env, String msg) {
        env(env, e -> e.log(msg));
    }

    public static int setlogcallback(Object self, long env, Consumer<String> callback) {
        return env(env, e -> e.logCallback = callback);
    }

    public static String geterrormsg(long env) {
        Object e = HANDLES.get(env);
        return e instanceof Env ? ((Env) e).lastError : "Invalid environment handle " + env;
    }

    public static String explainerror(int code) {
        return Library.explain(code);
    }

    // ---------------------------------------------------------------- parameters

    public static int getintparam(long env, String name, int[] value) {
        return env(env, e -> value[0] = (Integer) e.get(name, 'I'));
    }

    public static int getdblparam(long env, String name, double[] value) {
        return env(env, e -> value[0] = (Double) e.get(name, 'D'));
    }

    public static int getstrparam(long env, String name, String[] value) {
        return env(env, e -> value[0] = (String) e.get(name, 'S'));
    }

    public static int setintparam(long env, String name, int value) {
        return env(env, e -> e.set(name, 'I', value));
    }

    public static int setdblparam(long env, String name, double value) {
        return env(env, e -> e.setDouble(name, value));
    }

    public static int setstrparam(long env, String name, String value) {
        return env(env, e -> e.set(name, 'S', value));
    }

    private static void info(String name, char type, Object info) {
        Params.Param p = Params.of(name, type, Codes.PARAM_GET_ERROR);
        if (info == null)
            throw new Fail(Codes.INVALID_ARGUMENT, "No array for the parameter information");
        Object[] fields = type == 'I' ? new Object[]{p.initial, (int) p.min, (int) p.max}
                : type == 'D' ? new Object[]{p.initial, p.min, p.max} : new Object[]{p.initial};
        for (int k = 0; k < Math.min(fields.length, java.lang.reflect.Array.getLength(info)); k++)
            java.lang.reflect.Array.set(info, k, fields[k]);
    }

    public static int getintparaminfo(long env, String name, int[] info) {
        return env(env, e -> info(name, 'I', info));
    }

    public static int getdblparaminfo(long env, String name, double[] info) {
        return env(env, e -> info(name, 'D', info));
    }

    public static int getstrparaminfo(long env, String name, String[] info) {
        return env(env, e -> info(name, 'S', info));
    }

    public static void resetparams(long env) {
        env(env, Env::reset);
    }

    public static int writeparams(long env, String file) {
        return env(env, e -> ModelFiles.writeParams(e, file));
    }

    public static int readparams(long env, String file) {
        return env(env, e -> ModelFiles.readParams(e, file));
    }

    // ---------------------------------------------------------------- models

    public static int newmodel(long env, long[] modelp, String name, int numvars, double[] obj, double[] lb,
                               double[] ub, char[] vtype, String[] varnames) {
        return env(env, e -> {
            if (!e.started)
                throw new Fail(Codes.ERROR, "The environment has not been started");
            Model m = new Model(new Env(e));
            m.name = name == null ? "" : name;
            m.addVars(numvars, 0, new int[numvars], new int[0], new double[0], obj, lb, ub, vtype, varnames);
            modelp[0] = newModel(m);
        });
    }

    public static int readmodel(long env, String file, long[] modelp) {
        return env(env, e -> {
            if (!e.started)
                throw new Fail(Codes.ERROR, "The environment has not been started");
            modelp[0] = newModel(ModelFiles.readModel(new Model(new Env(e)), file));
        });
    }

    public static long copymodel(long model) {
        long[] copy = new long[1];
        model(model, m -> copy[0] = newModel(m.copy()));
        return copy[0];
    }

    public static long relaxmodel(long model, long[] relaxed) {
        return model(model, m -> relaxed[0] = newModel(Solver.relaxed(m)));
    }

    public static long getenv(long model) {
        Object m = HANDLES.get(model);
        return m instanceof Model ? ((Model) m).envHandle : 0;
    }

    public static int freemodel(long model) {
        // Always returns 0 in this stub, even for a handle that was never issued or is already
        // freed.
        HANDLES.remove(model);
        return 0;
    }

    public static int read(long model, String file) {
        return model(model, m -> ModelFiles.read(m, file));
    }

    public static int write(long model, String file) {
        return model(model, m -> ModelFiles.write(m, file));
    }

    public static int optimize(long model) {
        return model(model, m -> new Solver(m).optimize());
    }

    public static int computeIIS(long model) {
        return model(model, m -> new Solver(m).computeIIS());
    }

    public static int feasrelax(long model, int type, int minrelax, double[] lbpen, double[] ubpen, double[] rhspen,
                                double[] feasobj) {
        return model(model, m -> feasobj[0] = new Solver(m).feasRelax(type, minrelax != 0, lbpen, ubpen, rhspen));
    }

    public static int reset(long model, int clearall) {
        return model(model, m -> {
            m.changed();
            if (clearall != 0)
                m.vars.forEach(v -> v.start = Codes.UNDEFINED);
        });
    }

    public static int setcallbackfunc(Object self, long model, Object callback) {
        return model(model, m -> m.callback = callback);
    }

    public static int setobjectiven(long model, int index, int priority, double weight, double abstol, double reltol,
                                    String name, double constant, int lnz, int[] lind, double[] lval) {
        return model(model, m -> m.setObjectiveN(index, priority, weight, abstol, reltol, name, constant, lnz, lind, lval));
    }

    public static long getmultiobjenv(long model, int index) {
        long[] env = new long[1];
        model(model, m -> env[0] = m.objectiveEnvs.computeIfAbsent(index, i -> handle(new Env(m.env))));
        return env[0];
    }

    public static void discardmultiobjenvs(long model) {
        model(model, m -> {
            m.objectiveEnvs.values().forEach(HANDLES::remove);
            m.objectiveEnvs.clear();
        });
    }

    // ---------------------------------------------------------------- building and editing

    public static int addvars(long model, int n, int nnz, int[] beg, int[] ind, double[] val, double[] obj, double[] lb,
                              double[] ub, char[] type, String[] names) {
        return model(model, m -> m.addVars(n, nnz, beg, ind, val, obj, lb, ub, type, names));
    }

    public static int addrangeconstrs(long model, int m, int nnz, int[] beg, int[] ind, double[] val, double[] lb,
                                      double[] ub, String[] names) {
        return model(model, md -> md.addRangeConstrs(m, nnz, beg, ind, val, lb, ub, names));
    }

    public static int addqpterms(long model, int n, int[] qrow, int[] qcol, double[] qval) {
        return model(model, m -> m.addQpTerms(n, qrow, qcol, qval));
    }

    public static int delq(long model) {
        return model(model, m -> {
            m.q.clear();
            m.changed();
        });
    }

    public static int getq(long model, int[] nnz, int[] qrow, int[] qcol, double[] qval) {
        return model(model, m -> Model.pairs(m.q, nnz, qrow, qcol, qval));
    }

    public static int addqconstr(long model, int nl, int[] lind, double[] lval, int nq, int[] qrow, int[] qcol,
                                 double[] qval, char sense, double rhs, String name) {
        return model(model, m -> m.addQConstr(nl, lind, lval, nq, qrow, qcol, qval, sense, rhs, name));
    }

    public static int getqconstr(long model, int row, int[] nl, int[] lind, double[] lval, int[] nq, int[] qrow,
                                 int[] qcol, double[] qval) {
        return model(model, m -> m.getQConstr(row, nl, lind, lval, nq, qrow, qcol, qval));
    }

    public static int addpsdvar(long model, int dim, int[] flat, double[] val, String name) {
        return model(model, m -> m.addPsdVar(dim, flat, val, name));
    }

    public static int addrangepsdconstr(long model, int[] lind, double[] lval, int[] psdIdx, int[] psdBeg, int[] flat,
                                        double[] val, double lb, double ub, String name) {
        return model(model, m -> m.addRangePsdConstr(lind, lval, psdIdx, psdBeg, flat, val, lb, ub, name));
    }

    public static int addsos(long model, int numsos, int nnz, int[] types, int[] beg, int[] ind, double[] weight) {
        return model(model, m -> m.addSos(numsos, nnz, types, beg, ind, weight));
    }

    public static int getsos(long model, int[] nnz, int[] type, int[] beg, int[] ind, double[] weight, int start,
                             int len) {
        return model(model, m -> m.getSos(nnz, type, beg, ind, weight, start, len));
    }

    public static int delsos(long model, int n, int[] list) {
        return model(model, m -> m.delete(m.soss, n, list, m::sos));
    }

    public static int addgenconstrIndicator(long model, String name, int binvar, int binval, int nnz, int[] ind,
                                            double[] val, char sense, double rhs) {
        return model(model, m -> m.addIndicator(name, binvar, binval, nnz, ind, val, sense, rhs));
    }

    public static int getgenconstrIndicator(long model, int k, int[] binvar, int[] binval, int[] nnz, int[] ind,
                                            double[] val, char[] sense, double[] rhs) {
        return model(model, m -> m.getIndicator(k, binvar, binval, nnz, ind, val, sense, rhs));
    }

    public static int delgenconstr(long model, int n, int[] list) {
        return model(model, m -> m.delete(m.indicators, n, list, m::indicator));
    }

    public static int delvars(long model, int n, int[] list) {
        return model(model, m -> m.delVars(n, list));
    }

    public static int delconstrs(long model, int n, int[] list) {
        return model(model, m -> m.delete(m.rows, n, list, m::row));
    }

    public static int delqconstrs(long model, int n, int[] list) {
        return model(model, m -> m.delete(m.rows, n, list, m::row));
    }

    public static int chgcoeffs(long model, int n, int[] rows, int[] cols, double[] vals) {
        return model(model, m -> m.chgCoeffs(n, rows, cols, vals));
    }

    public static int getcoeff(long model, int row, int col, double[] value) {
        return model(model, m -> value[0] = m.coeff(row, col));
    }

    public static int getvars(long model, int[] nnz, int[] beg, int[] ind, double[] val, int start, int len) {
        return model(model, m -> m.getVars(nnz, beg, ind, val, start, len));
    }

    public static int getconstrs(long model, int[] nnz, int[] beg, int[] ind, double[] val, int start, int len) {
        return model(model, m -> m.getConstrs(nnz, beg, ind, val, start, len));
    }

    public static int getvarbyname(long model, String name, int[] index) {
        return model(model, m -> index[0] = m.varByName(name));
    }

    public static int getconstrbyname(long model, String name, int[] index) {
        return model(model, m -> index[0] = m.rowByName(name));
    }

    public static int getqconstrbyname(long model, String name, int[] index) {
        return model(model, m -> index[0] = m.rowByName(name));
    }

    // ---------------------------------------------------------------- attributes

    public static int getintattrlist(long model, String name, int first, int len, int[] ind, int[] values) {
        return model(model, m -> Attributes.get(m, name, first, len, ind, values, 'I'));
    }

    public static int setintattrlist(long model, String name, int first, int len, int[] ind, int[] values) {
        return model(model, m -> Attributes.set(m, name, first, len, ind, values, 'I'));
    }

    public static int getdblattrlist(long model, String name, int first, int len, int[] ind, double[] values) {
        return model(model, m -> Attributes.get(m, name, first, len, ind, values, 'D'));
    }

    public static int setdblattrlist(long model, String name, int first, int len, int[] ind, double[] values) {
        return model(model, m -> Attributes.set(m, name, first, len, ind, values, 'D'));
    }

    public static int getcharattrlist(long model, String name, int first, int len, int[] ind, char[] values) {
        return model(model, m -> Attributes.get(m, name, first, len, ind, values, 'C'));
    }

    public static int setcharattrlist(long model, String name, int first, int len, int[] ind, char[] values) {
        return model(model, m -> Attributes.set(m, name, first, len, ind, values, 'C'));
    }

    public static int getstrattrlist(long model, String name, int first, int len, int[] ind, String[] values) {
        return model(model, m -> Attributes.get(m, name, first, len, ind, values, 'S'));
    }

    public static int setstrattrlist(long model, String name, int first, int len, int[] ind, String[] values) {
        return model(model, m -> Attributes.set(m, name, first, len, ind, values, 'S'));
    }

    public static int getmatattrlist(long model, String name, int first, int len, int[] ind, int[] rows, int[] cols,
                                     int[] beg, int[][] idx, double[][] val) {
        return model(model, m -> Attributes.getMat(m, name, first, len, ind, rows, cols, beg, idx, val));
    }

    public static int setmatattrlist(long model, String name, int first, int len, int[] ind, int[] rows, int[] cols,
                                     int[] beg, int[][] idx, double[][] val) {
        return model(model, m -> Attributes.setMat(m, name, first, len, ind, rows, cols, beg, idx, val));
    }

    // ---------------------------------------------------------------- inside a MIP callback

    public static int cbgetint(long cbdata, int where, int what, int[] value) {
        return Callbacks.of(cbdata).getInt(where, what, value);
    }

    public static int cbgetdbl(long cbdata, int where, int what, double[] value) {
        return Callbacks.of(cbdata).getDouble(where, what, value);
    }

    public static int cbgetintarr(long cbdata, int where, int what, int start, int len, int[] value) {
        return Callbacks.of(cbdata).getArray(where, what, start, len, value);
    }

    public static int cbgetboolarr(long cbdata, int where, int what, int start, int len, boolean[] value) {
        return Callbacks.of(cbdata).getArray(where, what, start, len, value);
    }

    public static int cbgetdblarr(long cbdata, int where, int what, int start, int len, double[] value) {
        return Callbacks.of(cbdata).getArray(where, what, start, len, value);
    }

    public static int cbcut(long cbdata, int nnz, int[] ind, double[] val, char sense, double rhs) {
        return Callbacks.of(cbdata).cut(nnz, ind, val, sense, rhs);
    }

    public static int cbcutp(long cbdata, int nnz, int[] ind, double[] val, char sense, double rhs) {
        return Callbacks.of(cbdata).cut(nnz, ind, val, sense, rhs);
    }

    public static int cbbranch(long cbdata, int var, double value, int way) {
        return Callbacks.of(cbdata).branch(var, value, way);
    }

    public static int cbbranchp(long cbdata, int var, double value, int way) {
        return Callbacks.of(cbdata).branch(var, value, way);
    }

    public static int cbsolution(long cbdata, double[] solution, double[] obj) {
        return Callbacks.of(cbdata).solution(solution, obj);
    }

    public static int cbsolutionp(long cbdata, double[] solution, double[] obj) {
        return Callbacks.of(cbdata).solution(solution, obj);
    }

    static void forget(long h) {
        HANDLES.remove(h);
    }
}
