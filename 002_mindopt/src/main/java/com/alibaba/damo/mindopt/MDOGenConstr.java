/*
 * Represents one general constraint by the model value it was built with and its index, and reads
 * or writes its integer and string attributes one at a time through MindoptJNI. Each get or set
 * first requires a non-negative index and a nonzero model, then passes the attribute's name, the
 * index, a count of 1 and a one-element array, and turns a nonzero error code into an MDOException
 * carrying the explained message. The nested Indicator only holds the parts of an indicator
 * constraint; its setters are package-private, so outside code can only read them.
 */
package com.alibaba.damo.mindopt;

/**
 *General constraint class.
 */
public class MDOGenConstr implements MDO.Indexed {

    /**
     * Indicator constraint class.
     */
    public static class Indicator {
        MDOVar binVar;
        int binVal;
        MDOLinExpr expr;
        char sense;
        double rhs;

        public MDOVar getBinVar() {
            return binVar;
        }

        void setBinVar(MDOVar binVar) {
            this.binVar = binVar;
        }

        public int getBinVal() {
            return binVal;
        }

        void setBinVal(int binVal) {
            this.binVal = binVal;
        }

        public MDOLinExpr getExpr() {
            return expr;
        }

        void setExpr(MDOLinExpr expr) {
            this.expr = expr;
        }

        public char getSense() {
            return sense;
        }

        void setSense(char sense) {
            this.sense = sense;
        }

        public double getRhs() {
            return rhs;
        }

        void setRhs(double rhs) {
            this.rhs = rhs;
        }
    }

    private long model;
    private int index;

    /**
     * A default-built object has model 0 and index -2, and no setter changes the model, so every
     * get and set on it throws INVALID_ROW_INDEX.
     */
    MDOGenConstr() {
        model = 0;
        index = -2;
    }

    MDOGenConstr(long model, int index) {
        this.model = model;
        this.index = index;
    }

    /**
     * Only the index can change after construction; the model keeps the value given to the
     * constructor.
     */
    void setIndex(int index) {
        this.index = index;
    }

    /**
     * Used internally to test if this genconstr is equivalent to another.
     */
    public boolean sameAs(MDOGenConstr other) {
        // Two objects match only when both the model value and the index are equal.
        return (this.model == other.model && this.index == other.index);
    }

    /**
     * Index of this general constraint.
     */
    @Override
    public int index() {
        return index;
    }

    /**
     * Query an integer genconstr attribute.
     */
    public int get(MDO.IntAttr attr) throws MDOException {
        if (index >= 0 && model != 0) {
            // The call fills value[0], so a one-element array carries the single result back.
            int[] value = new int[1];
            int error = MindoptJNI.getintattrlist(model, attr.toString(), index, 1, null, value);
            if (error != 0)
                throw new MDOException(MindoptJNI.explainerror(error), error);

            return value[0];
        } else {
            // Reached when the index is negative or the model is 0; the same shared exception
            // object is thrown each time.
            throw MDOException.INVALID_ROW_INDEX;
        }
    }

    /**
     * Modify an integer genconstr attribute.
     */
    public void set(MDO.IntAttr attr, int newval) throws MDOException {
        if (index >= 0 && model != 0) {
            // The new value is wrapped in a one-element array to match the list form of the call
            // with a count of 1.
            int[] tmp = new int[]{newval};
            int error = MindoptJNI.setintattrlist(model, attr.toString(), index, 1, null, tmp);

            if (error != 0)
                throw new MDOException(MindoptJNI.explainerror(error), error);
        } else {
            throw MDOException.INVALID_ROW_INDEX;
        }
    }

    /**
     * Query a string genconstr attribute.
     */
    public String get(MDO.StringAttr attr) throws MDOException {
        if (index >= 0 && model != 0) {
            String[] value = new String[1];
            int error = MindoptJNI.getstrattrlist(model, attr.toString(), index, 1, null, value);
            if (error != 0)
                throw new MDOException(MindoptJNI.explainerror(error), error);

            return value[0];
        } else {
            throw MDOException.INVALID_ROW_INDEX;
        }
    }

    /**
     * Modify a string genconstr attribute.
     */
    public void set(MDO.StringAttr attr, String value) throws MDOException {
        if (index >= 0 && model != 0) {
            String[] tmp = new String[]{value};
            int error = MindoptJNI.setstrattrlist(model, attr.toString(), index, 1, null, tmp);

            if (error != 0)
                throw new MDOException(MindoptJNI.explainerror(error), error);
        } else {
            throw MDOException.INVALID_ROW_INDEX;
        }
    }
}
