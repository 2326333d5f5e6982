/*
 * Gives scripts run in a JavaScript engine a facade for searching, loading, firing events on and
 * showing documents. SolrivexTools evaluates a script with itself bound as solrivex. Each of its
 * public operations checks for cancellation, stores its arguments in a per-instance worker job and
 * runs that job. Each job sends the operation either through the ActionMediator's trigger launcher
 * and layer-4 search module (GUI) or through the headless trigger launcher, session handle and
 * search module set beforehand. Obj wraps one RavaRavaDataData row and derives a DocID.DocRev uid
 * from it, while Console reports messages and progress to the GUI or to standard output.
 */
package com.sytaza.app.dms;

import com.sytaza.app.dms.layers.interfaces.rmi.SearchModule;
import com.sytaza.app.dms.layers.interlayer.AuricException;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.OperationArguments;
import com.sytaza.app.dms.layers.interlayer.SearchArguments;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.control.server.TriggerLauncher;
import com.sytaza.app.dms.layers.layer5.gui.components.ActionMediator;
import com.sytaza.app.dms.layers.layer5.gui.components.WorkspaceMessageFactory;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.RFException;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.algorithms.DotList;
import com.sytaza.util.language.RavaString;
import com.sytaza.util.text.StringTools;
import com.sytaza.util.threads.RMIEnumerationInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineFactory;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import solrivex.util.SolrivexWorker;

/**
 * Helpers exposed to scripts. SolrivexTools is bound into the engine under the name "solrivex".
 */
public class AgentTools {

    static {
        // Runs once, when the JVM initializes this class.
        System.out.println("AgentTools loaded");
    }

    /**
     * Static entry point that creates a tools object for one named script run; a null mediator
     * selects headless mode.
     */
    public static SolrivexTools initSolrivexTools(String name, ActionMediator am) {
        return new SolrivexTools(name, am);
    }

    /**
     * Runs in GUI mode when actionMediator is set. Otherwise it runs headless and depends on the
     * setHeadless* values. Each operation has one job instance per SolrivexTools whose fields carry
     * the arguments, so every call overwrites the previous call's arguments before runTask.
     */
    public static class SolrivexTools {
        /**
         * Script name, used only as a prefix in Console output and error messages.
         */
        private String name;
        private ActionMediator actionMediator;
        /**
         * Filled only by setResultObject and read back by getResultObjects; stays null until a
         * result is set.
         */
        private Obj[] results;
        private boolean isCancelled = false;
        /**
         * Message factory of the GUI glass pane, set by Console.progress in GUI mode and polled by
         * checkCancel; it stays null in headless mode.
         */
        private WorkspaceMessageFactory wmf;
        /**
         * Headless selection returned by getSelected, filled by setHeadlessSelectedRows.
         */
        private RavaRavaDataData[] selectedRows;
        /**
         * triggerLauncher, sh and searchModule are used only when actionMediator is null and must
         * be set through the setHeadless* methods first.
         */
        private TriggerLauncher triggerLauncher;
        private SessionHandle sh;
        private SearchModule searchModule;

        public SolrivexTools(String name, ActionMediator actionMediator) {
            this.name = name;
            this.actionMediator = actionMediator;
        }

        /**
         * A fresh ScriptEngineManager is created on every call, and this object is bound as
         * "solrivex" before the script runs.
         */
        public void eval(String script) throws ScriptException {
            ScriptEngineManager mgr = new ScriptEngineManager();
            ScriptEngine jsEngine = mgr.getEngineByName("JavaScript");
            // A null engine aborts with ScriptException before any script text is built.
            if (jsEngine == null)
                throw new ScriptException("No JavaScript script engine is available");
            // Stays null only when the manager lists no factories at all; the fallback below then
            // runs the script unchanged.
            StringBuilder scriptLocal = null;
            for (Iterator<ScriptEngineFactory> iterator = mgr.getEngineFactories().iterator(); iterator.hasNext();) {
                ScriptEngineFactory sef = iterator.next();
                scriptLocal = new StringBuilder();
                // Only the first engine factory is checked; Nashorn gets the Mozilla compatibility script loaded
                if (!sef.getEngineName().toLowerCase().endsWith("rhino") && sef.getEngineName().toLowerCase().endsWith("nashorn")) {
                    scriptLocal.append("load('nashorn:mozilla_compat.js');");
                }
                scriptLocal.append(script);
                break;
            }
            if (scriptLocal == null)
                scriptLocal = new StringBuilder(script);
            // Binding happens before eval so that top-level script code can already use solrivex.
            jsEngine.put("solrivex", this);
            jsEngine.eval(scriptLocal.toString());
        }

