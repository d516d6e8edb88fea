/*
 * Wraps a native optimization model handle and keeps Java wrapper lists for its variables,
 * constraints, PSD variables, SOS sets and general constraints, with each wrapper's index equal to
 * its list position. Most builders turn Java expressions into sorted, duplicate-free index and
 * coefficient arrays, call MindoptJNI, throw MDOException on a nonzero code, and only then append
 * or remove wrappers. The linear, quadratic and PSD constraint lists are kept parallel, growing
 * and shrinking at the same position. Parameters go through the environment handle taken from the
 * model, attributes go through MDO attribute objects, and dispose frees the native model once.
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
 * Owns one native model handle until dispose. Wrapper indices handed out by this class stay
 * meaningful only while the lists below mirror the native model.
 */
public class MDOModel {
    /**
     * Native environment handle taken from the model with getenv after creation, reading, copying
     * or relaxing. The parameter getters and setters pass it to MindoptJNI.
     */
    private long env = 0;
    /**
     * One-slot array holding the same environment handle. getEnv passes this very array to MDOEnv,
     * and dispose writes 0 into its slot.
     */
    private long[] envp = new long[1];
    /**
     * Native model handle. The value 0 means no model, and most entry points reject that with
     * MODEL_NOT_LOADED.
     */
    private long model = 0;
    /**
     * Set to 1 by the first dispose, so a second dispose, or finalize after an explicit dispose,
     * frees nothing twice.
     */
    private int freed = 0;

    /**
     * In each wrapper list, the element at position i has index i. populate fills the lists from
     * the native counts, and every add or remove keeps them in step.
     */
    private ArrayList<MDOVar> vars;
    /**
     * constrs, qconstrs and psdconstrs are parallel: each constraint append pushes one wrapper
     * onto all three, and each removal drops the same position from all three.
     */
    private ArrayList<MDOConstr> constrs;
    private ArrayList<MDOQConstr> qconstrs;
    private ArrayList<MDOPsdVar> psdvars;
    private ArrayList<MDOPsdConstr> psdconstrs;
    private ArrayList<MDOSOS> soss;
    private ArrayList<MDOGenConstr> genconstrs;
    /**
     * Opaque object released with deletegf in dispose, and again before a new callback is
     * registered.
     */
    private Object gf;
    /**
     * Last callback passed to setCallback. The copy constructor shares the same reference rather
     * than a new callback.
     */
    private MDOCallback callback;

    /**
     * Creates an empty native model in the given environment. Every optional newmodel argument is
     * null or 0, so populate(true) skips the count queries and just starts empty lists.
     */
    public MDOModel(MDOEnv env) throws MDOException {
        long[] mdlp = new long[1];
        int error = MindoptJNI.newmodel(env.get(), mdlp, null, 0, null, null, null,
                null, null);
        model = mdlp[0];
        callback = null;
        // Both a zero error code and a nonzero handle are required. If either fails, the
        // constructor throws with the native error text before any list is built.
        if (error == 0 && model != 0)  {
            this.env = MindoptJNI.getenv(model);
            this.envp[0] = this.env;
            populate(true);
        } else {
            throw new MDOException(MindoptJNI.explainerror(error), error);
        }
    }

    /**
     * Loads a model from a file. populate(false) then queries the native counts so there is one
     * wrapper per loaded variable, constraint, PSD variable, SOS set and general constraint.
     */
    public MDOModel(MDOEnv env, String filename) throws MDOException {
        long[] mdlp = new long[1];
        int error = MindoptJNI.readmodel(env.get(), filename, mdlp);
        model = mdlp[0];
        callback = null;
        if (error == 0 && model != 0)  {
            this.env = MindoptJNI.getenv(model);
            this.envp[0] = this.env;
            populate(false);
        } else {
            throw new MDOException(MindoptJNI.explainerror(error), error);
        }
    }

    /**
     * Duplicates the native model of another MDOModel and builds fresh wrappers for the copy.
     * copymodel reports failure only as a 0 handle, so that case is raised as NOMEMORY.
     */
    public MDOModel(MDOModel model) throws MDOException {
        this.model = MindoptJNI.copymodel(model.model);
        callback = model.callback;
        if (this.model == 0)
            throw new MDOException(
                MindoptJNI.explainerror(MDO.NOMEMORY),
                MDO.NOMEMORY
            );
        this.env = MindoptJNI.getenv(this.model);
        this.envp[0] = this.env;
        populate(false);
    }

    long get() {
        return model;
    }

    /**
     * Returns a new MDOModel holding the relaxation. A copy is made first to get a Java object
     * with its own lists; its copied native model is freed, and the handle filled by relaxmodel
     * takes its place. The environment and wrapper lists are then rebuilt for that handle, and
     * this model's own lists are not touched.
     */
    public MDOModel relax() throws MDOException {
        MDOModel copy = new MDOModel(this);
        long[] relaxedmodel = new long[1];
        MindoptJNI.freemodel(copy.model);
        int error = (int) MindoptJNI.relaxmodel(this.model, relaxedmodel);
        copy.model = relaxedmodel[0];
        if (error != 0)
            throw new MDOException(MindoptJNI.explainerror(error), error);
        copy.env = MindoptJNI.getenv(copy.model);
        copy.envp[0] = copy.env;
        copy.populate(false);
        return copy;
    }

    /**
     * Rebuilds all wrapper lists from scratch. With create set, every count is taken as zero
     * without asking the native model. Otherwise NumVars, NumConstrs, NumPsdVars, NumSOS and
     * NumGenConstrs decide how many wrappers are appended, each taking its position as its index.
     */
    void populate(boolean create) throws MDOException {
        int cols = create ? 0 : this.get(MDO.IntAttr.NumVars);
        int rows = create ? 0 : this.get(MDO.IntAttr.NumConstrs);
        int psdvars = create ? 0 : this.get(MDO.IntAttr.NumPsdVars);
        int soss = create ? 0 : this.get(MDO.IntAttr.NumSOS);
        int genconstrs = create ? 0 : this.get(MDO.IntAttr.NumGenConstrs);
        // Fresh lists are allocated rather than cleared, so wrappers from before this call are no
        // longer reachable through the getters.
        this.vars = new ArrayList<MDOVar>();
        this.constrs = new ArrayList<MDOConstr>();
        this.qconstrs = new ArrayList<MDOQConstr>();
        this.psdvars = new ArrayList<MDOPsdVar>();
        this.psdconstrs = new ArrayList<MDOPsdConstr>();
        this.soss = new ArrayList<MDOSOS>();
        this.genconstrs = new ArrayList<MDOGenConstr>();
        for (int j = 0; j < cols; j++)
            addVar();
        // Each row goes through addConstr, so it also gets a PSD and a quadratic wrapper at the
        // same position.
        for (int i = 0; i < rows; i++)
            addConstr();
        for (int i = 0; i < psdvars; i++)
            addPsdVar();
        for (int i = 0; i < soss; i++)
            addSOS();
        for (int i = 0; i < genconstrs; i++)
            addGenConstr();
    }

    /**
     * Frees the native model and the callback object once. The freed flag makes later calls,
     * including the one from finalize, do nothing beyond zeroing envp.
     */
    public void dispose() {
        // Cleared first and on every call, so the shared one-slot array stops carrying the
        // environment handle.
        this.envp[0] = 0;
        if (this.freed == 0) {
            this.freed = 1;
            MindoptJNI.freemodel(this.model);
            MindoptJNI.deletegf(this.gf);
        }
    }

    /**
     * Runs dispose when the object is finalized. Because of the freed flag, this does nothing
     * further after an explicit dispose.
     */
    protected void finalize() {
        dispose();
    }

    /**
     * Passes a file to the native read call for this already-loaded model. Unlike the file
     * constructor, it rebuilds no wrappers here.
     */
    public void read(String filename) throws MDOException {
        if (this.model == 0)
            throw MDOException.MODEL_NOT_LOADED;

        int error = MindoptJNI.read(this.model, filename);
        if (error != 0)
            throw new MDOException(
                MindoptJNI.explainerror(error),
                error
            );
    }

    /**
     * Writes the native model to the named file. A nonzero native code becomes an MDOException
     * carrying the native text.
     */
    public void write(String filename) throws MDOException {
        if (this.model == 0)
            throw MDOException.MODEL_NOT_LOADED;

        int error = MindoptJNI.write(this.model, filename);
        if (error != 0)
            throw new MDOException(
                MindoptJNI.explainerror(error),
                error
            );
    }

    /**
     * Returns the wrapper at position i, or null for an index outside 0..size-1 instead of
     * throwing. getObjective, getSOS, getGenConstrIndicator and getQCRow use this lookup for
     * native indices.
     */
    public MDOVar getVar(int i) {
        if (i >= 0 && i < this.vars.size())
            return this.vars.get(i);
        else
            return null;
    }

    /**
     * Copies the list into a new array, so changing the returned array leaves the model's list
     * alone.
     */
    public MDOVar[] getVars() {
        MDOVar[] vars = new MDOVar[this.vars.size()];
        for (int i = 0; i < this.vars.size(); i++)
            vars[i] = this.vars.get(i);
        return vars;
    }

    /**
     * Same bounds-checked lookup over PSD variables: an index outside the list gives null.
     */
    public MDOPsdVar getPsdVar(int i) {
        if (i >= 0 && i < this.psdvars.size())
            return this.psdvars.get(i);
        else
            return null;
    }

    public MDOPsdVar[] getPsdVars() {
        MDOPsdVar[] vars = new MDOPsdVar[this.psdvars.size()];
        for (int i = 0; i < this.psdvars.size(); i++)
            vars[i] = this.psdvars.get(i);
        return vars;
    }

    /**
     * Asks the native model for a name's index. The slot starts at -1; a negative result means no
     * match and returns null, while a nonzero error code throws.
     */
    public MDOVar getVarByName(String name) throws MDOException {
        int[] index = new int[]{-1};
        int error = MindoptJNI.getvarbyname(this.model, name, index);
        if (error != 0)
            throw new MDOException(MindoptJNI.explainerror(error), error);
        else
            return index[0] < 0 ? null : this.vars.get(index[0]);
    }

    /**
     * Reads one SOS set in two native calls. The first, with null arrays, only fills its size and
     * type. Arrays of that size are then allocated for the second call, which fills the member
     * indices and weights, and each member index is mapped back to its wrapper through getVar.
     */
    public MDOSOS.Value getSOS(MDOSOS sos) throws MDOException {
        MDOSOS.Value result = new MDOSOS.Value();
        int[] type = new int[1], size = new int[1];
        int error = MindoptJNI.getsos(this.model, size, type, null, null, null, sos.index(), 1);
        if (error != 0)
            throw new MDOException(MindoptJNI.explainerror(error), error);
        // beg has one slot because exactly one set, the one at sos.index(), is requested.
        int[] beg = new int[1], ind = new int[size[0]];
        double[] weight = new double[size[0]];
        error = MindoptJNI.getsos(this.model, size, type, beg, ind, weight, sos.index(), 1);
        if (error != 0)
            throw new MDOException(MindoptJNI.explainerror(error), error);
        MDOVar[] vars = new MDOVar[size[0]];
        for (int i = 0; i < vars.length; i++)
            vars[i] = getVar(ind[i]);
        result.setType(type[0]);
        result.setVars(vars);
        result.setWeights(weight);
        return result;
    }

    /**
     * Reads an indicator constraint in two passes, like getSOS. The first call returns the binary
     * variable, its value, the sense, the right-hand side and the number of linear terms. The
     * second call fills term arrays of that size, and these become a linear expression over the
     * variable wrappers.
     */
    public MDOGenConstr.Indicator getGenConstrIndicator(MDOGenConstr genconstr) throws MDOException {
        MDOGenConstr.Indicator result = new MDOGenConstr.Indicator();
        int[] binvar = new int[1], binval = new int[1], nvars = new int[1];
        char[] sense = new char[1];
        double[] rhs = new double[1];
        int error = MindoptJNI.getgenconstrIndicator(this.model, genconstr.index(),
                binvar, binval, nvars, null, null, sense, rhs);
        if (error != 0)
            throw new MDOException(MindoptJNI.explainerror(error), error);
        result.setBinVar(getVar(binvar[0]));
        result.setBinVal(binval[0]);
        result.setSense(sense[0]);
        result.setRhs(rhs[0]);
        MDOLinExpr lin = new MDOLinExpr();
        int[] vars = new int[nvars[0]];
        double[] coeffs = new double[nvars[0]];
        error = MindoptJNI.getgenconstrIndicator(this.model, genconstr.index(),
                binvar, binval, nvars, vars, coeffs, sense, rhs);
        if (error != 0)
            throw new MDOException(MindoptJNI.explainerror(error), error);
        for (int i = 0; i < nvars[0]; i++)
            lin.addTerm(coeffs[i], getVar(vars[i]));
        result.setExpr(lin);
        return result;
    }

