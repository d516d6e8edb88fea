/*
 * MDOVar is a lightweight handle to one variable column, pairing a native model pointer with a
 * column index. Every typed get and set makes a one-element list call into MindoptJNI at that
 * index. A nonzero native return code becomes an MDOException carrying the text from explainerror.
 * An unbound handle (negative index or zero model) throws MDOException.INVALID_COL_INDEX before
 * any native call.
 */
package com.alibaba.damo.mindopt;

/**
 * ModelingObject - Scalar Variable
 */
public class MDOVar implements MDO.Indexed {
    /**
     * Native model pointer; zero means no model is attached, and every get and set refuses to run
     * then.
     */
    private long model;
    private int index;

    MDOVar() {
        model = 0;
        // Negative sentinel that fails the index >= 0 guard, so with model also 0 every get and
        // set on this instance throws INVALID_COL_INDEX.
        index = -2;
    }

    MDOVar(long model, int index) {
        this.model = model;
        this.index = index;
    }

    /**
     * Changing the index changes which column all later get, set and toString calls address, and
     * what sameAs compares.
     */
    void setIndex(int index) {
        this.index = index;
    }

    /**
     * Equality is by model pointer and column index, not object identity, so two separate MDOVar
     * objects for the same column match; a null argument throws NullPointerException.
     */
    public boolean sameAs(MDOVar var) {
        return this.model == var.model &&
               this.index == var.index;
    }

    @Override
    public int index() {
        return index;
    }

    public int get(MDO.IntAttr attr) throws MDOException {
        if (index >= 0 && model != 0) {
            int[] bufferInt = new int[1];
            // Reads a range of length 1 starting at index, with no explicit index list, into
            // bufferInt[0].
            int res = MindoptJNI.getintattrlist(model, attr.toString(), index, 1, null, bufferInt);
            if (res != 0) {
                // Any nonzero code is turned into an exception carrying the native message and the
                // code itself.
                throw new MDOException(MindoptJNI.explainerror(res), res);
            }
            return bufferInt[0];
        }
        // Reached only when the handle is unbound, so no native call is attempted.
        throw MDOException.INVALID_COL_INDEX;
    }

    public char get(MDO.CharAttr attr) throws MDOException {
        if (index >= 0 && model != 0) {
            char[] bufferChar = new char[1];
            int res = MindoptJNI.getcharattrlist(model, attr.toString(), index, 1, null, bufferChar);
            if (res != 0) {
                throw new MDOException(MindoptJNI.explainerror(res), res);
            }
            return bufferChar[0];
        }
        throw MDOException.INVALID_COL_INDEX;
    }

    public double get(MDO.DoubleAttr attr) throws MDOException {
        if (index >= 0 && model != 0) {
            double[] bufferDouble = new double[1];
            int res = MindoptJNI.getdblattrlist(model, attr.toString(), index, 1, null, bufferDouble);
            if (res != 0) {
                throw new MDOException(MindoptJNI.explainerror(res), res);
            }
            return bufferDouble[0];
        }
        throw MDOException.INVALID_COL_INDEX;
    }

    public String get(MDO.StringAttr attr) throws MDOException {
        if (index >= 0 && model != 0) {
            String[] bufferString = new String[1];
            int res = MindoptJNI.getstrattrlist(model, attr.toString(), index, 1, null, bufferString);
            if (res != 0) {
                throw new MDOException(MindoptJNI.explainerror(res), res);
            }
            return bufferString[0];
        }
        throw MDOException.INVALID_COL_INDEX;
    }

    public void set(MDO.IntAttr attr, int val) throws MDOException {
        if (index >= 0 && model != 0) {
            // The value is wrapped in a one-element array because the native setter takes a list,
            // written as a range of length 1 at index.
            int res = MindoptJNI.setintattrlist(model, attr.toString(), index, 1, null, new int[]{ val });
            if (res != 0) {
                throw new MDOException(MindoptJNI.explainerror(res), res);
            }
        } else {
            throw MDOException.INVALID_COL_INDEX;
        }
    }

    public void set(MDO.CharAttr attr, char val) throws MDOException {
        if (index >= 0 && model != 0) {
            int res = MindoptJNI.setcharattrlist(model, attr.toString(), index, 1, null, new char[]{ val });
            if (res != 0) {
                throw new MDOException(MindoptJNI.explainerror(res), res);
            }
        } else {
            throw MDOException.INVALID_COL_INDEX;
        }
    }

    public void set(MDO.DoubleAttr attr, double val) throws MDOException {
        if (index >= 0 && model != 0) {
            int res = MindoptJNI.setdblattrlist(model, attr.toString(), index, 1, null, new double[]{ val });
            if (res != 0) {
                throw new MDOException(MindoptJNI.explainerror(res), res);
            }
        } else {
            throw MDOException.INVALID_COL_INDEX;
        }
    }

    public void set(MDO.StringAttr attr, String val) throws MDOException {
        if (index >= 0 && model != 0) {
            int res = MindoptJNI.setstrattrlist(model, attr.toString(), index, 1, null, new String[]{ val });
            if (res != 0) {
                throw new MDOException(MindoptJNI.explainerror(res), res);
            }
        } else {
            throw MDOException.INVALID_COL_INDEX;
        }
    }

    @Override
    public String toString() {
        String[] buffer = new String[1];
        // Addresses the column by an explicit one-element index list with start -1 instead of a
        // range, and does not check model or index first.
        int res = MindoptJNI.getstrattrlist(model,
                                            MDO.StringAttr.VarName.toString(),
                                            -1,
                                            1,
                                            new int[]{index()},
                                            buffer);
        if (res != 0) {
            // A failed lookup yields this fixed text instead of an exception, so toString never
            // throws for a native error code.
            return "ErrorGetVarName";
        }
        return buffer[0];
    }
}
