package com.sytaza.app.dms.layers.layer5.admin.logic;

import com.sytaza.app.connectionpool.RavaQuery;
import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interfaces.rmi.AdminModule;
import com.sytaza.app.dms.layers.interlayer.ConversionDestination;
import com.sytaza.app.dms.layers.interlayer.ConversionParameters;
import com.sytaza.app.dms.layers.interlayer.ConversionSource;
import com.sytaza.app.dms.layers.interlayer.DataObject;
import com.sytaza.app.dms.layers.interlayer.SessionInfo;
import com.sytaza.app.dms.layers.interlayer.TransactionException;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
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
import com.sytaza.app.dms.layers.modules.SQLStringFilter;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.simple.RavaDate;
import com.sytaza.util.text.RavaEncodedString;
import com.sytaza.util.threads.RMIEnumerationInterface;

import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import solrivex.util.Log;

/**
 * Adapter for all admin objects.
 */
public class AdminAdapter implements AdminController {

    /**
     * Shared by every time-stamped cache in this class. Even at 0, repeated calls within the same
     * millisecond are answered from the cache, because a reload needs the clock to exceed the
     * stamp plus the timeout.
     */
    private int CACHE_TIMEOUT = 5000;			// [ms] name cache timeout
    /**
     * batchUpdate executes the collected statements once this many are waiting.
     */
    private int BATCH_BLOCK = 10000;			// number of statements per block
    protected Application application;			// application
    protected SessionHandle session;			// session
    protected SessionHandle transaction;		// current transaction
    protected SessionInfo information;			// current session info
    protected AdminModule connection;			// connection
    protected String batchName;					// batch name
    protected Vector<String> batch;             // batch query

    // admin objects
    protected ClassAdmin classAdmin;
    protected ClassFormatAdmin classFormatAdmin;
    protected ClassRelationAdmin classRelationAdmin;
    protected ClientAdmin clientAdmin;
    protected ClientDataAdmin clientDataAdmin;
    protected ClientCommandAdmin clientCommandAdmin;
    protected ClientFormatAdmin clientFormatAdmin;
    protected DataAdmin dataAdmin;
    protected FormatAdmin formatAdmin;
    protected FormatVolumeAdmin formatVolumeAdmin;
    protected GroupAdmin groupAdmin;
    protected GroupUserAdmin groupUserAdmin;
    protected IdentifierAdmin identifierAdmin;
    protected LocationAdmin locationAdmin;
    protected PermissionAdmin permissionAdmin;
    protected RevisionAdmin revisionAdmin;
    protected StatusAdmin statusAdmin;
    protected TriggerAdmin triggerAdmin;
    protected TriggerSequenceAdmin triggerSequenceAdmin;
    protected TypeAdmin typeAdmin;
    protected TypeDataAdmin typeDataAdmin;
    protected TypeClassAdmin typeClassAdmin;
    protected TypeIdentifierAdmin typeIdentifierAdmin;
    protected TypeTriggerAdmin typeTriggerAdmin;
    protected TypeDataBasketAdmin typeDataBasketAdmin;
    protected UserAdmin userAdmin;
    protected VolumeAdmin volumeAdmin;
    protected RevisionAdmin2 revisionAdmin2;
    protected TypeRevisionAdmin typeRevisionAdmin;


    // admin listeners
    protected Vector<ClassAdminListener> classAdminListeners = new Vector<ClassAdminListener>();
    protected Vector<ClassFormatAdminListener> classFormatAdminListeners = new Vector<ClassFormatAdminListener>();
    protected Vector<ClassRelationAdminListener> classRelationAdminListeners = new Vector<ClassRelationAdminListener>();
    protected Vector<ClientAdminListener> clientAdminListeners = new Vector<ClientAdminListener>();
    protected Vector<ClientDataAdminListener> clientDataAdminListeners = new Vector<ClientDataAdminListener>();
    protected Vector<ClientCommandAdminListener> clientCommandAdminListeners = new Vector<ClientCommandAdminListener>();
    protected Vector<ClientFormatAdminListener> clientFormatAdminListeners = new Vector<ClientFormatAdminListener>();
    protected Vector<DataAdminListener> dataAdminListeners = new Vector<DataAdminListener>();
    protected Vector<FormatAdminListener> formatAdminListeners = new Vector<FormatAdminListener>();
    protected Vector<FormatVolumeAdminListener> formatVolumeAdminListeners = new Vector<FormatVolumeAdminListener>();
    protected Vector<GroupAdminListener> groupAdminListeners = new Vector<GroupAdminListener>();
    protected Vector<GroupUserAdminListener> groupUserAdminListeners = new Vector<GroupUserAdminListener>();
    protected Vector<IdentifierAdminListener> identifierAdminListeners = new Vector<IdentifierAdminListener>();
    protected Vector<LocationAdminListener> locationAdminListeners = new Vector<LocationAdminListener>();
    protected Vector<RevisionAdminListener> revisionAdminListeners = new Vector<RevisionAdminListener>();
    protected Vector<StatusAdminListener> statusAdminListeners = new Vector<StatusAdminListener>();
    protected Vector<TriggerAdminListener> triggerAdminListeners = new Vector<TriggerAdminListener>();
    protected Vector<TriggerSequenceAdminListener> triggerSequenceAdminListeners = new Vector<TriggerSequenceAdminListener>();
    protected Vector<TypeAdminListener> typeAdminListeners = new Vector<TypeAdminListener>();
    protected Vector<TypeDataAdminListener> typeDataAdminListeners = new Vector<TypeDataAdminListener>();
    protected Vector<TypeClassAdminListener> typeClassAdminListeners = new Vector<TypeClassAdminListener>();
    protected Vector<TypeIdentifierAdminListener> typeIdentifierAdminListeners = new Vector<TypeIdentifierAdminListener>();
    protected Vector<TypeTriggerAdminListener> typeTriggerAdminListeners = new Vector<TypeTriggerAdminListener>();
    protected Vector<TypeRevisionAdminListener> typeRevisionAdminListeners = new Vector<TypeRevisionAdminListener>();
    protected Vector<UserAdminListener> userAdminListeners = new Vector<UserAdminListener>();
    protected Vector<VolumeAdminListener> volumeAdminListeners = new Vector<VolumeAdminListener>();
    protected Vector<RevisionAdmin2Listener> revisionAdmin2Listeners = new Vector<RevisionAdmin2Listener>();
    
    protected Vector typeDataBasketAdminListeners;

    // cache arrays
    private String[] actionEventNameArray;
    private long actionEventNameStamp;
    private String[] classNameArray;
    private long classNameStamp;
    private String[] dataNameArray;
    private long dataNameStamp;
    private int[] dataKeyArray;
    private long dataKeyStamp;
    private String[] formatNameArray;
    private long formatNameStamp;
    private String[] groupNameArray;
    private long groupNameStamp;
    private String[] identifierNameArray;
    private long identifierNameStamp;
    private HashMap loginNameArray;
    private long loginNameStamp;
    private String[] volumeTypeArray;
    private long volumeTypeStamp;
    private String[] volumeNameArray;
    private long volumeNameStamp;
    private String[] pluginDefArray;
    private long pluginDefStamp;
    private String[] trigSeqDefArray;
    private long trigSeqDefStamp;
    private String[] triggerTypeArray;
    private String[] triggerEventNameArray;

    // cache hashes
    private Hashtable childTypeNamesHash;
    private Hashtable childTypeNamesStamps;
    private Hashtable typeKeyHash;
    private Hashtable typeKeyStamps;
    private Hashtable statusNameHash;
    private Hashtable statusNameStamps;
    private Hashtable statusLevelHash;
    private Hashtable statusLevelStamps;
    private Hashtable eventKeyHash;
    private Hashtable eventKeyStamps;
    private Hashtable groupKeyHash;
    private Hashtable groupKeyStamps;
    private Hashtable userKeyHash;
    private Hashtable userKeyStamps;
    private Hashtable formatKeyHash;
    private Hashtable formatKeyStamps;
    private Hashtable dataKeyHash;
    private Hashtable dataKeyStamps;
    private Hashtable dataValuesHash;
    private Hashtable dataValuesStamps;
    private Hashtable queryHash;
    private Hashtable queryStamps;

    /**
     * Checked only by commit and reported by isReadOnly.
     */
    protected boolean readonly;	// readonly flag

    /**
     * Creates the object.
     *
     * @param app application context
     * @param bReadOnly read-only mode
     * @throws java.lang.Exception
     */
    public AdminAdapter(Application app, boolean bReadOnly) throws Exception {
        // set readonly flag
        readonly = bReadOnly;
        // clear the data names cache
        clearCache();
    }

    /**
     * Clears the admin cache.
     */
    @Override
    public void clearCache() {
        // reset actual stamp for caches
        actionEventNameStamp = 0;
        // A stamp of 0 makes the next call of each array getter reload, since any current time
        // exceeds 0 plus the timeout.
        classNameStamp = 0;
        dataNameStamp = 0;
        formatNameStamp = 0;
        groupNameStamp = 0;
        identifierNameStamp = 0;
        loginNameStamp = 0;
        volumeTypeStamp = 0;
        volumeNameStamp = 0;
        pluginDefStamp = 0;
        trigSeqDefStamp = 0;
        // create cache hashes
        childTypeNamesHash = new Hashtable();
        childTypeNamesStamps = new Hashtable();
        typeKeyHash = new Hashtable();
        typeKeyStamps = new Hashtable();
        statusNameHash = new Hashtable();
        statusNameStamps = new Hashtable();
        statusLevelHash = new Hashtable();
        statusLevelStamps = new Hashtable();
        eventKeyHash = new Hashtable();
        eventKeyStamps = new Hashtable();
        groupKeyHash = new Hashtable();
        groupKeyStamps = new Hashtable();
        userKeyHash = new Hashtable();
        userKeyStamps = new Hashtable();
        formatKeyHash = new Hashtable();
        formatKeyStamps = new Hashtable();
        dataKeyHash = new Hashtable();
        dataKeyStamps = new Hashtable();
        dataValuesHash = new Hashtable();
        dataValuesStamps = new Hashtable();
        // Replacing the hashes also empties the statement cache of executeQuery, so every cached
        // query result is dropped.
        queryHash = new Hashtable();
        queryStamps = new Hashtable();
    }

    /**
     * Closes the admin connection.
     * Currently suppressed.
     */
    @Override
    public void close() {
    }

    /**
     * Returns the application context.
     */
    @Override
    public Application getApplication() {
        return application;
    }

    /**
     * Returns the admin module.
     */
    @Override
    public AdminModule getAdminModule() {
        return connection;
    }

    /**
     * Returns the session info.
     */
    @Override
    public SessionInfo getSessionInfo() {
        return information;
    }

    /**
     * Returns the cache timeout.
     * <IT>Protected access !</IT>
     * @return cache timeout in [ms]
     */
    @Override
    public int getCacheTimeout() {
        return CACHE_TIMEOUT;
    }

    /**
     * Sets the cache timeout.
     * <IT>Protected access !</IT>
     * @param timeout cache timeout in [ms]
     */
    @Override
    public void setCacheTimeout(int timeout) {
        // Takes effect on the next lookup in every cache; existing stamps are kept.
        CACHE_TIMEOUT = timeout;
    }

    @Override
    public boolean hasClassAdmin() {
        // An admin counts as present only while its field is non-null. The group, type and data
        // admins appear after the first lookup with useAdmin.
        return classAdmin != null;
    }

    @Override
    public boolean hasClassFormatAdmin() {
        return classFormatAdmin != null;
    }

    @Override
    public boolean hasClassRelationAdmin() {
        return classRelationAdmin != null;
    }

    @Override
    public boolean hasClientAdmin() {
        return clientAdmin != null;
    }

    @Override
    public boolean hasClientDataAdmin() {
        return clientDataAdmin != null;
    }

    @Override
    public boolean hasClientCommandAdmin() {
        return clientCommandAdmin != null;
    }

    @Override
    public boolean hasClientFormatAdmin() {
        return clientFormatAdmin != null;
    }

    @Override
    public boolean hasDataAdmin() {
        return dataAdmin != null;
    }

    @Override
    public boolean hasFormatAdmin() {
        return formatAdmin != null;
    }

    @Override
    public boolean hasFormatVolumeAdmin() {
        return formatVolumeAdmin != null;
    }

    @Override
    public boolean hasGroupAdmin() {
        return groupAdmin != null;
    }

    @Override
    public boolean hasGroupUserAdmin() {
        return groupUserAdmin != null;
    }

    @Override
    public boolean hasIdentifierAdmin() {
        return identifierAdmin != null;
    }

    @Override
    public boolean hasLocationAdmin() {
        return locationAdmin != null;
    }

    @Override
    public boolean hasPermissionAdmin() {
        return permissionAdmin != null;
    }

    @Override
    public boolean hasRevisionAdmin() {
        return revisionAdmin != null;
    }

    @Override
    public boolean hasStatusAdmin() {
        return statusAdmin != null;
    }

    @Override
    public boolean hasTriggerAdmin() {
        return triggerAdmin != null;
    }

    @Override
    public boolean hasTriggerSequenceAdmin() {
        return triggerSequenceAdmin != null;
    }

    @Override
    public boolean hasTypeAdmin() {
        return typeAdmin != null;
    }

    @Override
    public boolean hasTypeDataAdmin() {
        return typeDataAdmin != null;
    }

    @Override
    public boolean hasTypeClassAdmin() {
        return typeClassAdmin != null;
    }

    @Override
    public boolean hasTypeIdentifierAdmin() {
        return typeIdentifierAdmin != null;
    }

    @Override
    public boolean hasTypeTriggerAdmin() {
        return typeTriggerAdmin != null;
    }

    @Override
    public boolean hasUserAdmin() {
        return userAdmin != null;
    }

    @Override
    public boolean hasVolumeAdmin() {
        return volumeAdmin != null;
    }

    public boolean hasRevisionAdmin2() {
        return revisionAdmin2 != null;
    }

    public boolean hasTypeRevisionAdmin() {
        return typeRevisionAdmin != null;
    }

    public boolean hasTypeDataBasketAdmin() {
        return typeDataBasketAdmin != null;
    }

    @Override
    public ClassAdmin getClassAdmin() {
        return classAdmin;
    }

    @Override
    public ClassFormatAdmin getClassFormatAdmin() {
        return classFormatAdmin;
    }

    @Override
    public ClassRelationAdmin getClassRelationAdmin() {
        return classRelationAdmin;
    }

    @Override
    public ClientAdmin getClientAdmin() {
        return clientAdmin;
    }

    @Override
    public ClientDataAdmin getClientDataAdmin() {
        return clientDataAdmin;
    }

    @Override
    public ClientCommandAdmin getClientCommandAdmin() {
        return clientCommandAdmin;
    }

    @Override
    public ClientFormatAdmin getClientFormatAdmin() {
        return clientFormatAdmin;
    }

    @Override
    public DataAdmin getDataAdmin() {
        return dataAdmin;
    }

    @Override
    public FormatAdmin getFormatAdmin() {
        return formatAdmin;
    }

    @Override
    public FormatVolumeAdmin getFormatVolumeAdmin() {
        return formatVolumeAdmin;
    }

    @Override
    public GroupAdmin getGroupAdmin() {
        return groupAdmin;
    }

    @Override
    public GroupUserAdmin getGroupUserAdmin() {
        return groupUserAdmin;
    }

    @Override
    public IdentifierAdmin getIdentifierAdmin() {
        return identifierAdmin;
    }

    @Override
    public LocationAdmin getLocationAdmin() {
        return locationAdmin;
    }

