/*
 * Holds the tables that name events, basic fields and custom types by their integer keys, and the
 * lookups that turn names into keys and back. The event flags are boolean arrays built by
 * events(), with one slot per entry of EVENT_LABELS. The field tables are filled by field() in the
 * static block; keys that are not listed stay null or zero. Server-defined events in udfS and udfI
 * take precedence over the built-in labels in both getEvent methods. The parsing helpers read
 * booleans, ints and dates using the settings here, so changing a setting changes how later calls
 * parse.
 */
package com.sytaza.app.dms;

import com.sytaza.app.dms.layers.interlayer.EventDef;
import com.sytaza.util.text.StringTools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

/**
 * Constants and settings shared by the client and the server. The server fills the settings from
 * its ini (AuricIniReader.dumpToDMSConstants), the client from the server's login properties
 * (LocalLayer5.initLayer5); the values below are the defaults until then.
 */
public class DMSConstants
{
	/** Build constants of this release. */
	public static solrivex.CompileConstants CC = new solrivex.SOLRIVEX_Client();

	/**
	 * Read once when the class loads, whereas getVersion asks CC again on each call.
	 */
	public static String AURIC_VERSION = CC.getVersion();
	public static String AURIC_STATE = CC.getState();
	public static String AURIC_DATE = CC.getDate();
	public static String SERVER_VERSION = "";

	// settings (server: ini, client: login properties)
	public static boolean debug = false;
	public static boolean noupdate = false;
	public static String DMS_SRV_INIFILE = "auric.ini";
	public static String SEPARATED_CONNCTION_SERVER = null;
	public static boolean SEPARATED_CONNCTION_THREADS = false;
	public static String SEPARATED_CONNCTION_FILENAME = "";
	public static String SEPARATED_CONNCTION_PLOT_FILENAME = "";
	public static int SEARCH_BUFFER_SIZE = 100;
	public static boolean TRANSACTIONS = true;
	public static boolean LONG_TRANSACTIONS = false;
	public static boolean SQL_EDITOR = false;
	public static int CONNECTION_OPEN = 1;
	public static int CONNECTION_RETRY = 10;
	public static String DB_LEFT_JOIN = "JOIN";
	public static String DB_RIGHT_JOIN = "RIGHT JOIN";
	public static String DB_LEFT_OUTER_JOIN = "LEFT OUTER JOIN";
	public static String DB_RIGHT_OUTER_JOIN = "RIGHT OUTER JOIN";
	public static boolean SQL92 = true;
	public static boolean SQL_DEBUG = false;
	public static boolean DB_CLASS_LOADER = false;
	/**
	 * stringToBooleanClass accepts these, lower-cased, alongside its usual spellings.
	 */
	public static String DB_BOOLEAN_TRUE = "1";
	public static String DB_BOOLEAN_FALSE = "0";
	public static boolean MSSQL_DATE_FIX = false;
	/**
	 * The length of this pattern picks the pattern in stringToDate; the default has ten
	 * characters.
	 */
	public static String SQL_DATE_FORMAT = "yyyy-MM-dd";
	public static int CACHE_TIME = 60000;
	public static String DEFAULT_USER = null;
	public static boolean SQL_DOUBLE_BACKSLASH = true;
	public static boolean SQL_LIKE_DOUBLE_BACKSLASH = true;
	public static String SQL_STRING_EQUALS = "=";
	public static boolean SQL_STRING_ORDER = true;
	public static boolean SQL_COUNT = true;
	public static char SQL_STRING_ESCAPE = '\\';
	public static boolean CGI_USE = false;
	public static boolean GIVE_ARCHIVE_LOCATION = false;
	public static boolean CO_IF_NOT_CO = false;
	public static int PASSWORD_MIN_LENGTH = 0;
	public static boolean LAZY_SEQUENCE = false;
	public static boolean NO_FOLDERS = false;
	public static boolean NO_PRIVILEGES = false;
	public static boolean ALLOW_EMPTY_FILES = false;
	public static boolean XML_EMPTY_CUSTOMS = false;
	public static boolean CONNECTION_COMPRESSED = false;
	public static boolean CLOSED_RANGE_DATE = false;
	public static boolean ALLOW_QL_COLS = false;
	public static boolean ALLOW_EMPTY_DESCR = false;
	public static boolean ALLOW_EMPTY_REV_DESCR = false;
	public static boolean NEW_REVISIONS_IN_FOLDER = false;
	public static boolean COPY_FOLDERS_AS_NEW = false;
	public static String SUPRESSED_LOG_ACTIONS = "";
	public static int MEMORY_TIMEOUT = 666;
	public static boolean UPDATE_ENV_SEQ = false;
	public static String ID_DIFF_SEPARATOR = "*";
	public static boolean REQUIRED_GDPR = false;
	public static String COPY_DIR = null;
	public static int RMI_STREAM_BLOCK_SIZE = 65536;

