/*
 * Wraps a native optimization model reached through MindoptJNI, and keeps Java lists of wrapper
 * objects for variables, constraints, PSD variables, SOS sets and general constraints. A wrapper's
 * list position is its native index. The constructors create, read or copy a native model, then
 * call populate to build one wrapper per existing element. The public add methods call native code
 * first and append wrappers only after it succeeds. The remove methods delete natively, drop the
 * wrapper, renumber the later ones and give the removed wrapper a negative index. The linear,
 * quadratic and PSD constraint lists move in step, and array queries use two native calls: one for
 * the count, one into buffers of that size.
 */
package com.alibaba.damo.mindopt;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The wrappers this class hands out are the same instances held in its lists, so index changes
 * made by remove are seen by every holder of a wrapper.
 */
public class MDOModel {

  /**
   * The wrapper at list position i was built with index i, and remove renumbers the tail to keep
   * that true; constrs, qconstrs and psdconstrs grow and shrink together.
   */
  private ArrayList<MDOVar> vars;
  private ArrayList<MDOConstr> constrs;
  private ArrayList<MDOQConstr> qconstrs;
  private ArrayList<MDOPsdVar> psdvars;
  private ArrayList<MDOPsdConstr> psdconstrs;
  private ArrayList<MDOSOS> soss;
  private ArrayList<MDOGenConstr> genconstrs;

  /**
   * Holds the last callback given to setCallback; the copy constructor shares the source's
   * reference but makes no setcallbackfunc call for the copy.
   */
  private MDOCallback callback;
  /**
   * Starts as null and is passed to deletegf in dispose, and in setCallback before a new callback
   * is registered.
   */
  private Object gf;

  /**
   * Environment handle read back from the native model with getenv; the parameter get and set
   * methods use this handle, not the MDOEnv given to the constructor.
   */
  private long env = 0;
  /**
   * One-slot holder for the same handle, passed to MDOEnv by getEnv; dispose writes 0 into it
   * before freeing the model.
   */
  private long envp[] = new long[1];
  /**
   * Native model handle; 0 means no model, which the guarded methods report as MODEL_NOT_LOADED.
   */
  private long model = 0;
  /**
   * Set to 1 by the first dispose, so freemodel and deletegf run at most once even when finalize
   * calls dispose again.
   */
  private int freed = 0;

  /**
   * Creates an empty native model by passing zero counts and null arrays to newmodel;
   * populate(true) then skips the attribute queries and starts with empty lists.
   */
  public MDOModel(MDOEnv env) throws MDOException {
    int error;
    long[] p_model = new long[1];

    error = MindoptJNI.newmodel(env.get(), p_model, null,
                            0, null, null, null, null, null);
    this.model = p_model[0];
    this.callback = null;

    // A zero handle counts as failure even when the error code is 0, in which case the exception
    // carries code 0.
    if (error != 0 || this.model == 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }

    // The environment handle comes from the new model through getenv, and the later parameter
    // calls use it.
    this.env = MindoptJNI.getenv(this.model);
    this.envp[0] = this.env;
    populate(true);
  }

  /**
   * Reads a model file into a new native model; populate(false) then queries the element counts
   * and builds one wrapper per existing element.
   */
  public MDOModel(MDOEnv env, String modelFileName) throws MDOException {
    int error;
    long[] p_model = new long[1];

    error = MindoptJNI.readmodel(env.get(), modelFileName, p_model);
    this.model = p_model[0];
    this.callback = null;

    if (error != 0 || this.model == 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }

    this.env = MindoptJNI.getenv(this.model);
    this.envp[0] = this.env;
    populate(false);
  }

  /**
   * Copies another model natively; copymodel signals failure only by returning 0, which is
   * reported as MDO.NOMEMORY.
   */
  public MDOModel(MDOModel model) throws MDOException {
    this.model = MindoptJNI.copymodel(model.model);
    this.callback = model.callback;

    if (this.model == 0) {
      throw new MDOException(MindoptJNI.explainerror(MDO.NOMEMORY), MDO.NOMEMORY);
    }

    this.env = MindoptJNI.getenv(this.model);
    this.envp[0] = this.env;
    populate(false);
  }

  /**
   * Returns the raw native handle; package-private, so code outside the package cannot reach it.
   */
  long get() {
    return model;
  }

  /**
   * Discards all wrapper lists and rebuilds them from the native counts, in the order vars,
   * constraints, PSD variables, SOS sets, general constraints. When empty is true no attribute is
   * read, so this works before the model has any content. Each addConstr() call appends to the
   * linear, quadratic and PSD lists together, so after N constraints all three hold N wrappers at
   * positions 0 to N-1.
   */
  void populate(boolean empty) throws MDOException {
    int num_var       = empty ? 0 : get(MDO.IntAttr.NumVars);
    int num_constr    = empty ? 0 : get(MDO.IntAttr.NumConstrs);
    int num_psdvar    = empty ? 0 : get(MDO.IntAttr.NumPsdVars);
    int num_sos       = empty ? 0 : get(MDO.IntAttr.NumSOS);
    int num_genconstr = empty ? 0 : get(MDO.IntAttr.NumGenConstrs);

    // Fresh lists are made here, so wrappers from an earlier populate are no longer tracked by
    // this model.
    vars       = new ArrayList<MDOVar>();
    constrs    = new ArrayList<MDOConstr>();
    qconstrs   = new ArrayList<MDOQConstr>();
    psdvars    = new ArrayList<MDOPsdVar>();
    psdconstrs = new ArrayList<MDOPsdConstr>();
    soss       = new ArrayList<MDOSOS>();
    genconstrs = new ArrayList<MDOGenConstr>();

    for (int i = 0; i < num_var; ++i) {
      addVar();
    }
    for (int i = 0; i < num_constr; ++i) {
      addConstr();
    }
    for (int i = 0; i < num_psdvar; ++i) {
      addPsdVar();
    }
    for (int i = 0; i < num_sos; ++i) {
      addSOS();
    }
    for (int i = 0; i < num_genconstr; ++i) {
      addGenConstr();
    }
  }

  /**
   * Zeroes the shared env slot first, then frees the native model and callback handle once;
   * repeated calls do nothing more.
   */
  public void dispose() {
    envp[0] = 0;
    if (freed == 0) {
      freed = 1;
      MindoptJNI.freemodel(model);
      MindoptJNI.deletegf(gf);
    }
  }

  /**
   * Runs dispose when the object is collected; the freed flag makes this a no-op after an explicit
   * dispose.
   */
  protected void finalize() {
    dispose();
  }

