/*
 * Keeps, for each document type by name, which data fields sit in which of six baskets (0 Unused
 * up to 5 Key) and in what order, and writes edits back to the typedatabasket table. The
 * constructor loads the stored rows, lists in basket 0 the standard and type-path fields that no
 * basket holds, renumbers orders and subscribes to type add and rename events. Callers then edit
 * through moveData, cascading down to child types, copying from a parent or reverting to the
 * server's default config. Each DataInBasket keeps its stored values beside its current ones, so
 * commit can tell inserts, updates and deletes apart; postcommit then adopts the current values,
 * or rollback restores the stored ones. copyFromTypeToAnother and revertToDefault first remember
 * the type's old baskets 1 to 5, so fields put back keep their stored originals.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic;

import com.sytaza.app.connectionpool.RavaQuery;
import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interfaces.rmi.AdminModule;
import com.sytaza.app.dms.layers.interlayer.DataObject;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TypeAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TypeAdminListener;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.algorithms.IntegerArrayTools;
import com.sytaza.util.algorithms.StringArrayTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Vector;

import solrivex.util.Log;

/**
 * One instance holds the basket layout of all types at once. Edits stay in memory until commit
 * writes them, and the caller decides when postcommit or rollback follows.
 */
public class TypeDataBasketAdmin {

    private final AdminController controller;
    /**
     * Type name, then basket number, then entries in display order. Basket numbers index
     * BASKET_LABELS, so 0 is Unused and 5 is Key, and after renumbering an entry's dataorder
     * equals its list position. A type can lack some basket numbers; moveData and
     * removeEmptyBaskets drop lists that become empty.
     */
    private HashMap<String, HashMap<Integer, ArrayList<DataInBasket>>> hashByType = new HashMap<String, HashMap<Integer, ArrayList<DataInBasket>>>();

    /**
     * Position is the basket number, so getBasketCount and the loops in revertToDefault and
     * removeEmptyBaskets cover basket numbers 0 to 5.
     */
    public static final String[] BASKET_LABELS = new String[]{"Unused", "Low", "Normal", "High", "Top", "Key"};

    /**
     * Entries a type held in baskets 1 to 5 just before those lists were cleared, one list per
     * basket. They stay null until initializeOldBaskets first runs, and
     * findIfPresentInOldUsedBaskets reads them so a field put back keeps its stored originals.
     */
    private List<DataInBasket> mOldBasketNormal = null;
    private List<DataInBasket> mOldBasketHigh = null;
    private List<DataInBasket> mOldBasketTop = null;
    private List<DataInBasket> mOldBasketKey = null;
    private List<DataInBasket> mOldBasketLow = null;

    /**
     * Type names reverted to default since the last commit; commit deletes their leftover
     * custom-field rows in the table and then empties this list.
     */
    private List<String> mRemovableDataFieldsAfterDefaultConf = new ArrayList<String>();

    /**
     * Its session is passed with every default basket config request.
     */
    private final Application app;
    /**
     * Filled by fillBasketDefaultIniSettings on each revertToDefault call and null before the
     * first one; each reader checks for null before use.
     */
    private String[] BASKET_NORMAL;
    private String[] BASKET_HIGH;
    private String[] BASKET_TOP;
    private String[] BASKET_KEY;
    private String[] BASKET_IGNORE_TYPES;
    private String[] BASKET_IGNORE;

