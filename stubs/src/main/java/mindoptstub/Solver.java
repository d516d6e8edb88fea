// Stand-in for the MindOpt native library libmindoptjni (see README.md), not MindOpt itself.
package mindoptstub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.ojalgo.optimisation.Expression;
import org.ojalgo.optimisation.ExpressionsBasedModel;
import org.ojalgo.optimisation.Optimisation;
import org.ojalgo.optimisation.Variable;

/**
 * Stand-in for the MindOpt native library: solving, handed to ojAlgo. ojAlgo solves LP, MILP, convex QP
 * and MIQP; on top of it this class adds convex quadratic constraints and PSD variables by linear cuts
 * (repeated until every constraint holds to 1e-6), SOS, semi-continuous variables and indicator
 * constraints by binary variables over finite bounds, LP duals from the dual LP, IIS by a deletion
 * filter, feasibility relaxation by penalised slacks, multiple objectives by priority levels, and the
 * root of a MIP search that calls the MIP callback.
 */
final class Solver {
    private static final int ROUNDS = 3000, CUT_ROUNDS = 10;
    private static final double TOL = 1e-6, SLACK = 1e-9, BOX = 1e6, INF = Codes.INF;

    /** The model as columns and rows: its variables, then PSD entries X_ij (i <= j), then helper columns. */
    static final class Problem {
        final List<double[]> bounds = new ArrayList<>();
        final List<Boolean> integer = new ArrayList<>();
        final List<Model.Row> rows = new ArrayList<>();
        final List<int[]> cones = new ArrayList<>();
        TreeMap<Integer, Double> obj = new TreeMap<>();
        TreeMap<Long, Double> objQuad = new TreeMap<>();
        double objConst;
        int sense = 1, original;

        int col(double lb, double ub, boolean integral) {
            bounds.add(new double[]{lb, ub});
            integer.add(integral);
            return bounds.size() - 1;
        }

        Model.Row row(double lb, double ub) {
            Model.Row row = new Model.Row();
            row.lb = lb;
            row.ub = ub;
            rows.add(row);
            return row;
        }

        Problem copy() {
            Problem p = new Problem();
            bounds.forEach(b -> p.bounds.add(b.clone()));
            p.integer.addAll(integer);
            rows.forEach(r -> p.rows.add(r.copy()));
            p.cones.addAll(cones);
            p.obj = new TreeMap<>(obj);
            p.objQuad = new TreeMap<>(objQuad);
            p.objConst = objConst;
            p.sense = sense;
            p.original = original;
            return p;
        }

        boolean anyInteger() {
            return integer.contains(true);
        }

        Problem relaxed() {
            Problem p = copy();
            p.integer.replaceAll(integral -> false);
            return p;
        }

        double objective(double[] x) {
            return objConst + value(obj, objQuad, x);
        }
    }

    static final class Outcome {
        int status;
        double[] x;

        Outcome(int status, double[] x) {
            this.status = status;
            this.x = x;
        }
    }

    final Model m;
    long deadline;

    Solver(Model m) {
        this.m = m;
        deadline = deadline(m.env);
    }

    private static long deadline(Env env) {
        double t = env.getDouble("MaxTime");
        return t >= 1e12 ? Long.MAX_VALUE : System.currentTimeMillis() + (long) (t * 1000);
    }

    static double value(TreeMap<Integer, Double> lin, TreeMap<Long, Double> quad, double[] x) {
        double v = 0;
        for (Map.Entry<Integer, Double> e : lin.entrySet())
            v += e.getValue() * x[e.getKey()];
        for (Map.Entry<Long, Double> e : quad.entrySet())
            v += e.getValue() * x[Model.first(e.getKey())] * x[Model.second(e.getKey())];
        return v;
    }

    /** Column of X_ij (either order) in a PSD block of dimension d. */
    static int tri(int d, int i, int j) {
        int a = Math.min(i, j), b = Math.max(i, j);
        return a * d - a * (a - 1) / 2 + (b - a);
    }

    // ---------------------------------------------------------------- building

