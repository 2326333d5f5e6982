/*
 * Adds document relations to a tree-table relation view and builds the menu data for choosing what
 * to add. Subclasses supply the tree model, child insertion, lock checks and whether the relation
 * class may be chosen. addRelations prepares each item's link copy, checks for duplicates and then
 * calls addRelation. addRelation resolves the link class from a cached LinkType list for the pair
 * of class keys, asking the user when more than one fits. It then gives the link a temporary
 * negative DocKey and hands the child to addChild. The static SEQUENCE counter and applyForAllB
 * flag are shared by every instance, and CacheProvider registers the loaders for the three cache
 * groups read here.
 */
package com.sytaza.app.dms.layers.layer5.gui.components;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.AuricException;
import com.sytaza.app.dms.layers.interlayer.ClassData;
import com.sytaza.app.dms.layers.interlayer.ConversionDestination;
import com.sytaza.app.dms.layers.interlayer.ConversionParameters;
import com.sytaza.app.dms.layers.interlayer.ConversionSource;
import com.sytaza.app.dms.layers.interlayer.LinkType;
import com.sytaza.app.dms.layers.interlayer.SearchField;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.control.components.AllowedDataProvider;
import com.sytaza.app.dms.layers.layer5.control.components.LinkTypesProvider;
import com.sytaza.app.dms.layers.layer5.control.components.TypeKeyForClassProvider;
import com.sytaza.app.dms.layers.layer5.control.search.SearchAdapter;
import com.sytaza.app.dms.layers.layer5.control.treetable.RelationPanelTreeTableWrapper;
import com.sytaza.app.dms.layers.layer5.control.treetable.TreeTableMediator;
import com.sytaza.app.dms.layers.layer5.control.treetable.TreeTableWrapper;
import com.sytaza.app.dms.layers.layer5.gui.messages.SwingMessagesFactory;
import com.sytaza.app.dms.layers.layer5.gui.search.RavaDocumentTreeTable2.RavaRavaDataDataTreeTableModel;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.RFException;
import com.sytaza.util.RavaBooleanData;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.gui.RavaDataRenderer;
import com.sytaza.util.language.Messages;
import com.sytaza.util.text.StringList;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import solrivex.util.ArrayTools;
import solrivex.util.Log;

public abstract class RelationHandlerPanel {
    public static final String ALLOWED_DATA_CACHE_GROUP = "RelationHandler_AllowedData";
    public static final String TYPE_CLASS_CACHE_GROUP = "RelationHandler_TypeClass";
    public static final String LINK_TYPE_CACHE_GROUP = "RelationHandler_LinkType";

    /**
     * Source of temporary DocKeys for newly added links. It counts down from -10000000, so the
     * first link gets -10000000 and the next -10000001, which keeps them clear of positive
     * database keys.
     */
    private static int SEQUENCE = -10000000;
    private final Application app;
    /**
     * Gives access to the tree model, table, mediator, glass pane and message controller used by
     * every operation below.
     */
    private TreeTableWrapper wrapper;

    /**
     * Called at the end of addRelation, after the child's link object has been fully built and the
     * child marked as added.
     */
    public abstract void addChild(RavaRavaDataData parent, RavaRavaDataData child) throws Exception;

    public abstract RavaRavaDataDataTreeTableModel getModel();

    public abstract void addToAdded(RavaRavaDataData link);

    /**
     * addRelation calls this with message set to true when the chosen link class requires the
     * parent to be locked; a false result aborts the add.
     */
    public abstract boolean checkLock(RavaRavaDataData rrdd, boolean message);

    /**
     * When this returns true, removeUnwantedLinkClasses keeps every link type, and addRelations
     * drops the class fields from copied links so the type is resolved again.
     */
    public abstract boolean selectRelationClass();

    public RelationHandlerPanel(Application app, TreeTableWrapper wrapper) {
        this.app = app;
        this.wrapper = wrapper;
    }

