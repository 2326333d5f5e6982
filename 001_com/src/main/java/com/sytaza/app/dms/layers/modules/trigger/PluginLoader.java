/*
 * Holds only a constructor that accepts a LocalLayer2, a SessionHandle and a PluginModule and
 * keeps none of them.
 */
package com.sytaza.app.dms.layers.modules.trigger;

import com.sytaza.app.dms.layers.interfaces.rmi.PluginModule;
import com.sytaza.app.dms.layers.interlayer.TransactionException;
import com.sytaza.app.dms.layers.layer2.LocalLayer2;
import com.sytaza.app.sessions.SessionHandle;

import java.rmi.RemoteException;

public class PluginLoader {

    /**
     * Callers must handle both declared exceptions, though the empty body raises neither.
     */
    public PluginLoader(LocalLayer2 layer2, SessionHandle sh, PluginModule pm) throws
            TransactionException, RemoteException {
    }
}
