/*
 * Serves a single ODMA request that arrives on a socket, in its own thread. run reads the request
 * into aoCommData, and actionDispatcher checks its document id and calls the handler for the
 * action number. The handlers fill sendData, which run writes back with retries before it closes
 * the socket. Handlers that need the user open Swing windows and then poll the volatile fields
 * guiFinished and mode in 50 ms steps; listeners set these through setGuiHasFinished, setStatus
 * and setDocID. Document data comes from the shared Cache, operations run through TriggerLauncher
 * or DocLaunch, and the caller's lastCommands array records the last two handled commands for
 * closeDoc.
 */
package com.sytaza.app.dms.odmaserver;

import com.sytaza.app.dms.layers.interlayer.AuricException;
import com.sytaza.app.dms.layers.interlayer.DataObject;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.OperationArguments;
import com.sytaza.app.dms.layers.interlayer.SessionInfo;
import com.sytaza.app.dms.layers.interlayer.UserInfo;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.control.documentaccess.DocEvent;
import com.sytaza.app.dms.layers.layer5.control.documentaccess.DocEventListener;
import com.sytaza.app.dms.layers.layer5.control.documentaccess.DocLaunch;
import com.sytaza.app.dms.layers.layer5.control.documentaccess.DocOperation;
import com.sytaza.app.dms.layers.layer5.control.server.TriggerLauncher;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.fileserver.client.FileManager;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.algorithms.DotList;
import com.sytaza.util.filesystem.RavaFile;
import com.sytaza.util.filesystem.RavaFileBase;
import com.sytaza.util.filesystem.RavaFileGroup;
import com.sytaza.util.language.Messages;
import com.sytaza.util.threads.RMIEnumerationInterface;
import com.sytaza.util.threads.Sleeper;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * class bestellt Thread auf um eine ODMA Aktion durchzufuehren
 */
public class ODMAAction extends Thread
{
	/**
	 * The request as read from the socket. Its action, docID, revision, data and flags drive every
	 * handler.
	 */
	private AuricODMACommunicationData aoCommData = new AuricODMACommunicationData ();
	/**
	 * The reply that the handlers build up. run sends it only while status is above zero, so a
	 * status of 0 means nothing is written back.
	 */
	private AuricODMACommunicationData sendData = new AuricODMACommunicationData ();
	/**
	 * Cleared by stopThread or when the application is gone. The wait loops and the send loop
	 * check it so they can give up early.
	 */
	private volatile boolean running = true;
	/**
	 * Both are set by GUI listeners on another thread and polled by this one, hence volatile. mode
	 * holds 0 for no answer yet, or one of the constants below.
	 */
	private volatile boolean guiFinished = false;
	private volatile int mode = 0;
	private ODMAListener.Setup setupData = null;

	private Application app = null;
	private Socket connect = null;
	private String docID = null;
	private String revision = null;

	private SessionHandle session = null;
	private TriggerLauncher triggerLauncher = null;
	private Cache cache = null;
	private String filename = null;
	/**
	 * The caller's two-entry history, with index 0 newest. Because the array belongs to the
	 * caller, values written here remain visible to later actions given the same array.
	 */
	private String[] lastCommands = null;
	/**
	 * Written by the button listener in askQuestion and read once its window hides.
	 */
	private int dialogAnswer;

	/**
	 * Values stored in mode. VIEWMODE and MODIFYMODE are read as the user's choice in selectDoc;
	 * CANCEL, OK and FAIL are the outcomes MyGuiListener reports.
	 */
	public static final int VIEWMODE = 1;
	public static final int MODIFYMODE = 2;
	public static final int CANCEL = 3;
	public static final int DENIED = 4;
	public static final int OK = 5;
	public static final int FAIL = 6;

	/**
	 * Used only by main to test the dialog, with no socket, application or cache.
	 */
	private ODMAAction()
	{

	}

	/**
	 * The session and triggerLauncher are set only after a good login. Otherwise run answers at
	 * once with status 19, so no handler runs without them.
	 */
	public ODMAAction(Socket connect, ODMAListener.Setup setup, Application app, Cache cache, String [] lastCommands)
	{
		this.connect = connect;
		this.setupData = setup;
		this.app = app;
		if (app.loginOk)
		{
			this.session = app.session;
			triggerLauncher = new TriggerLauncher(app.search.getDefaultSearchFrame().getApplication());
		}
		this.cache = cache;
		this.lastCommands = lastCommands;
		if (setupData.debug)
			log("Starting ODMA action");
	}

	/**
	 * Only lowers the flag. The wait loops and the reply loop notice it on their next check.
	 */
	public void stopThread()
	{
		if (setupData.debug)
			log("Stopping OdmaAction thread");
		running = false;
	}

	/**
	 * Reads exactly one request, dispatches it, replies once and closes the socket, so a
	 * connection carries a single command.
	 */
	public void run()
	{
		InputStream is = null;
		OutputStream os = null;

		try
		{
			is = connect.getInputStream();
			os = connect.getOutputStream();

			if (!app.loginOk)
			{
				log("Login NOT ok");
				// Status 19 is the reply when the server has no successful login yet.
				sendData.status = 19;
				sendData.write(os);
				closeConnection(is, os);
				return;
			}
			else
			{
				log("Login ok. Read from stream");
				aoCommData.read(is);
				actionDispatcher();
			}
		}
		catch (EndOfStreamException exp)
		{
			if (setupData.debug)
				log("Reading from ODMA failed");
			if (setupData.debug)
				exp.printStackTrace();
			// A stream that ends after some bytes counts as a broken request and gets status 6. A
			// stream that ends before any byte gets 0, which the send loop skips, so no reply is
			// written.
			if (exp.getReadBytes() > 0)
				sendData.status = 6;
			else
				sendData.status = 0;
		}
		catch (Exception exp)
		{
			if (setupData.debug)
				log("ODMA action failed.");
			if (setupData.debug)
				exp.printStackTrace();
			sendData.status = 6;
		}
		// A dead application turns off the retries. The first attempt still happens, because the
		// loop condition lets trying == retryCount through.
		if (!app.isAlive())
			running = false;

		/* sende antwort zurueck */
		int trying = setupData.retryCount;
		// Take retryCount 3 and a send that keeps throwing non-IO exceptions: it is tried with
		// trying at 3, 2 and 1, three times in all, with 200 ms between tries. A retryCount of 0
		// or less sends nothing.
		while ((trying > 0) && (running || (trying == setupData.retryCount)) && (sendData.status > 0))
		try
		{
			// When the action was stopped, the one allowed attempt always reports failure.
			if (!running)
				sendData.status = 6;
			sendData.write(os);
			trying = -1;
			if ((sendData.status == 6) && running)
				log(Messages.get("Odma_ActionFailed"));
			if (setupData.debug)
				log("data sent to ODMA");
			break;
		}
		catch (IOException exp)
		{
			exp.printStackTrace();
			if (setupData.debug)
				log("Socket Closed - Terminating OdmaAction");
			closeConnection(is, os);
			return;
		}
		catch (Exception exp)
		{
			if ((--trying > 0) && running)
			{
				if (setupData.debug)
				{
					log("Sending data to ODMA failed. Retrying");
					System.out.println(exp.toString());
				}
				try
				{
					Sleeper.sleep(200);
					// Each retry checks again whether the application is still alive, and that
					// check can end the loop.
					running = app.isAlive();
				}
				catch (Exception exp1)
				{
					;
				}
				continue;
			}

			// The error box appears only after the retries are spent and only while the action is
			// still wanted.
			if (running)
			{
				app.messages.showErrorMessage(Messages.get("Odma_SendFailed"));
				if (setupData.debug)
					exp.printStackTrace();
			}
		}
		closeConnection(is, os);
		if (setupData.debug)
			log("OdmaAction finished");
	}