	/** Login roles, in the order the login dialog offers them. */
	public static String[] LICENCE_GUI_STRINGS = {"USER", "VIEWER", "EDITOR", "BOM"};

	/** Sequence names by sequence number (AdminModule.getNextSequenceValue). */
	public static String[] DB_SEQUENCES = {"DocKeySeq", "UserKeySeq", "TypeKeySeq", "GroupKeySeq", "StatKeySeq",
		"FmtKeySeq", "RevKeySeq", "VolKeySeq", "LocKeySeq", "ClntKeySeq", "CmdKeySeq", "DataKeySeq", "IDKeySeq",
		"EventKeySeq", "TrigKeySeq", "TrigSeqKeySeq", "PermKeySeq", "LinkKeySeq", "ClassKeySeq"};

	// events: the key is the index
	public static final int EVENT_LINK = 10;
	/**
	 * These constants are indices into EVENT_LABELS: 10 link, 11 metareplace, 12 use, 17
	 * deleteown, 19 tmpdocument.
	 */
	public static final int EVENT_META_REPLACE = 11;
	public static final int EVENT_USE = 12;
	public static final int EVENT_DELETE_OWN = 17;
	public static final int EVENT_TMP_DOCUMENT = 19;
	/**
	 * Twenty labels, where the index is the event key. EVENT_DESCRIPTION must keep the same order
	 * and length, and getEvent matches these labels ignoring case.
	 */
	public static String[] EVENT_LABELS = {"none", "search", "new", "checkout", "checkin", "replace", "approve",
		"demote", "plot", "copy", "link", "metareplace", "use", "unlock", "view", "delete", "export", "deleteown",
		"edit", "tmpdocument"};
	public static String[] EVENT_DESCRIPTION = {"None", "Search", "New document", "Check out", "Check in",
		"Replace", "Approve", "Demote", "Plot", "Copy", "Link", "Replace data", "Use", "Release", "View", "Delete",
		"Export", "Delete own", "Edit", "Temporary document"};
	/**
	 * Each flag array has EVENT_LABELS.length slots, true at the listed keys; for example, this
	 * one is true for checkout, plot, copy, view, export and edit. These initialisers must stay
	 * below EVENT_LABELS, because static fields are set in text order and events() would otherwise
	 * meet a null array. A key of 20 or more makes class loading fail.
	 */
	public static boolean[] FILE_FROM_FILESERVER = events(3, 8, 9, 14, 16, 18);
	public static boolean[] NEED_FILE_DOWNLOAD = events(3, 8, 9, 14, 16, 18);
	public static boolean[] NEED_FILE_UPLOAD = events(2, 4, 5);
	public static boolean[] ASK_CONFIRMATION = events(13, 15, 17);
	public static boolean[] INFO_IF_SUCCEEDED = events(2, 4, 5, 6, 9, 13, 15);
	/**
	 * True for plot, view, export and tmpdocument.
	 */
	public static boolean[] FILE_TEMPORARY = events(8, 14, 16, EVENT_TMP_DOCUMENT);
	/**
	 * These are read only through isChangeEvent and isEventRestApiSupported, which check the range
	 * first.
	 */
	private static final boolean[] CHANGE_EVENT = events(2, 4, 5, 6, 9, EVENT_LINK, EVENT_META_REPLACE, EVENT_TMP_DOCUMENT);
	private static final boolean[] REST_API_EVENT = events(1, 2, 3, 4, 5, 13, 14, 15);

