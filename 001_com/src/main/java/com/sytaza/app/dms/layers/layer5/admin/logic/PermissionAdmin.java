package com.sytaza.app.dms.layers.layer5.admin.logic;

import com.sytaza.app.connectionpool.RavaQuery;
import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.DataObject;
import com.sytaza.app.dms.layers.modules.SQLStringFilter;
import com.sytaza.util.algorithms.HashtableTools;

import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The PermissionAdmin object is a Layer 5 module that reads permission definitions
 * and generates the AutoPermDef and AutoPermData tables of the DMS.
 * @see AdminController
 */
public class PermissionAdmin {

	/**
	 * Error code returned after calling getLastError()
	 * @see #getLastError
	 */
	public static final int UNKNOWN_ERROR=-1;
	/**
	 * Error code returned after calling getLastError()
	 * @see #getLastError
	 */
	public static final int NO_ERROR=0;
	/**
	 * Error code returned after calling getLastError()
	 * @see #getLastError
	 */
	public static final int NOT_CHECKED=1;

	/**
	 * Used only to number instances for toString.
	 */
	private static int serial_seq=0;
	/**
	 * This hold the keys for the PermData table
	 */
	public static ArrayList permDataKeys;
	private int serial;
	private AdminController controller;
	private Vector vectIgnores;
	private Vector keywords;
	private Vector vectDefinitions;
	private Hashtable hashDefinitions;
	private Hashtable hashPermDefs;
	private KeySequence keySequence;
	private boolean read, parsed, committed, checked;
	private String stored, perms;
	private int errno;
    private Hashtable grantLines;
	public int pbSize, pbPos;

	// not to be created without a controller
	protected PermissionAdmin() {
	}

	/**
	 * This class should be constructed with an AdminController only
	 * @param controller an AdminController instance
	 */
	public PermissionAdmin(AdminController controller) {
		this.setAdminController(controller);
		this.serial=++serial_seq;
		// The controller cache is cleared before any definitions are read.
		controller.clearCache();
		this.clearPermissions();
		this.keywords=new Vector();
		this.keywords.add("type");
		this.keywords.add("status");
		this.keywords.add("latestreleased");
		this.keywords.add("event");
		this.keywords.add("format");
		this.keywords.add("group");
		this.keywords.add("expires");
	}

	/**
	 * Sets the controller used by this instance
	 * @param controller an AdminController instance
	 */
	protected void setAdminController(AdminController controller) {
		this.controller=controller;
	}

	/**
	 * @return a simplified String representation of this
	 */
	public String toString() {
		return "[PermissionAdmin."+this.serial+"]";
	}

	/**
	 * Marks the permissions as checked or not checked.
	 * Unchecked permissions are read and parsed again on commit.
	 * @param check boolean whether the permissions are checked
	 */
	public void setChecked(boolean check) {
		this.errno=NO_ERROR;
		this.checked=check;
	}

	/**
	 * Returns the current value of the permission stored by Permissions in Env.
	 * @return the current ENV data field where the permissions are stored
	 * @see #getPermissions
	 * @see #savePermissions
	 * @see #setPermissions
	 */
	public String loadPermissions() {
		// Marks the instance as read, parsed and committed, so a commit right after a load writes
		// nothing. It also resets the generated definitions to empty.
		Hashtable perms=new Hashtable();
		this.hashPermDefs=new Hashtable();
		DataObject[] o=this.controller.executeQuery("SELECT Val FROM Env WHERE "+
				"Var"+DMSConstants.SQL_STRING_EQUALS+
				SQLStringFilter.getString("Permissions"));
		this.read=true;
		this.checked=true;
		this.parsed=true;
		this.committed=true;
		this.stored=null;
		return o!=null&&o.length>0?(String)o[0].getCol(0):"";
	}

	/**
	 * Set the permissions for the transaction.
	 * @param perms New permission setting for the current AutoPermDef and AutoPermData
	 * @see #commit
	 */
	public void setPermissions(String perms) {
		this.perms=perms;
	}

	/**
	 * Set the permission text that is written to Env on commit.
	 * @param perms permission text to store
	 * @see #commit
	 */
	public void savePermissions(String perms) {
		this.stored=perms;
	}

	/**
	 * Clears all old permission data information so that this instance may be
	 * used to do new re-writes of the AutoPermDef and AutoPermData tables.
	 */
	public void clearPermissions() {
        if(DMSConstants.debug) System.out.println(this+" clearPermission");
		this.errno=NO_ERROR;
		this.vectIgnores=new Vector();
		this.vectDefinitions=new Vector();
		this.hashDefinitions=new Hashtable();
		this.hashPermDefs=new Hashtable();
		this.keySequence=new KeySequence();
		this.read=false;
		this.parsed=false;
		this.committed=false;
		this.stored=null;
	}

