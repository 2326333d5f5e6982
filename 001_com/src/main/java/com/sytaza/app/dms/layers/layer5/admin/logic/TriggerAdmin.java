/*
 * Keeps an in-memory, editable copy of the trigger definitions stored in the PluginDef table and
 * writes the edits back in one batch. The constructor loads every row into TrigDef objects that
 * are held both in a Hashtable keyed by name and in an ordered Vector. The public getters and
 * setters look triggers up by name and change only memory. Each TrigDef keeps a snapshot of its
 * values plus a pending action, so isModified, commit, postcommit and rollback can compare, write
 * out, accept or undo the edits. Commit leaves snapshots and actions untouched, so postcommit must
 * follow a successful commit to reset them.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic;

import com.sytaza.app.dms.layers.interlayer.DataObject;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TriggerAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TriggerAdminListener;
import com.sytaza.app.dms.layers.modules.SQLStringFilter;
import com.sytaza.util.RavaBooleanData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Objects;
import java.util.Vector;

/** Handles administration of triggers. */
public class TriggerAdmin
{
  public static final String ROOT               = "";
  /**
   * Error codes stored in errno and returned by getLastError; INVALID_TRIGGER_NAME is set only by
   * renameTrigger, for a blank target name.
   */
  public static final int NO_ERROR               = 0;
  public static final int TRIGGER_EXISTS         = 1;
  public static final int TRIGGER_DOES_NOT_EXIST = 2;
  public static final int EXECUTE_UPDATE_FAILED  = 3;

  public static final int INVALID_TRIGGER_NAME     = 6;

  /**
   * Runs the SQL queries and updates and supplies new keys; TrigDef uses it directly because it is
   * an inner class.
   */
  private AdminController adminCtl;
  /**
   * Index from name to TrigDef that must hold exactly the live triggers, each under its current
   * name, so every rename, removal and rollback has to update it.
   */
  private Hashtable      triggerHash;
  /**
   * Live triggers in list order: load order first, then creations appended; indexes from
   * getIndexOf and the index passed to getTriggerName refer to this order.
   */
  private Vector         triggers;
  /**
   * Loaded triggers removed since the last postcommit, waiting for commit to delete their rows.
   */
  private Vector         deleted;
  /**
   * Stored by reference as passed in, so listeners added here also appear in the caller's Vector.
   */
  private Vector         listeners;

  /**
   * Outcome of the most recent operation that resets it; lookup methods set it to NO_ERROR first,
   * so it never carries over an earlier failure.
   */
  private int            errno;

  public TriggerAdmin(AdminController adminCtl, Vector listeners)
  {
    this.adminCtl      = adminCtl;
    this.triggerHash   = new Hashtable();
    this.triggers      = new Vector();
    this.deleted       = new Vector();
    this.listeners     = listeners;

    this.errno         = NO_ERROR; 

    // Loads every stored definition; the column order in this SELECT must match the col++ reads
    // below.
    DataObject[] data = adminCtl.executeQuery( "SELECT PluginKey,PluginName,PluginDescr,PluginType,PluginCommand,PluginArgs,PluginParam,EditMetaData,CanCancel,MultipleDocs,NeedFiles,InSendTo FROM PluginDef" );
    for (int i=0; i<data.length; ++i)
    {
      // col advances once per read, so the casts depend on this exact sequence: key, name,
      // description, type, command, args, param, then the five flag columns.
      int col = 0;
      int trigKey          = (Integer)data[i].getCol(col++);
      String trigName      = (String)data[i].getCol(col++);
      String trigDescr     = (String)data[i].getCol(col++);
      String trigType      = (String)data[i].getCol(col++);
      String trigCommand   = (String)data[i].getCol(col++);
      String trigArgs      = (String)data[i].getCol(col++);
      String trigParam     = (String)data[i].getCol(col++);
      // The five flag columns are converted by SQLStringFilter.getBoolean instead of being cast.
      boolean editData     = SQLStringFilter.getBoolean(data[i].getCol(col++));
      boolean canCancel    = SQLStringFilter.getBoolean(data[i].getCol(col++));
      boolean multiDoc     = SQLStringFilter.getBoolean(data[i].getCol(col++));
      boolean useFiles     = SQLStringFilter.getBoolean(data[i].getCol(col++));
      boolean exportItem   = SQLStringFilter.getBoolean(data[i].getCol(col++));

      // Null command, args or param become empty strings before the snapshot is taken in the
      // TrigDef constructor.
      if (trigCommand == null) { trigCommand = ""; }
      if (trigArgs == null) { trigArgs= ""; }
      if (trigParam == null) { trigParam = ""; }

      // ACTION_NONE marks a row that already exists in the database; it is written back only if a
      // field later differs from its snapshot.
      TrigDef trigger = new TrigDef(TrigDef.ACTION_NONE,trigKey,trigName,
          trigDescr,trigType,trigCommand,trigArgs,trigParam,editData,canCancel,multiDoc,useFiles,exportItem);
      // If the table held two rows with the same name, the later one would replace the earlier in
      // the hash while both stayed in triggers.
      triggerHash.put( trigName, trigger );
      triggers.add( trigger );
    }
  }

