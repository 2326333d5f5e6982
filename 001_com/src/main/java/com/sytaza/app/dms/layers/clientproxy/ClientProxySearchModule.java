package com.sytaza.app.dms.layers.clientproxy;

import com.sytaza.app.dms.layers.interfaces.rmi.SearchModule;
import com.sytaza.app.dms.layers.interlayer.AuricException;
import com.sytaza.app.dms.layers.interlayer.ClassData;
import com.sytaza.app.dms.layers.interlayer.CustomSearchField;
import com.sytaza.app.dms.layers.interlayer.CustomValue;
import com.sytaza.app.dms.layers.interlayer.DataSuggestion;
import com.sytaza.app.dms.layers.interlayer.Schema;
import com.sytaza.app.dms.layers.interlayer.SearchArguments;
import com.sytaza.app.dms.layers.interlayer.SearchEngine;
import com.sytaza.app.dms.layers.interlayer.SearchField;
import com.sytaza.app.dms.layers.interlayer.SearchableField;
import com.sytaza.app.dms.layers.interlayer.TypeData;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.algorithms.RavaDataRules;
import com.sytaza.util.threads.BufferVector;
import com.sytaza.util.threads.RMIEnumerationInterface;

import java.util.Map;

/**
 * Client proxy class of module SearchModule.
 */
public class ClientProxySearchModule extends ClientProxy implements SearchModule {

    /**
     * A null reply gives a null enumeration, and a reply that is neither an Integer nor a
     * BufferVector fails the cast below.
     */
    public RMIEnumerationInterface doSearch(SessionHandle sh, SearchArguments sa) throws AuricException {
        Object o = doAuricFunc(DO_SEARCH, new Object[]{sh, sa});
        if (o == null) {
            return null;
        }
        // an Integer result is a remote enumeration id, otherwise the buffered data itself is returned
        if (Integer.class.isAssignableFrom(o.getClass())) {
            // For example, a reply of Integer 42 gives an enumeration built from this proxy's
            // transport, the same session handle and the id 42.
            return new ClientProxyRMIEnumeration(getTransport(), sh, ((Integer) o).intValue());
        }
        // Any other non-null reply is taken to hold the results already, so no transport or
        // session is passed.
        return new ClientProxyRMIEnumeration((BufferVector) o);
    }

    /**
     * Sends the given RavaData and returns the RavaData the server sends back, cast from the
     * reply.
     */
    public RavaData fillQLField(SessionHandle sh, RavaData rd) throws AuricException {
        return (RavaData) doAuricFunc(FILL_QL, new Object[]{sh, rd});

    }

    public RavaRavaDataData doTest(SessionHandle sh, SearchArguments sa) throws AuricException {
        return (RavaRavaDataData) doAuricFunc(DO_TEST, new Object[]{sh, sa});
    }

    /**
     * The event int is boxed to an Integer because the argument array holds only objects.
     */
    public SearchField[] getSelectedSearchableTypeFields(SessionHandle sh, String selection, int event) throws Exception {
        return (SearchField[]) doRemoteFuncWithException(GET_SELECTED_SEARCHABLE_TYPE_FIELDS, new Object[]{sh, selection, new Integer(event)});
    }

    public SearchField[] getSelectedSearchableBasicFields(SessionHandle sh, String selection, String[] typePath) throws Exception {
        return (SearchField[]) doRemoteFuncWithException(GET_SELECTED_SEARCHABLE_BASIC_FIELDS, new Object[]{sh, selection, typePath});
    }

    /**
     * Adding an event switches to the separate function id GET_TYPE_EVENT_BASIC_FIELDS, so this is
     * not the three-argument overload with a default event.
     */
    public SearchField[] getSelectedSearchableBasicFields(SessionHandle sh, String selection, String[] typePath, int event) throws Exception {
        return (SearchField[]) doRemoteFuncWithException(GET_TYPE_EVENT_BASIC_FIELDS, new Object[]{sh, selection, typePath, new Integer(event)});
    }

    public SearchField[] getSelectedSearchableCustomFields(SessionHandle sh, String selection, String[] typePath, int event) throws Exception {
        return (SearchField[]) doRemoteFuncWithException(GET_SELECTED_SEARCHABLE_CUSTOM_FIELDS, new Object[]{sh, selection, typePath, new Integer(event)});
    }