	/**
	 * Closes input, output and socket in that order and swallows any exception. An exception from
	 * an earlier close skips the closes after it.
	 */
	private void closeConnection(InputStream is, OutputStream os)
	{
		try
		{
			is.close();
			os.close();
			connect.close();
		}
		catch (Exception exp)
		{
			;
		}
	}

	/**
	 * Does nothing when the application is gone or the action was stopped, and then leaves
	 * sendData.status as it was.
	 */
	private void actionDispatcher() throws IOException, Exception
	{
		if (app.isAlive() && running)
		{
			System.out.println("[ODMAAction] actionDispatcher\n" + aoCommData);
			app.search.minimize();

			/* check docID, revision */
			if ((aoCommData.docID != null) && (aoCommData.revision != null)
				&& (aoCommData.action != 1)
				&& (aoCommData.action != 8)
				&& (aoCommData.action != 9))
			{
				// Actions 1, 8 and 9 carry no document. Every other action needs both docID and
				// revision. If the cache belongs to another session it is replaced, and the
				// document is loaded at once to check that it exists.
				if (!session.equals(cache.session))
				{
					// The new Cache is stored only in this action's field, so the caller's
					// reference does not change.
					cache = new Cache(app, setupData.debug);
					cache.session = session;

					try
					{
						if (aoCommData.docID != null && aoCommData.revision != null)
						{
							try
							{
								cache.getDocDataDB(aoCommData.docID, aoCommData.revision, true);
							}
							catch (NoSuchElementException exp)
							{
								// A NoSuchElementException from the lookup means the document does
								// not exist, and the answer is 11.
								sendData.status = 11;
								if (setupData.debug)
									log("incorrect docID");
								return;
							}
						}
					}
					catch (Exception exp)
					{
						if (setupData.debug)
							exp.printStackTrace();
						sendData.status = 6;
						return;
					}
				}
			}
			else if ((aoCommData.action != 1)
				&& (aoCommData.action != 8)
				&& (aoCommData.action != 9))
			{
				// Status 11 also answers any document action that arrives without docID or
				// revision.
				sendData.status = 11;
				if (setupData.debug)
					log("incorrect docID");
				return;
			}

			// Action 9 passes the check above but has no case here. It ends at default with status
			// 7, like any other unknown number.
			switch (aoCommData.action)
			{
			case 1:
				if (setupData.debug)
					log("select doc");
				selectDoc();
				break;
			case 2:
				if (setupData.debug)
					log("activate");
				activate();
				break;
			case 3:
				if (setupData.debug)
					log("close doc");
				closeDoc();
				break;
			case 4:
				if (setupData.debug)
					log("set doc info");
				setDocInfo();
				break;
			case 5:
				if (setupData.debug)
					log("save doc");
				saveDoc();
				break;
			case 6:
				if (setupData.debug)
					log("save as");
				saveAs(null);
				break;
			case 7:
				if (setupData.debug)
					log("open doc");
				openDoc();
				break;
			case 8:
				if (setupData.debug)
					log("new doc");
				newDoc();
				break;
			case 10:
				if (setupData.debug)
					log("get doc info");
				getDocInfo();
				break;
			case 12:
				if (setupData.debug)
					log("get doc id");
				getDocId();
				break;
			default:
				/* not supported */
				if (setupData.debug)
					log("no support");
				sendData.status = 7;
			}
		}
	}

	/**
	 * Closing the search frame that selectDoc opened stops this action, which ends the wait loop
	 * there, and marks the reply as failed.
	 */
	class MyWindowListener extends WindowAdapter
	{
		private ODMAAction odmaAction;

		public MyWindowListener(ODMAAction oa)
		{
			odmaAction = oa;
		}

		public void windowClosing(WindowEvent e)
		{
			odmaAction.stopThread();
			odmaAction.cancelCurrentAction();
		}
	}

	private void cancelCurrentAction()
	{
		sendData.status = 6;
	}

	/****************** selectDoc ************************/
	private void selectDoc()
	{
		// Lets the user pick a document in a search frame and replies with its docID and revision.
		// The finally block disposes the frame on every exit.
		JFrame frame = null;
		try
		{
			// A silent request cannot show a window, so it is answered with status 2. The
			// exception is thrown only to jump to the common exit.
			if (aoCommData.silent)
			{
				sendData.status = 2;
				throw new Exception();
			}
			else
			{
				JFrame fr = app.uif.getFrame();
				if(fr != null)
				{
					// Closing the main application frame tries to delete every entry in the
					// session's temporary directory, ignoring deletes that fail, and then exits
					// the application.
					fr.addWindowListener(new WindowAdapter()
					{
						public void windowClosing(WindowEvent e)
						{
							if (setupData.debug)
								Thread.dumpStack();
							// clean the user's tmp directory
							try
							{
								RavaFile tmpFile;
	
								LocalLayer5 layer = app.layer;
								String sess = LocalLayer5.layer4.getSessionInformation(app.session).tmpDir;
								if (sess != null) {
									String usersAuricTmpDir = sess;
									RavaFile auricTmpDir = RavaFileBase.getDirectFile(usersAuricTmpDir);
									if (auricTmpDir.exists() && auricTmpDir.isDirectory()) 
									{
										RavaFile[] usersTmpFiles = auricTmpDir.listFiles();
										if (usersTmpFiles != null) 
										{
											int f;
											for (f = 0, tmpFile = null; f < usersTmpFiles.length; f++) {
												tmpFile = usersTmpFiles[f];
												try {
													tmpFile.delete();
												}catch (Exception e1) {
												};
											}
										}
									}
								}
							}catch (Exception tmpEx2) { tmpEx2.printStackTrace(); };
    
							app.exitAll(false);
						}
					});
				}

				// This action is passed to the new search frame. The loop below waits for
				// setGuiHasFinished and reads mode, docID and revision, which arrive through this
				// object's setters.
				app.search.newDefaultSearchFrame(true, this);
				frame = app.uif.getFrame();
				frame.addWindowListener(new MyWindowListener(this));
				frame.toFront();
				frame.requestFocus();

				// Each round resets mode and guiFinished and then waits. Only a usable choice, a
				// cancel or an empty answer leaves the loop. A choice that cannot be used shows an
				// error and waits again.
				while (true)
				{
					// toggle mode to default NONE
					mode = 0;
					guiFinished = false;
					while (!guiFinished && app.isAlive() && running)
						Sleeper.sleep(50);
					// Leaves without setting a status. For a stopped action, run decides the
					// reply.
					if (!app.isAlive() || !running)
						return;

					/* analyze answer */
					if (mode == CANCEL)
					{
						sendData.status = 3;
						if (setupData.debug)
							log("Action canceled");
						throw new Exception();
					}
					else if ((docID != null) && (revision != null) && (mode != 0))
					{
						// Modify mode is granted only when the choice is not VIEWMODE and the
						// request asked to modify. For example, MODIFYMODE chosen on a view
						// request gives modifymode false.
						if ((mode == VIEWMODE) || (!aoCommData.modifymode))
							sendData.modifymode = false;
						else
							sendData.modifymode = true;

						LocalLayer5 layer = app.search.getDefaultSearchFrame().getApplication().layer;
						SessionInfo sessionInfo = LocalLayer5.layer4.getSessionInformation(session);

						DocumentData dd = cache.getDocDataDB(docID, revision, true);
						UserInfo coBy = dd.lockBy;
						String jobFile = dd.workFile;
						int errorCode = 1;
						// Another user's lock blocks only a modify request. The lock owner, or any
						// view request, goes through with errorCode 1.
						if (coBy != null)
						if ((coBy.userKey != sessionInfo.user.userKey)
							&& sendData.modifymode)
							errorCode = 10;

						if (errorCode == 1)
						{
							sendData.docID = docID;
							sendData.revision = revision;
							sendData.status = 1;
							break;
						}
						else
						{
							String errorMsg = "";
							switch (errorCode)
							{
							case 10:
								errorMsg = Messages.get("Odma_DocumentLocked");
								break;
							case 16:
								errorMsg = Messages.get("Odma_DocumentAlreadyLockedByThisUser");
								break;
							default:
							}
							// After the message the loop waits for another choice instead of
							// answering.
							app.messages.showErrorMessage(errorMsg);
						}
					}
					else if (mode == 0)
					{
						sendData.status = 6;
						if (setupData.debug)
							log("mode==0");
						throw new Exception();
					}
					else
					{
						// A choice that comes without docID or revision asks the user to select a
						// document, then waits again.
						app.messages.showErrorMessage(Messages.get("Odma_SelectDocument"));
					}
				}
			}
		}
		catch (Exception exp)
		{
			if (setupData.debug)
				exp.printStackTrace();
		}
		finally
		{
			if (frame != null)
				frame.dispose();
		}
	}

