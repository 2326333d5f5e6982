/*
 * Holds an ordered, case-insensitive set of named RavaData entries, and entries may themselves be
 * instances of this class, so records nest into a tree of records and leaf fields. Each name is
 * stored lower-cased twice: in the keys vector, which sets the order for indexed access,
 * iteration, dumps and sorting, and as a key of the values map, which holds the data. The mutators
 * here change both together, and most reads assume that every key resolves to a non-null value.
 * Names that start with "link." are routed to a separate link record that is created on first use.
 * Replacing a same-named child record can carry its links over into the replacement's links list.
 * On this base the class builds copies, recursive lookup and replace, criteria matching and
 * search, diff and union of two records, sorting, block indexing and several text dumps.
 */
package com.sytaza.util;

import com.sytaza.util.algorithms.DotList;
import com.sytaza.util.language.Messages;
import com.sytaza.util.text.StringTools;
import com.sytaza.util.threads.EnumerationBuffer;
import com.sytaza.util.threads.RMIEnumerationBuffer;
import com.sytaza.util.threads.RMIEnumerationInterface;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import solrivex.util.FuzzyMap;
import solrivex.util.Null;

public class RavaRavaDataData extends RavaData implements Iterable<RavaData>
{

	/**
	 * Maps each lower-cased name to its data. Many methods call get(key).getClass() on every key,
	 * so a key left in keys without an entry here would throw.
	 */
	private HashMap<String,RavaData> values = new HashMap<String,RavaData>();
	/**
	 * Lower-cased names in display order. Positions here are the indexes used by get(int),
	 * remove(int), add(int, ...), iteration and every dump.
	 */
	private Vector<String> keys = new Vector<String>();
	private Vector<RavaData> packed;
	/**
	 * When non-null, equals(Object) compares only these column names instead of every entry.
	 * Copies share this vector by reference.
	 */
	private Vector keyCols;
	private int indent;
	/**
	 * Record that holds the fields addressed as "link.<name>". It is created by addLinkData on
	 * first use, and get, remove and fuzzyGet consult it before the local map.
	 */
	private RavaRavaDataData link;
	/**
	 * Other link records, collected when add replaces a same-named child record or when addLink is
	 * called. equals does not compare them, while the dumps print them.
	 */
	private Vector links;
	/**
	 * When true, add merges a second entry with an existing name through RavaListData.join instead
	 * of replacing it.
	 */
	private boolean acceptSameName = false;
	/**
	 * Counter for the "unknown_N" names given to entries added without a name. It is static, so
	 * the numbering is shared by all instances.
	 */
	private static long seq = 0;
	private boolean topLevel = false;
	/**
	 * When true, replacing a child record with another record of the same name moves the old
	 * record's link and links onto the new one.
	 */
	private boolean saveLinks = true;
	/**
	 * Column and direction stored by sortTree and read back by addSorted.
	 */
	private String sortCol;
	private boolean sortAsc;

	/**
	 * Default maximum block size used by makeIndex().
	 */
	public static double indexSplitLimit = 60;

	public transient boolean namesAreImportant = true;
	/**
	 * Lazily built by generateLangIndex, mapping translated strings to local key names. It is
	 * built only while null, so it keeps the first language it was built for.
	 */
	public FuzzyMap<String> nameMap;

	/**
	 * Besides the superclass clearing, drops keyCols, link and links; the entries themselves stay.
	 */
	public void clearAllAttributes()
	{
		super.clearAllAttributes();
		keyCols = null;
		link = null;
		links = null;
	}

	/**
	 * Both pack and unpack do nothing for this class.
	 */
	public void pack()
	{
	}
	public void unpack()
	{
	}
	public RavaRavaDataData()
	{
		this(null);
	}
	public RavaRavaDataData(String name)
	{
		super(name);
	}

	/**
	 * Shallow copy: the constructor clones the key vector and the map, but the entry objects are
	 * shared, and the link record is copied one level deep.
	 */
	public RavaRavaDataData copy()
	{
		return new RavaRavaDataData(getName(), this);
	}
	public RavaRavaDataData totalCopy() throws Exception
	{
		return totalCopy(100000);
	}

	/**
	 * Recursive copy in which childLevels limits the nesting depth. When it reaches 0, nested
	 * records are left out rather than shared; for example totalCopy(1) copies this record's
	 * leaves and its direct children's leaves, but the grandchild records are omitted.
	 */
	public RavaRavaDataData totalCopy(int childLevels) throws Exception
	{
		RavaRavaDataData ret = new RavaRavaDataData(getName());
		RavaData.copyAttributes(this, ret);
		ret.setAttributes(getAttributes());
		for (int i = 0; i < keys.size(); i++)
		{
			String key = keys.get(i);
			RavaData rd = get(key);
			// Nested records recurse with one level less, while leaves get a clean copy that then
			// receives the original's search value and attributes.
			if (RavaRavaDataData.class.isAssignableFrom(rd.getClass()))
			{
				if (childLevels > 0)
				{
					RavaRavaDataData copy = ((RavaRavaDataData) rd).totalCopy(childLevels - 1);
					ret.add(copy);
				}
			}
			else
			{
				RavaData copy = RavaData.getCleanCopy(rd);
				copy.setSearchValue(rd.getSearchValue());
				RavaData.copyAttributes(rd, copy);
				ret.add(copy);
			}
		}
		return ret;
	}
	/**
	 * Depth-first, in key order, appends every leaf entry of the whole tree to list; the nested
	 * records themselves are not added.
	 */
	public void totalNodes(List<RavaData> list)
	{
		for (int i = 0; i < keys.size(); i++)
		{
			String key = keys.get(i);
			RavaData rd = get(key);
			if (RavaRavaDataData.class.isAssignableFrom(rd.getClass()))
			{
				((RavaRavaDataData) rd).totalNodes(list);
			}
			else
				list.add(rd);
		}
	}
	/**
	 * Builds a record under a new name from a clean copy of each entry of rrdd, in rrdd's order;
	 * rrdd's own attributes and link are not carried over.
	 */
	public static RavaRavaDataData getCleanSingleLevelCopy(String name, RavaRavaDataData rrdd)
	{
		RavaRavaDataData ret = new RavaRavaDataData(name);
		for (int i = 0; i < rrdd.keys.size(); i++)
		{
			String key = rrdd.keys.get(i);
			RavaData value = rrdd.get(key);
			RavaData copy = RavaData.getCleanCopy(value);
			ret.add(copy);
		}
		return ret;
	}
	public RavaRavaDataData(String name, RavaRavaDataData rrdd)
	{
		this(name, rrdd, 0);
	}
	/**
	 * Clones rrdd's map and key vector, so the entry objects are shared, and shares keyCols. With
	 * linkNo 0 the primary link is copied one level deep; with linkNo n > 0 the n-th other link,
	 * counted from 1, becomes the link itself, shared rather than copied (linkNo 2 takes
	 * links.elementAt(1)).
	 */
	public RavaRavaDataData(String name, RavaRavaDataData rrdd, int linkNo)
	{
		super(name);
		values = (HashMap<String, RavaData>) rrdd.values.clone();
		keys = (Vector<String>) rrdd.keys.clone();
		keyCols = rrdd.keyCols;
		copyAttributes(rrdd,this);
		if (rrdd.link != null)
		{
			// The check is on rrdd.link, so a non-zero linkNo is only used when rrdd also has a
			// primary link.
			if (linkNo == 0)
				link = new RavaRavaDataData("link", rrdd.link);
			else
				link = (RavaRavaDataData) rrdd.links.elementAt(linkNo - 1);
		}
	}
	/**
	 * Prefixes every name of rrdd. The value objects are shared with rrdd and renamed in place, so
	 * inside rrdd they now carry the prefixed names while still stored under the old keys.
	 */
	public RavaRavaDataData(String name, RavaRavaDataData rrdd, String prefix)
	{
		this(name);
		for (int i = 0; i < rrdd.keys.size(); i++)
		{
			String key = rrdd.keys.get(i);
			keys.add((prefix + key).toLowerCase());
			RavaData value = rrdd.get(key);
			String s = prefix + key;
			value.setName(s);
			values.put(s.toLowerCase(), value);
			keyCols = rrdd.keyCols;
		}
	}
	static public List getInstances(String twoDimDotList)
	{
		return getInstances("",twoDimDotList);
	}
	/**
	 * Reads the DotList as a flat array of alternating name-list and value-list elements, and
	 * builds one record per pair. The record name uses the even index, so the pairs at 0 and 2 of
	 * a five-element array give "_0" and "_2", and the unpaired last element is ignored.
	 */
	static public List getInstances(String namePrefix, String twoDimDotList)
	{
		String[] sa = DotList.listToArray(twoDimDotList);
		ArrayList v = new ArrayList();
		for (int i = 0; i + 1 < sa.length; i += 2)
			v.add(new RavaRavaDataData("FromDotList_"+namePrefix+"_"+i, DotList.arrayToList(new String[] { sa[i], sa[i + 1] })));
		return v;
	}
	/**
	 * The first DotList element is the list of names and the second the list of values, so the
	 * list must contain at least two elements.
	 */
	public RavaRavaDataData(String name, String twoDimDotList)
	{
		this(name);
		String[] sa = DotList.listToArray(twoDimDotList);
		String[] saCrit = DotList.listToArray(sa[0]);
		String[] saVal = DotList.listToArray(sa[1]);
		init(saCrit, saVal);
	}
	public RavaRavaDataData(String name, String[] names, String[] values)
	{
		this(name, names, values, false);
	}
	/**
	 * With multi set, repeated names are joined into a list entry instead of replacing one
	 * another.
	 */
	public RavaRavaDataData(String name, String[] names, String[] values, boolean multi)
	{
		this(name);
		acceptSameName = multi;
		init(names, values);
	}
	public RavaRavaDataData(String name, Map ht)
	{
		this(name);
		acceptSameName = false;
		init(ht);
	}
	/**
	 * Each value is converted with toString, so the map must not hold null values. Keys starting
	 * with "link." in any case go to the link record without those five characters.
	 */
	private void init(Map ht)
	{
		Iterator keys = ht.keySet().iterator();
		while (keys.hasNext())
		{
			Object key = keys.next();
			String name = key.toString();
			if (name.toLowerCase().startsWith("link."))
			{
				addLinkData(new RavaStringData(name.substring(5), ht.get(key).toString()));
			}
			else
				add(new RavaStringData(name, ht.get(key).toString()));
		}
	}
	/**
	 * Pairs names with values by position, so saVal needs at least as many elements as saCrit;
	 * extra values are ignored.
	 */
	private void init(String[] saCrit, String[] saVal)
	{
		for (int i = 0; i < saCrit.length; i++)
		{
			add(new RavaStringData(saCrit[i], saVal[i]));
		}
	}
	/**
	 * Parses a URL query string into string fields. Repeated parameters are joined, so
	 * "p?x=1&y=2&x=3" gives y = 2 and x as a joined list of 3 and 1. The values are not
	 * URL-decoded.
	 */
	public static RavaRavaDataData getUrlInstance(String name, String url)
	{
		RavaRavaDataData rrddRet = new RavaRavaDataData(name);
		rrddRet.acceptSameName = true;
		// Only the part after the first '?' is parsed; a string without '?' is parsed whole.
		int index = url.indexOf("?");
		if (index >= 0)
			url = url.substring(index + 1);
		StringTokenizer st = new StringTokenizer(url, "&");
		while (st.hasMoreTokens())
		{
			String elem = st.nextToken();
			index = elem.indexOf("=");
			// Each token must contain '='. Otherwise indexOf gives -1 and substring(0, -1) throws
			// StringIndexOutOfBoundsException.
			rrddRet.add(new RavaStringData(elem.substring(0, index), elem.substring(index + 1)));
		}
		return rrddRet;
	}
	protected String getClassName()
	{
		return "RavaRavaDataData";
	}
	/**
	 * A null prefix selects the flat, single-line form of getValueToStringBuffer.
	 */
	protected void getValueToStringBuffer(StringBuffer sb)
	{
		getValueToStringBuffer(sb, null, null);
	}
	public String dumpWithID()
	{
		return dump(null, true);
	}
	public String dumpStats()
	{
		return "levels:"+countLevels()+" nodes:"+countNodes()+" fields:"+countFields();
	}
	/**
	 * Depth of the tree, where a record holding only leaves counts 1 and each nested level adds 1.
	 * A record whose only child record holds leaves gives 2.
	 */
	public int countLevels()
	{
		Iterator keyEnum = keys.iterator();
		int max = 0;
		while (keyEnum.hasNext())
		{
			RavaData rdRow = get((String) keyEnum.next());
			if (RavaRavaDataData.class.isAssignableFrom(rdRow.getClass()))
			{
				int l = ((RavaRavaDataData) rdRow).countLevels();
				if (l > max)
					max = l;
			}
		}
		return max + 1;
	}	

