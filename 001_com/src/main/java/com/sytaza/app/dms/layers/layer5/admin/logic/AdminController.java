/*
 * Declares the operations of an administration session with the server: closing it and reaching
 * its Application, AdminModule and SessionInfo, a cache timeout, and, for each administered area,
 * a has and a get method plus listener registration. It also covers a modification state with
 * commit and rollback, SQL queries and updates in single and batch form, and sequence values. It
 * further provides many lookups between names and integer keys for clients, formats, groups,
 * events, statuses, types, volumes, triggers, data, identifiers, users and classes.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic;

import com.sytaza.app.connectionpool.RavaQuery;
import com.sytaza.app.dms.layers.interfaces.rmi.AdminModule;
import com.sytaza.app.dms.layers.interlayer.DataObject;
import com.sytaza.app.dms.layers.interlayer.SessionInfo;
import com.sytaza.app.dms.layers.interlayer.TransactionException;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.ClassAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.ClassFormatAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.ClassRelationAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.ClientAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.ClientCommandAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.ClientDataAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.ClientFormatAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.DataAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.FormatAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.FormatVolumeAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.GroupAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.GroupUserAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.IdentifierAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.LocationAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.RevisionAdmin2Listener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.RevisionAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.StatusAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TriggerAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TriggerSequenceAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TypeAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TypeClassAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TypeDataAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TypeIdentifierAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TypeRevisionAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.TypeTriggerAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.UserAdminListener;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.VolumeAdminListener;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.simple.RavaDate;
import com.sytaza.util.text.RavaEncodedString;
import com.sytaza.util.threads.RMIEnumerationInterface;

import java.rmi.RemoteException;
import java.util.HashMap;

/**
 * Interface to be implemented, so that the admin controller is able to manage a
 * administration session with the server.
 */

public interface AdminController {

  /**
   * The abstract modifier is redundant here, since every interface method without a body is
   * implicitly public and abstract.
   */
  public abstract void
    close();  // Beendet die Verbindung zum Server

  public Application
    getApplication();

  public AdminModule
    getAdminModule();    // Liefert "AdminModule" der aktuellen Verbindung

  /**
   * Declared without public, but as an interface member it is still public.
   */
  SessionInfo getSessionInfo();

  public int getCacheTimeout();
  public void setCacheTimeout(int timeout);
  public void clearCache();

  /**
   * Each has method is a boolean check paired by name with a get method below; getRevisionAdmin2,
   * getTypeRevisionAdmin and getTypeDataBasketAdmin have no has counterpart.
   */
  public boolean hasClassAdmin();
  public boolean hasClassFormatAdmin();
  public boolean hasClassRelationAdmin();
  public boolean hasClientAdmin();
  public boolean hasClientDataAdmin();
  public boolean hasClientCommandAdmin();
  public boolean hasClientFormatAdmin();
  public boolean hasDataAdmin();
  public boolean hasFormatAdmin();
  public boolean hasFormatVolumeAdmin();
  public boolean hasGroupAdmin();
  public boolean hasGroupUserAdmin();
  public boolean hasIdentifierAdmin();
  public boolean hasLocationAdmin();
  public boolean hasPermissionAdmin();
  public boolean hasRevisionAdmin();
  public boolean hasStatusAdmin();
  public boolean hasTriggerAdmin();
  public boolean hasTriggerSequenceAdmin();
  public boolean hasTypeAdmin();
  public boolean hasTypeDataAdmin();
  public boolean hasTypeClassAdmin();
  public boolean hasTypeIdentifierAdmin();
  public boolean hasTypeTriggerAdmin();
  public boolean hasUserAdmin();
  public boolean hasVolumeAdmin();
  /**
   * None of these return types is imported, so each of them is declared in this same package.
   */
  public ClassAdmin getClassAdmin();
  public ClassFormatAdmin getClassFormatAdmin();
  public ClassRelationAdmin getClassRelationAdmin();
  public ClientAdmin getClientAdmin();
  public ClientDataAdmin getClientDataAdmin();
  public ClientCommandAdmin getClientCommandAdmin();
  public ClientFormatAdmin getClientFormatAdmin();
  public DataAdmin getDataAdmin();
  public FormatAdmin getFormatAdmin();
  public FormatVolumeAdmin getFormatVolumeAdmin();
  public GroupAdmin getGroupAdmin();
  public GroupUserAdmin getGroupUserAdmin();
  public IdentifierAdmin getIdentifierAdmin();
  public LocationAdmin getLocationAdmin();  
  public PermissionAdmin getPermissionAdmin();
  public RevisionAdmin getRevisionAdmin();
  public RevisionAdmin2 getRevisionAdmin2();
  public StatusAdmin getStatusAdmin();
  public TriggerAdmin getTriggerAdmin();
  public TriggerSequenceAdmin getTriggerSequenceAdmin();
  public TypeAdmin getTypeAdmin();
  public TypeDataAdmin getTypeDataAdmin();
  public TypeClassAdmin getTypeClassAdmin();
  public TypeIdentifierAdmin getTypeIdentifierAdmin();
  public TypeTriggerAdmin getTypeTriggerAdmin();
  public TypeRevisionAdmin getTypeRevisionAdmin();
  public TypeDataBasketAdmin getTypeDataBasketAdmin();
  public UserAdmin getUserAdmin();
  public VolumeAdmin getVolumeAdmin();