	/****************** open document ************************/
	public void openDoc()
	{
		try
		{
			// Opens the requested document and replies with its local file path, in modify or view
			// mode as the request asked.
			LocalLayer5 layer = app.search.getDefaultSearchFrame().getApplication().layer;
			SessionInfo sessionInfo = LocalLayer5.layer4.getSessionInformation(session);

			DocumentData dd = cache.getDocDataDB(aoCommData.docID, aoCommData.revision, true);
			UserInfo coBy = dd.lockBy;
			String jobFile = dd.workFile;
			// For a modify request the lock is checked first. Another user's lock gives 10. If
			// this user holds the lock and the work file is missing, the answer is also 10. If
			// this user holds the lock and the work file exists, that file is returned without a
			// new operation.
			if (aoCommData.modifymode)
			{
				if ((coBy != null) && (coBy.userKey != sessionInfo.user.userKey))
				{
					sendData.status = 10;
					return;
				}
				else if (jobFile != null)
				{
					RavaFile jobf = RavaFileBase.getDirectFile(jobFile);
					if ((coBy != null) && (coBy.userKey == sessionInfo.user.userKey)	&& !jobf.exists())
					{
						sendData.status = 10;
						return;
					}
					else if ((coBy != null) && jobf.exists())
					{
						// document is already checked out, use local file
						sendData.filepath = jobFile;
						sendData.status = 1;
						sendData.modifymode = aoCommData.modifymode;

						// The history shifts: the previous newest command moves to index 1.
						// closeDoc relies on this to see what came before openDoc.
						lastCommands[1] = lastCommands[0];
						lastCommands[0] = "openDoc";
						return;
					}
				}
			}
			// default event
			int event = (aoCommData.modifymode) ? 3:9;
			// try complete open document
			OperationArguments opArgs = new OperationArguments();
			opArgs.defaultDialogAnswer = new Boolean(true);
			// The event is 3 for a modify request and 9 otherwise.
			opArgs.event = event;
			DocumentData[] dda = triggerLauncher.doOperation(new DocumentData[] {new DocumentData(getDocKey())}, opArgs);

			// Exactly one result is expected for the one document passed in. Anything else counts
			// as failure.
			if ((dda == null) || (dda.length != 1))
			{
				if (setupData.debug)
					log("OpenDoc failed on doOperation returning something strange");
				throw new Exception();
			}
			else if (dda != null)
			{
				String filename = dda[0].files.getPrimaryFilename();

				if (!aoCommData.modifymode)
				{
					// In view mode the delivered file is marked read-only on disk.
					RavaFile file = RavaFileBase.getDirectFile(filename);
					file.setReadOnly();
				}
				sendData.filepath = filename;
				sendData.status = 1;
				sendData.modifymode = aoCommData.modifymode;

				try
				{
					// A failure to refresh the search view is printed but does not change the
					// successful reply.
					app.search.getDefaultSearchFrame().getDocumentController().updateDocs(dda);
				}
				catch (Exception exp)
				{
					exp.printStackTrace();
				}

				lastCommands[1] = lastCommands[0];
				lastCommands[0] = "openDoc";
			}
		}
		catch (AuricException exp)
		{
			// Backend error codes become reply statuses. 3002 gives 13; 43024 and 43029 give 10;
			// 43085, 53032 and 54000 give 11; all others give 6.
			switch (exp.getErrorCode())
			{
			case 3002:
				sendData.status = 13;
				break;

			case 43024 :
			case 43029 :
				sendData.status = 10;
				break;

			case 43085 :
			case 53032 :
			case 54000 :
				sendData.status = 11;
				break;

			default :
				sendData.status = 6;
			}

			if (setupData.debug)
			{
				log("OpenDoc failed: ");
				exp.printStackTrace();
			}
		}
		catch (Exception exp)
		{
			sendData.status = 6;
			if (setupData.debug)
			{
				log("OpenDoc failed: ");
				exp.printStackTrace();;
			}
		}
	}
	/**
	 * Checks in the work file of the document while keeping the lock.
	 */
	public void saveDoc()
	{
		try
		{
			// Checks in with event 5, leaveLock true and coIfNotCo false, after pointing the
			// document at its work file or at a copy of it.
			String copyTo = null;
			OperationArguments opArg = new OperationArguments();
			opArg.leaveLock = true;
			opArg.useOldValues = true;
			opArg.coIfNotCo = false; // do not check out if not checked out

			DocumentData dd = cache.getDocDataDB(aoCommData.docID, aoCommData.revision, true);
			dd.deleteWorkFile = new Boolean(true);

			/* create a copy of the files to be checked in */
			if ((dd.workFile != null) && aoCommData.usetmpfile)
			{
				/* the work file is copied and the copy is checked in */
				int i = dd.workFile.lastIndexOf(".");
				// The copy's name inserts .tmp before the last dot, so report.doc becomes
				// report.tmp.doc. With no dot the index is the string length, so notes becomes
				// notes.tmp.
				if (i < 0)
					i = dd.workFile.length();
				copyTo = dd.workFile.substring(0, i) + ".tmp" + dd.workFile.substring(i);
				try
				{					
					FileManager.copyFile(dd.workFile, copyTo);
				} catch (IOException exp)
				{
					if (setupData.debug)
						log("copying file failed in saveDoc");
					throw exp;
				}

				// The copy becomes the client file and is also registered for deletion.
				dd.setClientFile(copyTo);
				dd.addFileToDelete(copyTo);
			}
			else if (dd.workFile != null)
				dd.setClientFile(dd.workFile);

			opArg.event = 5;
			DocumentData[] dda = triggerLauncher.doOperation(new DocumentData[] {dd}, opArg);

			// Reached only when doOperation returned, so an exception skips this delete.
			if (copyTo != null)
			{
				RavaFileBase.getDirectFile(copyTo).delete();
			}

			// The reply's id and revision come from the operation's result, not from the request.
			sendData.docID = dda[0].docID;
			sendData.revision = dda[0].docRev;
			sendData.status = 1;
		}
		catch (AuricException exp)
		{
			// The mapping is 3002 to 13, 43023 to 15, 43085, 53032 and 54000 to 11, and all others
			// to 6. In each case the user also sees the error.
			switch (exp.getErrorCode())
			{
			case 3002:
				sendData.status = 13;
				break;
			case 43023 :
				sendData.status = 15;
				break;
			case 43085 :
			case 53032 :
			case 54000 :
				sendData.status = 11;
				break;
			default :
				sendData.status = 6;
			}

			if (setupData.debug)
				log("SaveDoc failed: " + exp.getMessage());
			// Falls back to a plain JOptionPane when the application or its message service is
			// null.
			if ((app != null) && (app.messages != null))
				app.messages.showErrorMessage(exp);
			else
				JOptionPane.showMessageDialog(null, exp.getMessage(), "ODMA Exception", JOptionPane.ERROR_MESSAGE);
		}
		catch (Exception exp)
		{
			sendData.status = 6;
			if (setupData.debug)
			{
				log("SaveDoc failed");
				exp.printStackTrace();
			}
			if ((app != null) && (app.messages != null))
				app.messages.showErrorMessage(exp.getMessage());
			else
				JOptionPane.showMessageDialog(null, exp.getMessage(), "ODMA Exception", JOptionPane.ERROR_MESSAGE);
		}
	}
	/**
	 * Releases the document's lock when this user holds it. If the history shows openDoc directly
	 * after saveRev, it only clears the history and replies 1 without releasing anything.
	 */
	public void closeDoc()
	{
		// Both lastCommands entries must be non-null strings here.
		if (this.lastCommands[0].equals("openDoc") && this.lastCommands[1].equals("saveRev"))
		{
			lastCommands[1] = lastCommands[0] = "";
			sendData.status = 1;
			return;
		}
		try
		{
			/* unlock document if this user has it checked out */
			UserInfo coBy = cache.getDocDataDB(aoCommData.docID, aoCommData.revision, true).lockBy;
			if (coBy != null)
			{
				LocalLayer5 layer = app.layer;
				if (coBy.userKey == LocalLayer5.layer4.getSessionInformation(session).user.userKey)
				{
					boolean releaseDoc = false;
					// The description lookup acts as a gate: the release happens only if
					// getDocData returns without throwing.
					try
					{
						String docName = cache.getDocData(aoCommData.docID, aoCommData.revision).description;
						releaseDoc = true;
					}
					catch (Exception exp)
					{
						;
					}

					if (releaseDoc)
					{
						OperationArguments opArg = new OperationArguments();
						// Runs event 13 with leaveLock false. The result of the operation is not
						// examined.
						opArg.leaveLock = false; // release document
						opArg.defaultDialogAnswer = new Boolean(true);;
						opArg.event = 13;
						triggerLauncher.doOperation(new DocumentData[] {new DocumentData(getDocKey())}, opArg);
					}
				}
			}

			// Status 1 is also the answer when there was no lock or the lock belongs to someone
			// else.
			sendData.status = 1;
		}
		catch (Exception exp)
		{
			if (setupData.debug)
				log("closeDoc failed: " + exp.getMessage());
			sendData.status = 6;
		}
	}

