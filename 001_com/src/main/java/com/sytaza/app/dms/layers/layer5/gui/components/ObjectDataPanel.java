/*
 * Builds the tabbed editor of search or edit criteria from a model (rrdd) whose top-level entries
 * are tabs holding field entries. reconstruct resolves each field name to a SearchField (cached
 * across rebuilds), builds or reuses an ObjectDataCriteria per field, and draws label/editor pairs
 * into one vertical panel per tab, recording what is shown in htODCsOnScreen. getColumns,
 * getCriterias and getBookmark read that on-screen table, so they reflect the last reconstruct.
 * Popup menu actions, drag-and-drop (updateLocation), type changes and rule results from the
 * application cache all change the model or criteria and then call reconstruct again.
 */
package com.sytaza.app.dms.layers.layer5.gui.components;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.CustomSearchField;
import com.sytaza.app.dms.layers.interlayer.SearchField;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.control.components.TypeEvent;
import com.sytaza.app.dms.layers.layer5.control.components.TypeListener;
import com.sytaza.app.dms.layers.layer5.control.search.Bookmarkable;
import com.sytaza.app.dms.layers.layer5.control.search.SearchCriteriaProvider;
import com.sytaza.app.dms.layers.layer5.control.search.TypeProvider;
import com.sytaza.app.dms.layers.layer5.gui.search.BookmarksMenu;
import com.sytaza.app.dms.layers.layer5.gui.search.SearchControllerTool;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.RavaBooleanData;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaDateData;
import com.sytaza.util.RavaHashtable;
import com.sytaza.util.RavaListData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.RavaTreeData;
import com.sytaza.util.algorithms.DotList;
import com.sytaza.util.algorithms.RavaDataRules;
import com.sytaza.util.cache.CacheListener;
import com.sytaza.util.gui.RavaAction;
import com.sytaza.util.gui.RavaActionListener;
import com.sytaza.util.gui.RavaCheckBoxMenuItem;
import com.sytaza.util.gui.RavaDataRenderer;
import com.sytaza.util.gui.RavaGridLayout;
import com.sytaza.util.gui.RavaPanel;
import com.sytaza.util.gui.RavaPopupMenu;
import com.sytaza.util.gui.RavaScrollPane;
import com.sytaza.util.gui.RavaSelect;
import com.sytaza.util.gui.RavaSelect2;
import com.sytaza.util.gui.RavaTabbedPane3;
import com.sytaza.util.gui.RavaVerticalPanel;
import com.sytaza.util.gui.WormPanel;
import com.sytaza.util.language.Messages;
import com.sytaza.util.language.MessagesListener;
import com.sytaza.util.simple.Disposable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.datatransfer.FlavorMap;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Acts as the criteria provider, type listener, bookmark holder and cache listener for one search
 * or edit view; most state changes end in reconstruct, which rebuilds every tab.
 */
public class ObjectDataPanel extends RavaTabbedPane3 implements SearchCriteriaProvider, TypeProvider, TypeListener, Bookmarkable, CacheListener, Disposable{
  // Properties
  protected Application app;
  /**
   * Sent to the search module with every field request; DMSConstants.isChangeEvent on it decides
   * whether unsearchable fields are skipped and virtual fields hidden, and createPanel compares it
   * with 1 to pick a one-column layout.
   */
  private int event; // search or edit

  /** Model, RavaRavaDataData, holding information for panel look: panel names, fields, etc. */
  protected RavaRavaDataData rrdd;

  /**
   * Holds entries that reconstruct moves out of rrdd and the fresh empty values
   * createObjectDataCriteria makes; createObjectDataCriteria and getBookmark fall back to it when
   * rrdd has no entry for a field.
   */
  protected RavaRavaDataData rrddTmp=new RavaRavaDataData("selections");
  protected String[] typePath;
  /**
   * Keyed by real name (DMSConstants.getRealName with true); cleared and refilled on every
   * reconstruct, and its keys decide which criteria createObjectDataCriterias builds.
   */
  protected Hashtable htSearchFields=new Hashtable(); // list of SearchField
  /**
   * Survives reconstructs and is only emptied by clearCache(boolean); most callers key it by real
   * name, but getSearchFields(String[]) and updateLocation use the name they were given.
   */
  protected Hashtable htSearchFieldsCache=new Hashtable();

  /** Contains ObjectDataCriteria for every field on a panel. */
  protected Hashtable htODCs=new Hashtable();

  /** Contains ObjectDataCriteria for fields currently on screen. */
  protected Hashtable htODCsOnScreen=new Hashtable();
  /**
   * Criteria objects keyed by real name that outlive a rebuild; an entry whose cacheStamp no
   * longer equals app.cache.cacheStamp is replaced, and both clear methods walk this table rather
   * than the on-screen one.
   */
  protected RavaHashtable htODCsCache=new RavaHashtable("ObjectDataPanel.htODCsOnScreen");

  /**
   * Returned by getBookmarkName until setBookmarkName replaces it.
   */
  private String bookmarkName="BasicSearch";
  /**
   * When true, primary fields go to jpCustomPrimary (isPrimary), custom fields are drawn into the
   * custom tab while each tab is drawn, and appendCustom adds a custom name again even if it is
   * already listed.
   */
  private boolean onlyCustom;
  protected DragSource dragSource;

  /**
   * One RavaVerticalPanel per top-level rrdd entry, in model order; null tells drawFields to
   * create new tabs, and removeAll(true) sets it back to null.
   */
  private Vector panels;
  private RavaPopupMenu rpm;
  private SearchControllerTool sct;
  private String       typeString;
  /**
   * Panel of the tab whose "custom" attribute is true; drawFields resets it and keeps the last
   * such tab it meets.
   */
  private JPanel jpCustom=null;
  /**
   * Made once in the constructor and never replaced; drawFields empties it when tabs are
   * recreated, and it receives primary fields in place of their own tab.
   */
  private JPanel jpCustomPrimary;
  private RavaSelect rsBookmarks;
  public boolean wide=false;
  public boolean fastSearch=false;
  public BookmarksMenu bm;
  private RavaRavaDataData rrddFullBookmark; // holds full list of available fields
  /**
   * Passed into every new ObjectDataCriteria; both toggle actions flip it, store it in
   * "free_search_from_list" and rebuild so the criteria are recreated with the new value.
   */
  public boolean allStrings=false;

  // Statics
  private static RavaDataRulesProvider rulesCache;

  private RavaRavaDataData lastTodo;
  private RavaRavaDataData additionalRules;

  /**
   * Instance counter; seq gives each panel a distinct number, so the second panel created has seq
   * 1 and its tab "panel1" gets the scroll key "1:panel1".
   */
  private static int sseq=0;
  private int seq=sseq++;

  /**
   * When false, drawFields attaches no DropTarget to the scroll panes.
   */
  protected boolean isDropTarget=true;