    /**
     * The model as a problem. keep, when given, says which rows, variable lower bounds and variable upper
     * bounds (in that order) stay; the others are dropped, as the IIS filter needs.
     */
    Problem build(boolean[] keep) {
        int n = m.vars.size(), r = m.rows.size();
        Problem p = new Problem();
        p.sense = m.sense;
        p.objConst = m.objCon;
        p.objQuad = new TreeMap<>(m.q);
        List<Integer> semis = new ArrayList<>();
        for (int j = 0; j < n; j++) {
            Model.Var v = m.vars.get(j);
            double lb = keep == null || keep[r + j] ? v.lb : -INF, ub = keep == null || keep[r + n + j] ? v.ub : INF;
            if (v.type == 'B') {
                lb = Math.max(lb, 0);
                ub = Math.min(ub, 1);
            }
            boolean semi = (v.type == 'S' || v.type == 'N') && lb > 0;
            if (semi)
                semis.add(j);
            p.col(semi ? 0 : lb, ub, v.type == 'B' || v.type == 'I' || v.type == 'N');
            if (v.obj != 0)
                p.obj.put(j, v.obj);
        }
        int[] psdStart = new int[m.psdVars.size()];
        for (int k = 0; k < psdStart.length; k++) {
            int d = m.psdVars.get(k).dim;
            psdStart[k] = p.bounds.size();
            for (int i = 0; i < d; i++)
                for (int j = i; j < d; j++)
                    p.col(i == j ? 0 : -INF, INF, false);
            p.cones.add(new int[]{d, psdStart[k]});
            psd(p.obj, psdStart[k], d, m.psdVars.get(k).obj);
        }
        p.original = p.bounds.size();
        for (int i = 0; i < r; i++) {
            Model.Row src = m.rows.get(i);
            boolean on = keep == null || keep[i];
            Model.Row row = p.row(on ? src.lb : -INF, on ? src.ub : INF);
            row.lin = new TreeMap<>(src.lin);
            row.quad = on ? new TreeMap<>(src.quad) : new TreeMap<>();
            src.psd.forEach((k, mat) -> psd(row.lin, psdStart[k], m.psdVars.get(k).dim, mat));
        }
        for (int j : semis) {
            double[] b = p.bounds.get(j);
            int z = p.col(0, 1, true);
            link(p, j, m.vars.get(j).lb, b[1], List.of(z), "semi-continuous variable");
        }
        for (Model.Sos sos : m.soss)
            sos(p, sos);
        for (Model.Indicator g : m.indicators)
            indicator(p, g);
        if (m.relaxation != null && keep == null)
            relaxation(p, m.relaxation, n, r);
        return p;
    }

    private static void psd(TreeMap<Integer, Double> lin, int start, int d, TreeMap<Integer, Double> mat) {
        mat.forEach((flat, v) -> {
            int i = flat / d, j = flat % d;
            lin.merge(start + tri(d, i, j), i == j ? v : 2 * v, Double::sum);
        });
    }

    private static Fail infinite(String what) {
        return new Fail(Codes.MODEL_INPUT_ERROR, "The " + what + " needs finite variable bounds");
    }

    /** Column j is 0 unless one of the binaries zs is 1: lb * sum(z) <= x_j <= ub * sum(z). */
    private static void link(Problem p, int j, double lb, double ub, List<Integer> zs, String what) {
        if (ub >= INF || lb <= -INF)
            throw infinite(what);
        Model.Row upper = p.row(-INF, 0), lower = p.row(0, INF);
        upper.lin.put(j, 1.0);
        lower.lin.put(j, 1.0);
        for (int z : zs) {
            upper.lin.merge(z, -ub, Double::sum);
            lower.lin.merge(z, -lb, Double::sum);
        }
    }

    private static void sos(Problem p, Model.Sos sos) {
        Integer[] order = new Integer[sos.ind.length];
        for (int k = 0; k < order.length; k++)
            order[k] = k;
        Arrays.sort(order, (a, b) -> Double.compare(sos.weight[a], sos.weight[b]));
        int count = sos.type == 1 ? order.length : order.length - 1;
        if (sos.type == 2 && order.length <= 2)
            return;
        Model.Row choose = p.row(-INF, 1);
        int[] z = new int[count];
        for (int k = 0; k < count; k++) {
            z[k] = p.col(0, 1, true);
            choose.lin.put(z[k], 1.0);
        }
        for (int t = 0; t < order.length; t++) {
            int j = sos.ind[order[t]];
            List<Integer> zs = new ArrayList<>();
            if (sos.type == 1)
                zs.add(z[t]);
            if (sos.type == 2 && t > 0)
                zs.add(z[t - 1]);
            if (sos.type == 2 && t < count)
                zs.add(z[t]);
            link(p, j, p.bounds.get(j)[0], p.bounds.get(j)[1], zs, "SOS constraint");
        }
    }

