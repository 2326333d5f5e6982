/*
 * Handles ribbon and menu actions for the document information frame. ravaActionPerformed runs
 * each action on a new thread, and ravaActionPerformedE matches the name case-insensitively.
 * Relation edits go to the relation panel's wrapper, rows are taken from the active workspace's
 * tree table, and any other name goes to the superclass with the current tab's wrapper. Tab
 * changes decide which key provider the document controller uses and which wrapper is current.
 * getMenuRRDD builds dynamic menus whose entries carry an ActionString naming an action handled
 * here. connectRelations and connectWhereUsed must run before the relation actions or those tabs
 * use their wrappers.
 */
package com.sytaza.app.dms.layers.layer5.gui.documentaccess;

import com.sytaza.app.dms.layers.interlayer.DocKeyProvider;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.layer5.control.document.DocumentController;
import com.sytaza.app.dms.layers.layer5.control.documentaccess.DocFrameMediator;
import com.sytaza.app.dms.layers.layer5.control.treetable.TreeTableMediator;
import com.sytaza.app.dms.layers.layer5.gui.components.ActionMediator;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.gui.DynamicMenuProvider;
import com.sytaza.util.gui.RavaTabs;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Document Information Frame Action Mediator 
 **/

public class DocFrameActionMediator extends ActionMediator implements DynamicMenuProvider
{ 
  /**
   * Each wrapper pairs a tree-table mediator with a modifier string: myrttW for where-used, myrttR
   * for relations. currentRTT is the one for the last selected table tab.
   */
  private MyRTT
               myrttW,
               myrttR,
               currentRTT;
  private RavaTabs tabs;
  
  /**
   * Stays -1 until setCurrentDockey runs; MyDockeyProvider reports this value.
   */
  private int currentDockey = -1;
  private MyDockeyProvider myDockeyProvider;
  
  private DocFrameMediator dfm;
  
  public DocFrameActionMediator(Application app, DocFrameMediator dfm)
  {
    super(app);
    this.dfm = dfm;
    myDockeyProvider = new MyDockeyProvider();
  }  
  
  /**
   * The action runs off the calling thread. The glass pane is switched off after success and after
   * failure, and failures are shown through the mediator's message controller.
   */
  public void ravaActionPerformed(final String name,final RavaData rd)
  {
    log10("Rava action performed "+name+" "+rd);
    final String fname = name;
    final RavaData frd = rd;
    
    new Thread()
    {
      public void run()
      {
        try
        {
          ravaActionPerformedE(fname,frd);
          dfm.deActivateGlassPane();
        }
        catch(Exception e)
        {
          log("EXCEPTION: "+e);
          log("e.class: "+e.getClass());
          e.printStackTrace();
          
          deActivateGlassPane();
          if(messages!=null)
          {
            dfm.getMessageController().showException(e);
          }
          else
          {
            dfm.getMessageController().showException(e);
          }
        }
      }
    }.start();
  }
  
