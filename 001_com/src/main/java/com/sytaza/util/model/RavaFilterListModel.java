package com.sytaza.util.model;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;

public class RavaFilterListModel extends AbstractListModel implements ListModel
{
  private ListModel lm;
  /**
   * Maps each view row to a source index. When null, view rows equal source rows and the size is
   * the wrapped model's size.
   */
  int[] ia;
  boolean sorted = true;

  Vector v = new Vector();
  
  public RavaFilterListModel(ListModel lm)
  {
    this.lm = lm;
  }

  public Object getElementAt(int row)
  {
    // Maps the view row to the source index through convert, then reads from the wrapped model.
    return lm.getElementAt(convert(row,true));
  }

  public int getSize()
  {
    if(ia!=null)
    {
      return ia.length;
    } else
    {
      return lm.getSize();
    }
  }

  /**
   * With perfect true, returns the source index for view row i. With false, it searches for source
   * index i and returns its view row, or -1. For ia {4,1}, convert(1,true) is 1 and
   * convert(4,false) is 0.
   */
  public int convert(int i, boolean perfect)
  {
    if(i<0)
      return -1;
    if(ia==null)
    {
      return i;
    } else
    {
      if(perfect)
        return ia[i];
      for(int j = 0; j < ia.length; j++)
        if(ia[j] == i)
          return j;
      return -1;
    }
  }

  public void setFilter(String filter, int x)
  {
    int oldLen = getSize();
    // When sorted is true a mapping is always built, because sorting needs one. When unsorted, a
    // null, empty or "*" filter drops the mapping and shows every element.
    if(sorted || !(filter==null || filter.length()==0 || filter.equals("*")))
    {
      if(filter==null)
        filter = "";
      int j = 0;
      int i;
      // The match count j only sizes ia in the unsorted branch.
      for(i = 0; i < lm.getSize(); i++)
      {
        Object oi = lm.getElementAt(i);
        if(oi!=null && oi.toString().toLowerCase().indexOf(filter.toLowerCase()) >= 0)
          j++;
      }
      if(sorted)
      {
        v.clear();
        for(i = 0; i < lm.getSize(); i++)
        {
          Object o = lm.getElementAt(i);
          if(o!=null && o.toString().toLowerCase().indexOf(filter.toLowerCase()) >= 0)
            v.add(new Line(i, o.toString()));
        }
        // Orders matches by their toString text. Collections.sort is stable, so equal strings keep
        // their source order.
        Collections.sort(v, Line.getComparator());
        ia = new int[v.size()];
        for(i = 0; i < ia.length; i++)
          ia[i] = ((Line)v.elementAt(i)).index;
      } else
      {
        ia = new int[j];
        j = 0;
        for(i = 0; i < lm.getSize(); i++)
        {
          Object o = lm.getElementAt(i);
          if(o!=null && o.toString().toLowerCase().indexOf(filter.toLowerCase()) >= 0)
            ia[j++] = i;
        }
      }
    } else
    {
      ia = null;
    }
    // Reports the whole old range as removed and the whole new range as added, so listeners redraw
    // everything.
    if(oldLen > 0)
      fireIntervalRemoved(this, 0, oldLen - 1);
    if(getSize() > 0)
      fireIntervalAdded(this, 0, getSize() - 1);
  }
  
  // Line class for sorting
  private static class Line
  {
    int index;
    String value;

    public static Comparator getComparator()
    {
      return new Comparator() {
        public int compare(Object o1, Object o2)
        {
          return ((Line)o1).value.compareTo(((Line)o2).value);
        }
      };
    }

    public Line(int index, String value)
    {
      this.value = value;
      this.index = index;
    }
  }
}