    private static void indicator(Problem p, Model.Indicator g) {
        if (g.binvar < 0)
            return;
        double[] zb = p.bounds.get(g.binvar);
        zb[0] = Math.max(zb[0], 0);
        zb[1] = Math.min(zb[1], 1);
        p.integer.set(g.binvar, true);
        double low = 0, high = 0;
        for (Map.Entry<Integer, Double> e : g.lin.entrySet()) {
            double[] b = p.bounds.get(e.getKey());
            double a = e.getValue(), x = a * b[0], y = a * b[1];
            low += a == 0 ? 0 : Math.min(x, y);
            high += a == 0 ? 0 : Math.max(x, y);
        }
        boolean on1 = g.binval != 0;
        if (g.sense == '<' || g.sense == '=') {
            if (Math.abs(high) >= INF || Double.isNaN(high))
                throw infinite("indicator constraint");
            double big = Math.max(high - g.rhs, 0);
            Model.Row row = p.row(-INF, on1 ? g.rhs + big : g.rhs);
            row.lin.putAll(g.lin);
            row.lin.merge(g.binvar, on1 ? big : -big, Double::sum);
        }
        if (g.sense == '>' || g.sense == '=') {
            if (Math.abs(low) >= INF || Double.isNaN(low))
                throw infinite("indicator constraint");
            double big = Math.max(g.rhs - low, 0);
            Model.Row row = p.row(on1 ? g.rhs - big : g.rhs, INF);
            row.lin.putAll(g.lin);
            row.lin.merge(g.binvar, on1 ? -big : big, Double::sum);
        }
    }

    /** Slack columns for the relaxable bounds and rows, and their penalty as objective or as a limit. */
    private void relaxation(Problem p, Model.Relaxation fr, int n, int r) {
        TreeMap<Integer, Double> lin = new TreeMap<>();
        TreeMap<Long, Double> quad = new TreeMap<>();
        List<Integer> slacks = new ArrayList<>();
        List<Double> penalties = new ArrayList<>();
        for (int j = 0; j < n; j++) {
            double[] b = p.bounds.get(j);
            for (int side = 0; side < 2; side++) {
                double pen = pen(side == 0 ? fr.lbpen : fr.ubpen, j);
                if (pen >= INF || Math.abs(b[side]) >= INF)
                    continue;
                int s = p.col(0, INF, false);
                Model.Row row = side == 0 ? p.row(b[0], INF) : p.row(-INF, b[1]);
                row.lin.put(j, 1.0);
                row.lin.put(s, side == 0 ? 1.0 : -1.0);
                b[side] = side == 0 ? -INF : INF;
                slacks.add(s);
                penalties.add(pen);
            }
        }
        for (int i = 0; i < r; i++) {
            double pen = pen(fr.rhspen, i);
            if (pen >= INF)
                continue;
            for (double sign : new double[]{1, -1}) {
                int s = p.col(0, INF, false);
                p.rows.get(i).lin.put(s, sign);
                slacks.add(s);
                penalties.add(pen);
            }
        }
        for (int k = 0; k < slacks.size(); k++) {
            int s = slacks.get(k);
            if (fr.type == 1) {
                quad.put(Model.pair(s, s), penalties.get(k));
            } else if (fr.type == 2) {
                int z = p.col(0, 1, true);
                Model.Row row = p.row(-INF, 0);
                row.lin.put(s, 1.0);
                row.lin.put(z, -m.env.getDouble("MIP/LinearizationBigM"));
                lin.put(z, penalties.get(k));
            } else {
                lin.put(s, penalties.get(k));
            }
        }
        if (fr.minrelax && !Double.isNaN(fr.minimum)) {
            Model.Row limit = p.row(-INF, fr.minimum + SLACK * (1 + Math.abs(fr.minimum)));
            limit.lin = lin;
            limit.quad = quad;
        } else {
            p.obj = lin;
            p.objQuad = quad;
            p.objConst = 0;
            p.sense = 1;
        }
    }

