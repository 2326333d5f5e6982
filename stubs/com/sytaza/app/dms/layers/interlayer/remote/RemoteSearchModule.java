/* Stand-in: server core module (not in the tree), answering over the stand-in H2 database. */
package com.sytaza.app.dms.layers.interlayer.remote;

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
import com.sytaza.app.dms.layers.interlayer.TypeSearchField;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.algorithms.RavaDataRules;
import com.sytaza.util.threads.RMIEnumerationInterface;
import java.util.Map;
import com.sytaza.app.dms.layers.interfaces.rmi.SearchModule;
import com.sytaza.app.dms.layers.layer2.LocalLayer2;
import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.BasicSearchField;
import com.sytaza.app.dms.layers.modules.SQLStringFilter;
import com.sytaza.app.dms.layers.modules.document.BasicDocumentData;
import com.sytaza.util.RavaBooleanData;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.text.StringTools;
import com.sytaza.util.threads.RMIEnumerationBuffer;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

public class RemoteSearchModule implements SearchModule
{
	private final LocalLayer2 ll2;

	public RemoteSearchModule(LocalLayer2 ll2)
	{
		this.ll2 = ll2;
	}

	public void storeButtonSelection(SessionHandle session, String viewName, String[] positions) throws Exception
	{
		throw new UnsupportedOperationException("storeButtonSelection");
	}

	public String[] getButtonSelection(SessionHandle session, String viewName) throws Exception
	{
		throw new UnsupportedOperationException("getButtonSelection");
	}

	public String[] getPossibleButtons(SessionHandle session) throws Exception
	{
		throw new UnsupportedOperationException("getPossibleButtons");
	}

	/** The basic fields the search can match (those stored in a column), by their database names. */
	public SearchableField [] getSearchableColumns(SessionHandle session ) throws Exception
	{
		Vector<SearchableField> v = new Vector<SearchableField>();
		for (int k = 0; k < DMSConstants.SEARCH_DB_NAME.length; k++)
		{
			if (column(k) == null || DMSConstants.SEARCH_DB_NAME[k] == null)
				continue;
			SearchableField f = new SearchableField(DMSConstants.SEARCH_DB_NAME[k]);
			f.columnType = DMSConstants.SEARCH_TYPE_OF_DATA[k];
			v.add(f);
		}
		return v.toArray(new SearchableField[v.size()]);
	}

	public SearchableField[] getSearchableColumnsByType(SessionHandle session, String typeName )throws Exception
	{
		throw new UnsupportedOperationException("getSearchableColumnsByType");
	}

	public String [] getViewableColumnNames(SessionHandle session ) throws Exception
	{
		throw new UnsupportedOperationException("getViewableColumnNames");
	}

	/**
	 * The documents whose fields (types) hold the values (attributeNames; SeaCri_UserMe is the session's
	 * user), as DataObjects of DocKey, DocID, DocRev and the columns listed in attributeValue (a DotList
	 * or names split by commas). A field the server does not store matches nothing.
	 */
	public RMIEnumerationInterface searchDocuments(SessionHandle session, String[] types, String[] attributeNames, String attributeValue) throws Exception
	{
		Vector<com.sytaza.app.dms.layers.interlayer.DataObject> ret = new Vector<com.sytaza.app.dms.layers.interlayer.DataObject>();
		RavaRavaDataData criteria = new RavaRavaDataData("criteria");
		for (int i = 0; i < types.length; i++)
		{
			int key = basicKey(types[i]);
			if (key != 37 && key != 38 && key != 39 && !"Jobfile".equalsIgnoreCase(types[i]) && column(key) == null && BasicDocumentData.value(ll2, "SELECT DataKey FROM DataDef WHERE UPPER(DataLabel)=UPPER(?) OR UPPER(TBName)=UPPER(?)", types[i], types[i]) == null)
				return new RMIEnumerationBuffer(ret.elements());
			criteria.add(new RavaStringData(types[i], "SeaCri_UserMe".equalsIgnoreCase(attributeNames[i]) ? "" + ll2.remoteSessionModule.getUserKey(session) : attributeNames[i]));
		}
		Vector<String> names = new Vector<String>(java.util.Arrays.asList("DocKey", "DocID", "DocRev"));
		for (String c : attributeValue == null ? new String[0] : attributeValue.startsWith("_") ? com.sytaza.util.algorithms.DotList.listToArray(attributeValue) : attributeValue.split(","))
			if (basicKey(c.trim()) != 0 && basicKey(c.trim()) != 3 && basicKey(c.trim()) != 24)
				names.add(c.trim());
		RavaRavaDataData header = new RavaRavaDataData("header");
		com.sytaza.app.dms.layers.interlayer.DataObject h = new com.sytaza.app.dms.layers.interlayer.DataObject(names.size(), 0);
		for (int j = 0; j < names.size(); j++)
		{
			header.add(new RavaStringData(names.get(j), null));
			h.setCol(j, names.get(j));
		}
		for (RavaRavaDataData row : search(criteria, header, -1))
		{
			com.sytaza.app.dms.layers.interlayer.DataObject d = new com.sytaza.app.dms.layers.interlayer.DataObject(h);
			for (int j = 0; j < names.size(); j++)
				d.setCol(j, row.get(names.get(j)) == null ? null : row.get(names.get(j)).getOValue());
			ret.add(d);
		}
		return new RMIEnumerationBuffer(ret.elements());
	}

