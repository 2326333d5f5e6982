/*
 * Edits the custom data of a document as an ObjectDataPanel whose rebuilds run only while the
 * alive flag is set. getColumns and getCriterias flatten the superclass columns and criteria
 * through getSearchCriterias, dropping blank and "*" values. setSelectedValues rebuilds the
 * inherited rrdd and rrddTmp models from parallel name and value arrays, looking up SearchFields
 * through htSearchFieldsCache, and then calls reconstruct. getRRDDModel exposes rrddTmp, while
 * getSuperModelRRDD exposes rrdd.
 */
package com.sytaza.app.dms.layers.layer5.gui.documentaccess;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.SearchField;
import com.sytaza.app.dms.layers.layer5.gui.components.ObjectDataPanel;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaListData;
import com.sytaza.util.RavaRavaDataData;

import java.text.DecimalFormat;
import java.util.Vector;

/**
 * Object data panel that shows only the custom data of a document.
 */
public class CustomObjectDataPanel extends ObjectDataPanel
{
    /**
     * While false, reconstruct returns without rebuilding. It is public and can also be changed
     * through setAlive.
     */
    public boolean alive = false;
    private DecimalFormat df;
    private int event;

    protected CustomObjectDataPanel(Application app, int event, boolean alive, boolean onlyCustom)
    {
        super(app, event, onlyCustom);
        this.event = event;

        // The model comes from the overridable getRavaRavaDataData, which here returns a new set
        // named "Bookmark custom".
        setDefaults(getRavaRavaDataData());

        // Until this line alive is false, so any reconstruct call made from the constructors above
        // does nothing.
        setAlive(alive);
    }
    
    public void reconstruct()
    {
        if(alive == false) return;
        
        super.reconstruct();
    }

    public void setAlive(boolean alive)
    {
        this.alive = alive;
    }

    /*
     * Creates the RavaRavaDataData to be edited.
     */
    protected RavaRavaDataData getRavaRavaDataData()
    {
        return new RavaRavaDataData("Bookmark custom");
    }
    
    protected void fixMenus(){}

    /*
     * Not implemented in this version
     */
    protected RavaRavaDataData getRRDD(String xml){ return null; }

    /*
     * Not implemented in this version
     */
    protected RavaRavaDataData getRRDD(int docKey){ return null; }

    /**
     * Only fields that are neither hidden nor additional are shown.
     */
    protected boolean shoulShow(SearchField sf)
    {
        return !sf.isHidden() && !sf.isAdditional();
    }

    /**
     * Every RavaData counts as custom data.
     */
    protected boolean constainsCustom(RavaData rd){ return true; }

    public String[] getColumns()
    {
        // Both getColumns and getCriterias redo the full flattening; index 0 holds the columns and
        // index 1 the criteria.
        String cs[][] = getSearchCriterias(super.getColumns(), super.getCriterias());
        return cs[0];
    }

    public Object[] getCriterias()
    {
        String cs[][] = getSearchCriterias(super.getColumns(), super.getCriterias());
        return cs[1];
    }