  // Constructors
  public ObjectDataPanel(Application app, int event, SearchControllerTool sct){
    // All shorter constructors end in the six-argument one, passing false, null or the given value
    // for what they omit.
    this(app, event, sct,(RavaRavaDataData) null);
  }
  public ObjectDataPanel(Application app, int event, SearchControllerTool sct,RavaRavaDataData rrddFullBookmark){
    this(app, event, false,sct, (BookmarksMenu)null,rrddFullBookmark);
  }
  public ObjectDataPanel(Application app, int event, boolean onlyCustom){
    this(app, event, onlyCustom, null, (BookmarksMenu)null);
  }
  public ObjectDataPanel(Application app, int event, boolean onlyCustom, SearchControllerTool sct, BookmarksMenu bm){
    this(app,event,onlyCustom, sct, bm, (RavaRavaDataData)null);
  }
  /**
   * Reads UI settings first, because createPanel and the criteria depend on wide and allStrings,
   * and builds the popup before any tab exists so drawFields can attach it.
   */
  public ObjectDataPanel(Application app, int event, boolean onlyCustom, SearchControllerTool sct, BookmarksMenu bm, RavaRavaDataData rrddFullBookmark){

    this.app=app;
    this.event=event;
    this.onlyCustom=onlyCustom;
    this.sct=sct;
    this.bm=bm;
    this.rrddFullBookmark=rrddFullBookmark;

    this.dragSource=new DragSource();

    // Defaults to false when the property is absent or unreadable.
    allStrings=DMSConstants.getBoolean(app.uif.getProperty("free_search_from_list"), false);

    // Defaults to true; a false value gives narrow label-above-editor layouts in createPanel and
    // drawComponent.
    wide=DMSConstants.getBoolean(app.uif.getParameter("wide_criteria"), true);
    jpCustomPrimary=createPanel(app, wide, event);
    jpCustomPrimary.setMinimumSize(new Dimension(100,100));
    fixMenus();
    app.cache.addCacheListener(this);
    // The rules provider is registered under its cache group so appendRules can fetch the rules by
    // that group.
    if (rulesCache==null || !app.cache.available(RavaDataRulesProvider.MY_CACHE_GROUP)){
      rulesCache=new RavaDataRulesProvider(app);
      app.cache.put(RavaDataRulesProvider.MY_CACHE_GROUP, rulesCache);
    }

    // Rebuilds on a language change so labels are recreated; any failure during that rebuild is
    // ignored.
    Messages.addMessagesListener(new MessagesListener(){
      public void LanguageChanged(){
        try{
          reconstruct();
        }catch (Exception e){}
      }
    });
  }


  /**
   * Reruns the rules for the event name with no additional rules, which also resets the
   * additionalRules field to null.
   */
  protected void criteriaChanged(CriteriaEvent ce) {
    appendRules(ce.getEvent(), null);
  }

  /**
   * Stores the additional rules, asks RavaDataRules for actions over the current model, and hands
   * each action to the criteria of the field with the same lowercase name. When any criteria
   * report a change, the rules run again for the same event before the panel is rebuilt, so rule
   * chains repeat until a pass changes nothing. Exceptions are printed and leave earlier updates
   * in place.
   */
  public void appendRules(String event, RavaRavaDataData additionalRules) {
    try{
      this.additionalRules=additionalRules;
      // The rules are stored in the cache under the fixed key "no_key".
      RavaRavaDataData rules=(RavaRavaDataData) app.cache.get(RavaDataRulesProvider.MY_CACHE_GROUP, "no_key");
      // Either source alone is enough to compute actions; only when both are absent is there
      // nothing to do.
      if (rules==null && additionalRules==null){
        return;
      }
      RavaDataRules.Options options= new RavaDataRules.Options();
      options.event=event;
      options.additionalRules=additionalRules;
      RavaRavaDataData todo=RavaDataRules.getActions(options,  getRRDDModel(), rules, false);
      if (todo==null){
        return;
      }

      Iterator iter=todo.getRavaDataNames();
      boolean updateSomething=false;
      while (iter.hasNext()){
        RavaData rd=todo.get((String)iter.next());
        // htODCs is keyed by lowercase UI name, so an action name must match case-insensitively;
        // actions for fields without criteria are skipped.
        ObjectDataCriteria odc=(ObjectDataCriteria)htODCs.get(rd.getName().toLowerCase());
        if (odc!=null){
          // updateCriteria is called for every entry in this pass; its result is combined with
          // the earlier ones afterwards.
          updateSomething=odc.updateCriteria(rd)||updateSomething;
        }
      }
      if (updateSomething){
        criteriaChanged(new CriteriaEvent(null, event));
        reconstruct();
      }
    }catch (Exception e){
      e.printStackTrace();
    }

  }

  /**
   * Sets values in this panel. The panel is refreshed afterwards.
   * @param rrddValues criteria values
   */
  public void setValues(RavaRavaDataData rrddValues){
    // Each value updates its criteria (if any) and fires the rules with EVENT_LABELS[1] per field,
    // then replaces the same-named entry in the model even when no criteria exist, so the value
    // survives the single rebuild at the end.
    Iterator iter=rrddValues.getRavaDataNames();
    while (iter.hasNext()){
      RavaData rd=rrddValues.get((String)iter.next());
      ObjectDataCriteria odc=(ObjectDataCriteria)htODCs.get(rd.getName().toLowerCase());
      if (odc!=null){
        odc.setCriteria(rd,true);
        criteriaChanged(new CriteriaEvent(rd,DMSConstants.EVENT_LABELS[1]));
      }
      rrdd.findRavaDataAndReplace(rd.getName(),rd);
   }

    reconstruct();

  }

  /**
   * Marks at most one tab as custom: the tab whose name matches ignoring case gets "true" when b
   * is set, every other tab gets "false". With b false all tabs become non-custom, so removing the
   * custom mark from one tab clears it everywhere.
   */
  private void setCustom(String name, boolean b){
    Iterator panelEnum=rrdd.getRavaDataNames();
    while (panelEnum.hasNext()){
      String panelName=(String)panelEnum.next();
      RavaData rdPanel=rrdd.get(panelName);
      if (name.equalsIgnoreCase(panelName) && b){
        rdPanel.setAttribute("custom","true");
      }else{
        rdPanel.setAttribute("custom","false");
      }
      log("Attributes set: " + panelName);
    }
  }

  /**
   * Makes every top-level entry visible again; drawFields treats a missing "visible" attribute as
   * visible too.
   */
  private void updateVisiblePanels(){
    Iterator names=rrdd.getRavaDataNames();
    while (names.hasNext()) { // for each panel
      String name=(String)names.next();
      RavaData rd=rrdd.get(name);
      rd.setAttribute("visible", "true");
    }


  }

  /**
   * "criteria_search_more" defaults to true; when false the previous results are cleared before
   * searching. The search history is recorded only when a bookmarks menu exists.
   */
  public void search(){
    if (!DMSConstants.getBoolean(app.uif.getProperty("criteria_search_more"), true)) {
      sct.clear();
    }
    sct.search();
    if (bm!=null)
      bm.addSearchHistory();
  }

  /**
   * Stops and clears the SearchControllerTool, then starts a new search.
   */
  public void clearSearch(){
    // Stops a running search first so that clearing does not race with results still arriving.
    sct.stop();
    sct.clear();
    sct.search();
    if (bm!=null)
      bm.addSearchHistory();
  }