	/** Events the server defines, by lower-case name and by key (filled at login). */
	public static Map<String, EventDef> udfS = new Hashtable<String, EventDef>();
	/**
	 * udfS must be keyed by lower-case names, because getEvent(String) lowers the name before the
	 * lookup. udfI is keyed by event key and wins over EVENT_LABELS in getEvent(int).
	 */
	public static Map<Integer, EventDef> udfI = new Hashtable<Integer, EventDef>();

	// custom data types: the index is the search type
	public static String[] CUSTOM_TYPE = {"TEXT", "DATE", "INTEGER", "DECIMAL", "BOOLEAN", "LIST", "USER",
		"QUERYLIST", "TEXTAREA", "URL", null, "PASSWORD", "LONGTEXT", "GROUP"};

	// basic fields: the index is the field key (DocumentData.getFieldFast/setField)
	public static String[] SEARCH_DB_NAME = new String[94];
	/**
	 * Each GUI name is "SeaCri_" plus the field's database name, set by field(). Keys run from 0
	 * to 93, and unlisted keys stay null.
	 */
	public static String[] SEARCH_GUI_NAME = new String[94];
	/**
	 * Unlisted keys read 0 here, the same as a listed field of type 0.
	 */
	public static int[] SEARCH_TYPE_OF_DATA = new int[94];
	/**
	 * Filled in the static block. isEditable and isSearchable index these directly, so callers
	 * must pass a key from 0 to 93 or the array access throws.
	 */
	private static final boolean[] EDITABLE = new boolean[94];
	private static final boolean[] NOT_SEARCHABLE = new boolean[94];
	private static final boolean[] NOT_IN_HTML = new boolean[94];
	/**
	 * Must run before SEARCH_GUI_NAMES_FOR_BASKETS is built, since that array reads
	 * SEARCH_GUI_NAME; moved above this block, it would hold only nulls.
	 */
	static
	{
		// Unlisted keys (26 to 28, 36, 73 to 81, 84 to 86 and 88) keep null names, and getField
		// and isFieldInHtml skip them.
		field(0, "DocID", 0); field(1, "DocDescr", 0); field(2, "Author", 6); field(3, "DocRev", 0);
		field(4, "ReleaseStatus", 4); field(5, "LastRev", 4); field(6, "StatusName", 0);
		field(7, "StatusDescription", 5); field(8, "StatusBy", 6); field(9, "CheckOutBy", 6);
		field(10, "CheckOutDate", 1); field(11, "WorkFile", 0); field(12, "Feedback", 0); field(13, "FmtDescr", 0);
		field(14, "SecFmtDescr", 0); field(15, "OrigID", 0); field(16, "StatusDates", 0); field(17, "TypeDescr", 61);
		field(18, "RevBy", 6); field(19, "RevDate", 1); field(20, "OrigRev", 0); field(21, "FeedbackStr", 0);
		field(22, "RevDescr", 0); field(23, "Origin", 0); field(24, "DocKey", 2); field(25, "FolderDescr", 0);
		field(29, "SheetNo", 2); field(30, "Reference", 0); field(31, "Location", 0); field(32, "SecondaryLocations", 0);
		field(33, "ClassName", 0); field(34, "PlotHeight", 0); field(35, "PlotWidth", 0); field(37, "FolderID", 2);
		field(38, "AnyField", 65); field(39, "ImportFile", 0); field(40, "ChangedDate", 1); field(41, "CreatedDate", 1);
		field(42, "UpdatedChilds", 0); field(43, "UpdatedParents", 0); field(44, "LatestRelease", 4);
		field(45, "ChangedBy", 6); field(46, "IsChild", 4); field(47, "IsFolder", 4); field(48, "ClassKey", 2);
		field(49, "LinkObj", 0); field(50, "LinkToType", 0); field(51, "LinkToClass", 0); field(52, "LinkFromType", 0);
		field(53, "LinkFromClass", 0); field(54, "DeleteLinks", 4); field(55, "DeleteParentLinks", 4);
		field(56, "Title", 0); field(57, "FmtKey", 2); field(58, "StatLevel", 2); field(59, "Status", 2);
		field(60, "TypeKey", 2); field(61, "HasChildren", 4); field(62, "HasParents", 4); field(63, "Thumbnail", 63);
		field(64, "FolderChilds", 0); field(65, "Privileges", 0); field(66, "TypeTree", 61); field(67, "IsParent", 4);
		field(68, "FileName", 0); field(69, "LinkTo", 0); field(70, "OriginChangeKey", 2); field(71, "LinkFrom", 0); field(72, "Word", 0);
		field(82, "ThumbnailKey", 2); field(83, "RevNoChg", 1); field(87, "ThumbnailData", 0); field(89, "TmpID", 0);
		field(90, "LockedDocRev", 0); field(91, "ThisRevLocked", 4); field(92, "Favorite", 4); field(93, "IsBaseline", 4);
		// The editable fields are DocID, DocDescr, DocRev, StatusName, RevDescr, Reference,
		// ClassName and Title.
		for (int k : new int[] {0, 1, 3, 6, 22, 30, 33, 56}) EDITABLE[k] = true;
		// isSearchable returns false for these nine keys, for example 11 WorkFile and 89 TmpID.
		for (int k : new int[] {11, 42, 43, 54, 55, 63, 64, 65, 89}) NOT_SEARCHABLE[k] = true;
		// isFieldInHtml returns false for these keys, for example 24 DocKey and 37 FolderID.
		for (int k : new int[] {24, 37, 42, 43, 48, 57, 60, 64, 65, 89}) NOT_IN_HTML[k] = true;
	}

