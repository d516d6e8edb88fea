package com.alibaba.damo.mindopt;

/** MindOpt Linear Algebra Matrix Variable class. */
public class MDOPsdVar implements MDO.Indexed {
  /** The pointer to MNDO_MODEL. */
  private long model;

  /** The column index. */
  private int index;

  MDOPsdVar() {
    this.model = 0;
    this.index = -2;
  }

  MDOPsdVar(long pointer, int i) {
    this.model = pointer;
    this.index = i;
  }

  /** Set index for this variable. */
  void setIndex(int i) {
    this.index = i;
  }

  /** Return whether the linear algebra matrix variable is same. */
  public boolean sameAs(MDOPsdVar psdVar) {
    return this.model == psdVar.model && this.index == psdVar.index;
  }

  /** Return the column index. */
  @Override
  public int index() {
    return this.index;
  }

  /**
   * <p>Return the value of an integer linear algebra matrix
   * variable integer attribute.
   *
   * @param attr Attribute name.
   * @return Attribute integer value.
   * @throws MDOException Access invalid matrix variable or method fails.
   */
  public int get(MDO.IntAttr attr) throws MDOException {
    if (index < 0 || model == 0) {
      throw MDOException.INVALID_COL_INDEX;
    }
    int[] value = new int[1];
    int error = MindoptJNI.getintattrlist(model, attr.toString(), index, 1,
                                          null, value);

    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }
    return value[0];
  }

  /**
   * <p>Return value of a string linear algebra matrix variable
   * string attribute.
   *
   * @param attr Attribute name.
   * @return Attribute string value.
   * @throws MDOException Access invalid matrix variable or method fails.
   */
  public String get(MDO.StringAttr attr) throws MDOException {
    if (index < 0 || model == 0) {
      throw MDOException.INVALID_COL_INDEX;
    }
    String[] value = new String[1];
    int error = MindoptJNI.getstrattrlist(model, attr.toString(), index, 1,
                                          null, value);

    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }
    return value[0];
  }

  /**
   * <p>Return value of a matrix attribute of the matrix variable.
   * @param attr A string to indicate the name of the query attribute.
   * @return A {@link MDOMatrix} value of the attribute.
   * @throws MDOException Access invalid matrix variable or method fails.
   */
  public MDOMatrix get(MDO.MatAttr attr) throws MDOException {
    if (index < 0 || model == 0) {
      throw MDOException.INVALID_COL_INDEX;
    }

    int[] rows = new int[1];
    int[] cols = new int[1];
    int[] mbgn = new int[1];
    int[][] mind = new int[1][];
    double[][] mval = new double[1][];

    int error = MindoptJNI.getmatattrlist(model, attr.toString(), index, 1,
                                          null, rows, cols, mbgn, mind, mval);

    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }
    return new MDOMatrix(rows[0], cols[0], mind[0].length, 0, mind[0],
                         mval[0]);
  }

  /**
   * <p>Assign a new value to a integer linear algebra matrix
   * variable integer attribute.
   *
   * @param attr Attribute name.
   * @param value Attribute integer value.
   * @throws MDOException Access invalid matrix variable or method fails.
   */
  public void set(MDO.IntAttr attr, int value) throws MDOException {
    if (this.index < 0 || this.model == 0) {
      throw MDOException.INVALID_COL_INDEX;
    }
    int[] tmp = {value};
    int error = MindoptJNI.setintattrlist(this.model, attr.toString(),
                                          this.index, 1, null, tmp);

    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }
    return;
  }

  /**
   * <p>Assign a string linear algebra matrix variable string
   * attribute.
   *
   * @param attr Attribute name.
   * @param value New attribute string value.
   * @throws MDOException Access invalid matrix variable or method fails.
   */
  public void set(MDO.StringAttr attr, String value) throws MDOException {
    if (this.index < 0 || this.model == 0) {
      throw MDOException.INVALID_COL_INDEX;
    }
    String[] tmp = {value};
    int error = MindoptJNI.setstrattrlist(this.model, attr.toString(),
                                          this.index, 1, null, tmp);

    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }
    return;
  }

  /**
   * <p>Assign a matrix variable matrix attribute.
   *
   * @param attr Attribute name.
   * @param value New attribute matrix value.
   * @throws MDOException Access invalid matrix variable or method fails.
   */
  public void set(MDO.MatAttr attr, MDOMatrix value) throws MDOException {
    if (index < 0 || model == 0) {
      throw MDOException.INVALID_COL_INDEX;
    }
    int[][] mind = new int[1][value.nzs()];
    double[][] mval = new double[1][value.nzs()];
    for (int i = 0; i < value.nzs(); ++i) {
      mind[0][i] = value.index(i);
      mval[0][i] = value.data(i);
    }

    int error = MindoptJNI.setmatattrlist(
        this.model, attr.toString(), this.index, 1, null,
        new int[] {value.rows()}, new int[] {value.cols()}, new int[] {0},
        mind, mval);

    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }
    return;
  }

  /**
   * <p>Return the {@code String} representation of the variable.
   *
   * @return String representation of the variable.
   */
  @Override
  public String toString() {
    String[] varName = new String[1];
    int[] ind = {this.index()};
    int error = MindoptJNI.getstrattrlist(this.model,
                                          MDO.StringAttr.PsdVarName.toString(),
                                          -1, 1, ind, varName);
    if (error != 0) {
      return "ErrorGetPsdVarName";
    }
    return varName[0];
  }
}