  /**
   * Each add method takes the listener type of one area from the event package; the listener types
   * cover every area that has a get method except Permission and TypeDataBasket.
   */
  public void addClassAdminListener(ClassAdminListener l);
  public void addClassFormatAdminListener(ClassFormatAdminListener l);
  public void addClassRelationAdminListener(ClassRelationAdminListener l);
  public void addClientAdminListener(ClientAdminListener l);
  public void addClientDataAdminListener(ClientDataAdminListener l);
  public void addClientCommandAdminListener(ClientCommandAdminListener l);
  public void addClientFormatAdminListener(ClientFormatAdminListener l);
  public void addDataAdminListener(DataAdminListener l);
  public void addFormatAdminListener(FormatAdminListener l);
  public void addFormatVolumeAdminListener(FormatVolumeAdminListener l);
  public void addGroupAdminListener(GroupAdminListener l);
  public void addGroupUserAdminListener(GroupUserAdminListener l);
  public void addIdentifierAdminListener(IdentifierAdminListener l);
  public void addLocationAdminListener(LocationAdminListener l);  
  public void addRevisionAdminListener(RevisionAdminListener l);
  public void addRevisionAdmin2Listener(RevisionAdmin2Listener l);
  public void addStatusAdminListener(StatusAdminListener l);
  public void addTriggerAdminListener(TriggerAdminListener l);
  public void addTriggerSequenceAdminListener(TriggerSequenceAdminListener l);
  public void addTypeAdminListener(TypeAdminListener l);
  public void addTypeDataAdminListener(TypeDataAdminListener l);
  public void addTypeClassAdminListener(TypeClassAdminListener l);
  public void addTypeIdentifierAdminListener(TypeIdentifierAdminListener l);
  public void addTypeTriggerAdminListener(TypeTriggerAdminListener l);
  public void addTypeRevisionAdminListener(TypeRevisionAdminListener l);
  public void addUserAdminListener(UserAdminListener l);
  public void addVolumeAdminListener(VolumeAdminListener l);

  /**
   * Each remove method takes the same listener type as its add counterpart.
   */
  public void removeClassAdminListener(ClassAdminListener l);
  public void removeClassFormatAdminListener(ClassFormatAdminListener l);
  public void removeClassRelationAdminListener(ClassRelationAdminListener l);
  public void removeClientAdminListener(ClientAdminListener l);
  public void removeClientDataAdminListener(ClientDataAdminListener l);
  public void removeClientCommandAdminListener(ClientCommandAdminListener l);
  public void removeClientFormatAdminListener(ClientFormatAdminListener l);
  public void removeDataAdminListener(DataAdminListener l);
  public void removeFormatAdminListener(FormatAdminListener l);
  public void removeFormatVolumeAdminListener(FormatVolumeAdminListener l);
  public void removeGroupAdminListener(GroupAdminListener l);
  public void removeGroupUserAdminListener(GroupUserAdminListener l);
  public void removeIdentifierAdminListener(IdentifierAdminListener l);
  public void removeLocationAdminListener(LocationAdminListener l);  
  public void removeRevisionAdminListener(RevisionAdminListener l);
  public void removeStatusAdminListener(StatusAdminListener l);
  public void removeTriggerAdminListener(TriggerAdminListener l);
  public void removeTriggerSequenceAdminListener(TriggerSequenceAdminListener l);
  public void removeTypeAdminListener(TypeAdminListener l);
  public void removeTypeDataAdminListener(TypeDataAdminListener l);
  public void removeTypeClassAdminListener(TypeClassAdminListener l);
  public void removeTypeIdentifierAdminListener(TypeIdentifierAdminListener l);
  public void removeTypeTriggerAdminListener(TypeTriggerAdminListener l);
  public void removeUserAdminListener(UserAdminListener l);
  public void removeVolumeAdminListener(VolumeAdminListener l);

