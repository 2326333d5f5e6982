/*
 * Column selector for search criteria that saves the chosen columns, each with its remembered
 * criterion, through the search module under the selector's name, and loads them back from there.
 * loadSelectedValues rebuilds ht from the stored name/value pairs. applyChanges then reads ht so
 * that each column keeps its earlier criterion when the new column list is saved, and afterwards
 * notifies listeners. The available columns come from the RavaMultiSelect's allCols. The default
 * selection is the columns array with "*" as every criterion.
 */
package com.sytaza.app.dms.layers.layer5.gui.search;

import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.algorithms.DotList;
import com.sytaza.util.gui.RavaAction;
import com.sytaza.util.gui.RavaMultiSelect;

import java.util.Hashtable;

public class QueryColumnSelector extends ColumnSelector
{
  /**
   * Maps a column name to its stored criterion; it is refilled on each stored load and consulted
   * by applyChanges.
   */
  protected Hashtable ht;
  protected RavaMultiSelect rms;
  /**
   * Set only by the four-argument constructor and read when loadSelectedValues is asked for the
   * default.
   */
  protected Object[] columns;

  /**
   * The listener's name becomes the selection name, so the stored conditions are keyed by it.
   */
  public QueryColumnSelector(RavaMultiSelect rms, Application application, ColumnSelectionListener listener, Object[] columns)
  {
    this(rms, application, listener.getName());
    addColumnSelectionListener(listener);
    this.columns = columns;
  }

  public QueryColumnSelector(RavaMultiSelect rms, Application application, String selectionName)
  {
    super(application, selectionName);
    this.rms = rms;
  }

  protected void applyChanges()
  {
    try
    {
      // The list model's string form is split by DotList into column names, keeping their order.
      String[] seaColumns = DotList.listToArray(this.dlm.toString());
      String[] seaColumnsCrit = new String[seaColumns.length];
      for (int i = 0; i < seaColumns.length; i++)
      {
        // Columns with no earlier criterion get "*": ht {a=x} with list [a, b] stores criteria [x,
        // *].
        Object o = this.ht.get(seaColumns[i]);
        if (o != null)
          seaColumnsCrit[i] = o.toString();
        else {
          seaColumnsCrit[i] = "*";
        }
      }
      LocalLayer5 layer = this.app.layer;
      LocalLayer5.layer4.getSearchModule().storeSearchConditions(this.app.session, getName(), seaColumns, seaColumnsCrit);
    }
    catch (Exception ex)
    {
      // A failed save only shows a message; listeners are still notified below.
      this.app.messages.showErrorMessage("Can't save selected columns.");
    }
    sendColumnsChanged();
  }

  /**
   * Returns {names, values}. The default case is built from columns without touching storage:
   * columns [A, B] give {{"A","B"},{"*","*"}}.
   */
  protected String[][] loadSelectedValues(boolean useDefault)
  {
    if (useDefault)
    {
      String[] saNames = new String[this.columns.length];
      for (int i = 0; i < saNames.length; i++)
        saNames[i] = (this.columns[i] + "");
      String[] saValues = new String[this.columns.length];
      for (int i = 0; i < saValues.length; i++)
        saValues[i] = "*";
      return new String[][] { saNames, saValues };
    }
    String[][] ret = null;
    if (this.ht == null)
      this.ht = new Hashtable();
    else {
      this.ht.clear();
    }
    try
    {
      String s = getName();
      if (useDefault)
        s = "default_" + s;
      LocalLayer5 layer = this.app.layer;
      ret = LocalLayer5.layer4.getSearchModule().getSearchConditions(this.app.session, s);
      if (ret == null)
        return null;
      if (ret[0] == null)
        return null;
      if (ret[1] == null)
        return null;
      // Names beyond ret[1]'s length get no ht entry, yet ret itself is returned unchanged.
      for (int i = 0; i < ret[0].length; i++)
      {
        if (ret[1].length <= i)
          continue;
        this.ht.put(ret[0][i], ret[1][i]);
      }
    }
    catch (Exception e)
    {
      // A lookup failure is logged to stderr and treated like nothing stored, returning null.
      System.err.println("Search criteria column selector error: " + e.getMessage());
      return null;
    }
    return ret;
  }

  protected String[] loadAllValues()
  {
    return this.rms.allCols;
  }

  protected static ColumnSelector getInstance(RavaMultiSelect rms, Application app, String selectionName)
  {
    return new QueryColumnSelector(rms, app, selectionName);
  }

  public static RavaAction getRavaAction(RavaMultiSelect rms, Application app, ColumnSelectionListener listener, Object[] columns)
  {
    // Wraps a new selector built with the listener and columns, so its default selection is
    // available.
    return new ColumnSelector.MyRavaAction(app, new QueryColumnSelector(rms, app, listener, columns), "ForSearchCriteria");
  }

  public RavaAction getRavaAction()
  {
    return new ColumnSelector.MyRavaAction(this.app, this, "ForSearchCriteria");
  }

  public static RavaAction getRavaAction(RavaMultiSelect rms, Application app, String selectionName)
  {
    return new ColumnSelector.MyRavaAction(app, new QueryColumnSelector(rms, app, selectionName), "ForSearchCriteria");
  }

  public void free()
  {
    this.ht.clear();
    this.rms = null;
    this.columns = null;
  }
}
