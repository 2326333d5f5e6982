/*
 * Connects the user interface host (an applet, or a stand-alone frame built on demand) to launch
 * parameters, a layered property lookup and browser launching. The constructor copies the launch
 * parameters, looks up the JNLP BasicService and applies parameter-driven file-transfer and debug
 * settings. getProperty checks a lower-cased cache, then launcher parameters, then the user
 * properties loaded by readUserProperties, then the property module, and caches each miss with a
 * marker. getPanel creates the single content panel, and update reveals it. openUrl resolves short
 * URL forms and hands the result to the applet context, Desktop, BasicService or a configured
 * command.
 */
package com.sytaza.app.dms.layers.layer5.loader;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.AuricException;
import com.sytaza.app.dms.layers.layer5.control.DMSProcess;
import com.sytaza.app.dms.layers.layer5.gui.DMSFrame;
import com.sytaza.app.dms.layers.layer5.gui.images.ImageFactory;
import com.sytaza.app.dms.layers.layer5.gui.search.DefaultSearchMenuBar;
import com.sytaza.app.fileserver.client.FileManager;
import com.sytaza.autologin.SessionStorageHandler;
import com.sytaza.util.gui.GlassPaneProvider;
import com.sytaza.util.gui.RavaFrame;
import com.sytaza.util.gui.RavaImage;
import com.sytaza.util.testing.Debugger;
import com.sytaza.util.threads.Sleeper;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;
import javax.swing.JApplet;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;

import solrivex.util.Global;

//---------------------------------------------------------------------
// Miscelaneous functions and variables
//---------------------------------------------------------------------
public class UiFunctions {
    private Application app;
    private JApplet applet;
    private BasicService bs;
    private DefaultSearchMenuBar dsmb;
    private RavaFrame frame;

    private JPanel panel;
    /**
     * Launch parameters, shared by reference with Global.globalVariables and searched by
     * getLauncherParameter.
     */
    private Hashtable params;
    /**
     * Lookup cache keyed by lower-cased name; each value is a String or the nullObject marker for
     * a known miss.
     */
    private Hashtable props;
    /**
     * Filled by readUserProperties; getProperty consults it after launcher parameters and before
     * the property module.
     */
    private HashMap initialProps;
    //Null object... there is no property which could have the value of this "nullObject" object
    private static String nullObject = "THIS_IS_JUST_A_NULL_VALUE_1234567890";

    /**
     * Shared cursor instances that setCursor applies to the applet and to the panel.
     */
    private Cursor WAIT_CURSOR = new Cursor(Cursor.WAIT_CURSOR);
    private Cursor DEFAULT_CURSOR = new Cursor(Cursor.DEFAULT_CURSOR);
    private Cursor S_RESIZE_CURSOR = new Cursor(Cursor.S_RESIZE_CURSOR);


    //applet may be null when running stand-alone
    public UiFunctions(Application app, JApplet applet, Hashtable params)
            throws AuricException {
        this.app = app;
        this.applet = applet;
        this.params = params;
        Global.globalVariables = params;
        System.out.println("===========================");
        System.out.println("" + DMSConstants.getVersion());
        System.out.println("http://www.vendor.example");
        System.out.println("===========================");
        System.out.println("");
        this.props = new Hashtable();
        try {
            // Throwable is caught so a missing JNLP runtime leaves bs null, and openUrl then skips
            // the BasicService branch.
            bs = (BasicService) ServiceManager.lookup("javax.jnlp.BasicService");
        } catch (Throwable tt) {
        }
        // Sets the image codebase before the parameter reads below; because app is non-null here,
        // those reads also cache their misses.
        if (app != null)
            setApplication(app);
        String cc = getParameter("connection_compressed");
        DMSConstants.CONNECTION_COMPRESSED = DMSConstants.stringToBoolean(cc, false);
        String ucs = getParameter("upload_chunk_size");
        if (ucs != null)
            FileManager.setChunkSize(Integer.parseInt(ucs, 16));
        String count = getParameter("connection_retry_count");
        if (count != null) {
            // Unlike the chunk size, the retry count and code are parsed as decimal.
            FileManager.setRetryCount(Integer.parseInt(count));
        }
        String code = getParameter("connection_retry_code");
        if (code != null) {
            FileManager.setRetryCode(Integer.parseInt(code));
        }
        // enable the use of URL parameters for the upload and download of files
        boolean useUrlParams = DMSConstants.getBoolean(getParameter("filestream_use_url_params"), false);
        if (useUrlParams) {
            FileManager.useUrlInsteadOfHeader(useUrlParams);
        }
        // Debugging turns on whenever the parameter exists, whatever its value, even "false".
        Debugger.setDebug(getParameter("debugger") != null);
    }