	/**
	 * Reads the permission definitions.
	 * @param in the Reader (may be a FileReader or String)
	 * @return true if successful
	 * @see #parsePermissions()
	 * @see #rollback
	 * @see #commit
	 */
	public boolean readPermissions(Reader in) {
		return this.readPermissions(in, false);
	}

	/**
	 * Reads the permission definitions and returns false on errors unless
	 * skipErrors is true (erroneous definitions are then skipped)
	 * @param in the Reader (may be a FileReader or String)
	 * @param skipErrors boolean if errors in permission definitions should be ignored
	 * @return true if successful
	 * @see #parsePermissions()
	 * @see #rollback
	 * @see #commit
	 */
	public boolean readPermissions(Reader in, boolean skipErrors) {
		this.errno=NO_ERROR;
		if(!this.readPermissions(in, this.vectDefinitions,
				this.hashDefinitions, this.vectIgnores, skipErrors))
			return false;
		this.read=true;
		this.parsed=false;
		this.committed=false;
		return true;
	}

	/**
	 * Generates the permission definitions from the definitions read.
	 * @return true only if parsing was successful.
	 * @see #parsePermissions(boolean)
	 * @see #readPermissions
	 * @see #rollback
	 * @see #commit
	 */
	public boolean parsePermissions() {
		return this.parsePermissions(false);
	}

	/**
	 * Generates the permission definitions from the definitions read.
	 * @param skipErrors boolean use true to ignore any errors raised in setting up
	 * @return true only if parsing was successful.
	 * @see #parsePermissions()
	 * @see #readPermissions
	 * @see #rollback
	 * @see #commit
	 */
	private boolean parsePermissions(boolean skipErrors) {
		this.errno=NO_ERROR;
		// The controller cache timeout is raised for the length of the parse and restored
		// afterwards. A runtime exception during parsing skips the restore.
		int oldct=this.controller.getCacheTimeout();
		this.controller.setCacheTimeout(Integer.MAX_VALUE);
		this.parsed=false;
		// On failure this is null, so getPermissions returns null until the next successful parse
		// or load.
		this.hashPermDefs=this.parsePermissions(this.vectDefinitions,this.hashDefinitions,skipErrors);
		this.controller.setCacheTimeout(oldct);
		if(this.hashPermDefs==null)
			return false;
		this.parsed=true;
		return true;
	}

	/**
	 * If parsing was successful, return the generated permission definitions
	 */
	public Hashtable getPermissions() {
		this.errno=NO_ERROR;
		return this.hashPermDefs;
	}

	/**
	 * Reloads the permissions stored in Env, parses them and commits them.
	 * @return true only if reading, parsing and committing were successful.
	 * @see #clearPermissions
	 * @see #readPermissions
	 * @see #rollback
	 * @see #commit
	 */
	public boolean updatePermissions() {
		this.errno=NO_ERROR;
		this.clearPermissions();
		// The stored text is read with skipErrors set, so broken definitions are dropped, but
		// parsing is strict. On success the same text is written back to Env.
		this.stored=this.loadPermissions();
		if(!this.readPermissions(new StringReader(this.stored), true))
			return false;
		if(!this.parsePermissions(false)) // do not skip errors
			return false;
		this.checked=true;
		return this.commit();
	}

	/**
	 * Writes the generated permissions to the AutoPermDef and AutoPermData tables
	 * and stores the permission text in Env.
	 * Unchecked permissions are read and parsed first.
	 * @return true if stored permissions were written successfully, or false otherwise
	 * @see #rollback
	 */
	public boolean commit() {
		// If the text was changed without being checked, it is re-read and parsed strictly from
		// the value given to setPermissions, which must be non-null here.
		this.errno=NO_ERROR;
		if(!this.checked) {
			this.clearPermissions();
			if(this.readPermissions(new StringReader(this.perms)) && this.parsePermissions()) {
				this.savePermissions(this.perms);
				this.setChecked(true);
			}
			if(!this.checked) {
				this.errno=NOT_CHECKED;
				System.out.println("Permissions modified but not checked");
				return false;
			}
		}
		// Nothing is written when nothing was read or the data is already committed. That case
		// still returns true.
		if(this.read&&!this.committed) {
			if(this.parsed&&this.grantPermissions(this.hashPermDefs)) {
				// The Env row is deleted and then re-inserted only when text was supplied through
				// savePermissions or updatePermissions. The value is bound as a parameter, not
				// inlined.
				if(this.stored!=null) {
					// clear previous permissions
					this.controller.executeUpdate("DELETE FROM Env WHERE "+
							"Var"+DMSConstants.SQL_STRING_EQUALS+
							SQLStringFilter.getString("Permissions"));
					// store what permission setup was used
					System.out.println("**************** <PERMISSION WRITE> *******************");
					this.controller.executeUpdate(new RavaQuery(
							"INSERT INTO Env(Var,Val) "+
							"VALUES("+SQLStringFilter.getString("Permissions")+",?)",
							new Object[]{this.stored}));
					System.out.println("**************** </PERMISSION WRITE> *******************");
					this.stored=null;
				}
				this.committed=true;
				return true;
			}
			return false;
		}
		return true;
	}

