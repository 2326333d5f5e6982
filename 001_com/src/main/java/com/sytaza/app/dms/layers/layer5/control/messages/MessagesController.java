/*
 * Sends user-facing messages, questions and file dialogs to a MessagesFactory and polls the server
 * for messages and callbacks. Every show or ask call goes through getMF(), so a temporary factory
 * set with setTmpMF replaces the default one until it is cleared, and most calls also append a
 * tagged line to the shared static statuses list when that list exists. The first controller built
 * for an application with a non-null factory starts one reader thread. That thread repeatedly
 * calls LogModule.getNext and handles plain messages by their first letter. Select, ribbon and ask
 * callbacks go on a queue for a single worker thread, which answers each one by sending a
 * ClientResult back through getNext.
 */
package com.sytaza.app.dms.layers.layer5.control.messages;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interfaces.rmi.LogModule;
import com.sytaza.app.dms.layers.interlayer.AuricException;
import com.sytaza.app.dms.layers.interlayer.ClientCallback;
import com.sytaza.app.dms.layers.interlayer.ClientResult;
import com.sytaza.app.dms.layers.interlayer.DMSException;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.clui.CommandLineMessagesFactory;
import com.sytaza.app.dms.layers.layer5.control.DMSCommand;
import com.sytaza.app.dms.layers.layer5.gui.components.FileDialog;
import com.sytaza.app.dms.layers.layer5.gui.error.ErrorReminder;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.sessions.SessionParameters;
import com.sytaza.util.RFException;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.filesystem.RavaFile;
import com.sytaza.util.filesystem.RavaFileBase;
import com.sytaza.util.language.RavaString;
import com.sytaza.util.threads.RavaThread;
import com.sytaza.util.threads.Semaphore;
import com.sytaza.util.threads.Sleeper;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import solrivex.util.Log;
import solrivex.util.SolrivexException;

public class MessagesController {

    protected Application application;
    /**
     * Default factory given to the constructor; it is used whenever tmpMF is null.
     */
    public MessagesFactory mf;
    /**
     * When non-null, this factory takes precedence over mf for every call routed through getMF().
     */
    public MessagesFactory tmpMF;
    /**
     * Taken from layer4 in the constructor and fetched again by the reader thread after each
     * failed polling round.
     */
    protected LogModule lm; //remote access to messages
    private boolean debug = DMSConstants.debug;
    /**
     * Notified by setCommand in the order the listeners were added.
     */
    private Vector commandListeners;
    /**
     * Only created for a non-null factory that is not a CommandLineMessagesFactory. It stays null
     * if ErrorReminder construction throws.
     */
    public ErrorReminder reminder;
    /**
     * Maps each application to the first controller registered for it, so that only one reader
     * thread is started per application.
     */
    private static Hashtable apps = new Hashtable();
    /**
     * Static, so all controllers share it. It is null unless other code assigns a Vector, and
     * until then status() records nothing.
     */
    public static Vector statuses; //collects status lines when set

    public MessagesController(Application application,MessagesFactory messagesFactory) {
        this.application = application;
        mf = messagesFactory;
        try {
            // A null or command-line factory gets no ErrorReminder, so the branch is left empty on
            // purpose.
            if (mf==null || CommandLineMessagesFactory.class.isAssignableFrom(mf.getClass())) {

            }
            else {
                reminder = new ErrorReminder();
            }
        } catch (Throwable e) { /*skip if the ErrorReminder cannot be created*/ }
        // Created before the reader thread starts below, because that thread can call setCommand
        // as soon as it runs.
        commandListeners = new Vector();

        try {
            if (application!=null) {
                LocalLayer5 ll = application.layer;
                // Fetched before the reader starts, because the reader's polling loop only runs
                // while lm is non-null.
                lm = ll.layer4.getLogModule();
                // Later controllers for the same application, and controllers without a factory,
                // fetch lm but do not start a reader.
                if (apps.get(application) == null && messagesFactory!=null) {
                    apps.put(application, this);
                    // The MessagerReader constructor calls start() itself, so creating the object
                    // starts polling and no reference needs to be kept.
                    MessagerReader mr = new MessagerReader();
                }
            }
        } catch (Exception e) {
            // Any failure while reaching the layers is reported through showErrorMessage. If the
            // factory is null, that call falls back to printing on System.err.
            String error = e.getMessage();
            showErrorMessage(error);
        }
    }