  /**
   * Describes the popup as a list of action names that RavaSelect2 turns into menu items; entries
   * carrying a "Separator" attribute become separators.
   */
  protected void fixMenus(){
    RavaRavaDataData menuRRDD=new RavaRavaDataData("PanelRightClickMenu");
    RavaStringData rsd=new RavaStringData("SeaAct_SearchInBrowser");
    menuRRDD.add(rsd);
    // The publish item appears only when both publishing credentials are configured.
    if (app.uif.getProperty("publishing_username", null)!=null
      && app.uif.getProperty("publishing_password", null)!=null){
      rsd=new RavaStringData("SeaAct_PublishInBrowser");
      menuRRDD.add(rsd);
    }
    rsd=new RavaStringData("SeaAct_ToggleSortMode");
    menuRRDD.add(rsd);
    rsd=new RavaStringData("GuiAct_AddFields");
    menuRRDD.add(rsd);
    rsd=new RavaStringData("Separator");
    rsd.setAttribute("Separator","");
    menuRRDD.add(rsd);
    rsd=new RavaStringData("GuiAct_RemovePanel");
    menuRRDD.add(rsd);
    rsd=new RavaStringData("GuiAct_AddPanel");
    menuRRDD.add(rsd);
    rsd=new RavaStringData("Separator2");
    rsd.setAttribute("Separator", "");
    menuRRDD.add(rsd);
    rsd=new RavaStringData("GuiAct_SetCustomPanel");
    menuRRDD.add(rsd);
    rsd=new RavaStringData("GuiAct_RemoveCustomPanel");
    menuRRDD.add(rsd);

    // RavaPopupMenu.listenerName holds the tab name recorded by the popup listener that opened the
    // menu, so tab actions apply to the tab that was right-clicked.
    RavaActionListener ral=new RavaActionListener() {
      public void ravaActionPerformed(String name,RavaData rd) {
        log("RavaAction: name: "+name);
         if(name.equalsIgnoreCase("SeaAct_SearchInBrowser")){
           sct.openInBrowser();
         }if (name.equalsIgnoreCase("SeaAct_PublishInBrowser")){
          sct.publishInBrowser(false);
         }else if(name.equalsIgnoreCase("SeaAct_ToggleSortMode")){
          allStrings=!allStrings;
          app.uif.setProperty("free_search_from_list", ""+allStrings);
          reconstruct();
        }else if(name.equalsIgnoreCase("GuiAct_AddFields")){
          BookmarksMenu.showAddFrame(app);
        }
        else if (name.equalsIgnoreCase("GuiAct_RemovePanel")){
          removeTab(RavaPopupMenu.listenerName);
        }
        else if (name.equalsIgnoreCase("GuiAct_AddPanel")){
          if (rrdd!=null) {
            String s="panel";
            int i;
            // Finds the first free name: with "panel1" and "panel2" present, i stops at 3 and the
            // new tab is "panel3".
            for (i=1;rrdd.indexOf(s+i)>=0; i++);
            s+=i;
            RavaData rdTmp=new RavaRavaDataData(s);
            // Inserts right after the clicked tab; if that name is not found, indexOf gives -1 and
            // the tab is inserted first.
            rrdd.add(rrdd.indexOf(RavaPopupMenu.listenerName)+1, rdTmp);
          }
          // setBookmark drops the current tabs and rebuilds from the changed model.
          setBookmark(rrdd);
          updateVisiblePanels();
        }
        else if (name.equalsIgnoreCase("GuiAct_SetCustomPanel")){
          setCustom(RavaPopupMenu.listenerName,true);
          setBookmark(rrdd);
          updateVisiblePanels();
        }
        else if (name.equalsIgnoreCase("GuiAct_RemoveCustomPanel")){
          setCustom(RavaPopupMenu.listenerName,false);
          setBookmark(rrdd);
          updateVisiblePanels();
        }

      }
    };
    RavaSelect2 rs2=new RavaSelect2(menuRRDD, ral);
    rpm=rs2.getPopupMenuInstance(menuRRDD);
  }

  /**
   * Builds an alternative popup from RavaSelect items; the browser item and its separator appear
   * only when a search tool is set, and the add-column submenu only when a full field list was
   * given.
   */
  protected void fixMenus1(){
    RavaSelect rs=new RavaSelect();
    if (sct!=null){
     rs.add(new RavaSelect(new RavaAction("SeaAct_SearchInBrowser"){
        public void actionPerformed(ActionEvent e){
          sct.openInBrowser();
        }
      }));
      rs.addSeparator();
    }
    try{
      // The check item starts in the current allStrings state and flips it itself when chosen.
      SearchFromMenuItem sfmi=new SearchFromMenuItem("SeaAct_ToggleSortMode", allStrings);
      RavaAction ra=new RavaAction("SeaAct_ToggleSortMode");
      ra.setComponent(sfmi);
      rs.add(ra);
    }catch (Exception e){e.printStackTrace();}
    if (bm != null){
      rs.add(new RavaSelect(bm.getShowAddFrameAction()));
    }
    if (rrddFullBookmark!=null){
      RavaSelect rsAdd=new RavaSelect("Criteria_AddColumn");
      // Each action moves or adds its field to the location "Panel" through updateLocation, which
      // rebuilds.
      for (Iterator keys=rrddFullBookmark.keys(); keys.hasNext(); ) {// for all panels
      String name=(String)keys.next();
      RavaData rd=rrddFullBookmark.get(name);
      RavaAction ra=new RavaAction(rd.getName()){
          public void actionPerformed(ActionEvent e){
          updateLocation(name, "Panel");
        }
      };
      rsAdd.add(ra);
    }
    rs.add(rsAdd);

}
    rs.addSeparator();
    rs.add(new RavaSelect(new RavaAction("GuiAct_RemovePanel"){
    public void actionPerformed(ActionEvent e){
    try{
    removeTab(RavaPopupMenu.listenerName);
    } catch (Exception exc){
    exc.printStackTrace();
   }
  }
}));


    rs.add(new RavaSelect(new RavaAction("GuiAct_AddPanel") {
    public void actionPerformed(ActionEvent e) {
    try {
        if (rrdd!=null) {
          String s="panel";
          int i;
          for (i=1;rrdd.indexOf(s+i)>=0; i++);
          s+=i;
          RavaData rd=new RavaRavaDataData(s);
    // Anchors the new tab after getLastListenerName rather than RavaPopupMenu.listenerName.
    rrdd.add(rrdd.indexOf(getLastListenerName())+1, rd);
                                        }

    setBookmark(rrdd);
    updateVisiblePanels();
    } catch (Exception exc){
    exc.printStackTrace();
            }
    }
  }));
 rs.addSeparator();
 rs.add(new RavaSelect(new RavaAction("GuiAct_SetCustomPanel") {
 public void actionPerformed(ActionEvent e){
  try{
  setCustom(RavaPopupMenu.listenerName,true);
  setBookmark(rrdd);
  updateVisiblePanels();
  } catch (Exception exc){
  exc.printStackTrace();
  }
  }
}));
rs.add(new RavaSelect(new RavaAction("GuiAct_RemoveCustomPanel") {
public void actionPerformed(ActionEvent e){
try{
setCustom(RavaPopupMenu.listenerName,false);
setBookmark(rrdd);
updateVisiblePanels();
} catch (Exception exc){
exc.printStackTrace();
}
}
}));

    rpm=rs.getPopupMenuInstance();
  }

  public String getBookmarkName(){
    return bookmarkName;
  }

  /**
   * Copies the model's structure limited to the on-screen columns, then adds, from rrddTmp, any
   * column the copy lacks so the bookmark covers every drawn field.
   */
  public RavaRavaDataData getBookmark(){
    String[] cols=getColumns();

    RavaRavaDataData ret=(RavaRavaDataData)rrdd.getSkeletonCopy(cols);
    for (int i=0; i<cols.length; i++){
      if (ret.findRavaData(cols[i])==null){
        RavaData rd=rrddTmp.findRavaData(cols[i]);
        ret.add(rd);
      }
    }
    log("BOOKMARK "+ret.dump());
    return ret;
  }

  /**
   * Same as getBookmark, but values taken from rrddTmp are added only when not empty, keeping
   * stored configurations small.
   */
  public RavaRavaDataData getBookmarkForConf(){
    String[] cols=getColumns();

    RavaRavaDataData ret=(RavaRavaDataData)rrdd.getSkeletonCopy(cols);
    for (int i=0; i<cols.length; i++){
      if (ret.findRavaData(cols[i])==null){
        RavaData rd=rrddTmp.findRavaData(cols[i]);
        if (!rd.isEmpty()){
          ret.add(rd);
        }
      }
    }
    return ret;
  }

