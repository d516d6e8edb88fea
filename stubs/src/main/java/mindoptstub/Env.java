// Stand-in for the MindOpt native library libmindoptjni (see README.md), not MindOpt itself.
package mindoptstub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Stand-in for the MindOpt native library: an environment, holding parameter values and the log. Each
 * model has an environment of its own, a copy of its creator's parameters that logs to the same sinks.
 * The log is one stream: every line goes to the file named by LogFile, to the console unless OutputFlag
 * or LogToConsole is 0, and to the log callback.
 */
final class Env {
    final Env parent;
    final Map<String, Object> values = new HashMap<>();
    boolean started;
    Consumer<String> logCallback;
    String lastError = "";

    Env(Env parent) {
        this.parent = parent;
        if (parent != null)
            values.putAll(parent.values);
    }

    Object get(String name, char type) {
        Params.Param param = Params.of(name, type, Codes.PARAM_GET_ERROR);
        return values.getOrDefault(name, param.initial);
    }

    void set(String name, char type, Object value) {
        Params.Param param = Params.of(name, type, Codes.PARAM_SET_ERROR);
        if (type != 'S') {
            double v = ((Number) value).doubleValue();
            if (v < param.min || v > param.max)
                throw new Fail(Codes.PARAM_SET_ERROR, "Value " + value + " out of range for " + name);
        }
        values.put(name, value == null ? "" : value);
    }

    /** A double given for an int parameter is taken only when it is integral. */
    void setDouble(String name, double value) {
        Params.Param param = name == null ? null : Params.ALL.get(name);
        if (param == null || param.type != 'I')
            set(name, 'D', value);
        else if (value == Math.rint(value))
            set(name, 'I', (int) value);
        else
            throw new Fail(Codes.PARAM_SET_ERROR, "Parameter " + name + " takes an integer");
    }

    int getInt(String name) {
        return (Integer) get(name, 'I');
    }

    double getDouble(String name) {
        return (Double) get(name, 'D');
    }

    void reset() {
        values.clear();
    }

    void log(String line) {
        String file = (String) get("LogFile", 'S');
        if (!file.isEmpty()) {
            try {
                Files.write(Paths.get(file), List.of(line), StandardCharsets.UTF_8, StandardOpenOption.CREATE,
                        StandardOpenOption.APPEND);
            } catch (IOException e) {
                lastError = "Cannot write log file " + file;
            }
        }
        if (getInt("OutputFlag") != 0 && getInt("LogToConsole") != 0)
            System.out.println(line);
        for (Env env = this; env != null; env = env.parent) {
            if (env.logCallback != null) {
                env.logCallback.accept(line);
                break;
            }
        }
    }
}