    /**
     * Resolves the link class between parent and child, builds or reuses the child's link object
     * and inserts the child. The "classkey_cache" attribute of applyForAll carries the chosen link
     * class key from one call to the next within a batch. It is cleared before each item unless
     * the apply-for-all box is ticked.
     */
    public void addRelation(RavaRavaDataData parent, RavaRavaDataData child, RavaBooleanData applyForAll, ClassData cd)
            throws Exception, AuricException {
        // The editing permission is only checked when the wrapper is a
        // RelationPanelTreeTableWrapper; other wrappers always pass.
        if(RelationPanelTreeTableWrapper.class.isAssignableFrom(wrapper.getClass())) {
            if (!((RelationPanelTreeTableWrapper) wrapper).isLinkEditingAllowed()) {
                return;
            }
        }
        int classKeyFrom = -1;

        if (cd != null) {
            classKeyFrom = cd.getKey();
        }
        // A missing ClassData or one with a key of zero or below falls back to the parent row's
        // own "classkey" value.
        if (classKeyFrom <= 0) {
            classKeyFrom = Integer.parseInt(parent.fuzzyGet("classkey").getSearchValue());
        }

        RavaData rd = child.fuzzyGet("SeaCri_ClassKey");
        String sClassKey = rd.getSearchValue();
        int classKeyTo = Integer.parseInt(sClassKey);

        RavaData rdClassName = child.getLinkData("classname");
        String classNameTo = null;
        if (rdClassName != null) {
            classNameTo = rdClassName.getSearchValue();
        }
        // Fails with error 44012 only when both are unusable: a negative class key and no class
        // name in the child's link.
        if (classKeyTo < 0 && classNameTo == null) {
            throw new AuricException(44012,
                    new Exception("can't find classkey or classname"));
        }

        // The cache key is the pair of class keys joined by a comma; for example, from-class 12
        // and to-class 34 look up "12,34". A null or empty result leads to error 60102 at the end
        // of this method.
        LinkType[] plt = (LinkType[]) app.cache.get(LINK_TYPE_CACHE_GROUP, classKeyFrom + "," + classKeyTo);
        if (plt != null && plt.length != 0) {
            int linkClassKey = -1;
            String linkClassName = "";
            boolean linkTypeMatch = true;

            // ClassKey is read only when SeaCri_ClassKey gave nothing. For the name it is the
            // other way round: ClassName, when present, overrides SeaCri_ClassName.
            if (child.getLinkData("SeaCri_ClassKey") != null) {
                linkClassKey = Integer.parseInt(child.fuzzyGetLinkData("SeaCri_ClassKey").getSearchValue());
            }

            if (linkClassKey == -1 && child.getLinkData("ClassKey") != null) {
                linkClassKey = Integer.parseInt(child.fuzzyGetLinkData("ClassKey").getSearchValue());
            }

            if (child.getLinkData("SeaCri_ClassName") != null) {
                linkClassName = child.fuzzyGetLinkData("SeaCri_ClassName").getSearchValue();
            }

            if (child.getLinkData("ClassName") != null) {
                linkClassName = child.fuzzyGetLinkData("ClassName").getSearchValue();
            }

            // A folder parent with a single possible link type takes key -1001, which askLinkType
            // shows as the folder label. That key skips type matching, the DocDescr and typekey
            // defaults and setDefaultValues.
            if (cd != null && cd.getFolder() && plt.length == 1) {
                linkClassKey = -1001;
            }

            log("Class key from link object " + linkClassKey);
            log("Class name from link object " + linkClassName);

            if (linkClassKey != -1001) {
                log("Looking for key: " + linkClassKey + " or name " + classNameTo + " or link class name " + linkClassName);
                plt = removeUnwantedLinkClasses(plt);
                // With several candidates, a type is taken from the first entry whose name equals
                // the child's class name or link class name, or whose key equals the link class
                // key. The user is asked only when no entry matches and no earlier choice survives
                // in "classkey_cache".
                if (plt.length > 1) //must ask type
                {
                    if (applyForAll != null && !applyForAll.getValue()) {
                        log("Set link type to null");
                        applyForAll.setAttribute("classkey_cache", null);
                    }

                    for (int x = 0; x < plt.length; x++) {
                        if (plt[x].getName().equals(classNameTo) || plt[x].getKey() == linkClassKey || plt[x].getName().equals(linkClassName)) {
                            applyForAll.setAttribute("classkey_cache",
                                    "" + plt[x].getCD().getKey());
                            log("Found " + applyForAll.getAttribute("classkey_cache"));
                            break;
                        } else {
                            log("No match with key:" + plt[x].getKey() + " or name " + plt[x].getName());
                        }
                    }

                    if (applyForAll.getAttribute("classkey_cache") == null) {
                        LinkType selected = askLinkType(plt, applyForAll);
                        if (selected != null) {
                            applyForAll.setAttribute("classkey_cache",
                                    "" + selected.getCD().getKey());
                        }
                    }

                    if (applyForAll.getAttribute("classkey_cache") == null) {
                        throw new Exception("Can't find link type");
                    } else {
                        // The chosen class's ClassData decides whether the parent must be locked
                        // before the link can be added.
                        ClassData cdTemp = (ClassData) app.cache.get(Application.CLASS_DATA_CACHE, Integer.parseInt(applyForAll.getAttribute("classkey_cache")));
                        if (cdTemp != null && cdTemp.getLockParent() && !checkLock(parent, true)) {
                            throw new Exception("Parent not locked");
                        }
                        linkClassKey = cdTemp.getKey();
                    }
                } else {
                    // With one candidate the type is always used. A mismatch only sets
                    // linkTypeMatch to false, which forces a fresh link below so attributes from a
                    // different link class are not carried over.
                    log("Only one possible link type key:" + plt[0].getKey() + ", name " + plt[0].getName());
                    if (plt[0].getName().equals(classNameTo) || plt[0].getKey() == linkClassKey || plt[0].getName().equals(linkClassName)) {
                        log("Link type MATCHED. Attributes can be preserved");
                    } else {
                        log("Link type does not match. Needs to get rid of relation attributes");
                        linkTypeMatch = false;
                    }
                    applyForAll.setAttribute("classkey_cache",
                            "" + plt[0].getCD().getKey());
                    ClassData cdTemp = (ClassData) app.cache.get(Application.CLASS_DATA_CACHE, Integer.parseInt(applyForAll.getAttribute("classkey_cache")));
                    if (cdTemp != null && cdTemp.getLockParent() && !checkLock(parent, true)) {
                        throw new Exception("Parent not locked");
                    }
                    linkClassKey = plt[0].getKey();
                }
            }

            //adding
            boolean copyLinkWithValues = true;
            if (app != null && app.uif != null) {
                log("COPY_LINK_WITH_VALUES " + app.uif.getProperty("COPY_LINK_WITH_VALUES", "true"));
                // Boolean.valueOf yields true only for "true" in any case; any other property
                // value disables copying the existing link's values.
                copyLinkWithValues = Boolean.valueOf(app.uif.getProperty("COPY_LINK_WITH_VALUES", "true"));

            }

            // A new link is built when the child has none, when the resolved type differs from the
            // one the link came with, or when copying values is disabled. It starts with the class
            // key and the class's default attribute values.
            if (child.getLink() == null || !linkTypeMatch || !copyLinkWithValues) {
                log("Creating new link object and setting attributes to default values");
                RavaRavaDataData rrddLink = new RavaRavaDataData();
                child.setLink(rrddLink);

                if (rrddLink.get("ClassKey") == null)
                    rrddLink.add(new RavaIntegerData("ClassKey", "" + linkClassKey));
                setDefaultValues(rrddLink, linkClassKey);
            }

            // Identity fields are removed so that the link is saved as a new object and does not
            // point to the one it was copied from.
            child.getLink().remove("seacri_dockey");
            child.getLink().remove("dockey");

            child.getLink().remove("seacri_islinkto");
            child.getLink().remove("islinkto");

            int seq;
            // The decrement is synchronized on the class because SEQUENCE is static and shared by
            // every panel.
            synchronized (RelationHandlerPanel.class) {
                seq = SEQUENCE--;
            }
            child.getLink().add(new RavaIntegerData("DocKey", seq));

            child.getLink().setAttribute("no_filters", "true");

            // For non-folder links, a description and the class's type key are added only if the
            // link has neither the plain nor the SeaCri_ form of the field.
            if (linkClassKey != -1001 && child.getLinkData("DocDescr") == null && child.getLinkData("SeaCri_DocDescr") == null) {
                child.getLink().add(new RavaStringData("DocDescr", "Autogenerated Description"));
            }

            if (linkClassKey != -1001 && child.getLinkData("typekey") == null && child.getLinkData("seacri_typekey") == null) {
                Integer typeKeyForClass = (Integer) app.cache.get(TYPE_CLASS_CACHE_GROUP, new Integer(linkClassKey));
                int typeKey = typeKeyForClass;
                child.getLink().add(new RavaIntegerData("typekey", typeKey));
            }

            if (child.getLinkData("classkey") == null && child.getLinkData("seacri_classkey") == null) {
                child.getLink().add(new RavaIntegerData("classkey", linkClassKey));
            }

            // Attributes from the child's previous context are cleared, and "added" marks it as a
            // newly added row.
            child.remove("seacri_changeddate");

            child.clearAttributes();
            child.setAttribute("added", "true");

            addChild(parent, child);
            // searchDone refreshes the model after the insert. A cell editor still active on the
            // table is stopped so it does not write into the changed rows.
            wrapper.getTreeTableModel().searchDone();
            if (wrapper.getTableComponent().isEditing()) {
                wrapper.getTableComponent().getCellEditor().stopCellEditing();
            }
        } else {
            // Reached when no link type exists between the two classes; the message names the
            // child as "DocID.DocRev - DocDescr".
            String s = child.fuzzyGet("DocID") + "." + child.fuzzyGet("DocRev") + " - " + child.fuzzyGet("DocDescr");

            throw new AuricException(60102, new String[]{s});
        }
    }