  /**
   * Reads the type path from the given model, then calls removeAll() on that model before
   * rebuilding; a null argument changes nothing.
   */
  public void setDefaults(RavaRavaDataData rrdd){
    if (rrdd!=null) {
      this.rrdd=rrdd;
      removeAll(true);
      typePath=getTypePath(rrdd);
      rrdd.removeAll();
      removeAll(true);
      reconstruct();
    }
  }

  public void setBookmark(RavaRavaDataData rrdd){
    setBookmark(rrdd,false);
  }
  /**
   * Sets new dataset for this ObjectDataPanel. This will cause the ObjectDataPanel to reconstruct
   * its graphic elements.
   * @param rrdd new dataset
   * @param fix prefix field names that start with neither "Custom_" nor "SeaCri_" with "SeaCri_"
   */
  public void setBookmark(RavaRavaDataData rrdd, boolean fix){
    if (rrdd!=null) {
      if (fix){
        Iterator iter=rrdd.getRavaRavaDataDataNames();
        while (iter.hasNext()){
          RavaRavaDataData rrddPanel=(RavaRavaDataData)rrdd.get(iter.next().toString());
          for (int i=0; i<rrddPanel.size(); i++){
            RavaData rd=rrddPanel.get(i);
            // The prefix test ignores case, so "Title" becomes "SeaCri_Title" while "custom_Title"
            // and "SEACRI_Title" stay as they are.
            if (!rd.getName().toLowerCase().startsWith("custom_") && !rd.getName().toLowerCase().startsWith("seacri_")){
              // Removing and re-adding at the same index renames the entry without changing field
              // order.
              rrddPanel.remove(rd);
              rd.setName("SeaCri_"+rd.getName());
              rrddPanel.add(i, rd);
            }
          }
        }
      }
      this.rrdd=rrdd;
      // Dropping the tabs makes drawFields recreate them for the new model.
      removeAll(true);
      typePath=getTypePath(rrdd);
      reconstruct();
    }
  }

  /**
   * Finds the path to the type in a bookmark. The type for search/modification is expected in a field
   * called "SeaCri_TypeDescr". Both RavaTreeData and RavaData are accepted as content of that field,
   * RavaTreeData being used directly if available.
   */
  private static String[] getTypePath(RavaRavaDataData rrdd){
    // Returns null when the model has no "SeaCri_TypeDescr" entry.
    RavaData rd=rrdd.findRavaData("SeaCri_TypeDescr");
    if (rd==null)
      return null;
      RavaTreeData rtd=null;
    if (RavaTreeData.class.isAssignableFrom(rd.getClass()))
      rtd=(RavaTreeData)rrdd.findRavaData("SeaCri_TypeDescr");
    else
      rtd=new RavaTreeData("SeaCri_TypeDescr", rd.getSearchValue());

    return rtd.findSelectionPath();
  }

  public String[] getSelectedTypePath(){
    return typePath;
  }

  protected SearchField getSearchField(String name){
    return getSearchField(app, name, typePath, event);
  }
  /**
   * Gets SearchField object for a given field name.
   * @param name UIName of search field
   * @param typePath path to type needed by the layer
   * @param event search or edit event
   */
  public static SearchField getSearchField(Application app, String name, String[] typePath, int event){
    // Asks the search module for one field and returns its first result, or null when the request
    // throws.
    SearchField ret=null;
    try{
      LocalLayer5 layer=app.layer;
      SearchField[] searchFields=LocalLayer5.layer4.getSearchModule().getSearchFields(app.session,new String[]{name}, typePath, event);
      ret=searchFields[0];
    }catch(Exception e){
      e.printStackTrace();
    }
    return ret;
  }
  /**
   * Gets SearchField[] objects for a given field names.
   * @param names UINames of search fields
   * @param typePath path to type needed by the layer
   * @param event search or edit event
   */
  protected static SearchField[] getSearchFields(Application app, String[] names, String[] typePath, int event){
    // Returns null for a null or empty name list and when the module throws.
    SearchField[] searchFields=null;
    try{
      if (names==null || names.length==0)
        return null;
      LocalLayer5 layer=app.layer;
      searchFields=LocalLayer5.layer4.getSearchModule().getSearchFields(app.session, names, typePath, event);
    }catch(Exception e){
      e.printStackTrace();
    }
    return searchFields;
  }

  /**
   * Names already cached are sent as null in an array of the same length, so result positions
   * still match the input; the cached fields are then written into those positions. For {"a","b"}
   * with "a" cached, the module gets {null,"b"} and result[0] is replaced by the cached "a". This
   * cache is looked up by the names as given.
   */
  protected SearchField[] getSearchFields(String[] names){
    SearchField[] searchFields=null;
    log("Get search fields");
    try{
      if (names==null || names.length==0)
        return null;

      String[] names2=new String[names.length]; // cached fields are not requested again
      for (int i=0; i<names.length; i++){
        String name=names[i];
        SearchField sf=(SearchField)htSearchFieldsCache.get(name);
        if (sf!=null){
          names2[i]=null;
        }else{
          names2[i]=names[i];
        }
      }

      LocalLayer5 layer=app.layer;
      searchFields=LocalLayer5.layer4.getSearchModule().getSearchFields(app.session, names2, typePath, event);
      for (int i=0; searchFields!=null && i<names.length; i++){ // fill in cached fields
        String name=names[i];
        SearchField sf=(SearchField)htSearchFieldsCache.get(name);
        if (sf!=null){
          searchFields[i]=sf;
        }
      }
    }catch(Exception e){
      e.printStackTrace();
    }
    return searchFields;
  }
  /**
   * Moves each name whose field is cached (by real name) into htSearchFields and removes it from
   * names; i is decremented because removal shifts the next element into the current slot. With
   * skipTypeDependent set, type-dependent fields stay in names so they are loaded again for the
   * current type.
   */
  private void useSearchFieldCache(Vector names, boolean skipTypeDependent){
    // try to use cache
    for (int i=0; i<names.size(); i++){
      String name=(String)names.elementAt(i);
      String realName=DMSConstants.getRealName(name, true);
      SearchField sf=(SearchField)htSearchFieldsCache.get(realName);
      if (sf!=null && (!sf.isTypeDependent() || !skipTypeDependent)){ // only use cached version if field not type dependent
        htSearchFields.put(realName, sf);
        names.remove(i);
        i--;
      }
    }
  }

