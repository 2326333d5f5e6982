/*
 * Renders a cell as text: strings pass through unchanged, other values go through
 * RavaDataRenderer.
 */
package com.sytaza.app.dms.layers.layer5.control.treetable.renderers;

import com.sytaza.app.framework.gui.RavaDataTable;
import com.sytaza.app.framework.gui.RavaDataTableCellRenderer;
import com.sytaza.util.RavaData;
import com.sytaza.util.gui.RavaDataRenderer;

public class CacheRenderer extends RavaDataTableCellRenderer {
  public CacheRenderer(RavaDataTable p_RDT) {
    super(false, p_RDT);
  }

  public String getString(Object obj, int col)
  {
    if ((obj != null) && (String.class.isAssignableFrom(obj.getClass()))) {
      return obj + "";
    }

    // The cast sits outside the try, so only rendering errors become cell text, shown as the
    // exception string.
    RavaData rd = (RavaData)obj;
    try
    {
      return RavaDataRenderer.getRenderedString(rd, false);
    } catch (Exception e) {
      return e + "";
    }
  }
}