    /**
     * Resolves every stored type key to a name and fills basket 0 from each type's path, so the
     * controller's type and data admins must be usable when this runs.
     */
    public TypeDataBasketAdmin(AdminController controller, List listeners, Application app) {
        this.controller = controller;
        this.app = app;

        // typedatabasket layers are stored in DB ascending
        // first by typekey, then by basketnumber
        // dataorder is used to sort the data in basket
        String sqlForBasketDatas = "SELECT typekey,datakey,basketnumber,dataorder,mandatory FROM typedatabasket ORDER BY typekey, basketnumber, dataorder";

        // Rows come back grouped by type, then basket, then stored order, and the loop below
        // relies on that grouping to finish each type exactly once.
        DataObject[] doa = controller.executeQuery(sqlForBasketDatas);
        int prevTypekey = -1;

        for (DataObject dop : doa) {
            int typekey = Integer.parseInt("" + dop.getCol("typekey"));
            String typeName = controller.getTypeName(typekey);
            int basketNum = Integer.parseInt("" + dop.getCol("basketnumber"));

            DataInBasket dib = new DataInBasket(Integer.parseInt("" + dop.getCol("datakey")),
                    Integer.parseInt("" + dop.getCol("dataorder")),
                    Boolean.parseBoolean("" + dop.getCol("mandatory")),
                    basketNum);

            // The previous type's unused basket is rebuilt once all its rows are loaded, when the
            // first row of another type is reached. prevTypekey ends as the key of the last row, so
            // the call after the loop does the same for that last type with all its rows in.
            if (prevTypekey != -1 && prevTypekey != typekey) {
                fillMissingToUnused(controller.getTypeName(prevTypekey));
            }
            prevTypekey = typekey;

            HashMap byBasket = hashByType.get(typeName);
            if (byBasket == null) {
                byBasket = new HashMap();
                hashByType.put(typeName, byBasket);
            }

            // Because rows are sorted by dataorder within a basket, appending keeps each list in
            // stored order; the stored numbers themselves are replaced later by fixDataOrders.
            ArrayList<DataInBasket> darra = hashByType.get(typeName).get(basketNum);
            if (darra == null) {
                darra = new ArrayList<DataInBasket>();
                hashByType.get(typeName).put(basketNum, darra);
            }
            darra.add(dib);
        }

        fillMissingToUnused(controller.getTypeName(prevTypekey));

        // Type keys that appear in TypeDef as a type or as a parent but have no typedatabasket row
        // at all; such types still need a basket 0 listing their fields.
        String sqlForUnusedTypeKeysInBasket = "SELECT DISTINCT TypeKey FROM (" +
                "  SELECT TypeKey from TypeDef" +
                "  UNION ALL" +
                "  SELECT ParentKey from TypeDef" +
                "  ) as TypeKey" +
                " WHERE TypeKey " +
                " NOT IN (SELECT TypeKey FROM typedatabasket) ORDER BY TypeKey ";


        doa = controller.executeQuery(sqlForUnusedTypeKeysInBasket);

        for (DataObject dop : doa) {
            int typekey = Integer.parseInt("" + dop.getCol(0));
            String typeName = controller.getTypeName(typekey);

            // Only types with no map yet are filled, so a type already built from stored rows is
            // not rebuilt here.
            if (!hashByType.containsKey(typeName))
                fillMissingToUnused(typeName);


        }

        // Runs after all fills so every list is final: basket 0 is sorted by name, and each
        // entry's dataorder and dataorderOrig become its position. Stored orders 2, 5 and 9 in one
        // basket become 0, 1 and 2, and setting the originals too keeps isModified false right
        // after loading.
        fixDataOrders();

        controller.getTypeAdmin().addTypeAdminListener(new TypeAdminListener() {

            public void typeAdded(TypeAdminEvent event) {
                Log.log("TypeDataBasketAdmin", 10, "newType added, typeName: " + event.getTypeName());
                try {
                    // A type with a parent starts with the parent's layout; a type with an empty
                    // parent name gets only basket 0. Exceptions are printed here and do not leave
                    // typeAdded.
                    if (!event.getParentName().equals("")) {
                        copyFromTypeToAnother(event.getParentName(), event.getTypeName());
                    } else {
                        fillMissingToUnused(event.getTypeName());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();

                }
            }

            @Override
            public void typeRemoved(TypeAdminEvent event) {
            }

            @Override
            public void typeChanged(TypeAdminEvent event) {
                // The whole basket map moves to the new name unchanged, so later commits resolve
                // the type key through the new name.
                hashByType.put(event.getNewName(), hashByType.remove(event.getTypeName()));
                Log.log("TypeDataBasketAdmin", 10, "changeType added, typeName: " + event.getNewName() + " , oldTypeName" + event.getTypeName());
            }
        });
    }

    /**
     * Always six, the length of BASKET_LABELS.
     */
    public static int getBasketCount() {
        return BASKET_LABELS.length;
    }

    /**
     * Zero when the type or the basket has no list, so callers can loop over any basket number
     * without null checks.
     */
    public int getDataCountInBasket(String typeName, int basketNo) {
        if (hashByType.get(typeName) != null) {
            return hashByType.get(typeName).get(basketNo) != null ? hashByType.get(typeName).get(basketNo).size() : 0;
        } else {
            return 0;
        }
    }

    /**
     * Null when the type or basket has no list; otherwise index must lie in 0 to
     * getDataCountInBasket minus one, or ArrayList.get throws IndexOutOfBoundsException.
     */
    public Object getDatumAt(String typeName, int basketNo, int index) {
        if (hashByType.get(typeName) != null) {
            return hashByType.get(typeName).get(basketNo) != null ? hashByType.get(typeName).get(basketNo).get(index) :
                    null;
        } else {
            return null;
        }
    }

    /**
     * Searches only the named basket and returns its first entry with that datakey, or null.
     */
    public DataInBasket getDatumByDataKey(String typeName, int basketNo, int datakey) {
        DataInBasket ret = null;
        if (hashByType.get(typeName) != null && hashByType.get(typeName).get(basketNo) != null) {
            ArrayList<DataInBasket> al = hashByType.get(typeName).get(basketNo);
            if (al != null) {
                for (DataInBasket dib : al) {
                    if (dib.datakey == datakey) {
                        ret = dib;
                        break;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * True once the type has any basket list, even an empty one, since it tests the map of baskets
     * rather than the entries.
     */
    public boolean hasData(String typeName) {
        return (hashByType.get(typeName) != null && hashByType.get(typeName).isEmpty() == false);
    }

    /**
     * Moves db into targetBasket at index, renumbers the target list, and drops the source list if
     * it became empty. Nothing changes when db is null or no matching entry is found. When the two
     * baskets differ the source list must exist, since its indexOf is called without a null check.
     */
    public void moveData(String typeName, DataInBasket db, int sourceBasket, int targetBasket, int index) {
        if (db == null) {
            return;
        }
        HashMap<Integer, ArrayList<DataInBasket>> byBasket = hashByType.get(typeName);
        if (byBasket == null) {
            byBasket = new HashMap<Integer, ArrayList<DataInBasket>>();
            hashByType.put(typeName, byBasket);
        }
        ArrayList<DataInBasket> sourceTypeDataBasket = hashByType.get(typeName).get(sourceBasket);
        ArrayList<DataInBasket> targetTypeDataBasket = hashByType.get(typeName).get(targetBasket);

        if (targetTypeDataBasket == null) {
            targetTypeDataBasket = new ArrayList<DataInBasket>();
            hashByType.get(typeName).put(targetBasket, targetTypeDataBasket);
        }

        DataInBasket removee = null;

        if (sourceBasket == targetBasket) {

            // For a reorder within one basket the entry is taken out first, so index counts
            // positions among the remaining entries. In [A, B, C], moving A to index 2 gives [B,
            // C] and then [B, C, A].
            int sourceIndex = targetTypeDataBasket.indexOf(db);
            if (sourceIndex >= 0) {
                removee = targetTypeDataBasket.remove(sourceIndex);
            }
        } else {
            // indexOf uses DataInBasket.equals, which matches datakey and mandatory only, so the
            // entry removed and moved is the list's own one with those two values, which need not
            // be db itself.
            int sourceIndex = sourceTypeDataBasket.indexOf(db);
            if (sourceIndex >= 0) {
                removee = sourceTypeDataBasket.remove(sourceIndex);
            }
        }

        if (removee == null) {
            return;
        }
        // Only large values are clamped: index 7 in a list of three becomes 3 and appends. A
        // negative index makes add throw.
        if (index > targetTypeDataBasket.size())
            index = targetTypeDataBasket.size();

        // The basket number is changed on the entry itself so commit can compare it with
        // basketOrig.
        removee.basket = targetBasket;

        targetTypeDataBasket.add(index, removee);

        // Basket 0 is kept in name order, so the requested index has no lasting effect there.
        if (targetBasket == 0) {
            Collections.sort(targetTypeDataBasket, new DataInBasketNameComparator());
        }

        // dataorder is reset from list positions for the target list only; entries left in the
        // source list keep their previous numbers.
        Iterator<DataInBasket> iter = targetTypeDataBasket.iterator();

        while (iter.hasNext()) {
            DataInBasket temp = iter.next();
            temp.setDataorder(targetTypeDataBasket.indexOf(temp));
        }

        // In a reorder within one basket the same list just got the entry back, so it is not
        // removed here.
        if (sourceTypeDataBasket.isEmpty()) {
            hashByType.get(typeName).remove(sourceBasket);
        }
    }

    /**
     * Rebuilds basket 0 for the type and then, depth first, for each of its descendants; a null
     * child array ends the descent.
     */
    public void updateUnusedMissingCustomData(String typeName) {
        fillMissingToUnused(typeName);

        String[] childTypes = controller.getChildTypeNames(typeName);
        if (childTypes != null) {
            for (String child : childTypes) {
                updateUnusedMissingCustomData(child);
            }
        }
    }

    /**
     * Rebuilds basket 0 of the type: it empties that list, then adds each standard field and each
     * field of the types on the type's tree path that no other basket holds. A null typeName
     * changes nothing, and a type with no map gets one with an empty basket 0 first.
     */
    private void fillMissingToUnused(String typeName) {

        Vector<Integer> dataKeys = new Vector<Integer>();

        if (typeName == null) {
            return;
        }
        // Fields defined on any type of the path count, not only those of the type itself.
        String[] typePath = controller.getTypeAdmin().getTypeTreePath(typeName);

        for (String tk : typePath) {
            Vector tkKeys = controller.getTypeDataAdmin().getTypeDataKeys(tk);
            dataKeys.addAll(tkKeys);
        }

        int[] customKeys = IntegerArrayTools.vectorToIntArray(dataKeys);
        // Standard fields come first, then the path's fields, so allKeys has the standard list's
        // length plus the number of path keys.
        int[] allKeys = new int[DMSConstants.SEARCH_GUI_NAMES_FOR_BASKETS.length + customKeys.length];

        int index = 0;
        for (String s : DMSConstants.SEARCH_GUI_NAMES_FOR_BASKETS) {
            allKeys[index] = DMSConstants.getField(s);
            index++;
        }

        System.arraycopy(customKeys, 0, allKeys, DMSConstants.SEARCH_GUI_NAMES_FOR_BASKETS.length, customKeys.length);

        int order = 0;
        boolean present;
        HashMap<Integer, ArrayList<DataInBasket>> baskets = hashByType.get(typeName);
        if (baskets == null) {
            baskets = new HashMap<>();
            hashByType.put(typeName, baskets);
        }
        // Basket 0 is emptied before the scan, so what it held before has no say; a key counts as
        // placed only if another basket has it or an earlier pass of this loop added it.
        if (baskets.get(0) == null) {
            baskets.put(0, new ArrayList<>());
        } else {
            baskets.get(0).clear();
        }
        // Each key is checked against every basket; a key listed twice is added once, because the
        // second pass finds it in basket 0.
        for (int key : allKeys) {
            present = false;
            Iterator<Integer> iter = baskets.keySet().iterator();
            while (iter.hasNext()) {
                int basketnum = iter.next();
                ArrayList<DataInBasket> al = baskets.get(basketnum);
                for (DataInBasket dib : al) {
                    if (dib.getDatakey() == key) {
                        present = true;
                        break;
                    }
                }
            }
            if (!present) {
                // A key remembered from a basket just cleared keeps that entry's dataorderOrig,
                // mandatoryOrig and basketOrig; with basket 0 now and a nonzero basketOrig, commit
                // deletes its stored row. A key never remembered gets originals equal to its
                // values, and commit skips it.
                DataInBasket oldDib = findIfPresentInOldUsedBaskets(key);
                if (oldDib == null)
                    baskets.get(0).add(new DataInBasket(key, order, false, 0));
                else
                    baskets.get(0).add(new DataInBasket(key, 0, oldDib.dataorder, false, oldDib.mandatory, 0, oldDib.basket));
                // order counts added keys in allKeys order, not in the name order fixDataOrders
                // and moveData give basket 0; remembered entries get dataorder 0 but still advance
                // it.
                order++;
            }
        }
    }

    /**
     * Returns the first basket, in HashMap key order, whose list holds datum's datakey; 0 when the
     * type has no map or no basket holds it, the same result as a match in basket 0.
     */
    private int getBasketNumber(String typeName, DataInBasket datum) {
        if (hashByType.get(typeName) == null) {
            return 0;
        }
        Iterator<Integer> iter = hashByType.get(typeName).keySet().iterator();

        while (iter.hasNext()) {

            Integer ret = iter.next();
            ArrayList<DataInBasket> al = hashByType.get(typeName).get(ret);

            for (DataInBasket dib : al) {
                if (dib.datakey == datum.datakey) {
                    return ret;
                }
            }
        }
        // not found:
        return 0;
    }

    /**
     * Position of datum's datakey within whichever basket holds it, found the same way as
     * getBasketNumber; -1 when the type has no map or no basket holds it.
     */
    private int getIndexOfDatum(String typeName, DataInBasket datum) {
        int order = -1;
        if (hashByType.get(typeName) == null) {
            System.out.println("Unable to find type " + typeName + " from hash map");
            return order;
        }
        Iterator<Integer> iter = hashByType.get(typeName).keySet().iterator();

        while (iter.hasNext()) {

            Integer ret = iter.next();
            ArrayList<DataInBasket> al = hashByType.get(typeName).get(ret);

            for (DataInBasket dib : al) {
                if (dib.datakey == datum.datakey) {
                    return al.indexOf(dib);
                }
            }
        }
        // not found:
        return order;
    }

    /**
     * True as soon as any listed entry of any type differs from its stored originals; entries no
     * longer in a list are not seen.
     */
    public boolean isModified() {
        DataIterator iterData = new DataIterator(hashByType);
        while (iterData.hasNext()) {
            DataInBasket dib = iterData.next();
            if (dib.isModified()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Writes in-memory changes entry by entry and stops with false at the first failed write,
     * leaving earlier writes as they are. postcommit must follow a successful call; until it does,
     * the originals still hold old values and a second commit repeats the same writes.
     */
    public boolean commit() {
        DataIterator iterData = new DataIterator(hashByType);
        while (iterData.hasNext()) {
            DataInBasket dib = iterData.next();
            // Cases by basket and basketOrig: 0 and 0 is skipped; 0 and nonzero deletes; nonzero
            // and 0 inserts; nonzero and nonzero updates only when some value changed.
            if (dib.basket == 0) {
                // deleted
                if (!dib.isDeleted()) {
                    continue;
                }
                // typeName on the iterator belongs to the entry just returned by next, so it must
                // be read before hasNext runs again.
                if (!dib.delete(iterData.typeName)) {
                    return false;
                }
            } else if (dib.basketOrig == 0) {
                // created
                if (!dib.commit(iterData.typeName)) {
                    return false;
                }
            } else if (dib.isModified()) {
                // modified
                if (!dib.modify(iterData.typeName)) {
                    return false;
                }
            } // not modified, skip
        }

        // For each reverted type that still has a type key, deletes stored rows whose custom keys
        // (above 1000000000) no type on its path defines in TypeData.
        if (mRemovableDataFieldsAfterDefaultConf != null && !mRemovableDataFieldsAfterDefaultConf.isEmpty()) {
            final int INVALID_TYPE_KEY = -1;
            for (String type : mRemovableDataFieldsAfterDefaultConf) {
                int typeKey = controller.getTypeKey(type);
                Log.log("TypeDataBasketAdmin", 10, "## typeKey: " + typeKey);
                if (typeKey != INVALID_TYPE_KEY) {
                    // Path keys are joined with commas, so a path of 1, 7 and 12 gives TypeKey IN
                    // (1,7,12).
                    int[] typePath = controller.getTypePathKeys(type);
                    String typePathKeys = "";
                    String SEPARATOR = "";
                    for (int typePathKey : typePath) {
                        typePathKeys += SEPARATOR + typePathKey;
                        SEPARATOR = ",";
                    }
                    // For type key 12 with that path the statement reads, apart from spacing:
                    // DELETE from TypeDataBasket tdb WHERE tdb.DataKey > 1000000000 AND
                    // tdb.TypeKey=12 AND tdb.DataKey NOT IN (SELECT td.DataKey from TypeData td
                    // WHERE td.TypeKey IN (1,7,12)).
                    StringBuilder DELETE_SQL = new StringBuilder();
                    String WHERE = " WHERE ";
                    String AND = " AND ";
                    String TYPE_DATAKEY_RANGE = " tdb.DataKey > 1000000000 ";
                    String TYPEKEY = "TypeKey=" + typeKey + " ";
                    String TYPEKEY_IN = "TypeKey IN (" + typePathKeys + ") ";
                    String TYPE_DATAKEY_NOT_IN = " tdb.DataKey NOT IN (SELECT td.DataKey from TypeData td WHERE td." + TYPEKEY_IN + " ) "; // subquery
                    DELETE_SQL.append("DELETE from TypeDataBasket tdb ");
                    DELETE_SQL.append(WHERE);
                    DELETE_SQL.append(TYPE_DATAKEY_RANGE);
                    DELETE_SQL.append(AND);
                    DELETE_SQL.append("tdb." + TYPEKEY);
                    DELETE_SQL.append(AND);
                    DELETE_SQL.append(TYPE_DATAKEY_NOT_IN);
                    // A failed delete is printed and the loop goes on, so it doesn't change
                    // commit's result.
                    try {
                        controller.executeUpdate(new RavaQuery(DELETE_SQL.toString()), true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // The list is emptied even when a delete failed, so that type is not retried on the
            // next commit.
            mRemovableDataFieldsAfterDefaultConf.clear();
        }
        return true;
    }

    /**
     * Makes the current values of every listed entry the new originals, after which isModified is
     * false and commit skips those entries.
     */
    public boolean postcommit() {
        DataIterator iterData = new DataIterator(hashByType);
        while (iterData.hasNext()) {
            DataInBasket dib = iterData.next();
            dib.postCommit();
        }

        return true;
    }

    /**
     * Restores each listed entry's fields to its originals; list membership and positions are left
     * as they are.
     */
    public boolean rollback() {
        DataIterator iterData = new DataIterator(hashByType);
        while (iterData.hasNext()) {
            DataInBasket dib = iterData.next();
            dib.rollback();
        }

        return true;
    }

    /**
     * Called by the constructor once loading is done.
     */
    private void fixDataOrders() {
        Iterator<String> iterType = hashByType.keySet().iterator();
        while (iterType.hasNext()) {
            HashMap<Integer, ArrayList<DataInBasket>> byBasket = hashByType.get(iterType.next());
            Iterator<Integer> basketIterator = byBasket.keySet().iterator();

            while (basketIterator.hasNext()) {
                Integer nextBasket = basketIterator.next();
                ArrayList<DataInBasket> al = byBasket.get(nextBasket);

                if (nextBasket == 0) {
                    // the unused basket is kept sorted by name
                    Collections.sort(al, new DataInBasketNameComparator());
                }
                for (int x = 0; al != null && x < al.size(); x++) {
                    DataInBasket dib = al.get(x);
                    dib.dataorder = x;
                    dib.dataorderOrig = x;
                }
            }
        }
    }

    /**
     * Pushes the type's whole layout down to all descendants; basket -1 means every basket.
     */
    public void cascadeDownFromType(String typeName) {
        cascadeDownRecursive(typeName, null, -1);
    }

    public void cascadeDownFromTypeSelection(String typeName, DataInBasket[] selection, int basket) {
        // cascade down from selected fields in selected basket
        cascadeDownRecursive(typeName, selection, basket);
    }

    /**
     * For each child, each chosen parent entry is located in the child by datakey and moved there
     * into the parent's basket at the parent's position; then the child's own children are handled
     * the same way. Only the children's maps change.
     */
    private void cascadeDownRecursive(String typeName, DataInBasket[] selection, int basket) {

        HashMap<Integer, ArrayList<DataInBasket>> parentBaskets = hashByType.get(typeName);
        String[] children = controller.getChildTypeNames(typeName);

        for (int x = 0; x < children.length; x++) {

            HashMap<Integer, ArrayList<DataInBasket>> childBaskets = hashByType.get(children[x]);
            // A map created here is not stored; moveData stores the child's map itself when it
            // first needs one.
            if (childBaskets == null) {
                childBaskets = new HashMap<Integer, ArrayList<DataInBasket>>();
            }
            Iterator<Integer> iterParent = parentBaskets.keySet().iterator();
            while (iterParent.hasNext()) {
                Integer basketNum = iterParent.next();
                if (basket < 0 || basketNum == basket) {
                    ArrayList<DataInBasket> parentBasket = parentBaskets.get(basketNum);

                    if (!childBaskets.containsKey(basketNum)) {
                        childBaskets.put(basketNum, new ArrayList<DataInBasket>());
                    }

                    for (DataInBasket dibParent : parentBasket) {

                        // contains uses DataInBasket.equals, so a selected entry matches by
                        // datakey and mandatory, not by identity.
                        if (selection == null || Arrays.asList(selection).contains(dibParent)) {

                            // The child's current basket for the field; 0 when the child has no
                            // entry with that datakey.
                            int childBasket = getBasketNumber(children[x], dibParent);

                            int parentIndex = getIndexOfDatum(typeName, dibParent);

                            // moveData finds the child's entry through equals, so a child entry
                            // whose mandatory flag differs from the parent's, or a field the child
                            // lacks, stays as it is.
                            moveData(children[x], dibParent, childBasket, dibParent.basket, parentIndex);
                        }
                    }
                }
            }

            // A null child array stops the descent below this child.
            if (controller.getChildTypeNames(children[x]) != null) {
                cascadeDownRecursive(children[x], selection, basket);
            }
        }
    }

    /**
     * Makes destination's baskets mirror the source's: each nonzero source basket is copied field
     * by field into the same basket number, and fields the source leaves unplaced go into
     * destination's basket 0. Destination baskets whose numbers the source lacks are left
     * unchanged.
     */
    private void copyFromTypeToAnother(String source, String destination) {
        // Only baskets 1-5 of the destination are remembered. Entries copied from elsewhere get
        // basketOrig 0 and commit inserts them.
        initializeOldBaskets();

        HashMap<Integer, ArrayList<DataInBasket>> sourceBaskets = hashByType.get(source);
        HashMap<Integer, ArrayList<DataInBasket>> destinationBaskets = hashByType.get(destination);

        if (destinationBaskets == null) {
            destinationBaskets = new HashMap<Integer, ArrayList<DataInBasket>>();
            hashByType.put(destination, destinationBaskets);
        }

        Iterator<Integer> iterParent = sourceBaskets.keySet().iterator();
        while (iterParent.hasNext()) {
            Integer basketNum = iterParent.next();
            ArrayList<DataInBasket> sourceBasket = sourceBaskets.get(basketNum);

            if (!destinationBaskets.containsKey(basketNum)) {
                destinationBaskets.put(basketNum, new ArrayList<DataInBasket>());
            }

            ArrayList<DataInBasket> destinationBasket = destinationBaskets.get(basketNum);

            // Basket 0 is emptied here and refilled by the two loops after this one.
            if (basketNum == 0) {
                destinationBasket.clear();
            } else {
                // The destination's entries are remembered before the clear so
                // addToBasketDefaultConfig can give a field it had before its stored originals.
                fillOldBasketDataFields(basketNum, destinationBasket);
                destinationBasket.clear();

                // copy the source's fields into the same basket
                for (DataInBasket dib : sourceBasket) {
                    String dataLabel = null;
                    // Keys below 1000000000 index DMSConstants.SEARCH_GUI_NAME; larger ones are
                    // named through the controller.
                    if (dib.getDatakey() < 1000000000) {
                        dataLabel = DMSConstants.SEARCH_GUI_NAME[dib.getDatakey()];
                    } else {
                        dataLabel = controller.getDataName(dib.getDatakey());
                    }
                    // The key is passed explicitly, so the label only decides the mandatory flag,
                    // which comes from the data admin's required setting and not from the source
                    // entry.
                    addToBasketDefaultConfig(destination, dataLabel, basketNum, dib.getDatakey());
                }
            }
        }

        // add unused custom datas to the UNUSED basket
        String[] typePath = controller.getTypeAdmin().getTypeTreePath(destination);

        for (String tk : typePath) {
            Vector<Integer> dataKeys = controller.getTypeDataAdmin().getTypeDataKeys(tk);
            for (Integer dataKey : dataKeys) {
                String customLabel = controller.getDataName(dataKey);
                if (isBasketDataKeyUnused(dataKey, source)) {
                    addToBasketDefaultConfig(destination, customLabel, 0, dataKey);
                }
            }
        }

        // add unused default basket data fields to the UNUSED basket
        for (String dataLabel : DMSConstants.SEARCH_GUI_NAMES_FOR_BASKETS) {
            int dataKey = DMSConstants.getField(dataLabel);
            if (isBasketDataKeyUnused(dataKey, source)) {
                addToBasketDefaultConfig(destination, dataLabel, 0, dataKey);
            }
        }
    }

    /**
     * True when no basket other than 0 of source holds dataKey. source must have a basket map,
     * since keySet is called on it directly.
     */
    public boolean isBasketDataKeyUnused(int dataKey, String source){

        boolean unused = true;
        HashMap<Integer, ArrayList<DataInBasket>> sourceBaskets = hashByType.get(source);
        Iterator<Integer> iterParent = sourceBaskets.keySet().iterator();
        while (iterParent.hasNext()) {
            Integer basketNum = iterParent.next();

            if (basketNum == 0) {
                continue;
            }

            ArrayList<DataInBasket> sourceBasket = sourceBaskets.get(basketNum);
            for (DataInBasket dib : sourceBasket) {
                if (dib.getDatakey() == dataKey ) {
                    return false;
                }
            }
        }
        return unused;
    }

    /**
     * Flips the flag in memory; isModified then reports the change until commit and postcommit, or
     * a second toggle.
     */
    public void toggleDataMandatory(DataInBasket dib) {
        dib.mandatory = !dib.mandatory;
    }

    /**
     * Replaces the type's layout with its parent's through copyFromTypeToAnother.
     */
    public void getFromParent(String typeName) {
        copyFromTypeToAnother(controller.getParentTypeName(typeName), typeName);
    }

    /**
     * True when the parent's same basket holds an entry with the same datakey and mandatory flag;
     * false when there is no parent or that basket has no list. Any exception is printed and
     * answered with true.
     */
    public boolean isEqualToParent(DataInBasket dib, int basketNum, String typeName) {
        try {
            String parentName = controller.getParentTypeName(typeName);
            Iterator<DataInBasket> iter = null;

            if (parentName == null
                    || hashByType.get(parentName) == null
                    || hashByType.get(parentName).get(basketNum) == null) {
                return false;
            }

            iter = hashByType.get(parentName).get(basketNum).iterator();

            while (iter.hasNext()) {

                DataInBasket parent = iter.next();
                if (parent != null && parent.isEqualTo(dib)) {
                    return true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return true;
        }
        return false;
    }

    /**
     * Loads the default basket configuration from the admin module; false when that fails.
     */
    private boolean fillBasketDefaultIniSettings() {
        try {
            // The six lists are fetched one after another; if a later call throws, the lists
            // fetched before it already hold new values and the rest keep their previous ones.
            BASKET_NORMAL = controller.getAdminModule().getDefaultBasketConfig(app.session, AdminModule.BASKET_CONFIG.NORMAL);

            BASKET_HIGH = controller.getAdminModule().getDefaultBasketConfig(app.session, AdminModule.BASKET_CONFIG.HIGH);

            BASKET_TOP = controller.getAdminModule().getDefaultBasketConfig(app.session, AdminModule.BASKET_CONFIG.TOP);

            BASKET_KEY = controller.getAdminModule().getDefaultBasketConfig(app.session, AdminModule.BASKET_CONFIG.KEY);

            BASKET_IGNORE_TYPES = controller.getAdminModule().getDefaultBasketConfig(app.session,
                    AdminModule.BASKET_CONFIG.IGNORE_TYPES);

            BASKET_IGNORE = controller.getAdminModule().getDefaultBasketConfig(app.session,
                    AdminModule.BASKET_CONFIG.IGNORE);
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Fresh empty lists, so findIfPresentInOldUsedBaskets sees only entries remembered after this
     * call.
     */
    private void initializeOldBaskets() {
        mOldBasketKey = new  ArrayList<DataInBasket>();
        mOldBasketTop = new  ArrayList<DataInBasket>();
        mOldBasketHigh = new  ArrayList<DataInBasket>();
        mOldBasketNormal = new  ArrayList<DataInBasket>();
        mOldBasketLow = new  ArrayList<DataInBasket>();
    }

    /**
     * Appends darra's entries to the remembered list for baskets 1 to 5; basket 0, other numbers
     * and a null list are ignored. addAll copies the references, so clearing darra afterwards does
     * not empty the remembered list.
     */
    private void fillOldBasketDataFields(int basketNum, ArrayList<DataInBasket> darra) {
        switch (basketNum) {
            case 1:
                if (darra != null) {
                    mOldBasketLow.addAll(darra);
                }
                break;
            case 2:
                if (darra != null) {
                    mOldBasketNormal.addAll(darra);
                }
                break;
            case 3:
                if (darra != null) {
                    mOldBasketHigh.addAll(darra);
                }
                break;
            case 4:
                if (darra != null) {
                    mOldBasketTop.addAll(darra);
                }
                break;
            case 5:
                if (darra != null) {
                    mOldBasketKey.addAll(darra);
                }
                break;
        }
    }

    /**
     * Rebuilds the type's layout from the server's default config, then does the same for each
     * descendant; if the defaults can't be fetched the type is left unchanged. Default lists go
     * Key, Top, High, Normal into baskets 5, 4, 3, 2, each field appended in list order, and path
     * fields those lists don't name follow by priority.
     */
    public void revertToDefault(String typeName) {
        if (!fillBasketDefaultIniSettings()) {
            return;
        }

        initializeOldBaskets();

        // If typeName exists, then add to mutable list ->
        // after commit has taken place, remove entries which are custom fields
        final int INVALID_DATA_KEY = -1;
        // -1 from getTypeKey marks a type with no stored key; such a type is not queued for
        // commit's cleanup delete.
        int typeKey = controller.getTypeKey(typeName);

        Log.log("TypeDataBasketAdmin", 10, "Revert to default : typeKey: " + typeKey + " , typename: " + typeName);

        if (typeKey != INVALID_DATA_KEY) {
            mRemovableDataFieldsAfterDefaultConf.add(typeName);
        }

        // For an ignored type, labels on the ignore list are skipped in the four default lists;
        // the custom-field pass further down skips them for every type.
        boolean ignoreType = isIgnoreType(typeName);

        HashMap byBasket = hashByType.get(typeName);
        if (byBasket == null) {
            byBasket = new HashMap();
            hashByType.put(typeName, byBasket);
        }

        // Baskets 1-5 are remembered before all six lists are cleared or created. Fields put back
        // later keep their stored originals, so commit updates those rows instead of inserting
        // them again.
        for (int basketNum = 0; basketNum < TypeDataBasketAdmin.BASKET_LABELS.length; basketNum++) {
            ArrayList<DataInBasket> darra = hashByType.get(typeName).get(basketNum);
            fillOldBasketDataFields(basketNum, darra);
            if (darra == null) {
                darra = new ArrayList<DataInBasket>();
                hashByType.get(typeName).put(basketNum, darra);
            }
            darra.clear();
        }

        // A standard field label is resolved by addToBasketDefaultConfig through
        // DMSConstants.getField; any other label names a custom field, which must be found on the
        // type path or is left out.
        if (BASKET_KEY != null) {
            for (String dataLabel : BASKET_KEY) {
                if(!ignoreType || !isIgnoreLabel(dataLabel)) {
                    if (isBasketDataLabelPresentInAll(dataLabel)) {
                        addToBasketDefaultConfig(typeName, dataLabel, 5, INVALID_DATA_KEY);
                    } else {
                        // Custom-field labels are looked up by their name without the prefix.
                        dataLabel = trimCustomFieldIniName(dataLabel);
                        int dataKey = getBasketLabelCustomDataKey(typeName, dataLabel);
                        if (dataKey != INVALID_DATA_KEY) {
                            addToBasketDefaultConfig(typeName, dataLabel, 5, dataKey);
                        }
                    }
                }
            }
        }

        // Same steps as the Key list, into basket 4.
        if (BASKET_TOP != null) {
            for (String dataLabel : BASKET_TOP) {
                if(!ignoreType || !isIgnoreLabel(dataLabel)) {
                    if (isBasketDataLabelPresentInAll(dataLabel)) {
                        addToBasketDefaultConfig(typeName, dataLabel, 4, INVALID_DATA_KEY);
                    } else {
                        dataLabel = trimCustomFieldIniName(dataLabel);
                        int dataKey = getBasketLabelCustomDataKey(typeName, dataLabel);
                        if (dataKey != INVALID_DATA_KEY) {
                            addToBasketDefaultConfig(typeName, dataLabel, 4, dataKey);
                        }
                    }
                }
            }
        }

        // Same steps, into basket 3.
        if (BASKET_HIGH != null) {
            for (String dataLabel : BASKET_HIGH) {
                if(!ignoreType || !isIgnoreLabel(dataLabel)) {
                    if (isBasketDataLabelPresentInAll(dataLabel)) {
                        addToBasketDefaultConfig(typeName, dataLabel, 3, INVALID_DATA_KEY);
                    } else {
                        dataLabel = trimCustomFieldIniName(dataLabel);
                        int dataKey = getBasketLabelCustomDataKey(typeName, dataLabel);
                        if (dataKey != INVALID_DATA_KEY) {
                            addToBasketDefaultConfig(typeName, dataLabel, 3, dataKey);
                        }
                    }
                }
            }
        }

        // Same steps, into basket 2.
        if (BASKET_NORMAL != null) {
            for (String dataLabel : BASKET_NORMAL) {
                if(!ignoreType || !isIgnoreLabel(dataLabel)) {
                    if (isBasketDataLabelPresentInAll(dataLabel)) {
                        addToBasketDefaultConfig(typeName, dataLabel, 2, INVALID_DATA_KEY);
                    } else {
                        dataLabel = trimCustomFieldIniName(dataLabel);
                        int dataKey = getBasketLabelCustomDataKey(typeName, dataLabel);
                        if (dataKey != INVALID_DATA_KEY) {
                            addToBasketDefaultConfig(typeName, dataLabel, 2, dataKey);
                        }
                    }
                }
            }
        }

        // place custom datas missing from the default config by their priority
        String[] typePath = controller.getTypeAdmin().getTypeTreePath(typeName);

        // Custom fields named by none of the four default lists, and not on the ignore list, get a
        // basket from their primary and required flags.
        for (String tk : typePath) {
            Vector<Integer> dataKeys = controller.getTypeDataAdmin().getTypeDataKeys(tk);
            for (Integer dataKey : dataKeys) {
                String customLabel = controller.getDataName(dataKey);
                // isBasketDataLabelUnused reports true whenever any of the four lists is null, so
                // with a missing list each such custom field is placed by priority.
                if (isBasketDataLabelUnused(customLabel) && !isIgnoreLabel(customLabel)) {
                    addToBasketDefaultConfig(typeName, customLabel, getBasketForCustomLabel(customLabel), dataKey);
                }
            }
        }

        // add unused default basket data fields to the UNUSED basket
        for (String dataLabel : DMSConstants.SEARCH_GUI_NAMES_FOR_BASKETS) {
            // Standard fields named by none of the four lists are added to basket 0, their keys
            // taken from the label.
            if (isBasketDataLabelUnused(dataLabel)) {
                addToBasketDefaultConfig(typeName, dataLabel, 0, INVALID_DATA_KEY);
            }
        }

        // fillMissingToUnused empties basket 0 again and relists each standard or path field no
        // other basket holds, so basket 0's final content comes from this call.
        fillMissingToUnused(typeName);

        // Baskets left empty are dropped, as moveData does after a move.
        removeEmptyBaskets(typeName);

        // Each child fetches the defaults again and starts with fresh remembered baskets.
        String[] childTypes = controller.getChildTypeNames(typeName);
        if (childTypes != null) {
            for (String child : childTypes) {
                revertToDefault(child);
            }
        }
    }

    /**
     * Strips one leading 'Custom_': 'Custom_Color' becomes 'Color', and a name without the prefix
     * is returned as is.
     */
    private String trimCustomFieldIniName(String customFieldName) {
        if (customFieldName.startsWith("Custom_")) {
            int idx = "Custom_".length();
            customFieldName = customFieldName.substring(idx);
        }
        return customFieldName;
    }

    /**
     * True when typeName starts with any entry of the ignore-types list, so an entry 'Inv' matches
     * 'Invoice'; false while the list is null.
     */
    private boolean isIgnoreType(String typeName) {
        boolean ignore = false;
        if (BASKET_IGNORE_TYPES != null) {
            for (String type : BASKET_IGNORE_TYPES) {
                if (typeName.startsWith(type)) {
                    ignore = true;
                }
            }
        }
        return ignore;
    }

    /**
     * False while the ignore list is null; otherwise StringArrayTools.fuzzyContains decides.
     */
    private boolean isIgnoreLabel(String dataLabel) {
        boolean ignore = false;
        if (BASKET_IGNORE != null) {
            ignore = StringArrayTools.fuzzyContains(BASKET_IGNORE, dataLabel);
        }
        return ignore;
    }

    /**
     * Appends one entry for the field to the type's existing basket list and sets its dataorder to
     * its position there. dataKey -1 means the key comes from the label through
     * DMSConstants.getField. Any exception, including one from a missing map or basket list, is
     * printed and the field is not added.
     */
    private void addToBasketDefaultConfig(String typeName, String dataLabel, int basket, int dataKey) {
        final int INVALID_DATA_KEY = -1;
        try {

            ArrayList<DataInBasket> darra = hashByType.get(typeName).get(basket);
            dataKey = (dataKey == INVALID_DATA_KEY) ? DMSConstants.getField(dataLabel) : dataKey;
            // mandatory comes from the data admin's required setting for the label.
            boolean mandatory = controller.getDataAdmin().getRequired(dataLabel);
            DataInBasket oldDib = findIfPresentInOldUsedBaskets(dataKey);
            DataInBasket dib = null;
            // A remembered entry passes on its dataorderOrig, mandatoryOrig and basketOrig, so
            // commit compares against what was stored for that field; without one, basketOrig is 0
            // and commit inserts the field when its basket is nonzero.
            if (oldDib == null)
                dib = new DataInBasket(dataKey, 0, 0, mandatory, mandatory, basket, 0);
            else
                dib = new DataInBasket(dataKey, 0, oldDib.dataorder, mandatory, oldDib.mandatory, basket, oldDib.basket);
            darra.add(dib);
            // dataorder is set from indexOf after the append, which puts a new field at the end;
            // in an empty list that is 0.
            dib.setDataorder(darra.indexOf(dib));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lookup order is Key, Normal, High, Top, Low, and the first match wins. Basket 0 entries are
     * never remembered.
     */
    private DataInBasket findIfPresentInOldUsedBaskets(int dataKey) {
        // Each list is null before initializeOldBaskets first runs, for example during
        // construction, and then the lookup returns null.
        if (mOldBasketKey != null)
            for (DataInBasket dataInBasket : mOldBasketKey) {
                if (dataInBasket != null && dataInBasket.datakey == dataKey)
                    return dataInBasket;
            }
        if (mOldBasketNormal != null)
            for (DataInBasket dataInBasket : mOldBasketNormal) {
                if (dataInBasket != null && dataInBasket.datakey == dataKey)
                    return dataInBasket;
            }
        if (mOldBasketHigh != null)
            for (DataInBasket dataInBasket : mOldBasketHigh) {
                if (dataInBasket != null && dataInBasket.datakey == dataKey)
                    return dataInBasket;
            }
        if (mOldBasketTop != null)
            for (DataInBasket dataInBasket : mOldBasketTop) {
                if (dataInBasket != null && dataInBasket.datakey == dataKey)
                    return dataInBasket;
            }
        if (mOldBasketLow != null)
            for (DataInBasket dataInBasket : mOldBasketLow) {
                if (dataInBasket != null && dataInBasket.datakey == dataKey)
                    return dataInBasket;
            }
        return null;
    }

    /**
     * Exact, case-sensitive match against the standard field labels.
     */
    private boolean isBasketDataLabelPresentInAll(String dataLabel) {

        return Arrays.asList(DMSConstants.SEARCH_GUI_NAMES_FOR_BASKETS).contains(dataLabel);
    }

    /**
     * True when none of the four default lists contains the label by fuzzyContains, and also
     * whenever any of those four lists is null.
     */
    private boolean isBasketDataLabelUnused(String dataLabel) {

        boolean unused = true;
        if (BASKET_NORMAL != null && BASKET_KEY != null && BASKET_HIGH != null && BASKET_TOP != null
                && (
                StringArrayTools.fuzzyContains(BASKET_NORMAL, dataLabel)
                        || StringArrayTools.fuzzyContains(BASKET_KEY, dataLabel)
                        || StringArrayTools.fuzzyContains(BASKET_HIGH, dataLabel)
                        || StringArrayTools.fuzzyContains(BASKET_TOP, dataLabel)
        )
                ) {
            unused = false;
        }
        return unused;
    }

    // Handles custom dataLabels
    private int getBasketLabelCustomDataKey(String typeName, String dataLabel) {
        final int INVALID_DATA_KEY = -1;
        int key = INVALID_DATA_KEY;
        String[] typePath = controller.getTypeAdmin().getTypeTreePath(typeName);

        for (String tk : typePath) {
            Vector<Integer> dataKeys = controller.getTypeDataAdmin().getTypeDataKeys(tk);

            for (Integer dataKey : dataKeys) {
                String customLabel = controller.getDataName(dataKey);

                if (customLabel.equals(dataLabel)) {
                    return dataKey;
                }
            }
        }
        return key;
    }

    // Primary and required -> Top, only one of them -> High, otherwise Normal
    private int getBasketForCustomLabel(String dataLabel) {
        boolean isPrimary = controller.getDataAdmin().getPrimary(dataLabel);
        boolean isRequired = controller.getDataAdmin().getRequired(dataLabel);

        // Primary but not required gives priority 1, so basket 3, High; both flags give 2 and
        // basket 4, Top.
        int priority = (isPrimary ? 1 : 0) + (isRequired ? 1 : 0);
        int basketNumber = 2; // -> Normal

        if (priority == 2) {
            basketNumber = 4;
        }
        if (priority == 1) {
            basketNumber = 3;
        }
        return basketNumber;
    }

    /**
     * Removes basket lists 0 to 5 that exist and are empty; the type must have a map, and basket
     * numbers outside that range are untouched.
     */
    private void removeEmptyBaskets(String typeName) {
        // drop baskets that ended up empty

        for (int basketNum = 0; basketNum < TypeDataBasketAdmin.BASKET_LABELS.length; basketNum++) {
            ArrayList<DataInBasket> darra = hashByType.get(typeName).get(basketNum);
            if (darra == null || darra.isEmpty() == false) {
                continue;
            }
            hashByType.get(typeName).remove(basketNum);
        }
    }

///////////////   HELPER CLASSES /////////////////////

    public class DataInBasket {

        /**
         * Current values as edited in memory.
         */
        private int datakey;
        private int dataorder;
        private boolean mandatory;
        private int basket;
        /**
         * Values as last loaded, committed or carried over from a remembered entry; commit,
         * isModified and rollback compare against or restore from them.
         */
        private int datakeyOrig;
        private int dataorderOrig;
        private boolean mandatoryOrig;
        private int basketOrig;

        /**
         * Originals equal the values, so the entry starts unmodified.
         */
        private DataInBasket(int datakey, int dataorder, boolean mandatory, int basket) {
            this.datakey = datakey;
            this.datakeyOrig = datakey;
            this.dataorder = dataorder;
            this.dataorderOrig = dataorder;
            this.mandatory = mandatory;
            this.mandatoryOrig = mandatory;
            this.basket = basket;
            this.basketOrig = basket;
        }

        /**
         * Takes separate originals, used to carry a remembered entry's stored state over to a new
         * entry.
         */
        private DataInBasket(int datakey, int dataorder, int dataorderOrig, boolean mandatory, boolean mandatoryOrig, int basket, int basketOrig) {
            this.datakey = datakey;
            this.datakeyOrig = datakey;
            this.dataorder = dataorder;
            this.dataorderOrig = dataorderOrig;
            this.mandatory = mandatory;
            this.mandatoryOrig = mandatoryOrig;
            this.basket = basket;
            this.basketOrig = basketOrig;
        }

        public String toString() {

            // Keys at or above 1000000000 are named through the controller; lower ones index
            // DMSConstants.SEARCH_GUI_NAME.
            String dataLabel = datakey >= 1000000000 ? controller.getDataName(datakey) : DMSConstants.SEARCH_GUI_NAME[datakey];
            return ("Data label: " + dataLabel + " Data Order: " + dataorder + " Mandatory: " + mandatory + " Basket: " +
                    basket);
        }

        public int getDatakey() {
            return datakey;
        }

        public void setDatakey(int datakey) {
            this.datakey = datakey;
        }

        public int getDataorder() {
            return dataorder;
        }

        public void setDataorder(int dataorder) {
            this.dataorder = dataorder;
        }

        public boolean isMandatory() {
            return mandatory;
        }

        public void setMandatory(boolean mandatory) {
            this.mandatory = mandatory;
        }

        /**
         * True when any of the four values differs from its original.
         */
        public boolean isModified() {
            return !(datakey == datakeyOrig &&
                    dataorder == dataorderOrig &&
                    mandatory == mandatoryOrig &&
                    basket == basketOrig);
        }

        /**
         * commit tests basketOrig directly rather than through this method or isDeleted.
         */
        public boolean isCreated() {
            return basketOrig == 0 && basket != 0;
        }

        public boolean isDeleted() {
            return basketOrig != 0 && basket == 0;
        }

        /**
         * Display name used by DataInBasketNameComparator; standard fields go through
         * DMSConstants.getRealName.
         */
        public String getName() {
            String name = "";
            if (datakey >= 1000000000) {

                name = controller.getDataName(datakey);
            } else {

                name = DMSConstants.getRealName(false, DMSConstants.SEARCH_GUI_NAME[datakey], false, false);
            }
            return name;
        }

        public void rollback() {
            datakey = datakeyOrig;
            dataorder = dataorderOrig;
            mandatory = mandatoryOrig;
            basket = basketOrig;
        }

        public void postCommit() {
            datakeyOrig = datakey;
            dataorderOrig = dataorder;
            mandatoryOrig = mandatory;
            basketOrig = basket;
        }

        /**
         * Replaces the table row for this field and type: delete any row with this datakey and
         * typekey, then insert one with the current values. A type without a key (-1) is logged
         * and counted as success, and the result is that of the insert only.
         */
        public boolean commit(String typeName) {

            int typekey = controller.getTypeKey(typeName);
            Log.log("TypeDataBasketAdmin", 10, "############### Commit: typename: " + typeName + " , typekey: " + controller.getTypeKey(typeName));
            if (typekey == -1) {
                // ignore...
                Log.log(getClass().getName(), 10, "typeName: " + typeName + " is not valid.");
                return true;
            }
            String deleteOld = "DELETE FROM typedatabasket WHERE datakey = " + datakey + " AND typekey = " + typekey;
            controller.executeUpdate(new RavaQuery(deleteOld), true);

            // Values are positional, in the order typekey, datakey, basket, dataorder, mandatory,
            // the same order the constructor selects, so they depend on the table's column order.
            String insert = "INSERT INTO typedatabasket VALUES (" +
                    typekey + ", " +
                    datakey + ", " +
                    basket + ", " +
                    dataorder + ", " +
                    mandatory + ")";

            return controller.executeUpdate(new RavaQuery(insert));
        }

        /**
         * Copies all eight fields; it builds a new object rather than calling super.clone, so the
         * class needs no Cloneable.
         */
        public DataInBasket clone() {
            DataInBasket ret = new DataInBasket(this.datakey,
                    this.dataorder,
                    this.mandatory,
                    this.basket);
            ret.datakeyOrig = this.datakeyOrig;
            ret.dataorderOrig = this.dataorderOrig;
            ret.mandatoryOrig = this.mandatoryOrig;
            ret.basketOrig = this.basketOrig;
            return ret;
        }

        /**
         * Equality by datakey and mandatory only; basket and order are ignored.
         */
        public boolean isEqualTo(DataInBasket dib) {
            return (dib != null &&
                    dib.datakey == datakey &&
                    dib.mandatory == mandatory);
        }

        /**
         * Through this, ArrayList.indexOf, remove and contains match by datakey and mandatory. The
         * argument is cast without a type check, so a non-DataInBasket argument throws
         * ClassCastException.
         */
        public boolean equals(Object dib) {
            return isEqualTo((DataInBasket) dib);
        }

        /**
         * Deletes by the stored basket number, basketOrig, since that is where the row was
         * written.
         */
        private boolean delete(String typeName) {
            int typeKey = controller.getTypeKey(typeName);
            String delete = "DELETE FROM typedatabasket WHERE typekey = " + typeKey + " AND datakey = " + datakey + " AND basketnumber = " + basketOrig;
            return controller.executeUpdate(new RavaQuery(delete), true);
        }

        /**
         * Rewrites basket, order and mandatory of the row found by typekey and datakey.
         */
        private boolean modify(String typeName) {
            int typeKey = controller.getTypeKey(typeName);
            String update = "UPDATE typedatabasket SET basketnumber = " + basket + ", dataorder = " + dataorder +
                    ", mandatory = " + mandatory + " WHERE typekey = " + typeKey + " AND datakey = " + datakey;

            return controller.executeUpdate(new RavaQuery(update));
        }
    }

    /**
     * Ascending by dataorder; a negative result puts dib1 first.
     */
    public static class DataInBasketComparator implements Comparator<DataInBasket> {
        public int compare(DataInBasket dib1, DataInBasket dib2) {
            return dib1.getDataorder() - dib2.getDataorder();
        }
    }

    /**
     * Case-insensitive order by display name; used to keep basket 0 sorted.
     */
    public static class DataInBasketNameComparator implements Comparator<DataInBasket> {

        public int compare(DataInBasket dib1, DataInBasket dib2) {
            return dib1.getName().compareToIgnoreCase(dib2.getName());
        }
    }

    /**
     * Walks every entry of every basket of every type. typeName holds the type of the entry last
     * returned, and commit reads it. Empty type maps and basket lists are skipped.
     */
    public static class DataIterator implements Iterator<DataInBasket> {

        private final HashMap<String, HashMap<Integer, ArrayList<DataInBasket>>> hashByType;
        private final Iterator<String> iter;
        private HashMap<Integer, ArrayList<DataInBasket>> hashByBasket;
        private Iterator<Integer> basketIterator;
        /**
         * Iterator over the current basket list; null until hasNext first runs.
         */
        private Iterator<DataInBasket> dataIterator;
        public String typeName;

        public DataIterator(HashMap hashByType) {
            this.hashByType = hashByType;
            iter = hashByType.keySet().iterator();
        }

        /**
         * Advances only while the current list is used up, first through the remaining baskets of
         * the current type and then to the next type, so repeated calls don't skip entries. Moving
         * to a new type updates typeName. Lists and maps must not change structurally during the
         * walk, or their iterators throw ConcurrentModificationException.
         */
        public boolean hasNext() {
            while (dataIterator == null || !dataIterator.hasNext()) {
                if (basketIterator != null && basketIterator.hasNext()) {
                    Integer basket = basketIterator.next();
                    dataIterator = hashByBasket.get(basket).iterator();
                } else if (iter.hasNext()) {
                    typeName = iter.next();
                    hashByBasket = hashByType.get(typeName);
                    basketIterator = hashByBasket.keySet().iterator();
                } else {
                    return false;
                }
            }
            return true;
        }

        /**
         * Calls hasNext to position on the next entry and throws NoSuchElementException when none
         * is left.
         */
        public DataInBasket next() {

            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            return dataIterator.next();
        }

        public void remove() {
            throw new UnsupportedOperationException("Remove not supported by this iterator.");
        }
    }
}