    /**
     * Snapshot arrays of the current wrapper lists; later additions or removals do not change an
     * array already returned.
     */
    public MDOSOS[] getSOSs() {
        MDOSOS[] soss = new MDOSOS[this.soss.size()];
        for (int i = 0; i < this.soss.size(); i++)
            soss[i] = this.soss.get(i);
        return soss;
    }

    public MDOGenConstr[] getGenConstrs() {
        MDOGenConstr[] genconstrs = new MDOGenConstr[this.genconstrs.size()];
        for (int i = 0; i < this.genconstrs.size(); i++)
            genconstrs[i] = this.genconstrs.get(i);
        return genconstrs;
    }

    /**
     * Bounds-checked lookup over linear rows: an out-of-range index gives null.
     */
    public MDOConstr getConstr(int i) {
        if (i >= 0 && i < this.constrs.size())
            return this.constrs.get(i);
        else
            return null;
    }

    public MDOConstr[] getConstrs() {
        MDOConstr[] constrs = new MDOConstr[this.constrs.size()];
        for (int i = 0; i < this.constrs.size(); i++)
            constrs[i] = this.constrs.get(i);
        return constrs;
    }

    public MDOQConstr[] getQConstrs() {
        MDOQConstr[] constrs = new MDOQConstr[this.qconstrs.size()];
        for (int i = 0; i < this.qconstrs.size(); i++)
            constrs[i] = this.qconstrs.get(i);
        return constrs;
    }

    /**
     * Bounds-checked lookup over PSD constraints, which share positions with the linear rows.
     */
    public MDOPsdConstr getPsdConstr(int i) {
        if (i >= 0 && i < this.psdconstrs.size())
            return this.psdconstrs.get(i);
        else
            return null;
    }

    public MDOPsdConstr[] getPsdConstrs() {
        MDOPsdConstr[] constrs = new MDOPsdConstr[this.psdconstrs.size()];
        for (int i = 0; i < this.psdconstrs.size(); i++)
            constrs[i] = this.psdconstrs.get(i);
        return constrs;
    }

    /**
     * Same lookup pattern as getVarByName, but over linear constraint rows.
     */
    public MDOConstr getConstrByName(String name) throws MDOException {
        int[] index = new int[]{-1};
        int error = MindoptJNI.getconstrbyname(this.model, name, index);
        if (error != 0)
            throw new MDOException(MindoptJNI.explainerror(error), error);
        else
            return index[0] < 0 ? null : this.constrs.get(index[0]);
    }

    /**
     * Same lookup for quadratic constraints. The found index is read from qconstrs, which shares
     * positions with constrs.
     */
    public MDOQConstr getQConstrByName(String name) throws MDOException {
        int[] index = new int[]{-1};
        int error = MindoptJNI.getqconstrbyname(this.model, name, index);
        if (error != 0)
            throw new MDOException(MindoptJNI.explainerror(error), error);
        else
            return index[0] < 0 ? null : this.qconstrs.get(index[0]);
    }

    /**
     * Rebuilds the objective as an expression: the constant ObjCon plus one linear term per
     * variable with its Obj coefficient, zeros included. When getq reports quadratic nonzeros, a
     * second call fetches their row, column and value arrays, and an MDOQuadExpr built on the
     * linear part is returned instead of the MDOLinExpr.
     */
    public MDOExpr getObjective() throws MDOException {
        int numVars = get(MDO.IntAttr.NumVars);
        double objCon = get(MDO.DoubleAttr.ObjCon);
        double obj[] = new double[numVars];
        int qnz[] = new int[1];

        // This first getq call has null arrays, so it only yields the quadratic nonzero count in
        // qnz[0].
        int error = MindoptJNI.getq(this.model, qnz, null, null, null);
        if (error != 0)
            throw new MDOException(MindoptJNI.explainerror(error), error);

        MDOLinExpr linExpr = new MDOLinExpr();
        linExpr.addConstant(objCon);

        // Skipped for a model without variables, so the attribute list call is never made with
        // length 0.
        if (numVars > 0) {
            error = MindoptJNI.getdblattrlist(this.model, MDO.DoubleAttr.Obj.toString(),
                    0, numVars, null, obj);
            if (error != 0)
                throw new MDOException(MindoptJNI.explainerror(error), error);
            for (int j = 0; j < numVars; j++)
                linExpr.addTerm(obj[j], getVar(j));
        }
        // Without quadratic terms, the linear expression is the whole objective. Example: ObjCon 1
        // and Obj [2, 0] give 1 + 2 x0 + 0 x1.
        if (qnz[0] <= 0)
            return linExpr;

        int[] qRow = new int[qnz[0]];
        int[] qCol = new int[qnz[0]];
        double[] qVal = new double[qnz[0]];

        error = MindoptJNI.getq(this.model, qnz, qRow, qCol, qVal);
        if (error != 0)
            throw new MDOException(MindoptJNI.explainerror(error), error);

        // The quadratic expression starts from the linear part, so the constant and linear terms
        // are kept.
        MDOQuadExpr quadExpr = new MDOQuadExpr(linExpr);
        for (int k = 0; k < qnz[0]; k++) {
            int i = qRow[k];
            int j = qCol[k];
            quadExpr.addTerm(qVal[k], getVar(i), getVar(j));
        }

        return quadExpr;
    }

    /**
     * Replaces the whole objective. Quadratic terms are deleted first, then ObjCon and the full
     * Obj vector are written, so variables absent from expr get coefficient 0. Repeated variables
     * are summed: 2x + 3x + 1 writes Obj[x] = 5 and ObjCon = 1. Quadratic pairs are then added, or
     * PSD terms are stored, and a sense of 0 leaves ModelSense unchanged.
     */
    public void setObjective(MDOExpr expr, int sense) throws MDOException {
        int error = MindoptJNI.delq(this.model);
        if (error != 0)
            throw new MDOException(MindoptJNI.explainerror(error), error);

        int numVars = get(MDO.IntAttr.NumVars);
        double obj[] = new double[numVars];
        Arrays.fill(obj, 0.0);

        // Any expression that is neither linear nor quadratic is cast to MDOPsdExpr. Its linear
        // part then supplies ObjCon and Obj.
        MDOLinExpr linExpr;
        if (expr instanceof MDOLinExpr)
            linExpr = (MDOLinExpr)expr;
        else if (expr instanceof MDOQuadExpr)
            linExpr = ((MDOQuadExpr)expr).getLinExpr();
        else
            linExpr = ((MDOPsdExpr)expr).getLinExpr();

        double[] objCon = new double[]{linExpr.getConstant()};
        error = MindoptJNI.setdblattrlist(this.model, MDO.DoubleAttr.ObjCon.toString(),
                -1, -1, null, objCon);
        if (error != 0)
            throw new MDOException(MindoptJNI.explainerror(error), error);

        // Summing into obj merges a variable that appears more than once in the expression.
        for (int j = 0; j < linExpr.size(); j++) {
            int index = linExpr.getVar(j).index();
            obj[index] += linExpr.getCoeff(j);
        }

        error = MindoptJNI.setdblattrlist(this.model, MDO.DoubleAttr.Obj.toString(),
                0, numVars, null, obj);
        if (error != 0)
            throw new MDOException(MindoptJNI.explainerror(error), error);

        // Quadratic pairs are sent one per native call, reusing the same one-element arrays each
        // time.
        if (expr instanceof MDOQuadExpr) {
            int[] qRow = new int[1];
            int[] qCol = new int[1];
            double[] qVal = new double[1];
            MDOQuadExpr quadExpr = (MDOQuadExpr)expr;
            for (int k = 0; k < quadExpr.size(); k++) {
                qRow[0] = quadExpr.getVar1(k).index();
                qCol[0] = quadExpr.getVar2(k).index();
                qVal[0] = quadExpr.getCoeff(k);
                error = MindoptJNI.addqpterms(this.model, 1, qRow, qCol, qVal);
                if (error != 0)
                    throw new MDOException(MindoptJNI.explainerror(error), error);
            }
        } else if (expr instanceof MDOPsdExpr) {
            // combine rewrites pexpr's own lists in place: duplicate PSD variables become one
            // entry whose coefficient matrices are added, sorted by variable index. Each
            // variable's PsdObj is then set from its merged matrix.
            MDOPsdExpr pexpr = (MDOPsdExpr)expr;
            combine(pexpr.coeffs, pexpr.vars);
            for (int i = 0; i < pexpr.coeffs.size(); i++)
                pexpr.vars.get(i).set(MDO.MatAttr.PsdObj, pexpr.coeffs.get(i));
        }

        if (sense != 0)
            set(MDO.IntAttr.ModelSense, sense);
    }

    /**
     * Sets objective number index of a multi-objective model from a linear expression. Terms are
     * passed as given, without merging repeated variables, together with priority, weight,
     * tolerances, name and the constant.
     */
    public void setObjectiveN(MDOLinExpr expr, int index, int priority, double weight,
                              double abstol, double reltol, String name) throws MDOException {
        int[] vars = new int[expr.size()];
        double[] coeffs = new double[expr.size()];
        for (int i = 0; i < expr.size(); i++) {
            vars[i] = expr.getVar(i).index();
            coeffs[i] = expr.getCoeff(i);
        }
        int error = MindoptJNI.setobjectiven(this.model, index, priority, weight, abstol,
                reltol, name, expr.getConstant(), expr.size(), vars, coeffs);
        if (error != 0)
            throw new MDOException(MindoptJNI.explainerror(error), error);
    }

    /**
     * Stores the callback, releases any previous gf object, then registers the callback with the
     * native model. The callback field is updated even when registration then fails.
     */
    public void setCallback(MDOCallback callback) throws MDOException {
        this.callback = callback;
        if (this.gf != null)
            MindoptJNI.deletegf(this.gf);
        int err = MindoptJNI.setcallbackfunc(this, this.model, callback);
        if (err != 0)
            throw new MDOException(MindoptJNI.explainerror(err), err);
    }

    public void optimize() throws MDOException {
        int error = MindoptJNI.optimize(this.model);
        if (error != 0)
            throw new MDOException(MindoptJNI.explainerror(error), error);
    }

    public void computeIIS() throws MDOException {
        int error = MindoptJNI.computeIIS(this.model);
        if (error != 0)
            throw new MDOException(MindoptJNI.explainerror(error), error);
    }

    /**
     * Builds full-length penalty arrays covering every variable bound and every row, with
     * MDO.INFINITY for anything not listed. The given penalties are then written at each listed
     * object's index; with 3 variables, vars = [x2] and lbpen = [5], lbp becomes [INF, INF, 5].
     * The native result is returned only when minrelax is true; otherwise the method returns 0.0.
     */
    public double feasRelax(int relaxobjtype, boolean minrelax, MDOVar[] vars, double[] lbpen,
                          double[] ubpen, MDOConstr[] constrs, double[] rhspen) throws MDOException {
        int numcols = get(MDO.IntAttr.NumVars);
        int numrows = get(MDO.IntAttr.NumConstrs);
        double lbp[] = new double[numcols];
        double ubp[] = new double[numcols];
        double rhsp[] = new double[numrows];
        Arrays.fill(lbp, MDO.INFINITY);
        Arrays.fill(ubp, MDO.INFINITY);
        Arrays.fill(rhsp, MDO.INFINITY);
        // lbpen and ubpen are read at the same positions as vars, so both need at least
        // vars.length entries. rhspen must likewise cover constrs.
        for (int i = 0; i < vars.length; i++) {
            lbp[vars[i].index()] = lbpen[i];
            ubp[vars[i].index()] = ubpen[i];
        }
        for (int i = 0; i < constrs.length; i++)
            rhsp[constrs[i].index()] = rhspen[i];
        double[] obj = new double[1];
        int error = MindoptJNI.feasrelax(this.model, relaxobjtype, minrelax ? 1 : 0,
                lbp, ubp, rhsp, obj);
        if (error != 0)
            throw new MDOException(MindoptJNI.explainerror(error), error);
        return minrelax ? obj[0] : 0.0;
    }