    private static double pen(double[] penalties, int k) {
        return penalties == null || k >= penalties.length ? INF : penalties[k];
    }

    // ---------------------------------------------------------------- solving

    /** Solves a problem: ojAlgo for its linear part, cuts for its quadratic rows and PSD blocks. */
    Outcome run(Problem p) {
        convex(p);
        List<Model.Row> cuts = new ArrayList<>();
        for (int[] cone : p.cones) {
            for (int i = 0; i < cone[0]; i++) {
                for (int j = i + 1; j < cone[0]; j++) {
                    for (double sign : new double[]{1, -1}) {
                        Model.Row cut = new Model.Row();
                        cut.lb = 0;
                        cut.ub = INF;
                        cut.lin.put(cone[1] + tri(cone[0], i, i), 1.0);
                        cut.lin.put(cone[1] + tri(cone[0], j, j), 1.0);
                        cut.lin.put(cone[1] + tri(cone[0], i, j), 2 * sign);
                        cuts.add(cut);
                    }
                }
            }
        }
        boolean nonlinear = !p.cones.isEmpty() || p.rows.stream().anyMatch(r -> !r.quad.isEmpty());
        Optimisation.Result relaxation = p.anyInteger() ? ojalgo(p.relaxed(), cuts, false) : null;
        boolean boxed = relaxation != null && relaxation.getState() == Optimisation.State.UNBOUNDED;
        double[] x = null;
        for (int round = 0; round < ROUNDS; round++) {
            if (System.currentTimeMillis() >= deadline)
                return new Outcome(Codes.TIME_LIMIT, null);
            Optimisation.Result result = ojalgo(p, cuts, boxed);
            Optimisation.State state = result == null ? Optimisation.State.INFEASIBLE : result.getState();
            if (state == Optimisation.State.UNBOUNDED) {
                if (nonlinear && !boxed) {
                    boxed = true;
                    continue;
                }
                return new Outcome(Codes.UNBOUNDED, null);
            }
            if (!state.isFeasible()) {
                if (System.currentTimeMillis() >= deadline)
                    return new Outcome(Codes.TIME_LIMIT, null);
                return new Outcome(state == Optimisation.State.INFEASIBLE ? Codes.INFEASIBLE : Codes.INF_OR_UBD, null);
            }
            x = new double[p.bounds.size()];
            for (int j = 0; j < x.length; j++)
                x[j] = clean(p, j, result.doubleValue(j));
            if (!separate(p, x, cuts)) {
                if ((boxed || !p.objQuad.isEmpty()) && atBox(p, x))
                    return new Outcome(Codes.UNBOUNDED, null);
                if (state.isOptimal())
                    return new Outcome(Codes.OPTIMAL, x);
                return new Outcome(System.currentTimeMillis() >= deadline ? Codes.TIME_LIMIT : 5, x);
            }
        }
        return new Outcome(6, x);
    }

    private static double clean(Problem p, int j, double v) {
        double[] b = p.bounds.get(j);
        if (p.integer.get(j) && Math.abs(v - Math.rint(v)) < 1e-5)
            v = Math.rint(v);
        for (double bound : b)
            if (Math.abs(bound) < INF && Math.abs(v - bound) < 1e-9 * (1 + Math.abs(bound)))
                v = bound;
        return v;
    }

    private static boolean atBox(Problem p, double[] x) {
        for (int j = 0; j < x.length; j++) {
            double[] b = p.bounds.get(j);
            if ((x[j] >= BOX * (1 - 1e-9) && b[1] > BOX) || (x[j] <= -BOX * (1 - 1e-9) && b[0] < -BOX))
                return true;
        }
        return false;
    }