	public RMIEnumerationInterface searchDocuments(SessionHandle session, String[] types, String[] attributeNames, String attributeValue, int maxRecords) throws Exception
	{
		throw new UnsupportedOperationException("searchDocuments");
	}

	public String[][] getViewConditions(SessionHandle session, String viewName) throws Exception
	{
		throw new UnsupportedOperationException("getViewConditions");
	}

	public String[][] getSearchConditions(SessionHandle session, String searchName) throws Exception
	{
		throw new UnsupportedOperationException("getSearchConditions");
	}

	public String[] getListOfViewConditions(SessionHandle session) throws Exception
	{
		throw new UnsupportedOperationException("getListOfViewConditions");
	}

	public String[] getListOfSearchConditions(SessionHandle session) throws Exception
	{
		throw new UnsupportedOperationException("getListOfSearchConditions");
	}

	public void removeViewCondition(SessionHandle session, String viewName) throws Exception
	{
		throw new UnsupportedOperationException("removeViewCondition");
	}

	public void removeSearchCondition(SessionHandle session, String searchName) throws Exception
	{
		throw new UnsupportedOperationException("removeSearchCondition");
	}

	public void storeViewConditions(SessionHandle session, String viewName, String[] textNames, String[] functions) throws Exception
	{
		throw new UnsupportedOperationException("storeViewConditions");
	}

	public void storeSearchConditions(SessionHandle session, String searchName, String[] textNames, String[] functions) throws Exception
	{
		throw new UnsupportedOperationException("storeSearchConditions");
	}

	public RMIEnumerationInterface searchDocumentDataWithDocumentKeys(SessionHandle session, String[] typeNames, int[] docKeys) throws Exception
	{
		throw new UnsupportedOperationException("searchDocumentDataWithDocumentKeys");
	}

	public SearchField[] getSelectedSearchableTypeFields(SessionHandle session, String typeName, int typeKey) throws Exception
	{
		BasicSearchField f = new BasicSearchField(17, false);
		f.setSearchObjects(types(0));
		return new SearchField[] {f};
	}

	/** The type tree under a parent (TypeDef), one TypeSearchField a type named by its description. */
	private TypeSearchField[] types(int parent) throws SQLException
	{
		List<Object[]> rows = BasicDocumentData.query(ll2, "SELECT TypeKey, TypeDescr, AllowDocs FROM TypeDef WHERE " + (parent <= 0 ? "(ParentKey IS NULL OR ParentKey<=0 OR ParentKey=TypeKey)" : "ParentKey=? AND TypeKey<>ParentKey") + " ORDER BY TypeDescr", parent <= 0 ? new Object[0] : new Object[] {parent});
		TypeSearchField[] ret = new TypeSearchField[rows.size()];
		for (int i = 0; i < ret.length; i++)
		{
			ret[i] = new TypeSearchField(17, false);
			ret[i].setUiName((String)rows.get(i)[1]);
			ret[i].event_new = BasicDocumentData.intValue(rows.get(i)[2], 0) != 0;
			ret[i].is_abstract = !ret[i].event_new;
			ret[i].setSearchObjects(types(((Number)rows.get(i)[0]).intValue()));
		}
		return ret;
	}

