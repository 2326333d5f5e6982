package com.sytaza.app.dms.layers.interfaces.rmi;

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
import com.sytaza.util.threads.RMIEnumerationInterface;

import java.util.Map;

/**
 * Interface for all search actions.
 *
 * 
 **/
public interface SearchModule extends SolrivexModule
{
				// The first integer is used to identify the funchannel
				public static final int GET_SELECTED_SEARCHABLE_TYPE_FIELDS = 1400;
				/**
				 * The search ids run without a gap from 1400 upward. Each new constant takes the
				 * next free number.
				 */
				public static final int GET_SELECTED_SEARCHABLE_BASIC_FIELDS = 1401;
				public static final int GET_SELECTED_SEARCHABLE_CUSTOM_FIELDS = 1402;
				public static final int STORE_BUTTON_SELECTION = 1403;
				public static final int GET_BUTTON_SELECTION = 1404;
				public static final int GET_POSSIBLE_BUTTONS = 1405;
				public static final int GET_SEARCHABLE_COLUMNS = 1406;
				public static final int GET_SEARCHABLE_COLUMNS_BY_TYPE = 1407;
				public static final int GET_VIEWABLE_COLUMN_NAMES = 1408;
				public static final int SEARCH_DOCUMENTS = 1409;
				public static final int GET_VIEW_CONDITIONS = 1410;
				public static final int GET_SEARCH_CONDITIONS = 1411;
				public static final int GET_LIST_OF_VIEW_CONDITIONS = 1412;
				public static final int GET_LIST_OF_SEARCH_CONDITIONS = 1413;
				public static final int REMOVE_VIEW_CONDITION = 1414;
				public static final int REMOVE_SEARCH_CONDITION = 1415;
				public static final int STORE_VIEW_CONDITIONS = 1416;
				public static final int STORE_SEARCH_CONDITIONS = 1417;
				/**
				 * This id takes a list of document keys. The earlier searchDocuments ids take type
				 * names and one attribute value.
				 */
				public static final int SEARCH_DOCUMENT_DATA_WITH_DOCUMENT_KEYS = 1418;
				public static final int GET_ADDED_FIELDS = 1419; 				
				public static final int GET_TYPE_DATA = 1420; 				
				public static final int GET_SEARCH_FIELDS = 1421; 				
				public static final int GET_SEARCH_FIELD = 1422; 				
				public static final int GET_NEXT_SEARCH_FIELDS = 1423; 				
				/**
				 * SEARCH_DOCUMENTS_2 is a separate id from SEARCH_DOCUMENTS at 1409. The two
				 * numbers are not interchangeable.
				 */
				public static final int SEARCH_DOCUMENTS_2 = 1424; 				
				public static final int GET_TYPE_EVENT_BASIC_FIELDS = 1425;
				public static final int DO_SEARCH = 1426;
				public static final int GET_ALLOWED_SEARCHABLE_CUSTOM_FIELDS = 1427;
				public static final int GET_RAVADATA_RULES = 1428;
				/**
				 * The three revision ids are consecutive, 1429 to 1431.
				 */
				public static final int GET_REV_NEXT = 1429;
				public static final int GET_REV_FIX = 1430;
				public static final int GET_REV_LATEST = 1431;
				public static final int DO_TEST = 1432;
				public static final int FILL_QL = 1433;
				/**
				 * This id is distinct from GET_SEARCH_FIELDS at 1421.
				 */
				public static final int GET_SEARCH_FIELDS_NO_SESSION = 1434;
				public static final int SEARCH_WORDS = 1435;
				public static final int GET_CLASS_DATA = 1436;
				public static final int GET_PERMISSIONS = 1437;
				public static final int GET_TYPE_BASKET = 1438;
				public static final int GET_BASKET = 1439;
				public static final int GET_SCHEMA = 1440;
				public static final int GET_SINGLE_TYPE_BASKET = 1441;
				public static final int GET_DATA_SUGGESTIONS = 1442;
				public static final int GET_LABELS = 1443;
				public static final int GET_SCHEMA_COUNTER = 1444;
				/**
				 * SEARCH and SEARCH_ANALYSIS are the newest ids. SEARCH_ANALYSIS, the last, sets
				 * FUNCID_MAX.
				 */
				public static final int SEARCH = 1445;
				public static final int SEARCH_ANALYSIS = 1446;
				