    public MessagesFactory getMF() {
        // Passing null to setTmpMF makes this return the default factory again.
        if (tmpMF!=null) return tmpMF;
        return mf;
    }

    public void setTmpMF(MessagesFactory mf) {
        tmpMF = mf;
    }

    public ErrorReminder getErrorReminder() {
        return reminder;
    }

    /**
     * The stack trace is always printed. Suppressed SolrivexExceptions stop there, AuricExceptions
     * are shown as they are, and anything else is wrapped as code 25000 with its message as the
     * only argument and the original as the cause.
     */
    public void showException(Exception e) {
        e.printStackTrace();

        // Suppressed SolrivexExceptions are printed to the console but never shown to the user.
        if (SolrivexException.class.isAssignableFrom(e.getClass())) {
            if (((SolrivexException)e).isSupressed()) return;
        }

        if (AuricException.class.isAssignableFrom(e.getClass())) {
            show((AuricException)e);
            return;
        }
        else {
            show(new AuricException(25000,new String[] {e.getMessage()},e));
            return;
        }
    }

    /**
     * Resolves to the RFException overload of showErrorMessage, so the exception's visibility flag
     * decides whether it is displayed.
     */
    public void show(AuricException e) {
        showErrorMessage(e);
    }

    /**
     * A success message is shown before the failure check. If both are set, the user sees the info
     * message and the caller then gets an AuricException 45001 carrying the failure text. Null
     * data does nothing.
     */
    public void showDocumentMessages(DocumentData data) throws AuricException {
        if (data!=null) {
            if (data.operationSuccessMessage!=null) showInfoMessage(data.operationSuccessMessage);
            if (data.operationFailureMessage!=null) throw new AuricException(45001,new String[] {data.operationFailureMessage});
        }
    }

    public void show(DMSException e) {
        int ttype = e.getType();
        String error = e.getMessage();
        // Bit 2 wins over bit 1, then bit 4, then bit 8 (status). For example, type 3 gives an error only, and a type
        // with none of these bits is dropped.
        if (error == null) return;
        if ( (ttype & 2) != 0) {
            showErrorMessage(error);
        }
        else if ( (ttype & 1) != 0) {
            showInfoMessage(error);
        }
        else if ( (ttype & 4) != 0) {
            showLogMessage(error);
        }
        else if ( (ttype & 8) != 0) {
            showStatusMessage(error);
        }

    }

    /**
     * Records "ERROR: " plus the message, logs it, then displays it. Any exception from the
     * factory, including a null factory, is printed to System.err, so callers never see it. If
     * logging fails, the display step is skipped.
     */
    public void showErrorMessage(String message) {
        try {
            status("ERROR: " + message);
            getMF().showLogMessage(message);
            getMF().showErrorMessage(message);
        }
        catch (Exception e) {
            System.err.println(e);
            System.err.println(message);
        }
    }

    /**
     * The status line holds the raw message key without its arguments.
     */
    public void showErrorMessage(String message,Object[] arguments) {
        try {
            status("ERROR: " + message);
            getMF().showLogMessage(message,arguments);
            getMF().showErrorMessage(message,arguments);
        }
        catch (Exception e) {
            System.err.println(e);
            System.err.println(message);
        }
    }

    /**
     * The status line is recorded even for invisible exceptions, which are then neither logged nor
     * displayed. Unlike the string overloads, this path does not call showLogMessage.
     */
    public void showErrorMessage(RFException e) {
        status("ERROR: " + e);
        if (!e.isVisible()) return;
        try {
            getMF().showErrorMessage(e);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            System.err.println(ex);
            System.err.println(e.getMessage());
        }
    }

