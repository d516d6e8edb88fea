package com.alibaba.damo.mindopt;

import java.util.ArrayList;
import java.util.List;

/**
 * Linear expression data structure, the interface for {@code MDOModel}.
 * <p>
 * Use method {@link #addTerm} to add a term of variable and coefficient into
 * the linear expression, and {@link #addConstant} to add a constant term.
 * {@link #remove} method removes the term corresponding to the index in linear
 * expression. {@link #size} will return the number of terms.
 *
 * <p>
 * Use method {@link #getVar} to return the variable of a term. Use method
 * {@link #getValue} to return the value of linear expression, {@link #clear} to
 * reset the linear expression, including clearing out all the terms and
 * constant.
 * 
 * <p>
 * The following example method updates memory model matrix with new variable to
 * a objective function in an MIP.
 * 
 * <pre>
 * <code>
 *   final static double fixCost[] = new double[numFac];
 *   void updateMemoryModel(MDOModel memModel,MDOVar[][] x,MDOVar[] y){
 *   MDOLinExpr obj = new MDOLinExpr();
 *   for (int f = 0; f < numFac; f++){
 *     obj.addTerm(fixCost[f], y[f]);
 *          for (int w = 0; w < numWrh; w++){
 *            obj.addTerm(transCost[w][f], x[w][f]);
 *          }
 *   }
 *   memModel.setObjective( obj, MDO.MINIMIZE );
 *   }
 * </code>
 * </pre>
 */
public class MDOLinExpr extends MDOExpr {
	/**
	 * Terms are kept as two parallel lists: coeffs[i] pairs with vars[i]. Every change must keep
	 * both lists the same length. The same variable may appear in several terms, and terms are
	 * never merged.
	 */
	double constant;
	ArrayList<Double> coeffs;
	ArrayList<MDOVar> vars;

	/**
	 * Create a empty linear expression.
	 */
	public MDOLinExpr() {
		constant = 0;
		coeffs = new ArrayList<Double>();
		vars = new ArrayList<MDOVar>();
	}

	/**
	 * Create a linear expression by expr.
	 *
	 * @param expr linear expression.
	 */
	public MDOLinExpr(MDOLinExpr expr) {
		// The lists are copied, so changing one expression does not affect the other. The MDOVar
		// objects themselves are shared.
		constant = expr.constant;
		coeffs = new ArrayList<Double>(expr.coeffs);
		vars = new ArrayList<MDOVar>(expr.vars);
	}

	/**
	 * Get the number of terms in a linear expression.
	 *
	 * @return number of terms.
	 */
	public int size() {
		return vars.size();
	}

	/**
	 * Check if MDOVar of a term at index.
	 *
	 * @param index The index of the desired term.
	 * @return MDOVar object.
	 */
	public MDOVar getVar(int index) throws MDOException {
		if (index < 0 || index >= coeffs.size())
			throw MDOException.INVALID_INDEX;
		return vars.get(index);
	}

	/**
	 * Check coefficient of a term at index.
	 *
	 * @param index The index of the desired term.
	 * @return The coefficient of a term.
	 */
	public double getCoeff(int index) throws MDOException {
		if (index < 0 || index >= coeffs.size())
			throw MDOException.INVALID_INDEX;
		return coeffs.get(index);
	}

	/**
	 * Check the constant of a linear expression.
	 *
	 * @return The constant of a linear expression.
	 */
	public double getConstant() {
		return constant;
	}

	/**
	 * Return the optimal value of the linear expression in the input, which
	 * consists of the evaluation of the expression solution values.
	 *
	 * @return value of linear expression.
	 */
	public double getValue() throws MDOException {
		// Every variable in the expression must already have a solution value X.
		double value = constant;
		for (int ix = 0; ix < coeffs.size(); ++ix) {
			value += coeffs.get(ix) * vars.get(ix).get(MDO.DoubleAttr.X);
		}
		return value;
	}

	/**
	 * Add to the value of an expression's constant.
	 *
	 * @param addend Value to be added to the expression's constant
	 */
	public void addConstant(double addend) {
		constant += addend;
	}

	/**
	 * Added the product of <b>coeff</b> and <b>var</b> into a linear expression.
	 *
	 * @param coeff Coefficient of added term.
	 * @param var Variable of added term.
	 */
	public void addTerm(double coeff, MDOVar var) {
		coeffs.add(coeff);
		vars.add(var);
	}

	/**
	 * Add the product of <b>coeff</b> and <b>var</b> into a linear expression. The
	 * length of each parameter should be the same.
	 *
	 * @param coeff Coefficient of added terms.
	 * @param var Variable of added terms.
	 */
	public void addTerms(double[] coeff, MDOVar[] var) throws MDOException {
		// A null var array adds nothing. A null coeff array gives every term a coefficient of 1.0.
		if (var != null)
			addTerms(coeff, var, 0, var.length);
	}

