package com.alibaba.damo.mindopt;

import java.util.function.Consumer;

/**
 * MDOEnv is a class representing Optimizer environment.
 * 
 * <p>
 * It is possible that a given application will want to work with more than one
 * Optimizer environment at a time. The following code demonstrates how this
 * might be done in a Java application
 *
 * <pre>
 * <code>
 *   MDOEnv env1 = new MDOEnv("logfile1");
 *   MDOEnv env2 = new MDOEnv("logfile2");
 *   
 *   MDOModel model1 = new MDOModel(env1);
 *   MDOModel model2 = new MDOModel(env2);
 *   </code>
 * </pre>
 * 
 * <p>
 * In general, multiple environment objects in a single application can be used
 * to manage multiple models to an application or to work around
 * license-sharing limitations
 */

public class MDOEnv {
	/**
	 * Native calls write the handle into slot 0 of this one-element array. A value of 0 means no
	 * usable environment, and validEnv rejects it. The package-private constructor keeps the
	 * caller's array rather than a copy, so when the owner zeroes the slot, this object sees it
	 * too.
	 */
	private long[] env;
	/**
	 * Only environments created by the public constructors own the native handle. Bound
	 * environments never free it.
	 */
	private boolean needfree;
	// keep it for GC
	private Consumer<String> logCallback;
	// Global callback function wrapper
	private Object gf;

	/**
	 * Creates a new MDOEnv object, using parsed license information on the
	 * machine.
	 */
	public MDOEnv() throws MDOException {
		this((String) null);
	}

	/**
	 * Creates a new MDOEnv object that writes its log to the named file.
	 */
	public MDOEnv(String logFileName) throws MDOException {
		env = new long[] { 0 };
		needfree = true;
		logCallback = null;
		gf = null;
		int ret = MindoptJNI.loadenv(env, logFileName);
		if (ret != 0) {
			throw new MDOException(MindoptJNI.explainerror(ret), ret);
		}
	}

	/**
	 * Creates a new MDOEnv object.
	 * <p>
	 * If <b>empty</b> is true, a static empty environment will be returned, the
	 * system will not try to find valid licenses during optimization. Otherwise,
	 * the new MDOEnv object will be created based on parameters specified in the
	 * {@code mindopt.prm} file.
	 */
	public MDOEnv(boolean empty) throws MDOException {
		env = new long[] { 0 };
		needfree = true;
		logCallback = null;
		gf = null;
		int ret = empty ? MindoptJNI.emptyenv(env) : MindoptJNI.loadenv(env, "");
		if (ret != 0) {
			throw new MDOException(MindoptJNI.explainerror(ret), ret);
		}
	}

	/**
	 * Internal used constructor, bind to an existing environment
	 */
	MDOEnv(long[] env) {
		this.env = env;
		logCallback = null;
		needfree = false;
	}

	/**
	 * Internal used function, return the associated env handle
	 */
	long get() {
		return env[0];
	}

	/**
	 * Start a environment
	 * 
	 * <p>
	 * This function must be called successfully before the API of {@code MDOModel}
	 * can be used.
	 */
	public void start() throws MDOException {
		int ret = MindoptJNI.startenv(env[0]);
		if (ret != 0) {
			throw new MDOException(MindoptJNI.explainerror(ret), ret);
		}
	}

	/**
	 * Free this Optimizer environment.
	 */
	public void dispose() {
		// The flag is cleared first, so a second call does nothing. This covers an explicit
		// dispose followed by finalize.
		if (needfree) {
			needfree = false;
			MindoptJNI.freeenv(env[0]);
			// Zeroing the shared slot makes every later validEnv call, here or in any object bound
			// to this array, throw DETACHED_ENV.
			env[0] = 0;
			MindoptJNI.deletegf(gf);
		}
	}

	/**
	 * This is a simple wrapper to {@link #dispose} to make sure the resource will
	 * be freed.
	 */
	@Override
	protected void finalize() {
		dispose();
	}