    @Override
    public PermissionAdmin getPermissionAdmin() {
        return permissionAdmin;
    }

    @Override
    public RevisionAdmin getRevisionAdmin() {
        return revisionAdmin;
    }

    @Override
    public StatusAdmin getStatusAdmin() {
        return statusAdmin;
    }

    @Override
    public TriggerAdmin getTriggerAdmin() {
        return triggerAdmin;
    }

    @Override
    public TriggerSequenceAdmin getTriggerSequenceAdmin() {
        return triggerSequenceAdmin;
    }

    @Override
    public TypeAdmin getTypeAdmin() {
        return typeAdmin;
    }

    @Override
    public TypeDataAdmin getTypeDataAdmin() {
        return typeDataAdmin;
    }

    @Override
    public TypeClassAdmin getTypeClassAdmin() {
        return typeClassAdmin;
    }

    @Override
    public TypeIdentifierAdmin getTypeIdentifierAdmin() {
        return typeIdentifierAdmin;
    }

    @Override
    public TypeTriggerAdmin getTypeTriggerAdmin() {
        return typeTriggerAdmin;
    }

    @Override
    public TypeDataBasketAdmin getTypeDataBasketAdmin() {
        return typeDataBasketAdmin;
    }

    @Override
    public UserAdmin getUserAdmin() {
        return userAdmin;
    }

    @Override
    public VolumeAdmin getVolumeAdmin() {
        return volumeAdmin;
    }

    @Override
    public RevisionAdmin2 getRevisionAdmin2() {
        return revisionAdmin2;
    }


    @Override
    public TypeRevisionAdmin getTypeRevisionAdmin() {
        return typeRevisionAdmin;
    }

    @Override
    public void addClassAdminListener(ClassAdminListener listener) {
        // Listener lists keep duplicates: a listener added twice stays registered once after a
        // single remove.
        classAdminListeners.add(listener);
    }

    @Override
    public void addClassFormatAdminListener(ClassFormatAdminListener listener) {
        classFormatAdminListeners.add(listener);
    }

    @Override
    public void addClassRelationAdminListener(ClassRelationAdminListener listener) {
        classRelationAdminListeners.add(listener);
    }

    @Override
    public void addClientAdminListener(ClientAdminListener listener) {
        clientAdminListeners.add(listener);
    }

    @Override
    public void addClientDataAdminListener(ClientDataAdminListener listener) {
        clientDataAdminListeners.add(listener);
    }

    @Override
    public void addClientCommandAdminListener(ClientCommandAdminListener listener) {
        clientCommandAdminListeners.add(listener);
    }

    @Override
    public void addClientFormatAdminListener(ClientFormatAdminListener listener) {
        clientFormatAdminListeners.add(listener);
    }

    @Override
    public void addDataAdminListener(DataAdminListener listener) {
        dataAdminListeners.add(listener);
    }

    @Override
    public void addFormatAdminListener(FormatAdminListener listener) {
        formatAdminListeners.add(listener);
    }

    @Override
    public void addFormatVolumeAdminListener(FormatVolumeAdminListener listener) {
        formatVolumeAdminListeners.add(listener);
    }

    @Override
    public void addGroupAdminListener(GroupAdminListener listener) {
        groupAdminListeners.add(listener);
    }

    @Override
    public void addGroupUserAdminListener(GroupUserAdminListener listener) {
        groupUserAdminListeners.add(listener);
    }

    @Override
    public void addIdentifierAdminListener(IdentifierAdminListener listener) {
        identifierAdminListeners.add(listener);
    }

    @Override
    public void addLocationAdminListener(LocationAdminListener listener) {
        locationAdminListeners.add(listener);
    }

    @Override
    public void addRevisionAdminListener(RevisionAdminListener listener) {
        revisionAdminListeners.add(listener);
    }

    @Override
    public void addRevisionAdmin2Listener(RevisionAdmin2Listener listener) {
        revisionAdmin2Listeners.add(listener);
    }

    @Override
    public void addStatusAdminListener(StatusAdminListener listener) {
        statusAdminListeners.add(listener);
    }

    @Override
    public void addTriggerAdminListener(TriggerAdminListener listener) {
        triggerAdminListeners.add(listener);
    }

    @Override
    public void addTriggerSequenceAdminListener(TriggerSequenceAdminListener listener) {
        triggerSequenceAdminListeners.add(listener);
    }

    @Override
    public void addTypeAdminListener(TypeAdminListener listener) {
        typeAdminListeners.add(listener);
    }

    @Override
    public void addTypeDataAdminListener(TypeDataAdminListener listener) {
        typeDataAdminListeners.add(listener);
    }

    @Override
    public void addTypeClassAdminListener(TypeClassAdminListener listener) {
        typeClassAdminListeners.add(listener);
    }

    @Override
    public void addTypeIdentifierAdminListener(TypeIdentifierAdminListener listener) {
        typeIdentifierAdminListeners.add(listener);
    }

    @Override
    public void addTypeTriggerAdminListener(TypeTriggerAdminListener listener) {
        typeTriggerAdminListeners.add(listener);
    }

    @Override
    public void addTypeRevisionAdminListener(TypeRevisionAdminListener listener) {
        typeRevisionAdminListeners.add(listener);
    }

    @Override
    public void addUserAdminListener(UserAdminListener listener) {
        userAdminListeners.add(listener);
    }

    @Override
    public void addVolumeAdminListener(VolumeAdminListener listener) {
        volumeAdminListeners.add(listener);
    }


    @Override
    public void removeClassAdminListener(ClassAdminListener listener) {
        classAdminListeners.remove(listener);
    }

    @Override
    public void removeClassFormatAdminListener(ClassFormatAdminListener listener) {
        classFormatAdminListeners.remove(listener);
    }

    @Override
    public void removeClassRelationAdminListener(ClassRelationAdminListener listener) {
        classRelationAdminListeners.remove(listener);
    }

    @Override
    public void removeClientAdminListener(ClientAdminListener listener) {
        clientAdminListeners.remove(listener);
    }

    @Override
    public void removeClientDataAdminListener(ClientDataAdminListener listener) {
        clientDataAdminListeners.remove(listener);
    }

    @Override
    public void removeClientCommandAdminListener(ClientCommandAdminListener listener) {
        clientCommandAdminListeners.remove(listener);
    }

    @Override
    public void removeClientFormatAdminListener(ClientFormatAdminListener listener) {
        clientFormatAdminListeners.remove(listener);
    }

    @Override
    public void removeDataAdminListener(DataAdminListener listener) {
        dataAdminListeners.remove(listener);
    }

    @Override
    public void removeFormatAdminListener(FormatAdminListener listener) {
        formatAdminListeners.remove(listener);
    }

    @Override
    public void removeFormatVolumeAdminListener(FormatVolumeAdminListener listener) {
        formatVolumeAdminListeners.remove(listener);
    }

    @Override
    public void removeGroupAdminListener(GroupAdminListener listener) {
        groupAdminListeners.remove(listener);
    }

    @Override
    public void removeGroupUserAdminListener(GroupUserAdminListener listener) {
        groupUserAdminListeners.remove(listener);
    }

    @Override
    public void removeIdentifierAdminListener(IdentifierAdminListener listener) {
        identifierAdminListeners.remove(listener);
    }

    @Override
    public void removeLocationAdminListener(LocationAdminListener listener) {
        locationAdminListeners.remove(listener);
    }

    @Override
    public void removeRevisionAdminListener(RevisionAdminListener listener) {
        revisionAdminListeners.remove(listener);
    }

    @Override
    public void removeStatusAdminListener(StatusAdminListener listener) {
        statusAdminListeners.remove(listener);
    }

    @Override
    public void removeTriggerAdminListener(TriggerAdminListener listener) {
        triggerAdminListeners.remove(listener);
    }

    @Override
    public void removeTriggerSequenceAdminListener(TriggerSequenceAdminListener listener) {
        triggerSequenceAdminListeners.remove(listener);
    }

    @Override
    public void removeTypeAdminListener(TypeAdminListener listener) {
        typeAdminListeners.remove(listener);
    }

    @Override
    public void removeTypeDataAdminListener(TypeDataAdminListener listener) {
        typeDataAdminListeners.remove(listener);
    }

    @Override
    public void removeTypeClassAdminListener(TypeClassAdminListener listener) {
        typeClassAdminListeners.remove(listener);
    }

    @Override
    public void removeTypeIdentifierAdminListener(TypeIdentifierAdminListener listener) {
        typeIdentifierAdminListeners.remove(listener);
    }

    @Override
    public void removeTypeTriggerAdminListener(TypeTriggerAdminListener listener) {
        typeTriggerAdminListeners.remove(listener);
    }

    @Override
    public void removeUserAdminListener(UserAdminListener listener) {
        userAdminListeners.remove(listener);
    }

    @Override
    public void removeVolumeAdminListener(VolumeAdminListener listener) {
        volumeAdminListeners.remove(listener);
    }

    public void removeRevisionAdmin2Listener(RevisionAdmin2Listener listener) {
        revisionAdmin2Listeners.remove(listener);
    }




    @Override
    public boolean isModified() {
        // Defaults to printing which admins are modified.
        return isModified(true);
    }

    /**
     * Returns whether any admin object is modified.
     *
     * @param logModifications whether to log modified admin objects
     * @return true if modified, else false
     */
    @Override
    public boolean isModified(boolean logModifications) {
        // With logging on, each admin's isModified is called twice: once for the message and once
        // in the result below.
        if (logModifications) {
            if (hasClassAdmin() && classAdmin.isModified()) {
                System.out.println("MODIFIED: ClassAdmin");
            }
            if (hasClassFormatAdmin() && classFormatAdmin.isModified()) {
                System.out.println("MODIFIED: ClassFormatAdmin");
            }
            if (hasClassRelationAdmin() && classRelationAdmin.isModified()) {
                System.out.println("MODIFIED: ClassRelationAdmin");
            }
            if (hasClientAdmin() && clientAdmin.isModified()) {
                System.out.println("MODIFIED: ClientAdmin");
            }
            if (hasClientDataAdmin() && clientDataAdmin.isModified()) {
                System.out.println("MODIFIED: ClientDataAdmin");
            }
            if (hasClientCommandAdmin() && clientCommandAdmin.isModified()) {
                System.out.println("MODIFIED: ClientCommandAdmin");
            }
            if (hasClientFormatAdmin() && clientFormatAdmin.isModified()) {
                System.out.println("MODIFIED: ClientFormatAdmin");
            }
            if (hasDataAdmin() && dataAdmin.isModified()) {
                System.out.println("MODIFIED: DataAdmin");
            }
            if (hasFormatAdmin() && formatAdmin.isModified()) {
                System.out.println("MODIFIED: FormatAdmin");
            }
            if (hasFormatVolumeAdmin() && formatVolumeAdmin.isModified()) {
                System.out.println("MODIFIED: FormatVolumeAdmin");
            }
            if (hasGroupAdmin() && groupAdmin.isModified()) {
                System.out.println("MODIFIED: GroupAdmin");
            }
            if (hasGroupUserAdmin() && groupUserAdmin.isModified()) {
                System.out.println("MODIFIED: GroupUserAdmin");
            }
            if (hasIdentifierAdmin() && identifierAdmin.isModified()) {
                System.out.println("MODIFIED: IdentifierAdmin");
            }
            if (hasLocationAdmin() && locationAdmin.isModified()) {
                System.out.println("MODIFIED: LocationAdmin");
            }
            if (hasRevisionAdmin() && revisionAdmin.isModified()) {
                System.out.println("MODIFIED: RevisionAdmin");
            }
            if (hasStatusAdmin() && statusAdmin.isModified()) {
                System.out.println("MODIFIED: StatusAdmin");
            }
            if (hasTriggerAdmin() && triggerAdmin.isModified()) {
                System.out.println("MODIFIED: TriggerAdmin");
            }
            if (hasTriggerSequenceAdmin() && triggerSequenceAdmin.isModified()) {
                System.out.println("MODIFIED: SequenceAdmin");
            }
            if (hasTypeAdmin() && typeAdmin.isModified()) {
                System.out.println("MODIFIED: TypeAdmin");
            }
            if (hasTypeDataAdmin() && typeDataAdmin.isModified()) {
                System.out.println("MODIFIED: TypeDataAdmin");
            }
            if (hasTypeClassAdmin() && typeClassAdmin.isModified()) {
                System.out.println("MODIFIED: TypeClassAdmin");
            }
            if (hasTypeIdentifierAdmin() && typeIdentifierAdmin.isModified()) {
                System.out.println("MODIFIED: TypeIdentifierAdmin");
            }
            if (hasTypeTriggerAdmin() && typeTriggerAdmin.isModified()) {
                System.out.println("MODIFIED: TypeTriggerAdmin");
            }
            if (hasUserAdmin() && userAdmin.isModified()) {
                System.out.println("MODIFIED: UserAdmin");
            }
            if (hasVolumeAdmin() && volumeAdmin.isModified()) {
                System.out.println("MODIFIED: VolumeAdmin");
            }
            if (hasRevisionAdmin2() && revisionAdmin2.isModified()) {
                System.out.println("MODIFIED: RevisionAdmin2");
            }
            if (hasTypeRevisionAdmin() && typeRevisionAdmin.isModified()) {
                System.out.println("MODIFIED: TypeRevisionAdmin");
            }
            if (hasTypeDataBasketAdmin() && typeDataBasketAdmin.isModified()) {
                System.out.println("MODIFIED: TypeDataBasketAdmin");
            }
        }
        // Stops at the first modified admin; an admin field that is null counts as unmodified.
        return (hasClassAdmin() && classAdmin.isModified())
                || (hasClassFormatAdmin() && classFormatAdmin.isModified())
                || (hasClassRelationAdmin() && classRelationAdmin.isModified())
                || (hasClientAdmin() && clientAdmin.isModified())
                || (hasClientDataAdmin() && clientDataAdmin.isModified())
                || (hasClientCommandAdmin() && clientCommandAdmin.isModified())
                || (hasClientFormatAdmin() && clientFormatAdmin.isModified())
                || (hasDataAdmin() && dataAdmin.isModified())
                || (hasFormatAdmin() && formatAdmin.isModified())
                || (hasFormatVolumeAdmin() && formatVolumeAdmin.isModified())
                || (hasGroupAdmin() && groupAdmin.isModified())
                || (hasGroupUserAdmin() && groupUserAdmin.isModified())
                || (hasIdentifierAdmin() && identifierAdmin.isModified())
                || (hasLocationAdmin() && locationAdmin.isModified())
                || (hasRevisionAdmin() && revisionAdmin.isModified())
                || (hasStatusAdmin() && statusAdmin.isModified())
                || (hasTriggerAdmin() && triggerAdmin.isModified())
                || (hasTriggerSequenceAdmin() && triggerSequenceAdmin.isModified())
                || (hasTypeAdmin() && typeAdmin.isModified())
                || (hasTypeDataAdmin() && typeDataAdmin.isModified())
                || (hasTypeClassAdmin() && typeClassAdmin.isModified())
                || (hasTypeIdentifierAdmin() && typeIdentifierAdmin.isModified())
                || (hasTypeTriggerAdmin() && typeTriggerAdmin.isModified())
                || (hasUserAdmin() && userAdmin.isModified())
                || (hasVolumeAdmin() && volumeAdmin.isModified())
                || (hasTypeRevisionAdmin() && typeRevisionAdmin.isModified())
                || (hasRevisionAdmin2() && revisionAdmin2.isModified())
                || (hasTypeDataBasketAdmin() && typeDataBasketAdmin.isModified());
    }