	/**
	 * Add parts of the products of <b>coeff</b> and <b>var</b> into a linear
	 * expression. The <b>begin</b> and <b>num</b> arguments specify which part of
	 * the new data is going to be included.
	 *
	 * @param coeff Coefficient of added terms.
	 * @param var Variable of added terms.
	 * @param begin Position of first term to use.
	 * @param num Number of terms to use.
	 */
	public void addTerms(double[] coeff, MDOVar[] var, int begin, int num) throws MDOException {
		// The range covers indices begin to begin+num-1. For example, begin=2 and num=3 use
		// indices 2 to 4, so each array needs at least five elements. A negative num adds no
		// terms.
		int n = begin + num;
		if (begin < 0 || (coeff != null && n > coeff.length) || var == null || n > var.length)
			throw MDOException.INVALID_ARG;
		for (int ix = begin; ix < (begin + num); ++ix) {
			if(coeff == null) {
				coeffs.add(1.0);
			}else{
				coeffs.add(coeff[ix]);
			}
			vars.add(var[ix]);
		}
	}

	/**
	 * Add a linear expression to an existing linear expression.
	 *
	 * @param expr linear expression.
	 */
	public void add(MDOLinExpr expr) throws MDOException {
		multAdd(1.0, expr);
	}

	/**
	 * Multiply a term (coefficient constant or variable) by a constant and add the
	 * resulting term into an existing expression.
	 *
	 * @param factor Linear multiplier.
	 * @param expr linear expression.
	 * @see #add(MDOLinExpr)
	 */
	public void multAdd(double factor, MDOLinExpr expr) {
		// A zero factor adds nothing, not even zero-coefficient terms or the constant.
		if (factor == 0.0) {
			return;
		}

		// When expr is this expression, its terms are copied first, so only the terms that existed
		// before the call are read. For example, with x = 1*a + 3, x.multAdd(2, x) gives 1*a + 2*a
		// + 9.
		List<Double> coeffs_  = (coeffs == expr.coeffs) ? new ArrayList<Double>( expr.coeffs) : expr.coeffs;
		List<MDOVar> vars_  = (coeffs == expr.coeffs) ? new ArrayList<MDOVar>( expr.vars) : expr.vars;

		if (factor == 1.0) {
			coeffs.addAll(coeffs_);
		} else {
			int nterms = expr.size();
			for (int i = 0; i < nterms; i++) {
				coeffs.add(factor * coeffs_.get(i));
			}
		}
		vars.addAll(vars_);
		constant += factor * expr.getConstant();
	}

	/**
	 * Remove a term from an existing expression.
	 *
	 * @param index The index of the desired term.
	 */
	public void remove(int index) {
		// An out-of-range index is ignored instead of raising an error.
		if (index < 0 || index >= vars.size())
			return;
		coeffs.remove(index);
		vars.remove(index);
	}

	/**
	 * Remove all terms of a variable from an existing expression.
	 *
	 * @param var The variable whose terms are removed.
	 * @return True if has removed term.
	 */
	public boolean remove(MDOVar var) {
		// This compacts the lists in place. removed counts the matches skipped so far, and each
		// kept term shifts left by that amount. Afterwards the tail is cut off. For example,
		// removing a from [a, b, a, c] gives [b, c]. Matching uses sameAs, not equals.
		int removed = 0;
		for (int ix = 0; (ix + removed) < vars.size(); ++ix) {
			while ((ix + removed) < vars.size() && vars.get(ix + removed).sameAs(var)) {
				++removed;
			}
			if ((ix + removed) < vars.size()) {
				coeffs.set(ix, coeffs.get(ix + removed));
				vars.set(ix, vars.get(ix + removed));
			}
		}
		vars.subList(vars.size() - removed, vars.size()).clear();
		coeffs.subList(coeffs.size() - removed, coeffs.size()).clear();
		return removed > 0;
	}

	/**
	 * Remove all the terms and the constant from a linear expression.
	 */
	public void clear() {
		constant = 0;
		coeffs.clear();
		vars.clear();
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		try {
			for (int ix = 0; ix < size(); ++ix) {
				buffer.append(termToString(getCoeff(ix), getVar(ix).toString(), null));
			}
			buffer.append(termToString(getConstant(), null, null));
		}catch (MDOException ex){
			return "ErrorGetLinExpr";
		}
		if (buffer.length() == 0)
			return "";
		// If position 1 holds '+', the first three characters are dropped; otherwise only the
		// first one is.
		return (buffer.charAt(1)  == '+')? buffer.substring(3):  buffer.substring(1);
	}
}
