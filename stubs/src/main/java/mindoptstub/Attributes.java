// Stand-in for the MindOpt native library libmindoptjni (see README.md), not MindOpt itself.
package mindoptstub;

import java.lang.reflect.Array;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the MindOpt native library: the attribute calls. An attribute's type is that of the MDO
 * enum holding its name; what it belongs to (the model, variables, rows, PSD variables or general
 * constraints) is read off its name, as the calls do not say it.
 */
final class Attributes {
    private Attributes() {
    }

    static char kind(String a) {
        switch (a) {
            case "LB": case "UB": case "Obj": case "VType": case "VarName": case "ColName": case "Start":
            case "X": case "PrimalSoln": case "Xn": case "PoolNX": case "RC": case "ReducedCost": case "ColBasis":
            case "IISVar": case "IISCol": case "ObjN":
                return 'V';
            case "LHS": case "RHS": case "QCLHS": case "QCRHS": case "PsdCLHS": case "PsdCRHS": case "ConstrName":
            case "RowName": case "QCName": case "PsdCName": case "DualSoln": case "Activity": case "RowBasis":
            case "IISConstr": case "IISRow":
                return 'R';
            case "Dim": case "PsdVarName": case "PsdX": case "PsdObj":
                return 'P';
            case "GenConstrName": case "GenConstrType":
                return 'G';
            default:
                return 'M';
        }
    }

    private static Fail typeFail(char type, String a) {
        int code = type == 'I' ? Codes.INVALID_INT_ATTR : type == 'D' ? Codes.INVALID_REAL_ATTR
                : type == 'C' ? Codes.INVALID_CHAR_ATTR : type == 'S' ? Codes.INVALID_STR_ATTR : Codes.INVALID_MAT_ATTR;
        return new Fail(code, "Attribute " + a + " cannot be used this way");
    }

    private static void check(String a, char type) {
        char t = a == null ? 0 : Library.attrType(a);
        if (t == 0)
            throw new Fail(Codes.INVALID_ATTR_NAME, "Unknown attribute " + a);
        if (t != type)
            throw typeFail(type, a);
    }

    /** The element indices of a call: the list ind, or first .. first+len-1 when ind is null. */
    private static int index(int first, int[] ind, int k) {
        return ind == null ? first + k : ind[k];
    }

    private static char elementKind(String a) {
        return a.equals("IsInteger") ? 'V' : kind(a);
    }

    private static void checkLength(Object values, int n) {
        if (values == null || Array.getLength(values) < n)
            throw new Fail(Codes.INVALID_ARGUMENT, "Value array too short");
    }

    static void get(Model m, String a, int first, int len, int[] ind, Object values, char type) {
        check(a, type);
        checkLength(values, len < 0 ? 1 : len);
        if (len < 0) {
            Array.set(values, 0, model(m, a));
            return;
        }
        for (int k = 0; k < len; k++)
            Array.set(values, k, element(m, a, elementKind(a), index(first, ind, k)));
    }

    static void set(Model m, String a, int first, int len, int[] ind, Object values, char type) {
        check(a, type);
        checkLength(values, len < 0 ? 1 : len);
        if (len < 0)
            setModel(m, a, Array.get(values, 0));
        for (int k = 0; k < len; k++)
            element(m, a, elementKind(a), index(first, ind, k));
        for (int k = 0; k < len; k++)
            setElement(m, a, elementKind(a), index(first, ind, k), Array.get(values, k));
        if (!a.equals("Start") && !a.endsWith("Name"))
            m.changed();
    }

    private static Model.Solution ran(Model m) {
        if (m.solution == null)
            throw new Fail(Codes.NO_SOLN, "The model has not been solved");
        return m.solution;
    }

    private static Model.Solution solved(Model m) {
        if (ran(m).x == null)
            throw new Fail(Codes.NO_SOLN, "No solution available");
        return m.solution;
    }