  /**
   * Resolves fields through RavaDataRenderer mappings whose config is the SearchField. Names
   * without a mapping are skipped silently and a failure for one name is printed without stopping
   * the others.
   */
  protected void fillSearchFieldCache(Vector names){
    for (int i=0; i<names.size(); i++){ // add new
      String colName=(String)names.elementAt(i);
      try{
        RavaDataRenderer.Mapping m=RavaDataRenderer.getMapping(colName);
        if (m!=null){
          SearchField sf=(SearchField)m.getConfig();
          if (sf.isTypeDependent()){ // if this is field is type dependent, load it by a "full name"
            // A type-dependent field is looked up again under its name plus "@" and the type path
            // joined by DotList, so each type gets its own field.
            colName=colName+"@"+DotList.arrayToList(typePath);
            m=RavaDataRenderer.getMapping(colName);
            sf=(SearchField)m.getConfig();
          }
          String realName=DMSConstants.getRealName(sf.getUiName(), true);
          htSearchFieldsCache.put(realName,sf); // cache field
          htSearchFields.put(realName,sf); // panel knows about this field
        }
      }catch(Exception e){
        e.printStackTrace();
      }
    }
  }
  /**
   * Forces a reload by first removing the names from both tables, then fetching them from the
   * layer; entries the layer returns as null are logged by position and stay uncached.
   */
  protected void fillSearchFieldCacheOld(Vector names){
    String[] saNames=new String[names.size()];
    for (int i=0; i<names.size(); i++){ // add new
      saNames[i]=(String)names.elementAt(i);
      htSearchFieldsCache.remove(saNames[i]);
      htSearchFields.remove(saNames[i]);
    }
    SearchField[] sfa=getSearchFields(saNames);
    for (int i=0; sfa!=null && i<sfa.length; i++){ // add new
      if (sfa[i]==null){
        log("error while constructing #"+i);
      }else{
        String realName=DMSConstants.getRealName(sfa[i].getUiName(), true);
        htSearchFieldsCache.put(realName,sfa[i]); // cache field
        htSearchFields.put(realName,sfa[i]); // panel knows about this field
      }
    }
  }
  /**
   * Returns names of the selected searchable custom fields and adds them to names.
   */
  protected Vector appendCustom(Vector names){
    Vector ret=new Vector();
    if (!isPanelAnyCustomPanel()){ // no custom panel -> don't add custom fields
      return ret; // we have none
    }
    try{
      LocalLayer5 layer=app.layer;
      SearchField[] sfa=LocalLayer5.layer4.getSearchModule().getSelectedSearchableCustomFields(app.session, null, typePath, event);
      for (int i=0; i<sfa.length; i++){ // add new
        if (sfa[i]==null){
          log("received empty custom field ("+i+"/"+sfa.length+")");
        }else{
          String realName=DMSConstants.getRealName(sfa[i].getUiName(), true);
          htSearchFieldsCache.put(realName,sfa[i]); // cache field
          String name=sfa[i].getUiName();
          ret.add(name);
          if (!names.contains(name))
            names.add(name);
          else if (onlyCustom)
            names.add(name);
        }
      }
    }catch(Exception e){
      e.printStackTrace();
    }
    return ret;
  }
  /**
   * should be run after every change in selected fields
   */
  public void reconstruct(){
    try{
      scrolls(true);
      String sizes=getPreferredSizes();
      Vector names=new Vector();
      if (rrdd!=null)
        rrdd.getSearchCriteria(names,null,false); // extract field names from rrdd
      // Custom names are appended before the cache lookups so they are resolved with the rest.
      Vector customs=appendCustom(names);
      htSearchFields.clear();
      // First pass uses the cache but leaves type-dependent fields to be reloaded; the second
      // pass, after fillSearchFieldCache, takes whatever is now cached.
      useSearchFieldCache(names, true); // add cache + skip type dependent
      if (names.size()>0){
        fillSearchFieldCache(names);
        useSearchFieldCache(names,false); // skip nothing
      }
      // Entries named by getRavaRavaDataDataNames(true) are moved from rrdd into rrddTmp, where
      // createObjectDataCriteria and getBookmark still find their values.
      Iterator keyEnum=rrdd.getRavaRavaDataDataNames(true);
      while (keyEnum.hasNext()){
        String s=(String)keyEnum.next();
        rrddTmp.add(rrdd.remove(s));
      }
      createObjectDataCriterias();
      // removeAll() is the full variant, so drawFields always builds new tabs and scroll panes.
      removeAll();
      findFollowers();
      drawFields(customs);
      if (sizes!=null && sizes.length() > 0){
        setPreferredSizes(sizes);
      }
      scrolls(false);
    }catch (Exception e){
      e.printStackTrace();
    }
  }

  /**
   * Scroll panes of the current tabs; saving also clears the list because drawFields adds the new
   * panes, which are then asked to scroll back.
   */
  private ArrayList<RavaScrollPane> scrollList=new ArrayList<RavaScrollPane>();
  private void scrolls(boolean save){
    if (save){
      for (RavaScrollPane jsp:scrollList){
        jsp.remember();
      }
      scrollList.clear();
    }else{
      for (RavaScrollPane jsp:scrollList){
        jsp.scrollBack();
      }
    }
  }
  private void addScroll(RavaScrollPane scroll){
    scrollList.add(scroll);
  }
  /**
   * Rebuilds htODCs from the fields resolved by the last reconstruct; fields skipped by
   * createObjectDataCriteria get no entry.
   */
  private void createObjectDataCriterias(){
    Enumeration keys=htSearchFields.keys();
    htODCs.clear();
    while (keys.hasMoreElements()){
      String name=(String)keys.nextElement();
      createObjectDataCriteria(name);
    }
  }
  public void loadCriteriaToCache(String name){
    if (name==null)
      return;
    // Lowercased because htSearchFields and htODCs are looked up in lowercase.
    name=name.toLowerCase();

    Vector v=new Vector();
    v.addElement(name);
    fillSearchFieldCache(v);

    createObjectDataCriteria(name);
  }

  /**
   * Builds or reuses the criteria object for one field and stores it in htODCs. In search events,
   * fields of search type 11 and non-searchable fields get no criteria at all. The value is looked
   * up in rrdd by "Custom_"+TB name, then by the field's UI name. Then rrddTmp is tried by TB name, real name and
   * UI name. Only if all fail is a fresh empty value made and parked in rrddTmp.
   */
  private void createObjectDataCriteria(String name){
    // Search events (not change events) filter fields below; edit events build criteria for every
    // known field.
    boolean search=!DMSConstants.isChangeEvent(event);
    SearchField sf=(SearchField)htSearchFields.get(name);
    String tbName=null;
    boolean byTBName=false;
    if (sf==null){
      log("Unknown search field "+name);
      return;
    }
    name=sf.getUiName();
    if (search){
      if (sf.getSearchType()==11)
        return;
      else if (!sf.isSearchable())
        return;
    }
    if (CustomSearchField.class.isAssignableFrom(sf.getClass()))
      tbName="Custom_"+((CustomSearchField)sf).getTBName();
    RavaData rdTmp=null;
    if (tbName!=null && rrdd!=null){
      rdTmp=rrdd.findRavaData(tbName);
    }
    if (rdTmp==null && rrdd!=null){
      rdTmp=rrdd.findRavaData(name);
    }else
      byTBName=true;
    String realName=DMSConstants.getRealName(name, true);
    boolean presetValue=false;
    // presetValue is true whenever an existing value was found; only a freshly made value leaves
    // it false.
    if (rdTmp==null){
      if (rrddTmp!=null){
        rdTmp=rrddTmp.findRavaData(tbName);
      }
      if (rdTmp==null && rrddTmp!=null){
        rdTmp=rrddTmp.findRavaData(realName);
      }
      if (rdTmp==null && rrddTmp!=null){
        rdTmp=rrddTmp.findRavaData(name);
      }
      if (rdTmp==null){
        rdTmp=getRavaData(sf, name);
        if (rrddTmp!=null){
          rrddTmp.add(rdTmp);
        }
      }else{
        presetValue=true;
      }
    }else{
      presetValue=true;
    }
    // A single value for a multi-value or type 7 field is wrapped into a one-element list, which
    // replaces the entry under the name it was found by and is added to rrddTmp.
    if (rdTmp!=null && !RavaListData.class.isAssignableFrom(rdTmp.getClass())){
    if (sf.isMultiValue() || sf.getSearchType()==7){
      RavaListData rld=new RavaListData(name);
      rld.add(new RavaStringData(name, rdTmp.getSearchValue()));
      if (byTBName){
        if (rrdd!=null)
        rrdd.findRavaDataAndReplace(tbName,rld);
      }else{
        if (rrdd!=null)
        rrdd.findRavaDataAndReplace(name,rld);
      }

      rdTmp=rld;
      rrddTmp.add(rld);
    }

    }
    ObjectDataCriteria odc=(ObjectDataCriteria)htODCsCache.get(realName);
    // An entry built under an older cache stamp is discarded and rebuilt.
    if (odc!=null && app.cache.cacheStamp!=odc.cacheStamp){
      odc=null;
    }

    // Non-type-dependent criteria are reused with the newly resolved field; type-dependent ones
    // are always rebuilt and re-cached.
    if (odc!=null && !sf.isTypeDependent()){ // type dependent fields -> don't use cached version
      odc.setSearchField(sf);
    }else{
      try{
        odc=new ObjectDataCriteria(this,sf,event, app, rdTmp, true,allStrings);
        odc.cacheStamp=app.cache.cacheStamp;
        htODCsCache.put(realName,odc);
      }catch (Exception e){e.printStackTrace();}
    }
    htODCs.put(sf.getUiName().toLowerCase(),odc);
    // Found values are applied without events; new fields are reset with defaults.
    if (presetValue){
      odc.setCriteriaSilent(rdTmp);
    }
    else
      odc.clear(true,true);
  }