    /**
     * A URL is recorded and shown but not logged.
     */
    public void showUrl(String message) {
        try {
            status("URL: " + message);
            getMF().showUrl(message);
        }
        catch (Exception e) {
            System.err.println(e);
            System.err.println(message);
        }
    }

    /**
     * Same record, log and display order as showErrorMessage, tagged "INFO: ".
     */
    public void showInfoMessage(String message) {
        try {
            status("INFO: " + message);
            getMF().showLogMessage(message);
            getMF().showInfoMessage(message);
        }
        catch (Exception e) {
            System.err.println(e);
            System.err.println(message);
        }
    }

    /**
     * Tagged "BANNER: ". The message is logged before the banner is shown.
     */
    public void showBanner(String message) {
        try {
            status("BANNER: " + message);
            getMF().showLogMessage(message);
            getMF().showBanner(message);
        }
        catch (Exception e) {
            System.err.println(e);
            System.err.println(message);
        }
    }

    public void showInfoMessage(String message, Object[] arguments) {
        try {
            status("INFO: " + message);
            getMF().showLogMessage(message,arguments);
            getMF().showInfoMessage(message,arguments);
        }
        catch (Exception e) {
            System.err.println(e);
            System.err.println(message);
        }
    }

    /**
     * Logs only, with no display call.
     */
    public void showLogMessage(String message) {
        try {
            status("LOG: " + message);
            getMF().showLogMessage(message);
        }
        catch (Exception e) {
            System.err.println(e);
            System.err.println(message);
        }
    }

    /**
     * Status messages are neither recorded in statuses nor logged.
     */
    public void showStatusMessage(String message) {
        try {
            getMF().showStatusMessage(message);
        }
        catch (Exception e) {
            System.err.println(e);
            System.err.println(message);
        }
    }

    /**
     * The returned key identifies the indicator for isProcessing, the keyed showProcessing and
     * stopProcessing. A failure returns -1.
     */
    public int showProcessing(RavaString message) {
        try {
            return getMF().showProcessing(message);
        } catch (Exception e) {
            System.err.println(e);
            System.err.println(message);
            return -1;
        }
    }

    /**
     * A failing factory reports false, as if nothing were running.
     */
    public boolean isProcessing(int key) {
        try {
            return getMF().isProcessing(key);
        } catch (Exception e) {
            System.err.println(e);
            return false;
        }
    }

    /**
     * Updates the text of the indicator with this key. Errors are only printed.
     */
    public void showProcessing(int key, RavaString message) {
        try {
            getMF().showProcessing(key, message);
        } catch (Exception e) {
            System.err.println(e);
        }
    }

    /**
     * Errors are only printed, so a failed stop does not reach the caller.
     */
    public void stopProcessing(int key) {
        try {
            getMF().stopProcessing(key);
        } catch (Exception e) {
            System.err.println(e);
        }
    }

    /**
     * Not wrapped, so a null factory or a factory exception propagates to the caller.
     */
    public boolean isCanceled() {
        return getMF().isCanceled();
    }

    /**
     * Defaults the preselected answer to yes.
     */
    public boolean askQuestion(String question) {
        return askQuestion(question,true);
    }

    /**
     * On any failure this returns false, which the caller cannot tell apart from a "no" answer.
     */
    public boolean askQuestion(String question, boolean defSel) {
        try {
            return getMF().showQuestion(question, defSel);
        } catch (Exception e) {
            System.err.println(e);
            System.err.println(question);
            return false;
        }
    }

    /**
     * Unlike the two-argument form, exceptions from the factory propagate to the caller.
     */
    public boolean askQuestion(String question,String ansA, String ansB) throws Exception {
        return askQuestion(question,ansA,ansB,true);
    }
    /**
     * The CALL_ASK handler sends this same object back to the server as the result after the call
     * returns.
     */
    public void showQuestion(RavaRavaDataData optionsOnly) throws Exception {
        getMF().showQuestion(optionsOnly);
    }

    public boolean askQuestion(String question,String ansA, String ansB, boolean defSel) throws Exception {
        return getMF().showQuestion(question,ansA,ansB,defSel);
    }