	/**
	 * Call this after calling commit
	 */
	public void postcommit() {
		this.errno=NO_ERROR;
		this.clearPermissions();
	}

	/**
	 * Discards all permission data read so far.
	 * @see #clearPermissions
	 * @return always returns true
	 */
	public boolean rollback() {
		this.errno=NO_ERROR;
		this.clearPermissions();
		return true;
	}

	/**
	 * Returns one of UNKNOWN_ERROR, NO_ERROR or NOT_CHECKED
	 * (To know if generating AutoPermDef and AutoPermData tables was successful,
	 * read the return value of commit(), which returns false otherwise).
	 * @return UNKNOWN_ERROR, NO_ERROR or NOT_CHECKED
	 * @see #commit
	 * @see #setChecked(boolean)
	 */
	public int getLastError() {
		return this.errno;
	}

	private boolean readPermissions(Reader in,
			Vector grants, Hashtable index, Vector ignores, boolean skipErrors) {
		long time0=System.currentTimeMillis();
		StreamTokenizer tok=new StreamTokenizer(in);
		try {
			// Top-level tokens must be noinherit, permdef or grant, compared case-insensitively.
			// On an error with skipErrors set, reading resumes at whatever token follows the point
			// where the error stopped.
			while(tok.nextToken()!=-1) {
				Definition def=null;
				boolean error=false;
				if(tok.ttype==StreamTokenizer.TT_WORD&&
						tok.sval.equalsIgnoreCase("noinherit")) {
					if((def=this.readIgnore(tok))==null)
						error=true;
				}
				else if(tok.ttype==StreamTokenizer.TT_WORD&&
						tok.sval.equalsIgnoreCase("permdef")) {
					if((def=this.readDefinition(tok, false))==null)
						error=true;
				}
				else if(tok.ttype==StreamTokenizer.TT_WORD&&
						tok.sval.equalsIgnoreCase("grant")) {
					if((def=this.readDefinition(tok, true))==null)
						error=true;
				}
				else {
					System.out.println("Unrecognized "+tok);
					this.errno=UNKNOWN_ERROR;
					error=true;
				}
				if(!error&&def!=null) {
					if(def.isIgnore()) {
						Vector v=def.get("type");
						for(int i=0;v!=null&&i<v.size();i++) {
							String type=(String)v.elementAt(i);
							if(!ignores.contains(type))
								ignores.add(type);
						}
					}
					else {
						if(def.isGrant()) {
							grants.add(def);
							Vector names = def.getPermNames();
							if(names != null) {
								for(int x = 0; x < names.size(); x++) {
									Vector v = (Vector)index.get((""+names.get(x)).toLowerCase());
									if(v != null && v.size() > 0) {
										int[] i = new int[v.size()];
										for(int y = 0; v != null && y < v.size(); y++) {
											Definition d = (Definition)v.get(y);
											i[y] = d.lineno;
										}
									}
								}
							}
						}
						// Names are indexed in lowercase, and each name maps to a list because
						// several definitions may share it. Named grants are indexed as well, so
						// other definitions can reference them.
						if(def.getName()!=null) {
							Vector list=(Vector)index.get(def.getName().toLowerCase());
							if(list==null) {
								list=new Vector();
								index.put(def.getName().toLowerCase(),list);
							}
							list.add(def);
						}
					}
				}
				else if(!skipErrors)
					return false;
			}
		}
		catch(IOException e) {
			System.out.println(e+" at "+tok);
			this.errno=UNKNOWN_ERROR;
			return false;
		}
		long time1=System.currentTimeMillis();
		if(DMSConstants.debug) System.out.println(
				this+" readPermissions: "+
				grants.size()+" grants, "+
				index.size()+" permDefs ("+
				(time1-time0)+"ms)");
		return true;
	}

	/**
	 * Expects the form '{' followed by any number of "var = val;" entries, then '}' and ';'. It
	 * returns null on the first syntax or value error.
	 */
	private Definition readDefinition(StreamTokenizer tok, boolean grant) throws IOException {
		int lineno=tok.lineno();
		if(!this.checkNextToken(tok, '{'))
			return null;
		Definition def=new Definition(lineno, grant);
		while(true) {
			String var, val;
			int valline;
			if(!this.nextToken(tok))
				return null;
			else if(tok.ttype=='}')
				break;
			var=tok.sval;
			if(!this.checkNextToken(tok, '='))
				return null;
			if(!this.nextToken(tok))
				return null;
			val=tok.sval;
			valline=tok.lineno();
			if(val==null) {
				System.out.println("Expected value for "+var+" at line "+valline+" (got "+tok.toString()+")");
				this.errno=UNKNOWN_ERROR;
				return null;
			}
			if(!this.checkNextToken(tok, ';'))
				return null;
			if(!def.set(var, val, valline)) {
				System.out.println("Invalid value "+val+" for "+var+" of "+
						(def.getName()!=null?def.getName():"unnamed")+" at line "+valline);
				return null;
			}
		}
		// endLine is the line of the closing brace.
		def.endLine=tok.lineno();
		if(!this.checkNextToken(tok, ';'))
			return null;
		return def;
	}