    private Optimisation.Result ojalgo(Problem p, List<Model.Row> cuts, boolean boxed) {
        Optimisation.Options options = new Optimisation.Options();
        long left = deadline == Long.MAX_VALUE ? options.time_abort : Math.max(1, deadline - System.currentTimeMillis());
        options.time_abort = options.time_suffice = Math.min(left, options.time_abort);
        ExpressionsBasedModel om = new ExpressionsBasedModel(options);
        Variable[] v = new Variable[p.bounds.size()];
        for (int j = 0; j < v.length; j++) {
            double lb = p.bounds.get(j)[0], ub = p.bounds.get(j)[1];
            if (boxed) {
                lb = Math.max(lb, -BOX);
                ub = Math.min(ub, BOX);
            }
            if (lb > ub + TOL)
                return null;
            v[j] = om.addVariable("x" + j);
            if (lb > -INF)
                v[j].lower(Math.min(lb, ub));
            if (ub < INF)
                v[j].upper(ub);
            if (p.integer.get(j))
                v[j].integer(true);
        }
        List<Model.Row> rows = new ArrayList<>(p.rows);
        rows.addAll(cuts);
        for (Model.Row row : rows) {
            if (!row.quad.isEmpty() || (row.lb <= -INF && row.ub >= INF))
                continue;
            if (row.lin.values().stream().allMatch(a -> a == 0)) {
                if (row.lb > TOL || row.ub < -TOL)
                    return null;
                continue;
            }
            Expression e = om.addExpression();
            row.lin.forEach((j, a) -> e.set(v[j], a));
            if (row.lb > -INF)
                e.lower(row.lb);
            if (row.ub < INF)
                e.upper(row.ub);
        }
        Expression objective = om.addExpression("objective").weight(1);
        p.obj.forEach((j, a) -> objective.set(v[j], a));
        p.objQuad.forEach((k, a) -> objective.add(v[Model.first(k)], v[Model.second(k)], a));
        return p.sense == 1 ? om.minimise() : om.maximise();
    }

    /** Adds a cut for every quadratic row and PSD block that x violates; false when none is violated. */
    private static boolean separate(Problem p, double[] x, List<Model.Row> cuts) {
        boolean added = false;
        for (Model.Row row : p.rows) {
            if (row.quad.isEmpty())
                continue;
            double f = value(row.lin, row.quad, x);
            if (f <= row.ub + TOL && f >= row.lb - TOL)
                continue;
            TreeMap<Integer, Double> grad = new TreeMap<>(row.lin);
            row.quad.forEach((k, a) -> {
                int i = Model.first(k), j = Model.second(k);
                grad.merge(i, a * x[j], Double::sum);
                grad.merge(j, a * x[i], Double::sum);
            });
            double g = 0;
            for (Map.Entry<Integer, Double> e : grad.entrySet())
                g += e.getValue() * x[e.getKey()];
            Model.Row cut = new Model.Row();
            cut.lin = grad;
            cut.lb = f > row.ub + TOL ? -INF : row.lb - f + g;
            cut.ub = f > row.ub + TOL ? row.ub - f + g : INF;
            cuts.add(cut);
            added = true;
        }
        for (int[] cone : p.cones) {
            int d = cone[0];
            double[][] a = new double[d][d];
            for (int i = 0; i < d; i++)
                for (int j = 0; j < d; j++)
                    a[i][j] = x[cone[1] + tri(d, i, j)];
            double[][] vectors = new double[d][d];
            double[] values = eigen(a, vectors);
            int min = 0;
            for (int k = 1; k < d; k++)
                if (values[k] < values[min])
                    min = k;
            if (values[min] >= -TOL)
                continue;
            Model.Row cut = new Model.Row();
            cut.lb = 0;
            cut.ub = INF;
            for (int i = 0; i < d; i++)
                for (int j = i; j < d; j++)
                    cut.lin.put(cone[1] + tri(d, i, j), (i == j ? 1 : 2) * vectors[i][min] * vectors[j][min]);
            cuts.add(cut);
            added = true;
        }
        return added;
    }