	/**
	 * Set a call back to receive Optimizer log string.
	 */
	public void setLogCallback(Consumer<String> consumer) throws MDOException {
		// A null consumer becomes a no-op, so the native side always gets a callable object.
		if (consumer == null) {
			consumer = (String msg) -> {
			};
		}
		// Any wrapper still held in gf is released before a new callback is registered.
		if (gf != null) {
			MindoptJNI.deletegf(gf);
		}
		// Holding the consumer here keeps it reachable for as long as this environment exists.
		logCallback = consumer;
		MindoptJNI.setlogcallback(this, validEnv(), consumer);
	}

	/**
	 * Display log through log callback function
	 * <p>
	 * The input message will be directed to the terminal and the log file specified
	 * when creating {@code MDOEnv} object by default.
	 */
	public void message(String msg) throws MDOException {
		MindoptJNI.msg(validEnv(), msg);
	}

	/**
	 * Get the value of an int Optimizer parameter.
	 * 
	 * @see Parameters
	 */
	public int get(MDO.IntParam param) throws MDOException {
		int[] value = new int[1];
		int ret = MindoptJNI.getintparam(validEnv(), param.toString(), value);
		if (ret != 0)
			throw new MDOException(MindoptJNI.explainerror(ret), ret);
		return value[0];
	}

	/**
	 * Get the value of an double Optimizer parameter.
	 * 
	 * @see Parameters
	 */
	public double get(MDO.DoubleParam param) throws MDOException {
		double[] value = new double[1];
		int ret = MindoptJNI.getdblparam(validEnv(), param.toString(), value);
		if (ret != 0)
			throw new MDOException(MindoptJNI.explainerror(ret), ret);
		return value[0];
	}

	/**
	 * Get the value of an string Optimizer parameter.
	 * 
	 * @see Parameters
	 */
	public String get(MDO.StringParam param) throws MDOException {
		String[] value = new String[1];
		int ret = MindoptJNI.getstrparam(validEnv(), param.toString(), value);
		if (ret != 0)
			throw new MDOException(MindoptJNI.explainerror(ret), ret);
		return value[0];
	}

	/**
	 * Set the value of an int Optimizer parameter.
	 * 
	 * @see Parameters
	 */
	public void set(MDO.IntParam param, int newValue) throws MDOException {
		int ret = MindoptJNI.setintparam(validEnv(), param.toString(), newValue);
		if (ret != 0)
			throw new MDOException(MindoptJNI.explainerror(ret), ret);
	}

	/**
	 * Set the value of an Double Optimizer parameter.
	 * 
	 * @see Parameters
	 */
	public void set(MDO.DoubleParam param, double newValue) throws MDOException {
		int ret = MindoptJNI.setdblparam(validEnv(), param.toString(), newValue);
		if (ret != 0)
			throw new MDOException(MindoptJNI.explainerror(ret), ret);
	}

	/**
	 * Set the value of an string Optimizer parameter.
	 * 
	 * @see Parameters
	 */
	public void set(MDO.StringParam param, String newValue) throws MDOException {
		int ret = MindoptJNI.setstrparam(validEnv(), param.toString(), newValue);
		if (ret != 0)
			throw new MDOException(MindoptJNI.explainerror(ret), ret);
	}

	/**
	 * Set the value of an Optimizer parameter.
	 *
	 * This is a generic function that sets the value of any Optimizer parameter,
	 * int, double, or string. During parsing, the <b>value</b> string is converted
	 * to the appropriate type.
	 * 
	 * @see Parameters
	 * @see #set(com.alibaba.damo.mindopt.MDO.IntParam,int)
	 * @see #set(com.alibaba.damo.mindopt.MDO.StringParam,String)
	 */
	public void set(String param, String newValue) throws MDOException {
		// Each form is tried in turn: int, then double, then string. For example, "3" is set as an
		// int, "0.5" fails parseInt and is set as a double, and "abc" is set as a string. A parse
		// failure or a nonzero code in the first two attempts is swallowed, including
		// DETACHED_ENV. Only the string attempt's error reaches the caller.
		try {
			int ret = MindoptJNI.setintparam(validEnv(), param, Integer.parseInt(newValue));
			if (ret != 0)
				throw new Exception();
			return;
		} catch (Exception e) {
			// ignore
		}
		try {
			int ret = MindoptJNI.setdblparam(validEnv(), param, Double.parseDouble(newValue));
			if (ret != 0)
				throw new Exception();
			return;
		} catch (Exception e) {
			// ignore
		}
		int ret = MindoptJNI.setstrparam(validEnv(), param, newValue);
		if (ret != 0)
			throw new MDOException(MindoptJNI.explainerror(ret), ret);
	}