  public void ravaActionPerformedE(String name,RavaData rd) throws Exception
  {
    // The prefix is tested on the upper-cased name, so "odma_open" also goes to
    // odmaActionPerformed.
    if(name.toUpperCase().startsWith("ODMA_"))
    {
      odmaActionPerformed(name);
    }
    else if(name.equalsIgnoreCase("GuiAction_Info"))
    {
      ctrl.infoDocument();
    }
    else if(name.equalsIgnoreCase("Rib_WithLatestRevision"))
    {
      myrttR.relationPanel.panel.replaceSelectedWithLatestRevision();
    }
    else if(name.equalsIgnoreCase("Rib_AddAllFromActiveWorkspace"))
    {
      // All rows selected in the active workspace are added; the next branch differs only by
      // passing true, the ignore-attributes flag.
      TreeTableMediator mediator = app.mainFrame.getActiveWorkSpace().getTreeTableMediator();
      RavaRavaDataData[] data = mediator.getSelectedRRDDs();
      myrttR.relationPanel.panel.addRelations(data,false);
    }
    else if(name.equalsIgnoreCase("Rib_AddAllFromActiveWorkspaceIgnoreAttributes"))
    {
      TreeTableMediator mediator = app.mainFrame.getActiveWorkSpace().getTreeTableMediator();
      RavaRavaDataData[] data = mediator.getSelectedRRDDs();
      myrttR.relationPanel.panel.addRelations(data,true);
    }
    else if(name.equalsIgnoreCase("Rib_AddFromSelected"))
    {
      TreeTableMediator mediator = null;
      
      // Entries built by getMenuRRDD for adding carry the mediator their row came from, so the row
      // is looked up in that table. Without it, the active workspace's table is used.
      if(rd.getObjectAttribute("mediator")!=null&&TreeTableMediator.class.isAssignableFrom(rd.getObjectAttribute("mediator").getClass()))
      {
        System.out.println("Use mediator from attribute");
        mediator = (TreeTableMediator)rd.getObjectAttribute("mediator");
      }
      else
      {
        mediator = app.mainFrame.getActiveWorkSpace().getTreeTableMediator();
      }
      
      // The named row is wrapped in a one-element array because addRelations takes an array.
      RavaRavaDataData[] rrdd = new RavaRavaDataData[]
      {
        mediator.getRowByRowName(rd.getAttribute("row_name"))
      };
      myrttR.relationPanel.panel.addRelations(rrdd,false);
    }
    
    else if(name.equalsIgnoreCase("Rib_RemoveSelectedRelations"))
    {
      myrttR.relationPanel.panel.removeSelectedRelations();
    }
    
    else if(name.equalsIgnoreCase("GuiAction_ReplaceSelectedRelations"))
    {
      rd.dumpAll();
      
      TreeTableMediator mediator = app.mainFrame.getActiveWorkSpace().getTreeTableMediator();
      // row_name is preferred over dockey; replace entries from getMenuRRDD carry row_name. If
      // neither attribute is present, nothing is replaced.
      if(rd.getAttribute("row_name")!=null)
      {
        RavaRavaDataData[] rrdd = new RavaRavaDataData[]
        {
          mediator.getRowByRowName(rd.getAttribute("row_name"))
        };
        
        // rrdd is a one-element literal here, so the looked-up row is what gets passed.
        myrttR.relationPanel.panel.replaceSelectedRelations((rrdd!=null&&rrdd.length>0)?rrdd[0]:null);
      }
      else if(rd.getAttribute("dockey")!=null)
      {
        myrttR.relationPanel.panel.replaceSelectedRelations(Integer.parseInt(rd.getAttribute("dockey")));
      }
    }
    else if(name.equalsIgnoreCase("Rib_AddFromClipboard"))
    {
      // The clipboard entry's ID attribute list is handed to the relation panel as nodes to add.
      myrttR.relationPanel.panel.addNodes(rd.getAttributeList("ID"));
    }
    
    else
    {
      // currentRTT is null until a relations or where-used tab has been selected, and it keeps its
      // value while a basic tab is shown.
      super.setMyRTT(currentRTT);
      super.ravaActionPerformedE(name,rd);
    }
  }
  
  public void connectRelations(TreeTableMediator mediator, DocRelationPanel drp)
  {
    // activate in DocRelationPanel sets isReadOnly before calling this, so the modifier is
    // "[relations][readonly]" or "[relations][editable]".
    myrttR = new MyRTT(mediator,"[relations]"+(drp.isReadOnly?"[readonly]":"[editable]"));
    myrttR.setRelationPanel(drp);
  }
  
  public void connectWhereUsed(TreeTableMediator mediator, DocWhereUsedPanel dwup)
  {
    myrttW = new MyRTT(mediator,"[where_used]");
    myrttW.setWhereUsedPanel(dwup);
  }
  
  /**
   * Runs on every tab change and sets the controller's key provider to match the selected tab.
   */
  public void tabs()
  {
    String name = tabs.getSelectedName();
    log10("name: "+name);
    
    if(name.equalsIgnoreCase("DocDat_TabbedWhereUsed"))
    {
      myrttW.send();
      ctrl.setDocKeyProvider(myrttW.mediator);
      currentRTT = myrttW;
    }
    else if(name.equalsIgnoreCase("DocDat_TabbedRelations"))
    {
      myrttR.send();
      ctrl.setDocKeyProvider(myrttR.mediator);
      currentRTT = myrttR;
    }
    else
    {
      // With one attached file, the string becomes
      // "[basic_tab][selected_one][selected_one_or_more][file]". A null or empty file list gives
      // "[nofile]" instead.
      String modifiers = "[basic_tab][selected_one][selected_one_or_more]";
      
      DocumentData dd = dfm.getDocument().getDocumentData();
      if(dd.files!=null&&dd.files.size()>0)
      {
        modifiers += "[file]";
      }
      else
      {
        modifiers += "[nofile]";
      }
      
      log10("modifiers: "+modifiers);
      
      // Basic tabs use the single-key provider, and currentRTT is left as it was.
      ctrl.setDocKeyProvider(myDockeyProvider);
      sendEnable(modifiers);
    }
  }
  
  public void connectTabs(RavaTabs rtabs)
  {
    ribbon.enable("");
    tabs = rtabs;
    // tabs() runs only on later selection changes, not for the tab selected when the listener is
    // added.
    tabs.addChangeListener(new ChangeListener()
    {
      public void stateChanged(ChangeEvent e)
      {
        tabs();
      }
    });
    
    ((BCFTabPanel)rtabs).rs.setDynamicProvider(this);
  } 
  