    /**
     * Filters link types using the comma-separated "link_class_to_ignore" parameter, compared by
     * name ignoring case. For example, the value "A,B" applied to types A, B and C leaves only C.
     * Entries are not trimmed, so spaces around commas become part of the names. A single-entry
     * array is returned unchanged.
     */
    private LinkType[] removeUnwantedLinkClasses(LinkType[] plt) {
        String s = app.uif.getParameter("link_class_to_ignore");
        System.out.println("remove unwanted " + s);
        if (s == null || s.length() < 1 || selectRelationClass()) {
            System.out.println("return all");
            return plt;
        }
        String[] linkClassesToIgnore = s.split(",");

        if (plt != null && plt.length != 1) {
            if (linkClassesToIgnore != null && linkClassesToIgnore.length >= 1) {
                ArrayList<LinkType> al = new ArrayList<LinkType>();
                for (int x = 0; x < plt.length; x++) {
                    System.out.println("add " + plt[x]);
                    al.add(plt[x]);
                }

                for (int x = 0; x < linkClassesToIgnore.length; x++) {
                    Iterator<LinkType> iter = al.iterator();
                    while (iter.hasNext()) {
                        if (iter.next().getName().equalsIgnoreCase(linkClassesToIgnore[x])) {
                            iter.remove();
                        }
                    }
                }
                System.out.println("return al " + al);
                return al.toArray(new LinkType[al.size()]);
            }
            return plt;
        }
        return plt;

    }

