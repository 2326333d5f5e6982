package com.sytaza.app.dms.layers.layer5.control.documentaccess;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interfaces.rmi.TypeDefModule;
import com.sytaza.app.dms.layers.layer5.loader.Application;

import java.rmi.RemoteException;

/**
 * Type definition class. Can be used to define document types.
 */
public class TypeDef
{
	private Application app;
	private TypeDefModule typeDefModule;
	private int typeKey;
	private boolean debug = DMSConstants.debug;
	private String[] typePath;
	/**
	 * Construct an empty TypeDef with no type key.
	 */
	public TypeDef()
	{
		super();
		// -1 marks that no type key is set.
		typeKey=-1;
	}
	/**
	 * Construct TypeDef for a document 
	 * @param app Application handle
	 * @param typeKey type key
	 */
	public TypeDef(Application app, int typeKey)
	{
		try
		{
			String s="/";
			typeDefModule=app.layer.layer4.getTypeDefModule();
			this.typeKey=typeKey;
			// The path is looked up from the key on the server. If the remote call fails, typePath
			// stays null and the exception is only printed when debug is on.
			typePath = typeDefModule.getTypePath(app.session,typeKey);
		}
		catch (RemoteException rex)
		{
			if (debug) rex.printStackTrace();
		}
	}
	/**
	 * Construct TypeDef for a document 
	 * @param app Application handle
	 * @param typePath type path, i.e. ["DMS", "Default"]
	 */
	public TypeDef(Application app, String[] typePath)
	{
		try
		{
			typeDefModule=app.layer.layer4.getTypeDefModule();
			this.typePath=typePath;
			// If this lookup fails, typeKey is set to -1, as in the empty constructor.
			typeKey=typeDefModule.getTypeKey(app.session,typePath);
		}
		catch (RemoteException rex)
		{
			typeKey=-1;
			if (debug) rex.printStackTrace();
		}
	}
	/**
	 * Construct TypeDef for a document type given both as a path, i.e. ["DMS","Default"],
	 * and as a type key.
	 * @param app Application handle
	 * @param typePath type path
	 * @param typeKey type key
	 */
	public TypeDef(Application app, String[] typePath, int typeKey)
	{
		try
		{
			// No remote lookup here: the key and the path are stored as given and are not checked
			// against each other.
			typeDefModule=app.layer.layer4.getTypeDefModule();
			this.typeKey=typeKey;
			this.typePath = typePath;
		}
		catch (RemoteException rex)
		{
			if (debug) rex.printStackTrace();
		}
	}
	/**
	 * Get key for path.
	 * @return int type key
	 */
	public int getTypeKey()
	{
		return typeKey;
	}
	/**
	 * Get path as array of Strings
	 * @return type path
	 */
	public String[] getTypePath()
	{
		// Returns the stored array itself, so changes the caller makes to it are seen by this
		// object.
		return typePath;
	}
}
