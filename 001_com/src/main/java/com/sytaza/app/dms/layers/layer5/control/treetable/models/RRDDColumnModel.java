/*
 * Column model for a tree table. Whenever a column is added, or removed by name, the columns are
 * renumbered to model indices 1 to n in their current order, so model index 0 is never used by a
 * column here. Column layout round-trips through a RavaRavaDataData. getColumnConfiguration writes
 * each header with its width, and setColumnConfiguration rebuilds the columns from such data.
 * Headers can carry a SeaCri_LinkObj. relation prefix: toggleRelationCol adds or strips it,
 * removeLink removes it and isRelationColumn detects it. getWantedColumns joins a fixed list of
 * mandatory names with the current headers.
 */
package com.sytaza.app.dms.layers.layer5.control.treetable.models;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaRavaDataData;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

import solrivex.util.Log;

public class RRDDColumnModel extends DefaultTableColumnModel
{
    //<editor-fold defaultstate="collapsed">
    private static final String CONF_NAME = "TreeTable";
    /**
     * Mandatory column names taken from fixed positions of DMSConstants.SEARCH_GUI_NAME. They come
     * first in every getWantedColumns result.
     */
    private ArrayList wantedColumns = new ArrayList();
    private boolean first = true;
    //</editor-fold>
    
    public RRDDColumnModel()
    {
        //<editor-fold defaultstate="collapsed">
        initMandatoryWantedColumns();
        //</editor-fold>
    }
    
    @Override
    public void addColumn(TableColumn tc)
    {
        super.addColumn(tc);
        // Renumbering after every add replaces whatever model index the column was created with.
        fixColumnIndices();
    }

    private void initMandatoryWantedColumns()
    {
        wantedColumns.clear();
        wantedColumns.add(DMSConstants.SEARCH_GUI_NAME[24]);
        wantedColumns.add(DMSConstants.SEARCH_GUI_NAME[0]);
        wantedColumns.add(DMSConstants.SEARCH_GUI_NAME[1]);
        wantedColumns.add(DMSConstants.SEARCH_GUI_NAME[3]);
        wantedColumns.add(DMSConstants.SEARCH_GUI_NAME[5]);
        wantedColumns.add(DMSConstants.SEARCH_GUI_NAME[48]);
        wantedColumns.add(DMSConstants.SEARCH_GUI_NAME[33]);
        wantedColumns.add(DMSConstants.SEARCH_GUI_NAME[9]);
        wantedColumns.add(DMSConstants.SEARCH_GUI_NAME[13]);
        wantedColumns.add(DMSConstants.SEARCH_GUI_NAME[61]);
        wantedColumns.add(DMSConstants.SEARCH_GUI_NAME[23]);
    }

    public String[] getWantedColumns()
    {
        //<editor-fold defaultstate="collapsed">
        String[] ret = new String[wantedColumns.size() + getColumnCount()];
        // The result's length is the mandatory count plus the column count. A name found in both
        // lists appears twice, and headers are listed without the relation prefix.
        int x = 0;
        Iterator iter = wantedColumns.iterator();
        while (iter.hasNext())
        {
            ret[x] = "" + iter.next();
            x++;
        }
        for (int y = 0; y < getColumnCount(); y++)
        {
            ret[x] = removeLink("" + getColumn(y).getHeaderValue());
            x++;
        }
        return ret;
        //</editor-fold>
    }
    
