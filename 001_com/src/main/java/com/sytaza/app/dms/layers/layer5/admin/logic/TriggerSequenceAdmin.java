/*
 * Keeps an editable in-memory copy of trigger sequences and their ordered triggers. It loads them
 * once from the TrigSeqDef and TrigSeqPlugin tables in the constructor and writes edits back only
 * when commit is called. Public methods look sequences up by their current name; on failure they
 * store a code in errno and return false, -1, 0 or null, and getLastError reads that code. Each
 * TrigSeqDef keeps the name, description and trigger list it was loaded or last committed with, so
 * isModified compares against that state and rollback restores it. Callers run commit and then
 * postcommit when it succeeds, or rollback to discard edits; add, remove and rename events go to
 * the shared listener vector.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.DataObject;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TriggerAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TriggerAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TriggerSequenceAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TriggerSequenceAdminListener;
import com.sytaza.app.dms.layers.modules.SQLStringFilter;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.algorithms.StringArrayTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class TriggerSequenceAdmin
{
	public static final String ROOT = "";

	/**
	 * Codes stored in errno and read back through getLastError; most public methods reset errno to
	 * NO_ERROR before doing anything else.
	 */
	public static final int NO_ERROR = 0;
	public static final int SEQUENCE_EXISTS = 1;
	public static final int SEQUENCE_DOES_NOT_EXIST = 2;
	public static final int EXECUTE_UPDATE_FAILED = 3;
	public static final int INVALID_SEQUENCE_NAME = 6;

	private AdminController adminCtl;
	/**
	 * Indexes the same TrigSeqDef objects as sequences, keyed by their current name, so both
	 * collections must change together; a rename re-keys this table but leaves the vector position
	 * alone.
	 */
	private Hashtable<String, TrigSeqDef> sequenceHash;
	private Vector<TrigSeqDef> sequences;
	/**
	 * Loaded sequences removed since the last postcommit, kept so commit can delete their rows and
	 * rollback can put them back.
	 */
	private Vector deleted;
	/**
	 * The caller's own vector, so adding or removing listeners here changes the caller's
	 * collection too.
	 */
	private Vector listeners;

	private int errno;

	public TriggerSequenceAdmin( AdminController adminCtl, Vector listeners )
	{
		this.adminCtl = adminCtl;
		this.sequenceHash = new Hashtable<String,TrigSeqDef>();
		this.sequences = new Vector<TrigSeqDef>();
		this.deleted = new Vector();
		this.listeners = listeners;
		errno = NO_ERROR;

		// Columns are read by position in SELECT order, so changing the column list means changing
		// the reads below; ACTION_NONE makes a loaded sequence count as unmodified until edited.
		DataObject[] data = adminCtl.executeQuery("SELECT SeqKey,SeqName,SeqDescr" +
			" FROM TrigSeqDef" );
		for (int i=0; i<data.length; i++)
		{
			int col = 0;
			int seqKey = ((Integer)data[i].getCol( col++ )).intValue();
			String seqName = ( String )data[i].getCol( col++ );
			String seqDescr = ( String )data[i].getCol( col++ );
			TrigSeqDef sequence = new TrigSeqDef( TrigSeqDef.ACTION_NONE, seqKey, seqName, seqDescr );
			sequenceHash.put( seqName, sequence );
			sequences.add( sequence );
		}

		// Rows come ordered by sequence key, then TriggerOrder, so appending them rebuilds each
		// trigger list in stored order; the left outer joins can yield null names, and those rows
		// are skipped.
		data = adminCtl.executeQuery("SELECT TrigSeqDef.SeqName,PluginDef.PluginName,ServerTrigger" +
			" FROM TrigSeqPlugin " + DMSConstants.DB_LEFT_OUTER_JOIN + " TrigSeqDef ON TrigSeqDef.SeqKey=TrigSeqPlugin.SeqKey" +
			" " + DMSConstants.DB_LEFT_OUTER_JOIN + " PluginDef ON PluginDef.PluginKey=TrigSeqPlugin.PluginKey" +
			" ORDER BY TrigSeqPlugin.SeqKey,TriggerOrder" );
		for (int i=0; i<data.length; i++)
		{
			int col = 0;
			String seqName = ( String )data[i].getCol( col++ );
			String trigName = ( String )data[i].getCol( col++ );
			boolean serverTrig = SQLStringFilter.getBoolean( data[i].getCol( col++ ) );
			if (seqName != null && trigName != null)
			{
				TrigSeqDef sequence = sequenceHash.get( seqName );
				// Passing true also records each trigger in the baseline list, so a freshly loaded
				// sequence equals its baseline.
				sequence.addTrigger( new TrigSeqTrig( trigName, serverTrig ), true );
			}
		}

		// Keeps sequences in step with trigger edits: a removed trigger leaves every current list,
		// which makes those sequences modified, while a renamed trigger is renamed in current and
		// baseline lists alike.
		adminCtl.addTriggerAdminListener( new TriggerAdminListener()
		{
			public void triggerAdded( TriggerAdminEvent event )
			{
				// do nothing
			}

			public void triggerRemoved( TriggerAdminEvent event )
			{
				removeTriggers( event.getTrigName() );
			}

			public void triggerChanged( TriggerAdminEvent event )
			{
				renameTriggers( event.getTrigName(), event.getNewName() );
			}

			public void triggerSelected( TriggerAdminEvent event )
			{
				// propagate
				fireTriggerSequenceSelected( new TriggerSequenceAdminEvent( this, TriggerSequenceAdminEvent.TRIGGER_SEQUENCE_SELECTED, event.getTrigName() ) );
			}
		});
	}

	public boolean createTriggerSequence( Object source, String seqName )
	{
		// Public creation always starts with an empty description.
		return createTriggerSequence( source, seqName, "" );
	}

	private boolean createTriggerSequence( Object source, String seqName, String seqDescr )
	{
		errno = NO_ERROR;
		// check for duplicates
		if (sequenceHash.get( seqName ) != null)
		{
			errno = SEQUENCE_EXISTS;
			return false;
		}

		// Key -1 stands until create() draws a real key at commit time; nothing reaches the
		// database before then.
		TrigSeqDef sequence = new TrigSeqDef( TrigSeqDef.ACTION_CREATE, -1, seqName, seqDescr );
		sequenceHash.put( seqName, sequence );
		sequences.add( sequence );

		fireTriggerSequenceAddedEvent( new TriggerSequenceAdminEvent( source, TriggerSequenceAdminEvent.TRIGGER_SEQUENCE_ADDED, seqName ) );
		return true;
	}

	public boolean deleteTriggerSequence( Object source, String seqName )
	{
		errno = NO_ERROR;
		TrigSeqDef sequence = sequenceHash.get( seqName );

		// check for non-existence
		if (sequence == null)
		{
			errno = SEQUENCE_DOES_NOT_EXIST;
			return false;
		}

		// A sequence created in this session has no row, so it is only dropped from memory; a
		// loaded one is marked ACTION_DELETE and kept in deleted. Example: create "A" and then
		// delete "A" before commit, and no SQL runs for it.
		sequenceHash.remove( seqName );
		sequences.remove( sequence );
		if (!sequence.isCreated())
		{
			sequence.setDeleted( true );
			deleted.add( sequence );
		}

		fireTriggerSequenceRemovedEvent( new TriggerSequenceAdminEvent( source, TriggerSequenceAdminEvent.TRIGGER_SEQUENCE_REMOVED, seqName ) );
		return true;
	}

	public int getNumberOfTriggerSequences()
	{
		return sequences.size();
	}

	public String getTriggerSequenceName( int index )
	{
		// Indexes follow load and creation order, not name order; Vector.elementAt throws for an
		// out-of-range index.
		TrigSeqDef sequence = sequences.elementAt( index );
		return sequence.getSeqName();
	}

	public int getIndexOf( String seqName )
	{
		errno = NO_ERROR;
		TrigSeqDef sequence = sequenceHash.get( seqName );

		// check for non-existence
		if (sequence == null)
		{
			errno = SEQUENCE_DOES_NOT_EXIST;
			return -1;
		}

		return sequences.indexOf( sequence );
	}

	public int getTriggerSequenceKey( String seqName )
	{
		// check for existence
		errno = NO_ERROR;
		TrigSeqDef sequence = sequenceHash.get( seqName );
		if (sequence == null)
		{
			errno = SEQUENCE_DOES_NOT_EXIST;
			return -1;
		}

		// Returns -1 for a sequence created here but not yet committed, because its key is
		// assigned in create().
		return sequence.getSeqKey();
	}

	public boolean renameTriggerSequence( Object source, String seqName, String newName )
	{
		// An unchanged name returns true before the existence check and fires no event.
		errno = NO_ERROR;
		// check if valid name
		if (newName.equals( seqName ))
			return true;
		if (newName.trim().equals(""))
		{
			errno = INVALID_SEQUENCE_NAME;
			return false;
		}

		TrigSeqDef sequence = sequenceHash.get( seqName );

		// check for non-existence
		if (sequence == null)
		{
			errno = SEQUENCE_DOES_NOT_EXIST;
			return false;
		}

		// check for duplicates
		if (sequenceHash.get( newName ) != null)
		{
			errno = SEQUENCE_EXISTS;
			return false;
		}

		// rename sequence
		sequence.setSeqName( newName );
		sequenceHash.remove( seqName );
		sequenceHash.put( newName, sequence );

		fireTriggerSequenceChangedEvent( new TriggerSequenceAdminEvent( source, TriggerSequenceAdminEvent.TRIGGER_SEQUENCE_CHANGED, seqName, newName ) );
		return true;
	}

	public boolean setDescr( Object source, String seqName, String seqDescr )
	{
		// check for non-existence
		errno = NO_ERROR;
		TrigSeqDef sequence = sequenceHash.get( seqName );
		if (sequence == null)
		{
			errno = SEQUENCE_DOES_NOT_EXIST;
			return false;
		}

		// No event is fired for description changes; isModified still notices them.
		sequence.setSeqDescr( seqDescr );
		return true;
	}

	public String getDescr( String seqName )
	{
		// check for non-existence
		errno = NO_ERROR;
		TrigSeqDef sequence = sequenceHash.get( seqName );
		if (sequence == null)
		{
			errno = SEQUENCE_DOES_NOT_EXIST;
			return null;
		}

		return sequence.getSeqDescr();
	}

	public boolean addTrigger( String seqName, String trigName )
	{
		// check for non-existence
		errno = NO_ERROR;
		TrigSeqDef sequence = sequenceHash.get( seqName );
		if (sequence == null)
		{
			errno = SEQUENCE_DOES_NOT_EXIST;
			return false;
		}

		// New triggers start as non-server triggers and stay out of the baseline, so the sequence
		// counts as modified; the same trigger can be added more than once.
		sequence.addTrigger( new TrigSeqTrig( trigName, false ), false );
		return true;
	}

	public boolean removeTrigger( String seqName, int index )
	{
		// check for non-existence
		errno = NO_ERROR;
		TrigSeqDef sequence = sequenceHash.get( seqName );
		if (sequence == null)
		{
			errno = SEQUENCE_DOES_NOT_EXIST;
			return false;
		}

		// Removes by position; a bad index throws from Vector.removeElementAt.
		sequence.removeTrigger( index );
		return true;
	}

	public void removeTriggers( String trigName )
	{
		TrigSeqDef sequence;
		for (int i=0; i<sequences.size(); i++)
		{
			sequence = sequences.elementAt( i );
			sequence.removeTriggers( trigName );
		}
	}

	public void renameTriggers( String trigName, String newName )
	{
		TrigSeqDef sequence;
		for (int i=0; i<sequences.size(); i++)
		{
			sequence = sequences.elementAt( i );
			sequence.renameTriggers( trigName, newName );
		}
	}

	public int getNumberOfTriggers( String seqName )
	{
		// check for non-existence
		errno = NO_ERROR;
		TrigSeqDef sequence = sequenceHash.get( seqName );
		if (sequence == null)
		{
			errno = SEQUENCE_DOES_NOT_EXIST;
			// Zero is also what an empty sequence returns; only getLastError tells the two cases
			// apart.
			return 0;
		}

		return sequence.getNumberOfTriggers();
	}

	public String getTriggerName( String seqName, int index )
	{
		// check for non-existence
		errno = NO_ERROR;
		TrigSeqDef sequence = sequenceHash.get( seqName );
		if (sequence == null)
		{
			errno = SEQUENCE_DOES_NOT_EXIST;
			return null;
		}

		return sequence.getTriggerName( index );
	}

	public boolean isServerTrigger( String seqName, int index )
	{
		// check for non-existence
		errno = NO_ERROR;
		TrigSeqDef sequence = sequenceHash.get( seqName );
		if (sequence == null)
		{
			errno = SEQUENCE_DOES_NOT_EXIST;
			return false;
		}

		return sequence.isServerTrigger( index );
	}

	public boolean setServerTrigger( String seqName, int index, boolean serverTrigger )
	{
		// check for non-existence
		errno = NO_ERROR;
		TrigSeqDef sequence = sequenceHash.get( seqName );
		if (sequence == null)
		{
			errno = SEQUENCE_DOES_NOT_EXIST;
			return false;
		}

		sequence.setServerTrigger( index, serverTrigger );
		return true;
	}
	
	/**
	 * Names come in the order of sequences, one per sequence holding the trigger at least once.
	 */
	public String[] getTriggersSequences(String triggerName)
	{
		Vector<String> v = new Vector<String>();
		for(int x = 0; x < sequences.size(); x++)
		{
			TrigSeqDef tsd = sequences.get(x);
			if(tsd.containsTrigger(triggerName))
				v.add(tsd.getSeqName());
		}
		return StringArrayTools.VectorToStringArray(v);
	}

	public boolean triggerSequenceExists(String name)
	{
		return sequenceHash.containsKey(name);
	}

	public RavaRavaDataData dumpTriggerSequence()
	{
		// build a flat tree of the sequences, sorted by name
		RavaRavaDataData ret = new RavaRavaDataData("TriggerSequences");

		// Sorts a copy, so the order of sequences, and thus the indexes used elsewhere, stays
		// unchanged.
		ArrayList<TrigSeqDef> al = new ArrayList<TrigSeqDef>(sequences);
		Collections.sort(al, new SequenceComparator());

		for(int x = 0; x < al.size(); x++)
		{
			TrigSeqDef vd = al.get(x);
			RavaRavaDataData vol = new RavaRavaDataData(vd.seqName);

			RavaStringData seqName = new RavaStringData("TriggerSequenceName", vd.seqName);
			vol.add(seqName);

			RavaStringData seqDescript = new RavaStringData("SequnceDescription", vd.seqDescr);
			vol.add(seqDescript);

			// The Triggers child is added only when the list is non-empty; each trigger uses its
			// name as both key and value, and the server flag is left out of the dump.
			if(vd.triggers != null && vd.triggers.size() > 0)
			{
				RavaRavaDataData trigs = new RavaRavaDataData("Triggers");
				Enumeration<TrigSeqTrig> enume = vd.triggers.elements();
				while(enume.hasMoreElements())
				{
					TrigSeqTrig s = enume.nextElement();
					RavaStringData sd = new RavaStringData(s.trigName, s.trigName);
					trigs.add(sd);
				}
				vol.add(trigs);
			}
			ret.add(vol);
		}

		return ret;
	}

	// trigger sequence definition
	private class TrigSeqDef
	{
		/**
		 * The action records pending database work: NONE for loaded or committed, CREATE for new,
		 * DELETE for removed; the orig fields hold the baseline that isModified and rollback
		 * compare against.
		 */
		public static final int ACTION_NONE = 0;
		public static final int ACTION_CREATE = 1;
		public static final int ACTION_DELETE = 2;

		private int action;
		private int seqKey;
		private String seqName;
		private String seqDescr;
		private Vector triggers;

		private String origName;
		private String origDescr;
		private Vector origTriggers;

		public TrigSeqDef( int action, int seqKey, String seqName, String seqDescr )
		{
			this.action = action;
			this.seqKey = seqKey;
			this.seqName = seqName;
			this.seqDescr = seqDescr;
			// A new sequence starts with empty current and baseline lists; loaded triggers fill
			// both through addTrigger.
			this.triggers = new Vector();

			origName = seqName;
			origDescr = seqDescr;
			origTriggers = new Vector();
		}

		public int getSeqKey()
		{
			return seqKey;
		}

		public String getSeqName()
		{
			return seqName;
		}

		public String getSeqDescr()
		{
			return seqDescr;
		}

		public int getNumberOfTriggers()
		{
			return triggers.size();
		}

		public String getTriggerName( int index )
		{
			return ((TrigSeqTrig)triggers.elementAt( index )).getTrigName();
		}

		public boolean isServerTrigger( int index )
		{
			return ((TrigSeqTrig)triggers.elementAt( index )).isServerTrigger();
		}

		public void setSeqName( String seqName )
		{
			this.seqName = seqName;
		}

		public void setSeqDescr( String seqDescr )
		{
			this.seqDescr = seqDescr;
		}

		public void setServerTrigger( int index, boolean serverTrigger )
		{
			((TrigSeqTrig)triggers.elementAt( index )).setServerTrigger( serverTrigger );
		}

		/**
		 * The baseline gets a copy, so a later setServerTrigger on the current trigger does not
		 * alter the baseline entry.
		 */
		public void addTrigger( TrigSeqTrig trigger, boolean origTrigger )
		{
			triggers.add( trigger );
			if (origTrigger)
				origTriggers.add( new TrigSeqTrig( trigger ) );
		}

		public void removeTrigger( int index )
		{
			triggers.removeElementAt( index );
		}

		/**
		 * Stepping i back after a removal re-checks the element that shifted into slot i. Example:
		 * [X, X, Y] with X gives [Y]; without it the second X would survive.
		 */
		public void removeTriggers( String trigName )
		{
			TrigSeqTrig trigger;
			for (int i=0; i<triggers.size(); i++)
			{
				trigger = (TrigSeqTrig)triggers.elementAt( i );
				if (trigger.getTrigName().equals( trigName ))
				{
					triggers.removeElementAt( i );
					i--;
				}
			}
		}

		/**
		 * Renaming in both lists means a rename made on the trigger side alone does not mark the
		 * sequence as modified.
		 */
		public void renameTriggers( String trigName, String newName )
		{
			TrigSeqTrig trigger;
			for (int i=0; i<triggers.size(); i++)
			{
				trigger = (TrigSeqTrig)triggers.elementAt( i );
				if (trigger.getTrigName().equals( trigName ))
				{
					trigger.setTrigName( newName );
				}
			}
			for (int i=0; i<origTriggers.size(); i++)
			{
				trigger = (TrigSeqTrig)origTriggers.elementAt( i );
				if (trigger.getTrigName().equals( trigName ))
				{
					trigger.setTrigName( newName );
				}
			}
		}

		/**
		 * Vector.equals compares element by element with TrigSeqTrig.equals, so lists match only
		 * with the same names and flags in the same order. If any baseline field is null, for
		 * example a description loaded as null, this returns false.
		 */
		public boolean isModified()
		{
			if (origName == null || origDescr == null || origTriggers == null)
				return false;
			else
				return action != ACTION_NONE || !origName.equals( seqName ) ||
					!origDescr.equals( seqDescr ) || !origTriggers.equals( triggers );
		}

		public boolean isCreated()
		{
			return action == ACTION_CREATE;
		}

		public boolean isDeleted()
		{
			return action == ACTION_DELETE;
		}

		public void setDeleted( boolean deleted )
		{
			action = (deleted) ? ACTION_DELETE : ACTION_NONE;
		}

		/**
		 * Inserts the definition row and then one row per trigger; on failure errno is set to
		 * EXECUTE_UPDATE_FAILED, and rows already written are not undone here.
		 */
		public boolean create()
		{
			seqKey = adminCtl.getNextSequenceValue( 15 );
			String stmt = "INSERT INTO TrigSeqDef(SeqKey,SeqName,SeqDescr)" +
				" VALUES(" + SQLStringFilter.getString( seqKey ) +
				"," + SQLStringFilter.getString( seqName ) +
				"," + SQLStringFilter.getString( seqDescr ) + ")";
			if (!adminCtl.executeUpdate( stmt ))
			{
				errno = EXECUTE_UPDATE_FAILED;
				return false;
			}

			if (triggers.size() > 0 && !createTriggers())
				return false;

			return true;
		}

		/**
		 * Deletes the definition row, then the stored trigger rows; origTriggers decides whether
		 * there are any, since it mirrors what is stored.
		 */
		public boolean delete()
		{
			String stmt = "DELETE FROM TrigSeqDef WHERE SeqKey=" + SQLStringFilter.getString( seqKey );
			if (!adminCtl.executeUpdate( stmt ))
			{
				errno = EXECUTE_UPDATE_FAILED;
				return false;
			}

			if (origTriggers.size() > 0 && !deleteTriggers())
				return false;

			return true;
		}

		/**
		 * The name and description are always rewritten; trigger rows are replaced wholesale,
		 * delete then reinsert, only when the list differs from the baseline.
		 */
		public boolean modify()
		{
			String stmt = "UPDATE TrigSeqDef SET SeqName=" + SQLStringFilter.getString( seqName ) +
				",SeqDescr=" + SQLStringFilter.getString( seqDescr ) + " WHERE SeqKey=" + SQLStringFilter.getString( seqKey );
			if (!adminCtl.executeUpdate( stmt ))
			{
				errno = EXECUTE_UPDATE_FAILED;
				return false;
			}

			if (!triggers.equals( origTriggers ))
			{
				if (origTriggers.size() > 0 && !deleteTriggers())
					return false;
				if (triggers.size() > 0 && !createTriggers())
					return false;
			}

			return true;
		}

		private boolean createTriggers()
		{
			TrigSeqTrig trigger;
			String trigName;
			boolean serverTrigger;
			int trigKey;
			int triggerOrder;
			String stmt;

			// TriggerOrder is the 1-based list position, and each trigger key is looked up by name
			// at commit time. Example: [A, B] writes A with order 1 and B with order 2.
			for (int i=0; i<triggers.size(); i++)
			{
				trigger = (TrigSeqTrig)triggers.elementAt( i );
				trigName = trigger.getTrigName();
				trigKey = adminCtl.getTriggerKey( trigName );
				serverTrigger = trigger.isServerTrigger();
				triggerOrder = i + 1;

				stmt = "INSERT INTO TrigSeqPlugin(SeqKey,PluginKey,ServerTrigger,TriggerOrder)" +
					" VALUES(" + SQLStringFilter.getString( seqKey ) +
					"," + SQLStringFilter.getString( trigKey ) +
					"," + SQLStringFilter.getString( serverTrigger ) +
					"," + SQLStringFilter.getString( triggerOrder ) + ")";
				if (!adminCtl.executeUpdate( stmt ))
				{
					errno = EXECUTE_UPDATE_FAILED;
					return false;
				}
			}

			return true;
		}

		private boolean deleteTriggers()
		{
			String stmt = "DELETE FROM TrigSeqPlugin WHERE SeqKey=" + SQLStringFilter.getString( seqKey );
			if (!adminCtl.executeUpdate( stmt ))
			{
				errno = EXECUTE_UPDATE_FAILED;
				return false;
			}

			return true;
		}

		/**
		 * Makes the current state the new baseline and clears the pending action; the vector is
		 * new but holds the same trigger objects.
		 */
		public void postcommit()
		{
			origName = seqName;
			origDescr = seqDescr;
			origTriggers = new Vector( triggers );
			action = ACTION_NONE;
		}

		/**
		 * Restores the baseline and clears the action; the caller must re-key sequenceHash, since
		 * the name may have changed back.
		 */
		public void rollback()
		{
			seqName = origName;
			seqDescr = origDescr;
			triggers = new Vector( origTriggers );
			action = ACTION_NONE;
		}
		
		public boolean containsTrigger(String name)
		{
			// Matches trigger names exactly, case included.
			if(triggers == null || triggers.size() <= 0)
				return false;
			else
			{
				for(int x = 0; x < triggers.size(); x++)
				{
					TrigSeqTrig tst = (TrigSeqTrig)triggers.get(x);
					if(tst.getTrigName().equals(name))
						return true;
				}
				return false;
			}
		}
	}

	// trigger for a trigger sequence
	private class TrigSeqTrig
	{
		/**
		 * One entry of a sequence's ordered trigger list: a trigger name plus a flag saying
		 * whether it is a server trigger.
		 */
		private String trigName;
		private boolean serverTrigger;

		public TrigSeqTrig( String trigName, boolean serverTrigger )
		{
			this.trigName = trigName;
			this.serverTrigger = serverTrigger;
		}

		/**
		 * Copy constructor used to build baseline entries that do not share state with the current
		 * list.
		 */
		public TrigSeqTrig( TrigSeqTrig trigger )
		{
			trigName = trigger.trigName;
			serverTrigger = trigger.serverTrigger;
		}

		public String getTrigName()
		{
			return trigName;
		}

		public boolean isServerTrigger()
		{
			return serverTrigger;
		}

		public void setTrigName( String trigName )
		{
			this.trigName = trigName;
		}

		public void setServerTrigger( boolean serverTrigger )
		{
			this.serverTrigger = serverTrigger;
		}

		/**
		 * Equality on name and server flag is what lets Vector.equals detect changes in isModified
		 * and modify.
		 */
		public boolean equals( Object object )
		{
			return object.getClass() == getClass() && ((TrigSeqTrig)object).trigName.equals( trigName ) &&
				((TrigSeqTrig)object).serverTrigger == serverTrigger;
		}
	}

	public boolean isModified()
	{
		// Any pending deletion counts as a change even if no remaining sequence is modified.
		errno = NO_ERROR;
		// check for deleted sequences
		if (deleted.size() > 0)
			return true;

		// check if any sequence is modified
		TrigSeqDef sequence;
		for (int i=0; i<sequences.size(); i++)
		{
			sequence = sequences.elementAt( i );
			if (sequence.isModified())
				return true;
		}

		return false;
	}

	/**
	 * Runs deletions first, then inserts and updates, and stops at the first failing statement.
	 * Statements already run are not undone here, and the baseline is not updated: the caller must
	 * follow a success with postcommit.
	 */
	public boolean commit()
	{
		errno = NO_ERROR;
		// delete sequences
		TrigSeqDef sequence;
		for (int i=0; i<deleted.size(); i++)
		{
			sequence = (TrigSeqDef)deleted.elementAt( i );
			if (sequence.isDeleted() && !sequence.delete())
				return false;
		}

		// create and modify sequences
		for (int i=0; i<sequences.size(); i++)
		{
			sequence = sequences.elementAt( i );
			// New sequences are inserted rather than compared, because their action alone would
			// already make them count as modified.
			if (sequence.isCreated())
			{
				if (!sequence.create())
					return false;
			}
			else if (sequence.isModified() && !sequence.modify())
				return false;
		}

		return true;
	}

	public void postcommit()
	{
		errno = NO_ERROR;
		// Only sequences still in the list get a new baseline; deleted ones are then forgotten.
		for (int i=0; i<sequences.size(); i++)
		{
			TrigSeqDef sequence = sequences.elementAt( i );
			sequence.postcommit();
		}
		deleted.removeAllElements();
	}

	/**
	 * The name table is emptied of each old key first and refilled in a second pass, because
	 * restored names can collide with current keys. Example: rename A to C, then B to A; restoring
	 * C's object to A in one pass would be overwritten by B's entry.
	 */
	public void rollback()
	{
		errno = NO_ERROR;
		for (int i=0; i<sequences.size(); i++)
		{
			TrigSeqDef sequence = sequences.elementAt( i );
			if (sequence.isCreated())
			{
				sequenceHash.remove( sequence.getSeqName() );
				sequences.remove( sequence );
				// Stepping i back re-checks the sequence that shifted into the removed slot.
				i--;
			}
			else
			{
				sequenceHash.remove( sequence.getSeqName() );
				sequence.rollback();
			}
		}
		for (int i=0; i<sequences.size(); i++)
		{
			TrigSeqDef sequence = sequences.elementAt( i );
			sequenceHash.put( sequence.getSeqName(), sequence );
		}

		// Deleted sequences are restored with their baseline and ACTION_NONE, and appended at the
		// end, so their indexes may differ from before.
		while (deleted.size() > 0)
		{
			TrigSeqDef sequence = (TrigSeqDef)deleted.elementAt( 0 );
			sequence.rollback();
			sequence.setDeleted( false );
			sequenceHash.put( sequence.getSeqName(), sequence );
			sequences.add( sequence );
			deleted.remove( sequence );
		}
	}

	public void addTriggerSequenceAdminListener( TriggerSequenceAdminListener listener )
	{
		listeners.add( listener );
	}

	public void removeTriggerSequenceAdminListener( TriggerSequenceAdminListener listener )
	{
		listeners.remove( listener );
	}

	private void fireTriggerSequenceAddedEvent( TriggerSequenceAdminEvent event )
	{
		// Listeners are called synchronously, in the order they were added.
		for (int i=0; i<listeners.size(); i++)
		{
			TriggerSequenceAdminListener listener = (TriggerSequenceAdminListener)listeners.elementAt( i );
			listener.triggerSequenceAdded( event );
		}
	}

	private void fireTriggerSequenceRemovedEvent( TriggerSequenceAdminEvent event )
	{
		for (int i=0; i<listeners.size(); i++)
		{
			TriggerSequenceAdminListener listener = (TriggerSequenceAdminListener)listeners.elementAt( i );
			listener.triggerSequenceRemoved( event );
		}
	}

	private void fireTriggerSequenceChangedEvent( TriggerSequenceAdminEvent event )
	{
		for (int i=0; i<listeners.size(); i++)
		{
			TriggerSequenceAdminListener listener = (TriggerSequenceAdminListener)listeners.elementAt( i );
			listener.triggerSequenceChanged( event );
		}
	}

	private void fireTriggerSequenceSelected( TriggerSequenceAdminEvent event )
	{
		for (int i=0; i<listeners.size(); i++)
		{
			TriggerSequenceAdminListener listener = (TriggerSequenceAdminListener)listeners.elementAt( i );
			listener.triggerSequenceSelected( event );
		}
	}

	public int getLastError()
	{
		return errno;
	}
	
	private class SequenceComparator implements Comparator<TrigSeqDef>
	{
		/**
		 * Orders by current sequence name using String.compareTo, so the order is case-sensitive.
		 */
		public int compare(TrigSeqDef t1, TrigSeqDef t2){
			if(t1 == null && t2 == null) return 0;
			else if(t1 == null) return -1;
			else if(t2 == null) return -2;
			else return t1.seqName.compareTo(t2.seqName);
		}
	}
}
