/*
 * Loads the server's configuration from two ModuleTools sources into public fields, then copies
 * many of them into static settings on DMSConstants and other shared classes. The constructor
 * stores itself in the static air, registers as a listener on both sources and calls iniModified.
 * That method reads each setting with typed fileGet overloads that fall back to defaults,
 * post-processes the list and header values, and calls dumpToDMSConstants. dumpToDMSConstants also
 * builds the style sheet file cache and throws when a required path is missing. Only after that,
 * and only once register has supplied a layer2, is the configuration written to the database.
 * Static helpers clean and shorten file names against ALLOWED_FILENAME_CHARS, which each reload
 * replaces.
 */
package com.sytaza.app.dms;

import com.sytaza.app.auric.servlet.TestingExtraContent;
import com.sytaza.app.connectionpool.SimpleDBReaderSlave;
import com.sytaza.app.dms.layers.layer2.LocalLayer2;
import com.sytaza.app.framework.server.ModuleToolListener;
import com.sytaza.app.framework.server.ModuleTools;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.algorithms.DiffBuffer;
import com.sytaza.util.cache.Cache;
import com.sytaza.util.filesystem.FileCache;
import com.sytaza.util.filesystem.RavaFileBase;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaLabel;
import com.sytaza.util.text.StringList;
import com.sytaza.util.xml.StyleSheet;
import com.sytaza.util.xml.XMLGenerator;

import java.io.Serializable;
import java.util.Vector;

import solrivex.util.Log;

/**
 * Settings are plain public fields that each reload overwrites in place, so code holding this
 * object sees new values without fetching it again.
 */
public class AuricIniReader implements Serializable, ModuleToolListener
{	
	/**
	 * Most recently constructed instance. It is set before anything is read, so it already points
	 * at this object if the first read below throws.
	 */
	public static AuricIniReader air;

	public AuricIniReader(ModuleTools cmt, ModuleTools smt) throws Exception
	{
		air = this;
		this.cmt = cmt;
		// Both sources get this object as a listener so either can notify it; the constructor
		// still reads once directly rather than waiting for a notification.
		cmt.addListener(this);
		this.smt = smt;
		smt.addListener(this);
		iniModified();
		registerMyTestable();
	}
	
