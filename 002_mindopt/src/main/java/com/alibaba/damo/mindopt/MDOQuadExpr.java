/*
 * Holds a quadratic expression as a linear part plus three parallel lists, where term i stands for
 * coeffs[i] * vars1[i] * vars2[i]. Linear terms and constants go to linExpr, while quadratic terms
 * are appended without merging, so the same pair may appear more than once. Every mutator grows or
 * shrinks the three lists together, which the bound checks in the getters rely on. getValue reads
 * each variable's X attribute from the native model, so it only works once the variables hold
 * values.
 */
package com.alibaba.damo.mindopt;

import java.util.ArrayList;

/** A quadratic expression class. */
public class MDOQuadExpr extends MDOExpr {
  MDOLinExpr linExpr;
  /**
   * coeffs, vars1 and vars2 always have the same length; entry i of each belongs to the same term.
   */
  ArrayList<Double> coeffs;
  ArrayList<MDOVar> vars1;
  ArrayList<MDOVar> vars2;

  public MDOQuadExpr() {
    this.linExpr = new MDOLinExpr();
    this.coeffs = new ArrayList<Double>();
    this.vars1 = new ArrayList<MDOVar>();
    this.vars2 = new ArrayList<MDOVar>();
  }

  public MDOQuadExpr(MDOLinExpr le) {
    this.linExpr = new MDOLinExpr(le);
    this.coeffs = new ArrayList<Double>();
    this.vars1 = new ArrayList<MDOVar>();
    this.vars2 = new ArrayList<MDOVar>();
  }

  public MDOQuadExpr(MDOQuadExpr qe) throws MDOException {
    this.linExpr = new MDOLinExpr();
    this.coeffs = new ArrayList<Double>();
    this.vars1 = new ArrayList<MDOVar>();
    this.vars2 = new ArrayList<MDOVar>();
    // Copying goes through multAdd with factor 1, so this object gets new lists holding qe's
    // entries, while the MDOVar objects themselves are shared.
    this.add(qe);
  }

  /** Return the size. */
  public int size() {
    return this.coeffs.size();
  }

  /** Return i-th var1. */
  public MDOVar getVar1(int i) throws MDOException {
    // Checked against coeffs alone, since the three lists are the same length.
    if (i < 0 || i >= this.coeffs.size())
      throw MDOException.INVALID_INDEX;
    else
      return this.vars1.get(i);
  }

  /** Return i-th var2. */
  public MDOVar getVar2(int i) throws MDOException {
    if (i < 0 || i >= this.coeffs.size())
      throw MDOException.INVALID_INDEX;
    else
      return this.vars2.get(i);
  }

  /** Return i-th coeff. */
  public double getCoeff(int i) throws MDOException {
    if (i < 0 || i >= this.coeffs.size())
      throw MDOException.INVALID_INDEX;
    else
      return this.coeffs.get(i);
  }

  /** Return linExpr. */
  public MDOLinExpr getLinExpr() { return this.linExpr; }

  /** Return the expression value. */
  public double getValue() throws MDOException{
    // Example: terms 2*x*y with x=3, y=4 add 24 to the value of the linear part; an unattached
    // variable makes get throw.
    double ret = this.linExpr.getValue();
    for (int i = 0; i < this.coeffs.size(); ++i) {
      double x1 = this.vars1.get(i).get(MDO.DoubleAttr.X);
      double x2 = this.vars2.get(i).get(MDO.DoubleAttr.X);
      ret += this.coeffs.get(i) * x1 * x2;
    }
    return ret;
  }

  /** Add a constant. */
  public void addConstant(double c) {
    this.linExpr.addConstant(c);
  }

  /** Add a term. */
  public void addTerm(double coeff, MDOVar var) {
    this.linExpr.addTerm(coeff, var);
  }

  /** Add a quadratic term. */
  public void addTerm(double coeff, MDOVar var1, MDOVar var2) {
    // No merging: adding 1*x*y twice leaves two separate terms and size() is 2.
    this.coeffs.add(Double.valueOf(coeff));
    this.vars1.add(var1);
    this.vars2.add(var2);
  }

  /** Add linear terms to the quadratic expression. */
  public void addTerms(double[] coeff, MDOVar[] var) throws MDOException {
    if (var == null) return;
    this.addTerms(coeff, var, 0, var.length);
  }

  /** Add quadratic terms to the quadratic expression. */
  public void addTerms(double[] coeff, MDOVar[] var1, MDOVar[] var2)
      throws MDOException {
    if (var1 == null || var2 == null) return;
    // Only var1's length sets the count; a shorter var2 makes the five-argument overload throw
    // INVALID_ARG.
    this.addTerms(coeff, var1, var2, 0, var1.length);
  }

  /** Add linear terms to the quadratic expression. */
  public void addTerms(double[] coeff, MDOVar[] var, int start, int len)
      throws MDOException {
    this.linExpr.addTerms(coeff, var, start, len);
  }

