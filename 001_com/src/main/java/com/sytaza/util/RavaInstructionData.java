/*
 * A RavaRavaDataData whose "type" attribute names one of five block kinds, read and written as
 * attributes alongside recipe, relation_view, baseline_key and fallback. getType trims and
 * lowercases the attribute and returns its index in variable_names, so each constant below equals
 * that index, 0 means "none", and -1 means missing or unknown.
 */
package com.sytaza.util;

public class RavaInstructionData extends RavaRavaDataData {

  public static int VARIABLES = 1;
  public static int SEARCH_BLOCK = 2;
  public static int INTERACTION = 3;
  public static int FILE_BLOCK = 4;
  public static int META_BLOCK = 5;

  private static String[] variable_names = {
      "none", "variables", "search_block", "interaction", "file_block", "meta_block"};

  public RavaInstructionData(String name, RavaRavaDataData rrdd) {
    super(name, rrdd);
  }

  public RavaInstructionData(String name, RavaRavaDataData rrdd, String prefix) {
    super(name, rrdd, prefix);
  }

  public RavaInstructionData(String name) {
    super(name);
  }

  private static void log(String s) {
    System.out.println("[RavaInstructionData] " + s);
  }

  public int getType() {
    String sType = getAttribute("type");
    if (sType == null)
      return -1;
    sType = sType.trim().toLowerCase();
    for (int i = 0; i < variable_names.length; i++) //0 = none
      if (variable_names[i].equals(sType))
        return i;
    return -1;
  }

  public void setType(int type) {
    // Indexes variable_names directly: setType(2) writes "search_block", and a type outside 0 to 5
    // throws ArrayIndexOutOfBoundsException.
    setAttribute("type", variable_names[type]);
  }

  public void setRecipe(String recipe) {
    setAttribute("recipe", recipe);
  }

  public String getRecipe() {
    return getAttribute("recipe");
  }
  
  public String getRelationView() {
    return getAttribute("relation_view");
  }

  public int getBaselineKey() {
    // A missing attribute, or one that is not an integer, gives -1; the latter is also reported on
    // standard error.
    String s = getAttribute("baseline_key");
    if (s == null)
      return -1;
    try {
      return Integer.parseInt(s);
    } catch (Exception e) {
      System.err.println("Can't parse baseline key " + s);
      return -1;
    }
  }

  public String getFallback() {
    return getAttribute("fallback");
  }

  public String getTypeName() {
    // getType yields only -1 or a valid index, so " Interaction " maps to 3 and then to
    // "interaction", while -1 gives "Unknown".
    int t = getType();
    if (t >= 0 && t < variable_names.length)
      return variable_names[t];
    return "Unknown";
  }

}