  /**
   * The key must be the real name used when the criteria were cached.
   */
  public void removeFromCache(String name){
    htODCsCache.remove(name);
  }

  public void removeAll(){
    removeAll(true);
  }
  /**
   * Always empties each tab panel; with full set it also drops the panel list and all tabs, which
   * forces drawFields to create new ones.
   */
  public void removeAll(boolean full){
    if (panels!=null){
      for (int i=0; i<panels.size(); i++){
        JPanel rvp=(JPanel)panels.elementAt(i);
        rvp.removeAll();
      }
    }

    if (full){
      if (panels!=null){
        panels.clear();
      }
      panels=null;

      super.removeAll();
    }
  }

  protected boolean isPrimary(SearchField sf){
    return onlyCustom && sf.isPrimary();
  }
  /**
   * A non-custom field is shown only if the model holds an entry with its UI name; then it must
   * not be hidden, additional fields need drawAdditional, and virtual fields are left out in
   * change events.
   */
  protected boolean shouldShow(SearchField sf, boolean drawAdditional){
    RavaData rd=rrdd.findRavaData(sf.getUiName());
    if (!CustomSearchField.class.isAssignableFrom(sf.getClass()) && rd==null)
      return false;
    return !sf.isHidden() &&
      (!sf.isAdditional()||drawAdditional) &&
      (!sf.isVirtual()||!DMSConstants.isChangeEvent(event));
  }

  /**
   * A missing "custom" attribute counts as false.
   */
  protected boolean constainsCustom(RavaData rd){
    return DMSConstants.stringToBoolean(rd.getAttribute("custom"), false);
  }

  private boolean isPanelAnyCustomPanel(){
    if (rrdd==null)
      return false;
    Iterator panelEnum=rrdd.getRavaDataNames();
    while (panelEnum.hasNext()){
      String name=(String)panelEnum.next();
      RavaData rd=rrdd.get(name);
      if (constainsCustom(rd)){
        return true;
      }
    }
    return false;
  }

  /**
   * Walks the tabs in model order, creating panels and scroll panes when the list is null or
   * reusing them by position otherwise, and draws each tab's fields. A field already on screen,
   * for example drawn as a follower, is not drawn again. Custom fields left over at the end go
   * into the custom tab.
   */
  private void drawFields(Vector customs){
    Iterator panelEnum=rrdd.getRavaDataNames();
    RavaVerticalPanel jp=null;
    boolean createPanels=false;
    if (panels==null){
      panels=new Vector();
      createPanels=true;
    }
    // counter indexes panels so reused panels line up with the tabs in model order.
    int counter=-1;

    if (createPanels){
      jpCustom=null;
      jpCustomPrimary.removeAll();
    }
    htODCsOnScreen.clear();
    while (panelEnum.hasNext()){ // panels
      String name=(String)panelEnum.next();
      RavaData rd=rrdd.get(name);
      boolean hidden=!DMSConstants.getBoolean(rd.getAttribute("visible"), true);
      counter++;
      if (createPanels){ // create panel to hold fields
        jp=createPanel(app,wide,event);
        RavaScrollPane jsp=new RavaScrollPane(""+seq+":"+name,jp);
        jsp.handleSize(this);
        jsp.setOpaque(false);
        jsp.setName("SeaPan_"+name);
        addScroll(jsp);
        if (isDropTarget()){
          // Fields dropped on this pane are routed through a listener that knows the tab name,
          // with move as the allowed action.
          new DropTarget(jsp,java.awt.dnd.DnDConstants.ACTION_MOVE,new CriteriaDropTargetListener(this,name),true,(FlavorMap)null);
        }
        // Hidden tabs still get a panel here, keeping positions aligned with the model.
        panels.add(jp);
        boolean sel=DMSConstants.stringToBoolean(rd.getAttribute("visible"),true);
        if (constainsCustom(rd)){
          jpCustom=jp;

        }
        if (!hidden){
          if (getWrapPanel()){
            // Tab names starting with "unknown" get a blank title in the wrapper.
            add(name, RavaPanel.wrap(name.startsWith("unknown")?" ":name,jsp), sel);

          }else {
            add(name, jsp, sel);
          }
        }
        if (rpm!=null){
          jsp.addMouseListener(rpm.getPopupListener(name));
        }
      } else {
          jp=(RavaVerticalPanel)panels.elementAt(counter);
      }
      // draw custom fields in custom panel (tab)
      if (onlyCustom){
        for (int i=0; i<customs.size(); i++){
          String componentName=(String)customs.elementAt(i);
          drawComponent(jpCustom, componentName, false); // no additional
        }
      }
      // Only tab entries that are themselves models contain fields to draw.
      if (RavaRavaDataData.class.isAssignableFrom(rd.getClass())) { // contains models
        RavaRavaDataData rrddComponents=(RavaRavaDataData)rd;
        Iterator enumComponents=rrddComponents.getRavaDataNames();
        while (enumComponents.hasNext()){ // jp and rrddComponents used here
          String componentName=(String)enumComponents.next();
          if (htODCsOnScreen.get(componentName.toLowerCase())==null)
            drawComponent(jp, componentName, false); // no additional
        }
      }
    }
    if (jpCustom!=null){
      for (int i=0; i<customs.size(); i++){ // draw custom fields
        String name=(String)customs.elementAt(i);
        if (htODCsOnScreen.get(name.toLowerCase())==null)
          drawComponent(jpCustom, name, false); // no additional
      }
    }
    // Revalidation lets the layouts take in the added components.
    for (int i=0; panels!=null && i<panels.size(); i++){
      JPanel rvp=(JPanel)panels.elementAt(i);
      rvp.revalidate();
      rvp.repaint();
    }
  }