    /**
     * Both ints are boxed and sent in the order event, then typeKey, and the reply is cast to a
     * single SearchField.
     */
    public SearchField getSelectedSearchField(SessionHandle sh, String name, int event, int typeKey) throws Exception {
        return (SearchField) doRemoteFuncWithException(GET_SEARCH_FIELD, new Object[]{sh, name, new Integer(event), new Integer(typeKey)});
    }

    public SearchField[] getSearchFields(SessionHandle sh, String[] names, String[] typePath, int event) throws Exception {
        return (SearchField[]) doRemoteFuncWithException(GET_SEARCH_FIELDS, new Object[]{sh, names, typePath, new Integer(event)});
    }

    /**
     * Sends GET_SEARCH_FIELDS_NO_SESSION yet still passes the session handle first, with the same
     * argument layout as getSearchFields.
     */
    public SearchField[] getSearchFieldsNoPrivilege(SessionHandle sh, String[] names, String[] typePath, int event) throws Exception {
        return (SearchField[]) doRemoteFuncWithException(GET_SEARCH_FIELDS_NO_SESSION, new Object[]{sh, names, typePath, new Integer(event)});
    }

    public RavaRavaDataData searchWords(SessionHandle sh, String criteria) throws AuricException {
        return (RavaRavaDataData) doAuricFunc(SEARCH_WORDS, new Object[]{sh, criteria});
    }

    /**
     * onlyRequired is boxed to a Boolean and placed last, after the boxed event.
     */
    public String[][] getNextSearchFields(SessionHandle sh, String[] names, String[] labels, int event, boolean onlyRequired) throws AuricException {
        return (String[][]) doAuricFunc(GET_NEXT_SEARCH_FIELDS, new Object[]{sh, names, labels, new Integer(event), new Boolean(onlyRequired)});
    }

    public TypeData getTypeData(SessionHandle sh, int typeKey) throws AuricException {
        return (TypeData) doAuricFunc(GET_TYPE_DATA, new Object[]{sh, new Integer(typeKey)});
    }

    public CustomSearchField[] getAddedFields(SessionHandle sh, CustomValue[] criteria, int event) throws Exception {
        return (CustomSearchField[]) doRemoteFuncWithException(GET_ADDED_FIELDS, new Object[]{sh, criteria, new Integer(event)});
    }

    public void storeButtonSelection(SessionHandle sh, String selectionName, String[] selectedButtons) throws Exception {
        doRemoteFuncWithException(STORE_BUTTON_SELECTION, new Object[]{sh, selectionName, selectedButtons});
    }

    public String[] getButtonSelection(SessionHandle sh, String selectionName) throws Exception {
        return (String[]) doRemoteFuncWithException(GET_BUTTON_SELECTION, new Object[]{sh, selectionName});
    }

    public String[] getPossibleButtons(SessionHandle sh) throws Exception {
        return (String[]) doRemoteFuncWithException(GET_POSSIBLE_BUTTONS, new Object[]{sh});
    }

    public SearchableField[] getSearchableColumns(SessionHandle sh) throws Exception {
        return (SearchableField[]) doRemoteFuncWithException(GET_SEARCHABLE_COLUMNS, new Object[]{sh});
    }

    public SearchableField[] getSearchableColumnsByType(SessionHandle sh, String type) throws Exception {
        return (SearchableField[]) doRemoteFuncWithException(GET_SEARCHABLE_COLUMNS_BY_TYPE, new Object[]{sh, type});
    }

    public String[] getViewableColumnNames(SessionHandle sh) throws Exception {
        return (String[]) doRemoteFuncWithException(GET_VIEWABLE_COLUMN_NAMES, new Object[]{sh});
    }

    /**
     * The reply must be an Integer id or null. Null passes through as a null enumeration, and an
     * id is wrapped together with the transport and session.
     */
    public RMIEnumerationInterface searchDocuments(SessionHandle sh, String[] columns, String[] criterias, String selectedColumns) throws Exception {
        Integer i = (Integer) doRemoteFuncWithException(SEARCH_DOCUMENTS, new Object[]{sh, columns, criterias, selectedColumns});
        if (i == null) {
            return null;
        }
        return new ClientProxyRMIEnumeration(getTransport(), sh, i.intValue());
    }