	/** Basic fields offered in the admin tool's data baskets. */
	public static String[] SEARCH_GUI_NAMES_FOR_BASKETS = {SEARCH_GUI_NAME[0], SEARCH_GUI_NAME[1], SEARCH_GUI_NAME[2],
		SEARCH_GUI_NAME[3], SEARCH_GUI_NAME[6], SEARCH_GUI_NAME[9], SEARCH_GUI_NAME[13], SEARCH_GUI_NAME[22],
		SEARCH_GUI_NAME[33]};

	private static void field(int key, String dbName, int type)
	{
		// For example, field(24, "DocKey", 2) sets the database name "DocKey", the GUI name
		// "SeaCri_DocKey" and type 2 at index 24.
		SEARCH_DB_NAME[key] = dbName;
		SEARCH_GUI_NAME[key] = "SeaCri_" + dbName;
		SEARCH_TYPE_OF_DATA[key] = type;
	}

	private static boolean[] events(int... keys)
	{
		// Unlisted keys default to false.
		boolean[] b = new boolean[EVENT_LABELS.length];
		for (int k : keys) b[k] = true;
		return b;
	}

	public static String getVersion()
	{
		return CC.getVersion();
	}

	/** Key of the event with this name (server-defined first), -1 if unknown. */
	public static int getEvent(String name)
	{
		if (name == null) return -1;
		// For example, getEvent("Approve") looks up "approve" in udfS and falls back to the labels
		// only without a match, which returns 6.
		EventDef ed = udfS.get(name.toLowerCase());
		if (ed != null) return ed.getKey();
		for (int i = 0; i < EVENT_LABELS.length; i++)
			if (EVENT_LABELS[i].equalsIgnoreCase(name)) return i;
		return -1;
	}