    public void setColumnConfiguration(RavaRavaDataData e)
    {
        //<editor-fold defaultstate="collapsed">
        if ( e == null ) return;
        int index = 1;//First one is always 0
        Iterator<RavaData> iter = e.iterator();
        // Every column is removed, last to first, before the columns are rebuilt.
        while (getColumnCount() > 0)
            super.removeColumn(getColumn(getColumnCount() - 1));
        while (iter.hasNext())
        {
            RavaData rd = iter.next();
            // Locked and Changed entries, matched in any case, and entries that are not integers
            // make no column.
            if ( rd.getName().equalsIgnoreCase("GuiTxt_Locked") || rd.getName().equalsIgnoreCase("GuiTxt_Changed") ) continue;
            if ( !RavaIntegerData.class.isAssignableFrom(rd.getClass()) ) continue;
            RavaIntegerData rid = (RavaIntegerData)rd;
            // The index++ values 1, 2 and so on are replaced by addColumn's renumbering. The
            // integer value sets both the preferred and the current width, so 120 gives a 120 px
            // column.
            TableColumn tc = new TableColumn(index++);
            tc.setHeaderValue(rd.getName());
            tc.setPreferredWidth(rid.getIntValue());
            tc.setWidth(rid.getIntValue());
            addColumn(tc);
        }
        //</editor-fold>
    }
    
    public RavaRavaDataData getColumnConfiguration()
    {
        //<editor-fold defaultstate="collapsed">
        RavaRavaDataData ret = new RavaRavaDataData(CONF_NAME);
        for (int x = 0; x < getColumnCount(); x++)
        {
            TableColumn tc = getColumn(x);
            // Each header is written as a string that keeps any relation prefix. Feeding this
            // result to setColumnConfiguration restores names and widths in the current view
            // order.
            ret.add(new RavaIntegerData("" + tc.getHeaderValue(), tc.getWidth()));
        }
        return ret;
        //</editor-fold>
    }
    
    public void removeColumn(String name)
    {
        //<editor-fold defaultstate="collapsed">
        Log.log("JavaUI", 10, "Column count " + getColumnCount() + " , column name: " + name);
        for (int x = 0; x < getColumnCount(); x++)
        {
            TableColumn tc = getColumn(x);
            // The header match is exact and case-sensitive, and only the first match is removed.
            // With no match the columns are just renumbered.
            if ( tc.getHeaderValue().equals(name) ) 
            {
                super.removeColumn(tc);
                break;
            }
        }
        fixColumnIndices();
        //</editor-fold>
    }
    
    public static String removeLink(String str)
    {
        //<editor-fold defaultstate="collapsed">
        String exclude = "seacri_linkobj.";
        int i = str.toLowerCase().indexOf(exclude.toLowerCase());
        if ( i < 0 ) return str;
        // Drops the first occurrence of the prefix in any letter case and keeps the text on both
        // sides, so SeaCri_LinkObj.Title gives Title.
        return str.substring(0, i) + str.substring(i + exclude.length(), str.length());
        //</editor-fold>
    }
    
    public void toggleRelationCol(String columnName)
    {
        //<editor-fold defaultstate="collapsed">
        for (int x = 0; x < getColumnCount(); x++)
        {
            TableColumn tc = getColumn(x);
            if ( tc.getHeaderValue().equals(columnName) )
            {
                // 15 is the prefix length, so stripping works for the prefix in any case. Adding
                // always uses the mixed-case form, and only the first matching header changes.
                if ( columnName.toLowerCase().startsWith("seacri_linkobj.") ) tc.setHeaderValue(columnName.substring(15));
                else tc.setHeaderValue("SeaCri_LinkObj." + columnName);
                return;
            }
        }
        //</editor-fold>
    }
    
    //Relation columns carry the SeaCri_LinkObj. prefix
    public boolean isRelationColumn(String columnName)
    {
        // A null name counts as not a relation column.
        return (columnName != null && columnName.toLowerCase().startsWith("seacri_linkobj."));
    }
    
    //<editor-fold defaultstate="collapsed" desc="Private methods">
    private void fixColumnIndices()
    {
        //<editor-fold defaultstate="collapsed">
        Enumeration<TableColumn> enume = super.getColumns();
        int i = 1;
        while ( enume.hasMoreElements() ) 
        {
            TableColumn t = enume.nextElement();
            // View position 0 gets model index 1, so model index 0 never belongs to a column in
            // this model.
            t.setModelIndex(i);
            i++;
        }
        //</editor-fold>
    }
    //</editor-fold>
}
