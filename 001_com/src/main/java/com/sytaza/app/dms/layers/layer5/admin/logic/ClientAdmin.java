/*
 * Keeps an in-memory tree of client definitions loaded from the ClntDef table, lets callers edit
 * it by full client name, and writes the pending changes back with SQL on commit. Each client's
 * full name is its ancestors' descriptions joined with "|", so "A|B" is child B of root A, and
 * name lookups go through hashtables that must be rebuilt whenever a description changes. Edits
 * only mark clients as created, deleted or changed; commit issues the statements, after which
 * postcommit must run to make the current values the new baseline, while rollback instead restores
 * that baseline. Every public operation resets an error code that getLastError reports, and add,
 * remove and rename edits notify the registered listeners.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic;

import com.sytaza.app.dms.layers.interlayer.DataObject;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.ClientAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.ClientAdminListener;
import com.sytaza.app.dms.layers.modules.SQLStringFilter;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Business logic component.
 *
 *
 * Initial Class: ClientAdmin
 * OverAll Class: ClientAdmin
 */
public class ClientAdmin{

    public static final String ROOT = "";

    /**
     * Status codes held in errno and returned by getLastError; each operation that sets errno
     * first resets it to NO_ERROR.
     */
    public static final int NO_ERROR = 0;
    public static final int CLIENT_EXISTS = 1;
    public static final int CLIENT_DOES_NOT_EXIST = 2;
    public static final int EXECUTE_UPDATE_FAILED = 3;
    public static final int GET_NEXT_KEY_FAILED = 4;
    public static final int INVALID_ACTION_CODE = 5;
    public static final int INVALID_CLIENT_NAME = 6;
    public static final int CLIENT_IS_IN_USE = 7;

    private AdminController admin;

    /**
     * Every live client in load or creation order, the list that the commit, rollback and index
     * rebuild loops walk.
     */
    private Vector allClients;
    /**
     * Full client name to ClntDef, covering every level of the tree.
     */
    private Hashtable allIndex;
    /**
     * Decimal string of the client key to ClntDef; created clients are entered here only once
     * create has received a real key.
     */
    private Hashtable allByKey;

    private Vector rootClients;
    private Hashtable rootIndex;

    /**
     * Loaded clients removed since the last postcommit, waiting for a DELETE on commit.
     */
    private Vector deleted;
    private int errno;
    /**
     * The vector passed in by the caller is kept as the same reference, not copied.
     */
    private Vector listeners;

    public ClientAdmin(AdminController admin, Vector listeners){
	this.admin = admin;
	allClients = new Vector();
	allIndex = new Hashtable();
	allByKey = new Hashtable();
	rootClients = new Vector();
	rootIndex = new Hashtable();
	deleted = new Vector();
	this.listeners = listeners;
	errno = NO_ERROR;
	// Rows come back in key order, and each parent is looked up among the rows already loaded, so
	// a row whose parent key has not been seen yet gets a null parent and is filed as a root.
	DataObject[] data = admin.executeQuery("SELECT ParentKey,ClntKey,ClntDescr,IPRange,AllowLogin FROM ClntDef ORDER BY ClntKey");
	for(int i = 0; i < data.length; ++i){
	    int parentKey = (Integer)data[i].getCol(0);
	    int clntKey = (Integer)data[i].getCol(1);
	    String clntDescr = (String)data[i].getCol(2);
	    String ipRange = (String)data[i].getCol(3);
	    int allowLogin = (Integer)data[i].getCol(4);
	    // A null IP range is stored as an empty string so that isModified can compare it without a
	    // null check.
	    if(ipRange == null)
		ipRange = "";
	    ClntDef parent = parentKey != 0 ? (ClntDef)allByKey.get("" + parentKey) : null;
	    ClntDef client = new ClntDef(ClntDef.ACTION_NONE,parent,clntKey,clntDescr,ipRange,allowLogin);
	    allClients.add(client);
	    allIndex.put(client.getName(),client);
	    if(parent == null){
		rootClients.add(client);
		rootIndex.put(client.getName(),client);
	    }else
		parent.addChild(client);
	    allByKey.put("" + clntKey,client);
	}
    }

