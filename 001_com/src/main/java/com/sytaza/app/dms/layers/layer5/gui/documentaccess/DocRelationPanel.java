/*
 * Shows and edits a document's relations through a RelationPanel that is created only on the first
 * activate. Before that, calls to disableAll, classChanged and panelAssign are remembered in
 * fields and replayed when the panel is built. docAssign writes the panel's added and removed
 * children into the document data. Most other methods forward to the panel when it exists and do
 * nothing otherwise. getTabExtra supplies a row count for the tab label.
 */
package com.sytaza.app.dms.layers.layer5.gui.documentaccess;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.ClassData;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.layer5.control.documentaccess.DocFrameMediator;
import com.sytaza.app.dms.layers.layer5.control.documentaccess.Document;
import com.sytaza.app.dms.layers.layer5.gui.components.RelationPanel;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.gui.RavaTabs;
import com.sytaza.util.simple.Nullifier;

import java.awt.GridLayout;

import javax.swing.JPanel;

/**
 * Document panel showing the relations of a document
 */

public class DocRelationPanel extends JPanel implements DocPanel,RavaTabs.TabExtra
{
  public RelationPanel panel;
  /**
   * A Boolean so that null can mean no enable state was requested before the panel existed.
   */
  private Boolean enabled;
  
  private DocFrameMediator dfm;
  
  /**
   * Last document passed to panelAssignRRDD; activate replays it.
   */
  private Document d;
  private ClassData cd;
  
  /**
   * Set in activate and read by connectRelations to pick the readonly or editable modifier.
   */
  public boolean isReadOnly = false;
  
  public DocRelationPanel(DocFrameMediator dfm)
  {
    this.dfm = dfm;
  }
  
  /**
   * Before activation the document is left untouched.
   */
  public void docAssign(Document d)
  {
    if(panel!=null)
    {
      DocumentData dd = d.getDocumentData();
      
      // Added and removed lists replace earlier values, and then the panel saves its state.
      dd.updatedChilds = panel.getAdded();
      dd.removedChilds = panel.getRemoved();
      
      panel.saveState();
    }
  }
    
  public void panelAssign(Document d)
  {
    panelAssignRRDD(d);
  }
  
  public RavaRavaDataData panelAssignRRDD(Document d)
  {
    // The document is stored even without a panel so activate can assign it later.
    this.d = d;
    if(panel!=null)
    {
      RavaRavaDataData rrdd = d.getDocumentData().getRavaData(true,true);
      // When docKey is negative and oldDocKey is positive, the old key is used: docKey -1 with
      // oldDocKey 42 adds Seacri_DocKey 42.
      if(d.getDocumentData().docKey<0&&d.getDocumentData().oldDocKey>0)
      {
        rrdd.add(new RavaIntegerData("Seacri_DocKey",d.getDocumentData().oldDocKey));
      }
      else
      {
        rrdd.add(new RavaIntegerData("Seacri_DocKey",d.getDocumentData().docKey));
      }
      
      panel.setRRDD(rrdd,dfm.config.getTriggerEvent(),d);  
      return rrdd;
    }
    return null;
  }

  /**
   * The flag is inverted: disableAll(true) becomes setEnabled(false).
   */
  public void disableAll(boolean b)
  {
    if(panel!=null)
    {
      panel.setEnabled(!b);
    }
    else
    {
      enabled = new Boolean(!b);
    }
  }
  
  public void classChanged(ClassData cd)
  {
    if(panel!=null)
    {
      panel.classChanged(cd);
    }
    else
    {
      this.cd = cd;
    }
  }
  
  /**
   * Only the first call builds the panel; later calls do nothing.
   */
  public void activate()
  {
    if( panel== null )
    {
      dfm.getApplication().uif.setCursor(false);
      panel = new RelationPanel(dfm,dfm.getTriggerEvent());
      // Read-only for two trigger values: DMSConstants.EVENT_USE and 1.
      isReadOnly = dfm.getTriggerEvent() == DMSConstants.EVENT_USE || dfm.getTriggerEvent() == 1;
      // This runs after isReadOnly is set so the action mediator picks the right modifier.
      dfm.dfam.connectRelations(panel.getTreeTableMediator(),this);
      setLayout(new GridLayout());
      add(panel);
      // Saved state is replayed in order: class first, then enabled state, then the document.
      if(cd!=null)
      {
        panel.classChanged(cd);
      }
      if(enabled!=null)
      {
        panel.setEnabled(enabled.booleanValue());
      }
      if(d!=null)
      {
        panelAssignRRDD(d);
      }
      dfm.getApplication().uif.setCursor(true);
    }
  }
  
  public void stopEditing()
  {
    if(panel!=null)
    {
      panel.stopEditing();
    }
  }

  public void log(String s)
  {
    if( DMSConstants.debug )
    {
      System.out.println("[RelationPanel] "+s);
    }
  }
  
  public void close()
  {
    if(panel!=null)
    {
      panel.close();
    }
  }
  
  /**
   * The panel is passed to Nullifier, but this code does not clear the panel field itself.
   */
  public void killRelationPanel() throws Exception
  {
    Nullifier.nullifyReferences(panel);
  }
  
  public void removeTableFromHash()
  {
    if(panel!=null)
    {
      panel.removeTableFromHash();
    }
  }
  
  /**
   * Three rows give "3"; zero rows, no panel or no mediator give null.
   */
  public String getTabExtra()
  {
    if(panel!=null&&panel.getTreeTableMediator()!=null)
    {
      int rows = panel.getTreeTableMediator().getRowCount();
      return (rows>0)?(""+rows):null;
    }
    return null;
  }
  
  public int getBrokenRelations() throws Exception
  {
    // Returns 0 before activation.
    return (panel!=null)?panel.getBrokenRelations():0;
  }
  
  void handleBrokenRelations(boolean onlyMark) throws Exception
  {
    if(panel!=null)
    {
      panel.handleBrokenRelations(onlyMark);
    }
  }
}
