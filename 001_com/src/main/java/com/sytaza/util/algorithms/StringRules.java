package com.sytaza.util.algorithms;

import com.sytaza.util.RavaData;
import com.sytaza.util.RavaRavaDataData;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes the rules as a RavaRavaDataData.
 * Every rule is build up with 'condition' and 'action'
 * parts, which are equivalent to 'when' and 'do'.
 * <br/><br/>
 * Internally the rules are build up with list of key-value
 * pairs that are used to search content of the data and
 * produce commands, like adding a field, constraints,
 * locking or updating a value.
 */
public class StringRules {
	private Rule rules;
	
	
	/**
	 * Each child that is itself a RavaRavaDataData becomes a Rule pushed onto the front of the
	 * chain, so rules are checked in reverse input order; other children are ignored.
	 */
	public StringRules(RavaRavaDataData rulesRRDD) {
		for (RavaData maybeRule : rulesRRDD) {
			if (RavaRavaDataData.class.isAssignableFrom(maybeRule.getClass()))
				rules = new Rule(rules, (RavaRavaDataData)maybeRule);
		}
	}
	

	public List<Todo> check(RavaRavaDataData rrdd) {
		List<Todo> ret = new ArrayList();
		
		if (rules!=null)
			rules.check(ret, rrdd);
		
		return ret;
	}
	
	
	@Override
	public String toString() {
		return "StringRules: "+rules;
	}
	
	
	private static class Rule {
		Condition conditions;
		Action actions;
		Rule next;
		String name;
		
		
		public Rule(Rule next, RavaRavaDataData rule) {
			this.next = next;
			name = rule.getName();
			
			// Both the "condition" and "action" children are cast to RavaRavaDataData, and their
			// entries are prepended like rules, reversing their order.
			RavaRavaDataData conditionsRRDD = (RavaRavaDataData)rule.get("condition");
			for (RavaData conditionRD : conditionsRRDD)
				this.conditions = new Condition(this.conditions, conditionRD); 
			
			RavaRavaDataData actionsRRDD = (RavaRavaDataData)rule.get("action");
			for (RavaData actionRD : actionsRRDD)
				this.actions = new Action(this.actions, actionRD); 
		}

		
		private void check(List<Todo> ret, RavaRavaDataData rrdd) {
			// A rule with no conditions always fires, and one with no actions never does; the next
			// rule is checked either way.
			if ((actions!=null) && ((conditions==null) || (conditions.match(rrdd))))
				actions.fillTodos(ret, rrdd, name);
			
			if (next!=null)
				next.check(ret, rrdd);
		}
		
		
		@Override
		public String toString() {
			return name + ": ("+conditions+")->("+actions+")"+(next!=null? " & "+next:"");
		}
	}

	
	private static class Condition {
		String name;
		String value;
		Condition next;
		
		public Condition(Condition next, RavaData rd) {
			this.next = next;
			this.name = rd.getName();
			this.value = rd.getSearchValue();
		}
		
		
		public boolean match(RavaRavaDataData rrdd) {
			boolean ret = false;
			RavaData rd = rrdd.findRavaData(name);
			
			if (rd!=null) {
				// A missing field never matches. For an existing field, both sides empty match;
				// exactly one empty fails; otherwise the values are compared case-insensitively,
				// so "Yes" matches "yes".
				if ((rd.isEmpty()) && (RavaData.isEmpty(value))) {
					ret = true;
				}
				else if ((!rd.isEmpty()) ^ (!RavaData.isEmpty(value))) {
					ret = false;
				}
				else if (rd.getSearchValue().equalsIgnoreCase(value)) {
					ret = true;
				}
			}
			
			// All conditions are ANDed, and the chain is evaluated to its end even after a miss.
			if (next!=null)
				ret &= next.match(rrdd);
			
			return ret;
		}
		
		
		@Override
		public String toString() {
			return name + "=" + value + (next!=null? " & "+next:"");
		}
	}
	
	
	private static class Action {
		String name;
		String value;
		Action next;
		boolean constraint;
		
		public Action(Action next, RavaData rd) {
			this.next = next;
			this.name = rd.getName();
			this.value = rd.getSearchValue();
			this.constraint = rd.getBooleanAttribute("constraint", false);
		}
		

		public void fillTodos(List<Todo> ret, RavaRavaDataData rrdd, String ruleName) {
			RavaData rd = rrdd.findRavaData(name);
			
			Todo todo = new Todo(name, value, ruleName);
			// A missing field keeps this default: force is true unless the action is a constraint,
			// which also yields force false for "constraints".
			todo.force = !constraint;
			todo.constraint = constraint;
			if (rd==null) {
				todo.command = "add new field";
			}
			else {
				if (constraint) {
					todo.command = "constraints";
				}
				else if ((!rd.isEmpty()) ^ (!RavaData.isEmpty(value))) {
					todo.command = "update value";
					todo.force = true;
				}
				// Values are same already: no need to change
				else if (rd.getSearchValue().equalsIgnoreCase(value)) {
					todo.command = "lock value";
					todo.force = true;
				}
				else {
					todo.command = "update value";
					todo.force = true;
				}
			}
			ret.add(todo);
			
			if (next!=null)
				next.fillTodos(ret, rrdd, ruleName);
		}
		
		
		@Override
		public String toString() {
			return name + "=" + value + (next!=null? " & "+next:"");
		}
	}
	
	
	public static class Todo {
		public String name;
		public String value;
		public String command;
		public String ruleName;
		public boolean force;
		public boolean constraint;
		
		protected Todo(String name, String value, String ruleName) {
			this.name = name;
			this.value = value;
			this.ruleName = ruleName;
		}
		
		
		@Override
		public String toString() {
			return ruleName + "=> " + command + ": " + name + "=" + value; 
		}
	}
	
	
	public static class Data {
		String userSelectedValue;
		String ruleLockedValue;
		String value;
		String[] allValues;
		String[] ruledValues;
	}
}