				/**
				 * 1400..1446 is 47 ids with every one assigned, so here the range check alone
				 * identifies a known function.
				 */
				public static final int FUNCID_MIN = 1400;
				/**
				 * Must equal SEARCH_ANALYSIS, 1446. The next function takes 1447, and the bound
				 * must stay below ServerModule's FUNCID_MIN of 1500, which leaves 53 free ids.
				 */
				public static final int FUNCID_MAX = 1446;

				/**
					* Remember how to change search results rows and search results columns
				 	* view definition between client invocations
					*
					* @param session SessionHandle the session of the client
					* @param viewName the name of the view
					* @param positions String[] the selected buttons
					* @exception Exception if something goes wrong
					* */
				public void storeButtonSelection(SessionHandle session, String viewName, String[] positions) throws Exception;

				/**
					* Get the buttons to sow up in the view
					*
					* @param session
					* @param viewName
					* @return String[]  the buttons of description
					* @throws Exception if something goes wrong
					*/
				public String[] getButtonSelection(SessionHandle session, String viewName) throws Exception;

				/**
					* Get all possible buttons in the system
					*
					* @param session
					* @return String[]  the possible buttons' of description
					* @throws Exception if something goes wrong
					*/
				public String[] getPossibleButtons(SessionHandle session) throws Exception;

				/**
					* Get all columns available as search condition.
					*
					* @param session SessionHandle the session of the client
					* @return SearchableField[] all possible searchable columns
					* @exception Exception if something goes wrong
					* @see SearchableField
					*/
				public SearchableField [] getSearchableColumns( SessionHandle session ) throws Exception;

				/**
					* Get all columns available as search condition by type
					* Used to constrain the list of search conditions
					*
					* @param session SessionHandle
					* @param typeName String
					* @return SearchableField[] all possible searchable columns given by the type name
					* @throws Exception  if something goes wrong
					* @see SearchableField
					*/
				public SearchableField[] getSearchableColumnsByType( SessionHandle session, String typeName )throws Exception;

				/**
					* Get all columns available as view attributes.
					*
					* @param session SessionHandle the session of the client
					* @return the column names.
					* @exception Exception if something goes wrong
					* */
				public String [] getViewableColumnNames( SessionHandle session ) throws Exception;


				/**
					* Searches all documents for the given type. The searchcondition is compounded by
				 	* an attributeName an an attributeValue.
					* The value might be surrounded by plus ('+') characters. If this is the case
					* the value becomes a 'contains' condition.
					*
					* @param session SessionHandle the session of the client
					* @param types String[] the type names
					* @param attributeNames String[] the attribute names
					* @param attributeValue String the attribute value
					* @return RMIEnumerationInterface that enumerates over class data.
				 	* @exception Exception if something goes wrong
					* */
				public RMIEnumerationInterface searchDocuments(SessionHandle session, String[] types, String[] attributeNames, String attributeValue) throws Exception;

				/**
					* Searches all documents for the given type. The searchcondition is compounded by
					* an attributeName an an attributeValue.
					* The value might be surrounded by plus ('+') characters. If this is the case
					* the value becomes a 'contains' condition.
					*
					* @param session SessionHandle the session of the client
					* @param types String[] the type names
					* @param attributeNames String[] the attribute names
					* @param attributeValue String the attribute value
					* @param maxRecords int the max amount of records to return
					* @return RMIEnumerationInterface that enumerates over class data.
					* @exception Exception if something goes wrong
					* */
				public RMIEnumerationInterface searchDocuments(SessionHandle session, String[] types, String[] attributeNames, String attributeValue, int maxRecords) throws Exception;

				/**
					* Load the view conditions for a given name.
					* It just sets the view conditions, not to the real names,
					* but only to names, which must be matched again
					*
					* @param session SessionHandle the session of the client
					* @param viewName String the name of the vew conditions.
					* @return String[][] containing 3 columns which correspond to document field, search condition and
					* compared value, and rows, which correspond to document fields
					* @exception Exception if something goes wrong
					* */
				public String[][] getViewConditions (SessionHandle session, String viewName) throws Exception;

				/**
					* Load the search conditions for a given name.
					* It just sets the search conditions, not to the real names,
					* but only to names, which must be matched again
					*
					* @param session SessionHandle the session of the client
					* @param searchName String the name of the search conditions.
					* @return String[][] containing 3 columns which correspond to document field, search condition and
					* compared value, and rows, which correspond to document fields
					* @exception Exception if something goes wrong
					* */
				public String[][] getSearchConditions (SessionHandle session, String searchName) throws Exception;

				/**
					* Get the list of all view conditions, which are stored in the DMS system
					*
					* @param session SessionHandle the session of the client
					* @return String[] containing names of view conditions
					* @exception Exception if something goes wrong
					* */
				public String[] getListOfViewConditions (SessionHandle session) throws Exception;

