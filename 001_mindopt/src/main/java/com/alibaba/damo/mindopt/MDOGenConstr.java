package com.alibaba.damo.mindopt;

public class MDOGenConstr implements MDO.Indexed {
	public static class Indicator {
		MDOVar binVar;
		int binVal;
		MDOLinExpr expr;
		char sense;
		double rhs;

		public MDOVar getBinVar() { return binVar; }
		void setBinVar(MDOVar binVar) { this.binVar = binVar; }

		public int getBinVal() { return binVal; }
		void setBinVal(int binVal) { this.binVal = binVal; }

		public MDOLinExpr getExpr() { return expr; }
		void setExpr(MDOLinExpr expr) { this.expr = expr; }

		public char getSense() { return sense; }
		void setSense(char sense) { this.sense = sense; }

		public double getRhs() { return rhs; }
		void setRhs(double rhs) { this.rhs = rhs; }
	}
	
	private long model;
	private int index;

	MDOGenConstr() {
		model = 0;
		index = -2;
	}

	MDOGenConstr(long model, int index) {
		this.model = model;
		this.index = index;
	} 

	void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Check if two MDOGenConstr object represents the same constraint.
	 *
	 * @param constr
	 *            MDOGenConstr object.
	 * @return true if two objects are the same, false otherwise.
	 */
	public boolean sameAs(MDOGenConstr constr) {
		return this.model == constr.model && this.index == constr.index;
	}

	/**
	 * Get the index of this MDOGenConstr in the current model.
	 *
	 * @return The index of this MDOGenConstr object.
	 */
	@Override
	public int index() {
		return index;
	}

	/**
	 * Query an int attribute of the constraint.
	 *
	 * @param attr Int attribute to be queried.
	 * @return The value of the requested attribute.
	 */
	public int get(MDO.IntAttr attr) throws MDOException {
		if (index < 0 || model == 0) {
			throw MDOException.INVALID_ROW_INDEX;
		}
		int[] data = new int[1];
		int ret = MindoptJNI.getintattrlist(model, attr.toString(), index, 1, null, data);
		if (ret != 0)
			throw new MDOException(MindoptJNI.explainerror(ret), ret);

		return data[0];
	}

	/**
	 * Modify an int attribute of the constraint.
	 *
	 * @param attr Int attribute to be modified.
	 * @param newValue The new value of the requested attribute.
	 */
	public void set(MDO.IntAttr attr, int newValue) throws MDOException {
		if (index < 0 || model == 0) {
			throw MDOException.INVALID_ROW_INDEX;
		}
		int[] data = new int[1];
		data[0] = newValue;
		int ret = MindoptJNI.setintattrlist(model, attr.toString(), index, 1, null, data);
		if (ret != 0)
			throw new MDOException(MindoptJNI.explainerror(ret), ret);
	}

	/**
	 * Query a string attribute of the constraint.
	 *
	 * @param attr String attribute to be queried.
	 * @return The value of the requested attribute.
	 */
	public String get(MDO.StringAttr attr) throws MDOException {
		if (index < 0 || model == 0) {
			throw MDOException.INVALID_ROW_INDEX;
		}
		String[] value = new String[1];
		int ret = MindoptJNI.getstrattrlist(model, attr.toString(), index, 1, null, value);
		if (ret != 0)
			throw new MDOException(MindoptJNI.explainerror(ret), ret);

		return value[0];
	}

	/**
	 * Modify a string attribute of the constraint.
	 *
	 * @param attr String attribute to be modified.
	 * @param newValue The new value of the requested attribute.
	 */
	public void set(MDO.StringAttr attr, String newValue) throws MDOException {
		if (index < 0 || model == 0) {
			throw MDOException.INVALID_ROW_INDEX;
		}
		String[] data = new String[1];
		data[0] = newValue;
		int ret = MindoptJNI.setstrattrlist(model, attr.toString(), index, 1, null, data);
		if (ret != 0)
			throw new MDOException(MindoptJNI.explainerror(ret), ret);
	}
}