  /** Create empty trigger. */
  public boolean createTrigger(Object source, String trigName)
  {
    // Defaults: empty description, type "Plugin", and empty command, args and param; the flags are
    // set by the private overload.
    return createTrigger( source, trigName, "", "Plugin", "", "", "" );
  }


  /**
   * Adds a trigger in memory only; no row exists until commit calls TrigDef.create. Fails with
   * TRIGGER_EXISTS if the name is already taken.
   */
  private boolean createTrigger(Object source, String trigName, String trigDescr, 
      String trigType, String trigCommand, String trigArgs, String trigParam)
  {
    errno = NO_ERROR;
    if (triggerHash.get(trigName) != null)
    {
      errno = TRIGGER_EXISTS;
      return false;
    }

    // Key -1 is replaced by a sequence value in create; flags start as editData false, canCancel,
    // multiDoc and useFiles true, exportItem false.
    TrigDef trigger = new TrigDef(TrigDef.ACTION_CREATE,-1,trigName,trigDescr,
        trigType,trigCommand,trigArgs,trigParam,false,true,true,true,false);

    triggerHash.put( trigName, trigger );
    triggers.add( trigger );

    // Listeners hear of the new trigger at once, before anything is written to the database.
    fireTriggerAddedEvent( new TriggerAdminEvent( source, TriggerAdminEvent.TRIGGER_ADDED, trigName ) );

    return true;
  }


  /**
   * Fails with TRIGGER_DOES_NOT_EXIST for an unknown name; otherwise it updates both lookups and
   * then fires TRIGGER_REMOVED.
   */
  public boolean deleteTrigger(Object source, String trigName)
  {
    errno = NO_ERROR;
    TrigDef trigger = (TrigDef)triggerHash.get( trigName );

    if (trigger == null)
    {
      errno = TRIGGER_DOES_NOT_EXIST;
      return false;
    }

    triggerHash.remove( trigName );
    triggers.remove( trigger );
    // A trigger created since the last postcommit has no row yet, so it is dropped without being
    // queued for deletion.
    if (!trigger.isCreated())
    {
      trigger.setDeleted( true );
      deleted.add( trigger );
    }

    fireTriggerRemovedEvent( new TriggerAdminEvent( source, TriggerAdminEvent.TRIGGER_REMOVED, trigName ) );
    return true;
  }


  public int getNumberOfTriggers()
  {
    return triggers.size();
  }

  /**
   * index is a position in triggers; an index outside 0..size-1 makes Vector.elementAt throw.
   */
  public String getTriggerName(int index)
  {
    TrigDef trigger = (TrigDef)triggers.elementAt( index );
    return trigger.getTrigName();
  }

  /**
   * Names come back in triggers order, not sorted; dumpTriggers does its own sorting.
   */
  public String[] getTriggerNameArray()
  {
    String[] array = new String[ triggers.size() ];
    for (int i=0; i<triggers.size(); ++i)
      array[ i ] = ((TrigDef)triggers.elementAt( i )).getTrigName();
    return array;
  }

  /**
   * Finds the object through the hash, then searches the Vector for it, so the cost grows with the
   * number of triggers.
   */
  public int getIndexOf(String trigName)
  {
    errno = NO_ERROR;
    TrigDef trigger = (TrigDef)triggerHash.get( trigName );

    if (trigger == null)
    {
      errno = TRIGGER_DOES_NOT_EXIST;
      return -1;
    }

    return triggers.indexOf( trigger );
  }

  /**
   * A trigger created but not yet committed still has key -1, the same value returned for an
   * unknown name; errno tells the two apart.
   */
  public int getTriggerKey(String trigName)
  {
    errno = NO_ERROR;
    TrigDef trigger = (TrigDef)triggerHash.get( trigName );

    if (trigger == null)
    {
      errno = TRIGGER_DOES_NOT_EXIST;
      return -1;
    }

    return trigger.getKey();
  }

  private TrigDef getTrigDef(String triggerName)
  {
    int index = getIndexOf(triggerName);
    if(index >= 0)
    {
      return ((TrigDef)triggers.get(index));
    }
    else
    {
      return(null);
    }
  }  
  