    /**
     * Same as the four-argument form but under SEARCH_DOCUMENTS_2, with extraEvent appended as a
     * boxed fifth argument.
     */
    public RMIEnumerationInterface searchDocuments(SessionHandle sh, String[] columns, String[] criterias, String selectedColumns, int extraEvent) throws Exception {
        Integer i = (Integer) doRemoteFuncWithException(SEARCH_DOCUMENTS_2, new Object[]{sh, columns, criterias, selectedColumns, new Integer(extraEvent)});
        if (i == null) {
            return null;
        }
        return new ClientProxyRMIEnumeration(getTransport(), sh, i.intValue());
    }

    public String[][] getViewConditions(SessionHandle sh, String selection) throws Exception {
        return (String[][]) doRemoteFuncWithException(GET_VIEW_CONDITIONS, new Object[]{sh, selection});
    }

    public String[][] getSearchConditions(SessionHandle sh, String conditionsName) throws Exception {
        return (String[][]) doRemoteFuncWithException(GET_SEARCH_CONDITIONS, new Object[]{sh, conditionsName});
    }

    public String[] getListOfViewConditions(SessionHandle sh) throws Exception {
        return (String[]) doRemoteFuncWithException(GET_LIST_OF_VIEW_CONDITIONS, new Object[]{sh});
    }

    public String[] getListOfSearchConditions(SessionHandle sh) throws Exception {
        return (String[]) doRemoteFuncWithException(GET_LIST_OF_SEARCH_CONDITIONS, new Object[]{sh});
    }

    /**
     * The reply of this void call is discarded.
     */
    public void removeViewCondition(SessionHandle sh, String conditionsName) throws Exception {
        doRemoteFuncWithException(REMOVE_VIEW_CONDITION, new Object[]{sh, conditionsName});
    }

    public void removeSearchCondition(SessionHandle sh, String conditionsName) throws Exception {
        doRemoteFuncWithException(REMOVE_SEARCH_CONDITION, new Object[]{sh, conditionsName});
    }

    /**
     * Column names and widths are sent as two parallel arrays, and this side does not check that
     * their lengths agree.
     */
    public void storeViewConditions(SessionHandle sh, String conditionsName, String[] viewColNames, String[] viewColWidths) throws Exception {
        doRemoteFuncWithException(STORE_VIEW_CONDITIONS, new Object[]{sh, conditionsName, viewColNames, viewColWidths});
    }

    public void storeSearchConditions(SessionHandle sh, String conditionsName, String[] searchColNames, String[] searchColCriterias) throws Exception {
        doRemoteFuncWithException(STORE_SEARCH_CONDITIONS, new Object[]{sh, conditionsName, searchColNames, searchColCriterias});
    }

    public RMIEnumerationInterface searchDocumentDataWithDocumentKeys(SessionHandle sh, String[] wantedCols, int[] keys) throws Exception {

        // Unlike searchDocuments, there is no null check here: the reply is cast and unboxed
        // directly, so it must be an Integer id.
        return new ClientProxyRMIEnumeration(getTransport(), sh, ((Integer) doRemoteFuncWithException(SEARCH_DOCUMENT_DATA_WITH_DOCUMENT_KEYS, new Object[]{sh, wantedCols, keys})).intValue());
    }

    public SearchField[] getAllowedSearchableCustomFields(SessionHandle sh) throws Exception {
        return (SearchField[]) doRemoteFuncWithException(GET_ALLOWED_SEARCHABLE_CUSTOM_FIELDS, new Object[]{sh});
    }

    /**
     * The options object is sent as given, through doAuricFunc like the other AuricException
     * methods.
     */
    public RavaRavaDataData getRavaDataRules(SessionHandle sessionHandle, RavaDataRules.Options options) throws AuricException {
        return (RavaRavaDataData) doAuricFunc(GET_RAVADATA_RULES, new Object[]{sessionHandle, options});
    }


    /**
     * level and typeKey are boxed and sent after current, in that order.
     */
    public String getRevNext(SessionHandle sh, String current, int level, int typeKey) throws Exception {
        return (String) doRemoteFuncWithException(GET_REV_NEXT, new Object[]{sh, current, new Integer(level), new Integer(typeKey)});
    }