    /** Eigenvalues of a symmetric matrix by Jacobi rotations; the eigenvectors go to the columns of v. */
    static double[] eigen(double[][] matrix, double[][] v) {
        int n = matrix.length;
        double[][] a = new double[n][];
        for (int i = 0; i < n; i++) {
            a[i] = matrix[i].clone();
            Arrays.fill(v[i], 0);
            v[i][i] = 1;
        }
        for (int sweep = 0; sweep < 100; sweep++) {
            double off = 0;
            for (int i = 0; i < n; i++)
                for (int j = i + 1; j < n; j++)
                    off += a[i][j] * a[i][j];
            if (off < 1e-30)
                break;
            for (int p = 0; p < n; p++) {
                for (int q = p + 1; q < n; q++) {
                    if (Math.abs(a[p][q]) < 1e-300)
                        continue;
                    double theta = (a[q][q] - a[p][p]) / (2 * a[p][q]);
                    double t = Math.signum(theta) / (Math.abs(theta) + Math.sqrt(theta * theta + 1));
                    if (theta == 0)
                        t = 1;
                    double c = 1 / Math.sqrt(t * t + 1), s = t * c;
                    for (int k = 0; k < n; k++) {
                        double akp = a[k][p], akq = a[k][q];
                        a[k][p] = c * akp - s * akq;
                        a[k][q] = s * akp + c * akq;
                    }
                    for (int k = 0; k < n; k++) {
                        double apk = a[p][k], aqk = a[q][k];
                        a[p][k] = c * apk - s * aqk;
                        a[q][k] = s * apk + c * aqk;
                    }
                    for (int k = 0; k < n; k++) {
                        double vkp = v[k][p], vkq = v[k][q];
                        v[k][p] = c * vkp - s * vkq;
                        v[k][q] = s * vkp + c * vkq;
                    }
                }
            }
        }
        double[] values = new double[n];
        for (int i = 0; i < n; i++)
            values[i] = a[i][i];
        return values;
    }

    /** The smallest eigenvalue of the symmetric matrix of a quadratic form, on the variables it uses. */
    private static double smallest(TreeMap<Long, Double> quad, double sign) {
        TreeSet<Integer> used = new TreeSet<>();
        quad.keySet().forEach(k -> {
            used.add(Model.first(k));
            used.add(Model.second(k));
        });
        List<Integer> index = new ArrayList<>(used);
        int n = index.size();
        double[][] a = new double[n][n];
        quad.forEach((k, q) -> {
            int i = index.indexOf(Model.first(k)), j = index.indexOf(Model.second(k));
            a[i][j] += sign * (i == j ? q : q / 2);
            if (i != j)
                a[j][i] += sign * q / 2;
        });
        double min = 0;
        for (double value : eigen(a, new double[n][n]))
            min = Math.min(min, value);
        return min;
    }

    private static void convex(Problem p) {
        boolean ok = p.objQuad.isEmpty() || smallest(p.objQuad, p.sense) >= -1e-9;
        for (Model.Row row : p.rows) {
            if (row.quad.isEmpty())
                continue;
            ok &= row.ub >= INF || smallest(row.quad, 1) >= -1e-9;
            ok &= row.lb <= -INF || smallest(row.quad, -1) >= -1e-9;
        }
        if (!ok)
            throw new Fail(Codes.SOLVER_NOT_AVAILABLE, "No solver for a non-convex quadratic objective or constraint");
    }

    // ---------------------------------------------------------------- optimize

    void optimize() {
        long started = System.currentTimeMillis();
        m.changed();
        Problem p = build(null);
        m.env.log(String.format("Optimizing a model of %d variables, %d constraints and %d PSD variables%s.",
                m.vars.size(), m.rows.size(), m.psdVars.size(), p.anyInteger() ? " with integer variables" : ""));
        Model.Solution s = new Model.Solution();
        s.mip = p.anyInteger();
        Outcome out;
        double[] bound = {Double.NaN};
        if (!m.objectives.isEmpty())
            out = multiObjective(p);
        else if (m.callback != null && s.mip)
            out = new Callbacks(this, p).search(bound);
        else {
            if (s.mip) {
                Outcome root = run(p.relaxed());
                bound[0] = root.x == null ? Double.NaN : p.objective(root.x);
            }
            out = run(p);
        }
        s.status = out.status;
        s.time = (System.currentTimeMillis() - started) / 1000.0;
        if (out.x != null)
            result(p, out.x, s, bound[0]);
        m.solution = s;
        m.env.log(String.format("Status %d, objective %s, in %.3f seconds.", s.status,
                out.x == null ? "none" : Double.toString(s.obj), s.time));
    }