  /**
   * Checks run in this order: identical name succeeds with no change and no event, then blank
   * name, unknown source name, and taken target name.
   */
  public boolean renameTrigger(Object source, String trigName, String newName)
  {
    errno = NO_ERROR;

    // The comparison happens before trimming, so renaming "a" to "a " is not treated as a no-op
    // and goes on to the other checks.
    if (newName.equals( trigName ))
      return true;

    // Only empty or whitespace-only names are rejected; a non-blank name keeps any surrounding
    // spaces as typed.
    if (newName.trim().equals( "" ))
    {
      errno = INVALID_TRIGGER_NAME;
      return false;
    }

    TrigDef trigger = (TrigDef)triggerHash.get( trigName );

    if (trigger == null)
    {
      errno = TRIGGER_DOES_NOT_EXIST;
      return false;
    }

    if (triggerHash.get( newName ) != null)
    {
      errno = TRIGGER_EXISTS;
      return false;
    }

    // Only the hash needs rekeying, because triggers holds the same object and its position is
    // unchanged; the snapshot keeps the old name, so isModified reports the rename until
    // postcommit.
    trigger.setTrigName( newName );
    triggerHash.remove( trigName );
    triggerHash.put( newName, trigger );

    // The event carries both the old and the new name.
    fireTriggerChangedEvent( new TriggerAdminEvent( source, TriggerAdminEvent.TRIGGER_CHANGED, trigName, newName ));
    return true;
  }

  /**
   * Changes memory only and fires no event, unlike create, delete and rename; TrigDef.isModified
   * picks up the change and commit writes it through modify. The other setters below work the same
   * way.
   */
  public boolean setDescr(Object source, String trigName, String trigDescr)
  {
    errno = NO_ERROR;

    TrigDef trigger = (TrigDef)triggerHash.get( trigName );

    if (trigger == null)
    {
      errno = TRIGGER_DOES_NOT_EXIST;
      return false;
    }

    trigger.setTrigDescr( trigDescr );

    return true;
  }

  public boolean setType(Object source, String trigName, String trigType)
  {
    errno = NO_ERROR;

    TrigDef trigger = (TrigDef)triggerHash.get( trigName);

    if (trigger == null)
    {
      errno = TRIGGER_DOES_NOT_EXIST;
      return false;
    }

    trigger.setTrigType( trigType );

    return true;
  }

  public boolean setCommand(Object source, String trigName, String trigCommand)
  {
    errno = NO_ERROR;

    TrigDef trigger = (TrigDef)triggerHash.get( trigName);

    if (trigger == null)
    {
      errno = TRIGGER_DOES_NOT_EXIST;
      return false;
    }

    trigger.setTrigCommand( trigCommand );

    return true;
  }

  public boolean setArgs(Object source, String trigName, String trigArgs)
  {
    errno = NO_ERROR;

    TrigDef trigger = (TrigDef)triggerHash.get( trigName);

    if (trigger == null)
    {
      errno = TRIGGER_DOES_NOT_EXIST;
      return false;
    }

    trigger.setTrigArgs( trigArgs );

    return true;
  }

  public boolean setParam(Object source, String trigName, String trigParam)
  {
    errno = NO_ERROR;

    TrigDef trigger = (TrigDef)triggerHash.get( trigName);

    if (trigger == null)
    {
      errno = TRIGGER_DOES_NOT_EXIST;
      return false;
    }

    trigger.setTrigParam( trigParam );

    return true;
  }

  /**
   * Flag setters follow the same lookup and errno handling as the text setters.
   */
  public boolean setEditData(Object source, String trigName, boolean enabled)
  {
    errno = NO_ERROR;

    TrigDef trigger = (TrigDef)triggerHash.get( trigName);

    if (trigger == null)
    {
      errno = TRIGGER_DOES_NOT_EXIST;
      return false;
    }

    trigger.setEditData( enabled );

    return true;
  }

  public boolean setCanCancel(Object source, String trigName, boolean enabled)
  {
    errno = NO_ERROR;

    TrigDef trigger = (TrigDef)triggerHash.get( trigName);

    if (trigger == null)
    {
      errno = TRIGGER_DOES_NOT_EXIST;
      return false;
    }

    trigger.setCanCancel( enabled );

    return true;
  }

  public boolean setMultiDoc(Object source, String trigName, boolean enabled)
  {
    errno = NO_ERROR;

    TrigDef trigger = (TrigDef)triggerHash.get( trigName);

    if (trigger == null)
    {
      errno = TRIGGER_DOES_NOT_EXIST;
      return false;
    }

    trigger.setMultiDoc( enabled );

    return true;
  }

  public boolean setUseFiles(Object source, String trigName, boolean enabled)
  {
    errno = NO_ERROR;

    TrigDef trigger = (TrigDef)triggerHash.get( trigName);

    if (trigger == null)
    {
      errno = TRIGGER_DOES_NOT_EXIST;
      return false;
    }

    trigger.setUseFiles( enabled );

    return true;
  }