    public String getRevFix(SessionHandle sh, String current, int level, int typeKey) throws Exception {
        return (String) doRemoteFuncWithException(GET_REV_FIX, new Object[]{sh, current, new Integer(level), new Integer(typeKey)});
    }

    public String getRevLatest(SessionHandle sessionHandle, int docKey) throws Exception {
        return (String) doRemoteFuncWithException(GET_REV_LATEST, new Object[]{sessionHandle, new Integer(docKey)});
    }

    public ClassData getClassData(SessionHandle sessionHandle, int classKey) throws Exception {
        return (ClassData) doRemoteFuncWithException(GET_CLASS_DATA, new Object[]{sessionHandle, new Integer(classKey)});
    }

    public RavaRavaDataData getPermissions(SessionHandle sessionHandle, int docKey) throws Exception {
        return (RavaRavaDataData) doRemoteFuncWithException(GET_PERMISSIONS, new Object[]{sessionHandle, new Integer(docKey)});
    }


    public String[] getTypeBasket(SessionHandle sessionHandle, final String typeDescr, final int basket) throws Exception {
        return ((String[]) doRemoteFuncWithException(GET_TYPE_BASKET, new Object[]{sessionHandle, typeDescr, new Integer(basket)}));

    }

    public String[] getSingleTypeBasket(SessionHandle sessionHandle, final int typeKey, final int basket, final String schemaName) throws Exception {
        // typeKey is boxed with Integer.valueOf and basket with new Integer, and both travel as
        // Integer objects.
        return ((String[]) doRemoteFuncWithException(GET_SINGLE_TYPE_BASKET, new Object[]{sessionHandle, Integer.valueOf(typeKey), new Integer(basket), schemaName}));

    }

    /**
     * The reply is cast to a primitive int array, not to Integer[].
     */
    public int[] getBasket(SessionHandle sessionHandle, final String typeDescr, final String field) throws Exception {
        return ((int[]) doRemoteFuncWithException(GET_BASKET, new Object[]{sessionHandle, typeDescr, field}));

    }

    /**
     * counter is boxed with Integer.valueOf and removeQuerylist with Boolean.valueOf, and they are
     * sent around name in the declared order.
     */
    public Schema getSchema(SessionHandle sessionHandle, int counter, String name, boolean removeQuerylist) throws Exception {
        return ((Schema) doRemoteFuncWithException(GET_SCHEMA, new Object[]{sessionHandle, Integer.valueOf(counter), name, Boolean.valueOf(removeQuerylist)}));

    }

    public DataSuggestion.Output getDataSuggestion(SessionHandle sessionHandle, final DataSuggestion.Input in) throws Exception {
        return ((DataSuggestion.Output) doRemoteFuncWithException(GET_DATA_SUGGESTIONS, new Object[]{sessionHandle, in}));

    }

    /**
     * Returns a raw Map whose key and value types are whatever the server sends.
     */
    public Map getLabels(SessionHandle sessionHandle) throws Exception {
        return ((Map) doRemoteFuncWithException(GET_LABELS, new Object[]{sessionHandle}));

    }

    /**
     * Answers locally with an empty string and makes no remote call.
     */
    public String getInfo() {
        return "";
    }

    /**
     * The Integer reply is auto-unboxed to int, so a null reply would throw NullPointerException
     * here.
     */
    public int getSchemaCounter(SessionHandle sh) throws Exception {
        return ((Integer) doRemoteFuncWithException(GET_SCHEMA_COUNTER, new Object[]{sh}));
    }

    /**
     * Sends the Args through doAuricFunc under SEARCH, whereas getSearchAnalysis below sends the
     * same kind of Args through doRemoteFuncWithException under SEARCH_ANALYSIS.
     */
    public SearchEngine.Result search(SessionHandle sessionHandle, SearchEngine.Args a) throws AuricException {
        return ((SearchEngine.Result) doAuricFunc(SEARCH, new Object[]{sessionHandle, a}));
    }

    public SearchEngine.Result getSearchAnalysis(SessionHandle sessionHandle, final SearchEngine.Args sa) throws Exception {
        return ((SearchEngine.Result) doRemoteFuncWithException(SEARCH_ANALYSIS, new Object[]{sessionHandle, sa}));
    }
}