  /**
   * Both forms report pending modification as a boolean, the second with an includeNew flag;
   * commit takes a relax flag and returns a boolean, while rollback returns nothing.
   */
  public boolean isModified();
  public boolean isModified(boolean includeNew);
  public boolean commit(boolean relax);
  public void    rollback();
  /**
   * executeQuery returns its rows directly as a DataObject array, whereas getQueryResultAsDataEnum
   * returns an RMIEnumerationInterface that getDataEnumAsDataArray can turn into such an array.
   */
  public DataObject[] executeQuery(String datasql);
  /**
   * This method and getDataEnumAsDataArray are the only ones here that declare checked exceptions,
   * so callers must handle RemoteException and, for this method, also TransactionException and
   * Exception.
   */
  public RMIEnumerationInterface getQueryResultAsDataEnum(String datasql) throws RemoteException,TransactionException,Exception;
  public DataObject[] getDataEnumAsDataArray(RMIEnumerationInterface enumi) throws RemoteException;
  /**
   * The String and RavaQuery forms each come in three overloads, adding a flush flag and then an
   * undo flag; all six return a boolean.
   */
  public boolean executeUpdate(String sql);
  public boolean executeUpdate(String sql,boolean flush);
  public boolean executeUpdate(String sql,boolean flush,boolean undo);
  public boolean executeUpdate(RavaQuery query);
  public boolean executeUpdate(RavaQuery query,boolean flush);
  public boolean executeUpdate(RavaQuery query,boolean flush,boolean undo);
  public int getNextSequenceValue(int number);
  public int getNextSequenceValue(String seqName);
  /**
   * batchBegin takes a sequence name, as getNextSequenceValue(String) does; batchUpdate takes one
   * SQL string and returns nothing, and only batchExecute returns a boolean result.
   */
  public void batchBegin(String seqName);
  public void batchUpdate(String sql);
  public boolean batchExecute();
  /**
   * Client names and keys convert in both directions through getClientKey and getClientName, and
   * every command lookup below is scoped to a client name.
   */
  public int getClientKey(String client);
  public String getClientName(int ckey);
  /**
   * Commands come in four groups (plain, edit, view and plot), and each group has a key lookup
   * taking the client and a string plus a String array method taking only the client.
   */
  public int getClientCommandKey(String client,String str);
  public int getClientEditCommandKey(String client,String str);
  public int getClientViewCommandKey(String client,String str);
  public int getClientPlotCommandKey(String client,String str);
  public String[] getClientCommandArray(String client);
  public String[] getClientEditCommandArray(String client);
  public String[] getClientViewCommandArray(String client);
  public String[] getClientPlotCommandArray(String client);
  public int getFormatKey(String format);
  /**
   * The boolean overloads here and for groups, events and data each add one flag to the plain
   * lookup of the same name.
   */
  public int getFormatKey(String format,boolean all);
  public String[] getFormatNameArray();
  public int getGroupKey(String group);
  public int getGroupKey(String group,boolean sysusers);
  public String getGroupName(int gkey);
  public String getGroupName(int gkey,boolean sysusers);
  public String getAdminGroupName();
  public String[] getGroupNameArray();
  public String[] getGroupNameArray(boolean sysusers);
  /**
   * Despite its name, this returns a raw HashMap rather than an array, so callers must cast its
   * keys and values.
   */
  public HashMap getLoginNameArray();
  public int getEventKey(String eventName);
  public int getEventKey(String eventName,boolean allevents);
  public String getEventName(int ekey);
  public String getEventName(int ekey,boolean allevents);
  public String[] getActionEventNameArray();
  public String[] getTriggerEventNameArray();
  public String[] getTriggerTypeArray();
  public int getTriggerTypeIndex(String s);
  /**
   * Revision and status counts are looked up by type name; a status name is reached either by an
   * index or by a level, and each has its own pair of lookups.
   */
  public int getNumberOfRevisionLevels(String type);
  public int getNumberOfStatuses(String type);
  public int getStatusLevel(String type,String status);
  public int getStatusIndex(String type,String status);
  public String getStatusName(String type,int index);
  public String getStatusNameByLevel(String type,int level);
  public boolean typeNameExists(String type);
  /**
   * Type names and keys convert both ways, the overloads add an errorOnMultiple flag, and
   * getTypeKeys looks up a whole array of names at once.
   */
  public int getTypeKey(String type);
  public int getTypeKey(String type,boolean errorOnMultiple);
  public int[] getTypeKeys(String[] type);
  public String getTypeName(int tkey);
  public String getTypeName(int tkey,boolean errorOnMultiple);
  /**
   * Types form a tree navigated by name, with a single parent name per child, a String array of
   * children, and String arrays for a type's path and branch.
   */
  public String getParentTypeName(String child);
  public String[] getChildTypeNames(String parent);
  public String[] getChildTypeNames(String parent,boolean allTypes);
  public String[] getTypeTreePath(String type);
  public String[] getTypeTreeBranch(String type);
  public String getTypeDescr(int tkey);
  public String getTypeDescr(String type);
  public int getVolumeKey(String volume);
  public String[] getVolumeNameArray();
  public String[] getVolumeTypeArray();
  public int getVolumeTypeKey(String volume);
  /**
   * The has methods return a boolean for a type name, and the get methods return another type name
   * as a String.
   */
  public boolean hasRevisionDefinition(String type);
  public boolean hasStatusDefinition(String type);
  public String getRevisionDefinitionType(String type);
  public String getStatusDefinitionType(String type);
  /**
   * typeHasDocuments accepts the type as a name or as a key, and each form can also take a
   * revision string.
   */
  public boolean typeHasDocuments(String type);
  public boolean typeHasDocuments(int tkey);
  public boolean typeHasDocuments(String type,String revision);
  public boolean typeHasDocuments(int tkey,String revision);
  /**
   * Triggers and trigger sequences each offer a name-to-key lookup, a count and a key-to-name
   * lookup.
   */
  public int getTriggerKey(String trigger);
  public int getNumberOfTriggers();
  public String getTriggerName(int tkey);
  public int getTriggerSequenceKey(String sequence);
  public int getNumberOfTriggerSequences();
  public String getTriggerSequenceName(int tkey);
  /**
   * Each data lookup has a twin with an includeSystem flag, covering keys, names, name and key
   * arrays, and value strings.
   */
  public int getDataKey(String data);
  public int getDataKey(String data,boolean includeSystem);
  public String getDataName(int key);
  public String getDataName(int key,boolean includeSystem);
  public String[] getDataNameArray();
  public String[] getDataNameArray(boolean includeSystem);
  public int[] getDataKeyArray();
  public int[] getDataKeyArray(boolean includeSystem);
  public String getDataValues(String data);
  public String getDataValues(String data,boolean includeSystem);
  public boolean isDataInUse(String data);
  public boolean isDataAssignedToObject(String data);
  public boolean hasDataValues(String data);
  public int getIdentifierKey(String identifier);
  public String[] getIdentifierNameArray();
  public boolean isIdentifierInUse(String identifier);
  /**
   * These user checks take the integer user key rather than a login name.
   */
  public String getUserLoginName(int ukey);
  public boolean isUserEnabled(int ukey);
  public boolean userHasDocuments(int ukey);
  public boolean isVolumeInUse(String volume);
  public boolean isFormatInUse(String format);
  public String[] getClassNameArray();
  public int getClassKey(String classname);
  public boolean isClassInUse(String classname);
  /**
   * importUsers takes no arguments and returns a boolean, so whatever source it reads is chosen by
   * the implementation.
   */
  public boolean importUsers();
  public int getVolumeTypeIndex(String volumeTypeCode);
  public boolean isReadOnly();
  public boolean statusNameExists(String status);
  public String getDataType(String datakey);
  /**
   * Each getTypePathsFor method takes a class name, data key, identifier or trigger sequence name
   * and returns a String array.
   */
  public String[] getTypePathsForClass(String classname);
  public String[] getTypePathsForData(String datakey);
  public String[] getTypePathsForIdentifiers(String id);
  public String[] getTypePathsForTriggerSequence(String tsq);
  public String[] getTriggersSequences(String typename);
  public boolean dataNameExists(String newkey);
  public boolean triggerSequenceExists(String tsq);
  /**
   * getXML takes a RavaRavaDataData and a fieldDelim and returns a RavaEncodedString, and getRRDD
   * goes the other way from a plain String.
   */
  public RavaEncodedString getXML(RavaRavaDataData rds,String fieldDelim);
  public RavaRavaDataData getRRDD(String xml);
  public String[] getRevisionNameArray(boolean showAlwaysNew);
  /**
   * Self-test results are exposed as the date of the last run and the error count of that run.
   */
  public RavaDate getSelfTestLastRun();
  public int getSelfTestLastErrorCount();
  /**
   * Type path keys can be requested by type name or by type key, and both forms return an int
   * array.
   */
  public int[] getTypePathKeys(String type);
  public int[] getTypePathKeys(int tk);
}