    /**
     * Adds a client that exists only in memory, with key -1, an empty range and login 0, until
     * commit inserts it; a null or empty parentName makes it a root.
     */
    public boolean createClient(Object source,String parentName,String clntDescr){
	errno = NO_ERROR;
	ClntDef parent = null;

	if(parentName != null && !parentName.equals("")){
	    parent = (ClntDef)allIndex.get(parentName);
	    if(parent == null){
		errno = CLIENT_DOES_NOT_EXIST;
		return false;
	    }
	}

	String clntName =
	    parentName != null && !parentName.equals("") ?
	    parentName + "|" + clntDescr : clntDescr;
	// Duplicate check on the full name, so "A|X" and "B|X" can both exist but not two "A|X".
	if(allIndex.get(clntName) != null){
	    errno = CLIENT_EXISTS;
	    return false;
	}
	ClntDef client = new ClntDef(ClntDef.ACTION_CREATE,parent,-1,clntDescr,"",0);
	allClients.add(client);
	allIndex.put(clntName,client);
	if(parent == null){
	    rootClients.add(client);
	    rootIndex.put(clntName,client);
	}else
	    parent.addChild(client);
	// event type 1: client added
	fireClientAdminEvent(new ClientAdminEvent(source,ClientAdminEvent.CLIENT_ADDED,parentName,clntName));
	return true;
    }

    /**
     * Renames a client; returning true for an unchanged description skips both the index rebuild
     * and the event.
     */
    public boolean setDescr(Object source,String clntName,String newDescr){
	errno = NO_ERROR;
	ClntDef client = (ClntDef)allIndex.get(clntName);
	if(client == null){
	    errno = CLIENT_DOES_NOT_EXIST;
	    return false;
	}
	if(newDescr.equals(client.getDescr()))
	    return true;
	if(newDescr.trim().equals("")){
	    errno = INVALID_CLIENT_NAME;
	    return false;
	}
	String newName =
	    client.getParentName() != null && !client.getParentName().equals("") ?
	    client.getParentName() + "|" + newDescr : newDescr;
	if(allIndex.get(newName) != null){
	    errno = CLIENT_EXISTS;
	    return false;
	}

	client.setDescr(newDescr);
	// Full names are computed from descriptions, so the renamed client and all its descendants sit
	// under stale keys until every index is rebuilt.
	rebuildIndexes();

	// event type 3: client changed
	fireClientAdminEvent(new ClientAdminEvent(source,ClientAdminEvent.CLIENT_CHANGED,client.getParentName(),clntName,newName));
	return true;
    }

    /**
     * Changes the range and, unlike setDescr, fires no event.
     */
    public boolean setRange(Object source,String clntName,String ipRange){
	errno = NO_ERROR;
	ClntDef client = (ClntDef)allIndex.get(clntName);
	if(client == null){
	    errno = CLIENT_DOES_NOT_EXIST;
	    return false;
	}

	client.setRange(ipRange);
	return true;
    }
    public boolean setLogin(Object source,String clntName,int allowLogin){
	// Clamps to the range -1..1, so 5 becomes 1 and -3 becomes -1.
	if(allowLogin < -1)
	    allowLogin = -1;
	if(allowLogin > 1)
	    allowLogin = 1;

	errno = NO_ERROR;
	ClntDef client = (ClntDef)allIndex.get(clntName);
	if(client == null){
	    errno = CLIENT_DOES_NOT_EXIST;
	    return false;
	}

	client.setLogin(allowLogin);
	return true;
    }

    /**
     * A null or empty parent means the root level; an unknown parent counts as having no children.
     */
    public int getChildCount(String parentName){
	if(parentName == null || parentName.equals("")){
	    return rootClients.size();
	}else{
	    ClntDef parent = (ClntDef)allIndex.get(parentName);
	    return parent == null ? 0 : parent.getChildCount();
	}
    }

