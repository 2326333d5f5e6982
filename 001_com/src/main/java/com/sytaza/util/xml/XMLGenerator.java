/*
 * Builds XML as a stream of SAX events and pipes it through an XSLT transformer, with the
 * generator acting as the XMLReader inside a SAXSource. A getXML call gets a per-thread
 * TransformerFactory and a cached Transformer from the static RavaHashtable caches that initCache
 * creates, sets stylesheet parameters from global and local variables, and runs the transform.
 * During the transform the transformer installs its ContentHandler through setContentHandler and
 * calls parse(InputSource), which subclasses implement with start, open, output, put, close and
 * stop. The output helpers also attach translation attributes from messages. parseSessionInfo
 * emits a block describing the session, user, languages, servers and variables. The static caches
 * are shared by all instances and are emptied by the file cache listener.
 */
package com.sytaza.util.xml;

import com.sytaza.app.dms.layers.interlayer.SessionInfo;
import com.sytaza.util.RFException;
import com.sytaza.util.RavaHashtable;
import com.sytaza.util.filesystem.FileCache;
import com.sytaza.util.language.Messages;
import com.sytaza.util.language.NonStaticMessages;
import com.sytaza.util.text.RavaEncodedString;
import com.sytaza.util.threads.Semaphore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.AttributesImpl;

import solrivex.util.BaseX;
import solrivex.util.Global;
import solrivex.util.Null;
import solrivex.util.Timer;

/**
 * Of the XMLReader methods, only setContentHandler/getContentHandler and the abstract
 * parse(InputSource) carry behaviour; the rest are no-op stubs.
 */