  public boolean setExportItem(Object source, String trigName, boolean enabled)
  {
    errno = NO_ERROR;

    TrigDef trigger = (TrigDef)triggerHash.get( trigName);

    if (trigger == null)
    {
      errno = TRIGGER_DOES_NOT_EXIST;
      return false;
    }

    trigger.setExportItem( enabled );

    return true;
  }
  
  /**
   * Returns null for an unknown name, but a loaded trigger can also return null if its column was
   * null, so getLastError tells the two apart.
   */
  public String getDescr(String trigName)
  {
    errno = NO_ERROR;

    TrigDef trigger = (TrigDef)triggerHash.get( trigName );

    if (trigger == null)
    {
      errno = TRIGGER_DOES_NOT_EXIST;
      return null;
    }

    return trigger.getTrigDescr();
  }

  public String getType(String trigName)
  {
    errno = NO_ERROR;

    TrigDef trigger = (TrigDef)triggerHash.get( trigName );

    if (trigger == null)
    {
      errno = TRIGGER_DOES_NOT_EXIST;
      return null;
    }

    return trigger.getTrigType();
  }

  public String getCommand(String trigName)
  {
    errno = NO_ERROR;

    TrigDef trigger = (TrigDef)triggerHash.get( trigName );

    if (trigger == null)
    {
      errno = TRIGGER_DOES_NOT_EXIST;
      return null;
    }

    return trigger.getTrigCommand();
  }

  public String getArgs(String trigName)
  {
    errno = NO_ERROR;

    TrigDef trigger = (TrigDef)triggerHash.get( trigName );

    if (trigger == null)
    {
      errno = TRIGGER_DOES_NOT_EXIST;
      return null;
    }

    return trigger.getTrigArgs();
  }

  public String getParam(String trigName)
  {
    errno = NO_ERROR;

    TrigDef trigger = (TrigDef)triggerHash.get( trigName );

    if (trigger == null)
    {
      errno = TRIGGER_DOES_NOT_EXIST;
      return null;
    }

    return trigger.getTrigParam();
  }

  /**
   * For an unknown name this returns false, which matches a false flag unless getLastError is
   * checked.
   */
  public boolean getEditData(String trigName)
  {
    errno = NO_ERROR;

    TrigDef trigger = (TrigDef)triggerHash.get( trigName );

    if (trigger == null)
    {
      errno = TRIGGER_DOES_NOT_EXIST;
      return false;
    }

    return trigger.getEditData();
  }

  public boolean getCanCancel(String trigName)
  {
    errno = NO_ERROR;

    TrigDef trigger = (TrigDef)triggerHash.get( trigName );

    if (trigger == null)
    {
      errno = TRIGGER_DOES_NOT_EXIST;
      return false;
    }

    return trigger.getCanCancel();
  }

  public boolean getMultiDoc(String trigName)
  {
    errno = NO_ERROR;

    TrigDef trigger = (TrigDef)triggerHash.get( trigName );

    if (trigger == null)
    {
      errno = TRIGGER_DOES_NOT_EXIST;
      return false;
    }

    return trigger.getMultiDoc();
  }

  public boolean getUseFiles(String trigName)
  {
    errno = NO_ERROR;

    TrigDef trigger = (TrigDef)triggerHash.get( trigName );

    if (trigger == null)
    {
      errno = TRIGGER_DOES_NOT_EXIST;
      return false;
    }

    return trigger.getUseFiles();
  }

  public boolean getExportItem(String trigName)
  {
    errno = NO_ERROR;

    TrigDef trigger = (TrigDef)triggerHash.get( trigName );

    if (trigger == null)
    {
      errno = TRIGGER_DOES_NOT_EXIST;
      return false;
    }

    return trigger.getExportItem();
  }
  