    public String getChildName(String parentName,int index){
	if(parentName == null || parentName.equals("")){
	    // An index outside the list makes Vector.elementAt throw rather than return null.
	    return ((ClntDef)rootClients.elementAt(index)).getName();
	}else{
	    ClntDef parent = (ClntDef)allIndex.get(parentName);
	    return parent == null ? null : parent.getChildName(index);
	}
    }

    public int getIndexOfChild(String parentName,String childName){
	if(parentName == null || parentName.equals("")){
	    // An unknown child name gives a null lookup, which indexOf reports as -1.
	    return rootClients.indexOf(rootIndex.get(childName));
	}else{
	    ClntDef parent = (ClntDef)allIndex.get(parentName);
	    return parent == null ? -1 : parent.getIndexOfChild(childName);
	}
    }

    /**
     * Key 0 is what a root stores as its parent key, so it maps to the empty name without an
     * error.
     */
    public String getClientName(int clntKey){
	errno = NO_ERROR;
	if (clntKey == 0)
	    return "";
	ClntDef client = (ClntDef)allByKey.get("" + clntKey);
	if(client == null){
	    errno = CLIENT_DOES_NOT_EXIST;
	    return null;
	}
	return client.getName();
    }

    /**
     * Returns 0 for a null or empty name and -1 with CLIENT_DOES_NOT_EXIST for an unknown one.
     */
    public int getKey(String clntName){
	errno = NO_ERROR;
	if (clntName == null || clntName.equals("") )
	    return 0;
	ClntDef client = (ClntDef)allIndex.get(clntName);
	if(client == null){
	    errno = CLIENT_DOES_NOT_EXIST;
	    return -1;
	}
	return client.getKey();
    }

    public String getDescr(String clntName){
	errno = NO_ERROR;
	ClntDef client = (ClntDef)allIndex.get(clntName);
	if(client == null){
	    errno = CLIENT_DOES_NOT_EXIST;
	    return null;
	}
	return client.getDescr();
    }

    /**
     * Walks from the client up to its root, inserting each name at the front, so "A|B" yields
     * ["A", "A|B"]; an unknown name yields an empty array.
     */
    public String[] getClientTreePath(String clntName){
	Vector branch = new Vector();
	for(ClntDef client = (ClntDef)allIndex.get(clntName); client != null; client = client.getParent())
	    branch.insertElementAt(client.getName(),0);
	String[] array = new String[branch.size()];
	for(int i = 0; i < branch.size(); ++i)
	    array[i] = (String)branch.elementAt(i);
	return array;
    }

    public String getRange(String clntName){
	errno = NO_ERROR;
	ClntDef client = (ClntDef)allIndex.get(clntName);
	if(client == null){
	    errno = CLIENT_DOES_NOT_EXIST;
	    return null;
	}
	return client.getRange();
    }

    public int getLogin(String clntName){
	errno = NO_ERROR;
	ClntDef client = (ClntDef)allIndex.get(clntName);
	if(client == null){
	    errno = CLIENT_DOES_NOT_EXIST;
	    return 0;
	}
	return client.getLogin();
    }

    /**
     * Refuses clients that still have children, so removal always takes a leaf.
     */
    public boolean deleteClient(Object source,String clntName){
	errno = NO_ERROR;
	ClntDef client = (ClntDef)allIndex.get(clntName);
	if(client == null){
	    errno = CLIENT_DOES_NOT_EXIST;
	    return false;
	}

	if(client.getChildCount() > 0){
	    errno = CLIENT_IS_IN_USE;
	    return false;
	}

	// The position is read before removal so the event can tell listeners which row vanished.
	int index = client.getParent() == null ? rootClients.indexOf(client) : client.getParent().getIndexOfChild(clntName);

	allClients.remove(client);
	allByKey.remove("" + client.getKey());
	allIndex.remove(clntName);
	if(client.getParent() == null){
	    rootClients.removeElement(client);
	    rootIndex.remove(clntName);
	}else
	    client.getParent().removeChild(client);
	// A client created since the last postcommit has no database row, so it is simply dropped;
	// only loaded clients are queued for a DELETE.
	if(!client.isCreated()){
	    client.setDeleted();
	    deleted.add(client);
	}
	// event type 2: client removed
	fireClientAdminEvent(new ClientAdminEvent(source,ClientAdminEvent.CLIENT_REMOVED,client.getParentName(),clntName,index));
	return true;
    }

