package com.alibaba.damo.mindopt;

/** MindOpt Variable class. */
public class MDOVar implements MDO.Indexed {
  /** The pointer to MNDO_MODEL. */
  private long model;

  /** The column index. */
  private int index;

  MDOVar() {
    this.model = 0;
    this.index = -2;
  }

  MDOVar(long pointer, int i) {
    this.model = pointer;
    this.index = i;
  }

  /** Set index for this variable. */
  void setIndex(int i) {
    this.index = i;
  }

  /** Return whether the variable is the same. */
  public boolean sameAs(MDOVar var) {
    return this.model == var.model && this.index == var.index;
  }

  /** Return the column index. */
  @Override
  public int index() {
    return this.index;
  }

  /**
   * <p>Return the value of an integer variable integer attribute.
   *
   * @param attr Attribute name.
   * @return Attribute integer value.
   * @throws MDOException Access invalid variable or method fails.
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
   * <p>Return value of a character variable character attribute.
   *
   * @param attr Attribute name.
   * @return Attribute character value.
   * @throws MDOException Access invalid variable or method fails.
   */
  public char get(MDO.CharAttr attr) throws MDOException {
    if (index < 0 || model == 0) {
      throw MDOException.INVALID_COL_INDEX;
    }
    char[] value = new char[1];
    int error = MindoptJNI.getcharattrlist(model, attr.toString(), index, 1,
                                           null, value);

    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }
    return value[0];
  }

  /**
   * <p>Return value of a double variable double attribute.
   *
   * @param attr Attribute name.
   * @return Attribute double value.
   * @throws MDOException Access invalid variable or method fails.
   */
  public double get(MDO.DoubleAttr attr) throws MDOException {
    if (index < 0 || model == 0) {
      throw MDOException.INVALID_COL_INDEX;
    }
    double[] value = new double[1];
    int error = MindoptJNI.getdblattrlist(model, attr.toString(), index, 1,
                                          null, value);

    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }
    return value[0];
  }

  /**
   * <p>Return value of a string variable string attribute.
   *
   * @param attr Attribute name.
   * @return Attribute string value.
   * @throws MDOException Access invalid variable or method fails.
   */
  public String get(MDO.StringAttr attr) throws MDOException {
    if (this.index < 0 || this.model == 0) {
      throw MDOException.INVALID_COL_INDEX;
    }
    String[] value = new String[1];
    int error = MindoptJNI.getstrattrlist(model, attr.toString(), this.index,
                                          1, null, value);

    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }
    return value[0];
  }

  /**
   * <p>Assign a new value to an integer variable integer
   * attribute.
   *
   * @param attr Attribute name.
   * @param value Attribute integer value.
   * @throws MDOException Access invalid variable or method fails.
   */
  public void set(MDO.IntAttr attr, int value) throws MDOException {
    if (index < 0 || model == 0) {
      throw MDOException.INVALID_COL_INDEX;
    }
    int[] tmp = {value};
    int error = MindoptJNI.setintattrlist(model, attr.toString(), index, 1,
                                          null, tmp);

    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }
    return;
  }

  /**
   * <p>Assign a new value to a character variable character attribute.
   *
   * @param attr Attribute name.
   * @param value Attribute character value.
   * @throws MDOException Access invalid variable or method fails.
   */
  public void set(MDO.CharAttr attr, char value) throws MDOException {
    if (index < 0 || model == 0) {
      throw MDOException.INVALID_COL_INDEX;
    }

    char[] tmp = {value};
    int error = MindoptJNI.setcharattrlist(model, attr.toString(), index, 1,
                                           null, tmp);

    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }
    return;
  }

  /**
   * <p>Assign a new value to a double variable double attribute.
   *
   * @param attr Attribute name.
   * @param value New attribute double value.
   * @throws MDOException Access invalid variable or method fails.
   */
  public void set(MDO.DoubleAttr attr, double value) throws MDOException {
    if (index < 0 || model == 0) {
      throw MDOException.INVALID_COL_INDEX;
    }
    double[] tmp = {value};
    int error = MindoptJNI.setdblattrlist(model, attr.toString(), index, 1,
                                          null, tmp);

    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }
    return;
  }

  /**
   * <p>Assign a string variable string attribute.
   *
   * @param attr Attribute name.
   * @param value New attribute string value.
   * @throws MDOException Access invalid variable or method fails.
   */
  public void set(MDO.StringAttr attr, String value) throws MDOException {
    if (index < 0 || model == 0) {
      throw MDOException.INVALID_COL_INDEX;
    }
    String[] tmp = {value};
    int error = MindoptJNI.setstrattrlist(model, attr.toString(), index, 1,
                                          null, tmp);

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
    int error = MindoptJNI.getstrattrlist(
        this.model, MDO.StringAttr.VarName.toString(), -1, 1, ind, varName);
    if (error != 0) {
      return "ErrorGetVarName";
    }
    return varName[0];
  }
}
