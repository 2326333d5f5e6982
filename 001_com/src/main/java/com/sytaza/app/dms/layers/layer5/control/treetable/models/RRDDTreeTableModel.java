/*
 * Keeps a tree of RavaRavaDataData rows under a synthetic root and exposes the currently expanded
 * part as a flat, index-addressed row list for a tree-table view. The flat list is built lazily by
 * initAl. initAl first runs mark to stamp each loaded row with level and path attributes, then
 * collects every row reachable through opened rows. Sorting, removals, expand/collapse and
 * replaceChildren empty the list through invalidate so the next size or getRow rebuilds it, while
 * the add methods leave it stale until searchDone or another invalidating call. Rows are named
 * from their own, link and parent dockeys, and a row whose name already exists is merged into the
 * existing row instead of becoming a sibling. Each new row gets a number from a static counter
 * shared by all instances, and the optional listener is told about interval, row and whole-model
 * changes.
 */
package com.sytaza.app.dms.layers.layer5.control.treetable.models;

import com.sytaza.app.dms.layers.layer5.control.treetable.TreeTableMediator;
import com.sytaza.app.dms.layers.layer5.control.treetable.TreeTableModelInterface;
import com.sytaza.util.RavaBooleanData;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaListData;
import com.sytaza.util.RavaRavaDataData;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The main model of treetable.
 * This class implements the TreeTableModelInterface and holds the complete tree under the root node.<br>
 * Basically this class represents an arbitrary tree as a list. It also holds the next addable identifier.<br>
 */
public class RRDDTreeTableModel implements TreeTableModelInterface {

    /**
     * Root node of the tree containing nodes and it's internal childs.
     */
    protected RavaRavaDataData root;

    /**
     * Visible rows in display order, so a row index equals its list index; null until the first
     * initAl, and an empty list means it must be rebuilt.
     */
    private ArrayList al;

    /**
     * May be null; every notification checks it first.
     */
    protected TreeTableModelInterface.TreeTableModelListener listener;

    private int testcounter=0;

    /**
     * Shared by all instances, so identifiers keep increasing across models.
     */
    private static int IDENTIFIER_SEQUENCE = 0;

    private static final String ROOT_NAME = "ROOT-00000";


    /**
     * The constructor is protected, so outside subclasses this is the way to get an instance.
     */
    public static RRDDTreeTableModel getDemoInstance() {
        return new RRDDTreeTableModel();
    }

    protected RRDDTreeTableModel() {
        initRoot();
    }

    /**
     * Replaces the root outright, dropping every existing row; removeAll relies on this to start
     * over.
     */
    private void initRoot() {
        root = new RavaRavaDataData(ROOT_NAME);
        root.add(new RavaIntegerData("dockey", -1));
        root.add(new RavaBooleanData("haschildren", true));
        root.setAttribute("opened", "true");
        root.setAttribute("isleaf", "false");
        root.setAttribute("baseline", "false");
    }

    /**
     * Names child through generateName and tags it with a fresh identifier. When parent belongs to
     * a baseline (has baseline_key), child inherits that key and baseline=true. If parent already
     * holds a row under that name, child is appended into it rather than added as a duplicate
     * sibling; otherwise it is added and the parent's isleaf is recomputed. An identifier is drawn
     * even in the merge case.
     */
    public void add(RavaRavaDataData parent, RavaRavaDataData child, boolean visible) {
        synchronized(this) {
            String generatedName = generateName(parent, child);
            child.setName(generatedName);
            markIsLeaf(child);
            child.setAttribute("identifier", "" + getIdentifier());
            if(parent.getAttribute("baseline_key") != null) {
                child.setAttribute("baseline_key", parent.getAttribute("baseline_key"));
                child.setAttribute("baseline", "true");
            }
            if(parent.get(generatedName) != null) {
                ((RavaRavaDataData)parent.get(generatedName)).append(child);
                markIsLeaf(child);
            }
            else {
                parent.add(child);
                markIsLeaf(parent);
            }
        }
        if(visible) testcounter++;
    }

    /**
     * Adds a top-level row at the end of root.
     */
    public void add(RavaRavaDataData rrdd) {
        add(rrdd, null);
    }