    /**
     * Sorts clients by description, not full name, and for each one nests its own fields with the
     * command, data and format dumps the controller's other admin objects return for that
     * description.
     */
    public RavaData dumpClients(){
	RavaRavaDataData ret = new RavaRavaDataData("Clients");

	ArrayList<ClntDef> al = new ArrayList<>( allClients );
	Collections.sort( al, new ClientNameComparator() );

	for( int x = 0; x < al.size(); x++ ){
	    ClntDef vd = al.get(x);
	    RavaRavaDataData vol = new RavaRavaDataData( vd.getDescr() );
	    vol.add( new RavaStringData( "ClientDescription", vd.clntDescr ) );
	    vol.add( new RavaStringData( "IPRange", vd.ipRange ) );
	    vol.add( new RavaIntegerData( "AllowLogin", vd.allowLogin ) );
	    vol.add( admin.getClientCommandAdmin().dumpClientCommands( vd.clntDescr ) );
	    vol.add( admin.getClientDataAdmin().dumpClientDatas( vd.clntDescr ) );
	    vol.add( admin.getClientFormatAdmin().dumpClientFormats( vd.clntDescr ) );
	    ret.add( vol );
	}

	return ret;
    }

    /**
     * One node of the client tree, holding current values alongside the values from the last load
     * or postcommit so that changes can be detected and undone.
     */
    private class ClntDef{
	public static final int ACTION_NONE = 0x0;
	public static final int ACTION_CREATE = 0x1;
	public static final int ACTION_DELETE = 0x2;

	private ClntDef parent;
	private Vector children;
	private Hashtable childIndex;
	private int action;
	private int clntKey;
	private String clntDescr;
	private String ipRange;
	private int allowLogin;
	private String origDescr;
	private String origRange;
	private int origLogin;

	public ClntDef(int action,ClntDef parent,int clntKey,String clntDescr,String ipRange,int allowLogin){
	    this.parent = parent;
	    children = new Vector();
	    childIndex = new Hashtable();
	    this.action = action;
	    this.clntKey = clntKey;
	    this.clntDescr = clntDescr;
	    this.ipRange = ipRange;
	    this.allowLogin = allowLogin;
	    origDescr = clntDescr;
	    origRange = ipRange;
	    origLogin = allowLogin;
        }

	public ClntDef getParent(){
	    return parent;
	}
	public String getParentName(){
	    return parent != null ? parent.getName() : null;
	}

	public void addChild(ClntDef child){
	    children.add(child);
	    childIndex.put(child.getName(),child);
	}
	public void removeChild(ClntDef child){
	    children.remove(child);
	    childIndex.remove(child.getName());
	}

	public int getChildCount(){
	    return children.size();
	}
	public int getIndexOfChild(String childName){
	    return children.indexOf(childIndex.get(childName));
	}
	public String getChildName(int index){
	    return ((ClntDef)children.elementAt(index)).getName();
	}

	public void setDescr(String clntDescr){
	    this.clntDescr = clntDescr;
	}
	public void setRange(String ipRange){
	    this.ipRange = ipRange;
	}
	public void setLogin(int allowLogin){
	    this.allowLogin = allowLogin;
	}

	public int getKey(){
	    return clntKey;
	}
	public String getName(){
	    // Builds the full name recursively, so renaming any ancestor changes this result.
	    if(parent == null || parent.equals(""))
		return getDescr();
	    else
		return parent.getName() + "|" + getDescr();
	}
	public String getDescr(){
	    return clntDescr;
	}
	public String getRange(){
	    return ipRange;
	}
	public int getLogin(){
	    return allowLogin;
	}

	public boolean isCreated(){
	    return action == ACTION_CREATE;
	}

	public boolean isDeleted(){
	    return action == ACTION_DELETE;
	}

