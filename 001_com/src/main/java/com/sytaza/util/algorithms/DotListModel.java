/*
 * Adapts a DotList string to a Swing list model. Reads go through DotList on every call, and each
 * edit replaces the string and then fires the matching list event for the edited index. The prefix
 * appears only on elements returned by getElementAt.
 */
package com.sytaza.util.algorithms;

import javax.swing.AbstractListModel;

public class DotListModel extends AbstractListModel
{
    /**
     * Public and read fresh on every call; assigning it directly fires no event.
     */
    public String list;
    private String pre = "";

    public DotListModel(String list, String prefix)
    {
        this ( list );
        pre = prefix;
    }

    public DotListModel(String list)
    {
        this.list = list;
    }

    public Object getElementAt(int index)
    {
        return pre + DotList.getString(list, index);
    }

    public Object getElementAtNoPrefix( int index)
    {
        return DotList.getString ( list, index);
    }

    public int getSize()
    {
        return DotList.listSize(list);
    }

    public int size()
    {
        return DotList.listSize(list);
    }

    public void addValue(String value, int index)
    {
        list = DotList.addString(list, value, index);
        // The event is fired after the string changes, so listeners that read the model see the
        // new item.
        fireIntervalAdded(this, index, index);
    }

    public void removeValue(int index)
    {
        list = DotList.removeString(list, index);
        fireIntervalRemoved(this, index, index);
    }

    public void setValue(String value, int index)
    {
        list = DotList.setString(list, value, index);
        fireContentsChanged(this, index, index);
    }

    public String toString()
    {
        return list;
    }
}