    /**
     * Shows a required choice list of the candidate type names together with the applyForAll
     * checkbox. The user's tick is therefore written into the same object that addRelation keeps
     * for the rest of the batch.
     */
    private LinkType askLinkType(LinkType[] plt, RavaBooleanData applyForAll) throws Exception {
        RavaStringData rsd = new RavaStringData("DocDat_MsgSelectLinkType");
        String[] sa = new String[plt.length];
        for (int x = 0; x < plt.length; x++) {
            if (plt[x].getKey() == -1001)
                sa[x] = Messages.get("GuiLbl_Folder");
            else
                sa[x] = plt[x].getName();
        }
        rsd.setAttributeList("all_values", sa);
        rsd.setAttribute("required", "true");

        RavaRavaDataData rrdd = new RavaRavaDataData("DocDat_MsgAmbiguousLinkType");
        rrdd.add(rsd);
        rrdd.add(applyForAll);

        // The glass pane blocks the UI while the question is open. The finally block hides it in
        // every case, including when showQuestion throws and null is returned.
        try {
            System.out.println("Activate");
            wrapper.toggleGlassPane(true);
            System.out.println("ask question");
            wrapper.getMessagesController().showQuestion(rrdd);
        } catch (Exception e) {
            e.printStackTrace();
            wrapper.toggleGlassPane(false);
            return null;
        } finally {
            wrapper.toggleGlassPane(false);
        }

        // The answer is matched back to a candidate by name, ignoring case, with the folder label
        // mapping to the -1001 entry. An answer matching nothing returns null, and addRelation
        // then fails with "Can't find link type".
        String className = rsd.getSearchValue();
        for (int x = 0; x < plt.length; x++) {

            if (plt[x].getKey() == -1001 && className.equalsIgnoreCase(Messages.get("GuiLbl_Folder"))) {
                return plt[x];
            }
            if (className.equalsIgnoreCase(plt[x].getName())) {
                return plt[x];
            }
        }
        return null;
    }

    /**
     * Adds a default value for each data name allowed by the class's type that the link does not
     * already contain. The type key comes from the class-to-type cache and the names from the
     * allowed-data cache. Names without a renderer mapping, or whose default converts to null, are
     * skipped.
     */
    private void setDefaultValues(RavaRavaDataData link, int classkey) throws Exception {
        if (classkey == -1001)
            return;

        Integer typeKey = (Integer) app.cache.get(TYPE_CLASS_CACHE_GROUP, new Integer(classkey));
        if (typeKey == null) {
            log("Unable to get typekey for class " + classkey);
            return;
        }

        String[] dataNames = (String[]) app.cache.get(ALLOWED_DATA_CACHE_GROUP, typeKey);
        for (int x = 0; dataNames != null && x < dataNames.length; x++) {
            if (!link.contains(dataNames[x])) {
                RavaDataRenderer.Mapping m = RavaDataRenderer.getMapping(dataNames[x]);
                if (m != null) {
                    SearchField sf = (SearchField) m.getConfig();
                    RavaData rd = RavaData.objectToRavaData(sf.getNewDefault(),
                            sf.getUiName());
                    if (rd != null) {
                        link.add(rd);
                        log("Added to link " + rd.dumpAllToString());
                    }
                }
            } else
                log("Link already contains value for " + dataNames[x]);
        }
    }

