/*
 * Opens a session-bound connection to the layer 4 admin module and hands out admin modules that
 * share it. The constructor either registers the application's session as a read-only admin
 * session or locks the admin module for it. It then fetches the connection and session
 * information, and close() frees the module again. Each get method builds its module on first call
 * and caches it, passing this controller plus a listener vector, so repeated calls return the same
 * instance and its uncommitted edits.
 */
package com.sytaza.app.dms.layers.layer5.admin.logic;

import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.loader.Application;

public class LocalAdminController extends AdminAdapter
{
	//constructor:
	//	paramIsReadOnly - allows the user to open a connection to the admin module in read only mode
    public LocalAdminController(Application paramApp, boolean paramIsReadOnly)
		throws Exception
    {
		super( paramApp, paramIsReadOnly );
		// The session read from paramApp is the key for every layer 4 call below and in close(),
		// so it must be set before the try block.
		application=paramApp;
		session=paramApp.session;
        try
        {
            // A read-only controller only registers its session, while a writing controller takes
            // the admin module lock and holds it until close() runs.
            if( paramIsReadOnly )
				LocalLayer5.layer4.addReadOnlyAdminSession( session );
			else
				LocalLayer5.layer4.lockAdminModule( session );
			// Fetched only after the registration or lock step has succeeded; if either layer 4
			// call throws, these fields stay unset.
			this.connection=LocalLayer5.layer4.getAdminModule( session );
			this.information=LocalLayer5.layer4.getSessionInformation( session );
		}catch( Exception e )
		{
			// Frees the admin module for this session so a failed constructor does not leave the
			// lock or registration behind. close() catches its own exceptions, so the original
			// exception e is still the one rethrown.
			close();
			System.err.println( "NO ADMIN MODULE IN ADMIN CONTROLLER:" );
			System.err.println( "Exception: " + e.getMessage() );
			e.printStackTrace();
			throw e;
		}
    }

	//constructor that opens a connection to the admin module in write mode
	public LocalAdminController( Application paramApp)
	throws Exception
	{
		// Passing false makes the one-argument form take the write lock.
		this( paramApp, false );
	}
	//method that closes the connection to the admin module
    @Override
    public void close()
    {
		// Frees the module for both modes; a failure is printed and swallowed, so callers never
		// see an exception from close().
		try{ LocalLayer5.layer4.freeAdminModule( session ); }
		catch( Exception e ){ e.printStackTrace(); }
    }
	//the get<module> classes return an instance of the desired admin module
    @Override
    public ClassAdmin getClassAdmin()
    {
		// Calls getFormatAdmin() and getVolumeAdmin() first, which create those modules if needed.
		// ClassAdmin therefore shares the same cached instances as any other caller.
		if(classAdmin == null)
			classAdmin = new ClassAdmin(this, getFormatAdmin(), getVolumeAdmin(), classAdminListeners);
		return classAdmin;
	}

    @Override
    public ClassFormatAdmin getClassFormatAdmin()
    {
		if(classFormatAdmin == null)
			classFormatAdmin = new ClassFormatAdmin(this, classFormatAdminListeners);
		return classFormatAdmin;
	}

    @Override
    public ClassRelationAdmin getClassRelationAdmin()
    {
    if( classRelationAdmin == null)
			classRelationAdmin = new ClassRelationAdmin(this, classRelationAdminListeners);
		return classRelationAdmin;
	}

    @Override
    public ClientAdmin getClientAdmin()
    {
		if(clientAdmin == null)
			clientAdmin = new ClientAdmin(this, clientAdminListeners);
		return clientAdmin;
	}

    @Override
    public ClientDataAdmin getClientDataAdmin()
    {
		if(clientDataAdmin == null)
			clientDataAdmin = new ClientDataAdmin(this, clientDataAdminListeners);
		return clientDataAdmin;
	}

    @Override
    public ClientCommandAdmin getClientCommandAdmin()
    {
		if(clientCommandAdmin == null)
			clientCommandAdmin = new ClientCommandAdmin(this, clientCommandAdminListeners);
		return clientCommandAdmin;
	}

    @Override
    public ClientFormatAdmin getClientFormatAdmin()
    {
		if(clientFormatAdmin == null)
			clientFormatAdmin = new ClientFormatAdmin(this, clientFormatAdminListeners);
		return clientFormatAdmin;
	}

    @Override
    public DataAdmin getDataAdmin()
    {
		// DataAdmin also receives the application, like GroupUserAdmin, TypeTriggerAdmin and
		// TypeDataBasketAdmin.
		if(dataAdmin == null)
			dataAdmin = new DataAdmin(this, dataAdminListeners, application);
		return dataAdmin;
	}

    @Override
    public FormatAdmin getFormatAdmin()
    {
		// FormatAdmin depends on VolumeAdmin, so a first call to getClassAdmin() builds
		// VolumeAdmin, then FormatAdmin, then ClassAdmin.
		if(formatAdmin == null)
			formatAdmin = new FormatAdmin(this, getVolumeAdmin(), formatAdminListeners);
		return formatAdmin;
	}