    /**
     * Commits the current transaction.
     *
     * @param check whether to check permissions after the update
     * @return whether commit was successful, else see preceding log for errors
     */
    @Override
    public boolean commit(boolean check) {

        // Read-only mode refuses the commit before a transaction is opened, so no admin's commit
        // or postcommit runs. readonly is consulted only here and in isReadOnly.
        if (readonly) {
            System.out.println("COMMIT NOT ALLOWED IN READ-ONLY MODE");
            return false;
        }

        // get transaction: always! (even if nothing modified)
        transaction = null;
        // The field must hold the open transaction before any admin commits. executeUpdate without
        // autoCommit, getNextSequenceValue and batchExecute refuse to run while it is null.
        // executeQuery reads through it instead of the session while it is set.
        try {
            transaction = connection.beginTransaction(session);
        } catch (Exception e) {
            System.err.println("TRANSACTION FAILED IN ADMINCONTROLLER:");
            System.err.println("Exception: " + e.getMessage());
            e.printStackTrace();
            return false;
        }

        // get check permission option
        boolean needPermUpdate = false;
        // This is evaluated before the commit chain below, so it reflects the pending changes of
        // groups, types, type data, statuses and data fields as they stand before any admin
        // commits. With check false, needPermUpdate stays false even when these admins are
        // modified.
        if (((hasGroupAdmin() && groupAdmin.isModified())
                || (hasTypeAdmin() && typeAdmin.isModified())
                || (hasTypeDataAdmin() && typeDataAdmin.isModified())
                || (hasStatusAdmin() && statusAdmin.isModified())
                || (hasDataAdmin() && dataAdmin.isModified()))) {
            needPermUpdate = check;
        }

        // commit all admin objects (rollback on error)
        if ((hasGroupAdmin() && !groupAdmin.commit())
                || (hasUserAdmin() && !userAdmin.commit())
                || (hasGroupUserAdmin() && !groupUserAdmin.commit())
                || (hasVolumeAdmin() && !volumeAdmin.commit())
                || (hasFormatAdmin() && !formatAdmin.commit())
                || (hasFormatVolumeAdmin() && !formatVolumeAdmin.commit())
                || (hasClassAdmin() && !classAdmin.commit())
                || (hasClassFormatAdmin() && !classFormatAdmin.commit())
                || (hasClassRelationAdmin() && !classRelationAdmin.commit())
                || (hasLocationAdmin() && !locationAdmin.commit())
                || (hasTypeAdmin() && !typeAdmin.commit())
                || (hasTypeClassAdmin() && !typeClassAdmin.commit())
                || (hasRevisionAdmin() && !revisionAdmin.commit())
                || (hasRevisionAdmin2() && !revisionAdmin2.commit())
                || (hasStatusAdmin() && !statusAdmin.commit())
                || (hasTriggerAdmin() && !triggerAdmin.commit())
                || (hasTriggerSequenceAdmin() && !triggerSequenceAdmin.commit())
                || (hasTypeTriggerAdmin() && !typeTriggerAdmin.commit())
                || (hasDataAdmin() && !dataAdmin.commit())
                || (hasTypeDataAdmin() && !typeDataAdmin.commit())
                || (hasIdentifierAdmin() && !identifierAdmin.commit())
                || (hasTypeIdentifierAdmin() && !typeIdentifierAdmin.commit())
                || (hasClientAdmin() && !clientAdmin.commit())
                || (hasClientDataAdmin() && !clientDataAdmin.commit())
                || (hasClientCommandAdmin() && !clientCommandAdmin.commit())
                || (hasClientFormatAdmin() && !clientFormatAdmin.commit())
                || (hasTypeDataBasketAdmin() && !typeDataBasketAdmin.commit())
                || (hasTypeRevisionAdmin() && !typeRevisionAdmin.commit())
                || ((check && hasPermissionAdmin() && !permissionAdmin.commit()))) {
            // Reached when an admin's commit returned false. Admins commit in the fixed order
            // written above, starting with groups, users and group-users. Because of the || chain,
            // the first false result ends the chain, so admins later in the order are not
            // committed at all. The permission admin comes last and is committed only when check
            // is true. This cancel discards whatever the earlier admins wrote in the transaction.
            try {
                connection.cancelTransaction(transaction);
            } catch (Exception e) {
                System.err.println("ROLLBACK FAILED IN ADMINCONTROLLER:");
                System.err.println("Exception: " + e.getMessage());
                e.printStackTrace();
            }
            // Cleared even when the cancel itself failed, so no later update runs on the abandoned
            // transaction.
            transaction = null;
            return false;
        }

        // check before endTransaction
        if (needPermUpdate) {

            // check types and subtypes for permissions
            boolean ok = false;
            // Runs inside the still-open transaction, so a failed permission update can be
            // cancelled together with all admin changes. An exception here is treated like a false
            // result.
            try {
                ok = connection.updatePermissions(session, transaction);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!ok) {
                try {
                    System.err.println("UPDATE PERMISSION FAILED:");
                    System.err.println("Run permission check for details");
                    connection.cancelTransaction(transaction);
                } catch (Exception e) {
                    System.err.println("ROLLBACK FAILED IN ADMINCONTROLLER:");
                    System.err.println("Exception: " + e.getMessage());
                    e.printStackTrace();
                }
                transaction = null;
                // commit was not successful
                return false;
            }

        }


        try {
            // A failure of endTransaction returns false without a cancel attempt and without
            // calling postcommit on any admin.
            connection.endTransaction(transaction);
        } catch (Exception e) {
            System.err.println("COMMIT FAILED IN ADMINCONTROLLER:");
            System.err.println("Exception: " + e.getMessage());
            e.printStackTrace();
            // clear transaction
            transaction = null;
            return false;
        }

        // clear transaction
        transaction = null;

        // commit was successful
        // call postcommit methods
        if (hasClassAdmin()) {
            // postcommit runs only after a successful endTransaction, and only after the
            // transaction field was cleared. Any executeUpdate reached from a postcommit without
            // autoCommit therefore returns false with NO TRANSACTION, while queries fall back to
            // the session.
            classAdmin.postcommit();
        }
        if (hasClassFormatAdmin()) {
            classFormatAdmin.postcommit();
        }
        if (hasClassRelationAdmin()) {
            classRelationAdmin.postcommit();
        }
        if (hasClientAdmin()) {
            clientAdmin.postcommit();
        }
        if (hasClientDataAdmin()) {
            clientDataAdmin.postcommit();
        }
        if (hasClientCommandAdmin()) {
            clientCommandAdmin.postcommit();
        }
        if (hasClientFormatAdmin()) {
            clientFormatAdmin.postcommit();
        }
        if (hasFormatAdmin()) {
            formatAdmin.postcommit();
        }
        if (hasFormatVolumeAdmin()) {
            formatVolumeAdmin.postcommit();
        }
        if (hasGroupAdmin()) {
            groupAdmin.postcommit();
        }
        if (hasGroupUserAdmin()) {
            groupUserAdmin.postcommit();
        }
        if (hasLocationAdmin()) {
            locationAdmin.postcommit();
        }
        if (hasTypeAdmin()) {
            typeAdmin.postcommit();
        }
        if (hasTypeClassAdmin()) {
            typeClassAdmin.postcommit();
        }
        if (hasTypeTriggerAdmin()) {
            typeTriggerAdmin.postcommit();
        }
        // Runs whenever a PermissionAdmin is present, including when check was false and its
        // commit was skipped.
        if (hasPermissionAdmin()) {
            permissionAdmin.postcommit();
        }
        if (hasRevisionAdmin()) {
            revisionAdmin.postcommit();
        }
        if (hasRevisionAdmin2()) {
            revisionAdmin2.postcommit();
        }
        if (hasStatusAdmin()) {
            statusAdmin.postcommit();
        }
        if (hasTriggerAdmin()) {
            triggerAdmin.postcommit();
        }
        if (hasTriggerSequenceAdmin()) {
            triggerSequenceAdmin.postcommit();
        }
        if (hasDataAdmin()) {
            dataAdmin.postcommit();
        }
        if (hasTypeDataAdmin()) {
            typeDataAdmin.postcommit();
        }
        if (hasIdentifierAdmin()) {
            identifierAdmin.postcommit();
        }
        if (hasTypeIdentifierAdmin()) {
            typeIdentifierAdmin.postcommit();
        }
        if (hasUserAdmin()) {
            userAdmin.postcommit();
        }
        if (hasVolumeAdmin()) {
            volumeAdmin.postcommit();
        }
        if (hasTypeRevisionAdmin()) {
            typeRevisionAdmin.postcommit();
        }
        if (hasTypeDataBasketAdmin()) {
            typeDataBasketAdmin.postcommit();
        }
        // commit was successful
        return true;
    }

    /**
     * Rolls back the current transaction.
     */
    @Override
    public void rollback() {
        // Only each admin's own rollback is called. No database transaction is touched here,
        // because commit cancels or ends its transaction before it returns.
        if (hasClassAdmin()) {
            classAdmin.rollback();
        }
        if (hasClassFormatAdmin()) {
            classFormatAdmin.rollback();
        }
        if (hasClassRelationAdmin()) {
            classRelationAdmin.rollback();
        }
        if (hasClientAdmin()) {
            clientAdmin.rollback();
        }
        if (hasClientDataAdmin()) {
            clientDataAdmin.rollback();
        }
        if (hasClientCommandAdmin()) {
            clientCommandAdmin.rollback();
        }
        if (hasClientFormatAdmin()) {
            clientFormatAdmin.rollback();
        }
        if (hasFormatAdmin()) {
            formatAdmin.rollback();
        }
        if (hasFormatVolumeAdmin()) {
            formatVolumeAdmin.rollback();
        }
        if (hasGroupAdmin()) {
            groupAdmin.rollback();
        }
        if (hasGroupUserAdmin()) {
            groupUserAdmin.rollback();
        }
        if (hasLocationAdmin()) {
            locationAdmin.rollback();
        }
        if (hasTypeAdmin()) {
            typeAdmin.rollback();
        }
        if (hasTypeClassAdmin()) {
            typeClassAdmin.rollback();
        }
        if (hasTypeTriggerAdmin()) {
            typeTriggerAdmin.rollback();
        }
        if (hasRevisionAdmin()) {
            revisionAdmin.rollback();
        }
        if (hasRevisionAdmin2()) {
            revisionAdmin2.rollback();
        }
        if (hasStatusAdmin()) {
            statusAdmin.rollback();
        }
        if (hasTriggerAdmin()) {
            triggerAdmin.rollback();
        }
        if (hasTriggerSequenceAdmin()) {
            triggerSequenceAdmin.rollback();
        }
        if (hasDataAdmin()) {
            dataAdmin.rollback();
        }
        if (hasTypeDataAdmin()) {
            typeDataAdmin.rollback();
        }
        if (hasIdentifierAdmin()) {
            identifierAdmin.rollback();
        }
        if (hasTypeIdentifierAdmin()) {
            typeIdentifierAdmin.rollback();
        }
        if (hasUserAdmin()) {
            userAdmin.rollback();
        }
        if (hasVolumeAdmin()) {
            volumeAdmin.rollback();
        }
        if (hasPermissionAdmin()) {
            permissionAdmin.rollback();
        }
        if (hasTypeRevisionAdmin()) {
            typeRevisionAdmin.rollback();
        }
        if (hasTypeDataBasketAdmin()) {
            typeDataBasketAdmin.rollback();
        }
    }

    /**
     * Executes a query statement.
     *
     * @param stmt SQL query
     * @return result data object array
     */
    @Override
    public DataObject[] executeQuery(String stmt) {
        try {

            // assign and return the data
            long millis = System.currentTimeMillis();

            // check for timeout
            Long queryStamp = (Long) queryStamps.get(stmt);
            // The cache key is the exact statement text, whether or not a transaction is open. A
            // SELECT repeated inside a transaction can therefore be answered from a result read
            // before the transaction began. Example with CACHE_TIMEOUT 5000: the first call at t=0
            // queries the database, and a call at t=3000 returns the stored array.
            if (queryStamp == null
                    || millis > queryStamp.longValue() + CACHE_TIMEOUT) {
                // get data
                DataObject[] data;
                data = getDataEnumAsDataArray(
                        getQueryResultAsDataEnum(stmt));
                // A null result drops any older entry, so the method returns null instead of an
                // earlier result.
                if (data == null) {
                    queryHash.remove(stmt);
                } else {
                    queryHash.put(stmt, data);
                }
            }
            // The stamp is renewed on every call, cache hits included, so expiry slides. With
            // CACHE_TIMEOUT 5000, calls at t=0, 4000, 8000 and 12000 all return the result read at
            // t=0. A statement is read again only after a gap of more than CACHE_TIMEOUT since its
            // previous call.
            queryStamps.put(stmt, new Long(millis));
            // Callers get the cached array itself, so every caller of the same statement shares
            // one array until the next refresh.
            return (DataObject[]) queryHash.get(stmt);

        } catch (Exception e) {
            System.err.println("executeQuery: " + stmt);
            System.err.println("Exception: " + e.getMessage());
            e.printStackTrace();
        }
        // Any exception gives null. A query that finds no rows gives a zero-length array instead,
        // so callers can tell the two apart.
        return null;
    }

    /**
     * Executes a query statement and returns the result as RMI enumeration.
     *
     * @param stmt SQL query
     * @return RMI enumeration of result objects
     * @throws java.lang.Exception
     */
    @Override
    public RMIEnumerationInterface getQueryResultAsDataEnum(String stmt) throws RemoteException, TransactionException, Exception {
        if (DMSConstants.debug) {
            System.out.println("executeQuery: " + stmt);
        }
        // Reads run on the open transaction when there is one, so they see its uncommitted
        // changes. Otherwise they run on the plain session.
        return connection.executeQuery(
                transaction != null ? transaction : session, stmt);
    }

    /**
     * Convenience method to return enumeration of data objects as an array.
     *
     * @param enume data enumeration
     * @return data object array, null if not found
     * @throws java.rmi.RemoteException
     */
    @Override
    public DataObject[] getDataEnumAsDataArray(RMIEnumerationInterface enume) throws RemoteException {
        // check for enumeration
        if (enume == null) {
            // A null enumeration gives null; an empty one gives a zero-length array.
            return null;
        }
        // read elements into vector
        int count = 0;
        Vector datas = new Vector();
        while (enume.hasMoreElements()) {
            Object obj = enume.nextElement();
            // Null elements are skipped and not counted, so the array can be shorter than the
            // number of elements delivered.
            if (obj != null) {
                if (DMSConstants.debug) {
                    System.out.println("- " + obj);
                }
                datas.add(obj);
                count++;
            }
        }
        if (DMSConstants.debug) {
            System.out.println("- " + count + " rows read");
        }
        // create array
        DataObject[] array = new DataObject[datas.size()];
        datas.copyInto(array);
        return array;
    }

    /**
     * Executes an update statement.
     *
     * @param query SQL statement
     * @return true if updated, else false
     */
    @Override
    public boolean executeUpdate(String query) {
        // Defaults to ignoreZeroUpdate false and autoCommit false, so this needs an open
        // transaction and at least one affected row.
        return executeUpdate(new RavaQuery(query));
    }

    /**
     * Executes an update statement and ignores zero update fault when flag is
     * set.
     *
     * @param query SQL statement
     * @param ignoreZeroUpdate whether to ignore erors for 0 updates
     * @return true if updated, else false
     */
    @Override
    public boolean executeUpdate(String query, boolean ignoreZeroUpdate) {
        return executeUpdate(new RavaQuery(query), ignoreZeroUpdate);
    }