    /**
     * Relaxes all variable bounds and/or all rows with unit penalty, using one array of 1.0 and
     * one of MDO.INFINITY. Each array is sized for the larger of the variable and row counts, so
     * the same array fits either use. Example: with 4 variables, 2 rows, vrelax true and crelax
     * false, the 1.0 array goes to both bound arguments and the INFINITY array to the rows.
     */
    public double feasRelax(int relaxobjtype, boolean minrelax, boolean vrelax,
                            boolean crelax) throws MDOException {
        int numcols = get(MDO.IntAttr.NumVars);
        int numrows = get(MDO.IntAttr.NumConstrs);
        double yes[] = new double[Math.max(numcols, numrows)];
        double no[] = new double[yes.length];
        Arrays.fill(yes, 1.0);
        Arrays.fill(no, MDO.INFINITY);
        double obj[] = new double[1];
        int error = MindoptJNI.feasrelax(this.model, relaxobjtype, minrelax ? 1 : 0,
                vrelax ? yes : no, vrelax ? yes : no, crelax ? yes : no, obj);
        if (error != 0)
            throw new MDOException(MindoptJNI.explainerror(error), error);
        return minrelax ? obj[0] : 0.0;
    }

    /**
     * Passes 0 as clearAll. reset(int) hands the caller's value to the native reset unchanged.
     */
    public void reset() throws MDOException {
        reset(0);
    }

    public void reset(int clearAll) throws MDOException {
        int error = MindoptJNI.reset(this.model, clearAll);
        if (error != 0)
            throw new MDOException(MindoptJNI.explainerror(error), error);
    }

    /**
     * Adds one variable with no constraint coefficients by wrapping each argument in a one-element
     * array. A null name sends no name array at all.
     */
    public MDOVar addVar(double lb, double ub, double obj, char type, String name) throws MDOException {
        double[] lbs = new double[]{lb};
        double[] ubs = new double[]{ub};
        double[] objs = new double[]{obj};
        char[] vtype = new char[]{type};
        String[] names = name == null ? null : new String[]{name};
        return addVars(lbs, ubs, objs, vtype, names)[0];
    }

    /**
     * Turns parallel constraint and coefficient arrays into a column. With no constraints the
     * column stays null, and the call falls back to the plain single-variable path.
     */
    public MDOVar addVar(double lb, double ub, double obj, char type,
                         MDOConstr[] constrs, double[] coeffs, String name) throws MDOException {
        MDOColumn col = null;
        if (constrs != null && constrs.length > 0) {
            col = new MDOColumn();
            col.addTerms(coeffs, constrs);
        }
        return addVar(lb, ub, obj, type, col, name);
    }

    /**
     * A null or empty column is routed to the overload without columns, so addVars receives cols
     * only when there are nonzeros.
     */
    public MDOVar addVar(double lb, double ub, double obj, char type,
                         MDOColumn col, String name) throws MDOException {
        if (col == null || col.size() == 0)
            return addVar(lb, ub, obj, type, name);
        double[] lbs = new double[]{lb};
        double[] ubs = new double[]{ub};
        double[] objs = new double[]{obj};
        char[] vtype = new char[]{type};
        MDOColumn[] cols = new MDOColumn[]{col};
        String[] names = name == null ? null : new String[]{name};
        return addVars(lbs, ubs, objs, vtype, names, cols)[0];
    }

    /**
     * Adds count variables of one type, with only the type array given. A count of 0 or less
     * returns null without calling the native model.
     */
    public MDOVar[] addVars(int count, char type) throws MDOException {
        if (count <= 0)
            return null;
        char[] vtype = new char[count];
        for (int i = 0; i < count; i++)
            vtype[i] = type;
        return addVars(null, null, null, vtype, null, null);
    }

    public MDOVar[] addVars(double[] lb, double[] ub, double[] obj,
                            char[] type, String[] names) throws MDOException {
        return addVars(lb, ub, obj, type, names, null);
    }

    /**
     * Adds the slice start..start+len-1 of each non-null array, and each given array must reach
     * start+len. Example: start 2 and len 3 need length 5 or more, else INVALID_ARG. A len of 0 or
     * less returns null before any check.
     */
    public MDOVar[] addVars(double[] lb, double[] ub, double[] obj, char[] type,
                          String[] names, int start, int len) throws MDOException {
        if (len <= 0)
            return null;
        int last = start + len;
        if (start < 0 || (lb != null && lb.length < last) || (ub != null && ub.length < last) ||
                (obj != null && obj.length < last) || (type != null && type.length < last) ||
                (names != null && names.length < last))
            throw MDOException.INVALID_ARG;
        double[] lbs = lb == null ? null : Arrays.copyOfRange(lb, start, start + len);
        double[] ubs = ub == null ? null : Arrays.copyOfRange(ub, start, start + len);
        double[] objs = obj == null ? null : Arrays.copyOfRange(obj, start, start + len);
        char[] vtype = type == null ? null : Arrays.copyOfRange(type, start, start + len);
        String[] vnames = names == null ? null : Arrays.copyOfRange(names, start, start + len);
        return addVars(lbs, ubs, objs, vtype, vnames);
    }

    /**
     * Main variable builder. The number of new variables is the length of the shortest non-null
     * array: lb of length 3 and names of length 2 add 2 variables. Column nonzeros are packed in
     * compressed form, where beg[i] is the offset in ind and val at which column i starts.
     */
    public MDOVar[] addVars(double[] lb, double[] ub, double[] obj, char[] type,
                            String[] names, MDOColumn[] cols) throws MDOException {
        if (this.model == 0)
            throw MDOException.MODEL_NOT_LOADED;
        // At least one array is needed to know how many variables to add.
        if (lb == null && ub == null && obj == null &&
            type == null && names == null && cols == null)
            throw MDOException.INVALID_ARG;
        int numVars = Integer.MAX_VALUE;
        Object[] args = new Object[] {lb, ub, obj, type, names, cols};
        for (int i = 0; i < args.length; i++) {
            if (args[i] != null)
                numVars = Math.min(numVars, Array.getLength(args[i]));
        }
        // maxNzs is an upper bound. Merged duplicates and dropped rows can leave the final nzs
        // smaller.
        int maxNzs = 0;
        if (cols != null) {
            for (int i = 0; i < cols.length; i++)
                maxNzs += cols[i].size();
        }
        int[] beg = new int[numVars];
        int[] ind = new int[maxNzs];
        double[] val = new double[maxNzs];
        // Per-column scratch map keyed by constraint index, so entries come out sorted and
        // repeated constraints are summed. Example: terms (c2, 1.0), (c0, 2.0), (c2, 0.5) yield
        // ind [0, 2] and val [2.0, 1.5].
        TreeMap<Integer, Double> rowNz = new TreeMap<Integer, Double>();
        int nzs = 0;
        if (cols != null) {
            for (int i = 0; i < cols.length; i++) {
                beg[i] = nzs;
                for (int j = 0; j < cols[i].size(); j++) {
                    int index = cols[i].getConstr(j).index();
                    double coeff = cols[i].getCoeff(j);
                    if (rowNz.containsKey(index))
                        rowNz.put(index, rowNz.get(index) + coeff);
                    else
                        rowNz.put(index, coeff);
                }
                // A constraint index outside the current list is written into ind, but nzs is not
                // advanced, so the next entry overwrites it and that term is left out.
                for (Map.Entry<Integer, Double> entry : rowNz.entrySet()) {
                    ind[nzs] = entry.getKey();
                    if (ind[nzs] >= 0 && ind[nzs] < this.constrs.size())
                        val[nzs++] = entry.getValue();
                }
                // Cleared so the next column starts with no carried-over terms.
                rowNz.clear();
            }
        }
        // Wrappers are appended only after this call succeeds, so a native error adds no wrappers.
        int error = MindoptJNI.addvars(this.model, numVars, nzs, beg, ind, val, obj, lb, ub, type, names);
        if (error != 0)
            throw new MDOException(MindoptJNI.explainerror(error), error);

        // New wrappers take indices continuing from the current list size, in the order the
        // variables were passed.
        MDOVar[] vars = new MDOVar[numVars];
        for (int i = 0; i < numVars; i++)
            vars[i] = addVar();
        return vars;
    }

    /**
     * Adds a PSD variable of the given dimension with no objective matrix, then appends its
     * wrapper.
     */
    public MDOPsdVar addPsdVar(int dim, String name) throws MDOException {
        int error = MindoptJNI.addpsdvar(this.model, dim, null, null, name);
        if (error != 0)
            throw new MDOException(MindoptJNI.explainerror(error), error);

        return addPsdVar();
    }

    /**
     * Adds a PSD variable whose objective matrix is obj. Only square matrices are accepted, and
     * the matrix's nonzero positions and values are copied into flat arrays for the native call.
     */
    public MDOPsdVar addPsdVar(MDOMatrix obj, String name) throws MDOException {
        if (obj.rows() != obj.cols())
            throw MDOException.INVALID_ARG;

        int[] ind = new int[obj.nzs()];
        double[] val = new double[obj.nzs()];
        for (int i = 0; i < obj.nzs(); i++) {
            ind[i] = obj.index(i);
            val[i] = obj.data(i);
        }

        int error = MindoptJNI.addpsdvar(this.model, obj.rows(), ind, val, name);
        if (error != 0)
            throw new MDOException(MindoptJNI.explainerror(error), error);

        return addPsdVar();
    }

    /**
     * Adds one SOS set: the member variables become an index array, and the single set begins at
     * offset 0. weights must have the same length as vars, else INVALID_ARG.
     */
    public MDOSOS addSOS(MDOVar[] vars, double[] weights, int type) throws MDOException {
        int nummembers = vars.length;
        int[] ind = new int[vars.length];
        for (int i = 0; i < vars.length; i++)
            ind[i] = vars[i].index();
        if (vars.length != weights.length)
            throw MDOException.INVALID_ARG;

        int[] types = new int[]{type}, begs = new int[]{0};

        int error = MindoptJNI.addsos(this.model, 1, nummembers, types, begs, ind, weights);
        if (error != 0)
            throw new MDOException(MindoptJNI.explainerror(error), error);

        return addSOS();
    }

    /**
     * Adds an indicator constraint: when binvar takes binval, expr sense rhs must hold. The
     * expression's lists are copied before merging, so the caller's expr is not rewritten. The
     * constant moves to the right side, so x + 2 <= 5 is sent as x <= 3, and a null name is sent
     * as the empty string.
     */
    public MDOGenConstr addGenConstrIndicator(MDOVar binvar, int binval, MDOLinExpr expr,
                                              char sense, double rhs, String name) throws MDOException {
        if (this.model == 0)
            throw MDOException.MODEL_NOT_LOADED;
        if (expr == null)
            throw MDOException.INVALID_ARG;
        name = name == null ? "" : name;
        List<MDOVar> vars = new ArrayList<MDOVar>(expr.vars);
        List<Double> coeffs = new ArrayList<Double>(expr.coeffs);
        combine(coeffs, vars);
        int[] vararr = new int[vars.size()];
        double[] coeffarr = new double[vars.size()];
        for (int i = 0; i < vars.size(); i++) {
            vararr[i] = vars.get(i).index();
            coeffarr[i] = coeffs.get(i);
        }
        int error = MindoptJNI.addgenconstrIndicator(this.model, name, binvar.index(),
                binval, vars.size(), vararr, coeffarr, sense, rhs - expr.getConstant());
        if (error != 0)
            throw new MDOException(MindoptJNI.explainerror(error), error);

        return addGenConstr();
    }

    /**
     * Each comparison overload moves everything to one side as lhs - rhs and compares that against
     * 0 through the linear addConstr. A copy of lhsExpr is made, so the caller's expression is
     * unchanged.
     */
    public MDOConstr addConstr(MDOLinExpr lhsExpr, char sense, MDOLinExpr rhsExpr,
                               String name) throws MDOException {
        MDOLinExpr ex = new MDOLinExpr(lhsExpr);
        ex.multAdd(-1.0, rhsExpr);
        return addConstr(ex, sense, 0.0, name);
    }

    public MDOConstr addConstr(MDOLinExpr lhsExpr, char sense, MDOVar rhsVar,
                               String name) throws MDOException {
        MDOLinExpr ex = new MDOLinExpr(lhsExpr);
        ex.addTerm(-1.0, rhsVar);
        return addConstr(ex, sense, 0.0, name);
    }