	/** Name of the event with this key. */
	public static String getEvent(int key)
	{
		EventDef ed = udfI.get(Integer.valueOf(key));
		if (ed != null) return ed.getName();
		// For example, without a server event key 6 gives "approve", while 42 and -1 give "42" and
		// "-1".
		return key >= 0 && key < EVENT_LABELS.length ? EVENT_LABELS[key] : "" + key;
	}

	public static boolean isChangeEvent(int event)
	{
		// Keys outside 0 to 19, including server-defined keys beyond the labels, count as no
		// change event.
		return event >= 0 && event < CHANGE_EVENT.length && CHANGE_EVENT[event];
	}

	public static boolean isTempEvent(int event)
	{
		return event >= 0 && event < FILE_TEMPORARY.length && FILE_TEMPORARY[event];
	}

	public static boolean isEventRestApiSupported(int event)
	{
		return event >= 0 && event < REST_API_EVENT.length && REST_API_EVENT[event];
	}

	/** Key of the basic field named by its GUI or database name in any spelling, -1 if none. */
	public static int getField(String name)
	{
		// A name that starts with custom_ in any case is a custom field and never a basic one.
		if (name == null || name.toLowerCase().startsWith("custom_")) return -1;
		// The trimmed name is compared only with the database names, ignoring case.
		String f = StringTools.fuzzyTrim(name);
		for (int i = 0; i < SEARCH_DB_NAME.length; i++)
			if (SEARCH_DB_NAME[i] != null && SEARCH_DB_NAME[i].equalsIgnoreCase(f)) return i;
		return -1;
	}

	/** The GUI name of a basic field's database column, null if it is none. */
	public static String getUIName(String columnName)
	{
		int i = getField(columnName);
		// For example, a column that matches key 24, like DocKey, gives "SeaCri_DocKey".
		return i < 0 ? null : SEARCH_GUI_NAME[i];
	}

	/** The canonical name of a field: a basic field's GUI name, "Custom_" and the name for the rest. */
	public static String getRealName(String name, boolean fuzzy)
	{
		if (name == null) return null;
		int i = getField(name);
		// For example, "custom_Colour" becomes "Custom_Colour", since substring(7) drops the
		// seven-character prefix. A name that is neither basic nor custom comes back as given.
		String real = i >= 0 ? SEARCH_GUI_NAME[i]
			: name.toLowerCase().startsWith("custom_") ? "Custom_" + name.substring(7) : name;
		// fuzzy trims the result, not the input.
		return fuzzy ? StringTools.fuzzyTrim(real) : real;
	}

	public static String getRealName(String name)
	{
		return getRealName(name, false);
	}

	public static String getRealName(boolean fuzzy, String name, boolean b1, boolean b2)
	{
		return getRealName(name, fuzzy);
	}

	public static boolean isEditable(int criteriaKey)
	{
		// Precondition: criteriaKey lies in 0 to 93; a key outside that range throws
		// ArrayIndexOutOfBoundsException.
		return EDITABLE[criteriaKey];
	}

	public static boolean isSearchable(int criteriaKey)
	{
		return !NOT_SEARCHABLE[criteriaKey];
	}

	public static boolean isMultiValue(int criteriaKey)
	{
		// True for the fields typed 6 in the static block: Author, StatusBy, CheckOutBy, RevBy and
		// ChangedBy.
		return SEARCH_TYPE_OF_DATA[criteriaKey] == 6;
	}

	public static boolean isFieldInHtml(int fieldKey)
	{
		// Accepts any int; keys that are out of range or unlisted give false.
		return fieldKey >= 0 && fieldKey < NOT_IN_HTML.length && SEARCH_DB_NAME[fieldKey] != null && !NOT_IN_HTML[fieldKey];
	}