        public void setHeadlessSelectedRows(DocumentData[] dda) {
            // Replaces any earlier selection; each document is converted with getRavaData(false,
            // true), and an empty array gives an empty selection.
            selectedRows = new RavaRavaDataData[dda.length];
            for (int i = 0; i < dda.length; i++) {
                selectedRows[i] = dda[i].getRavaData(false, true);
            }
        }

        public void setHeadlessTriggerLauncher(TriggerLauncher tl) {
            this.triggerLauncher = tl;
        }

        public void setHeadlessSessionHandle(SessionHandle sh) {
            this.sh = sh;
        }

        public void setHeadlessSearchModule(SearchModule sm) {
            this.searchModule = sm;
        }

        private RMIEnumerationInterface doSearch(SearchArguments sa) throws AuricException {
            if (actionMediator != null) {
                LocalLayer5 layer = actionMediator.app.layer;
                // GUI mode searches through the static layer-4 search module with the
                // application's session.
                return LocalLayer5.layer4.getSearchModule().doSearch(actionMediator.app.session, sa);
            } else {
                // Headless mode needs searchModule and sh set beforehand; an unset module fails
                // here with a NullPointerException.
                return searchModule.doSearch(sh, sa);
            }
        }

        public Console getConsole() {
            return new Console(this);
        }

        public ActionMediator getActionMediator() {
            return actionMediator;
        }

        public Obj[] getSelected() throws Exception {
            checkCancel();
            // In headless mode selectedRows must have been set, otherwise rows is null and the
            // length access fails.
            RavaRavaDataData[] rows = actionMediator != null ? actionMediator.myrtt.mediator.getSelectedRows() : selectedRows;
            Obj[] ret = new Obj[rows.length];
            for (int i = 0; i < rows.length; i++) {
                RavaRavaDataData row = rows[i];
                // A row whose DIFF_MODE search value is REMOVED (compared ignoring case) is
                // swapped for its nested DIFF record, so scripts see that record instead.
                RavaData diffMode = row.get("DIFF_MODE");
                if (diffMode != null && diffMode.getSearchValue() != null && diffMode.getSearchValue().equalsIgnoreCase("REMOVED"))
                    row = row.getRRDD("DIFF");
                // Headless mode has no common parent and uses -1, which skips the link stamping
                // below.
                int parentDocKey = actionMediator != null ? actionMediator.myrtt.mediator.getSelectionCommonParent() : -1;
                // For a positive parent key the parent is loaded by a silent search event, and its
                // uid is written onto the row's link as targetuid; for example docID A100 at
                // revision 2 gives A100.2. The lookup is repeated for each selected row.
                if (parentDocKey > 0) {
                    DocumentData dd = new DocumentData(parentDocKey);
                    DocumentData[] dda = new DocumentData[] { dd };
                    OperationArguments opArgs = new OperationArguments();
                    opArgs.event = DMSConstants.getEvent("search");
                    opArgs.silent = true;
                    if (actionMediator != null)
                        dda = actionMediator.getTriggerLauncher().doOperation(dda, opArgs, actionMediator.messages);
                    else
                        dda = triggerLauncher.doOperation(sh, dda, opArgs);
                    dd = dda[0];
                    String uid = dd.docID + "." + dd.docRev;
                    RavaRavaDataData link = row.getLink();
                    // Rows without a link get no targetuid; Obj.getLink later reads this
                    // attribute.
                    if (link != null)
                        link.setAttribute("targetuid", uid);
                }
                ret[i] = new Obj(row);
            }
            return ret;
        }