    /**
     * Like add(rrdd, index) but keeps the row's existing name instead of generating one, so no
     * parent_name is set, EDITED entries are not set aside during a merge and a new row always
     * goes to the end.
     */
    public void addTrustName(RavaRavaDataData rrdd) {
        synchronized(this) {
            String name = rrdd.getName();

            if(root.get(name) != null) {
                ((RavaRavaDataData)root.get(name)).append(rrdd);

                markIsLeaf(rrdd);
            }
            else {
                rrdd.setName(name);
                markIsLeaf(rrdd);
                rrdd.setAttribute("identifier", "" + getIdentifier());
                root.add(rrdd);
            }
        }
    }

    /**
     * Top-level add named against root. When the name already exists, the existing row absorbs
     * rrdd through append and keeps its own identifier. Otherwise rrdd gets the name and an
     * identifier and is inserted at index, or at the end when index is null.
     */
    public void add(RavaRavaDataData rrdd, Integer index) {
        synchronized(this) {
            String name = generateName(root, rrdd);

            if(root.get(name) != null) {
                RavaRavaDataData row = (RavaRavaDataData)root.get(name);
                // The EDITED entries of the row and of its link are detached before append and
                // added back afterwards, so they stay attached to the existing row after the
                // merge.
                RavaRavaDataData edit = (RavaRavaDataData)row.remove("EDITED");
                RavaRavaDataData linkEdit = row.getLink() != null ? (RavaRavaDataData)row.getLink().remove("EDITED") : null;
                row.append(rrdd);
                row.add(edit);
                if(row.getLink() != null) {
                    row.getLink().add(linkEdit);
                }
                // isleaf is recomputed for the incoming rrdd, not for the merged row.
                markIsLeaf(rrdd);
            }
            else {
                rrdd.setName(name);
                markIsLeaf(rrdd);
                rrdd.setAttribute("identifier", "" + getIdentifier());
                if(index != null)
                    root.add(rrdd, index.intValue());
                else
                    root.add(rrdd);
            }
        }
    }

    /**
     * Meant to follow a batch of adds: drops the cached rows and reports a whole-model change.
     */
    public void searchDone() {
        invalidate();
        if(listener != null)
            listener.modelChanged();
    }

    @Override
    public synchronized int size() {
        initAl();
        return al.size();
    }

    /**
     * Rebuilds only when the list is empty, so an empty tree is rescanned on every call;
     * mark(root) runs first so level and path are current before getAll collects the rows.
     */
    private synchronized void initAl() {
        if(al == null)
            al = new ArrayList();
        if(al.size() == 0) {
            mark(root);
            getAll(al);
        }
    }

    /**
     * prepareModelChange is sent only when there were rows to discard; the list object itself is
     * kept and reused.
     */
    public void invalidate() {
        if(al != null) {
            if(al.size() > 0 && listener != null) {
                listener.prepareModelChange();
            }
            al.clear();
        }
    }

    /**
     * Sets the opened state explicitly. On opening, the row is also flagged loaded and its subtree
     * remarked. The reported interval starts at the row after index and ends at index plus
     * countOpenChildren, e.g. row 4 with three visible descendants gives intervalAdded(5, 7).
     * index must address a current visible row.
     */
    public synchronized void toggleRowExpand(int index, boolean opened) {
        RavaRavaDataData row = getRow(index);

        if(opened) {
            row.setAttribute("opened", "true");
            row.setAttribute("loaded", "true");
            mark(row);
            invalidate();
            if(listener != null)
                listener.intervalAdded(index + 1, index + countOpenChildren(row));
        }
        else {
            row.setAttribute("opened", "false");
            invalidate();
            if(listener != null)
                listener.intervalRemoved(index + 1, index + countOpenChildren(row));
        }
    }

    /**
     * Flips the opened state. On collapse the removed count is taken before anything is dropped. A
     * row flagged inaccurate also loses its children and the flag is cleared, so a later expand
     * shows only rows added afterwards.
     */
    public synchronized void toggleRowExpand(int index) {
        RavaRavaDataData row = getRow(index);

        if(!row.getBooleanAttribute("opened", false)) {
            row.setAttribute("opened", "true");
            row.setAttribute("loaded", "true");
            mark(row);
            invalidate();
            if(listener != null)
                listener.intervalAdded(index + 1, index + countOpenChildren(row));
        }
        else {
            row.setAttribute("opened", "false");
            int removedCount = countOpenChildren(row);
            if(row.getBooleanAttribute("inaccurate", false))
                removeChildren(row, true);
            row.setAttribute("inaccurate", null);
            invalidate();
            if(listener != null)
                listener.intervalRemoved(index + 1, index + removedCount);
        }
    }

