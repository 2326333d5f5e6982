package com.sytaza.util.algorithms;

import com.sytaza.util.RavaBooleanData;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.text.StringList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RavaDataRules2 {

	private static class Options implements Serializable {
		public String event;
		public RavaRavaDataData additionalRules;
		
		/**
		 * Equality rests on toString, which shows only event, so additionalRules is ignored when
		 * comparing.
		 */
		public boolean equals(Object obj) { return toString().equals(obj.toString()); }
		public int hashCode() {return toString().hashCode(); }
		public String toString() { return "RavaDataRules2.Options - event:"+event; }
	}
	
	public static RavaRavaDataData getActions(Options options, RavaRavaDataData rrdd, RavaRavaDataData rules, boolean addNew) {
		return getPrivateActions(options, rrdd, rules, addNew, null, false, false);
	}

	public static RavaRavaDataData getConstraints(Options options, RavaRavaDataData rrdd, RavaRavaDataData rules, boolean addNew) {
		return getPrivateActions(options, rrdd, rules, addNew, null, false, true);
	}

	/**
	 * The second pass inverts each rule: action entries become the tests and condition entries the
	 * changes, added to the first pass's list.
	 */
	public static RavaRavaDataData getActionsMirror(Options options, RavaRavaDataData rrdd, RavaRavaDataData rules, boolean addNew) {
		RavaRavaDataData todo = getPrivateActions(options, rrdd, rules, addNew, null, false, false);
		return getPrivateActions(options, rrdd, rules, addNew, todo, true, false);
	}
		
	private static RavaRavaDataData addRulesFromOprions(RavaRavaDataData rules, Options options) {
		if (options!=null && options.additionalRules != null) {
			if (rules == null) {
				rules = options.additionalRules;
			}else{
				rules = new RavaRavaDataData("double rules", rules);
				rules.append(options.additionalRules);
			}
		}
		return rules;
	}

	/**
	 * A rule with no for_event attribute always passes; otherwise options and its event must be
	 * non-null and listed in for_event.
	 */
	private static boolean isForEvent(boolean returnConstraints, RavaRavaDataData rule, Options options) {
		String forEvent = rule.getAttribute("for_event");
		if (forEvent == null || (options!=null && options.event!=null && StringList.contains(forEvent, options.event))) {
			return true;
		}else{
			log(returnConstraints, "for_event list '"+forEvent+"' does not contain current event '"+(options!=null ? options.event : "")+"'");
			return false;
		}
	}
	
	private static boolean appendRule(RavaRavaDataData rule, boolean invert, RavaRavaDataData sourceRRDD, RavaRavaDataData todo, boolean addNew, boolean returnConstraints) {
		// No condition list, or no action list when inverted, means the rule is skipped.
		RavaRavaDataData conditions = (RavaRavaDataData)rule.get(invert?"action":"condition");
		if (conditions == null) {
			return false;
		}
		List<RavaData> flagged = new ArrayList<RavaData>();
		for (RavaData condition: conditions) {
			RavaData rd = sourceRRDD.findRavaData(condition.getName());
			if (rd != null && rd.getSearchValue()!=null && rd.getSearchValue().equalsIgnoreCase(condition.getSearchValue())) {
				if (RavaBooleanData.getBoolean(rule.getAttribute("only_todos"), false)) {
					boolean btodo = RavaBooleanData.getBoolean(rd.getAttribute("todo"), false);
					if(!btodo) {
						log(returnConstraints, "MATCH Condition: '"+condition+"' -> mathing name - no 'todo' flag : "+rd);
						return false;
					}else{
						log(returnConstraints, "MATCH Condition: '"+condition+"' -> mathing name - 'todo' flag removed : "+rd);
						flagged.add(rd);
					}
				}else{
					log(returnConstraints, "MATCH Condition: '"+condition+"' -> mathing name : "+rd);
				}
			}else{
				return false;
			}
		}
		for (RavaData f: flagged) {
			f.setAttribute("todo", null);
		}
		RavaRavaDataData actions = (RavaRavaDataData)rule.get(invert ? "condition" : "action");
		for(int i=0; actions != null && i<actions.size(); i++) {
			RavaData action = actions.get(i);
			if (action!=null) {
				log(returnConstraints, "Rule '"+rule.getName()+"' -> "+(invert ? "condition" : "action")+" '"+action.dumpAllToString()+"'");
			}
			RavaData rd = action != null ? sourceRRDD.findRavaData(action.getName()) : null;
			// An action is considered only when its constraint attribute equals returnConstraints,
			// so constraint and action passes pick separate entries.
			if (action != null && returnConstraints == action.getBooleanAttribute("constraint", false)) {
				if (rd!=null) {
					// Values that differ ignoring case, or where exactly one side is null, queue
					// the action.
					if ((rd.getSearchValue()==null && action.getSearchValue()!=null) ||
						(rd.getSearchValue()!=null && action.getSearchValue()==null) ||
						(rd.getSearchValue()!=null && action.getSearchValue()!=null && !rd.getSearchValue().equalsIgnoreCase(action.getSearchValue())))
					{
						log(returnConstraints, "change value '"+rd.getSearchValue()+"' -> '"+action.getSearchValue()+"'");
						todo.add(action);
					}
				}else{
					// This is logged even when addNew is false and nothing is queued.
					log(returnConstraints, "add new data '"+action.getName()+"'='"+action.getSearchValue()+"'");
					if (addNew) {
						todo.add(action);
					}
				}
			}else{
				log(returnConstraints, "skipping...");
			}
		}
		return true;
	}
	
	private static RavaRavaDataData getPrivateActions(Options options, RavaRavaDataData sourceRRDD, RavaRavaDataData rules, boolean addNew, RavaRavaDataData todo, boolean invert, boolean returnConstraints) {
		rules = addRulesFromOprions(rules, options);
		// Only a list passed in by the mirror pass is logged as initial; otherwise a new one is
		// created below.
		if (todo != null) log(returnConstraints,"INITIAL TODO LIST: "+todo);
		if (todo==null) {
			todo = new RavaRavaDataData((returnConstraints?"constraints" : "actions")+" to do");
		}
		// rules must not be null once merged; each named child is read as a rule.
		Iterator iter = rules.getRavaRavaDataDataNames();
		while (iter.hasNext()) {
			RavaRavaDataData rule = (RavaRavaDataData)rules.get((String)iter.next());
			if (isForEvent(returnConstraints, rule, options)) {
				appendRule(rule, invert, sourceRRDD, todo, addNew, returnConstraints);
			}
		}
		if (todo.size() > 0) {
			log(returnConstraints,"TODO RESULT LIST ("+(returnConstraints ? "constraints" : "actions")+"): "+todo);
		}
		return todo;
	}
	
	private static int doActions(RavaRavaDataData rrdd, RavaRavaDataData todo) throws Exception {
		int changed = 0;
		for(int i=0; i<todo.size(); i++) {
			RavaData action = todo.get(i);
			RavaData rd = rrdd.findRavaData(action.getName());
			if (rd!=null) {
				if (!rd.getSearchValue().equalsIgnoreCase(action.getSearchValue())) {
					rd.setSearchValue(action.getSearchValue());
					changed++;
				}
			}
		}
		return changed;
	}
	
	
	/** debug **/
	private static void log(boolean retConst, String s) {System.out.println("[RavaDataRules2] ("+(retConst ? "const" : "event")+") "+s);}

}