				/**
					* Get the list of all search conditions, which are stored in the DMS system
					*
					* @param session SessionHandle the session of the client
					* @return String[] containing names of search conditions
					* @exception Exception if something goes wrong
					* */
				public String[] getListOfSearchConditions (SessionHandle session) throws Exception;

				/**
					* Removes view conditions defined in the DMS system
					*
					* @param session SessionHandle the session of the client
					* @param viewName String the name of the vew conditions.
					* @exception Exception if something goes wrong
					* */
				public void removeViewCondition (SessionHandle session, String viewName) throws Exception;


				/**
					* Removes search conditions defined in the DMS system
					*
					* @param session SessionHandle the session of the client
					* @param searchName String the name of the search conditions.
					* @exception Exception if something goes wrong
					* */
				public void removeSearchCondition (SessionHandle session, String searchName) throws Exception;



				/**
					* Stores the view conditions with the given name.
					*
					* @param session SessionHandle the session of the client
					* @param viewName String the name of the vew conditions.
					* @param textNames String[] names of document field which must be stored
					* @param functions String[] names of search conditions used for document fields
					* @exception Exception if something goes wrong
					* */
				public void storeViewConditions (SessionHandle session, String viewName, String[] textNames, String[] functions) throws Exception;

				/**
					* Stores the search conditions with the given name.
					*
					* @param session SessionHandle the session of the client
					* @param searchName String the name of the search conditions.
					* @param textNames String[] names of document field which must be stored
					* @param functions String[] names of search conditions used for document fields
					* @exception Exception if something goes wrong
					* */
				public void storeSearchConditions (SessionHandle session, String searchName, String[] textNames, String[] functions) throws Exception;


				/**
					* Searches all document data for the given document keys.
					* The searchcondition is compounded by
					* an attributeName an an attributeValue.
					* The value might be surrounded by plus ('+') characters. If this is the case
					* the value becomes a 'contains' condition.
					*
					* @param session SessionHandle the session of the client
					* @param typeNames String[] the type names
					* @param docKeys int[] the document keys
					* @exception Exception if something goes wrong
					* */
				public RMIEnumerationInterface searchDocumentDataWithDocumentKeys (SessionHandle session, String[] typeNames, int[] docKeys) throws Exception;
				/**
					* Get the SelectedType to search on
					*
					* @param session SessionHandle the session of the client
					* @param typeName String used for the search results view title
					* @param typeKey int the key of the type to return
					* @return SearchField[] the selected type fields.
					* @exception Exception if something goes wrong
					* */
				public SearchField[] getSelectedSearchableTypeFields(SessionHandle session, String typeName, int typeKey) throws Exception;

				/**
					* Get the selected BasicFields to search on
					*
					* @param session SessionHandle the session of the client
					* @param typeName String used for the search results view title
					* @param fieldNames String[] the names of the wanted fields
					* @return SearchField[] the selected basic fields
					* @exception Exception if something goes wrong
					*/
				public SearchField[] getSelectedSearchableBasicFields(SessionHandle session, String typeName, String[] fieldNames) throws Exception;

				/**
					* Get the selected BasicFields to search on for the given type.
					*
					* @param session SessionHandle the session of the client
					* @param typeName String used for the search results view title
					* @param fieldNames String[] the names of the wanted fields
					* @param typeKey int the key of the type
					* @return SearchField[] the selected basic fields
					* @throws Exception if something goes wrong
					*/
				public SearchField[] getSelectedSearchableBasicFields(SessionHandle session, String typeName, String[] fieldNames, int typeKey) throws Exception;

				/**
					* Get all selected CustomFields, which can be used for searching in <soveliadocs>
					*
					* @param session SessionHandle the session of the client
					* @param typeName String used for the search results view title
					* @param fieldNames String[] the names of the wanted fields
					* @param typeKey int the key of the type to return
					* @return SearchField[] all selected custom fields
					* @exception Exception if something goes wrong
					* */
				public SearchField[] getSelectedSearchableCustomFields(SessionHandle session, String typeName, String[] fieldNames, int typeKey) throws Exception;

				/**
					* Get all allowed CustomFields, which can be used for searching in <soveliadocs>
					*
					* @param session SessionHandle the session of the client
					* @return SearchField[] all allowed CustomFields
					* @exception Exception if something goes wrong
					* */
				public SearchField[] getAllowedSearchableCustomFields(SessionHandle session) throws Exception;