	public void newDoc()
	{
		try
		{
			// Replies with the id and revision of the document data that newNullDoc builds from
			// the request's data.
			DocumentData dd = cache.newNullDoc(aoCommData.data);

			sendData.docID = dd.docID;
			sendData.revision = dd.docRev;
			sendData.status = 1;
		}
		catch (Exception exp)
		{
			if (setupData.debug)
				exp.printStackTrace();
			sendData.status = 6;
		}
	}

	/****************** MyGuiListener ************************/
	public class MyGuiListener implements DocEventListener
	{
		/**
		 * A document key to refresh in the search view before the event's own key. The value -1
		 * skips this refresh.
		 */
		private int key = -1;
		
		// --------------- constructors-----------------
		public MyGuiListener()
		{}
		
		public MyGuiListener(int key)
		{
			this.key = key;
		}
		
		// --------------- methods -----------------
		@Override
		public boolean ok(com.sytaza.app.dms.layers.layer5.control.documentaccess.DocEvent e)
		{
			// Turns a finished document operation into mode, and into docID and revision, for the
			// waiting thread. guiFinished is set on every path, including exceptions, so the
			// waiter always wakes.
			try
			{
				if (e.eventFailed())
				{
					e.getException().printStackTrace();
					setStatus(ODMAAction.FAIL);
					setGuiHasFinished();
					return false;
				}

				try
				{
					if (key >= 0)
					{
						app.search.getDefaultSearchFrame().getDocumentController().updateDocKey(key);
					}
					if(e != null) 
					{
						app.search.getDefaultSearchFrame().getDocumentController().updateDocKey(e.getDocumentKey());
					}
				}
				catch (Exception foobar)
				{
					if (setupData.debug)
						log("can't update search result: " + foobar);
					;
				}
				LocalLayer5 layer = app.layer;
				// Searches for the document by the event's key. Exactly one hit gives OK with that
				// hit's docID and docRev; no hit or several hits give FAIL.
				RMIEnumerationInterface ei = LocalLayer5.layer4.getSearchModule().searchDocuments(
					session, new String[] {"SeaCri_docKey"},
					new String[] {new Integer(e.getDocumentKey()).toString()}, "docID,docRev");

				if (!ei.hasMoreElements())
				{
					setStatus(ODMAAction.FAIL);
					setGuiHasFinished();
					return true;
				}

				if (ei.hasMoreElements())
				{
					DataObject dao = (DataObject) ei.nextElement();
					if (ei.hasMoreElements())
					{
						setStatus(ODMAAction.FAIL);
						setGuiHasFinished();
						return true;
					}
					// The "" + prefix turns a null column into the string null.
					setDocID("" + (String) dao.getCol("docID"), "" + (String) dao.getCol("docRev"));
				}

				setStatus(ODMAAction.OK);
				setGuiHasFinished();
				return true;
			} catch(Exception exp) {
				if (setupData.debug)
					exp.printStackTrace();
				setStatus(ODMAAction.FAIL);
				setGuiHasFinished();
				return false;
			}
		}

		@Override
		public boolean cancel(com.sytaza.app.dms.layers.layer5.control.documentaccess.DocEvent e)
		{
			// A cancelled operation only records CANCEL and wakes the waiter.
			setStatus(ODMAAction.CANCEL);
			setGuiHasFinished();
			return true;
		}
	}

