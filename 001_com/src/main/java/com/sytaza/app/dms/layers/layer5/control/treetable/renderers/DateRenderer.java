/*
 * Formats dates in table cells with the messages locale, adding the time only when the value
 * carries one; format lengths come from application parameters.
 */
package com.sytaza.app.dms.layers.layer5.control.treetable.renderers;

import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.framework.gui.RavaDataTable;
import com.sytaza.app.framework.gui.RavaDataTableCellRenderer;
import com.sytaza.util.language.Messages;
import com.sytaza.util.simple.RavaDate;

import java.text.DateFormat;

import solrivex.util.Log;

public class DateRenderer
  extends RavaDataTableCellRenderer
{
  DateFormat df;
  DateFormat tf;
  Application mApp;

  public DateRenderer(RavaDataTable p_RDT, Application app)
  {
    super(false, p_RDT);
    mApp = app;
    // 3 and 2 are the DateFormat SHORT and MEDIUM styles; setDefaultFormatLength may replace both
    // right after.
    df = DateFormat.getDateInstance(3, Messages.getLocale());

    tf = DateFormat.getTimeInstance(2, Messages.getLocale());

    setDefaultFormatLength();
  }

  public void setDefaultFormatLength() {
    // Without an application, the constructor's SHORT date and MEDIUM time formats stay.
    if (mApp == null) return;
    String dateLength = mApp.uif.getParameter("date_format_length", "short");
    String timeLength = mApp.uif.getParameter("time_format_length", "long");

    Log.log("DateRenderer", 10, "Date format: " + dateLength);
    Log.log("DateRenderer", 10, "Time format: " + timeLength);
    if (dateLength.toLowerCase().equals("short")) {
      setDateFormatLength(3);
    } else if (dateLength.toLowerCase().equals("long")) {
      setDateFormatLength(1);
    }
    // A "long" time setting maps to MEDIUM (2), not LONG; values other than short or long leave
    // the format unchanged.
    if (timeLength.toLowerCase().equals("short")) {
      setTimeFormatLength(3);
    } else if (timeLength.toLowerCase().equals("long"))
      setTimeFormatLength(2);
  }

  public void setDateFormatLength(int i)
  {
    // Only SHORT, MEDIUM and LONG are accepted; FULL (0) and any other value are ignored.
    if ((i == 3) || (i == 2) || (i == 1))
      df = DateFormat.getDateInstance(i, Messages.getLocale());
  }

  public void setTimeFormatLength(int i)
  {
    if ((i == 3) || (i == 2) || (i == 1))
      tf = DateFormat.getTimeInstance(i, Messages.getLocale());
  }

  public String getString(Object obj)
  {
    if (obj == null) return "";
    try
    {
      RavaDate rd = null;
      // Non-date values are parsed from their string form; a parse failure or any formatting error
      // yields an empty string.
      if ((obj != null) && (RavaDate.class.isAssignableFrom(obj.getClass())))
        rd = (RavaDate)obj;
      else
        rd = RavaDate.parseDate(obj + "");
      return df.format(rd.getDate()) + (rd.hasTime() ? new StringBuilder().append(" ").append(tf.format(rd.getDate())).toString() : "");
    }
    catch (Exception e)
    {
    }
    return "";
  }
}
