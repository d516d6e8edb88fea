/*
 * Ties one constraint row to a native model handle and row index, and reads or writes its typed
 * attributes through MindoptJNI list calls of length one. Each getter and setter first rejects a
 * negative index or a zero handle. It then wraps the single value in a one-element array and
 * passes the attribute's toString() as the name. A nonzero native error code becomes an
 * MDOException carrying the explained message. Calls read the index field at call time, so a
 * renumbering through setIndex affects every later access.
 */
package com.alibaba.damo.mindopt;

/**
 * Constraint of an MDO model.
 *
 */
public class MDOConstr implements MDO.Indexed {
    /**
     * Native model handle; zero marks an unbound constraint, and every get and set then throws
     * INVALID_ROW_INDEX.
     */
    private long model;
    private int index;

    /**
     * Builds an unbound constraint with handle 0 and index -2, which fail the accessor checks, so
     * every get and set throws until the object is bound.
     */
    MDOConstr() {
        model = 0;
        index = -2;
    }

    MDOConstr(long model, int index) {
        this.model = model;
        this.index = index;
    }

    /**
     * Lets package code renumber this constraint; later get and set calls address the new row,
     * since none cache the index.
     */
    void setIndex(int index) {
        this.index = index;
    }

    /**
     * Compares handle and index only, not attribute values, so two default-built objects (0, -2)
     * are equal; a null argument throws NullPointerException.
     */
    public boolean sameAs(MDOConstr other) {
        return this.model == other.model && this.index == other.index;
    }

    /**
     * Get the integer-valued index for this constraint.
     *
     *  @return  integer-valued index that is currently associated with the
     *       constraint.
     */
    @Override
    public int index() {
        return index;
    }

    public int get(MDO.IntAttr attr) throws MDOException {
        if (index < 0 || model == 0)
            throw MDOException.INVALID_ROW_INDEX;
        // The native call gets the start index, a count of 1 and a null array, and writes the
        // value back into this one-element buffer.
        int[] value = new int[1];
        int error = MindoptJNI.getintattrlist(model, attr.toString(),
            index, 1, null, value);
        // Any nonzero code is an error; explainerror turns it into the exception message while the
        // code is kept alongside.
        if (error != 0) {
            throw new MDOException(MindoptJNI.explainerror(error), error);
        }
        return value[0];
    }

    public char get(MDO.CharAttr attr) throws MDOException {
        if (index < 0 || model == 0)
            throw MDOException.INVALID_ROW_INDEX;
        char[] value = new char[1];
        int error = MindoptJNI.getcharattrlist(model, attr.toString(),
            index, 1, null, value);
        if (error != 0) {
            throw new MDOException(MindoptJNI.explainerror(error), error);
        }
        return value[0];
    }

    public double get(MDO.DoubleAttr attr) throws MDOException {
        if (index < 0 || model == 0)
            throw MDOException.INVALID_ROW_INDEX;
        double[] value = new double[1];
        int error = MindoptJNI.getdblattrlist(model, attr.toString(),
            index, 1, null, value);
        if (error != 0) {
            throw new MDOException(MindoptJNI.explainerror(error), error);
        }
        return value[0];
    }

    public String get(MDO.StringAttr attr) throws MDOException {
        if (index < 0 || model == 0)
            throw MDOException.INVALID_ROW_INDEX;
        String[] value = new String[1];
        int error = MindoptJNI.getstrattrlist(model, attr.toString(),
            index, 1, null, value);
        if (error != 0) {
            throw new MDOException(MindoptJNI.explainerror(error), error);
        }
        return value[0];
    }

    public void set(MDO.IntAttr attr, int value) throws MDOException {
        if (index < 0 || model == 0)
            throw MDOException.INVALID_ROW_INDEX;
        // Wrapped because the native setter takes a list of values, here one value written at this
        // index.
        int[] tmp = new int[] { value };
        int error = MindoptJNI.setintattrlist(model, attr.toString(),
            index, 1, null, tmp);
        if (error != 0) {
            throw new MDOException(MindoptJNI.explainerror(error), error);
        }
    }

    public void set(MDO.CharAttr attr, char value) throws MDOException {
        if (index < 0 || model == 0)
            throw MDOException.INVALID_ROW_INDEX;
        char[] tmp = new char[] { value };
        int error = MindoptJNI.setcharattrlist(model, attr.toString(),
            index, 1, null, tmp);
        if (error != 0) {
            throw new MDOException(MindoptJNI.explainerror(error), error);
        }
    }

    public void set(MDO.DoubleAttr attr, double value) throws MDOException {
        if (index < 0 || model == 0)
            throw MDOException.INVALID_ROW_INDEX;
        double[] tmp = new double[] { value };
        int error = MindoptJNI.setdblattrlist(model, attr.toString(),
            index, 1, null, tmp);
        if (error != 0) {
            throw new MDOException(MindoptJNI.explainerror(error), error);
        }
    }

    public void set(MDO.StringAttr attr, String value) throws MDOException {
        if (index < 0 || model == 0)
            throw MDOException.INVALID_ROW_INDEX;
        String[] tmp = new String[] { value };
        int error = MindoptJNI.setstrattrlist(model, attr.toString(),
            index, 1, null, tmp);
        if (error != 0) {
            throw new MDOException(MindoptJNI.explainerror(error), error);
        }
    }
}
