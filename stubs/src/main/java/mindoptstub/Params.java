// Stand-in for the MindOpt native library libmindoptjni (see README.md), not MindOpt itself.
package mindoptstub;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the MindOpt native library: the parameters, named and typed by the MDO.IntParam,
 * MDO.DoubleParam and MDO.StringParam enums of the part on the class path. A parameter has a default
 * and a range; those the stand-in reads have defaults that make sense for it, the others 0 and the
 * whole range of their type.
 */
final class Params {
    static final class Param {
        final char type;
        final Object initial;
        final double min, max;

        Param(char type, Object initial, double min, double max) {
            this.type = type;
            this.initial = initial;
            this.min = min;
            this.max = max;
        }
    }

    static final Map<String, Param> ALL = new LinkedHashMap<>();

    static {
        for (String name : Library.names("MDO$IntParam"))
            ALL.put(name, new Param('I', 0, Integer.MIN_VALUE, Integer.MAX_VALUE));
        for (String name : Library.names("MDO$DoubleParam"))
            ALL.put(name, new Param('D', 0.0, -Codes.INF, Codes.INF));
        for (String name : Library.names("MDO$StringParam"))
            ALL.put(name, new Param('S', "", 0, 0));
        special("OutputFlag", new Param('I', 1, 0, 1));
        special("LogToConsole", new Param('I', 1, 0, 1));
        special("ObjNumber", new Param('I', 0, 0, Integer.MAX_VALUE));
        special("MIP/SolutionNumber", new Param('I', 0, 0, Integer.MAX_VALUE));
        special("MaxTime", new Param('D', Codes.INF, 0, Codes.INF));
        special("MIP/LinearizationBigM", new Param('D', 1e6, 0, Codes.INF));
    }

    private Params() {
    }

    private static void special(String name, Param param) {
        if (ALL.containsKey(name))
            ALL.put(name, param);
    }

    /** The parameter of that name and type, or a failure with the given code. */
    static Param of(String name, char type, int code) {
        Param param = name == null ? null : ALL.get(name);
        if (param == null)
            throw new Fail(code, "Unknown parameter: " + name);
        if (param.type != type)
            throw new Fail(code, "Parameter " + name + " is not of type " + type);
        return param;
    }
}