    /**
     * Flattens the given columns and criterias, skipping empty and "*" criterias.
     * Array criterias produce one column entry per value.
     */
    public static String[][] getSearchCriterias( String[] cols, Object[] crit )
    {
        // crit must be at least as long as cols. Example: cols {A,B,C} with crit {"x", {"1","*","
        // ","2"}, "*"} gives columns {A,B,B} and criteria {x,1,2}. The "*" check is untrimmed, so
        // " * " is kept.
        Vector vCols = new Vector();
        Vector vCrit = new Vector();
        for( int i = 0; i < cols.length; i++ )
        {
            if( crit[i] == null )continue;
            
            if( crit[i].getClass().isArray() )
            {
                Object[] oa = (Object[]) crit[i];
                for( int j = 0; j < oa.length; j++ )
                {
                    if( oa[j] == null ) continue;
                    if( oa[j].toString().trim().length() > 0 &&
                        !oa[j].toString().equals("*") )
                    {
                        vCols.add( cols[i] );
                        vCrit.add( oa[j].toString() );
                    }
                }
            }
            else if( crit[i].toString().trim().length() > 0 &&
                     !crit[i].toString().equals("*") )
            {
                vCols.add( cols[i] );
                vCrit.add( crit[i].toString() );
            }
        }
        // The two vectors always grow together, so both arrays have the same length.
        String[] newCols = new String[vCols.size()];
        String[] newCrit = new String[newCols.length];
        for( int i = 0; i < newCols.length; i++ )
        {
            newCols[i] = (String)vCols.elementAt(i);
            newCrit[i] = (String)vCrit.elementAt(i);
        }
        return new String[][]{newCols, newCrit};
    }
    public static void log(String s)
    {
        System.out.println("[CustomObjectDataPanel] "+s);
    }
    /**
     * Can be done only by setting SearchFields' search values to defaults (probably from parent RRDD)
     * and reconstructing the whate shebang. After initializing it's also possible to set values
     * 
     * @param rrddParent RRDD to be used for defaults
     */
    public void setSelectedValues(String[] saNames, Object[] saValues, RavaRavaDataData rrddParent)
    {
        Vector names = new Vector();
        for(int i = 0; i < saNames.length; i++)
        {
            names.add( saNames[i] );
        }
    fillSearchFieldCache(names);
    // rrdd is emptied and given one unnamed RavaRavaDataData before any values are added.
    rrdd.clear();
    RavaRavaDataData rrddPanel = new RavaRavaDataData("");

    rrdd.add( rrddPanel );
    for(int i = 0; i < saNames.length; i++)
    {
        // Names are normalised by getRealName. The cache is checked first, and only a non-null
        // SearchField from getSearchField is stored.
        String realName = DMSConstants.getRealName(saNames[i], true);
        SearchField sf = (SearchField)htSearchFieldsCache.get(realName);
        if( sf == null)
        {
            sf = getSearchField(realName);
            if( sf != null && realName != null)
                htSearchFieldsCache.put(realName, sf);
        }
        RavaData rd = getRavaData(sf, realName);
        try
        {
            // Doubles are replaced in the caller's array by plain decimal strings, with no
            // exponent and no trailing zeros. For example, 1.5E7 becomes "15000000" and 1.0
            // becomes "1".
            if(saValues[i]!=null&&Double.class.isAssignableFrom(saValues[i].getClass())){
                if(df==null)df = new java.text.DecimalFormat("0.####################################");
                saValues[i] = df.format( saValues[i] );
            }
            // For a single-value field with a parent model, the parent's RavaData for that name
            // replaces the one just built. Any exception is printed and the loop goes on.
            if( rrddParent != null && sf != null && !sf.isMultiValue() )
                rd = rrddParent.get( realName );
            else
                rd.setSearchValue( saValues[i] != null?saValues[i].toString():null );
        }catch(Exception e){e.printStackTrace();}
        // rdOld is whatever rrddTmp already holds under this name. For a multi-value field, if
        // either value is a RavaListData, the two are joined; otherwise the new value is used.
        RavaData rdOld = rrddTmp.get(realName);
        RavaData rdTmp;
        if((rd != null && RavaListData.class.isAssignableFrom( rd.getClass() ) ||
            rdOld != null && RavaListData.class.isAssignableFrom( rdOld.getClass() )) &&
            sf != null && sf.isMultiValue() )
        {
            rdTmp = RavaListData.join( rd, rdOld );
        }
        else
            rdTmp = rd;
        rrddTmp.add( rdTmp );
        }
        // The rebuild happens only if alive is true.
        reconstruct();
    }
    /**
     * Holds the per-field values filled by setSelectedValues, which differ from the rrdd returned
     * by getSuperModelRRDD.
     */
    public RavaRavaDataData getRRDDModel()
    {
        return rrddTmp;
    }
    public boolean getWrapPanel()
    {
        return false;
    }
    /**
     * This returns OTHER rrdd than getRRDDModel!
     * @return rrdd authorotative rrdd
     */
    public RavaRavaDataData getSuperModelRRDD()
    {
        return rrdd;
    }

}