	/**
	 * A null newNotRev means ask the user; true saves a new document and false a new revision. The
	 * checks below can still force a new document.
	 */
	public void saveAs(Boolean newNotRev)
	{
		try
		{
			System.out.println("[ODMAAction] docid equals null => " + aoCommData.docID.equals("null"));
			// A docID equal to the string "null" marks a document that is not yet stored. For such
			// a document the lookup's last argument is false.
			DocumentData dd = cache.getDocDataDB(aoCommData.docID, aoCommData.revision, !aoCommData.docID.equals("null"));

			// An existing document with no lock, or with another user's lock, is forced to be
			// saved as a new document.
			if (((dd.lockBy == null) || (dd.lockBy.equals(""))) && (!aoCommData.docID.equals("null")))
			{
				// not locked => no permission to check in
				newNotRev = new Boolean(true);
			}

			if (dd.lockBy != null) // check permission
			{
				LocalLayer5 layer = app.search.getDefaultSearchFrame().getApplication().layer;
				if (dd.lockBy.userKey != LocalLayer5.layer4.getSessionInformation(session).user.userKey)
				{
					newNotRev = new Boolean(true);
				}
			}

			// An existing document without a work file was opened for viewing. It gets status 4
			// and an error message.
			if ((!dd.docID.equals("null")) && ((dd.workFile == null) || dd.workFile.equals("")))  // view mode
			{
				sendData.status = 4; 
				app.messages.showErrorMessage(Messages.get("Odma_CannotSaveViewModeFile"));
				return;
			}
			else if ((dd.workFile != null) && (dd.files != null))
				dd.setClientFile(dd.workFile);

			int op;
			int OP_NEWDOC = 1;
			int OP_CHECKIN = 2;
			int OP_REPLACE = 3;
			if(aoCommData.docID.equals("null")) {
				newNotRev = new Boolean(true);
			}
			if (newNotRev == null)
			{
				// Answers 0 to 3 mean new document, new revision, replace and cancel. 3 is also
				// the default if the dialog closes without a button click.
				int answer = askQuestion(Messages.get("TriDia_Question"), Messages.get("Odma_NewOrRev"), 
					new String [] {Messages.get("Odma_NewDoc"), Messages.get("Odma_NewRev"), Messages.get("Odma_Replace"), Messages.get("Odma_Cancel")}, 3);
				System.out.println("answer: " + answer);
				if (answer == 0) // new
					op = OP_NEWDOC;
				else if (answer == 1) // rev
					op = OP_CHECKIN;
				else if (answer == 2) // replace
					op = OP_REPLACE;
				else // cancel
				{
					if (setupData.debug)
						log("SaveAs canceled");
					sendData.status = 3;
					return;
				}
			}
			else
			{
				op = (newNotRev.booleanValue()) ? OP_NEWDOC:OP_CHECKIN;
			}

			/* is callback needed? */
			if (!aoCommData.callback && dd.docID.equals("null"))
			{
				if (setupData.debug)
					log("Sending callback command");
				// For an unsaved document, a request whose callback flag is not set is only
				// answered with callback true and status 1. The save itself runs only on a request
				// whose callback flag is already set.
				sendData.callback = true;
				sendData.docID = aoCommData.docID;
				sendData.revision = aoCommData.revision;
				sendData.status = 1;
				return;
			}
			sendData.callback = false;

			/* execute check in/save as */
			DocLaunch dl = new DocLaunch(app);
			// Operations start through DocLaunch and finish later: MyGuiListener sets mode, docID
			// and revision while this thread polls guiFinished.
			DocOperation dop = null;
			String copyTo = null;

			if (op == OP_NEWDOC)
			{
				String id = null;
				// An unsaved document without a work file gets a newly created temporary file as
				// its client file. The name is built from workDir, docID, docRev, a counter and
				// the request's data.
				if (dd.docID.equals("null") && (dd.workFile == null))
				{
					id = dd.docID;
					LocalLayer5 layer = app.layer;
					String workDir = LocalLayer5.layer4.getPluginModule().getTmpDir(session, RavaFileGroup.FILE_LOCATION);
					RavaFile f = null;
					String unique = "";
					// With workDir /tmp/w/, docID null, docRev 1 and data memo.txt, the names
					// tried are /tmp/w/null1memo.txt, then null10memo.txt, then null11memo.txt,
					// until createNewFile succeeds. A name that leaves workDir once made canonical
					// stops the loop with an IOException.
					int i = 0;
					do
					{
						filename = workDir + dd.docID + dd.docRev + unique + aoCommData.data;								
						if (!isInsideDir(workDir, filename))
							throw new IOException("invalid file name: " + filename);
						f = RavaFileBase.getDirectFile(filename);
						if (f.createNewFile())
							break;
						unique = Integer.toString(i++);
					}
					while (true);
					try 
					{
		    			// The file's only content is its own path.
		    			PrintWriter out = new PrintWriter(f.getOutputStream());
    					out.println(filename);
	    				out.close();
		    		}
			    	catch (IOException exp)
				    {
					    if (setupData.debug)
    						log("cannot write to temp file");
	    				throw exp;
		    		}
						
					dd.setClientFile(filename); // created tmp file
				}
				// docID is cleared while the new document is launched. It is put back afterwards
				// only in the unsaved case, where id holds the old value.
				dd.docID = null; // forget old doc
				dd.deleteWorkFile = new Boolean(true); // in Auric speichern und loeschen
				if ((dd.workFile != null) && aoCommData.usetmpfile)
				{
					/* the work file is copied and the copy is checked in */
					int i = dd.workFile.lastIndexOf(".");
					if (i < 0)
						i = dd.workFile.length();
					copyTo = dd.workFile.substring(0, i) + ".tmp" + dd.workFile.substring(i);
					try 
					{
						FileManager.copyFile(dd.workFile, copyTo);
					}
					catch (IOException exp)
					{
						if (setupData.debug)
							log("copying file failed in saveAs");
						throw exp;
					}

					dd.setClientFile(copyTo);
					dd.addFileToDelete(copyTo);
				}
				else if (dd.workFile != null)
					dd.setClientFile(dd.workFile);

				Boolean deleteFile = null;

				dop = dl.newDocumentODMA(dd.files, dd.workFile, deleteFile);

				if (id != null)
					dd.docID = id;

				// Records saveNew in the history; the other branches record save or saveRev the
				// same way.
				lastCommands[1] = lastCommands[0];
				lastCommands[0] = "saveNew";
			}
			else if (op == OP_REPLACE)
			{
				dop = dl.replace(getDocKey(), true, true);
				lastCommands[1] = lastCommands[0];
				lastCommands[0] = "save";
			}
			else
			{
				dop = dl.checkin(getDocKey(), true);
				lastCommands[1] = lastCommands[0];
				lastCommands[0] = "saveRev";
			}

			dop.getMediator().addActionListener(new MyGuiListener());
			// Each action object serves one request, so guiFinished is still false from
			// construction when this wait starts.
			while (app.isAlive() && running && !guiFinished)
				Sleeper.sleep(50);
			if (!app.isAlive() || !running)
				return;

			// FAIL and CANCEL answer 6 and 3, deleting any copy first. Otherwise the reply carries
			// the docID and revision set by the listener.
			if (mode == ODMAAction.FAIL)
			{
				sendData.status = 6;
				if (setupData.debug)
					log("SaveAs failed");
				if (copyTo != null)
					RavaFileBase.getDirectFile(copyTo).delete();
				return;
			}
			else if (mode == CANCEL)
			{
				sendData.status = 3;
				if (setupData.debug)
					log("SaveAs canceled");
				if (copyTo != null)
					RavaFileBase.getDirectFile(copyTo).delete();
				return;
			}

			if (copyTo != null)
				RavaFileBase.getDirectFile(copyTo).delete();

			sendData.docID = docID;
			sendData.revision = revision;
			sendData.status = 1;
		}
		catch (AuricException exp)
		{
			// Same mapping as saveDoc, but no message box is shown here.
			switch (exp.getErrorCode())
			{
			case 3002 :
				sendData.status = 13;
				break;
			case 43023 :
				sendData.status = 15;
				break;
			case 43085 :
			case 53032 :
			case 54000 :
				sendData.status = 11;
				break;
			default :
				sendData.status = 6;
				if (setupData.debug)
					exp.printStackTrace();
			}
			if (setupData.debug)
				log("SaveAs failed: " + exp.getMessage());
		}
		catch (Exception exp)
		{
			sendData.status = 6;
			if (setupData.debug)
				log("SaveAs failed: " + exp.getMessage());
			if (setupData.debug)
				exp.printStackTrace();
		}
	}