	public SearchField[] getSelectedSearchableBasicFields(SessionHandle session, String typeName, String[] fieldNames) throws Exception
	{
		return getSelectedSearchableBasicFields(session, typeName, fieldNames, -1);
	}

	/** The basic fields among the names, in their order. */
	public SearchField[] getSelectedSearchableBasicFields(SessionHandle session, String typeName, String[] fieldNames, int typeKey) throws Exception
	{
		Vector<SearchField> v = new Vector<SearchField>();
		for (int i = 0; fieldNames != null && i < fieldNames.length; i++)
			if (basicKey(fieldNames[i]) >= 0)
				v.add(basicField(basicKey(fieldNames[i])));
		return v.toArray(new SearchField[v.size()]);
	}

	public SearchField[] getSelectedSearchableCustomFields(SessionHandle session, String typeName, String[] fieldNames, int typeKey) throws Exception
	{
		return customFields(typeKey);
	}

	public SearchField[] getAllowedSearchableCustomFields(SessionHandle session) throws Exception
	{
		return customFields(-1);
	}

	public SearchField getSelectedSearchField(SessionHandle session, String attributeName, int typeKey, int searchFieldIndex) throws Exception
	{
		throw new UnsupportedOperationException("getSelectedSearchField");
	}

	public CustomSearchField[] getAddedFields(SessionHandle session, CustomValue[] values, int typeKey) throws Exception
	{
		throw new UnsupportedOperationException("getAddedFields");
	}

	public RavaData fillQLField(SessionHandle session, RavaData node ) throws AuricException
	{
		throw new UnsupportedOperationException("fillQLField");
	}

	/** The server defines no data rules of its own. */
	public RavaRavaDataData getRavaDataRules(SessionHandle session, RavaDataRules.Options opt) throws AuricException
	{
		return new RavaRavaDataData("rules");
	}

	/** One field a name, in the names' order; null for a name that is null or names no field. */
	public SearchField[] getSearchFields(SessionHandle session, String[] classes, String[] tables, int wantedPermissions) throws Exception
	{
		SearchField[] ret = new SearchField[classes == null ? 0 : classes.length];
		SearchField[] custom = customFields(-1);
		for (int i = 0; i < ret.length; i++)
		{
			int key = basicKey(classes[i]);
			if (key >= 0)
			{
				ret[i] = basicField(key);
				continue;
			}
			for (SearchField sf : custom)
				if (classes[i] != null && (classes[i].equalsIgnoreCase(sf.getLabel()) || classes[i].equalsIgnoreCase(sf.getUiName())))
					ret[i] = sf;
		}
		return ret;
	}

	public SearchField[] getSearchFieldsNoPrivilege(SessionHandle session, String[] classes, String[] tables, int wantedPermissions) throws Exception
	{
		return getSearchFields(session, classes, tables, wantedPermissions);
	}

	public SearchEngine.Result getSearchAnalysis(SessionHandle session, SearchEngine.Args rd) throws Exception
	{
		throw new UnsupportedOperationException("getSearchAnalysis");
	}

	/** The rows as the client reads them, each made when it is read; criteria that hold no value (empty or *, beside LastRev) find every document when the arguments allow empty criteria (the Search buttons), else nothing. */
	public RMIEnumerationInterface doSearch(SessionHandle session, SearchArguments o) throws AuricException
	{
		try
		{
			return new RMIEnumerationBuffer(rows(o.getCriteria(), o.getResultHeader(), o.getSearchMaxSize(), !o.allowEmptyCriteria));
		}
		catch (Exception e)
		{
			throw new AuricException(43000, e);
		}
	}

	public RavaRavaDataData doTest(SessionHandle session, SearchArguments o) throws AuricException
	{
		throw new UnsupportedOperationException("doTest");
	}

	public String[][] getNextSearchFields(SessionHandle session, String[] QLs, String[] vals, int countOfLookup, boolean listIndexWanted) throws AuricException
	{
		throw new UnsupportedOperationException("getNextSearchFields");
	}

	public TypeData getTypeData(SessionHandle session, int key) throws AuricException
	{
		try
		{
			List<Object[]> rows = BasicDocumentData.query(ll2, "SELECT ClassKey FROM TypeClass WHERE TypeKey=? ORDER BY ClassOrder", key);
			ClassData[] cd = new ClassData[rows.size()];
			for (int i = 0; i < cd.length; i++)
				cd[i] = BasicDocumentData.getClassData(ll2, ((Number)rows.get(i)[0]).intValue());
			return new TypeData(cd);
		}
		catch (SQLException e)
		{
			throw new AuricException(43000, e);
		}
	}

