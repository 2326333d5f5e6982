/*
 * Counts how many times each name is added and stores the counts in a HashMap. dump and read turn
 * the map into a DotList string and back. Each element of that string is itself a DotList pair of
 * name and count. getAll and getSome follow HashMap iteration order, not the counts, so getSome
 * returns an arbitrary subset. The static parse methods read a dumped string into a fresh instance
 * and return its names.
 */
package com.sytaza.util.model;

import com.sytaza.util.algorithms.DotList;

import java.util.HashMap;

public class Favorites
{
  private HashMap ht = new HashMap();

  public static String[] parse(String dumped)
  {
    Favorites f = new Favorites();
    f.read(dumped);
    return f.getAll();
  }

  public static String[] parse(String dumped, int num)
  {
    Favorites f = new Favorites();
    f.read(dumped);
    return f.getSome(num);
  }


  public void add(String name)
  {
    Data d = null;
    // Adding a name again raises its count; a new name starts at 1. The put stores the same Data
    // object again for an existing name.
    Object o = ht.get(name);
    if(o!=null) {
      d = (Data)o;
      d.add();
    }
    else
      d = new Data(name);
    log("add "+name);
    ht.put(name, d);
  }

  public String[] getSome(int count)
  {
    Object[] oa = ht.values().toArray();
    // Asking for more names than are stored returns all of them.
    String[] sa = new String[Math.min(oa.length,count)];
    for(int i=0; i<sa.length; i++)
      sa[i] = ((Data)oa[i]).name;
    return sa;
  }

  public String[] getAll()
  {
    Object[] oa = ht.values().toArray();
    String[] sa = new String[oa.length];
    for(int i=0; i<oa.length; i++)
      sa[i] = ((Data)oa[i]).name;
    return sa;
  }

  public String dump()
  {
    Object[] oa = ht.values().toArray();
    String[] sa = new String[oa.length];
    for(int i=0; i<oa.length; i++)
      sa[i] = ""+oa[i];

    return DotList.arrayToList(sa);
  }

  public void read(String dumped)
  {
    // A null string or a null parsed list leaves the map unchanged. A parse error, such as a
    // non-numeric count, prints the stack trace and keeps the entries read before it. A repeated
    // name replaces the earlier entry.
    try {
      if(dumped==null)
        return;
      String[] sa = DotList.listToArray(dumped);
      if(sa == null)
        return;
      for(int i=0; i<sa.length; i++) {
        Data d = new Data(DotList.listToArray(sa[i]));
        ht.put(d.name, d);
      }
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  public class Data
  {
    String name;
    int count;

    public Data(String[] sa)
    {
      // Expects the name at index 0 and an integer count at index 1.
      name = sa[0];
      count = Integer.parseInt(sa[1]);
    }

    public Data(String name)
    {
      this.name = name;
      count = 1;
    }

    public void add()
    {
      count++;
    }

    public String toString()
    {
      return DotList.arrayToList(new String[] {name, ""+count});
    }
  }

  public void log(String message) {
    System.out.println("[Favorites] "+message);
  }
}
