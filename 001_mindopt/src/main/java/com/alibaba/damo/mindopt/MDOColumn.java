package com.alibaba.damo.mindopt;

import java.util.ArrayList;

/** Representation of a column in LP constraints **/
public class MDOColumn {

  ArrayList<Double> coeffs;

  ArrayList<MDOConstr> constrs;

  /** Constructor of MDOColumn **/
  public MDOColumn() {
    coeffs  = new ArrayList<Double>();
    constrs = new ArrayList<MDOConstr>();
  }

  /** Copy constructor of MDOColumn **/
  public MDOColumn(MDOColumn orig) {
    coeffs  = new ArrayList<Double>();
    constrs = new ArrayList<MDOConstr>();
    for (int n = 0; n < orig.constrs.size(); n++) {
      coeffs.add(orig.coeffs.get(n));
      constrs.add(orig.constrs.get(n));
    }
  }

  /** Getter of column size **/
  public int size() { return constrs.size(); }

  /**
   * Getter of constr
   * <p>
   * Arguments:<br>
   * <ul><li>{@code index} - The term index of the constr to be queried</ul>
   * <p>
   * Returns: The queried constr<br>
   * <p>
   * Exceptions:<br>
   * <ul><li>{@link MDOException} - May throw MDOException if the argument is out of range</ul>
   */
  public MDOConstr getConstr(int index) throws MDOException { if (index < 0 || index >= coeffs.size()) { throw MDOException.INVALID_INDEX; } return constrs.get(index); }

  /**
   * Getter of coeff
   * <p>
   * Arguments:<br>
   * <ul><li>{@code index} - The column index of the coeff to be queried</ul>
   * <p>
   * Returns: The queried coeff<br>
   * <p>
   * Exceptions:<br>
   * <ul><li>{@link MDOException} - May throw MDOException if the argument is out of range</ul>
   */
  public double getCoeff(int index) throws MDOException { if (index < 0 || index >= coeffs.size()) { throw MDOException.INVALID_INDEX; } return coeffs.get(index); }

  /**
   * Adder of single term
   * <p>
   * Arguments:<br>
   * <ul><li>{@code coeff} - The coefficient<br>
   *     <li>{@code constr} - The constr</ul>
   */
  public void addTerm(double coeff, MDOConstr constr) { coeffs.add(coeff); constrs.add(constr); }

  /**
   * Adder of terms
   * <p>
   * Arguments:<br>
   * <ul><li>{@code coeffs} - Optional coefficient list<br>
   *     <li>{@code constrs} - Constraint list</ul>
   * <p>
   * Exceptions:<br>
   * <ul><li>{@link MDOException} - May throw MDOException if the argument is invalid</ul>
   */
  public void addTerms(double[] coeffs, MDOConstr[] constrs) throws MDOException { if (constrs != null) addTerms(coeffs, constrs, 0, constrs.length); }

  /**
   * Adder of terms
   * <p>
   * Arguments:<br>
   * <ul><li>{@code coeffs} - Optional coefficient list<br>
   *     <li>{@code constrs} - Constraint list<br>
   *     <li>{@code start} - The start position of iteration<br>
   *     <li>{@code count} - The number of elements to be added</ul>
   * <p>
   * Exceptions:<br>
   * <ul><li>{@link MDOException} - May throw MDOException if the argument is invalid</ul>
   */
  public void addTerms(double[] coeffs, MDOConstr[] constrs, int start, int count) throws MDOException { int stop = start + count; if (start < 0 || (coeffs != null && stop > coeffs.length) || constrs == null || stop > constrs.length ) throw MDOException.INVALID_ARG; for (int n = start; n < stop; n++) { if (coeffs == null) { this.coeffs.add(1.0); } else { this.coeffs.add(coeffs[n]); } this.constrs.add(constrs[n]);  } }

  /** 
   *  Remover of term
   * <p>
   * Arguments:<br>
   * <ul><li>{@code index} - Index of the term to be remove</ul>
   */
  public void remove(int index) { if (index >= 0 && index < constrs.size()) { coeffs.remove(index); constrs.remove(index); } }

  /** 
   *  Batch remover of specific constraint
   * <p>
   * Arguments:<br>
   * <ul><li>{@code constr} - Constraint to be removed</ul>
   * <p>
   * Returns: Whether the query constr is removed
   */
  public boolean remove(MDOConstr constr) { int d = 0; for (int n = 0; (n + d) < constrs.size(); n++ ) { while ((n + d) < constrs.size() && constrs.get(n + d).sameAs(constr)) { d++; } if ((n+d) < constrs.size()) { coeffs.set(n, coeffs.get(n + d)); constrs.set(n, constrs.get(n + d)); } } coeffs.subList(coeffs.size() - d, coeffs.size()).clear(); constrs.subList(constrs.size() - d, constrs.size()).clear(); return d > 0; }

  /** Clear function  **/
  public void clear() { coeffs.clear(); constrs.clear(); }
}