    /**
     * With an applet, images load from its codebase and the wait cursor is shown until update;
     * stand-alone, they load from the "imageurl" parameter.
     */
    public void setApplication(Application app) {
        this.app = app;
        if (applet != null) {
            ImageFactory.setCodebase("" + applet.getCodeBase());
            setCursor(false);
        } else {
            ImageFactory.setCodebase(getParameter("imageurl"));
        }
    }

    public GlassPaneProvider getGlassPaneProvider() {
        // The applet is preferred when it implements GlassPaneProvider; otherwise the frame is
        // returned, which stays null until getPanel builds one.
        if (applet != null && GlassPaneProvider.class.isAssignableFrom(applet.getClass())) {
            return (GlassPaneProvider) applet;
        } else {
            return frame;
        }
    }

    public RavaFrame getFrame() {
        return frame;
    }

    public JApplet getApplet() {
        return applet;
    }

    public JPanel getPanel() {
        return getPanel(null, false);
    }

    public void setResizeCursor() {
        setCursor(S_RESIZE_CURSOR);
    }

    public void setCursor(boolean ready) {
        setCursor(ready ? DEFAULT_CURSOR : WAIT_CURSOR);
    }

    /**
     * Applies the cursor to whichever of applet and panel exist, so calls made before getPanel
     * affect only the applet.
     */
    private void setCursor(Cursor cursor) {
        if (applet != null)
            applet.setCursor(cursor);
        if (panel != null)
            panel.setCursor(cursor);
    }

    public JPanel getPanel(DMSProcess p) {
        return getPanel(p, false);
    }

