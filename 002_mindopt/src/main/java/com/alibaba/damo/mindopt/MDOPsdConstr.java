/*
 * Reads and writes attributes of one PSD constraint, identified by a model pointer and a row
 * index, through the native list calls. Each get or set first rejects a negative index or a zero
 * pointer. It then passes a one-element array with a null index list for a single row. Any nonzero
 * return code becomes an MDOException carrying the explained message.
 */
package com.alibaba.damo.mindopt;

/** MindOpt PSD constraint class. */
public class MDOPsdConstr implements MDO.Indexed {
  /** The pointer to MNDO_MODEL. */
  private long model;

  /** The row index. */
  private int index;

  /**
   * The model pointer stays zero here, and setIndex cannot change it, so every get or set on this
   * instance throws INVALID_ROW_INDEX.
   */
  MDOPsdConstr() {
    this.model = 0;
    this.index = -2;
  }

  MDOPsdConstr(long pointer, int i) {
    this.model = pointer;
    this.index = i;
  }

  /** Set index for this constraint. */
  void setIndex(int i) {
    this.index = i;
  }

  /** Return whether the constraint is the same */
  public boolean sameAs(MDOPsdConstr psdConstr) {
    // Compares pointer and index rather than object identity, so two separately built handles for
    // the same row count as the same.
    return this.model == psdConstr.model && this.index == psdConstr.index;
  }

  @Override
  public int index() {
    return this.index;
  }

  public double get(MDO.DoubleAttr attr) throws MDOException {
    if (this.index < 0 || this.model == 0) {
      throw MDOException.INVALID_ROW_INDEX;
    }
    // The one-element array is the output buffer that the native call fills at position 0 for the
    // single requested row.
    double[] value = new double[1];
    int error =
        MindoptJNI.getdblattrlist(
            this.model, attr.toString(), this.index, 1, null, value);
    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }
    return value[0];
  }

  public String get(MDO.StringAttr attr) throws MDOException {
    if (this.index < 0 || this.model == 0) {
      throw MDOException.INVALID_ROW_INDEX;
    }
    String[] value = new String[1];
    int error =
        MindoptJNI.getstrattrlist(
            this.model, attr.toString(), this.index, 1, null, value);
    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }
    return value[0];
  }

  public void set(MDO.DoubleAttr attr, double value) throws MDOException {
    if (index < 0 || model == 0) {
      throw MDOException.INVALID_ROW_INDEX;
    }
    // Wrapping the value gives the list setter its count of 1, starting at this constraint's
    // index.
    double[] tmp = {value};
    int error =
        MindoptJNI.setdblattrlist(model, attr.toString(), index, 1, null, tmp);

    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }
    return;
  }

  public void set(MDO.StringAttr attr, String value) throws MDOException {
    if (index < 0 || model == 0) {
      throw MDOException.INVALID_ROW_INDEX;
    }
    String[] tmp = {value};
    int error =
        MindoptJNI.setstrattrlist(model, attr.toString(), index, 1, null, tmp);

    if (error != 0) {
      throw new MDOException(MindoptJNI.explainerror(error), error);
    }
    return;
  }
}
