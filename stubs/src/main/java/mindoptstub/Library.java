// Stand-in for the MindOpt native library libmindoptjni (see README.md), not MindOpt itself.
package mindoptstub;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the MindOpt native library: what it reads off the MindOpt classes on the class path, by
 * reflection, as the stand-in may not depend on them at compile time (the parameter and attribute names
 * of the part in use, its error codes and constants, and the callback entry point).
 */
final class Library {
    private static final String PACKAGE = "com.alibaba.damo.mindopt.";
    private static final Map<String, Character> ATTR_TYPES = new HashMap<>();
    private static Method call;

    static {
        String[][] kinds = {{"IntAttr", "I"}, {"DoubleAttr", "D"}, {"CharAttr", "C"}, {"StringAttr", "S"}, {"MatAttr", "M"}};
        for (String[] kind : kinds)
            for (String name : names("MDO$" + kind[0]))
                ATTR_TYPES.put(name, kind[1].charAt(0));
    }

    private Library() {
    }

    static Class<?> type(String name) {
        try {
            return Class.forName(PACKAGE + name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("MindOpt class not on the class path: " + name, e);
        }
    }

    /** The toString() of each constant of an enum of the library, e.g. "MIP/GapRel". */
    static List<String> names(String enumName) {
        List<String> names = new ArrayList<>();
        for (Object constant : type(enumName).getEnumConstants())
            names.add(constant.toString());
        return names;
    }

    /** 'I', 'D', 'C', 'S' or 'M' for an attribute name, by the MDO enum that holds it, 0 if none does. */
    static char attrType(String name) {
        Character type = ATTR_TYPES.get(name);
        return type == null ? 0 : type;
    }

    static int constant(String name) {
        try {
            return type("MDO").getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A text for every MDO error code, from the name MDO.Error gives it. */
    static String explain(int code) {
        if (code == 0)
            return "Okay.";
        for (Field field : type("MDO$Error").getFields()) {
            try {
                if (field.getInt(null) == code) {
                    String text = field.getName().toLowerCase(Locale.ROOT).replace('_', ' ');
                    return Character.toUpperCase(text.charAt(0)) + text.substring(1) + ".";
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return "Unknown error code " + code + ".";
    }

    /** Calls the private MDOCallback.call(cbdata, model, where); an exception of the callback is rethrown. */
    static int callback(Object callback, long cbdata, long model, int where) {
        try {
            if (call == null) {
                call = type("MDOCallback").getDeclaredMethod("call", long.class, long.class, int.class);
                call.setAccessible(true);
            }
            return (Integer) call.invoke(callback, cbdata, model, where);
        } catch (InvocationTargetException e) {
            throw Library.<RuntimeException>rethrow(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T rethrow(Throwable t) throws T {
        throw (T) t;
    }
}
