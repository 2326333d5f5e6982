/*
 * Gives categories and rules for a session handle, each as RavaRavaDataData, declaring
 * AuricException but not RemoteException.
 */
package com.sytaza.app.dms.layers.interfaces.rmi;

import com.sytaza.app.dms.layers.interlayer.AuricException;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.RavaRavaDataData;

/**
 * Categories and their rules.
 */
public interface CategoryModule extends SolrivexModule
{
	public RavaRavaDataData getCategories(SessionHandle sh) throws AuricException;
	public RavaRavaDataData getRules(SessionHandle sh) throws AuricException;
}
