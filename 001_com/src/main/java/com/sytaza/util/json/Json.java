package com.sytaza.util.json;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.util.RavaBooleanData;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaDecimalData;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaListData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.language.Messages;
import com.sytaza.util.language.RavaBundle;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Builds JSON text by hand. Every name and string value goes through fix, and all line breaks and
 * indentation go through nl.
 */
public class Json
{
	private Json() { }

	private static String nl = "\n";
	private static String tab = "  ";

	/**
	 * Returns a JSON representation of a language bundle.
	 * @param language: the language in question
	 * @return: JSON representing the language
	 */
	public static String lang2json(String language)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		try
		{
			RavaBundle rb = Messages.getBundle(language);
			int wordCounter = 0;
			// A comma precedes every entry but the first. If the bundle fails partway, the entries
			// written so far are kept and the object is still closed.
			for (Object key : rb.keys())
			{
				nl(sb, 2);
				if (wordCounter++ > 0)
					sb.append(",");
				String skey = key.toString();
				sb.append("\"");
				fix(sb, skey);
				sb.append("\": \"");
				fix(sb, rb.getString(skey));
				sb.append("\"");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		nl(sb, 1);
		sb.append("}");

		return sb.toString();
	}

	/**
	 * Returns a JSON representation of the bundles of all available languages.
	 * @return: JSON representing the languages available
	 */
	public static String lang2json()
	{
		String[] languages = Messages.getLanguages();
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		int counter = 0;
		for (String language : languages)
		{
			if (counter++ > 0) sb.append(",");
			nl(sb, 1);
			sb.append("\"" + language + "\": ");
			sb.append(lang2json(language));
		}
		nl(sb, 0);
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Encodes RavaData as a JavaScript object.
	 *
	 * @param rd: data to encode as a JavaScript object
	 * @return: JSON encoding the RavaData input, or "" for null
	 */
	public static String dump(RavaData rd)
	{
		// A null input gives an empty string, not the JSON literal null.
		if (rd == null) return "";
		StringBuffer sb = new StringBuffer();
		dumpRD(sb, rd, 0, true);
		return sb.toString();
	}

	/**
	 * Encodes the children of the RRDD as a flat JavaScript object keyed 
	 * by their real names:
	 * <li>a "Custom_" prefix is removed from the names
	 * <li>boolean search values are converted to true and false
	 * <li>lists become arrays
	 * @param rrdd: data to encode as a JavaScript object
	 * @return: JSON encoding the input, or "" for null
	 */
	public static String dumpCompact(RavaRavaDataData rrdd)
	{
		if (rrdd == null) return "";
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		for (int i = 0; i < rrdd.size(); i++)
		{
			RavaData rd = rrdd.get(i);
			String value = rd.getSearchValue();
			// The search sentinels become the strings "true" and "false", and dumpString still
			// writes them quoted.
			if (value != null && value.equals("SeaCri_BooleanTrue")) value = "true";
			if (value != null && value.equals("SeaCri_BooleanFalse")) value = "false";
			String realName = DMSConstants.getRealName(false, rd.getName(), false, false);
			// 7 is the length of "Custom_".
			if (realName != null && realName.startsWith("Custom_")) realName = realName.substring(7);

			// for now, lists are lists:
			if (RavaListData.class.isAssignableFrom(rd.getClass()))
				dumpArray(sb, realName, (RavaListData) rd);
			else
				dumpString(sb, realName, value);
			// Comma and newline go only between entries, never after the last one.
			if (i < rrdd.size() - 1)
			{
				sb.append(",");
				nl(sb, 1);
			}
		}
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Writes a single RavaData to the buffer; data without attributes is 
	 * written as a plain string value.
	 * @param sb
	 * @param rd
	 * @param level
	 * @param names
	 */
	private static void dumpRD(StringBuffer sb, RavaData rd, int level, boolean names)
	{
		// Raised first so this object's contents are indented one step deeper than the level
		// passed in.
		level++;
		// Data without attributes is written as a bare string or null, with no braces or name.
		if (rd.noAttrs)
		{
			if (rd.getSearchValue() != null)
			{
				sb.append("\"");
				fix(sb, rd.getSearchValue());
				sb.append("\"");
			}
			else sb.append("null");
			return;
		}
		sb.append("{");

		// if RRDD, put children on a new line
		if (RavaRavaDataData.class.isAssignableFrom(rd.getClass())) nl(sb, level);

		if (RavaRavaDataData.class.isAssignableFrom(rd.getClass()))
		{
			// start RRDD
			if (names) dumpString(sb, "name", rd.getName());
			boolean hadArgs = argsRD(sb, 0, rd, names);
			RavaRavaDataData rrdd = (RavaRavaDataData) rd;
			// A comma is needed only when a name or attribute was written and children follow.
			if ((names || hadArgs) && rrdd.size() > 0) sb.append(", ");
			nl(sb, level);
			dumpRRDDArray(sb, rrdd, level, false);
			nl(sb, level - 1);
		}
		else
		{
			// start RD
			if (names)
			{
				dumpString(sb, "name", rd.getName());
				sb.append(", ");
			}

			// does this RD have extra stuff?
			boolean hadArgs = argsRD(sb, 0, rd, false);
			if (hadArgs) sb.append(", ");
			if (rd.counter > 0)
				sb.append("\"counter\":" + rd.counter + ", ");

			if (RavaIntegerData.class.isAssignableFrom(rd.getClass()))
			{
				String s = rd.getSearchValue();
				// An integer search value of "-1" is written as JSON null, because dumpPlain
				// appends a null value as the text null.
				if (s != null && "-1".equals(s))
					s = null;
				dumpPlain(sb, rd.noAttrs ? rd.getName() : "value", s);
			}
			else if (RavaDecimalData.class.isAssignableFrom(rd.getClass()))
				dumpPlain(sb, rd.noAttrs ? rd.getName() : "value", rd.getSearchValue());
			else if (RavaBooleanData.class.isAssignableFrom(rd.getClass()))
				dumpPlain(sb, rd.noAttrs ? rd.getName() : "value", rd.getSearchValue());
			else if (RavaListData.class.isAssignableFrom(rd.getClass()))
				dumpArray(sb, rd.noAttrs ? rd.getName() : "value", (RavaListData) rd);
			else if (RavaBooleanData.getBoolean(rd.getAttribute("multi"), false))
			{
				RavaListData rld = new RavaListData(rd);
				dumpArray(sb, rd.noAttrs ? rd.getName() : "value", rld);
			}
			else
				dumpString(sb, rd.noAttrs ? rd.getName() : "value", rd.getSearchValue());
		}
		sb.append("}");
	}

	/**
	 * Integer, decimal and boolean values are written unquoted, others are quoted, and missing
	 * values are written as null.
	 */
	public static void dumpArray(StringBuffer sb, String name, RavaListData rld)
	{
		sb.append("\"");
		fix(sb, name);
		sb.append("\": [ ");
		for (int i = 0; i < rld.size(); i++)
		{
			RavaData rd = rld.get(i);
			String value = rd.getSearchValue();
			if (i > 0) sb.append(",");
			if (value != null)
			{
				if (RavaIntegerData.class.isAssignableFrom(rd.getClass()))
					fix(sb, value);
				else if (RavaDecimalData.class.isAssignableFrom(rd.getClass()))
					fix(sb, value);
				else if (RavaBooleanData.class.isAssignableFrom(rd.getClass()))
					fix(sb, value);
				else
				{
					sb.append("\"");
					fix(sb, value);
					sb.append("\"");
				}
			}
			else
				sb.append("null");
		}
		sb.append(" ]");
	}

	/**
	 * The value is appended as is, without quotes or escaping, so it must already be a valid JSON
	 * literal.
	 */
	public static void dumpPlain(StringBuffer sb, String name, String value)
	{
		sb.append("\"");
		fix(sb, name);
		sb.append("\"");
		sb.append(":");
		sb.append(value);
	}

	public static void dumpString(StringBuffer sb, String name, String value)
	{
		sb.append("\"");
		fix(sb, name);
		sb.append("\": ");
		if (value != null)
		{
			sb.append("\"");
			fix(sb, value);
			sb.append("\"");
		}
		else sb.append("null");
	}

	/**
	 * Writes primary members as named keys, then all others in one "value" (or "meta") array, then
	 * link and meta. count runs across both loops, so a comma follows every member but the last
	 * one overall.
	 */
	public static void dumpRRDDArray(StringBuffer sb, RavaRavaDataData rrdd, int level, boolean meta)
	{
		// first output all primary members
		int primaryCount = 0;
		int count = 0;
		for (int i = 0; i < rrdd.size(); i++)
		{
			RavaData rd = rrdd.get(i);
			// this object is to be treated as primary data:
			if (rd.primary)
			{
				primaryCount++;
				sb.append("\"");
				fix(sb, rd.getName());
				sb.append("\": ");
				dumpRD(sb, rd, level + 1, false);
				count++;
				if (count < rrdd.size())
				{
					sb.append(",");
					nl(sb, level);
				}
			}
		}

		// build output based on other nonprimary data
		if (primaryCount < rrdd.size())
		{
			// the value attribute is optional -- only output if there is something to output
			if (meta) sb.append("\"meta\": ");
			else sb.append("\"value\": ");
			sb.append("[");
			nl(sb, level + 1);
			for (int i = 0; i < rrdd.size(); i++)
			{
				RavaData rd = rrdd.get(i);
				if (rd.primary) continue;
				dumpRD(sb, rd, level + 1, rrdd.namesAreImportant);
				count++;
				if (count < rrdd.size())
				{
					sb.append(",");
					nl(sb, level + 1);
				}
			}
			nl(sb, level);
			sb.append("]");
		}
		if (rrdd.getLink() != null && rrdd.getLink().size() > 0)
		{
			sb.append(",");
			nl(sb, level);
			RavaRavaDataData link = rrdd.getLink();
			sb.append("\"link\": {");
			nl(sb, level + 1);
			// Marks the link and its members primary in place so they print as named keys. These
			// flags stay set on the caller's data afterwards.
			link.namesAreImportant = true;
			for (RavaData rdTmp : link) rdTmp.primary = true;
			link.primary = true;
			dumpRRDDArray(sb, rrdd.getLink(), level + 1, false);
			nl(sb, level);
			sb.append("}");
		}

		if (rrdd.getMeta() != null && rrdd.getMeta().size() > 0)
		{
			// the meta attribute is optional -- only output if there is something to output
			sb.append(",");
			nl(sb, level);
			dumpRRDDArray(sb, rrdd.getMeta(), level + 1, true);
		}
	}

	/**
	 * The format of the JSON representation is:
	 * <br> {"name": "name", ["@attribute_name": "attribute value"]*, "values": [ rd.json [, rd.json ]* ]*}
	 * @param rrdd
	 * @return
	 */
	public static String rrdd2json(RavaRavaDataData rrdd)
	{
		// Children that are RRDDs go into the "values" array, and plain children follow it as
		// named keys.
		StringBuffer sb = new StringBuffer();
		sb.append("{ \"name\": \"");
		fix(sb, rrdd.getName());
		sb.append("\"");
		args(sb, 1, rrdd.getAttributes(), true);
		sb.append(",");
		nl(sb, 1);
		sb.append("\"values\": [");
		boolean first = true;
		for (RavaData rd : rrdd)
		{
			if (!RavaRavaDataData.class.isAssignableFrom(rd.getClass()))
				continue;
			if (first)
				first = false;
			else
				sb.append(',');
			rd2json(sb, rd, 2, false);
		}
		nl(sb, 1);
		sb.append("]");

		// output plain top-level RDs
		for (RavaData rd : rrdd)
		{
			if (!RavaRavaDataData.class.isAssignableFrom(rd.getClass()))
			{
				sb.append(',');
				rd2json(sb, rd, 2, true);
			}
		}

		if (rrdd.getMeta() != null)
		{
			sb.append(",");
			nl(sb, 1);
			sb.append("\"meta\": ");
			rd2json(sb, rrdd.getMeta(), 2, false);
		}

		nl(sb, 1);
		sb.append(nl);
		sb.append('}');
		return sb.toString();
	}

	/**
	 * Helper function for rrdd2json
	 * @param sb: the output buffer
	 * @param rd: the data object to encode to an output buffer
	 * @param level: number of tabs to include when outputting newlines
	 * @param needName: whether the object is preceded by its name as key
	 */
	private static void rd2json(StringBuffer sb, RavaData rd, int level, boolean needName)
	{
		nl(sb, level);
		if (RavaRavaDataData.class.isAssignableFrom(rd.getClass()))
		{
			if (needName)
			{
				sb.append("\"");
				fix(sb, rd.getName());
				sb.append("\": ");
			}
			sb.append("{ \"name\": \"");
			fix(sb, rd.getName());
			sb.append("\"");
			args(sb, level, rd.getAttributes(), true);
			RavaRavaDataData rrdd = (RavaRavaDataData) rd;
			for (RavaData rdChild : rrdd)
			{
				sb.append(',');
				rd2json(sb, rdChild, level + 1, true);
			}
			if (rrdd.getLink() != null)
			{
				sb.append(',');
				nl(sb, level);
				sb.append("\"link\": ");
				rd2json(sb, rrdd.getLink(), level + 1, false);
			}
			if (rd.getMeta() != null)
			{
				sb.append(",");
				nl(sb, level);
				sb.append("\"meta\": ");
				rd2json(sb, rd.getMeta(), level + 1, false);
			}
			nl(sb, level);
			sb.append("}");
		}
		else
		{
			if (needName)
			{
				sb.append("\"");
				fix(sb, rd.getName());
				sb.append("\": ");
			}
			sb.append("{ ");
			if (RavaListData.class.isAssignableFrom(rd.getClass()))
			{
				// list values are written as full objects only if they may 
				// have attributes; otherwise only their values are written.
				RavaListData rld = (RavaListData) rd;
				if (rld.mayHaveAttributes)
				{
					sb.append("\"value\": [");
					for (int i = 0; i < rld.size(); i++)
					{
						if (i > 0) sb.append(", ");
						rd2json(sb, rld.get(i), level + 1, false);
					}
					sb.append("]");
				}
				else
				{
					sb.append("\"value\": [");
					for (int i = 0; i < rld.size(); i++)
					{
						if (i > 0) sb.append(", ");
						sb.append("\"");
						// Elements are always quoted here, even numbers, and a null value becomes
						// the string "null".
						fix(sb, rld.get(i).getSearchValue());
						sb.append("\"");
					}
					sb.append("]");
				}
				nl(sb, level);
			}
			else if (RavaIntegerData.class.isAssignableFrom(rd.getClass())
					|| RavaDecimalData.class.isAssignableFrom(rd.getClass())
					|| RavaBooleanData.class.isAssignableFrom(rd.getClass())
					)
			{
				String val = rd.getSearchValue();
				if (val != null)
				{
					sb.append("\"value\": ");
					fix(sb, val);
				}
				else sb.append("\"value\": null");
			}
			else
			{
				String val = rd.getSearchValue();
				if (val != null)
				{
					sb.append("\"value\": \"");
					fix(sb, val);
					sb.append("\"");
				}
				else sb.append("\"value\": null");
			}
			if (rd.getMeta() != null)
			{
				sb.append(",");
				nl(sb, level);
				sb.append("\"meta\": ");
				rd2json(sb, rd.getMeta(), level + 1, false);
			}
			args(sb, 0, rd.getAttributes(), true);
			sb.append(" }");
		}
	}

	/**
	 * Writes the attributes, then the value attributes not already among them, and returns whether
	 * anything was written.
	 */
	private static boolean argsRD(StringBuffer sb, int level, RavaData rd, boolean prefixComma)
	{
		boolean b = args(sb, level, rd.getAttributes(), prefixComma);

		// now, does the data have array data to export?
		if (RavaListData.class.isAssignableFrom(rd.getClass()))
		{
			RavaListData rld = (RavaListData) rd;
			Map m = new HashMap(5);
			for (int i = 0; i < rld.size(); i++)
			{
				// Value attributes are gathered into arrays by element position. With three
				// elements where only the second has x=a, this writes "@x": [ null, "a", null ].
				Map mSingle = rld.get(i).getValueAttributes();
				if (mSingle == null) continue;
				for (Object aName : mSingle.keySet())
				{
					String aValue = (String) mSingle.get(aName);
					String[] sa = (String[]) m.get(aName);
					if (sa == null)
					{
						sa = new String[rld.size()];
						m.put(aName, sa);
					}
					sa[i] = aValue;
				}
			}
			// Passing b as prefixComma gives this group a leading comma only if the attributes
			// wrote something.
			b |= args(sb, level, m, b, rd.getAttributes());
		}
		else if (RavaBooleanData.getBoolean(rd.getAttribute("multi"), false))
		{
			Map mSingle = rd.getValueAttributes();
			if (mSingle != null)
			{
				Map m = new HashMap(mSingle.size());
				if (mSingle != null)
				{
					for (Object aName : mSingle.keySet())
					{
						String aValue = (String) mSingle.get(aName);
						String[] sa = new String[1];
						sa[0] = aValue;
						m.put(aName, sa);
					}
				}
				b |= args(sb, level, m, b, rd.getAttributes());
			}
		}
		else // get the standard
			b |= args(sb, level, rd.getValueAttributes(), b, rd.getAttributes());

		return b;
	}

	/**
	 * Generates JSON output for all of the attributes in args.
	 * @param sb
	 * @param level
	 * @param args
	 * @param prefixComma
	 * @return whether anything was written
	 */
	private static boolean args(StringBuffer sb, int level, Map args, boolean prefixComma)
	{
		return args(sb, level, args, prefixComma, null);
	}

	/**
	 * Generates JSON output for all of the attributes in args that are not found in exclude.
	 * @param sb
	 * @param level
	 * @param args
	 * @param prefixComma
	 * @param exclude
	 * @return whether anything was written
	 */
	private static boolean args(StringBuffer sb, int level, Map args, boolean prefixComma, Map exclude)
	{
		if (args == null) return false;
		Iterator keys = args.keySet().iterator();
		boolean first = true;
		while (keys.hasNext())
		{
			String s = (String) keys.next();
			// A name counts as excluded only if exclude maps it to a non-null value.
			if (exclude != null && exclude.get(s) != null) 
				continue;
			Object val = args.get(s);
			if (val == null) continue;
			// A comma goes before each entry except the first, unless prefixComma asks for one
			// before the first too.
			if (!first || prefixComma) sb.append(", ");
			first = false;
			if (level > 0) nl(sb, level);
			else if (prefixComma) sb.append(" ");
			sb.append("\""); 
			// Keys are written as "@" plus the lowercased name, so names differing only in case
			// give the same key.
			fix(sb, "@" + s.toLowerCase());
			if (val.getClass().isArray())
			{
				String[] sa = (String[]) val;
				sb.append("\": [ ");
				for (int i = 0; i < sa.length; i++)
				{
					if (i > 0) sb.append(", ");
					// fix writes null unquoted here, so a missing array entry becomes JSON null.
					if (sa[i] == null)
						fix(sb, sa[i]);
					else
					{
						sb.append("\"");
						fix(sb, sa[i]);
						sb.append("\"");
					}
				}
				sb.append(" ]");
			}
			else
			{
				sb.append("\": \"");
				fix(sb, (String) val);
				sb.append("\"");
			}
		}
		return !first;
	}

	public static String escape(String s)
	{
		// Backslashes are doubled first so the backslashes added by the later replacements are not
		// doubled again. Other control characters are written as \\u escapes.
		return s == null ? null : escapeControl(s
				.replace("\\", "\\\\")
				.replace("\"", "\\\"")
				.replace("\r", "\\r")
				.replace("\t", "\\t")
				.replace("\b", "\\b")
				.replace("\n", "\\n")
				.replace("\f", "\\f"));
	}

	private static String escapeControl(String s)
	{
		StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
			else out.append(c);
		}
		return out.toString();
	}

	private static void fix(StringBuffer sb, String s)
	{
		// Null becomes the text null, and the caller's quotes decide whether that is JSON null or
		// the string "null".
		if (s == null) s = "null";
		s = escape(s);
		sb.append(s);
	}

	/**
	 * At many points in data output, I include line breaks and tabs so 
	 * curious programmers looking at source might have an easier time 
	 * following program code.  But having tabs and breaks hidden in 
	 * a single function makes it easier for me to disable those options 
	 * if needed (say, for instance, for performance reasons).
	 * @param sb
	 * @param level
	 */
	private static void nl(StringBuffer sb, int level)
	{
		// Each level adds one tab of two spaces, so level 3 gives a newline and six spaces.
		sb.append(nl);
		for (int i = 0; i < level; i++)
			sb.append(tab);
	}
}