    /**
     * Returns the existing panel unless newFrame is true; a new frame replaces both the panel and
     * frame fields, so later getPanel() calls return the newest panel.
     */
    public JPanel getPanel(DMSProcess p, boolean newFrame) {
        if (panel != null && !newFrame)
            return panel;
        final DMSProcess process = p;
        // In an applet the panel goes straight into the applet's content pane and no frame is
        // made, so getFrame keeps returning null.
        if (applet != null && !newFrame) {
            panel = new JPanel();
            applet.getContentPane().add(panel);
            setCursor(false);
        } else {

            // The static title prefix must be set before DMSFrame is constructed.
            DMSFrame.titlePrefix = getParameter("titleprefix", "SOLRIVEX -");
            frame = new DMSFrame("Search", app);

            panel = new JPanel();
            // A 1x1 grid makes the panel's single child fill the whole frame.
            panel.setLayout(new GridLayout(1, 1));
            frame.getContentPane().add(panel);
            setCursor(false);

            // On close, state is saved, the frame is hidden, the menu bar is detached and the
            // frame is disposed; any exception is swallowed so the process release and exitAll
            // still run.
            frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    try {
                        app.saveState();
                        frame.setVisible(false);
                        Sleeper.sleepNoException(1000);
                        if (dsmb != null)
                            frame.remove(dsmb);
                        frame.dispose();
                    } catch (Exception ee) {
                    }
                    // process is the argument given when this frame was built, held in a final
                    // local for the listener.
                    if (process != null)
                        app.dontWaitMeAnymore(process);
                    app.exitAll(false);
                }
            });
        }
        return panel;
    }

    /**
     * Keeps dsmb so the close handler can remove it; in odma mode the frame gets a bar holding one
     * empty menu instead, which requires that getPanel already built a frame.
     */
    public void setMenuBar(DefaultSearchMenuBar dsmb, boolean odma) {
        this.dsmb = dsmb;
        if (odma) {
            JMenuBar mb = new JMenuBar();
            mb.add(new JMenu());
            frame.setJMenuBar(mb);
        } else if (frame != null)
            frame.setJMenuBar(dsmb);
        // The applet receives the search menu bar only outside odma mode.
        if (applet != null && !odma)
            applet.setJMenuBar(dsmb);
    }

    public void openUrl(String ending, String formParam, String method) throws AuricException {
        openUrl(ending, formParam, false, method);
    }

    public void openUrl(String ending) throws AuricException {
        openUrl(ending, null, false, null);
    }

    public void openUrl(String ending, boolean anonymous) throws AuricException {
        openUrl(ending, null, anonymous, null);
    }

    public void openUrl(String ending, String formParam, boolean anonymous, String method) throws AuricException {
        try {
            URL toOpen = null;
            if (ending.startsWith("$")) {
                String paramName = ending.substring(1);
                // Without a second "$", index is -1 and substring(0, -1) throws, which the catch
                // below reports as AuricException 52004.
                int index = paramName.indexOf("$");
                String suffix = paramName.substring(index + 1);
                paramName = paramName.substring(0, index);
                paramName = getParameter(paramName);
                if (paramName != null)
                    ending = paramName + suffix;
                else
                    ending = suffix;
            }
            if (ending.startsWith("/")) {
                //auricweb/server absolute
                if (applet != null) {
                    // Reuses the protocol, host and port of the page that holds the applet.
                    toOpen = new URL(applet.getDocumentBase().getProtocol(), applet.getDocumentBase().getHost(), applet.getDocumentBase().getPort(), ending);
                } else {
                    String aw = getParameter("auricweb");
                    System.out.println("aw: " + aw);
                    if (aw == null || aw.length() < 10 || !aw.startsWith("http")) {
                        String as = getParameter("auricsearch");
                        System.out.println("as: " + as);
                        aw = as.substring(0, as.substring(10).indexOf("/") + 10);
                    }
                    // Falls back to auricserver, trimmed the same way, when the result is still
                    // shorter than 10 characters.
                    if (aw == null || aw.length() < 10) {
                        String as = getParameter("auricserver");
                        System.out.println("as: " + as);
                        aw = as.substring(0, as.substring(10).indexOf("/") + 10);
                    }
                    System.out.println("url=" + aw + ending);
                    toOpen = new URL(aw + ending);
                }
            } else if (ending.startsWith("?")) {
                //auricweb/search relative
                toOpen = new URL(getParameter("auricsearch") + ending);
            } else if (ending.startsWith("&") && !anonymous) {
                //auricweb/search relative (with session)
                String login = app.layer.layer4.getDocumentModule().getURL(app.session, -1);
                toOpen = new URL(getParameter("auricsearch") + login + ending);
            } else if (anonymous)
                //auricweb/search relative
                toOpen = new URL(getParameter("auricsearch") + ending);
            else {
                //fully qualified URL
                toOpen = new URL(ending);
            }
            openUrl(toOpen, formParam, method);
        } catch (Exception e) {
            throw new AuricException(52004, new String[]{"" + ending}, e);
        }
    }


    /**
     * A POST with a form value is first turned into a file URL for a temporary page that submits
     * itself. The target is then opened by the first available of: applet context, Desktop browse,
     * BasicService, BrowserCommand; otherwise it is only logged.
     */
    public void openUrl(URL toOpen, String formParam, String method) throws AuricException {
        try {


            if (method != null && method.toLowerCase().equals("post") && formParam != null) {

                File html = null;


                html = getSubmitableHtmlFile(toOpen.toString(), formParam);
                log("htmlDom path : " + html.getAbsolutePath());
                toOpen = html.toURI().toURL();

            }

            String viewMode = getProperty("ViewMode");

            String browserCommand = getProperty("BrowserCommand");
            if (browserCommand == null)
                browserCommand = app.layer.layer4.getPropertyModule().getClientProperty(app.session, "BrowserCommand");
            if (viewMode == null)
                viewMode = "_blank";
            if (applet != null) {
                log("Applet not null opening '" + viewMode + "' browser window to '" + toOpen + "'");
                applet.getAppletContext().showDocument(toOpen, viewMode);
            } else if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                log("try opening desktop browse: " + toOpen.toURI().toString());
                Desktop.getDesktop().browse(toOpen.toURI());
            } else if (bs != null) {
                log("basic service not null!");
                try {
                    // With BasicService present, a configured BrowserCommand takes precedence and
                    // receives the full URL.
                    if (browserCommand != null) {
                        log("try opening '" + browserCommand + "' browser window to '" + toOpen + "'");
                        // Passing an array runs the command with the URL as one separate argument,
                        // with no shell parsing.
                        Runtime.getRuntime().exec(new String[]{browserCommand, toOpen.toString()});
                    } else {
                        log("BS not null opening '" + bs + "' browser window to '" + toOpen + "'");
                        bs.showDocument(toOpen);
                    }
                } catch (Exception e) {
                    log("showDocument failed: " + e);
                    e.printStackTrace();
                }
            } else if (browserCommand != null) {
                log("BrowserCommand not null opening '" + browserCommand + "' browser window to '" + toOpen + "'");
                Runtime.getRuntime().exec(new String[]{browserCommand, toOpen.toString()});
            } else {
                // Nothing is opened here and no exception is raised.
                log("Should be opening '" + viewMode + "' browser window to '" + toOpen + "'");
            }
        } catch (Exception e) {
            throw new AuricException(52004, new String[]{"" + toOpen}, e);
        }
    }

    private File getSubmitableHtmlFile(String url, String formParam)
            throws Exception {
        // Both placeholders are replaced with escaped text; the hidden field name is fixed, so the
        // server receives formParam under that name.
        final String TEMPLATE = "<html><head><meta http-equiv='Content-Type' content='text/html; charset=UTF-8'></head><body>" +
                "<form name='solrivex' action='$url' method='POST'>" +
                "<input type='hidden' name='search+DocKey' value='$value'/>" +
                "</form></body><script>document.solrivex.submit();</script></html>";
        File htmlFile = null;

        String htmlDOM = TEMPLATE;

        //fill in the self-submitting form that posts the value to the URL
        htmlDOM = htmlDOM.replace("$url", escapeHtml(url));

        htmlDOM = htmlDOM.replace("$value", escapeHtml(formParam));

        log("html: " + htmlDOM);

        try {
            //get temporary file
            htmlFile = File.createTempFile("structure_agent", ".html", new File(app.tmpBase.getPath()));
            log("HTML File path: " + htmlFile.getAbsolutePath());
            //write html to temporary HTML file
            FileWriter fw = new FileWriter(htmlFile);
            BufferedWriter bw = new BufferedWriter(fw);
            try {
                bw.write(htmlDOM);
            } finally {
                // Closing both writers in finally releases the file handle even if write fails.
                bw.close();
                fw.close();
            }

        } catch (IOException e) {
            throw e;

        }


        return htmlFile;
    }

    //escapes text for use inside a quoted HTML attribute
    private static String escapeHtml(String s) {
        // "&" is escaped first so the entities added by the later replacements are not escaped
        // again; "a<b" becomes "a&lt;b". A null argument throws NullPointerException.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("'", "&#39;").replace("\"", "&quot;");
    }


    private static void log(String s) {
        System.out.println("[UiFunctions] " + s);
    }


    public String getParameter(String name, String def) {
        // Parameters and properties share the getProperty path, so def is returned only when every
        // layer misses.
        String ret = getParameter(name);
        if (ret != null)
            return ret;
        return def;
    }

    public String getParameter(String name) {
        return getProperty(name);
    }

    /**
     * Searches the applet first with the exact name, then params by lower-cased key, then params
     * case-insensitively. Missing auricsearch or fileserver values are derived from auricserver,
     * and foldersearch and linklocation have fixed defaults.
     */
    private String getLauncherParameter(String name) {
        Object val = null;
        if (applet != null)
            val = applet.getParameter(name);

        // Lower-casing comes after the applet lookup, so the applet is asked with the caller's
        // spelling.
        if (name != null)
            name = name.toLowerCase();
        if (val == null && params != null) {
            val = params.get(name);
            if (val == null) {
                Enumeration keys = params.keys();
                while (keys.hasMoreElements()) {
                    String key = keys.nextElement().toString();
                    if (key.equalsIgnoreCase(name)) {
                        val = params.get(key);
                        break;
                    }
                }
            }
        }
        if (val == null && name.equals("auricsearch")) {
            // Goes through getProperty, so the auricserver lookup is cached as well.
            String s = getParameter("auricserver");
            if (s != null && s.endsWith("server"))
                return s.substring(0, s.length() - 6) + "search";
            if (s != null && s.endsWith("proxy"))
                return s.substring(0, s.length() - 5) + "search";
        } else if (val == null && name.equals("fileserver")) {
            String s = getParameter("auricserver");
            if (s != null && s.endsWith("server"))
                return s.substring(0, s.length() - 6) + "fileserver";
            if (s != null && s.endsWith("proxy"))
                return s.substring(0, s.length() - 5) + "fileserver";
        } else if (val == null && name.equals("foldersearch"))
            return "IsFolder=true&LastRev=true";
        else if (val == null && name.equals("linklocation"))
            return "DocID=*&DocRev=*&DocID=*&DocDescr=Autogenerated link";
        if (val != null) {
            return val.toString();
        }
        return null;
    }

    public void readUserProperties() {
        try {
            // Passes the user name plus the home and temp directories, each ending with the
            // platform separator; a null result leaves initialProps null, so getProperty skips
            // that layer.
            this.initialProps = app.layer.layer4.getPropertyModule().getAllUserProperties(app.session, System.getProperties().getProperty("user.name"), System.getProperties().getProperty("user.home") + System.getProperties().getProperty("file.separator"), System.getProperties().getProperty("java.io.tmpdir") + System.getProperties().getProperty("file.separator"));
            if (this.initialProps == null)
                System.out.println("All properties could not be read");

            // Inside the try, so an exception while reading properties also skips image
            // initialisation.
            RavaImage.init(getParameter("imageurl"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignored while the application is loading. An unchanged value (null over a cached miss, or an
     * equal string) is neither recached nor persisted; otherwise the cache is updated and the
     * value is stored under the caller's spelling of the name.
     */
    public void setProperty(String name, String value) {
        if (this.app != null && app.loading)
            return;
        try {
            Object old = props.get(name.toLowerCase());
            if (old != null) {
                if (value == null && old == nullObject)
                    return;
                else if (old != null && value != null && value.equals(old.toString()))
                    return;
            }
            if (value == null)
                props.put(name.toLowerCase(), nullObject);
            else
                props.put(name.toLowerCase(), value);
            this.app.layer.layer4.getPropertyModule().setUserProperty(this.app.session, name, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates only the cache, even during loading and without persisting; since getProperty reads
     * the cache first, this value overrides every other source for the session.
     */
    public void useProperty(String name, String value) {
        try {
            if (value == null)
                props.put(name.toLowerCase(), nullObject);
            else
                props.put(name.toLowerCase(), value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getProperty(String name) {
        return getProperty(name, null);
    }

    private boolean isInClientPropertyBlockList(String name) {
        // The match ignores case, and a null name is never on the list.
        for (int i = 0; name != null && i < clientPropertyBlockList.length; i++) {
            if (name.equalsIgnoreCase(clientPropertyBlockList[i]))
                return true;
        }
        return false;
    }

    /**
     * getProperty never asks the property module for these names; they can still come from the
     * cache, launcher parameters or initial user properties.
     */
    private String[] clientPropertyBlockList = new String[]{
            "suffle", "suffle2", "label_dancer", "Hangover", "ViewMode_ToolTip",
            "workspaces_url", "objectcard_url", "gridview_url", "conf_url",
            "free_search_from_list", "CriteriaWidthLock", "CriteriaOverflow",
            "search_multi", "cache_query_list", "SearchResults_ShowLastRev",
            "date_format_length", "time_format_length",
            "LinkFilterDialog_width", "LinkFilterDialog_height",
            "LinkFilterDialog_x", "LinkFilterDialog_y",
            "titleprefix", "CUSTOM_PERMISSIONS_FOR_QL",
            "publishing_username",
            "load_meta_from_other_gridviews", "semi_auto_testing_folder"
    };

    /**
     * A cached marker counts as a hit, so a known miss returns def without asking any source
     * again. New results and misses are cached only when app is set, so later calls with any
     * casing skip the remote lookup.
     */
    public String getProperty(String name, String def) {
        String ret = null;
        boolean cached = false;
        try {
            // The cast also works for the marker, since it is a String.
            ret = (String) props.get(name.toLowerCase());
            if (ret != null)
                cached = true;
            if (ret == null)
                ret = getLauncherParameter(name);
            if (ret == null && initialProps != null)
                ret = (String) initialProps.get(name.toLowerCase());
            if (ret == null && this.app != null && !isInClientPropertyBlockList(name))
                ret = this.app.layer.layer4.getPropertyModule().getClientProperty(this.app.session, name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!cached && app != null) {
            if (ret == null)
                props.put(name.toLowerCase(), nullObject);
            else
                props.put(name.toLowerCase(), ret);
        }
        // Identity comparison works because misses always store the single static nullObject
        // instance; callers get def or null, never the marker.
        if (ret == nullObject)
            ret = null;
        if (ret == null)
            ret = def;
        return ret;
    }

    //-----------------------------------------------
    // Local Client Storage
    //-----------------------------------------------

    public String getLocalProperty(String name) {
        return getLocalProperty(name, null);
    }

    /**
     * Loads LocalStorage by reflection and calls getProperty(String) on the instance
     * SessionStorageHandler returns for the "server" property. A missing class or any failure
     * yields def, and stack traces print only when DMSConstants.debug is set.
     */
    public String getLocalProperty(String name, String def) {
        try {
            System.out.println("Loading LocalStorage");
            Class c = Class.forName("com.sytaza.autologin.LocalStorage");
            if (c == null)
                return def;
            Object instance = SessionStorageHandler.getInstance(getProperty("server"));
            Method getProp = c.getMethod("getProperty", new Class[]{String.class});
            String ret = (String) getProp.invoke(instance, new Object[]{name});
            if (ret != null)
                return ret;
            return def;
        } catch (ClassNotFoundException cnfe) {
            log("Local storage not available");
            return def;
        } catch (Exception e) {
            if (DMSConstants.debug)
                e.printStackTrace();
            return def;
        }
    }

    /**
     * Calls setProperty(String, String) by reflection on the same storage instance; failures are
     * logged or ignored and never reach the caller.
     */
    public void setLocalProperty(String name, String value) {
        try {
            System.out.println("Writing LocalStorage");
            Class c = Class.forName("com.sytaza.autologin.LocalStorage");
            if (c == null)
                return;
            Object instance = SessionStorageHandler.getInstance(getProperty("server"));
            Method setProp = c.getMethod("setProperty", new Class[]{String.class, String.class});
            setProp.invoke(instance, new Object[]{name, value});
        } catch (ClassNotFoundException cnfe) {
            log("Local storage not available");
        } catch (Exception e) {
            if (DMSConstants.debug)
                e.printStackTrace();
        }
    }

    public void update() {
        update(true);
    }

    /**
     * Call after getPanel has built the UI: shows the frame when asked, restores the default
     * cursor, and re-lays out and shows the applet's content pane.
     */
    public void update(boolean setVisible) {
        if (frame != null && setVisible) {
            frame.setVisible(true);
        }
        if (panel != null)
            setCursor(true);
        if (applet != null) {
            applet.getContentPane().invalidate();
            applet.getContentPane().repaint();
            applet.setVisible(true);
            setCursor(true);
        }
    }

}