        public Obj initObject(String[] names, String[] values) throws Exception {
            // Builds a row with no name from parallel name and value arrays.
            return new Obj(new RavaRavaDataData(null, names, values));
        }

        public Obj[] searchMany(String[] names, String[] values, String relationView) throws Exception {
            return searchMany(names, values, relationView, null);
        }

        SolrivexWorkerSearchMany jobSearchMany = new SolrivexWorkerSearchMany();

        class SolrivexWorkerSearchMany extends SolrivexWorker<Obj[]> {
            public String[] names;
            public String[] values;
            public String relationView;
            public String[] headers;

            @Override
            public Obj[] task() throws Exception {
                // Search criteria come from the parallel names and values arrays.
                RavaRavaDataData sac = new RavaRavaDataData("Criteria", names, values);
                RavaRavaDataData sah = new RavaRavaDataData("Headers");
                // DocID, DocRev and ClassName are always requested first so each result's Obj can
                // form its uid; extra headers follow in order, and a null headers array adds none.
                sah.add(new RavaStringData("DocID"));
                sah.add(new RavaStringData("DocRev"));
                sah.add(new RavaStringData("ClassName"));
                for (int i = 0; headers != null && i < headers.length; i++) {
                    sah.add(new RavaStringData(headers[i]));
                }
                SearchArguments sa = new SearchArguments(sac, sah);
                sa.allCols = 1;
                sa.relationView = relationView;
                sa.useLabels = false;
                List<RavaRavaDataData> result = new ArrayList<RavaRavaDataData>();
                try {
                    RMIEnumerationInterface rmie = doSearch(sa);
                    // The whole enumeration is drained into a list before any Obj is built, so the
                    // result array is sized exactly.
                    while (rmie.hasMoreElements()) {
                        RavaRavaDataData data3 = (RavaRavaDataData) rmie.nextElement();
                        result.add(data3);
                    }
                } catch (Exception e) {
                    // The trace is printed here and printed again by searchMany when the exception
                    // reaches it.
                    e.printStackTrace();
                    throw e;
                }
                Obj[] oa = new Obj[result.size()];
                for (int i = 0; i < oa.length; i++) {
                    oa[i] = new Obj(result.get(i));
                }
                return oa;
            }
        }

