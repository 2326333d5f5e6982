/*
 * Holds a nullable decimal value for a named RavaData entry, plus a second value that only
 * setSearchValue fills, and turns RavaData or plain objects into doubles. Values arrive through
 * the constructors, setValue or setSearchValue. getSearchValue, getFullCopy and compareTo read
 * only the first value, while getDataSize counts both. compareTo parses both search values and
 * orders them ascending, with a null value sorting below any number.
 */
package com.sytaza.util;

public class RavaDecimalData extends RavaData {
  private Double value = null;
  private Double value2 = null;

  public RavaDecimalData(String name) {
    super(name);
  }

  public RavaDecimalData(String name, Double value) {
    this(name);
    this.value = value;
  }

  public RavaDecimalData(String name, double value) {
    this(name, new Double(value));
  }

  /**
   * An empty string leaves the value null; other text goes through new Double, which throws
   * NumberFormatException when it cannot be parsed.
   */
  public RavaDecimalData(String name, String value) {
    this(name);
    if (isEmpty(value)) {
    } else {
      setValue(new Double(value));
    }
  }

  public void setValue(Double value) {
    this.value = value;
  }

  public Double getValue() {
    return value;
  }

  public void setDoubleValue(double d) {
    this.value = new Double(d);
  }

  /**
   * A null value reads as 0.0, so callers cannot tell an unset value from a real zero here.
   */
  public double getDoubleValue() {
    return (value != null) ? value.doubleValue() : 0.0;
  }

  // statisch!
  public static double getDouble(RavaData rd) {
    // A null argument, or a search value that fails to parse (a null one included), gives 0.0
    // instead of an exception.
    if (rd == null)
      return 0.0;

    if (RavaDecimalData.class.isAssignableFrom(rd.getClass()))
      return ((RavaDecimalData) rd).getDoubleValue();

    try {
      return Double.parseDouble(rd.getSearchValue());
    } catch (Exception e) {
      return 0.0;
    }
  }

  /**
   * Checks run in order RavaData, Double, Integer, then the toString text, so a Long 7 becomes "7"
   * and then 7.0; a null argument fails at getClass and unparsable text throws
   * NumberFormatException.
   */
  public static double getDoubleFromAny(Object o) throws Exception {
    if (RavaData.class.isAssignableFrom(o.getClass()))
      return RavaDecimalData.getDouble((RavaData) o);

    if (Double.class.isAssignableFrom(o.getClass()))
      return ((Double) o).doubleValue();

    if (Integer.class.isAssignableFrom(o.getClass()))
      return ((Integer) o).intValue();

    return (new Double(o.toString())).doubleValue();
  }

  /*
   * a search value may hold two values separated by ';'
   */
  public void setSearchValue(String sv) throws Exception {
    if (isEmpty(sv)) {
      value = null;
      value2 = null;
    } else {
      // Only the first ';' splits, so "1.5;3" sets 1.5 and 3.0, "2" sets 2.0 and clears value2,
      // and "1;2;3" throws when parsing "2;3".
      int index = sv.indexOf(";");
      if (index >= 0) {
        setSearchValue1(sv.substring(0, index));
        setSearchValue2(sv.substring(index + 1));
      } else {
        setSearchValue1(sv);
        setSearchValue2(null);
      }
    }
  }

  protected void getValueToStringBuffer(StringBuffer sb) {
    // StringBuffer.append writes "null" for a null value.
    sb.append(this.value);
  }

  protected String getClassName() {
    return "RavaDecimalData";
  }

  public RavaData getFullCopy() {
    RavaDecimalData ret = new RavaDecimalData(getName());
    ret.value = value;
    copyAttributes(this, ret);
    return ret;
  }

  /*
   * private
   */
  private void setSearchValue1(String sv) {
    if (isEmpty(sv))
      value = null;
    else
      value = new Double(sv);
  }

  private void setSearchValue2(String sv) {
    if (isEmpty(sv))
      value2 = null;
    else
      value2 = new Double(sv);
  }

  public String getSearchValue() {
    if (value == null)
      return null;
    return value.toString();
  }

  public int getDataSize() {
    return super.getDataSize() + ((value != null) ? 1 : 0)
        + ((value2 != null) ? 1 : 0);
  }

  public Object getOValue() {
    return value;
  }

  /**
   * The comparison is ascending: with 5 here and 3 in rd, i1=3 and i2=5 give 1. If rd is not a
   * decimal entry and its search value is not numeric, parseDouble throws.
   */
  public int compareTo(RavaData rd) {
    if (rd == null)
      return 1;
    String strComp = rd.getSearchValue();
    String strMySearchValue = this.getSearchValue();
    if (strMySearchValue == null && strComp == null)
      return 0;
    if (strComp == null) {// gegen aufsteigende sortierung
      return 1;
    } else if (strMySearchValue == null) {
      return -1;
    }

    double i1 = Double.parseDouble(strComp);
    double i2 = Double.parseDouble(strMySearchValue);
    return ((i1 < i2) ? 1 : (i1 == i2) ? 0 : -1);

  }
}