	/*
	 * implements others ODMA Activations
	 */
	public void activate()
	{
		try
		{
			// Dispatches on the request's data string. Recognised commands set their own status,
			// unsupported ones answer 7, and unknown strings answer 12.
			if (aoCommData.data.equals("ODM_NONE"))
			{
				// ODM_NONE only opens a default search frame, with no action attached.
				app.search.newDefaultSearchFrame(false, null);
				sendData.status = 1;
				return;
			}
			else if (aoCommData.data.equals("ODM_DELETE"))
			{
				try
				{
					OperationArguments opArgs = new OperationArguments();
					opArgs.event = 15;
					triggerLauncher.doOperation(new DocumentData[] {new DocumentData(getDocKey())}, opArgs);

					sendData.status = 1;
					return;
				}
				catch (AuricException exp)
				{
					switch (exp.getErrorCode())
					{
					case 3002 :
						sendData.status = 13;
						break;
					case 43029 :
						sendData.status = 10;
						break;
					default :
						sendData.status = 6;
						if (setupData.debug)
							exp.printStackTrace();
					}
					if (setupData.debug)
						log(exp.getMessage());
					return;
				}
			}
			else if (aoCommData.data.equals("ODM_SHOWATTRIBUTES"))
			{
				DocLaunch dl = new DocLaunch(app);
				DocOperation dop = dl.info(getDocKey());
				// This listener reports completion and FAIL only. A success leaves mode at its
				// initial 0, which the reply below treats as success.
				dop.getMediator().addActionListener(new MyGuiListener()
				{
					public boolean ok(DocEvent e)
					{
						if (e.eventFailed())
						{
							e.getException().printStackTrace();
							setStatus(ODMAAction.FAIL);
							setGuiHasFinished();
							return false;
						}
						setGuiHasFinished();
						return true;
					}
				});
				while (app.isAlive() && running && !guiFinished)
					Sleeper.sleep(50);
				// If the application died or the action was stopped, no status is set here.
				if (app.isAlive() && running)
					sendData.status = (mode == ODMAAction.FAIL) ? 6 : 1;
				return;
			}
			else if (aoCommData.data.equals("ODM_EDITATTRIBUTES"))
			{
				sendData.status = 7;
				return;
			}
			else if (aoCommData.data.equals("ODM_VIEWDOC"))
			{
				try
				{
					OperationArguments opArgs = new OperationArguments();
					opArgs.event = 14;
					triggerLauncher.doOperation(new DocumentData[] {new DocumentData(getDocKey())}, opArgs);

					sendData.status = 1;
					return;
				}
				catch (AuricException exp)
				{
					switch (exp.getErrorCode())
					{
					case 3002 :
						sendData.status = 13;
						break;
					case 43085 :
					case 53032 :
					case 54000 :
						sendData.status = 11;
						break;
					default :
						sendData.status = 6;
						if (setupData.debug)
							exp.printStackTrace();
					}
					if (setupData.debug)
						log("OpenDoc failed: " + exp.getMessage());
					return;
				}
			}
			else if (aoCommData.data.equals("ODM_OPENDOC"))
			{
				OperationArguments opArgs = new OperationArguments();
				opArgs.event = 18;
				// Unlike the other events in this method, an AuricException from event 18 is not
				// mapped here; it reaches the outer catch and becomes status 6.
				triggerLauncher.doOperation(new DocumentData[] {new DocumentData(getDocKey())}, opArgs);

				sendData.status = 1;
				return;
			}
			else if (aoCommData.data.equals("ODM_NEWDOC"))
			{
				sendData.status = 7;
				return;
			}
			else if (aoCommData.data.equals("ODM_CHECKOUT"))
			{
				try
				{
					OperationArguments opArgs = new OperationArguments();
					opArgs.event = 3;
					triggerLauncher.doOperation(new DocumentData[] {new DocumentData(getDocKey())}, opArgs);
	
					sendData.status = 1;
					return;
				}
				catch (AuricException exp)
				{
					// 43015 and 43023 give 18, 43029 gives 10, and everything else gives 6.
					switch (exp.getErrorCode())
					{
					case 43015 :
					case 43023 :
						sendData.status = 18;
						break;
					case 43029 :
						sendData.status = 10;
						break;
					default :
						sendData.status = 6;
						if (setupData.debug)
							exp.printStackTrace();
					}
					if (setupData.debug)
						log(exp.getMessage());
					return;
				}
			}
			else if (aoCommData.data.equals("ODM_CANCELCHECKOUT"))
			{
				try
				{
					OperationArguments opArgs = new OperationArguments();
					opArgs.event = 13;
					triggerLauncher.doOperation(new DocumentData[] {new DocumentData(getDocKey())}, opArgs);

					sendData.status = 1;
					return;
				}
				catch (AuricException exp)
				{
					switch (exp.getErrorCode())
					{
					case 43015:
					case 43023:
						sendData.status = 18;
						break;
					default :
						sendData.status = 6;
					if (setupData.debug)
						exp.printStackTrace();
					}
					if (setupData.debug)
						log(exp.getMessage());
					return;
				}
			}
			else if (aoCommData.data.equals("ODM_CHECKIN"))
			{
				// Check-in goes through saveAs with newNotRev false. That skips the question, but
				// the lock checks in saveAs can still turn it into a new document.
				saveAs(new Boolean(false));
				return;
			}
			else if (aoCommData.data.equals("ODM_SHOWHISTORY"))
			{
				sendData.status = 7;
				return;
			}
			sendData.status = 12;
			return;
		}
		catch (Exception exp)
		{
			if (setupData.debug)
				exp.printStackTrace();
			sendData.status = 6;
		}
	}

	/**
	 * Finds which of this user's checked-out documents uses the given work file path. The reply is
	 * "id.rev", for example 4711.3, or "id." when rev is null. With no match the data is NOT_FOUND
	 * but the status is still 1.
	 */
	public void getDocId()
	{
		try {
			String id = null;
			String rev = null;
			if (setupData.debug)
				System.out.println("getDocId JobFile='" + aoCommData.filepath + "'");
			LocalLayer5 layer = app.layer;
			RMIEnumerationInterface ei = LocalLayer5.layer4.getSearchModule().searchDocuments(
				session,
				new String[] {"Jobfile", "CheckOutBy"},
				new String[] {aoCommData.filepath, "SeaCri_UserMe"},
				DotList.arrayToList(new String[] {"DocID", "DocRev", "Jobfile"}));

			// When several rows match, the last one with a non-empty Jobfile wins.
			while (ei.hasMoreElements())
			{
				DataObject dao = (DataObject) ei.nextElement();
				if (setupData.debug) {
					log(dao.getHeader().toString());
					log(dao.toString());
					System.out.println("-----------------------------");
				}
				String jf = (String) dao.getCol("Jobfile");
				if (jf != null && jf.length() > 0) {
					id = (String) dao.getCol("DocId");
					rev = (String) dao.getCol("DocRev");
				}
			}
			if (id != null) {
				sendData.data = id +"."+ (rev != null ? rev : "");
				sendData.status = 1;
			}
			else {
				sendData.data = "NOT_FOUND";
				sendData.status = 1;
			}	
		}
		catch (Exception exp) {
			if (setupData.debug)
				exp.printStackTrace();
			sendData.status = 6;
		}
	}
	