    public MDOConstr addConstr(MDOVar lhsVar, char sense, MDOLinExpr rhsExpr,
                               String name) throws MDOException {
        MDOLinExpr ex = new MDOLinExpr();
        ex.addTerm(1.0, lhsVar);
        ex.multAdd(-1.0, rhsExpr);
        return addConstr(ex, sense, 0.0, name);
    }

    public MDOConstr addConstr(MDOVar lhsVar, char sense, MDOVar rhsVar,
                               String name) throws MDOException {
        MDOLinExpr ex = new MDOLinExpr();
        ex.addTerm(1.0, lhsVar);
        ex.addTerm(-1.0, rhsVar);
        return addConstr(ex, sense, 0.0, name);
    }

    public MDOConstr addConstr(MDOVar lhsVar, char sense, double rhs,
                               String name) throws MDOException {
        MDOLinExpr ex = new MDOLinExpr();
        ex.addTerm(1.0, lhsVar);
        return addConstr(ex, sense, rhs, name);
    }

    /**
     * lhs sense x is rewritten as -x sense -lhs, keeping the same sense. Example: 3 <= x becomes
     * -x <= -3, which holds exactly when x >= 3.
     */
    public MDOConstr addConstr(double lhs, char sense, MDOVar rhsVar,
                               String name) throws MDOException {
        MDOLinExpr ex = new MDOLinExpr();
        ex.addTerm(-1.0, rhsVar);
        return addConstr(ex, sense, -lhs, name);
    }

    /**
     * Same rewrite for an expression on the right: lhs sense e becomes -e sense -lhs.
     */
    public MDOConstr addConstr(double lhs, char sense, MDOLinExpr rhsExpr,
                               String name) throws MDOException {
        MDOLinExpr ex = new MDOLinExpr();
        ex.multAdd(-1.0, rhsExpr);
        return addConstr(ex, sense, -lhs, name);
    }

    /**
     * Maps the sense to a range: '<' gives [-INFINITY, rhs], '>' gives [rhs, INFINITY] and '='
     * gives [rhs, rhs]. Any other character is INVALID_ARG.
     */
    public MDOConstr addConstr(MDOLinExpr lhsExpr, char sense, double rhs,
                               String name) throws MDOException {
        if (sense == '<')
            return addRange(lhsExpr, -MDO.INFINITY, rhs, name);
        else if (sense == '>')
            return addRange(lhsExpr, rhs, MDO.INFINITY, name);
        else if (sense == '=')
            return addRange(lhsExpr, rhs, rhs, name);
        else
            throw MDOException.INVALID_ARG;
    }

    /**
     * Single range constraint routed through addRanges with one-element arrays. The expression's
     * constant is removed from the bounds there.
     */
    public MDOConstr addRange(MDOLinExpr expr, double lower, double upper,
                              String name) throws MDOException {
        MDOLinExpr[] exprs = new MDOLinExpr[]{expr};
        double[] lower_ = new double[]{lower};
        double[] upper_ = new double[]{upper};
        String[] names = name == null ? null : new String[]{name};
        return addRanges(exprs, lower_, upper_, names)[0];
    }

    /**
     * Adds count rows with no terms. rhs is all zero and senses is null, which addConstrs treats
     * as '<', so each row gets bounds [-INFINITY, 0].
     */
    public MDOConstr[] addConstrs(int count) throws MDOException {
        if (count <= 0)
            return null;
        double[] rhs = new double[count];
        for (int i = 0; i < count; i++)
            rhs[i] = 0.0;
        return addConstrs(null, null, rhs, null);
    }

    /**
     * Uses the whole rhs array. rhss is required because its length fixes the count.
     */
    public MDOConstr[] addConstrs(MDOLinExpr[] lhsExprs, char[] senses, double[] rhss,
                                  String[] names) throws MDOException {
        if (rhss == null)
            throw MDOException.INVALID_ARG;
        return addConstrs(lhsExprs, senses, rhss, names, 0, rhss.length);
    }

    /**
     * Converts the senses and right-hand sides of the slice into lower and upper bound arrays for
     * addRanges. Every non-null array must reach start+len. A null senses array means every row is
     * '<', and any sense other than '<' or '>' is treated as equality; sense '>' with rhs 4 gives
     * lower 4 and upper INFINITY.
     */
    public MDOConstr[] addConstrs(MDOLinExpr[] lhsExprs, char[] senses, double[] rhss,
                                  String[] names, int start, int len) throws MDOException {
        if (rhss == null)
            throw MDOException.INVALID_ARG;
        int minLen = Integer.MAX_VALUE;
        Object[] args = new Object[] {lhsExprs, senses, rhss, names};
        for (int i = 0; i < args.length; i++) {
            if (args[i] != null)
                minLen = Math.min(minLen, Array.getLength(args[i]));
        }
        // The bounds check runs before the len <= 0 test, so a bad start is reported even for an
        // empty slice.
        if (start < 0 || minLen < start + len)
            throw MDOException.INVALID_ARG;
        if (len <= 0)
            return null;
        MDOLinExpr[] e = lhsExprs;
        double[] l = new double[len];
        double[] r = new double[len];
        String[] n = names;
        // Expressions and names are sliced only when the slice differs from the whole array. l and
        // r are always new, so addRanges shifting them never touches the caller's rhss.
        if (start > 0 || (e != null && e.length > len) || (n != null && n.length > len)) {
            e = e == null ? null : Arrays.copyOfRange(e, start, start + len);
            n = n == null ? null : Arrays.copyOfRange(n, start, start + len);
        }
        for (int i = 0; i < len; i++) {
            if (senses == null || senses[start + i] == '<') {
                l[i] = -MDO.INFINITY;
                r[i] = rhss[start + i];
            } else if (senses[start + i] == '>') {
                l[i] = rhss[start + i];
                r[i] = MDO.INFINITY;
            } else {
                l[i] = r[i] = rhss[start + i];
            }
        }
        return addRanges(e, l, r, n);
    }

    /**
     * A single variable on the right is wrapped as 1.0 * var and handled by the overload with a
     * linear right side.
     */
    public MDOQConstr addQConstr(MDOQuadExpr lhsExpr, char sense, MDOVar var,
                                String name) throws MDOException {
        MDOLinExpr lin = new MDOLinExpr();
        lin.addTerm(1.0, var);
        return addQConstr(lhsExpr, sense, lin, name);
    }

    /**
     * Main quadratic builder. It forms lhs - rhs, merges repeated linear terms by variable index
     * and repeated quadratic terms by unordered index pair, then sends sorted arrays with the
     * constant moved to the right side. Example: x*x + 3 <= 7 is sent as x*x <= 4.
     */
    public MDOQConstr addQConstr(MDOQuadExpr lhsExpr, char sense, MDOLinExpr rhsExpr,
                                String name) throws MDOException {
        if (this.model == 0)
            throw MDOException.MODEL_NOT_LOADED;
        MDOQuadExpr quad = new MDOQuadExpr(lhsExpr);
        quad.multAdd(-1.0, rhsExpr);
        Map<Integer, Double> lterms = new TreeMap<Integer, Double>();
        Map<Long, Double> qterms = new TreeMap<Long, Double>();
        MDOLinExpr lin = quad.getLinExpr();
        for (int i = 0; i < lin.size(); i++) {
            double coeff = lin.getCoeff(i);
            MDOVar var = lin.getVar(i);
            double current = 0.0;
            if (lterms.containsKey(var.index()))
                current = lterms.get(var.index());
            lterms.put(var.index(), current + coeff);
        }
        // Swapping makes v1 <= v2, so (x2, x5) and (x5, x2) land on the same key and their
        // coefficients are summed.
        for (int i = 0; i < quad.size(); i++) {
            int v1 = quad.getVar1(i).index();
            int v2 = quad.getVar2(i).index();
            double coeff = quad.getCoeff(i);
            if (v1 > v2) {
                int t = v1;
                v1 = v2;
                v2 = t;
            }
            // Pack the ordered index pair into one key: high word v1, low word v2
            long key = v1;
            // Example: v1 = 2 and v2 = 5 give key 2 * 2^32 + 5, and the TreeMap then orders pairs
            // by v1, then by v2.
            key <<= 32;
            key += v2;
            double current = 0.0;
            if (qterms.containsKey(key))
                current = qterms.get(key);
            qterms.put(key, current + coeff);
        }
        int[] lind = new int[lterms.size()];
        double[] lval = new double[lterms.size()];
        int[] qrow = new int[qterms.size()];
        int[] qcol = new int[qterms.size()];
        double[] qval = new double[qterms.size()];
        int p = 0;
        for (Map.Entry<Integer, Double> entry : lterms.entrySet()) {
            lind[p] = entry.getKey();
            lval[p++] = entry.getValue();
        }
        p = 0;
        for (Map.Entry<Long, Double> entry : qterms.entrySet()) {
            // The high word decodes back to v1. The int cast keeps the low 32 bits, which hold v2.
            qrow[p] = (int)(entry.getKey() >> 32);
            qcol[p] = (int)(entry.getKey() & 0xffffffff);
            qval[p++] = entry.getValue();
        }
        // The constant of lhs - rhs crosses to the right side as its negation.
        int error = MindoptJNI.addqconstr(this.model, lterms.size(), lind, lval,
                qterms.size(), qrow, qcol, qval, sense, -lin.getConstant(), name);
        if (error != 0)
            throw new MDOException(MindoptJNI.explainerror(error), error);
        // Appends wrappers at the next position of all three constraint lists and returns the
        // quadratic one.
        return addQConstr();
    }

    /**
     * A constant right side becomes a linear expression holding only that constant.
     */
    public MDOQConstr addQConstr(MDOQuadExpr lhsExpr, char sense, double rhs,
                                 String name) throws MDOException {
        MDOLinExpr lin = new MDOLinExpr();
        lin.addConstant(rhs);
        return addQConstr(lhsExpr, sense, lin, name);
    }

    /**
     * Quadratic right side: lhs - rhs is built here and compared against an empty expression, so
     * the sense applies to the difference.
     */
    public MDOQConstr addQConstr(MDOLinExpr lhsExpr, char sense, MDOQuadExpr rhsExpr,
                                 String name) throws MDOException {
        MDOQuadExpr quad = new MDOQuadExpr(lhsExpr);
        quad.multAdd(-1.0, rhsExpr);
        return addQConstr(quad, sense, new MDOLinExpr(), name);
    }

    public MDOQConstr addQConstr(MDOVar var, char sense, MDOQuadExpr rhsExpr,
                                 String name) throws MDOException {
        MDOLinExpr lin = new MDOLinExpr();
        lin.addTerm(1.0, var);
        MDOQuadExpr quad = new MDOQuadExpr(lin);
        quad.multAdd(-1.0, rhsExpr);
        return addQConstr(quad, sense, new MDOLinExpr(), name);
    }

    /**
     * A constant left side is put into an empty quadratic expression before rhs is subtracted,
     * following the same pattern.
     */
    public MDOQConstr addQConstr(double lhs, char sense, MDOQuadExpr rhsExpr,
                                 String name) throws MDOException {
        MDOQuadExpr quad = new MDOQuadExpr();
        quad.addConstant(lhs);
        quad.multAdd(-1.0, rhsExpr);
        return addQConstr(quad, sense, new MDOLinExpr(), name);
    }