    /**
     * Returns false on any factory failure.
     */
    public boolean askQuestion(String messageKey, Object[] arguments, String ansA, String ansB,boolean defSel) {
        try {
            return getMF().showQuestion(messageKey, arguments, ansA, ansB, defSel);
        } catch (Exception e) {
            System.err.println(e);
            System.err.println(messageKey);
            return false;
        }
    }

    /**
     * Returns -1 on failure. In CALL_ASK that index makes the options lookup throw, and the
     * exception becomes the reply.
     */
    public int askQuestion(String messageKey, String[] answers, int defaultAnswerIndex) {
        try {
            return getMF().showQuestion(messageKey, answers, defaultAnswerIndex);
        } catch (Exception e) {
            System.err.println(e);
            System.err.println(messageKey);
            return -1;
        }
    }

    /**
     * Delegates with no file filter.
     */
    public String askFile(String messageKey, boolean save) {
        return askFile(messageKey, save,(String)null);
    }
    /**
     * Starts the dialog at the path last saved under property "FileDialog_"+messageKey. If that
     * file is gone, the dialog starts at its parent, and if the parent is also gone, at the
     * empty-path file. For example, a stored "/a/b.txt" that was deleted starts the dialog in
     * "/a". The chosen path is stored back for next time.
     */
    public String askFile(String messageKey, boolean save,String filter) {
        try {
            String[] filters = null;
            if (filter!=null) filters = new String[] {filter};
            FileDialog fd = new FileDialog(filters,null,null,null);
            RavaFile f=null;
            String sF=application.uif.getProperty("FileDialog_"+messageKey);
            if (sF!=null) {
               try {
                   f=RavaFileBase.getDirectFile(sF);
                   if (!f.exists()) {
                       f=f.getParentFile();
                   }
                   if (!f.exists()) {
                       f=RavaFileBase.getDirectFile("");
                   }
               } catch(Exception eio) {
                   System.out.println(""+eio);
               }
            }
            if (f==null) f=RavaFileBase.getDirectFile("");

            String ret;
            if (save) {
                // The save dialog takes an array, so the start file is wrapped as a single
                // element.
                ret=(fd.getFileToSave(new RavaFile[] {f})).getAbsolutePath();
            } else {
                ret=(fd.getFileToOpen(f)).getAbsolutePath();
            }

            // A failure while storing the chosen path is printed and does not change the returned
            // path.
            try {
                RavaFile fret=RavaFileBase.getDirectFile(ret);
                application.uif.setProperty("FileDialog_"+messageKey,fret.getAbsolutePath());
                System.out.println("save FileDialog_"+messageKey+"="+fret.getAbsolutePath());
            } catch(Exception eio) {
                System.out.println(""+eio);
            }
            return ret;
        } catch (Exception e) {
            // Reached when the dialog returns no file, because getAbsolutePath then throws, and on
            // any other error. Callers get null in both cases.
            return null;
        }
    }


    /**
     * Asks the user for files (or folders in folder mode) to open.
     */
    public String[] askFiles(String messageKey, boolean folderMode) {
        // Always starts at the empty-path directory and returns absolute paths in the order the
        // dialog gives them, or null on any failure.
        Log.log("MessagesController", 10, "askFiles....");
        try {
            FileDialog fd = new FileDialog(null,null,null,null);
            RavaFile[] f = fd.getFilesToOpen(RavaFileBase.getDirectFile(""),folderMode);
            Log.log("MessagesController", 10, "Number of files: "+f.length);
            String[] s = new String[f.length];
            for (int i = 0; i < f.length; i++) {
                log("file path: "+f[i].getAbsolutePath());
                s[i] = f[i].getAbsolutePath();
            }
            return s;
        } catch (Exception e) {
            Log.log("MessagesController", 10, "Exception: "+e.getStackTrace());
            return null;
        }
    }