  /**
   * Wraps a fresh criteria panel in a BorderLayout container so it fills the available space.
   */
  private RavaPanel createPanelX(){
    RavaPanel rp=new RavaPanel();
    rp.setOpaque(false);
    rp.setLayout(new BorderLayout());
    rp.add(createPanel(app,wide,event), BorderLayout.CENTER);
    return rp;
  }
  /**
   * Width lock defaults to true; heightLock is set only when "CriteriaOverflow" is false. Narrow
   * layouts with event 1 use one column, so labels sit above editors; all others use two columns
   * with labels in column 0 and preferred heights respected.
   */
  public static RavaVerticalPanel createPanel(Application app,boolean wide,int event){
    RavaVerticalPanel jp=new RavaVerticalPanel();
    jp.setOpaque(false);
    jp.widthLock=DMSConstants.getBoolean(app.uif.getProperty("CriteriaWidthLock"), true);
    if (!DMSConstants.getBoolean(app.uif.getProperty("CriteriaOverflow"), true))
      jp.heightLock=true;
    RavaGridLayout rtl=null;
    if (!wide && event==1){
      rtl=new RavaGridLayout(1, 1, 5, 1);
      rtl.heightStretch=false;
      rtl.heightOverflow=false;
      rtl.heightOverflow=DMSConstants.getBoolean(app.uif.getProperty("CriteriaOverflow"), true);
    }else{
      rtl=new RavaGridLayout(2, 1, 5, 1);
      rtl.heightStretch=false;
      rtl.heightOverflow=false;
      rtl.respectComponentPreferredHeight=true;
      rtl.heightOverflow=DMSConstants.getBoolean(app.uif.getProperty("CriteriaOverflow"), true);
      rtl.labelCol=0;
    }
    jp.setLayout(rtl);
    return jp;
  }

  /**
   * Draw a single field on the panel.
   * @param jp panel to draw to
   * @param name name of SearchField to draw
   * @param drawAdditional if forced additional field, additional by default
   */
  private void drawComponent(JPanel jp, String name, boolean drawAdditional){
    ObjectDataCriteria odc=(ObjectDataCriteria)htODCs.get(name.toLowerCase());
    if (odc!=null){
      JComponent l=odc.getLabel();
      JComponent e=odc.getEditor();
      // Narrow layouts stack label and editor, so the spacing is adjusted to group each pair.
      if (!wide){
        l.setBorder(BorderFactory.createEmptyBorder(2,0,0,0)); // draw label closer to editor
        e.setBorder(BorderFactory.createEmptyBorder(0,12,0,0)); // draw editor with dent
      }
      if (shouldShow(odc.getSearchField(), drawAdditional)){
        l.setVisible(true);
        e.setVisible(true);
        // Primary fields go to the shared primary panel instead of the panel passed in.
        if (isPrimary(odc.getSearchField()))
          jp=jpCustomPrimary;

        jp.add(l);
        jp.add(e);
        htODCsOnScreen.put(name.toLowerCase(), odc);
        SearchField sf=odc.getSearchField();
        odc.getCriteria();
        // Followers are drawn right after their leader in the same panel with drawAdditional true,
        // so additional fields show there; recursion stops because fields already on screen are
        // skipped.
        SearchField[] sfa=sf.getFollowers();
        for (int i=0; sfa!=null && i<sfa.length; i++){
          SearchField sfTmp=sfa[i];
          if (sfTmp!=null){
            String uiName=sfTmp!=null?sfTmp.getUiName().toLowerCase():null;
            boolean drawn=uiName!=null&&htODCsOnScreen.get(uiName)!=null;
            if (!drawn){
              drawComponent(jp, uiName, true); // supply additional=true
            }
          }
        }
        if (sfa!=null && jpCustomPrimary!=null)
          jpCustomPrimary.revalidate();
      }
    }
  }

  /**
   * Position of sf in the enumeration order of htSearchFields, comparing by identity; -1 when
   * absent. That order follows the hash table, not the screen.
   */
  private int findIndex(SearchField sf){
    Enumeration keys=htSearchFields.keys();
    int i=0;
    while (keys.hasMoreElements()){
      String name=(String)keys.nextElement();
      if (sf==(SearchField)htSearchFields.get(name))
        return i;
      i++;
    }
    return -1;
  }

  private void findFollowers(){
  }


  /**
   * Chooses the value type from the search type, then from the link field names; every other case,
   * and a null field, gives a string value.
   */
  protected static RavaData getRavaData(SearchField sf, String realName){
    RavaData rd=null;
    if (sf!=null){
      int searchType=sf.getSearchType();
      if (searchType==5 || searchType==6 || searchType==7) {
        rd=new RavaListData(realName);
      }else if (searchType==61) {
        rd=new RavaTreeData(realName);
      }else if (searchType==1){
        rd=new RavaDateData(realName); // this what we do with dates: date data
      }else if (searchType==4){
        rd=new RavaBooleanData(realName); // 3 state boolean data
      }else if ("SeaCri_LinkTo".equalsIgnoreCase(sf.getUiName())) {
        rd=new RavaListData(realName);
      }else if ("SeaCri_LinkFrom".equalsIgnoreCase(sf.getUiName())) {
        rd=new RavaListData(realName);
      }else {
        rd=new RavaStringData(realName);
      }
    }else{
      log("Adding unknown format "+realName);
      rd=new RavaStringData(realName);
    }
    return rd;
  }

  /**
   * Moves, adds or removes a field and rebuilds. A trailing "=value" is cut from the name. With no
   * source tab, a new value is made from the field (loaded from the layer when not cached) and
   * inserted into the target at the position of location, or appended when that position is -1.
   * With a source but no target the field is removed; with a different target it is moved; dropped
   * on itself nothing happens; otherwise it is reordered within the target.
   */
  public void updateLocation(String name, String location){
    if (location!=null){
      location=location.toLowerCase();
    }
    // Only an "=" after the first character splits the name; "a=1" becomes "a", "=1" stays whole.
    int ind= name.indexOf("=");
    if (ind>0){
      name=name.substring(0,ind);
    }
    String realName=DMSConstants.getRealName(name,false);
    log("dropped: "+realName);
    RavaRavaDataData from=rrdd.findRavaRavaDataData(name);
    RavaRavaDataData to=rrdd.findRavaRavaDataData(location);
    if (from==null){
      log("can't find '"+name+"' from "+rrdd);
      from=rrdd.findRavaRavaDataData(realName);
    }
    if (from==null){
      if (to!=null) {
        int index=to.indexOf(location);
        ObjectDataCriteria odc=(ObjectDataCriteria)htODCsCache.get(realName.toLowerCase());
        SearchField sf=null;
        if (odc!=null){
          sf=odc.getSearchField();
        }
        if (sf==null){ // have to fetch field from layer
          sf=getSearchField(realName);
          if (odc!=null){
            odc.setSearchField(sf);
          }
          htSearchFieldsCache.put(realName, sf);
        }
        RavaData rd=getRavaData(sf, realName);
        log("adding '"+realName+"' to index "+index);
        if (index < 0)
          to.add(rd);
        else
          to.add(index, rd);
      }
    } else if (to==null){
      from.remove(realName);
    } else if (!to.contains(realName)) {
      int index=to.indexOf(location);
      log("adding '"+realName+"' to other index "+index);
      RavaData rd=from.remove(realName);
      if (index < 0)
        to.add(rd);
      else
        to.add(index, rd);
    } else if (realName.equals(location)){
    } else {
      int index=to.indexOf(location);
      if (index<0){
        log("no index for '"+location+"' in "+to);
      }
      log("adding '"+realName+"' to same index "+index);
      RavaData rd=to.remove(realName);
      if (index >= 0)
        to.add(index, rd);
      else
        to.add(rd);

    }

    reconstruct();
  }

  /**
   * Lowercase names of the fields on screen, in the hash table's order rather than display order.
   */
  public String[] getColumns(){
    String[] ret=new String[htODCsOnScreen.size()];
    Enumeration keys=htODCsOnScreen.keys();
    int i=0;
    while (keys.hasMoreElements()){
      String name=(String)keys.nextElement();
      ret[i]=name;
      i++;
    }
    return ret;
  }

  /**
   * Values in the same order as getColumns while the on-screen table is unchanged between the two
   * calls.
   */
  public Object[] getCriterias(){
    Object[] ret=new Object[htODCsOnScreen.size()];
    Enumeration keys=htODCsOnScreen.keys();
    int i=0;
    while (keys.hasMoreElements()){
      String name=(String)keys.nextElement();
      ObjectDataCriteria odc=(ObjectDataCriteria)htODCsOnScreen.get(name);
      if (odc!=null)
        ret[i]=odc.getCriteria();
      else {
        log("missing ObjectDataCriteria '"+name+"'");
      }
      i++;
    }
    return ret;
  }