	/**
	 * A noinherit block accepts only "type" entries.
	 */
	private Definition readIgnore(StreamTokenizer tok) throws IOException {
		String token=tok.sval;
		int lineno=tok.lineno();
		if(!this.checkNextToken(tok, '{'))
			return null;
		Definition def=new Definition(lineno);
		while(true) {
			String var, val;
			int valline;
			if(!this.nextToken(tok))
				return null;
			else if(tok.ttype=='}')
				break;
			var=tok.sval;
			int varline=tok.lineno();
			if(!this.checkNextToken(tok, '='))
				return null;
			if(!this.nextToken(tok))
				return null;
			val=tok.sval;
			valline=tok.lineno();
			if(val==null) {
				System.out.println("Expected value for "+var+" at line "+valline+" (got "+tok.toString()+")");
				this.errno=UNKNOWN_ERROR;
				return null;
			}
			if(!this.checkNextToken(tok, ';'))
				return null;
			if(!var.equalsIgnoreCase("type")) {
				System.out.println("Invalid variable "+var+" for "+token+" at line "+varline);
				return null;
			}
			if(!def.set(var, val, valline)) {
				System.out.println("Invalid value "+val+" for "+var+" of "+token+" at line "+valline);
				return null;
			}
		}
		def.endLine=tok.lineno();
		if(!this.checkNextToken(tok, ';'))
			return null;
		return def;
	}

	// returns false and sets errno upon failure
	private boolean nextToken(StreamTokenizer tok) throws IOException {
		String prevToken=tok.toString();
		if(tok.nextToken()==-1) {
			System.out.println("Premature end of file after "+prevToken);
			this.errno=UNKNOWN_ERROR;
			return false;
		}
		return true;
	}

	// returns false and sets errno upon failure
	private boolean checkNextToken(StreamTokenizer tok, char ch) throws IOException {
		String prevToken=tok.toString();
		if(!this.nextToken(tok))
			return false;
		if(tok.ttype!=ch) {
			System.out.println("Expected "+ch+" after "+prevToken+" (got "+tok.toString()+")");
			this.errno=UNKNOWN_ERROR;
			return false;
		}
		return true;
	}

	// generates the permission definitions of all grants; null on errors unless skipErrors is set
	private Hashtable parsePermissions(Vector grants, Hashtable index, boolean skipErrors) {
		int errors=0;
		Hashtable permDefs=new Hashtable();

		long time0=System.currentTimeMillis();
		this.pbPos=0;
		this.pbSize=grants.size();
		// Each noinherit type must exist, and every unknown type counts as one error.
		for(int i=0;i<this.vectIgnores.size();i++) {
			String type=(String)this.vectIgnores.elementAt(i);
			if(this.controller.getTypeKey(type, true)==-1) {
				System.out.println("Type "+type+" not found @ parsePermissions");
				errors++;
			}
		}
		for(int i=0;i<grants.size();i++) {
			// pbPos and pbSize report progress. pbPos ends at pbSize-1, not pbSize.
			this.pbPos=i;
			Definition grant=(Definition)grants.elementAt(i);
			errors+=this.generatePermissions(permDefs, grant, index);
		}
		long time1=System.currentTimeMillis();
		if(DMSConstants.debug) System.out.println(
				this+" parsePermissions: "+
				grants.size()+" grants, "+
				index.size()+" permDefs ("+
				(time1-time0)+"ms)");
		if(errors>0) {
			System.out.println(errors+" errors in permissions");
			if(!skipErrors) {
				this.errno=UNKNOWN_ERROR;
				return null;
			}
		}
		return permDefs;
	}

