/*
 * Connects the "gui" level-5 layer to a layer-4 backend chosen by the URL's scheme. A null URL
 * reuses the last connection; http and https go through an HTTP proxy transport, lan through a
 * socket transport, and anything else through an in-process server read from an ini file.
 * initLayer5 then checks the backend, takes its log module, and copies one list of client settings
 * into the global DMSConstants and the login fields. layer4 is static and shared, and
 * updateConnection swaps it and tells every registered Application to refresh its session.
 */
package com.sytaza.app.dms.layers.layer5;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.AbstractLayer;
import com.sytaza.app.dms.layers.AuricModule;
import com.sytaza.app.dms.layers.clientproxy.ClientProxyHttpTransport;
import com.sytaza.app.dms.layers.clientproxy.ClientProxyLayer4;
import com.sytaza.app.dms.layers.clientproxy.ClientProxySocketTransport;
import com.sytaza.app.dms.layers.interfaces.Layer4;
import com.sytaza.app.dms.layers.interfaces.Layer5;
import com.sytaza.app.dms.layers.interfaces.LayerInterface;
import com.sytaza.app.dms.layers.interfaces.rmi.LogModule;
import com.sytaza.app.dms.layers.interlayer.AuricException;
import com.sytaza.app.dms.layers.interlayer.LayerNotFoundException;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.dms.layers.layer5.loader.UiFunctions;
import com.sytaza.app.framework.server.InterfaceModule;
import com.sytaza.app.framework.server.Server;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.algorithms.DiffBuffer;
import com.sytaza.util.algorithms.DotList;
import com.sytaza.util.filesystem.RavaFileGroup;

import java.net.InetAddress;
import java.net.URL;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