  /**
   * Resets the cached criteria whose key names an entry of that tab, then rebuilds.
   */
  public void clear(String panelName){
    RavaRavaDataData rrddSub=rrdd.findRavaRavaDataData(panelName);
    Enumeration keys=htODCsCache.keys();
    while (keys.hasMoreElements()){
      String name=(String)keys.nextElement();
      if (rrddSub.get(name)!=null){
        ObjectDataCriteria odc=(ObjectDataCriteria)htODCsCache.get(name);
        odc.clear(true, true);
      }
    }
    reconstruct();
  }
  public void clear(){
    clear(true);
  }

  /**
   * Resets every cached criteria, including ones not currently on screen, before rebuilding.
   */
  public void clear(boolean useDefault){
    Enumeration keys=htODCsCache.keys();
    while (keys.hasMoreElements()){
      String name=(String)keys.nextElement();
      ObjectDataCriteria odc=(ObjectDataCriteria)htODCsCache.get(name);
      odc.clear(true, useDefault);
    }
    reconstruct();
  }

  /**
   * A null event changes nothing; otherwise the type string and path are taken from it and the
   * panel rebuilds so type-dependent fields reload.
   */
  public void typeChanged(TypeEvent te){
    if (te!=null) {
      typeString=te.getTypeString();
    }
    try{
      if (te!=null){
        typePath=te.getTypePath();
        reconstruct();
      }
    }catch (Exception e){e.printStackTrace();}
  }
  /**
   * Same as typeChanged but without rebuilding.
   */
  public void setType(TypeEvent te){
    if (te!=null){
      typeString=te.getTypeString();
    }
    try{
      if (te!=null){
        typePath=te.getTypePath();
      }
    }catch (Exception e){e.printStackTrace();}
  }
  public void typeChanged(String[] typePath){
    typeChanged(new TypeEvent(typePath, null));
  }

  public void setBookmarkName(String name){
    bookmarkName=name;
  }

  /**
   * Writes to standard output with a fixed prefix.
   */
  public static void log(String s){
    System.out.println("[ObjectDataPanel] "+s);
  }

  public void setSearchControllerTool(SearchControllerTool sct){
    this.sct=sct;
  }

  public String getType(){
    return typeString;
  }

  /**
   * Removes the tab from the model and rebuilds; every remaining tab is then marked visible.
   */
  public void removeTab(String name){
    RavaData rd=null;
    if (rrdd!=null){
      rd=rrdd.remove(name);
    }
    log("removing: '"+name+"'="+rd);
    setBookmark(rrdd);
    updateVisiblePanels();
  }

  /** Returns the panel holding primary custom criteria.
   */
  public JComponent getPrimaryCustomPanel(){
    return jpCustomPrimary;
  }

  /**
   * Rebuilds only; the tables are emptied by clearCache(boolean).
   */
  public void clearCache(){
    reconstruct();
  }
  /**
   * Empties all field and criteria tables so the next rebuild loads everything from the layer
   * again.
   */
  public void clearCache(boolean reconstruct){
    htSearchFields.clear();
    htSearchFieldsCache.clear();
    htODCs.clear();
    htODCsOnScreen.clear();
    htODCsCache.clear();
    if (reconstruct)
      reconstruct();
  }

  public String getPanelSizes(){
    return getPreferredSizes();
  }
  public void setPreferredSizes(String s){
    super.setPreferredSizes(s);
  }

  /**
   * Opens a separate 360 by 360 frame holding a WormPanel, with the panel's key listener attached
   * to the frame.
   */
  public void wormBox() throws Exception{
    final JFrame worm=new JFrame();
    worm.getContentPane().setLayout(new BorderLayout());
    WormPanel wp=new WormPanel(worm);
    KeyListener kl=wp.getKeyListener();
    worm.addKeyListener(kl);
    worm.getContentPane().add(wp);
    worm.setVisible(true);
    worm.pack();
    worm.setSize(360,360);
  }

  /**
   * Check item for the sort-mode toggle; choosing it flips allStrings, stores the property and
   * rebuilds, like the popup action.
   */
  private class SearchFromMenuItem extends RavaCheckBoxMenuItem{
    public SearchFromMenuItem(String label, boolean state){
      super(label, state);
      addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent e){
          allStrings=!allStrings;
          app.uif.setProperty("free_search_from_list",  ""+allStrings);
          reconstruct();
        }
      });
    }
  }

  /**
   * Disposes the cached criteria, then empties the tables without rebuilding.
   */
  public void disposeNow(){
    htODCsCache.disposeNow();
    clearCache(false);
  }

  public RavaRavaDataData getRRDDModel(){
    return rrdd;
  }

  public boolean isAnd(){
    return true;
  }
  public boolean isDropTarget(){
    return isDropTarget;
  }

  /**
   * Returning false adds scroll panes as tabs without the titled wrapper.
   */
  public boolean getWrapPanel(){
    return true;
  }

  /**
   * Widest label component among the direct children of the custom and primary panels; 0 when
   * neither has labels.
   */
  public int getMaxLabelWidth() throws Exception{
		int max=0;
		for (int x=0; jpCustom!=null && x<jpCustom.getComponentCount(); x++){
			if (ObjectDataCriteria.MyEnablePanel.class.isAssignableFrom(jpCustom.getComponent(x).getClass()) && ((ObjectDataCriteria.MyEnablePanel)jpCustom.getComponent(x)).isLabel){
        int size=(jpCustom.getComponent(x))!=null?(jpCustom.getComponent(x).getWidth()):0;
        max=size>max?size:max;
      }
    }
    for (int x=0; jpCustomPrimary!=null && x<jpCustomPrimary.getComponentCount(); x++){
      if (ObjectDataCriteria.MyEnablePanel.class.isAssignableFrom(jpCustomPrimary.getComponent(x).getClass()) && ((ObjectDataCriteria.MyEnablePanel)jpCustomPrimary.getComponent(x)).isLabel){
        int size=(jpCustomPrimary.getComponent(x))!=null?(jpCustomPrimary.getComponent(x).getWidth()):0;
        max=size>max?size:max;
      }
    }
		return max;
	}

	public void resizeLabelColumn(int width) throws Exception{
		if (jpCustom!=null)
			resizeLabelColumn(width, jpCustom);
    if (jpCustomPrimary!=null)
      resizeLabelColumn(width, jpCustomPrimary);
	}

	/**
	 * Sets the width of each label's preferred size and size, keeping its height, and descends
	 * into nested non-empty JPanels so labels inside wrappers are reached too.
	 */
	public static void resizeLabelColumn(int width, JPanel panel) throws Exception{

		for (int x=0; x<panel.getComponentCount(); x++){
			if (ObjectDataCriteria.MyEnablePanel.class.isAssignableFrom(panel.getComponent(x).getClass()) && ((ObjectDataCriteria.MyEnablePanel)panel.getComponent(x)).isLabel){
				Dimension d=panel.getComponent(x).getPreferredSize();
				d.width=width;
				panel.getComponent(x).setSize(d);
				panel.getComponent(x).setPreferredSize(d);
			}else {
				Component c=panel.getComponent(x);
				if (c!=null && JPanel.class.isAssignableFrom(c.getClass()) && ((JPanel)c).getComponentCount()>0)
					resizeLabelColumn(width, (JPanel)c);
			}
		}
	}

}