				/**
					* Get the SearchField to search on
					*
					* @param session SessionHandle the session of the client
					* @param attributeName String used for the search results view title
					* @param typeKey int the key of the type to return
					* @param searchFieldIndex int the real index of the search field
					* @return SearchField search field.
					* @exception Exception if something goes wrong
					* */
				public SearchField getSelectedSearchField(SessionHandle session, String attributeName, int typeKey, int searchFieldIndex) throws  Exception;

				/**
					* Get the added Fields, for which we wish to search
					*
					* @param session SessionHandle the session of the client
					* @param values CustomValue[] values of custom attributes
					* @param typeKey int the key of the type to return
					* @return CustomSearchField conditions on custom typesearch field.
					* @exception Exception if something goes wrong
					* */
				public CustomSearchField[] getAddedFields (SessionHandle session, CustomValue[] values, int typeKey) throws  Exception;

				/**
					* Fill all the quicklaunches entries in a RavaData
					*
					* @param session SessionHandle the session of the client
					* @param node RavaData the waited quick launches
					* @return RavaData quick launches
					* @exception AuricException if something goes wrong
					* */
				public RavaData fillQLField( SessionHandle session, RavaData node ) throws AuricException;

				/**
					* Get the rules from the classMeta
					*
					* @param session SessionHandle the session of the client
					* @param opt Options
					* @return RavaRavaDataData rules
					* @exception AuricException if something goes wrong
					* */
				public RavaRavaDataData getRavaDataRules( SessionHandle session, RavaDataRules.Options opt) throws AuricException;

				/**
					* Get the fields for the search canvas
					*
					* @param session SessionHandle of the user session
					* @param classes String[] of classNames
					* 		  remark: select all classes in a tree with which the user has the given permissions
					* @param tables String[] name of table in the corresponding
					*                            database
					* 		  fields which can be used at first to search to restrict the all together
					* 		      fields which a user wants to search on
					* @param wantedPermissions int
					* @exception Exception if something goes wrong
					* @return SearchField[] search fields
					*/
				public SearchField[] getSearchFields( SessionHandle session, String[] classes, String[] tables, int wantedPermissions) throws Exception;


				/**
					* Get the fields for the search canvas without privilege check
					*
					* @param session SessionHandle of the user session
					* @param classes String[] of classNames
					* 		  remark: select all classes in a tree with which the user has the given permissions
					* @param tables String[] name of table in the corresponding
					*                            database
					* 		  fields which can be used at first to search to restrict the all together
					* 		      fields which a user wants to search on
					* @param wantedPermissions int
					* @exception Exception if something goes wrong
					* @return SearchField[] search fields
					*/
				public SearchField[] getSearchFieldsNoPrivilege( SessionHandle session, String[] classes, String[] tables, int wantedPermissions) throws Exception;

				/**
					* Gets the impacts of a change to the search arguments
					*
					* @param session SessionHandle the session of the client
					* @param rd	SearchEngine.Args the search arguments
					* @return SearchEngine.Result the result of the analysis
					* @throws Exception if something goes wrong
					* */
				public SearchEngine.Result getSearchAnalysis( SessionHandle session, SearchEngine.Args rd) throws Exception;


				/**
					* Run the search
					*
					* @param session SessionHandle the session of the client
					* @param o SearchArguments the search arguments
					* @return RMIEnumerationInterface over the search results
					* @throws AuricException if something goes wrong
					* */
				public RMIEnumerationInterface doSearch(SessionHandle session, SearchArguments o) throws AuricException;

				/**
					* Tests the quick launches.
					* @param session SessionHandle the session of the client
					* @param o SearchArguments the search arguments
					* @return RavaRavaDataData the results of those tests
					* @exception AuricException if something went wrong
					* */
				public RavaRavaDataData doTest( SessionHandle session, SearchArguments o) throws AuricException;

				/**
					* Gets the next like QLs possible.
					* @param session SessionHandle the session of the client
					* @param QLs String[] the wanted QLs
					* @param vals String[] the wanted vals
					* @param countOfLookup int, the count of QLs wanted, -1 for all
					* @param listIndexWanted boolean, true if last QL contains the requested lists' part index,
					*                                 or if we search for sub dirs with the same QL
					* @return String[][] the absolute next possible QLs and vals
					* @exception AuricException if something goes wrong
					* */
				public String[][] getNextSearchFields( SessionHandle session,
																							 String[] QLs, String[] vals,
																							 int countOfLookup,
																							 boolean listIndexWanted) throws AuricException;

