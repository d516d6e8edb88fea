// Stand-in for the MindOpt native library libmindoptjni (see README.md), not MindOpt itself.
package mindoptstub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the MindOpt native library: model, solution and parameter files, by extension. .mps is
 * free MPS (with INTORG markers, QUADOBJ and QCMATRIX), .sol holds the objective value and a "name value"
 * line per variable, .mst the same as start values, .prm a "name value" line per parameter.
 */
final class ModelFiles {
    private ModelFiles() {
    }

    private static String extension(String file) {
        String f = file == null ? "" : file.toLowerCase();
        return f.substring(f.lastIndexOf('.') + 1);
    }

    private static List<String> lines(String file) {
        try {
            return Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
        } catch (NoSuchFileException e) {
            throw new Fail(Codes.FILE_READ_ERROR, "No such file: " + file);
        } catch (IOException | RuntimeException e) {
            throw new Fail(Codes.FILE_READ_ERROR, "Cannot read " + file);
        }
    }

    private static void save(String file, List<String> lines) {
        try {
            Files.write(Paths.get(file), lines, StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            throw new Fail(Codes.FILE_WRITE_ERROR, "Cannot write " + file);
        }
    }

    private static Fail format(String file, String why) {
        return new Fail(Codes.FORMAT_ERROR, file + ": " + why);
    }

    // ---------------------------------------------------------------- parameters

    static void writeParams(Env env, String file) {
        List<String> lines = new ArrayList<>();
        Params.ALL.forEach((name, p) -> lines.add(name + " " + env.get(name, p.type)));
        save(file, lines);
    }

    static void readParams(Env env, String file) {
        for (String line : lines(file)) {
            String[] t = line.trim().split("\\s+", 2);
            if (t[0].isEmpty() || t[0].startsWith("#"))
                continue;
            Params.Param p = Params.ALL.get(t[0]);
            String value = t.length > 1 ? t[1].trim() : "";
            try {
                env.set(t[0], p == null ? 'S' : p.type, p == null || p.type == 'S' ? value
                        : p.type == 'I' ? (Object) Integer.parseInt(value) : (Object) Double.parseDouble(value));
            } catch (NumberFormatException | Fail e) {
                throw format(file, "bad parameter line: " + line);
            }
        }
    }

    // ---------------------------------------------------------------- model files

    static void write(Model m, String file) {
        switch (extension(file)) {
            case "mps":
                save(file, mps(m, file));
                break;
            case "sol":
                if (m.solution == null || m.solution.x == null)
                    throw new Fail(Codes.NO_SOLN, "No solution to write");
                List<String> lines = new ArrayList<>();
                lines.add("# Objective value = " + m.solution.obj);
                for (int j = 0; j < m.vars.size(); j++)
                    lines.add(m.varName(j) + " " + m.solution.x[j]);
                save(file, lines);
                break;
            case "prm":
                writeParams(m.env, file);
                break;
            default:
                throw format(file, "unknown file type");
        }
    }

    static void read(Model m, String file) {
        switch (extension(file)) {
            case "prm":
                readParams(m.env, file);
                break;
            case "sol": case "mst":
                Map<Integer, Double> starts = new HashMap<>();
                for (String line : lines(file)) {
                    String[] t = line.trim().split("\\s+");
                    if (t[0].isEmpty() || t[0].startsWith("#"))
                        continue;
                    int j = m.varByName(t[0]);
                    try {
                        if (j < 0)
                            throw format(file, "no variable " + t[0]);
                        starts.put(j, Double.parseDouble(t[1]));
                    } catch (RuntimeException e) {
                        throw e instanceof Fail ? (Fail) e : format(file, "bad solution line: " + line);
                    }
                }
                starts.forEach((j, v) -> m.vars.get(j).start = v);
                break;
            default:
                throw format(file, "cannot be read into a model");
        }
    }

    private static String number(double v) {
        return Double.toString(v);
    }

    private static List<String> mps(Model m, String file) {
        if (!m.psdVars.isEmpty() || !m.soss.isEmpty() || !m.indicators.isEmpty())
            throw format(file, "PSD, SOS and indicator constraints cannot be written as MPS");
        List<String> out = new ArrayList<>();
        String obj = "obj";
        while (m.rowByName(obj) >= 0)
            obj += "_";
        out.add(("NAME " + m.name).trim());
        if (m.sense == -1) {
            out.add("OBJSENSE");
            out.add("    MAX");
        }
        out.add("ROWS");
        out.add(" N  " + obj);
        List<String> rhs = new ArrayList<>(), ranges = new ArrayList<>();
        if (m.objCon != 0)
            rhs.add("    RHS  " + obj + "  " + number(-m.objCon));
        for (int i = 0; i < m.rows.size(); i++) {
            Model.Row r = m.rows.get(i);
            boolean lower = r.lb > -Codes.INF, upper = r.ub < Codes.INF;
            out.add((r.lb == r.ub ? " E  " : upper ? " L  " : lower ? " G  " : " N  ") + m.rowName(i));
            if (upper || lower)
                rhs.add("    RHS  " + m.rowName(i) + "  " + number(upper ? r.ub : r.lb));
            if (upper && lower && r.lb != r.ub)
                ranges.add("    RNG  " + m.rowName(i) + "  " + number(r.ub - r.lb));
        }
        out.add("COLUMNS");
        List<List<String>> columns = new ArrayList<>();
        for (int j = 0; j < m.vars.size(); j++) {
            columns.add(new ArrayList<>());
            if (m.vars.get(j).obj != 0)
                columns.get(j).add(obj + "  " + number(m.vars.get(j).obj));
        }
        for (int i = 0; i < m.rows.size(); i++)
            for (Map.Entry<Integer, Double> e : m.rows.get(i).lin.entrySet())
                columns.get(e.getKey()).add(m.rowName(i) + "  " + number(e.getValue()));
        boolean marked = false;
        List<String> bounds = new ArrayList<>();
        for (int j = 0; j < m.vars.size(); j++) {
            Model.Var v = m.vars.get(j);
            boolean integral = v.type == 'I' || v.type == 'N';
            if (integral != marked)
                out.add("    MARKER  'MARKER'  " + (integral ? "'INTORG'" : "'INTEND'"));
            marked = integral;
            String name = m.varName(j);
            if (columns.get(j).isEmpty())
                out.add("    " + name + "  " + obj + "  0");
            for (String entry : columns.get(j))
                out.add("    " + name + "  " + entry);
            if (v.type == 'B')
                bounds.add(" BV BND  " + name);
            if (v.type == 'B' && v.lb == 0 && v.ub == 1)
                continue;
            if (v.lb == v.ub) {
                bounds.add(" FX BND  " + name + "  " + number(v.lb));
            } else {
                if (v.lb <= -Codes.INF)
                    bounds.add(" MI BND  " + name);
                else if (v.lb != 0)
                    bounds.add(" LO BND  " + name + "  " + number(v.lb));
                if (v.type == 'S' || v.type == 'N')
                    bounds.add(" SC BND  " + name + "  " + number(v.ub));
                else if (v.ub < Codes.INF)
                    bounds.add(" UP BND  " + name + "  " + number(v.ub));
                else if (integral)
                    bounds.add(" PL BND  " + name);
            }
        }
        if (marked)
            out.add("    MARKER  'MARKER'  'INTEND'");
        out.add("RHS");
        out.addAll(rhs);
        if (!ranges.isEmpty())
            out.add("RANGES");
        out.addAll(ranges);
        out.add("BOUNDS");
        out.addAll(bounds);
        if (!m.q.isEmpty())
            out.add("QUADOBJ");
        m.q.forEach((k, v) -> out.add("    " + m.varName(Model.first(k)) + "  " + m.varName(Model.second(k)) + "  "
                + number(Model.first(k) == Model.second(k) ? 2 * v : v)));
        for (int i = 0; i < m.rows.size(); i++) {
            if (m.rows.get(i).quad.isEmpty())
                continue;
            out.add("QCMATRIX  " + m.rowName(i));
            m.rows.get(i).quad.forEach((k, v) -> {
                String a = m.varName(Model.first(k)), b = m.varName(Model.second(k));
                if (a.equals(b)) {
                    out.add("    " + a + "  " + b + "  " + number(v));
                } else {
                    out.add("    " + a + "  " + b + "  " + number(v / 2));
                    out.add("    " + b + "  " + a + "  " + number(v / 2));
                }
            });
        }
        out.add("ENDATA");
        return out;
    }

    /** Reads a free MPS file into the empty model m. */
    static Model readModel(Model m, String file) {
        if (!extension(file).equals("mps"))
            throw format(file, "only MPS model files can be read");
        Map<String, Integer> rowIndex = new HashMap<>(), varIndex = new HashMap<>();
        Map<String, Character> types = new HashMap<>();
        List<double[]> rowData = new ArrayList<>();
        String section = "", obj = null, quadRow = null;
        boolean integral = false;
        for (String line : lines(file)) {
            if (line.trim().isEmpty() || line.startsWith("*"))
                continue;
            String[] t = line.trim().split("\\s+");
            try {
                if (!Character.isWhitespace(line.charAt(0))) {
                    section = t[0];
                    if (section.equals("NAME"))
                        m.name = t.length > 1 ? t[1] : "";
                    else if (section.equals("OBJSENSE") && t.length > 1)
                        m.sense = t[1].startsWith("MAX") ? -1 : 1;
                    else if (section.equals("QCMATRIX"))
                        quadRow = t[1];
                    else if (!List.of("ROWS", "COLUMNS", "RHS", "RANGES", "BOUNDS", "QUADOBJ", "OBJSENSE", "ENDATA").contains(section))
                        throw format(file, "unknown section " + section);
                    continue;
                }
                switch (section) {
                    case "OBJSENSE":
                        m.sense = t[0].startsWith("MAX") ? -1 : 1;
                        break;
                    case "ROWS":
                        if (t[0].equals("N") && obj == null) {
                            obj = t[1];
                            break;
                        }
                        if ("LGEN".indexOf(t[0]) < 0 || t[0].length() != 1)
                            throw format(file, "bad row type " + t[0]);
                        Model.Row row = new Model.Row();
                        row.kind = 'L';
                        row.name = t[1];
                        rowIndex.put(t[1], m.rows.size());
                        m.rows.add(row);
                        types.put(t[1], t[0].charAt(0));
                        rowData.add(new double[]{0, 0});
                        break;
                    case "COLUMNS":
                        if (t[1].equals("'MARKER'")) {
                            integral = t[2].equals("'INTORG'");
                            break;
                        }
                        Integer j = varIndex.get(t[0]);
                        if (j == null) {
                            j = m.vars.size();
                            varIndex.put(t[0], j);
                            Model.Var v = new Model.Var();
                            v.name = t[0];
                            v.type = integral ? 'I' : 'C';
                            m.vars.add(v);
                        }
                        for (int k = 1; k + 1 < t.length; k += 2) {
                            double a = Double.parseDouble(t[k + 1]);
                            if (t[k].equals(obj))
                                m.vars.get(j).obj += a;
                            else if (a != 0)
                                m.rows.get(rowOf(rowIndex, t[k], file)).lin.merge(j, a, Double::sum);
                        }
                        break;
                    case "RHS": case "RANGES":
                        for (int k = t.length % 2; k + 1 < t.length; k += 2) {
                            double a = Double.parseDouble(t[k + 1]);
                            if (t[k].equals(obj) && section.equals("RHS"))
                                m.objCon = -a;
                            else
                                rowData.get(rowOf(rowIndex, t[k], file))[section.equals("RHS") ? 0 : 1] = a;
                        }
                        break;
                    case "BOUNDS":
                        bound(m.vars.get(varOf(varIndex, t[2], file)), t[0], t.length > 3 ? Double.parseDouble(t[3]) : 0, file);
                        break;
                    case "QUADOBJ": {
                        int a = varOf(varIndex, t[0], file), b = varOf(varIndex, t[1], file);
                        double v = Double.parseDouble(t[2]);
                        m.q.merge(Model.pair(a, b), a == b ? v / 2 : v, Double::sum);
                        break;
                    }
                    case "QCMATRIX": {
                        Model.Row qrow = m.rows.get(rowOf(rowIndex, quadRow, file));
                        qrow.kind = 'Q';
                        qrow.quad.merge(Model.pair(varOf(varIndex, t[0], file), varOf(varIndex, t[1], file)),
                                Double.parseDouble(t[2]), Double::sum);
                        break;
                    }
                    default:
                        throw format(file, "data outside a section");
                }
            } catch (RuntimeException e) {
                if (e instanceof Fail)
                    throw e;
                throw format(file, "bad line: " + line);
            }
        }
        for (int i = 0; i < m.rows.size(); i++) {
            Model.Row row = m.rows.get(i);
            double rhs = rowData.get(i)[0], range = Math.abs(rowData.get(i)[1]);
            switch (types.get(row.name)) {
                case 'E':
                    row.lb = rowData.get(i)[1] < 0 ? rhs - range : rhs;
                    row.ub = rowData.get(i)[1] > 0 ? rhs + range : rhs;
                    break;
                case 'L':
                    row.lb = range > 0 ? rhs - range : -Codes.INF;
                    row.ub = rhs;
                    break;
                case 'G':
                    row.lb = rhs;
                    row.ub = range > 0 ? rhs + range : Codes.INF;
                    break;
                default:
                    row.lb = -Codes.INF;
                    row.ub = Codes.INF;
            }
        }
        return m;
    }

    private static int rowOf(Map<String, Integer> rows, String name, String file) {
        Integer i = rows.get(name);
        if (i == null)
            throw format(file, "no row " + name);
        return i;
    }

    private static int varOf(Map<String, Integer> vars, String name, String file) {
        Integer j = vars.get(name);
        if (j == null)
            throw format(file, "no column " + name);
        return j;
    }

    private static void bound(Model.Var v, String type, double value, String file) {
        switch (type) {
            case "LO": v.lb = value; break;
            case "UP": v.ub = value; break;
            case "FX": v.lb = v.ub = value; break;
            case "FR": v.lb = -Codes.INF; v.ub = Codes.INF; break;
            case "MI": v.lb = -Codes.INF; break;
            case "PL": v.ub = Codes.INF; break;
            case "BV": v.type = 'B'; v.lb = 0; v.ub = 1; break;
            case "LI": v.type = 'I'; v.lb = value; break;
            case "UI": v.type = 'I'; v.ub = value; break;
            case "SC": v.type = v.type == 'I' ? 'N' : 'S'; v.ub = value; break;
            default: throw format(file, "bad bound type " + type);
        }
    }
}
