package com.sytaza.util.algorithms;

import com.sytaza.app.auric.xml.RavaDataXMLParser;
import com.sytaza.app.dms.DMSConstants;
import com.sytaza.util.RavaBooleanData;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.text.StringList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RavaDataRules {

	/**
	 * Carries the current event name, used for for_event filtering, and extra rules merged ahead
	 * of evaluation.
	 */
	public static class Options implements Serializable {
		public String event;
		public RavaRavaDataData additionalRules;
		
		/**
		 * Equality and hash come from toString, so only event counts: two Options with the same
		 * event but different additionalRules are equal.
		 */
		public boolean equals(Object obj) { return toString().equals(obj.toString()); }
		public int hashCode() {return toString().hashCode(); }
		public String toString() { return "RavaDataRules.Options - event:"+event; }
	}
	
	public static RavaRavaDataData getActions(Options options, RavaRavaDataData rrdd, RavaRavaDataData rules, boolean addNew) {
		return getPrivateActions(options, rrdd, rules, addNew, null, false, false);
	}

	public static RavaRavaDataData getConstraints(Options options, RavaRavaDataData rrdd, RavaRavaDataData rules, boolean addNew) {
		return getPrivateActions(options, rrdd, rules, addNew, null, false, true);
	}

	public static RavaRavaDataData getActionsMirror(Options options, RavaRavaDataData rrdd, RavaRavaDataData rules, boolean addNew) {
		RavaRavaDataData todo = getPrivateActions(options, rrdd, rules, addNew, null, false, false);
		return getPrivateActions(options, rrdd, rules, addNew, todo, true, false);
	}
		
	/**
	 * With no base rules, the additional rules are used as they are; with both, a new "double
	 * rules" container is built from the base and the additional rules appended.
	 */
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
	 * A rule without a for_event attribute always applies; otherwise Options must name an event
	 * that StringList.contains finds in that list, so a null Options or event rejects it.
	 */
	private static boolean isForEvent(RavaRavaDataData rule, Options options) {
		String forEvent = rule.getAttribute("for_event");
		if (forEvent == null || (options!=null && options.event!=null && StringList.contains(forEvent, options.event))) {
			return true;
		}else{
			log("for_event list '"+forEvent+"' does not contain current event '"+(options!=null ? options.event : "")+"'");
			return false;
		}
	}
	
	/**
	 * Returns false if the rule is skipped and true once its actions are scanned; the result is
	 * not used by getPrivateActions.
	 */
	private static boolean appendRule(RavaRavaDataData rule, boolean invert, RavaRavaDataData sourceRRDD, RavaRavaDataData todo, boolean addNew, boolean returnConstraints) {
		log("RULES SOURCE RRDD "+sourceRRDD);
		RavaRavaDataData conditions = (RavaRavaDataData)rule.get(invert?"action":"condition");
		// A rule without a condition list, or without an action list when inverted, is skipped.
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
						log("MATCH Condition: '"+condition+"' -> mathing name - no 'todo' flag : "+rd);
						return false;
					}else{
						log("MATCH Condition: '"+condition+"' -> mathing name - 'todo' flag removed : "+rd);
						flagged.add(rd);
					}
				}else{
					log("MATCH Condition: '"+condition+"' -> mathing name : "+rd);
				}
			}else{
				log("TEST Condition: '"+condition+"' -> no mathing name");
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
				log("Rule '"+rule.getName()+"' -> "+(invert ? "condition" : "action")+" '"+action.dumpAllToString()+"'");
			}
			RavaData rd = action != null ? sourceRRDD.findRavaData(action.getName()) : null;
			// Only actions whose "constraint" attribute equals returnConstraints are queued, which
			// keeps getActions and getConstraints lists disjoint.
			if (action != null && returnConstraints == action.getBooleanAttribute("constraint", false)) {
				if (rd!=null) {
					// Null versus non-null counts as a difference; two nulls or values equal
					// ignoring case queue nothing.
					if ((rd.getSearchValue()==null && action.getSearchValue()!=null) ||
						(rd.getSearchValue()!=null && action.getSearchValue()==null) ||
						(rd.getSearchValue()!=null && action.getSearchValue()!=null && !rd.getSearchValue().equalsIgnoreCase(action.getSearchValue())))
					{
						todo.add(action);
					}
				}else if (addNew) {
					todo.add(action);
				}
			}else{
				log("skipping...");
			}
		}
		return true;
	}
	
	private static RavaRavaDataData getPrivateActions(Options options, RavaRavaDataData sourceRRDD, RavaRavaDataData rules, boolean addNew, RavaRavaDataData todo, boolean invert, boolean returnConstraints) {
		rules = addRulesFromOprions(rules, options);
		log("INITIAL TODO LIST: "+todo);
		if (todo==null) {
			todo = new RavaRavaDataData((returnConstraints?"constraints" : "actions")+" to do");
		}
		Iterator iter = rules.getRavaRavaDataDataNames();
		while (iter.hasNext()) {
			RavaRavaDataData rule = (RavaRavaDataData)rules.get((String)iter.next());
			if (isForEvent(rule, options)) {
				appendRule(rule, invert, sourceRRDD, todo, addNew, returnConstraints);
			}
		}
		log("TODO RESULT LIST ("+(returnConstraints ? "constraints" : "actions")+"): "+todo);
		return todo;
	}
	
	public static int doActions(RavaRavaDataData rrdd, RavaRavaDataData todo) throws Exception {
		int changed = 0;
		for(int i=0; i<todo.size(); i++) {
			RavaData action = todo.get(i);
			RavaData rd = rrdd.findRavaData(action.getName());
			if (rd!=null) {
				if (rd.getSearchValue()==null ? action.getSearchValue()!=null : !rd.getSearchValue().equalsIgnoreCase(action.getSearchValue())) {
					rd.setSearchValue(action.getSearchValue());
					changed++;
				}
			}
		}
		return changed;
	}
	
	public static void main(String[] args) {
		
		/** creating test RRDD **/
		RavaRavaDataData rrdd = new RavaRavaDataData("main rrdd");
		RavaRavaDataData rrddO1  = new RavaRavaDataData("Object 1");
		RavaRavaDataData rrddO1P1 = new RavaRavaDataData("Panel 1");
		rrddO1P1.add(new RavaStringData("kissa","mirri"));
		rrddO1P1.add(new RavaStringData("koira","murre"));
		rrddO1P1.add(new RavaStringData("lehm\ufffd","tiina"));
		RavaRavaDataData rrddO1P2 = new RavaRavaDataData("Panel 2");
		rrddO1P2.add(new RavaStringData("opel","hyv\ufffd"));
		rrddO1P2.add(new RavaStringData("nissan","parempi"));
		rrddO1P2.add(new RavaStringData("hyundai","paras"));
		RavaRavaDataData rrddO2   = new RavaRavaDataData("Object 2");
		rrdd.add(rrddO1);
		rrddO1.add(rrddO1P1);
		rrddO1.add(rrddO1P2);
		rrdd.add(rrddO2);
		log("SOURCE: "+rrdd.dump());
		
		/** creating a rules set **/
		RavaRavaDataData rules = new RavaRavaDataData("rules rrdd");
		RavaRavaDataData rule1 = new RavaRavaDataData("rule 1");
		RavaRavaDataData rule1C = new RavaRavaDataData("condition", new String[] {"kissa"}, new String[] {"mirri"});
		RavaRavaDataData rule1A = new RavaRavaDataData("action", new String[] {"koira", "lehm\ufffd"}, new String[] {"haukku", "ammu"});
		rule1.add(rule1C);
		rule1.add(rule1A);
		rules.add(rule1);
		RavaRavaDataData rule2 = new RavaRavaDataData("rule 2");
		RavaRavaDataData rule2C = new RavaRavaDataData("condition", new String[] {"koira"}, new String[] {"haukku"});
		RavaRavaDataData rule2A = new RavaRavaDataData("action", new String[] {"kissa", "marsu"}, new String[] {"mauku", "miska"});
		rule2.add(rule2C);
		rule2.add(rule2A);
		rules.add(rule2);

		try {
			if (args.length > 0) {
				log("rule file: "+args[0]);
				rules = RavaDataXMLParser.getFromFile(args[0], null);
			}
			log("RULES: "+rules.dump());
			RavaRavaDataData todo = null;
			// getActions never returns null, so the loop ends only on a pass that changes nothing.
			// With the built-in rules the first pass applies rule 1's two values; that makes rule
			// 2's condition true on the next pass, changing kissa. Rule 1's condition then fails,
			// and the pass after that changes nothing.
			while ((todo = getActions(null, rrdd, rules, true))!=null) {
				if (doActions(rrdd, todo)==0) break;
			}
			log("RESULT: "+rrdd.dump());
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Output appears only while DMSConstants.debug is set.
	 */
	public static void log(String s) {if (DMSConstants.debug) System.out.println("[RavaDataRules] "+s);}

}