	/**
	 * Counts only the direct entries that are records, without recursion.
	 */
	public int countDirectRRDDChildren()
	{
		Iterator keyEnum = keys.iterator();
		int ret = 0;
		while (keyEnum.hasNext())
		{
			RavaData rdRow = get((String) keyEnum.next());
			if (RavaRavaDataData.class.isAssignableFrom(rdRow.getClass()))
			{
				ret++;
			}
		}
		return ret;
	}	
	
	/**
	 * Counts the nested records at all depths, not this one. If this holds records A and B and A
	 * holds C, the result is 3.
	 */
	public int countNodes()
	{
		Iterator keyEnum = keys.iterator();
		int ret = 0;
		while (keyEnum.hasNext())
		{
			RavaData rdRow = get((String) keyEnum.next());
			if (RavaRavaDataData.class.isAssignableFrom(rdRow.getClass()))
			{
				ret++;
				ret += ((RavaRavaDataData) rdRow).countNodes();
			}
		}
		return ret;
	}	
	
	/**
	 * Counts every entry at every depth, with nested records counted as entries too. Two leaves
	 * plus a record holding three leaves gives 3 + 3 = 6.
	 */
	public int countFields()
	{
		Iterator keyEnum = keys.iterator();
		int ret = keys.size();
		while (keyEnum.hasNext())
		{
			RavaData rdRow = get((String) keyEnum.next());
			if (RavaRavaDataData.class.isAssignableFrom(rdRow.getClass()))
			{
				ret += ((RavaRavaDataData) rdRow).countFields();
			}
		}
		return ret;
	}	
	
	public String dump()
	{
		return dump(null);
	}
	public String dump(String[] cols)
	{
		return dump(cols, false);
	}
	/**
	 * The empty prefix selects the indented tree form.
	 */
	public String dump(String[] cols, boolean withID)
	{
		StringBuffer sb = new StringBuffer();
		getValueToStringBuffer(sb, cols, "", withID);
		return sb.toString();
	}
	
	/**
	 * Prints this record's name and attributes, then one block per direct child record, laid out
	 * by StringTools.appendCols from the child's quoted name followed by "name:value" cells. The
	 * leaf entries of this record are not printed.
	 */
	public String dump(int width, int cols)
	{
		StringBuffer ret = new StringBuffer("\"");
		ret.append(name);
		ret.append("\" ");
		ret.append(dumpAttributes());
		ret.append(" ");
		Iterator keyEnum = keys.iterator();
		while (keyEnum.hasNext())
		{
			RavaData rdRow = get((String) keyEnum.next());
			// Only child records produce output; leaves at this level are skipped.
			if (RavaRavaDataData.class.isAssignableFrom(rdRow.getClass()))
			{
				RavaRavaDataData rrdd = (RavaRavaDataData) rdRow;
				String[] sa = new String[rrdd.size() + 1];
				sa[0] = "\"" + rrdd.name + "\"";
				for (int i = 1; i < sa.length; i++)
				{
					RavaData rd = rrdd.get(i - 1);
					sa[i] = rd.getName()+":"+rd.getSearchValue();
				}
				ret.append("\n");
				ret.append(StringTools.appendCols(sa, width, cols));
				ret.append("\n");
			}
		}
		return ret.toString();
	}
	protected void getValueToStringBuffer(StringBuffer sb, String[] cols, String prefix)
	{
		getValueToStringBuffer(sb, cols, prefix, false);
	}
	/**
	 * Two layouts. A non-null prefix gives the tree form: link records first, then the name,
	 * attributes and leaf fields, then each child record on a new line indented four more spaces.
	 * A null prefix gives the flat form: attributes and all entries on one line, then the primary
	 * link after " LINK ".
	 */
	protected void getValueToStringBuffer(StringBuffer sb, String[] cols, String prefix, boolean withID)
	{
		// In tree form the primary link is printed ahead of the record, wrapped in " -> " markers,
		// with "->" added to its prefix.
		if (prefix != null && link != null && link.size() > 0)
		{
			sb.append(" -> ");
			link.getValueToStringBuffer(sb, cols, prefix+"->");
			sb.append(" -> ");
		}
		// Other links are printed the same way, between " --other-> " markers.
		if (prefix != null && links != null && links.size() > 0)
		{
			sb.append(" --other-> ");
			for (int i=0;i<links.size();i++)
				((RavaRavaDataData)links.elementAt(i)).getValueToStringBuffer(sb, cols, prefix+"->");
			sb.append(" --other-> ");
		}
		// The record's own name appears only in tree form; the flat form starts with the
		// attributes.
		if (prefix != null)
			sb.append("\"" + name + "\" ");
		sb.append(dumpAttributes() + " ");
		// When cols is given, only those columns are printed, and the entry loop below prints
		// nothing.
		if (cols != null)
		{
			for (int i = 0; i < cols.length; i++)
				sb.append(cols[i] + ":" + get(cols[i]) + " ");
		}
		for (int i = 0; i < keys.size(); i++)
		{
			String tmpName = keys.get(i);
			RavaData rd = get(tmpName);
			// In flat form every entry is printed here, nested records through their toString. In
			// tree form nested records are skipped here and printed by the next loop.
			if (!(prefix != null && RavaRavaDataData.class.isAssignableFrom(rd.getClass())) && cols == null)
			{
				String s = null;
				if (rd != null)
					s = rd.getName();
				// withID adds System.identityHashCode so that distinct objects with equal content
				// can be told apart in the dump.
				sb.append(s + ((withID)?"("+System.identityHashCode(rd)+")":"")+ ":" + get(tmpName) + " ");
			}
		}
		// Child records are printed last, each on its own line under the grown prefix, which
		// produces the indentation.
		for (int i = 0; i < keys.size(); i++)
		{
			String tmpName = keys.get(i);
			RavaData rd = get(tmpName);
			if (prefix != null && RavaRavaDataData.class.isAssignableFrom(rd.getClass()))
			{
				RavaRavaDataData rrdd = (RavaRavaDataData) rd;
				sb.append("\n" + prefix + "    ");
				rrdd.getValueToStringBuffer(sb, cols, prefix + "    ");
			}
		}
		// Only the flat form prints the link at the end; the tree form printed it at the start.
		if (prefix == null && link != null && link.size() > 0)
		{
			sb.append(" LINK ");
			link.getValueToStringBuffer(sb, cols, null);
		}
	}

	/**
	 * A record has no single value, so setting one is ignored; getSearchValue returns "*" for the
	 * same reason.
	 */
	public void setSearchValue(String value) throws Exception
	{
	}