    /**
     * Builds a replace menu from documents found by a stylesheet-driven search. It needs exactly
     * one selected row and an "xsl" attribute on rd, and returns null otherwise. The selected
     * document is converted with that stylesheet into search criteria. Each hit becomes an item
     * labelled "docid.docrev docdescr" that carries its dockey and the replace action.
     */
    public RavaRavaDataData getSearchSelect(RavaData rd) throws Exception {
        RavaRavaDataData[] rrdd = wrapper.getTreeTableMediator().getSelectedRRDDs();
        String tmp = rd.getAttribute("xsl");

        if (rrdd != null && rrdd.length == 1 && tmp != null) {
            RavaRavaDataData ret = new RavaRavaDataData(tmp);
            ConversionSource cs = ConversionSource.getDataBaseInstance(Integer.parseInt(rrdd[0].fuzzyGet("dockey").getSearchValue()));

            ConversionParameters cp = new ConversionParameters(ConversionParameters.AURIC_DATA);
            cp.setStyleSheetName(tmp);
            cp.setFillLinks(false);

            LocalLayer5 layer = app.layer;

            // The conversion runs on the database copy of the selected document, without filling
            // links, and its result is read as a RavaRavaDataData holding the criteria.
            ConversionDestination convDest = LocalLayer5.layer4.getDocumentModule().convert(app.session, cs, cp);

            RavaRavaDataData rrddCriteria = (RavaRavaDataData) convDest.getData();
            // getSearchCriteria returns two parallel arrays, which are passed as the first and
            // second criteria arrays of the search object.
            String[][] saa = rrddCriteria.getSearchCriteria();
            RavaRavaDataData rrrddd = new RavaRavaDataData("nimi", saa[0], saa[1]);

            // Only these four columns are requested, which is all the menu labels and actions
            // need.
            RavaRavaDataData headers = new RavaRavaDataData("Headers");
            headers.add(new RavaStringData("docid", ""));
            headers.add(new RavaStringData("dockey", ""));
            headers.add(new RavaStringData("docdescr", ""));
            headers.add(new RavaStringData("docrev", ""));

            Enumeration enume = SearchAdapter.search(app, rrrddd, headers, 1, true);
            while (enume.hasMoreElements()) {
                RavaRavaDataData data4 = (RavaRavaDataData) enume.nextElement();
                RavaStringData menuItem = new RavaStringData(data4.get("docid") + "." + data4.get("docrev") + " " + data4.get("docdescr"), "" + (RavaIntegerData) data4.get("dockey"));
                menuItem.setAttribute("dockey", "" + data4.get("dockey"));
                menuItem.setAttribute("ActionString", "GuiAction_ReplaceSelectedRelations");
                ret.add(menuItem);
            }
            return ret;
        }
        return null;
    }