	/**
	 * Rereads every setting and republishes it, overwriting each field, so it can run again on
	 * reload. Order matters: ALLOWED_FILENAME_CHARS and SimpleDBReaderSlave.limitSize change as
	 * soon as their lines run, while DMSConstants is only updated at the end. An exception from
	 * dumpToDMSConstants therefore leaves the fields updated, the constants partly updated and the
	 * database copy untouched.
	 */
	public void iniModified() throws Exception
	{
		Log.log(getClass(), 10, "read config");
		// The lowercase flags come from the server source smt; trig_debug and TRIGGER_DEBUG
		// further down both read the same key.
		debug = fileGet("DEBUG", false, smt);
		operation_debug = fileGet("OPERATION_DEBUG", false, smt);
		file_debug = fileGet("FILE_DEBUG", false, smt);
		trig_debug = fileGet("TRIGGER_DEBUG", false, smt);
		noupdate = fileGet("ADMIN_NO_UPDATE", false, smt);

		// Database dialect settings come from the connection source cmt; the string defaults are
		// the SQL fragments used when a key is absent or empty.
		SQL_SEARCH_BUFFER_SIZE = fileGet("SQL_SEARCH_BUFFER_SIZE", 100, cmt);
		SQL_STRING_EQUALS = fileGet("SQL_STRING_EQUALS", "=", cmt);
		SQL_STRING_ORDER = fileGet("SQL_STRING_ORDER", true, cmt);
		SQL_COUNT = fileGet("SQL_COUNT", true, cmt);
		SQL_STRING_ESCAPE = fileGet("SQL_STRING_ESCAPE", "\\", cmt);
		SQL_LEFT_JOIN = fileGet("SQL_LEFT_JOIN", "JOIN", cmt);
		SQL_RIGHT_JOIN = fileGet("SQL_RIGHT_JOIN", "RIGHT JOIN", cmt);
		SQL_LEFT_OUTER_JOIN = fileGet("SQL_LEFT_OUTER_JOIN", "LEFT OUTER JOIN", cmt);
		SQL_RIGHT_OUTER_JOIN = fileGet("SQL_RIGHT_OUTER_JOIN", "RIGHT OUTER JOIN", cmt);
		SQL_DEBUG = fileGet("SQL_DEBUG", false, cmt);
		SQL_BOOLEAN_TRUE = fileGet("SQL_BOOLEAN_TRUE", "1", cmt);
		SQL_BOOLEAN_FALSE = fileGet("SQL_BOOLEAN_FALSE", "0", cmt);
		MSSQL_DATE_FIX = fileGet("MSSQL_DATE_FIX", false, cmt);
		SQL_92 = fileGet("SQL_92", true, cmt);
		// Seconds: dumpToDMSConstants multiplies by 1000, so the default 60 becomes 60000 in
		// DMSConstants.CACHE_TIME.
		SQL_CACHE_TIME = fileGet("SQL_CACHE_TIME", 60, cmt);
		// Read from smt even though it sits among the cmt-based SQL settings.
		DEFAULT_USER = fileGet("DEFAULT_USER", (String)null, smt);
		// Field name and key differ: SQL_EDITOR is filled from the UNSAFE_SQL_EDITOR key.
		SQL_EDITOR = fileGet("UNSAFE_SQL_EDITOR", false, cmt);
		SQL_TRANSACTIONS = fileGet("SQL_TRANSACTIONS", true, cmt);
		SQL_LONG_TRANSACTIONS = fileGet("SQL_LONG_TRANSACTIONS", false, cmt);
		SQL_MAKE_CASE_INSENSITIVE = fileGet("SQL_MAKE_CASE_INSENSITIVE", true, cmt);
		SQL_DOUBLE_BACKSLASH = fileGet("SQL_DOUBLE_BACKSLASH", true, cmt);
		SQL_LIKE_DOUBLE_BACKSLASH = fileGet("SQL_LIKE_DOUBLE_BACKSLASH", true, cmt);
		SQL_LIMIT = fileGet("SQL_LIMIT", true, cmt);
		SQL_CHECK_TABLES = fileGet("SQL_CHECK_TABLES", true, cmt);
		SQL_ORACLE = fileGet("SQL_ORACLE", false, cmt);
		
		CGI_USE = fileGet("CGI_USE", false, smt);
		GIVE_ARCHIVE_LOCATION = fileGet("GIVE_ARCHIVE_LOCATION", false, smt);
		CO_IF_NOT_CO = fileGet("CO_IF_NOT_CO", true, smt);
		PASSWORD_MIN_LENGTH = fileGet("PASSWORD_MIN_LENGTH", 0, smt);
		REPLACE_FROM_PERMISSION = fileGet("REPLACE_FROM_PERMISSION", false, smt);
		DMS_SRV_INIFILE = fileGet("DMS_SRV_INIFILE", "auric.ini", smt);
		META_ID_CHARACTERS = fileGet("META_ID_CHARACTERS", (String)null, smt);
		MEMORY_TIMEOUT = fileGet("MEMORY_TIMEOUT", 666, smt);
		CALLBACK_TIMEOUT = fileGet("CALLBACK_TIMEOUT", 20, smt);
		UPDATE_ENV_SEQ = fileGet("UPDATE_ENV_SEQ", true, smt);
		// Private and null when unset; dumpToDMSConstants then throws, so in effect this key must
		// be present.
		STYLE_SHEET_PATH = fileGet("STYLE_SHEET_PATH", (String)null, smt);
		// Filled from the FILE_SERVER_SERVLET key.
		FILE_SERVER = fileGet("FILE_SERVER_SERVLET", "http://localhost:8080/auric/servlet/fileserver", smt);
		NEW_REVISIONS_IN_FOLDER = fileGet("NEW_REVISIONS_IN_FOLDER", false, smt);

		USER_ADMIN_GROUPS = fileGet("USER_ADMIN_GROUPS", (String)null, smt);
		GROUP_ADMIN_GROUPS = fileGet("GROUP_ADMIN_GROUPS", (String)null, smt);
		LIST_ADMIN_GROUPS = fileGet("LIST_ADMIN_GROUPS", (String)null, smt);
		LAZY_SEQUENCE = fileGet("LAZY_SEQUENCE", false, smt);
		NO_FOLDERS = fileGet("NO_FOLDERS", false, smt);
		NO_PRIVILEGES = fileGet("NO_PRIVILEGES", true, smt); 
		ALLOW_EMPTY_FILES = fileGet("ALLOW_EMPTY_FILES", false, smt); 
		ALLOW_EMPTY_DESCR = fileGet("ALLOW_EMPTY_DESCR", false, smt);
		ALLOW_EMPTY_REV_DESCR = fileGet("ALLOW_EMPTY_REV_DESCR", false, smt); 
		XML_EMPTY_CUSTOMS = fileGet("XML_EMPTY_CUSTOMS", true, smt);
		CONNECTION_COMPRESSED = fileGet("CONNECTION_COMPRESSED", false, smt);
		CLOSED_RANGE_DATE = fileGet("CLOSED_RANGE_DATE", true, smt);
		ALLOW_QL_COLS = fileGet("ALLOW_QL_COLS", true, smt); 
		QUERY_PLANNER_FIX = fileGet("QUERY_PLANNER_FIX", false, smt); 
		// For integer-list settings, one entry that fails to parse makes the whole result the
		// default (null here), not a partial list.
		CO_SECONDARY = fileGet("CO_SECONDARY", (int[])null, smt);
		USE_DB_LOG = fileGet("USE_DB_LOG", true, smt);
		USER_INITIALS_IN_DIR = fileGet("USER_INITIALS_IN_DIR", true, smt);
		// These three use the lookup with no fallback, so each field holds exactly what
		// smt.getString returns for its key.
		SECRET_KEY = fileGet("SECRET_KEY", smt);
		LOG_FILE = fileGet("LOG_FILE", smt);
		FILENAME_XSL = fileGet("FILENAME_XSL", smt);
		CACHE_RETRY_COUNT = fileGet("CACHE_RETRY_COUNT", 1, smt); 
		// Read from cmt despite its place among the smt settings.
		SQL_DATE_FORMAT = fileGet("SQL_DATE_FORMAT", "yyyy-MM-dd", cmt);

		LINK_DEBUG = fileGet("LINK_DEBUG", false, smt);
		PERMISSION_DEBUG = fileGet("PERMISSION_DEBUG", false, smt);
		PERMISSIONS_CHECK_2 = fileGet("PERMISSIONS_CHECK_2", true, smt);
		DO_NOT_SEARCH_PARENTS_FOR_TYPE = fileGet("DO_NOT_SEARCH_PARENTS_FOR_TYPE", (int[])null, smt);
		DO_NOT_SEARCH_CHILDS_FOR_TYPE = fileGet("DO_NOT_SEARCH_CHILDS_FOR_TYPE", (int[])null, smt);
		LINK_ID_COL = fileGet("LINK_ID_COL", "POS", smt);
		SHOW_NO_PERM = fileGet("SHOW_NO_PERM", (String)null, smt);
		CHECK_PLUGIN_CUSTOM = fileGet("CHECK_PLUGIN_CUSTOM", false, smt);
		NO_STATUS_REPLACE = fileGet("NO_STATUS_REPLACE", false, smt);
		STATUS_REPLACE_PERMISSIONS = fileGet("STATUS_REPLACE_PERMISSIONS", true, smt);
		ADMIN_LOG = fileGet("ADMIN_LOG", (String)null, smt);
		ALLOW_LINK_MOVE = fileGet("ALLOW_LINK_MOVE", true, smt);
		TRIGGER_DEBUG = fileGet("TRIGGER_DEBUG", false, smt);
		TRUST_LAST_REV = fileGet("TRUST_LAST_REV", false, smt);
		// The USE_IMPORTED_FILENAME key fills USE_ORIGINAL_FILENAME.
		USE_ORIGINAL_FILENAME = fileGet("USE_IMPORTED_FILENAME", false, smt);
		SEARCH_THREAD_COUNT = fileGet("SEARCH_THREAD_COUNT", 10, smt);
		SHOW_ALL_TYPES = fileGet("SHOW_ALL_TYPES", true, smt);
		ID_IN_TRANSACTION = fileGet("ID_IN_TRANSACTION", true, smt);
		LOC_IN_TRANSACTION = fileGet("LOC_IN_TRANSACTION", false, smt);
		CHECK_QL_VALUES = fileGet("CHECK_QL_VALUES", false, smt);
		RULES_XML = fileGet("RULES_XML", (String)null, smt);
		IGNORE_APPROVE_FORMAT_CHECK = fileGet("IGNORE_APPROVE_FORMAT_CHECK", false, smt);
		DISCARD_OUT_OF_TYPE_CUSTOMS = fileGet("DISCARD_OUT_OF_TYPE_CUSTOMS", false, smt);
		REMOVE_OLD_REVISION_FROM_FOLDER = fileGet("REMOVE_OLD_REVISION_FROM_FOLDER", false, smt);
		// The default is the empty string rather than null, so an absent or empty entry gives
		// empty text.
		SUPRESSED_LOG_ACTIONS = fileGet("SUPRESSED_LOG_ACTIONS", "", smt);
		REVISION_IN_REPLACE = fileGet("REVISION_IN_REPLACE", true, smt);
		CLIENT_XML_DIR = fileGet("CLIENT_XML_DIR", (String)null, smt);
		THUMBNAIL_TEMPLATE_DIR = fileGet("THUMBNAIL_TEMPLATE_DIR", (String)null, smt);
		ALLOW_TREELESS_PERMISSIONS = fileGet("ALLOW_TREELESS_PERMISSIONS", true, smt);
		USE_XSL_CACHE = fileGet("USE_XSL_CACHE", true, smt);
		USE_XSL_TRANSFORMER_CLASSPATH = fileGet("USE_XSL_TRANSFORMER_CLASSPATH", "", smt);
		PREPARE_CUSTOM_INSERT = fileGet("PREPARE_CUSTOM_INSERT", false, smt);
		CONVERTER_TEMP_DIR = fileGet("CONVERTER_TEMP_DIR", "", smt);
		// Replaces the static whitelist used by isCharOk, so the file name helpers follow the
		// configured characters right after this line. The default matches the field's initial
		// value.
		ALLOWED_FILENAME_CHARS = fileGet("ALLOWED_FILENAME_CHARS",
				" .abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUWVXYZ1234567890_-+\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u00e4\u00f6\u00e5\u00c4\u00d6\u00c5\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",
				smt);
		// Writes straight into a static on another class rather than into a field here.
		SimpleDBReaderSlave.limitSize = fileGet("MAX_ALLOWED_ROWS_SIZE", 1000000, cmt);
		MAX_ALLOWED_DOCS_SIZE = fileGet("MAX_ALLOWED_DOCS_SIZE", 100000, cmt);
		ID_DIFF_SEPARATOR = fileGet("ID_DIFF_SEPARATOR", "*", smt);
		
		CACHE_PREPARED_STATEMENTS = fileGet("CACHE_PREPARED_STATEMENTS", false, cmt);
		JDBC_DRIVER_URL = fileGet("JDBC_DRIVER_URL", (String)null, cmt);
		REQUIRE_DEMOTE_PERMISSION_FROM_BOTH_STATUSES = fileGet("REQUIRE_DEMOTE_PERMISSION_FROM_BOTH_STATUSES", false, smt);
		VIRTUAL_FIELDS_IN_CHECKOUT = fileGet("VIRTUAL_FIELDS_IN_CHECKOUT", false, smt);
		ALL_VIRTUAL_NO_JOIN = fileGet("ALL_VIRTUAL_NO_JOIN", false, smt);
		
		//comma separated basket lists
		String basketKey = fileGet("BASKET_KEY", (String)null, smt);
		String basketTop = fileGet("BASKET_TOP", (String)null, smt);
		String basketHigh = fileGet("BASKET_HIGH", (String)null, smt);
		String basketNormal = fileGet("BASKET_NORMAL", (String)null, smt);
		String ignoreBasketTypes = fileGet("BASKET_IGNORE_TYPES", (String)null, smt);
		String ignoreBasket = fileGet("BASKET_IGNORE", (String)null, smt);
		
		BASKET_KEY = basketKey != null ? basketKey.split(",") : null;
		BASKET_KEY = trimStringArrayValues(BASKET_KEY);
		
		BASKET_TOP = basketTop != null ? basketTop.split(",") : null;
		BASKET_TOP = trimStringArrayValues(BASKET_TOP);
		
		BASKET_HIGH = basketHigh != null ? basketHigh.split(",") : null;
		BASKET_HIGH = trimStringArrayValues(BASKET_HIGH);
		
		BASKET_NORMAL = basketNormal != null ? basketNormal.split(",") : null;
		BASKET_NORMAL = trimStringArrayValues(BASKET_NORMAL);

		BASKET_IGNORE_TYPES = ignoreBasketTypes != null ? ignoreBasketTypes.split(",") : null;
		BASKET_IGNORE_TYPES = trimStringArrayValues(BASKET_IGNORE_TYPES);

		BASKET_IGNORE = ignoreBasket != null ? ignoreBasket.split(",") : null;
		BASKET_IGNORE = trimStringArrayValues(BASKET_IGNORE);
		
		//proxy ip and headers
		TRUST_PROXY_IP = trim(fileGet("TRUST_PROXY_IP", (String)null, smt));
		X_FORWARD_HEADER = trim(fileGet("X_FORWARD_HEADER", (String)null, smt));
		X_TOKEN_HEADER = trim(fileGet("X_TOKEN_HEADER", (String)null, smt));

		//gdpr
		REQUIRED_GDPR = fileGet("REQUIRED_GDPR", true, smt);
		REQUIRED_GDPR_CONSENT = fileGet("REQUIRED_GDPR_CONSENT", false, smt);
		
		//Timers
		Cache.CACHE_TIME = MEMORY_TIMEOUT;
		
		// Must run after all the fields above are set, since it copies them. If it throws, the
		// database write below is skipped.
		dumpToDMSConstants();
			
		// layer2 is null until register is called, so the constructor's first read never writes to
		// the database; later reloads do.
		if (layer2 != null) layer2.writeConfToDB();
	}
	