    /**
     * Adds two coefficients of the same kind: two Doubles, or two MDOMatrix objects of equal shape
     * (otherwise INVALID_ARG). For matrices, each one's nonzeros go into a TreeMap by position
     * index, and the two sorted lists are merged. Example: {0:1, 4:2} plus {4:3, 7:1} gives {0:1,
     * 4:5, 7:1}.
     */
    @SuppressWarnings("unchecked")
    private Object add(Object a, Object b) throws MDOException {
        if (a instanceof Double) {
            double da = (Double)a, db = (Double)b;
            return da + db;
        } else {
            MDOMatrix ma = (MDOMatrix)a, mb = (MDOMatrix)b;
            if (ma.rows() != mb.rows() || ma.cols() != mb.cols())
                throw MDOException.INVALID_ARG;
            Map<Integer, Double> entries0 = new TreeMap<Integer, Double>();
            Map<Integer, Double> entries1 = new TreeMap<Integer, Double>();
            // Within one matrix, a repeated position keeps the last value put.
            for (int i = 0; i < ma.nzs(); i++)
                entries0.put(ma.index(i), ma.data(i));
            for (int i = 0; i < mb.nzs(); i++)
                entries1.put(mb.index(i), mb.data(i));
            Iterator<Map.Entry<Integer, Double>> iter0 = entries0.entrySet().iterator();
            Iterator<Map.Entry<Integer, Double>> iter1 = entries1.entrySet().iterator();
            List<Integer> indices = new ArrayList<Integer>();
            List<Double> values = new ArrayList<Double>();
            // Merge the two sorted entry lists, advancing only the side that was consumed
            Map.Entry<Integer, Double> e0 = iter0.hasNext() ? iter0.next() : null;
            Map.Entry<Integer, Double> e1 = iter1.hasNext() ? iter1.next() : null;
            // Each pass emits the smaller key, or the sum when both keys are equal, so the output
            // stays sorted with no repeated position.
            while (true) {
                if (e0 == null && e1 == null)
                    break;
                if (e0 == null) {
                    indices.add(e1.getKey());
                    values.add(e1.getValue());
                    e1 = iter1.hasNext() ? iter1.next() : null;
                } else if (e1 == null) {
                    indices.add(e0.getKey());
                    values.add(e0.getValue());
                    e0 = iter0.hasNext() ? iter0.next() : null;
                } else if (e0.getKey() < e1.getKey()) {
                    indices.add(e0.getKey());
                    values.add(e0.getValue());
                    e0 = iter0.hasNext() ? iter0.next() : null;
                } else if (e0.getKey() > e1.getKey()) {
                    indices.add(e1.getKey());
                    values.add(e1.getValue());
                    e1 = iter1.hasNext() ? iter1.next() : null;
                } else {
                    indices.add(e0.getKey());
                    values.add(e0.getValue() + e1.getValue());
                    e0 = iter0.hasNext() ? iter0.next() : null;
                    e1 = iter1.hasNext() ? iter1.next() : null;
                }
            }
            int[] ind = new int[indices.size()];
            double[] val = new double[values.size()];
            for (int i = 0; i < ind.length; i++) {
                ind[i] = indices.get(i);
                val[i] = values.get(i);
            }
            return MDOMatrix.coo(ma.rows(), mb.rows(), ind, val);
        }
    }

    /**
     * Merges repeated objects in parallel coefficient and object lists, in place. Coefficients are
     * summed by index() through add, and the lists are refilled in ascending index order. Example:
     * coeffs [2, 3, 1] over [x4, x1, x4] become [3, 3] over [x1, x4]. Lists of different lengths
     * are INVALID_ARG.
     */
    private <T, V extends MDO.Indexed> void combine(List<T> coeff, List<V> vars) throws MDOException {
        if (coeff.size() != vars.size())
            throw MDOException.INVALID_ARG;
        Map<Integer, Object> coeffs = new TreeMap<Integer, Object>();
        // For each index, the last object seen is kept to stand for that index in the refilled
        // list.
        Map<Integer, MDO.Indexed> indexed = new HashMap<Integer, MDO.Indexed>();
        for (int i = 0; i < coeff.size(); i++) {
            indexed.put(vars.get(i).index(), vars.get(i));
            Object current = coeffs.get(vars.get(i).index());
            if (current == null)
                coeffs.put(vars.get(i).index(), coeff.get(i));
            else
                coeffs.put(vars.get(i).index(), add(current, coeff.get(i)));
        }
        // The caller's lists are emptied and refilled, so every expression passed here is
        // rewritten in merged form.
        coeff.clear();
        vars.clear();
        for (Map.Entry<Integer, Object> entry : coeffs.entrySet()) {
            coeff.add((T)entry.getValue());
            vars.add((V)indexed.get(entry.getKey()));
        }
    }

    /**
     * Adds one range row per entry, the count being the shortest non-null array. Each expression
     * is merged in place with combine, then its terms are packed at beg offsets, and terms whose
     * variable index lies outside the variable list are left out. Finite bounds are shifted by the
     * expression's constant, writing into the caller's lower and upper arrays: x + 2 in [1, 5] is
     * sent as x in [-1, 3].
     */
    public MDOConstr[] addRanges(MDOLinExpr[] exprs, double[] lower, double[] upper,
                                String[] names) throws MDOException {
        if (this.model == 0)
            throw MDOException.MODEL_NOT_LOADED;

        int numConstrs = Integer.MAX_VALUE;
        Object[] args = new Object[] {exprs, lower, upper, names};
        for (int i = 0; i < args.length; i++) {
            if (args[i] != null)
                numConstrs = Math.min(numConstrs, Array.getLength(args[i]));
        }

        int maxNzs = 0;
        if (exprs != null) {
            for (int i = 0; i < exprs.length; i++)
                maxNzs += exprs[i].size();
        }

        int[] beg = new int[exprs == null ? 0 : exprs.length];
        int[] ind = new int[maxNzs];
        double[] val = new double[maxNzs];
        int nzs = 0;
        if (exprs != null) {
            for (int i = 0; i < exprs.length; i++) {
                beg[i] = nzs;
                combine(exprs[i].coeffs, exprs[i].vars);
                for (int j = 0; j < exprs[i].coeffs.size(); j++) {
                    ind[nzs] = exprs[i].getVar(j).index();
                    if (ind[nzs] >= 0 && ind[nzs] < this.vars.size())
                        val[nzs++] = exprs[i].coeffs.get(j);
                }
                // abs(bound) < INFINITY picks finite bounds only, so -INFINITY and INFINITY are
                // never shifted.
                if (Math.abs(lower[i]) < MDO.INFINITY)
                    lower[i] -= exprs[i].getConstant();
                if (Math.abs(upper[i]) < MDO.INFINITY)
                    upper[i] -= exprs[i].getConstant();
            }
        }

        int error = MindoptJNI.addrangeconstrs(this.model, numConstrs, nzs,
                beg, ind, val, lower, upper, names);
        if (error != 0)
            throw new MDOException(MindoptJNI.explainerror(error), error);

        // Wrappers are appended only after the native call succeeds, one per new row, each also
        // adding PSD and quadratic wrappers at its position.
        MDOConstr[] constrs = new MDOConstr[numConstrs];
        for (int i = 0; i < numConstrs; i++)
            constrs[i] = addConstr();

        return constrs;
    }

    /**
     * Same sense-to-range mapping as addConstr, applied to a PSD expression.
     */
    public MDOPsdConstr addPsdConstr(MDOPsdExpr expr, char sense, double rhs,
                                     String name) throws MDOException {
        if (sense == '<')
            return addRangePsdConstr(expr, -MDO.INFINITY, rhs, name);
        else if (sense == '>')
            return addRangePsdConstr(expr, rhs, MDO.INFINITY, name);
        else if (sense == '=')
            return addRangePsdConstr(expr, rhs, rhs, name);
        else
            throw MDOException.INVALID_ARG;
    }

    /**
     * Adds a range constraint over a PSD expression. Both the linear part and the PSD part are
     * merged in place, then each PSD variable's coefficient matrix is flattened into mind and
     * mval, with mbgn[i] marking where matrix i starts. Example: matrices with 2 and 3 nonzeros
     * give mbgn [0, 2] and 5 entries. lower above upper is INVALID_ARG, and finite bounds are
     * shifted by the linear constant.
     */
    public MDOPsdConstr addRangePsdConstr(MDOPsdExpr expr, double lower, double upper,
                                          String name) throws MDOException {
        if (expr == null || lower > upper)
            throw MDOException.INVALID_ARG;

        combine(expr.linExpr.coeffs, expr.linExpr.vars);
        combine(expr.coeffs, expr.vars);
        int[] lind = new int[expr.linExpr.coeffs.size()];
        double[] lval = new double[expr.linExpr.coeffs.size()];
        int[] psdvars = new int[expr.coeffs.size()];
        int[] mbgn = new int[expr.coeffs.size()];
        int nzs = 0;
        for (int i = 0; i < expr.coeffs.size(); i++)
            nzs += expr.coeffs.get(i).nzs();
        int[] mind = new int[nzs];
        double[] mval = new double[nzs];
        int pos = 0;
        for (int i = 0; i < expr.linExpr.size(); i++) {
            lind[i] = expr.linExpr.vars.get(i).index();
            lval[i] = expr.linExpr.coeffs.get(i);
        }
        for (int i = 0; i < expr.coeffs.size(); i++) {
            psdvars[i] = expr.vars.get(i).index();
            mbgn[i] = pos;
            for (int j = 0; j < expr.coeffs.get(i).nzs(); j++) {
                mind[pos] = expr.coeffs.get(i).index(j);
                mval[pos++] = expr.coeffs.get(i).data(j);
            }
        }
        if (Math.abs(lower) < MDO.INFINITY)
            lower -= expr.linExpr.getConstant();
        if (Math.abs(upper) < MDO.INFINITY)
            upper -= expr.linExpr.getConstant();

        int error = MindoptJNI.addrangepsdconstr(this.model, lind, lval, psdvars,
                mbgn, mind, mval, lower, upper, name);
        if (error != 0)
            throw new MDOException(MindoptJNI.explainerror(error), error);

        // The new PSD constraint wrapper shares its position with a new linear and a new quadratic
        // wrapper.
        return addPsdConstr();
    }

    /**
     * Deletes a variable natively, then drops its wrapper and renumbers every later wrapper one
     * lower. The removed wrapper's index becomes -index-1, so 3 becomes -4; it stays negative from
     * then on, and a second remove returns at once.
     */
    public void remove(MDOVar var) throws MDOException {
        if (var.index() < 0 || var.index() >= this.vars.size())
            return;
        int error = MindoptJNI.delvars(this.model, 1, new int[]{var.index()});
        if (error != 0)
            throw new MDOException(MindoptJNI.explainerror(error), error);

        this.vars.remove(var.index());
        for (int i = var.index(); i < this.vars.size(); i++)
            this.vars.get(i).setIndex(i);
        // Computed from the old index still stored in var, because the renumbering loop only
        // touches the later list entries.
        var.setIndex(-var.index() - 1);
    }

    /**
     * Same removal scheme for an SOS set: native delete, list removal, renumbering and a negative
     * index.
     */
    public void remove(MDOSOS sos) throws MDOException {
        if (sos.index() < 0 || sos.index() >= this.soss.size())
            return;
        int error = MindoptJNI.delsos(this.model, 1, new int[]{sos.index()});
        if (error != 0)
            throw new MDOException(MindoptJNI.explainerror(error), error);

        this.soss.remove(sos.index());
        for (int i = sos.index(); i < this.soss.size(); i++)
            this.soss.get(i).setIndex(i);
        sos.setIndex(-sos.index() - 1);
    }

    /**
     * Same removal scheme for a general constraint.
     */
    public void remove(MDOGenConstr genconstr) throws MDOException {
        if (genconstr.index() < 0 || genconstr.index() >= this.genconstrs.size())
            return;
        int error = MindoptJNI.delgenconstr(this.model, 1, new int[]{genconstr.index()});
        if (error != 0)
            throw new MDOException(MindoptJNI.explainerror(error), error);

        this.genconstrs.remove(genconstr.index());
        for (int i = genconstr.index(); i < this.genconstrs.size(); i++)
            this.genconstrs.get(i).setIndex(i);
        genconstr.setIndex(-genconstr.index() - 1);
    }

    /**
     * Deletes a linear row and keeps the three constraint lists parallel. The PSD and quadratic
     * wrappers at the same position are marked removed too, all three lists lose that position,
     * and the later entries of each are renumbered.
     */
    public void remove(MDOConstr constr) throws MDOException {
        if (constr.index() < 0 || constr.index() >= this.constrs.size())
            return;
        int error = MindoptJNI.delconstrs(this.model, 1, new int[]{constr.index()});
        if (error != 0)
            throw new MDOException(MindoptJNI.explainerror(error), error);

        // Marked before the list removals, while those wrappers still sit at this position.
        this.psdconstrs.get(constr.index()).setIndex(-constr.index() - 1);
        this.qconstrs.get(constr.index()).setIndex(-constr.index() - 1);
        this.constrs.remove(constr.index());
        this.psdconstrs.remove(constr.index());
        this.qconstrs.remove(constr.index());
        for (int i = constr.index(); i < this.constrs.size(); i++) {
            this.constrs.get(i).setIndex(i);
            this.psdconstrs.get(i).setIndex(i);
            this.qconstrs.get(i).setIndex(i);
        }
        constr.setIndex(-constr.index() - 1);
    }