    /**
     * Suggests the given file's name, or an empty name for null. A null choice calls
     * AuricException.cancel(). getCanonicalPath can throw to the caller.
     */
    public String askSaveDir(String messageKey, RavaFileBase file) throws Exception {
        com.sytaza.app.dms.layers.layer5.gui.components.FileDialog fd = new com.sytaza.app.dms.layers.layer5.gui.components.FileDialog(null, null, null, null);

        RavaFile f = fd.getSaveDir(file == null ? "" : file.getName());
        if (f==null) {
            AuricException.cancel();
        }
        return f.getCanonicalPath();
    }

    /**
     * Null entries become a single-space path. Save mode passes every path to the dialog, while
     * open mode uses only paths[0]. An empty array therefore throws in open mode and the method
     * returns null.
     */
    public String askFile(String messageKey, boolean save, String[] paths) {
        try {
            FileDialog fd = new FileDialog(null,null,null,null);
            log("dialog constructed");
            RavaFile[] files = new RavaFile[paths.length];
            log("prepare file array");
            for (int i=0;i<paths.length;i++) {
                log("file" +i+": "+paths[i]);
                if (paths[i]==null) {
                    files[i] = RavaFileBase.getDirectFile(" ");
                }
                else {
                    files[i] = RavaFileBase.getDirectFile(paths[i]);
                }
            }
            log("ask file");
            if (save) {
                return (fd.getFileToSave(files)).getAbsolutePath();
            }
            else {
                String filename=paths[0];
                return (fd.getFileToOpen(RavaFileBase.getDirectFile(filename))).getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Polls the server for the controller's application. It is started from its own constructor.
     */
    private class MessagerReader extends Thread {

        public MessagerReader() {
            start();
        }

        private String getTime() {
            return "" + new Date(System.currentTimeMillis());
        }

        /**
         * The outer loop lasts while the application is alive. The inner loop polls as long as lm
         * is set, and the second argument carries a result back to the server (reset to null after
         * each call).
         */
        public void run() {
            int failCount = 0;

            ClientResult cr = null;
            while (application.isAlive()) {
                try {
                    while (lm != null) {
                        log("call server at "+getTime());
                        ClientCallback cc = lm.getNext(application.session,
                                                       cr,
                                                       SessionParameters.
                                                       CLIENT_JAVA);
                        cr = null;
                        // Reset after every successful call, so only more than 10 failures in a
                        // row end the process.
                        failCount = 0;
                        log("call return at "+getTime());
                        // A null callback means nothing to do, so polling resumes at once.
                        if (cc == null) continue;

                        // These four callback kinds are queued for the worker thread, so this loop
                        // keeps polling while the UI handles them.
                        if (cc.getCallCode()== ClientCallback.CALL_SELECT_ROW) {
                            executeCallback(cc);
                            continue;
                        }
                        else if (cc.getCallCode()== ClientCallback.CALL_RIBBON_BUTTON) {
                            executeCallback(cc);
                            continue;
                        }
                        else if (cc.getCallCode()== ClientCallback.CALL_RIBBON_LIST) {
                            executeCallback(cc);
                            continue;
                        }
                        else if (cc.getCallCode()== ClientCallback.CALL_ASK) {
                            executeCallback(cc);
                            continue;
                        }

                        // The first character selects the kind and the second is skipped. For
                        // example, "E:Disk full" shows the error "Disk full". A one-character
                        // message is ignored, and a two-character one shows an empty text.
                        String data = cc.getMessage();
                        log("Command '" + data+"'");
                        System.out.println("Command '" + data+"'");
                        if (data != null && data.length()>1) {
                            if (data.startsWith("E")) {
                                showErrorMessage(data.substring(2));
                            } else if (data.startsWith("I")) {
                                showInfoMessage(data.substring(2));
                            } else if (data.startsWith("W")) {
                                showLogMessage(data.substring(2));
                            } else if (data.startsWith("C")) {
                                // The command is parsed and passed to the listeners on this reader
                                // thread.
                                String s = data.substring(2);
                                DMSCommand command = DMSCommand.getInstance(s);
                                setCommand(command);
                            }
                            else if (data.startsWith("B")) {
                                showBanner(data.substring(2));
                            }
                            else {
                                // Unknown prefixes are treated as log messages.
                                showLogMessage(data.substring(2));
                            }
                        }
                    }
                } catch (RemoteException e) {
                    // When the application is no longer alive, the thread ends. After more than 10
                    // consecutive failures it waits 5 seconds and exits the JVM with status 0.
                    failCount++;
                    if (debug) {
                        System.out.println("[MessagesController]");
                        e.printStackTrace();
                    }
                    if (!application.isAlive()) break;
                    if (failCount > 10) {
                        System.out.println(
                                "[MessagesController] too many connection errors");
                        Sleeper.sleepNoException(5000);

                        System.exit(0);
                    }

                } catch (Throwable e) {
                    // Any other Throwable follows the same failure counting and exit rule as a
                    // RemoteException.
                    failCount++;
                    if (debug) {
                        System.out.println("[MessagesController]");
                        e.printStackTrace();
                    }
                    if (!application.isAlive()) break;
                    if (failCount > 10) {
                        System.out.println(
                                "[MessagesController] too many connection errors");
                        Sleeper.sleepNoException(5000);

                        System.exit(0);
                    }

                }
                // After a failure, or while lm is null, the thread waits a second, refreshes the
                // session and fetches the LogModule again, so the next round uses a fresh
                // reference. Errors here are printed only in debug mode.
                try {
                    Sleeper.sleep(1000);
                    Thread.dumpStack();
                    application.updateSession();
                    LocalLayer5 ll = application.layer;
                    lm = ll.layer4.getLogModule();

                } catch (Exception e) {
                    if (debug) {
                        e.printStackTrace();
                    }
                }
            }


        }
    }

    // ----------------- client callbacks --------------------


    private Vector callbacks = new Vector();
    /**
     * Paired with V() in executeCallback and P() in the worker, so the worker waits until a
     * callback has been queued.
     */
    private Semaphore callbackListenerSemaphore = new Semaphore(
            "ClientBase callback listeners", 256, 0);

    /**
     * The callback is added under the queue lock before V() releases the worker, so the worker
     * never wakes to an item that has not been queued yet. Only the reader thread calls this, so
     * the lazy thread creation runs on one thread.
     */
    private void executeCallback(ClientCallback cc) {
        synchronized (callbacks) {
            callbacks.add(cc);
        }

        callbackListenerSemaphore.V();
        if (debug) {
            System.out.println("Creating callback daemon");
        }
        // The first call starts the single MyCallbackThread, which takes from the queue.
        if (callbackThread == null) {
            callbackThread = new MyCallbackThread();
            if (debug) {
                System.out.println("Starting callback daemon");
            }
            callbackThread.start();
        }

    }

    /**
     * Stays null until the first queued callback.
     */
    private MyCallbackThread callbackThread;

    /**
     * The only consumer of the callbacks queue. It handles callbacks one at a time in arrival
     * order.
     */
    private class MyCallbackThread
            extends RavaThread {
        boolean me_stopped = false;

        public MyCallbackThread() {
            super("Client Base callback handler");
        }

        /**
         * Each round takes the oldest callback, builds a result carrying its handle, runs the
         * matching UI action and sends the result back. Exceptions are printed and the loop
         * continues.
         */
        public void run() {
            while (!me_stopped) {
                loopStart();
                try {
                    callbackListenerSemaphore.P();

                    ClientCallback cc = null;
                    synchronized (callbacks) {
                        cc = (ClientCallback) callbacks.remove(0);
                    }

                    if (cc == null) {
                        continue;
                    }

                    // For a callback code not matched below, this result is sent with no return
                    // value set.
                    ClientResult cr = new ClientResult(cc.getCallbackHandle());
                    String message=cc.getMessage();
                    if (cc.getCallCode() == ClientCallback.CALL_SELECT_ROW) {
                        String data = cc.getMessage();
                        cr = new ClientResult(cc.getCallbackHandle());
                        try {
                            // The message is a row index. A non-numeric value or a failing select
                            // is returned to the server as the exception.
                            application.mainFrame.getActiveWorkSpace().select(Integer.parseInt(data));
                            cr.setReturnValue("done");
                        }
                        catch (Exception e) {
                            cr.setReturnValue(e);
                        }

                    } else if (cc.getCallCode() == ClientCallback.CALL_RIBBON_BUTTON) {
                        String data = cc.getMessage();
                        cr = new ClientResult(cc.getCallbackHandle());
                        try {
                            // The message names what to launch. Success replies "done".
                            application.mainFrame.getActiveWorkSpace().launch(data);
                            cr.setReturnValue("done");
                         }
                        catch (Exception e) {
                            cr.setReturnValue(e);
                        }

                    } else if (cc.getCallCode() == ClientCallback.CALL_RIBBON_LIST) {
                        cc.getMessage();
                        cr = new ClientResult(cc.getCallbackHandle());
                        try {
                            // The active workspace's ribbon list is the reply.
                            RavaRavaDataData rrdd = application.mainFrame.getActiveWorkSpace().ribbonList();
                            cr.setReturnValue(rrdd);
                         }
                        catch (Exception e) {
                            cr.setReturnValue(e);
                        }

                    } else if (cc.getCallCode() == ClientCallback.CALL_ASK) {
                        // The data is either a RavaRavaDataData question, which is returned after
                        // showQuestion, or a String[] of options whose chosen entry is returned.
                        // For example, options {"Yes","No"} with the second picked reply "No".
                        if (RavaRavaDataData.class.isAssignableFrom(cc.getData().getClass())) {
                            RavaRavaDataData ret=(RavaRavaDataData)cc.getData();
                            Thread.dumpStack();
                            System.out.println("showQuestion "+ret);
                            System.out.println("tmpMF "+tmpMF);
                            try {
                                showQuestion(ret);
                                cr.setReturnValue(ret);
                            }
                            catch (Exception e) {
                                cr.setReturnValue(e);
                            }
                        }
                        else {
                            String[] options=(String[]) cc.getData();
                            try {
                                cr.setReturnValue(options[askQuestion(message,options,0)]);
                            }
                            catch (Exception e) {
                                cr.setReturnValue(e);
                            }
                        }
                    }

                    // The reply goes to the server through the same getNext call the reader uses,
                    // carrying the callback's handle.
                    lm.getNext(application.session, cr,
                               SessionParameters.CLIENT_JAVA);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * For listening on DMS commands come from server.
    *
     */
     public void addCommandListener(CommandListener comm) {
       // Duplicates are not checked, so a listener added twice is notified twice.
       commandListeners.addElement(comm);
    }

     public void removeCommandListener(CommandListener comm) {
        // Removes only the first matching entry.
        commandListeners.removeElement(comm);
     }

     public void setCommand(DMSCommand comm) {
       // Listeners are notified on the caller's thread in order. An exception in one listener is
       // printed and the remaining listeners are still called.
       for (int i=0; i < commandListeners.size(); i++) try {
           Object o = commandListeners.elementAt(i);
           if (o==null) continue;
           CommandListener cl = (CommandListener)o;
           cl.commandSet(comm);
       } catch (Exception e) {
           e.printStackTrace();
       }
    }

    private void flog(String message) {
        // Prints regardless of the debug flag, unlike log.
        System.out.println("[MessagesController] "+message);
    }

    private void log(String message) {
        // Prints only when DMSConstants.debug was set when this controller was built.
        if (debug) System.out.println("[MessagesController] "+message);
    }


     public static void status(String message) {
        // Status lines are only kept while statuses is non-null.
        if (statuses==null) return;
        statuses.add(message);

     }

    public String askInput(String question) {
        // Not wrapped, so factory errors reach the caller.
        return getMF().askInput(question);
    }

    public void showSubProcess(String id, int size,int processed,int flags) {
        // Passed straight to the factory without error handling.
        getMF().showSubProcess(id,size,processed,flags);
    }
    public boolean showQuestion(String question, String qyes, String qno, boolean defSel) throws Exception {
        // Same call as the four-argument askQuestion. Exceptions propagate.
        return getMF().showQuestion(question,qyes,qno,defSel);
    }
}