    @Override
    public FormatVolumeAdmin getFormatVolumeAdmin()
    {
		if(formatVolumeAdmin == null)
			formatVolumeAdmin = new FormatVolumeAdmin(this, formatVolumeAdminListeners);
		return formatVolumeAdmin;
	}
    @Override
    public GroupAdmin getGroupAdmin()
    {
		if(groupAdmin == null)
			groupAdmin = new GroupAdmin(this, groupAdminListeners);
		return groupAdmin;
	}

    @Override
    public GroupUserAdmin getGroupUserAdmin()
    {
		if(groupUserAdmin == null)
			groupUserAdmin = new GroupUserAdmin(this, groupUserAdminListeners, application);
		return groupUserAdmin;
	}

    @Override
    public IdentifierAdmin getIdentifierAdmin()
    {
		// The IdentifierAdmin constructor loads every IDDef row through executeQuery on this
		// controller, so the first call hits the database. It keeps identifierAdminListeners as
		// its own listener list, so listeners added through the module land in this shared vector.
		if(identifierAdmin == null)
			identifierAdmin = new IdentifierAdmin(this, identifierAdminListeners);
		return identifierAdmin;
    }

    @Override
    public LocationAdmin getLocationAdmin()
    {
		if(locationAdmin == null)
			locationAdmin = new LocationAdmin(this, locationAdminListeners);
		return locationAdmin;
	}

   	@Override
   	public PermissionAdmin getPermissionAdmin()
	{
		// PermissionAdmin is the only module built here without a listener vector.
		if( permissionAdmin == null )
			permissionAdmin = new PermissionAdmin( this );
		return permissionAdmin;
	}

    @Override
    public RevisionAdmin getRevisionAdmin()
    {
		if(revisionAdmin == null)
			revisionAdmin = new RevisionAdmin(this, revisionAdminListeners);
		return revisionAdmin;
	}
	@Override
	public RevisionAdmin2 getRevisionAdmin2()
	{
		if(revisionAdmin2 == null)
			revisionAdmin2 = new RevisionAdmin2(this, revisionAdmin2Listeners);
		return revisionAdmin2;
	}

    @Override
    public StatusAdmin getStatusAdmin()
    {
		if(statusAdmin == null)
			statusAdmin = new StatusAdmin(this, statusAdminListeners);
		return statusAdmin;
	}

    @Override
    public TriggerAdmin getTriggerAdmin()
    {
		if(triggerAdmin == null)
			triggerAdmin = new TriggerAdmin(this, triggerAdminListeners);
		return triggerAdmin;
	}

    @Override
    public TriggerSequenceAdmin getTriggerSequenceAdmin()
    {
		if(triggerSequenceAdmin == null)
			triggerSequenceAdmin = new TriggerSequenceAdmin(this, triggerSequenceAdminListeners);
		return triggerSequenceAdmin;
	}

    @Override
    public TypeAdmin getTypeAdmin()
    {
		if(typeAdmin == null)
			typeAdmin = new TypeAdmin(this, typeAdminListeners);
		return typeAdmin;
	}

    @Override
    public TypeDataAdmin getTypeDataAdmin()
    {
		if(typeDataAdmin == null)
			typeDataAdmin = new TypeDataAdmin(this, typeDataAdminListeners);
		return typeDataAdmin;
	}

    @Override
    public TypeRevisionAdmin getTypeRevisionAdmin()
    {
		if(typeRevisionAdmin == null)
			typeRevisionAdmin = new TypeRevisionAdmin(this, typeRevisionAdminListeners);
		return typeRevisionAdmin;
	}

    @Override
    public TypeClassAdmin getTypeClassAdmin()
    {
		if(typeClassAdmin == null)
			typeClassAdmin = new TypeClassAdmin(this, typeClassAdminListeners);
		return typeClassAdmin;
	}

    @Override
    public TypeIdentifierAdmin getTypeIdentifierAdmin()
    {
		if(typeIdentifierAdmin == null)
			typeIdentifierAdmin = new TypeIdentifierAdmin(this, typeIdentifierAdminListeners);
		return typeIdentifierAdmin;
	}

    @Override
    public TypeTriggerAdmin getTypeTriggerAdmin()
    {
		if(typeTriggerAdmin == null)
			typeTriggerAdmin = new TypeTriggerAdmin(this, typeTriggerAdminListeners, application);
		return typeTriggerAdmin;
	}

    @Override
    public TypeDataBasketAdmin getTypeDataBasketAdmin()
    {
		if(typeDataBasketAdmin == null)
			typeDataBasketAdmin = new TypeDataBasketAdmin(this, typeDataBasketAdminListeners, application);
		return typeDataBasketAdmin;
	}

    @Override
    public UserAdmin getUserAdmin()
    {
		if(userAdmin == null)
			userAdmin = new UserAdmin(this, userAdminListeners);
		return userAdmin;
	}

    @Override
    public VolumeAdmin getVolumeAdmin()
    {
		// This one cached VolumeAdmin is also the instance handed to FormatAdmin and ClassAdmin,
		// so edits made through any of them are seen by all.
		if(volumeAdmin == null)
			volumeAdmin = new VolumeAdmin(this, volumeAdminListeners);
		return volumeAdmin;
	}
}
