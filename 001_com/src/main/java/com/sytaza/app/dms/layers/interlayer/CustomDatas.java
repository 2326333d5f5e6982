/*
 * Label and value pair whose equality compares labels only, so entries with the same label but
 * different values are equal.
 */
package com.sytaza.app.dms.layers.interlayer;

class CustomDatas {
  String label, data;
  CustomDatas(String label, String val) {
    this.label=label;
    data=val;
  }
  public boolean equals(Object o) {
    return ((CustomDatas) o).label.equals(label);
  }
  public String toString() {
    return "Label: "+label+" Value:"+data;
  }
}