	private boolean grantPermissions(Hashtable permDefs) {
		FieldsValues fv=new FieldsValues();

		if(DMSConstants.debug) System.out.println(this+" grantPermissions: "+permDefs.size()+" permDefs");
		// These deletes run immediately, not as part of the batch that follows.
		this.controller.executeUpdate("DELETE FROM AutoPermDef"); // delete all from previous start
		this.controller.executeUpdate("DELETE FROM AutoPermData"); // delete all from previous start
		this.controller.batchBegin("permissions");
		for(Enumeration enume=permDefs.keys();enume.hasMoreElements();) {
			PermDef pd=(PermDef)permDefs.get(enume.nextElement());
			fv.clear();
			fv.add("AutoPermKey", pd.autoPermKey);
			// A value of -1 or null marks an unset condition, and its column is left out of the
			// INSERT.
			if(pd.typeKey!=-1)
				fv.add("TypeKey", pd.typeKey);
			if(pd.statusName!=null)
				fv.add("StatusName", pd.statusName);
			if(pd.latestReleased!=null)
				fv.add("LatestReleased", pd.latestReleased);
			if(pd.eventKey!=-1)
				fv.add("Event", pd.eventKey);
			if(pd.formatKey!=-1)
				fv.add("FormatKey", pd.formatKey);
			if(pd.groupKey!=-1)
				fv.add("GroupKey", pd.groupKey);
			if(pd.userKey!=-1)
				fv.add("UserKey", pd.userKey);
			if(pd.expDate!=null)
				fv.add("ExpDate", pd.expDate);
			this.controller.batchUpdate("INSERT INTO AutoPermDef("+
					fv.getFields()+")VALUES("+fv.getValues()+")");
			for(int j=0;j<pd.permDatas.size();j++) {
				PermData pda=(PermData)pd.permDatas.get(j);
				fv.clear();
				fv.add("AutoPermKey", pd.autoPermKey);
				fv.add("DataKey", pda.dataKey);
				fv.add("DataValue", pda.dataValue);
				this.controller.batchUpdate("INSERT INTO AutoPermData("+
						fv.getFields()+")VALUES("+fv.getValues()+")");
			}
		}
		if(!this.controller.batchExecute()) {
			System.out.println("Execute batch failed");
			this.errno=UNKNOWN_ERROR;
			return false;
		}
		return true;
	}

	private int generatePermissions(Hashtable permDefs, Definition grant, Hashtable index) {
		return this.generatePermissions(permDefs, this.keySequence,
				grant, index, new Vector(), new Vector());
	}

	/**
	 * Follows the permission references of a grant down to definitions that have none. listNames
	 * holds the names on the current path and is used to detect loops. listDefs holds the
	 * definitions from the root grant down to the current one. Both are cloned so that sibling
	 * branches do not see each other's entries.
	 */
	private int generatePermissions(Hashtable permDefs, KeySequence keys,
			Definition grant, Hashtable index, Vector listNames, Vector listDefs) {
		int ret=0;
		listDefs=(Vector)listDefs.clone();
		listDefs.add(grant);
		// 1st are all the permissions
		Vector permNames=grant.getPermNames();
		// A definition with no permission list ends the chain. The conditions and data of every
		// definition on the path are merged, starting with the root grant.
		if(permNames==null||permNames.size()==0) {
			// The grant passed on is always the root of the chain, not the leaf.
			grant=(Definition)listDefs.elementAt(0);
			Vector condNames=new Vector();
			Hashtable conds=new Hashtable();
			Definition expiring=null;
			for(int i=0;i<listDefs.size();i++) {
				Definition def=(Definition)listDefs.elementAt(i);
				String defName=def.getName();
				// 1st are all the conditions
				ret+=addConditions(condNames, conds, def.getCondNames(), def);
				// 2nd are all the data
				ret+=addConditions(condNames, conds, def.getDataNames(), def);
				// keep the earliest expiry date on the path
				if(def.expires!=null&&(expiring==null||def.expires.before(expiring.expires)))
					expiring=def;
			}
			if(expiring!=null) {
				Vector expList=new Vector();
				expList.add(expiring.expiresText);
				condNames.add("expires");
				conds.put("expires", expList);
			}
			ret+=addPermissions(permDefs, keys, grant, condNames, conds);
		}
		else {
			if(grant.getName()!=null) {
				listNames=(Vector)listNames.clone();
				listNames.add(grant.getName().toLowerCase());
			}
			for(int i=0;i<permNames.size();i++) {
				String permName=(String)permNames.elementAt(i);
				if(grant.getName()!=null && permName.equalsIgnoreCase(grant.getName())) {
					System.out.println("Cannot add "+grant+" to itself");
					ret++;
				}
				else if(listNames.contains(permName.toLowerCase())) {
					System.out.println("Recursion loop adding permission "+permName+" to "+grant);
					ret++;
				}
				else {
					Vector permList=(Vector)index.get(permName.toLowerCase());
					if(permList==null||permList.size()==0) {
						System.out.println("Cannot add non-existent permission "+permName+" to "+grant);
						ret++;
					}
					else {
						// Several definitions may share a name, and each of them is expanded.
						for(int j=0;j<permList.size();j++) {
							Definition permDef=(Definition)permList.elementAt(j);
							ret+=generatePermissions(permDefs, keys, permDef, index, listNames, listDefs);
						}
					}
				}
			}
		}
		return ret;
	}

	/**
	 * A name that is already set on the path counts as one error. Its new values replace the
	 * earlier ones, and the name is added to condNames again. Type values are widened to include
	 * their child types.
	 */
	private int addConditions(Vector condNames, Hashtable conds, Vector names, Definition def) {
		int ret=0;
		for(int i=0;i<names.size();i++) {
			String name=(String)names.elementAt(i);
			if(conds.containsKey(name.toLowerCase())) {
				System.out.println(name+" already defined in "+def);
				ret++;
			}
			condNames.add(name);
			if(name.equalsIgnoreCase("type")) {
				conds.put(name.toLowerCase(), this.listTypesWithChildren(def.get(name)));
			}
			else
				conds.put(name.toLowerCase(), def.get(name));
		}
		return ret;
	}