	/**
	 * Answers the one document property named in the request's data.
	 */
	public void getDocInfo()
	{
		try
		{
			// The listed properties need the DataObjects of every revision. These are fetched once
			// per cache with a search by DocID and stored per revision; after that,
			// allRevisionsDOInCache skips the search.
			if (!cache.allRevisionsDOInCache &&
					(aoCommData.data.equals("ODM_SUBJECT") ||
					aoCommData.data.equals("ODM_DOCID_RELEASED") ||
					aoCommData.data.equals("ODM_DOCVERSION_RELEASED") ||
					aoCommData.data.equals("ODM_MODIFYDATE_RELEASED") ||
					aoCommData.data.equals("ODM_DOCID_LATEST") ||
					aoCommData.data.equals("ODM_DOCVERSION_LATEST") ||
					aoCommData.data.equals("ODM_MODIFYDATE_LATEST") ) ) {
					
					LocalLayer5 layer = app.layer;
					RMIEnumerationInterface ei = LocalLayer5.layer4.getSearchModule().searchDocuments(
					session, new String[] {"DocID"}, new String[] {aoCommData.docID},
						DotList.arrayToList(new String[] {"DocRev", "TypeDescr", "Typetree", "LatestRelease", "LastRev", "ChangedDate", "RevBy"}));
					
					while (ei.hasMoreElements())
					{
						DataObject dao = (DataObject) ei.nextElement();
						cache.setDataObject(aoCommData.docID, (String) dao.getCol("DocRev"), dao);
						if (setupData.debug) {
							log(dao.getHeader().toString());
							log(dao.toString());
							System.out.println("-----------------------------");
						}
					}
					cache.allRevisionsDOInCache = true;
			} 
			if (aoCommData.data.equals("ODM_DMS_DEFINED"))
			{
				sendData.status = 7;
				return;
			}
			else if(aoCommData.data.equals("ODM_ALTERNATE_RENDERINGS"))
			{
				DocumentData dd = cache.getDocDataDB(aoCommData.docID, aoCommData.revision);
				if(dd == null) throw new Exception("Cannot get secondary formats");
				
				sendData.data = "";
				if(dd.files != null)
				{
					// Builds a comma-separated list of the secondary files' extensions, so a.pdf
					// and b.rtf give .pdf,.rtf. A single name without a dot fails the whole
					// request.
					Vector v = dd.files.getSecondaryFiles(1);
					for(int i=0; i<v.size(); i++)
					{
						String s = ""+v.elementAt(i);
						int index = s.lastIndexOf(".");
						if(index < 0) throw new Exception("Cannot get secondary formats");
						if(i>0) sendData.data += ",";
						sendData.data += s.substring(index);
					}
				}
				sendData.status = 1;
				return;
			}
			else if (aoCommData.data.equals("ODM_AUTHOR"))
			{
				sendData.data = "" + cache.getDocDataDB(aoCommData.docID, aoCommData.revision).author;
				sendData.status = 1;
				return;
			}
			else if (aoCommData.data.equals("ODM_CONTENTFORMAT"))
			{
				String tmp = cache.getDocDataDB(aoCommData.docID, aoCommData.revision).origFile;
				int i = tmp.lastIndexOf(".");
				if(i >= 0) 
				{
					sendData.data = tmp.substring(i);
					sendData.status = 1;
				}
				else
				{
					if (setupData.debug)
						log("Cannot get document format");
					sendData.status = 6;
				}
				return;
			}
			else if (aoCommData.data.equals("ODM_CHECKEDOUTBY"))
			{
				sendData.data = "" + cache.getDocDataDB(aoCommData.docID, aoCommData.revision).lockBy;
				// A missing lock prints as null and is sent as an empty string.
				if(sendData.data.equals("null")) sendData.data="";
				sendData.status = 1;
				return;
			}
			else if (aoCommData.data.equals("ODM_CHECKOUTCOMMENT"))
			{
				sendData.status = 7;
				return;
			}
			else if (aoCommData.data.equals("ODM_CHECKOUTDATE"))
			{
				sendData.data = "";
				if(cache.getDocDataDB(aoCommData.docID, aoCommData.revision).lockDate != null)
					sendData.data += cache.getDocDataDB(aoCommData.docID, aoCommData.revision).lockDate.toString();
				sendData.status = 1;
				return;
			}
			else if (aoCommData.data.equals("ODM_CREATEDBY"))
			{
				DataObject dao = null;
				// dataObj maps a docID to a Hashtable of its revisions' DataObjects. The revision
				// with the smallest DocRev is taken as the first, comparing as strings, so 10
				// sorts before 9.
				Hashtable ht = (Hashtable) cache.dataObj.get(aoCommData.docID);
				if(ht != null) {
					for(Enumeration ei = ht.elements(); ei.hasMoreElements();) {
						DataObject tmp = (DataObject) ei.nextElement();
						if(dao == null) dao = tmp;
						if(((String) dao.getCol("DocRev")).compareTo((String) tmp.getCol("DocRev")) > 0)
							dao = tmp;
					}
				}
				if (dao == null) throw new Exception("getDocInfo - CreatedBy failed: cannot get first revision");
				sendData.data = (String) dao.getCol("RevBy");
				sendData.status = 1;
				return;
			}
			else if (aoCommData.data.equals("ODM_CREATEDDATE"))
			{
				sendData.data = cache.getDocDataDB(aoCommData.docID, aoCommData.revision).createdDate.toString();
				sendData.status = 1;
				return;
			}
			else if (aoCommData.data.equals("ODM_DOCID_LATEST") ||
				aoCommData.data.equals("ODM_DOCVERSION_LATEST"))
			{
				DataObject dao = null;
				Hashtable ht = (Hashtable) cache.dataObj.get(aoCommData.docID);
				if(ht != null) {
					// Takes the first revision found with LastRev above zero. Its DocRev is the
					// answer for both property names.
					for(Enumeration ei = ht.elements(); ei.hasMoreElements();) {
						DataObject tmp = (DataObject) ei.nextElement();
						if(((Integer) tmp.getCol("LastRev")).intValue() > 0) {
							dao = tmp;
							break;
						}
					}
				}
				if (dao == null) throw new Exception("getDocInfo - DocIDLatest failed");
				sendData.data = (String) dao.getCol("DocRev");
				sendData.status = 1;
				return;
			}
			else if (aoCommData.data.equals("ODM_DOCID_RELEASED") ||
				aoCommData.data.equals("ODM_DOCVERSION_RELEASED") ||
				aoCommData.data.equals("ODM_MODIFYDATE_RELEASED"))
			{
				DataObject dao = null;
				Hashtable ht = (Hashtable) cache.dataObj.get(aoCommData.docID);
				if(ht != null) {
					// dao is kept only for a revision with LatestRelease above zero and cleared
					// otherwise, so it stays null when no revision is released.
					for(Enumeration ei = ht.elements(); ei.hasMoreElements();) {
						dao = (DataObject) ei.nextElement();
						Object o = dao.getCol("LatestRelease");
						if(o != null && ((Integer) o).intValue() > 0) break;
						else dao = null;
					}
				}
				if (dao == null) throw new Exception("getDocInfo - DocIDReleased | DocRevReleased | ModifyDateReleased failed");
				try {
					// The modify-date property answers with ChangedDate; the other two answer with
					// the released DocRev.
					if(aoCommData.data.equals("ODM_MODIFYDATE_RELEASED"))
						sendData.data = (dao.getCol("ChangedDate")).toString();
					else sendData.data = (String) dao.getCol("DocRev");
					sendData.status = 1;
				}
				catch (Exception exp)
				{
					throw new Exception("getDocInfo - DocIDReleased | DocRevReleased | ModifyDateReleased failed");
				}
				return;
			}
			else if (aoCommData.data.equals("ODM_TITLETEXT_RO"))
			{
				sendData.data = "" + cache.getDocDataDB(aoCommData.docID, aoCommData.revision).description
					+ " (Read-Only)";
				sendData.status = 1;
				return;
			}
			else if (aoCommData.data.equals("ODM_DOCVERSION"))
			{
				sendData.data = aoCommData.revision;
				sendData.status = 1;
				return;
			}
			else if (aoCommData.data.equals("ODM_LOCATION"))
			{
				sendData.status = 7;
				return;
			}
			else if (aoCommData.data.equals("ODM_KEYWORDS"))
			{
				sendData.status = 7;
				return;
			}
			else if (aoCommData.data.equals("ODM_LASTCHECKINBY"))
			{
				DocumentData dd = null;
				try
				{
					dd = cache.getDocDataDB(aoCommData.docID, aoCommData.revision);
				}
				catch (NoSuchElementException exp) {
					throw new Exception("GetDocInfo - LastCheckinBy failed");
				}

				sendData.data = "" + dd.statusBy;
				sendData.status = 1;
				return;
			}
			else if (aoCommData.data.equals("ODM_LASTCHECKINDATE") ||
				aoCommData.data.equals("ODM_MODIFYDATE"))
			{
				DocumentData dd = null;
				try
				{
					dd = cache.getDocDataDB(aoCommData.docID, aoCommData.revision);
				}
				catch (NoSuchElementException exp) {
					throw new Exception("GetDocInfo - LastCheckinBy failed");
				}
				// The last entry of statusDates is taken as both the latest check-in date and the
				// modify date. An empty array throws, which gives status 6.
				sendData.data = "" + dd.statusDates[dd.statusDates.length-1].toString();
				sendData.status = 1;
				return;
			}
			else if (aoCommData.data.equals("ODM_MODIFYDATE_LATEST"))
			{
				try
				{
					DataObject dao = null;
					Hashtable ht = (Hashtable) cache.dataObj.get(aoCommData.docID);
					if(ht != null) {
						for(Enumeration ei = ht.elements(); ei.hasMoreElements();) {
							dao = (DataObject) ei.nextElement();
							Object o = dao.getCol("LastRev");
							if(o != null && ((Integer) o).intValue() > 0) break;
							else dao = null;
						}
					}
					if (dao == null) throw new Exception("getDocInfo - ModifyDateLatest failed");

					sendData.data = (dao.getCol("ChangedDate")).toString();
					sendData.status = 1;
					return;
				}
				catch (NoSuchElementException exp) {
					if (setupData.debug)
						log("GetDocInfo - ModifyDateLatest failed: no such revision");
					sendData.status = 6;
					return;
				}
				catch (Exception exp) {
					if (setupData.debug)
						exp.printStackTrace();
					sendData.status = 6;
					return;
				}
			}
			else if (aoCommData.data.equals("ODM_NAME") ||
				aoCommData.data.equals("ODM_TITLETEXT"))
			{
				sendData.data = "" + cache.getDocDataDB(aoCommData.docID, aoCommData.revision).description;
				sendData.status = 1;
				return;
			}
			else if (aoCommData.data.equals("ODM_OWNER"))
			{
				sendData.data = "" + cache.getDocDataDB(aoCommData.docID, aoCommData.revision).author;
				sendData.status = 1;
				return;
			}
			else if (aoCommData.data.equals("ODM_SUBJECT"))
			{
				sendData.data = "" + (String) cache.getDataObject(aoCommData.docID, aoCommData.revision).getCol("Typetree");
				sendData.status = 1;
				return;
			}
			else if (aoCommData.data.equals("ODM_TYPE"))
			{
				// -> class
				sendData.data = "" + cache.getDocDataDB(aoCommData.docID, aoCommData.revision).classData.getName();
				sendData.status = 1;
				return;
			}
			else if (aoCommData.data.equals("ODM_URL"))
			{
				// A parameter whose value is the string null counts as absent, leaving only the
				// module's URL.
				String url = app.uif.getParameter("auricsearch");
				if(url.equals("null")) url = "";
				
				LocalLayer5 layer = app.layer;
				url += LocalLayer5.layer4.getDocumentModule().getURL(session, getDocKey());
				sendData.data = url;
				sendData.status = 1;
				return;
			}
			// Any property name not handled above gets 12.
			sendData.status = 12;
		}
		catch (Exception exp)
		{
			if (setupData.debug)
				exp.printStackTrace();
			sendData.status = 6;
		}
	}