    private static Model.Solution pooled(Model m) {
        // Only solution 0 is kept, so any other MIP/SolutionNumber fails here, and SolCount below
        // is never more than 1. MindOpt instead keeps a pool of several MIP solutions that these
        // calls can reach.
        if (m.env.getInt("MIP/SolutionNumber") != 0)
            throw new Fail(Codes.INVALID_SOL_IDX, "Only solution 0 is stored");
        return solved(m);
    }

    private static double[] available(double[] values) {
        if (values == null)
            throw new Fail(Codes.DATA_NOT_AVAILABLE, "Not available for this model");
        return values;
    }

    private static boolean[] iis(boolean[] flags) {
        if (flags == null)
            throw new Fail(Codes.IIS_NO_SOLN, "No IIS computed");
        return flags;
    }

    private static int objectiveNumber(Model m) {
        if (m.objectives.isEmpty())
            throw new Fail(Codes.SINGLE_OBJ_MODEL, "The model has a single objective");
        int n = m.env.getInt("ObjNumber");
        if (n >= m.objectives.size())
            throw new Fail(Codes.INVALID_OBJN_IDX, "No objective " + n);
        return n;
    }

    private static int countTypes(Model m, String types) {
        return (int) m.vars.stream().filter(v -> types.indexOf(v.type) >= 0).count();
    }

    private static int countRows(Model m, char kind) {
        return (int) m.rows.stream().filter(r -> r.kind == kind).count();
    }

    private static Object model(Model m, String a) {
        if (kind(a) != 'M')
            throw new Fail(Codes.INVALID_ARGUMENT, a + " is not an attribute of the model");
        switch (a) {
            case "MinSense": case "ModelSense": return m.sense;
            case "NumVars": return m.vars.size();
            case "NumConss": case "NumConstrs": return m.rows.size();
            case "NumQConstrs": return countRows(m, 'Q');
            case "NumPsdConstrs": return countRows(m, 'P');
            case "NumPsdVars": return m.psdVars.size();
            case "NumSOS": return m.soss.size();
            case "NumGenConstrs": return m.indicators.size();
            case "NumEnts": case "NumNZs": return m.rows.stream().mapToInt(r -> r.lin.size()).sum();
            case "IsInteger": return m.isMip() ? 1 : 0;
            case "NumContVars": return countTypes(m, "CS");
            case "NumIntVars": return countTypes(m, "IN");
            case "NumBinVars": return countTypes(m, "B");
            case "HasSolution": case "SolCount": return m.solution != null && m.solution.x != null ? 1 : 0;
            // This stub always gives 0 and never records a ray. MindOpt gives 1 when it has found
            // a primal or dual ray for an unbounded or infeasible LP.
            case "HasPrimalRay": case "HasDualRay": return 0;
            case "Status": return m.solution == null ? Codes.UNKNOWN : m.solution.status;
            case "NumObj": return Math.max(1, m.objectives.size());
            case "ObjNPriority": return m.objectives.get(objectiveNumber(m)).priority;
            case "ObjConst": case "ObjCon": return m.objCon;
            case "ObjVal": case "PrimalObjVal": return solved(m).obj;
            case "PoolNObjVal": return pooled(m).obj;
            case "DualObjVal": return solved(m).bound;
            // This stub gives a fixed 0.0 once the model has run. MindOpt reports the time its
            // presolver actually took.
            case "PresolverTime":
                ran(m);
                return 0.0;
            case "SolverTime": case "SolutionTime": return ran(m).time;
            case "MIP/GapAbs": case "MIP/GapRel": {
                Model.Solution s = solved(m);
                if (!s.mip)
                    throw new Fail(Codes.DATA_NOT_AVAILABLE, "Not a MIP");
                double gap = Math.abs(s.obj - s.bound);
                return a.equals("MIP/GapAbs") ? gap : gap / Math.max(Math.abs(s.obj), 1e-10);
            }
            case "ObjNCon": return m.objectives.get(objectiveNumber(m)).constant;
            case "ObjNWeight": return m.objectives.get(objectiveNumber(m)).weight;
            case "ObjNRelTol": return m.objectives.get(objectiveNumber(m)).reltol;
            case "ObjNAbsTol": return m.objectives.get(objectiveNumber(m)).abstol;
            case "ObjNVal": {
                int n = objectiveNumber(m);
                return available(solved(m).objN)[n];
            }
            case "ProbName": case "ModelName": return m.name;
            default:
                throw new Fail(Codes.DATA_NOT_AVAILABLE, a + " is not available");
        }
    }

