/*
 * Obtains a session handle for a named frame on a LocalLayer5, optionally for a property search.
 * It also exposes a messages controller and a URL, and session failures raise SessionException.
 */
package com.sytaza.app.dms.layers.layer5.control;

import com.sytaza.app.dms.layers.interlayer.SessionException;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.control.messages.MessagesController;
import com.sytaza.app.sessions.SessionHandle;

public interface LoginHandler
{
    public SessionHandle getSessionHandle(LocalLayer5 layer, String framename) throws SessionException;

    public SessionHandle getSessionHandle(LocalLayer5 layer, String framename, boolean isPropertySearch) throws SessionException;

    public MessagesController getMessages();

    public String getURL();
}