	public RavaRavaDataData searchWords(SessionHandle session, String searchString) throws AuricException
	{
		try
		{
			RavaRavaDataData criteria = new RavaRavaDataData("criteria");
			criteria.add(new RavaStringData("Word", searchString));
			RavaRavaDataData ret = new RavaRavaDataData("result");
			for (RavaRavaDataData row : search(criteria, null, -1))
				ret.add(row);
			return ret;
		}
		catch (Exception e)
		{
			throw new AuricException(43000, e);
		}
	}

	public String getRevNext(SessionHandle session, String rev, int count, int typeKey) throws Exception
	{
		return RemoteDocumentModule.nextRev(rev);
	}

	public String getRevFix(SessionHandle session, String rev, int count, int typeKey) throws Exception
	{
		return rev;
	}

	public String getRevLatest(SessionHandle session, int typeKey) throws Exception
	{
		return (String)BasicDocumentData.value(ll2, "SELECT DocRev FROM Document WHERE LastRev=1 AND DocID=(SELECT DocID FROM Document WHERE DocKey=?)", typeKey);
	}

	public ClassData getClassData(SessionHandle session, int key) throws Exception
	{
		return BasicDocumentData.getClassData(ll2, key);
	}

	public RavaRavaDataData getPermissions(SessionHandle session, int classKey) throws Exception
	{
		throw new UnsupportedOperationException("getPermissions");
	}

	public String[] getTypeBasket(SessionHandle session, String optionName, int optionKey) throws Exception
	{
		throw new UnsupportedOperationException("getTypeBasket");
	}

	public int[] getBasket(SessionHandle session, String optionName, String optionValue) throws Exception
	{
		throw new UnsupportedOperationException("getBasket");
	}

	public String[] getSingleTypeBasket(SessionHandle session, int typeKey, int lIndex, String rev ) throws Exception
	{
		throw new UnsupportedOperationException("getSingleTypeBasket");
	}

	public Schema getSchema(SessionHandle session, int type, String file, boolean fromFile) throws Exception
	{
		throw new UnsupportedOperationException("getSchema");
	}

	public DataSuggestion.Output getDataSuggestion(SessionHandle session, DataSuggestion.Input in) throws Exception
	{
		throw new UnsupportedOperationException("getDataSuggestion");
	}

	public Map getLabels(SessionHandle session) throws Exception
	{
		throw new UnsupportedOperationException("getLabels");
	}

	public int getSchemaCounter(SessionHandle session) throws Exception
	{
		throw new UnsupportedOperationException("getSchemaCounter");
	}

	public SearchEngine.Result search(SessionHandle session, SearchEngine.Args rd) throws AuricException
	{
		throw new UnsupportedOperationException("search");
	}

	public String getInfo() throws java.rmi.RemoteException
	{
		return "SearchModule";
	}


	/** Searchable custom fields (DataDef), of the type when typeKey is given. */
	private SearchField[] customFields(int typeKey) throws SQLException
	{
		List<Object[]> rows = typeKey > 0
			? BasicDocumentData.query(ll2, "SELECT DataDef.DataKey, DataLabel, DataType, TBName, Required FROM DataDef, TypeData WHERE DataDef.DataKey=TypeData.DataKey AND Searchable=1 AND TypeData.TypeKey=? ORDER BY DataOrder", typeKey)
			: BasicDocumentData.query(ll2, "SELECT DataKey, DataLabel, DataType, TBName, Required FROM DataDef WHERE Searchable=1 ORDER BY DataKey");
		SearchField[] ret = new SearchField[rows.size()];
		for (int i = 0; i < ret.length; i++)
		{
			Object[] r = rows.get(i);
			int type = 0;
			for (int t = 0; t < DMSConstants.CUSTOM_TYPE.length; t++)
				if (DMSConstants.CUSTOM_TYPE[t] != null && DMSConstants.CUSTOM_TYPE[t].equalsIgnoreCase("" + r[2]))
					type = t;
			CustomSearchField csf = new CustomSearchField(r[3] != null ? (String)r[3] : (String)r[1], type);
			csf.setLabel((String)r[1]);
			csf.setDataKey(((Number)r[0]).intValue());
			csf.setRequired(BasicDocumentData.intValue(r[4], 0) != 0);
			ret[i] = csf;
		}
		return ret;
	}