  /**
   * Dumps triggers in array.  If array is null, dumps
   * all triggers, sorted by name. 
   */
  public RavaRavaDataData dumpTriggers(Object[] triggerNames)
  {
    // The outer container holds one nested record per trigger, and each record uses the fixed
    // field names that pasteTriggers reads back.
    RavaRavaDataData ret = new RavaRavaDataData("Triggers");
    
    // With null input the names come from triggers sorted by TriggerComparator, so triggers named
    // "b" and "a" are dumped as a, then b.
    if(triggerNames == null) {
      ArrayList<TrigDef> al = new ArrayList(triggers);
      Collections.sort(al, new TriggerComparator());
      triggerNames = new String[al.size()];
      for(int x=0;x<al.size();x++) {
        triggerNames[x] = al.get(x).trigName;
      }
    }
    
    for(int x=0;triggerNames != null && x<triggerNames.length; x++) {   
      RavaRavaDataData trigger = new RavaRavaDataData();
      
      // The TriggerName field comes from the trigger at the resolved index rather than from the
      // input array; each getter call also resets and sets errno.
      int index = getIndexOf((String)triggerNames[x]);
      trigger.add(new RavaStringData("TriggerName", getTriggerName(index)));
      trigger.add(new RavaStringData("TriggerDescription",getDescr((String)triggerNames[x])));
      trigger.add(new RavaStringData("TriggerType",getType((String)triggerNames[x])));
      trigger.add(new RavaStringData("TriggerCommand",getCommand((String)triggerNames[x])));
      trigger.add(new RavaStringData("TriggerArgs",getArgs((String)triggerNames[x])));
      trigger.add(new RavaStringData("TriggerParam",getParam((String)triggerNames[x])));
      trigger.add(new RavaBooleanData("EditData",getEditData((String)triggerNames[x])));
      trigger.add(new RavaBooleanData("CanCancel",getCanCancel((String)triggerNames[x])));
      trigger.add(new RavaBooleanData("MultiDoc",getMultiDoc((String)triggerNames[x])));
      trigger.add(new RavaBooleanData("UseFiles",getUseFiles((String)triggerNames[x])));
      trigger.add(new RavaBooleanData("ExportItem",getExportItem((String)triggerNames[x])));
      ret.add(trigger);
    }
    
    return(ret);
  }
  
  /**
   * Copies every field except the name from a record built by dumpTriggers onto an existing
   * trigger; the setters' results are not checked, so an unknown triggerName changes nothing and
   * leaves errno at TRIGGER_DOES_NOT_EXIST.
   */
  public void pasteTriggers(RavaRavaDataData trigger, String triggerName)
  {
    setDescr(this,triggerName,((RavaStringData)trigger.get("TriggerDescription")).getSearchValue(""));
    setType(this,triggerName,((RavaStringData)trigger.get("TriggerType")).getSearchValue(""));
    setCommand(this,triggerName,((RavaStringData)trigger.get("TriggerCommand")).getSearchValue(""));
    setArgs(this,triggerName,((RavaStringData)trigger.get("TriggerArgs")).getSearchValue(""));
    setParam(this,triggerName,((RavaStringData)trigger.get("TriggerParam")).getSearchValue(""));
    setEditData(this,triggerName,((RavaBooleanData)trigger.get("EditData")).getValue(false));
    setCanCancel(this,triggerName,((RavaBooleanData)trigger.get("CanCancel")).getValue(false));
    setMultiDoc(this,triggerName,((RavaBooleanData)trigger.get("MultiDoc")).getValue(false));
    setUseFiles(this,triggerName,((RavaBooleanData)trigger.get("UseFiles")).getValue(false));
    setExportItem(this,triggerName,((RavaBooleanData)trigger.get("ExportItem")).getValue(false));
  }

  /** Objects of this class hold all trigger metadata. */
  private class TrigDef
  {
    /**
     * Pending action: ACTION_CREATE for a trigger with no row yet, ACTION_DELETE for one queued in
     * deleted, ACTION_NONE otherwise.
     */
    public static final int ACTION_NONE   = 0;
    public static final int ACTION_CREATE = 1;
    public static final int ACTION_DELETE = 2;

    private int action;
   
    private int trigKey;
    private String trigName;
    private String trigDescr;
    private String trigType;
    private String trigCommand;
    private String trigArgs;
    private String trigParam;
    private boolean editData;
    private boolean canCancel;
    private boolean multiDoc;
    private boolean useFiles;
    private boolean exportItem;

    /**
     * Snapshot of the values as loaded or as of the last postcommit; isModified compares against
     * it and rollback restores from it. The key has no snapshot.
     */
    private String origName;
    private String origDescr;
    private String origType;
    private String origCommand;
    private String origArgs;
    private String origParam;
    private boolean origEditData;
    private boolean origCanCancel;
    private boolean origMultiDoc;
    private boolean origUseFiles;
    private boolean origExportItem;
    
    /**
     * Working and snapshot values start equal, so a new TrigDef counts as modified only through
     * its action.
     */
    public TrigDef(int action, int trigKey, String trigName, String trigDescr,
        String trigType, String trigCommand, String trigArgs, String trigParam, 
        boolean editData, boolean canCancel, boolean multiDoc, boolean useFiles, boolean exportItem)
    {
      this.action        = action;
      this.trigKey       = trigKey; 
      this.trigName      = trigName;
      this.trigDescr     = trigDescr;
      this.trigType      = trigType;
      this.trigCommand   = trigCommand;
      this.trigArgs      = trigArgs;
      this.trigParam     = trigParam;
      this.editData      = editData;
      this.canCancel     = canCancel;
      this.multiDoc      = multiDoc;
      this.useFiles      = useFiles;
      this.exportItem    = exportItem;
      
      this.origName      = trigName;
      this.origDescr     = trigDescr;
      this.origType      = trigType;
      this.origCommand   = trigCommand;
      this.origArgs      = trigArgs;
      this.origParam     = trigParam;
      this.origEditData  = editData;
      this.origCanCancel = canCancel;
      this.origMultiDoc  = multiDoc;
      this.origUseFiles  = useFiles;
      this.origExportItem = exportItem;      
    }