				/**
					* Gets the 'type' data of one type
					* @param session SessionHandle the session of the client
					* @param key int, key
					* @return  TypeData, the type data
					* @exception AuricException if something goes wrong
					* */
				public TypeData getTypeData( SessionHandle session, int key) throws AuricException;

				/**
					* Do a custom date search for words in <soveliadocs>
					*
					* @param session SessionHandle the session of the client
					* @param searchString String description of the search
					* @return RavaRavaDataData all documents that have the searched value
					* @throws AuricException if something goes wrong
					* */
				public RavaRavaDataData searchWords(SessionHandle session, String searchString) throws AuricException;
				/**
				 * getRevNext and getRevFix share the signature (session, rev, count, typeKey).
				 * Swapping one for the other still compiles, so each call site has to name the
				 * right one. Like the other revision calls they declare plain Exception, so
				 * callers must catch Exception rather than AuricException.
				 */
				public String getRevNext(SessionHandle session, String rev, int count, int typeKey) throws Exception;
				public String getRevFix(SessionHandle session, String rev, int count, int typeKey) throws Exception;
				/**
				 * getRevLatest takes only the type key, with no starting revision and no count.
				 */
				public String getRevLatest(SessionHandle session, int typeKey) throws Exception;

				/**
				 * This declares Exception, while getTypeData, which also takes a single int key,
				 * declares AuricException. Callers of the two handle different exception types.
				 */
				public ClassData getClassData(SessionHandle session, int key) throws Exception;
				/**
					* Get the permissions for all, owner, group, extra users
					*
					* @param session SessionHandle the session of the client
					* @param classKey int for which the permissions will be read
					* @return RavaRavaDataData all permisisons
					* @throws Exception if something goes wrong
					* */
				public RavaRavaDataData getPermissions(SessionHandle session, int classKey) throws Exception;

				/**
				 * getTypeBasket and getBasket are not overloads. The second option is an int key
				 * in one and a String value in the other, and they return String[] and int[]
				 * respectively.
				 */
				public String[] getTypeBasket(SessionHandle session, String optionName, int optionKey) throws Exception;
				public int[] getBasket(SessionHandle session, String optionName, String optionValue) throws Exception;

				/**
					* Gets the 'basket' data of one type, no other are available (but all revisions for the one type)
					* @param session SessionHandle the session of the client
					* @param typeKey int, key of type
					* @param lIndex int, line index >= 0
					* @param rev String, revision
					* @return  String[], the basket data
					* @exception Exception if something goes wrong
					* */
				public String[] getSingleTypeBasket( SessionHandle session,
																						 int typeKey, int lIndex,
																						 String rev
																						) throws Exception;

				/**
					* Gets the 'schema' data, view or search dialog
					*
					* @param session SessionHandle the session of the client
					* @param type int, キーはデーターベース　ロード　ための期待イメージ名 ("rtf") あるいは XMLファイル名
					* @param file String, ファイルのコンテントである if fromFile==false
					*             ファイル名であれば base name (i.e."vehicleConfig")
					* @param fromFile ロード内容を　ファイルから　期待する； そうでなければ DB
					* @return  Schema フォームの自動スキーマ　フェーシング
					* @exception Exception if something goes wrong
					* */
				public Schema getSchema( SessionHandle session,
																 int type, String file,
																 boolean fromFile) throws Exception;

				/**
					* Offer name and value suggestions according to last nodes' name and value
					*
					* @param session SessionHandle the session of the client
					* @param in DataSuggestion.Input data of previous entered names
					* @return DataSuggestion.Output the suggestions
					*/
				public DataSuggestion.Output getDataSuggestion(SessionHandle session, DataSuggestion.Input in) throws Exception;

				/**
					* Gets the labels for substitution left on solrivex.jar side
					*
					* @param session SessionHandle the session of the client
					* @return subsitiution labels
					*/
				public Map getLabels(SessionHandle session) throws Exception;



				/**
					* Gets graceful schema change counter for client side cache validation
					*
					* @param session SessionHandle the session of the client
					* @return graceful "last schema change" timestamp
					*/
				public int getSchemaCounter(SessionHandle session) throws Exception;


				/**
					* Do query
					*
					* @param session SessionHandle the session of the client
					* @param rd	ravadata describing the child 'query:xxxxx' of the top ravadata container
					* @return Result returns possibly two values -- vector list (often enumeration) of revisions and/or search analysis
					* @throws AuricException if something goes wrong
					* */
				public SearchEngine.Result search (SessionHandle session, SearchEngine.Args rd) throws AuricException;



}