	/**
	 * Retrieve data about an integer parameter.
	 * <p>
	 * The values stored are as follows:
	 * <p>
	 * <ul>
	 * <li>data[0]: the default value
	 * <li>data[1]: the minimum allowed value
	 * <li>data[2]: the maximum allowed value
	 * </ul>
	 * 
	 * @see Parameters
	 */
	public void getParamInfo(MDO.IntParam param, int[] data) throws MDOException {
		// The data array receives default, minimum and maximum in slots 0 to 2, so it must hold at
		// least three elements.
		int ret = MindoptJNI.getintparaminfo(validEnv(), param.toString(), data);
		if (ret != 0)
			throw new MDOException(MindoptJNI.explainerror(ret), ret);
	}

	/**
	 * Retrieve data about a double parameter.
	 * <p>
	 * The values stored are as follows:
	 * <p>
	 * <ul>
	 * <li>data[0]: the default value
	 * <li>data[1]: the minimum allowed value
	 * <li>data[2]: the maximum allowed value
	 * </ul>
	 * 
	 * @see Parameters
	 */
	public void getParamInfo(MDO.DoubleParam param, double[] data) throws MDOException {
		int ret = MindoptJNI.getdblparaminfo(validEnv(), param.toString(), data);
		if (ret != 0)
			throw new MDOException(MindoptJNI.explainerror(ret), ret);
	}

	/**
	 * Retrieve data about a string parameter.
	 * <p>
	 * The default value of the input parameter is returned in item zero of the
	 * input array. All other parameter info field values are unused.
	 * 
	 * @see Parameters
	 */
	public void getParamInfo(MDO.StringParam param, String[] data) throws MDOException {
		int ret = MindoptJNI.getstrparaminfo(validEnv(), param.toString(), data);
		if (ret != 0)
			throw new MDOException(MindoptJNI.explainerror(ret), ret);
	}

	/**
	 * Reset all parameters to default values.
	 * 
	 * @see Parameters
	 */
	public void resetParams() throws MDOException {
		MindoptJNI.resetparams(validEnv());
	}

	/**
	 * Write out the modified parameter settings to a file. Each record in this file
	 * sets one non-default parameter value.
	 *
	 * @see Parameters
	 */
	public void writeParams(String filename) throws MDOException {
		int ret = MindoptJNI.writeparams(validEnv(), filename);
		if (ret != 0)
			throw new MDOException(MindoptJNI.explainerror(ret), ret);
	}

	/**
	 * Read data from a file into a Optimizer environment. The parameter settings
	 * are assumed to be consistent. The current parameter values are first reset
	 * and then the new parameter values are read sequentially.
	 * 
	 * @see Parameters
	 */
	public void readParams(String filename) throws MDOException {
		int ret = MindoptJNI.readparams(validEnv(), filename);
		if (ret != 0)
			throw new MDOException(MindoptJNI.explainerror(ret), ret);
	}

	/**
	 * Retrieve the error information from the last failed call.
	 * 
	 * @return error information
	 */
	public String getErrorMsg() throws MDOException {
		return MindoptJNI.geterrormsg(validEnv());
	}

	/**
	 * Every parameter, log and file operation goes through here, so a disposed or detached
	 * environment fails with DETACHED_ENV before any native call.
	 */
	private long validEnv() throws MDOException {
		if (env[0] == 0) {
			throw MDOException.DETACHED_ENV;
		}
		return env[0];
	}

}