    public int getKey()
    {
      return trigKey;
    }
    
    public String getTrigName()
    {
      return trigName;
    }

    public String getTrigDescr()
    {
      return trigDescr;
    }

    public String getTrigType() 
    {
      return trigType;
    }
    
    public String getTrigCommand()
    {
      return trigCommand;
    }

    public String getTrigArgs()
    {
      return trigArgs;
    }

    public String getTrigParam()
    {
      return trigParam;
    }
    
    public boolean getEditData()
    {
      return editData;
    }

    public boolean getCanCancel()
    {
      return canCancel;
    }

    public boolean getMultiDoc()
    {
      return multiDoc;
    }

    public boolean getUseFiles()
    {
      return useFiles;
    }

    public boolean getExportItem() 
    {
      return exportItem;
    }
    
    public void setTrigName(String trigName)
    {
      this.trigName = trigName;
    }

    public void setTrigDescr(String trigDescr)
    {
      this.trigDescr = trigDescr;
    }

    public void setTrigType(String trigType) {
      this.trigType = trigType;
    }
    
    public void setTrigCommand(String trigCommand)
    {
      this.trigCommand = trigCommand;
    }

    public void setTrigArgs(String trigArgs)
    {
      this.trigArgs = trigArgs;
    }

    public void setTrigParam(String trigParam)
    {
      this.trigParam = trigParam;
    }
    
    public void setEditData(boolean editData)
    {
      this.editData = editData;

    }

    public void setCanCancel(boolean canCancel)
    {
      this.canCancel = canCancel;

    }

    public void setMultiDoc(boolean multiDoc)
    {
      this.multiDoc = multiDoc;

    }

    public void setUseFiles(boolean useFiles)
    {
      this.useFiles = useFiles;

    }  

    public void setExportItem(boolean exportItem)
    {
      this.exportItem = exportItem;
    }
    

    public boolean isModified()
    {
      // Text fields are compared null-safely. Loaded rows can have a null name, description or
      // type, because only command, args and param are defaulted to "".
      return (
             (action != TrigDef.ACTION_NONE      ) ||
             (!Objects.equals( origName, trigName )) ||
             (!Objects.equals( origDescr, trigDescr )) ||
             (!Objects.equals( origType, trigType )) ||
             (!Objects.equals( origCommand, trigCommand )) ||
             (!Objects.equals( origArgs, trigArgs )) ||
             (!Objects.equals( origParam, trigParam )) ||
             (editData != origEditData           ) ||
             (canCancel != origCanCancel         ) ||
             (multiDoc != origMultiDoc           ) ||
             (useFiles != origUseFiles           ) || 
             (exportItem != origExportItem)) ;              

    }


    public boolean isCreated()
    {
      return (action == TrigDef.ACTION_CREATE);
    }

    public boolean isDeleted()
    {
      return (action == TrigDef.ACTION_DELETE);
    }

    /**
     * false resets the action to ACTION_NONE, which would also clear ACTION_CREATE; rollback is
     * the only caller that passes false.
     */
    public void setDeleted(boolean deleted)
    {
      action = (deleted) ? ACTION_DELETE : ACTION_NONE;
    }

    /**
     * Draws a new key from the controller's sequence before building the INSERT, so the key
     * changes even if the statement then fails; the action stays ACTION_CREATE until postcommit.
     */
    public boolean create()
    {
      trigKey = adminCtl.getNextSequenceValue(14);
      // The column order matches the constructor's SELECT; every value, including the int key and
      // the booleans, goes through SQLStringFilter.getString to form its SQL literal.
      String stmt = "INSERT INTO PluginDef(PluginKey,PluginName,PluginDescr,PluginType,PluginCommand,PluginArgs,PluginParam,EditMetaData,CanCancel,MultipleDocs,NeedFiles,InSendTo) VALUES("+
                     SQLStringFilter.getString( trigKey              ) + "," + 
                     SQLStringFilter.getString( trigName              ) + "," + 
                     SQLStringFilter.getString( trigDescr              ) + "," + 
                     SQLStringFilter.getString( trigType              ) + "," + 
                     SQLStringFilter.getString( trigCommand              ) + "," + 
                     SQLStringFilter.getString( trigArgs              ) + "," + 
                     SQLStringFilter.getString( trigParam              ) + "," + 
                     SQLStringFilter.getString( editData              ) + ","  + 
                     SQLStringFilter.getString( canCancel              ) + ","  + 
                     SQLStringFilter.getString( multiDoc              ) + ","  + 
                     SQLStringFilter.getString( useFiles              ) + ","  + 
                     SQLStringFilter.getString( exportItem              )     + ")";  
      if (!adminCtl.executeUpdate( stmt ) )
      {
        // Failure is reported only through the enclosing instance's errno, which this inner class
        // shares.
        errno = EXECUTE_UPDATE_FAILED;
        return false;
      }

      return true;
    }

