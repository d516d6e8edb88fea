// Stand-in for the MindOpt native library libmindoptjni (see README.md), not MindOpt itself.
package mindoptstub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the MindOpt native library: a model, held as the Java code passes it. Variables, rows and
 * PSD variables are lists whose positions are the indices MDOModel uses; linear, quadratic and PSD
 * constraints share one row list, and a delete compacts the indices behind it as MDOModel does.
 */
final class Model {
    static final class Var extends Element {
        double lb, ub = Codes.INF, obj, start = Codes.UNDEFINED;
        char type = 'C';
        String name;

        Var copy() {
            return (Var) shallow();
        }
    }

    /** lb <= lin x + x'Qx + sum of <C, X> <= ub; kind 'L', 'Q' or 'P' tells how it was added. */
    static final class Row extends Element {
        TreeMap<Integer, Double> lin = new TreeMap<>();
        TreeMap<Long, Double> quad = new TreeMap<>();
        TreeMap<Integer, TreeMap<Integer, Double>> psd = new TreeMap<>();
        double lb, ub;
        char kind;
        String name;

        Row copy() {
            Row row = (Row) shallow();
            row.lin = new TreeMap<>(lin);
            row.quad = new TreeMap<>(quad);
            row.psd = new TreeMap<>();
            psd.forEach((k, m) -> row.psd.put(k, new TreeMap<>(m)));
            return row;
        }
    }

    /** A PSD variable with its objective matrix, as flat indices row * dim + col of one triangle. */
    static final class PsdVar extends Element {
        int dim;
        TreeMap<Integer, Double> obj = new TreeMap<>();
        String name;

        PsdVar copy() {
            PsdVar var = (PsdVar) shallow();
            var.obj = new TreeMap<>(obj);
            return var;
        }
    }

    static final class Sos extends Element {
        int type;
        int[] ind;
        double[] weight;

        Sos copy() {
            Sos sos = (Sos) shallow();
            sos.ind = ind.clone();
            sos.weight = weight.clone();
            return sos;
        }
    }

    /** binvar = binval implies lin x (sense) rhs; binvar is -1 once that variable is deleted. */
    static final class Indicator extends Element {
        String name;
        int binvar, binval;
        TreeMap<Integer, Double> lin = new TreeMap<>();
        char sense;
        double rhs;

        Indicator copy() {
            Indicator ind = (Indicator) shallow();
            ind.lin = new TreeMap<>(lin);
            return ind;
        }
    }

    /** One objective of a multi-objective model. */
    static final class Objective extends Element {
        int priority;
        double weight = 1, abstol, reltol, constant;
        TreeMap<Integer, Double> lin = new TreeMap<>();

        Objective copy() {
            Objective o = (Objective) shallow();
            o.lin = new TreeMap<>(lin);
            return o;
        }
    }

    /** The result of the last optimize(). x is null when no solution was found. */
    static final class Solution {
        int status;
        double time, obj, bound;
        boolean mip;
        double[] x, activity, dual, rc, objN;
        double[][] psdX;
    }

    /** A feasibility relaxation set by feasrelax; optimize() solves it in place of the model. */
    static final class Relaxation {
        int type;
        boolean minrelax;
        double[] lbpen, ubpen, rhspen;
        double minimum = Double.NaN;
    }

    final Env env;
    long handle, envHandle;
    String name = "";
    int sense = 1;
    double objCon;
    TreeMap<Long, Double> q = new TreeMap<>();
    List<Var> vars = new ArrayList<>();
    List<Row> rows = new ArrayList<>();
    List<PsdVar> psdVars = new ArrayList<>();
    List<Sos> soss = new ArrayList<>();
    List<Indicator> indicators = new ArrayList<>();
    List<Objective> objectives = new ArrayList<>();
    Map<Integer, Long> objectiveEnvs = new HashMap<>();
    Relaxation relaxation;
    Object callback;
    Solution solution;
    boolean[] iisVars, iisRows;

    Model(Env env) {
        this.env = env;
    }

