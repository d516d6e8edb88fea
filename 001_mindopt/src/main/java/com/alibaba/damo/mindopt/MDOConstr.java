package com.alibaba.damo.mindopt;

/** The constraint of a model object **/
public class MDOConstr implements MDO.Indexed {
  /** The model where this object lies in **/
  private long   model;

  /** Index of this object **/
  private int    index;

  MDOConstr() {
    this.model = 0L;
    this.index = -2;
  }

  MDOConstr(long model, int index) {
    this.model = model;
    this.index = index;
  }

  void setIndex(int index) {
    this.index = index;
  }

  public boolean sameAs(MDOConstr constr) {
    return this.model == constr.model && this.index == constr.index;
  }

  /** Getter of index **/
  public int index() { return index; }

  /**
   * Getter of int-typed attributes
   * <p>
   * Arguments:<br>
   * <ul><li>{@code attr} - The attr to be queried
   * <p>
   * Returns: The value of query parameter<br>
   * <p>
   * Exceptions:<br>
   * <ul><li>{@link MDOException} - May throw MDOException if the argument is invalid</ul>
   */
  public int get(MDO.IntAttr attr) throws MDOException { if (index<0 || model==0) throw MDOException.INVALID_ROW_INDEX; int[] value = new int[1]; int e = MindoptJNI.getintattrlist(model, attr.toString(), index, 1, null, value); if (e != 0) throw new MDOException(MindoptJNI.explainerror(e), e); return value[0]; }

  /**
   * Getter of char-typed attributes
   * <p>
   * Arguments:<br>
   * <ul><li>{@code attr} - The attr to be queried
   * <p>
   * Returns: The value of query parameter<br>
   * <p>
   * Exceptions:<br>
   * <ul><li>{@link MDOException} - May throw MDOException if the argument is invalid</ul>
   */
  public char get(MDO.CharAttr attr) throws MDOException { if (index<0 || model==0) throw MDOException.INVALID_ROW_INDEX; char[] value = new char[1]; int e = MindoptJNI.getcharattrlist(model, attr.toString(), index, 1, null, value); if (e != 0) throw new MDOException(MindoptJNI.explainerror(e), e); return value[0]; }

  /**
   * Getter of double-typed attributes
   * <p>
   * Arguments:<br>
   * <ul><li>{@code attr} - The attr to be queried
   * <p>
   * Returns: The value of query parameter<br>
   * <p>
   * Exceptions:<br>
   * <ul><li>{@link MDOException} - May throw MDOException if the argument is invalid</ul>
   */
  public double get(MDO.DoubleAttr attr) throws MDOException { if (index<0 || model==0) throw MDOException.INVALID_ROW_INDEX; double[] value = new double[1]; int e = MindoptJNI.getdblattrlist(model, attr.toString(), index, 1, null, value); if (e != 0) throw new MDOException(MindoptJNI.explainerror(e), e); return value[0]; }

  /**
   * Getter of string-typed attributes
   * <p>
   * Arguments:<br>
   * <ul><li>{@code attr} - The attr to be queried
   * <p>
   * Returns: The value of query parameter<br>
   * <p>
   * Exceptions:<br>
   * <ul><li>{@link MDOException} - May throw MDOException if the argument is invalid</ul>
   */
  public String get(MDO.StringAttr attr) throws MDOException { if (index<0 || model==0) throw MDOException.INVALID_ROW_INDEX; String[] value = new String[1]; int e = MindoptJNI.getstrattrlist(model, attr.toString(), index, 1, null, value); if (e != 0) throw new MDOException(MindoptJNI.explainerror(e), e); return value[0]; }

  /**
   * Setter of int-typed attributes
   * <p>
   * Arguments:<br>
   * <ul><li>{@code attr} - The attr to be set<br>
   *     <li>{@code value} - The value to be set
   * <p>
   * Exceptions:<br>
   * <ul><li>{@link MDOException} - May throw MDOException if the argument is invalid</ul>
   */
  public void set(MDO.IntAttr attr, int value) throws MDOException { if (index<0 || model==0) throw MDOException.INVALID_ROW_INDEX; int e = MindoptJNI.setintattrlist(model, attr.toString(), index, 1, null, new int[] { value }); if (e != 0) throw new MDOException(MindoptJNI.explainerror(e), e); }

  /**
   * Setter of char-typed attributes
   * <p>
   * Arguments:<br>
   * <ul><li>{@code attr} - The attr to be set<br>
   *     <li>{@code value} - The value to be set
   * <p>
   * Exceptions:<br>
   * <ul><li>{@link MDOException} - May throw MDOException if the argument is invalid</ul>
   */
  public void set(MDO.CharAttr attr, char value) throws MDOException { if (index<0 || model==0) throw MDOException.INVALID_ROW_INDEX; int e = MindoptJNI.setcharattrlist(model, attr.toString(), index, 1, null, new char[] { value }); if (e != 0) throw new MDOException(MindoptJNI.explainerror(e), e); }

  /**
   * Setter of double-typed attributes
   * <p>
   * Arguments:<br>
   * <ul><li>{@code attr} - The attr to be set<br>
   *     <li>{@code value} - The value to be set
   * <p>
   * Exceptions:<br>
   * <ul><li>{@link MDOException} - May throw MDOException if the argument is invalid</ul>
   */
  public void set(MDO.DoubleAttr attr, double value) throws MDOException { if (index<0 || model==0) throw MDOException.INVALID_ROW_INDEX; int e = MindoptJNI.setdblattrlist(model, attr.toString(), index, 1, null, new double[] { value }); if (e != 0) throw new MDOException(MindoptJNI.explainerror(e), e); }

  /**
   * Setter of string-typed attributes
   * <p>
   * Arguments:<br>
   * <ul><li>{@code attr} - The attr to be set<br>
   *     <li>{@code value} - The value to be set
   * <p>
   * Exceptions:<br>
   * <ul><li>{@link MDOException} - May throw MDOException if the argument is invalid</ul>
   */
  public void set(MDO.StringAttr attr, String value) throws MDOException { if (index<0 || model==0) throw MDOException.INVALID_ROW_INDEX; int e = MindoptJNI.setstrattrlist(model, attr.toString(), index, 1, null, new String[] { value }); if (e != 0) throw new MDOException(MindoptJNI.explainerror(e), e); }
}