    /**
     * Number of rows displayed under row when it is expanded: each direct child counts one, plus,
     * recursively, the rows under every child that is itself opened. Example: two children, one
     * opened with three leaf children, gives 2 + 3 = 5. The row's own opened flag is not
     * consulted.
     */
    private int countOpenChildren(RavaRavaDataData row) {
        int counter = 0;

        Iterator iter = row.getRavaRavaDataDataNames();
        while(iter.hasNext()) {
            String name = (String)iter.next();
            RavaRavaDataData child = (RavaRavaDataData)row.get(name);

            counter++;

            if(child.getBooleanAttribute("opened", false))
                counter += countOpenChildren(child);
        }

        return counter;
    }

    /**
     * Uses the table_row attribute as a fast hint, accepted only if the row at that index has the
     * same name ignoring case. A missing, unparsable or stale hint falls back to a linear indexOf,
     * which yields -1 for rows not currently visible.
     */
    @Override
    public synchronized int getRowIndex(RavaRavaDataData row) {
        initAl();

        try {
            String rowNumber = row.getAttribute("table_row");
            if (rowNumber != null) {
                int i = Integer.parseInt(rowNumber);
                RavaRavaDataData rrdd = getRow(i, false);
                // Any exception from the hint check is swallowed on purpose so the indexOf
                // fallback always runs.
                if (rrdd.getName().equalsIgnoreCase(row.getName()))
                    return i;
            }
        } catch (Exception e) {
        }

        return al.indexOf(row);
    }

    @Override
    public synchronized RavaRavaDataData getRow(int index) {
        return getRow(index, true);
    }

    /**
     * With init false the cached list is used as is, so it must already exist; indexes out of
     * range give null.
     */
    public synchronized RavaRavaDataData getRow(int index, boolean init) {
        if(init)
            initAl();
        if(index >= 0 && index < al.size()) {
            return (RavaRavaDataData)al.get(index);
        }
        else
            return null;
    }