    /**
     * Same as removing a linear row, but through the quadratic delete call. The linear and PSD
     * wrappers at the same position are marked removed.
     */
    public void remove(MDOQConstr qconstr) throws MDOException {
        if (qconstr.index() < 0 || qconstr.index() >= this.constrs.size())
            return;
        int error = MindoptJNI.delqconstrs(this.model, 1, new int[]{qconstr.index()});
        if (error != 0)
            throw new MDOException(MindoptJNI.explainerror(error), error);

        this.psdconstrs.get(qconstr.index()).setIndex(-qconstr.index() - 1);
        this.constrs.get(qconstr.index()).setIndex(-qconstr.index() - 1);
        this.constrs.remove(qconstr.index());
        this.psdconstrs.remove(qconstr.index());
        this.qconstrs.remove(qconstr.index());
        for (int i = qconstr.index(); i < this.qconstrs.size(); i++) {
            this.constrs.get(i).setIndex(i);
            this.psdconstrs.get(i).setIndex(i);
            this.qconstrs.get(i).setIndex(i);
        }
        qconstr.setIndex(-qconstr.index() - 1);
    }

    /**
     * Single-entry form of chgCoeffs. The variable index is checked here, and the row index is
     * checked in chgCoeffs.
     */
    public void chgCoeff(MDOConstr constr, MDOVar var, double value) throws MDOException {
        if (constr == null || var == null || var.index() < 0 || var.index() >= this.vars.size())
            throw MDOException.INVALID_ARG;

        chgCoeffs(new MDOConstr[]{constr}, new MDOVar[]{var}, new double[]{value});
    }

    /**
     * Changes matrix entries given as parallel arrays, using only the first n triples, where n is
     * the length of the shortest array. Every index is checked before the native call, so a bad
     * entry anywhere changes nothing. Bad rows raise INVALID_ROW_INDEX and bad columns raise
     * INVALID_COL_INDEX.
     */
    public void chgCoeffs(MDOConstr[] constrs, MDOVar[] vars, double[] values) throws MDOException {
        if (this.model == 0)
            throw MDOException.MODEL_NOT_LOADED;
        if (constrs == null || vars == null || values == null)
            throw MDOException.INVALID_ARG;

        Object[] args = new Object[] {constrs, vars, values};
        int len = Integer.MAX_VALUE;
        for (int i = 0; i < args.length; i++)
            len = Math.min(len, Array.getLength(args[i]));

        int[] cind = new int[len];
        int[] vind = new int[len];
        for (int i = 0; i < len; i++) {
            cind[i] = constrs[i].index();
            vind[i] = vars[i].index();
            if (cind[i] < 0 || cind[i] >= this.constrs.size())
                throw MDOException.INVALID_ROW_INDEX;
            if (vind[i] < 0 || vind[i] >= this.vars.size())
                throw MDOException.INVALID_COL_INDEX;
        }
        int error = MindoptJNI.chgcoeffs(this.model, len, cind, vind, values);
        if (error != 0)
            throw new MDOException(MindoptJNI.explainerror(error), error);
    }

    /**
     * Reads one matrix entry after checking that the row and column lie within the wrapper lists.
     */
    public double getCoeff(MDOConstr constr, MDOVar var) throws MDOException {
        if (this.model == 0)
            throw MDOException.MODEL_NOT_LOADED;
        if (constr == null || var == null)
            throw MDOException.INVALID_ARG;
        if (constr.index() < 0 || constr.index() >= this.constrs.size())
            throw MDOException.INVALID_ROW_INDEX;
        if (var.index() < 0 || var.index() >= this.vars.size())
            throw MDOException.INVALID_COL_INDEX;

        double[] value = new double[1];
        int error = MindoptJNI.getcoeff(this.model, constr.index(), var.index(), value);
        if (error != 0)
            throw new MDOException(MindoptJNI.explainerror(error), error);
        else
            return value[0];
    }

    /**
     * Reads a variable's column in two native calls, the first only giving the nonzero count. Each
     * returned row index is then mapped to its constraint wrapper.
     */
    public MDOColumn getCol(MDOVar var) throws MDOException {
        if (this.model == 0)
            throw MDOException.MODEL_NOT_LOADED;
        if (var == null)
            throw MDOException.INVALID_ARG;
        if (var.index() < 0 || var.index() >= this.vars.size())
            throw MDOException.INVALID_COL_INDEX;

        MDOColumn col = new MDOColumn();
        int[] numnz = new int[1];
        int error = MindoptJNI.getvars(this.model, numnz, null, null, null, var.index(), 1);
        if (error != 0)
            throw new MDOException(MindoptJNI.explainerror(error), error);
        int[] beg = new int[numnz[0]];
        int[] ind = new int[numnz[0]];
        double[] val = new double[numnz[0]];
        error = MindoptJNI.getvars(this.model, numnz, beg, ind, val, var.index(), 1);
        if (error != 0)
            throw new MDOException(MindoptJNI.explainerror(error), error);
        for (int i = 0; i < numnz[0]; i++)
            col.addTerm(val[i], this.constrs.get(ind[i]));
        return col;
    }

    /**
     * Reads a constraint's row the same two-call way, mapping column indices to variable wrappers.
     */
    public MDOLinExpr getRow(MDOConstr constr) throws MDOException {
        if (this.model == 0)
            throw MDOException.MODEL_NOT_LOADED;
        if (constr == null)
            throw MDOException.INVALID_ARG;
        if (constr.index() < 0 || constr.index() >= this.constrs.size())
            throw MDOException.INVALID_ROW_INDEX;

        MDOLinExpr row = new MDOLinExpr();
        int[] numnz = new int[1];
        int error = MindoptJNI.getconstrs(this.model, numnz, null, null, null, constr.index(), 1);
        if (error != 0)
            throw new MDOException(MindoptJNI.explainerror(error), error);
        int[] beg = new int[numnz[0]];
        int[] ind = new int[numnz[0]];
        double[] val = new double[numnz[0]];
        error = MindoptJNI.getconstrs(this.model, numnz, beg, ind, val, constr.index(), 1);
        if (error != 0)
            throw new MDOException(MindoptJNI.explainerror(error), error);
        for (int i = 0; i < numnz[0]; i++)
            row.addTerm(val[i], this.vars.get(ind[i]));
        return row;
    }

    /**
     * Reads a quadratic constraint. The first call gives the linear and quadratic nonzero counts,
     * the second fills arrays of those sizes, and terms are added through getVar, which yields
     * null for an index outside the variable list.
     */
    public MDOQuadExpr getQCRow(MDOQConstr qc) throws MDOException {
        if (this.model == 0)
            throw MDOException.MODEL_NOT_LOADED;
        if (qc == null)
            throw MDOException.INVALID_ARG;
        if (qc.index() < 0 || qc.index() >= this.constrs.size())
            throw MDOException.INVALID_ROW_INDEX;

        MDOQuadExpr quad = new MDOQuadExpr();
        int[] numlnz = new int[1];
        int[] numqnz = new int[1];
        int error = MindoptJNI.getqconstr(this.model, qc.index(), numlnz, null, null,
                numqnz, null, null, null);
        if (error != 0)
            throw new MDOException(MindoptJNI.explainerror(error), error);

        int[] lind = new int[numlnz[0]];
        double[] lval = new double[numlnz[0]];
        int[] qrow = new int[numqnz[0]];
        int[] qcol = new int[numqnz[0]];
        double[] qval = new double[numqnz[0]];
        error = MindoptJNI.getqconstr(this.model, qc.index(), numlnz, lind, lval,
                numqnz, qrow, qcol, qval);
        if (error != 0)
            throw new MDOException(MindoptJNI.explainerror(error), error);
        for (int i = 0; i < numlnz[0]; i++)
            quad.getLinExpr().addTerm(lval[i], getVar(lind[i]));

        for (int i = 0; i < numqnz[0]; i++)
            quad.addTerm(qval[i], getVar(qrow[i]), getVar(qcol[i]));

        return quad;
    }

    /**
     * Hands MDOEnv the shared envp array rather than a new one, so this wrapper is built from the
     * same slot that dispose zeroes.
     */
    public MDOEnv getEnv() throws MDOException {
        if (this.model == 0)
            throw MDOException.MODEL_NOT_LOADED;
        return new MDOEnv(this.envp);
    }

    /**
     * Wraps the native environment of objective number index in a fresh one-slot array.
     */
    public MDOEnv getMultiobjEnv(int index) throws MDOException {
        if (this.model == 0)
            throw MDOException.MODEL_NOT_LOADED;
        long[] env = new long[1];
        env[0] = MindoptJNI.getmultiobjenv(this.model, index);
        return new MDOEnv(env);
    }

    /**
     * Releases the per-objective environments held by the native model, with no error code to
     * check.
     */
    public void discardMultiobjEnvs() {
        MindoptJNI.discardmultiobjenvs(this.model);
    }

    /**
     * Reads an int parameter by the enum's string name from the environment handle taken from the
     * model.
     */
    public int get(MDO.IntParam param) throws MDOException {
        if (this.model == 0)
            throw MDOException.MODEL_NOT_LOADED;
        int[] value = new int[1];
        int error = MindoptJNI.getintparam(this.env, param.toString(), value);
        if (error != 0)
            throw new MDOException(MindoptJNI.explainerror(error), error);
        else
            return value[0];
    }

    public double get(MDO.DoubleParam param) throws MDOException {
        if (this.model == 0)
            throw MDOException.MODEL_NOT_LOADED;
        double[] value = new double[1];
        int error = MindoptJNI.getdblparam(this.env, param.toString(), value);
        if (error != 0)
            throw new MDOException(MindoptJNI.explainerror(error), error);
        else
            return value[0];
    }

    public String get(MDO.StringParam param) throws MDOException {
        if (this.model == 0)
            throw MDOException.MODEL_NOT_LOADED;
        String[] value = new String[1];
        int error = MindoptJNI.getstrparam(this.env, param.toString(), value);
        if (error != 0)
            throw new MDOException(MindoptJNI.explainerror(error), error);
        else
            return value[0];
    }

    public void set(MDO.IntParam param, int value) throws MDOException {
        if (this.model == 0)
            throw MDOException.MODEL_NOT_LOADED;
        int error = MindoptJNI.setintparam(this.env, param.toString(), value);
        if (error != 0)
            throw new MDOException(MindoptJNI.explainerror(error), error);
    }

    public void set(MDO.DoubleParam param, double value) throws MDOException {
        if (this.model == 0)
            throw MDOException.MODEL_NOT_LOADED;
        int error = MindoptJNI.setdblparam(this.env, param.toString(), value);
        if (error != 0)
            throw new MDOException(MindoptJNI.explainerror(error), error);
    }

    public void set(MDO.StringParam param, String value) throws MDOException {
        if (this.model == 0)
            throw MDOException.MODEL_NOT_LOADED;
        int error = MindoptJNI.setstrparam(this.env, param.toString(), value);
        if (error != 0)
            throw new MDOException(MindoptJNI.explainerror(error), error);
    }

    /**
     * Sets a parameter from text without knowing its type.
     */
    public void set(String param, String value) throws MDOException {
        if (this.model == 0)
            throw MDOException.MODEL_NOT_LOADED;
        // Try the value as an int parameter, then as a double, and finally as a string
        try {
            // A string that is not an integer makes parseInt throw, and a nonzero code is turned
            // into an exception; either path moves on to the double attempt. Example: "1e-6" is
            // set as a double and "abc" as a string. Only the string attempt's error is reported.
            if (MindoptJNI.setintparam(this.env, param, Integer.parseInt(value)) != 0)
                throw new Exception();
        } catch (Exception e) {
            try {
                if (MindoptJNI.setdblparam(this.env, param, Double.parseDouble(value)) != 0)
                    throw new Exception();
            } catch (Exception e1) {
                int error = MindoptJNI.setstrparam(this.env, param, value);
                if (error != 0)
                    throw new MDOException(MindoptJNI.explainerror(error), error);
            }
        }
    }

    /**
     * Model-level attributes: a null object list asks the attribute for the model's scalar, read
     * from element 0.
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

    /**
     * Model-level setters wrap the single value in a one-element array and pass a null object
     * list.
     */
    public void set(MDO.IntAttr attr, int value) throws MDOException {
        attr.set(this, null, new int[]{value});
    }