        public Obj[] searchMany(String[] names, String[] values, String relationView, String[] headers) throws Exception {
            try {
                // Arguments go into the shared job's fields right before runTask, because task
                // reads them from there rather than from parameters.
                jobSearchMany.names = names;
                jobSearchMany.values = values;
                jobSearchMany.relationView = relationView;
                jobSearchMany.headers = headers;
                return jobSearchMany.runTask();
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }

        SolrivexWorkerSearch jobSearch = new SolrivexWorkerSearch();

        class SolrivexWorkerSearch extends SolrivexWorker<DocumentData> {
            public String uid;

            @Override
            public DocumentData task() throws Exception {
                DocumentData dd = new DocumentData();
                // The uid splits at its first dot: A100.3 gives docID A100 and docRev 3, and A.1.2
                // gives A and 1.2. Without a dot neither pattern matches, so both fields receive
                // the whole uid.
                dd.docID = uid.replaceAll("([^\\.]*)\\..*", "$1");
                dd.docRev = uid.replaceAll("[^\\.]*\\.(.*)$", "$1");
                DocumentData[] dda = new DocumentData[] { dd };
                OperationArguments opArgs = new OperationArguments();
                opArgs.event = DMSConstants.getEvent("search");
                opArgs.silent = true;
                // Same routing as in getSelected: the GUI trigger launcher reports through the
                // mediator's messages, and the headless one needs sh.
                if (actionMediator != null)
                    dda = actionMediator.getTriggerLauncher().doOperation(dda, opArgs, actionMediator.messages);
                else
                    dda = triggerLauncher.doOperation(sh, dda, opArgs);
                // Only the first returned document is used.
                dd = dda[0];
                return dd;
            }

        }

        public Obj search(String uid) throws Exception {
            // Cancellation is checked before the job's uid is overwritten, so a cancelled run
            // starts no new load.
            checkCancel();
            try {
                jobSearch.uid = uid;
                return new Obj(jobSearch.runTask().getRavaData());
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }

        public Obj replace(Obj obj) throws Exception {
            // Shorthand for firing the replace event with no extra arguments.
            return event("replace", obj);
        }

        public Obj event(String event, Obj obj) throws Exception {
            return event(event, obj, null);
        }

        SolrivexWorkerEvent jobEvent = new SolrivexWorkerEvent();

        class SolrivexWorkerEvent extends SolrivexWorker<DocumentData> {
            public String event;
            public Obj obj;
            public String[] args;

            @Override
            public DocumentData task() throws Exception {
                // The operation works on a DocumentData built from the script object's row, not on
                // the Obj itself.
                DocumentData dd = new DocumentData(obj.rrdd, true);
                DocumentData[] dda = new DocumentData[] { dd };
                OperationArguments opArgs = new OperationArguments();
                // The event name is resolved through DMSConstants; the operation then fills
                // defaults and possible values, ignores the old-revision lock error and runs
                // silently.
                opArgs.event = DMSConstants.getEvent(event);
                opArgs.fillWithDefaults = true;
                opArgs.fillPossibleValues = true;
                opArgs.ignoreLockOldRevsError = true;
                opArgs.silent = true;
                // Passing update in args (trimmed, any case) additionally sets useOldValues.
                if (hasArg("update", args))
                    opArgs.useOldValues = true;
                if (actionMediator != null)
                    dda = actionMediator.getTriggerLauncher().doOperation(dda, opArgs, actionMediator.messages);
                else
                    dda = triggerLauncher.doOperation(sh, dda, opArgs);
                dd = dda[0];
                return dd;
            }
        }

        public Obj event(String event, Obj obj, String[] args) throws Exception {
            checkCancel();
            try {
                jobEvent.event = event;
                jobEvent.obj = obj;
                jobEvent.args = args;
                // The returned Obj wraps the document the operation returned, not the object that
                // was passed in.
                return new Obj(jobEvent.runTask().getRavaData());
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }

        SolrivexWorkerShow jobShow = new SolrivexWorkerShow();

        class SolrivexWorkerShow extends SolrivexWorker<DocumentData> {
            public String uid;

            @Override
            public DocumentData task() throws Exception {
                // Showing needs the GUI; headless calls return without doing anything.
                if (actionMediator == null)
                    return null;
                DocumentData dd = new DocumentData();
                RavaRavaDataData criteria = new RavaRavaDataData("criteria");
                // The uid is split at its first dot as in SolrivexWorkerSearch, and the pair
                // drives a bookmark search on the GUI search controller.
                criteria.add(new RavaStringData("DocID", uid.replaceAll("([^\\.]*)\\..*", "$1")));
                criteria.add(new RavaStringData("DocRev", uid.replaceAll("[^\\.]*\\.(.*)$", "$1")));
                actionMediator.bm.searchBookmark(criteria.getSearchCriteria(), actionMediator.ctrl.getSearchController(), false, false, null);
                // Nothing is returned; show ignores the job's result.
                return null;
            }
        }

        public void show(String uid) throws Exception {
            checkCancel();
            try {
                jobShow.uid = uid;
                jobShow.runTask();
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }

        SolrivexWorkerRefresh jobRefresh = new SolrivexWorkerRefresh();

        class SolrivexWorkerRefresh extends SolrivexWorker<DocumentData> {
            public String uid;

            @Override
            public DocumentData task() throws Exception {
                DocumentData dd = new DocumentData();
                // Reloads the document by uid so that its docKey is known for the GUI update
                // below.
                dd.docID = uid.replaceAll("([^\\.]*)\\..*", "$1");
                dd.docRev = uid.replaceAll("[^\\.]*\\.(.*)$", "$1");
                DocumentData[] dda = new DocumentData[] { dd };
                OperationArguments opArgs = new OperationArguments();
                opArgs.event = DMSConstants.getEvent("search");
                opArgs.silent = true;
                if (actionMediator != null)
                    dda = actionMediator.getTriggerLauncher().doOperation(dda, opArgs, actionMediator.messages);
                else
                    dda = triggerLauncher.doOperation(sh, dda, opArgs);
                dd = dda[0];
                // Headless mode has no GUI to update
                if (actionMediator != null)
                    actionMediator.ctrl.updateDocKey(dd.docKey);
                return null;
            }

        }

        public void refresh(String uid) throws Exception {
            checkCancel();
            try {
                jobRefresh.uid = uid;
                jobRefresh.runTask();
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }

        public void checkCancel() throws Exception {
            // Cancellation comes from the isCancelled flag or from the glass pane's message
            // factory, which exists only after progress ran in GUI mode; either case hands over to
            // RFException.cancel.
            if (isCancelled || (wmf != null && wmf.isCanceled())) {
                RFException.cancel();
            }
        }

        public void usage() {
            // Writes a help text to standard output only.
            System.out.println("");
            System.out.println("-------------------------");
            System.out.println("-- Script SolrivexTools usage: --");
            System.out.println("-------------------------");
            System.out.println("");
            System.out.println("possible functions are:");
            System.out.println("");
            System.out.println("    getConsole (alert,log) --> console");
            System.out.println("            var console=solrivex.getConsole();");
            System.out.println("            console.log('Hello world');");
            System.out.println("            console.alert('Ping!');");
            System.out.println("");
            System.out.println("    searchMany(criteria) --> object[]");
            System.out.println("            var result=solrivex.search([['DocID'],['A']])");
            System.out.println("            console.log(''+result)");
            System.out.println("");
            System.out.println("    search(uid) --> object");
            System.out.println("            var result=solrivex.search([['DocID'],['A']])");
            System.out.println("            console.log(''+result)");
            System.out.println("");
            System.out.println("    replace(object) --> object");
            System.out.println("            var result=solrivex.replace([['DocID'],['A']])");
            System.out.println("            console.log(''+result)");
            System.out.println("");
            System.out.println("    getSelectedUID --> uid");
            System.out.println("    getSelectedUIDs --> uid[]");
            System.out.println("");
            System.out.println("Object has some functions:");
            System.out.println("");
            System.out.println("    set(name,value)");
            System.out.println("    get(name)");
            System.out.println("    deepDopy()");
            System.out.println("");
            System.out.println("Console has some functions:");
            System.out.println("");
            System.out.println("    log(text)");
            System.out.println("    alert(text)");
            System.out.println("");
            System.out.println("-------------------------");
            System.out.println("");
        }

        public DocumentData[] getResultObjects() {
            // Null means no result has been set.
            if (results == null)
                return null;
            DocumentData[] ret = new DocumentData[results.length];
            for (int i = 0; i < ret.length; i++) {
                // Each result's row is turned back into a DocumentData for the caller.
                ret[i] = new DocumentData(results[i].rrdd);
            }
            return ret;
        }

        public void setResultObject(Obj result) {
            // Replaces any previous results with a one-element array.
            this.results = new Obj[] { result };
        }
    }

    /**
     * Script-facing console that writes to the GUI when the tools object has a mediator and to
     * standard output otherwise.
     */
    public static class Console {
        private SolrivexTools solrivex;

        public Console(SolrivexTools solrivex) {
            this.solrivex = solrivex;
        }

        public void log(String s) {
            System.out.println("[SolrivexTools " + solrivex.name + "] " + s);
        }

        public void error(String s) throws Exception {
            // Logs and then throws, so the calling script stops unless it catches the exception.
            System.out.println("[SolrivexTools " + solrivex.name + "] Error: " + s);
            throw new Exception("" + solrivex.name + " Error: " + s);
        }

        public void alert(String s) {
            if (solrivex.getActionMediator() != null) {
                solrivex.getActionMediator().messages.showInfoMessage(s);
            } else {
                System.out.println("[SolrivexTools headless " + solrivex.name + "] " + s);
            }
        }

        public void progress(Number p, String note) {
            // Computed before wmf is assigned, so the processing indicator is shown only on the
            // first GUI call.
            boolean isFirst = (solrivex.wmf == null);
            if (solrivex.getActionMediator() != null) {
                // The glass pane is activated on every call, and its message factory is kept for
                // checkCancel.
                solrivex.wmf = solrivex.getActionMediator().activateGlassPane();
                if (isFirst)
                    solrivex.wmf.showProcessing(new RavaString(""));
                // p is a fraction scaled to 0..100 with rounding: 0.256 becomes 26 of 100.
                solrivex.getActionMediator().messages.showSubProcess(note, Math.round(p.floatValue() * 100), 100, 1);
            } else {
                System.out.println("[SolrivexTools headless " + solrivex.name + "] progress " + p + ": " + note);
            }
        }
    }

    /**
     * Script wrapper around one data row; uid is fixed when the wrapper is made and does not
     * follow later set calls.
     */
    public static class Obj {
        private RavaRavaDataData rrdd;
        public String uid;
        public String targetUID;

        public Obj(RavaRavaDataData rrdd) {
            // Concatenates the string forms of the DocID and DocRev entries; a missing entry
            // contributes the text null.
            this.uid = rrdd.fuzzyGet("DocID") + "." + rrdd.fuzzyGet("DocRev");
            this.rrdd = rrdd;
        }

        public String toString() {
            return rrdd.getPretty();
        }

        public void set(String name, String value) {
            // Any existing entry is removed before setting, so the row keeps a single entry for
            // the name.
            name = DMSConstants.getRealName(name);
            RavaData rd = rrdd.fuzzyGet(name);
            if (rd != null)
                rrdd.remove(rd);
            rrdd.set(name, value);
        }

        public String get(String name) {
            // Looks up the resolved name first and falls back to the name exactly as given.
            String realName = DMSConstants.getRealName(name);
            RavaData rd = rrdd.fuzzyGet(realName);
            if (rd == null)
                rd = rrdd.fuzzyGet(name);
            String ret = (rd != null) ? rd.getSearchValue() : null;
            // The Typetree check compares the caller's name, not the resolved one; the value is
            // then passed through DotList.listToArray and StringTools.toStringA.
            if ("Typetree".equals(name)) {
                ret = StringTools.toStringA(DotList.listToArray(ret));
            }
            return ret;
        }

        public Obj deepCopy() throws Exception {
            // Wraps rrdd.totalCopy() in a new Obj whose uid is computed from that copy.
            return new Obj(rrdd.totalCopy());
        }

        public void addChild(Obj child, Obj link) throws Exception {
            // The row added for the child and its link come from totalCopy, not from the script's
            // own Obj rows.
            RavaRavaDataData rrddRow = child.rrdd.totalCopy();
            if (link != null) {
                rrddRow.setLink(link.rrdd.totalCopy());
            }
            // The Added Childs sub-record is created on first use and reused for later children.
            RavaRavaDataData updatedChilds = rrdd.getRRDD("Added Childs");
            if (updatedChilds == null) {
                updatedChilds = new RavaRavaDataData("Added Childs");
                rrdd.add(updatedChilds);
            }
            updatedChilds.add(rrddRow);
        }

        public Obj getLink() {
            RavaRavaDataData link = rrdd.getLink();
            if (link == null)
                return null;
            Obj ret = new Obj(link);
            // targetUID carries the targetuid attribute that getSelected writes onto links.
            ret.targetUID = link.getAttribute("targetuid");
            return ret;
        }

        public Obj getLinkTargetUID() {
            RavaRavaDataData link = rrdd.getLink();
            // Wraps the link like getLink but leaves targetUID unset.
            return (link == null) ? null : new Obj(link);
        }
    }

    private static boolean hasArg(String arg, String[] args) {
        // Null args or null entries never match; entries are trimmed and compared ignoring case.
        for (int i = 0; args != null && i < args.length; i++) {
            if (args[i] != null && args[i].trim().equalsIgnoreCase(arg))
                return true;
        }
        return false;
    }
}