    /**
     * Turns clipboard text into menu items. Rows are split on line feeds, columns on tabs, and the
     * trimmed first column of each row is used as the document ID. An "add all" item comes first
     * whenever there is at least one row.
     */
    public RavaRavaDataData getAddFromClipboardRRDD() throws Exception {
        RavaRavaDataData addFromClipboard = new RavaRavaDataData("GuiLbl_AddFromClipboard");
        Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this);
        if (t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
            String[] rows = StringList.stringToArray("" + t.getTransferData(DataFlavor.stringFlavor), (char) 0x0A);

            RavaStringData all = new RavaStringData("GuiLbl_AddAll");
            all.setAttribute("ActionString", "Rib_AddFromClipboard");
            all.setAttribute("AddAll", "");

            // The array is indexed by row number, so a row with an empty first column leaves a
            // null entry in the ID list of the "add all" item.
            String[] sa = new String[rows.length];
            if (rows != null && rows.length > 0) {
                addFromClipboard.add(all);
            }
            for (int x = 0; x < rows.length; x++) {
                String[] cols = StringList.stringToArray(rows[x], (char) 0x09);
                if (cols != null && cols.length > 0 && cols[0] != null && cols[0].length() > 0) {

                    String s = cols[0];
                    s = s.trim();
                    final String id = s;
                    // Labels over 19 characters are cut to 17 plus "...". For example, a
                    // 20-character ID becomes 17 characters followed by "...", while the full
                    // text is kept as the ID.
                    if (s.length() > 19) {
                        s = s.substring(0, 17) + "...";
                    }

                    final String finalS = s;
                    sa[x] = id;
                    RavaStringData rsd = new RavaStringData(finalS,
                            id);
                    rsd.setAttribute("ActionString", "Rib_AddFromClipboard");
                    rsd.setAttributeList("ID", new String[]{id});
                    addFromClipboard.add(rsd);
                }
            }
            all.setAttributeList("ID", sa);
        }
        return addFromClipboard;
    }

    /**
     * Lists the selected rows of every other open display as menu groups named after the
     * workspace. Workspaces whose names start with "workspace_" in any case are skipped, as are
     * those with nothing selected.
     */
    public RavaRavaDataData getAddFromOtherDisplaysRRDD() {
        RavaRavaDataData ret = new RavaRavaDataData("GuiLbl_AddFromOtherDisplays");
        String[] names = app.mainFrame.getWorkspaceNames();
        for (int z = 0; z < names.length; z++) {
            String wsName = names[z];
            if (wsName == null || ("" + wsName.toString().toLowerCase()).startsWith("workspace_")) {
                continue;
            }
            log("Add from ws " + wsName);
            RavaRavaDataData[] rrdds = app.mainFrame.getWorkSpace(wsName).getSelectedRRDDs();
            TreeTableMediator mediator = app.mainFrame.getWorkSpace(wsName).getTreeTableMediator();

            if (rrdds != null && rrdds.length > 0) {
                RavaRavaDataData rsTemp = new RavaRavaDataData("" + wsName);
                rsTemp.setAttribute("class_name", "OtherDisplay");

                // Each item is labelled "DocID.DocRev" and valued with the DocKey. It carries the
                // source class name, row name and that workspace's mediator so the action can read
                // the original row.
                for (int x = 0; x < rrdds.length; x++) {
                    RavaRavaDataData data = rrdds[x];
                    String s = data.get("SeaCri_DocID") + "." + data.get("SeaCri_DocRev");
                    int value = RavaIntegerData.getInt(data.get("SeaCri_DocKey"));
                    RavaStringData rid = new RavaStringData(s, "" + value);
                    rid.setAttribute("ActionString", "Rib_AddFromSelected");
                    //other workspace information
                    rid.setAttribute("class_name", "" + data.get("SeaCri_ClassName"));
                    rid.setAttribute("row_name", "" + data.getName());
                    rid.setObjectAttribute("mediator", mediator);
                    rsTemp.add(rid);
                }
                ret.add(rsTemp);
            }
        }
        return ret;
    }

    /**
     * Replaces each selected relation with the document the search returns first for the same
     * docid. Rows are grouped by their "parent_name" attribute so each group is re-added under its
     * own parent row. The old link's values are carried over to the new relation.
     */
    public void replaceSelectedWithLatestRevision(ClassData cd) throws Exception {
        RavaRavaDataData[] selectedRows = wrapper.getTreeTableMediator().getSelectedRRDDs(false);
        HashMap<String, RavaRavaDataData[]> parentSelection = new HashMap<String, RavaRavaDataData[]>();

        //separate original selection to parent rrdd and rrdd array pairs
        for (RavaRavaDataData selectedRow : selectedRows) {
            // The default is null, so rows without a parent name share one group, and the null key
            // is then looked up as a row name.
            String s = selectedRow.getAttribute("parent_name", null);
            if (parentSelection.containsKey(s)) {
                parentSelection.put(s, ArrayTools.addLastAny(parentSelection.get(s), selectedRow));
                System.out.println("size " + parentSelection.get(s).length);
            } else {
                parentSelection.put(s, new RavaRavaDataData[]{selectedRow});
                System.out.println("size " + parentSelection.get(s).length);
            }
        }

        Iterator<String> parentNames = parentSelection.keySet().iterator();
        while (parentNames.hasNext()) {
            String s = parentNames.next();
            RavaRavaDataData[] children = parentSelection.get(s);
            RavaRavaDataData parent = wrapper.getTreeTableModel().getRowByName(s);
            System.out.println("Child from parent " + s + " " + children.length);

            for (RavaRavaDataData rrdd : children) {
                String id = rrdd.fuzzyGet("docid") + "";
                RavaRavaDataData[] keys = RRDDSetter.searchObject(app, id, true, null, wrapper.getTreeTableMediator().getHeadersForSearch());
                if (keys != null && keys[0] != null) {
                    int dbKey = Integer.parseInt(keys[0].fuzzyGet("dockey").getSearchValue());
                    int uiKey = Integer.parseInt(rrdd.fuzzyGet("dockey").getSearchValue());
                    // When the first search result has the same dockey as the displayed row, that
                    // row is left as it is.
                    if (dbKey == uiKey) {//Compare by dockey
                        continue; // no action for displaying identical object
                    }
                    wrapper.getTreeTableMediator().deleteRow(rrdd);
                    // The old link is copied onto the search result without its key, ID and
                    // revision, so it is saved as a new link to the newer document.
                    keys[0].setLink(rrdd.getLink().copy());
                    keys[0].getLink().remove("seacri_dockey");
                    keys[0].getLink().remove("seacri_docid");
                    keys[0].getLink().remove("seacri_docrev");
                    keys[0].getLink().remove("dockey");
                    keys[0].getLink().remove("docid");
                    keys[0].getLink().remove("docrev");
                }

                // ignoreSameId is true here because the document is expected to be in the view
                // already under its older revision. The view is sorted again after each replaced
                // child.
                addRelations(parent, keys, false, true, cd);
                wrapper.getTreeTableMediator().sort();
            }
        }

    }

    /**
     * Adds each document in rrdd under the parent through addRelation. A single applyForAll object
     * is shared across the batch so a link type chosen with "apply for all" is reused for the
     * later items. A failing item is reported, or printed for non-RFException errors, and the loop
     * moves on to the next one.
     */
    public void addRelations(RavaRavaDataData parent, RavaRavaDataData[] rrdd, boolean ignoreLinks, boolean ignoreSameId, ClassData cd) throws Exception {
        if (wrapper.isLinkEditingAllowed() == false)
            return;

        if (rrdd == null || rrdd.length == 0) {
            log("No data to add");
            return;
        }

        log("ignoreLinks: " + ignoreLinks + " , ignoreSameId: " + ignoreSameId);

        RavaBooleanData applyForAll = new RavaBooleanData("GuiLbl_ApplyForAll", false);

        for (RavaRavaDataData data : rrdd) {
            // The duplicate question is skipped when ignoreSameId is true. Otherwise cd must be
            // non-null, because its folder flag decides whether a duplicate is refused outright.
            if (ignoreSameId ||
                    confirmDuplicate(data.get("seacri_docid").getSearchValue(), cd.getFolder())) {
                // With ignoreLinks false, the existing link is copied under the name "Link_copy"
                // so the source row's link object is not changed. With ignoreLinks true, any link
                // is dropped and addRelation builds a fresh one.
                if (ignoreLinks == false && data.getLink() != null) {
                    RavaRavaDataData linkCopy = new RavaRavaDataData("Link_copy", data.getLink());
                    boolean selectClass = selectRelationClass();
                    if (selectClass == false) {
                        fillMissingCustoms(linkCopy);
                    }

                    // The link's own key, ID and revision are removed so the copy is saved as a
                    // new link rather than replacing the source one.
                    linkCopy.remove("seacri_dockey");
                    linkCopy.remove("seacri_docid");
                    linkCopy.remove("seacri_docrev");

                    linkCopy.remove("dockey");
                    linkCopy.remove("docid");
                    linkCopy.remove("docrev");

                    // When the relation class is selectable, class fields are dropped so the type
                    // is resolved again. Otherwise the link's current custom values were fetched above.
                    if (selectClass == true) {
                        linkCopy.remove("seacri_classname");
                        linkCopy.remove("seacri_classkey");
                        linkCopy.remove("classname");
                        linkCopy.remove("classkey");
                    }
                    data.setLink(linkCopy);
                } else if (data.getLink() != null) {
                    data.setLink(null);
                }

                try {
                    log("Go to add with apply for all " + applyForAll.getValue());
                    addRelation(parent, data, applyForAll, cd);
                } catch (RFException rfe) {
                    app.messages.showErrorMessage(rfe);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Holds the "apply for all" tick from the duplicate question.
     */
    static boolean applyForAllB = false;

    /**
     * Returns true when the ID is not yet in the view, or when the user agrees to add it again. A
     * duplicate under a folder parent is always refused with an error message.
     */
    public boolean confirmDuplicate(String id, boolean isParentFolder) {
        boolean exists = wrapper.idExists(id);
        if (exists) {
            if (isParentFolder) {
                SwingMessagesFactory mf = new SwingMessagesFactory(app);
                mf.showErrorMessage(id + " : Already exists in the Folder!");
                return false;
            }
            // applyForAllB is static. RelationPanel resets it when an add or replace action starts,
            // so once the user ticks apply-for-all, later duplicates of that action are accepted
            // without asking.
            if (applyForAllB)
                return true;

            RavaBooleanData applyForAll = new RavaBooleanData("GuiMsg_ObjectAlreadyExistsAddAnyway_ApplyForAll", false);

            wrapper.toggleGlassPane(true);
            new RavaStringData("GuiMsg_ObjectAlreadyExistsAddAnyway");
            RavaRavaDataData rrdd = new RavaRavaDataData("GuiMsg_ObjectAlreadyExistsAddAnyway");
            rrdd.add(applyForAll);

            try {
                System.out.println("duplicate Activate");
                wrapper.toggleGlassPane(true);
                System.out.println("duplicate ask question");
                // The method returns true once showQuestion returns normally and stores the
                // checkbox value for later calls. If showQuestion throws, it returns false.
                wrapper.getMessagesController().showQuestion(rrdd);
                applyForAllB = applyForAll.getValue(false);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                wrapper.toggleGlassPane(false);
                return false;
            } finally {
                wrapper.toggleGlassPane(false);
            }
        }
        return true;
    }

    /**
     * Fills the link with the current values of its class's allowed data by searching on the
     * link's dockey. The class key comes from seacri_classkey, and a plain classkey overrides it.
     * Each search result is appended to the link, and any failure is printed, leaving the link as
     * far as it was filled.
     */
    private void fillMissingCustoms(RavaRavaDataData link) {
        int classKey = 0;

        RavaIntegerData rid = new RavaIntegerData("seacri_dockey",
                RRDDSetter.getDockey(link));
        if (rid.getSearchValue() != null) {
            if (link.get("seacri_classkey") != null) {
                classKey = Integer.parseInt(link.get("seacri_classkey").getSearchValue());
            }

            if (link.get("classkey") != null) {
                classKey = Integer.parseInt(link.get("classkey").getSearchValue());
            }

            // A class key of zero or below, including the case where neither field is present,
            // stops the search.
            if (classKey > 0) {
                try {
                    int typeKey = ((Integer) app.cache.get(TYPE_CLASS_CACHE_GROUP, new Integer(classKey))).intValue();
                    String[] s = (String[]) app.cache.get(ALLOWED_DATA_CACHE_GROUP, new Integer(typeKey));
                    RavaRavaDataData sah = new RavaRavaDataData("Headers");
                    RavaRavaDataData sac = new RavaRavaDataData("Criteria");
                    sac.add(rid);
                    for (int x = 0; x < s.length; x++) {
                        sah.add(new RavaStringData(s[x], ""));
                    }
                    log("Criteria " +sac.dump());
                    Enumeration e = SearchAdapter.search(app, sac, sah, false);
                    while (e.hasMoreElements()) {
                        RavaRavaDataData rrdd = (RavaRavaDataData) e.nextElement();
                        link.append(rrdd);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                log("Can't determine link's class key");
            }
        } else {
            log("Can't get dockey");
        }
    }

    /**
     * Deletes the selected rows from the model only after the user confirms; the question's
     * default answer is no.
     */
    public void removeSelectedRelations() throws Exception {
        wrapper.toggleGlassPane(true);
        boolean b = wrapper.getMessagesController().askQuestion("GuiMsg_RemoveSelectedRelations", false);
        wrapper.toggleGlassPane(false);

        if (b == true) {
            wrapper.getTreeTableMediator().deleteSelectedRowsFromModel();
        }
    }

    /*
     * Returns true if the link attribute is editable: basic attributes are
     * checked against the configured list, custom attributes against the
     * allowed data names in cache.
     */
    public boolean isAllowedData(int classKey, String dataName) {
        // Names without the "SeaCri_LinkObj." prefix are never editable. For example,
        // "SeaCri_LinkObj.custom_color" is reduced to "custom_color". Because it starts with
        // "custom_", it is then compared, ignoring case, with the names allowed for the class's
        // type key.
        try {

            if (dataName == null)
                return false;
            if (dataName.startsWith("SeaCri_LinkObj.")) {
                dataName = dataName.substring("SeaCri_LinkObj.".length());
                if (!dataName.toLowerCase().startsWith("custom_")) {
                    return isEditableBasicData(dataName);
                } else {
                    Integer typeKey = ((Integer) app.cache.get(TYPE_CLASS_CACHE_GROUP, new Integer(classKey)));
                    String[] s = (String[]) app.cache.get(ALLOWED_DATA_CACHE_GROUP, typeKey);
                    if (s != null) {
                        for (int x = 0; x < s.length; x++) {
                            if (s[x].equalsIgnoreCase(dataName)) {
                                return true;
                            }
                        }
                    }
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return false;
    }

    /**
     * Checks whether the name appears as a substring, ignoring case, in the configured parameter.
     * The parameter defaults to DMSConstants.SEARCH_GUI_NAME[1]. For example, the list
     * "docdescr,docrev" accepts "rev", because "rev" is contained in "docrev".
     */
    public boolean isEditableBasicData(String name) {
        String editableBasics = app.uif.getParameter("EDITABLE_LINK_ATTRIBUTE_BASIC_DATAS", DMSConstants.SEARCH_GUI_NAME[1]);
        if (name == null || editableBasics == null)
            return false;
        return editableBasics.toLowerCase().indexOf(name.toLowerCase()) >= 0;
    }

    /**
     * Messages go to the "JavaUI" log at level 10.
     */
    private static void log(String s) {
        Log.log("JavaUI", 10, s);
    }

    /**
     * Makes sure the allowed-data, class-to-type and link-type cache groups have their providers
     * before any value is read. The check is repeated on every get, so groups removed from the
     * cache are registered again.
     */
    public static class CacheProvider {
        private Application app;

        public CacheProvider(Application app) {
            this.app = app;
            initCaches();
        }

        /**
         * Returns null when there is no application, no cache or no provider for the group;
         * otherwise it returns whatever the group yields for the key.
         */
        public Object get(String group, String key) throws Exception {
            initCaches();
            if (app != null && app.cache != null && app.cache.available(group)) {
                return app.cache.get(group, key);
            }
            return null;
        }

        private void initCaches() {
            if (app == null)
                return;
            // A provider is registered only for groups not yet available, so providers that are
            // already registered, and the values they hold, are kept.
            if (!app.cache.available(ALLOWED_DATA_CACHE_GROUP)) {
                app.cache.put(ALLOWED_DATA_CACHE_GROUP, new AllowedDataProvider(app));
            }
            if (!app.cache.available(TYPE_CLASS_CACHE_GROUP)) {
                app.cache.put(TYPE_CLASS_CACHE_GROUP, new TypeKeyForClassProvider(app));
            }
            if (!app.cache.available(LINK_TYPE_CACHE_GROUP)) {
                app.cache.put(LINK_TYPE_CACHE_GROUP, new LinkTypesProvider(app));
            }
        }
    }
}