	/** The document's value of a custom field (DataDef key and type) as the table of its type keeps it, null when it has none. */
	private RavaData customValue(String name, Object[] def, int docKey) throws SQLException
	{
		String table = DMSConstants.getCustomDBTable(DMSConstants.getCustomType("" + def[1]));
		Object v = BasicDocumentData.value(ll2, "SELECT " + com.sytaza.app.dms.layers.layer2.tables.TableCustom.column(table) + " FROM " + table + " WHERE DocKey=? AND CustomKey=?", docKey, def[0]);
		if (v instanceof java.math.BigDecimal)
			return new com.sytaza.util.RavaDecimalData(name, ((java.math.BigDecimal)v).doubleValue());
		if (v instanceof Number)
			return new RavaIntegerData(name, ((Number)v).intValue());
		if (v instanceof java.util.Date)
			return new com.sytaza.util.RavaDateData(name, ((java.util.Date)v).getTime());
		return v == null ? null : new RavaStringData(name, "" + v);
	}

	/** A basic field; a user list offers the keys of the users, a list the values stored (statuses), the type field the type tree. */
	private SearchField basicField(int key) throws SQLException
	{
		BasicSearchField f = new BasicSearchField(key, false);
		if (DMSConstants.SEARCH_TYPE_OF_DATA[key] == 6 || key == 7)
		{
			List<Object[]> rows = BasicDocumentData.query(ll2, key == 7 ? "SELECT DISTINCT StatDescr FROM StatDef ORDER BY StatDescr" : "SELECT UserKey FROM UserDef ORDER BY UserKey");
			// the status list starts with "*", the criteria panel's "any"
			Vector<String> values = new Vector<String>(key == 7 ? List.of("*") : List.of());
			for (Object[] r : rows)
				values.add("" + r[0]);
			f.setSearchObjects(values.toArray(new String[values.size()]));
		}
		if (key == 17)
			f.setSearchObjects(types(0));
		return f;
	}

	/** Key of a basic field named by its database name or its GUI name ("SeaCri_..."), else -1. */
	private static int basicKey(String name)
	{
		for (int k = 0; name != null && k < DMSConstants.SEARCH_GUI_NAME.length; k++)
			if (name.equalsIgnoreCase(DMSConstants.SEARCH_GUI_NAME[k]) || name.equalsIgnoreCase(DMSConstants.SEARCH_DB_NAME[k]))
				return k;
		return -1;
	}

	/** SQL expression of a basic field over the search's joins, null for one that is not stored. */
	private static String column(int key)
	{
		switch (key)
		{
			case 0: return "d.DocID";
			case 1: case 56: return "d.DocDescr";
			case 2: return "ua.LoginName";
			case 3: return "d.DocRev";
			case 5: return "d.LastRev";
			case 6: return "s.StatName";
			case 7: return "s.StatDescr";
			case 9: return "uc.LoginName";
			case 13: return "(SELECT MIN(FmtDescr) FROM DocFile df, FmtDef f WHERE df.FmtKey=f.FmtKey AND df.DocKey=d.DocKey)";
			case 15: return "d.OrigID";
			case 17: return "t.TypeDescr";
			case 18: return "ur.LoginName";
			case 20: return "d.OrigRev";
			case 22: case 67: return "d.RevDesc";
			case 23: return "d.Origin";
			case 24: return "d.DocKey";
			case 40: return "d.ChgDate";
			case 41: return "d.CreDate";
			case 30: return "d.Reference";
			case 33: return "c.ClassName";
			case 44: return "d.StatLatestRel";
			case 47: return "c.Folder";
			case 48: return "d.ClassKey";
			case 58: case 59: return "d.DocStat";
			case 60: return "d.TypeKey";
			case 68: return "(SELECT MIN(FileName) FROM DocFile df WHERE df.DocKey=d.DocKey)";
			case 63: case 82: return "d.ThumbnailKey";
		}
		return null;
	}

	/** All the rows of rows(...). */
	Vector<RavaRavaDataData> search(RavaRavaDataData criteria, RavaRavaDataData header, int max) throws SQLException
	{
		Rows rows = rows(criteria, header, max, false);
		Vector<RavaRavaDataData> ret = new Vector<RavaRavaDataData>();
		while (rows.hasMoreElements())
			ret.add(rows.row());
		return ret;
	}