public abstract class XMLGenerator
        implements XMLReader {
    /**
     * Installed by the transformer before it calls parse. Every event helper writes to it, so
     * events can only be delivered while a transform is running.
     */
    ContentHandler handler;
    /**
     * Empty namespace URI used for every element and attribute this generator emits.
     */
    private String nsu = "";
    /**
     * One attribute buffer reused for every element. fixAttributes clears and refills it on each
     * open and output, so attributes never carry over from one element to the next.
     */
    private AttributesImpl attributes = new AttributesImpl();
    /**
     * Added to every element from open or output unless that call's own attribute map already has
     * the same key. A null map disables them.
     */
    private Hashtable commonAttributes = new Hashtable();
    /**
     * Default stylesheet for the getXML overloads that take none, and the source of
     * getXSLFileName.
     */
    private StyleSheet styleSheet = null;
    public boolean debug = false;
    /**
     * turn on xml message
     */
    public boolean xmlDebug = false;
    /**
     * Nothing in parseSessionInfo is emitted while this is null.
     */
    private SessionInfo sessionInfo;
    private String sessionID;
    /**
     * Debug echo buffer that start creates. It is written only when xmlDebug is set, and stop
     * prints it to standard output.
     */
    private StringWriter mysw;
    private java.io.PrintWriter myout;
    /**
     * Created lazily by the byte[] overloads of put and output, then reused.
     */
    private BaseX baseX = null;
    /**
     * Emitted by parseSessionInfo with both name and value lowercased.
     */
    private Hashtable sessionVariables;
    /**
     * Shares its keys with linksDescriptions. parseSessionInfo looks up a description for every
     * key found here.
     */
    private Hashtable links;
    private Hashtable linksDescriptions;
    public Hashtable bookmarks;
    public Hashtable locked;
    public NonStaticMessages messages;
    public Hashtable servers;
    public Hashtable serversUsed;
    public String styleSheetName;
    /**
     * Maps an id to a message key. parseSessionInfo emits a word only when the looked-up text
     * differs from the stored text.
     */
    public Hashtable htWords;
    public Hashtable selected;
    /**
     * When true, element names pass through fixElementName, and the unchanged name is kept in an
     * original_name attribute.
     */
    public boolean fixNames = true;
    /**
     * Characters that fixElementName keeps: dot, ASCII letters, digits and underscore. Spaces are
     * handled separately, and everything else is dropped.
     */
    private static final String chars = ".abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUWVXYZ1234567890_";
    private ErrorHandler errorHandler;
    /**
     * Each entry must hold a comma. parseSessionInfo splits it at the first comma into key and id;
     * an entry without one makes substring throw.
     */
    public String[] extraContent;
    /**
     * Passed to the transformer as parameters and emitted in the variables block. In both places
     * an entry is skipped when a global variable of the same name has a non-null value.
     */
    public Hashtable localVariables;
    public Timer timer;
    /**
     * When both this and ignoreMime are true, getXML skips the mime/encoding lookup entirely, and
     * the result carries null for both.
     */
    public boolean ignoreEncoding = false;
    public boolean ignoreMime = false;
    /**
     * Both caches stay null until initCache runs. While they are null nothing is cached, and every
     * call builds a new factory and transformer.
     */
    public static RavaHashtable transformerCache;
    public static RavaHashtable mimeEncCache;
    public static MyFileCacheListener myFileCacheListener;
    public Hashtable permissionInfo;
    /**
     * Entered with Pt(10) before a cached transformer is fetched and used, and released with V in
     * a finally block, but only when sync is true.
     */
    public static Semaphore sem = new Semaphore("XMLGenerator");
    /**
     * When true, the transformer cache key leaves out the thread, so a single transformer per
     * stylesheet is shared by all threads, and its use is bracketed by the semaphore.
     */
    public static boolean sync = true;
    /**
     * Only consulted when messages is null. It makes output add translation attributes from the
     * static Messages lookups instead.
     */
    public boolean staticTranslate = false;
    // Transformer factory classpath. If null use default factory classpath.
    public static String xslTransformerClasspath;

    /**
     * Init static caches for transformers
     */
    public static void initCache(int MEMORY_TIMEOUT, String classpath) {
        // A null or empty class name selects the Saxon factory class. The caches are rebuilt on
        // every call, which drops anything cached before.
        if (classpath == null || classpath.isEmpty()) {
            xslTransformerClasspath = "net.sf.saxon.TransformerFactoryImpl";
        } else {
            xslTransformerClasspath = classpath;
        }
        // Both caches get a descriptive label, the caller's MEMORY_TIMEOUT and 60L.
        transformerCache = new RavaHashtable("xsl transformer cache",
                MEMORY_TIMEOUT, 60L);
        mimeEncCache = new RavaHashtable("xsl mime cache",
                MEMORY_TIMEOUT, 60L);
    }

    public static FileCache.FileCacheListener getFileCacheListener() {
        // Creates the listener lazily and returns the same instance on every later call.
        if (myFileCacheListener == null) {
            myFileCacheListener = new MyFileCacheListener();
        }
        return myFileCacheListener;
    }

    public XMLGenerator(StyleSheet STS) {
        // Installs an XMLGeneratorErrorHandler so getXML can report its recorded exception when
        // the transform's error listener captured none.
        styleSheet = STS;
        setErrorHandler(new XMLGeneratorErrorHandler());
    }

    public XMLGenerator(StyleSheet STS, boolean xmlDebug) {
        styleSheet = STS;
        this.xmlDebug = xmlDebug;
        setErrorHandler(new XMLGeneratorErrorHandler());
    }

    public void setCommonAttributes(Hashtable ht) {
        // Replaces the map rather than merging into it. Later changes to the passed Hashtable show
        // up in subsequent elements.
        commonAttributes = ht;
    }

    public void setSessionsInfo(SessionInfo si, String sessionID) {
        sessionInfo = si;
        this.sessionID = sessionID;
    }

    public void setPermissionInfo(Hashtable permissionInfo) {
        this.permissionInfo = permissionInfo;
    }

    public void setSessionVariable(String name, String value) {
        // Created lazily. A Hashtable rejects null, so both name and value must be non-null.
        if (sessionVariables == null) {
            sessionVariables = new Hashtable();
        }
        sessionVariables.put(name, value);
    }

    public void addLink(String name, String value, String description) {
        // Name and description go into two parallel tables under the same key. Hashtable rejects
        // null values, so value and description must both be non-null.
        if (links == null) {
            links = new Hashtable();
        }
        links.put(name, value);
        if (linksDescriptions == null) {
            linksDescriptions = new Hashtable();
        }
        linksDescriptions.put(name, description);
    }

    public void parseSessionInfo() {
        // Must run inside parse, between start and stop, because it emits events to the installed
        // handler. The element order inside auric_session_info is fixed by the order of these
        // steps.
        if (sessionInfo != null) {
            open("auric_session_info");
            if (sessionInfo.user != null) {
                output("user_initials", sessionInfo.user.userInitials);
                output("user_description", sessionInfo.user.userFullname);
                output("user_login", sessionInfo.user.userLogin);
                output("user_email", sessionInfo.user.userEmail);
                output("user_info", sessionInfo.user.userDescription);
                output("user_key", "" + sessionInfo.user.userKey);
            }
            output("database_id", sessionInfo.databaseID);
            output("client_description", sessionInfo.clientDescription);
            // Each array loop re-checks for null in its condition, so a missing array just emits
            // nothing.
            for (int i = 0; (sessionInfo.groups != null) && (i < sessionInfo.groups.length); i++) {
                output("user_group", sessionInfo.groups[i]);
            }
            for (int i = 0; (sessionInfo.licenceDescription != null) && (i < sessionInfo.licenceDescription.length); i++) {
                output("licence_type", sessionInfo.licenceDescription[i]);
            }
            for (int i = 0; (sessionInfo.clientTypes != null) && (i < sessionInfo.clientTypes.length); i++) {
                output("client_type", sessionInfo.clientTypes[i]);
            }
            output("tmp_login", "" + sessionInfo.isTmp);
            if (sessionInfo.role != null) {
                open("roles");
                for (int i = 0; i < sessionInfo.role.length; i++) {
                    output("role", sessionInfo.role[i]);
                }
                close("roles");
            }
            if (sessionInfo.currentUsers != null) {
                open("current_users");
                for (int i = 0; i < sessionInfo.currentUsers.length; i++) {
                    output("users", sessionInfo.currentUsers[i]);
                }
                close("current_users");
            }
            if (sessionInfo.preferences != null) {
                open("preferences");
                Iterator keys = sessionInfo.preferences.keySet().iterator();
                while (keys.hasNext()) {
                    Object key = keys.next();
                    String value = (String) sessionInfo.preferences.get(key);
                    // Preferences with null or empty values are skipped. Keys become lowercased
                    // element names, which output then runs through fixElementName.
                    if ((value != null) && (value.length() > 0)) {
                        output(key.toString().toLowerCase(), value);
                    }
                }
                close("preferences");
            }
            output("time", getDateString());
            output("session_id", sessionID);
            // String concatenation gives the stylesheet's toString, or "null" when there is no
            // stylesheet.
            output("stylesheet", "" + styleSheet);
            output("stylesheet_name", styleSheetName);
            if (sessionVariables != null) {
                Enumeration enume = sessionVariables.keys();
                while (enume.hasMoreElements()) {
                    Object o = enume.nextElement();
                    // Both name and value are lowercased, so a variable set as ("Mode","Edit")
                    // appears as <mode>edit</mode>.
                    output(((String) o).toLowerCase(), ((String) sessionVariables.get(o)).toLowerCase());
                }
            }
            if (links != null) {
                Enumeration enume = links.keys();
                while (enume.hasMoreElements()) {
                    Object o = enume.nextElement();
                    this.open("link");
                    output("id", ((String) o).toLowerCase());
                    // Id, description and value are all lowercased before output.
                    output("description", ((String) linksDescriptions.get(o)).toLowerCase());
                    output("value", ((String) links.get(o)).toLowerCase());
                    this.close("link");
                }
            }
            // Created empty when absent so the words element is always emitted, even if it has no
            // children.
            if (htWords == null) {
                htWords = new Hashtable();
            }
            open("words");
            Enumeration enume = htWords.keys();
            while (enume.hasMoreElements()) {
                Object o = enume.nextElement();
                String word = (String) htWords.get(o);
                String oldWord = word;
                // The instance messages object takes precedence over the static Messages lookup. A
                // word is emitted only if the lookup changed the text.
                if (messages != null) {
                    word = messages.get(word);
                } else {
                    word = Messages.get(word);
                }
                if (!word.equals(oldWord)) {
                    open("word");
                    output("id", (String) o);
                    output("value", word);
                    close("word");
                }
            }
            close("words");
            String[] langs = null;
            if (messages != null) {
                langs = messages.getLanguages();
            } else {
                langs = Messages.getLanguages();
            }
            // The languages list appears only when more than one language is available.
            if ((langs != null) && (langs.length > 1)) {
                // languages
                open("languages");
                for (int i = 0; i < langs.length; i++) {
                    open("language");
                    // The selected marker can only appear when an instance messages object exists,
                    // because the current language is read from it.
                    if ((messages != null) && messages.getLanguage().equals(langs[i])) {
                        output("selected", "true");
                    }
                    output("id", langs[i]);
                    if (messages != null) {
                        output("description", messages.getLanguageDescr(langs[i]));
                    } else {
                        output("description", Messages.getLanguageDescr(langs[i]));
                    }
                    output("value", langs[i]);
                    close("language");
                }
                close("languages");
            }
            // Every configured server is listed. Those also present in serversUsed get a selected
            // child.
            if ((servers != null) && (servers.size() > 0)) {
                Enumeration keys = servers.keys();
                open("servers");
                while (keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();
                    String descr = (String) servers.get(key);
                    open("server");
                    output("id", key);
                    output("value", key);
                    output("description", descr);
                    if ((serversUsed != null) && (serversUsed.get(key) != null)) {
                        output("selected", "true");
                    }
                    close("server");
                }
                close("servers");
            }
            if (bookmarks != null) {
                open("bookmarks");
                // Passing true emits each entry as an object element with id and description
                // children.
                dumpMap(bookmarks, true);
                close("bookmarks");
            }
            if (locked != null) {
                open("locked");
                dumpMap(locked, true);
                close("locked");
            }
            if (selected != null) {
                // Key and id pairs are written as flat sibling elements, with no wrapper element
                // per entry.
                open("selected_keys");
                Enumeration keys = selected.keys();
                while (keys.hasMoreElements()) {
                    Object key = keys.nextElement();
                    output("key", "" + key);
                    output("id", "" + selected.get(key));
                }
                close("selected_keys");
            }
            if (extraContent != null) {
                open("extra_content");
                for (int i = 0; i < extraContent.length; i++) {
                    open("content");
                    int index = extraContent[i].indexOf(",");
                    // Splits at the first comma, so "a,b,c" gives key "a" and id "b,c".
                    output("key", extraContent[i].substring(0, index));
                    output("id", extraContent[i].substring(index + 1));
                    close("content");
                }
                close("extra_content");
            }
            // Hook for subclasses. Its output lands between extra_content and variables.
            parseExtra();
            open("variables");
            Hashtable gvars = Global.globalVariables;
            if (gvars != null) {
                Enumeration enumeration = gvars.keys();
                while (enumeration.hasMoreElements()) {
                    String name = (String) enumeration.nextElement();
                    Object value = gvars.get(name);
                    // Masks any global whose name contains "password" or "passwd" in any case, so
                    // "DB_Password" is emitted with value "********".
                    if ((name != null) && (name.toLowerCase().indexOf("password") >= 0)) {
                        value = "********";
                    }
                    if ((name != null) && (name.toLowerCase().indexOf("passwd") >= 0)) {
                        value = "********";
                    }
                    open("string");
                    output("name", name);
                    // The cast needs global variable values to be Strings here, although
                    // setVariables accepts any object.
                    output("value", (String) value);
                    close("string");
                }
            }
            Hashtable lvars = localVariables;
            if (lvars != null) {
                Enumeration enumeration = lvars.keys();
                while (enumeration.hasMoreElements()) {
                    String name = (String) enumeration.nextElement();
                    // Mirrors the rule in setVariables. A local variable is hidden when a global
                    // with the same name has a non-null value, and the collision is logged.
                    if (gvars != null && gvars.get(name) != null) {
                        log10("global variable overrides local variable '" + name + "'");
                        continue;
                    }
                    Object value = lvars.get(name);
                    open("string");
                    output("name", name);
                    output("value", (String) value);
                    close("string");
                }
            }
            close("variables");
            if (sessionInfo.singleAccess != null) {
                output("single_access", sessionInfo.singleAccess);
            }
            if (permissionInfo != null) {
                open("permission_info");
                Enumeration enumeration = permissionInfo.keys();
                while (enumeration.hasMoreElements()) {
                    String name = (String) enumeration.nextElement();
                    Object value = permissionInfo.get(name);
                    open("string");
                    output("name", name);
                    // The value element is omitted when the value is null or is the very object
                    // returned by Null.get(). The comparison is by identity.
                    if (value != null && value != Null.get()) {
                        output("value", (String) value);
                    }
                    close("string");
                }
                close("permission_info");
            }
            close("auric_session_info");
        }
    }

    /**
     * Empty by default. Subclasses override it to add elements inside auric_session_info.
     */
    protected void parseExtra() {
    }

    public void dumpMap(Map ht, boolean objects) {
        // With objects true, each entry becomes object/id/description. With false, the key becomes
        // the element name and the value its text, so fixElementName applies to the key.
        Iterator iter = ht.keySet().iterator();
        while (iter.hasNext()) {
            Object key = iter.next();
            Object o = ht.get(key);
            if (objects) {
                this.open("object");
                output("id", "" + key);
                output("description", "" + o);
                close("object");
            } else {
                output("" + key, "" + o);
            }
        }
    }

    /**
     * get the transformation
     */
    public void getXML(Writer writer)
            throws Exception {
        // Streams straight into the writer through the private overload. No mime or encoding is
        // computed, and the default stylesheet must be non-null.
        getXML(styleSheet, writer);
    }

    /**
     * get the transformation
     */
    public void getXML(OutputStream os)
            throws Exception {
        // Builds the whole result in memory first, then lets RavaEncodedString write it with its
        // encoding.
        RavaEncodedString s = getXML();
        s.output(os);
    }

    /**
     * get the transformation
     */
    public RavaEncodedString getXML()
            throws Exception {
        // Uses the default stylesheet, and no input stream is passed to parse.
        return getXML(styleSheet);
    }

    /**
     * get the transformation
     */
    public RavaEncodedString getXML(StyleSheet styleSheet)
            throws Exception {
        // A null stylesheet leads to an identity transform of the generated events.
        return getXML(null, styleSheet);
    }

    /**
     * get the transformation
     */
    public RavaEncodedString getXML(InputStream is, StyleSheet styleSheet)
            throws Exception {
        // Runs the main transform into a StringWriter. It gets the factory, resolves mime and
        // encoding, fetches a cached transformer under the semaphore, sets parameters, transforms
        // this generator's events, and returns the text with encoding and mime. Errors are mapped
        // to RFException codes using whatever the listener or the error handler recorded.
        MyErrorListener myErr = new MyErrorListener();
        StringWriter sw = null;
        java.io.PrintWriter out = null;
        StreamSource stylesource;
        try {
            sw = new StringWriter();
            out = new java.io.PrintWriter(sw);
            stylesource = null;
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("Can't open Writer (" + e + ")");
        }
        try {
            if (timer != null) timer.start("TransformerFactory");
            if (timer != null) timer.start("TransformerFactory init");
            TransformerFactory tFactory = getTransformerFactory();
            tFactory.setErrorListener(myErr);
            if (timer != null) timer.stop("TransformerFactory init");
            // Without a stylesheet, stylesource stays null, and getTransformer then builds an
            // identity transformer.
            stylesource = styleSheet != null ? styleSheet.getStreamSource() : null;
            if (timer != null) timer.start("getEncoding");
            String[] saME = null;
            // The lookup runs when at least one of the two values is wanted. When both are
            // ignored, saME stays null, and the ternaries below never read it.
            if (!ignoreMime || !ignoreEncoding) {
                saME = getMimeAndEncoding(tFactory, stylesource, "" + styleSheet);
            }
            String mime = ignoreMime ? null : saME[0];
            String encoding = ignoreEncoding ? null : saME[1];
            if (timer != null) timer.stop("getEncoding");
            InputSource inputSource;
            // This InputSource is handed back to this generator's parse. With no stream it is
            // empty, and the subclass produces all content itself.
            if (is != null) {
                inputSource = new InputSource(is);
            } else {
                inputSource = new InputSource();
            }
            if (timer != null) timer.start("Transformer init");
            try {
                if (sync) {
                    sem.Pt(10);
                }
                // With sync on, the cache key is only the stylesheet's toString, so all threads
                // share this transformer while holding the semaphore.
                Transformer transformer = getTransformer(tFactory, stylesource, "" + styleSheet);
                if (transformer == null) {
                    System.out.println("transformer: null xsl: " + styleSheet);
                    throw new Exception("transformer: null xsl: " + styleSheet);
                }

                transformer.setErrorListener(myErr);

                // saxon MessageWarner problem
                try {
                    // Reflection lets this run without a compile-time Saxon dependency. It sets a
                    // new MessageWarner as the Controller's message emitter, and if the classes or
                    // method are missing, or the transformer is not a Controller, it only logs at
                    // level 10.
                    Class cc = Class.forName("net.sf.saxon.Controller");
                    Class cr = Class.forName("net.sf.saxon.event.Receiver");
                    Class cmv = Class.forName("net.sf.saxon.serialize.MessageWarner");
                    Method setME = cc.getMethod("setMessageEmitter", cr);
                    setME.invoke(transformer, cmv.getDeclaredConstructor().newInstance());
                } catch (Exception sex) {
                    log10("saxon message warner problem: " + sex);
                }

                if (timer != null) timer.start("Transformer variables");
                // Adds language variables and pushes all global and local variables, plus TIME and
                // STYLESHEET, as transformer parameters before the transform starts.
                setVariables(transformer, styleSheet != null ? styleSheet.toString() : null);
                if (timer != null) timer.stop("Transformer variables");
                if (timer != null) timer.stop("Transformer init");
                if (timer != null) timer.start("Transform");
                // Handing this generator to SAXSource makes the transformer call setContentHandler
                // and then parse(inputSource) on it, so the subclass emits directly into the
                // transform.
                transformer.transform(new SAXSource(this, inputSource), new StreamResult(out));
                if (timer != null) timer.stop("Transform");
                if (timer != null) timer.start("Transformer reset");
                // Reset restores the cached transformer to its created state and clears the
                // parameters just set, before the semaphore is released in finally.
                transformer.reset();
            } catch (Exception e) {
                log10("transformation problem: " + e);
                throw e;
            } finally {
                if (sync) {
                    sem.V();
                }
            }
            if (timer != null) timer.stop("Transform");
            String value = new String(sw.toString());
            if (timer != null) timer.stop("TransformerFactory");
            // Mime and encoding are null when ignored or when the stylesheet does not declare
            // them.
            return new RavaEncodedString(value, encoding, mime);
        } catch (Exception e) {
            Exception e1 = e;

            // If the listener recorded an error, a failure whose message mentions xsl:message
            // becomes a user-facing RFException 45001 carrying the listener's text. Otherwise the
            // recorded error replaces the thrown one. Without a listener error, the error
            // handler's recorded SAX exception is used, and the result is wrapped as RFException
            // 115000 with the stylesheet name.
            if (myErr != null && myErr.e != null) {
                if (e1.getMessage().indexOf("xsl:message") >= 0
                        && myErr.message != null) {
                    Exception e2 = new RFException(45001, new String[]{myErr.message});
                    ((RFException) e2).setForUser();
                    throw e2;
                }
                e1 = myErr.e;
            } else if (errorHandler != null && XMLGeneratorErrorHandler.class.isAssignableFrom(errorHandler.getClass())) {
                XMLGeneratorErrorHandler eh = (XMLGeneratorErrorHandler) errorHandler;
                if (eh.e != null)
                    e1 = eh.e;
            }
            throw new RFException(115000, new String[]{"" + styleSheet, e1.getMessage()});

        } finally {
            try {
                // Closes the stylesheet stream whether the transform succeeded or failed. Any
                // exception while closing is ignored.
                if (stylesource != null) stylesource.getInputStream().close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Collects transform diagnostics for the mapping in getXML. error keeps the latest exception,
     * message holds the latest warning text or non-xsl:message error text, and fatalError only
     * logs.
     */
    protected static class MyErrorListener
            implements ErrorListener {
        public Exception e;
        public String message;

        /**
         * Error text that mentions xsl:message is not kept in message, which lets getXML tell such
         * failures apart and use a warning's text instead.
         */
        public void error(TransformerException e) {
            log("error: " + e.getMessage());
            if (e.getMessage().indexOf("xsl:message") < 0)
                message = e.getMessage();
            this.e = e;
        }

        public void fatalError(TransformerException e)
                throws TransformerException {
            log("fatal: \n|X|\n|S| " + e.getMessage() + "\n|L|");
        }

        public void warning(TransformerException e) {
            // Each warning overwrites message, so only the most recent warning text is kept.
            message = e.getMessage();
            log(e.getMessage());
        }
    }

    public static void setGlobalVariables(Transformer transformer, String styleSheetName) {
        // Static variant with no local variables. LOCAL_VARIABLE_NAMES ends up as just STYLESHEET.
        setVariables(transformer, Global.globalVariables, null, styleSheetName);
    }

    public void setLocalVariable(String name, String value) {
        // Created lazily. Calls with a null name or value are ignored.
        if (localVariables == null) {
            localVariables = new Hashtable();
        }
        if (name != null && value != null)
            localVariables.put(name, value);
    }

    private void setVariables(Transformer transformer, String styleSheetName) {
        // Adds the language from messages as local variables. For "de_CH" this gives USER_LANGUAGE
        // "de_CH" and USER_LANGUAGE_SHORT "de", and for "en" only USER_LANGUAGE. These stay in
        // localVariables, so parseSessionInfo, which runs during the later transform, emits them
        // as well.
        if (messages != null) {
            String lang = messages.getLanguage();
            if (lang != null) {
                setLocalVariable("USER_LANGUAGE", messages.getLanguage());
                if (lang.indexOf("_") > 0) {
                    setLocalVariable("USER_LANGUAGE_SHORT", lang.substring(0, lang.indexOf("_")));
                }
            }
        }

        setVariables(transformer, Global.globalVariables, localVariables, styleSheetName);
    }

    public static void setVariables(Transformer transformer, Hashtable gvars, Hashtable lvars, String styleSheetName) {

        // Sets TIME, every global variable, every non-overridden local variable and STYLESHEET as
        // parameters, plus lists of their names. With globals {A} and locals {A, L}, the result is
        // GLOBAL_VARIABLE_NAMES "TIME,A", LOCAL_VARIABLE_NAMES "L,STYLESHEET" and
        // ALL_VARIABLE_NAMES "TIME,A,L,STYLESHEET". Name order follows Hashtable enumeration.
        transformer.setParameter("TIME", getDateString());
        String gs = "TIME";
        if (gvars != null) {
            Enumeration enumeration = gvars.keys();
            while (enumeration.hasMoreElements()) {
                String name = (String) enumeration.nextElement();
                gs += "," + name;
                Object value = gvars.get(name);
                transformer.setParameter(name, value);
            }
        }
        transformer.setParameter("GLOBAL_VARIABLE_NAMES", gs);

        String ls = "";
        if (lvars != null) {
            Enumeration enumeration = lvars.keys();
            while (enumeration.hasMoreElements()) {
                String name = (String) enumeration.nextElement();
                // A global with a non-null value wins over a local of the same name. The local is
                // left out of both the parameters and the LOCAL_VARIABLE_NAMES list.
                if (gvars != null && gvars.get(name) != null) {
                    log10("global variable overrides local variable '" + name + "'");
                    continue;
                }
                if (ls.length() > 0) ls += ",";
                ls += name;
                Object value = lvars.get(name);
                transformer.setParameter(name, value);
            }
        }

        // STYLESHEET
        String styleSheetVarName = "STYLESHEET";
        if (ls.length() > 0) ls += ",";
        ls += styleSheetVarName;

        // Concatenation turns a null stylesheet name into the string "null".
        transformer.setParameter(styleSheetVarName, "" + styleSheetName);

        // LOCAL VARIABLES
        if (transformer.getParameter("LOCAL_VARIABLE_NAMES") == null || ls.length() > 0)
            transformer.setParameter("LOCAL_VARIABLE_NAMES", ls);

        // ls always contains at least STYLESHEET at this point, so the parameter was just set and
        // is read back unchanged.
        ls = "" + transformer.getParameter("LOCAL_VARIABLE_NAMES");

        transformer.setParameter("ALL_VARIABLE_NAMES", gs + ((ls.length() > 0) ? "," + ls : ""));

    }

    private static TransformerFactory getTransformerFactory()
            throws Exception {
        TransformerFactory tFactory = null;
        // One factory is kept per thread, keyed by the thread's toString. Without the cache, each
        // call builds a new factory.
        String name = "TF: " + Thread.currentThread();
        if (transformerCache != null) {
            tFactory = (TransformerFactory) transformerCache.get(name);
        }
        if (tFactory == null) {
            try {
                if (xslTransformerClasspath != null && !xslTransformerClasspath.isEmpty()) {
                    log10("XSL Transformer classpath: " + xslTransformerClasspath);
                } else {
                    log10("Use default XSL Transformer classpath: " + xslTransformerClasspath);
                    // Falls back to the Saxon class name when none was configured, for example
                    // when initCache was never called.
                    xslTransformerClasspath = "net.sf.saxon.TransformerFactoryImpl";
                }
                try {
                    // Check if transformation factory classpath is available
                    Class.forName(xslTransformerClasspath);
                    tFactory = TransformerFactory.newInstance(xslTransformerClasspath, null);
                } catch (ClassNotFoundException e) {
                    // if not use default system transformator
                    log10("XSL Transformer classpath: " + xslTransformerClasspath + " has not been found. System try to use any available default.");
                    tFactory = TransformerFactory.newInstance();
                }
                if (transformerCache != null) {
                    transformerCache.put(name, tFactory);
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new Exception("Can't open TransformerFactory (" + e + ")");
            }
        }
        return tFactory;
    }

    public static Transformer getTransformer(TransformerFactory tFactory, StreamSource stylesource, String ss)
            throws Exception {
        // The key combines the stylesheet's toString with the thread. With sync on, the thread is
        // dropped, so all threads share a single transformer per stylesheet.
        String name = "T: " + ss + "-" + Thread.currentThread();
        if (sync) name = "T: " + ss;
        Transformer transformer = null;
        if (transformerCache != null) {
            transformer = (Transformer) transformerCache.get(name);
        }

        if (transformer == null) {
            // A null stylesource produces an identity transformer that copies the generated events
            // unchanged.
            if (stylesource != null) {
                transformer = tFactory.newTransformer(stylesource);
            } else {
                transformer = tFactory.newTransformer();
            }
            if (transformerCache != null) {
                transformerCache.put(name, transformer);
            }
        } else {
            // On a cache hit the stylesource is not compiled again, and the transformer is reset
            // to clear parameters left from an earlier use.
            transformer.reset();
        }
        return transformer;
    }

    private static StreamSource getStreamSource(StyleSheet styleSheet)
            throws Exception {
        // A null stylesheet gives a null source. Any failure is rethrown with the stylesheet named
        // in the message.
        StreamSource stylesource = null;
        try {
            if (styleSheet != null) {
                stylesource = styleSheet.getStreamSource();
            }
            return stylesource;
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("Can't open stream to style sheet file '" + styleSheet + "' (" + e + ")");
        }
    }

    private String[] getMimeAndEncoding(TransformerFactory tFactory, StreamSource stylesource, String ss) {
        // Cached per stylesheet and thread even when sync is on. A partial result is returned
        // without being cached when compiling or reading properties throws.
        String name = "ME: " + ss + "-" + Thread.currentThread();
        String[] ret = null;
        if (mimeEncCache != null) {
            ret = (String[]) mimeEncCache.get(name);
        }
        if (ret != null) {
            return ret;
        }

        ret = new String[2];
        try {
            if (tFactory != null && stylesource != null) {
                // get output encodings
                if (timer != null) timer.start("tFactory.newTemplates");
                // Compiles the stylesheet only to read its xsl:output properties.
                Templates templates = tFactory.newTemplates(stylesource);
                if (timer != null) timer.stop("tFactory.newTemplates");
                if (templates != null) {
                    Properties p = templates.getOutputProperties();
                    if (p != null) {
                        // A missing method property makes equalsIgnoreCase throw, which ends in
                        // the catch with both entries null. Methods other than text, html or xml
                        // leave the mime null.
                        String outputMethod = p.getProperty("method");
                        if (outputMethod.equalsIgnoreCase("text"))
                            ret[0] = "text/plain";
                        else if (outputMethod.equalsIgnoreCase("html"))
                            ret[0] = "text/html";
                        else if (outputMethod.equalsIgnoreCase("xml"))
                            ret[0] = "text/xml";
                        String encoding = p.getProperty("encoding");
                        ret[1] = encoding;

                    }
                }
            }
            if (mimeEncCache != null) {
                mimeEncCache.put(name, ret);
            }
            return ret;
        } catch (Exception e) {
            return ret;
        }
    }

    public void outputTeplateProperties(Templates templates) {
        // Prints every output property, and then the encoding, to standard output. Failures are
        // only printed.
        try {
            Properties p = templates.getOutputProperties();
            Enumeration names = p.propertyNames();
            while (names.hasMoreElements()) {
                String name = (String) names.nextElement();
                System.out.println("Property '" + name + "'='" + p.getProperty(name) + "'");
            }
            String encoding = p.getProperty("encoding");
            System.out.println("-----------------------------------------");
            System.out.println("-----encoding: " + encoding);
            System.out.println("-----------------------------------------");
            System.out.println("-----------------------------------------");
            System.out.println("-----------------------------------------");
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getMime(StyleSheet styleSheet)
            throws Exception {
        // A null argument falls back to the instance stylesheet. With neither, the answer is
        // text/xml. A missing or unrecognised output method gives text/plain.
        if (styleSheet == null) {
            styleSheet = this.styleSheet;
        }
        if (styleSheet == null) return "text/xml";
        TransformerFactory tFactory = getTransformerFactory();
        StreamSource stylesource = getStreamSource(styleSheet);
        Templates templates = tFactory.newTemplates(stylesource);
        String outputMethod = templates.getOutputProperties().getProperty("method");
        if (outputMethod == null) return "text/plain";
        if (outputMethod.equalsIgnoreCase("text"))
            return "text/plain";
        if (outputMethod.equalsIgnoreCase("html"))
            return "text/html";
        if (outputMethod.equalsIgnoreCase("xml"))
            return "text/xml";
        return "text/plain";
    }

    /**
     * get the transformation
     */
    private void getXML(StyleSheet styleSheet, Writer writer)
            throws Exception {
        // Streams into the given writer under the same caching and semaphore rules as the main
        // overload, but computes no mime or encoding and has no xsl:message case. styleSheet must
        // be non-null because its stream is opened directly.
        MyErrorListener myErr = new MyErrorListener();
        TransformerFactory tFactory = getTransformerFactory();
        tFactory.setErrorListener(myErr);
        StreamSource stylesource = styleSheet.getStreamSource();
        try {
            if (sync) {
                sem.Pt(10);
            }
            Transformer transformer = getTransformer(tFactory, stylesource, "" + styleSheet);
            transformer.setErrorListener(myErr);

            setVariables(transformer, styleSheet.toString());

            transformer.transform(new SAXSource(this, new InputSource()), new StreamResult(writer));
            transformer.reset();
        } catch (Exception e) {
            Exception e1 = e;
            if (myErr != null && myErr.e != null) {
                e1 = myErr.e;
            } else if (errorHandler != null && XMLGeneratorErrorHandler.class.isAssignableFrom(errorHandler.getClass())) {
                XMLGeneratorErrorHandler eh = (XMLGeneratorErrorHandler) errorHandler;
                if (eh.e != null)
                    e1 = eh.e;
            }
            // Unlike the StringWriter overload, this keeps the underlying exception as the cause
            // of the RFException.
            throw new RFException(115000, new String[]{"" + styleSheet, e1.getMessage()}, e1);
        } finally {
            if (sync) {
                sem.V();
            }
            try {
                stylesource.getInputStream().close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * get the transformation
     */
    private void getXML(InputStream is, Writer writer)
            throws Exception {
        // Transforms the XML read from the given stream with the factory's own parsing instead of
        // this generator's events. It compiles a fresh transformer each time, with no cache and no
        // semaphore.
        MyErrorListener myErr = new MyErrorListener();
        TransformerFactory tFactory = getTransformerFactory();
        tFactory.setErrorListener(myErr);
        StreamSource stylesource = getStreamSource(styleSheet);
        try {
            Transformer transformer = tFactory.newTransformer(stylesource);
            transformer.setErrorListener(myErr);
            setVariables(transformer, styleSheet.toString());
            transformer.transform(new SAXSource(new InputSource(is)), new StreamResult(writer));
            transformer.reset();
        } catch (Exception e) {
            Exception e1 = e;
            if (myErr != null && myErr.e != null) {
                e1 = myErr.e;
            } else if (errorHandler != null && XMLGeneratorErrorHandler.class.isAssignableFrom(errorHandler.getClass())) {
                XMLGeneratorErrorHandler eh = (XMLGeneratorErrorHandler) errorHandler;
                if (eh.e != null)
                    e1 = eh.e;
            }
            throw new RFException(115000, new String[]{"" + styleSheet, e1.getMessage()}, e1);
        } finally {
            try {
                stylesource.getInputStream().close();
            } catch (Exception e) {
            }
        }
    }

    public void doit() {
        // Runs an identity transform of the generated events to standard output, with errors only
        // printed. It calls toString on the instance stylesheet, which must therefore be set.
        try {
            TransformerFactory tFactory = getTransformerFactory();
            Transformer transformer = tFactory.newTransformer();
            InputSource iss = new InputSource();

            SAXSource source = new SAXSource(this, iss);
            StreamResult result = new StreamResult(System.out);
            setVariables(transformer, styleSheet.toString());
            transformer.transform(source, result);
            transformer.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setContentHandler(ContentHandler handler) {
        // Called by the transformer before parse, and every event helper writes to the handler it
        // installs.
        this.handler = handler;
    }

    public ContentHandler getContentHandler() {
        return handler;
    }

    /**
     * abstract method to be implemented in sub-class
     */
    public abstract void parse(InputSource input);

    /**
     * start document generating
     */
    public void start() {
        // Must be the first call inside parse. It prepares the debug buffer, opens the document
        // and, when styleSheetName is set, adds an xml-stylesheet processing instruction such as
        // type="text/xsl" href="main.xsl".
        mysw = null;
        myout = null;
        try {
            mysw = new StringWriter();
            myout = new java.io.PrintWriter(mysw);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (xmlDebug) myout.println("----- x m l -----");
        try {
            // Without a handler the exception is only printed and the document is not started.
            if (handler == null) throw new Exception("No content handler");
            handler.startDocument();
            if (styleSheetName != null) {
                String name = "xml-stylesheet";
                handler.processingInstruction(name, "type=\"text/xsl\" href=\"" + styleSheetName + "\"");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fixAttributes(Map htAttributes) {
        // Rebuilds the shared buffer. Common attributes come first, skipping keys that the
        // per-call map overrides, and then the per-call entries follow with names passed through
        // fixElementName and null values skipped. With common {class=a} and call {class=b, "my
        // attr"=x}, the result is class=b and my_attr=x. Every attribute is typed ID.
        attributes.clear();
        if (commonAttributes != null) {
            Enumeration enume = commonAttributes.keys();
            while (enume.hasMoreElements()) {
                Object o = enume.nextElement();
                if (htAttributes != null && htAttributes.containsKey(o)) continue;
                String s = o.toString();
                String attr = commonAttributes.get(o).toString();
                if (xmlDebug) myout.print(" " + s + "=\"" + attr + "\"");
                attributes.addAttribute(nsu, s, s, "ID", attr);
            }
        }
        if (htAttributes != null) {
            Iterator enume = htAttributes.keySet().iterator();
            while (enume.hasNext()) {
                Object o = enume.next();
                String s = o.toString();
                s = fixElementName(s);
                Object attrO = htAttributes.get(o);
                if (attrO != null) {
                    String attr = attrO.toString();
                    if (xmlDebug) myout.print(" " + s + "=\"" + attr + "\"");
                    attributes.addAttribute(nsu, s, s, "ID", attr);
                }
            }
        }
    }

    public void open(String name, Map htAttributes) {
        // With fixNames on, "user name" opens <user_name original_name="user name">. Errors from
        // the handler are only printed.
        String fname = name;
        if (fixNames)
            fname = fixElementName(name);
        if (xmlDebug) myout.print("<" + fname);
        try {
            fixAttributes(htAttributes);

            if (!name.equals(fname)) {
                String s = "original_name";
                attributes.addAttribute(nsu, s, s, "ID", name);
            }
            handler.startElement(nsu, fname, fname, attributes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (xmlDebug) myout.println(">");
    }

    public void open(String name) {
        open(name, null);
    }

    public void close(String name) {
        // Callers pass the same name given to open. It is converted the same way so the end tag
        // matches.
        if (fixNames)
            name = fixElementName(name);
        if (xmlDebug) myout.println("</" + name + ">");
        try {
            handler.endElement(nsu, name, name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void put(byte[] value) {
        // Encodes the bytes with BaseX and emits the result as text.
        if (baseX == null) baseX = new BaseX();
        put(baseX.encode(value));
    }

    public void put(String value) {
        // A null value becomes an empty characters event, so the caller never needs to check for
        // null.
        if (xmlDebug) myout.print(value);
        try {
            if (value != null) {
                handler.characters(value.toCharArray(), 0, value.length());
            } else {
                String val = "";
                handler.characters(val.toCharArray(), 0, val.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void output(String name, byte[] value) {
        // Encodes the bytes with BaseX, then emits them as a normal text element.
        if (baseX == null) baseX = new BaseX();
        output(name, baseX.encode(value));
    }

    public void outputl(String name, String value) {
        // Emits the element followed by a newline characters event.
        output(name, value);
        ln();
    }

    public void output(String name, String value) {
        output(name, value, null);
    }

    /**
     * Adds the attribute only if no attribute with that name is present yet.
     */
    private boolean addAttribute(AttributesImpl attributes, String name, String value) {
        // First value wins. Because fixAttributes runs earlier, a caller-supplied or common
        // attribute such as lang_name keeps its value over the one computed here.
        String localName = name;
        String qname = name;
        if (attributes.getValue(qname) == null) {
            attributes.addAttribute(nsu, localName, qname, "ID", value);
            return true;
        }
        return false;
    }

    public void output(String name, String value, Map htAttributes) {
        // Emits one element with text content. Attributes come from the common and per-call maps,
        // an original_name when the name changed, and translation attributes looked up for the
        // name and value. The translation_prefix entry of the map also becomes an ordinary
        // attribute through fixAttributes.
        fixAttributes(htAttributes);
        if (value == null) value = "";
        String fname = name;
        if (fixNames)
            fname = fixElementName(name);

        // original name
        if (!name.equals(fname)) {
            String s = "original_name";
            addAttribute(attributes, s, name);
        }

        // With name "status", value "open" and prefix "st.", the lookups are "status", "st.open",
        // "st.status.image", "st.open.image", "st.open.big_image" and "ToolTip_open". The name
        // lookup and the tooltip lookup never take the prefix.
        String prfx = htAttributes != null ? (String) htAttributes.get("translation_prefix") : null;

        // The instance messages object takes precedence. The static Messages lookups are used only
        // when it is null and staticTranslate is set; otherwise no translation attributes are
        // added.
        if (messages != null) {
            // translation
            String lang_name = messages.get(name, false);
            if (lang_name != null)
                addAttribute(attributes, "lang_name", lang_name);
            // translation
            String lang_value = messages.get((prfx != null ? prfx : "") + value, false);
            if (lang_value != null)
                addAttribute(attributes, "lang_value", lang_value);
            // translation name.image
            String lang_name_image = messages.get((prfx != null ? prfx : "") + name + ".image", false);
            if (lang_name_image != null)
                addAttribute(attributes, "lang_name_image", lang_name_image);
            // translation value.image
            String lang_value_image = messages.get((prfx != null ? prfx : "") + value + ".image", false);
            if (lang_value_image != null)
                addAttribute(attributes, "lang_value_image", lang_value_image);
            // translation value.big_image
            String lang_value_big_image = messages.get((prfx != null ? prfx : "") + value + ".big_image", false);
            if (lang_value_big_image != null)
                addAttribute(attributes, "lang_value_big_image", lang_value_big_image);

            // translation tooltip
            String lang_value_tooltip = messages.get("ToolTip_" + value, false);
            if (lang_value_tooltip != null)
                addAttribute(attributes, "lang_value_tooltip", lang_value_tooltip);

        } else if (staticTranslate) {
            String lang_name = Messages.getOrNull(name);
            if (lang_name != null) addAttribute(attributes, "lang_name", lang_name);

            String lang_value = Messages.getOrNull((prfx != null ? prfx : "") + value);
            if (lang_value != null)
                addAttribute(attributes, "lang_value", lang_value);

            String lang_name_image = Messages.getOrNull((prfx != null ? prfx : "") + name + ".image");
            if (lang_name_image != null)
                addAttribute(attributes, "lang_name_image", lang_name_image);

            String lang_value_image = Messages.getOrNull((prfx != null ? prfx : "") + value + ".image");
            if (lang_value_image != null)
                addAttribute(attributes, "lang_value_image", lang_value_image);
            // translation value.big_image
            String lang_value_big_image = Messages.getOrNull((prfx != null ? prfx : "") + value + ".big_image");
            if (lang_value_big_image != null)
                addAttribute(attributes, "lang_value_big_image", lang_value_big_image);
            // translation tooltip
            String lang_value_tooltip = Messages.getOrNull("ToolTip_" + value);
            if (lang_value_tooltip != null)
                addAttribute(attributes, "lang_value_tooltip", lang_value_tooltip);
        }

        if (xmlDebug) {
            // The debug echo shows the element with its final attribute set, already passed
            // through fixElementName.
            myout.println("<" + fname + outputAttributes(attributes) + ">" + value + "</" + fname + ">");
        }
        try {
            // Start, text and end events are sent as one group, so the element can never have
            // child elements.
            handler.startElement(nsu, fname, fname, attributes);
            handler.characters(value.toCharArray(), 0, value.length());
            handler.endElement(nsu, fname, fname);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Output all attributes as string
     */
    private String outputAttributes(AttributesImpl attributes) {
        // Used only for the debug echo, and it returns an empty string when there are no
        // attributes.
        if (attributes != null && attributes.getLength() != 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < attributes.getLength(); i++) {
                String str = attributes.getQName(i);
                if (fixNames)
                    str = fixElementName(str);

                sb.append(" ");
                sb.append(str);
                sb.append("=\"");
                sb.append(attributes.getValue(i));
                sb.append("\"");
            }
            return sb.toString();
        } else {
            return "";
        }
    }

    public void ln() {
        // Sends a single newline as character data, which the stylesheet sees as whitespace text.
        if (xmlDebug) myout.println("");
        String value = "\n";
        try {
            handler.characters(value.toCharArray(), 0, value.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void comment(String value) {
        if (baseX == null) baseX = new BaseX();
        // Text containing "-->" is replaced by "???". The comment is sent only when the handler
        // also implements LexicalHandler and is silently dropped otherwise.
        if (value.indexOf("-->") >= 0) value = "???";
        try {
            if (handler instanceof LexicalHandler) {
                ((LexicalHandler) handler).comment(value.toCharArray(), 0, value.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        // Must be the last call inside parse. It closes the document and prints the debug buffer
        // when xmlDebug is set.
        if (xmlDebug) myout.println("----- l m x -----");
        if (xmlDebug) myout.close();
        if (xmlDebug) System.out.println(mysw.toString());
        try {
            handler.endDocument();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setErrorHandler(ErrorHandler handler) {
        // getXML reads an XMLGeneratorErrorHandler set here to find a recorded exception. Handlers
        // of other types are ignored there.
        errorHandler = handler;
    }

    public ErrorHandler getErrorHandler() {
        return errorHandler;
    }

    /**
     * Does nothing. Only the InputSource overload emits content.
     */
    public void parse(String systemId)
            throws IOException, SAXException {
    }

    /**
     * No DTD handler, entity resolver or properties are supported. Every getter returns null and
     * every setter ignores its argument.
     */
    public DTDHandler getDTDHandler() {
        return null;
    }

    public EntityResolver getEntityResolver() {
        return null;
    }

    public void setEntityResolver(EntityResolver resolver) {
    }

    public void setDTDHandler(DTDHandler handler) {
    }

    public Object getProperty(String name) {
        return null;
    }

    public void setProperty(String name, Object value) {
    }

    public void setFeature(String name, boolean value) {
    }

    /**
     * Every feature reports false, and setFeature ignores its input.
     */
    public boolean getFeature(String name) {
        return false;
    }

    /**
     * Drops characters not allowed in element names; spaces become underscores.
     */
    public static String fixElementName(String s) {
        // Scans from the end and inserts at the front, so the kept characters stay in their
        // original order. "a b/c" becomes "a_bc", and non-ASCII letters are dropped. A leading
        // digit or dot is kept, and the result may be empty. A null input throws inside the try,
        // and the null is returned after the stack trace is printed.
        try {
            StringBuffer sb = new StringBuffer();
            for (int i = s.length() - 1; i >= 0; i--) {
                if (isCharOk(s.charAt(i)))
                    sb.insert(0, s.charAt(i));
                else if (s.charAt(i) == ' ')
                    sb.insert(0, '_');
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return s;
        }
    }

    private static boolean isCharOk(char c) {
        // Linear search through the allowed set for each character.
        for (int j = 0; j < chars.length(); j++) {
            if (c == chars.charAt(j)) return true;
        }
        return false;
    }

    /**
     * Records SAX parse errors for getXML. error keeps the latest exception, and fatalError
     * records its exception only when no earlier error was seen.
     */
    private class XMLGeneratorErrorHandler
            implements ErrorHandler {
        public Exception e;

        public void warning(SAXParseException exception)
                throws SAXException {
            log(exception.getPublicId() + " " + exception.getMessage());
        }

        public void error(SAXParseException exception)
                throws SAXException {
            log("error: " + exception.getPublicId());
            e = exception;
        }

        public void fatalError(SAXParseException exception)
                throws SAXException {
            log("fatal: " + exception.getPublicId());
            if (e == null)
                e = exception;
        }
    }

    private static void log(String s) {
        // General messages go out at level 0, and log10 sends diagnostic messages at level 10.
        solrivex.util.Log.log("XMLGenerator", 0, s);
    }


    private static void log10(String s) {
        solrivex.util.Log.log("XMLGenerator", 10, s);
    }

    public static String getDateString() {
        // Formats the current local time as yyyy-MM-dd HH:mm:ss. Calendar months start at zero, so
        // the padding test is MONTH < 9: March has MONTH 2 and prints "03". The year is not
        // padded.
        StringBuffer date = new StringBuffer();
        java.util.Calendar cal = java.util.Calendar.getInstance();
        date.append(cal.get(java.util.Calendar.YEAR));
        date.append("-");
        if (cal.get(java.util.Calendar.MONTH) < 9) date.append("0");
        date.append(cal.get(java.util.Calendar.MONTH) + 1);
        date.append("-");
        if (cal.get(java.util.Calendar.DAY_OF_MONTH) < 10) date.append("0");
        date.append(cal.get(java.util.Calendar.DAY_OF_MONTH));
        date.append(" ");
        if (cal.get(java.util.Calendar.HOUR_OF_DAY) < 10) date.append("0");
        date.append(cal.get(java.util.Calendar.HOUR_OF_DAY));
        date.append(":");
        if (cal.get(java.util.Calendar.MINUTE) < 10) date.append("0");
        date.append(cal.get(java.util.Calendar.MINUTE));
        date.append(":");
        if (cal.get(java.util.Calendar.SECOND) < 10) date.append("0");
        date.append(cal.get(java.util.Calendar.SECOND));
        return date.toString();
    }

    /**
     * MyFileCachelistener
     */
    private static class MyFileCacheListener implements FileCache.FileCacheListener {

        @Override
        public void clearCache() {
            // Empties both static caches when invoked, so later transforms compile the stylesheets
            // again and determine mime and encoding anew.
            if (mimeEncCache != null) {
                log10("Clear mime enc cache");
                mimeEncCache.clear();
            }
            if (transformerCache != null) {
                log10("Clear transformer cache");
                transformerCache.clear();
            }
        }
    }

    /**
     * Return XSL file name.
     */
    public String getXSLFileName()
            throws Exception {
        // Delegates to the stylesheet and returns null when there is none.
        if (styleSheet != null) {
            return styleSheet.getXSLFileName();
        } else {
            return null;
        }
    }
}