	private Vector listTypesWithChildren(Vector types) {
		Vector list=new Vector();
		for(int i=0;i<types.size();i++) {
			String type=(String)types.elementAt(i);
			this.addTypeAndChildrenToList(type, list);
		}
		return list;
	}
	/**
	 * The given type is always added. Children listed in a noinherit block are skipped together
	 * with their whole subtree.
	 */
	private void addTypeAndChildrenToList(String type, Vector list) {
		list.add(type);
		String[] children=this.controller.getChildTypeNames(type, true);
		for(int i=0;children!=null&&i<children.length;i++)
			if(!this.vectIgnores.contains(children[i]))
				this.addTypeAndChildrenToList(children[i], list);
	}

	private int addPermissions(Hashtable permDefs, KeySequence keys,
			Definition grant, Vector condNames, Hashtable condIndex) {
		return this.addPermissions(permDefs, keys,
				grant, condNames, condIndex, 0, new Hashtable());
	}

	/**
	 * Walks condNames depth by depth and takes every value of each condition. For example, type
	 * {A,B} and status {x,y} reach readDatabase four times. condList is cloned per branch so that
	 * sibling branches do not share entries.
	 */
	private int addPermissions(Hashtable permDefs, KeySequence keys,
			Definition grant,
			Vector condNames, Hashtable condIndex,
			int level, Hashtable condList) {
		int ret=0;
		if(level>=condNames.size()) {
			ret+=readDatabase(permDefs, keys, condList);
		}
		else {
			String condName=(String)condNames.elementAt(level);
			Vector conds=(Vector)condIndex.get(condName.toLowerCase());
			for(int i=0;i<conds.size();i++) {
				Hashtable newCondList=(Hashtable)condList.clone();
				newCondList.put(condName.toLowerCase(), conds.elementAt(i));
				ret += addPermissions(permDefs, keys, grant, condNames,
						condIndex, level+1, newCondList);
			}
		}
		return ret;
	}

	/**
	 * Resolves one fully chosen combination of conditions into a PermDef. Returns the number of
	 * errors found; the PermDef is stored only when there are none.
	 */
	private int readDatabase(Hashtable permDefs, KeySequence keys, Hashtable conds) {
		int ret = 0;
		boolean variables = false;
		Vector newCondsList = new Vector();
		PermDef permDef = new PermDef();
		for(Iterator i = conds.keySet().iterator(); i.hasNext(); ) {
			String key = (String)i.next(),
			value = (String)conds.get(key);
			// a '$' introduces a data variable that is expanded to each of its values
			if(value.indexOf('$') >= 0) {
				variables = true;
				// Only the first '$' splits the value. For example, "doc$Region" with
				// getDataValues("Region") returning "north,south" yields two condition sets:
				// Region=north with key=docnorth, and Region=south with key=docsouth.
				String prefix = value.substring(0,value.indexOf('$')),
				variable = value.substring(value.indexOf('$')+1);
				String values = this.controller.getDataValues(variable,false);
				if(values!=null && values.length() > 0) {
					for(StringTokenizer tok = new StringTokenizer(values,",");
					tok.hasMoreTokens(); ) {
						value = tok.nextToken();
						Hashtable newconds = (Hashtable)conds.clone();
						// The variable is put under its name as written, not lowercased, so it is
						// resolved later as a data condition of its own.
						newconds.put(variable,value);
						newconds.put(key,prefix+value);
						newCondsList.add(newconds);
					}
				}
				else {
					System.out.println("No values found for data "+variable);
					ret++;
				}
			}
			else {
				if(this.keywords.contains(key.toLowerCase())) {
					if(key.equalsIgnoreCase("type")) {
						permDef.typeKey = this.controller.getTypeKey(value,true);
						if(permDef.typeKey==-1) {
							System.out.println("Type "+value+" not found @ readDatabase");
							ret++;
						}
					}
					else if(key.equalsIgnoreCase("status")) {
						permDef.statusName = value;
						if(!this.controller.statusNameExists(value)) {
							System.out.println("Status name "+value+" does not exist");
							ret++;
						}
					}
					else if(key.equalsIgnoreCase("latestreleased"))
						permDef.latestReleased = new Boolean(SQLStringFilter.getBoolean(value));
					else if(key.equalsIgnoreCase("event")) {
						permDef.eventKey = this.controller.getEventKey(value,false);
						if(permDef.eventKey==-1) {
							System.out.println("Event "+value+" not found");
							ret++;
						}
					}
					else if(key.equalsIgnoreCase("format")) {
						permDef.formatKey = this.controller.getFormatKey(value,false);
						if(permDef.formatKey==-1) {
							System.out.println("Format "+value+" not found");
							ret++;
						}
					}
					else if(key.equalsIgnoreCase("group")) {
						permDef.groupKey = this.controller.getGroupKey(value,false);
						if(permDef.groupKey==-1) {
							System.out.println("Group "+value+" not found");
							ret++;
						}
					}
					else if(key.equalsIgnoreCase("expires")) {
						try {
							permDef.expDate = DateFormat.getInstance().parse(value);
						}
						catch(ParseException e) {
							System.out.println(e.getMessage());
							ret++;
						}
					}
					else {
						System.out.println("No resolver for "+key);
						ret++;
					}
				}
				else {
						int dataKey=this.getDataKey(key);
						if(dataKey==-1) {
							log("Data "+key+" not found");
							ret++;
						}
						else {
							// Data of the type CUSTOM_TYPE[7] skips the value check.
							if(!this.isQueryList(dataKey) && !this.dataValueExists(key,value)) {
								log("ERROR: Data "+key+" doesn't have value "+value);
								ret++;
							}
							else {
							permDef.permDatas.add(new PermData(dataKey,value));
							if(this.permDataKeys==null)
								this.permDataKeys=new ArrayList();
							if(!this.permDataKeys.contains(""+dataKey))
								this.permDataKeys.add(""+dataKey);
							}
						}
			}
		}
		}
		// If any value held a '$', the PermDef built in this pass is dropped and each expanded set
		// is resolved again. With two variables, each expansion still carries the other '$', so
		// the recursion covers every pairing.
		if(variables) {
			for(int j=0;j<newCondsList.size();j++) {
				ret+=this.readDatabase(permDefs, keys,(Hashtable)newCondsList.get(j));
			}
		}
		else {
			if(ret==0) {
				// A key is used up even when the PermDef is then dropped as a duplicate, so
				// AutoPermKey values need not be contiguous.
				permDef.autoPermKey=keys.nextKey(); // generate next number
				String unique=permDef.getUniqueId();
				if(!permDefs.containsKey(unique)) // check if unique permDef exists (maybe two grants for the same permission)
					permDefs.put(unique, permDef);
			}
		}
		return ret;
	}