    /**
     * Executes an update statement in an autocommit session and ignores zero
     * update fault when flag is set.
     *
     * @param query SQL statement
     * @param ignoreZeroUpdate whether to ignore erors for 0 updates
     * @param autoCommit whether to run update in an autocommit session
     * @return true if updated, else false
     */
    @Override
    public boolean executeUpdate(String query, boolean ignoreZeroUpdate, boolean autoCommit) {
        return executeUpdate(new RavaQuery(query), ignoreZeroUpdate, autoCommit);
    }

    /**
     * Executes an update statement.
     *
     * @param query SQL statement
     * @return true if updated, else false
     */
    @Override
    public boolean executeUpdate(RavaQuery query) {
        return executeUpdate(query, false);
    }

    /**
     * Executes an update statement and ignores zero update fault when flag is
     * set.
     *
     * @param query SQL statement
     * @param ignoreZeroUpdate whether to ignore erors for 0 updates
     * @return true if updated, else false
     */
    @Override
    public boolean executeUpdate(RavaQuery query, boolean ignoreZeroUpdate) {
        return executeUpdate(query, ignoreZeroUpdate, false);
    }

    /**
     * Executes an update statement. Ignores zero update fault when flag is set.
     *
     * @param query SQL statement
     * @param ignoreZeroUpdate whether to ignore errors for 0 updates
     * @param autoCommit whether to run update in an autocommit session
     * @return true if updated, else false
     */
    @Override
    public boolean executeUpdate(RavaQuery query, boolean ignoreZeroUpdate, boolean autoCommit) {

        // check transaction - must always be present (except for special stuff)
        if (transaction == null && !autoCommit) {
            // Refused unless a transaction is open or autoCommit is set. Only commit opens a
            // transaction, so plain updates work only while the admins are committing.
            System.err.println("executeUpdate: " + query.toString());
            System.err.println("ERROR: NO TRANSACTION");
            return false;
        }

        if (DMSConstants.debug) {
            System.out.println("executeUpdate: " + query.toString());
        }

        try {
            // execute on connection
            int rows = connection.executeUpdate(autoCommit ? session : transaction, query);
            if (DMSConstants.debug) {
                System.out.println("- " + rows + " rows updated");
            }
            // Zero affected rows count as failure unless ignoreZeroUpdate is set or
            // DMSConstants.noupdate is on. With noupdate, every call that does not throw returns
            // true. Example: an UPDATE matching no row returns false by default.
            return DMSConstants.noupdate || rows > 0 || ignoreZeroUpdate;
        } catch (Exception e) {
            System.err.println("executeUpdate: " + query.toString());
            System.err.println("Exception: " + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the next sequence value for the given sequence name.
     *
     * @param sequ sequence number
     * @return next sequence number, -1 if none
     */
    @Override
    public int getNextSequenceValue(int sequ) {
        // Sequence values are drawn only inside the open transaction. -1 stands for both a missing
        // transaction and a failed call, and callers must not use it as a key.
        if (transaction == null) {
            // sequ must be a valid index into DMSConstants.DB_SEQUENCES, which is read here for
            // the log line.
            System.err.println("getNextSequenceValue: " + DMSConstants.DB_SEQUENCES[sequ]);
            System.err.println("ERROR: NO TRANSACTION");
            return -1;
        }
        int value = -1;
        try {
            value = connection.getNextSequenceValue(sequ, transaction);
        } catch (Exception e) {
            System.err.println("getNextSequenceValue: " + DMSConstants.DB_SEQUENCES[sequ]);
            System.err.println("Exception: " + e.getMessage());
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Returns the next sequence value for the given sequence name. This version
     * should be used if sequence name not in predefined mapping.
     *
     * @param sequ sequence name
     * @return next sequence number, -1 if none
     */
    @Override
    public int getNextSequenceValue(String sequ) {
        // Same rule as the indexed version: an open transaction is required, and -1 means no
        // value.
        if (transaction == null) {
            System.err.println("ERROR: NO TRANSACTION");
            return -1;
        }
        int value = -1;
        try {
            value = connection.getNextSequenceValue(sequ, transaction);
        } catch (Exception e) {
            System.err.println("Exception: " + e.getMessage());
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Begins a batch update.
     *
     * @param name batch name for error logging
     */
    @Override
    public void batchBegin(String name) {
        // Starts a fresh statement list. An unfinished list from an earlier batchBegin is
        // discarded without being executed.
        batchName = name;
        if (batch == null) {
            batch = new Vector<String>();
        } else {
            batch.removeAllElements();
        }
    }

    /**
     * Adds a batch update statement.
     *
     * @param stmt SQL statement
     */
    @Override
    public void batchUpdate(String stmt) {
        // Statements are dropped silently when no batch is active. That includes the time after
        // batchExecute, which always ends the batch.
        if (batch == null) {
            return;
        }
        // execute single batches
        if (batch.size() >= BATCH_BLOCK) {
            // Keeps every executed block at BATCH_BLOCK statements. The 10001st statement flushes
            // the first 10000 and opens a new block holding only itself. If the flush fails, this
            // statement is not added.
            if (batchExecute()) {
                batchBegin(batchName);
                batch.add(stmt);
            }
        } else {
            batch.add(stmt);
        }
    }

    /**
     * Executes a batches update statement.
     *
     * @return true if updated, else false
     */
    @Override
    public boolean batchExecute() {
        // No active batch counts as failure.
        if (batch == null) {
            return false;
        }
        // Without a transaction, the batch is left intact so it can be executed once a transaction
        // is open.
        if (transaction == null) {
            System.err.println("executeBatch: " + batchName);
            System.err.println("ERROR: NO TRANSACTION");
            return false;
        }
        try {
            // execute on connection
            connection.executeBatch(transaction, batch);
        } catch (Exception e) {
            System.err.println("executeBatch: " + batchName);
            System.err.println("Exception: " + e.getMessage());
            e.printStackTrace();
            return false;
        } finally {
            // Once executeBatch has been tried, the batch is closed whether or not it succeeded. A
            // new batchBegin is needed before further statements are collected.
            batchName = null;
            batch = null;
        }
        // return success
        return true;
    }

    /**
     * Returns the client key. Uses the cache for resolution.
     *
     * @param clientName client name
     * @return client key
     */
    @Override
    public int getClientKey(String clientName) {
        // use client administration if present
        if (hasClientAdmin()) {
            return clientAdmin.getKey(clientName);
        }
        DataObject[] data = executeQuery("SELECT ClntKey FROM ClntDef WHERE "
                + "ClntDescr" + DMSConstants.SQL_STRING_EQUALS
                + SQLStringFilter.getString(clientName));
        // return client key
        return ((Integer) data[0].getCol(0)).intValue();
    }

    @Override
    public String getClientName(int clientKey) {

        // use client administration if present
        if (hasClientAdmin()) {
            return (clientAdmin.getClientName(clientKey));
        }

        StringBuffer clientName = new StringBuffer();
        // Same upward walk as getTypeName: descriptions are prepended and joined by '|' until
        // ParentKey 0. Key 0 gives an empty string, and a missing row in the chain gives null.
        while (clientKey != 0) {
            DataObject[] data = executeQuery("SELECT ParentKey,ClntDescr FROM ClntDef WHERE ClntKey="
                    + SQLStringFilter.getString(clientKey));
            if (data == null || data.length < 1) {
                return (null);
            }
            clientKey = ((Integer) data[0].getCol(0)).intValue();
            if (clientName.length() > 0) {
                clientName.insert(0, "|");
            }
            clientName.insert(0, (String) data[0].getCol(1));
        }
        return (clientName.toString());
    }

    /**
     * Returns the client command key. Uses the cache for resolution.
     *
     * @param clientName client name
     * @param commandName client command name
     * @return client command key
     */
    @Override
    public int getClientCommandKey(String clientName, String commandName) {
        int clientKey = getClientKey(clientName);
        // use client command administration if present
        if (hasClientCommandAdmin()) {
            return clientCommandAdmin.getKey(clientName, commandName);
        }
        DataObject[] data = executeQuery("SELECT CmdKey FROM ClntCmdDef WHERE "
                + "ClntKey=" + SQLStringFilter.getString(clientKey)
                + " AND CmdDescr" + DMSConstants.SQL_STRING_EQUALS
                + SQLStringFilter.getString(commandName));
        // return client command key
        return ((Integer) data[0].getCol(0)).intValue();
    }

    /**
     * Returns the client command key. Uses the cache for resolution.
     *
     * @param clientName client name
     * @param commandName client edit command name
     * @return client command key
     */
    @Override
    public int getClientEditCommandKey(String clientName, String commandName) {
        return getClientCommandKey(clientName, commandName);
    }

    /**
     * Returns the client command key. Uses the cache for resolution.
     *
     * @param clientName client name
     * @param commandName client view command name
     * @return client command key
     */
    @Override
    public int getClientViewCommandKey(String clientName, String commandName) {
        return getClientCommandKey(clientName, commandName);
    }

    @Override
    public int getClientPlotCommandKey(String clientName, String commandName) {
        return getClientCommandKey(clientName, commandName);
    }

    /**
     * Returns command name array for a given client.
     *
     * @param clientName client name
     * @return string array of command names, with empty first element
     */
    @Override
    public String[] getClientCommandArray(String clientName) {
        // use client command administration if present
        String[] commands;
        if (hasClientCommandAdmin()) {
            // Slot 0 is left null as the empty first entry, and command i goes to slot i+1.
            // Example: three commands give length 4, holding null, c1, c2, c3. Callers mapping a
            // slot back to a command index subtract one.
            commands = new String[clientCommandAdmin.getNumberOfCommands(clientName) + 1];
            for (int i = 0; i < clientCommandAdmin.getNumberOfCommands(clientName); i++) {
                commands[i + 1] = clientCommandAdmin.getDescr(clientName, i);
            }
        } else {
            int clientKey = getClientKey(clientName);
            DataObject[] data = executeQuery("SELECT CmdDescr FROM ClntCmdDef WHERE "
                    + "ClntKey=" + SQLStringFilter.getString(clientKey));
            // format command string array
            commands = new String[data.length + 1];

            for (int i = 0; i < data.length; i++) {
                commands[i + 1] = (String) data[i].getCol(0);
            }
        }
        // return commands
        return (commands);
    }

    /**
     * Returns edit command name array for a given client.
     *
     * @param clientName client name
     * @return string array of command names, with empty first element
     */
    @Override
    public String[] getClientEditCommandArray(String clientName) {
        return getClientCommandArray(clientName);
    }

    /**
     * Returns view command name array for a given client.
     *
     * @param clientName client name
     * @return string array of command names, with empty first element
     */
    @Override
    public String[] getClientViewCommandArray(String clientName) {
        return getClientCommandArray(clientName);
    }

    @Override
    public String[] getClientPlotCommandArray(String clientName) {
        return getClientCommandArray(clientName);
    }

    /**
     * Returns the format key. Uses the cache for resolution.
     *
     * @param formatName format name
     * @return format key
     */
    @Override
    public int getFormatKey(String formatName) {
        return getFormatKey(formatName, true);
    }

    /**
     * Returns the format key. May use the cache for resolution.
     *
     * @param formatName format name
     * @param useAdmin whether to use admin if available
     * @return format key
     */
    @Override
    public int getFormatKey(String formatName, boolean useAdmin) {
        // use format administration if present
        if (useAdmin && hasFormatAdmin()) {
            return formatAdmin.getKey(formatName);
        }
        DataObject[] data = executeQuery("SELECT FmtKey FROM FmtDef WHERE "
                + "FmtDescr" + DMSConstants.SQL_STRING_EQUALS
                + SQLStringFilter.getString(formatName));
        // -1 when the format is unknown. Repeated lookups are still served by executeQuery's
        // statement cache.
        if (data == null || data.length < 1) {
            return (-1);
        }
        // return format key
        return ((Integer) data[0].getCol(0)).intValue();
    }

    /**
     * Returns format name array.
     *
     * @return format names
     */
    @Override
    public String[] getFormatNameArray() {
        // check timeout
        long millis = Calendar.getInstance().getTime().getTime();
        // Array caches share one rule: a reload happens only when more than CACHE_TIMEOUT ms have
        // passed since the previous call, and the stamp is renewed on every call. Stamps start at
        // 0 and clearCache resets them, so the first call always loads.
        if (millis > formatNameStamp + CACHE_TIMEOUT) {
            // use format administration if present
            if (hasFormatAdmin()) {
                formatNameArray = new String[formatAdmin.getNumberOfFormats()];
                for (int i = 0; i < formatAdmin.getNumberOfFormats(); i++) {
                    formatNameArray[i] = formatAdmin.getDescr(i);
                }
            } else {
                DataObject[] data = executeQuery("SELECT FmtDescr FROM FmtDef");
                // format format name string array
                formatNameArray = new String[data.length];
                for (int i = 0; i < data.length; i++) {
                    formatNameArray[i] = (String) data[i].getCol(0);
                }
            }
        }
        formatNameStamp = millis;
        // return format names
        return (formatNameArray);
    }

    /**
     * Returns the group key. Uses the cache for resolution.
     *
     * @param groupName group name
     * @return group key if found, else -1
     */
    @Override
    public int getGroupKey(String groupName) {
        return getGroupKey(groupName, true);
    }

    /**
     * Returns the group key. May use the cache for resolution.
     *
     * @param groupName group name
     * @param useAdmin whether to use group admin if present
     * @return group key, -1 if not found
     */
    @Override
    public int getGroupKey(String groupName, boolean useAdmin) {

        // init group admin if requested
        if (useAdmin && !hasGroupAdmin()) {
            log("Initialise group admin");
            // Created with this adapter and the groupAdminListeners list. From now on
            // hasGroupAdmin is true, so the group admin also takes part in commit, rollback and
            // isModified and answers all later group lookups.
            groupAdmin = new GroupAdmin(this, groupAdminListeners);
        }

        // use group admin if present and allowed
        if (useAdmin && hasGroupAdmin()) {
            return groupAdmin.getKey(groupName);
        }

        // check timeout
        long millis = Calendar.getInstance().getTime().getTime();
        Long groupKeyStamp = (Long) groupKeyStamps.get(groupName);
        if (groupKeyStamp == null
                || millis > groupKeyStamp.longValue() + CACHE_TIMEOUT) {
            DataObject[] data = executeQuery("SELECT GroupKey FROM GroupDef WHERE "
                    + "GroupName" + DMSConstants.SQL_STRING_EQUALS + SQLStringFilter.getString(groupName));
            // assign and return group data
            if (data != null && data.length >= 1) {
                groupKeyHash.put(groupName, data[0].getCol(0));
            } else {
                // Unknown names are cached as -1 as well. A group created elsewhere is not found
                // until this entry expires or clearCache runs.
                groupKeyHash.put(groupName, new Integer(-1));
            }
        }
        groupKeyStamps.put(groupName, new Long(millis));
        return ((Integer) groupKeyHash.get(groupName)).intValue();
    }

    /**
     * Returns the group name. This is a non-cache version but may use group
     * admin if present.
     *
     * @param groupKey group key
     * @return group name if found, else null
     */
    @Override
    public String getGroupName(int groupKey) {
        return getGroupName(groupKey, true);
    }

    /**
     * Returns the group name. This is a non-cache version.
     *
     * @param groupKey group key
     * @param useAdmin flag to use group admin if present
     * @return group name if found, else null
     */
    @Override
    public String getGroupName(int groupKey, boolean useAdmin) {
        if (useAdmin && hasGroupAdmin()) {
            return null;
        }
        DataObject[] data = executeQuery("SELECT GroupName FROM GroupDef WHERE "
                + "GroupKey=" + SQLStringFilter.getString(groupKey));
        // return group name
        return ((String) data[0].getCol(0));
    }

    /**
     * Returns the name of the administrator group. Always uses database
     * lookup.
     *
     * @return administrator group name if found, else null
     */
    @Override
    public String getAdminGroupName() {
        // Always reads the database, even when a GroupAdmin is present; the administrator group
        // has key 0.
        DataObject[] data = executeQuery("SELECT GroupName FROM GroupDef WHERE "
                + "GroupKey=0");
        // return group name
        if (data != null && data.length >= 1) {
            return ((String) data[0].getCol(0));
        }
        return null;
    }

    /**
     * Returns group name array.
     *
     * @return group names
     */
    @Override
    public String[] getGroupNameArray() {
        return getGroupNameArray(false);
    }

    /**
     * Returns group name array.
     *
     * @param onlySpecials flag to include special groups only
     * @return array of group names
     */
    @Override
    public String[] getGroupNameArray(boolean onlySpecials) {
        Vector names = new Vector();

        if (hasGroupAdmin()) {
            for (int i = 0; i < groupAdmin.getNumberOfGroups(); i++) {
                String groupName = groupAdmin.getName(i);
                // Special groups are those with key 0 or below. Key 0 is the group
                // getAdminGroupName reports.
                if (!onlySpecials || groupAdmin.getKey(groupName) <= 0) {
                    names.add(groupName);
                }
            }
        } else {
            // The trailing space keeps the optional WHERE clause separated from the table name.
            String query = "SELECT GroupName FROM GroupDef ";
            if (onlySpecials) {
                query = query + "WHERE GroupKey <= 0";
            }
            DataObject[] data = executeQuery(query);
            for (int i = 0; data != null && i < data.length; i++) {
                names.add((String) data[i].getCol(0));
            }
        }
        // return group array
        String ret[] = new String[names.size()];
        for (int x = 0; x < names.size(); x++) {
            ret[x] = (String) names.get(x);
        }
        return (ret);
    }

    @Override
    public HashMap getLoginNameArray() {
        // check timeout
        long millis = Calendar.getInstance().getTime().getTime();
        if (millis > loginNameStamp + CACHE_TIMEOUT) {
            // use user admin if present
            if (hasUserAdmin()) {
                // Maps login name to user key. A login name occurring twice keeps only the last
                // key.
                loginNameArray = new HashMap();
                for (int i = 0; i < userAdmin.getNumberOfUsers(); i++) {
                    String name = userAdmin.getLoginNameOK(i);
                    loginNameArray.put(name, new Integer(userAdmin.getKey(i)));
                }
            } else {
                DataObject[] data = executeQuery("SELECT LoginName,userkey FROM UserDef");
                loginNameArray = new HashMap();
                for (int i = 0; i < data.length; i++) {
                    // Same mapping from the table: column 0 is the login name, column 1 the user
                    // key.
                    loginNameArray.put(data[i].getCol(0), data[i].getCol(1));
                }
            }
        }
        loginNameStamp = millis;
        // return login names with user keys
        return loginNameArray;
    }

    /**
     * Returns the event key. Uses the cache for resolution.
     *
     * @param eventName event name
     * @return event key
     */
    @Override
    public int getEventKey(String eventName) {
        return getEventKey(eventName, true);
    }

    /**
     * Returns the event key. May use the cache for resolution.
     *
     * @param eventName event name
     * @param useAdmin whether to use the cache
     * @return event key
     */
    @Override
    public int getEventKey(String eventName, boolean useAdmin) {
        // check timeout
        long millis = Calendar.getInstance().getTime().getTime();
        Long eventKeyStamp = (Long) eventKeyStamps.get(eventName);
        if (eventKeyStamp == null
                || millis > eventKeyStamp.longValue() + CACHE_TIMEOUT) {
            DataObject[] data = executeQuery("SELECT EventKey FROM EventDef WHERE "
                    + "EventDescr" + DMSConstants.SQL_STRING_EQUALS + SQLStringFilter.getString(eventName));
            // assign and return event data
            if (data != null && data.length >= 1) {
                eventKeyHash.put(eventName, data[0].getCol(0));
            } else {
                // Unknown event names are cached as -1, like found keys.
                eventKeyHash.put(eventName, new Integer(-1));
            }
        }
        eventKeyStamps.put(eventName, new Long(millis));
        return ((Integer) eventKeyHash.get(eventName)).intValue();
    }

    /**
     * Returns the event name.
     *
     * @param eventKey event key
     * @return event name
     */
    @Override
    public String getEventName(int eventKey) {
        return getEventName(eventKey, true);
    }

    /**
     * Returns the event name. May use the cache.
     *
     * @param eventKey event key
     * @param useAdmin flag to use admin
     * @return event name
     */
    @Override
    public String getEventName(int eventKey, boolean useAdmin) {
        // use database
        DataObject[] data = executeQuery("SELECT EventDescr FROM EventDef WHERE "
                + "EventKey=" + SQLStringFilter.getString(eventKey));
        return ((String) data[0].getCol(0));
    }

    /**
     * Returns the action event names in ordered array for rights editing.
     *
     * @return event names
     */
    @Override
    public String[] getActionEventNameArray() {
        // check timeout
        long millis = Calendar.getInstance().getTime().getTime();
        if (millis > actionEventNameStamp + CACHE_TIMEOUT) {
            // Only events flagged RightsDefinition are read, in EventOrder, which fixes the order
            // used for rights editing.
            DataObject[] data = executeQuery("SELECT EventDescr FROM EventDef "
                    + "WHERE RightsDefinition=" + SQLStringFilter.getString(true)
                    + " ORDER BY EventOrder");
            // assign and return the data
            actionEventNameArray = new String[data.length];
            for (int i = 0; i < data.length; i++) {
                actionEventNameArray[i] = (String) data[i].getCol(0);
            }
        }
        actionEventNameStamp = millis;
        // assign and return event names
        return (actionEventNameArray);
    }

    /**
     * Returns the trigger event names.
     *
     * @return event names
     */
    @Override
    public String[] getTriggerEventNameArray() {
        // Loaded once on first use and then kept: neither CACHE_TIMEOUT nor clearCache refreshes
        // it.
        if (triggerEventNameArray == null) {
            DataObject[] data = executeQuery("SELECT EventDescr FROM EventDef "
                    + "WHERE AllowTriggers=" + SQLStringFilter.getString(true)
                    + " ORDER BY EventOrder");
            // assign and return the data
            triggerEventNameArray = new String[data.length];
            for (int i = 0; i < data.length; i++) {
                triggerEventNameArray[i] = (String) data[i].getCol(0);
            }
        }
        return (triggerEventNameArray);
    }

    /**
     * Returns the trigger type names in ordered array.
     *
     * @return trigger types
     */
    @Override
    public String[] getTriggerTypeArray() {
        if (triggerTypeArray == null) {
            // Fixed order. The indices from getTriggerTypeIndex refer to it.
            triggerTypeArray = new String[2];
            triggerTypeArray[0] = "Executable";
            triggerTypeArray[1] = "Plugin";
        }
        return (triggerTypeArray);
    }

    /**
     * Returns the trigger type index for the given type.
     *
     * @param triggerType trigger type
     * @return trigger type index
     */
    @Override
    public int getTriggerTypeIndex(String triggerType) {
        // Null and unknown types both give 0, the index of "Executable".
        if (triggerType == null) {
            return (0);
        }
        for (int i = 0; i < getTriggerTypeArray().length; i++) {
            if (triggerType.equals(getTriggerTypeArray()[i])) {
                return (i);
            }
        }
        return (0);
    }

    /**
     * Returns the number of revision levels for a given type.
     *
     * @param typeName type name
     * @return number of levels
     */
    @Override
    public int getNumberOfRevisionLevels(String typeName) {
        // use revision administration if present
        if (hasRevisionAdmin()) {
            return revisionAdmin.getNumberOfRevisionLevels(
                    getRevisionDefinitionType(typeName));
        }
        // The levels belong to the nearest type holding a revision definition, so subtypes report
        // their ancestor's count.
        int typeKey = getTypeKey(getRevisionDefinitionType(typeName));
        // return revision levels
        DataObject[] data = executeQuery("SELECT RevLevel FROM RevDef WHERE "
                + "TypeKey=" + SQLStringFilter.getString(typeKey));
        return (data.length);
    }

    /**
     * Updates the status hash+stamp, if outdated.
     *
     * @param typeName type name, used for access
     * @return status names, null if not found
     */
    private String[] getStatusNameArray(String typeName) {
        int typeKey = getTypeKey(getStatusDefinitionType(typeName));
        // check timeout
        long millis = Calendar.getInstance().getTime().getTime();
        // Cached under the type name as passed, not under the type that holds the definition.
        // Subtypes sharing one inherited definition therefore each keep their own entry.
        Long statusNameStamp = (Long) statusNameStamps.get(typeName);
        if (statusNameStamp == null
                || millis > statusNameStamp.longValue() + CACHE_TIMEOUT) {
            // Ordered by StatLevel, so the array index is the status index used by getStatusName
            // and getStatusIndex, not the level value itself.
            DataObject[] data = executeQuery("SELECT StatName FROM StatDef WHERE TypeKey="
                    + SQLStringFilter.getString(typeKey)
                    + " ORDER BY StatLevel");
            String[] statusNameArray = new String[data.length];
            for (int i = 0; i < data.length; i++) {
                statusNameArray[i] = (String) data[i].getCol(0);
            }
            statusNameHash.put(typeName, statusNameArray);
        }
        statusNameStamps.put(typeName, new Long(millis));
        return ((String[]) statusNameHash.get(typeName));
    }

    /**
     * Returns the number of status levels for a given type.
     *
     * @param typeName type name
     * @return number of levels
     */
    @Override
    public int getNumberOfStatuses(String typeName) {
        // use status administration if present
        if (hasStatusAdmin()) {
            return statusAdmin.getNumberOfStatuses(
                    getStatusDefinitionType(typeName));
        }
        // update status hash+stamp
        return getStatusNameArray(typeName).length;
    }

    /**
     * Returns the status name for a given type and index.
     *
     * @param typeName type name
     * @param index status index
     * @return status name, null if not found
     */
    @Override
    public String getStatusName(String typeName, int index) {
        // use status administration if present
        if (hasStatusAdmin()) {
            return statusAdmin.getStatusName(getStatusDefinitionType(typeName), index);
        }
        // update status hash+stamp
        return getStatusNameArray(typeName)[index];
    }

    /**
     * Returns the index for a given type and status name.
     *
     * @param typeName type name
     * @param statusName status name
     * @return status index, -1 if not found
     */
    @Override
    public int getStatusIndex(String typeName, String statusName) {
        // use status administration if present
        if (hasStatusAdmin()) {
            return statusAdmin.getIndexOf(getStatusDefinitionType(typeName), statusName);
        }
        // update status hash+stamp
        String[] statusNames = getStatusNameArray(typeName);
        // look for name in hash
        for (int i = 0; i < statusNames.length; i++) {
            // Case-sensitive match; -1 is returned when no status has this name.
            if (statusNames[i].equals(statusName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the status level for a given type and status name.
     *
     * @param typeName type name
     * @param statusName status name
     * @return status level
     */
    @Override
    public int getStatusLevel(String typeName, String statusName) {
        // use status administration if present
        if (hasStatusAdmin()) {
            return statusAdmin.getStatusLevel(getStatusDefinitionType(typeName),
                    statusName);
        }
        int typeKey = getTypeKey(getStatusDefinitionType(typeName));
        // look up level in database
        DataObject[] data = executeQuery("SELECT StatLevel FROM StatDef WHERE TypeKey="
                + SQLStringFilter.getString(typeKey) + " AND StatName"
                + DMSConstants.SQL_STRING_EQUALS + SQLStringFilter.getString(statusName));
        return ((Integer) data[0].getCol(0));
    }

    /**
     * Returns the status name for a given type and status level.
     *
     * @param typeName type name
     * @param statusLevel status level
     * @return status name
     */
    @Override
    public String getStatusNameByLevel(String typeName, int statusLevel) {
        // use status administration if present
        if (hasStatusAdmin()) {
            return statusAdmin.getStatusNameByLevel(getStatusDefinitionType(typeName), statusLevel);
        }
        int typeKey = getTypeKey(getStatusDefinitionType(typeName));
        // look for status
        DataObject[] data = executeQuery("SELECT StatName FROM StatDef "
                + "WHERE TypeKey=" + SQLStringFilter.getString(typeKey)
                + " AND StatLevel=" + SQLStringFilter.getString(statusLevel));
        return ((String) data[0].getCol(0));
    }

    /**
     * Returns the type key. Uses the cache for resolution.
     *
     * @param typeName type name
     * @return type key
     */
    @Override
    public int getTypeKey(String typeName) {
        return getTypeKey(typeName, true);
    }

    /**
     * Returns the type key. May use the cache for resolution.
     *
     * @param typeName type name
     * @param useAdmin whether to use admin if present
     * @return type key
     */
    @Override
    public int getTypeKey(String typeName, boolean useAdmin) {

        // Null or empty names mean the root and map to key 0. Key 0 is also the ParentKey under
        // which base types are looked up in the walk below.
        if (typeName == null || typeName.equals("")) {
            return (0);
        }

        // init type admin if requested
        if (useAdmin && !hasTypeAdmin()) {
            log("Initialise type admin");
            // Created on first use with the typeAdminListeners list, so the database path below is
            // reached only with useAdmin false. Once present, the TypeAdmin also takes part in
            // commit, rollback and isModified.
            typeAdmin = new TypeAdmin(this, typeAdminListeners);
        }
        if (useAdmin && hasTypeAdmin()) {
            return typeAdmin.getKey(typeName);
        }

        // check timeout
        long millis = Calendar.getInstance().getTime().getTime();
        Long typeKeyStamp = (Long) typeKeyStamps.get(typeName);
        if (typeKeyStamp == null || millis > typeKeyStamp.longValue() + CACHE_TIMEOUT) {

            // walk through type hierarchy (type names separated by '|')
            StringTokenizer tok = new StringTokenizer(typeName, "|");
            int typeKey = 0;
            while (tok.hasMoreTokens()) {
                String typeDescr = tok.nextToken();
                DataObject[] data = executeQuery("SELECT TypeKey FROM TypeDef WHERE "
                        + "ParentKey=" + SQLStringFilter.getString(typeKey)
                        + " AND TypeDescr" + DMSConstants.SQL_STRING_EQUALS
                        + SQLStringFilter.getString(typeDescr));
                // failed ?
                if (data == null || data.length < 1) {
                    // A missing segment caches -1 for the whole name and ends the walk. The -1
                    // stays cached like a found key until the entry expires or clearCache runs.
                    typeKeyHash.put(typeName, new Integer(-1));
                    break;
                }
                Integer val = ((Integer) data[0].getCol(0));
                // Overwritten at every level, so after the loop the entry holds the key of the
                // last segment.
                typeKeyHash.put(typeName, val);
                typeKey = val.intValue();
            }
        }
        typeKeyStamps.put(typeName, new Long(millis));
        return ((Integer) typeKeyHash.get(typeName)).intValue();

    }

    /**
     * Returns the type keys for the given type names. Uses the cache for
     * resolution.
     *
     * @param typeNames type name array
     * @return type key array
     */
    @Override
    public int[] getTypeKeys(String typeNames[]) {
        if (typeNames == null) {
            return (null);
        }

        // The keys keep the order of the names.
        int[] typeKeys = new int[typeNames.length];
        for (int i = 0; i < typeNames.length; i++) {
            typeKeys[i] = getTypeKey(typeNames[i]);
        }

        return (typeKeys);

    }

    /**
     * Returns the type name for a given type key. Uses the cache for resolution.
     *
     * @param typeKey type key
     * @return type name if found, else null
     */
    @Override
    public String getTypeName(int typeKey) {
        return getTypeName(typeKey, true);
    }

    /**
     * Returns the type name for a given type key. May use the cache for
     * resolution.
     *
     * @param typeKey type key
     * @param useAdmin whether to use admin if present
     * @return type name if found, else null
     */
    @Override
    public String getTypeName(int typeKey, boolean useAdmin) {
        // use type administration if present
        if (useAdmin && hasTypeAdmin()) {
            return (typeAdmin.getTypeName(typeKey));
        }
        StringBuffer typeName = new StringBuffer();
        // Walks up the ParentKey links until key 0, prepending each description. A type whose
        // parent is a base type comes out as "Base|Child". Key 0 itself gives an empty string, and
        // a missing row anywhere in the chain gives null.
        while (typeKey != 0) {
            DataObject[] data = executeQuery("SELECT ParentKey,TypeDescr FROM TypeDef WHERE "
                    + "TypeKey=" + SQLStringFilter.getString(typeKey));
            if (data == null || data.length < 1) {
                return (null);
            }
            typeKey = ((Integer) data[0].getCol(0)).intValue();
            if (typeName.length() > 0) {
                typeName.insert(0, "|");
            }
            typeName.insert(0, (String) data[0].getCol(1));
        }
        return (typeName.toString());
    }

    /**
     * Returns the parent type name. When type name directly refers to a base
     * type, an empty string will be returned.
     *
     * @param typeName type name
     * @return name of parent, null if type name is null
     */
    @Override
    public String getParentTypeName(String typeName) {
        if (typeName == null) {
            return (null);
        }

        // parse hierarchy
        StringTokenizer tok = new StringTokenizer(typeName, "|");
        StringBuffer parentTypeName = new StringBuffer();
        int tokens = tok.countTokens();
        // Copies all segments but the last. "A|B|C" gives "A|B", while a base type "A" gives ""
        // and "" gives "" again. For non-null input the result is never null. Empty segments are
        // dropped along the way.
        for (int i = 1; i < tokens; i++) {
            if (i > 1) {
                parentTypeName.append("|");
            }
            parentTypeName.append(tok.nextToken());
        }

        return (parentTypeName.toString());

    }

    /**
     * Returns child type names for a given type name. This method uses cache.
     *
     * @param typeName type name
     * @return array of child type names, null if none
     */
    @Override
    public String[] getChildTypeNames(String typeName) {
        return getChildTypeNames(typeName, true);
    }

    /**
     * Returns child type names for a given type name. This method may use
     * cache.
     *
     * @param typeName type name
     * @return array of child type names, null if none
     */
    @Override
    public String[] getChildTypeNames(String typeName, boolean useAdmin) {
        // use type administration if present
        if (useAdmin && hasTypeAdmin()) {
            return (typeAdmin.getChildTypeNames(typeName));
        }
        // check timeout
        long millis = Calendar.getInstance().getTime().getTime();
        Long childTypeNamesStamp = (Long) childTypeNamesStamps.get(typeName);
        if (childTypeNamesStamp == null
                || millis > childTypeNamesStamp.longValue() + CACHE_TIMEOUT) {
            // For the base level, pass "". getTypeKey maps it to 0, and the names come out as
            // "|X", which the segment walk in getTypeKey reads as "X".
            int typeKey = getTypeKey(typeName);
            DataObject[] data = executeQuery("SELECT TypeDescr FROM TypeDef WHERE "
                    + "ParentKey=" + SQLStringFilter.getString(typeKey));
            String names[] = new String[data.length];
            for (int i = 0; i < data.length; i++) {
                // Child names are full paths: "A" with children B and C gives "A|B" and "A|C". A
                // type without children gives a zero-length array, not null.
                names[i] = typeName + "|" + data[i].getCol(0);
            }
            childTypeNamesHash.put(typeName, names);
        }
        childTypeNamesStamps.put(typeName, new Long(millis));
        return ((String[]) childTypeNamesHash.get(typeName));
    }

    /**
     * Get an array of all type names from base type to current type. This
     * method does not use the cache.
     *
     * @param typeName type name of child or parent
     * @return the type tree path
     */
    @Override
    public String[] getTypeTreePath(String typeName) {
        // use type administration if present
        if (hasTypeAdmin()) {
            return (typeAdmin.getTypeTreePath(typeName));
        }
        // create array of matching type names and insert into vector
        Vector path = new Vector();
        do {
            path.insertElementAt(typeName, 0);
            typeName = getParentTypeName(typeName);
        } while (typeName != null && typeName.length() > 0);
        // move vector entries to array
        String[] array = new String[path.size()];
        for (int i = 0; i < path.size(); i++) {
            array[i] = (String) path.elementAt(i);
        }

        return (array);
    }

    /**
     * Get an array of all type names the given parent type name, somehow
     * recursive method.
     *
     * @param typeName parent type name
     * @return the type tree path
     */
    @Override
    public String[] getTypeTreeBranch(String typeName) {
        // create array of matching type names and insert into vector
        Vector branch = new Vector();
        // The result is in pre-order: a type precedes all its descendants, and each child's whole
        // subtree precedes the next child. Example: A with children B (child D) and C gives A,
        // A|B, A|B|D, A|C. Recursion depth equals the depth of the hierarchy.
        branch.add(typeName);
        // read childs and call recursive
        String[] children = getChildTypeNames(typeName);
        for (int i = 0; children != null && i < children.length; i++) {
            String[] childBranch = getTypeTreeBranch(children[i]);
            for (int j = 0; childBranch != null && j < childBranch.length; j++) {
                branch.add(childBranch[j]);
            }
        }
        // move vector entries to array
        String[] array = new String[branch.size()];
        for (int i = 0; i < branch.size(); i++) {
            array[i] = (String) branch.elementAt(i);
        }

        return (array);
    }

    /**
     * Returns the type description. This does not use any cache.
     *
     * @param typeKey type key
     * @return type description
     */
    @Override
    public String getTypeDescr(int typeKey) {
        // use type administration if present
        if (hasTypeAdmin()) {
            return typeAdmin.getTypeDescr(typeKey);
        }
        DataObject[] data = executeQuery("SELECT TypeDescr FROM TypeDef WHERE "
                + "TypeKey=" + SQLStringFilter.getString(typeKey));
        // return type description
        return ((String) data[0].getCol(0));
    }

    /**
     * Returns the type paths of all types the given classification is assigned to.
     *
     * @param className classification name
     * @return type paths, null if none
     */
    @Override
    public String[] getTypePathsForClass(String className) {
        // The sub-select with = expects at most one ClassDef row for the name.
        String query = "SELECT TypeKey FROM TypeClass WHERE ClassKey=(SELECT ClassKey FROM ClassDef WHERE ClassName"
                + DMSConstants.SQL_STRING_EQUALS + SQLStringFilter.getString(className) + ")";
        DataObject[] data = executeQuery(query);
        if (data != null && data.length > 0) {
            Vector v = new Vector();
            for (int x = 0; x < data.length; x++) {
                int typeKey = -1;
                // Rows whose key cannot be read or resolved are skipped, so the result can be
                // shorter than the row count. No rows at all gives null rather than an empty
                // array.
                try {
                    typeKey = ((Integer) data[x].getCol("TypeKey")).intValue();
                    v.add(getTypeName(typeKey, true));
                } catch (Exception e) {
                }
            }
            String ret[] = new String[v.size()];
            for (int x = 0; x < v.size(); x++) {
                ret[x] = (String) v.get(x);
            }
            return ret;
        }
        return null;
    }

    /**
     * Returns the type paths of all types the given trigger sequence is assigned to.
     *
     * @param name trigger sequence name
     * @return type paths, null if none
     */
    @Override
    public String[] getTypePathsForTriggerSequence(String name) {
        String query = "SELECT DISTINCT TypeKey FROM TypeTrig tt LEFT JOIN TrigSeqDef tsd ON tt.seqkey = tsd.seqkey WHERE tsd.seqname"
                + DMSConstants.SQL_STRING_EQUALS + SQLStringFilter.getString(name);
        DataObject[] data = executeQuery(query);
        if (data != null && data.length > 0) {
            Vector v = new Vector();
            for (int x = 0; x < data.length; x++) {
                int typeKey = -1;
                // Same skipping rule; here the failure is also printed.
                try {
                    typeKey = ((Integer) data[x].getCol(0)).intValue();
                    v.add(getTypeName(typeKey, true));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String ret[] = new String[v.size()];
            for (int x = 0; x < v.size(); x++) {
                ret[x] = (String) v.get(x);
            }
            return ret;
        }
        return null;
    }

    /**
     * Returns the type paths of all types the given data field is assigned to.
     *
     * @param dataLabel data label
     * @return type paths, null if none
     */
    @Override
    public String[] getTypePathsForData(String dataLabel) {
        String query = "SELECT TypeKey FROM TypeData WHERE DataKey = (SELECT DataKey FROM DataDef WHERE DataLabel "
                + DMSConstants.SQL_STRING_EQUALS + SQLStringFilter.getString(dataLabel) + ")";
        DataObject[] data = executeQuery(query);
        if (data != null && data.length > 0) {
            Vector v = new Vector();
            for (int x = 0; x < data.length; x++) {
                int typeKey = -1;
                try {
                    typeKey = ((Integer) data[x].getCol("TypeKey")).intValue();
                    v.add(getTypeName(typeKey, true));
                } catch (Exception e) {
                }
            }
            String ret[] = new String[v.size()];
            for (int x = 0; x < v.size(); x++) {
                ret[x] = (String) v.get(x);
            }
            return ret;
        }
        return null;
    }

    /**
     * Returns the type paths of all types the given identifier is assigned to.
     *
     * @param idName identifier sequence name
     * @return type paths, null if none
     */
    @Override
    public String[] getTypePathsForIdentifiers(String idName) {
        String query = "SELECT TypeKey FROM TypeId WHERE IdKey = (SELECT IdKey FROM IdDef WHERE IdSequence "
                + DMSConstants.SQL_STRING_EQUALS + SQLStringFilter.getString(idName) + ")";
        DataObject[] data = executeQuery(query);
        if (data != null && data.length > 0) {
            Vector v = new Vector();
            for (int x = 0; x < data.length; x++) {
                int typeKey = -1;
                try {
                    typeKey = ((Integer) data[x].getCol("TypeKey")).intValue();
                    v.add(getTypeName(typeKey, true));
                } catch (Exception e) {
                }
            }
            String ret[] = new String[v.size()];
            for (int x = 0; x < v.size(); x++) {
                ret[x] = (String) v.get(x);
            }
            return ret;
        }
        return null;
    }

    /**
     * Returns the type part of a hierarchical type name. This is the last part
     * separated by | chars.
     *
     * @param typeName type name
     * @return type descr
     */
    @Override
    public String getTypeDescr(String typeName) {
        // parse hierarchy
        StringTokenizer tok = new StringTokenizer(typeName, "|");
        // Keeps the last '|' segment, so "A|B" gives "B". A name without any segment gives null.
        String typeDescr = null;
        while (tok.hasMoreTokens()) {
            typeDescr = tok.nextToken();
        }
        return (typeDescr);
    }

    /**
     * Returns the volume key for a named volume.
     *
     * @param volumeName volume name
     * @return volume key
     */
    @Override
    public int getVolumeKey(String volumeName) {
        // use volume administration if present
        if (hasVolumeAdmin()) {
            return volumeAdmin.getKey(volumeName);
        }
        // must be fetched from database
        DataObject[] data = executeQuery("SELECT VolKey FROM VolDef WHERE "
                + "VolName" + DMSConstants.SQL_STRING_EQUALS + SQLStringFilter.getString(volumeName));
        // return volume key
        return ((Integer) data[0].getCol(0));
    }

    /**
     * Returns volume name array.
     *
     * @return volume names
     */
    @Override
    public String[] getVolumeNameArray() {
        // check timeout
        long millis = Calendar.getInstance().getTime().getTime();
        if (millis > volumeNameStamp + CACHE_TIMEOUT) {
            // use volume administration if present
            if (hasVolumeAdmin()) {
                volumeNameArray = new String[volumeAdmin.getNumberOfVolumes()];
                for (int i = 0; i < volumeAdmin.getNumberOfVolumes(); i++) {
                    volumeNameArray[i] = volumeAdmin.getName(i);
                }

            } else {
                DataObject[] data = executeQuery("SELECT VolName FROM VolDef");
                // format volume name array
                volumeNameArray = new String[data.length];
                for (int i = 0; i < data.length; i++) {
                    volumeNameArray[i] = (String) data[i].getCol(0);
                }
            }
        }
        volumeNameStamp = millis;
        // assign and return volume data
        return (volumeNameArray);
    }

    /**
     * Returns the volume type array.
     *
     * @return array of volume types
     */
    @Override
    public String[] getVolumeTypeArray() {
        // check timeout
        long millis = Calendar.getInstance().getTime().getTime();
        if (millis > volumeTypeStamp + CACHE_TIMEOUT) {
            DataObject[] data = executeQuery("SELECT VTypeKey,VTypeDescr FROM VTypeDef "
                    + "ORDER BY VTypeKey");
            // format volume type array
            volumeTypeArray = new String[data.length];
            for (int i = 0; i < data.length; i++) {
                volumeTypeArray[i] = (String) data[i].getCol(1);
            }
        }
        volumeTypeStamp = millis;
        // assign and return volume type data
        return (volumeTypeArray);
    }

    /**
     * Returns the volume type index for a given volume type.
     *
     * @param strVolType volume type
     * @return index of volume type, 0 if not found
     */
    @Override
    public int getVolumeTypeIndex(String strVolType) {
        if (strVolType == null) {
            return 0;
        }

        DataObject[] doResult = executeQuery("SELECT vtypekey as key FROM vtypedef WHERE vtypedescr = "
                + SQLStringFilter.getString(strVolType));

        try {
            String strSplitted = doResult[0].toString().substring(1, doResult[0].toString().length() - 1);
            return Integer.parseInt(strSplitted);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Returns the volume type key for a given volume type.
     *
     * @param volTypeDescr volume type
     * @return key of volume type, 0 if not found
     */
    @Override
    public int getVolumeTypeKey(String volTypeDescr) {
        if (volTypeDescr == null) {
            return 0;
        }

        String[] array = getVolumeTypeArray();
        // Returns the position in the VTypeKey-ordered array, not a VTypeKey read from the table.
        // Null and unknown descriptions both give 0, the same as the first type.
        for (int i = 0; i < array.length; i++) {
            if (volTypeDescr.equals(array[i])) {
                return (i);
            }
        }

        return (0);
    }

    @Override
    public boolean hasRevisionDefinition(String typeName) {
        if (hasRevisionAdmin()) {
            return revisionAdmin.hasRevisionDefinition(typeName);
        }
        // get type key
        int typeKey = getTypeKey(typeName);
        // get revision level
        DataObject[] data = executeQuery("SELECT RevLevel FROM RevDef "
                + "WHERE TypeKey=" + SQLStringFilter.getString(typeKey));
        // True only when RevDef rows exist for this type itself; inherited definitions are not
        // seen here.
        return (data.length > 0);
    }

    /**
     * Checks and returns whether a status definition exists for a given type.
     *
     * @param typeName type name
     * @return true if type has status definitions, else false
     */
    @Override
    public boolean hasStatusDefinition(String typeName) {
        // check status administration
        if (hasStatusAdmin()) {
            return statusAdmin.hasStatusDefinition(typeName);
        }
        // get type key
        int typeKey = getTypeKey(typeName);
        // get status level
        DataObject[] data = executeQuery("SELECT StatLevel FROM StatDef "
                + "WHERE TypeKey=" + SQLStringFilter.getString(typeKey));
        // True only when StatDef rows exist for this type itself; inherited definitions are not
        // seen here.
        return (data.length > 0);
    }

    /**
     * Determines from a type which ancestor holds the revision definition.
     * This is done because inheritance of revision definitions.
     *
     * @param typeName document type
     * @return ancestor or the type (may be equal to typeName)
     */
    @Override
    public String getRevisionDefinitionType(String typeName) {
        if (hasRevisionAdmin()) {
            return revisionAdmin.getRevisionDefinitionType(typeName);
        }

        // does type itself have a revision definition ??
        while (typeName != null && !hasRevisionDefinition(typeName)) {
            typeName = getParentTypeName(typeName);
        }
        return (typeName);
    }

    /**
     * Determines from a type which ancestor holds the status definition. This
     * is done because inheritance of status definitions.
     *
     * @param typeName document type
     * @return ancestor or the type (may be equal to typeName)
     */
    @Override
    public String getStatusDefinitionType(String typeName) {
        if (hasStatusAdmin()) {
            return statusAdmin.getStatusDefinitionType(typeName);
        }

        // does type itself have a status definition ??
        while (typeName != null && !hasStatusDefinition(typeName)) {
            typeName = getParentTypeName(typeName);
        }
        return (typeName);
    }

    @Override
    public boolean typeHasDocuments(String typeName) {
        return typeHasDocuments(getTypeKey(typeName));
    }

    @Override
    public boolean typeHasDocuments(int typeKey) {
        return typeHasDocuments(typeKey, null);
    }

    @Override
    public boolean typeHasDocuments(String typeName, String statName) {
        return typeHasDocuments(getTypeKey(typeName), statName);
    }

    @Override
    public boolean typeHasDocuments(int typeKey, String statName) {

        // handle id not found in cache
        if (typeKey == -1) {
            return (false);
        }
        // get document count
        String stmt = "SELECT count(DocKey) as c FROM Document WHERE TypeKey="
                + SQLStringFilter.getString(typeKey);
        // With statName, only documents in that status are counted.
        if (statName != null) {
            stmt = stmt + " AND Document.DocStat" + DMSConstants.SQL_STRING_EQUALS + SQLStringFilter.getString(statName);
        }
        DataObject[] data = executeQuery(stmt);
        System.out.println("Document count: " + data[0].getCol(0));
        // The count is compared through its text form, so the result does not depend on the
        // numeric class the driver returns.
        return (!data[0].getCol(0).toString().trim().equals("0"));

    }

    @Override
    public int getTriggerKey(String trigName) {
        // use trigger administration if present
        if (hasTriggerAdmin()) {
            return triggerAdmin.getTriggerKey(trigName);
        }

        DataObject[] data = executeQuery("SELECT PluginKey FROM PluginDef WHERE "
                + "PluginName" + DMSConstants.SQL_STRING_EQUALS + SQLStringFilter.getString(trigName));

        return ((Integer) data[0].getCol(0));
    }

    /**
     * Returns the trigger name array. The number of triggers and the index
     * number must match the array position.
     *
     * @return trigger names
     */
    private String[] getPluginDefArray() {
        // check timeout
        long millis = Calendar.getInstance().getTime().getTime();
        if (millis > pluginDefStamp + CACHE_TIMEOUT) {
            // Ordered by PluginKey, so index i is the i-th key in ascending order. It equals the
            // key only when keys run contiguously from 0.
            DataObject[] data = executeQuery("SELECT PluginName FROM PluginDef "
                    + "ORDER BY PluginKey");
            // assign and return the data
            pluginDefArray = new String[data.length];
            for (int i = 0; i < data.length; i++) {
                pluginDefArray[i] = (String) data[i].getCol(0);
            }
        }
        pluginDefStamp = millis;
        // assign and return plugin names
        return (pluginDefArray);
    }

    @Override
    public int getNumberOfTriggers() {
        // use trigger administration if present
        if (hasTriggerAdmin()) {
            return triggerAdmin.getNumberOfTriggers();
        }
        return (getPluginDefArray().length);
    }

    @Override
    public String getTriggerName(int index) {
        // use trigger administration if present
        if (hasTriggerAdmin()) {
            return triggerAdmin.getTriggerName(index);
        }
        return (getPluginDefArray()[index]);
    }

    /**
     * Returns the sequence key for the given sequence name.
     *
     * @param seqName sequence name
     * @return sequence key
     */
    @Override
    public int getTriggerSequenceKey(String seqName) {
// use trigger sequence administration if present
        if (hasTriggerSequenceAdmin()) {
            return triggerSequenceAdmin.getTriggerSequenceKey(seqName);
        }
        DataObject[] data = executeQuery("SELECT SeqKey FROM TrigSeqDef WHERE "
                + "SeqName" + DMSConstants.SQL_STRING_EQUALS
                + SQLStringFilter.getString(seqName));
        // return sequence key
        if (data != null && data.length != 0) {
            return ((Integer) data[0].getCol(0));
        }
        return -1;
    }

    /**
     * Returns the name array for trigger sequences. The number of sequences and
     * the index number must match the array position.
     *
     * @return names of trigger sequences
     */
    private String[] getTrigSeqDefArray() {
        // check timeout
        long millis = Calendar.getInstance().getTime().getTime();
        // Same rule as the plugin array: ordered by SeqKey, and positions follow ascending keys.
        if (millis > trigSeqDefStamp + CACHE_TIMEOUT) {
            // get sequence names
            DataObject[] data = executeQuery("SELECT SeqName FROM TrigSeqDef "
                    + "ORDER BY SeqKey");
            // assign and return the data
            trigSeqDefArray = new String[data.length];
            for (int i = 0; i < data.length; i++) {
                trigSeqDefArray[i] = (String) data[i].getCol(0);
            }
        }
        trigSeqDefStamp = millis;
        // assign and return sequence names
        return (trigSeqDefArray);
    }

    /**
     * Returns the number of trigger sequences.
     *
     * @return number of trigger sequences
     */
    @Override
    public int getNumberOfTriggerSequences() {
// use trigger sequence administration if present
        if (hasTriggerSequenceAdmin()) {
            return triggerSequenceAdmin.getNumberOfTriggerSequences();
        }
        return (getTrigSeqDefArray().length);
    }

    /**
     * Returns the name of the trigger sequence for the given index.
     *
     * @param index trigger sequence index
     * @return trigger sequence name
     */
    @Override
    public String getTriggerSequenceName(int index) {
// use trigger sequence administration if present
        if (hasTriggerSequenceAdmin()) {
            return triggerSequenceAdmin.getTriggerSequenceName(index);
        }
        return (getTrigSeqDefArray()[index]);
    }

    @Override
    public int getDataKey(String dataName) {
        return getDataKey(dataName, true);

    }

    @Override
    public int getDataKey(String dataName, boolean useAdmin) {
        if (useAdmin && dataAdmin != null) {
            return dataAdmin.getDataKey(dataName);
        }

        // check timeout
        long millis = Calendar.getInstance().getTime().getTime();
        Long dataKeyStamp = (Long) dataKeyStamps.get(dataName);
        if (dataKeyStamp == null
                || millis > dataKeyStamp.longValue() + CACHE_TIMEOUT) {
            DataObject[] data = executeQuery("SELECT DataKey FROM DataDef WHERE "
                    + "DataLabel" + DMSConstants.SQL_STRING_EQUALS + SQLStringFilter.getString(dataName));
            // assign and return data
            if (data != null && data.length >= 1) {
                dataKeyHash.put(dataName, data[0].getCol(0));
            } else {
                // Unknown labels are cached as -1, which isDataInUse and isDataAssignedToObject
                // treat as not in use.
                dataKeyHash.put(dataName, new Integer(-1));
            }
        }
        dataKeyStamps.put(dataName, new Long(millis));
        return ((Integer) dataKeyHash.get(dataName)).intValue();

    }

    @Override
    public String getDataName(int dataKey) {
        return getDataName(dataKey, true);
    }

    @Override
    public String getDataName(int dataKey, boolean useAdmin) {
        if (useAdmin && hasDataAdmin()) {
            return dataAdmin.getDataName(dataKey);
        }

        // The key is logged at level 1 before the database is read.
        Log.log(getClass().getName(), 1,
                "data key: " + SQLStringFilter.getString(dataKey));
        DataObject[] data = executeQuery("SELECT DataLabel FROM DataDef "
                + "WHERE DataKey=" + SQLStringFilter.getString(dataKey));
        if (data != null && data.length > 0) {
            return ((String) data[0].getCol(0));
        }
        return null;
    }

    @Override
    public String[] getDataNameArray() {
        return getDataNameArray(true);

    }

    @Override
    public String[] getDataNameArray(boolean useAdmin) {
        if (useAdmin && dataAdmin != null) {
            return dataAdmin.getDataNameArray();
        }

        // check timeout
        long millis = Calendar.getInstance().getTime().getTime();
        if (millis > dataNameStamp + CACHE_TIMEOUT) {
            // Ordered by DataKey, and cached under the shared array-cache rule.
            DataObject[] data = executeQuery("SELECT DataLabel FROM DataDef "
                    + "ORDER BY DataKey");
            // assign and return the data
            dataNameArray = new String[data.length];
            for (int i = 0; i < data.length; i++) {
                dataNameArray[i] = (String) data[i].getCol(0);
            }
        }
        dataNameStamp = millis;
        return (dataNameArray);

    }

    @Override
    public int[] getDataKeyArray() {
        return getDataKeyArray(true);
    }

    @Override
    public int[] getDataKeyArray(boolean useAdmin) {
        if (useAdmin && dataAdmin != null) {
            return dataAdmin.getDataKeyArray();
        }

        // check timeout
        long millis = Calendar.getInstance().getTime().getTime();
        if (millis > dataKeyStamp + CACHE_TIMEOUT) {
            // Ordered by DataLabel, whereas getDataNameArray orders by DataKey, so the two arrays
            // do not line up by position.
            DataObject[] data = executeQuery("SELECT DataKey FROM DataDef "
                    + "ORDER BY DataLabel");
            // assign and return the data
            dataKeyArray = new int[data.length];
            for (int i = 0; i < data.length; i++) {
                dataKeyArray[i] = ((Integer) data[i].getCol(0)).intValue();
            }
        }
        dataKeyStamp = millis;
        return (dataKeyArray);

    }

    @Override
    public String getDataValues(String dataName) {
        return getDataValues(dataName, true);
    }

    @Override
    public String getDataValues(String dataName, boolean useAdmin) {
        // useAdmin creates the DataAdmin on first use. That also enrolls it in commit, rollback
        // and isModified, and it makes its modified state count toward the permission update in
        // commit.
        if (useAdmin && dataAdmin == null) {
            log("Initialise data admin");
            dataAdmin = new DataAdmin(this, dataAdminListeners, application);
        }

        if (useAdmin && dataAdmin != null) {
            return dataAdmin.getValues(dataName);
        }

        // check timeout
        long millis = Calendar.getInstance().getTime().getTime();
        Long dataValuesStamp = (Long) dataValuesStamps.get(dataName);
        if (dataValuesStamp == null
                || millis > dataValuesStamp.longValue() + CACHE_TIMEOUT) {
            // Matched case-insensitively through LOWER on both sides, but cached under the name as
            // passed. "Foo" and "foo" therefore keep separate entries.
            DataObject[] data = executeQuery("SELECT DataValues FROM DataDef "
                    + "WHERE LOWER(DataLabel)" + DMSConstants.SQL_STRING_EQUALS
                    + "LOWER(" + SQLStringFilter.getString(dataName) + ")");
            // assign and return the data
            if (data != null && data.length >= 1) {
                dataValuesHash.put(dataName, (String) data[0].getCol(0));
            } else {
                // No match removes the entry, so the method returns null.
                dataValuesHash.remove(dataName);
            }
        }
        dataValuesStamps.put(dataName, new Long(millis));
        return ((String) dataValuesHash.get(dataName));
    }

    @Override
    public boolean isDataInUse(String dataName) {
        // get key
        int dataKey = getDataKey(dataName);
        if (dataKey == -1) {
            return (false);
        }
        // check references
        String[] queries = {
            // data-type references
            "SELECT TypeDef.TypeKey,TypeDef.TypeDescr"
            + " FROM TypeData INNER JOIN TypeDef ON TypeDef.TypeKey=TypeData.TypeKey"
            + " WHERE TypeData.DataKey=" + SQLStringFilter.getString(dataKey),
            // data-value references
            "SELECT DataDef.DataKey,DataDef.DataLabel"
            + " FROM ValueData INNER JOIN DataDef ON DataDef.DataKey=ValueData.DataKey"
            + " WHERE ValueData.DataAdd=" + SQLStringFilter.getString(dataKey),
            //data basket references
            "SELECT tdb.TypeKey FROM  typedatabasket tdb INNER JOIN TypeDef ON TypeDef.TypeKey=tdb.TypeKey"
            + " WHERE tdb.DataKey=" + SQLStringFilter.getString(dataKey)
        };
        // messages must stay parallel to queries: entry i labels the rows of query i.
        String[] messages = {
            "DataIsAssignedToType",
            "DataIsAssignedToDataValue",
            "DataIsAssignedToType"
        };
        boolean ret = false;
        for (int i = 0; i < queries.length; i++) {
            DataObject[] data = executeQuery(queries[i]);
            // Every referencing row is logged; the loop does not stop at the first hit.
            for (int j = 0; j < data.length; j++) {
                int key = ((Integer) data[j].getCol(0)).intValue();
                System.out.println("Data is in use: " + messages[i] + " '" + key + "'");
                ret = true;
            }
        }
        return (ret);
    }

    /**
     * Returns whether a data field is assigned to a data object.
     */
    @Override
    public boolean isDataAssignedToObject(String dataName) {
        // get key
        int dataKey = getDataKey(dataName);
        if (dataKey == -1) {
            return (false);
        }

        int i = getDataRows(dataKey, getDataType(dataKey + ""));
        if (i > 1) {
            System.out.println("Data is assigned to " + i + " object(s)");
        }

        return (i > 0);
    }

    /**
     * Returns whether a data field has data values.
     */
    @Override
    public boolean hasDataValues(String dataName) {
        // check references
        int dataKey = getDataKey(dataName);
        // Keys of 0 or below, including the -1 cached for unknown labels, count as having no
        // values.
        if (dataKey > 0) {
            String type = getDataType(dataKey + "");
            System.out.println(dataKey + " is of type " + type);
            return (getDataRows(dataKey, type) > 0);
        } else {
            return (false);
        }
    }

    private int getDataRows(int dataKey, String dataType) {
        // The custom value table is chosen from the field's data type.
        String dbTable = DMSConstants.getCustomDBTable(DMSConstants.getCustomType(dataType));
        String query = "SELECT count(*) as c FROM " + dbTable + " WHERE customkey=" + dataKey;

        DataObject[] data = executeQuery(query);
        try {
            // Any failure, including a missing or unparsable count, counts as one row, so callers
            // treat the field as in use.
            return Integer.parseInt(data[0].getCol(0) + "");
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
    }

    @Override
    public int getIdentifierKey(String idName) {

        if (identifierAdmin != null) {
            return identifierAdmin.getIdentifierKey(idName);
        }

        // else get key from DB
        DataObject[] data = executeQuery("SELECT IDKey FROM IDDef WHERE "
                + "IDSequence" + DMSConstants.SQL_STRING_EQUALS + SQLStringFilter.getString(idName));
        // return data

        return ((Integer) data[0].getCol(0));
    }

    @Override
    public String[] getIdentifierNameArray() {
        if (identifierAdmin != null) {
            return identifierAdmin.getIdentifierNameArray();
        }

        // else get keys from DB
        // check timeout
        long millis = Calendar.getInstance().getTime().getTime();
        if (millis > identifierNameStamp + CACHE_TIMEOUT) {
            // Ordered by IDKey, under the shared array-cache rule.
            DataObject[] data = executeQuery("SELECT IDSequence FROM IDDef "
                    + "ORDER BY IDKey");
            // assign and return the data
            identifierNameArray = new String[data.length];
            for (int i = 0; i < data.length; i++) {
                identifierNameArray[i] = (String) data[i].getCol(0);
            }
        }
        identifierNameStamp = millis;
        return (identifierNameArray);
    }

    @Override
    public boolean isIdentifierInUse(String idName) {
        // get key
        int idKey = getIdentifierKey(idName);
        if (idKey == -1) {
            return (false);
        }
        // check references
        DataObject[] data = executeQuery("SELECT TypeKey FROM TypeID"
                + " WHERE IDKey=" + SQLStringFilter.getString(idKey));
        return (data.length > 0);
    }

    @Override
    public String getUserLoginName(int userKey) {
        // Without a UserAdmin, no lookup is made and null is returned.
        if (hasUserAdmin()) {
            return userAdmin.getLoginName(userKey);
        }
        return null;
    }

    @Override
    public boolean isUserEnabled(int userKey) {
        // Without a UserAdmin, every user counts as disabled.
        if (hasUserAdmin()) {
            return userAdmin.getEnabled(userKey);
        }
        return false;
    }

    @Override
    public boolean userHasDocuments(int userKey) {
        // handle key not found in cache
        if (userKey < 0) {
            return (false);
        }
        String[] joins = {
            "Document ON Document.AuthorKey=UserDef.UserKey",
            "Document ON Document.RevByKey=UserDef.UserKey",
            "DocStatus ON DocStatus.UserKey=UserDef.UserKey",
            "DocLock ON DocLock.UserKey=UserDef.UserKey",
            "DocFeedBack ON DocFeedBack.FBUserKey=UserDef.UserKey"
        };
        String[] messages = {
            "UserHasAuthoredDocuments",
            "UserHasRevisionedDocuments",
            "UserHasApprovedDocuments",
            "UserHasLockedDocuments",
            "UserHasFeedbackOnDocuments"
        };
        String stmt = "SELECT LoginName,FullName,Initials FROM UserDef WHERE UserKey=" + userKey;
        DataObject[] user = executeQuery(stmt);
        String userName = user[0].getCol("Initials") + " - " + user[0].getCol("FullName") + " (" + user[0].getCol("LoginName") + ")";
        boolean ret = false;
        // Each join checks one kind of reference with limit 1. All five run, so every kind of
        // reference is logged.
        for (int i = 0; i < joins.length; i++) {
            stmt = "SELECT UserDef.UserKey"
                    + " FROM UserDef INNER JOIN " + joins[i]
                    + " WHERE UserDef.UserKey=" + SQLStringFilter.getString(userKey) + " limit 1";
            if (executeQuery(stmt).length > 0) {
                System.out.println("User " + userName + " has documents: " + messages[i]);
                ret = true;
            }
        }

        // User-typed custom fields are checked only when none of the joins matched.
        if (!ret) {
            stmt = "select * from doccustominteger where customkey IN(select datakey from datadef where datatype ilike 'USER') AND integervalue=" + userKey + " limit 1";
            DataObject[] data = executeQuery(stmt);
            if (data.length > 0) {
                int dockey = ((Integer) data[0].getCol(0)).intValue();
                int customkey = ((Integer) data[0].getCol(1)).intValue();
                System.out.println("User " + userName + " has been used in document:" + dockey + " ->custom filed:" + customkey);
                ret = true;
            }
        }

        return (ret);
    }

    @Override
    public boolean isVolumeInUse(String volName) {
        // get key
        int volKey = getVolumeKey(volName);
        if (volKey == -1) {
            return (false);
        }
        // check references
        String[] tables = {"DocLocation", "DocSecLocation"};
        String[] messages = {
            "VolumeContainsPrimaryFormats",
            "VolumeContainsSecondaryFormats"
        };
        boolean ret = false;
        // Primary and secondary locations are both checked, and each is logged separately.
        for (int i = 0; i < tables.length; i++) {
            String stmt = "SELECT VolKey"
                    + " FROM " + tables[i]
                    + " WHERE VolKey=" + SQLStringFilter.getString(volKey);
            if (executeQuery(stmt).length > 0) {
                System.out.println("Volume is in use: " + messages[i]);
                ret = true;
            }
        }
        return (ret);
    }

    @Override
    public boolean isFormatInUse(String fmtDescr) {
        // get key
        int fmtKey = getFormatKey(fmtDescr);
        if (fmtKey == -1) {
            return (false);
        }
        // check references
        String[] queries = {
            // class-format references
            "SELECT ClassDef.ClassKey,ClassDef.ClassName"
            + " FROM ClassFmt INNER JOIN ClassDef ON ClassDef.ClassKey=ClassFmt.ClassKey"
            + " WHERE ClassFmt.FmtKey=" + SQLStringFilter.getString(fmtKey),
            // client-format references
            "SELECT ClntDef.ClntKey,ClntDef.ClntDescr"
            + " FROM ClntFmtDef INNER JOIN ClntDef ON ClntDef.ClntKey=ClntFmtDef.ClntKey"
            + " WHERE ClntFmtDef.FmtKey=" + SQLStringFilter.getString(fmtKey)
        };
        String[] messages = {
            "FormatIsAssignedToClass",
            "FormatIsAssignedToClient"
        };
        boolean ret = false;
        // Every class and client still using the format is logged before the result is returned.
        for (int i = 0; i < queries.length; i++) {
            DataObject[] data = executeQuery(queries[i]);
            for (int j = 0; j < data.length; j++) {
                ((Integer) data[j].getCol(0)).intValue();
                String descr = (String) data[j].getCol(1);
                System.out.println("Format is in use: " + messages[i] + " '" + descr + "'");
                ret = true;
            }
        }
        return (ret);
    }

    @Override
    public String[] getClassNameArray() {
        // check timeout
        long millis = Calendar.getInstance().getTime().getTime();
        if (millis > classNameStamp + CACHE_TIMEOUT) {
            // use classification administration if present
            if (hasClassAdmin()) {
                classNameArray = new String[classAdmin.getNumberOfClasses()];
                for (int i = 0; i < classAdmin.getNumberOfClasses(); i++) {
                    classNameArray[i] = classAdmin.getName(i);
                }
            } else {
                DataObject[] data = executeQuery("SELECT ClassName FROM ClassDef");
                // format class name string array
                classNameArray = new String[data.length];
                for (int i = 0; i < data.length; i++) {
                    classNameArray[i] = (String) data[i].getCol(0);
                }
            }
        }
        classNameStamp = millis;
        // assign and return class data
        return (classNameArray);
    }

    @Override
    public int getClassKey(String className) {
        // use classification administration if present
        if (hasClassAdmin()) {
            return classAdmin.getKey(className);
        }
        DataObject[] data = executeQuery("SELECT ClassKey FROM ClassDef WHERE "
                + "ClassName" + DMSConstants.SQL_STRING_EQUALS + SQLStringFilter.getString(className));
        // return class key
        if (data != null && data.length >= 1) {
            return (((Integer) data[0].getCol(0)).intValue());
        }
        // -1 when the class name is unknown, which isClassInUse treats as not in use.
        return (-1);

    }

    /**
     * Returns whether/where a given classification is used.
     */
    @Override
    public boolean isClassInUse(String className) {
        // get key
        int classKey = getClassKey(className);
        if (classKey == -1) {
            return (false);
        }
        // check references
        String[] queries = {
            // type references
            "SELECT TypeDef.TypeKey,TypeDef.TypeDescr"
            + " FROM TypeClass INNER JOIN TypeDef ON TypeDef.TypeKey=TypeClass.TypeKey"
            + " WHERE TypeClass.ClassKey=" + SQLStringFilter.getString(classKey)
        };
        String[] messages = {
            "ClassIsAssignedToType"
        };
        boolean ret = false;
        for (int i = 0; i < queries.length; i++) {
            DataObject[] data = executeQuery(queries[i]);
            for (int j = 0; j < data.length; j++) {
                ((Integer) data[j].getCol(0)).intValue();
                String name = (String) data[j].getCol(1);
                System.out.println("Class is in use: " + messages[i] + " '" + name + "'");
                ret = true;
            }
        }
        return (ret);
    }

    /**
     * Imports the users from the import table.
     */
    @Override
    public boolean importUsers() {
        // import users from temporary table
        try {
            // Any exception from the import is printed and gives false.
            return (connection.importUsers(session));
        } catch (Exception e) {
            System.err.println("Import users failed");
            System.err.println("Exception: " + e.getMessage());
            e.printStackTrace();
            return (false);
        }
    }

    // admin read-only access
    @Override
    public boolean isReadOnly() {
        return readonly;
    }

    @Override
    public boolean statusNameExists(String name) {
        String query = "SELECT count(*) as c FROM statdef WHERE statname=" + SQLStringFilter.getString(name);
        DataObject[] data = executeQuery(query);
        if (data == null) {
            return false;
        }
        // count(*) always yields one row, so data[0] exists whenever the query succeeded. The
        // check spans the status names of all types.
        int count = Integer.parseInt(data[0].getCol(0).toString());
        if (count > 0) {
            return true;
        }
        return false;
    }

    @Override
    public String getDataType(String key) {
        String query = "SELECT DataType as dt FROM DataDef WHERE DataKey=" + key;
        DataObject[] data = executeQuery(query);
        if (data != null && data.length >= 1) {
            return (data[0].getCol(0) + "");
        }
        return (null);
    }

    private void log(String s) {
        if (DMSConstants.debug) {
            System.out.println("[AdminAdapter] " + s);
        }
    }

    @Override
    public String[] getTriggersSequences(String triggerName) {
        // The controller's admin, built from the database on first use where the controller
        // builds one; without it, null, which callers take as no sequence.
        TriggerSequenceAdmin admin = getTriggerSequenceAdmin();
        return admin == null ? null : admin.getTriggersSequences(triggerName);
    }

    @Override
    public boolean dataNameExists(String name) {
        if (hasDataAdmin()) {
            return dataAdmin.dataNameExists(name);
        }

        String query = "SELECT count(*) as c FROM DataDef WHERE DataLabel=" + SQLStringFilter.getString(name);
        DataObject[] data = executeQuery(query);
        if (data == null) {
            return false;
        }
        // count(*) always yields one row, so data[0] exists whenever the query succeeded.
        int count = Integer.parseInt(data[0].getCol(0).toString());
        if (count > 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean typeNameExists(String name) {
        if (hasTypeAdmin()) {
            return typeAdmin.typeNameExists(name);
        }
        return false;
    }

    @Override
    public boolean triggerSequenceExists(String name) {
        if (hasTriggerSequenceAdmin()) {
            return triggerSequenceAdmin.triggerSequenceExists(name);
        }
        String query = "SELECT count(*) as c FROM TrigSeqDef WHERE SeqName=" + SQLStringFilter.getString(name);
        DataObject[] data = executeQuery(query);
        if (data == null) {
            return false;
        }
        // count(*) always yields one row, so data[0] exists whenever the query succeeded.
        int count = Integer.parseInt(data[0].getCol(0).toString());
        if (count > 0) {
            return true;
        }
        return false;
    }

    @Override
    public RavaEncodedString getXML(RavaRavaDataData rrdd, String stylesheet) {
        // Any failure in the conversion is printed and gives null.
        try {
            ConversionSource cs = ConversionSource.getRavaDataInstance(rrdd);
            ConversionParameters cp = new ConversionParameters(ConversionParameters.XML_2);
            cp.setStyleSheetName(stylesheet);
            LocalLayer5 layer = application.layer;
            ConversionDestination cd = LocalLayer5.layer4.getDocumentModule().convert(application.session, cs, cp);
            return (RavaEncodedString) cd.getData();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return null;
    }

    @Override
    public RavaRavaDataData getRRDD(String xml) {
        // Any failure in the conversion is printed and gives null.
        try {
            ConversionSource cs = ConversionSource.getXmlInstance(xml);
            ConversionParameters cp = new ConversionParameters(ConversionParameters.AURIC_DATA);
            LocalLayer5 layer = application.layer;
            ConversionDestination cd = LocalLayer5.layer4.getDocumentModule().convert(application.session, cs,
                    cp);
            return (RavaRavaDataData) cd.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String[] getRevisionNameArray(boolean useAdmin) {
        if (useAdmin && revisionAdmin2 != null) {
            return revisionAdmin2.getRevisionNameArray();
        }
        DataObject[] data = executeQuery("SELECT name FROM RevDef2");
        String ret[] = new String[data.length];
        for (int x = 0; x < data.length; x++) {
            ret[x] = (String) data[x].getCol(0);
        }
        return ret;
    }

    /**
     * Returns the date of the last self test.
     *
     * @return date of last self test
     */
    @Override
    public RavaDate getSelfTestLastRun() {

        DataObject[] data = executeQuery("SELECT val FROM env WHERE var "
                + DMSConstants.SQL_STRING_EQUALS
                + SQLStringFilter.getString("Last_SelfTest"));

        if (data != null && data.length > 0) {
            try {
                // A missing row and an unparsable value both give null.
                return (new RavaDate("" + data[0].getCol(0)));
            } catch (Exception e) {
                e.printStackTrace();
                return (null);
            }
        }
        return (null);

    }

    /**
     * Returns the error count from the last self test.
     *
     * @return error count from last self test
     */
    @Override
    public int getSelfTestLastErrorCount() {

        DataObject[] data = executeQuery("SELECT val FROM env WHERE var "
                + DMSConstants.SQL_STRING_EQUALS
                + SQLStringFilter.getString("Last_SelfTest_ErrorCount"));

        if (data != null && data.length > 0) {
            try {
                return (Integer.parseInt("" + data[0].getCol(0)));
            } catch (Exception e) {
                e.printStackTrace();
                // A missing row and an unparsable value both give -1, which is never a real count.
                return (-1);
            }
        }
        return (-1);

    }

    @Override
    public int[] getTypePathKeys(int typeKey) {
        if (hasTypeAdmin()) {
            return getTypeAdmin().getTypeTreeKeyPath(typeKey);
        }
        // Without a TypeAdmin, only the key itself is returned, with no ancestors.
        return new int[]{typeKey};
    }

    @Override
    public int[] getTypePathKeys(String typeName) {
        if (hasTypeAdmin()) {
            return getTypeAdmin().getTypeTreeKeyPath(typeName);
        }
        // Without a TypeAdmin, this is the single key of the full name; an unknown name gives an
        // array holding -1.
        return new int[]{getTypeKey(typeName)};
    }
}