    /**
     * The row is chosen by key, so a rename made before deletion does not change which row is
     * removed.
     */
    public boolean delete()
    {
      String stmt = "DELETE FROM PluginDef WHERE PluginKey="+SQLStringFilter.getString(trigKey);
      if (!adminCtl.executeUpdate( stmt ) )
      {
        errno = EXECUTE_UPDATE_FAILED;
        return false;
      }

      return true;
    }

    /**
     * Rewrites every column of the row with this key, whether or not it changed; the key itself is
     * never updated.
     */
    public boolean modify()
    {
      String stmt = "UPDATE PluginDef SET "+
                      "PluginName="     + SQLStringFilter.getString( trigName    )  + "," + 
                      "PluginDescr="    + SQLStringFilter.getString( trigDescr    )  + "," + 
                      "PluginType="     + SQLStringFilter.getString( trigType    )  + "," + 
                      "PluginCommand="  + SQLStringFilter.getString( trigCommand    )  + "," + 
                      "PluginArgs="     + SQLStringFilter.getString( trigArgs    )  + "," + 
                      "PluginParam="    + SQLStringFilter.getString( trigParam    )  + "," + 
                      "EditMetaData="   + SQLStringFilter.getString( editData   )  + ","  + 
                      "CanCancel="      + SQLStringFilter.getString( canCancel   )  + ","  + 
                      "MultipleDocs="   + SQLStringFilter.getString( multiDoc   )  + ","  + 
                      "NeedFiles="      + SQLStringFilter.getString( useFiles   )  + ","  + 
                      "InSendTo="       + SQLStringFilter.getString( exportItem   )  + 
                     " WHERE PluginKey=" + SQLStringFilter.getString( trigKey  )     
                      ;

      if (!adminCtl.executeUpdate( stmt ) )
      {
        errno = EXECUTE_UPDATE_FAILED;
        return false;
      }

      return true;
    }

    /**
     * Makes the current values the new baseline and clears the action, so isModified is false
     * until the next edit.
     */
    public void postcommit()
    {
      origName      = trigName;
      origDescr     = trigDescr;
      origType      = trigType;
      origCommand   = trigCommand;
      origArgs      = trigArgs;
      origParam     = trigParam;
      origEditData  = editData;
      origCanCancel = canCancel;
      origMultiDoc  = multiDoc;
      origUseFiles  = useFiles; 
      origExportItem= exportItem; 
      action        = TrigDef.ACTION_NONE;
    }

    /**
     * Restores the baseline and clears the action; the outer rollback calls this only for loaded
     * triggers and removes created ones instead.
     */
    public void rollback()
    {
      trigName      = origName;
      trigDescr     = origDescr;
      trigType      = origType;
      trigCommand   = origCommand;
      trigArgs      = origArgs;
      trigParam     = origParam;
      editData      = origEditData;
      canCancel     = origCanCancel;
      multiDoc      = origMultiDoc;
      useFiles      = origUseFiles; 
      exportItem    = origExportItem;
      action        = TrigDef.ACTION_NONE;
    }
  }

  /**
   * Any queued deletion counts as a change; otherwise the result is true as soon as one live
   * trigger differs from its snapshot or has a pending action.
   */
  public boolean isModified()
  {
    errno = NO_ERROR;

    // See if any triggers have been deleted.

    if (deleted.size() > 0)
      return true;
    
    // See if any triggers have been created or modified.

    for (int i=0; i<triggers.size(); ++i)
    {
      TrigDef trigger = (TrigDef)triggers.elementAt( i );
      if (trigger.isModified())
      {
        return true;
      }
    }

    return false;
  }