	/**
	 * Matches the data name case-insensitively and then looks up the key by the controller's own
	 * spelling of the name.
	 */
	private int getDataKey(String dataName) {
		// case-insensitive lookup of the data name
		String[] dataNames=this.controller.getDataNameArray(false);
		for(int i=0;i<dataNames.length;i++) {
			if(dataNames[i].equalsIgnoreCase(dataName))
				return this.controller.getDataKey(dataNames[i], false);
		}
		return -1;
	}

	/**
	 * If the controller has no value list, every value is accepted with a warning. Values are
	 * compared trimmed and case-insensitively. Any exception counts as "not found".
	 */
	private boolean dataValueExists(String key, String value) {
		try {
			String dataValues = this.controller.getDataValues(key,false);
			if(dataValues == null) {
				log("WARNING: Data value(s) couldn't be found for "+key);
				return true;
			}
			String[] values = dataValues.split(",");
			value = value.toLowerCase().trim();
			for(int x = 0; x < values.length; x++) {
				if(values[x].toLowerCase().trim().equals(value))
					return true;
			}
			return false;
		}
		catch(Exception E) { E.printStackTrace();
		return false;
		}
	}

	private boolean isQueryList(int key) {
		String type = controller.getDataType(""+key);
		if(type != null && type.equalsIgnoreCase(DMSConstants.CUSTOM_TYPE[7]))
			return true;
		else
			return false;
	}


	/**
	 * Returns the first and last line of the definition with the given name,
	 * or {-1, -1} if there is none.
	 */
	public int[] getPermissionLines(String s) {
		// When several definitions share a name, the lines of the first one read are returned.
		Vector v = (Vector)this.hashDefinitions.get(s.toLowerCase());
		for(int x = 0; v != null && x < v.size(); x++) {
			Definition def = (Definition)v.get(x);
			if(s.equalsIgnoreCase(def.getName())) {
				return new int[] { def.lineno, def.endLine };
			}
		}
		return new int[] { -1, -1 };
	}


	//////////////// private classes ////////////////

	private class Definition {
		int lineno;
		boolean ignore;
		boolean grant;
		String name;
		Vector perms;
		Hashtable conds;
		Hashtable datas;
		Date expires;
		String expiresText; // the text the earliest expires was read from
        private int[] permLines;
		int endLine; // last line of this definition

		public Definition(int lineno) {
			this.lineno=lineno;
			this.ignore=true;
			this.grant=false;
			this.name=null;
			this.perms=null;
			this.conds=new Hashtable();
			this.datas=new Hashtable();
		}

		public Definition(int lineno, boolean grant) {
			this.lineno=lineno;
			this.ignore=false;
			this.grant=grant;
			this.name=null;
			this.perms=null;
			this.conds=new Hashtable();
			this.datas=new Hashtable();
		}

