/*
 * Holds the shared data tree and passes changes on to the registered listeners, such as editors
 * and diff panels. event(name, value) finds or creates the item and, only if the value really
 * changes, updates it, notifies every listener in registration order and reruns the rules.
 * constraint finds or creates the item and tells listeners to adjust choices without changing the
 * value. Rules set by setRules are rechecked after each change; depth counts nested rule passes so
 * that chains of rule-forced events stop after ten levels.
 */
package com.sytaza.util.gui.rrdd;

import com.sytaza.util.RavaData;
import com.sytaza.util.RavaListData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.algorithms.StringRules;
import com.sytaza.util.gui.RavaDataRenderer;

import java.util.ArrayList;
import java.util.List;

import solrivex.util.Log;

public class RavaRavaDataDataModel implements RavaRavaDataDataListener {

	private RavaRavaDataData rrdd, rules;
	private StringRules srules;
	private List<RavaRavaDataDataListener> listeners = new ArrayList<RavaRavaDataDataListener>();
	/**
	 * Number of checkRules passes currently on the call stack.
	 */
	private int depth = 0;

	public RavaRavaDataDataModel() {
		this(new RavaRavaDataData("model"));
	}
	
	public RavaRavaDataDataModel(RavaRavaDataData rrdd) {
		this.rrdd = rrdd;
	}

	public RavaRavaDataData getRRDD() {
		return rrdd;
	}
	
	public void setRules(RavaRavaDataData rules) throws Exception {
		this.rules = rules;
		this.srules = new StringRules(rules);
		
		// Applies the new rules to the data immediately.
		checkRules(10);
	}
	
	private void checkRules(int counter) throws Exception {
		// Rule-forced events call checkRules again; with a counter of 10, at most ten passes can
		// nest, and deeper ones are skipped.
		if(srules != null && depth < counter) {
			depth++;
			try {
			List<StringRules.Todo> todos = srules.check(rrdd);
			
			// Check all actions
			
			int mods = 0;
			for(StringRules.Todo todo : todos) {
				
				// Forced actions go through event, so they notify listeners and can trigger
				// further rule passes.
				if(todo.force) {
					if(event(todo.name, todo.value))
						mods++;
				}
				
				if(todo.constraint) {
					constraint(todo.name, todo.value);
				}
			}
			} finally {
				depth--;
			}
		}
	}
	
	public static void log(String s) {
		Log.log("RRDDEditor", 0, "model: " + s);
	}

	// Clean only local model
	public void clear() {
		// Empties the data tree but keeps listeners and rules.
		rrdd.removeAll();
	}

	public boolean constraint(String name, String value) throws Exception {
		
		// Find rd or create new one
		
		RavaData modelRD = rrdd.fuzzyGet(name, true);
		
		// When the tree has no such item, the renderer mapping for the name may supply a fresh
		// instance; without one, nothing happens.
		if(modelRD == null) {
			RavaDataRenderer.Mapping mapping = RavaDataRenderer.getMapping(name);
		
			if(mapping != null) {
				modelRD = mapping.getRavaDataInstance();
			}
		
		}
		
		if(modelRD != null) {
			rrdd.add(modelRD);
			
			// Listeners get the found item's name rather than the requested name.
			for(RavaRavaDataDataListener l : listeners) {
				l.constraint(modelRD.getName(), value);
			}
		}
		
		return false;
	}
	
	public boolean event(String name, String value) throws Exception {
		RavaData modelRD = rrdd.fuzzyGet(name, true);
		boolean match = true;
		String message;

		// A missing item is created as a string item, and that always counts as a change.
		if(modelRD == null) {
			// Prepare RD
			
			modelRD = new RavaStringData(name, value);
			message = "Add new modelRD " + name + "=" + value;
			
			rrdd.add(modelRD);
			match = false;
		} else {
			message = "use old modelRD " + modelRD.getName() + ": " + 
				modelRD.getSearchValue() + "->" + value;
		}
		
		// Check match
		
		if(! match) {
			// A newly added RD always counts as a change.
		} else if(modelRD.isEmpty()) {
			// An empty item matches only when RavaData.isEmpty accepts the new value.
			match = RavaData.isEmpty(value);
		} else {
			match = modelRD.getSearchValue().equals(value);
		}
			
		// If no match, make change
		
		if(! match) {
			log(message);
			
			// List items are emptied first, so setSearchValue starts from no entries.
			if(RavaListData.class.isAssignableFrom(modelRD.getClass())) {
				((RavaListData) modelRD).removeAll();
			}
			modelRD.setSearchValue(value);
			
			// Listeners whose name matches write the value into their widget.
			for(RavaRavaDataDataListener l : listeners) {
				l.event(modelRD.getName(), value);
			}
			
			// Rules are rerun only after a real change, which bounds repeated events.
			checkRules(10);
		}

		// True when the value changed or the item was created.
		return ! match;
	}
	
	/**
	 * Listeners are kept in registration order, and the same listener can be added twice.
	 */
	public void addRRDDListener(RavaRavaDataDataListener l) {
		listeners.add(l);
	}
	
}
