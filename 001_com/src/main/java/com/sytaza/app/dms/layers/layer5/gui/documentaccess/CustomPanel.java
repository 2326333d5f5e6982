package com.sytaza.app.dms.layers.layer5.gui.documentaccess;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.SwingWorker;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.layer5.control.documentaccess.DocFrameMediator;
import com.sytaza.app.dms.layers.layer5.control.documentaccess.Document;
import com.sytaza.app.dms.layers.layer5.control.documentaccess.TypeDef;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.algorithms.DotList;
import com.sytaza.util.threads.Sleeper;

import javax.swing.JPanel;

/**
 * This is very customized panel to provide some panels
 *
 */
public class CustomPanel implements DocPanel
{

/** The dfm. */
DocFrameMediator dfm;
    
/** The custom data panel. */
public CustomObjectDataPanel customDataPanel;
    
/** The custom panel created. */
volatile boolean customPanelCreated;
    
/** The debug. */
boolean debug = DMSConstants.debug;
    
/** The alive. */
private boolean alive;
    
    /**
     * Yksinkertainen konstruktori, joka ottaa parametrinä DocFrameMediatorin
     * sekä kaksi totuusarvoa.
     *
     * @param dfm the dfm
     * @param enable the enable
     * @param alive the alive
     */
    public CustomPanel(DocFrameMediator dfm, boolean enable, boolean alive)
    {
        this.alive = alive;
        this.dfm = dfm;
        customPanelCreated = false;
	int customPanelEvent = 2;
	// Trigger events 4 and 5 are passed through; any other event uses 2. A disabled panel always
	// uses 14.
	if(dfm.config.getTriggerEvent()==5||
dfm.config.getTriggerEvent()==4)customPanelEvent = dfm.config.getTriggerEvent();
        customDataPanel = new CustomObjectDataPanel( dfm.getApplication(), enable?customPanelEvent:14, alive, true );
        customDataPanel.setBookmarkName( ""+dfm.getDocument().getKey() );
    }

    /**
     * Returns the custom data panel.
     *
     * @return the custom data panel
     */
    public JPanel getCustomDataPanel()
    {
        return customDataPanel;
    }
    
    /**
     * Disposes the data panel and removes all its components.
     */
    public void free()
    {
        customDataPanel.disposeNow();
        customDataPanel.removeAll();
    }
    
    /**
     * Waits until the custom data has been created and stores its columns
     * and criterias to the document.
     *
     * @param d the d
     */
    public void docAssign( Document d )
    {
        // A negative type key means the document has no custom data to store.
        if( d.getTypeKey() < 0 )
        {
            d.setCustomData( null, null );
            return;
        }

        int i = 0;
        // Here's the naive way to wait for the custom datas to be loaded
        try
        {
            i = 1;
            // Polls every 500 ms until createCustomData succeeds, with no limit. The warning
            // repeats every 180 polls, about 90 seconds.
            while( customPanelCreated == false )
            {
                Sleeper.sleep(500L);
                if( (i % 180) == 0 )
                    System.out.println("Still waiting customdatas to be done...\nIt's possible that there are problems!!!" );
                i++;
            }
        }
        catch( InterruptedException ie )
        {
            if(debug) ie.printStackTrace();
        }

        // Panels built without alive are not rebuilt here.
        if(alive){
	        customDataPanel.setAlive(alive);
       		customDataPanel.reconstruct();
        }
        // i reaches 180 after 179 polls, about 90 seconds of waiting.
        if(i >= 180)System.out.println("Nope! everything seems to be OK");
        
        // The values are flattened, so empty and "*" criterias are not stored.
        d.setCustomData( customDataPanel.getColumns(), customDataPanel.getCriterias() );
    }
    
    /* (non-Javadoc)
     * @see com.sytaza.app.dms.layers.layer5.gui.documentaccess.DocPanel#panelAssign(com.sytaza.app.dms.layers.layer5.control.documentaccess.Document)
     */
    public void panelAssign( Document d )
    {
        panelAssign( d, true );
    }
    
    /**
     * Laittaa dokumentin panelille sopivaan muotoon
     * Sisältää muitakin nippeleitä, mutta ei vaihda tyyppiäkään
     *
     * @param d the d
     * @param useDefault the use default
     */
    public void panelAssign( Document d, boolean useDefault )
    {
        DocumentData dd = d.getDocumentData();

        // Without custom names the panel is left as it was, not even cleared.
        if( dd.customTBNames == null )
        {
            if(debug) System.out.println("CustomPanel.panelAssign: No custom datas to assign");
            return;
        }

        if(debug)System.out.println("CustomPanel.panelAssign: Count of custom datas is:"+dd.customTBNames.length);

        customDataPanel.clear(useDefault);

        // Set normal data
        if( dd.customLabels != null )
        {
            String[] cNames = new String[ dd.customLabels.length ];
            for( int i = 0; i < cNames.length; i++ )
            {
                // Adds the "Custom_" prefix unless it is already there, in any case. "Size"
                // becomes "Custom_Size", and null stays null.
                if( dd.customLabels[i] != null &&
                    dd.customLabels[i].toLowerCase().startsWith("custom_") == false )
                    cNames[i] = "Custom_"+dd.customLabels[i];
                else
                    cNames[i] = dd.customLabels[i];
            }
            
            // customValues is read with the same index as customLabels.
            customDataPanel.setSelectedValues( cNames, dd.customValues, dfm.parentRRDD );
        }
        
        // Forced alive so the rebuild runs even for a panel created without alive.
        customDataPanel.setAlive( true );
        customDataPanel.reconstruct();
    }
    
    /**
     * Intentionally does nothing.
     *
     * @param disable the disable
     */
    public void disableAll( boolean disable )
    {
    }
    
    /**
     * After typechooser hasbeen been selected, calling this will call that typechanging stuff
     * If type is null, does nothing and returns false.
     *
     * @param type the type
     * @return true, if creates custom data
     */
    public boolean createCustomData( TypeDef type )
    {
        if( customDataPanel != null && type != null )
        {
            // The type descriptor goes into the authoritative rrdd before typeChanged runs.
            customDataPanel.getSuperModelRRDD().add( new RavaStringData( "SeaCri_TypeDescr", DotList.arrayToList(type.getTypePath()) ) );
            customDataPanel.typeChanged( type.getTypePath() );
            customDataPanel.appendRules( DMSConstants.getEvent( dfm.config.getTriggerEvent() ), null );
            
            // Set only on success. This flag releases the wait in docAssign.
            customPanelCreated = true;
            return true;
        }
        return false;
    }
    
    /**
     * Use createCustomData instead
     *
     * @param type the type
     * @return true, if creates custom data old
     */
    public boolean createCustomDataOld( TypeDef type )
    {
	final TypeDef t = type;
        SwingWorker sw = new SwingWorker()
        {
            public Object construct()
            {
		if(t == null)
                {
                  return customDataPanel;
                }
                String[] typePath = t.getTypePath();
                if(debug)
                {
                  for(int i=0; i < typePath.length; i++)
                    System.out.print(typePath[i]+"/");
                  System.out.println("");
                }
                try{
                  customDataPanel.typeChanged( t.getTypePath() );
                }catch(Exception e){}
                return customDataPanel;
            }

            public void finished()
            {
		customPanelCreated = true;
            }
        };

        // Reset before the worker starts. finished() sets it again even when typeChanged threw,
        // because that exception is discarded.
        customPanelCreated = false;
        sw.start();
        return true;
    }

}