	/**
	 * Replaces the value only when an entry of that name already exists; otherwise nothing
	 * happens. Only the map changes, so the entry keeps its position in keys.
	 */
	public void replace(RavaData ad)
	{
		if (ad == null)
			return;
		RavaData orig = get(ad.getName());
		if (orig == null)
			return;
		String s = orig.getName().toLowerCase();
		values.put(s, ad);
	}
	/**
	 * A "link." name in any case stores the value in the link record without the prefix; other
	 * names go through add.
	 */
	public void set(String name, String value)
	{
		if (name.toLowerCase().startsWith("link."))
			addLinkData(new RavaStringData(name.substring(5), value));
		else
			add(new RavaStringData(name, value));
	}
	/**
	 * Stores ad at position i, moving an existing same-named entry there; the value is replaced
	 * even when acceptSameName is set. Unlike add(RavaData, int), it does not divert "link."
	 * names.
	 */
	public void add(int i, RavaData ad)
	{
		if (ad == null)
			return;
		String s = ad.getName().toLowerCase();
		values.put(s, ad);
		// The old key is removed first, so the index counts the remaining keys: with keys [a, b,
		// c], add(0, c) gives [c, a, b]. Any index outside the range appends.
		keys.remove(s);
		if (i >= 0 && i < keys.size())
			keys.add(i, s);
		else
			keys.add(s);
	}
	/**
	 * Creates the link record, named "Link", on first use.
	 */
	public void addLinkData(RavaData ad)
	{
		if (link == null)
			link = new RavaRavaDataData("Link");
		link.add(ad);
	}
	public int getOtherLinkCount()
	{
		return links != null?links.size():0;
	}
	public Vector getLinks()
	{
		return links;
	}
	public RavaData fuzzyGetLinkData(String name)
	{
		if (link != null)
			return link.fuzzyGet(name);
		return null;
	}
	public RavaData getLinkData(String name)
	{
		if (link != null)
			return link.get(name);
		return null;
	}
	public RavaData removeLinkData(String name)
	{
		if (link == null)
			return null;
		return link.remove(name);
	}
	/**
	 * An unknown name gives indexOf -1, so addAfter inserts at the front, while addBefore with -1
	 * falls to the append branch of add.
	 */
	public void addAfter(RavaData ad, String name)
	{
		int i = indexOf(name);
		add(i+1, ad);
	}
	public void addBefore(RavaData ad, String name)
	{
		int i = indexOf(name);
		add(i, ad);
	}
	public RavaData add(RavaData ad)
	{
		return add(ad, -1);
	}
	/**
	 * Main insertion path. A null or empty name becomes "unknown_N", and names are lower-cased.
	 * "link." names are sent to the link record, and adding the record to itself is refused with a
	 * console message. An existing name is either joined or replaced in place; a new name is
	 * inserted at index or appended. Returns what was stored, which is the joined list when
	 * merging.
	 */
	public RavaData add(RavaData ad, int index)
	{
		if (ad == null)
			return ad;
		String s = ad.getName();
		if (s == null || s.length() == 0)
			s = "unknown_" + (seq++);
		s = s.toLowerCase();
		// The entry is renamed to the lower-cased name without the prefix before it goes into the
		// link record.
		if (s.startsWith("link."))
		{
			ad.setName(s.substring(5));
			addLinkData(ad);
			return ad;
		}
		if (ad == this)
		{
			System.out.println("ADDING "+ad.getName()+" to "+getName());
			return ad;
		}
		RavaData old = get(s);
		RavaData ret = null;
		if (old != null)
		{
			// With acceptSameName the joined result replaces the old value under the same key, so
			// the position in keys stays the same.
			if (acceptSameName)
			{
				ret = RavaListData.join(ad, old);
				values.put(s, ret);
			}
			else
			{
				values.remove(old.getName());
				// When a record replaces a record, the old one's links move to the new one so they
				// are not lost with it.
				if (saveLinks && old != null && RavaRavaDataData.class.isAssignableFrom(old.getClass()) && ad != null && RavaRavaDataData.class.isAssignableFrom(ad.getClass()))
					((RavaRavaDataData) ad).addOtherLinks((RavaRavaDataData) old);
				values.put(s, ad);
				ret = ad;
			}
		}
		else
		{
			// Only a new name adds a key; a replacement reuses the existing key and keeps its
			// position.
			values.put(s, ad);
			if (index >= 0 && index < keys.size())
				keys.add(index, s);
			else
				keys.add(s);
			ret = ad;
		}
		return ret;
	}
	/**
	 * Appends rrdd's primary link first, then each of its other links, to this record's links
	 * list.
	 */
	private void addOtherLinks(RavaRavaDataData rrdd)
	{
		addOtherLink(rrdd.getLink());
		for (int i=0;rrdd.links != null && i<rrdd.links.size();i++)
			addOtherLink((RavaRavaDataData) rrdd.links.elementAt(i));
	}
	/**
	 * Adds to the links list, not to the primary link; use setLink to replace that.
	 */
	public void addLink(RavaRavaDataData link)
	{
		addOtherLink(link);
	}
	private void addOtherLink(RavaRavaDataData otherLink)
	{
		if (otherLink != null)
		{
			if (links == null)
				links = new Vector();
			links.add(otherLink);
		}
	}
	public void clear()
	{
		values.clear();
		keys.clear();
	}
	/**
	 * Removes the entries whose isEmpty is true. i is stepped back after a removal because the
	 * following keys shift down by one.
	 */
	public void clearEmpty()
	{
		for (int i = 0; i < keys.size(); i++)
		{
			String s = keys.elementAt(i);
			RavaData rd = get(s);
			if (rd.isEmpty())
			{
				remove(i);
				i--;
			}
		}
	}
	public RavaData remove(RavaData rd)
	{
		return remove(rd.getName());
	}
	/**
	 * "link." names are removed from the link record when one exists; otherwise the lower-cased
	 * name is removed from both keys and map. Returns the removed value, or null.
	 */
	public RavaData remove(String name)
	{
		if (link != null && isLinkDataName(name))
			return link.remove(name.substring(5));
		String s = name.toLowerCase();
		keys.remove(s);
		return values.remove(s);
	}
	/**
	 * An index at or beyond the size gives a null name, so nothing is removed and null is
	 * returned.
	 */
	public RavaData remove(int index)
	{
		String s = getName(index);
		keys.remove(s);
		return values.remove(s);
	}
	/**
	 * Checks only this level, and does not consult the link record.
	 */
	public boolean contains(String name)
	{
		return keys.contains(name.toLowerCase());
	}
	public int indexOf(String name)
	{
		return keys.indexOf(name.toLowerCase());
	}
	/**
	 * Position of the first key that is fuzzy-equal to name, in key order, or -1.
	 */
	public int pos(String name)
	{
		for (int i = 0; i < keys.size(); i++)
		{
			String s = keys.elementAt(i);
			if (StringTools.fuzzyEquals(s, name))
				return i;
		}
		return -1;
	}
	public boolean getBooleanValue(String name, boolean def)
	{
		RavaData rd = get(name);
		return RavaBooleanData.getBoolean(rd, def);
	}
	/**
	 * A missing entry gives def directly; otherwise RavaIntegerData.getInt does the conversion
	 * with def as fallback.
	 */
	public int getIntValue(String name, int def)
	{
		RavaData rd = get(name);
		if (rd == null)
			return def;
		return RavaIntegerData.getInt(rd, def);
	}
	public String getSearchValue(int col)
	{
		RavaData rd = get(col);
		return rd != null ?rd.getSearchValue():null;
	}
	public String getSearchValue(String name)
	{
		RavaData rd = get(name);
		return rd != null ? rd.getSearchValue():null;
	}
	public String fuzzyGetSearchValue(String name)
	{
		RavaData rd = fuzzyGet(name);
		return rd != null ? rd.getSearchValue():null;
	}
	public String fuzzyGetName(String name)
	{
		RavaData rd = fuzzyGet(name);
		return rd != null ? rd.getName():null;
	}
	/**
	 * Case-insensitive test for the five-character "link." prefix.
	 */
	public static boolean isLinkDataName(String name)
	{
		return name.toLowerCase().startsWith("link.");
	}
	/**
	 * A "link." name resolves only in the link record, and only when one exists; otherwise the
	 * whole name, prefix included, is looked up locally in lower case.
	 */
	public RavaData get(String name)
	{
		if (link != null && isLinkDataName(name))
			return link.get(name.substring(5));
		return values.get(name.toLowerCase());
	}
	public RavaRavaDataData getRRDD(String name)
	{
		RavaData rd = get(name);
		if (rd != null && RavaRavaDataData.class.isAssignableFrom(rd.getClass()))
			return (RavaRavaDataData) rd;
		return null;
	}
	public void setLink(RavaRavaDataData rrdd)
	{
		this.link = rrdd;
	}
	public RavaRavaDataData getLink()
	{
		return link;
	}
	/**
	 * The index counts only nested records and skips leaves: with keys [a (leaf), b (record), c
	 * (record)], getRRDD(1) returns c.
	 */
	public RavaRavaDataData getRRDD(int index)
	{
		Iterator keyEnum = getRavaDataNames();
		int counter = 0;
		while (keyEnum.hasNext())
		{
			String s = (String) keyEnum.next();
			RavaData rd = get(s);
			if (RavaRavaDataData.class.isAssignableFrom(rd.getClass()))
			{
				if (counter==index)
					return (RavaRavaDataData) rd;
				counter++;
			}
		}
		return null;
	}
	public String getString(int index)
	{
		RavaData rd = get(index);
		return rd != null ? rd.getSearchValue() : null;
	}
	/**
	 * Returns null for an index at or beyond the size; a negative index makes keys.get throw.
	 */
	public RavaData get(int index)
	{
		String name = getName(index);
		if (name == null)
			return null;
		return values.get(name);
	}
	public String getName(int index)
	{
		if (index >= keys.size())
			return null;
		return keys.get(index);
	}
	/**
	 * Searches the whole tree by exact, case-insensitive name.
	 */
	public String toString(String name)
	{
		RavaData rd = findRavaData(name);
		if (rd != null)
			return rd.toString();
		return null;
	}
	