    private void result(Problem p, double[] x, Model.Solution s, double bound) {
        int n = m.vars.size();
        s.x = Arrays.copyOf(x, n);
        s.obj = m.objectives.isEmpty() ? p.objective(x)
                : m.objectives.get(0).constant + value(m.objectives.get(0).lin, new TreeMap<>(), x);
        s.bound = s.status == Codes.OPTIMAL || Double.isNaN(bound) ? s.obj : bound;
        s.activity = new double[m.rows.size()];
        for (int i = 0; i < s.activity.length; i++) {
            Model.Row row = p.rows.get(i);
            TreeMap<Integer, Double> lin = new TreeMap<>(row.lin.headMap(p.original));
            s.activity[i] = value(lin, row.quad, x);
        }
        s.psdX = new double[m.psdVars.size()][];
        for (int k = 0; k < s.psdX.length; k++) {
            int[] cone = p.cones.get(k);
            int d = cone[0];
            s.psdX[k] = new double[d * d];
            for (int e = 0; e < d * d; e++)
                s.psdX[k][e] = x[cone[1] + tri(d, e / d, e % d)];
        }
        if (!m.objectives.isEmpty()) {
            s.objN = new double[m.objectives.size()];
            for (int k = 0; k < s.objN.length; k++)
                s.objN[k] = m.objectives.get(k).constant + value(m.objectives.get(k).lin, new TreeMap<>(), x);
        }
        boolean lp = p.bounds.size() == n && !s.mip && p.objQuad.isEmpty() && m.objectives.isEmpty()
                && p.rows.stream().allMatch(r -> r.quad.isEmpty());
        if (lp && s.status == Codes.OPTIMAL)
            duals(p, s);
    }

    /** Row duals y and reduced costs c - A'y of an LP, from its dual LP. */
    private void duals(Problem p, Model.Solution s) {
        int n = p.bounds.size(), r = p.rows.size();
        ExpressionsBasedModel om = new ExpressionsBasedModel();
        Expression[] cols = new Expression[n];
        for (int j = 0; j < n; j++)
            cols[j] = om.addExpression().level(p.sense * p.obj.getOrDefault(j, 0.0));
        Variable[][] y = new Variable[r][2];
        for (int i = 0; i < r; i++) {
            Model.Row row = p.rows.get(i);
            for (int side = 0; side < 2; side++) {
                double b = side == 0 ? row.lb : row.ub;
                if (Math.abs(b) >= INF)
                    continue;
                y[i][side] = om.addVariable().lower(0).weight(side == 0 ? b : -b);
                for (Map.Entry<Integer, Double> e : row.lin.entrySet())
                    cols[e.getKey()].set(y[i][side], side == 0 ? e.getValue() : -e.getValue());
            }
        }
        for (int j = 0; j < n; j++) {
            double[] b = p.bounds.get(j);
            if (b[0] > -INF)
                cols[j].set(om.addVariable().lower(0).weight(b[0]), 1);
            if (b[1] < INF)
                cols[j].set(om.addVariable().lower(0).weight(-b[1]), -1);
        }
        Optimisation.Result result = om.maximise();
        if (!result.getState().isOptimal())
            return;
        s.dual = new double[r];
        for (int i = 0; i < r; i++)
            for (int side = 0; side < 2; side++)
                if (y[i][side] != null)
                    s.dual[i] += (side == 0 ? 1 : -1) * y[i][side].getValue().doubleValue();
        s.rc = new double[n];
        for (int j = 0; j < n; j++)
            s.rc[j] = p.sense * p.obj.getOrDefault(j, 0.0);
        for (int i = 0; i < r; i++)
            for (Map.Entry<Integer, Double> e : p.rows.get(i).lin.entrySet())
                s.rc[e.getKey()] -= e.getValue() * s.dual[i];
        for (int i = 0; i < r; i++)
            s.dual[i] *= p.sense;
        for (int j = 0; j < n; j++)
            s.rc[j] *= p.sense;
    }

