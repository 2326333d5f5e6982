/*
 * Keeps an editable in-memory copy of each client's command definitions, loaded from the
 * ClntCmdDef table, and writes pending changes back to the database on request. The constructor
 * reads every row, and each live definition is reachable three ways: through the per-client index
 * keyed by description, through the per-client vector that fixes list positions, and through the
 * global clientCommands vector; deleted ones move to the deleted table and the deletedDatas
 * vector. Edits only change memory; commit issues DELETE, then INSERT or UPDATE statements, after
 * which postcommit must be called to make the current values the new baseline, while rollback
 * reverts to that baseline. Each public call resets errno, and getLastError explains a false, -1
 * or null result. Listeners hear about added, removed and renamed commands, and a client-admin
 * listener keeps the maps in step when a client is removed or renamed.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.DataObject;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.ClientAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.ClientAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.ClientCommandAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.ClientCommandAdminListener;
import com.sytaza.app.dms.layers.modules.SQLStringFilter;
import com.sytaza.util.RavaBooleanData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

public class ClientCommandAdmin {
	/**
	 * Client name given to rows with client key 0; renameClient refuses to rename it and
	 * ClntCmdDef.create maps it back to key 0.
	 */
	public static final String ROOT = "";

	/**
	 * Error codes stored in errno and read through getLastError after a call returns false, -1 or
	 * null.
	 */
	public static final int NO_ERROR = 0;
	public static final int COMMAND_EXISTS = 1;
	public static final int COMMAND_DOES_NOT_EXIST = 2;
	public static final int EXECUTE_UPDATE_FAILED = 3;
	public static final int GET_NEXT_KEY_FAILED = 4;
	public static final int INVALID_ACTION_CODE = 5;
	public static final int INVALID_COMMAND_NAME = 6;

	// variables
	private AdminController admin;
	/**
	 * Maps client name to a Hashtable from command description to its ClntCmdDef; the main lookup
	 * used by every getter and setter.
	 */
	private Hashtable index;
	/**
	 * Maps client name to a Vector of its ClntCmdDef objects in insertion order; getDescr and
	 * getIndexOf positions refer to this order.
	 */
	private Hashtable clientClientCommands;
	/**
	 * Every live definition of every client; isModified, commit, postcommit and rollback walk this
	 * vector.
	 */
	private Vector clientCommands;
	/**
	 * Maps client name to a Hashtable from description to a deleted ClntCmdDef, so createCommand
	 * can bring back a command deleted under the same description.
	 */
	private Hashtable deleted;
	/**
	 * Deleted definitions that still exist in the database and get a DELETE statement on commit.
	 */
	private Vector deletedDatas;
	/**
	 * The vector is supplied by the caller and used as is, so listeners added here are stored in
	 * that same vector.
	 */
	private Vector listeners;
	private int errno;

	/**
	 * Loads all command rows, builds the three lookup structures and subscribes to client changes;
	 * every loaded definition starts as ACTION_NONE with its baseline equal to its current values.
	 */
	public ClientCommandAdmin(AdminController admin, Vector listeners) {
		// set variables
		this.admin = admin;
		index = new Hashtable();
		clientClientCommands = new Hashtable();
		clientCommands = new Vector();
		deleted = new Hashtable();
		deletedDatas = new Vector();
		this.listeners = listeners;
		errno = NO_ERROR;

		// read client commands
		DataObject[] data = admin.executeQuery("SELECT ClntCmdDef.ClntKey,CmdKey,CmdDescr,CmdType,Command,Args,Multi,Prefix FROM ClntCmdDef "+DMSConstants.DB_LEFT_OUTER_JOIN+" ClntDef ON ClntDef.ClntKey=ClntCmdDef.ClntKey");
		for (int i = 0; i < data.length; i++) {
			// Columns are read in the order of the SELECT list, with dataNo advanced after each
			// read, so the query and this block must change together.
			int dataNo = 0;
			int clntKey = ((Integer)data[i].getCol(dataNo++)).intValue();
			String clntName = admin.getClientName(clntKey);
			int cmdKey = ((Integer)data[i].getCol(dataNo++)).intValue();
			String cmdDescr = (String)data[i].getCol(dataNo++);
			String cmdType = (String)data[i].getCol(dataNo++);
			String cmdCommand = (String)data[i].getCol(dataNo++);
			String cmdArgs = (String)data[i].getCol(dataNo++);
			// Multi is converted to a boolean by SQLStringFilter instead of a cast, so whatever
			// type the database returns for it is accepted.
			boolean cmdMulti = SQLStringFilter.getBoolean(data[i].getCol(dataNo++));
			String cmdPrefix = (String)data[i].getCol(dataNo++);

			// client key 0 is the root client
			if (clntKey == 0) {
				clntName = ClientCommandAdmin.ROOT;
			}

			// Rows whose client name cannot be resolved are skipped; key 0 never is, because it
			// was given ROOT above.
			if (clntName != null) {
				// Null text columns become empty strings so that isModified, which returns false
				// when any field is null, and its equals comparisons work on loaded rows; the
				// description is left as read.
				if (cmdType == null) {
					cmdType = "";
				}
				if (cmdCommand == null) {
					cmdCommand = "";
				}
				if (cmdArgs == null) {
					cmdArgs = "";
				}
				if (cmdPrefix == null) {
					cmdPrefix = "";
				}

				// create new definition and add to index
				ClntCmdDef clientCommand = new ClntCmdDef(ClientCommandAdmin.ClntCmdDef.ACTION_NONE,clntKey,clntName,cmdKey,cmdDescr,cmdType,cmdCommand,cmdArgs,cmdMulti,cmdPrefix);
				// This local index shadows the field; this.index is the outer map from client name
				// to description table. Two rows with the same description for one client leave
				// only the later one in this table, although both go into the vectors.
				Hashtable index = (Hashtable)this.index.get(clntName);
				if (index == null) {
					index = new Hashtable();
					this.index.put(clntName,index);
				}
				index.put(cmdDescr,clientCommand);

				// add to client commands
				clientCommands.add(clientCommand);

				// add to client
				Vector clientClientCommands = (Vector)this.clientClientCommands.get(clntName);
				if (clientClientCommands == null) {
					clientClientCommands = new Vector();
					this.clientClientCommands.put(clntName,clientClientCommands);
				}
				clientClientCommands.add(clientCommand);
			}
		}

		// create listener to note when a client is deleted or renamed
		admin.addClientAdminListener(new ClientAdminListener() {
			public void clientAdded(ClientAdminEvent event) {
			}
			public void clientRemoved(ClientAdminEvent event) {
				removeCommands(event.getSource(),event.getClientName());
			}
			public void clientChanged(ClientAdminEvent event) {
				renameClient(event.getSource(),event.getClientName(),event.getNewName());
			}
		});
	}

	/**
	 * Adds an empty command named cmdDescr to clntName, or brings back one deleted since the last
	 * commit; returns false with COMMAND_EXISTS if the description is already live for that
	 * client.
	 */
	public boolean createCommand(Object source, String clntName, String cmdDescr) {
		errno = NO_ERROR;

		// if command exists, raise error
		Hashtable index = (Hashtable)this.index.get(clntName);
		// Any client name is accepted; an unknown one gets an empty description table.
		if (index == null) {
			index = new Hashtable();
			this.index.put(clntName,index);
		}
		ClntCmdDef clientCommand = (ClntCmdDef)index.get(cmdDescr);
		if (clientCommand != null) {
			errno = COMMAND_EXISTS;
			return false;
		}

		// if command was previously deleted, then restore it
		Hashtable deleted = (Hashtable)this.deleted.get(clntName);
		if (deleted != null) {
			ClntCmdDef deletedData = (ClntCmdDef)deleted.get(cmdDescr);
			if (deletedData != null) {
				clientCommand = deletedData;
				clientCommand.restoreOriginal();
				deleted.remove(cmdDescr);
				deletedDatas.remove(clientCommand);
			}
		}

		// if deleted command not found, then create new
		if (clientCommand == null) {
			// New commands carry -1 for both keys; ClntCmdDef.create assigns the real ones during
			// commit. ACTION_CREATE keeps deleteCommand and rollback from queuing a DELETE for a
			// row that does not exist yet.
			clientCommand = new ClntCmdDef(ClientCommandAdmin.ClntCmdDef.ACTION_CREATE,-1,clntName,-1,cmdDescr,"","","",false,"");
		}

		// add to index
		index.put(cmdDescr,clientCommand);

		// add to client commands
		clientCommands.add(clientCommand);

		// add to client
		Vector clientClientCommands = (Vector)this.clientClientCommands.get(clntName);
		if (clientClientCommands == null) {
			clientClientCommands = new Vector();
			this.clientClientCommands.put(clntName,clientClientCommands);
		}
		clientClientCommands.add(clientCommand);

		// Listeners are told after all three structures are updated, so they can query the new
		// command at once.
		fireClientCommandAdminEvent(new ClientCommandAdminEvent(source,ClientCommandAdminEvent.COMMAND_ADDED,clntName,cmdDescr));

		return true;
	}

	/**
	 * Renames one command of a client; returns true with no change and no event when the name is
	 * unchanged.
	 */
	public boolean setDescr(Object source, String clntName, String cmdDescr, String newName) {
		errno = NO_ERROR;

		if (newName.equals(cmdDescr)) {
			return true;
		}

		// Blank or whitespace-only names are rejected; a null newName throws at the equals call
		// above.
		if (newName.trim().equals("")) {
			errno = INVALID_COMMAND_NAME;
			return false;
		}

		// generate error if command doesn't exist
		Hashtable index = (Hashtable)this.index.get(clntName);
		if (index == null) {
			index = new Hashtable();
			this.index.put(clntName,index);
		}
		ClntCmdDef clientCommand = (ClntCmdDef)index.get(cmdDescr);
		if (clientCommand == null) {
			errno = COMMAND_DOES_NOT_EXIST;
			return false;
		}

		// make sure the new description is not already used
		if (index.get(newName) != null) {
			errno = COMMAND_EXISTS;
			return false;
		}

		// set string and return
		clientCommand.setDescr(newName);

		// reindex using new name
		index.remove(cmdDescr);
		index.put(newName,clientCommand);

		fireClientCommandAdminEvent(new ClientCommandAdminEvent(source,ClientCommandAdminEvent.COMMAND_CHANGED,clntName,cmdDescr,newName));

		return true;
	}

	/**
	 * Changes the type in memory only and fires no event; isModified finds the change by comparing
	 * with the baseline. The same pattern holds for setCommand, setArgs, setMulti and setPrefix
	 * below.
	 */
	public boolean setType(Object source, String clntName, String cmdDescr, String dataValue) {
		errno = NO_ERROR;

		// generate error if command doesn't exist
		Hashtable index = (Hashtable)this.index.get(clntName);
		if (index == null) {
			index = new Hashtable();
			this.index.put(clntName,index);
		}
		ClntCmdDef clientCommand = (ClntCmdDef)index.get(cmdDescr);
		if (clientCommand == null) {
			errno = COMMAND_DOES_NOT_EXIST;
			return false;
		}

		clientCommand.setType(dataValue);

		return true;
	}

	/**
	 * Same lookup and error handling as setType, applied to the command text.
	 */
	public boolean setCommand(Object source, String clntName, String cmdDescr, String dataValue) {
		errno = NO_ERROR;

		// generate error if command doesn't exist
		Hashtable index = (Hashtable)this.index.get(clntName);
		if (index == null) {
			index = new Hashtable();
			this.index.put(clntName,index);
		}
		ClntCmdDef clientCommand = (ClntCmdDef)index.get(cmdDescr);
		if (clientCommand == null) {
			errno = COMMAND_DOES_NOT_EXIST;
			return false;
		}

		clientCommand.setCommand(dataValue);

		return true;
	}

	/**
	 * Same lookup and error handling as setType, applied to the arguments.
	 */
	public boolean setArgs(Object source, String clntName, String cmdDescr, String dataValue) {
		errno = NO_ERROR;

		// generate error if command doesn't exist
		Hashtable index = (Hashtable)this.index.get(clntName);
		if (index == null) {
			index = new Hashtable();
			this.index.put(clntName,index);
		}
		ClntCmdDef clientCommand = (ClntCmdDef)index.get(cmdDescr);
		if (clientCommand == null) {
			errno = COMMAND_DOES_NOT_EXIST;
			return false;
		}

		clientCommand.setArgs(dataValue);

		return true;
	}

	/**
	 * Same lookup and error handling as setType, applied to the Multi flag.
	 */
	public boolean setMulti(Object source, String clntName, String cmdDescr, boolean dataValue) {
		errno = NO_ERROR;

		// generate error if command doesn't exist
		Hashtable index = (Hashtable)this.index.get(clntName);
		if (index == null) {
			index = new Hashtable();
			this.index.put(clntName,index);
		}
		ClntCmdDef clientCommand = (ClntCmdDef)index.get(cmdDescr);
		if (clientCommand == null) {
			errno = COMMAND_DOES_NOT_EXIST;
			return false;
		}

		clientCommand.setMulti(dataValue);

		return true;
	}

	/**
	 * Same lookup and error handling as setType, applied to the prefix.
	 */
	public boolean setPrefix(Object source, String clntName, String cmdDescr, String dataValue) {
		errno = NO_ERROR;

		// generate error if command doesn't exist
		Hashtable index = (Hashtable)this.index.get(clntName);
		if (index == null) {
			index = new Hashtable();
			this.index.put(clntName,index);
		}
		ClntCmdDef clientCommand = (ClntCmdDef)index.get(cmdDescr);
		if (clientCommand == null) {
			errno = COMMAND_DOES_NOT_EXIST;
			return false;
		}

		// set string and return
		clientCommand.setPrefix(dataValue);

		return true;
	}

	/**
	 * Returns 0 for an unknown client without setting an error, so callers can loop over positions
	 * 0 to size-1 with getDescr.
	 */
	public int getNumberOfCommands(String clntName) {
		errno = NO_ERROR;

		Vector clientClientCommands = (Vector)this.clientClientCommands.get(clntName);
		if (clientClientCommands == null) {
			return 0;
		}

		return clientClientCommands.size();
	}

	/**
	 * index is a position in the client's vector; "(null)" marks an unknown client, and a position
	 * outside 0 to size-1 makes elementAt throw.
	 */
	public String getDescr(String clntName, int index) {
		errno = NO_ERROR;

		Vector clientClientCommands = (Vector)this.clientClientCommands.get(clntName);
		if (clientClientCommands == null) {
			return "(null)";
		}

		ClntCmdDef clientCommand = (ClntCmdDef)clientClientCommands.elementAt(index);
		return (clientCommand != null) ? clientCommand.getDescr() : "(null)";
	}

	/**
	 * Returns the position of the described command in the client's vector. A missing description
	 * gives -1 with errno still NO_ERROR, because index.get returns null and the vector holds no
	 * null entries.
	 */
	public int getIndexOf(String clntName, String cmdDescr) {
		errno = NO_ERROR;

		Vector clientClientCommands = (Vector)this.clientClientCommands.get(clntName);
		if (clientClientCommands == null) {
			errno = COMMAND_DOES_NOT_EXIST;
			return -1;
		}

		Hashtable index = (Hashtable)this.index.get(clntName);
		if (index == null) {
			errno = COMMAND_DOES_NOT_EXIST;
			return -1;
		}
		return clientClientCommands.indexOf(index.get(cmdDescr));
	}

	/**
	 * Returns the database command key; -1 means either an error (see getLastError) or a command
	 * created but not yet committed.
	 */
	public int getKey(String clntName, String cmdDescr) {
		errno = NO_ERROR;

		Hashtable index = (Hashtable)this.index.get(clntName);
		if (index == null) {
			errno = COMMAND_DOES_NOT_EXIST;
			return -1;
		}

		ClntCmdDef clientCommand = (ClntCmdDef)index.get(cmdDescr);
		if (clientCommand == null) {
			errno = COMMAND_DOES_NOT_EXIST;
			return -1;
		}

		return clientCommand.getKey();
	}

	/**
	 * Returns null with COMMAND_DOES_NOT_EXIST when the client or description is unknown;
	 * getCommand, getArgs and getPrefix follow the same rule.
	 */
	public String getType(String clntName, String cmdDescr) {
		errno = NO_ERROR;

		Hashtable index = (Hashtable)this.index.get(clntName);
		if (index == null) {
			errno = COMMAND_DOES_NOT_EXIST;
			return null;
		}

		ClntCmdDef clientCommand = (ClntCmdDef)index.get(cmdDescr);
		if (clientCommand == null) {
			errno = COMMAND_DOES_NOT_EXIST;
			return null;
		}

		return clientCommand.getType();
	}

	public String getCommand(String clntName, String cmdDescr) {
		errno = NO_ERROR;

		Hashtable index = (Hashtable)this.index.get(clntName);
		if (index == null) {
			errno = COMMAND_DOES_NOT_EXIST;
			return null;
		}

		ClntCmdDef clientCommand = (ClntCmdDef)index.get(cmdDescr);
		if (clientCommand == null) {
			errno = COMMAND_DOES_NOT_EXIST;
			return null;
		}

		return clientCommand.getCommand();
	}

	public String getArgs(String clntName, String cmdDescr) {
		errno = NO_ERROR;

		Hashtable index = (Hashtable)this.index.get(clntName);
		if (index == null) {
			errno = COMMAND_DOES_NOT_EXIST;
			return null;
		}

		ClntCmdDef clientCommand = (ClntCmdDef)index.get(cmdDescr);
		if (clientCommand == null) {
			errno = COMMAND_DOES_NOT_EXIST;
			return null;
		}

		return clientCommand.getArgs();
	}

	/**
	 * false is both a value and the error result, so getLastError tells the two apart.
	 */
	public boolean getMulti(String clntName, String cmdDescr) {
		errno = NO_ERROR;

		Hashtable index = (Hashtable)this.index.get(clntName);
		if (index == null) {
			errno = COMMAND_DOES_NOT_EXIST;
			return false;
		}

		ClntCmdDef clientCommand = (ClntCmdDef)index.get(cmdDescr);
		if (clientCommand == null) {
			errno = COMMAND_DOES_NOT_EXIST;
			return false;
		}

		return clientCommand.getMulti();
	}

	public String getPrefix(String clntName, String cmdDescr) {
		errno = NO_ERROR;

		Hashtable index = (Hashtable)this.index.get(clntName);
		if (index == null) {
			errno = COMMAND_DOES_NOT_EXIST;
			return null;
		}

		ClntCmdDef clientCommand = (ClntCmdDef)index.get(cmdDescr);
		if (clientCommand == null) {
			errno = COMMAND_DOES_NOT_EXIST;
			return null;
		}

		return clientCommand.getPrefix();
	}

	/**
	 * Removes a command from the live structures; commands loaded from or saved to the database
	 * are queued for DELETE, while one created since the last commit is simply dropped, since it
	 * has no row yet.
	 */
	public boolean deleteCommand(Object source, String clntName, String cmdDescr) {
		errno = NO_ERROR;

		// if command does not exist, return with error
		Hashtable index = (Hashtable)this.index.get(clntName);
		if (index == null) {
			errno = COMMAND_DOES_NOT_EXIST;
			return false;
		}

		// get client commands since they must exist
		Vector clientClientCommands = (Vector)this.clientClientCommands.get(clntName);
		if (clientClientCommands == null) {
			errno = COMMAND_DOES_NOT_EXIST;
			return false;
		}

		ClntCmdDef clientCommand = (ClntCmdDef)index.get(cmdDescr);
		if (clientCommand == null) {
			errno = COMMAND_DOES_NOT_EXIST;
			return false;
		}

		// remove object from client's commands
		clientClientCommands.removeElement(clientCommand);

		// remove command from index
		index.remove(cmdDescr);

		// remove object from client commands
		clientCommands.remove(clientCommand);

		// put data on deleted list if it is not a new command
		if (!clientCommand.isCreated()) {
			clientCommand.setDeleted();

			Hashtable deleted = (Hashtable)this.deleted.get(clntName);
			if (deleted == null) {
				deleted = new Hashtable();
				this.deleted.put(clntName,deleted);
			}

			deleted.put(cmdDescr,clientCommand);

			// add object to deleted list
			deletedDatas.add(clientCommand);
		}

		fireClientCommandAdminEvent(new ClientCommandAdminEvent(source,ClientCommandAdminEvent.COMMAND_REMOVED,clntName,cmdDescr));

		return true;
	}

	/**
	 * Runs when the client is removed: each of its commands is queued for deletion the same way
	 * deleteCommand does it, one COMMAND_REMOVED event is fired per command, and then the client's
	 * index and vector are dropped.
	 */
	private void removeCommands(Object source, String clntName) {
		// remove all commands of the client
		Vector clientClientCommands = (Vector)this.clientClientCommands.get(clntName);
		if (clientClientCommands != null) {
			for (int i = 0; i < clientClientCommands.size(); i++) {
				ClntCmdDef clientCommand = (ClntCmdDef)clientClientCommands.elementAt(i);

				// put client command on deleted list if it is not a new command
				if (!clientCommand.isCreated()) {
					clientCommand.setDeleted();

					Hashtable deleted = (Hashtable)this.deleted.get(clntName);
					if (deleted == null) {
						deleted = new Hashtable();
						this.deleted.put(clntName,deleted);
					}
					deleted.put(clientCommand.getDescr(),clientCommand);

					// add object to deleted list
					deletedDatas.add(clientCommand);
				}

				// remove object from client commands
				clientCommands.remove(clientCommand);

				fireClientCommandAdminEvent(new ClientCommandAdminEvent(source,ClientCommandAdminEvent.COMMAND_REMOVED,clntName,clientCommand.getDescr()));
			}
		}

		// remove client from index and client commands
		index.remove(clntName);

		this.clientClientCommands.remove(clntName);
	}

	/**
	 * Runs when a client is renamed: updates the client name in each live command and moves the
	 * client's index and vector to the new key, then fires CLIENT_CHANGED with old and new names.
	 */
	private void renameClient(Object source, String clntName, String newName) {
		// if client is root, ignore operation
		if (clntName.equals(ClientCommandAdmin.ROOT) || newName.equals(clntName)) {
			return;
		}

		// change client name in all client commands
		for (int i = 0; i < clientCommands.size(); i++) {
			ClntCmdDef clientCommand = (ClntCmdDef)clientCommands.elementAt(i);
			if (clientCommand.getClientName().equals(clntName)) {
				clientCommand.setClientName(newName);
			}
		}

		// change in index
		Hashtable index = (Hashtable)this.index.get(clntName);
		if (index != null) {
			this.index.remove(clntName);
			this.index.put(newName,index);
		}

		// change in client index
		Vector clientClientCommands = (Vector)this.clientClientCommands.get(clntName);
		if (clientClientCommands != null) {
			this.clientClientCommands.remove(clntName);
			this.clientClientCommands.put(newName,clientClientCommands);
		}

		fireClientCommandAdminEvent(new ClientCommandAdminEvent(source,ClientCommandAdminEvent.CLIENT_CHANGED,clntName,newName));
	}

        /**
         * Returns the client's commands sorted by description. A client without an entry in
         * index yields an empty list.
         */
        public RavaRavaDataData dumpClientCommands(String clientName) {
            RavaRavaDataData ret=new RavaRavaDataData("ClientCommands");
            Hashtable ind=(Hashtable)index.get(clientName);
            if(ind==null) return ret;
            // Sorts a copy of the index values, so the per-client vector and the positions used by
            // getDescr keep their insertion order.
            ArrayList<ClntCmdDef> al=new ArrayList(ind.values());
            Collections.sort(al,new ClientCommandComparator());
            for(int x=0;x<al.size();x++){
               ClntCmdDef vd=al.get(x);
               // Each command becomes a named entry holding its description, type, command,
               // arguments, Multi flag and prefix.
               RavaRavaDataData vol=new RavaRavaDataData(vd.cmdDescr);
                    vol.add(new RavaStringData("CommandDescription",vd.cmdDescr));
                    vol.add(new RavaStringData("Type",vd.cmdType));
                    vol.add(new RavaStringData("Command",vd.cmdCommand));
                    vol.add(new RavaStringData("Arguments",vd.cmdArgs));
                    vol.add(new RavaBooleanData("Multi",vd.cmdMulti));
                    vol.add(new RavaStringData("Prefix",vd.cmdPrefix));
                    ret.add(vol);
            }
            return ret;
        }

	/**
	 * One command row, with its editable fields, a baseline copy of them (the orig fields) and an
	 * action code for a pending create or delete. As an inner class it uses the outer admin for
	 * SQL and sets the outer errno on failure.
	 */
	private class ClntCmdDef {
		public static final int ACTION_NONE = 0;
		public static final int ACTION_CREATE = 1;
		public static final int ACTION_DELETE = 2;

		/**
		 * ACTION_NONE for rows that exist in the database, ACTION_CREATE until the first
		 * postcommit after createCommand, ACTION_DELETE once queued for deletion.
		 */
		private int action;
		/**
		 * -1 for a new command until create resolves it from the client name.
		 */
		private int clntKey;
		private String clntName;
		private int cmdKey;
		private String cmdDescr;
		private String cmdType;
		private String cmdCommand;
		private String cmdArgs;
		private boolean cmdMulti;
		private String cmdPrefix;
		/**
		 * Baseline values, set at construction and again by postcommit; isModified compares
		 * against them and restoreOriginal copies them back.
		 */
		private String origDescr;
		private String origType;
		private String origCommand;
		private String origArgs;
		private boolean origMulti;
		private String origPrefix;

		public ClntCmdDef(int action, int clntKey, String clntName, int cmdKey, String cmdDescr, String cmdType, String cmdCommand, String cmdArgs, boolean cmdMulti, String cmdPrefix) {
			this.action = action;
			this.clntKey = clntKey;
			this.clntName = clntName;
			this.cmdKey = cmdKey;
			this.cmdDescr = cmdDescr;
			this.cmdType = cmdType;
			this.cmdCommand = cmdCommand;
			this.cmdArgs = cmdArgs;
			this.cmdMulti = cmdMulti;
			this.cmdPrefix = cmdPrefix;

			origDescr = cmdDescr;
			origType = cmdType;
			origCommand = cmdCommand;
			origArgs = cmdArgs;
			origMulti = cmdMulti;
			origPrefix = cmdPrefix;
		}

		public void setClientName(String clntName) {
			this.clntName = clntName;
		}

		public void setDescr(String cmdDescr) {
			this.cmdDescr = cmdDescr;
		}

		public void setType(String cmdType) {
			this.cmdType = cmdType;
		}

		public void setCommand(String cmdCommand) {
			this.cmdCommand = cmdCommand;
		}

		public void setArgs(String cmdArgs) {
			this.cmdArgs = cmdArgs;
		}

		public void setMulti(boolean cmdMulti) {
			this.cmdMulti = cmdMulti;
		}

		public void setPrefix(String cmdPrefix) {
			this.cmdPrefix = cmdPrefix;
		}

		public int getClientKey() {
			return clntKey;
		}

		public int getKey() {
			return cmdKey;
		}

		public String getClientName() {
			return clntName;
		}

		public String getDescr() {
			return cmdDescr;
		}

		public String getType() {
			return cmdType;
		}

		public String getCommand() {
			return cmdCommand;
		}

		public String getArgs() {
			return cmdArgs;
		}

		public boolean getMulti() {
			return cmdMulti;
		}

		public String getPrefix() {
			return cmdPrefix;
		}

		public boolean isCreated() {
			return (action == ClntCmdDef.ACTION_CREATE);
		}

		public boolean isDeleted() {
			return (action == ClntCmdDef.ACTION_DELETE);
		}

		/**
		 * A definition with any null text field reports unchanged. Otherwise a pending action or
		 * any field differing from its baseline counts as modified. Example: a loaded command
		 * whose prefix goes from "" to "x" is modified; setting it back to "" makes it unmodified
		 * again.
		 */
		public boolean isModified() {
			if (cmdDescr == null || cmdType == null || cmdCommand == null || cmdArgs == null || cmdPrefix == null)
				return false;

			return (
				action != ClntCmdDef.ACTION_NONE
				||
				!cmdDescr.equals(origDescr)
				||
				!cmdType.equals(origType)
				||
				!cmdCommand.equals(origCommand)
				||
				!cmdArgs.equals(origArgs)
				||
				cmdMulti != origMulti
				||
				!cmdPrefix.equals(origPrefix)
				);
		}

		/**
		 * Resolves the client key from the current client name, so a client renamed before commit
		 * is saved under the key of its new name, then takes a new command key and inserts the
		 * row. The action stays ACTION_CREATE until postcommit.
		 */
		public boolean create() {
			clntKey = clntName.equals(ClientCommandAdmin.ROOT) ? 0 : admin.getClientKey(clntName);

			// get next key
			cmdKey = admin.getNextSequenceValue(10);
			// -1 from the sequence call means no key could be obtained; nothing is inserted in
			// that case.
			if (cmdKey == -1) {
				errno = GET_NEXT_KEY_FAILED;
				return false;
			}

			// insert into database
			String stmt = "INSERT INTO ClntCmdDef(ClntKey,CmdKey,CmdDescr,CmdType,Command,Args,Multi,Prefix) VALUES(" + SQLStringFilter.getString(getClientKey()) + "," + SQLStringFilter.getString(cmdKey) + "," + SQLStringFilter.getString(cmdDescr) + "," + SQLStringFilter.getString(cmdType) + "," + SQLStringFilter.getString(cmdCommand) + "," + SQLStringFilter.getString(cmdArgs) + "," + SQLStringFilter.getString(cmdMulti) + "," + SQLStringFilter.getString(cmdPrefix) + ")";
			if (!admin.executeUpdate(stmt)) {
				errno = EXECUTE_UPDATE_FAILED;
				return false;
			}

			return true;
		}

		/**
		 * Removes the row by the client key and command key loaded from the database or assigned
		 * by create.
		 */
		public boolean delete() {
			// delete row from database
			String stmt = "DELETE FROM ClntCmdDef WHERE ClntKey=" + SQLStringFilter.getString(getClientKey()) + " AND CmdKey=" + SQLStringFilter.getString(cmdKey);
			if (!admin.executeUpdate(stmt)) {
				errno = EXECUTE_UPDATE_FAILED;
				return false;
			}

			return true;
		}

		/**
		 * Writes all editable columns, including the description, so a rename reaches the database
		 * here; the row is found by its client and command keys.
		 */
		public boolean modify() {
			// update row
			String stmt = "UPDATE ClntCmdDef SET CmdDescr="+SQLStringFilter.getString(cmdDescr)+",CmdType="+SQLStringFilter.getString(cmdType)+",Command="+SQLStringFilter.getString(cmdCommand)+",Args="+SQLStringFilter.getString(cmdArgs)+",Multi="+SQLStringFilter.getString(cmdMulti)+",Prefix="+SQLStringFilter.getString(cmdPrefix)+" WHERE ClntKey="+SQLStringFilter.getString(getClientKey())+" AND CmdKey="+SQLStringFilter.getString(cmdKey);
			if (!admin.executeUpdate(stmt)) {
				errno = EXECUTE_UPDATE_FAILED;
				return false;
			}

			return true;
		}

		/**
		 * Makes the current values the new baseline and clears the action, so isModified reports
		 * false until the next edit.
		 */
		public void postcommit() {
			// reset all variables after commit
			action = ACTION_NONE;
			origDescr = cmdDescr;
			origType = cmdType;
			origCommand = cmdCommand;
			origArgs = cmdArgs;
			origMulti = cmdMulti;
			origPrefix = cmdPrefix;
		}

		/**
		 * Reverts every editable field to the baseline and clears the action, which turns a
		 * deleted definition back into an unchanged live one.
		 */
		public void restoreOriginal() {
			// restore all variables to original
			action = ACTION_NONE;
			cmdDescr = origDescr;
			cmdType = origType;
			cmdCommand = origCommand;
			cmdArgs = origArgs;
			cmdMulti = origMulti;
			cmdPrefix = origPrefix;
		}

		public void setDeleted() {
			action = ACTION_DELETE;
		}
	}

	/**
	 * The deleted list is checked first because deleted commands are no longer in clientCommands.
	 */
	public boolean isModified() {
		errno = NO_ERROR;

		// if there are entries in the deleted list, then it has been modified
		if (deletedDatas.size() > 0) {
			return true;
		}

		// then search through client commands and check if they have been
		// created or have been modified
		for (int i = 0; i < clientCommands.size(); i++) {
			ClntCmdDef clientCommand = (ClntCmdDef)clientCommands.elementAt(i);
			if (clientCommand.isModified()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Writes pending changes: first every queued DELETE, then an INSERT for each created command
	 * and an UPDATE for each modified one. It stops at the first failed statement, leaving errno
	 * as set by that ClntCmdDef method; statements already run are not undone here, and memory is
	 * not rebaselined until postcommit is called.
	 */
	public boolean commit() {
		// reset last error code
		errno = NO_ERROR;

		// check if data has been modified anyway
		if (!isModified()) {
			return true;
		}

		// delete removed commands from database
		for (int i = 0; i < deletedDatas.size(); i++) {
			ClntCmdDef clientCommand = (ClntCmdDef)deletedDatas.elementAt(i);
			if (!clientCommand.delete()) {
				return false;
			}
		}

		// put all created and modified commands into database
		for (int i = 0; i < clientCommands.size(); i++) {
			ClntCmdDef clientCommand = (ClntCmdDef)clientCommands.elementAt(i);
			if (clientCommand.isCreated()) {
				if (!clientCommand.create()) {
					return false;
				}
			} else if (clientCommand.isModified()) {
				if (!clientCommand.modify()) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Call after a successful commit: forgets the deleted commands and makes each live command's
	 * current values its baseline.
	 */
	public void postcommit() {
		// reset last error code
		errno = NO_ERROR;

		// remove all deleted commands
		deleted.clear();
		deletedDatas.removeAllElements();

		// reset the action code on all objects
		for (int i = 0; i < clientCommands.size(); i++) {
			ClntCmdDef clientCommand = (ClntCmdDef)clientCommands.elementAt(i);
			clientCommand.postcommit();
		}
	}

	/**
	 * Discards changes since the last postcommit: new commands disappear, edited ones revert, and
	 * deleted ones come back.
	 */
	public void rollback() {
		// reset last error code
		errno = NO_ERROR;

		// remove client commands that have been created since last commit
		// and reset the modified client commands to their original state
		for (int i = 0; i < clientCommands.size(); i++) {
			ClntCmdDef clientCommand = (ClntCmdDef)clientCommands.elementAt(i);
			if (clientCommand.isCreated()) {
				Hashtable index = (Hashtable)this.index.get(clientCommand.getClientName());
				Vector clientClientCommands = (Vector)this.clientClientCommands.get(clientCommand.getClientName());

				index.remove(clientCommand.getDescr());

				// remove object from client's commands
				clientClientCommands.remove(clientCommand);

				// remove command from global list
				clientCommands.removeElementAt(i--);
			} else {
				// this must be a modified command, so reset it to its original state
				String cmdDescr = clientCommand.getDescr();
				clientCommand.restoreOriginal();

				// key the index by the original description again
				Hashtable index = (Hashtable)this.index.get(clientCommand.getClientName());
				// The entry is removed only if it still maps to this command, so another command
				// already under that key stays.
				if (index.get(cmdDescr) == clientCommand) {
					index.remove(cmdDescr);
				}
				index.put(clientCommand.getDescr(),clientCommand);
			}
		}

		// reset all deleted commands and remove them from the deleted list
		for (int i = 0; i < deletedDatas.size(); i++) {
			ClntCmdDef clientCommand = (ClntCmdDef)deletedDatas.elementAt(i);

			// remove from delete list and reset delete status
			if (clientCommand.isDeleted()) {
				clientCommand.restoreOriginal();

				Hashtable deleted = (Hashtable)this.deleted.get(clientCommand.getClientName());
				if (deleted != null) {
					deleted.remove(clientCommand.getDescr());
				}
				deletedDatas.remove(clientCommand);

				// Description tables and vectors are recreated when needed because removeCommands
				// may have dropped the client's entries.
				Hashtable index = (Hashtable)this.index.get(clientCommand.getClientName());
				if (index == null) {
					index = new Hashtable();
					this.index.put(clientCommand.getClientName(),index);
				}
				Vector clientClientCommands = (Vector)this.clientClientCommands.get(clientCommand.getClientName());
				if (clientClientCommands == null) {
					clientClientCommands = new Vector();
					this.clientClientCommands.put(clientCommand.getClientName(),clientClientCommands);
				}

				index.put(clientCommand.getDescr(),clientCommand);
				// Restored commands are appended, so their positions in the client's vector can
				// differ from before the delete.
				clientClientCommands.add(clientCommand);
				clientCommands.add(clientCommand);

				i--;
			}
		}
	}

	/**
	 * Adds to the shared listener vector given to the constructor.
	 */
	public void addClientCommandAdminListener(ClientCommandAdminListener listener) {
		listeners.add(listener);
	}

	public void removeClientCommandAdminListener(ClientCommandAdminListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Calls each listener in vector order, on the calling thread, choosing the callback from the
	 * event type; events of any other type are ignored.
	 */
	private void fireClientCommandAdminEvent(ClientCommandAdminEvent event) {
		for (int i = 0; i < listeners.size(); i++) {
			ClientCommandAdminListener listener = (ClientCommandAdminListener)listeners.elementAt(i);
			switch (event.getType()) {
				case ClientCommandAdminEvent.COMMAND_ADDED:
					listener.clientCommandAdded(event);
					break;
				case ClientCommandAdminEvent.COMMAND_REMOVED:
					listener.clientCommandRemoved(event);
					break;
				case ClientCommandAdminEvent.COMMAND_CHANGED:
					listener.clientCommandChanged(event);
					break;
				case ClientCommandAdminEvent.CLIENT_CHANGED:
					listener.clientChanged(event);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Reports the result code of the most recent call; each public method resets it first, so it
	 * must be read right after the call it explains.
	 */
	public int getLastError() {
		return errno;
	}
        
        /**
         * Orders definitions by description for dumpClientCommands.
         */
        private class ClientCommandComparator implements Comparator<ClntCmdDef> {
            public int compare(ClntCmdDef t1, ClntCmdDef t2) {
                // Hashtable values cannot be null, so these branches are not taken for the lists
                // built in dumpClientCommands.
                if(t1==null&&t2==null){
                    return 0;
                }
                if(t1==null){
                    return -1;
                }
                if(t2==null){
                    return -2;
                }
                
                // String.compareTo is case-sensitive, so "Zip" sorts before "alpha".
                return t1.cmdDescr.compareTo(t2.cmdDescr);
            }
        }
}