	public void fuzzyFill(RavaRavaDataData rrdd)
    {
        fuzzyFill(rrdd,false);
    }
	/**
	 * For each entry of rrdd, finds a fuzzy-matching entry anywhere in this tree and puts rrdd's
	 * entry in its place under the existing name. Entries of rrdd with no match are not added.
	 */
	public void fuzzyFill(RavaRavaDataData rrdd, boolean copyAttributes)
	{
		Iterator keyEnum = rrdd.getRavaDataNames();
		while (keyEnum.hasNext())
		{
			String name = (String) keyEnum.next();
			RavaData rd = rrdd.get(name);
			findRavaDataAndReplace(name, rd, true, true, copyAttributes);
		}
	}
	/**
	 * Depth-first, returns the first node, this record included, whose attribute name equals value
	 * ignoring case; children are checked in key order before descending into them.
	 */
	public RavaData findRavaDataAttr(String name, String value)
	{
	   String attr = getAttribute(name);
       if (attr != null && attr.equalsIgnoreCase(value))
	   		return this;	   	
	   	for (RavaData rd : this) 
       {
	   	attr = rd.getAttribute(name);
       	if (attr != null && attr.equalsIgnoreCase(value))
	   		return rd;	   	
		if (RavaRavaDataData.class.isAssignableFrom(rd.getClass()))
		{
			RavaData ret = ((RavaRavaDataData) rd).findRavaDataAttr(name, value);
			if (ret != null)
				return ret;
		}
       }
       return null;
	}
	public RavaData findRavaDataByName(String name)
	{
		if (name == null)
			return null;
		name = name.toLowerCase();
		return findRavaDataByNameLoop(name);
	}
	/**
	 * Looks for an exact lower-cased name on this level first, then searches child records in
	 * HashMap order, not key order. When the name occurs in several branches, which one is found
	 * is not fixed.
	 */
	private RavaData findRavaDataByNameLoop(String name)
	{
		RavaData ret = values.get(name);
		if (ret == null)
		{
			// not on this level: search the nested children
			for (RavaData rd : values.values())
			{
				if (rd != null && RavaRavaDataData.class.isAssignableFrom(rd.getClass()))
				{
					ret = ((RavaRavaDataData) rd).findRavaDataByNameLoop(name);
					if (ret != null)
					{
						return ret;
					}
				}
			}
		}
		return ret;
	}
	public RavaData findRavaData(String name)
	{
		return findRavaDataAndReplace(name, null);
	}
	public RavaData findRavaDataAndReplace(String name, RavaData newData)
	{
		return findRavaDataAndReplace(name, newData, false, false, false);
	}
	/**
	 * Walks keys in order and stops at the first hit, whether on this level or inside a child. A
	 * child record that does not match by name is searched recursively, and any replacement
	 * happens there. counter counts the entries passed before a local match, which is the match's
	 * index: with keys [a, b, c] and a match on b, entry 1 is removed and newData is inserted at
	 * 1. Returns the data that was found.
	 */
	public RavaData findRavaDataAndReplace(String name, RavaData newData, boolean fuzzy, boolean keepName, boolean copyAttributes)
	{
		RavaData ret = null;
		Iterator keyEnum = getRavaDataNames();
		boolean levelMatch = false;
		int counter = 0;
		while (keyEnum.hasNext() && ret == null)
		{
			String s = (String) keyEnum.next();
			RavaData rd = get(s);
			// fuzzy decides between StringTools.fuzzyEquals and a case-insensitive comparison of
			// the names.
			if (!fuzzy(rd.getName(), name, fuzzy))
			{
				if  (RavaRavaDataData.class.isAssignableFrom(rd.getClass()))
				{
					ret = ((RavaRavaDataData) rd).findRavaDataAndReplace(name, newData, fuzzy, keepName, copyAttributes);
				}
				// Counted even for entries whose subtree held the match, but the loop ends right
				// after, and levelMatch stays false.
				counter++;
			}
			else
			{
				if (newData != null)
				{
					levelMatch = true;
					// keepName makes the new data take the found name; with fuzzy matching, the
					// query name may differ from it.
					if (keepName)
						newData.setName(rd.getName());
					if (copyAttributes)	
						copyAttributes(rd,newData);
				}
				ret = rd;
			}
		}
		// The replacement goes through remove and add at the same index, so it lands where the old
		// entry was.
		if (levelMatch)
		{
			remove(counter);
			add(counter, newData);
		}
		return ret;
	}
	private boolean fuzzy(String s1, String s2, boolean fuzzy)
	{
		if (fuzzy)
			return StringTools.fuzzyEquals(s1, s2);
		return s1.equalsIgnoreCase(s2);
	}
	/**
	 * Encodes the names and the values each as a DotList, then the pair as an outer DotList: the
	 * layout read by the (name, twoDimDotList) constructor. By default empty entries are left out.
	 */
	public String getDotList()
	{
		String[][] saa = getSearchCriteria();
		String[] sa = new String[] {DotList.arrayToList(saa[0]), DotList.arrayToList(saa[1])};
		return DotList.arrayToList(sa);
	}
	public String getDotList(boolean noEmpty)
	{
		String[][] saa = getSearchCriteria(noEmpty);
		String[] sa = new String[] {DotList.arrayToList(saa[0]), DotList.arrayToList(saa[1])};
		return DotList.arrayToList(sa);
	}
	/**
	 * Writes two flat elements per record (names, then values), the layout getInstances reads
	 * back.
	 */
	public static String getDotList(List data)
	{
		String[] sa = new String[data.size() * 2];
		for (int x = 0; x < data.size(); x++)
		{
			String[][] saa = ((RavaRavaDataData) data.get(x)).getSearchCriteria();
			sa[2 * x] = DotList.arrayToList(saa[0]);
			sa[2 * x + 1] = DotList.arrayToList(saa[1]);
		}
		return DotList.arrayToList(sa);
	}
	public String[][] getSearchCriteria()
	{
		return getSearchCriteria(true);
	}
	/**
	 * Row 0 holds the names and row 1 the values, in the order of the flattened traversal.
	 */
	public String[][] getSearchCriteria(boolean noEmpty)
	{
		ArrayList names = new ArrayList();
		ArrayList values = new ArrayList();
		getSearchCriteria(names, values, noEmpty);
		String[][] saa = new String[2][names.size()];
		for (int i = 0; i < names.size(); i++)
		{
			saa[0][i] = (String) names.get(i);
			saa[1][i] = (String) values.get(i);
		}
		return saa;
	}
	public void setAcceptSameName(boolean b)
	{
		acceptSameName = b;	
	}
	/**
	 * Flattens the whole tree: leaves of nested records are added with their plain key, without a
	 * path, so equal names from different levels all appear. values may be null to collect names
	 * only.
	 */
	public void getSearchCriteria(List names, List values, boolean noEmpty)
	{
		Iterator keyEnum = getRavaDataNames();
		while (keyEnum.hasNext())
		{
			String name = (String) keyEnum.next();
			RavaData rd = get(name);
			if (RavaRavaDataData.class.isAssignableFrom(rd.getClass()))
			{
				((RavaRavaDataData) rd).getSearchCriteria(names, values, noEmpty);
				continue;
			}
			// With acceptSameName a list entry lists its own parts instead of one joined value.
			if (acceptSameName && RavaListData.class.isAssignableFrom(rd.getClass()))
			{
				((RavaListData)rd).getSearchCriteria(names, values, noEmpty);
				continue;
			}
			String s = rd.getSearchValue();
			// The search value is read before the isEmpty check, but skipped entries add nothing
			// to either list.
			if (noEmpty && rd.isEmpty())
				continue;
			names.add(name);
			if (values != null)
				values.add(s);
		}
	}
	/**
	 * Returns the record named name, or the record that directly holds a leaf of that name,
	 * whichever comes first in a depth-first walk in key order; null if neither occurs.
	 */
	public RavaRavaDataData findRavaRavaDataData(String name)
	{
		if (name==null)
			return null;
		RavaRavaDataData ret = null;
		Iterator keyEnum = getRavaDataNames();
		while (keyEnum.hasNext())
		{
			String s = (String) keyEnum.next();
			RavaData rd = get(s);
			if (RavaRavaDataData.class.isAssignableFrom(rd.getClass()))
			{
				RavaRavaDataData rrddComponents = (RavaRavaDataData) rd;
				// A matching child record is returned itself; otherwise its subtree is searched.
				if (s.equalsIgnoreCase(name))
					ret = rrddComponents;
				else
				{
					ret = rrddComponents.findRavaRavaDataData(name);
				}
			}
			else
			{
				// A matching leaf makes this record, its holder, the result.
				if (s.equalsIgnoreCase(name))
					ret = this;
			}
			if (ret != null)
				return ret;
		}
		return null;
	}
	public int size()
	{
		return keys.size();
	}
	
	public Iterator keys()
	{
		return getRavaDataNames();
	}
	public Iterator getRavaDataNames()
	{
		return keys.iterator();
	}
	/**
	 * Removes the nested records, or with invert the leaf entries. The names are first copied into
	 * a separate list, so the removals do not disturb the iteration.
	 */
	public void removeRavaRavaDataDatas(boolean invert)
	{
		Iterator keyEnum = getRavaRavaDataDataNames(invert);
		while (keyEnum.hasNext())
		{
			String s = (String) keyEnum.next();
			remove(s);
		}		
	}
	
	public Iterator getRavaRavaDataDataNames()
	{
		return getRavaRavaDataDataNames(false);
	}
	/**
	 * The XOR selects records when invert is false and non-records when it is true.
	 */
	public Iterator getRavaRavaDataDataNames(boolean invert)
	{
		Iterator keyEnum = getRavaDataNames();
		ArrayList v = new ArrayList();
		while (keyEnum.hasNext())
		{
			String s = (String) keyEnum.next();
			RavaData rd = get(s);
			if (invert ^ RavaRavaDataData.class.isAssignableFrom(rd.getClass()))
				v.add(s);
		}		
		return v.iterator();
	}
	
	public List<RavaRavaDataData> getRRDDs()
	{
		Iterator keyEnum = getRavaDataNames();
		ArrayList v = new ArrayList();
		while (keyEnum.hasNext())
		{
			String s = (String) keyEnum.next();
			RavaData rd = get(s);
			if (RavaRavaDataData.class.isAssignableFrom(rd.getClass()))
				v.add((RavaRavaDataData)rd);
		}		
		return v;
	}
	
	public void substract(RavaRavaDataData rrdd)
	{
		substract(rrdd, null);
	}
	/**
	 * For each entry of rrdd, removes every equal entry from this record. Pairs of records are
	 * compared only on the columns in cols, other pairs with RavaData.equals.
	 */
	public void substract(RavaRavaDataData rrdd, String[] cols)
	{
		Iterator keys = rrdd.getRavaDataNames();
		while (keys.hasNext())
		{
			String name = (String) keys.next();
			RavaData rd = rrdd.get(name);
			removeEquals(rd, cols);
		}
	}
	