    private static void setModel(Model m, String a, Object v) {
        if (kind(a) != 'M')
            throw new Fail(Codes.INVALID_ARGUMENT, a + " is not an attribute of the model");
        switch (a) {
            case "MinSense": case "ModelSense":
                if ((Integer) v != 1 && (Integer) v != -1)
                    throw new Fail(Codes.INVALID_ARGUMENT, "The sense is 1 or -1");
                m.sense = (Integer) v;
                break;
            case "ObjConst": case "ObjCon": m.objCon = (Double) v; break;
            case "ProbName": case "ModelName": m.name = v == null ? "" : (String) v; break;
            case "ObjNPriority": m.objectives.get(objectiveNumber(m)).priority = (Integer) v; break;
            case "ObjNCon": m.objectives.get(objectiveNumber(m)).constant = (Double) v; break;
            case "ObjNWeight": m.objectives.get(objectiveNumber(m)).weight = (Double) v; break;
            case "ObjNRelTol": m.objectives.get(objectiveNumber(m)).reltol = (Double) v; break;
            case "ObjNAbsTol": m.objectives.get(objectiveNumber(m)).abstol = (Double) v; break;
            default:
                throw typeFail(Library.attrType(a), a);
        }
    }

    private static String name(String name) {
        return name == null ? "" : name;
    }

    private static Object element(Model m, String a, char kind, int i) {
        switch (kind) {
            case 'V': {
                Model.Var v = m.var(i);
                switch (a) {
                    case "LB": return v.lb;
                    case "UB": return v.ub;
                    case "Obj": return v.obj;
                    case "VType": return v.type;
                    case "VarName": case "ColName": return m.varName(i);
                    case "Start": return v.start;
                    case "IsInteger": return v.type == 'C' ? 0 : 1;
                    case "X": case "PrimalSoln": return solved(m).x[i];
                    case "Xn": case "PoolNX": return pooled(m).x[i];
                    case "RC": case "ReducedCost": return available(solved(m).rc)[i];
                    case "IISVar": case "IISCol": return iis(m.iisVars)[i] ? 1 : 0;
                    case "ObjN": return m.objectives.get(objectiveNumber(m)).lin.getOrDefault(i, 0.0);
                    default: break;
                }
                break;
            }
            case 'R': {
                Model.Row r = m.row(i);
                switch (a) {
                    case "LHS": case "QCLHS": case "PsdCLHS": return r.lb;
                    case "RHS": case "QCRHS": case "PsdCRHS": return r.ub;
                    case "ConstrName": case "RowName": case "QCName": case "PsdCName": return m.rowName(i);
                    case "DualSoln": return available(solved(m).dual)[i];
                    case "Activity": return solved(m).activity[i];
                    case "IISConstr": case "IISRow": return iis(m.iisRows)[i] ? 1 : 0;
                    default: break;
                }
                break;
            }
            case 'P': {
                Model.PsdVar p = m.psdVar(i);
                if (a.equals("Dim"))
                    return p.dim;
                if (a.equals("PsdVarName"))
                    return name(p.name);
                break;
            }
            case 'G': {
                Model.Indicator g = m.indicator(i);
                if (a.equals("GenConstrName"))
                    return name(g.name);
                if (a.equals("GenConstrType"))
                    return Library.constant("GENCONSTR_INDICATOR");
                break;
            }
            default:
                throw new Fail(Codes.INVALID_ARGUMENT, a + " is an attribute of the model");
        }
        throw new Fail(Codes.DATA_NOT_AVAILABLE, a + " is not available");
    }