    public void set(MDO.DoubleAttr attr, double value) throws MDOException {
        attr.set(this, null, new double[]{value});
    }

    public void set(MDO.StringAttr attr, String value) throws MDOException {
        attr.set(this, null, new String[]{value});
    }

    /**
     * Vector accessors delegate to the attribute object with the given wrappers, and the values
     * line up with the array order.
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

    public void set(MDO.IntAttr attr, MDOVar[] vars, int[] values) throws MDOException {
        setVec(attr, vars, values);
    }

    public void set(MDO.DoubleAttr attr, MDOVar[] vars, double[] values) throws MDOException {
        setVec(attr, vars, values);
    }

    public void set(MDO.CharAttr attr, MDOVar[] vars, char[] values) throws MDOException {
        setVec(attr, vars, values);
    }

    public void set(MDO.StringAttr attr, MDOVar[] vars, String[] values) throws MDOException {
        setVec(attr, vars, values);
    }

    public int[] get(MDO.IntAttr attr, MDOConstr[] constrs) throws MDOException {
        return getVec(attr, constrs);
    }

    public double[] get(MDO.DoubleAttr attr, MDOConstr[] constrs) throws MDOException {
        return getVec(attr, constrs);
    }

    public char[] get(MDO.CharAttr attr, MDOConstr[] constrs) throws MDOException {
        return getVec(attr, constrs);
    }

    public String[] get(MDO.StringAttr attr, MDOConstr[] constrs) throws MDOException {
        return getVec(attr, constrs);
    }

    public double[] get(MDO.DoubleAttr attr, MDOQConstr[] constrs) throws MDOException {
        return getVec(attr, constrs);
    }

    public String[] get(MDO.StringAttr attr, MDOQConstr[] constrs) throws MDOException {
        return getVec(attr, constrs);
    }

    public int[] get(MDO.IntAttr attr, MDOGenConstr[] genconstrs) throws MDOException {
        return getVec(attr, genconstrs);
    }

    public String[] get(MDO.StringAttr attr, MDOGenConstr[] genconstrs) throws MDOException {
        return getVec(attr, genconstrs);
    }

    public void set(MDO.IntAttr attr, MDOConstr[] constrs, int[] values) throws MDOException {
        setVec(attr, constrs, values);
    }

    public void set(MDO.DoubleAttr attr, MDOConstr[] constrs, double[] values) throws MDOException {
        setVec(attr, constrs, values);
    }

    public void set(MDO.CharAttr attr, MDOConstr[] constrs, char[] values) throws MDOException {
        setVec(attr, constrs, values);
    }

    public void set(MDO.StringAttr attr, MDOConstr[] constrs, String[] values) throws MDOException {
        setVec(attr, constrs, values);
    }

    public void set(MDO.DoubleAttr attr, MDOQConstr[] constrs, double[] values) throws MDOException {
        setVec(attr, constrs, values);
    }

    public void set(MDO.StringAttr attr, MDOQConstr[] constrs, String[] values) throws MDOException {
        setVec(attr, constrs, values);
    }

    public void set(MDO.StringAttr attr, MDOGenConstr[] genconstrs, String[] values) throws MDOException {
        setVec(attr, genconstrs, values);
    }

    /**
     * Slice forms check start and start+len against the array length, then pass a copy of that
     * range. Example: start 1 and len 2 on 4 variables read variables 1 and 2.
     */
    public int[] get(MDO.IntAttr attr, MDOVar[] vars, int start, int len) throws MDOException {
        if (vars == null || start < 0 || start + len > vars.length)
            throw MDOException.INVALID_ARG;
        return getVec(attr, Arrays.copyOfRange(vars, start, start + len));
    }

    public double[] get(MDO.DoubleAttr attr, MDOVar[] vars, int start, int len) throws MDOException {
        if (vars == null || start < 0 || start + len > vars.length)
            throw MDOException.INVALID_ARG;
        return getVec(attr, Arrays.copyOfRange(vars, start, start + len));
    }

    public char[] get(MDO.CharAttr attr, MDOVar[] vars, int start, int len) throws MDOException {
        if (vars == null || start < 0 || start + len > vars.length)
            throw MDOException.INVALID_ARG;
        return getVec(attr, Arrays.copyOfRange(vars, start, start + len));
    }

    public String[] get(MDO.StringAttr attr, MDOVar[] vars, int start, int len) throws MDOException {
        if (vars == null || start < 0 || start + len > vars.length)
            throw MDOException.INVALID_ARG;
        return getVec(attr, Arrays.copyOfRange(vars, start, start + len));
    }

    /**
     * Setters also require vars and values to have the same full length before both are sliced at
     * the same range.
     */
    public void set(MDO.IntAttr attr, MDOVar[] vars, int[] values, int start, int len) throws MDOException {
        if (vars == null || values == null || vars.length != values.length ||
            start < 0 || start + len > vars.length)
            throw MDOException.INVALID_ARG;
        setVec(attr, Arrays.copyOfRange(vars, start, start + len), Arrays.copyOfRange(values, start, start + len));
    }

    public void set(MDO.DoubleAttr attr, MDOVar[] vars, double[] values, int start, int len) throws MDOException {
        if (vars == null || values == null || vars.length != values.length ||
                start < 0 || start + len > vars.length)
            throw MDOException.INVALID_ARG;
        setVec(attr, Arrays.copyOfRange(vars, start, start + len), Arrays.copyOfRange(values, start, start + len));
    }

    public void set(MDO.CharAttr attr, MDOVar[] vars, char[] values, int start, int len) throws MDOException {
        if (vars == null || values == null || vars.length != values.length ||
                start < 0 || start + len > vars.length)
            throw MDOException.INVALID_ARG;
        setVec(attr, Arrays.copyOfRange(vars, start, start + len), Arrays.copyOfRange(values, start, start + len));
    }

    public void set(MDO.StringAttr attr, MDOVar[] vars, String[] values, int start, int len) throws MDOException {
        if (vars == null || values == null || vars.length != values.length ||
                start < 0 || start + len > vars.length)
            throw MDOException.INVALID_ARG;
        setVec(attr, Arrays.copyOfRange(vars, start, start + len), Arrays.copyOfRange(values, start, start + len));
    }

    public int[] get(MDO.IntAttr attr, MDOConstr[] constrs, int start, int len) throws MDOException {
        if (constrs == null || start < 0 || start + len > constrs.length)
            throw MDOException.INVALID_ARG;
        return getVec(attr, Arrays.copyOfRange(constrs, start, start + len));
    }

    public double[] get(MDO.DoubleAttr attr, MDOConstr[] constrs, int start, int len) throws MDOException {
        if (constrs == null || start < 0 || start + len > constrs.length)
            throw MDOException.INVALID_ARG;
        return getVec(attr, Arrays.copyOfRange(constrs, start, start + len));
    }

    public char[] get(MDO.CharAttr attr, MDOConstr[] constrs, int start, int len) throws MDOException {
        if (constrs == null || start < 0 || start + len > constrs.length)
            throw MDOException.INVALID_ARG;
        return getVec(attr, Arrays.copyOfRange(constrs, start, start + len));
    }

    public String[] get(MDO.StringAttr attr, MDOConstr[] constrs, int start, int len) throws MDOException {
        if (constrs == null || start < 0 || start + len > constrs.length)
            throw MDOException.INVALID_ARG;
        return getVec(attr, Arrays.copyOfRange(constrs, start, start + len));
    }

    public double[] get(MDO.DoubleAttr attr, MDOQConstr[] constrs, int start, int len) throws MDOException {
        if (constrs == null || start < 0 || start + len > constrs.length)
            throw MDOException.INVALID_ARG;
        return getVec(attr, Arrays.copyOfRange(constrs, start, start + len));
    }

    public String[] get(MDO.StringAttr attr, MDOQConstr[] constrs, int start, int len) throws MDOException {
        if (constrs == null || start < 0 || start + len > constrs.length)
            throw MDOException.INVALID_ARG;
        return getVec(attr, Arrays.copyOfRange(constrs, start, start + len));
    }

    public int[] get(MDO.IntAttr attr, MDOGenConstr[] genconstrs, int start, int len) throws MDOException {
        if (genconstrs == null || start < 0 || start + len > genconstrs.length)
            throw MDOException.INVALID_ARG;
        return getVec(attr, Arrays.copyOfRange(genconstrs, start, start + len));
    }

    public String[] get(MDO.StringAttr attr, MDOGenConstr[] genconstrs, int start, int len) throws MDOException {
        if (genconstrs == null || start < 0 || start + len > genconstrs.length)
            throw MDOException.INVALID_ARG;
        return getVec(attr, Arrays.copyOfRange(genconstrs, start, start + len));
    }

    public void set(MDO.IntAttr attr, MDOConstr[] constrs, int[] values, int start, int len) throws MDOException {
        if (constrs == null || values == null || constrs.length != values.length ||
                start < 0 || start + len > constrs.length)
            throw MDOException.INVALID_ARG;
        setVec(attr, Arrays.copyOfRange(constrs, start, start + len), Arrays.copyOfRange(values, start, start + len));
    }

    public void set(MDO.DoubleAttr attr, MDOConstr[] constrs, double[] values, int start, int len) throws MDOException {
        if (constrs == null || values == null || constrs.length != values.length ||
                start < 0 || start + len > constrs.length)
            throw MDOException.INVALID_ARG;
        setVec(attr, Arrays.copyOfRange(constrs, start, start + len), Arrays.copyOfRange(values, start, start + len));
    }

    public void set(MDO.CharAttr attr, MDOConstr[] constrs, char[] values, int start, int len) throws MDOException {
        if (constrs == null || values == null || constrs.length != values.length ||
                start < 0 || start + len > constrs.length)
            throw MDOException.INVALID_ARG;
        setVec(attr, Arrays.copyOfRange(constrs, start, start + len), Arrays.copyOfRange(values, start, start + len));
    }

    public void set(MDO.StringAttr attr, MDOConstr[] constrs, String[] values, int start, int len) throws MDOException {
        if (constrs == null || values == null || constrs.length != values.length ||
                start < 0 || start + len > constrs.length)
            throw MDOException.INVALID_ARG;
        setVec(attr, Arrays.copyOfRange(constrs, start, start + len), Arrays.copyOfRange(values, start, start + len));
    }

    public void set(MDO.DoubleAttr attr, MDOQConstr[] constrs, double[] values, int start, int len) throws MDOException {
        if (constrs == null || values == null || constrs.length != values.length ||
                start < 0 || start + len > constrs.length)
            throw MDOException.INVALID_ARG;
        setVec(attr, Arrays.copyOfRange(constrs, start, start + len), Arrays.copyOfRange(values, start, start + len));
    }

    public void set(MDO.StringAttr attr, MDOQConstr[] constrs, String[] values, int start, int len) throws MDOException {
        if (constrs == null || values == null || constrs.length != values.length ||
                start < 0 || start + len > constrs.length)
            throw MDOException.INVALID_ARG;
        setVec(attr, Arrays.copyOfRange(constrs, start, start + len), Arrays.copyOfRange(values, start, start + len));
    }

    public void set(MDO.StringAttr attr, MDOGenConstr[] genconstrs, String[] values, int start, int len) throws MDOException {
        if (genconstrs == null || values == null || genconstrs.length != values.length ||
                start < 0 || start + len > genconstrs.length)
            throw MDOException.INVALID_ARG;
        setVec(attr, Arrays.copyOfRange(genconstrs, start, start + len), Arrays.copyOfRange(values, start, start + len));
    }