	/** Name of a search type (CUSTOM_TYPE), or its number when it has none. */
	public static String getType(int searchType)
	{
		// For example, 5 gives "LIST", while 10, whose slot is null, and 99 give "10" and "99".
		if (searchType >= 0 && searchType < CUSTOM_TYPE.length && CUSTOM_TYPE[searchType] != null)
			return CUSTOM_TYPE[searchType];
		return "" + searchType;
	}

	/** Search type of a type name (or number), -1 if unknown. */
	public static int getCustomType(String typeName)
	{
		if (typeName == null) return -1;
		for (int i = 0; i < CUSTOM_TYPE.length; i++)
			if (typeName.equalsIgnoreCase(CUSTOM_TYPE[i])) return i;
		// For example, "list" gives 5, "7" gives 7 by parsing, and "abc" gives -1. The null slot
		// at 10 never matches, because equalsIgnoreCase(null) is false.
		return getInt(typeName, -1);
	}

	/** The table that keeps custom values of this type. */
	public static String getCustomDBTable(int customType)
	{
		// 1 maps to the date table and 3 to the decimal table; 2, 4, 6 and 13 (INTEGER, BOOLEAN,
		// USER and GROUP in CUSTOM_TYPE) share the integer table. Every other value, -1 included,
		// goes to the string table.
		switch (customType)
		{
			case 1: return "DocCustomDate";
			case 3: return "DocCustomDecimal";
			case 2: case 4: case 6: case 13: return "DocCustomInteger";
			default: return "DocCustomString";
		}
	}

	public static int getInt(String s, int def)
	{
		// Any failure, including a null s that throws NullPointerException at trim, gives def; "
		// 12 " gives 12.
		try { return Integer.parseInt(s.trim()); } catch (Exception e) { return def; }
	}

	public static boolean stringToBoolean(String s, boolean def)
	{
		Boolean b = stringToBooleanClass(s);
		return b == null ? def : b.booleanValue();
	}

	public static boolean stringToBoolean(String s)
	{
		return stringToBoolean(s, false);
	}

	/** TRUE/FALSE for the usual spellings, null for anything else. */
	public static Boolean stringToBooleanClass(String s)
	{
		if (s == null) return null;
		s = s.trim().toLowerCase();
		// For example, " Yes " gives TRUE, "0" gives FALSE and "maybe" gives null. With
		// DB_BOOLEAN_TRUE set to "Y", "y" is TRUE as well.
		if (s.equals("true") || s.equals("yes") || s.equals("on") || s.equals("1") || s.equals(DB_BOOLEAN_TRUE.toLowerCase())) return Boolean.TRUE;
		if (s.equals("false") || s.equals("no") || s.equals("off") || s.equals("0") || s.equals(DB_BOOLEAN_FALSE.toLowerCase())) return Boolean.FALSE;
		return null;
	}

	public static boolean getBoolean(Object value, boolean def)
	{
		// Uses value.toString(), so a Boolean, or an Integer 1 read as "1", works too.
		return value == null ? def : stringToBoolean(value.toString(), def);
	}

	public static boolean getBoolean(String value)
	{
		return stringToBoolean(value);
	}

	/** Parses a date in SQL_DATE_FORMAT, with or without a time. */
	public static Date stringToDate(String s) throws Exception
	{
		// A null s throws NullPointerException here.
		s = s.trim();
		// With the ten-character default format, up to 10 characters parse as a date alone, 11 to
		// 16 add " HH:mm", and more than 16 add " HH:mm:ss". A new SimpleDateFormat is made on
		// each call, since instances of that class are not thread-safe.
		if (s.length() > SQL_DATE_FORMAT.length())
			return new SimpleDateFormat(SQL_DATE_FORMAT + (s.length() > SQL_DATE_FORMAT.length() + 6 ? " HH:mm:ss" : " HH:mm")).parse(s);
		return new SimpleDateFormat(SQL_DATE_FORMAT).parse(s);
	}
}