	/**
	 * The documents matching the criteria (each named value one condition, * and ? as wildcards,
	 * Word and AnyField over id and description, custom fields through DocCustomString), as rows of
	 * DocKey and the header's columns. Without a LastRev criterion only latest revisions are found.
	 * A user field matches the user's key, login or "initials - full name" (the client's list entry);
	 * user fields given the same user by name are alternatives (any of the user's documents). The type field
	 * matches the last type of a path (a DotList from the type tree, "a/b" from the client's list).
	 * With valueNeeded (empty criteria not allowed), criteria none of which holds a value (beside the latest revision switch) find nothing.
	 */
	Rows rows(RavaRavaDataData criteria, RavaRavaDataData header, int max, boolean valueNeeded) throws SQLException
	{
		StringBuilder sql = new StringBuilder("SELECT d.DocKey FROM Document d LEFT JOIN TypeDef t ON d.TypeKey=t.TypeKey LEFT JOIN ClassDef c ON d.ClassKey=c.ClassKey"
			+ " LEFT JOIN StatDef s ON s.TypeKey=d.TypeKey AND s.StatLevel=d.DocStat LEFT JOIN UserDef ua ON ua.UserKey=d.AuthorKey"
			+ " LEFT JOIN UserDef uc ON uc.UserKey=d.CheckOutByKey LEFT JOIN UserDef ur ON ur.UserKey=d.RevByKey WHERE 1=1");
		// conditions by field: the same field given again (expanded criteria) is one more alternative
		LinkedHashMap<String, Vector<String>> conds = new LinkedHashMap<String, Vector<String>>();
		LinkedHashMap<String, Vector<Object>> condParams = new LinkedHashMap<String, Vector<Object>>();
		boolean lastRev = false;
		int[] link = null;
		for (int i = 0; criteria != null && i < criteria.size(); i++)
		{
			RavaData rd = criteria.get(i);
			String value = rd.getSearchValue();
			if (value == null || SQLStringFilter.isEmpty(value.trim()))
				continue;
			value = value.trim();
			String like = SQLStringFilter.likeEscape(value).replace('*', '%').replace('?', '_');
			int key = basicKey(rd.getName());
			valueNeeded &= key == 5;
			String field = key >= 0 && DMSConstants.SEARCH_TYPE_OF_DATA[key] == 6 && !value.matches("\\d+") ? "user " + value.toLowerCase() : ("" + rd.getName()).toLowerCase();
			if (!conds.containsKey(field))
			{
				conds.put(field, new Vector<String>());
				condParams.put(field, new Vector<Object>());
			}
			Vector<String> cond = conds.get(field);
			Vector<Object> params = condParams.get(field);
			if (key == 69 || key == 71)
			{
				// children of a document (LinkTo its key) or its parents (LinkFrom), any revision
				cond.add("d.DocKey IN (SELECT " + (key == 69 ? "DocKeyTo FROM DocRel WHERE DocKeyFrom" : "DocKeyFrom FROM DocRel WHERE DocKeyTo") + "=?)");
				params.add(Integer.valueOf(SQLStringFilter.filterInt(value)));
				link = new int[] {key, SQLStringFilter.filterInt(value)};
				lastRev = true;
				continue;
			}
			if (key == 37)
			{
				// the documents in a folder (linked under it, as changeFolder links them), the folder named by its ID
				cond.add("d.DocKey IN (SELECT r.DocKeyTo FROM DocRel r JOIN Document f ON f.DocKey=r.DocKeyFrom JOIN ClassDef fc ON fc.ClassKey=f.ClassKey WHERE fc.Folder=1 AND f.DocID=?)");
				params.add(value);
				continue;
			}
			if ("jobfile".equals(field))
			{
				// the work file a check out recorded (DocLock)
				cond.add("d.DocKey IN (SELECT DocKey FROM DocLock WHERE Jobfile=?)");
				params.add(value);
				continue;
			}
			if (key == 39 || key == 38 || key == 72)
			{
				cond.add("(UPPER(d.DocID) LIKE UPPER(?) OR UPPER(d.DocDescr) LIKE UPPER(?))");
				params.add("%" + like + "%");
				params.add("%" + like + "%");
				continue;
			}
			String col = key >= 0 ? column(key) : null;
			if (key == 5 || key == 24)
				lastRev = true;
			if (col != null && DMSConstants.SEARCH_TYPE_OF_DATA[key] == 6 && value.matches("\\d+"))
			{
				// a user list sends user keys
				cond.add(col.replace("LoginName", "UserKey") + "=?");
				params.add(Integer.valueOf(value));
				continue;
			}
			if (col != null && DMSConstants.SEARCH_TYPE_OF_DATA[key] == 6)
			{
				String u = col.substring(0, col.indexOf('.'));
				cond.add("(UPPER(" + col + ") LIKE UPPER(?) OR UPPER(CONCAT(" + u + ".Initials, ' - ', " + u + ".FullName)) LIKE UPPER(?))");
				params.add(like);
				params.add(like);
				continue;
			}
			if (key == 17)
			{
				String[] path = value.startsWith("_") ? com.sytaza.util.algorithms.DotList.listToArray(value) : value.split("/");
				like = SQLStringFilter.likeEscape(path[path.length - 1]).replace('*', '%').replace('?', '_');
			}
			if (col != null)
			{
				if (DMSConstants.SEARCH_TYPE_OF_DATA[key] == 2 || DMSConstants.SEARCH_TYPE_OF_DATA[key] == 4)
				{
					cond.add(col + "=?");
					params.add(Integer.valueOf(SQLStringFilter.getBoolean(value) && DMSConstants.SEARCH_TYPE_OF_DATA[key] == 4 ? 1 : (DMSConstants.SEARCH_TYPE_OF_DATA[key] == 4 ? 0 : SQLStringFilter.filterInt(value))));
				}
				else
				{
					cond.add("UPPER(CAST(" + col + " AS VARCHAR)) LIKE UPPER(?)");
					params.add(like);
				}
				continue;
			}
			Object dataKey = BasicDocumentData.value(ll2, "SELECT DataKey FROM DataDef WHERE UPPER(DataLabel)=UPPER(?) OR UPPER(TBName)=UPPER(?)", rd.getName(), rd.getName());
			if (dataKey != null)
			{
				cond.add("EXISTS (SELECT 1 FROM DocCustomString x WHERE x.DocKey=d.DocKey AND x.CustomKey=? AND UPPER(x.StringValue) LIKE UPPER(?))");
				params.add(dataKey);
				params.add(like);
			}
		}
		Vector<Object> params = new Vector<Object>();
		for (String field : conds.keySet())
		{
			if (conds.get(field).isEmpty())
				continue;
			sql.append(" AND (" + String.join(" OR ", conds.get(field)) + ")");
			params.addAll(condParams.get(field));
		}
		if (!lastRev)
			sql.append(" AND d.LastRev=1");
		// relation objects (DocRel.DocKeyRel) are no search results
		sql.append(" AND (c.Relation IS NULL OR c.Relation=0)");
		sql.append(" ORDER BY d.DocID, d.DocKey");
		List<Object[]> keys = valueNeeded ? new Vector<Object[]>() : BasicDocumentData.query(ll2, sql.toString(), params.toArray());
		return new Rows(max > 0 && keys.size() > max ? keys.subList(0, max) : keys, header, link);
	}