  /**
   * Runs deletions, then inserts, then updates, and stops at the first failing statement with
   * errno set to EXECUTE_UPDATE_FAILED; this method issues no undo for statements already run.
   */
  public boolean commit()
  {
    errno = NO_ERROR;

    // Process deletions first.

    for (int i=0; i<deleted.size(); ++i)
    {
      // Deleting before inserting lets a new trigger take the name of a deleted one without both
      // rows existing at once.
      TrigDef trigger = (TrigDef)deleted.elementAt( i );
      if (trigger.isDeleted())
        if (!trigger.delete())
          return false;
    }
    
    // Now look for creations and modifications.

    for (int i=0; i<triggers.size(); ++i)
    {
      TrigDef trigger = (TrigDef)triggers.elementAt( i );
      // A created trigger is inserted with its current values, so it is not also sent through
      // modify in the same pass.
      if (trigger.isCreated())
      {
        if (!trigger.create())
          return false;
      }
      else if (trigger.isModified())
      {
        if (!trigger.modify())
          return false;
      }
    }
    return true;
  }

  /**
   * Without this step a second commit would insert the created triggers again, because their
   * action would still be ACTION_CREATE.
   */
  public void postcommit()
  {
    errno = NO_ERROR;

    for (int i=0; i<triggers.size(); ++i)
    {
      TrigDef trigger = (TrigDef)triggers.elementAt( i );
      trigger.postcommit();
    }

    deleted.removeAllElements();
  }

  /**
   * Drops uncommitted creations, restores loaded triggers, rebuilds the hash, then appends the
   * queued deletions to the end of triggers, so they do not return to their earlier positions.
   */
  public void rollback()
  {
    errno = NO_ERROR;

    for (int i=0; i<triggers.size(); ++i)
    {
      TrigDef trigger = (TrigDef)triggers.elementAt( i );
      if (trigger.isCreated())
      {
        triggerHash.remove( trigger.getTrigName() );
        triggers.remove( trigger );
        // Steps back because Vector.remove shifts the following elements left; without this the
        // next trigger would be skipped.
        i--;
      }
      else
      {
        trigger.rollback();
      }
    }

    // Rebuilt from scratch because restored triggers may have gone back to older names, leaving
    // hash keys that no longer match.
    triggerHash.clear();
    for (int i=0; i<triggers.size(); ++i)
      triggerHash.put( ((TrigDef)triggers.elementAt( i )).getTrigName(), triggers.elementAt( i ) );

    // Each restored trigger gets its baseline values and ACTION_NONE before it goes back into both
    // lookups.
    for (;deleted.size()>0;)
    {
      TrigDef trigger = (TrigDef)deleted.elementAt( 0 );
      trigger.rollback();
      trigger.setDeleted( false );
      triggerHash.put( trigger.getTrigName(), trigger );
      triggers.add( trigger );
      deleted.remove( trigger );
    }
  }
  
  /**
   * Orders by current name with String.compareTo, which is case-sensitive: "Zed" sorts before
   * "alpha".
   */
  private class TriggerComparator implements Comparator<TrigDef> {
    @Override
    public int compare(TrigDef t1, TrigDef t2) {
      if(t1 == null && t2 == null) return(0);
      if(t1 == null) return(-1);
      if(t2 == null) return(-2);
      return(t1.trigName.compareTo(t2.trigName));
    }
  }

  /**
   * Adds to the shared Vector without a duplicate check, so a listener added twice is notified
   * twice.
   */
  public void addTriggerAdminListener(TriggerAdminListener listener)
  {
    listeners.add( listener );
  }

  public void removeTriggerAdminListener(TriggerAdminListener listener)
  {
    listeners.remove( listener );
  }

  /**
   * Listeners are called in the order they were added, on the calling thread, inside the call that
   * made the change.
   */
  private void fireTriggerAddedEvent(TriggerAdminEvent event)
  {
    for (int i=0; i<listeners.size(); ++i)
    {
      TriggerAdminListener listener = (TriggerAdminListener)listeners.elementAt( i );
      listener.triggerAdded( event );
    }
  }

  private void fireTriggerRemovedEvent(TriggerAdminEvent event)
  {
    for (int i=0; i<listeners.size(); ++i)
    {
      TriggerAdminListener listener = (TriggerAdminListener)listeners.elementAt( i );
      listener.triggerRemoved( event );
    }
  }

  private void fireTriggerChangedEvent(TriggerAdminEvent event)
  {
    for (int i=0; i<listeners.size(); ++i)
    {
      TriggerAdminListener listener = (TriggerAdminListener)listeners.elementAt( i );
      listener.triggerChanged( event );
    }
  }
  /**
   * Public and not called by any method here, so selection events come only from outside callers.
   */
  public void fireTriggerSelectedEvent(TriggerAdminEvent event)
  {
    for (int i=0; i<listeners.size(); ++i)
    {
      TriggerAdminListener listener = (TriggerAdminListener)listeners.elementAt( i );
      listener.triggerSelected( event );
    }
  }

  /**
   * Reflects the last operation that resets errno; getNumberOfTriggers, getTriggerName and the
   * listener methods leave it unchanged.
   */
  public int getLastError()
  {
    return errno;
  }
}