    /**
     * Two- and three-dimensional forms flatten the wrappers into one attribute call and split the
     * result back; see getMat and setMat.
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

    public void set(MDO.IntAttr attr, MDOVar[][] vars, int[][] values) throws MDOException {
        setMat(attr, vars, values);
    }

    public void set(MDO.DoubleAttr attr, MDOVar[][] vars, double[][] values) throws MDOException {
        setMat(attr, vars, values);
    }

    public void set(MDO.CharAttr attr, MDOVar[][] vars, char[][] values) throws MDOException {
        setMat(attr, vars, values);
    }

    public void set(MDO.StringAttr attr, MDOVar[][] vars, String[][] values) throws MDOException {
        setMat(attr, vars, values);
    }

    public int[][] get(MDO.IntAttr attr, MDOConstr[][] constrs) throws MDOException {
        return getMat(attr, constrs);
    }

    public double[][] get(MDO.DoubleAttr attr, MDOConstr[][] constrs) throws MDOException {
        return getMat(attr, constrs);
    }

    public char[][] get(MDO.CharAttr attr, MDOConstr[][] constrs) throws MDOException {
        return getMat(attr, constrs);
    }

    public String[][] get(MDO.StringAttr attr, MDOConstr[][] constrs) throws MDOException {
        return getMat(attr, constrs);
    }

    public double[][] get(MDO.DoubleAttr attr, MDOQConstr[][] constrs) throws MDOException {
        return getMat(attr, constrs);
    }

    public String[][] get(MDO.StringAttr attr, MDOQConstr[][] constrs) throws MDOException {
        return getMat(attr, constrs);
    }

    public int[][] get(MDO.IntAttr attr, MDOGenConstr[][] genconstrs) throws MDOException {
        return getMat(attr, genconstrs);
    }

    public String[][] get(MDO.StringAttr attr, MDOGenConstr[][] genconstrs) throws MDOException {
        return getMat(attr, genconstrs);
    }

    public void set(MDO.IntAttr attr, MDOConstr[][] constrs, int[][] values) throws MDOException {
        setMat(attr, constrs, values);
    }

    public void set(MDO.DoubleAttr attr, MDOConstr[][] constrs, double[][] values) throws MDOException {
        setMat(attr, constrs, values);
    }

    public void set(MDO.CharAttr attr, MDOConstr[][] constrs, char[][] values) throws MDOException {
        setMat(attr, constrs, values);
    }

    public void set(MDO.StringAttr attr, MDOConstr[][] constrs, String[][] values) throws MDOException {
        setMat(attr, constrs, values);
    }

    public void set(MDO.DoubleAttr attr, MDOQConstr[][] constrs, double[][] values) throws MDOException {
        setMat(attr, constrs, values);
    }

    public void set(MDO.StringAttr attr, MDOQConstr[][] constrs, String[][] values) throws MDOException {
        setMat(attr, constrs, values);
    }

    public void set(MDO.StringAttr attr, MDOGenConstr[][] genconstrs, String[][] values) throws MDOException {
        setMat(attr, genconstrs, values);
    }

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

    public void set(MDO.IntAttr attr, MDOVar[][][] vars, int[][][] values) throws MDOException {
        setCub(attr, vars, values);
    }

    public void set(MDO.DoubleAttr attr, MDOVar[][][] vars, double[][][] values) throws MDOException {
        setCub(attr, vars, values);
    }

    public void set(MDO.CharAttr attr, MDOVar[][][] vars, char[][][] values) throws MDOException {
        setCub(attr, vars, values);
    }

    public void set(MDO.StringAttr attr, MDOVar[][][] vars, String[][][] values) throws MDOException {
        setCub(attr, vars, values);
    }

    public int[][][] get(MDO.IntAttr attr, MDOConstr[][][] constrs) throws MDOException {
        return getCub(attr, constrs);
    }

    public double[][][] get(MDO.DoubleAttr attr, MDOConstr[][][] constrs) throws MDOException {
        return getCub(attr, constrs);
    }

    public char[][][] get(MDO.CharAttr attr, MDOConstr[][][] constrs) throws MDOException {
        return getCub(attr, constrs);
    }

    public String[][][] get(MDO.StringAttr attr, MDOConstr[][][] constrs) throws MDOException {
        return getCub(attr, constrs);
    }

    public double[][][] get(MDO.DoubleAttr attr, MDOQConstr[][][] constrs) throws MDOException {
        return getCub(attr, constrs);
    }

    public String[][][] get(MDO.StringAttr attr, MDOQConstr[][][] constrs) throws MDOException {
        return getCub(attr, constrs);
    }

    public int[][][] get(MDO.IntAttr attr, MDOGenConstr[][][] genconstrs) throws MDOException {
        return getCub(attr, genconstrs);
    }

    public String[][][] get(MDO.StringAttr attr, MDOGenConstr[][][] genconstrs) throws MDOException {
        return getCub(attr, genconstrs);
    }

    public void set(MDO.IntAttr attr, MDOConstr[][][] constrs, int[][][] values) throws MDOException {
        setCub(attr, constrs, values);
    }

    public void set(MDO.DoubleAttr attr, MDOConstr[][][] constrs, double[][][] values) throws MDOException {
        setCub(attr, constrs, values);
    }

    public void set(MDO.CharAttr attr, MDOConstr[][][] constrs, char[][][] values) throws MDOException {
        setCub(attr, constrs, values);
    }

    public void set(MDO.StringAttr attr, MDOConstr[][][] constrs, String[][][] values) throws MDOException {
        setCub(attr, constrs, values);
    }

    public void set(MDO.DoubleAttr attr, MDOQConstr[][][] constrs, double[][][] values) throws MDOException {
        setCub(attr, constrs, values);
    }

    public void set(MDO.StringAttr attr, MDOQConstr[][][] constrs, String[][][] values) throws MDOException {
        setCub(attr, constrs, values);
    }

    public void set(MDO.StringAttr attr, MDOGenConstr[][][] genconstrs, String[][][] values) throws MDOException {
        setCub(attr, genconstrs, values);
    }

    /**
     * Single attribute read for a flat wrapper list. The result type A is the attribute's array
     * type.
     */
    private <A> A getVec(MDO.Attr<A> attr, MDO.Indexed[] indexed) throws MDOException {
        return attr.get(this, indexed);
    }

    /**
     * Flattens a rectangular grid row by row, reads all values in one attribute call, then copies
     * each run of cols values into its row. Example: a 2 by 3 grid gives 6 values, and row 1 takes
     * positions 3 to 5. Every row's length is taken from row 0, and at least one row is needed.
     */
    private <A> A[] getMat(MDO.Attr<A> attr, MDO.Indexed[][] indexed) throws MDOException {
        int pos = 0;
        MDO.Indexed[] indexedArr = new MDO.Indexed[indexed.length * indexed[0].length];
        for (int i = 0; i < indexed.length; i++) {
            for (int j = 0; j < indexed[0].length; j++)
                indexedArr[pos++] = indexed[i][j];
        }
        A valueArr = attr.get(this, indexedArr);
        A[] res = attr.newMat(indexed.length, indexed[0].length);
        pos = 0;
        for (int i = 0; i < indexed.length; i++) {
            attr.copy(res[i], 0, valueArr, pos, indexed[0].length);
            pos += indexed[0].length;
        }
        return res;
    }

    /**
     * Same approach for a 3D block, ordered by i, then j, then k. In a 2 by 2 by 3 block, entry
     * [1][0] takes positions 6 to 8.
     */
    private <A> A[][] getCub(MDO.Attr<A> attr, MDO.Indexed[][][] indexed) throws MDOException {
        int pos = 0;
        MDO.Indexed[] indexedArr = new MDO.Indexed[indexed.length * indexed[0].length * indexed[0][0].length];
        for (int i = 0; i < indexed.length; i++) {
            for (int j = 0; j < indexed[0].length; j++) {
                for (int k = 0; k < indexed[0][0].length; k++)
                    indexedArr[pos++] = indexed[i][j][k];
            }
        }
        A valueArr = attr.get(this, indexedArr);
        A[][] res = attr.newCub(indexed.length, indexed[0].length, indexed[0][0].length);
        pos = 0;
        for (int i = 0; i < indexed.length; i++) {
            for (int j = 0; j < indexed[0].length; j++) {
                attr.copy(res[i][j], 0, valueArr, pos, indexed[0][0].length);
                pos += indexed[0][0].length;
            }
        }
        return res;
    }

    private <A> void setVec(MDO.Attr<A> attr, MDO.Indexed[] indexed, A vec) throws MDOException {
        attr.set(this, indexed, vec);
    }

    /**
     * Reverse of getMat: wrappers and values are flattened in the same row order and sent in one
     * set call.
     */
    private <A> void setMat(MDO.Attr<A> attr, MDO.Indexed[][] indexed, A[] mat) throws MDOException {
        int pos = 0;
        MDO.Indexed[] indexedArr = new MDO.Indexed[indexed.length * indexed[0].length];
        for (int i = 0; i < indexed.length; i++) {
            for (int j = 0; j < indexed[0].length; j++)
                indexedArr[pos++] = indexed[i][j];
        }
        A valueArr = attr.newVec(indexed.length * indexed[0].length);
        pos = 0;
        for (int i = 0; i < mat.length; i++) {
            attr.copy(valueArr, pos, mat[i], 0, indexed[0].length);
            pos += indexed[0].length;
        }
        attr.set(this, indexedArr, valueArr);
    }

    /**
     * Reverse of getCub, flattening both wrappers and values in i, j, k order before one set call.
     */
    private <A> void setCub(MDO.Attr<A> attr, MDO.Indexed[][][] indexed, A[][] mat) throws MDOException {
        int pos = 0;
        MDO.Indexed[] indexedArr = new MDO.Indexed[indexed.length * indexed[0].length * indexed[0][0].length];
        for (int i = 0; i < indexed.length; i++) {
            for (int j = 0; j < indexed[0].length; j++) {
                for (int k = 0; k < indexed[0][0].length; k++)
                    indexedArr[pos++] = indexed[i][j][k];
            }
        }
        A valueArr = attr.newVec(indexed.length * indexed[0].length * indexed[0][0].length);
        pos = 0;
        for (int i = 0; i < mat.length; i++) {
            for (int j = 0; j < mat[0].length; j++) {
                attr.copy(valueArr, pos, mat[i][j], 0, indexed[0][0].length);
                pos += indexed[0][0].length;
            }
        }
        attr.set(this, indexedArr, valueArr);
    }

    /**
     * Appends a wrapper whose index is its list position. It is called after the native variable
     * exists.
     */
    private MDOVar addVar() {
        MDOVar var = new MDOVar(this.model, this.vars.size());
        this.vars.add(var);
        return var;
    }

    /**
     * Each constraint slot gets a linear, a PSD and a quadratic wrapper at the same index, which
     * keeps the three lists the same length.
     */
    private MDOConstr addConstr() {
        MDOConstr constr = new MDOConstr(this.model, this.constrs.size());
        this.constrs.add(constr);
        MDOPsdConstr psdconstr = new MDOPsdConstr(this.model, this.psdconstrs.size());
        this.psdconstrs.add(psdconstr);
        MDOQConstr qconstr = new MDOQConstr(this.model, this.qconstrs.size());
        this.qconstrs.add(qconstr);
        return constr;
    }

    /**
     * Same three-way append as addConstr, returning the quadratic wrapper.
     */
    private MDOQConstr addQConstr() {
        MDOConstr constr = new MDOConstr(this.model, this.constrs.size());
        this.constrs.add(constr);
        MDOPsdConstr psdconstr = new MDOPsdConstr(this.model, this.psdconstrs.size());
        this.psdconstrs.add(psdconstr);
        MDOQConstr qconstr = new MDOQConstr(this.model, this.qconstrs.size());
        this.qconstrs.add(qconstr);
        return qconstr;
    }

    /**
     * Appends a PSD variable wrapper at the next position.
     */
    private MDOPsdVar addPsdVar() {
        MDOPsdVar var = new MDOPsdVar(this.model, this.psdvars.size());
        this.psdvars.add(var);
        return var;
    }

    /**
     * Appends an SOS wrapper at the next position.
     */
    private MDOSOS addSOS() {
        MDOSOS sos = new MDOSOS(this.model, this.soss.size());
        this.soss.add(sos);
        return sos;
    }

    /**
     * Appends a general constraint wrapper at the next position.
     */
    private MDOGenConstr addGenConstr() {
        MDOGenConstr genconstr = new MDOGenConstr(this.model, this.genconstrs.size());
        this.genconstrs.add(genconstr);
        return genconstr;
    }

    /**
     * Same three-way append, returning the PSD wrapper.
     */
    private MDOPsdConstr addPsdConstr() {
        MDOConstr constr = new MDOConstr(this.model, this.constrs.size());
        this.constrs.add(constr);
        MDOPsdConstr psdconstr = new MDOPsdConstr(this.model, this.psdconstrs.size());
        this.psdconstrs.add(psdconstr);
        MDOQConstr qconstr = new MDOQConstr(this.model, this.qconstrs.size());
        this.qconstrs.add(qconstr);
        return psdconstr;
    }
}
