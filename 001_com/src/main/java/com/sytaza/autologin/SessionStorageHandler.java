package com.sytaza.autologin;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URI;

/**
 * Utility class to read / write to local senssion storage
 */
public class SessionStorageHandler
{
    /**
     * Utility class to write the session id to the local session storage
     * @param session
     * @param server
     * @param pair
     */
    public static void writeSessionIdToLocalStorage(String session, String server, String pair)
    {
        try
        {
            Class c=Class.forName("com.sytaza.autologin.LocalStorage");
            if(c!=null)
            {
                Object instance=getInstance(server);
                Method setProp=c.getMethod("setProperty", new Class [] {String.class, String.class});

                setProp.invoke(instance, new Object [] { "server", server });
                setProp.invoke(instance, new Object [] { "machine", null });
                setProp.invoke(instance, new Object [] { "pair", pair });

                System.out.println("[SessionStorageHandler] Done writing local session storage file");
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Utility class to save full session info to the local session storage
     * @param session
     * @param loginname
     * @param pass
     * @param role
     * @param conf
     * @param bom
     * @param server
     * @param pair
     */
    public static void writeFullSessionInfoToLocalStorage(String session, String loginname, String pass, String role, String conf, boolean bom, String server, String pair)
    {
        try
        {
            Class c=Class.forName("com.sytaza.autologin.LocalStorage");
            if(c!=null)
            {
                Object instance=getInstance(server);
                Method setProp=c.getMethod("setProperty", new Class [] {String.class, String.class});

                setProp.invoke(instance, new Object [] { "loginname", loginname });
                setProp.invoke(instance, new Object [] { "password", pass });
                setProp.invoke(instance, new Object [] { "role", role });
                setProp.invoke(instance, new Object [] { "configuration", conf });
                setProp.invoke(instance, new Object [] { "bom", Boolean.toString(bom) });
                setProp.invoke(instance, new Object [] { "server", server });
                setProp.invoke(instance, new Object [] { "pair", pair });
                setProp.invoke(instance, new Object [] { "machine", null });
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Utility class to delete session info from the local session storage
     * @param server
     */
    public static void deleteLocalStorage(String server)
    {
        try
        {
            Class c=Class.forName("com.sytaza.autologin.LocalStorage");
            if(c!=null)
            {
                Object instance=getInstance(server);
                Method setProp=c.getMethod("deleteLocalStorage", null);
                setProp.invoke(instance, null);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Method to get an instance of the local session storage class
     * @param serverName
     * @return Object
     * @throws Exception
     */
    public static Object getInstance(String serverName) throws Exception
    {
        System.out.println("[SessionStorageHandler] Get storage file for " + serverName);

        String s = null;
        if (serverName != null)
        {
            // Read as a URI, as a URL has no handler for lan://; a URI without a host gives "", as a URL does
            URI uri = new URI(serverName);
            s = (uri.getHost() != null) ? uri.getHost() : "";
        }
        else
            s = "undefined";

        Class c=Class.forName("com.sytaza.autologin.LocalStorage");
        Constructor con = c.getDeclaredConstructor(new Class [] { String.class });
        return con.newInstance(new Object [] { s });
    }
}