public class LocalLayer5
        extends AbstractLayer
        implements Layer5, Remote {

    public LocalLayer5(String url)
            throws RemoteException, AuricException {
        this(url, null);
    }

    public LocalLayer5(String url, UiFunctions uif)
            throws RemoteException, AuricException {
        super(null);
        this.uif = uif;
        // A null URL reuses the layer4 saved by the last successful initLayer5; if none was saved,
        // initLayer5 throws LayerNotFoundException.
        if (url == null) {
            layer4 = layer4Static;
        } else if (url.startsWith("http://")) {
            // The scheme is stripped and put back to build the URL; any failure while creating the
            // transport becomes a LayerNotFoundException carrying the cause's message.
            String server = url.substring("http://".length());
            System.out.println("Uncrypted connection to Auric server at " + url);
            try {
                ClientProxyHttpTransport cpt = new ClientProxyHttpTransport(new URL("http://" + server), uif);
                layer4 = new ClientProxyLayer4(cpt);
            } catch (Exception e) {
                throw new LayerNotFoundException(
                        "Can't connect to remote layer4 (" + url + ") " + e.getMessage());
            }
        } else if (url.startsWith("https://")) {
            String server = url.substring("https://".length());
            System.out.println("Encrypted connection to Auric server at " + url);
            try {
                ClientProxyHttpTransport cpt = new ClientProxyHttpTransport(new URL("https://" + server), uif);
                layer4 = new ClientProxyLayer4(cpt);
            } catch (Exception e) {
                throw new LayerNotFoundException(
                        "Can't connect to remote layer4 (" + url + ") " + e.getMessage());
            }
        } else if (url.startsWith("lan://")) {
            String server = url.substring("lan://".length());
            System.out.println("Socket connection to Auric server at " + server);
            try {
                String[] sa = server.split(":");
                ClientProxySocketTransport cpt = new ClientProxySocketTransport(sa[0], sa[1], uif);
                layer4 = new ClientProxyLayer4(cpt);
            } catch (Exception e) {
                throw new LayerNotFoundException(
                        "Can't connect to remote layer4 (" + url + ") " + e.getMessage());
            }
        } else {
            String inifile = null;
            if (url.startsWith("file://")) {
                inifile = url.substring("file://".length());
            } else {
                inifile = url;
            }
            try {
                Server s = Server.getInstance(inifile);
                InterfaceModule[] ima = s.getInterfaceModules();
                // The last Auric module found supplies layer4; if none is present, layer4 keeps
                // its earlier static value.
                for (int i = 0; i < ima.length; i++) {
                    if (AuricModule.class.isAssignableFrom(ima[i].getClass())) {
                        layer4 = ((AuricModule) ima[i]).getLayer4();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new LayerNotFoundException(
                        "Can't connect to remote layer4 (" + url + ")");
            }
        }
        initLayer5(url);
    }

    private void initLayer5(String url)
            throws LayerNotFoundException, RemoteException, AuricException {
        // isInstance is false for null, so a missing layer4 from any branch ends here.
        if (Layer4.class.isInstance(layer4)) {
            ;
        } else {
            throw new LayerNotFoundException(
                    "Can't connect to layer4 (" + url + ")");
        }
        apps = new Vector();

        remoteLogModule = layer4.getLogModule();
        logModule = remoteLogModule;
        // Saved so that later instances built with a null URL reuse this connection.
        layer4Static = layer4;

        try {
            // One call returns all client settings for this host's address as a dot list, read by
            // fixed positions 0 to 27; a shorter list throws partway through, leaving the earlier
            // constants already set.
            String[] sa = DotList.listToArray(
                    layer4
                            .getPropertyModule()
                            .getClientPropertyForLogin(
                                    InetAddress.getLocalHost().getHostAddress(),
                                    "DMSConstants.ALL"));
            DMSConstants.SQL92 = getBoolean(sa[0]);
            DMSConstants.SQL_STRING_ESCAPE = sa[1].charAt(0);
            DMSConstants.SQL_DOUBLE_BACKSLASH = getBoolean(sa[2]);
            DMSConstants.DB_BOOLEAN_TRUE = sa[3];
            DMSConstants.DB_BOOLEAN_FALSE = sa[4];
            DMSConstants.debug = getBoolean(sa[5]);
            DMSConstants.noupdate = getBoolean(sa[6]);
            DMSConstants.SQL_STRING_EQUALS = sa[7];
            DMSConstants.SQL_STRING_ORDER = getBoolean(sa[8]);
            DMSConstants.CGI_USE = getBoolean(sa[9]);
            DMSConstants.CO_IF_NOT_CO = getBoolean(sa[10]);
            DMSConstants.LONG_TRANSACTIONS = getBoolean(sa[11]);
            DMSConstants.DEFAULT_USER = sa[12];
            DMSConstants.LAZY_SEQUENCE = getBoolean(sa[13]);
            DMSConstants.NO_FOLDERS = getBoolean(sa[14]);
            DMSConstants.SERVER_VERSION = sa[15];
            DMSConstants.CLOSED_RANGE_DATE = getBoolean(sa[16]);
            DMSConstants.NEW_REVISIONS_IN_FOLDER = getBoolean(sa[17]);
            // The language goes only to the UI callbacks; the other login values are also kept in
            // fields below, even without a UI.
            if (uif != null) {
                uif.useProperty("login_prop.language", sa[18]);
                uif.useProperty("login_prop.lookandfeel", sa[19]);
                uif.useProperty("login_prop.metaltheme", sa[20]);
                uif.useProperty("login_prop.ntlogin", sa[21]);
                uif.useProperty("login_prop.evotheme", sa[22]);
                uif.useProperty("login_prop.version", sa[23]);
            }
            login_prop_lookandfeel = sa[19];
            login_prop_metaltheme = sa[20];
            login_prop_ntlogin = sa[21];
            login_prop_evotheme = sa[22];
            login_prop_version = sa[23];
            login_prop_roles = DotList.listToArray(sa[24]);
            login_prop_clients = DotList.listToArray(sa[25]);
            DMSConstants.ID_DIFF_SEPARATOR = sa[26];
            // The separator is handed on right after it is stored, so DiffBuffer and DMSConstants
            // hold the same value.
            DiffBuffer.setSeparator(DMSConstants.ID_DIFF_SEPARATOR);
            DMSConstants.REQUIRED_GDPR = getBoolean(sa[27]);
        } catch (Exception e) {
            e.printStackTrace();
            if (AuricException.class.isAssignableFrom(e.getClass())) {
                throw (AuricException) e;
            }
        }

        // A process already marked as SERVER keeps that value; any other value becomes CLIENT.
        if (RavaFileGroup.FILE_LOCATION != RavaFileGroup.SERVER) {
            RavaFileGroup.FILE_LOCATION = RavaFileGroup.CLIENT;
        }

    }

    /**
     * Text equal to "true" in any case gives true; null or any other text gives false.
     */
    public boolean getBoolean(String b) {
        if (b != null && b.equalsIgnoreCase("true")) {
            return true;
        }
        return false;
    }

    /**
     * Replaces the shared static layer4 but not layer4Static, then lets each registered
     * application, in the order added, refresh its session against it.
     */
    public void updateConnection(Layer4 l4) {
        layer4 = l4;
        for (int i = 0; i < apps.size(); i++) {
            ((Application) apps.elementAt(i)).updateSession();
        }
    }

    public void addApplication(Application app) {
        apps.addElement(app);
    }

    public int getLevel() {
        return 5;
    }

    public String getName() {
        return "gui";
    }

    public String getVersion() {
        return version;
    }

    public LayerInterface getSubLayer() {
        return layer4;
    }

    protected String version = "0";
    /**
     * Set only by initLayer5, and read when the URL is null.
     */
    public static Layer4 layer4Static;
    /**
     * Static, so every LocalLayer5 in the JVM uses the same layer4.
     */
    public static Layer4 layer4;
    public SessionHandle session;
    public LogModule remoteLogModule;
    public LogModule logModule;
    protected Vector apps;
    private UiFunctions uif;
    // login_prop
    public String login_prop_lookandfeel;
    public String login_prop_metaltheme;
    public String login_prop_ntlogin;
    public String login_prop_evotheme;
    public String login_prop_version;
    public String[] login_prop_clients;
    public String[] login_prop_roles;

}