		/**
		 * A name may be set only once. Permission lists accumulate across entries without
		 * duplicates. Keyword variables go to conds and all others go to datas, keyed in
		 * lowercase.
		 */
		public boolean set(String var, String val, int line) {
			if(var.equalsIgnoreCase("name")) {
				if(this.name!=null) {
					System.out.println("Name already set for "+this.name);
					errno=UNKNOWN_ERROR;
					return false;
				}
				this.name=val;
			}
			else if(var.equalsIgnoreCase("permission")) {
                if (this.perms == null)
                    this.perms = new Vector();
                StringTokenizer tok=new StringTokenizer(val, ",");
                while(tok.hasMoreTokens()) {
                    String token=tok.nextToken();
                    if (!this.perms.contains(token))
                        this.perms.add(token);
                }
				if(this.grant) {
					System.out.println("[Permission Admin] Permission "+
							var+" "+val+" from line "+line);
				}
			}
			else if(var.equalsIgnoreCase("expires")) {
				Date newexpires;
				try {
					newexpires = DateFormat.getInstance().parse(val);
				}
				catch(ParseException e) {
					System.out.println(e.getMessage());
					errno=UNKNOWN_ERROR;
					return false;
				}
				// keep the earliest expiry date
				if(this.expires == null || newexpires.compareTo(this.expires) < 0) {
					this.expires = newexpires;
					this.expiresText = val;
				}
			}
			else {
				Hashtable index=(keywords.contains(var.toLowerCase())?this.conds:this.datas);
				Vector vals=(Vector)index.get(var.toLowerCase());
				if(vals==null) {
					vals=new Vector();
					index.put(var.toLowerCase(), vals);
				}
				StringTokenizer tok=new StringTokenizer(val,",");
				while(tok.hasMoreTokens()) {
					String token=tok.nextToken();
					// In type values, '/' and '\' are both stored as '|'.
					if(var.equalsIgnoreCase("type"))
						token=token.replace('/','|').replace('\\','|');
					if(!vals.contains(token))
						vals.add(token);
				}
			}
			return true;
		}

		/**
		 * Returns a copy, or null if the variable was never set.
		 */
		public Vector get(String var) {
			Hashtable index=(keywords.contains(var.toLowerCase())?this.conds:this.datas);
			Vector vars=(Vector)index.get(var.toLowerCase());
			if(vars==null)
				return null;
			return (Vector)vars.clone();
		}

		public String getName() {
			return this.name;
		}
		public boolean isIgnore() {
			return this.ignore;
		}
		public boolean isGrant() {
			return this.grant;
		}

		public Vector getPermNames() {
			return this.perms!=null?(Vector)this.perms.clone():null;
		}

		public Vector getCondNames() {
			return new Vector(this.conds.keySet());
		}

		public Vector getDataNames() {
			return new Vector(this.datas.keySet());
		}

		public String toString() {
			return this.toString(false);
		}

		public String toString(boolean dumpAll) {
			String ret=(this.grant?"Grant":
				this.ignore?"NoInherit":
					"PermDef")+
					(this.name!=null?" "+this.name:"")+
					" at line "+this.lineno;
			if(dumpAll) {
				ret+="\n"+HashtableTools.dumpData(this.conds);
				ret+=HashtableTools.dumpData(this.datas);
			}
			return ret;
		}

		public void clearCache() {
			this.conds=new Hashtable();
			this.datas=new Hashtable();
		}

        public void setPermLines(int[] lines) {
            this.permLines = lines;
        }
	}

	private class KeySequence {
		int key;
		/**
		 * Starts at 0, so the first key is 1. One sequence is shared by all grants until
		 * clearPermissions replaces it.
		 */
		public int nextKey() {
			return ++this.key;
		}
	}

	private class FieldsValues {
		StringBuffer fields;
		StringBuffer values;

		public FieldsValues() {
			this.clear();
		}

		public void clear() {
			this.fields=new StringBuffer();
			this.values=new StringBuffer();
		}

		/**
		 * Keeps the separators of fields and values in step. After add("A",1) and add("B",2),
		 * fields is "A,B" and values holds the two filtered values joined by a comma.
		 */
		private void add(String field) {
			if(this.fields.length()>0)
				this.fields.append(",");
			this.fields.append(field);
			if(this.values.length()>0)
				this.values.append(",");
		}

		public void add(String field, int value) {
			this.add(field);
			this.values.append(SQLStringFilter.getString(value));
		}

		public void add(String field, String value) {
			this.add(field);
			this.values.append(SQLStringFilter.getString(value));
		}

		public void add(String field, Date value) {
			this.add(field);
			this.values.append(SQLStringFilter.getString(value));
		}

		public void add(String field, Boolean value) {
			this.add(field);
			this.values.append(SQLStringFilter.getString(value));
		}

		public String getFields() {
			return this.fields.toString();
		}

		public String getValues() {
			return this.values.toString();
		}
	}

	private void log(String s) {
		System.out.println("[PermissionAdmin] "+s);
	}

}