	/**
	 * Trims each element in place and returns the same array, or null, so the split result is
	 * changed rather than copied. Null elements stay null.
	 */
	public String[] trimStringArrayValues(String[] values) {
		int index = 0;
		
		if(values != null) {
			for (String value : values) {
				values[index] = trim(value);
				index++;
			}
		}

		return values;
	}
	
	public String trim(String value) {
		if(value != null) {
			return value.trim();
		}

		return value;
	}

	/**
	 * Shortcut that reads from the server source smt.
	 */
	public String fileGet(String property, String def)
	{
		return fileGet(property, def, smt);
	}
	
	/**
	 * Null or empty text gives def. The text is not trimmed, so a value made of spaces is returned
	 * as it is.
	 */
	public String fileGet(String property, String def, ModuleTools mt)
	{
		String ret = fileGet(property, mt);
		if ((ret == null) || (ret.length() == 0)) ret = def;
		return ret;
	}
	
	/**
	 * A case-insensitive "true" or "yes" gives true. Any other text, including empty text and "1",
	 * gives false. Only an absent value (null) or an exception from the lookup yields def.
	 */
	public boolean fileGet(String property, boolean def, ModuleTools mt)
	{
		boolean ret = def;
		try {
			String tmp = fileGet(property, mt);
			if (tmp == null) ret = def;
			else if (tmp.equalsIgnoreCase("true") || tmp.equalsIgnoreCase("yes")) ret = true;
			else ret = false;
		} catch (Exception e) { }
		return ret;
	}
	
