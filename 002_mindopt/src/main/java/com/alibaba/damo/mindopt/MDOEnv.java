package com.alibaba.damo.mindopt;

import java.util.function.Consumer;

/**
 * MindOpt environment, used to create models.
 */
public class MDOEnv {
    /**
     * One-element array so the native call can write the environment pointer back; a value of 0
     * means freed or never loaded.
     */
    private long[] env;
    /**
     * True only for environments this object created; wrapped ones are never freed here.
     */
    private boolean needfree;
    /**
     * Held here so the callback object stays reachable as long as this environment is.
     */
    private Consumer<String> logCallback;
    /**
     * Passed to deletegf on dispose and before a new log callback replaces the old one.
     */
    private Object gf;

    /**
     * Create environment without a log file.
     */
    public MDOEnv() throws MDOException {
        // The cast picks the String overload, because a bare null would also match the long[]
        // constructor; null means no log file.
        this((String) null);
    }

    /**
     * Create environment with a log file name.
     */
    public MDOEnv(String logFileName) throws MDOException {
        env = new long[]{0};
        needfree = true;
        logCallback = null;
        gf = null;

        int error = MindoptJNI.loadenv(env, logFileName);

        if (error != 0)
            throw new MDOException(MindoptJNI.explainerror(error), error);
    }

    /**
     * Create an empty environment, or a loaded one if empty is false.
     */
    public MDOEnv(boolean empty) throws MDOException {
        env = new long[]{0};
        needfree = true;
        logCallback = null;
        gf = null;

        int error;

        // Loading here passes an empty file name, not null as the no-argument constructor does.
        if (empty)
            error = MindoptJNI.emptyenv(env);
        else
            error = MindoptJNI.loadenv(env, "");

        if (error != 0)
            throw new MDOException(MindoptJNI.explainerror(error), error);
    }

    /**
     * Used internally to create MDOEnv from existing environment pointer.
     */
    MDOEnv(long[] cenv) {
        // Shares the caller's array, so clearing env[0] elsewhere also detaches this wrapper. gf
        // stays null.
        env = cenv;
        logCallback = null;
        needfree = false;
    }

    /**
     * Used internally to get environment pointer.
     */
    long get() {
        return env[0];
    }

    /**
     * Start environment.
     */
    public void start() throws MDOException {
        // Reads env[0] directly rather than through validEnv, so a freed environment reaches the
        // native call as 0 instead of raising DETACHED_ENV.
        int error = MindoptJNI.startenv(env[0]);

        if (error != 0)
            throw new MDOException(MindoptJNI.explainerror(error), error);
    }

    /**
     * Free environment.
     */
    public void dispose() {
        // needfree is cleared first, so a second dispose or a later finalize does nothing.
        if (needfree) {
            needfree = false;
            MindoptJNI.freeenv(env[0]);
            // Zeroing makes every later validEnv call throw DETACHED_ENV.
            env[0] = 0;
            MindoptJNI.deletegf(gf);
        }
    }

    @Override
    protected void finalize() {
        dispose();
    }

    /**
     * Set a callback that receives log messages; null installs a no-op callback.
     */
    public void setLogCallback(Consumer<String> logCallback) throws MDOException {
        if (logCallback == null)
            logCallback = (msg) -> {
            };

        // Release the previous callback handle before installing the new one.
        if (gf != null) {
            MindoptJNI.deletegf(gf);
        }

        // The field is set before the native call, so it already holds the new callback if that
        // call throws.
        this.logCallback = logCallback;

        MindoptJNI.setlogcallback(this, validEnv(), logCallback);
    }

    /**
     * Add a custom message to the log.
     */
    public void message(String message) throws MDOException {
        MindoptJNI.msg(validEnv(), message);
    }

    /**
     * Query an integer parameter.
     */

    public int get(MDO.IntParam param) throws MDOException {
        // One-element array used as an output slot for the native call.
        int[] value = new int[1];
        int error = MindoptJNI.getintparam(validEnv(), param.toString(), value);
        if (error != 0)
            throw new MDOException(MindoptJNI.explainerror(error), error);

        return value[0];
    }

    /**
     * Query a double parameter.
     */
    public double get(MDO.DoubleParam param) throws MDOException {
        double[] value = new double[1];
        int error = MindoptJNI.getdblparam(validEnv(), param.toString(), value);
        if (error != 0)
            throw new MDOException(MindoptJNI.explainerror(error), error);

        return value[0];
    }

