package com.alibaba.damo.mindopt;

import java.util.ArrayList;

/**
 * Linear expression.
 */
public class MDOLinExpr extends MDOExpr {
    double constant;
    ArrayList<Double> coeffs;
    ArrayList<MDOVar> vars;

    /**
     * Construct empty linear expression.
     */
    public MDOLinExpr() {
        constant = 0;
        coeffs = new ArrayList<>();
        vars = new ArrayList<>();
    }

    /**
     * Copy the supplied linear expression.
     */
    public MDOLinExpr(MDOLinExpr le) {
        constant = le.constant;
        coeffs = new ArrayList<>(le.coeffs);
        vars = new ArrayList<>(le.vars);
    }

    /**
     * Number of terms in the linear expression.
     */
    public int size() {
        return vars.size();
    }

    /**
     * Get the ith var in the linear expression.
     */
    public MDOVar getVar(int i) throws MDOException {
        if (i >= 0 && i < coeffs.size())
            return vars.get(i);
        else
            throw MDOException.INVALID_INDEX;
    }

    /**
     * Get the ith coefficient in the linear expression.
     */
    public double getCoeff(int i) throws MDOException {
        if (i >= 0 && i < coeffs.size())
            return coeffs.get(i);
        else
            throw MDOException.INVALID_INDEX;
    }

    /**
     * Get the constant term of the linear expression.
     */
    public double getConstant() {
        return constant;
    }

    /**
     * Get the solution value of this linear expression.
     */
    public double getValue() throws MDOException {
        double value = constant;
        for (int i = 0; i < coeffs.size(); i++)
            value += coeffs.get(i) * vars.get(i).get(MDO.DoubleAttr.X);
        return value;
    }

    /**
     * Add a constant term to the linear expression.
     */
    public void addConstant(double c) {
        constant += c;
    }

    /**
     * This method is used to add a linear term to the linear expression.
     */
    public void addTerm(double coeff, MDOVar var) {
        coeffs.add(coeff);
        vars.add(var);
    }

    /**
     * This method is used to add a list of terms to the linear expression.
     */
    public void addTerms(double[] coeff, MDOVar[] var) throws MDOException {
        if (var != null)
            addTerms(coeff, var, 0, var.length);
    }

    /**
     * This method is used to add a range of terms to the linear expression; a null coeff means all coefficients are 1.
     */
    public void addTerms(double[] coeff, MDOVar[] var, int start, int len) throws MDOException {
        int last = start + len;
        if (start < 0 || (coeff != null && last > coeff.length) || var == null || last > var.length)
            throw MDOException.INVALID_ARG;

        for (int i = start; i < last; ++i) {
            if (coeff == null)
                coeffs.add(1.0);
            else
                coeffs.add(coeff[i]);
            vars.add(var[i]);
        }
    }

    /**
     * Add a linear expression.
     */
    public void add(MDOLinExpr le) throws MDOException {
        multAdd(1.0, le);
    }

    /**
     * Multiply a linear expression by a constant and add it to the linear expression.
     */
    public void multAdd(double m, MDOLinExpr le) {
        if (m == 0.0)
            return;

        ArrayList<Double> addCoeffs;
        ArrayList<MDOVar> addVars;
        if (coeffs == le.coeffs) { // prevent concurrent modification
            addCoeffs = new ArrayList<>(le.coeffs);
            addVars = new ArrayList<>(le.vars);
        } else {
            addCoeffs = le.coeffs;
            addVars = le.vars;
        }

        if (m == 1.0) {
            coeffs.addAll(addCoeffs);
        } else {
            for (int i = 0, size = le.size(); i < size; ++i)
                coeffs.add(m * addCoeffs.get(i));
        }
        vars.addAll(addVars);
        constant += m * le.getConstant();
    }

    /**
     * Remove ith term.
     */
    public void remove(int i) {
        if (i >= 0 && i < vars.size()) {
            coeffs.remove(i);
            vars.remove(i);
        }
    }

    /**
     * Remove all terms containing v.
     */
    public boolean remove(MDOVar v) {
        int i, offset = 0;
        for (i = 0; i + offset < vars.size(); ++i) {
            while (i + offset < vars.size() && vars.get(i + offset).sameAs(v))
                ++offset;

            if (i + offset < vars.size()) {
                coeffs.set(i, coeffs.get(i + offset));
                vars.set(i, vars.get(i + offset));
            }
        }
        vars.subList(vars.size() - offset, vars.size()).clear();
        coeffs.subList(coeffs.size() - offset, coeffs.size()).clear();
        return offset > 0;
    }

    /**
     * Clear the linear expression, reset it to zero.
     */
    public void clear() {
        constant = 0;
        coeffs.clear();
        vars.clear();
    }

    /**
     * Get the string representation of the linear expression.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (int i = 0; i < size(); ++i) {
                sb.append(termToString(getCoeff(i), getVar(i).toString(), null));
            }
            sb.append(termToString(getConstant(), null, null));
            if (sb.length() == 0)
                return "";
            else if (sb.charAt(1) == '+')
                return sb.substring(3);
            else
                return sb.substring(1);
        } catch (MDOException e) {
            return "ErrorGetLinExpr";
        }
    }
}