  /**
   * Returns null for a null name, for a name not listed here, and when building the menu throws.
   */
  public RavaRavaDataData getMenuRRDD(String name, RavaData rd)
  {
    if(name==null)
    {
      return null;
    }
    
    log10("dynamic by name "+name);
    if(name.equalsIgnoreCase("Rib_AddFromSearchResult")||name.equalsIgnoreCase("Rib_BySearchResultSelection"))
    {
      // Both names share one loop; replace only decides which ActionString each entry gets and
      // whether it carries the mediator.
      boolean replace = name.equalsIgnoreCase("Rib_BySearchResultSelection");
      try
      {
      	TreeTableMediator mediator = app.mainFrame.getActiveWorkSpace().getTreeTableMediator();
        RavaRavaDataData[] data = mediator.getSelectedRRDDs();
        
        RavaRavaDataData ret = new RavaRavaDataData();
        ret.setAcceptSameName(true);
        ret.setAttribute("class_name","SearchResult");
        
        if(data!=null)
        {
          for(RavaRavaDataData rrdd : data)
          {
            // The description field name is read from configuration, defaulting to
            // SeaCri_DocDescr.
            String configFieldName = app.uif.getParameter("custom_format_field_name", "SeaCri_DocDescr");
            // The label has the form "ID.Rev description".
            String s = rrdd.get("SeaCri_DocID")+"."+rrdd.get("SeaCri_DocRev")+" "+rrdd.get(configFieldName);
            // Longer labels are cut to 78 characters plus "...", so a 100-character label becomes
            // 81 characters.
            if(s.length()>80)
            {
              s = s.substring(0,78)+"...";
            }
            
            // The document key becomes the entry's value string.
            int value = RavaIntegerData.getInt(rrdd.get("SeaCri_DocKey"));
            if(!replace)
            {
              RavaStringData rid = new RavaStringData(s,""+value);
              rid.setAttribute("ActionString","Rib_AddFromSelected");
              rid.setAttribute("class_name",""+rrdd.get("SeaCri_ClassName"));
              rid.setAttribute("row_name",rrdd.getName());
              // Only add entries carry the mediator; replace entries are resolved against the
              // active workspace when they are clicked.
              rid.setObjectAttribute("mediator",mediator);
              ret.add(rid);
            }
            else
            {
              RavaStringData rid = new RavaStringData(s,""+value);
              rid.setAttribute("ActionString","GuiAction_ReplaceSelectedRelations");
              rid.setAttribute("class_name",""+rrdd.get("SeaCri_ClassName"));
              rid.setAttribute("row_name",rrdd.getName());
              ret.add(rid);
            }
          }
        }
        
        return ret;
      }
      catch(Exception e)
      {
        e.printStackTrace();
        return null;
      }
    }
    else if(name.equalsIgnoreCase("Rib_ReplaceRelation"))
    {
      try
      {
        log10("Get Search matching "+rd.dumpAttributes());
        // The relation panel builds the matching search menu from rd's attributes.
        return myrttR.relationPanel.panel.getSearchSelect(rd);
      }
      catch(Exception e)
      {
        log("Action "+name+" caused exception");
        e.printStackTrace();
        return null;
      }
    }
    else if(name.equalsIgnoreCase("Rib_AddFromClipboard"))
    {
      try
      {
        return myrttR.relationPanel.panel.getAddFromClipboardRRDD();
      }
      catch(Exception ex)
      {
        ex.printStackTrace();
        return null;
      }
    }
    else if(name.equalsIgnoreCase("Rib_AddFromOtherDisplays"))
    {
      try
      {
        return myrttR.relationPanel.panel.getAddFromOtherDisplaysRRDD();
      }
      catch(Exception ex)
      {
        ex.printStackTrace();
        return null;
      }
    }
    
    return null;
  }
  
  /**
   * MyDockeyProvider reads the field on each keys() call, so a new value affects every later
   * enumeration.
   */
  public void setCurrentDockey(int dockey)
  {
    log10("Set current dockey => "+dockey);
    currentDockey = dockey;
  }
  
  /**
   * Gives the controller a one-element enumeration of currentDockey, which is -1 if it was never
   * set. stop does nothing.
   */
  private class MyDockeyProvider implements DocKeyProvider
  {
    public Enumeration keys()
    {
      Vector v = new Vector();
      v.add(new Integer(currentDockey));
      return v.elements();
    }
    public void stop()
    {
    
    }
  }

  public void saveDocument(DocumentData dd) throws Exception
  {
    app.mainFrame.saveDocument(dd);
  }

  /**
   * The single-key provider is installed at once, so before any tab change the controller works on
   * currentDockey.
   */
  public void setDocumentController(DocumentController ctrl)
  {
    super.setDocumentController(ctrl);
    ctrl.setDocKeyProvider(myDockeyProvider);
  }
}