    /** A model element, copied field by field before its maps and arrays are copied. */
    abstract static class Element implements Cloneable {
        Object shallow() {
            try {
                return super.clone();
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** An independent copy, its parameters included; the solution is not copied. */
    Model copy() {
        Model m = new Model(new Env(env.parent));
        m.env.values.putAll(env.values);
        m.name = name;
        m.sense = sense;
        m.objCon = objCon;
        m.q = new TreeMap<>(q);
        vars.forEach(v -> m.vars.add(v.copy()));
        rows.forEach(r -> m.rows.add(r.copy()));
        psdVars.forEach(p -> m.psdVars.add(p.copy()));
        soss.forEach(s -> m.soss.add(s.copy()));
        indicators.forEach(i -> m.indicators.add(i.copy()));
        objectives.forEach(o -> m.objectives.add(o.copy()));
        m.callback = callback;
        m.relaxation = relaxation;
        return m;
    }

    static long pair(int i, int j) {
        return ((long) Math.min(i, j) << 32) | Math.max(i, j);
    }

    static int first(long pair) {
        return (int) (pair >>> 32);
    }

    static int second(long pair) {
        return (int) pair;
    }

    /** Something in the model changed: the solution and the IIS no longer hold. */
    void changed() {
        solution = null;
        iisVars = iisRows = null;
    }

    static Fail fail(int code, String message) {
        return new Fail(code, message);
    }

    Var var(int j) {
        if (j < 0 || j >= vars.size())
            throw fail(Codes.INVALID_COL_IDX, "Invalid variable index " + j);
        return vars.get(j);
    }

    Row row(int i) {
        if (i < 0 || i >= rows.size())
            throw fail(Codes.INVALID_ROW_IDX, "Invalid row index " + i);
        return rows.get(i);
    }

    PsdVar psdVar(int k) {
        if (k < 0 || k >= psdVars.size())
            throw fail(Codes.INVALID_SYM_MAT_IDX, "Invalid PSD variable index " + k);
        return psdVars.get(k);
    }

    Indicator indicator(int k) {
        if (k < 0 || k >= indicators.size())
            throw fail(Codes.INVALID_GENCONSTR_IDX, "Invalid general constraint index " + k);
        return indicators.get(k);
    }

    Sos sos(int k) {
        if (k < 0 || k >= soss.size())
            throw fail(Codes.INVALID_SOS_IDX, "Invalid SOS index " + k);
        return soss.get(k);
    }

    static double[] bounds(char sense, double rhs) {
        switch (sense) {
            case '<':
                return new double[]{-Codes.INF, rhs};
            case '>':
                return new double[]{rhs, Codes.INF};
            case '=':
                return new double[]{rhs, rhs};
            default:
                throw fail(Codes.INVALID_ARGUMENT, "Invalid sense '" + sense + "'");
        }
    }

    private TreeMap<Integer, Double> linear(int n, int[] ind, double[] val, int from) {
        TreeMap<Integer, Double> lin = new TreeMap<>();
        for (int k = from; k < from + n; k++) {
            var(ind[k]);
            lin.merge(ind[k], val[k], Double::sum);
        }
        return lin;
    }

    private TreeMap<Integer, Double> matrix(int dim, int[] flat, double[] val, int from, int to) {
        TreeMap<Integer, Double> m = new TreeMap<>();
        for (int k = from; k < to; k++) {
            if (flat[k] < 0 || flat[k] >= dim * dim)
                throw fail(Codes.INVALID_ARGUMENT, "Matrix index " + flat[k] + " out of a " + dim + "x" + dim + " matrix");
            m.merge(flat[k], val[k], Double::sum);
        }
        return m;
    }

    static char vtype(char type) {
        char t = Character.toUpperCase(type);
        if ("CBISN".indexOf(t) < 0)
            throw fail(Codes.MODEL_INPUT_ERROR, "Invalid variable type '" + type + "'");
        return t;
    }

    // ---------------------------------------------------------------- building

    void addVars(int n, int nnz, int[] beg, int[] ind, double[] val, double[] obj, double[] lb, double[] ub,
                 char[] type, String[] names) {
        for (int j = 0; j < n; j++) {
            if (type != null)
                vtype(type[j]);
            for (int k = beg[j]; k < (j + 1 < n ? beg[j + 1] : nnz); k++)
                row(ind[k]);
        }
        int base = vars.size();
        for (int j = 0; j < n; j++) {
            Var v = new Var();
            v.obj = obj == null ? 0 : obj[j];
            v.lb = lb == null ? 0 : lb[j];
            v.ub = ub == null ? Codes.INF : ub[j];
            v.type = type == null ? 'C' : vtype(type[j]);
            v.name = names == null ? null : names[j];
            vars.add(v);
            for (int k = beg[j]; k < (j + 1 < n ? beg[j + 1] : nnz); k++)
                rows.get(ind[k]).lin.merge(base + j, val[k], Double::sum);
        }
        changed();
    }

    void addRangeConstrs(int m, int nnz, int[] beg, int[] ind, double[] val, double[] lb, double[] ub, String[] names) {
        List<Row> added = new ArrayList<>();
        for (int i = 0; i < m; i++) {
            Row row = new Row();
            row.kind = 'L';
            row.lb = lb == null ? -Codes.INF : lb[i];
            row.ub = ub == null ? Codes.INF : ub[i];
            row.name = names == null ? null : names[i];
            int from = i < beg.length ? beg[i] : nnz, to = i + 1 < beg.length ? beg[i + 1] : nnz;
            row.lin = linear(to - from, ind, val, from);
            added.add(row);
        }
        rows.addAll(added);
        changed();
    }

    void addQConstr(int nl, int[] lind, double[] lval, int nq, int[] qrow, int[] qcol, double[] qval, char sense,
                    double rhs, String name) {
        Row row = new Row();
        row.kind = 'Q';
        double[] b = bounds(sense, rhs);
        row.lb = b[0];
        row.ub = b[1];
        row.name = name;
        row.lin = linear(nl, lind, lval, 0);
        for (int k = 0; k < nq; k++) {
            var(qrow[k]);
            var(qcol[k]);
            row.quad.merge(pair(qrow[k], qcol[k]), qval[k], Double::sum);
        }
        rows.add(row);
        changed();
    }

    void addQpTerms(int n, int[] qrow, int[] qcol, double[] qval) {
        for (int k = 0; k < n; k++) {
            var(qrow[k]);
            var(qcol[k]);
        }
        for (int k = 0; k < n; k++)
            q.merge(pair(qrow[k], qcol[k]), qval[k], Double::sum);
        changed();
    }

    void addPsdVar(int dim, int[] flat, double[] val, String name) {
        if (dim <= 0)
            throw fail(Codes.INVALID_ARGUMENT, "Invalid PSD dimension " + dim);
        PsdVar var = new PsdVar();
        var.dim = dim;
        var.name = name;
        if (flat != null)
            var.obj = matrix(dim, flat, val, 0, flat.length);
        psdVars.add(var);
        changed();
    }

    void addRangePsdConstr(int[] lind, double[] lval, int[] psdIdx, int[] psdBeg, int[] flat, double[] val,
                           double lb, double ub, String name) {
        Row row = new Row();
        row.kind = 'P';
        row.lb = lb;
        row.ub = ub;
        row.name = name;
        row.lin = linear(lind.length, lind, lval, 0);
        for (int t = 0; t < psdIdx.length; t++) {
            int to = t + 1 < psdIdx.length ? psdBeg[t + 1] : flat.length;
            row.psd.put(psdIdx[t], matrix(psdVar(psdIdx[t]).dim, flat, val, psdBeg[t], to));
        }
        rows.add(row);
        changed();
    }

    void addSos(int numsos, int nnz, int[] types, int[] beg, int[] ind, double[] weight) {
        List<Sos> added = new ArrayList<>();
        for (int s = 0; s < numsos; s++) {
            if (types[s] != 1 && types[s] != 2)
                throw fail(Codes.INVALID_SOS_TYPE, "Invalid SOS type " + types[s]);
            Sos sos = new Sos();
            sos.type = types[s];
            int from = beg[s], to = s + 1 < numsos ? beg[s + 1] : nnz;
            sos.ind = java.util.Arrays.copyOfRange(ind, from, to);
            sos.weight = java.util.Arrays.copyOfRange(weight, from, to);
            for (int j : sos.ind)
                var(j);
            added.add(sos);
        }
        soss.addAll(added);
        changed();
    }

    void addIndicator(String name, int binvar, int binval, int nnz, int[] ind, double[] val, char sense, double rhs) {
        Indicator indicator = new Indicator();
        var(binvar);
        bounds(sense, rhs);
        indicator.name = name;
        indicator.binvar = binvar;
        indicator.binval = binval;
        indicator.lin = linear(nnz, ind, val, 0);
        indicator.sense = sense;
        indicator.rhs = rhs;
        indicators.add(indicator);
        changed();
    }

    // ---------------------------------------------------------------- deleting

    static TreeMap<Integer, Double> without(TreeMap<Integer, Double> map, int j) {
        TreeMap<Integer, Double> result = new TreeMap<>();
        map.forEach((k, v) -> {
            if (k != j)
                result.put(k > j ? k - 1 : k, v);
        });
        return result;
    }

    static TreeMap<Long, Double> withoutPairs(TreeMap<Long, Double> map, int j) {
        TreeMap<Long, Double> result = new TreeMap<>();
        map.forEach((k, v) -> {
            int a = first(k), b = second(k);
            if (a != j && b != j)
                result.put(pair(a > j ? a - 1 : a, b > j ? b - 1 : b), v);
        });
        return result;
    }

    static int[] descending(int n, int[] list) {
        return java.util.Arrays.stream(list, 0, n).boxed().distinct().sorted((a, b) -> b - a)
                .mapToInt(Integer::intValue).toArray();
    }

    void delVars(int n, int[] list) {
        int[] del = descending(n, list);
        for (int j : del)
            var(j);
        for (int j : del) {
            vars.remove(j);
            for (Row row : rows) {
                row.lin = without(row.lin, j);
                row.quad = withoutPairs(row.quad, j);
            }
            q = withoutPairs(q, j);
            for (Objective o : objectives)
                o.lin = without(o.lin, j);
            for (Sos sos : soss) {
                List<Integer> keep = new ArrayList<>();
                for (int k = 0; k < sos.ind.length; k++)
                    if (sos.ind[k] != j)
                        keep.add(k);
                int[] ind = new int[keep.size()];
                double[] weight = new double[keep.size()];
                for (int k = 0; k < ind.length; k++) {
                    int member = sos.ind[keep.get(k)];
                    ind[k] = member > j ? member - 1 : member;
                    weight[k] = sos.weight[keep.get(k)];
                }
                sos.ind = ind;
                sos.weight = weight;
            }
            for (Indicator indicator : indicators) {
                indicator.lin = without(indicator.lin, j);
                indicator.binvar = indicator.binvar == j ? -1 : indicator.binvar > j ? indicator.binvar - 1 : indicator.binvar;
            }
        }
        changed();
    }

    /** Deletes the listed elements of one list, each checked by its look-up first. */
    <T> void delete(List<T> list, int n, int[] ids, java.util.function.IntFunction<T> check) {
        int[] del = descending(n, ids);
        for (int k : del)
            check.apply(k);
        for (int k : del)
            list.remove(k);
        changed();
    }

    // ---------------------------------------------------------------- reading back and editing

    void chgCoeffs(int n, int[] rowIdx, int[] colIdx, double[] val) {
        for (int k = 0; k < n; k++) {
            row(rowIdx[k]);
            var(colIdx[k]);
        }
        for (int k = 0; k < n; k++) {
            if (val[k] == 0)
                rows.get(rowIdx[k]).lin.remove(colIdx[k]);
            else
                rows.get(rowIdx[k]).lin.put(colIdx[k], val[k]);
        }
        changed();
    }

    double coeff(int i, int j) {
        var(j);
        return row(i).lin.getOrDefault(j, 0.0);
    }

    /** Two-phase query of the columns start .. start+len-1: sizes first, entries when the arrays are given. */
    void getVars(int[] nnz, int[] beg, int[] ind, double[] val, int start, int len) {
        int count = 0;
        for (int j = start; j < start + len; j++) {
            var(j);
            if (beg != null && j - start < beg.length)
                beg[j - start] = count;
            for (int i = 0; i < rows.size(); i++) {
                Double a = rows.get(i).lin.get(j);
                if (a != null) {
                    if (ind != null) {
                        ind[count] = i;
                        val[count] = a;
                    }
                    count++;
                }
            }
        }
        nnz[0] = count;
    }

    void getConstrs(int[] nnz, int[] beg, int[] ind, double[] val, int start, int len) {
        int count = 0;
        for (int i = start; i < start + len; i++) {
            if (beg != null && i - start < beg.length)
                beg[i - start] = count;
            for (Map.Entry<Integer, Double> e : row(i).lin.entrySet()) {
                if (ind != null) {
                    ind[count] = e.getKey();
                    val[count] = e.getValue();
                }
                count++;
            }
        }
        nnz[0] = count;
    }

    static void pairs(TreeMap<Long, Double> map, int[] nnz, int[] qrow, int[] qcol, double[] qval) {
        nnz[0] = map.size();
        if (qrow == null)
            return;
        int k = 0;
        for (Map.Entry<Long, Double> e : map.entrySet()) {
            qrow[k] = first(e.getKey());
            qcol[k] = second(e.getKey());
            qval[k++] = e.getValue();
        }
    }

    static void entries(TreeMap<Integer, Double> map, int[] ind, double[] val) {
        int k = 0;
        for (Map.Entry<Integer, Double> e : map.entrySet()) {
            ind[k] = e.getKey();
            val[k++] = e.getValue();
        }
    }

    void getQConstr(int i, int[] nl, int[] lind, double[] lval, int[] nq, int[] qrow, int[] qcol, double[] qval) {
        Row row = row(i);
        nl[0] = row.lin.size();
        if (lind != null)
            entries(row.lin, lind, lval);
        pairs(row.quad, nq, qrow, qcol, qval);
    }

    void getSos(int[] nnz, int[] type, int[] beg, int[] ind, double[] weight, int start, int len) {
        int count = 0;
        for (int s = start; s < start + len; s++) {
            Sos sos = sos(s);
            type[s - start] = sos.type;
            if (beg != null)
                beg[s - start] = count;
            if (ind != null) {
                System.arraycopy(sos.ind, 0, ind, count, sos.ind.length);
                System.arraycopy(sos.weight, 0, weight, count, sos.ind.length);
            }
            count += sos.ind.length;
        }
        nnz[0] = count;
    }

    void getIndicator(int k, int[] binvar, int[] binval, int[] nnz, int[] ind, double[] val, char[] sense, double[] rhs) {
        Indicator indicator = indicator(k);
        binvar[0] = indicator.binvar;
        binval[0] = indicator.binval;
        nnz[0] = indicator.lin.size();
        sense[0] = indicator.sense;
        rhs[0] = indicator.rhs;
        if (ind != null)
            entries(indicator.lin, ind, val);
    }

    /** A variable's name, "C" and its index when it has none. */
    String varName(int j) {
        String name = vars.get(j).name;
        return name == null || name.isEmpty() ? "C" + j : name;
    }

    /** A row's name, "R" and its index when it has none. */
    String rowName(int i) {
        String name = rows.get(i).name;
        return name == null || name.isEmpty() ? "R" + i : name;
    }

    int varByName(String name) {
        for (int j = 0; j < vars.size(); j++)
            if (varName(j).equals(name))
                return j;
        return -1;
    }

    int rowByName(String name) {
        for (int i = 0; i < rows.size(); i++)
            if (rowName(i).equals(name))
                return i;
        return -1;
    }

    void setObjectiveN(int index, int priority, double weight, double abstol, double reltol, String name,
                       double constant, int lnz, int[] lind, double[] lval) {
        if (index < 0)
            throw fail(Codes.INVALID_OBJN_IDX, "Invalid objective index " + index);
        while (objectives.size() <= index)
            objectives.add(new Objective());
        Objective o = objectives.get(index);
        o.priority = priority;
        o.weight = weight;
        o.abstol = abstol;
        o.reltol = reltol;
        o.constant = constant;
        o.lin = linear(lnz, lind, lval, 0);
        changed();
    }

    boolean isMip() {
        for (Var v : vars)
            if (v.type != 'C')
                return true;
        return !soss.isEmpty() || !indicators.isEmpty();
    }
}