	/**
	 * A created or deleted action counts as a change on its own; otherwise the current values are
	 * compared with the saved originals.
	 */
	public boolean isModified(){
	    if(clntDescr == null || ipRange == null)
		return false;
	    return action != ACTION_NONE || !clntDescr.equals(origDescr) || !ipRange.equals(origRange) || allowLogin != origLogin;
	}

	/**
	 * Inserts the row with a key drawn from sequence 9; a root stores parent key 0, which the
	 * constructor reads back as no parent.
	 */
	public boolean create(){
	    // sequence 9 supplies client keys
	    clntKey = admin.getNextSequenceValue(9);
	    // -1 from the sequence call marks failure and sets GET_NEXT_KEY_FAILED; errno here is the
	    // outer object's field.
	    if(clntKey == -1){
		errno = GET_NEXT_KEY_FAILED;
		return false;
	    }

	    int parentKey = parent == null ? 0 : parent.getKey();
	    String stmt = "INSERT INTO ClntDef(ParentKey,ClntKey,ClntDescr,IPRange,AllowLogin) VALUES(" +
		SQLStringFilter.getString(parentKey) + "," +
		SQLStringFilter.getString(clntKey) + "," +
		SQLStringFilter.getString(clntDescr) + "," +
		SQLStringFilter.getString(ipRange) + "," +
		SQLStringFilter.getString(allowLogin) + ")";
	    if(!admin.executeUpdate(stmt)){
		errno = EXECUTE_UPDATE_FAILED;
		return false;
	    }
	    // Registered by key only now, because before this the client had no real key.
	    allByKey.put("" + clntKey,this);
	    return true;
	}

	public boolean delete(){
	    String stmt = "DELETE FROM ClntDef WHERE ClntKey=" + SQLStringFilter.getString(clntKey);
	    if(!admin.executeUpdate(stmt)){
		errno = EXECUTE_UPDATE_FAILED;
		return false;
	    }
	    return true;
	}

	public boolean modify(){
	    String stmt = "UPDATE ClntDef SET ClntDescr=" + SQLStringFilter.getString(clntDescr) +
		",IPRange=" + SQLStringFilter.getString(ipRange) +
		",AllowLogin=" + SQLStringFilter.getString(allowLogin) +
		" WHERE ClntKey=" + SQLStringFilter.getString(clntKey);

	    if(!admin.executeUpdate(stmt)){
		errno = EXECUTE_UPDATE_FAILED;
		return false;
	    }
	    return true;
	}

	/**
	 * Makes the just-written values the baseline and clears the action, so the next commit neither
	 * inserts again nor updates unchanged rows.
	 */
	public void postcommit(){
	    action = ACTION_NONE;
	    origDescr = clntDescr;
	    origRange = ipRange;
	    origLogin = allowLogin;
	}

	public void restoreOriginal(){
	    action = ACTION_NONE;
	    clntDescr = origDescr;
	    ipRange = origRange;
	    allowLogin = origLogin;
	}

	public void setDeleted(){
	    action = ACTION_DELETE;
	}
    }

    /**
     * Any queued delete makes the whole set modified even when every remaining client is
     * unchanged.
     */
    public boolean isModified(){
	errno = NO_ERROR;
	if(deleted.size() > 0)
	    return true;
	for(int i = 0; i < allClients.size(); ++i){
	    ClntDef client = (ClntDef)allClients.elementAt(i);
	    if(client.isModified())
		return true;
	}
	return false;
    }

    /**
     * Runs deletes first, then inserts and updates in list order; createClient appends a child
     * after its parent is already in the list, so the parent's create sets its key before the
     * child's INSERT reads it. It stops at the first failure with errno set and leaves the
     * statements already run in place, and it does not reset any state, so postcommit must follow
     * a successful commit.
     */
    public boolean commit(){
	errno = NO_ERROR;
	if(!isModified())
	    return true;
	for(int i = 0; i < deleted.size(); ++i){
	    ClntDef client = (ClntDef)deleted.elementAt(i);
	    if(!client.delete())
		return false;
	}
	for(int i = 0; i < allClients.size(); ++i){
	    ClntDef client = (ClntDef)allClients.elementAt(i);
	    if(client.isCreated()){
		if(!client.create())
		    return false;
	    }else if(client.isModified()){
		if(!client.modify())
		    return false;
	    }
	}
	return true;
    }