	/************************ setDocInfo ****************************/
	public void setDocInfo()
	{
		{
			// Writing properties is not supported, so every request gets 7.
			sendData.status = 7;
			if (setupData.debug)
				log("setDocInfo called with " + aoCommData.data + ". Not supported!");
		}
	}

	/**
	 * Every operation by key goes through here. A failed lookup is logged and rethrown, so the
	 * caller's catch chooses the status.
	 */
	protected int getDocKey() throws Exception
	{
		try {
			return cache.getDocDataDB(aoCommData.docID, aoCommData.revision).docKey;
		}
		catch(Exception exp) {
			if(setupData.debug) log("Cannot get DocKey!");
			throw exp;
		}
	}

	/**
	 * This setter and the next two are how GUI listeners hand results to the polling thread.
	 */
	public void setGuiHasFinished()
	{
		guiFinished = true;
	}

	public void setStatus(int code)
	{
		mode = code;
	}

	public void setDocID(String docID, String revision)
	{
		this.docID = docID;
		this.revision = revision;
	}

	public void setFilename(String filename)
	{
		this.filename = filename;
	}

	private void log(String msg)
	{
		System.out.println("[ODMAAction] " + msg);
	}

	/**
	 * Compares canonical forms, so .. segments and links are resolved before the prefix check.
	 */
	private static boolean isInsideDir(String dir, String path) throws IOException
	{
		String base = new File(dir).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		// Appending the separator stops a sibling such as /tmp/w2/x from matching base /tmp/w. For
		// example, /tmp/w/../v/f becomes /tmp/v/f and is rejected.
		if (!base.endsWith(File.separator))
			base += File.separator;
		return target.startsWith(base);
	}

	/**
	 * Shows the save question on its own and prints the chosen index; it needs no application or
	 * socket.
	 */
	public static void main(String [] args) {
		System.out.println("starting test");
		ODMAAction odma = new ODMAAction();
		System.out.println("showing dialog");
		int answer = odma.askQuestion("Question", "Select option:", 
			new String [] {"New", "Check In", "Replace", "Cancel"}, 3);
		System.out.println("got answer: " + answer);
		System.exit(0);
	}

	/**
	 * Shows the question in a plain frame and blocks the calling thread, polling every 10 ms until
	 * the frame is hidden. Returns the index of the clicked button.
	 */
	private int askQuestion(String title, String message, String [] options, int defaultAnswer) 
	{
		this.dialogAnswer = defaultAnswer;
		JButton defaultButton = null;
		final JFrame frame = new JFrame(title);
		ActionListener listener = new ActionListener() 
		{
			public void actionPerformed(ActionEvent e)
			{
				// Each button's action command is its index, so parsing it gives the answer.
				ODMAAction.this.dialogAnswer = Integer.parseInt(e.getActionCommand());
				frame.setVisible(false);
			}
		};

		JPanel messagePanel = new JPanel();
		messagePanel.add(new JLabel(message));

		JPanel buttonsPanel = new JPanel();
		buttonsPanel.setLayout(new GridLayout(1, 0, 5, 5));
		for (int i = 0; i < options.length; ++i) {
			JButton button = new JButton(options[i]);
			button.addActionListener(listener);
			button.setActionCommand("" + i);
			buttonsPanel.add(button);
			if (i == defaultAnswer) 
				defaultButton = button;
		}

		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.setLayout(new BorderLayout(10, 10));
		panel.add(messagePanel, BorderLayout.CENTER);
		panel.add(buttonsPanel, BorderLayout.SOUTH);
		frame.getContentPane().add(panel);
		frame.pack();
		frame.setLocation(new Point((Toolkit.getDefaultToolkit().getScreenSize().width - frame.getSize().width) / 2,
			(Toolkit.getDefaultToolkit().getScreenSize().height - frame.getSize().height) / 2));
		frame.setVisible(true);
		frame.toFront();
		frame.requestFocus();
		if (defaultButton != null) 
			defaultButton.requestFocus();
		// Closing the frame from its title bar hides it, by JFrame's default, which ends the loop
		// with dialogAnswer still at defaultAnswer.
		while (frame.isVisible())
		{
			try{Sleeper.sleep(10);} catch(Exception exp){}
		}
		frame.dispose();

		return this.dialogAnswer;
	}
}
