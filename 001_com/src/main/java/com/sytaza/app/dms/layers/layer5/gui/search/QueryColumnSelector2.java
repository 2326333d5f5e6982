/*
 * Column selector for search criteria in table form, driven by a RavaTableSelect whose allCols
 * lists the columns that can be chosen. The selected columns and their criteria are saved and
 * loaded through the search module under the selector's name. ht holds the criterion loaded for
 * each column so that saving a changed column list keeps the existing values and fills new columns
 * with "*". After each save attempt, listeners are told that the columns changed.
 */
package com.sytaza.app.dms.layers.layer5.gui.search;

import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.algorithms.DotList;
import com.sytaza.util.gui.RavaAction;
import com.sytaza.util.gui.RavaTableSelect;

import java.util.Hashtable;

public class QueryColumnSelector2 extends ColumnSelector
{
  /**
   * Column name to stored criterion, rebuilt by every non-default load and read when saving.
   */
  protected Hashtable ht;
  protected RavaTableSelect rts;
  /**
   * Only the four-argument constructor sets this; the default selection is built from it.
   */
  protected Object[] columns;

  /**
   * Uses the listener's name as the storage key before registering the listener.
   */
  public QueryColumnSelector2(RavaTableSelect rts, Application application, ColumnSelectionListener listener, Object[] columns)
  {
    this(rts, application, listener.getName());
    addColumnSelectionListener(listener);
    this.columns = columns;
  }

  public QueryColumnSelector2(RavaTableSelect rts, Application application, String selectionName)
  {
    super(application, selectionName);
    this.rts = rts;
  }

  protected void applyChanges()
  {
    try
    {
      // Column names come from splitting the list model's text with DotList, in display order.
      String[] seaColumns = DotList.listToArray(this.dlm.toString());
      String[] seaColumnsCrit = new String[seaColumns.length];
      for (int i = 0; i < seaColumns.length; i++)
      {
        // A column missing from ht is saved with "*": ht {b=y} with list [a, b] stores [*, y].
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
      // The error is shown to the user, and sendColumnsChanged still runs afterwards.
      this.app.messages.showErrorMessage("Can't save selected columns.");
    }
    sendColumnsChanged();
  }

  /**
   * With useDefault, every entry of columns is paired with "*" and nothing is read from storage:
   * columns [X] give {{"X"},{"*"}}.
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
      // A name without a matching value is left out of ht, while the returned array keeps it.
      for (int i = 0; i < ret[0].length; i++)
      {
        if (ret[1].length <= i)
          continue;
        this.ht.put(ret[0][i], ret[1][i]);
      }
    }
    catch (Exception e)
    {
      // Any failure prints to stderr and yields null, the same result as an empty store.
      System.err.println("Search criteria column selector error: " + e.getMessage());
      return null;
    }
    return ret;
  }

  protected String[] loadAllValues()
  {
    return this.rts.allCols;
  }

  protected static ColumnSelector getInstance(RavaTableSelect rts, Application app, String selectionName)
  {
    return new QueryColumnSelector2(rts, app, selectionName);
  }

  public static RavaAction getRavaAction(RavaTableSelect rts, Application app, ColumnSelectionListener listener, Object[] columns)
  {
    // The new selector carries the listener and columns, so default values can be produced.
    return new ColumnSelector.MyRavaAction(app, new QueryColumnSelector2(rts, app, listener, columns), "ForSearchCriteria");
  }

  public RavaAction getRavaAction()
  {
    return new ColumnSelector.MyRavaAction(this.app, this, "ForSearchCriteria");
  }

  public static RavaAction getRavaAction(RavaTableSelect rts, Application app, String selectionName)
  {
    return new ColumnSelector.MyRavaAction(app, new QueryColumnSelector2(rts, app, selectionName), "ForSearchCriteria");
  }

  public void free()
  {
    this.ht.clear();
    this.rts = null;
    this.columns = null;
  }
}