    public void postcommit(){
	errno = NO_ERROR;
	deleted.removeAllElements();
	for(int i = 0; i < allClients.size(); ++i){
	    ClntDef client = (ClntDef)allClients.elementAt(i);
	    client.postcommit();
	}
    }

    /**
     * Drops uncommitted creations, reverts edited values and brings back queued deletions, each of
     * which is appended at the end of its lists.
     */
    public void rollback(){
	errno = NO_ERROR;
	for(int i = 0; i < allClients.size(); ++i){
	    ClntDef client = (ClntDef)allClients.elementAt(i);
	    if(client.isCreated()){
		allClients.removeElementAt(i);
		allByKey.remove("" + client.getKey());
		if(client.getParent() == null)
		    rootClients.remove(client);
		else
		    client.getParent().removeChild(client);
		// Steps back because removeElementAt shifted the next element into slot i.
		--i;
	    }else
		client.restoreOriginal();
	}
	for(int i = 0; i < deleted.size(); ++i){
	    ClntDef client = (ClntDef)deleted.elementAt(i);
	    if(client.isDeleted()){
		client.restoreOriginal();
		deleted.remove(client);
		allClients.add(client);
		allByKey.put("" + client.getKey(),client);
		if(client.getParent() == null)
		    rootClients.add(client);
		else
		    client.getParent().addChild(client);
		// Same step back after deleted.remove shifted the vector.
		--i;
	    }
	}
	// Reverted descriptions change full names and removed creations leave stale entries, so every
	// name index is rebuilt from allClients.
	rebuildIndexes();
    }

    /**
     * Clears the global, root and per-parent name indexes, then refills them from allClients, so
     * only clients in that list can be found by name.
     */
    private void rebuildIndexes(){
	allIndex.clear();
	rootIndex.clear();
	for(int i = 0; i < allClients.size(); ++i)
	    ((ClntDef)allClients.elementAt(i)).childIndex.clear();
	for(int i = 0; i < allClients.size(); ++i){
	    ClntDef client = (ClntDef)allClients.elementAt(i);
	    allIndex.put(client.getName(),client);
	    if(client.getParent() == null)
		rootIndex.put(client.getName(),client);
	    else
		client.getParent().childIndex.put(client.getName(),client);
	}
    }

    public void addClientAdminListener(ClientAdminListener listener){
	listeners.add(listener);
    }

    public void removeClientAdminListener(ClientAdminListener listener){
	listeners.remove(listener);
    }

    /**
     * Calls the listener method that matches the event type on each listener in order; a type
     * outside the three cases reaches no listener.
     */
    private void fireClientAdminEvent(ClientAdminEvent event){
	for(int i = 0; i < listeners.size(); ++i){
	    ClientAdminListener listener = (ClientAdminListener)listeners.elementAt(i);
	    switch(event.getType()){
	    case ClientAdminEvent.CLIENT_ADDED:
		listener.clientAdded(event);
		break;

	    case ClientAdminEvent.CLIENT_REMOVED:
		listener.clientRemoved(event);
		break;
	    case ClientAdminEvent.CLIENT_CHANGED:
		listener.clientChanged(event);
		break;
	    }
	}
    }

    public int getLastError(){
	return errno;
    }


    /**
     * Orders by description only, with nulls first; clients with equal descriptions under
     * different parents compare equal.
     */
    private class ClientNameComparator implements Comparator<ClntDef> {

	@Override
	public int compare(ClntDef t1, ClntDef t2) {
	    if( t1 == null && t2 == null )
		return 0;
	    if( t1 == null )
		return -1;
	    if( t2 == null )
		return -2;
	    return t1.clntDescr.compareTo(t2.clntDescr);
	}
    }

}
