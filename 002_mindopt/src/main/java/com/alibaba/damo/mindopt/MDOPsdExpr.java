/*
 * Holds a sum of coefficient-matrix-times-PSD-variable terms in two parallel lists, plus a linear
 * part. Every add and remove changes both lists at the same position, so term i is always
 * coeffs[i] paired with vars[i]. getValue starts from the linear part's value and adds each term's
 * inner product with the variable's current PsdX matrix. Only positions nonzero in both matrices
 * contribute.
 */
package com.alibaba.damo.mindopt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** PSD expression class. */
public class MDOPsdExpr extends MDOExpr {
  List<MDOMatrix> coeffs;
  List<MDOPsdVar> vars;
  MDOLinExpr linExpr;

  public MDOPsdExpr() {
    this.coeffs = new ArrayList<MDOMatrix>();
    this.vars = new ArrayList<MDOPsdVar>();
    this.linExpr = new MDOLinExpr();
  }

  /**
   * The given expression is stored by reference, so later linear addTerm calls also change the
   * caller's le.
   */
  public MDOPsdExpr(MDOLinExpr le) {
    this.coeffs = new ArrayList<MDOMatrix>();
    this.vars = new ArrayList<MDOPsdVar>();
    this.linExpr = le;
  }

  public MDOPsdExpr(MDOPsdVar var, MDOMatrix coeff) {
    this.coeffs = new ArrayList<MDOMatrix>();
    this.vars = new ArrayList<MDOPsdVar>();
    this.linExpr = new MDOLinExpr();
    this.vars.add(var);
    this.coeffs.add(coeff);
  }

  /** Return the size. */
  public int size() {
    return this.vars.size();
  }

  /** Return PsdVar i. */
  public MDOPsdVar getPsdVar(int i) throws MDOException {
    // Checking against coeffs is equivalent to checking vars only because the two lists are kept
    // the same length.
    if (i < 0 || i >= this.coeffs.size())
      throw MDOException.INVALID_INDEX;
    else
      return this.vars.get(i);
  }

  /** Return coefficient matrix i. */
  public MDOMatrix getCoeff(int i) throws MDOException {
    if (i < 0 || i >= this.coeffs.size())
      throw MDOException.INVALID_INDEX;
    else
      return this.coeffs.get(i);
  }

  /** Return value. */
  public double getValue() throws MDOException {
    double res = this.linExpr.getValue();
    // Maps each flat position of the variable's PsdX to its value; it is cleared and refilled for
    // every term.
    Map<Integer, Double> mat2 = new HashMap<Integer, Double>();
    for (int i = 0; i < this.size(); i++) {
      mat2.clear();
      MDOMatrix m1 = this.coeffs.get(i);
      MDOMatrix m2 = this.vars.get(i).get(MDO.MatAttr.PsdX);
      for (int j = 0; j < m2.nzs(); j++) {
        mat2.put(m2.index(j), m2.data(j));
      }
      for (int j = 0; j < m1.nzs(); j++) {
        // idx / rows gives the row and idx % rows gives the column. For rows = 3, idx = 5 is
        // (1,2), which is off-diagonal and added twice, while idx = 4 is (1,1), which is added
        // once.
        int idx = m1.index(j);
        Double found = mat2.get(idx);
        if (found != null) {
          res += m1.data(j) * found;
          // Off-diagonal entries count twice.
          if (idx / m1.rows() != idx % m1.rows()) {
            res += m1.data(j) * found;
          }
        }
      }
    }
    return res;
  }

  /** Return LinExpr. */
  public MDOLinExpr getLinExpr() {
    return this.linExpr;
  }

  /** Add PsdTerm to PsdExpr. */
  public void addTerm(MDOMatrix coeff, MDOPsdVar var) {
    this.coeffs.add(coeff);
    this.vars.add(var);
  }

  /** Add Term to PsdExpr. */
  public void addTerm(double coeff, MDOVar var) {
    this.linExpr.addTerm(coeff, var);
  }

  /** Add linear terms to PsdExpr. */
  public void addTerms(double[] coeff, MDOVar[] var) throws MDOException {
    this.linExpr.addTerms(coeff, var);
  }

  /** Remove i-th term. */
  public void remove(int i) {
    // Out-of-range indices are ignored silently, unlike the getters, which throw INVALID_INDEX.
    if (i < 0 || i >= this.vars.size()) return;
    this.coeffs.remove(i);
    this.vars.remove(i);
  }

  /**
   * Remove v from PsdExpr. Return true if any term was removed.
   */
  public boolean remove(MDOPsdVar v) {
    // offset counts the matching terms skipped so far, and each kept term moves left by offset in
    // one pass. For vars [v,a,v,b], the pass yields [a,b,…] with offset 2.
    int offset = 0;
    for (int i = 0; i + offset < this.vars.size(); ++i) {
      while (i + offset < this.vars.size() &&
             this.vars.get(i + offset).sameAs(v))
        ++offset;
      if (i + offset < this.vars.size()) {
        this.coeffs.set(i, this.coeffs.get(i + offset));
        this.vars.set(i, this.vars.get(i + offset));
      }
    }

    // Drops the trailing offset slots left over after shifting; coeffs is trimmed equally to keep
    // the lists aligned.
    this.vars.subList(this.vars.size() - offset, this.vars.size()).clear();
    this.coeffs.subList(this.coeffs.size() - offset, this.coeffs.size())
        .clear();
    return offset > 0;
  }
}