	/**
	 * Null or empty gives def. Anything Integer.parseInt rejects, such as " 5" with a space, "2.5"
	 * or "3000000000", prints a notice and gives def.
	 */
	public int fileGet(String property, int def, ModuleTools mt)
	{
		int ret;
		try {
			String tmp = fileGet(property, mt);
			if ((tmp == null) || (tmp.length() == 0)) ret = def;
			else ret = Integer.parseInt(tmp);
		} catch (Exception e) { System.out.println("property '" + property + "' should be integer");ret = def; }
		return ret;
	}
	
	/**
	 * Splitting is left to StringList.stringToArray. On any exception the stack trace is printed
	 * and def is returned.
	 */
	public String[] fileGet(String property, String[] def, ModuleTools mt)
	{
		try {
			String tmp = fileGet(property, mt);
			if ((tmp == null) || (tmp.length() == 0)) return def;
			return StringList.stringToArray(tmp);
		} catch (Exception e) { e.printStackTrace();return def; }
	}

	/**
	 * Each element is trimmed before parsing. If any one fails, the whole result is def, because
	 * the catch replaces ret.
	 */
	public int[] fileGet(String property, int[] def, ModuleTools mt)
	{
		int[] ret;
		try {
			String tmp = fileGet(property, mt);
			if ((tmp == null) || (tmp.length() == 0)) return def;
			String[] sa = StringList.stringToArray(tmp);
			ret = new int[sa.length];
			for (int i = 0;i < sa.length;i++)
			{
				if (sa[i] != null) sa[i] = sa[i].trim();
				ret[i] = Integer.parseInt(sa[i]);
			}
		} catch (Exception e) { e.printStackTrace();ret = def; }
		return ret;
	}

