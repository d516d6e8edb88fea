package com.alibaba.damo.mindopt;

import java.util.ArrayList;

/**
 * This is a class used for Column In MDO model, which is for the construction
 * of model. It contains at most one column in the constraint matrix.
 *
 */
public class MDOColumn {
    /**
     * The coefficients of the column
     */
    ArrayList<Double> coeffs = new ArrayList<Double>();
    /**
     * The constraint related to each element of coefficient
     */
    ArrayList<MDOConstr> constrs = new ArrayList<MDOConstr>();
    /**
     * Default constructor of column for modeling
     */
    public MDOColumn() {
    }

    /**
     * Copy constructor
     * @param col Original column
     */
    public MDOColumn(MDOColumn col) {
        for (int i=0; i<col.constrs.size(); i++) {
            this.coeffs.add(col.coeffs.get(i));
            this.constrs.add(col.constrs.get(i));
        }
    }

    /**
     * Get the number of nonzeros in the column
     * @return Number of nonzeros
     */
    public int size() {
        return constrs.size();
    }

    /**
     * Check the i-th constraint in the column
     * @param i Index of term in constraint expression
     * @return the i-th constraint related to coefficient in this column (coeffs[i])
     * @throws MDOException : if constraint index not existing
     */
    public MDOConstr getConstr(int i) throws MDOException {
        if (i<0 || i>=coeffs.size()) {
            throw MDOException.INVALID_INDEX;
        }
        return constrs.get(i);
    }

    /**
     * Get the i-th coefficient in the column
     * @param i Index of term in constraint expression
     * @return the i-th coefficient
     * @throws MDOException : if constraint index not existing
     */
    public double getCoeff(int i) throws MDOException {
        if (i<0 || i>=coeffs.size()) {
            throw MDOException.INVALID_INDEX;
        }
        return coeffs.get(i);
    }
    
    /**
     * Add a term to column for modeling
     * @param coeff the coefficient
     * @param constr the constraint
     */
    public void addTerm(double coeff, MDOConstr constr) {
        coeffs.add(coeff);
        constrs.add(constr);
    }

    /**
     * Add the terms contained in the arrays.
     * The coefficient array must be at least as long as the constraint array.
     * @param coeffs coefficients
     * @param constrs constraints
     * @throws MDOException
     */
    public void addTerms(double[] coeffs, MDOConstr[] constrs) throws MDOException{
        if (constrs!=null)
            addTerms(coeffs, constrs, 0, constrs.length);
    }

    /**
     * Add ${len} terms contained in the arrays, starting from ${start}
     * @param coeffs coefficients
     * @param constrs constraints
     * @param start start from this term
     * @param len add ${len} terms
     * @throws MDOException if start and len does not match coeffs and constrs, or constrs is null
     */
    public void addTerms(double[] coeffs, MDOConstr[] constrs, int start, int len) throws MDOException {
        if ((start<0) || (coeffs!=null && (start+len)>coeffs.length) || (constrs==null) || (start+len)>constrs.length) {
            throw MDOException.INVALID_ARG;
        }
        for (int i = start; i < start + len; i++) {
            if (coeffs == null)
                this.coeffs.add(1.0);
            else
                this.coeffs.add(coeffs[i]);
            this.constrs.add(constrs[i]);
        }
    }

    /**
     * Remove the i-th element in the column
     * @param i Index of the term to remove
     */
    public void remove(int i) {
        if (i<0 || i>=constrs.size()) return;
        coeffs.remove(i);
        constrs.remove(i);
    }

    /**
     * Remove all terms of the given constraint in the column
     * @param c the constraint to remove
     * @return Indicator of if the constraint exists before removal
     */
    public boolean remove(MDOConstr c) {
        int offset = 0;
        for (int i = 0; i + offset < constrs.size(); i++) {
            while (i + offset < constrs.size() && constrs.get(i + offset).sameAs(c)) offset++;
            if (i + offset < constrs.size()) {
                coeffs.set(i, coeffs.get(i + offset));
                constrs.set(i, constrs.get(i + offset));
            }
        }
        coeffs.subList(coeffs.size() - offset, coeffs.size()).clear();
        constrs.subList(constrs.size() - offset, constrs.size()).clear();
        return offset > 0;
    }

    /**
     * Clear all the terms in the column
     */
    public void clear() {
        coeffs.clear();
        constrs.clear();
    }
}