	/**
	 * The found documents' rows, each made when it is read, so that a reader ends the search by
	 * stopping it (the size is the number found).
	 */
	class Rows implements java.util.Enumeration<RavaRavaDataData>, com.sytaza.util.threads.Stoppable
	{
		private final List<Object[]> keys;
		private final RavaRavaDataData header;
		private final int[] link;
		private int next = 0;
		private volatile boolean stopped = false;

		Rows(List<Object[]> keys, RavaRavaDataData header, int[] link)
		{
			this.keys = keys;
			this.header = header;
			this.link = link;
		}

		public synchronized boolean hasMoreElements()
		{
			return !stopped && next < keys.size();
		}

		public synchronized RavaRavaDataData nextElement()
		{
			try
			{
				return row();
			}
			catch (SQLException e)
			{
				throw new IllegalStateException(e);
			}
		}

		public void stop()
		{
			stopped = true;
		}

		public int getSize()
		{
			return keys.size();
		}

		synchronized RavaRavaDataData row() throws SQLException
		{
			if (!hasMoreElements())
				throw new java.util.NoSuchElementException();
			int docKey = ((Number)keys.get(next++)[0]).intValue();
			RavaRavaDataData row = new RavaRavaDataData("" + docKey);
			row.add(new RavaIntegerData("DocKey", docKey));
			// the result tree shows an expander for documents with children
			row.add(new RavaBooleanData("HasChildren", BasicDocumentData.value(ll2, "SELECT 1 FROM DocRel WHERE DocKeyFrom=?", docKey) != null));
			row.add(new RavaBooleanData("HasParents", BasicDocumentData.value(ll2, "SELECT 1 FROM DocRel WHERE DocKeyTo=?", docKey) != null));
			int relKey = -1;
			if (link != null)
			{
				// the relation to the searched document: its class and position as the row's link data
				List<Object[]> rel = BasicDocumentData.query(ll2, "SELECT r.ClassKey, rc.ClassName, dr.Pos, dr.DocKeyRel FROM DocRel dr LEFT JOIN Document r ON r.DocKey=dr.DocKeyRel LEFT JOIN ClassDef rc ON rc.ClassKey=r.ClassKey WHERE dr.DocKeyFrom=? AND dr.DocKeyTo=?",
					link[0] == 69 ? link[1] : docKey, link[0] == 69 ? docKey : link[1]);
				if (!rel.isEmpty())
				{
					row.addLinkData(new RavaIntegerData("ClassKey", BasicDocumentData.intValue(rel.get(0)[0], -1)));
					row.addLinkData(new RavaStringData("ClassName", (String)rel.get(0)[1]));
					row.addLinkData(new RavaStringData("Pos", (String)rel.get(0)[2]));
					relKey = BasicDocumentData.intValue(rel.get(0)[3], -1);
				}
			}
			for (int i = 0; header != null && i < header.size(); i++)
			{
				String name = header.getName(i);
				int key = basicKey(name);
				String col = key >= 0 ? column(key) : null;
				List<Object[]> def = key >= 0 ? null : BasicDocumentData.query(ll2, "SELECT DataKey, DataType FROM DataDef WHERE UPPER(TBName) IN (UPPER(?), UPPER(?)) OR UPPER(DataLabel) IN (UPPER(?), UPPER(?)) ORDER BY DataKey",
					name, StringTools.fuzzyTrim(name), name, StringTools.fuzzyTrim(name));
				if (def != null && !def.isEmpty())
				{
					// a custom field: the document's value, and the relation object's as the link's
					RavaData cv = customValue(name, def.get(0), docKey);
					row.add(cv != null ? cv : new RavaStringData(name, null));
					if (relKey > 0 && (cv = customValue(name, def.get(0), relKey)) != null)
						row.addLinkData(cv);
					continue;
				}
				if ("Jobfile".equalsIgnoreCase(name))
				{
					row.add(new RavaStringData(name, (String)BasicDocumentData.value(ll2, "SELECT MAX(Jobfile) FROM DocLock WHERE DocKey=?", docKey)));
					continue;
				}
				if (col == null || "DocKey".equalsIgnoreCase(name))
					continue;
				Object v = BasicDocumentData.value(ll2, "SELECT " + col + " FROM Document d LEFT JOIN TypeDef t ON d.TypeKey=t.TypeKey LEFT JOIN ClassDef c ON d.ClassKey=c.ClassKey"
					+ " LEFT JOIN StatDef s ON s.TypeKey=d.TypeKey AND s.StatLevel=d.DocStat LEFT JOIN UserDef ua ON ua.UserKey=d.AuthorKey"
					+ " LEFT JOIN UserDef uc ON uc.UserKey=d.CheckOutByKey LEFT JOIN UserDef ur ON ur.UserKey=d.RevByKey WHERE d.DocKey=?", docKey);
				// the thumbnail column (type 63) holds the key the client's thumbnail renderer loads
				if ((DMSConstants.SEARCH_TYPE_OF_DATA[key] == 2 || key == 63) && v instanceof Number)
					row.add(new RavaIntegerData(name, ((Number)v).intValue()));
				else if (v instanceof java.util.Date)
					row.add(new com.sytaza.util.RavaDateData(name, ((java.util.Date)v).getTime()));
				else
					row.add(new RavaStringData(name, v == null ? null : "" + v));
			}
			return row;
		}
	}
}