	/**
	 * Checks rd against every local entry, so several equal local entries can be removed for one
	 * rd.
	 */
	public void removeEquals(RavaData rd, String[] cols)
	{
		Iterator keys = getRavaDataNames();
		while (keys.hasNext())
		{
			String name = (String) keys.next();
			RavaData rdMy = get(name);
			if (RavaRavaDataData.class.isAssignableFrom(rd.getClass()) && RavaRavaDataData.class.isAssignableFrom(rdMy.getClass()))
			{
				if (((RavaRavaDataData) rd).equals((RavaRavaDataData) rdMy, cols))
				{
					// Removing through the keys iterator keeps the loop valid; the map entry is
					// removed right after.
					keys.remove();
					values.remove(name);
				}
			}
			else
				if (rd.equals(rdMy))
				{
					keys.remove();
					values.remove(name);
				}
		}
	}
	/**
	 * Like clearEmpty, but null entries are skipped instead of being asked isEmpty.
	 */
	public void removeEmpty()
	{
		for (int i=0;i<size();i++)
		{
			RavaData rd = get(i);
			if (rd != null && rd.isEmpty())
			{
				remove(i);
				i--;
			}
		}
	}
	/**
	 * Returns [only-or-different in a1, only-or-different in a2], with values compared by
	 * equalsAbout. For a1 {x=1, y=2} and a2 {y=3, z=4} the result is {x=1, y=2} and {y=3, z=4}.
	 * The entries are shared, not copied.
	 */
	static public RavaRavaDataData[] diff(RavaRavaDataData a1, RavaRavaDataData a2)
	{
		RavaRavaDataData[] ret = new RavaRavaDataData[2];
		ret[0] = new RavaRavaDataData(a1.getName());
		ret[1] = new RavaRavaDataData(a2.getName());
		Iterator keyEnum = a1.getRavaDataNames();
		while (keyEnum.hasNext())
		{
			String name = (String) keyEnum.next();
			RavaData ad1 = a1.get(name);
			RavaData ad2 = a2.get(name);
			if (ad2 == null)
			{
				ret[0].add(ad1);
				continue;
			}
			if (!ad1.equalsAbout(ad2))
			{
				ret[0].add(ad1);
				ret[1].add(ad2);
			}
		}
		// Second pass: names present only in a2.
		keyEnum = a2.getRavaDataNames();
		while (keyEnum.hasNext())
		{
			String name = (String) keyEnum.next();
			RavaData ad1 = a1.get(name);
			RavaData ad2 = a2.get(name);
			if (ad1 == null)
				ret[1].add(ad2);
		}
		return ret;
	}
	public static RavaRavaDataData union(RavaRavaDataData a1, RavaRavaDataData a2)
	{
		return union(a1, a2, 1, true, true);
	}
	/**
	 * Keeps only the names present in both records, in a1's order. depth <= 0 returns a1 itself.
	 * With withValues, entries whose values differ (by equalsAbout) are left out. Two matching
	 * records are merged recursively with depth - 1; other pairs keep a1's entry.
	 */
	public static RavaRavaDataData union(RavaRavaDataData a1, RavaRavaDataData a2, int depth, boolean withValues, boolean allowEmpty)
	{
		// Ends the recursion by returning a1 unchanged, so the caller receives the original object
		// rather than a new one.
		if (depth <= 0)
			return a1;
		RavaRavaDataData ret = new RavaRavaDataData(a1.getName());
		Iterator keyEnum = a1.getRavaDataNames();
		while (keyEnum.hasNext())
		{
			String name = (String) keyEnum.next();
			RavaData ad1 = a1.get(name);
			RavaData ad2 = a2.get(name);
			if (ad2 == null)
				continue;
			// This empty branch is what leaves out differing values when withValues is set.
			if (withValues && !ad1.equalsAbout(ad2))
			{
			}
			else if (RavaRavaDataData.class.isAssignableFrom(ad1.getClass()) && RavaRavaDataData.class.isAssignableFrom(ad2.getClass()))
			{
				// With the default depth 1 this call returns ad1 itself, so the next line sets
				// ad2's attributes on ad1 in place.
				RavaRavaDataData rrddNew = union((RavaRavaDataData) ad1, (RavaRavaDataData) ad2, depth-1, withValues, allowEmpty);
				rrddNew.attributes = ((RavaRavaDataData)ad2).attributes;
				// Without allowEmpty, an empty merge result is replaced by ad2 itself.
				if (!allowEmpty && rrddNew.size() == 0)
				{
					ret.add(ad2);				
				}
				else
					ret.add(rrddNew);
			}
			else
				ret.add(ad1);
		}
		return ret;
	}
	public void setIndent(int indent)
	{
		this.indent = indent;
	}
	public int getIndent()
	{
		return indent;
	}
	public void setKeyCols(Vector keyCols)
	{
		this.keyCols = keyCols;
	}
	/**
	 * Adds every entry of rrdd through add, so existing names are replaced or joined, then merges
	 * rrdd's link into this record's link. A null rrdd is ignored.
	 */
	public void append(RavaRavaDataData rrdd)
	{
		if (rrdd == null)
			return;
		for (int i=0;i<rrdd.size();i++)
		{
			RavaData rd = rrdd.get(i);
			add(rd);
		}
		// When this record has no link yet, it starts from a one-level copy of rrdd's link, and
		// the append below then adds the same entries again by name.
		if (link == null && rrdd.link != null)
			link = new RavaRavaDataData("link", rrdd.link);
		if (rrdd.link != null)
			link.append(rrdd.link);
	}
	/**
	 * For each entry of rrdd, joins it with the same-named local entry, which may be null, through
	 * RavaListData.join, and adds the result.
	 */
	public void join(RavaRavaDataData rrdd)
	{
		for (int i=0;i<rrdd.size();i++)
		{
			RavaData rd1 = rrdd.get(i);
			RavaData rd2 = get(rd1.getName());
			add(RavaListData.join(rd1, rd2));
		}
	}
	/**
	 * When o has a non-empty string form, this falls back to equals; otherwise the result is
	 * whether this record is empty.
	 */
	public boolean equalsFuzzy(Object o) throws Exception
	{
		if (o != null && !isEmpty(o.toString()))
			return equals(o);
		return isEmpty();
	}
	/**
	 * Compares only the named columns: absent on both sides counts as equal, absent on one side as
	 * unequal. cols must not be null.
	 */
	public boolean equals(RavaRavaDataData rrdd, String[] cols)
	{
		for (int i=0;i<cols.length;i++)
		{
			RavaData rd1 = get(cols[i]);
			RavaData rd2 = rrdd.get(cols[i]);
			if (rd1 != null && rd2 != null && !rd1.equals(rd2))
				return false;
			if ((rd1 == null) ^ (rd2 == null))
				return false;
		}
		return true;
	}
	/**
	 * Without keyCols: equal sizes, and every local entry has an equal entry of the same name in
	 * o, in any order. With keyCols: only those columns are compared. In both cases the primary
	 * links must be equal or both null; the links lists are not compared.
	 */
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (o == null)
			return false;
		if (!RavaRavaDataData.class.isAssignableFrom(o.getClass()))
			return false;
		RavaRavaDataData rrdd = (RavaRavaDataData) o;
		// rd1 comes from a valid index, so it is not null here, and a missing rd2 decides the
		// result.
		if (keyCols == null)
		{
			if (size() != rrdd.size())
				return false;
			for (int i=0;i<size();i++)
			{
				RavaData rd1 = get(i);
				RavaData rd2 = rrdd.get(rd1.getName());
				if (rd1 == null && rd2 == null)
					continue;
				if (rd2 == null || !rd1.equals(rd2))
					return false;
			}
		}
		else
		{
			// A column absent from both records is skipped; absent from only one makes the records
			// unequal.
			for (int i = 0; i < keyCols.size(); i++)
			{
				String s = (String) keyCols.get(i);
				RavaData rd1 = get(s);
				RavaData rd2 = rrdd.get(s);
				if (rd1 == null && rd2 == null)
					continue;
				if ((rd1 == null || rd2 == null) && (rd1 != null || rd2 != null))
					return false;
				if (!rd1.equals(rd2))
					return false;
			}
		}
		if (link != null)
		{
			if (!link.equals(rrdd.link))
				return false;
		}
		else if (rrdd.link != null)
			return false;
		return true;
	}
	/**
	 * Converts the public, protected and package fields declared by o's runtime class into entries
	 * through any2rd, passing loopList along; inherited fields are not visited. A field that fails
	 * is printed and skipped.
	 */
	public static RavaRavaDataData any2rrdd(Object o, String name, List loopList)
	{
		Class c = o.getClass();
		RavaRavaDataData rrdd = new RavaRavaDataData(name);
		Field[] fa = c.getDeclaredFields();
		for (int i = 0; fa != null && i < (fa != null?fa.length:0); i++)
		{
			try
			{
				String fName = fa[i].getName();
				// static and private fields are skipped
				if ((fa[i].getModifiers() & (Modifier.STATIC | Modifier.PRIVATE)) != 0)
					continue;
				// Reading a field that reflection does not let this class access throws, which the
				// catch below reports.
				RavaData rd = any2rd(fa[i].get(o), fName, loopList);
				if (rd != null)
				{
					rrdd.add(rd);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return rrdd;
	}
	/**
	 * Like any2rrdd, but reads every declared field, static and private ones included, names the
	 * record after the class, and converts with RavaData.convert using the field's declared type.
	 */
	public static RavaRavaDataData convert(Object o)
	{
		Class c = o.getClass();
		RavaRavaDataData rrdd = new RavaRavaDataData(c.getName());
		Field[] fa = c.getDeclaredFields();
		for (int i = 0; fa != null && i < (fa != null?fa.length:0); i++)
		{
			try
			{
				String name = fa[i].getName();
				// Fields that reflection cannot read from this class raise an exception, which is
				// printed, and the field is skipped.
				RavaData rd = RavaData.convert(name, fa[i].getType(), fa[i].get(o));
				if (rd != null)
					rrdd.add(rd);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return rrdd;
	}
	/**
	 * Inserts ad at the place given by RRDDComparator on the sortCol and direction stored by
	 * sortTree, and returns the index used. Ascending inserts before the first entry that ad
	 * compares below: with values [1, 3, 5], 4 goes to index 2. Without a sortCol, or with no such
	 * entry, ad is appended and size() is returned.
	 */
	public int addSorted(RavaData ad)
	{
        if (sortCol != null)
        {
            RRDDComparator comparator = new RRDDComparator(sortCol, sortAsc, this);
            // Descending scans from the end and inserts right after the last entry that ad
            // compares greater than or equal to; when there is none, ad goes to the front.
            if (!sortAsc)
            {
                for (int i = keys.size() - 1; i >= 0; i--)
                {
                    RavaData rd = get(i);
                    if (comparator.compare(ad,rd) >= 0)
                    {
                        add(i + 1, ad);
                        return i + 1;
                    }
                }
                add(0, ad);
                return 0;
            }
            else
            {
                for (int i = 0; i < keys.size(); i++)
                {
                    RavaData rd = get(i);
                    if (comparator.compare(ad,rd) < 0)
                    {
                        add(i, ad);
                        return i;
                    }
                }
            }
        }
		// The append goes through add, so an existing name is replaced or joined rather than
		// inserted again.
		add(ad);
		return size();
	}
	public void sort()
	{
		sort(null);
	}
		
	public void sort(String name)
	{
		sort(name, true);
	}
	
	/**
	 * Sorts only the key order, first with the comparator in integer mode; if that throws, it
	 * retries in non-integer mode, and a second failure is logged. The map is untouched, since
	 * names and values do not change.
	 */
	public void sort(String name, boolean asc)
	{
		Object[] oa = keys.toArray();
		RRDDComparator comparator = new RRDDComparator(name, asc, this);
		comparator.isInt=true;
		try
		{
			Arrays.sort(oa, comparator);
		}
		catch (Exception e)
		{
			try
			{
				comparator.isInt=false;
				Arrays.sort(oa, comparator);
			}
			catch (Exception exp)
			{
				log("IlligalArgumentException handled");
				exp.printStackTrace();
			}
		}
		// keys is replaced by a new vector, so iterators taken before the sort keep walking the
		// old order.
		keys.clear();
		keys = new Vector();
		for (int i = 0; i < oa.length; i++)
		{
			keys.add((String) oa[i]);
		}
	}
	/**
	 * Sorts keys by the string attribute name. order multiplies every result: 1 is ascending, and
	 * entries without the attribute go last, while -1 is descending and puts them first. The
	 * comparison is lexicographic, so "10" sorts before "9".
	 */
	public void sortByAttribute(final String name, final int order)
	{
		Collections.sort(keys, new Comparator()
		{
			@Override
			public int compare(Object o1, Object o2)
			{
				String s1 = get((String) o1).getAttribute(name);
				String s2 = get((String) o2).getAttribute(name);
				// Both missing counts as equal, so those entries keep their relative order, since
				// Collections.sort is stable.
				if (s1 == null && s2 == null)
					return 0;
				if (s1 == null)
					return order;
				if (s2 == null)
					return -1 * order;
				return order * s1.compareTo(s2);
			}
		});
	}
	/**
	 * Same null handling as sortByAttribute, but the attribute is parsed as an int and compared as
	 * s2 - s1, so order 1 sorts in descending numeric order: "10" comes before "3". A non-numeric
	 * attribute makes parseInt throw out of the sort.
	 */
	public void sortByIntAttribute(final String name, final int order)
	{
		Collections.sort(keys, new Comparator()
		{
			@Override
			public int compare(Object o1, Object o2)
			{
				String s1 = get((String) o1).getAttribute(name);
				String s2 = get((String) o2).getAttribute(name);
				if (s1 == null && s2 == null)
					return 0;
				if (s1 == null)
					return order;
				if (s2 == null)
					return -1 * order;
				return order * (Integer.parseInt(s2) - Integer.parseInt(s1));
			}
		});
	}
	/**
	 * Changes the key at index to the lower-cased name and moves the value to that key, keeping
	 * the position; the data object's own name is left as it was.
	 */
	public void setName(int index, String name)
    {
		RavaData cache = values.get(keys.get(index));
		values.remove(keys.get(index));
		keys.remove(index);
		keys.add(index, name.toLowerCase());
		values.put(keys.get(index).toLowerCase(), cache);
    }
	private void log(String s)
	{
		System.out.println("[RavaRavaDataData] "+s);
	}
	/**
	 * A record matches when the difference count from the private int matches is zero; substring
	 * search is the default.
	 */
	public boolean matches(RavaRavaDataData rrddCriteria, boolean mustContainColumns) throws Exception
	{
		return matches(rrddCriteria, mustContainColumns, null, true);
	}
	public boolean matches(RavaRavaDataData rrddCriteria, boolean mustContainColumns, Vector colsToIgnore) throws Exception
	{
		return matches(rrddCriteria, mustContainColumns, colsToIgnore, true);
	}
	private boolean matches(RavaRavaDataData rrddCriteria, boolean mustContainColumns, Vector colsToIgnore, boolean searchSubstring) throws Exception
	{
		return matches(rrddCriteria, mustContainColumns, colsToIgnore, searchSubstring, true) <= 0;		
	}
	/**
	 * Counts how far this record is from the criteria. Each criteria entry with a non-null search
	 * value that is not in colsToIgnore is compared case-insensitively with the same-named local
	 * value. The criteria text has '*' turned into spaces and is trimmed, so "*smi*" becomes "smi"
	 * and matches "Smith" as a substring.
	 */
	private int matches(RavaRavaDataData rrddCriteria, boolean mustContainColumns, Vector colsToIgnore, boolean searchSubstring, boolean failFast) throws Exception
	{
		int diffs = 0;
		// Having fewer entries than the criteria counts as one difference up front, and with
		// failFast the loop then never runs.
		if (size() < rrddCriteria.size())
			diffs++;
		// failFast stops at the first difference; otherwise every criteria entry is counted.
		for (int i=0;(!failFast || diffs <= 0) && i<rrddCriteria.size(); i++)
		{
			RavaData rd1 = rrddCriteria.get(i);
			if (rd1.getSearchValue() == null)
				continue;
			if (colsToIgnore != null && colsToIgnore.contains(rd1.getName()))
				continue;
			RavaData rd2 = get(rd1.getName());
			if (rd2 == null)
			{
				if (mustContainColumns)
					diffs++;
				continue;
			}
			String val = rd2.getSearchValue();
			// Only leading and trailing '*' vanish in the trim; an inner one becomes a space, so
			// "jo*n" looks for "jo n".
			String criteria = rd1.getSearchValue().toLowerCase().replace('*',' ').trim();
			if (val == null)
			{
				if (criteria.length() != 0)
				{
					diffs++;
					continue;
				}
			    continue;
			}
			val = val.toLowerCase();
			// Substring mode: an empty criteria matches any value. Exact mode: the value must
			// equal the criteria, and an empty criteria matches anything.
			if (searchSubstring)
			{
				if (val.indexOf(criteria) < 0)
				{
					diffs++;
				}
			}	
			else
			if (criteria.length() != 0 && !val.equals(criteria))
			{
				diffs++;
			}
		}
		return diffs;
	}
	public void find(String query, RavaRavaDataData result) throws Exception {
            find(query, result, false, false,false);
        }
	public void find(String query, RavaRavaDataData result,
			boolean isFull, boolean isPrefix, boolean fuzzy) throws Exception
			{
            find(query, result, isFull, isPrefix,fuzzy,null);
	}
	/**
	 * Adds to result the direct entries of this level whose name or value fits query, and returns
	 * whether any did; child records are compared by their dumpValues text. isFull requires
	 * case-insensitive equality. isPrefix accepts a name that starts or ends with the query, or a
	 * value that starts with it. Otherwise StringTools.fuzzyMatch decides.
	 */
	public boolean find(String query, RavaRavaDataData result,
			boolean isFull, boolean isPrefix, boolean fuzzy, String fuzzyLang) throws Exception
			{
            boolean ret = false;
            if (fuzzyLang != null)
            {
                // With a language set, an exact pass runs first; if it finds anything, those hits
                // stay in result and false is returned. Otherwise a pass in the requested mode
                // runs, then the query may be translated to a key name and the main loop runs
                // again.
                boolean match = find(query, result, true, false,false,null);
                if (match) return false;
                ret = find(query, result, isFull, isPrefix,fuzzy,null);
                try
                {
                    // The language index maps translated strings to key names, and a hit replaces
                    // the query only when the query is longer than one character.
                    this.generateLangIndex(fuzzyLang);
                    String lq = nameMap.get(query);
                    if (lq != null && query != null && query.length() > 1)
                        query = lq;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            Iterator keyIter = keys.iterator();
            while (keyIter.hasNext())
            {
                    Object key = keyIter.next();
                    String name = key.toString();
                    RavaData rd = get(name);
                    String value = rd.getSearchValue();
                    if (RavaRavaDataData.class.isAssignableFrom(rd.getClass()))
                        value = ((RavaRavaDataData)rd).dumpValues();
                    if (isFull)
                    {
                        if (name.equalsIgnoreCase(query))
                        {
                            ret = true;
                            result.add(rd);
                        }
                        else
                        {
                            if (value != null)
                            {
                                if (value.equalsIgnoreCase(query))
                                {
                                    ret = true;
                                    result.add(rd);
                                }	
                            }
                        }
                    }
                    else if (isPrefix)
                    {
                        // The query is lower-cased in place, and the name and value are
                        // lower-cased before each comparison.
                        query = query != null ? query.toLowerCase():null;
                        if (name.toLowerCase().startsWith(query) || name.toLowerCase().endsWith(query))
                        {
                            ret = true;
                            result.add(rd);
                        }
                        else
                        {
                            if (value != null)
                            {
                                if (value.toLowerCase().startsWith(query))
                                {
                                    ret = true;
                                    result.add(rd);
                                }	
                            }
                        }

                    }
                    else
                    {
                        if (StringTools.fuzzyMatch(name,query))
                        {
                            ret = true;
                            result.add(rd);
                        }
                        else
                        {
                            if (value != null)
                            {
                                if (StringTools.fuzzyMatch(value,query))
                                {
                                    ret = true;
                                    result.add(rd);
                                }
                            }
                        }

                    }
            }
            return ret;
	}
    
    /**
     * Builds nameMap once: for each key, every non-null string from Messages.getAll(fuzzyLang +
     * key) is mapped back to that key with putLess. Later calls, whatever language they pass,
     * reuse the first map.
     */
    public void generateLangIndex(String fuzzyLang) throws Exception
    {
        if (nameMap == null)
        {
            nameMap = new FuzzyMap<String>();
            Iterator keyIter = keys.iterator();
            while (keyIter.hasNext())
            {
                    Object key = keyIter.next();
                    String name = key.toString();
                    String[] all = com.sytaza.util.language.Messages.getAll(fuzzyLang + name);
                for (String s : all)
                {	
                    if (s != null)
                        nameMap.putLess(s,name);	
                }
            }
        }
    }

	public RavaData fuzzyGet(String fuzzyName)
	{
		return fuzzyGet(fuzzyName, false);
	}
	/**
	 * Tries in turn: an exact lookup, a lookup of StringTools.fuzzyTrim of the name, the first key
	 * in order that is fuzzyEquals to it, and, when reqursize is set, the same search in each
	 * child record depth-first. Returns null if all fail.
	 */
	public RavaData fuzzyGet(String fuzzyName, boolean reqursize)
	{
		// Here only the lower-case "link." prefix is recognised; the lookup continues in the link
		// record, or yields null without one.
		if (fuzzyName != null && fuzzyName.startsWith("link."))
		{
			return link != null ? link.fuzzyGet(fuzzyName.substring(5), reqursize) : null;
		}
			RavaData rd  = get(fuzzyName);
			if(rd != null)
				{
					return rd;
				}
			// fuzzyTrim gives a second exact try before the slower scan of all keys.
			rd  = get(StringTools.fuzzyTrim(fuzzyName));
			if(rd != null)
				{
					return rd;
				}
			Iterator keyIter = keys.iterator();
			while (keyIter.hasNext())
			{
				Object key = keyIter.next();
				String name = key.toString();
				if (StringTools.fuzzyEquals(name, fuzzyName))
				{
					rd = get(name);
					return rd;
				}
			}			
			// Recursion happens only after this level found nothing, so a hit on this level wins
			// over one in a child.
			if (reqursize)
			{
				Iterator keyEnum = getRavaDataNames();
				while (keyEnum.hasNext())
				{
					String s = (String) keyEnum.next();
					RavaData rdRow = get(s);
					if (RavaRavaDataData.class.isAssignableFrom(rdRow.getClass()))
					{
						RavaData rdMaybe = ((RavaRavaDataData)rdRow).fuzzyGet(fuzzyName, reqursize);
						if (rdMaybe != null)
							return rdMaybe;
					}						
				}
			}
			return null;
		
	}

	/**
	 * For each header name, renames the local keys that are fuzzy-equal to it but spelled
	 * differently to the header's spelling, keeping their position and moving their value to the
	 * lower-cased header name. The data objects' own names are not changed.
	 */
	public void fixNames(RavaRavaDataData headers)
	{
		Iterator keyEnum = headers.getRavaDataNames();
		while (keyEnum.hasNext())
		{
			String s = (String) keyEnum.next();
			for (int i = 0; i < keys.size(); i++)
			{
				String name = keys.get(i);
				if (StringTools.fuzzyEquals(name, s) && !name.equals(s))
				{
					keys.remove(i);
					keys.add(i, s);
					RavaData rd = values.remove(name);
					values.put(s.toLowerCase(), rd);
				}
			}
		}
	}
	public RMIEnumerationInterface search(RavaRavaDataData rrddCriteria, boolean mustContainColumns, boolean matchLinks) throws Exception
	{
		return search(rrddCriteria, mustContainColumns, matchLinks, -1, true, true);
	}
	public RMIEnumerationInterface search(RavaRavaDataData rrddCriteria, boolean mustContainColumns, boolean matchLinks, int max, boolean nullIfFail) throws Exception
	{
		return search(rrddCriteria, mustContainColumns, matchLinks, max, nullIfFail, true);
	}
	/**
	 * Collects the direct child records that match the criteria into an EnumerationBuffer, ends it
	 * with a null marker, and wraps it for RMI. max -1 means no limit. Any exception, including
	 * the overflow below, is printed and null is returned.
	 */
	public RMIEnumerationInterface search(RavaRavaDataData rrddCriteria, boolean mustContainColumns, boolean matchLinks, int max, boolean nullIfFail, boolean searchSubstring) throws Exception
	{
		try
		{
			EnumerationBuffer eb = new EnumerationBuffer();
			// With substring search an exact pass runs first, so exact matches come first; the
			// substring pass then adds them again together with the looser matches.
			if (searchSubstring)
				search(eb, rrddCriteria, mustContainColumns, matchLinks, max, nullIfFail, false);
			search(eb, rrddCriteria, mustContainColumns, matchLinks, max, nullIfFail, searchSubstring);
			// The null marks the end of the data for readers of the buffer.
			eb.addData(null);
			return new RMIEnumerationBuffer(eb);
		}
		catch (Exception e)
		{
			System.out.println("RRDD search exception: "+e);
			return null;
		}
	}


	/**
	 * Only direct entries that are records are tested; leaves are ignored. With matchLinks, a
	 * candidate that has a link must also match the criteria's link, and when either side has no
	 * link the candidate is accepted.
	 */
	private void search(EnumerationBuffer eb, RavaRavaDataData rrddCriteria, boolean mustContainColumns, boolean matchLinks, int max, boolean nullIfFail, boolean searchSubstring) throws Exception
	{
		Iterator keyEnum = getRavaDataNames();
		int count=0;
		while (keyEnum.hasNext())
		{
			// The limit is checked before each further entry and fires once count exceeds max:
			// with max 2 it trips at the next entry after a third match. With nullIfFail it
			// throws, which the public search turns into null; otherwise it stops with what was
			// collected.
			if (max > 0 && count>max)
			{
				log("rrdd search limit is "+max);
				if (nullIfFail)
					throw new Exception("overflow");
				else
					break;
			}
			String name = (String) keyEnum.next();
			RavaData rd = get(name);
			if (RavaRavaDataData.class.isAssignableFrom(rd.getClass()))
			{
				RavaRavaDataData rrdd = (RavaRavaDataData) rd;
				if (rrdd.matches(rrddCriteria, mustContainColumns, null, searchSubstring))
				{ 
					if (!matchLinks)
					{
						count++;
						eb.addData(rrdd);
					}
					else
					{
						if (rrdd.getLink() != null && rrddCriteria.getLink() != null)
						{
							if (rrdd.getLink().matches(rrddCriteria.getLink(), mustContainColumns, null, searchSubstring))
							{
								count++;
								eb.addData(rrdd);
							}
						}
						else
						{
							count++;
							eb.addData(rrdd);
						}
					}
				}
			}
		}
	}
	public boolean isTopLevel()
	{
		return topLevel;
	}
	public void setTopLevel(boolean topLevel)
	{
		this.topLevel = topLevel;
	}
	/**
	 * Keeps the full structure of nested records, but only the leaf entries whose name is in cols,
	 * ignoring case; kept leaves are shared, not copied. cols must not be null, and the attributes
	 * are copied at the end.
	 */
	public RavaData getSkeletonCopy(String[] cols)
	{
		RavaRavaDataData ret = new RavaRavaDataData(this.name);
		Iterator keyIter = keys.iterator();
		while (keyIter.hasNext()) 
		{
	        Object key = keyIter.next();
	        String name = key.toString();
	        RavaData rd = get(name);
			if (RavaRavaDataData.class.isAssignableFrom(rd.getClass()))
			{
				ret.add(((RavaRavaDataData)rd).getSkeletonCopy(cols));
				continue;
			}
			for (int x=0;x<cols.length;x++)
				if (cols[x] != null && name != null && cols[x].equalsIgnoreCase(name))
					ret.add(rd);
		}
		RavaData.copyAttributes(this, ret);
		return ret;
	}
	/**
	 * Deep copy through each entry's getFullCopy, with attributes; the link records are not
	 * copied.
	 */
	public RavaData getFullCopy()
	{
		RavaRavaDataData ret = new RavaRavaDataData(this.name);
		copyAttributes(this,ret);
		Iterator keyIter = keys.iterator();
		while (keyIter.hasNext()) 
		{
	        Object key = keyIter.next();
	        String name = key.toString();
	        ret.add(get(name).getFullCopy());
		}
		return ret;
	}
	/**
	 * Joins leaf values with spaces. A leaf shows its rendered_value attribute if present,
	 * otherwise its search value, prefixed by the Messages text for its name when names is set.
	 * Unless onlyLeafs is set, a nested record's text is wrapped as 'name'[...], using this
	 * record's name; onlyNonEmpty skips empty leaves and empty records.
	 */
	public String toString(boolean onlyLeafs, boolean onlyNonEmpty, boolean names)
	{
		StringBuffer ret = new StringBuffer();
		Iterator keyIter = keys.iterator();
		while (keyIter.hasNext()) 
		{
			Object key = keyIter.next();
			String name = key.toString();
			RavaData rd = get(name);
			if (RavaRavaDataData.class.isAssignableFrom(rd.getClass()))
			{
				RavaRavaDataData rrdd = (RavaRavaDataData) rd;
				if (onlyNonEmpty && rrdd.size() <= 0)
					continue;
				// With onlyLeafs the nesting leaves no mark, and all values appear as one flat
				// list.
				if (!onlyLeafs)
				{
					ret.append(" '");
					ret.append(this.name);
					ret.append("'[");
				}
				ret.append(rrdd.toString(onlyLeafs, onlyNonEmpty, names));
				if (!onlyLeafs)
				{
					ret.append("]");
				}
			}
			else 
			{
				if (onlyNonEmpty && rd.isEmpty())
					continue;
				if (names)
				{
					ret.append(" ");
					ret.append(com.sytaza.util.language.Messages.get(name));
					ret.append(":");
				}
				// A rendered_value attribute takes precedence over the raw search value.
				String rv = rd.getAttribute("rendered_value");
				if (rv != null)
				{
					ret.append(" ");
					ret.append(rv);
				}
				else
				{
					ret.append(" ");
					ret.append(rd.getSearchValue());
				}
			}
		}
		return ret.toString();
	}
	public String getSearchValue() {
		return "*";
	}
	/**
	 * Moves every entry whose key starts with prefix, ignoring case, into a new record named
	 * newName, removing it from this one. The moved object is renamed without the prefix, so
	 * "addr_city" with prefix "addr_" becomes "city".
	 */
	public RavaRavaDataData split(String newName, String prefix)
	{
		RavaRavaDataData ret = new RavaRavaDataData(newName);
		Iterator keyIter = keys.iterator();
		while (keyIter.hasNext()) 
		{
			Object key = keyIter.next();
			String name = key.toString();
			RavaData rd = get(name);
			if (name.toLowerCase().startsWith(prefix.toLowerCase()))
			{
				keyIter.remove();
				values.remove(name);
				rd.setName(name.substring(prefix.length()));
				ret.add(rd);		
			}
		}
		return ret;
	}
	/**
	 * Sums the data sizes of the entries, one per key and one per map entry, the link's size and
	 * the number of keyCols; the links list is not counted.
	 */
	public int getDataSize()
	{
		int ret = 0;
		if (keys != null)
		{
			for (int x=0;x<keys.size();x++)
			{
				RavaData rd = values.get(keys.get(x));
				ret += rd.getDataSize();
			}
			ret += keys.size();
			ret += values.size();
		}
		if (link != null)
			ret += link.getDataSize();
		if (keyCols != null)
			ret += keyCols.size();
		return ret;
	}
	public void setSaveLinks(boolean b)
	{
		saveLinks = b;
	}
	public void makeIndex()
	{
		makeIndex(indexSplitLimit);
	}
	/**
	 * When there are more than max entries, regroups them into child records of nearly equal size
	 * that replace the entries. For 130 entries and max 60 there are ceil(130/60) = 3 blocks of
	 * ceil(130/3) = 44, so the blocks hold 44, 44 and 42 entries.
	 */
	public void makeIndex(double max)
	{
		int blocks = (int)Math.ceil((double)size()/max);
		if (blocks > 1)
		{
			// blockSize is rounded up so that blocks * blockSize covers every entry; the last
			// block takes the remainder.
			int blockSize = (int)Math.ceil((double)size()/(double)blocks);
			Vector v = new Vector();
			for (int i=0;i<blocks;i++)
			{
				RavaRavaDataData rrdd = new RavaRavaDataData("index "+i);
				for (int j=0;j<blockSize;j++)
				{
					int k = i*blockSize+j;
					if (k<size())
						rrdd.add(get(k));
				}
				rrdd.generateName();
				v.add(rrdd);
			}
			// The old entries are cleared only after all blocks are built, since the blocks read
			// them through get(k).
			clear();
			for (int i=0;i<v.size();i++)
				add((RavaData)v.elementAt(i));
		}
	}
	/**
	 * Names a block "first - last" after its first and last entry. A name longer than 8 characters
	 * is cut at its first space, but after at least 5 characters, and followed by "...": "Bo
	 * Jackson" gives "Bo Ja...".
	 */
	private void generateName()
	{
		String s1 = get(0).getName();
		String s2 = get(size()-1).getName();
		int i1 = Math.max(5, s1.indexOf(" "));
		int i2 = Math.max(5, s2.indexOf(" "));
		if (s1.length() > 8) s1 = s1.substring(0,i1)+"...";
		if (s2.length() > 8) s2 = s2.substring(0,i2)+"...";
		setName(s1+" - "+s2);
	}
	public RavaRavaDataData flatten()
	{
		return flatten(false, false);
	}
	/**
	 * Returns one flat record holding the leaves of all levels. includeRRDD also adds each nested
	 * record before its contents, and onlyRRDD leaves out the leaves. Equal names from different
	 * levels replace one another through add.
	 */
	public RavaRavaDataData flatten(boolean includeRRDD, boolean onlyRRDD)
	{
		RavaRavaDataData ret = new RavaRavaDataData(name);
		for (int x=0;x<size();x++)
		{
			if (RavaRavaDataData.class.isAssignableFrom(get(x).getClass()))
			{
				if (includeRRDD)
					ret.add(get(x));
				RavaRavaDataData rrdd = ((RavaRavaDataData)get(x)).flatten(includeRRDD, onlyRRDD);
				for (int y=0;y<rrdd.size();y++)
					ret.add(rrdd.get(y));
			}
			else if (!onlyRRDD)
				ret.add(get(x));
		}
		return ret;
	}
	/**
	 * Looks for the attribute on this record, then on its direct entries in order, then
	 * recursively in the link record; deeper nested entries are not searched.
	 */
	public String findAttribute(String name)
	{
		if (getAttribute(name) != null)
			return getAttribute(name);
		for (int x=0;x<size();x++)
			if (get(x) != null && RavaData.class.isAssignableFrom(get(x).getClass()) && get(x).getAttribute(name) != null)
				return get(x).getAttribute(name);
		if (link != null)
			return link.findAttribute(name);
		return null;
	}

	@Override
	public Object getOValue()
	{
		return this;
	}
	public void sortTree(String colName)
	{
		sortTree(colName, true);
	}
	/**
	 * Stores the column and direction for later addSorted calls, sorts every child record first,
	 * depth-first, and then sorts this level, but only when it holds at least one child record.
	 */
	public void sortTree(String colName, boolean asc)
	{
		sortCol = colName;
		sortAsc = asc;
		Iterator iter = getRavaRavaDataDataNames();
		boolean some = false;
		while (iter.hasNext())
		{
			some = true;
			String name = (String)iter.next();
			RavaRavaDataData child = (RavaRavaDataData)get(name);
			child.sortTree(colName, asc);
		}
		// A record holding only leaves is not reordered here.
		if (some)
			sort(colName, asc);
	}	
	
	
	/**
	 * Iterates the values in key order, and remove works through the iterator.
	 */
	public Iterator<RavaData> iterator()
	{
		return new MyIterator();
	}
	/**
	 * Wraps the keys iterator taken at creation, so changing keys by other means during iteration
	 * makes the Vector iterator throw ConcurrentModificationException.
	 */
	private class MyIterator implements Iterator<RavaData>
	{
		Iterator ki = keys.iterator();
		String last;

		public boolean hasNext()
		{
			return ki.hasNext();
		}

		public RavaData next()
		{
			last = (String) ki.next();
			return get(last);
		}

		/**
		 * Removes the last returned name from both keys and map, keeping them in step.
		 */
		public void remove()
		{
			ki.remove();
			values.remove(last);
		}
	}
	public interface Selector 
	{
		boolean select(RavaData rd);
	}
	public void removeRavaDataClass(Class c)
	{
		removeRavaDataClass(c, null);
	}
	/**
	 * Removes the direct entries of class c or a subclass, except those whose name contains
	 * doNotRemove, ignoring case; x is stepped back because the following entries shift down.
	 */
	public void removeRavaDataClass(Class c, String doNotRemove)
	{
		for (int x=0;x<size();x++)
			if (c != null && get(x) != null && c.isAssignableFrom(get(x).getClass()))
				if (doNotRemove == null || get(x).getName() == null || get(x).getName().toLowerCase().indexOf(doNotRemove.toLowerCase())<0)
				{
					remove(x);
					x--;
				}
	}
	/**
	 * Returns the direct entries assignable to c, in an array whose component type is c, built
	 * with Array.newInstance so the cast to T[] holds.
	 */
	public synchronized <T> T[] getByClass(Class c)
	{
		ArrayList<T> ret = new ArrayList<T>();
		for (int x=0;x<size();x++)
			if (c.isAssignableFrom(get(x).getClass()))
				ret.add((T)get(x));
		return ret.toArray((T[])Array.newInstance(c, ret.size()));
	}
	public String dumpKeys()
	{
		return "Keys: "+(keys != null?keys.toString():keys);
	}
	/**
	 * Search values of all leaves, depth-first in key order, separated by single spaces.
	 */
	public String dumpValues()
	{
		String ret ="";
		for (RavaData rd:this)
		{
			if (ret.length() > 0)
				ret += " ";
			if (RavaRavaDataData.class.isAssignableFrom(rd.getClass()))
				ret += ((RavaRavaDataData)rd).dumpValues();
			else
				ret += rd.getSearchValue();
		}
		return ret;
	}

	/**
	 * Maps each entry's own name to its search value; nested records give "*". Hashtable refuses
	 * null values, so null becomes Null.get().
	 */
	public Hashtable getAsHashtable()
	{
		Hashtable ret = new Hashtable();
		for (RavaData rd : this)
		{
			Object val = rd.getSearchValue();
			// The Null placeholder lets entries without a value still appear as keys.
			if (val == null)
				val = Null.get();
			ret.put(rd.getName(), val);
		}
		return ret;

	}

	/**
	 * Returns a flat record, named like this one, that holds the leaves of the whole tree accepted
	 * by the selector.
	 */
	public RavaRavaDataData select(Selector s)
	{
		RavaRavaDataData ret = new RavaRavaDataData(getName());
		select(ret, s);
		return ret;
	}
	/**
	 * Nested records are never passed to the selector themselves; only their leaves are,
	 * recursively.
	 */
	private void select(RavaRavaDataData ret, Selector s)
	{
		Iterator<RavaData> keyIter = iterator();
		while (keyIter.hasNext())
		{
			RavaData rd = keyIter.next();
			if (RavaRavaDataData.class.isAssignableFrom(rd.getClass()))
				((RavaRavaDataData)rd).select(ret, s);
			else if (s.select(rd))
				ret.add(rd);
		}

	}

	/**
	 * The base class dump plus the size, then every entry, the primary link and each other link,
	 * numbered from 0, each indented by four spaces.
	 */
	public String dumpAllToString()
	{
		String ret = super.dumpAllToString()+" size: "+size();
		for (RavaData rd : this)
		{
			ret += "\n"+StringTools.prefixLines(rd.dumpAllToString(), "    ");
		}		
		if (link != null && link.size() > 0)
		{
			ret += "\nLINK\n"+StringTools.prefixLines(link.dumpAllToString(), "    ");
		}
		if (links != null && links.size() > 0)
		{
			for (int i=0;i<links.size();i++)
			{
				RavaRavaDataData linki = (RavaRavaDataData)links.get(i);
				ret += "\nLINK#"+i+"\n"+StringTools.prefixLines(linki.dumpAllToString(), "    ");
			}
		}
		return ret;
	}

	/**
	 * Same layout as dumpAllToString, but entries and links are printed with getPretty, while the
	 * header still uses the base dumpAllToString.
	 */
	public String getPretty()
	{
		String ret = super.dumpAllToString()+" size: "+size();
		for (RavaData rd : this)
		{
			ret += "\n"+StringTools.prefixLines(rd.getPretty(), "    ");
		}
		if (link != null && link.size() > 0)
		{
			ret += "\nLINK\n"+StringTools.prefixLines(link.getPretty(), "    ");
		}
		if (links != null && links.size() > 0)
		{
			for (int i=0;i<links.size();i++)
			{
				RavaRavaDataData linki = (RavaRavaDataData)links.get(i);
				ret += "\nLINK#"+i+"\n"+StringTools.prefixLines(linki.getPretty(), "    ");
			}
		}
		return ret;
	}

	// counts, per column of the first row, how often each value occurs in the rows
	public RavaRavaDataData summary()
	{
		RavaRavaDataData ret = new RavaRavaDataData("summary");
		// Expects at least one entry, and every entry to be a record, since each is cast. The
		// columns come from the first row; for each column a record holds one RavaIntegerData per
		// distinct value, named by that value, which gets the attributes of its first occurrence.
		// Rows with city Oslo, Oslo and Rome give city {oslo: 2, rome: 1}.
		RavaRavaDataData head = (RavaRavaDataData)get(0);
		for (int i=0;i<head.keys.size();i++)
		{
			String key = head.keys.get(i);
			RavaRavaDataData field = new RavaRavaDataData(key);
			for (int j=0;j<keys.size();j++)
			{
				RavaRavaDataData row = (RavaRavaDataData)get(j);
				RavaData rd = row.get(key);
				if (rd != null && !rd.isEmpty())
				{
					String name = rd.getSearchValue();
					// Names are lower-cased on add and get, so values that differ only in case are
					// counted together.
					RavaIntegerData rid = (RavaIntegerData)field.get(name);
					if (rid == null)
					{
						rid = new RavaIntegerData(rd.getSearchValue(), 0);
						rid.setAttributes(rd.getAttributes());
						field.add(rid);
					}
					rid.plus(1);
				}
			}
			ret.add(field);
		}
		System.out.println("Summary: "+ret.dumpAllToString());
		return ret;
	}

	/**
	 * A list entry gives its parts, any other entry a one-element array with its search value, and
	 * a missing name gives null.
	 */
	public String[] getStringArray(String name)
	{
		RavaData rd = get(name);
		if (rd == null)
			return null;
		if (RavaListData.class.isAssignableFrom(rd.getClass()))
		{
			return ((RavaListData)rd).getStringArray();
		}
		return new String[]{rd.getSearchValue()};
	}
}
