/*
 * Shows a value as one line of text, keeping null as null.
 */
package com.sytaza.app.dms.layers.layer5.control.treetable.renderers;

import com.sytaza.app.framework.gui.RavaDataTable;
import com.sytaza.app.framework.gui.RavaDataTableCellRenderer;

public class StringRenderer extends RavaDataTableCellRenderer
{
  private static final String LINE_SEPARATOR = System.getProperty("line.separator");

  public StringRenderer(RavaDataTable p_RDT) {
    super(false, p_RDT);
  }

  public String getString(Object obj)
  {
    if (obj == null) return null;
    // replaceAll treats the separator as a regex; on Windows only whole CRLF pairs are replaced.
    return obj.toString().replaceAll(LINE_SEPARATOR, " ");
  }
}