    private static void setElement(Model m, String a, char kind, int i, Object v) {
        switch (a) {
            case "LB": m.var(i).lb = (Double) v; return;
            case "UB": m.var(i).ub = (Double) v; return;
            case "Obj": m.var(i).obj = (Double) v; return;
            case "VType": m.var(i).type = Model.vtype((Character) v); return;
            case "VarName": case "ColName": m.var(i).name = (String) v; return;
            case "Start": m.var(i).start = (Double) v; return;
            case "ObjN": m.objectives.get(objectiveNumber(m)).lin.put(i, (Double) v); return;
            case "LHS": case "QCLHS": case "PsdCLHS": m.row(i).lb = (Double) v; return;
            case "RHS": case "QCRHS": case "PsdCRHS": m.row(i).ub = (Double) v; return;
            case "ConstrName": case "RowName": case "QCName": case "PsdCName": m.row(i).name = (String) v; return;
            case "PsdVarName": m.psdVar(i).name = (String) v; return;
            case "GenConstrName": m.indicator(i).name = (String) v; return;
            default:
                throw typeFail(Library.attrType(a), a);
        }
    }

    // ---------------------------------------------------------------- matrix attributes

    private static TreeMap<Integer, Double> matrix(Model m, String a, int k) {
        Model.PsdVar p = m.psdVar(k);
        if (a.equals("PsdObj"))
            return p.obj;
        double[] x = solved(m).psdX[k];
        TreeMap<Integer, Double> full = new TreeMap<>();
        for (int e = 0; e < x.length; e++)
            full.put(e, x[e]);
        return full;
    }

    static void getMat(Model m, String a, int first, int len, int[] ind, int[] rows, int[] cols, int[] beg,
                       int[][] idx, double[][] val) {
        check(a, 'M');
        if (len < 0)
            throw new Fail(Codes.INVALID_ARGUMENT, "Matrix attributes have no model value");
        TreeMap<Integer, Double>[] mats = new TreeMap[len];
        int total = 0;
        for (int k = 0; k < len; k++) {
            int p = index(first, ind, k);
            mats[k] = matrix(m, a, p);
            rows[k] = cols[k] = m.psdVars.get(p).dim;
            beg[k] = total;
            total += mats[k].size();
        }
        idx[0] = new int[total];
        val[0] = new double[total];
        int pos = 0;
        for (TreeMap<Integer, Double> mat : mats) {
            for (Map.Entry<Integer, Double> e : mat.entrySet()) {
                idx[0][pos] = e.getKey();
                val[0][pos++] = e.getValue();
            }
        }
    }

    static void setMat(Model m, String a, int first, int len, int[] ind, int[] rows, int[] cols, int[] beg,
                       int[][] idx, double[][] val) {
        check(a, 'M');
        if (!a.equals("PsdObj"))
            throw typeFail('M', a);
        if (len < 0)
            throw new Fail(Codes.INVALID_ARGUMENT, "Matrix attributes have no model value");
        TreeMap<Integer, Double>[] mats = new TreeMap[len];
        for (int k = 0; k < len; k++) {
            Model.PsdVar p = m.psdVar(index(first, ind, k));
            if (rows[k] != p.dim || cols[k] != p.dim)
                throw new Fail(Codes.INVALID_ARGUMENT, "Matrix size does not match the PSD variable");
            mats[k] = new TreeMap<>();
            for (int e = beg[k]; e < (k + 1 < len ? beg[k + 1] : idx[0].length); e++) {
                if (idx[0][e] < 0 || idx[0][e] >= p.dim * p.dim)
                    throw new Fail(Codes.INVALID_ARGUMENT, "Matrix index out of range");
                mats[k].merge(idx[0][e], val[0][e], Double::sum);
            }
        }
        for (int k = 0; k < len; k++)
            m.psdVars.get(index(first, ind, k)).obj = mats[k];
        m.changed();
    }
}