    /** Priority levels from the highest down; each keeps its optimum within its tolerances for the next. */
    private Outcome multiObjective(Problem base) {
        Problem p = base.copy();
        TreeSet<Integer> priorities = new TreeSet<>();
        m.objectives.forEach(o -> priorities.add(o.priority));
        Outcome out = null;
        for (int priority : priorities.descendingSet()) {
            TreeMap<Integer, Double> lin = new TreeMap<>();
            double constant = 0, tol = 0;
            int first = -1;
            for (int k = 0; k < m.objectives.size(); k++) {
                Model.Objective o = m.objectives.get(k);
                if (o.priority != priority)
                    continue;
                first = first < 0 ? k : first;
                o.lin.forEach((j, a) -> lin.merge(j, o.weight * a, Double::sum));
                constant += o.weight * o.constant;
                tol = Math.max(tol, o.abstol);
            }
            p.obj = lin;
            p.objQuad = new TreeMap<>();
            p.objConst = constant;
            Long env = m.objectiveEnvs.get(first);
            long global = deadline;
            if (env != null)
                deadline = Math.min(deadline, deadline(Natives.lookup(env, Env.class)));
            out = run(p);
            deadline = global;
            if (out.x == null)
                return out;
            double opt = p.objective(out.x);
            for (Model.Objective o : m.objectives)
                if (o.priority == priority)
                    tol = Math.max(tol, o.reltol * Math.abs(opt));
            tol += SLACK * (1 + Math.abs(opt));
            Model.Row keep = p.row(p.sense == 1 ? -INF : opt - constant - tol, p.sense == 1 ? opt - constant + tol : INF);
            keep.lin = lin;
        }
        return out;
    }

    // ---------------------------------------------------------------- IIS, feasibility relaxation, relaxed copy

    private boolean feasible(boolean[] keep) {
        Problem p = build(keep);
        p.obj.clear();
        p.objQuad.clear();
        return run(p).x != null;
    }

    /** A deletion filter over the rows and the finite variable bounds. */
    void computeIIS() {
        m.changed();
        int r = m.rows.size(), n = m.vars.size();
        boolean[] keep = new boolean[r + 2 * n];
        Arrays.fill(keep, true);
        if (feasible(keep))
            throw new Fail(Codes.IIS_FEASIBLE, "The model is feasible");
        for (int j = 0; j < n; j++) {
            keep[r + j] = m.vars.get(j).lb > -INF;
            keep[r + n + j] = m.vars.get(j).ub < INF;
        }
        for (int k = 0; k < keep.length; k++) {
            if (!keep[k])
                continue;
            keep[k] = false;
            keep[k] = feasible(keep);
        }
        m.iisRows = Arrays.copyOf(keep, r);
        m.iisVars = new boolean[n];
        for (int j = 0; j < n; j++)
            m.iisVars[j] = keep[r + j] || keep[r + n + j];
        int size = 0;
        for (boolean in : keep)
            size += in ? 1 : 0;
        m.env.log("IIS of " + size + " rows and variable bounds found.");
    }

    double feasRelax(int type, boolean minrelax, double[] lbpen, double[] ubpen, double[] rhspen) {
        if (type < 0 || type > 2)
            throw new Fail(Codes.INVALID_ARGUMENT, "Invalid feasibility relaxation type " + type);
        Model.Relaxation fr = new Model.Relaxation();
        fr.type = type;
        fr.minrelax = minrelax;
        fr.lbpen = Arrays.copyOf(lbpen, Math.min(lbpen.length, m.vars.size()));
        fr.ubpen = Arrays.copyOf(ubpen, Math.min(ubpen.length, m.vars.size()));
        fr.rhspen = Arrays.copyOf(rhspen, Math.min(rhspen.length, m.rows.size()));
        m.relaxation = fr;
        m.changed();
        if (!minrelax)
            return 0;
        Problem p = build(null);
        Outcome out = run(p);
        fr.minimum = out.x == null ? INF : p.objective(out.x);
        return fr.minimum;
    }

    /** A copy with integrality, SOS and indicator constraints dropped. */
    static Model relaxed(Model m) {
        Model copy = m.copy();
        for (Model.Var v : copy.vars) {
            if (v.type == 'B') {
                v.lb = Math.max(v.lb, 0);
                v.ub = Math.min(v.ub, 1);
            }
            if (v.type == 'S' || v.type == 'N')
                v.lb = Math.min(v.lb, 0);
            v.type = 'C';
        }
        copy.soss.clear();
        copy.indicators.clear();
        copy.relaxation = m.relaxation;
        return copy;
    }
}