  /**
   * Reads a file into the existing native model; the wrapper lists are not rebuilt here, so they
   * keep their sizes from before the call.
   */
  public void read(String filename) throws MDOException {
    int error;

    if (this.model == 0) {
      throw MDOException.MODEL_NOT_LOADED;
    }

    error = MindoptJNI.read(this.model, filename);

    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }
  }

  public void write(String filename) throws MDOException {
    int error;

    if (this.model == 0) {
      throw MDOException.MODEL_NOT_LOADED;
    }

    error = MindoptJNI.write(this.model, filename);

    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }
  }

  /**
   * Returns null for a negative or too-large index instead of throwing; other methods rely on this
   * when mapping native indexes to wrappers.
   */
  public MDOVar getVar(int index) {
    return index >= 0 && index < vars.size() ? vars.get(index) : null;
  }

  /**
   * Returns a new array on each call that holds the same wrapper instances as the list, so
   * changing the array does not change the model's list.
   */
  public MDOVar[] getVars() {
    MDOVar[] vars = new MDOVar[this.vars.size()];

    for (int i = 0; i < this.vars.size(); ++i) {
      vars[i] = this.vars.get(i);
    }
    return vars;
  }

  public MDOPsdVar getPsdVar(int index) {
    return index >= 0 && index < psdvars.size() ? psdvars.get(index) : null;
  }

  public MDOPsdVar[] getPsdVars() {
    MDOPsdVar[] vars = new MDOPsdVar[this.psdvars.size()];

    for (int i = 0; i < this.psdvars.size(); ++i) {
      vars[i] = this.psdvars.get(i);
    }
    return vars;
  }

  /**
   * The index starts at -1; a negative result after the native lookup gives null rather than an
   * exception.
   */
  public MDOVar getVarByName(String name) throws MDOException {
    int error;
    int[] index = {-1};

    error = MindoptJNI.getvarbyname(this.model, name, index);

    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }
    return index[0] < 0 ? null : this.vars.get(index[0]);
  }

  /**
   * Reads one SOS in two passes: the first getsos call passes null buffers to learn the member
   * count in numNZ, and the second fills arrays of that size. begin has one slot because only the
   * set at sos.index() is requested (count 1).
   */
  public MDOSOS.Value getSOS(MDOSOS sos) throws MDOException {
    int error;
    int[] numNZ = new int[1];
    int[] sostype = new int[1];
    int[] p_begin = null;
    int[] p_index = null;
    double[] p_weight = null;
    MDOSOS.Value value = new MDOSOS.Value();

    error = MindoptJNI.getsos(this.model, numNZ, sostype, p_begin, p_index, p_weight, sos.index(), 1);

    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }

    int[] begin = new int[1];
    int[] index = new int[numNZ[0]];
    double[] weight = new double[numNZ[0]];

    error = MindoptJNI.getsos(this.model, numNZ, sostype, begin, index, weight, sos.index(), 1);

    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }

    MDOVar[] vars = new MDOVar[numNZ[0]];

    for (int i = 0; i < vars.length; ++i) {
      // Member indexes become wrappers through getVar, which returns null for an index outside the
      // list.
      vars[i] = getVar(index[i]);
    }

    value.setType(sostype[0]);
    value.setVars(vars);
    value.setWeights(weight);
    return value;
  }

  /**
   * Reads an indicator constraint in two passes: the first call fills the scalar outputs and numNZ
   * with null term buffers, and the second refills everything into sized buffers. The binary
   * variable, value, sense and rhs come from the first pass, the linear terms from the second.
   */
  public MDOGenConstr.Indicator getGenConstrIndicator(MDOGenConstr genconstr) throws MDOException {
    int error;
    int[] binvar = new int[1];
    int[] binval = new int[1];
    int[] numNZ = new int[1];
    int[] p_index = null;
    double[] p_value = null;
    char[] sense = new char[1];
    double[] rhs = new double[1];

    MDOGenConstr.Indicator indicator = new MDOGenConstr.Indicator();

    error = MindoptJNI.getgenconstrIndicator(this.model, genconstr.index(), binvar, binval, numNZ,
      p_index, p_value, sense, rhs);

    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }

    indicator.setBinVar(getVar(binvar[0]));
    indicator.setBinVal(binval[0]);
    indicator.setSense(sense[0]);
    indicator.setRhs(rhs[0]);
    MDOLinExpr expr = new MDOLinExpr();

    int[] index = new int[numNZ[0]];
    double[] value = new double[numNZ[0]];

    error = MindoptJNI.getgenconstrIndicator(this.model, genconstr.index(), binvar, binval, numNZ,
      index, value, sense, rhs);

    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }

    // Each stored term becomes a coefficient on the variable wrapper at that native index.
    for (int i = 0; i < numNZ[0]; ++i) {
      expr.addTerm(value[i], getVar(index[i]));
    }

    indicator.setExpr(expr);
    return indicator;
  }

  /**
   * Like the other array getters, builds a new array holding the shared wrapper instances.
   */
  public MDOSOS[] getSOSs() {
    MDOSOS[] soss = new MDOSOS[this.soss.size()];

    for (int i = 0; i < this.soss.size(); ++i) {
      soss[i] = this.soss.get(i);
    }
    return soss;
  }

  public MDOGenConstr[] getGenConstrs() {
    MDOGenConstr[] genconstrs = new MDOGenConstr[this.genconstrs.size()];

    for (int i = 0; i < this.genconstrs.size(); ++i) {
      genconstrs[i] = this.genconstrs.get(i);
    }
    return genconstrs;
  }

  public MDOConstr getConstr(int index) {
    return index >= 0 && index < constrs.size() ? constrs.get(index) : null;
  }

  public MDOConstr[] getConstrs() {
    MDOConstr[] constrs = new MDOConstr[this.constrs.size()];

    for (int i = 0; i < this.constrs.size(); ++i) {
      constrs[i] = this.constrs.get(i);
    }
    return constrs;
  }

  /**
   * Holds one entry per constraint row of any kind, because qconstrs grows with every constraint
   * added, not only quadratic ones.
   */
  public MDOQConstr[] getQConstrs() {
    MDOQConstr[] qconstrs = new MDOQConstr[this.qconstrs.size()];

    for (int i = 0; i < this.qconstrs.size(); ++i) {
      qconstrs[i] = this.qconstrs.get(i);
    }
    return qconstrs;
  }

  public MDOPsdConstr getPsdConstr(int index) {
    return index >= 0 && index < psdconstrs.size() ? psdconstrs.get(index) : null;
  }

  public MDOPsdConstr[] getPsdConstrs() {
    MDOPsdConstr[] psdconstrs = new MDOPsdConstr[this.psdconstrs.size()];

    for (int i = 0; i < this.psdconstrs.size(); ++i) {
      psdconstrs[i] = this.psdconstrs.get(i);
    }
    return psdconstrs;
  }

  /**
   * A negative native index gives null; a non-negative one is used directly as a list position in
   * constrs.
   */
  public MDOConstr getConstrByName(String name) throws MDOException {
    int error;
    int[] index = {-1};

    error = MindoptJNI.getconstrbyname(this.model, name, index);

    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }
    return index[0] < 0 ? null : this.constrs.get(index[0]);
  }

  /**
   * The native index is applied to qconstrs, which shares positions with constrs.
   */
  public MDOQConstr getQConstrByName(String name) throws MDOException {
    int error;
    int[] index = {-1};

    error = MindoptJNI.getqconstrbyname(this.model, name, index);

    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }
    return index[0] < 0 ? null : this.qconstrs.get(index[0]);
  }

  /**
   * Rebuilds the objective from native data: ObjCon as the constant, the Obj attribute of each
   * variable as linear coefficients, then quadratic terms if getq reports any. addTerm is called
   * for every variable, including those whose coefficient is 0. With no quadratic terms the result
   * is an MDOLinExpr; otherwise it is an MDOQuadExpr built around the linear part.
   */
  public MDOExpr getObjective() throws MDOException {
    int         error;
    int         num_var = get(MDO.IntAttr.NumVars);
    double      objcon  = get(MDO.DoubleAttr.ObjCon);
    double[]    obj     = new double[num_var];
    int[]       numNZ   = new int[1];
    MDOLinExpr  lExpr;
    MDOQuadExpr qExpr;

    // First getq pass with null buffers only reports the quadratic nonzero count in numNZ.
    error = MindoptJNI.getq(this.model, numNZ, null, null, null);

    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }

    lExpr = new MDOLinExpr();
    lExpr.addConstant(objcon);

    // getdblattrlist reads Obj for positions 0 to num_var-1 in one call; this is skipped for a
    // model with no variables.
    if (num_var > 0) {
      String attrname = MDO.DoubleAttr.Obj.toString();
      error = MindoptJNI.getdblattrlist(this.model, attrname, 0, num_var, null, obj);

      if (error != 0) {
        throw new MDOException(MindoptJNI.explainerror(error), error);
      }

      for (int v = 0; v < num_var; ++v) {
        lExpr.addTerm(obj[v], getVar(v));
      }
    }

    // Linear-only objective, so the second getq call and the quadratic wrapper are not needed.
    if (numNZ[0] <= 0) {
        return lExpr;
    }
    int[] qrow = new int[numNZ[0]];
    int[] qcol = new int[numNZ[0]];
    double[] qcoeff = new double[numNZ[0]];

    error = MindoptJNI.getq(this.model, numNZ, qrow, qcol, qcoeff);

    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }

    qExpr = new MDOQuadExpr(lExpr);

    // Each stored quadratic entry maps its row and column indexes to variable wrappers through
    // getVar.
    for (int t = 0; t < numNZ[0]; ++t) {
      int row = qrow[t];
      int col = qcol[t];
      qExpr.addTerm(qcoeff[t], getVar(row), getVar(col));
    }

    return qExpr;
  }

  /**
   * Replaces the whole objective: delq first removes the old quadratic part, then ObjCon and the
   * dense Obj vector are written, and finally quadratic or PSD terms are added. Because obj starts
   * as all zeros, a variable missing from the new expression ends with coefficient 0 rather than
   * keeping its old one.
   */
  public void setObjective(MDOExpr objective, int sense) throws MDOException {
    int         error;
    int         t;
    int         num_var = 0;
    MDOLinExpr  lExpr;
    MDOQuadExpr qExpr;
    MDOPsdExpr  pExpr;

    error = MindoptJNI.delq(this.model);

    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }

    num_var = get(MDO.IntAttr.NumVars);
    double[] obj = new double[num_var];

    Arrays.fill(obj, 0.0);

    // Anything that is neither an MDOLinExpr nor an MDOQuadExpr is cast to MDOPsdExpr, so other
    // MDOExpr types end in ClassCastException here.
    if (objective instanceof MDOLinExpr) {
      lExpr = (MDOLinExpr) objective;
    } else if (objective instanceof MDOQuadExpr) {
      lExpr = ((MDOQuadExpr) objective).getLinExpr();
    } else {
      lExpr = ((MDOPsdExpr) objective).getLinExpr();
    }

    double[] objcon = {lExpr.getConstant()};
    error = MindoptJNI.setdblattrlist(this.model, MDO.DoubleAttr.ObjCon.toString(), -1, -1, null, objcon);

    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }

    // Duplicate variables are summed, so 2*x0 + 3*x0 leaves obj[0] = 5. Every variable in the
    // expression must have an index in 0 to num_var-1, or the array write throws
    // ArrayIndexOutOfBoundsException.
    for (t = 0; t < lExpr.size(); t++) {
      obj[lExpr.getVar(t).index()] += lExpr.getCoeff(t);
    }

    String attrname = MDO.DoubleAttr.Obj.toString();
    error = MindoptJNI.setdblattrlist(this.model, attrname, 0, num_var, null, obj);

    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }

    if (objective instanceof MDOQuadExpr) {
      int[] qrow = new int[1];
      int[] qcol = new int[1];
      double[] qcoeff = new double[1];
      qExpr = (MDOQuadExpr) objective;

      // Quadratic terms are sent one at a time through one-element arrays; repeated pairs are
      // passed as separate terms and are not merged on this side.
      for (t = 0; t < qExpr.size(); ++t) {
        qrow[0] = qExpr.getVar1(t).index();
        qcol[0] = qExpr.getVar2(t).index();
        qcoeff[0] = qExpr.getCoeff(t);

        error = MindoptJNI.addqpterms(model, 1, qrow, qcol, qcoeff);

        if (error != 0) {
          throw new MDOException(MindoptJNI.explainerror(error), error);
        }
      }
    } else if (objective instanceof MDOPsdExpr) {
      // combine merges PSD terms on the same PSD variable by summing their coefficient matrices
      // through add, and it rewrites pExpr's own lists in place. Each PSD variable then receives
      // its summed matrix as its PsdObj.
      pExpr = (MDOPsdExpr) objective;
      combine(pExpr.coeffs, pExpr.vars);
      for (t = 0; t < pExpr.coeffs.size(); ++t) {
        pExpr.vars.get(t).set(MDO.MatAttr.PsdObj, pExpr.coeffs.get(t));
      }
    }

    // A sense of 0 leaves ModelSense as it was.
    if (sense != 0) {
      set(MDO.IntAttr.ModelSense, sense);
    }
  }

  /**
   * Stores the callback and registers it natively together with this model object, releasing any
   * previous gf first. The field is updated before the native call, so it holds cb even if
   * registration then fails.
   */
  public void setCallback(MDOCallback cb) throws MDOException {
    int error;

    this.callback = cb;
    if (this.gf != null) {
      MindoptJNI.deletegf(this.gf);
    }
    error = MindoptJNI.setcallbackfunc(this, this.model, this.callback);
    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }
  }

  public void optimize() throws MDOException {
    int error;

    error = MindoptJNI.optimize(this.model);

    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }
  }

  public void computeIIS() throws MDOException {
    int error;

    error = MindoptJNI.computeIIS(this.model);

    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }
  }

  public void reset() throws MDOException {
    this.reset(0);
  }

  /**
   * clearall is passed straight to the native reset; the wrapper lists are not touched.
   */
  public void reset(int clearall) throws MDOException {
    int error;

    error = MindoptJNI.reset(this.model, clearall);

    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }
  }

  /**
   * Adds one variable with no column entries by wrapping each argument in a one-element array; a
   * null name becomes a null name array, not an array holding null.
   */
  public MDOVar addVar(double lb, double ub, double obj, char type,
                       String name) throws MDOException {
    double[] _lb = {lb};
    double[] _ub = {ub};
    double[] _obj = {obj};
    char[]   _type = {type};
    String[] _name = name == null ? null : new String[]{name};
    return addVars(_lb, _ub, _obj, _type, _name)[0];
  }

  /**
   * Builds a column from the parallel constrs and coeffs arrays only when constrs is non-empty;
   * otherwise the variable is added with no constraint entries.
   */
  public MDOVar addVar(double lb, double ub, double obj, char type,
                       MDOConstr[] constrs, double[] coeffs,
                       String name) throws MDOException {
    MDOColumn col = null;

    if (constrs != null && constrs.length > 0) {
      col = new MDOColumn();
      col.addTerms(coeffs, constrs);
    }
    return addVar(lb, ub, obj, type, col, name);
  }

  /**
   * An absent or empty column falls back to the column-free overload, which passes null as the
   * column array.
   */
  public MDOVar addVar(double lb, double ub, double obj, char type,
                       MDOColumn column, String name) throws MDOException {
    if (column == null || column.size() == 0) {
      return addVar(lb, ub, obj, type, name);
    }
    double[] _lb = {lb};
    double[] _ub = {ub};
    double[] _obj = {obj};
    char[]   _type = {type};
    String[] _name = name == null ? null : new String[]{name};
    MDOColumn[] columns = {column};
    return addVars(_lb, _ub, _obj, _type, _name, columns)[0];
  }

  /**
   * Adds n variables of one type, passing null for bounds, objective and names; n <= 0 returns
   * null without a native call.
   */
  public MDOVar[] addVars(int n, char type) throws MDOException {
    if (n <= 0) {
      return null;
    }
    char[] _type = new char[n];

    for (int i = 0; i < n; ++i) {
      _type[i] = type;
    }
    return addVars(null, null, null, _type, null);
  }

  public MDOVar[] addVars(double[] lb, double[] ub, double[] obj, char[] type,
                          String[] name) throws MDOException {
    return addVars(lb, ub, obj, type, name, null);
  }

  /**
   * Slices elements index to index+size-1 out of every non-null array and adds them. size <= 0
   * returns null before any other check; otherwise each non-null array must reach index+size, so
   * index 1 and size 2 need a length of at least 3.
   */
  public MDOVar[] addVars(double[] lb, double[] ub, double[] obj, char[] type,
                          String[] name, int index, int size) throws MDOException {
    if (size <= 0) {
      return null;
    } else if (index < 0 || (lb != null && lb.length < index + size) ||
      (ub != null && ub.length < index + size) ||
      (obj != null && obj.length < index + size) ||
      (type != null && type.length < index + size) ||
      (name != null && name.length < index + size)) {
      throw MDOException.INVALID_ARG;
    }
    lb = lb == null ? null : Arrays.copyOfRange(lb, index, index + size);
    ub = ub == null ? null : Arrays.copyOfRange(ub, index, index + size);
    obj = obj == null ? null : Arrays.copyOfRange(obj, index, index + size);
    type = type == null ? null : Arrays.copyOfRange(type, index, index + size);
    name = name == null ? null : Arrays.copyOfRange(name, index, index + size);

    return addVars(lb, ub, obj, type, name);
  }

  /**
   * Core variable adder. The count is the length of the shortest non-null argument array, and the
   * columns are packed into compressed form (rbegin, ridx, rvalue) for one native addvars call.
   * Wrappers are appended only after native success, numbered on from the current list size.
   */
  public MDOVar[] addVars(double[] lb, double[] ub, double[] obj, char[] type,
                          String[] name, MDOColumn[] column) throws MDOException {
    int     error;
    int     size;
    int     index;
    int     nnz;
    int[]   rbegin;
    int[]   ridx;
    double[]rvalue;

    if (this.model == 0) {
      throw MDOException.MODEL_NOT_LOADED;
    }
    // At least one array must be given, since the count is taken from their lengths.
    if (lb == null && ub == null && obj == null && type == null && name == null && column == null) {
      throw MDOException.INVALID_ARG;
    }
    Object[] args = {lb, ub, obj, type, name, column};
    // Example: lb of length 3 and type of length 2 give size 2, and the extra lb entry is ignored.
    int argn = Integer.MAX_VALUE;

    for (int i = 0; i < args.length; ++i) {
      if (args[i] != null) {
        argn = Math.min(argn, Array.getLength(args[i]));
      }
    }
    size = argn;
    // nnz is an upper bound: merging duplicates and dropping out-of-range rows can only shrink the
    // count actually written.
    nnz = 0;
    if (column != null) {
      for (int i = 0; i < column.length; ++i) {
        nnz += column[i].size();
      }
    }

    rbegin = new int[size];
    ridx   = new int[nnz];
    rvalue = new double[nnz];

    // The TreeMap merges repeated constraints within one column and orders its entries by
    // constraint index.
    Map<Integer, Double> rnz = new TreeMap<Integer, Double>();
    index = 0;
    if (column != null) {
      for (int c = 0; c < column.length; c++) {
        // rbegin[c] is the offset of column c's first entry in ridx and rvalue.
        rbegin[c] = index;
        for (int i = 0; i < column[c].size(); i++) {
          int constr = column[c].getConstr(i).index();
          double coeff = column[c].getCoeff(i);

          if (rnz.containsKey(constr)) {
            rnz.put(constr, rnz.get(constr) + coeff);
          } else {
            rnz.put(constr, coeff);
          }
        }
        // An entry whose constraint index is outside the current constraint list is skipped: the
        // next entry reuses its slot, because index advances only when a value is stored. Example:
        // column terms (c3, 1.0), (c1, 2.0), (c3, 0.5) give ridx [1, 3] and rvalue [2.0, 1.5].
        for (Map.Entry<Integer, Double> entry : rnz.entrySet()) {
          ridx[index] = entry.getKey();
          if (ridx[index] >= 0 && ridx[index] < this.constrs.size()) {
            rvalue[index++] = entry.getValue();
          }
        }
        // Cleared so the next column starts with an empty map.
        rnz.clear();
      }
    }

    // index now holds the number of kept nonzeros and is passed as the nonzero count.
    error = MindoptJNI.addvars(this.model, size, index,
      rbegin, ridx, rvalue, obj, lb, ub, type, name);

    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }

    MDOVar[] vars = new MDOVar[size];

    for (int i = 0; i < size; ++i) {
      vars[i] = addVar();
    }
    return vars;
  }

  /**
   * Adds a PSD variable of the given order with no initial entries, then appends a wrapper at the
   * next PSD position.
   */
  public MDOPsdVar addPsdVar(int order, String name) throws MDOException {
    int error;
    int[] offset = null;
    double[] value = null;

    error = MindoptJNI.addpsdvar(this.model, order, offset, value, name);

    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }
    return addPsdVar();
  }

  /**
   * Requires a square matrix; its nonzero positions and values are copied into flat arrays, and
   * its row count is passed as the order.
   */
  public MDOPsdVar addPsdVar(MDOMatrix var, String name) throws MDOException {
    int error;

    if (var.rows() != var.cols()) {
      throw MDOException.INVALID_ARG;
    }

    int[] offset = new int[var.nzs()];
    double[] value = new double[var.nzs()];

    for (int j = 0; j < var.nzs(); ++j) {
      offset[j] = var.index(j);
      value[j] = var.data(j);
    }

    error = MindoptJNI.addpsdvar(this.model, var.rows(), offset, value, name);

    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }
    return addPsdVar();
  }

  /**
   * Adds one SOS set: index holds the members' current variable indexes, begins {0} marks the set
   * as starting at entry 0, and size is the member count. vars and weights must have the same
   * length or INVALID_ARG is thrown.
   */
  public MDOSOS addSOS(MDOVar[] vars, double[] weights,
                       int type) throws MDOException {
    int                   error;
    int size        = vars.length;
    int[] index;

    index = new int[vars.length];
    for (int v = 0; v < vars.length; ++v) {
      index[v] = vars[v].index();
    }
    if (vars.length != weights.length) {
      throw MDOException.INVALID_ARG;
    }

    int[] types       = {type};
    int[] begins      = {0};

    error = MindoptJNI.addsos(this.model, 1, size, types, begins, index, weights);

    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }

    return addSOS();
  }

  /**
   * Adds an indicator constraint. The expression's lists are copied before combine, so the
   * caller's expr keeps its order and duplicates while the native side gets merged, index-sorted
   * terms. The constant moves to the right side, so expr x + 3 with rhs 10 is sent with rhs 7.
   */
  public MDOGenConstr addGenConstrIndicator(MDOVar binvar, int binval, MDOLinExpr expr, char sense,
                                        double rhs, String name) throws MDOException {
    int   error;
    int index[];
    double value[];

    if (this.model == 0) {
      throw MDOException.MODEL_NOT_LOADED;
    }

    if (expr == null) {
      throw MDOException.INVALID_ARG;
    }

    // A null name is sent as an empty string.
    String n = name == null ? "" : name;

    List<MDOVar> vars = new ArrayList<MDOVar>(expr.vars);
    List<Double> coeffs = new ArrayList<Double>(expr.coeffs);

    combine(coeffs, vars);

    index = new int[vars.size()];
    value = new double[vars.size()];
    for (int v = 0; v < vars.size(); ++v) {
      index[v] = vars.get(v).index();
      value[v] = coeffs.get(v);
    }

    error = MindoptJNI.addgenconstrIndicator(this.model, n,
      binvar.index(), binval, vars.size(), index, value, sense, rhs - expr.getConstant());

    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }
    return addGenConstr();
  }

  /**
   * These two-sided forms move all terms to the left and compare with a constant: lhs sense rhs
   * becomes (lhs - rhs) sense 0, which keeps the sense unchanged.
   */
  public MDOConstr addConstr(MDOLinExpr lhs, char sense, MDOLinExpr rhs,
                             String name) throws MDOException {
    MDOLinExpr expr = new MDOLinExpr(lhs);
    expr.multAdd(-1, rhs);
    return addConstr(expr, sense, 0, name);
  }

  public MDOConstr addConstr(MDOLinExpr lhs, char sense, MDOVar rhs,
                             String name) throws MDOException {
    MDOLinExpr expr = new MDOLinExpr(lhs);
    expr.addTerm(-1, rhs);
    return addConstr(expr, sense, 0, name);
  }

  public MDOConstr addConstr(MDOVar lhs, char sense, MDOLinExpr rhs,
                             String name) throws MDOException {
    MDOLinExpr expr = new MDOLinExpr();
    expr.addTerm(1, lhs);
    expr.multAdd(-1, rhs);
    return addConstr(expr, sense, 0, name);
  }

  public MDOConstr addConstr(MDOVar lhs, char sense, MDOVar rhs,
                             String name) throws MDOException {
    MDOLinExpr expr = new MDOLinExpr();
    expr.addTerm(1, lhs);
    expr.addTerm(-1, rhs);
    return addConstr(expr, sense, 0, name);
  }

  /**
   * A single variable becomes a one-term expression and the constant stays on the right.
   */
  public MDOConstr addConstr(MDOVar lhs, char sense, double rhs,
                             String name) throws MDOException {
    MDOLinExpr expr = new MDOLinExpr();
    expr.addTerm(1, lhs);
    return addConstr(expr, sense, rhs, name);
  }

  /**
   * 5 <= y becomes -y <= -5: the variable moves left with sign -1 and the constant moves right as
   * -lhs, so the sense needs no flip.
   */
  public MDOConstr addConstr(double lhs, char sense, MDOVar rhs,
                             String name) throws MDOException {
    MDOLinExpr expr = new MDOLinExpr();
    expr.addTerm(-1, rhs);
    return addConstr(expr, sense, -lhs, name);
  }

  public MDOConstr addConstr(double lhs, char sense, MDOLinExpr rhs,
                             String name) throws MDOException {
    MDOLinExpr expr = new MDOLinExpr();
    expr.multAdd(-1, rhs);
    return addConstr(expr, sense, -lhs, name);
  }

  /**
   * Maps the sense to a range: '<' gives [-INFINITY, rhs], '>' gives [rhs, INFINITY] and '=' gives
   * [rhs, rhs]; any other character throws INVALID_ARG.
   */
  public MDOConstr addConstr(MDOLinExpr expr, char sense, double rhs,
                             String name) throws MDOException {
    if (sense == '<') {
      return addRange(expr, -MDO.INFINITY, rhs, name);
    } else if (sense == '>') {
      return addRange(expr, rhs, MDO.INFINITY, name);
    } else if (sense == '=') {
      return addRange(expr, rhs, rhs, name);
    } else {
      throw MDOException.INVALID_ARG;
    }
  }

  /**
   * Single-row form of addRanges; the one-element lb and ub arrays are local, so the constant
   * shift addRanges writes into them stays inside this call.
   */
  public MDOConstr addRange(MDOLinExpr expr, double lb, double ub,
                            String name) throws MDOException {
    MDOLinExpr[] exprs = {expr};
    double[]     lbs   = {lb};
    double[]     ubs   = {ub};
    String[]     names = name == null ? null : new String[]{name};
    return addRanges(exprs, lbs, ubs, names)[0];
  }

  /**
   * Adds n rows with no terms and range [-INFINITY, 0]: rhs is all zeros and, with sense null,
   * each row takes the '<' branch.
   */
  public MDOConstr[] addConstrs(int n) throws MDOException {
    if (n <= 0) {
      return null;
    }
    double[] _rhs = new double[n];

    for (int i = 0; i < n; ++i) {
      _rhs[i] = 0;
    }
    return addConstrs(null, null, _rhs, null);
  }

  /**
   * rhs is required, and its full length sets the number of rows; the other arrays may be null or
   * longer.
   */
  public MDOConstr[] addConstrs(MDOLinExpr[] exprs, char[] sense, double[] rhs,
                                String[] name) throws MDOException {
    if (rhs == null) {
      throw MDOException.INVALID_ARG;
    }

    return addConstrs(exprs, sense, rhs, name, 0, rhs.length);
  }

  /**
   * Converts sense and rhs into lb/ub pairs for elements index to index+size-1 and passes them to
   * addRanges. The bounds check runs before the size <= 0 test, so a bad index throws even when
   * size is 0.
   */
  public MDOConstr[] addConstrs(MDOLinExpr[] exprs, char[] sense, double[] rhs,
                                String[] name, int index, int size) throws MDOException {
    int     argn;

    if (rhs == null) {
      throw MDOException.INVALID_ARG;
    }
    // argn is the shortest non-null array length; rhs was checked above, so argn is finite.
    Object[] args = {exprs, sense, rhs, name};
    argn = Integer.MAX_VALUE;
    for (int i = 0; i < args.length; ++i) {
      if (args[i] != null) {
        argn = Math.min(argn, Array.getLength(args[i]));
      }
    }
    if (index < 0 || argn < (index + size)) {
      throw MDOException.INVALID_ARG;
    }
    if (size <= 0) {
      return null;
    }

    MDOLinExpr[] _exprs = exprs;
    double[]     lbs    = new double[size];
    double[]     ubs    = new double[size];
    String[]     _name  = name;

    // exprs and name are sliced only when needed; otherwise the caller's arrays are passed on as
    // they are, and addRanges then merges the terms of those expressions in place.
    if (index > 0 || (exprs != null && exprs.length > size) || (name != null && name.length > size)) {
      _exprs = _exprs == null ? null : Arrays.copyOfRange(_exprs, index, index + size);
      _name = _name == null ? null : Arrays.copyOfRange(_name, index, index + size);
    }

    // a missing sense array means '<' for every row
    for (int i = 0; i < size; ++i) {
      // A sense other than '<' and '>' gives an equality row, so '=' and any unknown character
      // both set lb = ub = rhs.
      if (sense != null && sense[index + i] != '<') {
        if (sense[index + i] == '>') {
          lbs[i] = rhs[index + i];
          ubs[i] = MDO.INFINITY;
        } else {
          lbs[i] = ubs[i] = rhs[index + i];
        }
      } else {
        lbs[i] = -MDO.INFINITY;
        ubs[i] = rhs[index + i];
      }
    }

    return addRanges(_exprs, lbs, ubs, _name);
  }

  /**
   * The variable becomes a one-term linear right side.
   */
  public MDOQConstr addQConstr(MDOQuadExpr lhs, char sense, MDOVar rhs,
                               String name) throws MDOException {
    MDOLinExpr expr = new MDOLinExpr();
    expr.addTerm(1, rhs);
    return addQConstr(lhs, sense, expr, name);
  }

  /**
   * Reduces expr - rhs to merged linear terms (lt) and merged quadratic terms (qt), then calls
   * addqconstr with the negated constant as the right side. Example: x*x + 2 '<' 5 leaves a
   * constant of -3 and is sent as x*x <= 3.
   */
  public MDOQConstr addQConstr(MDOQuadExpr expr, char sense, MDOLinExpr rhs,
                               String name) throws MDOException {
    if (this.model == 0) {
      throw MDOException.MODEL_NOT_LOADED;
    }

    int error;

    // Works on a copy so that multAdd does not change the caller's expr.
    MDOQuadExpr lhs = new MDOQuadExpr(expr);
    lhs.multAdd(-1, rhs);

    Map<Integer, Double> lt = new TreeMap<Integer, Double>();
    Map<Long, Double> qt = new TreeMap<Long, Double>();

    MDOLinExpr qlin = lhs.getLinExpr();
    // Repeated variables add up, and the TreeMap keeps them ordered by index.
    for (int i = 0; i < qlin.size(); ++i) {
      double value = qlin.getCoeff(i);
      MDOVar var = qlin.getVar(i);
      double c = 0.0;
      if (lt.containsKey(var.index())) {
        c = lt.get(var.index());
      }
      lt.put(var.index(), c + value);
    }

    for (int i = 0; i < lhs.size(); ++i) {
      int index1 = lhs.getVar1(i).index();
      int index2 = lhs.getVar2(i).index();
      double value = lhs.getCoeff(i);
      // The pair is put in ascending order so x*y and y*x land on the same key and are summed.
      if (index1 > index2) {
        int tmp = index1;
        index1 = index2;
        index2 = tmp;
      }
      // pack the ordered index pair into a single key
      long key = (((long)index1) << 32) + index2;
      double c = 0.0;
      if (qt.containsKey(key)) {
        c = qt.get(key);
      }
      qt.put(key, c + value);
    }

    int[]    lind = new int[lt.size()];
    double[] lval = new double[lt.size()];
    int[]    qind1 = new int[qt.size()];
    int[]    qind2 = new int[qt.size()];
    double[] qval = new double[qt.size()];

    int idx = 0;
    for (Map.Entry<Integer, Double> entry : lt.entrySet()) {
      lind[idx] = entry.getKey();
      lval[idx++] = entry.getValue();
    }

    idx = 0;
    for (Map.Entry<Long, Double> entry : qt.entrySet()) {
      // Decoding reverses the packing: the pair (1, 3) has key 4294967299, shifting right by 32
      // gives 1 and intValue gives 3. For non-negative indexes the Long order matches ordering by
      // first index, then second.
      qind1[idx] = (int)(entry.getKey() >> 32);
      qind2[idx] = entry.getKey().intValue();
      qval[idx] = entry.getValue();
      ++idx;
    }

    error = MindoptJNI.addqconstr(this.model, lt.size(), lind, lval,
      qt.size(), qind1, qind2, qval, sense, -qlin.getConstant(), name);

    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }
    return addQConstr();
  }

  /**
   * A constant right side becomes a linear expression holding only that constant.
   */
  public MDOQConstr addQConstr(MDOQuadExpr expr, char sense, double rhs,
                               String name) throws MDOException {
    MDOLinExpr linexpr = new MDOLinExpr();
    linexpr.addConstant(rhs);
    return addQConstr(expr, sense, linexpr, name);
  }

  /**
   * Moves rhs to the left and compares with an empty linear expression, that is with 0; the two
   * overloads below do the same.
   */
  public MDOQConstr addQConstr(MDOLinExpr lhs, char sense, MDOQuadExpr rhs,
                               String name) throws MDOException {
    MDOQuadExpr expr = new MDOQuadExpr(lhs);
    expr.multAdd(-1, rhs);
    return addQConstr(expr, sense, new MDOLinExpr(), name);
  }

  public MDOQConstr addQConstr(MDOVar lhs, char sense, MDOQuadExpr rhs,
                               String name) throws MDOException {
    MDOLinExpr expr = new MDOLinExpr();
    expr.addTerm(1, lhs);

    MDOQuadExpr qexpr = new MDOQuadExpr(expr);
    qexpr.multAdd(-1, rhs);
    return addQConstr(qexpr, sense, new MDOLinExpr(), name);
  }

  public MDOQConstr addQConstr(double lhs, char sense, MDOQuadExpr rhs,
                               String name) throws MDOException {
    MDOQuadExpr expr = new MDOQuadExpr();
    expr.addConstant(lhs);
    expr.multAdd(-1, rhs);
    return addQConstr(expr, sense, new MDOLinExpr(), name);
  }

  /**
   * Sums two coefficients for combine. Double values add directly; otherwise both are treated as
   * MDOMatrix and must have the same rows and columns. Matrix nonzeros are first put into TreeMaps
   * by index, so a position repeated inside one matrix keeps its last value, and then the two
   * sorted lists are merged.
   */
  private Object add(Object left, Object right) throws MDOException {
    if (left instanceof Double) {
      return (Double)left + (Double)right;
    }

    MDOMatrix matl = (MDOMatrix)left;
    MDOMatrix matr = (MDOMatrix)right;

    if (matl.rows() != matr.rows() || matl.cols() != matr.cols()) {
      throw MDOException.INVALID_ARG;
    }

    Map<Integer, Double> leftMap = new TreeMap<Integer, Double>();
    Map<Integer, Double> rightMap = new TreeMap<Integer, Double>();

    for (int i = 0; i < matl.nzs(); ++i) {
      leftMap.put(matl.index(i), matl.data(i));
    }

    for (int i = 0; i < matr.nzs(); ++i) {
      rightMap.put(matr.index(i), matr.data(i));
    }

    Iterator<Map.Entry<Integer, Double> >leftIter = leftMap.entrySet().iterator();
    Iterator<Map.Entry<Integer, Double> >rightIter = rightMap.entrySet().iterator();

    List<Integer> indexs = new ArrayList<Integer>();
    List<Double> values = new ArrayList<Double>();

    // merge both sorted entry lists, advancing only the side that was consumed
    Map.Entry<Integer, Double> lentry = null;
    Map.Entry<Integer, Double> rentry = null;
    // Example: left {0: 1.0, 4: 2.0} and right {4: 0.5, 7: 3.0} yield indexes [0, 4, 7] and values
    // [1.0, 2.5, 3.0]; equal keys are summed and both sides advance.
    while (true) {
      if (lentry == null && leftIter.hasNext()) {
        lentry = leftIter.next();
      }
      if (rentry == null && rightIter.hasNext()) {
        rentry = rightIter.next();
      }
      // The loop ends once both iterators are exhausted and no pending entry remains.
      if (lentry == null && rentry == null) {
        break;
      }

      if (lentry == null) {
        indexs.add(rentry.getKey());
        values.add(rentry.getValue());
        rentry = null;
      } else if (rentry == null) {
        indexs.add(lentry.getKey());
        values.add(lentry.getValue());
        lentry = null;
      } else if (lentry.getKey() < rentry.getKey()) {
        indexs.add(lentry.getKey());
        values.add(lentry.getValue());
        lentry = null;
      } else if (lentry.getKey() > rentry.getKey()) {
        indexs.add(rentry.getKey());
        values.add(rentry.getValue());
        rentry = null;
      } else {
        indexs.add(lentry.getKey());
        values.add(lentry.getValue() + rentry.getValue());
        lentry = null;
        rentry = null;
      }
    }

    int[] indexArrays = new int[indexs.size()];
    double[] valueArrays = new double[values.size()];

    for (int i = 0; i < indexArrays.length; ++i) {
      indexArrays[i] = indexs.get(i);
      valueArrays[i] = values.get(i);
    }

    // Builds the sum in coordinate form from the merged index and value lists.
    return MDOMatrix.coo(matl.rows(), matr.rows(), indexArrays, valueArrays);
  }

  /**
   * Merges entries that refer to the same element index, in place on both lists. Coefficients are
   * summed through add, and the lists are rewritten in ascending index order with one wrapper per
   * index, the last one seen for it. Example: coeffs [2, 5, 1] with vars [x1, x0, x1] become [5,
   * 3] with [x0, x1]. Lists of different lengths throw INVALID_ARG.
   */
  private<T, V extends MDO.Indexed> void combine(List<T> coeffs, List<V> vars)
    throws MDOException {
    if (coeffs.size() != vars.size()) {
      throw MDOException.INVALID_ARG;
    }
    Map<Integer, Object> map = new TreeMap<Integer, Object>();
    Map<Integer, V> varmap = new HashMap<Integer, V>();
    for (int i = 0; i < coeffs.size(); ++i) {
      varmap.put(vars.get(i).index(), vars.get(i));
      Object lastcoeff = map.get(vars.get(i).index());
      if (lastcoeff == null) {
        map.put(vars.get(i).index(), coeffs.get(i));
      } else {
        map.put(vars.get(i).index(), add(lastcoeff, coeffs.get(i)));
      }
    }

    coeffs.clear();
    vars.clear();

    for (Map.Entry<Integer, Object> entry : map.entrySet()) {
      // Unchecked cast; add returns a Double for Double inputs and an MDOMatrix for matrix inputs,
      // so the values keep the list's type.
      coeffs.add((T)entry.getValue());
      vars.add(varmap.get(entry.getKey()));
    }
  }

  /**
   * Adds rows in one native call. The row count is the shortest non-null argument; the expressions
   * are merged in place with combine and flattened into begin, colidx and colvalue. Each finite
   * bound is shifted by the expression constant, and the shifted value is written into the
   * caller's lb and ub arrays.
   */
  public MDOConstr[] addRanges(MDOLinExpr[] exprs, double[] lb, double[] ub,
                               String[] names) throws MDOException {
    int   i, t;
    int   error;
    int   numRows;
    int   numNZ;
    int[]     begin;
    int[]     colidx;
    double[]  colvalue;

    if (this.model == 0) {
      throw MDOException.MODEL_NOT_LOADED;
    }

    Object[] args = {exprs, lb, ub, names};
    numRows = Integer.MAX_VALUE;
    for (i = 0; i < args.length; ++i) {
      if (args[i] != null) {
        numRows = Math.min(numRows, Array.getLength(args[i]));
      }
    }

    numNZ = 0;
    if (exprs != null) {
      for (i = 0; i < exprs.length; ++i) {
        numNZ += exprs[i].size();
      }
    }

    // begin has one slot per expression; with exprs null no terms are sent and every row is empty.
    begin    = new int[exprs != null ? exprs.length : 0];
    colidx   = new int[numNZ];
    colvalue = new double[numNZ];

    t = 0;

    if (exprs != null) {
      for (i = 0; i < exprs.length; ++i) {
        begin[i] = t;

        combine(exprs[i].coeffs, exprs[i].vars);

        // A term whose variable index is outside the variable list is dropped: --t cancels the
        // loop's ++t, so the next term reuses the slot.
        for (int j = 0; j < exprs[i].coeffs.size(); ++j, ++t) {
          colidx[t] = exprs[i].getVar(j).index();
          if (colidx[t] >= 0 && colidx[t] < this.vars.size()) {
            colvalue[t] = exprs[i].coeffs.get(j);
          } else {
            --t;
          }
        }

        // Infinite bounds stay as they are; finite ones absorb the constant, so x + 2 in [0, 10]
        // becomes x in [-2, 8].
        if (Math.abs(lb[i]) < MDO.INFINITY) {
          lb[i] -= exprs[i].getConstant();
        }
        if (Math.abs(ub[i]) < MDO.INFINITY) {
          ub[i] -= exprs[i].getConstant();
        }
      }
    }

    // t is the number of kept nonzeros after dropped terms.
    error = MindoptJNI.addrangeconstrs(this.model, numRows, t, begin, colidx, colvalue, lb, ub, names);

    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }
    // Each row gets a linear wrapper plus the quadratic and PSD wrappers at the same position.
    MDOConstr[] constrs = new MDOConstr[numRows];

    for (i = 0; i < numRows; ++i) {
      constrs[i] = addConstr();
    }
    return constrs;
  }

  /**
   * Uses the same sense-to-range mapping as addConstr.
   */
  public MDOPsdConstr addPsdConstr(MDOPsdExpr expr, char sense, double rhs,
                                   String name) throws MDOException {
    if (sense == '<') {
      return addRangePsdConstr(expr, -MDO.INFINITY, rhs, name);
    } else if (sense == '>') {
      return addRangePsdConstr(expr, rhs, MDO.INFINITY, name);
    } else if (sense == '=') {
      return addRangePsdConstr(expr, rhs, rhs, name);
    } else {
      throw MDOException.INVALID_ARG;
    }
  }

  /**
   * Adds a PSD constraint, throwing INVALID_ARG when lb exceeds ub. The linear and PSD term lists
   * of expr are merged in place, and the PSD coefficient matrices are flattened into pidx and
   * pval, with pptr[i] marking where matrix i starts. Finite bounds absorb the linear constant.
   */
  public MDOPsdConstr addRangePsdConstr(MDOPsdExpr expr, double lb, double ub,
                                        String name) throws MDOException {
    int    error;
    int    nnz;
    int    linnnz;
    int    pbegin;
    int[]  linind;
    double[] linval;
    int[]  pind;
    int[]  pptr;
    int[]  pidx;
    double[] pval;

    if (expr == null || lb > ub) {
      throw MDOException.INVALID_ARG;
    }

    combine(expr.linExpr.coeffs, expr.linExpr.vars);
    combine(expr.coeffs, expr.vars);
    linnnz  = expr.linExpr.coeffs.size();
    linind  = new int[linnnz];
    linval  = new double[linnnz];
    pbegin  = 0;
    pind    = new int[expr.coeffs.size()];
    pptr    = new int[expr.coeffs.size()];

    nnz = 0;
    for (int i = 0; i < expr.coeffs.size(); ++i) {
      nnz += expr.coeffs.get(i).nzs();
    }

    pidx = new int[nnz];
    pval = new double[nnz];

    for (int i = 0; i < expr.linExpr.size(); ++i) {
      linind[i] = expr.linExpr.vars.get(i).index();
      linval[i] = expr.linExpr.coeffs.get(i);
    }

    // Example: two matrices with 3 and 2 nonzeros give pptr [0, 3] and pidx of length 5.
    for (int i = 0; i < expr.coeffs.size(); ++i) {
      pind[i] = expr.vars.get(i).index();
      pptr[i] = pbegin;
      for (int j = 0; j < expr.coeffs.get(i).nzs(); ++j, ++pbegin) {
        pidx[pbegin] = expr.coeffs.get(i).index(j);
        pval[pbegin] = expr.coeffs.get(i).data(j);
      }
    }

    if (Math.abs(lb) < MDO.INFINITY) {
      lb -= expr.linExpr.getConstant();
    }
    if (Math.abs(ub) < MDO.INFINITY) {
      ub -= expr.linExpr.getConstant();
    }

    error = MindoptJNI.addrangepsdconstr(this.model, linind, linval,
      pind, pptr, pidx, pval, lb, ub, name);

    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }
    return addPsdConstr();
  }

  /**
   * Deletes one variable. A handle whose index is negative or beyond the list returns silently, so
   * removing it twice does nothing. After native success the later wrappers shift down by one, and
   * the removed one gets -index-1: index 0 becomes -1 and index 5 becomes -6, so it is negative
   * from then on.
   */
  public void remove(MDOVar var) throws MDOException {
    int error;

    if (var.index() < 0 || var.index() >= vars.size()) {
      return;
    }
    error = MindoptJNI.delvars(this.model, 1, new int[]{var.index()});

    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }

    // var keeps its old index until the last line, so var.index() still names its old position in
    // these steps.
    vars.remove(var.index());
    for (int i = var.index(); i < vars.size(); ++i) {
      vars.get(i).setIndex(i);
    }

    var.setIndex(-var.index() - 1);
  }

  /**
   * Uses the same guard, renumbering and negative marking as variable removal, applied to the SOS
   * list.
   */
  public void remove(MDOSOS sos) throws MDOException {
    int error;

    if (sos.index() < 0 || sos.index() >= soss.size()) {
      return;
    }
    error = MindoptJNI.delsos(this.model, 1, new int[]{sos.index()});

    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }

    soss.remove(sos.index());
    for (int i = sos.index(); i < soss.size(); ++i) {
      soss.get(i).setIndex(i);
    }

    sos.setIndex(-sos.index() - 1);
  }

  /**
   * Uses the same guard, renumbering and negative marking for general constraints.
   */
  public void remove(MDOGenConstr genconstr) throws MDOException {
    int error;

    if (genconstr.index() < 0 || genconstr.index() >= genconstrs.size()) {
      return;
    }
    error = MindoptJNI.delgenconstr(this.model, 1, new int[]{genconstr.index()});

    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }

    genconstrs.remove(genconstr.index());
    for (int i = genconstr.index(); i < genconstrs.size(); ++i) {
      genconstrs.get(i).setIndex(i);
    }

    genconstr.setIndex(-genconstr.index() - 1);
  }

  /**
   * Deletes a linear row. The quadratic and PSD wrappers at the same position are marked removed
   * and dropped as well, because the three lists share positions, and the rest are renumbered in
   * step.
   */
  public void remove(MDOConstr constr) throws MDOException {
    int error;

    if (constr.index() < 0 || constr.index() >= constrs.size()) {
      return;
    }
    error = MindoptJNI.delconstrs(this.model, 1, new int[]{constr.index()});

    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }

    psdconstrs.get(constr.index()).setIndex(-constr.index() - 1);
    qconstrs.get(constr.index()).setIndex(-constr.index() - 1);

    // constr keeps its old index until the last line, so the three removals here all use the
    // original position.
    constrs.remove(constr.index());
    psdconstrs.remove(constr.index());
    qconstrs.remove(constr.index());

    for (int i = constr.index(); i < constrs.size(); ++i) {
      constrs.get(i).setIndex(i);
      psdconstrs.get(i).setIndex(i);
      qconstrs.get(i).setIndex(i);
    }

    constr.setIndex(-constr.index() - 1);
  }

  /**
   * Deletes a quadratic constraint through delqconstrs, then updates the three lists the same way
   * as the linear remove, marking the linear and PSD wrappers at that position removed.
   */
  public void remove(MDOQConstr constr) throws MDOException {
    int error;

    if (constr.index() < 0 || constr.index() >= constrs.size()) {
      return;
    }
    error = MindoptJNI.delqconstrs(this.model, 1, new int[]{constr.index()});

    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }

    psdconstrs.get(constr.index()).setIndex(-constr.index() - 1);
    constrs.get(constr.index()).setIndex(-constr.index() - 1);

    constrs.remove(constr.index());
    psdconstrs.remove(constr.index());
    qconstrs.remove(constr.index());

    for (int i = constr.index(); i < qconstrs.size(); ++i) {
      constrs.get(i).setIndex(i);
      psdconstrs.get(i).setIndex(i);
      qconstrs.get(i).setIndex(i);
    }

    constr.setIndex(-constr.index() - 1);
  }

  /**
   * Checks only the variable index here; the model and row index checks happen in chgCoeffs.
   */
  public void chgCoeff(MDOConstr constr, MDOVar var,
                       double coeff) throws MDOException {
    if (constr == null || var == null ||
      var.index() < 0 || var.index() >= vars.size()) {
      throw MDOException.INVALID_ARG;
    }
    MDOConstr[] constrs = {constr};
    MDOVar[]    vars    = {var};
    double[]    coeffs  = {coeff};
    chgCoeffs(constrs, vars, coeffs);
  }

  /**
   * Changes several matrix entries in one native call. size is the shortest of the three arrays
   * and extra entries are ignored, so lengths 3, 3 and 2 change two entries. All indexes are
   * checked before the native call, so one bad index throws with nothing changed.
   */
  public void chgCoeffs(MDOConstr[] constr, MDOVar[] vars,
                        double[] coeff) throws MDOException {
    int error;
    int j;

    if (this.model == 0) {
      throw MDOException.MODEL_NOT_LOADED;
    } else if (constr == null || vars == null || coeff == null) {
      throw MDOException.INVALID_ARG;
    }

    Object[] args = {constr, vars, coeff};
    int size = Integer.MAX_VALUE;

    for (int i = 0; i < args.length; ++i) {
      size = Math.min(size, Array.getLength(args[i]));
    }

    int[]    rowIndex = new int[size];
    int[]    colIndex = new int[size];

    for (j = 0; j < size; ++j) {
      rowIndex[j] = constr[j].index();
      colIndex[j] = vars[j].index();
      if (rowIndex[j] < 0 || rowIndex[j] >= this.constrs.size()) {
        throw MDOException.INVALID_ROW_INDEX;
      } else if (colIndex[j] < 0 || colIndex[j] >= this.vars.size()) {
        throw MDOException.INVALID_COL_INDEX;
      }
    }

    error = MindoptJNI.chgcoeffs(this.model, size, rowIndex, colIndex, coeff);

    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }
  }

  /**
   * Reads a single matrix entry after checking both indexes against the wrapper lists.
   */
  public double getCoeff(MDOConstr constr, MDOVar var) throws MDOException {
    int error;
    int row;
    int col;

    if (this.model == 0) {
      throw MDOException.MODEL_NOT_LOADED;
    } else if (constr == null || var == null) {
      throw MDOException.INVALID_ARG;
    }
    row = constr.index();
    if (row < 0 || row >= this.constrs.size()) {
      throw MDOException.INVALID_ROW_INDEX;
    }
    col = var.index();
    if (col < 0 || col >= this.vars.size()) {
      throw MDOException.INVALID_COL_INDEX;
    }
    double[] value = new double[1];

    error = MindoptJNI.getcoeff(this.model, row, col, value);

    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }
    return value[0];
  }

  /**
   * Builds the column of var in two getvars passes, first counting nonzeros, then filling buffers;
   * row indexes become wrappers through constrs.get, which throws for an index outside the list.
   */
  public MDOColumn getCol(MDOVar var) throws MDOException {
    int error;
    int col;

    if (this.model == 0) {
      throw MDOException.MODEL_NOT_LOADED;
    } else if (var == null) {
      throw MDOException.INVALID_ARG;
    }
    col = var.index();
    if (col < 0 || col >= this.vars.size()) {
      throw MDOException.INVALID_COL_INDEX;
    }
    MDOColumn column = new MDOColumn();

    int[] numNZ = new int[1];

    error = MindoptJNI.getvars(this.model, numNZ, null, null, null, col, 1);

    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }

    int[] begin = new int[numNZ[0]];
    int[] index = new int[numNZ[0]];
    double[] value = new double[numNZ[0]];

    error = MindoptJNI.getvars(this.model, numNZ, begin, index, value, col, 1);

    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }

    for (int i = 0; i < numNZ[0]; ++i) {
      column.addTerm(value[i], constrs.get(index[i]));
    }
    return column;
  }

  /**
   * Builds the row in two getconstrs passes; column indexes become wrappers through vars.get,
   * which throws for an index outside the list.
   */
  public MDOLinExpr getRow(MDOConstr constr) throws MDOException {
    int error;
    int row;

    if (this.model == 0) {
      throw MDOException.MODEL_NOT_LOADED;
    } else if (constr == null) {
      throw MDOException.INVALID_ARG;
    }
    row = constr.index();
    if (row < 0 || row >= this.constrs.size()) {
      throw MDOException.INVALID_ROW_INDEX;
    }
    MDOLinExpr expr = new MDOLinExpr();

    int[] numNZ = new int[1];

    error = MindoptJNI.getconstrs(this.model, numNZ, null, null, null, row, 1);

    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }

    int[] begin = new int[numNZ[0]];
    int[] index = new int[numNZ[0]];
    double[] value = new double[numNZ[0]];

    error = MindoptJNI.getconstrs(this.model, numNZ, begin, index, value, row, 1);

    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }

    for (int i = 0; i < numNZ[0]; ++i) {
      expr.addTerm(value[i], vars.get(index[i]));
    }
    return expr;
  }

  /**
   * Reads a quadratic constraint in two getqconstr passes; linear terms go into the result's
   * linear part and pairs into its quadratic part. The row is checked against constrs, which has
   * the same length as qconstrs.
   */
  public MDOQuadExpr getQCRow(MDOQConstr qconstr) throws MDOException {
    int row;
    int error;

    if (this.model == 0) {
      throw MDOException.MODEL_NOT_LOADED;
    } else if (qconstr == null) {
      throw MDOException.INVALID_ARG;
    }
    row = qconstr.index();
    if (row < 0 || row >= this.constrs.size()) {
      throw MDOException.INVALID_ROW_INDEX;
    }
    MDOQuadExpr qcrow = new MDOQuadExpr();

    int[] numLNZ = new int[1];
    int[] numQNZ = new int[1];

    error = MindoptJNI.getqconstr(this.model, row, numLNZ, null, null, numQNZ, null, null, null);

    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }

    int[] lindex = new int[numLNZ[0]];
    double[] lvalue = new double[numLNZ[0]];
    int[] qind1 = new int[numQNZ[0]];
    int[] qind2 = new int[numQNZ[0]];
    double[] qval = new double[numQNZ[0]];

    error = MindoptJNI.getqconstr(this.model, row, numLNZ, lindex, lvalue,
      numQNZ, qind1, qind2, qval);

    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }

    for (int i = 0; i < numLNZ[0]; ++i) {
      qcrow.getLinExpr().addTerm(lvalue[i], getVar(lindex[i]));
    }
    for (int i = 0; i < numQNZ[0]; ++i) {
      qcrow.addTerm(qval[i], getVar(qind1[i]), getVar(qind2[i]));
    }
    return qcrow;
  }

  /**
   * Wraps the shared envp holder in a new MDOEnv on each call.
   */
  public MDOEnv getEnv() throws MDOException {
    if (this.model == 0) {
      throw MDOException.MODEL_NOT_LOADED;
    }

    return new MDOEnv(envp);
  }

  /**
   * Parameter reads and writes go by name to the environment handle taken from the model, not to
   * the model itself.
   */
  public int get(MDO.IntParam param) throws MDOException {
    int error;
    int[] value = new int[1];

    if (this.model == 0) {
      throw MDOException.MODEL_NOT_LOADED;
    }

    error = MindoptJNI.getintparam(this.env, param.toString(), value);

    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }
    return value[0];
  }

  public double get(MDO.DoubleParam param) throws MDOException {
    int error;
    double[] value = new double[1];

    if (this.model == 0) {
      throw MDOException.MODEL_NOT_LOADED;
    }

    error = MindoptJNI.getdblparam(this.env, param.toString(), value);

    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }
    return value[0];
  }

  public String get(MDO.StringParam param) throws MDOException {
    int error;
    String[] value = new String[1];

    if (this.model == 0) {
      throw MDOException.MODEL_NOT_LOADED;
    }

    error = MindoptJNI.getstrparam(this.env, param.toString(), value);

    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }
    return value[0];
  }

  public void set(MDO.IntParam param, int newvalue) throws MDOException {
    int error;

    if (this.model == 0) {
      throw MDOException.MODEL_NOT_LOADED;
    }

    error = MindoptJNI.setintparam(this.env, param.toString(), newvalue);

    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }
  }

  public void set(MDO.DoubleParam param, double newvalue) throws MDOException {
    int error;

    if (this.model == 0) {
      throw MDOException.MODEL_NOT_LOADED;
    }

    error = MindoptJNI.setdblparam(this.env, param.toString(), newvalue);

    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }
  }

  public void set(MDO.StringParam param, String newvalue) throws MDOException {
    int error;

    if (this.model == 0) {
      throw MDOException.MODEL_NOT_LOADED;
    }

    error = MindoptJNI.setstrparam(this.env, param.toString(), newvalue);

    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }
  }

  /**
   * Tries the value as an int parameter, then as a double, then as a string; a parse failure or a
   * nonzero native code moves on to the next form. Example: "10" is set as int 10 if accepted;
   * "1e-6" fails parseInt and is set as a double; "abc" fails both and goes to setstrparam, whose
   * error alone is reported.
   */
  public void set(String param, String newvalue) throws MDOException {
    int error;
    if (this.model == 0) {
      throw MDOException.MODEL_NOT_LOADED;
    }

    try {
      if (MindoptJNI.setintparam(this.env, param, Integer.parseInt(newvalue))
        != 0) {
        throw new Exception();
      }
    } catch (Exception e) {
      try {
        if (MindoptJNI.setdblparam(this.env, param, Double.parseDouble(newvalue))
          != 0) {
          throw new Exception();
        }
      } catch (Exception e2) {
        error = MindoptJNI.setstrparam(this.env, param, newvalue);
        if (error != 0) {
          throw new MDOException(MindoptJNI.explainerror(error), error);
        }
      }
    }
  }

  /**
   * Model-level attribute: the attribute object is called with no element list, and the first
   * value of its result is returned.
   */
  public int get(MDO.IntAttr attr) throws MDOException {
    return attr.get(this, null)[0];
  }

  public double get(MDO.DoubleAttr attr) throws MDOException {
    return attr.get(this, null)[0];
  }

  public String get(MDO.StringAttr attr) throws MDOException {
    return attr.get(this, null)[0];
  }

  public void set(MDO.IntAttr attr, int newValue) throws MDOException {
    attr.set(this, null, new int[]{newValue});
  }

  public void set(MDO.DoubleAttr attr, double newValue) throws MDOException {
    attr.set(this, null, new double[]{newValue});
  }

  public void set(MDO.StringAttr attr, String newValue) throws MDOException {
    attr.set(this, null, new String[]{newValue});
  }

  /**
   * Per-element attribute access forwards the wrappers to the attribute object; the overloads
   * differ only in value and element types.
   */
  public int[] get(MDO.IntAttr attr, MDOVar[] vars) throws MDOException {
    return getVec(attr, vars);
  }

  public double[] get(MDO.DoubleAttr attr, MDOVar[] vars) throws MDOException {
    return getVec(attr, vars);
  }

  public char[] get(MDO.CharAttr attr, MDOVar[] vars) throws MDOException {
    return getVec(attr, vars);
  }

  public String[] get(MDO.StringAttr attr, MDOVar[] vars) throws MDOException {
    return getVec(attr, vars);
  }

  public void set(MDO.IntAttr attr, MDOVar[] vars, int[] newValues) throws MDOException {
    setVec(attr, vars, newValues);
  }

  public void set(MDO.DoubleAttr attr, MDOVar[] vars, double[] newValues) throws MDOException {
    setVec(attr, vars, newValues);
  }

  public void set(MDO.CharAttr attr, MDOVar[] vars, char[] newValues) throws MDOException {
    setVec(attr, vars, newValues);
  }

  public void set(MDO.StringAttr attr, MDOVar[] vars, String[] newValues) throws MDOException {
    setVec(attr, vars, newValues);
  }

  public int[] get(MDO.IntAttr attr, MDOConstr[] constr) throws MDOException {
    return getVec(attr, constr);
  }

  public double[] get(MDO.DoubleAttr attr, MDOConstr[] constr) throws MDOException {
    return getVec(attr, constr);
  }

  public char[] get(MDO.CharAttr attr, MDOConstr[] constr) throws MDOException {
    return getVec(attr, constr);
  }

  public String[] get(MDO.StringAttr attr, MDOConstr[] constr) throws MDOException {
    return getVec(attr, constr);
  }

  public double[] get(MDO.DoubleAttr attr, MDOQConstr[] constr) throws MDOException {
    return getVec(attr, constr);
  }

  public String[] get(MDO.StringAttr attr, MDOQConstr[] constr) throws MDOException {
    return getVec(attr, constr);
  }

  public int[] get(MDO.IntAttr attr, MDOGenConstr[] constr) throws MDOException {
    return getVec(attr, constr);
  }

  public String[] get(MDO.StringAttr attr, MDOGenConstr[] constr) throws MDOException {
    return getVec(attr, constr);
  }

  public void set(MDO.IntAttr attr, MDOConstr[] constr, int[] newValues) throws MDOException {
    setVec(attr, constr, newValues);
  }

  public void set(MDO.DoubleAttr attr, MDOConstr[] constr, double[] newValues) throws MDOException {
    setVec(attr, constr, newValues);
  }

  public void set(MDO.CharAttr attr, MDOConstr[] constr, char[] newValues) throws MDOException {
    setVec(attr, constr, newValues);
  }

  public void set(MDO.StringAttr attr, MDOConstr[] constr, String[] newValues) throws MDOException {
    setVec(attr, constr, newValues);
  }

  public void set(MDO.DoubleAttr attr, MDOQConstr[] qconstr, double[] newValues) throws MDOException {
    setVec(attr, qconstr, newValues);
  }

  public void set(MDO.StringAttr attr, MDOQConstr[] qconstr, String[] newValues) throws MDOException {
    setVec(attr, qconstr, newValues);
  }

  public void set(MDO.StringAttr attr, MDOGenConstr[] genconstrs, String[] newValues) throws MDOException {
    setVec(attr, genconstrs, newValues);
  }

  /**
   * Reads the attribute for elements index to index+size-1, so index 2 and size 3 on a 10-element
   * array read elements 2, 3 and 4.
   */
  public int[] get(MDO.IntAttr attr, MDOVar[] vars, int index, int size) throws MDOException {
    if (vars == null || index < 0 || index + size > vars.length) {
      throw MDOException.INVALID_ARG;
    }

    return getVec(attr, Arrays.copyOfRange(vars, index, index + size));
  }

  public double[] get(MDO.DoubleAttr attr, MDOVar[] vars, int index, int size) throws MDOException {
    if (vars == null || index < 0 || index + size > vars.length) {
      throw MDOException.INVALID_ARG;
    }

    return getVec(attr, Arrays.copyOfRange(vars, index, index + size));
  }

  public char[] get(MDO.CharAttr attr, MDOVar[] vars, int index, int size) throws MDOException {
    if (vars == null || index < 0 || index + size > vars.length) {
      throw MDOException.INVALID_ARG;
    }

    return getVec(attr, Arrays.copyOfRange(vars, index, index + size));
  }

  public String[] get(MDO.StringAttr attr, MDOVar[] vars, int index, int size) throws MDOException {
    if (vars == null || index < 0 || index + size > vars.length) {
      throw MDOException.INVALID_ARG;
    }

    return getVec(attr, Arrays.copyOfRange(vars, index, index + size));
  }

  /**
   * newValues must have the same length as the whole vars array, not only the slice; matching
   * slices of both are passed on.
   */
  public void set(MDO.IntAttr attr, MDOVar[] vars, int[] newValues, int index, int size) throws MDOException {
    if (vars == null || newValues == null || vars.length != newValues.length ||
      index < 0 || index + size > vars.length) {
      throw MDOException.INVALID_ARG;
    }

    setVec(attr, Arrays.copyOfRange(vars, index, index + size),
      Arrays.copyOfRange(newValues, index, index + size));
  }

  public void set(MDO.DoubleAttr attr, MDOVar[] vars, double[] newValues, int index, int size) throws MDOException {
    if (vars == null || newValues == null || vars.length != newValues.length ||
      index < 0 || index + size > vars.length) {
      throw MDOException.INVALID_ARG;
    }

    setVec(attr, Arrays.copyOfRange(vars, index, index + size),
      Arrays.copyOfRange(newValues, index, index + size));
  }

  public void set(MDO.CharAttr attr, MDOVar[] vars, char[] newValues, int index, int size) throws MDOException {
    if (vars == null || newValues == null || vars.length != newValues.length ||
      index < 0 || index + size > vars.length) {
      throw MDOException.INVALID_ARG;
    }

    setVec(attr, Arrays.copyOfRange(vars, index, index + size),
      Arrays.copyOfRange(newValues, index, index + size));
  }

  public void set(MDO.StringAttr attr, MDOVar[] vars, String[] newValues, int index, int size) throws MDOException {
    if (vars == null || newValues == null || vars.length != newValues.length ||
      index < 0 || index + size > vars.length) {
      throw MDOException.INVALID_ARG;
    }

    setVec(attr, Arrays.copyOfRange(vars, index, index + size),
      Arrays.copyOfRange(newValues, index, index + size));
  }

  public int[] get(MDO.IntAttr attr, MDOConstr[] constr, int index, int size) throws MDOException {
    if (constr == null || index < 0 || index + size > constr.length) {
      throw MDOException.INVALID_ARG;
    }

    return getVec(attr, Arrays.copyOfRange(constr, index, index + size));
  }

  public double[] get(MDO.DoubleAttr attr, MDOConstr[] constr, int index, int size) throws MDOException {
    if (constr == null || index < 0 || index + size > constr.length) {
      throw MDOException.INVALID_ARG;
    }

    return getVec(attr, Arrays.copyOfRange(constr, index, index + size));
  }

  public char[] get(MDO.CharAttr attr, MDOConstr[] constr, int index, int size) throws MDOException {
    if (constr == null || index < 0 || index + size > constr.length) {
      throw MDOException.INVALID_ARG;
    }

    return getVec(attr, Arrays.copyOfRange(constr, index, index + size));
  }

  public String[] get(MDO.StringAttr attr, MDOConstr[] constr, int index, int size) throws MDOException {
    if (constr == null || index < 0 || index + size > constr.length) {
      throw MDOException.INVALID_ARG;
    }

    return getVec(attr, Arrays.copyOfRange(constr, index, index + size));
  }

  public double[] get(MDO.DoubleAttr attr, MDOQConstr[] constr, int index, int size) throws MDOException {
    if (constr == null || index < 0 || index + size > constr.length) {
      throw MDOException.INVALID_ARG;
    }

    return getVec(attr, Arrays.copyOfRange(constr, index, index + size));
  }

  public String[] get(MDO.StringAttr attr, MDOQConstr[] constr, int index, int size) throws MDOException {
    if (constr == null || index < 0 || index + size > constr.length) {
      throw MDOException.INVALID_ARG;
    }

    return getVec(attr, Arrays.copyOfRange(constr, index, index + size));
  }

  public int[] get(MDO.IntAttr attr, MDOGenConstr[] genconstrs, int index, int size) throws MDOException {
    if (genconstrs == null || index < 0 || index + size > genconstrs.length) {
      throw MDOException.INVALID_ARG;
    }

    return getVec(attr, Arrays.copyOfRange(genconstrs, index, index + size));
  }

  public String[] get(MDO.StringAttr attr, MDOGenConstr[] genconstrs, int index, int size) throws MDOException {
    if (genconstrs == null || index < 0 || index + size > genconstrs.length) {
      throw MDOException.INVALID_ARG;
    }

    return getVec(attr, Arrays.copyOfRange(genconstrs, index, index + size));
  }

  /**
   * Same rule as the variable setters: the full arrays must match in length before both are
   * sliced.
   */
  public void set(MDO.IntAttr attr, MDOConstr[] constr, int[] newValues, int index, int size) throws MDOException {
    if (constr == null || newValues == null || constr.length != newValues.length ||
      index < 0 || index + size > constr.length) {
      throw MDOException.INVALID_ARG;
    }

    setVec(attr, Arrays.copyOfRange(constr, index, index + size),
      Arrays.copyOfRange(newValues, index, index + size));
  }

  public void set(MDO.DoubleAttr attr, MDOConstr[] constr, double[] newValues, int index, int size) throws MDOException {
    if (constr == null || newValues == null || constr.length != newValues.length ||
      index < 0 || index + size > constr.length) {
      throw MDOException.INVALID_ARG;
    }

    setVec(attr, Arrays.copyOfRange(constr, index, index + size),
      Arrays.copyOfRange(newValues, index, index + size));
  }

  public void set(MDO.CharAttr attr, MDOConstr[] constr, char[] newValues, int index, int size) throws MDOException {
    if (constr == null || newValues == null || constr.length != newValues.length ||
      index < 0 || index + size > constr.length) {
      throw MDOException.INVALID_ARG;
    }

    setVec(attr, Arrays.copyOfRange(constr, index, index + size),
      Arrays.copyOfRange(newValues, index, index + size));
  }

  public void set(MDO.StringAttr attr, MDOConstr[] constr, String[] newValues, int index, int size) throws MDOException {
    if (constr == null || newValues == null || constr.length != newValues.length ||
      index < 0 || index + size > constr.length) {
      throw MDOException.INVALID_ARG;
    }

    setVec(attr, Arrays.copyOfRange(constr, index, index + size),
      Arrays.copyOfRange(newValues, index, index + size));
  }

  public void set(MDO.DoubleAttr attr, MDOQConstr[] constr, double[] newValues, int index, int size) throws MDOException {
    if (constr == null || newValues == null || constr.length != newValues.length ||
      index < 0 || index + size > constr.length) {
      throw MDOException.INVALID_ARG;
    }

    setVec(attr, Arrays.copyOfRange(constr, index, index + size),
      Arrays.copyOfRange(newValues, index, index + size));
  }

  public void set(MDO.StringAttr attr, MDOQConstr[] constr, String[] newValues, int index, int size) throws MDOException {
    if (constr == null || newValues == null || constr.length != newValues.length ||
      index < 0 || index + size > constr.length) {
      throw MDOException.INVALID_ARG;
    }

    setVec(attr, Arrays.copyOfRange(constr, index, index + size),
      Arrays.copyOfRange(newValues, index, index + size));
  }

  public void set(MDO.StringAttr attr, MDOGenConstr[] genconstrs, String[] newValues, int index, int size) throws MDOException {
    if (genconstrs == null || newValues == null || genconstrs.length != newValues.length ||
      index < 0 || index + size > genconstrs.length) {
      throw MDOException.INVALID_ARG;
    }

    setVec(attr, Arrays.copyOfRange(genconstrs, index, index + size),
      Arrays.copyOfRange(newValues, index, index + size));
  }

  /**
   * Two-dimensional forms flatten the wrappers into one list, make a single attribute call and
   * reshape the result.
   */
  public int[][] get(MDO.IntAttr attr, MDOVar[][] vars) throws MDOException {
    return getMat(attr, vars);
  }

  public double[][] get(MDO.DoubleAttr attr, MDOVar[][] vars) throws MDOException {
    return getMat(attr, vars);
  }

  public char[][] get(MDO.CharAttr attr, MDOVar[][] vars) throws MDOException {
    return getMat(attr, vars);
  }

  public String[][] get(MDO.StringAttr attr, MDOVar[][] vars) throws MDOException {
    return getMat(attr, vars);
  }

  public void set(MDO.IntAttr attr, MDOVar[][] vars, int[][] newValues) throws MDOException {
    setMat(attr, vars, newValues);
  }

  public void set(MDO.DoubleAttr attr, MDOVar[][] vars, double[][] newValues) throws MDOException {
    setMat(attr, vars, newValues);
  }

  public void set(MDO.CharAttr attr, MDOVar[][] vars, char[][] newValues) throws MDOException {
    setMat(attr, vars, newValues);
  }

  public void set(MDO.StringAttr attr, MDOVar[][] vars, String[][] newValues) throws MDOException {
    setMat(attr, vars, newValues);
  }

  public int[][] get(MDO.IntAttr attr, MDOConstr[][] constr) throws MDOException {
    return getMat(attr, constr);
  }

  public double[][] get(MDO.DoubleAttr attr, MDOConstr[][] constr) throws MDOException {
    return getMat(attr, constr);
  }

  public char[][] get(MDO.CharAttr attr, MDOConstr[][] constr) throws MDOException {
    return getMat(attr, constr);
  }

  public String[][] get(MDO.StringAttr attr, MDOConstr[][] constr) throws MDOException {
    return getMat(attr, constr);
  }

  public double[][] get(MDO.DoubleAttr attr, MDOQConstr[][] constr) throws MDOException {
    return getMat(attr, constr);
  }

  public String[][] get(MDO.StringAttr attr, MDOQConstr[][] constr) throws MDOException {
    return getMat(attr, constr);
  }

  public int[][] get(MDO.IntAttr attr, MDOGenConstr[][] genconstrs) throws MDOException {
    return getMat(attr, genconstrs);
  }

  public String[][] get(MDO.StringAttr attr, MDOGenConstr[][] genconstrs) throws MDOException {
    return getMat(attr, genconstrs);
  }

  public void set(MDO.IntAttr attr, MDOConstr[][] constr, int[][] newValues) throws MDOException {
    setMat(attr, constr, newValues);
  }

  public void set(MDO.DoubleAttr attr, MDOConstr[][] constr, double[][] newValues) throws MDOException {
    setMat(attr, constr, newValues);
  }

  public void set(MDO.CharAttr attr, MDOConstr[][] constr, char[][] newValues) throws MDOException {
    setMat(attr, constr, newValues);
  }

  public void set(MDO.StringAttr attr, MDOConstr[][] constr, String[][] newValues) throws MDOException {
    setMat(attr, constr, newValues);
  }

  public void set(MDO.DoubleAttr attr, MDOQConstr[][] constr, double[][] newValues) throws MDOException {
    setMat(attr, constr, newValues);
  }

  public void set(MDO.StringAttr attr, MDOQConstr[][] constr, String[][] newValues) throws MDOException {
    setMat(attr, constr, newValues);
  }

  public void set(MDO.StringAttr attr, MDOGenConstr[][] genconstrs, String[][] newValues) throws MDOException {
    setMat(attr, genconstrs, newValues);
  }

  /**
   * Three-dimensional forms work the same way with one more level of nesting.
   */
  public int[][][] get(MDO.IntAttr attr, MDOVar[][][] vars) throws MDOException {
    return getCub(attr, vars);
  }

  public double[][][] get(MDO.DoubleAttr attr, MDOVar[][][] vars) throws MDOException {
    return getCub(attr, vars);
  }

  public char[][][] get(MDO.CharAttr attr, MDOVar[][][] vars) throws MDOException {
    return getCub(attr, vars);
  }

  public String[][][] get(MDO.StringAttr attr, MDOVar[][][] vars) throws MDOException {
    return getCub(attr, vars);
  }

  public void set(MDO.IntAttr attr, MDOVar[][][] vars, int[][][] newValues) throws MDOException {
    setCub(attr, vars, newValues);
  }

  public void set(MDO.DoubleAttr attr, MDOVar[][][] vars, double[][][] newValues) throws MDOException {
    setCub(attr, vars, newValues);
  }

  public void set(MDO.CharAttr attr, MDOVar[][][] vars, char[][][] newValues) throws MDOException {
    setCub(attr, vars, newValues);
  }

  public void set(MDO.StringAttr attr, MDOVar[][][] vars, String[][][] newValues) throws MDOException {
    setCub(attr, vars, newValues);
  }

  public int[][][] get(MDO.IntAttr attr, MDOConstr[][][] constr) throws MDOException {
    return getCub(attr, constr);
  }

  public double[][][] get(MDO.DoubleAttr attr, MDOConstr[][][] constr) throws MDOException {
    return getCub(attr, constr);
  }

  public char[][][] get(MDO.CharAttr attr, MDOConstr[][][] constr) throws MDOException {
    return getCub(attr, constr);
  }

  public String[][][] get(MDO.StringAttr attr, MDOConstr[][][] constr) throws MDOException {
    return getCub(attr, constr);
  }

  public double[][][] get(MDO.DoubleAttr attr, MDOQConstr[][][] constr) throws MDOException {
    return getCub(attr, constr);
  }

  public String[][][] get(MDO.StringAttr attr, MDOQConstr[][][] constr) throws MDOException {
    return getCub(attr, constr);
  }

  public int[][][] get(MDO.IntAttr attr, MDOGenConstr[][][] genconstrs) throws MDOException {
    return getCub(attr, genconstrs);
  }

  public String[][][] get(MDO.StringAttr attr, MDOGenConstr[][][] genconstrs) throws MDOException {
    return getCub(attr, genconstrs);
  }

  public void set(MDO.IntAttr attr, MDOConstr[][][] constr, int[][][] newValues) throws MDOException {
    setCub(attr, constr, newValues);
  }

  public void set(MDO.DoubleAttr attr, MDOConstr[][][] constr, double[][][] newValues) throws MDOException {
    setCub(attr, constr, newValues);
  }

  public void set(MDO.CharAttr attr, MDOConstr[][][] constr, char[][][] newValues) throws MDOException {
    setCub(attr, constr, newValues);
  }

  public void set(MDO.StringAttr attr, MDOConstr[][][] constr, String[][][] newValues) throws MDOException {
    setCub(attr, constr, newValues);
  }

  public void set(MDO.DoubleAttr attr, MDOQConstr[][][] constr, double[][][] newValues) throws MDOException {
    setCub(attr, constr, newValues);
  }

  public void set(MDO.StringAttr attr, MDOQConstr[][][] constr, String[][][] newValues) throws MDOException {
    setCub(attr, constr, newValues);
  }

  public void set(MDO.StringAttr attr, MDOGenConstr[][][] genconstrs, String[][][] newValues) throws MDOException {
    setCub(attr, genconstrs, newValues);
  }
  /**
   * The attribute object does the native work; this method only ties the value type to the generic
   * A.
   */
  private <A> A getVec(MDO.Attr<A> attr, MDO.Indexed[] index) throws MDOException {
    return attr.get(this, index);
  }

  /**
   * Flattens index row by row, reads all values in one call, then copies runs of index[0].length
   * values into the rows of a new matrix. Every row is taken to have the first row's length, and
   * index must have at least one row. Example: 2 rows of 3 give 6 wrappers, with values 0 to 2
   * going to row 0 and 3 to 5 to row 1.
   */
  private <A> A[] getMat(MDO.Attr<A> attr, MDO.Indexed[][] index) throws MDOException {
    int indexSize = 0;
    MDO.Indexed[] indexArray = new MDO.Indexed[index.length * index[0].length];

    for (int i = 0; i < index.length; ++i) {
      for (int j = 0; j < index[0].length; ++j) {
        indexArray[indexSize++] = index[i][j];
      }
    }

    A ret = attr.get(this, indexArray);
    A[] val = attr.newMat(index.length, index[0].length);

    int cpos = 0;
    for (int j = 0; j < index.length; ++j) {
      attr.copy(val[j], 0, ret, cpos, index[0].length);
      cpos += index[0].length;
    }

    return val;
  }

  /**
   * Same as getMat with a third level: for a 2x3x4 index the flat list has 24 entries, and each
   * run of 4 fills one innermost array, walking k and then j.
   */
  private <A> A[][] getCub(MDO.Attr<A> attr, MDO.Indexed[][][] index) throws MDOException {
    int indexSize = 0;
    MDO.Indexed[] indexArray = new MDO.Indexed[index.length * index[0].length * index[0][0].length];

    for (int i = 0; i < index.length; ++i) {
      for (int j = 0; j < index[0].length; ++j) {
        for (int k = 0; k < index[0][0].length; ++k) {
          indexArray[indexSize++] = index[i][j][k];
        }
      }
    }

    A ret = attr.get(this, indexArray);
    A[][] val = attr.newCub(index.length, index[0].length, index[0][0].length);

    int cpos = 0;
    for (int k = 0; k < index.length; ++k) {
      for (int j = 0; j < index[0].length; ++j) {
        attr.copy(val[k][j], 0, ret, cpos, index[0][0].length);
        cpos += index[0][0].length;
      }
    }

    return val;
  }

  private <A> void setVec(MDO.Attr<A> attr,
                          MDO.Indexed[] index, A newValues) throws MDOException {
    attr.set(this, index, newValues);
  }

  /**
   * Reverse of getMat: flattens index and joins the rows of newValues into one vector of rows*cols
   * values, then writes them with one attribute call. Each newValues row supplies index[0].length
   * values.
   */
  private <A> void setMat(MDO.Attr<A> attr,
                          MDO.Indexed[][] index, A[] newValues) throws MDOException {
    int indexSize = 0;
    MDO.Indexed[] indexArray = new MDO.Indexed[index.length * index[0].length];

    for (int i = 0; i < index.length; ++i) {
      for (int j = 0; j < index[0].length; ++j) {
        indexArray[indexSize++] = index[i][j];
      }
    }
    A ret = attr.newVec(index.length * index[0].length);

    int cpos = 0;
    for (int j = 0; j < newValues.length; ++j) {
      attr.copy(ret, cpos, newValues[j], 0, index[0].length);
      cpos += index[0].length;
    }
    attr.set(this, indexArray, ret);
  }

  /**
   * Reverse of getCub; newValues is walked by its own outer lengths, while each copied run has
   * index[0][0].length values.
   */
  private <A> void setCub(MDO.Attr<A> attr,
                          MDO.Indexed[][][] index, A[][] newValues) throws MDOException {
    int indexSize = 0;
    MDO.Indexed[] indexArray = new MDO.Indexed[index.length * index[0].length * index[0][0].length];

    for (int i = 0; i < index.length; ++i) {
      for (int j = 0; j < index[0].length; ++j) {
        for (int k = 0; k < index[0][0].length; ++k) {
          indexArray[indexSize++] = index[i][j][k];
        }
      }
    }

    A ret = attr.newVec(index.length * index[0].length * index[0][0].length);

    int cpos = 0;
    for (int k = 0; k < newValues.length; ++k) {
      for (int j = 0; j < newValues[0].length; ++j) {
        attr.copy(ret, cpos, newValues[k][j], 0, index[0][0].length);
        cpos += index[0][0].length;
      }
    }
    attr.set(this, indexArray, ret);
  }

  /**
   * Appends a variable wrapper at the next position, built with the model handle and that index;
   * it is called by populate or after addvars has succeeded.
   */
  private MDOVar addVar() {
    int to = vars.size();
    MDOVar var = new MDOVar(this.model, to);
    vars.add(var);
    return var;
  }

  /**
   * Appends one wrapper to each of constrs, psdconstrs and qconstrs, keeping the three lists the
   * same length, and returns the linear one.
   */
  private MDOConstr addConstr() {
    int to = constrs.size();
    MDOConstr constr = new MDOConstr(this.model, to);
    constrs.add(constr);

    to = psdconstrs.size();
    MDOPsdConstr psdconstr = new MDOPsdConstr(this.model, to);
    psdconstrs.add(psdconstr);

    to = qconstrs.size();
    MDOQConstr qconstr = new MDOQConstr(this.model, to);
    qconstrs.add(qconstr);

    return constr;
  }

  /**
   * Same triple append as addConstr(), returning the quadratic wrapper instead.
   */
  private MDOQConstr addQConstr() {
    int to = constrs.size();
    MDOConstr constr = new MDOConstr(this.model, to);
    constrs.add(constr);

    to = psdconstrs.size();
    MDOPsdConstr psdconstr = new MDOPsdConstr(this.model, to);
    psdconstrs.add(psdconstr);

    to = qconstrs.size();
    MDOQConstr qconstr = new MDOQConstr(this.model, to);
    qconstrs.add(qconstr);

    return qconstr;
  }

  private  MDOPsdVar addPsdVar() {
    int to = psdvars.size();
    MDOPsdVar psdvar = new MDOPsdVar(this.model, to);
    psdvars.add(psdvar);

    return psdvar;
  }

  private MDOSOS addSOS() {
    int to = soss.size();
    MDOSOS sos = new MDOSOS(this.model, to);
    soss.add(sos);

    return sos;
  }

  private MDOGenConstr addGenConstr() {
    int to = genconstrs.size();
    MDOGenConstr genconstr = new MDOGenConstr(this.model, to);
    genconstrs.add(genconstr);

    return genconstr;
  }

  /**
   * Same triple append again, returning the PSD wrapper, so PSD rows share positions with linear
   * and quadratic ones.
   */
  private MDOPsdConstr addPsdConstr() {
    int to = constrs.size();
    MDOConstr constr = new MDOConstr(this.model, to);
    constrs.add(constr);

    to = psdconstrs.size();
    MDOPsdConstr psdconstr = new MDOPsdConstr(this.model, to);
    psdconstrs.add(psdconstr);

    to = qconstrs.size();
    MDOQConstr qconstr = new MDOQConstr(this.model, to);
    qconstrs.add(qconstr);

    return psdconstr;
  }
}