  /** Add quadratically terms to the quadratic expression. */
  public void addTerms(double[] coeff, MDOVar[] var1, MDOVar[] var2, int start,
                       int len) throws MDOException {
    // last is one past the final index: start=1, len=2 uses indices 1 and 2 and needs arrays of
    // length at least 3. A null coeff gives each term the coefficient 1.0.
    int last = start + len;
    if (start < 0 || (coeff != null && last > coeff.length) || var1 == null ||
        var2 == null || last > var1.length || last > var2.length) {
      throw MDOException.INVALID_ARG;
    }
    for (int i = start; i < last; ++i) {
      if (coeff == null)
        this.coeffs.add(Double.valueOf(1.0));
      else
        this.coeffs.add(Double.valueOf(coeff[i]));
      this.vars1.add(var1[i]);
      this.vars2.add(var2[i]);
    }
  }

  /** Add LinExpr to the quadratic expression. */
  public void add(MDOLinExpr le) throws MDOException { this.linExpr.add(le); }

  /** Add another QuadExpr to the quadratic expression. */
  public void add(MDOQuadExpr qe) throws MDOException {
    this.multAdd(1.0, qe);
  }

  /** Add multiple LinExpr to QuadExpr. */
  public void multAdd(double m, MDOLinExpr le) {
    this.linExpr.multAdd(m, le);
  }

  /** Add multiple QuadExpr. */
  public void multAdd(double m, MDOQuadExpr qe) {
    // Factor 0 adds nothing, not even zero-coefficient terms.
    if (m == 0.0) return;
    this.linExpr.multAdd(m, qe.getLinExpr());

    ArrayList<Double> addCoeffs;
    ArrayList<MDOVar> addVars1;
    ArrayList<MDOVar> addVars2;

    // Copy first when adding the expression to itself.
    if (this.coeffs == qe.coeffs) {
      // The snapshot is taken before any list grows, so adding x*y to itself leaves exactly two
      // x*y terms.
      addCoeffs = new ArrayList<Double>(qe.coeffs);
      addVars1 = new ArrayList<MDOVar>(qe.vars1);
      addVars2 = new ArrayList<MDOVar>(qe.vars2);
    } else {
      addCoeffs = qe.coeffs;
      addVars1 = qe.vars1;
      addVars2 = qe.vars2;
    }

    if (m == 1.0)
      this.coeffs.addAll(addCoeffs);
    else {
      // size is read before the loop, so it counts only qe's terms present at entry.
      int size = qe.size();
      for (int i = 0; i < size; ++i) {
        this.coeffs.add(m * addCoeffs.get(i));
      }
    }
    this.vars1.addAll(addVars1);
    this.vars2.addAll(addVars2);
  }

  /** Remove i-th term. */
  public void remove(int i) {
    // An out-of-range index is ignored, and the linear part is never touched.
    if (i < 0 || i >= this.coeffs.size()) return;
    this.coeffs.remove(i);
    this.vars1.remove(i);
    this.vars2.remove(i);
  }

  /**
   * Remove v from QuadExpr. Return true if any term was removed.
   */
  public boolean remove(MDOVar v) {
    // offset counts dropped terms; each kept term at i+offset slides down to slot i. Example:
    // [x*y, y*z, z*z] removing y: at i=0 offset rises to 2, slot 0 gets z*z, then the loop ends.
    int offset = 0;
    for (int i = 0; i + offset < this.vars1.size(); ++i) {
      while (i + offset < this.vars1.size() &&
             (this.vars1.get(i + offset).sameAs(v) ||
              this.vars2.get(i + offset).sameAs(v)))
        ++offset;
      if (i + offset < this.vars1.size()) {
        this.coeffs.set(i, this.coeffs.get(i + offset));
        this.vars1.set(i, this.vars1.get(i + offset));
        this.vars2.set(i, this.vars2.get(i + offset));
      }
    }

    // The last offset entries are leftovers after the shift and are cut off.
    this.coeffs.subList(this.coeffs.size() - offset, this.coeffs.size())
        .clear();
    this.vars1.subList(this.vars1.size() - offset, this.vars1.size()).clear();
    this.vars2.subList(this.vars2.size() - offset, this.vars2.size()).clear();
    // linExpr.remove comes first in the || so it always runs, even when quadratic terms were
    // removed.
    return this.linExpr.remove(v) || offset > 0;
  }

  /** Clear the quadratic expression. */
  public void clear() {
    this.linExpr.clear();
    this.coeffs.clear();
    this.vars1.clear();
    this.vars2.clear();
  }

  /** Return the string representation of the quadratic expression. */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    try {
      for (int i = 0; i < this.size(); ++i) {
        sb.append(termToString(this.getCoeff(i),
                               this.getVar1(i).toString(),
                               this.getVar2(i).toString()));
      }
      String linStr = this.linExpr.toString();
      if (!linStr.isEmpty()) {
        sb.append(" ");
        if (!linStr.startsWith("- ")) sb.append("+ ");
        sb.append(linStr);
      }
      // For a linear part only, "2 x" becomes " + 2 x" and the first three characters are dropped,
      // giving "2 x"; "- x" becomes " - x" and only the leading space is dropped.
      if (sb.length() == 0)
        return "";
      else if (sb.charAt(1) == '+')
        return sb.substring(3);
      else
        return sb.substring(1);
    } catch (MDOException e) {
      // A failure while building the text yields this fixed string instead of an exception.
      return "ErrorGetQuadExpr";
    }
  }
}
