/*
 * Keeps an editable in-memory copy of the document-type trigger table. Each list names the trigger
 * sequences that run for one type, status, event and trigger state. The constructor loads every
 * usable row once, and each list is then reachable both through a type → status → event+state hash
 * chain and through the flat typeTrigs vector that scans and the commit cycle walk. Edits change
 * only memory and notify the registered listeners. commit writes each modified list back as a
 * delete followed by inserts, and postcommit then makes the current lists the new baseline, while
 * rollback restores the baseline instead. Rename and removal events for types and statuses from
 * the AdminController keep the cached names in step.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.DataObject;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.StatusAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.StatusAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TypeAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TypeAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TypeTriggerAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TypeTriggerAdminListener;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.dms.layers.modules.SQLStringFilter;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.language.Messages;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class TypeTriggerAdmin
{
	/**
	 * Name under which rows with TypeKey 0 are filed; updateKeys maps it back to key 0 when
	 * saving.
	 */
	public static final String ROOT = "";

	/**
	 * Codes stored in errno and read through getLastError; each operation that sets one resets
	 * errno to NO_ERROR first.
	 */
	public static final int NO_ERROR = 0;
	public static final int TRIGGER_EXISTS = 1;
	public static final int TRIGGER_DOES_NOT_EXIST = 2;
	public static final int EXECUTE_UPDATE_FAILED = 3;
	public static final int INVALID_DOCUMENT_TYPE = 6;

	/*
	 * The separator dynamically inserted to each trigger list separating
	 * before and after trigger sequences.
	 */
	public static final String SEPARATOR_DELAYED = "  " + Messages.get("AdmTyT_LblSeparatorDelayed");

	/**
	 * Values of the State column; STATE_LABELS is indexed by them. Only STATE_AFTER lists get the
	 * delayed separator inserted automatically.
	 */
	public static final int STATE_BEFORE = 0;
	public static final int STATE_UNFINISHED = 1;
	public static final int STATE_AFTER = 2;
	public static final String STATE_LABELS[] = { "  BEFORE", "  UNFINISHED", "  AFTER" };

	/* data cache ---------------------------------------------------------- */
	private AdminController adminCtl;
	/**
	 * Type name → status name → (event name + state) → TypeTrig. The innermost key joins the event
	 * name and the state number, so event "Send" in STATE_AFTER is stored under "Send2".
	 */
	private Hashtable byTypeHash;
	/**
	 * Every TypeTrig held in byTypeHash, in creation order; wildcard scans, the rename and remove
	 * handlers and the commit cycle walk this vector instead of the hashes.
	 */
	private Vector typeTrigs;

	/* combo-specific ------------------------------------------------------ */
	private Vector listeners;
	/**
	 * Result of the last operation that reset it, exposed by getLastError.
	 */
	private int errno;
	private Application application;

	/**
	 * Loads the cache with one query joined to the event and sequence definitions, ordered so that
	 * each list receives its sequences by type, status level and SeqOrder. Loaded entries are
	 * marked original, so a freshly built cache reports no modification.
	 */
	public TypeTriggerAdmin(AdminController adminCtl, Vector listeners, Application app)
	{
		this.adminCtl = adminCtl;
		byTypeHash = new Hashtable();
		typeTrigs = new Vector();
		this.listeners = listeners;
		errno = NO_ERROR;
		application = app;

		DataObject d[] = adminCtl.executeQuery("SELECT TypeKey,StatusLevel,TypeTrig.EventKey," +
				"EventDef.EventDescr,State," +
				"TrigSeqDef.SeqName,SeqOrder " +
				"FROM TypeTrig " +
				DMSConstants.DB_LEFT_OUTER_JOIN + " EventDef ON " +
				"EventDef.EventKey=TypeTrig.EventKey " +
				DMSConstants.DB_LEFT_OUTER_JOIN + " TrigSeqDef ON " +
				"TrigSeqDef.SeqKey=TypeTrig.SeqKey " +
				"ORDER BY " +
				"TypeTrig.TypeKey,TypeTrig.StatusLevel,SeqOrder");
		for (int i = 0; i < d.length; i++)
		{
			// Columns are read in SELECT order through the running col index; changing the SELECT
			// list means changing these reads too.
			int col = 0;
			int typeKey = ((Integer) d[i].getCol(col++)).intValue();
			String typeName = adminCtl.getTypeName(typeKey);
			int statLevel = ((Integer) d[i].getCol(col++)).intValue();
			int eventKey = ((Integer) d[i].getCol(col++)).intValue();
			String eventName = (String) d[i].getCol(col++);
			int state = ((Integer) d[i].getCol(col++)).intValue();
			String seqName = (String) d[i].getCol(col++);
			int seqOrder = ((Integer) d[i].getCol(col++)).intValue();
			// Key 0 has no type name of its own and is filed under ROOT.
			if (typeKey == 0)
				typeName = ROOT;
			// A row is dropped when its type, status, event or sequence name can't be resolved.
			if (typeName != null)
			{
				String statName = adminCtl.getStatusNameByLevel(typeName, statLevel);
				if (statName != null && eventName != null && seqName != null)
					addTrigger(typeKey, typeName, statLevel, statName, eventKey,
							eventName, state, seqName, true, seqOrder);
			}
		}

		/* listen for type and status changes and make sure that the
         * data remains consistent
         */
		adminCtl.addTypeAdminListener(new TypeAdminListener()
		{
			// A new type has no triggers yet, so there is nothing to update.
			public void typeAdded(TypeAdminEvent e)
			{
			}

			// Empties every list of the removed type; the lists themselves stay in both indexes.
			public void typeRemoved(TypeAdminEvent e)
			{
				removeTriggers(e.getSource(), e.getTypeName());
			}

			// Re-keys the cache so that later lookups by the new name still find the lists.
			public void typeChanged(TypeAdminEvent e)
			{
				renameType(e.getSource(), e.getTypeName(), e.getNewName());
			}
		});

		adminCtl.addStatusAdminListener(new StatusAdminListener()
		{
			public void statusAdded(StatusAdminEvent e)
			{
			}

			// Empties only the lists of the removed status within that type.
			public void statusRemoved(StatusAdminEvent e)
			{
				removeTriggers(e.getSource(), e.getTypeName(), e.getStatusName());
			}

			// Re-keys the status level of the hash chain and the names stored in the lists.
			public void statusChanged(StatusAdminEvent e)
			{
				renameStatus(e.getSource(), e.getTypeName(), e.getStatusName(),
						e.getNewName());
			}

			public void typeChanged(StatusAdminEvent e)
			{
			}
		});
	}

	public Application getApplication()
	{
		return application;
	}

	/**
	 * Return the trigger list of the specified parameters, or null if not
	 * found.
	 */
	private TypeTrig getTrigger(String typeName, String statName, String eventName,
								int state)
	{
		// Only reads; a missing level yields null and nothing is created, since lists are created
		// only by the private addTrigger.
		Hashtable byStatHash = (Hashtable) byTypeHash.get(typeName);
		if (byStatHash == null)
			return null;
		Hashtable byEventHash = (Hashtable) byStatHash.get(statName);
		if (byEventHash == null)
			return null;
		return (TypeTrig) byEventHash.get(eventName + state);
	}

	/**
	 * Copy the triggers of the 'typeFrom' type to the 'typeTo' type.
	 */
	public void copyTriggers(Object source, String typeFrom, String typeTo)
	{
		// Goes through the public addTrigger, so every copied entry fires TRIGGER_ADDED, counts as
		// unsaved, and nothing is added when typeTo has no status definition. The count includes
		// an AFTER list's separator; the target list keeps at most one.
		Hashtable byStatusHash = (Hashtable) byTypeHash.get(typeFrom);
		if (byStatusHash == null)
			return;
		Enumeration enume = byStatusHash.keys();
		while (enume.hasMoreElements())
		{
			String status = (String) enume.nextElement();
			Hashtable byEventHash = (Hashtable) byStatusHash.get(status);
			if (byEventHash == null)
				continue;
			Enumeration enumeByEvent = byEventHash.elements();
			while (enumeByEvent.hasMoreElements())
			{
				TypeTrig trigger = (TypeTrig) enumeByEvent.nextElement();
				// Sequence order is looked up by name, so two entries with the same name both get
				// the order of the first one.
				for (int x = 0; trigger != null && x < trigger.getNumberOfTriggers(false); x++)
					addTrigger(source, typeTo, trigger.getStatName(), trigger.getEventName(),
							trigger.triggerState, trigger.getTriggerName(x), trigger.getSequenceOrder(trigger.getTriggerName(x)));
			}
		}
	}

	/**
	 * Return the triggers of the type as a RavaRavaDataData.
	 */
	public RavaRavaDataData dumpTriggers(String typeName)
	{
		// Produces one unnamed child record per entry, separator included, holding the five fields
		// that pasteTriggers reads back; an unknown type gives an empty "Triggers" container.
		RavaRavaDataData ret = new RavaRavaDataData("Triggers");
		Hashtable byStatusHash = (Hashtable) byTypeHash.get(typeName);
		if (byStatusHash == null)
			return ret;
		Enumeration statusEnume = byStatusHash.keys();
		while (statusEnume.hasMoreElements())
		{
			String statusName = (String) statusEnume.nextElement();
			Hashtable byEventHash = (Hashtable) byStatusHash.get(statusName);
			if (byEventHash == null)
				continue;
			Enumeration enumeByEvent = byEventHash.keys();
			while (enumeByEvent.hasMoreElements())
			{
				String eventName = (String) enumeByEvent.nextElement();
				TypeTrig trigger = (TypeTrig) byEventHash.get(eventName);
				for (int x = 0; trigger != null && x < trigger.getNumberOfTriggers(false); x++)
				{
					RavaRavaDataData rrddTrig = new RavaRavaDataData();
					rrddTrig.add(new RavaStringData("StatName", trigger.getStatName()));
					rrddTrig.add(new RavaStringData("EventName", trigger.getEventName()));
					rrddTrig.add(new RavaIntegerData("TriggerState", trigger.triggerState));
					rrddTrig.add(new RavaStringData("TriggerName", trigger.getTriggerName(x)));
					rrddTrig.add(new RavaIntegerData("SequenceOrder", trigger.getSequenceOrder(trigger.getTriggerName(x))));
					ret.add(rrddTrig);
				}
			}
		}
		return ret;
	}

	/**
	 * Paste triggers to the specified document type.
	 */
	public void pasteTriggers(RavaRavaDataData data, String typeName, Vector missing)
	{
		// Each record is re-added to typeName through the public addTrigger, so events fire and
		// the entries are unsaved. Records whose name is neither the separator label nor an
		// existing sequence are reported in missing as "Trigger sequence: <name>", so missing must
		// be non-null when such a record occurs.
		Iterator iter = data.getRavaDataNames();
		while (iter.hasNext())
		{
			RavaRavaDataData trigger = (RavaRavaDataData) data.get((String) iter.next());
			String seqName = ((RavaStringData)trigger.get("TriggerName")).getSearchValue();
			// Built the same way as SEPARATOR_DELAYED, so a dumped separator is accepted without a
			// sequence of that name.
			if (seqName.equals("  " + Messages.get("AdmTyT_LblSeparatorDelayed")) ||
					adminCtl.triggerSequenceExists(seqName))
			{
				addTrigger(
						this,
						typeName,
						((RavaStringData) trigger.get("StatName")).getSearchValue(),
						((RavaStringData) trigger.get("EventName")).getSearchValue(),
						((RavaIntegerData) trigger.get("TriggerState")).getValue().intValue(),
						((RavaStringData) trigger.get("TriggerName")).getSearchValue(),
						((RavaIntegerData) trigger.get("SequenceOrder")).getIntValue());
			}
			else
				missing.add("Trigger sequence: " +
						((RavaStringData) trigger.get("TriggerName")).getSearchValue());
		}
	}

	/**
	 * Add a trigger.
	 */
	public boolean addTrigger(Object source, String typeName, String statName,
							  String eventName, int state, String name, int sequenceOrder)
	{
		errno = NO_ERROR;
		// Checked before anything changes, so a rejected call leaves the cache and the listeners
		// untouched.
		if (!adminCtl.hasStatusDefinition(typeName))
		{
			errno = INVALID_DOCUMENT_TYPE;
			return false;
		}
		// The -1 keys are resolved by updateKeys when the list is saved; origTrigger false makes
		// the list differ from its baseline, so commit writes it.
		addTrigger(-1, typeName, -1, statName, -1, eventName, state, name, false, sequenceOrder);
		fireTypeTriggerAdminEvent(new TypeTriggerAdminEvent(
				source, TypeTriggerAdminEvent.TRIGGER_ADDED, name, sequenceOrder));
		return true;
	}

	/**
	 * Add a trigger list.
	 */
	private void addTrigger(int typeKey, String typeName, int statLevel, String statName,
							int eventKey, String eventName, int state, String seqName,
							boolean origTrigger, int sequenceOrder)
	{
		// Creates the list and any missing hash levels on first use. The keys passed in are stored
		// only at creation, so a later add to an existing list does not change them.
		TypeTrig trigger = getTrigger(typeName, statName, eventName, state);
		if (trigger == null)
		{
			/* no trigger list exists, so we need to create one */
			trigger = new TypeTrig(typeKey, typeName, statLevel, statName, eventKey,
					eventName, state);
			typeTrigs.add(trigger);
			Hashtable byStatHash = (Hashtable) byTypeHash.get(typeName);
			if (byStatHash == null)
			{
				byStatHash = new Hashtable();
				byTypeHash.put(typeName, byStatHash);
			}
			Hashtable byEventHash = (Hashtable) byStatHash.get(statName);
			if (byEventHash == null)
			{
				byEventHash = new Hashtable();
				byStatHash.put(statName, byEventHash);
			}
			byEventHash.put(eventName + state, trigger);
		}
		/* add trigger */
		trigger.addTrigger(seqName, origTrigger, sequenceOrder);
	}

	/**
	 * Remove a trigger.
	 */
	public boolean removeTrigger(Object source, String typeName, String statName,
								 String eventName, int state, String name)
	{
		// Fails with TRIGGER_DOES_NOT_EXIST only when no list matches. Within the list the name is
		// found by a front-to-back scan, so with duplicate names the first one is removed.
		errno = NO_ERROR;
		TypeTrig trigger = getTrigger(typeName, statName, eventName, state);
		if (trigger == null)
		{
			errno = TRIGGER_DOES_NOT_EXIST;
			return false;
		}
		int index = trigger.getTriggerIndexByName(name);
		removeTrigger(source, trigger, index);
		return true;
	}

	/**
	 * Remove a trigger.
	 */
	private void removeTrigger(Object source, TypeTrig trigger, int index)
	{
		// The name is read first because the entry is gone afterwards; the REMOVED event carries
		// -1 in place of a sequence order.
		String seqName = trigger.getTriggerName(index);
		trigger.removeTrigger(index);
		fireTypeTriggerAdminEvent(new TypeTriggerAdminEvent(
				source, TypeTriggerAdminEvent.TRIGGER_REMOVED, seqName, -1));
	}

	/**
	 * Remove all triggers that have the specified type name.
	 */
	private void removeTriggers(Object source, String typeName)
	{
		// A null status name makes the three-argument form match every status of the type.
		removeTriggers(source, typeName, null);
	}

	/**
	 * Remove all triggers that have the specified type name and status name.
	 */
	private void removeTriggers(Object source, String typeName, String statName)
	{
		// Removes from the end while any entry other than the separator remains. In an AFTER-state
		// list, index 0 holds the separator inserted with the first trigger. The emptied lists stay
		// in both indexes.
		for (int i = 0; i < typeTrigs.size(); i++)
		{
			TypeTrig trigger = (TypeTrig) typeTrigs.elementAt(i);
			if (trigger.getTypeName().equals(typeName) &&
					(statName == null || trigger.getStatName().equals(statName)))
				while (trigger.getNumberOfTriggers(true) > 0)
					removeTrigger(source, trigger, trigger.getNumberOfTriggers(false) - 1);
		}
	}

	/**
	 * Rename the type name of all trigger lists with the specified type
	 * name.
	 */
	private void renameType(Object source, String typeName, String newName)
	{
		// Moves the whole status subtree to the new key; the nested event keys don't contain the
		// type name, so they stay valid.
		Object byStatHash = byTypeHash.remove(typeName);
		if (byStatHash != null)
			byTypeHash.put(newName, byStatHash);
		// The lists also carry their own type name, which the scans compare, so both views must
		// change. The database keys used by modify stay the same, so a rename alone marks nothing
		// as modified.
		for (int i = 0; i < typeTrigs.size(); i++)
		{
			TypeTrig trigger = (TypeTrig) typeTrigs.elementAt(i);
			if (trigger.getTypeName().equals(typeName))
				trigger.setTypeName(newName);
		}
	}

	/**
	 * Rename the status name of all trigger lists with the specified type
	 * and status names.
	 */
	private void renameStatus(Object source, String typeName, String statName,
							  String newName)
	{
		// Same two-step update as renameType, one level down; the status level used when saving is
		// unaffected.
		Hashtable byStatHash = (Hashtable) byTypeHash.get(typeName);
		if (byStatHash != null)
		{
			Object byEventHash = byStatHash.remove(statName);
			if (byEventHash != null)
				byStatHash.put(newName, byEventHash);
		}
		for (int i = 0; i < typeTrigs.size(); i++)
		{
			TypeTrig trigger = (TypeTrig) typeTrigs.elementAt(i);
			if (trigger.getTypeName().equals(typeName) &&
					trigger.getStatName().equals(statName))
				trigger.setStatName(newName);
		}
	}

	/**
	 * Return whether the type has any triggers.
	 */
	public boolean hasTriggers(String typeName)
	{
		return hasTrigger(typeName, null, null, -1);
	}

	/**
	 * Return whether the type has any triggers matching the given status,
	 * event and state; null or negative values match anything.
	 */
	public boolean hasTrigger(String typeName, String statName, String eventName,
							  int state)
	{
		// Scans the flat vector so that any field can be a wildcard; getNumberOfTriggers(true)
		// leaves out the AFTER separator, so a list that holds only the separator counts as empty.
		for (int i = 0; i < typeTrigs.size(); i++)
		{
			TypeTrig trigger = (TypeTrig) typeTrigs.elementAt(i);
			if (trigger.getTypeName().equals(typeName) &&
					(statName == null || trigger.getStatName().equals(statName)) &&
					(eventName == null || trigger.getEventName().equals(eventName)) &&
					(state < 0 || trigger.getTriggerState() == state) &&
					trigger.getNumberOfTriggers(true) > 0)
				return true;
		}
		return false;
	}

	/**
	 * Return the number of triggers for the specified trigger list.
	 */
	public int getNumberOfTriggers(String typeName, String statName, String eventName,
								   int state)
	{
		// The count includes the separator, so it matches the positions usable with
		// getTriggerName.
		errno = NO_ERROR;
		TypeTrig trigger = getTrigger(typeName, statName, eventName, state);
		if (trigger == null)
		{
			errno = TRIGGER_DOES_NOT_EXIST;
			return 0;
		}
		return trigger.getNumberOfTriggers(false);
	}

	/**
	 * Return the 'index'-trigger name for the specified trigger list.
	 * Returns null when parameters are invalid.
	 */
	public String getTriggerName(String typeName, String statName, String eventName,
								 int state, int index)
	{
		// index is a raw position that includes the separator and must lie within 0 to
		// getNumberOfTriggers - 1, or Vector.elementAt throws.
		errno = NO_ERROR;
		TypeTrig trigger = getTrigger(typeName, statName, eventName, state);
		if (trigger == null)
		{
			errno = TRIGGER_DOES_NOT_EXIST;
			return null;
		}
		return trigger.getTriggerName(index);
	}

	public int getTriggerSequenceNumber(String typeName, String statName,
										String eventName, int state, String triggerName)
	{
		// Returns 1 with TRIGGER_DOES_NOT_EXIST when no list matches, and 0 when the list exists
		// but has no entry named triggerName.
		errno = NO_ERROR;
		TypeTrig trigger = getTrigger(typeName, statName, eventName, state);
		if (trigger == null)
		{
			errno = TRIGGER_DOES_NOT_EXIST;
			return 1;
		}
		return trigger.getSequenceOrder(triggerName);
	}

	/**
	 * Return the list of triggers for the specified trigger list.
	 */
	public TriggerDef[] getTriggerList(String typeName, String status, String event,
									  int triggerState)
	{
		// An unknown list gives an empty array, never null; the array is new but holds the list's
		// own TriggerDef objects.
		errno = NO_ERROR;
		TypeTrig trigger = getTrigger(typeName, status, event, triggerState);
		if (trigger == null)
		{
			errno = TRIGGER_DOES_NOT_EXIST;
			return new TriggerDef[0];
		}
		return trigger.getTriggerList();
	}

	/* trigger list -------------------------------------------------------- */

	private class TypeTrig
	{
		private int action;
		/**
		 * Database keys of the list; -1 means not yet resolved, and updateKeys fills it in before
		 * saving.
		 */
		private int typeKey;
		private String typeName;
		private int statLevel;
		private String statName;
		private int eventKey;
		private String eventName;
		/**
		 * One of the STATE_* values; it decides separator handling, PreTrigger and the counting in
		 * getNumberOfTriggers.
		 */
		private int triggerState;
		/**
		 * Current entries in order, including the separator in AFTER lists.
		 */
		private Vector triggers;
		/**
		 * Baseline from loading or from the last postcommit; it shares TriggerDef objects with
		 * triggers so that isModified can compare the two vectors.
		 */
		private Vector origTriggers;
		// Separator added before and after triggers. When set to true,
		// no more separators will be added.
		private boolean separatorAdded;

		public TypeTrig(int typeKey, String typeName, int statLevel, String statName,
						int eventKey, String eventName, int trigState)
		{
			separatorAdded = false;
			triggerState = -2;
			action = action;
			this.typeKey = typeKey;
			this.typeName = typeName;
			this.statLevel = statLevel;
			this.statName = statName;
			this.eventKey = eventKey;
			this.eventName = eventName;
			this.triggerState = trigState;
			triggers = new Vector();
			origTriggers = new Vector();
		}

		public void addTrigger(String seqName, boolean origTrigger)
		{
			addTrigger(seqName, origTrigger, 0);
		}

		/**
		 * Keeps at most one separator per list: a separator name is ignored when one is already
		 * present. The first add to an AFTER list puts the separator ahead of the new entry, so
		 * adding "Notify" to a new AFTER list gives [separator, Notify].
		 */
		public void addTrigger(String seqName, boolean origTrigger, int sequenceOrder)
		{
			/* special hack to show that "delayed" has already been added */
			if (seqName.equals(SEPARATOR_DELAYED))
			{
				if (hasSeparator())
					return;
				separatorAdded = true;
			}
			/* insert the "delayed" separator into AFTER-state lists */
			if (!separatorAdded && triggerState == STATE_AFTER)
			{
				separatorAdded = true;
				// separatorAdded is already true, so the inner call appends only the separator. It
				// is marked original with order 1000000, so it never makes the list modified by
				// itself.
				addTrigger(SEPARATOR_DELAYED, true, 1000000);
			}

			// When origTrigger is true, both vectors receive the same object and the list stays
			// equal to its baseline.
			TriggerDef td = new TriggerDef(seqName, sequenceOrder);
			triggers.add(td);
			if (origTrigger)
				origTriggers.add(td);
		}

		/**
		 * The separator can't be removed, and the call then changes nothing; removing any other
		 * entry shifts the later positions down by one.
		 */
		public void removeTrigger(int index)
		{
			TriggerDef td = (TriggerDef) triggers.get(index);
			if (td.getName().equals(SEPARATOR_DELAYED))
				return;
			triggers.removeElementAt(index);
		}

		public void setTypeName(String typeName)
		{
			this.typeName = typeName;
		}

		public void setStatName(String statName)
		{
			this.statName = statName;
		}

		private boolean isPreTrigger()
		{
			return triggerState == STATE_BEFORE;
		}

		private boolean isUnfinishedState()
		{
			return triggerState == STATE_UNFINISHED;
		}

		/**
		 * Any state other than BEFORE or UNFINISHED is treated as holding one separator, which
		 * excludeDelayed subtracts: [separator, A, B] gives 2 instead of 3.
		 */
		public int getNumberOfTriggers(boolean excludeDelayed)
		{
			if (!isPreTrigger() && !isUnfinishedState())
			{
				if (excludeDelayed)
					return triggers.size() - 1;
				else
					return triggers.size();
			} else
				return triggers.size();
		}

		public String getTriggerName(int index)
		{
			return ((TriggerDef) triggers.elementAt(index)).getName();
		}

		public String getTypeName()
		{
			return typeName;
		}

		public String getStatName()
		{
			return statName;
		}

		public String getEventName()
		{
			return eventName;
		}

		public boolean getPreTrigger()
		{
			return isPreTrigger();
		}

		public int getTriggerState()
		{
			return triggerState;
		}

		public boolean isModified()
		{
			if (triggers == null)
				return false;
			// Vector.equals compares element by element in order, so an added or removed entry
			// makes the list differ from its baseline.
			return !triggers.equals(origTriggers);
		}

		/**
		 * Rewrites the whole list instead of applying differences: when a baseline exists it
		 * deletes every row for the four keys, then inserts each current entry. A failed statement
		 * sets EXECUTE_UPDATE_FAILED and stops at once.
		 */
		public boolean modify()
		{
			/* get keys, if we're a new trigger */
			updateKeys();

			/* remove old triggers */
			if (origTriggers.size() > 0)
			{
				String stmt = "DELETE FROM TypeTrig WHERE " +
						"TypeKey=" + SQLStringFilter.getString(typeKey) + " AND " +
						"StatusLevel=" + SQLStringFilter.getString(statLevel) + " AND " +
						"EventKey=" + SQLStringFilter.getString(eventKey) + " AND " +
						"State=" + SQLStringFilter.getString(triggerState);

				if (!adminCtl.executeUpdate(stmt, true))
				{
					errno = EXECUTE_UPDATE_FAILED;
					return false;
				}
			}

			/* insert new triggers */
			if (triggers.size() > 0)
			{
				for (int i = 0; i < triggers.size(); i++)
				{
					TriggerDef td = (TriggerDef) triggers.elementAt(i);
					String seqName = td.getName();
					int seqKey = adminCtl.getTriggerSequenceKey(seqName);
					int seqOrder = td.getSequenceOrder();
					/* Trigger separators are dumb objects and need not be
                     * saved.
                     */
					if (seqKey != -1 && seqOrder != 1000000)
					{
						// PreTrigger is derived from the state and is true only for STATE_BEFORE.
						String stmt = "INSERT INTO TypeTrig(TypeKey,StatusLevel,EventKey,PreTrigger,SeqKey,SeqOrder,State) VALUES(" +
								SQLStringFilter.getString(typeKey) + "," + SQLStringFilter.getString(statLevel) + "," +
								SQLStringFilter.getString(eventKey) + "," + SQLStringFilter.getString(isPreTrigger()) + "," +
								SQLStringFilter.getString(seqKey) + "," + SQLStringFilter.getString(seqOrder) + "," +
								SQLStringFilter.getString(triggerState) + ")";

						if (!adminCtl.executeUpdate(stmt))
						{
							errno = EXECUTE_UPDATE_FAILED;
							return false;
						}
					} else
						log("Found separator... skipping it");
				}
			}

			return true;
		}

		public void updateKeys()
		{
			// Resolves each key still at -1 from the current names, so a rename before the first
			// save is picked up; ROOT maps to key 0, as in the constructor.
			if (typeKey == -1)
				typeKey = typeName.equals(ROOT) ? 0 : adminCtl.getTypeKey(typeName);
			if (statLevel == -1)
				statLevel = adminCtl.getStatusLevel(typeName, statName);
			if (eventKey == -1)
				eventKey = adminCtl.getEventKey(eventName);
		}

		public void postcommit()
		{
			// Copies the vector, not the entries, so later adds and removes on triggers leave the
			// new baseline intact.
			origTriggers = new Vector(triggers);
		}

		public void rollback()
		{
			// Lists created after the baseline stay in the cache, either empty or holding only
			// their separator.
			triggers = new Vector(origTriggers);
		}

		private int getSequenceOrder(String triggerName)
		{
			// Returns the order of the first entry with the name, or 0 when there is none.
			for (int x = 0; x < triggers.size(); x++)
			{
				TriggerDef def = (TriggerDef) triggers.get(x);
				if (def != null && def.getName().equals(triggerName))
					return def.getSequenceOrder();
			}
			return 0;
		}

		private int getTriggerIndexByName(String name)
		{
			for (int x = 0; x < triggers.size(); x++)
			{
				TriggerDef td = (TriggerDef) triggers.get(x);
				if (td.getName().equals(name))
					return x;
			}
			return 0;
		}

		private boolean hasSeparator()
		{
			for (int x = 0; x < triggers.size(); x++)
			{
				TriggerDef td = (TriggerDef) triggers.get(x);
				if (td.getName().equals(SEPARATOR_DELAYED))
					return true;
			}
			return false;
		}

		public TriggerDef[] getTriggerList()
		{
			TriggerDef td[] = new TriggerDef[triggers.size()];
			for (int x = 0; x < triggers.size(); x++)
				td[x] = (TriggerDef) triggers.get(x);
			return td;
		}
	}

	/* combo-specific ------------------------------------------------------ */

	public boolean isModified()
	{
		errno = NO_ERROR;
		for (int i = 0; i < typeTrigs.size(); i++)
		{
			TypeTrig trigger = (TypeTrig) typeTrigs.elementAt(i);
			if (trigger.isModified())
				return true;
		}
		return false;
	}

	public boolean commit()
	{
		// Saves the modified lists in creation order and stops at the first failure, leaving errno
		// as modify set it. Baselines are not touched here, so isModified keeps reporting changes
		// until postcommit runs.
		errno = NO_ERROR;
		for (int i = 0; i < typeTrigs.size(); i++)
		{
			TypeTrig trigger = (TypeTrig) typeTrigs.elementAt(i);
			if (trigger.isModified() && !trigger.modify())
				return false;
		}
		return true;
	}

	public void postcommit()
	{
		// Makes every list's current entries its baseline after a successful commit.
		errno = NO_ERROR;
		for (int i = 0; i < typeTrigs.size(); i++)
		{
			TypeTrig trigger = (TypeTrig) typeTrigs.elementAt(i);
			trigger.postcommit();
		}
	}

	public void rollback()
	{
		// Discards every unsaved add and remove by restoring each baseline.
		errno = NO_ERROR;
		for (int i = 0; i < typeTrigs.size(); i++)
		{
			TypeTrig trigger = (TypeTrig) typeTrigs.elementAt(i);
			trigger.rollback();
		}
	}

	public void addTypeTriggerAdminListener(TypeTriggerAdminListener listener)
	{
		// This is the vector given to the constructor, so adds and removes here change the
		// caller's vector as well.
		listeners.add(listener);
	}

	public void removeTypeTriggerAdminListener(TypeTriggerAdminListener listener)
	{
		listeners.remove(listener);
	}

	private void fireTypeTriggerAdminEvent(TypeTriggerAdminEvent e)
	{
		for (int i = 0; i < listeners.size(); i++)
		{
			TypeTriggerAdminListener listener = (TypeTriggerAdminListener) listeners.elementAt(i);
			// Events of any type other than ADDED or REMOVED reach no listener method.
			switch (e.getType())
			{
				case TypeTriggerAdminEvent.TRIGGER_ADDED:
					listener.typeTriggerAdded(e);
					break;
				case TypeTriggerAdminEvent.TRIGGER_REMOVED:
					listener.typeTriggerRemoved(e);
					break;
			}
		}
	}

	public int getLastError()
	{
		// Only the most recent operation that resets errno is reflected.
		return errno;
	}

	/* debug --------------------------------------------------------------- */

	private void log(String s)
	{
		if (DMSConstants.debug)
			System.out.println("[TypeTiggerAdmin] " + s);
	}
}
