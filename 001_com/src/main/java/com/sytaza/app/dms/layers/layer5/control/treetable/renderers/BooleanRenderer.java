/*
 * Maps a cell value to a boolean and then to display text: "X" for true, or named true, false and
 * any states when NEW_BOOLEAN_FIELD is on.
 */
package com.sytaza.app.dms.layers.layer5.control.treetable.renderers;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.framework.gui.RavaDataTable;
import com.sytaza.app.framework.gui.RavaDataTableCellRenderer;
import com.sytaza.util.RavaIntegerData;

public class BooleanRenderer extends RavaDataTableCellRenderer
{
  private static boolean USE_NEW = false;

  public BooleanRenderer(RavaDataTable p_RDT, Application app) {
    super(true, p_RDT);

    // USE_NEW is static, so the last constructed renderer's parameter governs every caller of
    // getStringStatic.
    USE_NEW = DMSConstants.getBoolean(app.uif.getParameter("NEW_BOOLEAN_FIELD", "false"));
  }

  public String getString(Object obj)
  {
    return getStringStatic(obj);
  }

  public static String getStringStatic(Object obj) {
    boolean b = false;
    try {
      // Integer data is true only above zero, e.g. 5 gives "X"; other types throw here and are
      // parsed as non-blank strings instead.
      RavaIntegerData rid = (RavaIntegerData)obj;
      if (rid != null) {
        int i = 0;
        i = rid.getValue();

        if (i > 0) b = true;
      }
    }
    catch (Exception e)
    {
      if ((obj != null) && (obj.toString().trim().length() > 0)) {
        b = DMSConstants.stringToBoolean(obj.toString(), true);
      }
    }

    if (b) {
      if (USE_NEW) {
        return "SeaCri_BooleanTrue";
      }
      return "X";
    }

    // Null, empty or "*" mean any value; without USE_NEW, false gives null.
    if ((!b) && (USE_NEW)) {
      if ((obj == null) || (obj.toString().length() == 0) || (obj.toString().equalsIgnoreCase("*")))
      {
        return "SeaCri_BooleanAny";
      }
      return "SeaCri_BooleanFalse";
    }

    return null;
  }
}
