/*
 * Reads group, type, status and event rows from GrpEvent and writes them to a Writer as text
 * definition blocks. It writes PermDef blocks that name each distinct set of events, then PermDef
 * blocks that name each distinct event-to-status mapping per type, then Grant blocks that tie
 * groups and type paths to those mappings. dump runs the whole process, and the helpers below turn
 * comma-separated key strings ("dot lists") into sorted lists, parent-type paths and descriptive
 * names by querying EventDef, StatDef, TypeDef and GroupDef through the AdminController. The names
 * EventN and EventStatusN are made up during one dump call, and later passes look them up, so the
 * passes must keep their order.
 */
package com.sytaza.app.dms.layers.layer5.admin.dump;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.DataObject;
import com.sytaza.app.dms.layers.layer5.admin.logic.AdminController;
import com.sytaza.app.dms.layers.layer5.admin.logic.PermissionAdmin;
import com.sytaza.util.algorithms.DotList;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class OldPerDump
{
	/**
	 * Every database query goes through this controller. The permission admin below is fetched
	 * from it once, in the constructor.
	 */
	private AdminController controller;
	private PermissionAdmin permissionAdmin;
	/**
	 * Column names used to read values out of DataObject rows; they must match the column names in
	 * the SELECT statements.
	 */
	private static final String GROUP_KEY = "GroupKey";
	private static final String STAT_LEVEL = "StatLevel";
	private static final String TYPE_KEY = "TypeKey";
	private static final String EVENT_KEY = "EventKey";
	private static final String EVENT_DESCR = "EventDescr";
	private static final String TYPE_DESCR = "TypeDescr";
	private static final String GROUP_DESCR = "GroupDescr";
	private static final String GROUP_NAME = "GroupName";
	/**
	 * Maps each sorted event-key dot list to its generated PermDef name "EventN". The constructor
	 * sets it to an empty table, and each dump call replaces it.
	 */
	private Hashtable event_names;
	/**
	 * Created lazily in dump and kept between calls. It is passed to getTypeNameDotList, which
	 * queries TypeDef on every lookup.
	 */
	private Hashtable type_names;
	/**
	 * Caches GroupName by Integer group key. It is created lazily in dump and reused by later dump
	 * calls, so each group is queried at most once while it holds a name.
	 */
	private Hashtable group_names;
	/**
	 * These two flags choose which Grant layout dump writes. Both are checked on their own, so if
	 * both are set, both layouts are written one after the other.
	 */
	protected boolean sort_by_group;
	protected boolean sort_by_types;
	/**
	 * Line separator of the running platform, written after every output line.
	 */
	private static String NL = System.getProperty("line.separator");

	public OldPerDump(AdminController controller)
	{
		this.controller = controller;
		this.permissionAdmin = controller.getPermissionAdmin();
		this.event_names = new Hashtable();
		sort_by_group = true;
		sort_by_types = false;
	}

	/**
	 * Builds all output from a single read of GrpEvent. Blocks inside each pass come out in
	 * Hashtable iteration order, so their order is not fixed between runs.
	 */
	public void dump(Writer out) throws IOException
	{
		/* hashtable with "group,type,status" as keys and dotlists of events as values */
		DataObject dataObjects[] = controller.executeQuery("SELECT GroupKey,TypeKey,StatLevel,EventKey FROM GrpEvent");
		// Plain value holders for this run: the table keyed by "group,type,status", the
		// status-name table, and the distinct "type,status" pairs.
		DotList[] gts_dot_lists = new DotList[dataObjects.length];
		Hashtable ht = new Hashtable();
		Hashtable type_stat_ht = null;
		Vector type_stat = new Vector();

		for (int i = 0; i < dataObjects.length; i++)
		{
			// The casts assume the driver returns these key columns as Integer; any other type
			// throws ClassCastException.
			Integer tmp_grp = (Integer)dataObjects[i].getCol(GROUP_KEY);
			Integer tmp_stat = (Integer)dataObjects[i].getCol(STAT_LEVEL);
			Integer tmp_type = (Integer)dataObjects[i].getCol(TYPE_KEY);
			Integer tmp_evnt = (Integer)dataObjects[i].getCol(EVENT_KEY);

			if (tmp_grp == null || tmp_stat == null || tmp_type == null || tmp_evnt == null)
			{
				log("Error! null column.");
				// A row with a null group, status, type or event stops the whole dump before
				// anything is written.
				return;
			}

			int group = tmp_grp.intValue();
			int status = tmp_stat.intValue();
			int type = tmp_type.intValue();
			// Builds the key that joins group, type and status, for example "4,7,2". Rows that
			// share a key get their event keys merged into one sorted list, so events 9 then 3
			// give "3,9".
			String dl = group + "," + type + "," + status;
			ht.put(dl,addToList(ht.get(dl),tmp_evnt));
			// Collects each distinct "type,status" pair once, so status names are looked up only
			// once per pair.
			if (!type_stat.contains(type + "," + status)) type_stat.add(type + "," + status);
		}

		//get name of status from type and status level
		
		type_stat_ht = getStatusNames(type_stat);

		log("ht.size() = " + ht.size());

		//trying to put all distinct events as keys in hashtable
		Hashtable event_ht = putAllEventsInHashtableAsKeys(ht,false);
		// Two tables are keyed by the same distinct event lists. event_ht will hold their joined
		// descriptions, and the field holds their EventN names, numbered in value iteration order.
		this.event_names = putAllEventsInHashtableAsKeys(ht,true);
		log("event_ht.size() = " + event_ht.size());

		//start with printing out PermDef entries

		//for each event_dotlist
		Iterator key_iter = event_ht.keySet().iterator();
		String s;
		while (key_iter.hasNext())
		{
			// Each key is a numeric dot list such as "3,9", so it can go straight into the SQL IN
			// clause.
			String tmp_key = (String)key_iter.next();
			DataObject dos[] = controller.executeQuery("SELECT " + EVENT_DESCR + " FROM EventDef WHERE EventKey IN (" + tmp_key + ")");
			// If the query returns null, the value stays the empty string put there earlier, and
			// the block for this key is written with an empty Event list.
			if (dos == null)
			{
				continue;
			}

			// This local array hides the field of the same name, which is why the code below
			// writes this.event_names to reach the field.
			String[] event_names = new String[dos.length];
			String tmp_dot_list = "";

			for (int i = 0; i < dos.length; i++)
				event_names[i] = (String)dos[i].getCol(EVENT_DESCR);

			for (int i = 0; i < event_names.length; i++)
				if (tmp_dot_list.length() == 0)
					tmp_dot_list = tmp_dot_list + event_names[i];
				else
					tmp_dot_list = tmp_dot_list + "," + event_names[i];

			// Only the values of keys already present are replaced, so the set of keys being
			// walked keeps its size.
			event_ht.put(tmp_key,tmp_dot_list);
		}


		int n = 0;
		//get events names with predefined event names as keys
		key_iter = event_ht.keySet().iterator();
		while (key_iter.hasNext())
		{
			String tmp_key = (String)key_iter.next();
			String evs = (String)event_ht.get(tmp_key);

			out.write("PermDef {" + NL);
				out.write("\tName\t\t= \"" + this.event_names.get(tmp_key) + "\";" + NL);
				out.write("\tEvent\t\t= \"" + evs + "\";" + NL);
			out.write("};" + NL + NL);
			n++;
		}

		//now I have to make Grants for each group/type +  event status + event

		//first make a hashtable where the key is the groups + types dotlist and the
		//value is a hashtable with events as key and status as value
		//a kind of vector of hashtable of hashtables
		Hashtable group_type_ht = new Hashtable();
		Iterator it = ht.keySet().iterator();
		while (it.hasNext())
		{
			// Splits a key such as "4,7,2" at its second comma: "4,7" is the group/type, "7" is
			// the type and "2" is the status.
			String tmp = (String)it.next();
			String tmp_events = (String)ht.get(tmp);
			//split tmp string to type and stats

			//get first two , -> split to type + status

			String tmp_grp_type = tmp.substring(0,tmp.indexOf(",",tmp.indexOf(",")+1));

			String tmp_type = tmp_grp_type.substring(tmp_grp_type.indexOf(",")+1,tmp_grp_type.length());
			String tmp_stat = tmp.substring(tmp.indexOf(",",tmp.indexOf(",")+1)+1,tmp.length());

			Hashtable tmp_ht = (Hashtable)group_type_ht.get(tmp_grp_type);
			String tmp_stat2;

			// For each group/type, maps an event list to its status levels. If the same events
			// show up with a second status, the statuses are merged and sorted, so "2" plus "1"
			// gives "1,2".
			if (tmp_ht == null)
			{
				tmp_ht = new Hashtable();
				tmp_ht.put(tmp_events,tmp_stat);
				group_type_ht.put(tmp_grp_type,tmp_ht);
			}
			else
			{
				tmp_stat2 = (String)tmp_ht.get(tmp_events);
				if (tmp_stat2 == null)
				{
					tmp_ht.put(tmp_events,tmp_stat);
					group_type_ht.put(tmp_grp_type,tmp_ht);
				}
				else
				{
		 			String add = addToList(tmp_stat2,tmp_stat);				
					tmp_ht.put(tmp_events,add);
					group_type_ht.put(tmp_grp_type,tmp_ht);
				}
			}
		}

		//get all unique combinations of different events -
		//make for each group - type comb.
		it = group_type_ht.keySet().iterator();
		Hashtable event_stat_ht = new Hashtable();
		Hashtable tmp_h;
		int i = 0;
		while (it.hasNext())
		{
			String tmp_gt = (String)it.next();
			tmp_h = (Hashtable)group_type_ht.get(tmp_gt);
			// Equal event-to-status maps of the same type, compared by content, get one shared
			// name, so several group/type pairs can point to the same EventStatusN.
			Vector tmp_sk = statusKey(tmp_h,tmp_gt);
			// The first map always gets EventStatus0. After that, a new number is used only when
			// no equal key already exists, so i counts distinct mappings and not group/type pairs.
			if (i != 0 && event_stat_ht.containsKey(tmp_sk))
				continue;
			else
			{
				event_stat_ht.put(tmp_sk,"EventStatus" + i);
				i++;
			}
		}

		//use event_stat_ht to group defs on group and types 
		//groups and types stored in group_type_ht

		Iterator tmp_i = event_stat_ht.keySet().iterator();

		while (tmp_i.hasNext())
		{
			// Each key holds two things: the event-to-status map at index 0 and the type key
			// string at index 1.
			Vector tmp_sk = (Vector)tmp_i.next();
			tmp_h = (Hashtable)tmp_sk.get(0);
			Iterator tmp2 = tmp_h.keySet().iterator();

			while (tmp2.hasNext())
			{
				String tmp2key = (String)tmp2.next();

				s = (String)tmp_h.get(tmp2key);

				String tmp_type = (String)tmp_sk.get(1);
				// Turns the status levels into names for this type, for example "1,2" becomes the
				// names stored under "7,1" and "7,2". A level without a name becomes the text
				// "null".
				String tmp_stat = getStatusLevelName(tmp_type,s,type_stat_ht);
				// Permission points to the EventN name written in the first PermDef pass, and Name
				// is the shared EventStatusN.
				String evt_str = (String)this.event_names.get(tmp2key);
				out.write("PermDef {" + NL);
					out.write("\tStatus\t\t = \"" + tmp_stat + "\";" + NL);
					out.write("\tPermission\t= \"" + evt_str + "\";" + NL);
					out.write("\tName\t\t= \"" + event_stat_ht.get(tmp_sk) + "\";" + NL);
				out.write("};" + NL + NL);
			}
		}

		//now sort all definitions so that I can make good group/type defs


		String grp;
		if (sort_by_group)
		{
			// The key is "group,EventStatusN" and the value is the sorted list of type keys. This
			// puts all types of one group that share a mapping into a single Grant.
			Hashtable type_stat_ev = new Hashtable();
			if (type_names == null) type_names = new Hashtable();
			if (group_names == null)group_names = new Hashtable();

			String types;

			//group+event status as key and type list as value
			Iterator tmp_it = group_type_ht.keySet().iterator();
			while (tmp_it.hasNext())
			{
				String tmp_key = (String)tmp_it.next();
				grp = tmp_key.substring(0,tmp_key.indexOf(","));
				// Rebuilds the same Vector key used above, so the lookup finds the EventStatusN
				// name given to this group/type's map.
				String ev_stat = (String)event_stat_ht.get(statusKey((Hashtable)group_type_ht.get(tmp_key),tmp_key));

				//get group and type here

				String type = tmp_key.substring(tmp_key.indexOf(",")+1,tmp_key.length());

				// GroupDef is queried only for groups not yet cached. If no row has a non-null
				// name, nothing is cached and the Grant for this group is not written.
				if (!group_names.containsKey(new Integer(grp)))
				{
					DataObject tmp_o[] = controller.executeQuery("SELECT " + GROUP_NAME + " FROM GroupDef WHERE GroupKey = " + grp);
					String tmp;
					for (int i1 = 0; i1 < tmp_o.length; i1++)
					{
						tmp = (String)tmp_o[i1].getCol(GROUP_NAME);
						if (tmp != null) group_names.put(new Integer(grp),tmp);
					}
				}

				String new_key = grp + "," + ev_stat;

				if (type_stat_ev.get(new_key) == null)
					type_stat_ev.put(new_key,type);
				else
				{
					//update type_stat_ev						
					Object o = type_stat_ev.get(new_key);

					type_stat_ev.put(new_key,addToList(o,type));
				}
			}

			tmp_it = type_stat_ev.keySet().iterator();
			while (tmp_it.hasNext())
			{
				String tmp_key = (String)tmp_it.next();

				String tmp_types  = (String)type_stat_ev.get(tmp_key);

				// Turns each type key into its path from the topmost parent, for example "9" with
				// parent 5 becomes "5,9".
				Vector type_v = getTypePath(tmp_types);
				//get type names
				Vector tmp_st_names = new Vector();
				for (int i1 = 0; i1 < type_v.size(); i1++)
					tmp_st_names.add(getTypeNameDotList(type_v.get(i1).toString(),type_names));

				String tmp;
				types = "";
				for (int i1 = 0; i1 < tmp_st_names.size(); i1++)
				{
					tmp = (String)tmp_st_names.get(i1);
					if (tmp != null)
					{
						log("tmp = " + tmp);
						// Each path of names becomes slash-separated, for example a name list
						// "A,B" becomes "A/B". The paths are then joined with commas, so commas
						// separate types and slashes separate path levels.
						tmp = tmp.replace(',','/');
						log("tmp = " + tmp);
						if (types.length() == 0)
							types = types + tmp;
						else
							types = types + "," + tmp;
					}
				}

				String tmp_grp = tmp_key.substring(0,tmp_key.indexOf(","));
				grp = (String)group_names.get(new Integer(tmp_grp));

				String tmp_evt = tmp_key.substring(tmp_key.indexOf(",")+1,tmp_key.length());

				// If the group name or the type list is missing, nothing is written for this key,
				// and a message goes to standard output.
				if (grp == null || grp.length() <= 0 || grp.equalsIgnoreCase("null") || types == null || types.length()<= 0 || types.equalsIgnoreCase("null"))
				{
					System.out.println("[OldPerDump] ERROR!");
					System.out.println("Group: " + grp);
					System.out.println("Type : " + types);
				}
				else
				{
					out.write("Grant { " + NL);
						if (grp != null && grp.length() > 0)
							out.write("\tGroup\t\t= \"" + grp + "\";" + NL);
						out.write("\tType\t\t= \"" + types + "\";" + NL);
						out.write("\tPermission\t= \"" + tmp_evt + "\";" + NL);
					out.write("};" + NL + NL);
				}
			}
		}
		if (sort_by_types)
		{
			//new Hashtable to run with a optional way of sorting the
			//file
			Hashtable type_stat_ev = new Hashtable();
		
			if (type_names == null) type_names = new Hashtable();
			if (group_names == null)group_names = new Hashtable();

			String groups;
			String types;

			//type+event status as key and group list as value
			Iterator tmp_it = group_type_ht.keySet().iterator();
			// This layout mirrors the group layout, but the key is "type,EventStatusN" and the
			// value is a list of group keys. Groups that share a type and a mapping then go into
			// one Grant.
			while (tmp_it.hasNext())
			{
				String tmp_key = (String)tmp_it.next();
				grp = tmp_key.substring(0,tmp_key.indexOf(","));
				String ev_stat = (String)event_stat_ht.get(statusKey((Hashtable)group_type_ht.get(tmp_key),tmp_key));

				//get group and type here
				String type = tmp_key.substring(tmp_key.indexOf(",")+1,tmp_key.length());



				if (!group_names.containsKey(new Integer(grp)))
				{
					DataObject tmp_obj[] = controller.executeQuery("SELECT " + GROUP_NAME + " FROM GroupDef WHERE GroupKey = " + grp);
					String tmp;
					// Unlike the group layout, this one accepts a null query result and simply
					// caches nothing.
					if (tmp_obj != null)
					{
						for (int i1 = 0; i1 < tmp_obj.length; i1++)
						{
							tmp = (String)tmp_obj[i1].getCol(GROUP_NAME);
							if (tmp != null) group_names.put(new Integer(grp),tmp);
						}
					}
				}

				String new_key = type + "," + ev_stat;

				if (type_stat_ev.get(new_key) == null)
					type_stat_ev.put(new_key,grp);
				else
				{
					//update type_stat_ev						
					Object o = type_stat_ev.get(new_key);

					type_stat_ev.put(new_key,addToList(o,grp));
				}
			}

			tmp_it = type_stat_ev.keySet().iterator();
			while (tmp_it.hasNext())
			{
				String tmp_key = (String)tmp_it.next();

				String tmp_grps  = (String)type_stat_ev.get(tmp_key);
				// Turns the group keys into names. Groups with no cached name are dropped from a
				// list of several groups, while a single key that cannot be resolved gives null
				// and suppresses the Grant.
				groups = getDotList(tmp_grps,group_names);
				// The key here holds one type, so getTypePath returns exactly one path.
				String tmp_type = tmp_key.substring(0,tmp_key.indexOf(","));
				Vector type_v = getTypePath(tmp_type);

				//here we have to make the dot list
				Vector tmp_names = new Vector();
				for (int i1 = 0; i1 < type_v.size(); i1++)
					tmp_names.add(getTypeNameDotList(type_v.get(i1).toString(),type_names));

				String tmp;
				types = "";
				for (int i1 = 0; i1 < tmp_names.size(); i1++)
				{
					tmp = (String)tmp_names.get(i1);
					if (tmp != null)
					{
						log("tmp = " + tmp);
						tmp = tmp.replace(',','/');
						log("tmp = " + tmp);
						if (types.length() == 0)
							types = types + tmp;
						else
							types = types + "," + tmp;
					}
				}
	
				String tmp_evt = tmp_key.substring(tmp_key.indexOf(",")+1,tmp_key.length());

				// Keys whose type or group list cannot be resolved are left out without any
				// message.
				if (types != null && types.length() > 0 && !types.equalsIgnoreCase("null") && groups != null && groups.length() > 0)
				{
					out.write("Grant { " + NL);
						out.write("\tType\t\t= \"" + types + "\";" + NL);
						out.write("\tGroup\t\t= \"" + groups + "\";" + NL);
						out.write("\tPermission\t= \"" + tmp_evt + "\";" + NL);
					out.write("};" + NL + NL);
				}
			}
		
		} //if (sort_by_types)

     	System.out.println("[OldPerDump] Done.");
	}

	//returns a vector containing strings with typepath
	protected Vector getTypePath(String type)
	{
		// Returns null for empty input, so callers must pass at least one type key.
		if (type == null || type.length() == 0)
			return null;

		StringTokenizer tok = new StringTokenizer(type,",");

		log("Type received in getTypePath = " + type);
		
		Vector types = new Vector();
		Vector ret = new Vector();
		// Every token must be an integer; a non-numeric token throws NumberFormatException, which
		// is not caught here.
		while (tok.hasMoreTokens())
			types.add(new Integer(tok.nextToken()));

		log("types.size() = " + types.size());

		//for each type find parenttypes until no more parents...
		for (int i = 0; i < types.size(); i++)
		{
			Vector tmp = new Vector();
			String typepath="";
			Integer tmp_int = (Integer)types.get(i);
			String tmp_type = tmp_int.toString();
			// Walks up ParentKey one level per query. The walk stops at parent 0, a null parent or
			// a missing TypeDef row, and each parent found is appended, nearest first.
			while (true)
			{
				DataObject d[] = controller.executeQuery("SELECT ParentKey FROM TypeDef WHERE TypeKey = " + tmp_type);
				if (d == null || d.length == 0 || d[0] == null)
					break;				
				else
				{
					Integer integer = (Integer)d[0].getCol("ParentKey");

					if (integer != null)
					{
						if (integer.intValue() == 0)
							break;
						else
							tmp.add(integer);
					}
					else
						break;
					tmp_type = integer.toString();
				}
			}

			//make typepath with reference to first to last parent
			for(int j = tmp.size() - 1; j >= 0; j--)
				if (typepath.length() == 0)
					typepath = typepath + tmp.get(j);
				else
					typepath = typepath + "," + tmp.get(j);

			// The type itself always ends the path; a type with no parents gives just its own key.
			if (typepath.length() == 0)
				typepath = typepath + tmp_int;
			else
				typepath = typepath + "," + tmp_int;

			log("Adding typepath: " + typepath);
			ret.add(typepath);
		}

		return ret;
	}

	/**
	 * Looks up names in h by "type,level". A list of several levels gives a comma-joined list of
	 * names, while a single level gives the name or null.
	 */
	protected String getStatusLevelName(String type, String statlevel, Hashtable h)
	{
		StringTokenizer tok = new StringTokenizer(statlevel,",");
		//multiple status level
		if (tok.countTokens() > 1)
		{
			String ret = "";
			while (tok.hasMoreTokens())
			{
				if (ret.length() == 0)
					ret = ret + h.get(type + "," + tok.nextToken());
				else
					ret = ret + "," + h.get(type + "," + tok.nextToken());
			}
			return ret;
		}
		//one status level
		else
			return (String)h.get(type + "," + statlevel);
	}

	/**
	 * Returns a map from each original "type,stat" string to its StatName, or null for empty
	 * input. Pairs without two tokens are skipped.
	 */
	protected Hashtable getStatusNames(Vector type_stat)
	{
		if (type_stat == null || type_stat.size() == 0)
			return null;

		Hashtable ret = new Hashtable();

		//type_stat contains "type,stat" strings
		for (int i = 0; i < type_stat.size(); i++)
		{
			String tmp = (String)type_stat.get(i);
			StringTokenizer tok = new StringTokenizer(tmp,",");
			if (tok.countTokens() > 1)
			{
				//split tmp
				String tmp_type = tmp.substring(0,tmp.indexOf(","));
				String tmp_stat = tmp.substring(tmp.indexOf(",")+1,tmp.length());
				if (!ret.containsKey(tmp_type + "," + tmp_stat))
				{
					//get status name, if not - get status name for parent
					while (true)
					{
						DataObject d[] = controller.executeQuery("SELECT StatName FROM StatDef WHERE TypeKey = " + tmp_type + " AND StatLevel = " + tmp_stat);
						if (d == null || d.length == 0)
						{
							//get parent
							DataObject parent[] = controller.executeQuery("SELECT ParentKey FROM TypeDef WHERE TypeKey = " + tmp_type);
							//no parents -get next status
							if (parent == null || parent.length == 0)
								break;
							else
							{
								//change tmp_type -go again				
								Integer in = (Integer)parent[0].getCol("ParentKey");
								if (in != null)
									tmp_type = in.toString();
								else
									break;
							}
						}
						else //DataObject d contains the name - just get it
						{
							if (d != null && d.length > 0 && d[0] != null)
							{
								String stat_name = (String)d[0].getCol("StatName");
								if (tmp != null && tmp_type != null)
									ret.put(tmp,stat_name);
							}
							break;
						}
					}//while (true)
				}//if (!ret.containsKey(tmp_type + "," + tmp_stat))
			}//if (tok.countTokens() > 1)
		}//for (int i = 0; i < type_stat.size(); i++)

		return ret;
	}

	public void setSortByGroup(boolean b)
	{
		sort_by_group = b;
	}

	public void setSortByType(boolean b)
	{
		sort_by_types = b;
	}

	/**
	 * Returns the TypeDescr of one type key, or null when no row comes back.
	 */
	protected String getTypeName(int typeKey)
	{
		DataObject dos[] = controller.executeQuery("SELECT " + TYPE_DESCR + " FROM TypeDef WHERE TypeKey=" + typeKey);
		if (dos != null && dos.length > 0 && dos[0] != null)
			return (String)dos[0].getCol(TYPE_DESCR);
		else
			return null;
	}
	
	/**
	 * Maps Integer keys in a dot list to names from the given table. For "3,8" with only 3 named,
	 * the result is just that one name. A single key returns its name directly, which may be null.
	 */
	protected String getDotList(String dotList,Hashtable names)
	{
		if (dotList == null || dotList.length() == 0 || names == null)
			return null;

		String ret = "";

		StringTokenizer tok = new StringTokenizer(dotList,",");

		if (tok.countTokens() > 1) //dotlist
		{
			int [] toks = new int[tok.countTokens()];
			int i = 0;
			while (tok.hasMoreTokens())
			{
				toks[i] = ((new Integer(tok.nextToken())).intValue());
				i++;
			}

			String tmp;
			for (int i1 = 0; i1 < toks.length; i1++)
			{
				tmp = (String)names.get(new Integer(toks[i1]));
				if (tmp != null && tmp.length() > 0 && !tmp.equalsIgnoreCase("null"))
				{
					if (ret.length() == 0)
						ret = ret + names.get(new Integer(toks[i1]));
					else
						ret = ret + "," + names.get(new Integer(toks[i1]));
				}
			}
		}
		else
			ret = (String)names.get(new Integer(dotList));

		log("ret = " + ret);

		return ret;
	}

	/**
	 * Resolves each type key in a path to its TypeDescr, keeping the path order. A single key with
	 * no row gives "" and not null.
	 */
	protected String getTypeNameDotList(String typeKeyDotList,Hashtable names)
	{
		if (typeKeyDotList == null || typeKeyDotList.length() == 0)
			return null;

		String ret = "";

		StringTokenizer tok = new StringTokenizer(typeKeyDotList,",");
		log("typeKeyDotList received = " + typeKeyDotList);

		if (tok.countTokens() > 1) //dotlist
		{
			int [] toks = new int[tok.countTokens()];
			int i = 0;
			while (tok.hasMoreTokens())
			{
				toks[i] = ((new Integer(tok.nextToken())).intValue());
				i++;
			}

			for (int i1 = 0; i1 < toks.length; i1++)
			{
				// Keys with no row are skipped only until a first name is found; every later key
				// must have a TypeDef row.
				if (ret.length() == 0)
				{
					DataObject[] dos = controller.executeQuery("SELECT " + TYPE_DESCR + " FROM TypeDef WHERE TypeKey=" + toks[i1]);
					if (dos == null || dos.length == 0)
						continue;
					else
						ret = ret + (String)dos[0].getCol(TYPE_DESCR);
				}
				else
				{
					DataObject[] dos = controller.executeQuery("SELECT " + TYPE_DESCR + " FROM TypeDef WHERE TypeKey=" + toks[i1]);
					ret = ret + "," + dos[0].getCol(TYPE_DESCR);
				}
			}
		}
		else
		{
			DataObject dos[] = controller.executeQuery("SELECT " + TYPE_DESCR + " FROM TypeDef WHERE TypeKey=" + typeKeyDotList);
			if (dos != null && dos.length > 0 && dos[0] != null)
				ret = (String)dos[0].getCol(TYPE_DESCR);

		}

		log("typeNameDotList = " + ret);

		return ret;
	}

	/**
	 * Returns the text before the second comma, so "4,7,2" gives "4,7". Input with fewer than two
	 * commas throws inside and returns null.
	 */
	protected String parseGroupType(String s)
	{
	    try
		{
		    if (s == null) return null;
			return s.substring(0,s.indexOf(",",s.indexOf(",")+1));
		}
		catch (Exception e)
		{
			log("Exception in method parseGroupType:");
			e.printStackTrace();
			return null;			
		}
	}

	/**
	 * Sorts a dot list numerically and keeps duplicates, so "12,3,7" gives "3,7,12". Bad input
	 * (non-numeric or null) is returned unchanged.
	 */
	protected String sortDotList(String s)
	{
		try
		{
			String ret = "";
			StringTokenizer tok = new StringTokenizer(s,",");
			int arr[] = new int[tok.countTokens()];

			int i = 0;
			while (tok.hasMoreTokens())
				{arr[i] = (new Integer(tok.nextToken())).intValue();
				i++;
				}

			Arrays.sort(arr);

			for (int i1 = 0; i1 < arr.length; i1++)
			{
				if (ret.length() == 0)
					ret = ret + arr[i1];
				else
					ret = ret + "," + arr[i1];
			}
			
			return ret;
		}
		catch (Exception e)
		{
			log("Exception in method sortDotList:");
			e.printStackTrace();
			return s;
		}
	}

	/**
	 * Appends add to a comma list and re-sorts it. Results of two characters or fewer, such as
	 * "12", are returned unsorted, since at most one number can fit. A non-String old value throws
	 * and yields null.
	 */
	protected String addToList(Object old, Object add)
	{
		try
		{
			String ret;
			if (old == null)
			{
				ret = new String("");
				ret = ret + add.toString();
			}
			else
			{
				ret = (String)old;

				ret = ret + ",";

				ret = ret + add.toString();
			}

			if (ret.length() <= 2)
				return ret;
			else
				return sortDotList(ret);
		}
		catch (Exception e)
		{
			log("Error! Exception in method addToList: ");
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Builds the sorted union of all keys found in the table's comma-list values. Keys are
	 * compared as strings before they are parsed, so "07" and "7" both stay.
	 */
	protected String putEventsInDotList(Hashtable h)
	{
		try
		{
			Vector occurred = new Vector();
			String ret = "";
			Iterator iter = h.values().iterator();
			while (iter.hasNext())
			{
				String tmp = (String)iter.next();
				StringTokenizer tok = new StringTokenizer(tmp,",");
				while (tok.hasMoreTokens())
				{
					Object o = tok.nextToken();
					if (!occurred.contains(o))
						occurred.add(o); 
				}
			}
			int arr[];
			arr = new int[occurred.size()];

			for (int i = 0; i < occurred.size(); i++)
				arr[i] = (new Integer((String)occurred.get(i))).intValue();
			Arrays.sort(arr);
			for (int i = 0; i < arr.length; i++)
				if (ret.length() == 0)
					ret = ret + arr[i];
				else
					ret = ret + "," + arr[i];

			return ret;
		}
		catch (Exception e)
		{
			log("Error! Exception in method putEventsInDotList:");
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * With int_values false, every distinct value maps to "". With it true, each distinct value
	 * gets "Event0", "Event1" and so on in iteration order, so the two tables from one source have
	 * the same keys.
	 */
	protected Hashtable putAllEventsInHashtableAsKeys(Hashtable h, boolean int_values)
	{
		try
		{
			if (h == null)
				return null;
			Hashtable ret = new Hashtable();
			Iterator iter = h.values().iterator();
			int i = 0;
			int j = 0;
			while (iter.hasNext())
			{
				String tmp = (String)iter.next();
				if (!int_values)
				{
					ret.put(tmp,"");
				}
				else
					if (!ret.containsKey(tmp))
					{
						ret.put(tmp,"Event" + j);
						j++;
					}
				i++;
			}
			return ret;
		}
		catch (Exception e)
		{
			log("Exception in method putAllEventsInHashtableAsKeys:");
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Builds a composite key from the map and the type part of "group,type", so "4,7" gives "7".
	 * Vector and Hashtable equality both compare contents, so equal maps of the same type match.
	 */
	private Vector statusKey(Hashtable h, String grp_type)
	{
		Vector v = new Vector();
		v.add(h);
		v.add(grp_type.substring(grp_type.indexOf(",")+1));
		return v;
	}

	private void log(String msg)
	{
		// startsWith is case-sensitive, so only messages starting with uppercase "ERROR" print
		// outside debug mode; "Error!" messages need DMSConstants.debug.
		if (msg.startsWith("ERROR")) System.out.println("[OldPerDump] " + msg);
		else if (DMSConstants.debug) System.out.println("[OldPerDump] " + msg);
	}
}