    /**
     * Gives the depth for the children of row: its own level attribute plus one, or 0 when it has
     * none (as with the root) or the value does not parse. Example: a top-level row has level "0",
     * so its children get 1.
     */
    public int getLevel(RavaRavaDataData row) {
        String sLevel = row.getAttribute("level");
        int level = 0;

        if (sLevel != null) {
            try {
                level = Integer.parseInt(sLevel) + 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return level;
    }

    /**
     * Stamps each child of parent with level and path, recursing only into children that are
     * loaded or inaccurate, so unloaded subtrees keep old values.
     */
    private void mark(RavaRavaDataData parent) {
        Iterator iter = parent.getRavaRavaDataDataNames();
        String path = parent.getAttribute("path");
        // "3"/"2" mark whether a sibling follows; inherited ancestor markers become "1"/"0"
        if(path == null)
            path = "";
        else {
            path = path.replace("3", "1");
            path = path.replace("2", "0");
        }
        int level = getLevel(parent);
        boolean next = iter.hasNext();
        while(next) {
            String name = (String)iter.next();

            next = iter.hasNext();

            RavaRavaDataData row = (RavaRavaDataData)parent.get(name);

            row.setAttribute("level", "" + level);

            // Only top-level rows get a default locked=false, which is what lets toggleRowLock act
            // on them.
            if(level == 0 && row.getAttribute("locked") == null)
                row.setAttribute("locked", "false");

            // Example: under root (no path, level 0) the first of two children gets "3" and the
            // last "2". A child of the "3" row inherits "1" and gets "1,3" or "1,2", one
            // comma-separated marker per depth.
            String mypath = path + (level > 0 ? "," : "") + (next ? "3" : "2");
            row.setAttribute("path", mypath);

            if(RavaBooleanData.getBoolean(row.getAttribute("loaded"), false) || RavaBooleanData.getBoolean(row.getAttribute("inaccurate"), false))
                mark(row);
        }
    }

    /**
     * isleaf is the negation of seacri_haschildren, which defaults to false, so rrdd must carry
     * that entry. A DIFF child holding the same flag is treated the same way. With a class name
     * present, a baseline class forces isleaf=false. A row that is baseline by class or by an
     * inherited baseline_key gets baseline=true and, if it has no key yet, its own dockey as
     * baseline_key.
     */
    private void markIsLeaf(RavaRavaDataData rrdd) {
        boolean hasChildren;
        hasChildren = RavaBooleanData.getBoolean(rrdd.fuzzyGet("seacri_haschildren").getSearchValue(), false);
        RavaRavaDataData rrddDiff = (RavaRavaDataData)rrdd.get("DIFF");
        if(rrddDiff != null && rrddDiff.fuzzyGet("seacri_haschildren") != null)
            markIsLeaf(rrddDiff);
        rrdd.setAttribute("isleaf", "" + !hasChildren);

        RavaData cn;
        cn = rrdd.fuzzyGet("seacri_classname");
        if(cn != null) {
            boolean isBaseline = TreeTableMediator.isBaselineClass(cn.getSearchValue());
            if(isBaseline)
                rrdd.setAttribute("isleaf", "false");

            if(!isBaseline && rrdd.getAttribute("baseline_key") != null)
                isBaseline = true;

            if(isBaseline) {
                rrdd.setAttribute("baseline", "" + isBaseline);
                if(rrdd.getAttribute("baseline_key") == null) {
                    rrdd.setAttribute("baseline_key", rrdd.fuzzyGet("dockey").getSearchValue());
                }
            }
        }
    }

    @Override
    public void getAll(ArrayList l) {
        getAll(l, root, true);
    }

    /**
     * Depth-first pre-order: a row is listed before its children, and its children are listed only
     * when it is opened; with opened false the whole subtree is listed.
     */
    private void getAll(ArrayList l, RavaRavaDataData parent, boolean opened) {
        Iterator iter = parent.getRavaRavaDataDataNames();
        boolean next = iter.hasNext();
        while(next) {
            String name = (String)iter.next();
            next = iter.hasNext();

            RavaRavaDataData row = (RavaRavaDataData)parent.get(name);

            l.add(row);

            if(!opened || RavaBooleanData.getBoolean(row.getAttribute("opened"), false)) {
                getAll(l, row, opened);
            }
        }
    }

    /**
     * Rows without a locked attribute are left unchanged.
     */
    public void toggleRowLock(int row) {
        RavaRavaDataData rrdd = getRow(row);
        if(rrdd.getAttribute("locked") != null) {
            boolean lock = rrdd.getBooleanAttribute("locked", false);
            rrdd.setAttribute("locked", "" + !lock);
            if(listener != null)
                listener.rowChanged(row, row);
        }
    }

    /**
     * Unlike toggleRowLock, sets the attribute even on rows that had none.
     */
    public void setRowLock(int row, boolean lock) {
        RavaRavaDataData rrdd = getRow(row);
        rrdd.setAttribute("locked", "" + lock);
        if(listener != null)
            listener.rowChanged(row, row);
    }

    public void replaceChildren(RavaRavaDataData parent, ArrayList children) {
        replaceChildren(parent, children, true);
    }

    /**
     * Clears parent's children, passing clearDiffs to removeChildren, then re-adds each element
     * through add, so naming, identifiers and merging of equal names apply as for new rows. Every
     * element must be a RavaRavaDataData.
     */
    public void replaceChildren(RavaRavaDataData parent, ArrayList children, boolean clearDiffs) {
        removeChildren(parent, clearDiffs);
        Iterator iter = children.iterator();
        while (iter.hasNext()) {
            RavaRavaDataData element = (RavaRavaDataData)iter.next();
            add(parent, element, true);
        }
        invalidate();
    }

    public void markRow(RavaRavaDataData rrdd) {
        mark(rrdd);
        markIsLeaf(rrdd);
    }

    /**
     * Searches only currently visible rows. The first query field collects copies of rows whose
     * value equals it, and each later field removes any copy whose value differs. A row lacking a
     * later field, or holding null there, is kept. Example: query {a=1, b=2} keeps rows with a=1
     * whose b is 2 or absent. An empty query gives an empty array.
     */
    public synchronized RavaRavaDataData[] searchByRRDD(RavaRavaDataData rrdd) {
        ArrayList ret = new ArrayList();
        RavaData rd;
        RavaData data;
        RavaRavaDataData tmp;
        Iterator iter = rrdd.getRavaDataNames();
        boolean first = true;
        initAl();
        while(iter.hasNext()) {
            rd = rrdd.get("" + iter.next());
            Iterator rows;
            if(first)
                rows = al.iterator();
            else
                rows = ret.iterator();
            while(rows.hasNext()) {
                tmp = (RavaRavaDataData)rows.next();
                data = tmp.fuzzyGet(rd.getName());
                if(data != null && data.getSearchValue() != null) {
                    if(first && data.getSearchValue().equals(rd.getSearchValue()))
                        ret.add(tmp.copy());
                    else if (!first && !data.getSearchValue().equals(rd.getSearchValue()))
                        rows.remove();
                }
            }
            first = false;
        }
        return (RavaRavaDataData[])ret.toArray(new RavaRavaDataData[ret.size()]);

    }

    private class FoundException extends Exception {
        RavaRavaDataData found;
        int index;
        public FoundException(RavaRavaDataData found) {
            super("found");
            this.found = found;
        }
        public FoundException(int index) {
            super("found");
            this.index = index;
        }
    }

    @Override
    public void setModelListener(TreeTableModelListener listener) {
        this.listener = listener;
    }

    /**
     * A column name starting with seacri_linkobj. in any case has that 15-character prefix
     * replaced by link., e.g. "seacri_linkobj.title" becomes "link.title"; the whole tree is then
     * sorted and the view rebuilt.
     */
    public void sort(String colName, boolean asc) {
        if(colName != null && colName.toLowerCase().startsWith("seacri_linkobj.")) {
            colName = "link." + colName.substring(15);
        }
        root.sortTree(colName, asc);
        invalidate();
        if (listener != null) listener.modelChanged();
    }

    /**
     * Same rewrite as the other sort, but only parent's subtree goes to sortTree; the whole row
     * list is still rebuilt.
     */
    public void sort(RavaRavaDataData parent, String colName, boolean asc) {
        if(colName != null && colName.toLowerCase().startsWith("seacri_linkobj.")) {
            colName = "link." + colName.substring(15);
        }
        parent.sortTree(colName, asc);
        invalidate();
        if (listener != null) listener.modelChanged();
    }

    /**
     * Keeps copies of the top-level rows whose locked attribute is "true" ignoring case, builds a
     * fresh root and joins them into it, so locked rows at deeper levels are not kept. The
     * listener is notified outside the lock.
     */
    public void removeAll() {
        synchronized (this) {
            RavaRavaDataData locked = getByAttribute("locked", "locked", "true");
            initRoot();
            root.join(locked);
            invalidate();
        }
        if(listener != null)
            listener.modelChanged();
        testcounter=0;
    }

    /**
     * Scans only top-level rows; each locked row's seacri_dockey string serves as both name and
     * value of its entry.
     */
    public RavaListData getLockedRowKeys() {
        Iterator iter = root.getRavaRavaDataDataNames();
        RavaListData ret = new RavaListData("LockedKeys");
        while(iter.hasNext()) {
            RavaRavaDataData row = (RavaRavaDataData)root.get("" + iter.next());
            if(row.getBooleanAttribute("locked", false)) {
                String s = row.fuzzyGet("seacri_dockey").getSearchValue();
                ret.add(new RavaIntegerData(s, s));
            }
        }
        return ret;
    }

    public RavaRavaDataData getByAttribute(String retName, String attribute, String value) {
        return getByAttribute(retName, attribute, value, true);
    }

    /**
     * Compares only direct children of root, ignoring case; with copy false the live rows go into
     * the result.
     */
    public RavaRavaDataData getByAttribute(String retName, String attribute, String value, boolean copy) {
        RavaRavaDataData ret = new RavaRavaDataData(retName);
        Iterator iter = root.getRavaRavaDataDataNames();
        while(iter.hasNext()) {
            RavaRavaDataData rd = (RavaRavaDataData)root.get("" + iter.next());
            if(rd.getAttribute(attribute) != null &&
               rd.getAttribute(attribute).equalsIgnoreCase(value))
                ret.add(copy ? rd.copy() : rd);
        }
        return ret;
    }

    public RavaRavaDataData[] getMatchingRows(int dockey) {
        return getMatchingRows(dockey, false);
    }

    public RavaRavaDataData[] getMatchingRows(int dockey, boolean matchByRowIdentifier) {
        ArrayList ret = new ArrayList();
        fillMatchingRows(dockey, root, ret, matchByRowIdentifier);
        return (RavaRavaDataData[])ret.toArray(new RavaRavaDataData[ret.size()]);
    }

    /**
     * Depth-first search that skips EDITED entries and rows whose name contains diff in any case.
     * A row matches when its identifier attribute, or its dockey, parses to dockey. A matched row
     * is not searched further, and a non-matching one is descended into only if loaded.
     */
    private void fillMatchingRows(int dockey, RavaRavaDataData parentRow, ArrayList matches, boolean matchByRowIdentifier) {
        Iterator iter = parentRow.getRavaRavaDataDataNames();
        while(iter.hasNext()) {
            String name = ""+ iter.next();
            if(name.equalsIgnoreCase("EDITED"))
                continue;
            RavaRavaDataData row = (RavaRavaDataData)parentRow.get(name);
            if(row.getName().toLowerCase().indexOf("diff") >= 0)
                continue;
            String s = null;
            if(matchByRowIdentifier)
                s = row.getAttribute("identifier");
            else
                s = row.fuzzyGet("dockey").getSearchValue();
            if(s != null && Integer.parseInt(s) == dockey)
                matches.add(row);
            else if (row.getBooleanAttribute("loaded", false))
                fillMatchingRows(dockey, row, matches, matchByRowIdentifier);
        }
    }


    /**
     * The cached row list is not cleared here; rows of the old root remain until invalidate runs.
     */
    public void setRoot(RavaRavaDataData root) {
        this.root = root;
    }

    public RavaRavaDataData getRoot() {
        return root;
    }

    public void removeRow(RavaData row) {
        root.remove(row);
        invalidate();
        if(listener != null)
            listener.modelChanged();
    }

    public void removeRow(int dockey, boolean ignoreRoot) {
        removeRow(dockey, ignoreRoot, false);
    }

    /**
     * silent skips invalidate and the notification, leaving the cached list as it was until the
     * caller invalidates.
     */
    public void removeRow(int dockey, boolean ignoreRoot, boolean silent) {
        removeRowRecursive(root, dockey, ignoreRoot);
        if(!silent) {
            invalidate();
            if(listener != null)
                listener.modelChanged();
        }
    }

    /**
     * Removes rows at any depth, loaded or not, whose seacri_dockey equals dockey. With
     * ignoreRoot, top-level rows are exempt but their subtrees are still searched. Every row with
     * child rows is descended into, removed or not, and every row must carry an integer
     * seacri_dockey.
     */
    private void removeRowRecursive(RavaRavaDataData parent, int dockey, boolean ignoreRoot) {
        Iterator<String> iter = parent.getRavaRavaDataDataNames();
        while(iter.hasNext()) {
            RavaRavaDataData rd = (RavaRavaDataData)parent.get(iter.next());
            if(!parent.equals(root) || !ignoreRoot) {
                RavaIntegerData rid = (RavaIntegerData)rd.fuzzyGet("seacri_dockey");
                if(rid.getIntValue() == dockey)
                    parent.remove(rd.getName());
            }
            RavaRavaDataData[] arr = (RavaRavaDataData[])rd.getByClass(RavaRavaDataData.class);
            if(arr != null && arr.length > 0)
                removeRowRecursive(rd, dockey, ignoreRoot);
        }
    }

    public synchronized void removeChildren(RavaRavaDataData parent, boolean clearDiffs) {
        parent.removeRavaDataClass(RavaRavaDataData.class, clearDiffs ? null : "diff");
    }

    public void removeChild(RavaRavaDataData parent, RavaData row) {
        parent.remove(row.getName());
        invalidate();
        if(listener != null)
            listener.modelChanged();
    }

    /**
     * Produces child dockey, link dockey and parent dockey joined by underscores, each part the
     * string form of the lookup result and "null" for a missing one. As a side effect it records
     * the parent's name in the child's parent_name attribute.
     */
    public String generateName(RavaRavaDataData parent, RavaRavaDataData child) {
        StringBuilder sb = new StringBuilder("");

        sb.append(child.fuzzyGet("seacri_dockey")).append("_");
        RavaData relkey = child.fuzzyGetLinkData("seacri_dockey");
        sb.append(relkey).append("_");
        sb.append(parent.fuzzyGet("seacri_dockey"));

        child.setAttribute("parent_name", parent.getName());
        return sb.toString();
    }


    /**
     * Hands out 0, 1, 2 and so on; the class lock keeps concurrent adds from receiving the same
     * number.
     */
    private static synchronized int getIdentifier() {
        return IDENTIFIER_SEQUENCE++;
    }

    public static synchronized int getNextIdentifierToBe() {
        return IDENTIFIER_SEQUENCE + 1;
    }

    public RavaRavaDataData getRowByName(String name) {
        return (RavaRavaDataData)root.findRavaData(name);
    }

    /**
     * Checks only direct children of parentRow and returns the first whose seacri_dockey equals
     * dockey. A negative linkdockey accepts that row whatever its link; otherwise the row's link
     * must exist and carry linkdockey. Returns null when parentRow is null or nothing matches.
     */
    public RavaRavaDataData getRowByDockey(RavaRavaDataData parentRow, int dockey, int linkdockey) {
        if(parentRow == null)
            return null;
        Iterator iter = parentRow.getRavaRavaDataDataNames();
        while(iter.hasNext()) {
            RavaRavaDataData row = (RavaRavaDataData)parentRow.get("" + iter.next());
            String s = row.fuzzyGet("seacri_dockey").getSearchValue();
            if(Integer.parseInt(s) == dockey) {
                s = row.getLink() != null ? row.getLink().fuzzyGet("seacri_dockey").getSearchValue() : null;
                if(linkdockey >= 0) {
                    if(s != null && Integer.parseInt(s) == linkdockey)
                        return row;
                }
                else
                    return row;
            }
        }
        return null;
    }

    public boolean idExists(String id) {
        return idExists(root, id);
    }

    /**
     * Checks only the direct entries of rrdd: true when a row's seacri_docid, in string form,
     * equals id ignoring case and the row is not flagged removed.
     */
    private boolean idExists(RavaRavaDataData rrdd, String id) {
        Iterator<RavaData> iter = rrdd.iterator();
        while(iter.hasNext()) {
            RavaData rd = iter.next();
            if(RavaRavaDataData.class.isAssignableFrom(rd.getClass())) {
                String rowID = "" + ((RavaRavaDataData)rd).fuzzyGet("seacri_docid");
                if(rowID.equalsIgnoreCase(id) &&
                        !((RavaRavaDataData)rd).getBooleanAttribute("removed", false)
                    )
                    return true;
            }
        }
        return false;
    }


    public String dumpModel() {
        return root.dump();
    }

    /**
     * Appends one line per child row, indented one tab more than rrdd's own level, with an unset
     * or non-numeric level counting as 0, then recurses into children that have child rows.
     * Example: for rrdd at level "1" each child line gets two tabs and prints Level: 1.
     */
    public void dumpLevel(RavaRavaDataData rrdd, StringBuilder buff) {
        String level = rrdd.getAttribute("level", "?");
        int iLevel = isInteger(level) ? Integer.parseInt(level) : 0;
        RavaRavaDataData[] rds = (RavaRavaDataData[])rrdd.getByClass(RavaRavaDataData.class);
        for (RavaRavaDataData rd : rds) {
            for (int x = 0; x < iLevel + 1; x++)
                buff.append("\t");
            buff.append("Level: ").append(iLevel).append(" ").
                    append(rd.fuzzyGet("seacri_docid")).append(" ").
                    append(rd.getName()).append(" => ")
                    .append(rd.getAttribute("path")).append("\n");
            RavaRavaDataData[] arr = (RavaRavaDataData[])rd.getByClass(RavaRavaDataData.class);
            if(arr != null && arr.length > 0)
                dumpLevel(rd, buff);
        }
    }

    private boolean isInteger(String s) {
        try {
            Integer.parseInt(s);
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
