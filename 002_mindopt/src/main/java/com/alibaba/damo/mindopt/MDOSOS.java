package com.alibaba.damo.mindopt;

/** MindOpt SOS class. */
public class MDOSOS implements MDO.Indexed {
  /** The pointer to MNDO_MODEL. */
  private long model;

  /** The SOS set index. */
  private int index;

  /** The type, variables and weights of an SOS constraint. */
  public static class Value {
    int type;
    MDOVar[] vars;
    double[] weights;

    /** Return the type of the SOS constraint. */
    public int getType() {
      return this.type;
    }
    void setType(int t) {
      this.type = t;
    }

    /** Return the variables in the SOS constraint. */
    public MDOVar[] getVars() {
      return this.vars;
    }
    void setVars(MDOVar[] v) {
      this.vars = v;
    }

    /** Return the weights in the SOS constraint. */
    public double[] getWeights() {
      return this.weights;
    }
    void setWeights(double[] w) {
      this.weights = w;
    }
  }

  MDOSOS() {
    this.model = 0;
    this.index = -2;
  }

  MDOSOS(long pointer, int i) {
    this.model = pointer;
    this.index = i;
  }

  /** Set index for this SOS set. */
  void setIndex(int i) {
    this.index = i;
  }

  /** Return whether the SOS set is the same */
  public boolean sameAs(MDOSOS sos) {
    return this.model == sos.model && this.index == sos.index;
  }

  /** Return the SOS set index. */
  @Override
  public int index() {
    return this.index;
  }

  public int get(MDO.IntAttr attr) throws MDOException {
    if (index < 0 || model == 0) {
      throw MDOException.INVALID_ROW_INDEX;
    }
    int[] value = new int[1];
    int error = MindoptJNI.getintattrlist(model, attr.toString(), this.index, 1,
                                          null, value);

    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }
    return value[0];
  }

  /**
   * <p>Assign a new value to an integer SOS set integer attribute.</p>
   *
   * @param attr Attribute name.
   * @param newval Attribute integer value.
   * @throws MDOException Access invalid SOS set or method fails.
   */
  public void set(MDO.IntAttr attr, int newval) throws MDOException {
    if (index < 0 || model == 0) {
      throw MDOException.INVALID_ROW_INDEX;
    }

    int[] tmp = {newval};
    int error =
        MindoptJNI.setintattrlist(model, attr.toString(), index, 1, null, tmp);
    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }
    return;
  }
}