	/**
	 * All typed overloads go through here, so mt must be non-null; the raw value is whatever the
	 * source's getString returns for the key.
	 */
	private String fileGet(String property, ModuleTools mt)
	{
		return mt.getString(property);
	}

	/**
	 * Goes straight to smt's two-argument getString, so default handling is the source's own, not
	 * the null-or-empty rule of fileGet.
	 */
	public String get(String property, String def)
	{
		return smt.getString(property, def);
	}
	
	/**
	 * Replaces every run of '/' or '\' with a single platform file separator and keeps all other
	 * characters unchecked. Example where the separator is '/': "a//b\c" becomes "a/b/c".
	 */
	public static String fixSeparators(String fileName)
	{
		StringBuffer sb = new StringBuffer();
		boolean wasSepari = false;
		for (int i = 0;i < fileName.length();i++)
		{
			char c = fileName.charAt(i);
			boolean separi = isCharSeparator(c);
			
			// Appends when this character is not a separator or the previous one was not, so the
			// second separator in a row is dropped.
			if (!separi || !wasSepari)
			{
				if (separi) sb.append(System.getProperty("file.separator"));
				else sb.append(c);
			}
			wasSepari = separi;
		}
		return sb.toString();
	}
	
	/**
	 * Keeps only the last path component, found by scanning backwards to a separator. Each
	 * character isCharOk rejects becomes '_', and the result is appended to dir without a
	 * separator, so dir must end with one. With the default whitelist, dir "out/" and name "x/a
	 * b?.txt" give "out/a b_.txt".
	 */
	public static String getSecureFilename(String dir, String fileName)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = fileName.length() - 1;i >= 0 && !isCharSeparator(fileName.charAt(i));i--)
		{
			if (isCharOk(fileName.charAt(i), false, true)) sb.insert(0, fileName.charAt(i));
			else sb.insert(0, '_');
		}
		return dir + sb.toString();
	}
	
	public static String getSimpleFilename(String fileName)
	{
		return getSimpleFilename(fileName, false);
	}

	public static String getSimpleFilename(String fileName, boolean pad)
	{
		return getSimpleFilename(fileName, pad, true);
	}
	
	// split filename into path and filename, return filename
	// pad  - replace invalid filename character with underscore
	public static String getSimpleFilename(String fileName, boolean pad, boolean allowChars)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = fileName.length() - 1;i >= 0;i--)
		{
			if (isCharOk(fileName.charAt(i), false, allowChars)) sb.insert(0, fileName.charAt(i));
			else if (isCharSeparator(fileName.charAt(i))) break;
			else
			{
				if (pad) sb.insert(0, "_");
				else break;
			}
		}
		return sb.toString();
	}
	
	/**
	 * Only '/' and '\' count, whatever the platform.
	 */
	private static boolean isCharSeparator(char c)
	{
		for (int j = 0;j < separators.length();j++) 
		{
			if (c == separators.charAt(j)) return true;
		}
		return false;
	}
	
	/**
	 * Accepts a slash only when allowSlash is set. Otherwise it accepts any character in the
	 * current ALLOWED_FILENAME_CHARS, then any letter whose upper and lower case differ. A letter
	 * without case forms is rejected unless it is listed.
	 */
	private static boolean isCharOk(char c, boolean allowSlash, boolean allowChars)
	{
		if (allowSlash && (c == '/' || c == '\\') ) return true;
		for (int j = 0;j < ALLOWED_FILENAME_CHARS.length();j++) 
		{
			if (c == ALLOWED_FILENAME_CHARS.charAt(j)) return true;
		}
		if (Character.isLetter(c) && !("" + c).toLowerCase().equals(("" + c).toUpperCase())) return true;
		return false;
	}

	/**
	 * Must be called for reloads to reach the database; see the end of iniModified.
	 */
	public void register(LocalLayer2 layer2)
	{
		this.layer2 = layer2;
	}

	private static void log(String s)
	{
		System.out.println("[AuricIniReader] " + s);
	}
	
	/**
	 * True only when the setting is on and s contains at least one character whose lower and upper
	 * case differ. Example: "abc1" gives true; "1234" and null give false.
	 */
	public boolean makeCaseInsensitive(String s)
	{
		if (SQL_MAKE_CASE_INSENSITIVE && s != null)
		{
			return !s.toLowerCase().equals(s.toUpperCase());
		}
		return false;
	}
	

	/**
	 * Set by register; when non-null, each reload ends with writeConfToDB.
	 */
	public LocalLayer2 layer2;

	/**
	 * cmt is the connection source for database settings and smt the server source for the rest.
	 * Both are transient, so they are not part of the serialized form and are null in a
	 * deserialized copy.
	 */
	private transient ModuleTools cmt;
	public transient ModuleTools smt;

	// instance variables
	public String JDBC_DRIVER_CLASS;
	public String JDBC_DRIVER_JAR;
	public String JDBC_DRIVER_URL = null;
	public String JDBC_DRIVER_PLOT_URL;

	public int JDBC_CONNECTIONS;
	public int JDBC_IDLE_TIMEOUT;
	public String JDBC_USERNAME;
	public String JDBC_PASSWORD;
	public String JDBC_INITSCRIPT;
	public String JDBC_CONNECTION_SERVER;
	public String JDBC_CONNECTION_EXE;
	public String JDBC_PLOT_USERNAME;
	public String JDBC_PLOT_PASSWORD; 
	public String JDBC_PLOT_INITSCRIPT;

	public int LAYER_LOCAL;
	public int LAYER_REMOTE;

	public String RMI_HOST_NAME;
	public int RMI_COMMUNICATION_PORT;
	public int RMI_REGISTRY_PORT;
	public boolean RMI_SERVER_TRUST_CLIENT_IP;
	public boolean RMI_SECURITY;
	public int RMI_CLIENT_IDLE_TIMEOUT;
	
	/**
	 * Only debug and noupdate are copied to DMSConstants; the other three lowercase flags stay
	 * here.
	 */
	public boolean debug;
	public boolean operation_debug;
	public boolean file_debug;
	public boolean trig_debug;
	public boolean noupdate;

	public int SQL_SEARCH_BUFFER_SIZE;
	public String SQL_STRING_EQUALS;
	public boolean SQL_STRING_ORDER;
	public boolean SQL_COUNT;
	public String SQL_STRING_ESCAPE;
	public String SQL_LEFT_JOIN;
	public String SQL_RIGHT_JOIN;
	public String SQL_LEFT_OUTER_JOIN;
	public String SQL_RIGHT_OUTER_JOIN;
	public boolean SQL_DEBUG;
	public String SQL_BOOLEAN_TRUE;
	public String SQL_BOOLEAN_FALSE;
	public boolean MSSQL_DATE_FIX;
	public boolean SQL_92; 
	public int SQL_CACHE_TIME;
	public String DEFAULT_USER;
	
	public boolean SQL_EDITOR;
	public boolean SQL_TRANSACTIONS;
	public boolean SQL_LONG_TRANSACTIONS;
	public boolean SQL_MAKE_CASE_INSENSITIVE;
	public boolean SQL_DOUBLE_BACKSLASH;
	public boolean SQL_LIKE_DOUBLE_BACKSLASH;
	public boolean SQL_LIMIT;
	public boolean SQL_CHECK_TABLES;
	public boolean SQL_ORACLE;

	public boolean NEW_REVISIONS_IN_FOLDER;
	public String LICENCE_HOST;
	public int LICENCE_PORT;
	public boolean CGI_USE;
	public boolean GIVE_ARCHIVE_LOCATION;
	public boolean CO_IF_NOT_CO;
	public boolean REPLACE_FROM_PERMISSION; 
	public int PASSWORD_MIN_LENGTH;

	public String DMS_SRV_INIFILE;

	public String META_ID_CHARACTERS; 
	public int MEMORY_TIMEOUT;
	public int CALLBACK_TIMEOUT;
	public boolean UPDATE_ENV_SEQ;
	/**
	 * Comma list of directories; each entry becomes a RavaFileBase in STYLE_SHEET_FILE_CACHE. The
	 * testable's info text also shows it.
	 */
	private String STYLE_SHEET_PATH;
	/**
	 * Rebuilt on each reload and installed as StyleSheet's static cache.
	 */
	public FileCache STYLE_SHEET_FILE_CACHE;
	public Vector XML_CONFIG_PATH_LIST;
	public Vector DELAYED_TRIGGER_COLS;
	public String FILE_SERVER;
	public String USER_ADMIN_GROUPS;
	public String GROUP_ADMIN_GROUPS;
	public String LIST_ADMIN_GROUPS;
	public boolean LAZY_SEQUENCE;
	public boolean NO_FOLDERS;
	public boolean NO_PRIVILEGES;
	public boolean ALLOW_EMPTY_FILES;
	public boolean ALLOW_EMPTY_DESCR;
	public boolean ALLOW_EMPTY_REV_DESCR;
	public boolean XML_EMPTY_CUSTOMS;
	public boolean CONNECTION_COMPRESSED;
	public boolean CLOSED_RANGE_DATE;
	public boolean ALLOW_QL_COLS;
	public boolean QUERY_PLANNER_FIX;
	public int[] CO_SECONDARY;
	public boolean USE_DB_LOG;
	public boolean USER_INITIALS_IN_DIR;
	public String SECRET_KEY;
	public String LOG_FILE;
	public String FILENAME_XSL;
	public int CACHE_RETRY_COUNT;
	public String SQL_DATE_FORMAT;
	
	public boolean LINK_DEBUG;
	public boolean PERMISSION_DEBUG;
	public boolean PERMISSIONS_CHECK_2;
	public int[] DO_NOT_SEARCH_PARENTS_FOR_TYPE;
	public int[] DO_NOT_SEARCH_CHILDS_FOR_TYPE;
	public String LINK_ID_COL;
	public String SHOW_NO_PERM;
	public boolean CHECK_PLUGIN_CUSTOM;
	public boolean NO_STATUS_REPLACE;
	public boolean STATUS_REPLACE_PERMISSIONS;
	public String ADMIN_LOG;
	public boolean ALLOW_LINK_MOVE;
	public boolean TRIGGER_DEBUG;
	public boolean TRUST_LAST_REV;
	public boolean USE_ORIGINAL_FILENAME;
	public int SEARCH_THREAD_COUNT;
	public boolean SHOW_ALL_TYPES;
	public boolean ID_IN_TRANSACTION;
	public boolean LOC_IN_TRANSACTION;
	public boolean CHECK_QL_VALUES;
	public String RULES_XML;
	public boolean IGNORE_APPROVE_FORMAT_CHECK;
	public boolean DISCARD_OUT_OF_TYPE_CUSTOMS;
	public boolean REMOVE_OLD_REVISION_FROM_FOLDER;
	public String SUPRESSED_LOG_ACTIONS;
	public boolean REVISION_IN_REPLACE;
	public String CLIENT_XML_DIR;
	public String THUMBNAIL_TEMPLATE_DIR;
	public boolean ALLOW_TREELESS_PERMISSIONS;
	public boolean USE_XSL_CACHE;
	public String USE_XSL_TRANSFORMER_CLASSPATH;
	public boolean PREPARE_CUSTOM_INSERT; 

	public Vector EXECUTABLE_PATH;
	public String CONVERTER_TEMP_DIR;
	/**
	 * Static so the static name helpers can use it; each iniModified replaces it with the
	 * configured value.
	 */
	public static String ALLOWED_FILENAME_CHARS = " .abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUWVXYZ1234567890_-+\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u00e4\u00f6\u00e5\u00c4\u00d6\u00c5\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";  
	private final static String separators = "/\\"; 
	private final static String chars = " .abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUWVXYZ1234567890_-+\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u00e4\u00f6\u00e5\u00c4\u00d6\u00c5\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd"; 
	public int MAX_ALLOWED_DOCS_SIZE;
	public String ID_DIFF_SEPARATOR;
	public boolean CACHE_PREPARED_STATEMENTS;
	public boolean REQUIRE_DEMOTE_PERMISSION_FROM_BOTH_STATUSES;
	public boolean VIRTUAL_FIELDS_IN_CHECKOUT;
	public boolean ALL_VIRTUAL_NO_JOIN;
	public String[] BASKET_KEY;
	public String[] BASKET_TOP;
	public String[] BASKET_HIGH; 
	public String[] BASKET_NORMAL;
	public String[] BASKET_IGNORE_TYPES;
	public String[] BASKET_IGNORE;
	public String TRUST_PROXY_IP;
	public String X_FORWARD_HEADER;
	public String X_TOKEN_HEADER;
	public boolean REQUIRED_GDPR;
	public boolean REQUIRED_GDPR_CONSENT;
	
	public static String AURIC_CODE_VERSION = "6.3";
	
	/**
	 * Publishes settings to static holders in a fixed order: plain copies first, then the style
	 * sheet cache, then the required vector settings. Some DMSConstants values are set to fixed
	 * values here rather than read, such as CONNECTION_OPEN 1 and CONNECTION_RETRY 10.
	 */
	private void dumpToDMSConstants() throws Exception
	{
		DMSConstants.debug = debug;
		DMSConstants.noupdate = noupdate;
		DMSConstants.SEPARATED_CONNCTION_SERVER = JDBC_CONNECTION_SERVER;
		DMSConstants.SEPARATED_CONNCTION_THREADS = false;
		DMSConstants.SEPARATED_CONNCTION_FILENAME = "";
		DMSConstants.SEPARATED_CONNCTION_PLOT_FILENAME = ""; 
	
		DMSConstants.SEARCH_BUFFER_SIZE = SQL_SEARCH_BUFFER_SIZE;
		DMSConstants.TRANSACTIONS = SQL_TRANSACTIONS;
		DMSConstants.LONG_TRANSACTIONS = SQL_LONG_TRANSACTIONS;
		DMSConstants.SQL_EDITOR = SQL_EDITOR;
		DMSConstants.CONNECTION_OPEN = 1;
		DMSConstants.CONNECTION_RETRY = 10;
		DMSConstants.DB_LEFT_JOIN = SQL_LEFT_JOIN;
		DMSConstants.DB_RIGHT_JOIN = SQL_RIGHT_JOIN;
		DMSConstants.DB_LEFT_OUTER_JOIN = SQL_LEFT_OUTER_JOIN;
		DMSConstants.DB_RIGHT_OUTER_JOIN = SQL_RIGHT_OUTER_JOIN;
		DMSConstants.SQL92 = SQL_92;
		DMSConstants.SQL_DEBUG = SQL_DEBUG;
		DMSConstants.DB_CLASS_LOADER = false;
		DMSConstants.DB_BOOLEAN_TRUE = SQL_BOOLEAN_TRUE;
		DMSConstants.DB_BOOLEAN_FALSE = SQL_BOOLEAN_FALSE;
		DMSConstants.MSSQL_DATE_FIX = MSSQL_DATE_FIX;
		DMSConstants.SQL_DATE_FORMAT = SQL_DATE_FORMAT;
		// Converts seconds to milliseconds.
		DMSConstants.CACHE_TIME = SQL_CACHE_TIME * 1000;
		DMSConstants.DEFAULT_USER = DEFAULT_USER;
		DMSConstants.SQL_DOUBLE_BACKSLASH = SQL_DOUBLE_BACKSLASH;
		DMSConstants.SQL_LIKE_DOUBLE_BACKSLASH = SQL_LIKE_DOUBLE_BACKSLASH;
		DMSConstants.SQL_STRING_EQUALS = SQL_STRING_EQUALS;
		DMSConstants.SQL_STRING_ORDER = SQL_STRING_ORDER;
		DMSConstants.SQL_COUNT = SQL_COUNT;
		// Uses the first character of the configured escape; if the string is empty or null,
		// charAt throws and the backslash stays.
		char escape = '\\';
		try { escape = SQL_STRING_ESCAPE.charAt(0); } catch (Exception e) { }
		DMSConstants.SQL_STRING_ESCAPE = escape;
		DMSConstants.DMS_SRV_INIFILE = DMS_SRV_INIFILE;
		DMSConstants.CGI_USE = CGI_USE;
		DMSConstants.GIVE_ARCHIVE_LOCATION = GIVE_ARCHIVE_LOCATION;
		DMSConstants.CO_IF_NOT_CO = CO_IF_NOT_CO;
		DMSConstants.PASSWORD_MIN_LENGTH = PASSWORD_MIN_LENGTH;
		DMSConstants.LAZY_SEQUENCE = LAZY_SEQUENCE;
		DMSConstants.NO_FOLDERS = NO_FOLDERS; 
		DMSConstants.NO_PRIVILEGES = NO_PRIVILEGES;
		DMSConstants.ALLOW_EMPTY_FILES = ALLOW_EMPTY_FILES;
		DMSConstants.XML_EMPTY_CUSTOMS = XML_EMPTY_CUSTOMS; 
		DMSConstants.CONNECTION_COMPRESSED = CONNECTION_COMPRESSED;
		DMSConstants.CLOSED_RANGE_DATE = CLOSED_RANGE_DATE;
		DMSConstants.ALLOW_QL_COLS = ALLOW_QL_COLS; 
		DMSConstants.ALLOW_EMPTY_DESCR = ALLOW_EMPTY_DESCR;
		DMSConstants.ALLOW_EMPTY_REV_DESCR = ALLOW_EMPTY_REV_DESCR;
		DMSConstants.NEW_REVISIONS_IN_FOLDER = NEW_REVISIONS_IN_FOLDER;
		DMSConstants.SUPRESSED_LOG_ACTIONS = SUPRESSED_LOG_ACTIONS;
		DMSConstants.MEMORY_TIMEOUT = MEMORY_TIMEOUT;
		DMSConstants.UPDATE_ENV_SEQ = UPDATE_ENV_SEQ;
		DMSConstants.ID_DIFF_SEPARATOR = ID_DIFF_SEPARATOR;
		// Also pushes the separator to DiffBuffer, so both hold the same value.
		DiffBuffer.setSeparator(ID_DIFF_SEPARATOR);
		DMSConstants.REQUIRED_GDPR = REQUIRED_GDPR;
		
		Vector tmp = new Vector();

		// Checked only here, after DMSConstants has been updated, so a missing path leaves the
		// earlier copies in place.
		if (STYLE_SHEET_PATH == null) throw new Exception("auricserver.ini/proxy.ini STYLE_SHEET_PATH must be defined");
		// Entries are not trimmed: "a, b" gives a second path that starts with a space.
		String[] path = STYLE_SHEET_PATH.split(",");
		for (int i = 0;i < path.length;i++)
		{
			tmp.add(new RavaFileBase(path[i]));
		}

		// Each call replaces the previous cache with a new one. The XMLGenerator listener is
		// attached before the cache is handed to StyleSheet.
		STYLE_SHEET_FILE_CACHE = new FileCache("Static XSL Path", null, tmp);
		STYLE_SHEET_FILE_CACHE.addFileCacheListener(XMLGenerator.getFileCacheListener());
		StyleSheet.setStaticFileCache(STYLE_SHEET_FILE_CACHE);

		// Vector settings are read directly from smt, bypassing fileGet. XML_CONFIG_PATH and
		// EXECUTABLE_PATH are required; DELAYED_TRIGGER_COLS may stay null.
		XML_CONFIG_PATH_LIST = smt.getStringVector("XML_CONFIG_PATH", null);
		if (XML_CONFIG_PATH_LIST == null) throw new Exception("auricserver.ini / proxy.ini XML_CONFIG_PATH must be defined");	
		DELAYED_TRIGGER_COLS = smt.getStringVector("DELAYED_TRIGGER_COLS", null);	

		EXECUTABLE_PATH = smt.getStringVector("EXECUTABLE_PATH", null);
		if (EXECUTABLE_PATH == null) throw new Exception("auricserver.ini /proxy.ini EXECUTABLE_PATH must be defined");	
		
		// Both GUI classes take the same TOOLTIP_DEBUG value from smt.
		RavaLabel.toolTipDebug = fileGet("TOOLTIP_DEBUG", false, smt);
		RavaButton.toolTipDebug = fileGet("TOOLTIP_DEBUG", false, smt);
	}

	/**
	 * Adds a self-test entry under a fixed name; each call registers a new instance.
	 */
	public void registerMyTestable()
	{
		TestingExtraContent.addTestable("AuricIniReader_xsl_filename_force", new MyTestableXSLFilenameForce());
	}
	
	/**
	 * Inner class, so it reads the enclosing reader's current STYLE_SHEET_PATH when called.
	 */
	private class MyTestableXSLFilenameForce implements TestingExtraContent.Testable
	{
		public String getInfo()
		{
			return "return xsl filename forced into subdir '" + STYLE_SHEET_PATH + "'";
		}

		/**
		 * Passes the request xml to StyleSheet.getStyleFile with a null second argument and
		 * returns the result as text. String concatenation turns a null result into "null".
		 */
		public RavaData runTest(String xml, SessionHandle sh) throws Exception
		{
			return new RavaStringData("forced name", "" + StyleSheet.getStyleFile(xml, null));
		}
	}
}