    /**
     * Query a string parameter.
     */
    public String get(MDO.StringParam param) throws MDOException {
        String[] value = new String[1];
        int error = MindoptJNI.getstrparam(validEnv(), param.toString(), value);
        if (error != 0)
            throw new MDOException(MindoptJNI.explainerror(error), error);

        return value[0];
    }

    /**
     * Set an integer parameter.
     */
    public void set(MDO.IntParam param, int value) throws MDOException {
        int error = MindoptJNI.setintparam(validEnv(), param.toString(), value);
        if (error != 0)
            throw new MDOException(MindoptJNI.explainerror(error), error);
    }

    /**
     * Set a double parameter.
     */
    public void set(MDO.DoubleParam param, double value) throws MDOException {
        int error = MindoptJNI.setdblparam(validEnv(), param.toString(), value);
        if (error != 0)
            throw new MDOException(MindoptJNI.explainerror(error), error);
    }

    /**
     * Set a string parameter.
     */
    public void set(MDO.StringParam param, String value) throws MDOException {
        int error = MindoptJNI.setstrparam(validEnv(), param.toString(), value);
        if (error != 0)
            throw new MDOException(MindoptJNI.explainerror(error), error);
    }

    /**
     * Set parameter by String, trying integer, then double, then string.
     */
    public void set(String param, String value) throws MDOException {
        // Any failure, whether a parse error or a nonzero code, moves on to the next type. "10" is
        // tried as int; "1e-6" fails parseInt and goes as double; "abc" falls through to string.
        // Only the string attempt's error reaches the caller.
        int error;
        try {
            error = MindoptJNI.setintparam(validEnv(), param, Integer.parseInt(value));
            if (error != 0)
                throw new Exception();
        } catch (Exception e) {
            try {
                error = MindoptJNI.setdblparam(validEnv(), param, Double.parseDouble(value));
                if (error != 0)
                    throw new Exception();
            } catch (Exception e1) {
                error = MindoptJNI.setstrparam(validEnv(), param, value);
                if (error != 0)
                    throw new MDOException(MindoptJNI.explainerror(error), error);
            }
        }
    }

    /**
     * Query information of a parameter.
     */
    public void getParamInfo(MDO.IntParam param, int[] info) throws MDOException {
        int error = MindoptJNI.getintparaminfo(validEnv(), param.toString(), info);
        if (error != 0)
            throw new MDOException(MindoptJNI.explainerror(error), error);
    }

    /**
     * Query information of a parameter.
     */
    public void getParamInfo(MDO.DoubleParam param, double[] info) throws MDOException {
        int error = MindoptJNI.getdblparaminfo(validEnv(), param.toString(), info);
        if (error != 0)
            throw new MDOException(MindoptJNI.explainerror(error), error);
    }

    /**
     * Query information of a parameter.
     */
    public void getParamInfo(MDO.StringParam param, String[] info) throws MDOException {
        int error = MindoptJNI.getstrparaminfo(validEnv(), param.toString(), info);
        if (error != 0)
            throw new MDOException(MindoptJNI.explainerror(error), error);
    }

    /**
     * Reset parameters to their default values.
     */
    public void resetParams() throws MDOException {
        MindoptJNI.resetparams(validEnv());
    }

    /**
     * Write parameter values to a file.
     */
    public void writeParams(String paramFile) throws MDOException {
        int error = MindoptJNI.writeparams(validEnv(), paramFile);
        if (error != 0)
            throw new MDOException(MindoptJNI.explainerror(error), error);
    }

    /**
     * Read parameter values from a file.
     */
    public void readParams(String paramFile) throws MDOException {
        int error = MindoptJNI.readparams(validEnv(), paramFile);
        if (error != 0)
            throw new MDOException(MindoptJNI.explainerror(error), error);
    }

    /**
     * Get the last error message generated by API.
     */
    public String getErrorMsg() throws MDOException {
        return MindoptJNI.geterrormsg(validEnv());
    }

    /**
     * Every parameter and log call goes through here, so a disposed environment fails before
     * reaching native code.
     */
    private long validEnv() throws MDOException {
        if (env[0] == 0)
            throw MDOException.DETACHED_ENV;
        return env[0];
    }
}
