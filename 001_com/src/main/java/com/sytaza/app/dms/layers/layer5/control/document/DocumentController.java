/*
 * Runs document operations for the client: it reads the selected document keys from a pluggable
 * DocKeyProvider, builds DocumentData requests and hands them mostly to a TriggerLauncher
 * (doOperation with an OperationArguments event number), or calls the layer-4 document and search
 * modules directly. After an operation it refreshes the shown search results through the
 * SearchController, either by re-fetching keys with updateDocKey or by patching check-out columns
 * locally. Interactive operations open a DocLaunch dialog and attach a MyListener, whose ok and
 * cancel callbacks refresh rows, release locks the operation took itself and can chain a check-out
 * or edit. Downloading and launching files runs on Downloader threads, and Executioner threads
 * wait for started programs before their files are deleted. Most public operations act on the
 * current selection, so setDocKeyProvider should be called first; without a provider getKeys
 * yields an empty array.
 */
package com.sytaza.app.dms.layers.layer5.control.document;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.AuricException;
import com.sytaza.app.dms.layers.interlayer.ClassData;
import com.sytaza.app.dms.layers.interlayer.ConversionDestination;
import com.sytaza.app.dms.layers.interlayer.ConversionParameters;
import com.sytaza.app.dms.layers.interlayer.ConversionSource;
import com.sytaza.app.dms.layers.interlayer.DMSException;
import com.sytaza.app.dms.layers.interlayer.DataObject;
import com.sytaza.app.dms.layers.interlayer.DocKeyProvider;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.DownloadableDocument;
import com.sytaza.app.dms.layers.interlayer.OperationArguments;
import com.sytaza.app.dms.layers.interlayer.SearchArguments;
import com.sytaza.app.dms.layers.interlayer.SearchResultKeyProvider;
import com.sytaza.app.dms.layers.interlayer.TransactionException;
import com.sytaza.app.dms.layers.interlayer.TriggerStackHandle;
import com.sytaza.app.dms.layers.interlayer.UserInfo;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.control.components.FeedbackComponent;
import com.sytaza.app.dms.layers.layer5.control.components.FeedbackController;
import com.sytaza.app.dms.layers.layer5.control.documentaccess.DocEvent;
import com.sytaza.app.dms.layers.layer5.control.documentaccess.DocEventListener;
import com.sytaza.app.dms.layers.layer5.control.documentaccess.DocLaunch;
import com.sytaza.app.dms.layers.layer5.control.documentaccess.DocOperation;
import com.sytaza.app.dms.layers.layer5.control.messages.MessagesController;
import com.sytaza.app.dms.layers.layer5.control.messages.MessagesFactory;
import com.sytaza.app.dms.layers.layer5.control.search.SearchAdapter;
import com.sytaza.app.dms.layers.layer5.control.search.SearchController;
import com.sytaza.app.dms.layers.layer5.control.server.TriggerLauncher;
import com.sytaza.app.dms.layers.layer5.gui.components.RRDDSetter;
import com.sytaza.app.dms.layers.layer5.gui.search.SearchFactory;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.fileserver.client.FileManager;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.RFException;
import com.sytaza.util.RFMessages;
import com.sytaza.util.RavaDateData;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.filesystem.RavaFile;
import com.sytaza.util.filesystem.RavaFileBase;
import com.sytaza.util.filesystem.RavaFileGroup;
import com.sytaza.util.language.RavaString;
import com.sytaza.util.simple.RavaDate;
import com.sytaza.util.threads.ExecTools;
import com.sytaza.util.threads.RMIEnumerationInterface;
import com.sytaza.util.threads.Semaphore;
import com.sytaza.util.threads.Sleeper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import solrivex.util.ArrayTools;
import solrivex.util.Kuitti;
import solrivex.util.Log;

/**
 * Implements FeedbackController so that feedbackDocuments can pass itself to
 * FeedbackComponent.showFeedbacks along with the collected feedback data.
 */
public class DocumentController implements FeedbackController {
	/**
	 * Source of the currently selected document keys; getKeys reads it afresh on every call, so a
	 * provider swapped at runtime takes effect on the next operation.
	 */
	protected DocKeyProvider provider;
	public Application application;
	/**
	 * Size of the buffer allocated per document in downloadDocuments; the read loop then replaces
	 * that array with whatever docs[i].ris.read returns, so the written chunk length is the length
	 * of the returned array.
	 */
	public final static int FILE_BUFFER_SIZE = 16384;
	protected SearchController sc;
	/**
	 * Created once in the constructor and shared by every operation; most document actions end in
	 * one of its doOperation overloads.
	 */
	protected TriggerLauncher ti;
	protected SearchFactory sf;
	/**
	 * Raw Vector holding SearchResultKeyProvider entries added by addLinkKeyProvider;
	 * getLinkObjects gathers the link keys from all of them.
	 */
	protected Vector linkProviders;

	/**
	 * The search controller may be null; the refresh helpers at the end (updateDocKey,
	 * localUpdate, updateVisible, removeVisible) then do nothing.
	 */
	public DocumentController(Application app, SearchController sc) {
		application = app;
		this.sc = sc;
		linkProviders = new Vector();
		ti = new TriggerLauncher(app);
	}

	public void setDocKeyProvider(DocKeyProvider provider) {
		this.provider = provider;
	}

	public void addLinkKeyProvider(SearchResultKeyProvider p) {
		linkProviders.add(p);
	}

	/**
	 * Returns the provider's keys as ints, in enumeration order; with no provider, or when keys()
	 * throws, the result is an empty array rather than null.
	 */
	public int[] getKeys() {
		Vector tmp = new Vector();
		if (provider != null) {
			Enumeration enume = null;
			try {
				// Both exception kinds are only printed, leaving enume null so the method falls
				// through to an empty result.
				enume = provider.keys();
			} catch (TransactionException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (enume != null) {
				while (enume.hasMoreElements()) {
					tmp.addElement(enume.nextElement());
				}
			}
		}

		int size = tmp.size();
		int[] ret = new int[size];
		for (int i = 0; i < size; i++) {
			try {
				// Each element is turned into a string and parsed, so Integer and numeric String
				// elements both work; an element that does not parse, e.g. "abc", becomes -1 in
				// the result.
				ret[i] = Integer.parseInt(tmp.elementAt(i) + "");
			} catch (Exception e) {
				ret[i] = -1;
			}
		}
		return ret;
	}

	/**
	 * Verifies the TmpDir and then the WorkDir property as directories, creating each when
	 * missing; returns true only when both end up as directories, and false as soon as one is
	 * undefined, unreadable or could not be created.
	 */
	public boolean checkDirs() {
		String tmpDir = null;
		String workDir = null;
		RavaFile f;

		tmpDir = application.uif.getProperty("TmpDir");
		if (tmpDir == null) {
			application.messages.showInfoMessage("Temporary directory not defined.");
			return false;
		}
		try {
			// When a security manager is installed, checkRead throws a SecurityException for a
			// forbidden path, which the catch below turns into an error message and a false
			// result.
			if (System.getSecurityManager() != null) {
				System.getSecurityManager().checkRead(tmpDir);
			}
			f = RavaFileBase.getDirectFile(tmpDir);
			if (f.isDirectory()) {
				application.messages.showLogMessage("Temporary directory ok.");
			} else {
				application.messages.showLogMessage("Creating temporary directory...");
				// mkdirs may fail silently, so the directory test is repeated afterwards to decide
				// success.
				f.mkdirs();
				if (!f.isDirectory()) {
					application.messages.showInfoMessage("Creation of temporary directory failed!");
					return false;
				}
				application.messages.showLogMessage("Temporary directory ok.");
			}
		} catch (Exception e) {
			application.messages.showErrorMessage(e.getMessage());
			return false;
		}
		// The working directory is only checked after the temporary one succeeded; a missing
		// WorkDir property is reported as an error, whereas a missing TmpDir is only an info
		// message.
		workDir = application.uif.getProperty("WorkDir");
		if (workDir == null) {
			application.messages.showErrorMessage("Working directory not defined.");
			return false;
		}
		try {
			if (System.getSecurityManager() != null) {
				System.getSecurityManager().checkRead(workDir);
			}
			f = RavaFileBase.getDirectFile(workDir);
			if (f.isDirectory()) {
				application.messages.showLogMessage("Working directory ok.");
				return true;
			} else {
				application.messages.showLogMessage("Creating working directory...");
				f.mkdirs();
				if (f.isDirectory()) {
					application.messages.showLogMessage("Working directory ok.");
					return true;
				}
				application.messages.showInfoMessage("Creation of working directory failed!");
				return false;
			}
		} catch (Exception e) {
			application.messages.showErrorMessage(e.getMessage());
			return false;
		}
	}

	/**
	 * Writes every document that has no error. Directories are checked once, before the first such
	 * document. Returns true when at least one document qualified, and false when a read or write fails.
	 */
	public boolean downloadDocuments(DownloadableDocument[] docs, FileInput input) {
		// dirsChecked records that at least one document qualified and is also the first condition
		// of the return value.
		boolean dirsChecked = false;
		boolean failed = false;
		byte[] buffer;
		RavaFile f;
		OutputStream stream;

		if (docs == null) {
			return false;
		}
		for (int i = 0; i < docs.length; i++) {
			// Only documents that exist and have no recorded error are written
			if ((docs[i] != null) && (docs[i].error == null)) {
				if (!dirsChecked) {
					// The boolean result of checkDirs does not stop the download; the writes below
					// still run and report their own errors.
					checkDirs();
					dirsChecked = true;
				}
				f = null;
				// Without a FileInput each document goes to its own filename; with one, every
				// qualifying document is written to the single file returned by input.inputFile.
				if (input == null) {
					f = RavaFileBase.getDirectFile(docs[i].filename);
				} else {
					f = input.inputFile();
				}

				buffer = new byte[FILE_BUFFER_SIZE];
				try {
					if (docs[i].ris != null) {
						stream = null;
						if (f != null) {
							try {
								// If the output stream cannot be opened the failure is only logged
								// and stream stays null; the loop below still reads the document's
								// stream to its end without writing anything.
								stream = f.getOutputStream();
							} catch (IOException ioe) {
								application.layer.logError("Can't open file '" + f + "' for writing.");
							}
						}
						if (docs[i].ris != null) {
							try {
								// Reads chunks until ris.read returns null, writing each whole
								// returned array and printing one '#' per chunk as console
								// progress.
								do {
									buffer = docs[i].ris.read();
									if (stream != null && buffer != null) {
										stream.write(buffer, 0, buffer.length);
										System.out.print("#");
									}
								} while (buffer != null);
								if (stream != null) {
									stream.close();
									stream = null;
								}
							} catch (java.io.IOException e) {
								application.layer.logError(e.getMessage());
								// A read or write error marks the whole call as failed, but the
								// remaining documents are still processed.
								failed = true;
							} finally {
								// Closes the stream when the write loop left it open because of an
								// exception; errors from this close are ignored.
								if (stream != null) {
									try {
										stream.close();
									} catch (IOException ce) {
									}
								}
							}
						}
					}
				} catch (java.lang.SecurityException e) {
					application.layer.logError(e.getMessage());
				}
			}
		}
		return dirsChecked && !failed;
	}

	/**
	 * Background thread that advances a sub-process progress bar while a long server call runs; it
	 * stops when stopMe is called or when the messages factory reports that the process is no
	 * longer running.
	 */
	private static class ProcessUpdateThread extends Thread {

		private volatile boolean run = true;
		private MessagesFactory mf;
		private int processKey;
		private int max;
		private int current;
		private int partOfFull;
		private String name;

		/**
		 * max is the full bar length, partOfFull is the value the bar approaches but never reaches
		 * while running, and start sets the initial current value.
		 */
		public ProcessUpdateThread(String name, MessagesFactory mf, int processKey, int max, int partOfFull, int start) {
			this.mf = mf;
			this.processKey = processKey;
			this.max = max;
			this.partOfFull = partOfFull;
			this.current = start;
			this.name = name;
		}

		/**
		 * Each step moves f a fraction of the remaining gap towards partOfFull: with partOfFull
		 * 50, f goes 1 to 1.98 (shown as 2), then to about 2.94 (shown as 3), slowing as it nears
		 * 50. Updates repeat every 600 ms and any exception in a step is ignored.
		 */
		public void run() {
			float f = 1;
			while (run && mf.isProcessing(processKey)) {
				try {
					float progression = (partOfFull - f) / partOfFull;
					f = f + progression;
					current = Math.round(f);
					mf.showSubProcess(name, current, max, processKey);
					Sleeper.sleepNoException(600L);
				} catch (Exception e) {
				}
			}
		}

		/**
		 * Jumps the bar to partOfFull of max before stopping, so with 50 of 100 the caller can
		 * continue the bar from the halfway mark.
		 */
		public void stopMe() {
			mf.showSubProcess(name, partOfFull, max, processKey);
			run = false;
		}
	}

	/**
	 * Each constructor starts the thread itself, so creating a Downloader is enough to begin the
	 * work; the selection is read inside run, not at construction time.
	 */
	public class Downloader extends Thread {

		/**
		 * action is passed to the server as the requested download action and is also tested
		 * bit-wise in run; co marks a plain check-out, which starts no application.
		 */
		protected int action = 0;
		protected boolean co = false;
		protected FileInput input = null;

		/**
		 Constructor for explicitly defining task
		 */
		public Downloader(int action) {
			// No further setup may follow construction in a subclass constructor, because start
			// has already been called.
			this.action = action;
			start();
		}

		/**
		 Constructor for default task: checkout document
		 */
		public Downloader() {
			// Default check-out task with action 8; with co set, run stops after downloading and
			// updating the rows.
			action = 8;
			co = true;
			start();
		}

		/**
		 Constructor for default task: checkout document using a selected input file
		 */
		public Downloader(FileInput input) {
			// Same check-out task as the default constructor, but downloadDocuments writes to the
			// file chosen by the given FileInput.
			action = 8;
			co = true;
			this.input = input;
			start();
		}

		/**
		 Thread method for executing document tasks
		 */
		public void run() {
			DownloadableDocument[] docs = null;
			try {
				// The keys are read here, on the worker thread, so a selection changed between
				// construction and run is what gets downloaded.
				docs = LocalLayer5.layer4.getDocumentModule().getDocuments(application.session, getKeys(), action);
			} catch (java.rmi.RemoteException e) {
				application.messages.showErrorMessage(e.getMessage());
				application.messages.showErrorMessage("Can't download document(s).");
				return;
			} catch (Exception e) {
				application.messages.showErrorMessage(e.getMessage());
				return;
			}
			if ((docs != null) && (docs.length != 0)) {

				///////////////////////////////////
				//             VIEW IN BROWSER
				//////////////////////////////////
				if ((action & 0x20) > 0) {
					System.out.println("*****VIEW IN BROWSER****");
					for (int i = 0; i < docs.length; i++) {
						if (docs[i].urls != null) {
							for (int j = 0; j < docs[i].urls.length; j++) {
								try {
									application.uif.openUrl(docs[i].urls[j]);
									// log file entry, ok
									try {
										// A log entry is written per opened URL; failures to write
										// it are ignored so they cannot hide the open result.
										makeLogEntry(docs[i].docKey, "View in browser", "Succeeded");
									} catch (Exception e) {
									}
								} catch (Exception e) {
									// log file entry, failed
									try {
										makeLogEntry(docs[i].docKey, "View in browser", "ERROR" + ": " + e.getMessage());
									} catch (Exception ex) {
									}
									application.messages.showErrorMessage(e.getMessage());
								}
							}
						}
					}
					return;
				}

				///////////////////////////////////
				// DOWNLOAD DOCUMENT
				///////////////////////////////////
				boolean downloaded = downloadDocuments(docs, input);

				// The rows of all returned documents are refreshed even when the download failed,
				// so the view reflects any server-side change such as a lock.
				int[] docKeys = new int[docs.length];
				for (int i = 0; i < docs.length; i++) {
					docKeys[i] = docs[i].docKey;
				}
				updateDocKey(docKeys);

				if (!downloaded) {
					return;
				}

				///////////////////////////////////
				// GET COMMAND TO START APPLICATION
				///////////////////////////////////
				String[] cmds = null;
				Executioner[] ea = null;
				// Commands are fetched and started only for non-check-out actions; if the server
				// call fails or returns null the thread ends with the files left in place.
				if (!co) {
					try {
						cmds = LocalLayer5.layer4.getDocumentModule().getDocumentsCommand(application.session, docs, action);
					} catch (Exception e) {
					}
					if (cmds == null) {
						return;
					}

					///////////////////////////////////
					// START COMMAND
					///////////////////////////////////
					ea = new Executioner[cmds.length];
					for (int i = 0; i < cmds.length; i++) {
						application.messages.showLogMessage(cmds[i]);
						// Every Executioner starts its command at once, so several documents'
						// applications run concurrently.
						ea[i] = new Executioner(cmds[i]);
					}
				}

				// Action 2 leaves the started applications and their files alone. A check-out
				// started none and keeps its files.
				if (action == 2 || co) {
					return;
				}

				///////////////////////////////////
				// DELETE FILE (AFTER COMMAND EXECUTED)
				///////////////////////////////////
				RavaFile f;
				// Waits for every started command in turn, so deletion begins only after all of
				// them have ended.
				for (int i = 0; i < cmds.length; i++) {
					ea[i].waitFor(); // wait until the started application terminates
				}
				// Only documents without a recorded error were written, so only their files are
				// looked up and deleted; a file that is already gone is skipped.
				for (int i = 0; i < docs.length; i++) {
					if (docs[i].error == null) {
						f = RavaFileBase.getDirectFile("" + docs[i].filename);
						if (f.exists()) {
							if (f.delete()) {
								application.messages.showLogMessage("file " + f + " deleted");
							}
						}
					}
				}
			} else {
				application.messages.showErrorMessage("Can't view document(s).");
			}
		}
	}

	/**
	 Class that works as a handle for the application to start
	 */
	public class Executioner extends Thread {

		/**
		 * The command line handed to Runtime.exec unchanged.
		 */
		protected String command;
		protected Semaphore sem;

		/**
		 Creates and starts an execution of a command
		 */
		public Executioner(String command) {
			this.command = command;
			// Its P in waitFor is paired with the V that run issues on both its success and
			// failure paths, so waitFor returns once the process has ended or failed to start.
			sem = new Semaphore("DocumentController Executioner", 1, 0);
			// Starting in the constructor means the command is already running when the caller
			// stores the handle.
			start();
		}

		/**
		 Runs the command
		 */
		public void run() {
			Runtime runtime = Runtime.getRuntime();
			Process proc;
			try {
				proc = runtime.exec(command);
				// The child's standard input is closed at once, and its output and error streams
				// are handed to ExecTools.drainAndClose before waiting on the process.
				proc.getOutputStream().close();
				ExecTools.drainAndClose(proc.getInputStream());
				ExecTools.drainAndClose(proc.getErrorStream());
				proc.waitFor();
				sem.V();
			} catch (Exception e) {
				// A failed exec is only logged, and V still follows so a caller blocked in waitFor
				// is released.
				application.layer.logError(e.getMessage());
				sem.V();
			}
		}

		/**
		 Blocks the caller until the command has finished (see run-method)
		 */
		public void waitFor() {
			sem.P();
		}
	}

	/**
	 * Callback attached to DocLaunch operations; ok and cancel refresh the affected rows, and the
	 * lock-related fields decide whether a lock taken by the operation is released afterwards.
	 */
	public class MyListener implements DocEventListener {

		/**
		 * Key of the document the dialog was opened for; -1, from the no-argument constructors,
		 * skips the key-specific refresh and release steps.
		 */
		int key = -1;
		/**
		 * True when the operation itself took the lock (see checkInDocument and replaceDocument);
		 * cancel only releases in that case.
		 */
		boolean autoChecked = false;
		MessagesController messages;
		/**
		 * Set by replaceDocument when the user chose to edit a non-latest revision; ok then
		 * releases the local lock display only when the returned data shows no lock holder.
		 */
		boolean ignoreReleaseUpdate = false;
		private DocOperation mDocOpearion = null;

		public MyListener() {
		}

		public MyListener(int key, boolean autoChecked, MessagesController messages, DocOperation docOperation) {
			this.key = key;
			this.autoChecked = autoChecked;
			this.messages = messages;
			mDocOpearion = docOperation;
		}

		public MyListener(MessagesController messages) {
			this.messages = messages;
		}

		/**
		 * Always returns true. Order: refresh updated parent rows, refresh the dialog's own key,
		 * adjust its local lock display, refresh a differing result key, then optionally chain
		 * check-out or edit.
		 */
		public boolean ok(DocEvent e) {
			if (e != null && e.getDocumentData() != null) {
				updateVisible(e.getDocumentData().updatedParents);
			}
			if (key >= 0) {
				updateDocKey(key);
				// Without ignoreReleaseUpdate the local check-out columns are cleared unless the
				// event asked to keep the lock.
				if (e != null && !e.getLeaveLock() && !ignoreReleaseUpdate) {
					localReleaseUpdate(new int[]{key});
				} else if (ignoreReleaseUpdate && e.getDocumentData() != null && e.getDocumentData().lockBy == null) {
					localReleaseUpdate(new int[]{key});
				}
			}
			// The event can carry a different key than the one the dialog was opened for, for
			// example a newly created document, so that row is refreshed too.
			if (e != null && e.getDocumentKey() != key) {
				updateDocKey(e.getDocumentKey());
			}

			// Both flags come from the dialog's OK/cancel panel and are false when no DocOperation
			// was given, as with the no-argument constructor.
			boolean checkoutAfter = mDocOpearion != null ? mDocOpearion.getMediator().getOkCancelPanel().isCheckoutAfter() : false;
			boolean editAfter = mDocOpearion != null ? mDocOpearion.getMediator().getOkCancelPanel().isEditAfter() : false;

			System.out.println("[MyListener] checkout: " + (checkoutAfter == true ? "true" : "false") + " , edit: " + (editAfter == true ? "true" : "false") + " , auto checked: " + (autoChecked == true ? "true" : "false"));

			// Edit wins when both boxes are ticked; each chained call acts on the current
			// selection from getKeys, not only on this listener's key, and its errors are only
			// printed.
			if (checkoutAfter && !editAfter) {
				try {
					checkOutDocuments(messages);
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			} else if (editAfter) {
				try {
					editDocuments(messages);
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}

			return true;
		}

		/**
		 * With autoChecked set, the AUTO_RELEASE property decides: null or "false" keeps the lock,
		 * "ask" releases after asking, any other value releases without asking. The release runs
		 * on a separate thread started by freeChecked(DocEvent, ...).
		 */
		public boolean cancel(DocEvent e) {
			String autoRelease = application.uif.getProperty("AUTO_RELEASE");
			System.out.println("[MyListener] autoRelease: " + autoRelease + " , auto checked: " + (autoChecked == true ? "true" : "false"));
			if (autoChecked && autoRelease != null && !autoRelease.equalsIgnoreCase("false")) {
				try {
					freeChecked(e, autoRelease.equalsIgnoreCase("ask"), messages);
				} catch (Exception ex) {
					messages.showException(ex);
				}
			}
			if (key >= 0) {
				updateDocKey(key);
			}
			return true;
		}
	}

	public TriggerLauncher getTriggerLauncher() {
		return ti;
	}

	/**
	 * Creates one new document per chosen file from a single selected base: each file gets a copy
	 * of the base's data, is converted as new with the given stylesheet, and all results are
	 * created together with event 2.
	 */
	public void manyTemplateDocument(String xsl, MessagesController messages) throws Exception {
		int[] keys = getKeys();
		if (keys.length != 1) {
			application.messages.showErrorMessage("Only 1 base allowed");
			return;
		}
		DocumentData ddOrig = LocalLayer5.layer4.getDocumentModule().getDocumentData(application.session, keys[0], -1);
		boolean folderMode = false;
		if (ddOrig != null && ddOrig.classData != null) {
			// For a class marked as a file system folder, the file dialog is asked in folder mode.
			folderMode = ddOrig.classData.getFileSystemFolder();
		}
		log("manyTemplateDocument....", 10);
		String[] files = application.messages.askFiles("Turha parametri", folderMode);
		log("files....:" + files, 10);
		if (files == null) {
			RFException.cancel();
		}
		DocumentData[] dda = new DocumentData[files.length];

		for (int j = 0; j < dda.length; j++) {
			dda[j] = new DocumentData(keys[0]);
			dda[j].copyDocumentData(ddOrig);
			dda[j].setClientFile(files[j]);
			ConversionSource cs = ConversionSource.getDocumentDataInstance(new DocumentData[]{dda[j]});
			ConversionParameters cp = new ConversionParameters(ConversionParameters.DOCUMENT_DATA_ARRAY);

			cp.setStyleSheetName(xsl);
			cp.setFillKeys(true);
			cp.asNew = true;

			// Each file is converted separately, so the stylesheet sees one document at a time;
			// the first result of each conversion replaces the copy.
			ConversionDestination cd = LocalLayer5.layer4.getDocumentModule().convert(application.session, cs, cp);
			dda[j] = ((DocumentData[]) cd.getData())[0];
		}

		OperationArguments opArgs = new OperationArguments();
		opArgs.askFile = false;
		opArgs.useDefaultValues = true;
		// Defaults are used and no file is asked for, because every document already carries its
		// client file.
		opArgs.event = 2;

		dda = ti.doOperation(dda, opArgs, messages);

		// Only the first result's updated parents are used to refresh visible rows; every created
		// key is refreshed below.
		if (dda[0].updatedParents != null && dda[0].updatedParents.size() > 0) {
			updateVisible(dda[0].updatedParents);
		}

		int[] updates = new int[dda.length];
		for (int x = 0; x < dda.length; x++) {
			updates[x] = dda[x].docKey;
		}
		updateDocKey(updates);
	}

	/**
	 * Copies dd onto a fresh DocumentData per key and dispatches by dd.event: 4 goes to a check-in
	 * without revision description or status and with a generated revision, EVENT_META_REPLACE to
	 * a replace without forcing, and any other event to a replace with lock errors ignored.
	 */
	public boolean manyUpdateDocument(DocumentData dd, MessagesController messages, int[] keys, boolean descriptionIncluded) throws Exception {
		int event = dd.event;
		boolean leaveLock = false;
		boolean ignoreLockError = true;
		DocumentData[] dda = new DocumentData[keys.length];

		for (int i = 0; i < dda.length; i++) {
			dda[i] = new DocumentData();
			dda[i].copyDocumentData(dd);
			dda[i].docKey = keys[i];
		}
		if (event == 4) {
			checkInDocumentMany(null, null, keys, ignoreLockError, dda, messages, leaveLock, true);
		} else if (event == DMSConstants.EVENT_META_REPLACE) {
			// Only this branch passes the replace result back; the other branches always return
			// true once they finish without throwing.
			return replaceDocumentMany(false, keys, false, dda, DMSConstants.EVENT_META_REPLACE, messages, descriptionIncluded);
		} else {
			replaceDocumentMany(leaveLock, keys, ignoreLockError, dda, event, messages, descriptionIncluded);
		}
		return true;
	}

	/**
	 * Chooses the base keys: with templateAndSelected the selection is used and the document with
	 * DocID id supplies the files; otherwise id, when given, names the single base, and null means
	 * the selection.
	 */
	public void templateDocument(String xsl, String id,
			MessagesController messages, boolean toOne, int commonParent, String relationKeys, boolean templateAndSelected) throws Exception {
		if (templateAndSelected) {
			templateDocument(xsl, getKeys(), messages, toOne, commonParent, relationKeys, getKey(application, id));
		} else {
			if (id == null) {
				templateDocument(xsl, getKeys(), messages, toOne, commonParent, relationKeys, -1);
			} else {
				int key = getKey(application, id);
				templateDocument(xsl, new int[]{key}, messages, toOne, commonParent, relationKeys, -1);
			}
		}
	}

	/**
	 * Copies the base documents with event 9 first, then opens a new-document dialog per base;
	 * with an xsl the copy is converted into a new document first, and without one the copied
	 * files are used directly.
	 */
	private void templateDocument(String xsl, int[] keys,
			MessagesController messages, boolean toOne, int commonParent, String relationKeys, int templateFileKey) throws Exception {
		DocumentData[] dda = new DocumentData[keys.length];
		for (int j = 0; j < keys.length; j++) {
			dda[j] = new DocumentData(keys[j]);
		}
		OperationArguments opArgs = new OperationArguments();
		opArgs.askFile = false;
		opArgs.ignoreCopyOldRevsError = false;
		opArgs.ignoreNonFileClassErrors = true;
		opArgs.event = 9;

		// The copies returned here replace dda, so the later conversion and the new-document
		// dialog start from the copied data and files.
		dda = ti.doOperation(dda, opArgs, messages);
		for (int j = 0; j < keys.length; j++) {
			DocLaunch dl = new DocLaunch(application);
			DocOperation docO = null;
			if (xsl != null) {
				application.uif.setCursor(false);
				try {
					// With toOne all copies are converted together into one document; the loop
					// then breaks after its first pass, so only one dialog opens.
					ConversionSource cs = ConversionSource.getDocumentDataInstance(toOne ? dda : new DocumentData[]{dda[j]});
					ConversionParameters cp = new ConversionParameters(ConversionParameters.DOCUMENT_DATA_ARRAY);

					cp.setStyleSheetName(xsl);
					cp.setFill(true);
					cp.setFillKeys(true);
					// Separate bases need a single-sheet conversion each, while toOne combines
					// several sources.
					cp.xmlSingleSheet = !toOne;
					cp.fillStatusHistory = true;
					cp.asNew = true;
					if (commonParent >= 0) {
						System.out.println("[DocumentController] Common parent " + commonParent);
						// common_parent and relation_keys reach the stylesheet as variables only
						// when set; a negative commonParent or empty relationKeys adds nothing.
						cp.addVariable("common_parent", "" + commonParent);
					}
					if (relationKeys != null && relationKeys.length() > 0) {
						System.out.println("[DocumentController] Relation keys " + relationKeys);
						cp.addVariable("relation_keys", relationKeys);
					}

					ConversionDestination cd = LocalLayer5.layer4.getDocumentModule().convert(application.session, cs, cp);
					dda[j] = ((DocumentData[]) cd.getData())[0];
					if (messages != null) {
						messages.showDocumentMessages(dda[j]);
					} else {
						application.messages.showDocumentMessages(dda[j]);
					}

					// The key is cleared so the dialog treats the converted data as a new document
					// rather than the copied one.
					dda[j].docKey = -1;
				} finally {
					application.uif.setCursor(true);
				}
				// The template document is copied with the same event-9 arguments, and its work
				// file and file group overwrite those of every entry in dda, not only the current
				// one.
				if (templateFileKey > 0) {
					OperationArguments opArgsF = new OperationArguments();
					opArgsF.askFile = false;
					opArgsF.ignoreCopyOldRevsError = false;
					opArgsF.ignoreNonFileClassErrors = true;
					opArgsF.event = 9;

					DocumentData[] ddaF = ti.doOperation(new DocumentData[]{new DocumentData(templateFileKey)}, opArgsF, messages);
					for (int i = 0; i < dda.length; i++) {
						dda[i].workFile = ddaF[0].workFile;
						dda[i].files = ddaF[0].files;
					}
				}
				docO = dl.newDocument(dda[j], dda[j].files);
			} else {
				dda[j].docKey = -1;
				docO = dl.newDocument(dda[j].docKey, dda[j].files);
			}
			// A null operation, e.g. a dialog that was not opened, stops the whole loop and leaves
			// later bases untouched.
			if (docO == null) {
				break;
			}
			docO.addActionListener(new MyListener());
			if (toOne) {
				break;
			}
		}
	}

	/**
	 * Looks up the latest revision with the given DocID and returns the DocKey of the first result
	 * row, or -1 when the search returns nothing.
	 */
	public static int getKey(Application app, String id) throws Exception {
		RavaRavaDataData rrdd = new RavaRavaDataData("Criteria");
		rrdd.add(new RavaStringData("DocID", id));
		rrdd.add(new RavaStringData("LastRev", "true"));
		RavaRavaDataData header = new RavaRavaDataData("Header");
		SearchArguments sa = new SearchArguments(rrdd, header);
		RMIEnumerationInterface rmiei = LocalLayer5.layer4.getSearchModule().doSearch(app.session, sa);
		if (rmiei == null || !rmiei.hasMoreElements()) {
			return -1;
		}
		RavaRavaDataData rrddTmp = (RavaRavaDataData) rmiei.nextElement();
		return RavaIntegerData.getInt(rrddTmp.get("DocKey"));
	}

	/**
	 * Opens a new-document dialog for the given class; AuricExceptions are shown to the user,
	 * other exceptions only printed.
	 */
	public void newDocument(ClassData cd) {
		try {
			DocLaunch dl = new DocLaunch(application);
			if (DMSConstants.debug) {
				System.out.println("[DocumentController] calling new doc...");
			}
			DocOperation docO = dl.newDocument(cd);
			if (docO == null) {
				return;
			}
			docO.addActionListener(new MyListener());
		} catch (AuricException e) {
			application.messages.show(e);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shortcut that never throws: errors are shown or printed by the overload below.
	 */
	public void newDocument() {

		try {
			newDocument(false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void newDocument(boolean throwErrors, boolean includeType) throws Exception {

		newDocument(throwErrors, includeType, null, false);

	}

	/**
	 * Uses the document type selected in the active workspace, optionally pre-filled with files;
	 * autoDelete is passed through to DocLaunch unchanged. With throwErrors the caught exception
	 * is rethrown instead of shown or printed.
	 */
	public void newDocument(boolean throwErrors, boolean includeType, String[] files,
			boolean autoDelete) throws AuricException, Exception {
		try {
			DocLaunch dl = new DocLaunch(application);
			if (DMSConstants.debug) {
				System.out.println("[DocumentController] calling new doc...");
			}
			String[] s = application.mainFrame.getActiveWorkSpace().getSelectedType();

			DocOperation docO = dl.newDocument(s, files, autoDelete);
			if (docO == null) {
				return;
			}
			docO.addActionListener(new MyListener());
		} catch (AuricException e) {
			if (throwErrors) {
				throw e;
			}
			application.messages.show(e);
		} catch (Exception e) {

			if (throwErrors) {
				throw e;
			}
			e.printStackTrace();
		}
	}

	/**
	 * Each named child of rrdd becomes one DocumentData, with its file group and work file taken
	 * from the "files" and "work_file" object attributes; all are created together with event 2
	 * and the returned documents refreshed.
	 */
	public void commitLimboObject(RavaRavaDataData rrdd, MessagesController messages) throws Exception {
		if (rrdd == null || rrdd.size() == 0) {
			return;
		}
		// The array is sized by rrdd.size() and filled from the name iterator, so both are
		// expected to cover the same children.
		DocumentData dd[] = new DocumentData[rrdd.size()];
		Iterator iter = rrdd.getRavaRavaDataDataNames();
		Object obj;
		int count = 0;
		while (iter.hasNext()) {
			obj = rrdd.get((String) iter.next());
			dd[count] = new DocumentData((RavaRavaDataData) obj);

			dd[count].files = (RavaFileGroup) ((RavaRavaDataData) obj).getObjectAttribute("files");
			dd[count].workFile = (String) (((RavaRavaDataData) obj).getObjectAttribute("work_file"));
			count++;
		}
		OperationArguments opArgs = new OperationArguments();
		opArgs.event = 2;
		DocumentData[] dds = ti.doOperation(dd, opArgs, messages);
		updateDocs(dds);
	}

	/**
	 * Opens one info dialog per selected key; with no selection an error message is shown and the
	 * empty loop does nothing.
	 */
	public void infoDocument() throws Exception {
		int[] keys = getKeys();
		if (DMSConstants.debug) {
			System.out.println("[DocumentController] info...");
		}
		if ((keys == null) || (keys.length == 0)) {
			application.messages.show(new AuricException(43019));
		}
		for (int i = 0; i < keys.length; i++) {
			if (DMSConstants.debug) {
				System.out.println("[DocumentController] launch...");
			}
			DocLaunch dl = new DocLaunch(application);
			if (DMSConstants.debug) {
				System.out.println("[DocumentController] calling info...");
			}
			dl.info(keys[i]);
			if (DMSConstants.debug) {
				System.out.println("[DocumentController] calling info done");
			}
		}
	}

	/**
	 * Same steps as infoDocument for a single key, so the array always has one element.
	 */
	public void infoDocument(int key) throws AuricException, Exception {
		int[] keys = {key};
		if (DMSConstants.debug) {
			System.out.println("[DocumentController] info...");
		}
		if ((keys == null) || (keys.length == 0)) {
			application.messages.show(new AuricException(43019));
		}
		for (int i = 0; i < keys.length; i++) {
			if (DMSConstants.debug) {
				System.out.println("[DocumentController] launch...");
			}
			DocLaunch dl = new DocLaunch(application);
			if (DMSConstants.debug) {
				System.out.println("[DocumentController] calling info...");
			}
			dl.info(keys[i]);
			if (DMSConstants.debug) {
				System.out.println("[DocumentController] calling info done");
			}
		}
	}

	/**
	 * For each selected key, optionally takes the lock first, then opens a check-in dialog, plain
	 * or pre-filled from a stylesheet conversion, and attaches a listener that knows whether the
	 * lock was taken here.
	 */
	public void checkInDocument(String xsl, MessagesController messages,
			boolean autoGeneratedRev) throws AuricException {
		int[] keys = getKeys();

		log("check in with xsl: " + xsl, 10);

		if ((keys == null) || (keys.length == 0)) {
			application.messages.show(new AuricException(43019));
		}

		DocLaunch dl = new DocLaunch(application);
		for (int i = 0; i < keys.length; i++) {

			boolean autoChecked = false;
			try {

				OperationArguments opArgs = new OperationArguments();
				opArgs.askFile = false;
				opArgs.ignoreLockErrors = true;
				opArgs.clearReturnedDD = true;

				if (DMSConstants.CO_IF_NOT_CO) {
					// check the document out first
					opArgs.event = 3;
					DocumentData[] tmpDDa = ti.doOperation(new DocumentData[]{new DocumentData(keys[i])}, opArgs, messages);

					// Only a single result reporting "Already locked" means the user held the lock
					// before; any other result, including null or several entries, counts as a
					// lock taken by this call, which cancel may release again.
					autoChecked = tmpDDa == null || tmpDDa.length != 1 || tmpDDa[0].operationSuccessMessage == null || !tmpDDa[0].operationSuccessMessage.equals("Already locked");
					localCheckOutUpate(new int[]{keys[i]});
				}

				DocOperation docO = null;
				if (DMSConstants.debug) {
					System.out.println("[DocumentController] calling check in...");
				}
				// When CHECK_IN_TEST names a stylesheet, a test conversion runs only to show its
				// document messages; its data is not used for the check-in.
				if (application.uif.getProperty("CHECK_IN_TEST") != null) {
					ConversionSource cs = ConversionSource.getDataBaseInstance(keys[i]);
					ConversionParameters cp = new ConversionParameters(ConversionParameters.DOCUMENT_DATA_ARRAY);
					cp.setStyleSheetName(application.uif.getProperty("CHECK_IN_TEST"));
					cp.setFillKeys(true);
					cp.asNew = true;
					ConversionDestination cd = LocalLayer5.layer4.getDocumentModule().convert(application.session, cs, cp);
					application.messages.showDocumentMessages(((DocumentData[]) cd.getData())[0]);
				}
				if (xsl == null) {
					docO = dl.checkin(keys[i], false, null, true);
				} else {
					ConversionSource cs = ConversionSource.getDataBaseInstance(keys[i]);
					ConversionParameters cp = new ConversionParameters(ConversionParameters.DOCUMENT_DATA_ARRAY);
					cp.setEvent(1);
					cp.setFillKeys(true);
					cp.asNew = true;
					cp.setStyleSheetName(xsl);
					ConversionDestination cd = LocalLayer5.layer4.getDocumentModule().convert(application.session, cs, cp);
					DocumentData[] dda = (DocumentData[]) cd.getData();
					log("converted source for ci: " + dda[0].toDebug(), 10);
					docO = dl.checkin(keys[i], false, dda[0], autoGeneratedRev);
				}

				// A null operation ends the whole method, so later selected keys get no dialog.
				if (docO == null) {
					return;
				}
				docO.addActionListener(new MyListener(keys[i], autoChecked, messages, docO));
			} catch (AuricException e) {
				// AuricExceptions close the dialog and abort the loop; other exceptions are shown,
				// any lock taken here is released per AUTO_RELEASE, and the loop continues with
				// the next key.
				dl.closeFrame();
				throw e;
			} catch (Exception e) {
				if (DMSConstants.debug) {
					e.printStackTrace();
				}
				application.messages.showException(e);
				releaseAutoChecked(keys[i], autoChecked, messages);
			}
		}
	}

	/**
	 * Moves every selected document by steps positions in its type's status list, after a
	 * confirmation dialog. All documents must share the same status list (62004) and the same
	 * current status (62001).
	 */
	public void approveMany(int steps, MessagesController messages) throws Exception {
		int[] keys = getKeys();
		DocumentData[] dda = LocalLayer5.layer4.getDocumentModule().getDocumentData(application.session, keys, -1L, 6);
		int typeKey = -1;
		String[] statuses = null;
		for (int i = 0; i < dda.length; i++) {
			if (statuses == null) {
				typeKey = dda[i].typeKey;
				// Status lists come from the application cache by type key; the first document's
				// list is the reference for the others.
				statuses = (String[]) application.cache.get(Application.TYPE_STATUS_CACHE, dda[i].typeKey);
			} else {
				String[] stats = (String[]) application.cache.get(Application.TYPE_STATUS_CACHE, dda[i].typeKey);

				if (!ArrayTools.matches(new String[][]{statuses, stats})) {
					Thread.dumpStack();
					throw new AuricException(62004);
				}
			}
			if (dda[i] != null && dda[i].files != null) {
				// File groups are cleared from the fetched data, as the status change does not use
				// them.
				dda[i].files = null;
			}
		}
		String fromStatus = null;
		for (int i = 0; i < dda.length; i++) {
			if (fromStatus != null && !fromStatus.equalsIgnoreCase(dda[i].statusName)) {
				Thread.dumpStack();
				throw new AuricException(62001);
			} else {
				fromStatus = dda[i].statusName;
			}
		}
		String[] sa = (String[]) application.cache.get(Application.TYPE_STATUS_CACHE, typeKey);
		RavaStringData rsd = new RavaStringData("GuiLbl_NewStatus");
		rsd.setAttribute("ui_name", "SeaCri_StatusDescription");
		rsd.setAttributeList("all_values", sa);
		int index = -1;
		// Compares only the part before " - " with the current status, ignoring case. Example:
		// list ["Draft - new", "Review", "Released"], status "draft", steps 1 gives index 1 and
		// "Review"; steps -1 gives -1 and error 62002; steps 3 gives 3 and error 62003.
		for (int i = 0; i < sa.length; i++) {
			String part = sa[i];
			int dashIndex = part.indexOf(" - ");
			if (dashIndex >= 0) {
				part = part.substring(0, dashIndex);
			}
			if (part.equalsIgnoreCase(fromStatus)) {
				index = i + steps;
				break;
			}
		}
		if (index < 0) {
			throw new AuricException(62002);
		}
		if (index >= sa.length) {
			throw new AuricException(62003);
		}
		String newStatus = sa[index];

		// A negative step uses the demote label, zero or positive the promote label.
		RavaRavaDataData rrdd = new RavaRavaDataData(steps < 0 ? "GuiAct_DocumentDemote" : "GuiAct_DocumentPromote");
		rsd.setAttribute("old", fromStatus);
		rsd.setAttribute("default", newStatus);
		rsd.setSearchValue(newStatus);
		rrdd.add(rsd);
		messages.showQuestion(rrdd);
		// The dialog may replace the search value with another status; a null value skips the
		// change.
		String statusName = rsd.getSearchValue();
		if (statusName != null) {
			approveDocumentMany(statusName, messages);
		}
	}

	/**
	 * Applies the given status to every selected key with event 6, stamping the current date and
	 * clearing origin; other fields are filled from old and default values.
	 */
	public void approveDocumentMany(String status, MessagesController messages) throws Exception {
		int[] keys = getKeys();
		DocumentData[] dda = new DocumentData[keys.length];
		for (int i = 0; i < keys.length; i++) {
			dda[i] = new DocumentData(keys[i]);
			dda[i].statusName = status;
			dda[i].statusDate = new RavaDate();
			dda[i].origin = null;
		}
		OperationArguments opArgs = new OperationArguments();
		opArgs.useDefaultValues = true;
		opArgs.useOldValues = true;
		opArgs.ignoreCustomsOutOfType = true;
		opArgs.event = 6;
		dda = ti.doOperation(dda, opArgs, messages);
		updateDocKey(keys);
	}

	/**
	 * Creates one new document from a single base: the base is copied with event 9 to get its
	 * files, converted as new with links, overlaid with data, and created with event 2 using the
	 * copied primary files. status and ok are not read here.
	 */
	public void createNewSimple(RavaRavaDataData data, String status, int[] keys, boolean ok, String xsl, MessagesController messages) throws Exception {
		if (keys == null || keys.length != 1) {
			application.messages.showErrorMessage("Only one base object allowed");
			return;
		}
		DocumentData[] dda = new DocumentData[]{new DocumentData(keys[0])};

		OperationArguments opArgs = new OperationArguments();
		opArgs.askFile = false;
		opArgs.ignoreCopyOldRevsError = false;
		opArgs.ignoreNonFileClassErrors = true;
		opArgs.event = 9;
		dda = ti.doOperation(dda, opArgs, messages);

		// The file group is kept aside because the conversion below replaces dda with data that
		// does not come from the copy.
		RavaFileGroup rfg = dda[0].files;

		ConversionSource cs = ConversionSource.getDataBaseInstance(keys[0]);
		ConversionParameters cp = new ConversionParameters(ConversionParameters.DOCUMENT_DATA_ARRAY);
		cp.setEvent(1);
		cp.setFillKeys(true);
		cp.setFillLinks(true, true);
		cp.asNew = true;
		cp.setStyleSheetName(xsl);
		ConversionDestination cd = LocalLayer5.layer4.getDocumentModule().convert(application.session, cs, cp);
		dda = (DocumentData[]) cd.getData();
		dda[0].setRavaData(data);
		// Removed link lists are cleared and updated ones fixed through RRDDSetter, so the new
		// document does not carry removals from the base.
		dda[0].removedChilds = null;
		RRDDSetter.fixDocumentDataChildren(dda[0].updatedChilds);
		RRDDSetter.fixDocumentDataChildren(dda[0].updatedParents);
		dda[0].removedParents = null;
		dda[0].clearTemplate();
		dda[0].files = rfg;

		if (dda[0].files != null) {
			// Only primary files are kept for the new document.
			dda[0].files.removeSecondaryFiles();
		}

		opArgs = new OperationArguments();
		opArgs.askFile = false;
		opArgs.useDefaultValues = true;
		// A default dialog answer of true lets the creation continue without stopping at a
		// confirmation question.
		opArgs.defaultDialogAnswer = new Boolean(true);
		log("Simple new " + dda[0].toDebug(), 10);
		opArgs.event = 2;
		dda = ti.doOperation(dda, opArgs, messages);

		if (dda[0].updatedParents != null && dda[0].updatedParents.size() > 0) {
			log("Updated parents " + dda[0].updatedParents.dump(), 10);
			updateVisible(dda[0].updatedParents);
		}
		// Refreshes the key of the newly created document, which differs from the base key.
		updateDocKey(dda[0].docKey);
	}

	/**
	 * Converts the single base with links into document data, overlays rrdd and hands it to
	 * manyUpdateDocument as a metadata replace, with the description included.
	 */
	public void metaReplaceSimple(RavaRavaDataData rrdd, int[] keys, String xsl, MessagesController controller) throws Exception {
		if (keys == null || keys.length != 1) {
			application.messages.showErrorMessage("Only one base object allowed");
			return;
		}
		DocumentData dd = new DocumentData(keys[0]);
		ConversionSource cs = ConversionSource.getDataBaseInstance(keys[0]);
		ConversionParameters cp = new ConversionParameters(ConversionParameters.DOCUMENT_DATA_ARRAY);
		cp.setEvent(1);
		cp.setFillKeys(true);
		cp.setFillLinks(true, true);
		cp.asNew = true;
		cp.setStyleSheetName(xsl);
		ConversionDestination cd = LocalLayer5.layer4.getDocumentModule().convert(application.session, cs, cp);
		dd = ((DocumentData[]) cd.getData())[0];
		dd.setRavaData(rrdd);
		dd.event = DMSConstants.EVENT_META_REPLACE;
		manyUpdateDocument(dd, controller, keys, true);
	}

	/**
	 * Converts each key separately into check-in data, keeps updated parents only when an xsl is
	 * given and drops files, then checks each document in through the private overload with a
	 * one-element array.
	 */
	public void checkInDocumentMany(String revDescr, String status, int[] keys, boolean ok, String xsl, MessagesController messages, boolean leaveLock, boolean autoGenerateRev) throws Exception {
		for (int i = 0; i < keys.length; i++) {
			ConversionSource cs = ConversionSource.getDataBaseInstance(keys[i]);
			ConversionParameters cp = new ConversionParameters(ConversionParameters.DOCUMENT_DATA_ARRAY);
			cp.setEvent(1);
			cp.setFillKeys(true);
			cp.setStyleSheetName(xsl);
			cp.asNew = true;
			ConversionDestination cd = LocalLayer5.layer4.getDocumentModule().convert(application.session, cs, cp);
			DocumentData[] dda = (DocumentData[]) cd.getData();
			dda[0].removedChilds = null;
			RRDDSetter.fixDocumentDataChildren(dda[0].updatedChilds);
			dda[0].removedParents = null;
			if (xsl != null) {
				RRDDSetter.fixDocumentDataChildren(dda[0].updatedParents);
			} else {
				dda[0].updatedParents = null;
			}
			dda[0].files = null;
			checkInDocumentMany(revDescr, status, new int[]{keys[i]}, ok, dda, messages, leaveLock, autoGenerateRev);
		}
	}

	/**
	 * keys and dda are parallel arrays. Revision and status history fields are cleared so they are
	 * filled anew during the operation; with autoGenerateRev the revision becomes "*". With ok and
	 * CO_IF_NOT_CO each key is locked with event 3 first.
	 */
	private void checkInDocumentMany(String revDescr, String status, int[] keys, boolean ok, DocumentData[] dda, MessagesController messages, boolean leaveLock, boolean autoGenerateRev) throws Exception {

		for (int i = 0; i < keys.length; i++) {
			System.out.println("Key: " + keys[i] + " , doc rev: " + dda[i].docRev + " , auto gen rev: " + autoGenerateRev);
			if (revDescr != null) {
				dda[i].revDesc = revDescr;
			}
			dda[i].docRev = !autoGenerateRev ? dda[i].docRev : "*";
			dda[i].changedDate = null;
			dda[i].revDate = null;
			dda[i].revBy = null;
			dda[i].statusNames = null;
			dda[i].statusDates = null;
			dda[i].statusDate = null;
			dda[i].statusBys = null;
			dda[i].statusBy = null;
			try {
				// Revision and change author are set to the session user; when the session
				// information cannot be read they stay null after revBy was cleared above.
				UserInfo currUser = application.getSessionInformation().user;
				dda[i].revBy = currUser;
				dda[i].changedBy = currUser;
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (status != null) {
				dda[i].statusName = status;
			}
			// A status level of -1 together with statusName leaves the level to be resolved from
			// the name.
			dda[i].statusLevel = -1;
			if (ok) {
				try {
					OperationArguments opArgs = new OperationArguments();
					opArgs.askFile = false;
					opArgs.ignoreLockErrors = true;
					opArgs.ignoreCustomsOutOfType = true;
					opArgs.clearReturnedDD = true;
					if (DMSConstants.CO_IF_NOT_CO) {
						opArgs.event = 3;
						ti.doOperation(new DocumentData[]{new DocumentData(keys[i])}, opArgs, messages);
						localCheckOutUpate(new int[]{keys[i]});
					}
				} catch (Exception e) {
					throw e;
				}
			}
		}
		OperationArguments opArgs = new OperationArguments();
		opArgs.useDefaultValues = true;
		opArgs.useOldValues = true;
		opArgs.doNotReplaceLinks = true;
		opArgs.leaveLock = leaveLock;
		if (ok) {
			opArgs.defaultDialogAnswer = new Boolean(true);
			opArgs.ignoreLockErrors = true;
		}
		// For documents whose cached class has files, a missing lock aborts the whole batch with
		// error 52005 before event 4 runs; thumbnails are always dropped from the request.
		for (int x = 0; x < dda.length; x++) {
			dda[x].thumbnailData = null;
			if (dda[x].classData != null) {
				ClassData cd = (ClassData) application.cache.get(Application.CLASS_DATA_CACHE, dda[x].classData.getKey());
				if (cd != null && cd.getFile()) {
					boolean isLocked = LocalLayer5.layer4.getDocumentModule().isLocked(application.session, dda[x].docKey);
					if (!isLocked) {
						throw new AuricException(52005, new String[]{""});
					}
				}
			}
		}
		opArgs.event = 4;
		dda = ti.doOperation(dda, opArgs, messages);
		// All input keys are refreshed first; then result documents whose updated parents could
		// not be refreshed through updateVisible are refreshed by their own key.
		updateDocKey(keys);
		if (dda != null) {
			int[] newkeys = new int[dda.length];
			for (int i = 0; i < dda.length; i++) {
				System.out.println("[DocumentController] key=" + newkeys[i]);
				if (dda[i] == null || dda[i].updatedParents == null || !updateVisible(dda[i].updatedParents)) {
					newkeys[i] = dda[i].docKey;
				}
			}
			updateDocKey(newkeys);
		}
		if (!leaveLock) {
			localReleaseUpdate(keys);
		}
	}

	/**
	 * Fills missing entries from the server, preferring a local working copy when the main frame
	 * can load one, prepares client files from work files and runs the given event. Always returns
	 * true when it does not throw.
	 */
	public boolean replaceDocumentMany(boolean leaveLock, int[] keys, boolean ok, DocumentData[] dda, int event, MessagesController messages, boolean descriptionIncluded) throws Exception {
		boolean ret = false;
		boolean fromWorkFile = false;

		if (dda == null) {
			dda = new DocumentData[keys.length];
		}
		for (int i = 0; i < keys.length; i++) {
			if (dda[i] != null) {
				continue;
			}
			// Only null entries are fetched, so callers may pass prepared data for some keys; for
			// event 5 the change date and author are cleared so the operation sets them.
			dda[i] = LocalLayer5.layer4.getDocumentModule().getDocumentData(application.session, keys[i], event);
			if (event == 5) {
				dda[i].changedDate = null;
				dda[i].changedBy = null;
			}
			log("documents : " + dda.length + " , key: " + keys[i] + " , files: " + dda[i], 10);

			if (application.mainFrame != null) {
				try {
					// A successful load from the main frame replaces the server data and switches
					// off default and old value filling below; load failures are ignored.
					dda[i] = application.mainFrame.loadDocument(keys[i]);
					fromWorkFile = true;
					log("documents from application main frame: " + dda.length, 10);
				} catch (Exception e) {
				}
			}
		}
		OperationArguments opArgs = new OperationArguments();

		opArgs.descriptionIncluded = descriptionIncluded;
		if (ok) {
			opArgs.forgetSecondary = true;
		}
		if (!fromWorkFile) {
			opArgs.useDefaultValues = true;
			opArgs.useOldValues = true;
		}
		opArgs.leaveLock = leaveLock;
		// A metadata-only replace skips file triggers and ignores custom fields outside the type.
		if (event == DMSConstants.EVENT_META_REPLACE) {
			opArgs.ignoreFileTriggers = true;
			opArgs.ignoreCustomsOutOfType = true;
		}
		log("event: " + event, 10);
		// A negative event is replaced by 5 for the operation; the server fetch above already used
		// the original value.
		if (event < 0) {
			Thread.dumpStack();
			event = 5;
		}
		if (ok) {
			opArgs.defaultDialogAnswer = new Boolean(true);
			opArgs.ignoreLockErrors = true;
		}
		// Documents without a work file go to the operation unchanged.
		for (DocumentData dd : dda) {
			if (dd.workFile == null) {
				continue;
			}
			if (!dd.classData.getFileSystemFolder()) {
				int i = dd.workFile.lastIndexOf(".");
				if (i < 0) {
					i = dd.workFile.length();
				}
				Vector<RavaFileGroup.SingleFile> fileList = new Vector();
				int fileCounter = 0;
				// The primary files are read into fileList before the file group is cleared; the
				// copies made below become the client files.
				dd.files.getPrimaryFiles(fileList);
				dd.files = null;
				for (RavaFileGroup.SingleFile singleFile : fileList) {

					fileCounter++;
					RavaFileGroup.SingleFile file = singleFile;
					log("File: " + file.getName() + " , SingleFile: " + singleFile, 10);

					// primary files after the first get a "_<n>" suffix before the extension
					String fileNumber = fileCounter > 1 ? "_" + String.valueOf(fileCounter) : "";
					// With work file "plan.dwg" the first file is copied from "plan.dwg" to
					// "plan.tmp.dwg" and the second from "plan_2.dwg" to "plan_2.tmp.dwg"; without
					// an extension the suffixes go at the end. Originals are registered for
					// deletion, copies as client files.
					String copyFrom = dd.workFile.substring(0, i) + fileNumber + dd.workFile.substring(i);
					String copyTo = dd.workFile.substring(0, i) + fileNumber + ".tmp" + dd.workFile.substring(i);
					FileManager.copyFile(copyFrom, copyTo);
					dd.addFileToDelete(copyFrom);
					dd.addClientFile(copyTo);

				}
			} else {

				dd.setClientFile(dd.workFile);
			}
			// The work file is deleted by the operation only when the lock is released.
			dd.deleteWorkFile = !leaveLock;
		}
		opArgs.event = event;

		ti.doOperation(dda, opArgs, messages);
		ret = true;
		if (!leaveLock) {
			localReleaseUpdate(keys);
		}
		updateDocKey(keys);
		return ret;
	}

	/**
	 * For each selected key, uses a local working copy if one exists, otherwise locks the document
	 * first when CO_IF_NOT_CO is set, then opens a replace dialog. All selected keys are refreshed
	 * at the end.
	 */
	public void replaceDocument(MessagesController messages, boolean openRelations, boolean selectRelationClass) throws Exception {
		int[] keys = getKeys();
		if ((keys == null) || (keys.length == 0)) {
			application.messages.show(new AuricException(43019));
		}
		for (int i = 0; i < keys.length; i++) {
			boolean autoChecked = false;
			DocLaunch dl = new DocLaunch(application);
			try {
				DocumentData dd = null;
				if (application.mainFrame != null) {
					try {
						dd = application.mainFrame.loadDocument(keys[i]);
					} catch (Exception e) {
					}
				}

				boolean popTheQuestion = false;
				if (dd == null) {
					OperationArguments opArgs = new OperationArguments();
					opArgs.askFile = false;
					opArgs.ignoreLockErrors = true;
					opArgs.clearReturnedDD = true;
					if (DMSConstants.CO_IF_NOT_CO) {
						opArgs.event = 3;
						DocumentData[] tmpDDa = ti.doOperation(new DocumentData[]{new DocumentData(keys[i])}, opArgs, messages);
						// Same rule as in checkInDocument: only a single "Already locked" result
						// means the lock existed before.
						autoChecked = tmpDDa == null || tmpDDa.length != 1 || tmpDDa[0].operationSuccessMessage == null || !tmpDDa[0].operationSuccessMessage.equals("Already locked");
						localCheckOutUpate(new int[]{keys[i]});
						// A locked revision that is not the latest triggers a question before
						// editing; answering no throws a hidden, suppressed AuricException, which
						// closes the dialog and ends the method.
						if (tmpDDa != null && tmpDDa[0] != null && !tmpDDa[0].revLatest) {
							popTheQuestion = true;
						}
					}
				}
				if (DMSConstants.debug) {
					System.out.println("[DocumentController] calling replace...");
				}
				if (popTheQuestion && !messages.askQuestion("TriDia_EditingNonLatestVersion", false)) {
					AuricException auricException = new AuricException(999001, new Exception("Operation Canceled"));
					auricException.setVisible(false);
					auricException.setSupressed(true);
					throw auricException;
				}
				DocOperation docO = dl.replace(keys[i], true, false, dd, openRelations, selectRelationClass);
				// A null operation returns at once, skipping later keys and the final refresh.
				if (docO == null) {
					return;
				}
				MyListener myListener = new MyListener(keys[i], autoChecked, messages, docO);
				// For a non-latest revision the listener releases the local lock display only if
				// the returned data shows no lock holder.
				myListener.ignoreReleaseUpdate = popTheQuestion;
				docO.addActionListener(myListener);
			} catch (AuricException ae) {
				dl.closeFrame();
				throw ae;
			} catch (Exception e) {
				e.printStackTrace();
				application.messages.showException(e);
				releaseAutoChecked(keys[i], autoChecked, messages);
			}
		}
		updateDocKey(keys);
	}

	/**
	 * Opens one approve dialog per selected key; the listener knows the key but never counts the
	 * lock as taken here. A null operation returns before the remaining keys.
	 */
	public void approveDocument(MessagesController messages) throws Exception {
		int[] keys = getKeys();
		if ((keys == null) || (keys.length == 0)) {
			messages.show(new AuricException(43019));
		}
		for (int i = 0; i < keys.length; i++) {
			DocLaunch dl = new DocLaunch(application);
			if (DMSConstants.debug) {
				System.out.println("[DocumentController] calling approve...");
			}
			DocOperation docO = dl.approve(keys[i]);
			if (docO == null) {
				return;
			}
			docO.addActionListener(new MyListener(keys[i], false, messages, docO));
		}
	}

	/**
	 * Opens a feedback dialog per selected key; AuricExceptions are shown per key, other
	 * exceptions printed only in debug mode, and a null operation stops the loop.
	 */
	public void feedbackDocument() {
		int[] keys = getKeys();
		if ((keys == null) || (keys.length == 0)) {
			application.messages.show(new AuricException(43019));
		}
		for (int i = 0; i < keys.length; i++) {
			try {
				DocLaunch dl = new DocLaunch(application);
				if (DMSConstants.debug) {
					System.out.println("[DocumentController] calling feedback...");
				}
				DocOperation docO = dl.feedback(keys[i]);
				if (docO == null) {
					return;
				}
				docO.addActionListener(new MyListener());
			} catch (AuricException e) {
				application.messages.show(e);
			} catch (Exception e) {
				if (DMSConstants.debug) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Opens a link dialog per selected key with the same error handling and early stop as
	 * feedbackDocument.
	 */
	public void linkDocuments(boolean readOnly, boolean selectRelationClass) {
		int[] keys = getKeys();
		if ((keys == null) || (keys.length == 0)) {
			application.messages.show(new AuricException(43019));
		}
		for (int i = 0; i < keys.length; i++) {
			try {
				DocLaunch dl = new DocLaunch(application);
				if (DMSConstants.debug) {
					System.out.println("[DocumentController] calling link doc...");
				}
				DocOperation docO = dl.link(keys[i], readOnly, selectRelationClass);
				if (docO == null) {
					return;
				}
				docO.addActionListener(new MyListener());
			} catch (AuricException e) {
				application.messages.show(e);
			} catch (Exception e) {
				if (DMSConstants.debug) {
					e.printStackTrace();
				}
			}
		}
	}

	public void whereUsed() {
		whereUsed(false);
	}

	/**
	 * Opens a where-used dialog per selected key with the same error handling and early stop as
	 * feedbackDocument.
	 */
	public void whereUsed(boolean readOnly) {
		int[] keys = getKeys();
		if ((keys == null) || (keys.length == 0)) {
			application.messages.show(new AuricException(43019));
		}
		for (int i = 0; i < keys.length; i++) {
			try {
				DocLaunch dl = new DocLaunch(application);
				if (DMSConstants.debug) {
					System.out.println("[DocumentController] calling where used...");
				}
				DocOperation docO = dl.whereUsed(keys[i], readOnly);
				if (docO == null) {
					return;
				}
				docO.addActionListener(new MyListener());
			} catch (AuricException e) {
				application.messages.show(e);
			} catch (Exception e) {
				if (DMSConstants.debug) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Starts a Downloader with action 33, whose 0x20 bit selects the browser branch; the url
	 * argument is not used.
	 */
	public void viewDocumentsApplet(String url) {
		new Downloader(33);
	}

	public void openParentFolder() {
		openFolder("LinkFrom");
	}

	public void openFolder() {
		openFolder("LinkTo");
	}

	/**
	 * Builds one criterion per selected key, all with the same name, and starts a new search for
	 * them after removing the controller's consumers; "LinkFrom" and "LinkTo" are the two names
	 * used by the shortcuts above.
	 */
	public void openFolder(String criteriaName) {
		int[] keys = getKeys();
		String[] s1 = new String[keys.length];
		String[] s2 = new String[keys.length];
		for (int i = 0; i < keys.length; i++) {
			s1[i] = criteriaName;
			s2[i] = "" + keys[i];
		}
		sc.clearConsumers();
		sc.startSearching(s1, s2, true);
	}

	/**
	 * Two steps: first the DocIDs of the selected keys are looked up, then a new search runs with
	 * one "FolderID" criterion per found DocID. Errors are only printed.
	 */
	public void openOldFolder() {
		try {
			int[] keys = getKeys();
			String[] s1 = new String[keys.length];
			String[] s2 = new String[keys.length];
			for (int i = 0; i < keys.length; i++) {
				s1[i] = "DocKey";
				s2[i] = "" + keys[i];
			}
			RMIEnumerationInterface ei = LocalLayer5.layer4.getSearchModule().searchDocuments(application.session, s1, s2, "DocID");
			Vector vec = new Vector();
			while (ei.hasMoreElements()) {
				vec.add(((DataObject) ei.nextElement()).getCol("DocID"));
			}
			s1 = new String[vec.size()];
			s2 = new String[vec.size()];
			for (int i = 0; i < s1.length; i++) {
				s1[i] = "FolderID";
				s2[i] = "" + vec.elementAt(i);
			}
			sc.clearConsumers();
			sc.startSearching(s1, s2, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the document URL for the whole selection in the browser. Example: keys 12 and 34 give
	 * "&Search_DocKey=12" followed by the URL-encoded "|34", that is "%7C34"; a null url asks the
	 * server for the base URL with key -1.
	 */
	public void viewDocumentServlet(String url) {
		int[] keys = getKeys();
		System.out.println("[DCD] keys.length = " + keys.length);
		DocumentData[] dda = new DocumentData[keys.length];
		try {
			String toUrl = url;
			if (toUrl == null) {
				toUrl = LocalLayer5.layer4.getDocumentModule().getURL(application.session, -1);
			}
			toUrl = (toUrl == null ? "" : toUrl) + "&Search_DocKey=" + keys[0];
			for (int i = 1; i < keys.length; i++) {
				toUrl += URLEncoder.encode("|" + keys[i], "UTF-8");
			}
			application.uif.openUrl(toUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With GET (or a null method) the keys go into the URL, as in viewDocumentServlet; with POST
	 * the URL comes from key -1 and the keys are sent as formParam, e.g. "12|34". The agent, a
	 * positive baseline key and urlTail are then appended in that order.
	 */
	public void structureAgentServlet(String agent, String urlTail, int baselineKey, String method) {

		int[] keys = getKeys();
		System.out.println("[DCD] keys.length = " + keys.length);
		DocumentData[] dda = new DocumentData[keys.length];
		try {
			String toUrl = null;

			String formParam = "";

			// The method test ignores case, so "POST" and "post" both take the form-parameter
			// branch.
			if (method == null || !method.toLowerCase().equals("post")) {

				toUrl = LocalLayer5.layer4.getDocumentModule().getURL(application.session, keys[0]);
				for (int i = 1; i < keys.length; i++) {
					toUrl += URLEncoder.encode("|" + keys[i], "UTF-8");
				}
			} else {
				// keys are sent as a form parameter when posting
				toUrl = LocalLayer5.layer4.getDocumentModule().getURL(application.session, -1);
				for (int value : keys) {

					if (!formParam.isEmpty()) {
						formParam += "|";
					}
					formParam += value;

				}
			}
			toUrl += "&structureagent_request=" + agent;
			if (baselineKey > 0) {
				toUrl += "&variable_baseline=" + baselineKey;
			}
			if (urlTail != null) {
				toUrl += urlTail;
			}
			System.out.println("[DCD] toUrl to open Method: " + method + " : URL: " + toUrl);

			application.uif.openUrl(toUrl, formParam, method);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs a structure agent stylesheet on the selected keys while showing progress, then
	 * refreshes every document key in the result, adding rows not yet present rather than only
	 * updating shown ones.
	 */
	public void structureAgentSearch(String agent, String urlTail, int baselineKey, MessagesFactory messages, String name) {
		int[] keys = getKeys();
		if (keys == null || keys.length == 0) {
			return;
		}
		RavaRavaDataData criteria = new RavaRavaDataData("structure agent criteria");
		criteria.setAcceptSameName(true);
		RavaRavaDataData header = new RavaRavaDataData("structure agent header");
		header.setAcceptSameName(true);
		for (int i = 0; i < keys.length; i++) {
			// The criteria container accepts repeated names, so every key is added as its own
			// "SeaCri_DocKey" entry.
			criteria.add(new RavaIntegerData("SeaCri_DocKey", keys[i]));
		}
		try {
			RavaString myProcess = new RavaString(name);
			int processKey = messages.showProcessing(myProcess);
			ConversionSource cs = ConversionSource.getRavaDataInstance(criteria);
			ConversionParameters cp = new ConversionParameters(ConversionParameters.RRDD_STRUCTURE);
			cp.setHeaders(header);
			cp.setStyleSheetName(agent);
			// the first half of the progress is shown while the conversion runs
			ProcessUpdateThread put = new ProcessUpdateThread(myProcess.toString(), messages, processKey, 100, 50, 1);
			put.start();
			ConversionDestination cd;
			try {
				cd = LocalLayer5.layer4.getDocumentModule().convert(application.session, cs, cp);
			} catch (Exception e) {
				put.stopMe();
				throw e;
			}

			RavaRavaDataData rrdd = (RavaRavaDataData) cd.getData();
			put.stopMe();
			log("rrdd from conversion: " + rrdd.dump(), 10);
			// If the user ended the process during the conversion, no rows are refreshed.
			if (!messages.isProcessing(processKey)) {
				return;
			}
			Iterator names = rrdd.getRavaRavaDataDataNames(false);
			int counter = 0;
			while (names.hasNext() && (messages.isProcessing(processKey))) {
				counter++;
				// Result rows fill the second half of the bar: with 10 rows, row 1 shows 51 of 60
				// and row 10 shows 60 of 60; the loop stops early once the process is no longer
				// running.
				messages.showSubProcess(myProcess.toString(), counter + 50, rrdd.size() + 50, processKey);
				RavaRavaDataData row = (RavaRavaDataData) rrdd.get((String) names.next());
				int dk = RavaIntegerData.getInt(row.get("DocKey"));
				updateDocKey(dk, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Converts arbitrary structured data with a named stylesheet and returns the converted data;
	 * exceptions reach the caller.
	 */
	public RavaRavaDataData convert(String styleSheet, RavaRavaDataData rrdd) throws Exception {
		ConversionSource cs = ConversionSource.getRavaDataInstance(rrdd);
		ConversionParameters cp = new ConversionParameters(ConversionParameters.AURIC_DATA);
		cp.setStyleSheetName(styleSheet);
		ConversionDestination cd = LocalLayer5.layer4.getDocumentModule().convert(application.session, cs, cp);
		return (RavaRavaDataData) cd.getData();
	}

	/**
	 * Builds a report from result rows: each row is copied under "ReportRow#i" with an indentation
	 * prefix, the set is merged, stored on the server and the reporter URL is opened with the
	 * returned store key.
	 */
	public void report(String reporter, RavaRavaDataData[] rrdda) {
		try {
			int[] keys = getKeys();
			System.out.println("[DCD] keys.length = " + keys.length);
			RavaRavaDataData rrdd = new RavaRavaDataData("SelectedSearchResults");
			for (int i = 0; i < rrdda.length; i++) {
				RavaRavaDataData tmp = new RavaRavaDataData("ReportRow#" + i, rrdda[i]);
				RavaRavaDataData diff = (RavaRavaDataData) rrdda[i].get("DIFF");
				RavaIntegerData level = (RavaIntegerData) rrdda[i].get("level");
				int iLevel = level.getIntValue();
				String s = "";
				for (int j = 0; j < iLevel; j++) {
					// Two spaces per level: level 3 gives a six-space prefix, level 0 an empty
					// one.
					s = "  " + s;
				}
				RavaStringData prefix = new RavaStringData("prefix", s);
				tmp.add(prefix);
				if (diff != null) {
					// The level and prefix are also added to the row's DIFF child when it has one,
					// so both views carry the same indentation.
					diff.add(level);
					diff.add(prefix);
				}
				rrdd.add(tmp);
			}
			rrdd = SearchAdapter.merge(rrdd);
			ConversionSource cs = ConversionSource.getRRDDStructureInstance(rrdd);
			ConversionParameters cp = new ConversionParameters(ConversionParameters.STORE);

			ConversionDestination cd = LocalLayer5.layer4.getDocumentModule().convert(application.session, cs, cp);

			// The STORE conversion returns a key as a string, which the reporter URL references.
			String key = (String) cd.getData();

			String toUrl = LocalLayer5.layer4.getDocumentModule().getURL(application.session, keys[0]);
			toUrl += "&structureagent_request=" + reporter;
			toUrl += "&structureagent_store=" + key;

			application.uif.openUrl(toUrl);
		} catch (AuricException e) {
			e.printStackTrace();
			application.messages.show(e);
		} catch (Exception e) {
			e.printStackTrace();
			application.messages.showErrorMessage(e.getMessage());
		}
	}

	/**
	 * Opens the first selected key's URL, with further keys URL-encoded after "|", plus a fixed
	 * action parameter.
	 */
	public void plotDocumentServlet(MessagesController messages) throws Exception {
		int[] keys = getKeys();
		System.out.println("[DCD] keys.length = " + keys.length);
		DocumentData[] dda = new DocumentData[keys.length];
		String toUrl = LocalLayer5.layer4.getDocumentModule().getURL(application.session, keys[0]);
		for (int i = 1; i < keys.length; i++) {
			toUrl += URLEncoder.encode("|" + keys[i], "UTF-8");
		}
		toUrl += "&search+actsrv=new";
		application.uif.openUrl(toUrl);
	}

	/**
	 * Runs event 14 on all selected keys with no further options.
	 */
	public void viewDocuments(MessagesController messages) throws Exception {
		int[] keys = getKeys();
		DocumentData[] dda = new DocumentData[keys.length];
		for (int i = 0; i < keys.length; i++) {
			dda[i] = new DocumentData(keys[i]);
		}
		OperationArguments opArgs = new OperationArguments();
		opArgs.event = 14;
		ti.doOperation(dda, opArgs, messages);
	}

	/**
	 * Runs event 18 on the selection, then marks the rows as checked out by the current user and
	 * refreshes them.
	 */
	public void editDocuments(MessagesController messages) throws Exception {

		int[] keys = getKeys();
		DocumentData[] dda = new DocumentData[keys.length];
		for (int i = 0; i < keys.length; i++) {
			dda[i] = new DocumentData(keys[i]);
		}
		OperationArguments opArgs = new OperationArguments();
		opArgs.event = 18;
		ti.doOperation(dda, opArgs, messages);
		localCheckOutUpate(keys);
		updateDocKey(keys);
	}

	/**
	 * Runs event 16 under the given name, ignoring custom requirements and out-of-type customs and
	 * reusing old values.
	 */
	public void exportDocument(String name, MessagesController messages) throws Exception {
		int[] keys = getKeys();

		DocumentData[] dda = new DocumentData[keys.length];
		for (int i = 0; i < keys.length; i++) {
			dda[i] = new DocumentData(keys[i]);
		}
		OperationArguments opArgs = new OperationArguments();
		opArgs.name = name;
		opArgs.ignoreCustomRequirements = true;
		opArgs.ignoreCustomsOutOfType = true;
		opArgs.useOldValues = true;

		opArgs.event = 16;
		ti.doOperation(dda, opArgs, messages);
	}

	/**
	 * Resolves the event key from its name on the server, then runs it with a receipt carrying
	 * attr; without dda the selection is used, and with an xsl every entry is replaced by its
	 * conversion from the stored document.
	 */
	public void runEvent(String sEvent, DocumentData[] dda, String xsl, MessagesController messages, Map attr, boolean useOldValues) throws Exception {

		int event = LocalLayer5.layer4.getDocumentModule().getEvent(application.session, sEvent).getKey();
		if (dda == null) {
			int[] keys = getKeys();
			dda = new DocumentData[keys.length];
			for (int i = 0; i < dda.length; i++) {
				dda[i] = new DocumentData(keys[i]);
			}
		}
		if (xsl != null) {
			int[] keys = getKeys();

			for (int i = 0; i < dda.length; i++) {
				ConversionSource cs = ConversionSource.getDataBaseInstance("" + dda[i].docKey);
				ConversionParameters cp = new ConversionParameters(ConversionParameters.DOCUMENT_DATA_ARRAY);

				cp.setStyleSheetName(xsl);
				cp.setFillKeys(true);
				ConversionDestination cd = LocalLayer5.layer4.getDocumentModule().convert(application.session, cs, cp);
				dda[i] = ((DocumentData[]) cd.getData())[0];
			}
		}

		OperationArguments opArgs = new OperationArguments();
		opArgs.kuitti = new Kuitti();
		opArgs.kuitti.setAttributes(attr);
		opArgs.useOldValues = useOldValues;
		opArgs.event = event;
		ti.doOperation(dda, opArgs, messages);

	}

	/**
	 * Adds, moves or removes the selection to or from the folder in rrdd; when the change_folder
	 * parameter names an event, the link change and that event run in one transaction. Afterwards
	 * updated and removed parents are refreshed, then the selected keys.
	 */
	public void folderDocument(RavaRavaDataData rrdd,
			boolean add, boolean move, MessagesController messages, Map attr) throws Exception {

		String sEvent = application.uif.getParameter("change_folder");
		int[] keys = getKeys();
		DocumentData[] dd;
		if (sEvent != null) {
			// folder change and the configured event run in one transaction
			SessionHandle tsh = null;

			try {
				// Both operations use the transaction handle; the commit only runs after both
				// succeeded.
				tsh = LocalLayer5.layer4.getDocumentModule().startTransaction(application.session);
				dd = folderDocument2(tsh, rrdd, add, move, messages, attr);
				int event = DMSConstants.getEvent(sEvent);
				DocumentData[] dda = new DocumentData[keys.length];
				for (int i = 0; i < keys.length; i++) {
					System.out.println("[DocumentController] folder #" + i);
					dda[i] = new DocumentData(keys[i]);
				}
				OperationArguments opArgs = new OperationArguments();
				opArgs.kuitti = new Kuitti();
				opArgs.kuitti.setAttributes(attr);
				opArgs.event = event;
				ti.doOperation(tsh, dda, opArgs, messages);
				LocalLayer5.layer4.getDocumentModule().commitTransaction(tsh);
			} catch (Exception ex) {
				try {
					// On any failure the transaction is rolled back, rollback errors are ignored,
					// and the original exception is rethrown.
					LocalLayer5.layer4.getDocumentModule().rollbackTransaction(tsh);
				} catch (Exception e) {
				}
				throw ex;
			}
		} else {
			dd = folderDocument2(application.session, rrdd, add, move, messages, attr);
		}
		for (int x = 0; (dd != null) && (x < dd.length); x++) {
			updateVisible(dd[x].updatedParents);
			updateVisible(dd[x].removedParents);
		}
		updateDocKey(keys);

	}

	/**
	 * The parentlinkevent parameter, false by default, decides whether the folder carries the
	 * child link changes or each selected document carries the parent link changes.
	 */
	private DocumentData[] folderDocument2(SessionHandle tsh, RavaRavaDataData rrdd, boolean add, boolean move, MessagesController messages, Map attr) throws Exception {
		boolean linkFromParent = DMSConstants.getBoolean(application.uif.getParameter("parentlinkevent"), false);
		if (linkFromParent) {
			log("parent link event", 10);
			return folderDocument2ParentEvent(tsh, rrdd, add, move, messages, attr);
		} else {
			log("child link event", 10);
			return folderDocument2ChildEvent(tsh, rrdd, add, move, messages, attr);
		}
	}

	/**
	 * Builds the changes on the folder's DocumentData and runs the link event on the selected
	 * documents plus the folder, which is last in the array.
	 */
	private DocumentData[] folderDocument2ParentEvent(SessionHandle tsh, RavaRavaDataData rrdd, boolean add, boolean move, MessagesController messages, Map attr) throws Exception {

		int folderKey = Integer.parseInt(rrdd.get("DocKey").getSearchValue());
		int[] keys = getKeys();

		int event = DMSConstants.EVENT_LINK;
		DocumentData dd = new DocumentData(folderKey);
		RavaRavaDataData rrddUpdate = new RavaRavaDataData();
		// add or move adds a child row per selected key; !add or move adds a removal row. So add
		// gives only additions, neither flag gives only removals, and move gives both.
		if (add || move) {
			for (int i = 0; i < keys.length; i++) {
				RavaRavaDataData rrddRow = RavaRavaDataData.getUrlInstance("row " + i, application.uif.getParameter("linklocation"));
				rrddRow.addLinkData(new RavaIntegerData("ClassKey", -1001));
				rrddRow.add(new RavaStringData("DocKey", "" + keys[i]));
				rrddUpdate.add(new RavaStringData("dockey", "" + keys[i]));
				if (dd.updatedChilds == null) {
					dd.updatedChilds = new RavaRavaDataData("Added Childs");
				}
				dd.updatedChilds.add(rrddRow);
			}
		}

		if (!add || move) {
			for (int i = 0; i < keys.length; i++) {
				RavaRavaDataData rrddRow = new RavaRavaDataData("row " + i);
				rrddRow.addLinkData(new RavaIntegerData("ClassKey", -1001));
				// For a move the removal rows carry only the ClassKey link data and no DocKey.
				if (!move) {
					rrddRow.add(new RavaStringData("DocKey", "" + keys[i]));
				}
				if (dd.removedChilds == null) {
					dd.removedChilds = new RavaRavaDataData("Removed Childs");
				}
				dd.removedChilds.add(rrddRow);
			}
		}

		OperationArguments opArgs = new OperationArguments();
		opArgs.kuitti = new Kuitti();
		opArgs.kuitti.setAttributes(attr);
		DocumentData[] dda = new DocumentData[keys.length + 1];
		for (int i = 0; i < keys.length; i++) {
			dda[i] = new DocumentData(keys[i]);
		}
		dda[keys.length] = dd;
		opArgs.event = event;

		ti.doOperation(tsh, dda, opArgs, messages);

		if (move) {

			// After a move the selected rows are removed from the current view; updateVisible is
			// then called with the moved keys.
			removeVisible(keys);
		}
		updateVisible(rrddUpdate);

		return dda;
	}

	/**
	 * Same add, remove and move rules as the parent variant, but each selected document carries a
	 * parent row naming the folder by DocKey, DocID and DocRev.
	 */
	private DocumentData[] folderDocument2ChildEvent(SessionHandle tsh, RavaRavaDataData rrdd, boolean add, boolean move, MessagesController messages, Map attr) throws Exception {

		int folderKey = Integer.parseInt(rrdd.get("DocKey").getSearchValue());
		int[] keys = getKeys();
		int event = DMSConstants.EVENT_LINK;

		OperationArguments opArgs = new OperationArguments();
		opArgs.kuitti = new Kuitti();
		opArgs.kuitti.setAttributes(attr);
		DocumentData[] dda = new DocumentData[keys.length];
		for (int i = 0; i < keys.length; i++) {
			dda[i] = new DocumentData(keys[i]);
			if (add || move) {
				RavaRavaDataData rrddRow = RavaRavaDataData.getUrlInstance("row 1", application.uif.getParameter("linklocation"));
				rrddRow.addLinkData(new RavaIntegerData("ClassKey", -1001));
				rrddRow.add(new RavaStringData("DocKey", "" + folderKey));
				rrddRow.add(rrdd.get("DocID"));
				rrddRow.add(rrdd.get("DocRev"));
				dda[i].updatedParents = new RavaRavaDataData("Added Parents");
				dda[i].updatedParents.add(rrddRow);
			}
			if (!add || move) {
				RavaRavaDataData rrddRow = new RavaRavaDataData("row 1");
				rrddRow.addLinkData(new RavaIntegerData("ClassKey", -1001));
				if (!move) {
					rrddRow.add(new RavaStringData("DocKey", "" + folderKey));
					rrddRow.add(rrdd.get("DocID"));
					rrddRow.add(rrdd.get("DocRev"));
				}
				// As in the parent variant, a move's removal row carries only the ClassKey link
				// data.
				dda[i].removedParents = new RavaRavaDataData("Removed Parents");
				dda[i].removedParents.add(rrddRow);
			}
		}
		opArgs.event = event;
		dda = ti.doOperation(tsh, dda, opArgs, messages);

		if (move) {
			removeVisible(keys);
		}
		return dda;
	}

	/**
	 * Changes the named privilege on all selected keys in one call; errors are only printed and
	 * the rows are refreshed either way.
	 */
	public void privilegeDocument(String name, boolean add) {
		int[] keys = getKeys();
		try {

			LocalLayer5.layer4.getDocumentModule().changePrivilege(application.session, name, keys, add);
		} catch (Exception e) {
			e.printStackTrace();
		}
		updateDocKey(keys);

	}

	/**
	 * Same as privilegeDocument, but through changeExpiredPrivilege.
	 */
	public void expiredPrivilegeDocument(String name, boolean add) {
		int[] keys = getKeys();
		try {

			LocalLayer5.layer4.getDocumentModule().changeExpiredPrivilege(application.session, name, keys, add);
		} catch (Exception e) {
			e.printStackTrace();
		}
		updateDocKey(keys);

	}

	/**
	 * Runs event 8 on the selection; printDocuments runs the same event with desktopPrint set.
	 */
	public void plotDocuments(MessagesController messages) throws Exception {
		int[] keys = getKeys();
		DocumentData[] dda = new DocumentData[keys.length];
		for (int i = 0; i < keys.length; i++) {
			dda[i] = new DocumentData(keys[i]);
		}
		OperationArguments opArgs = new OperationArguments();
		opArgs.event = 8;
		ti.doOperation(dda, opArgs, messages);
	}

	public void printDocuments(MessagesController messages) throws Exception {
		int[] keys = getKeys();
		DocumentData[] dda = new DocumentData[keys.length];
		for (int i = 0; i < keys.length; i++) {
			dda[i] = new DocumentData(keys[i]);
		}
		OperationArguments opArgs = new OperationArguments();
		opArgs.desktopPrint = true;
		opArgs.event = 8;
		ti.doOperation(dda, opArgs, messages);
	}

	/**
	 * Deletes the selection without link or parent relation deletion allowed at first; the
	 * overload below asks the user when the server refuses because of them.
	 */
	public void deleteDocuments(MessagesController messages) throws Exception {
		int[] keys = getKeys();
		deleteDocuments(keys, false, false, messages);

	}

	/**
	 * Runs event 15 and removes the deleted keys from the search view. Returns true on success and
	 * false when the user declines a retry; AuricExceptions with other codes are rethrown.
	 */
	public boolean deleteDocuments(int[] keys, boolean deleteLinks, boolean deleteParentRelations,
			MessagesController messages) throws Exception {
		DocumentData[] dda = new DocumentData[keys.length];
		for (int i = 0; i < keys.length; i++) {
			dda[i] = new DocumentData(keys[i]);
		}
		try {

			OperationArguments opArgs = new OperationArguments();
			opArgs.allowLinkDelete = deleteLinks;
			opArgs.allowParentDelete = deleteParentRelations;
			opArgs.event = 15;
			ti.doOperation(dda, opArgs, messages);
			if (sc != null) {
				sc.removeDocuments(keys);
			}
		} catch (AuricException e) {
			// on link errors, ask the user and retry with the deletion allowed
			if (e.getErrorCode() == 44008) {
				// The question goes to the given messages controller, or to the application's when
				// none is given.
				boolean b = false;

				if (messages != null) {
					b = messages.askQuestion("SeaCri_DeleteLinks");
				} else {
					b = application.messages.askQuestion("SeaCri_DeleteLinks");
				}
				if (b) {
					// The retry keeps the other permission flag, so link and parent questions can
					// follow each other until both are allowed or one is declined.
					return deleteDocuments(keys, true, deleteParentRelations, messages);
				} else {
					return false;
				}
			} else if (e.getErrorCode() == 44007) {
				boolean b = false;
				if (messages != null) {
					Thread.dumpStack();
					b = messages.askQuestion("SeaCri_DeleteParentLinks");
				} else {
					Thread.dumpStack();
					b = application.messages.askQuestion("SeaCri_DeleteParentLinks");
				}
				if (b) {
					// Retries with parent relation deletion allowed and the link flag unchanged.
					return deleteDocuments(keys, deleteLinks, true, messages);
				} else {
					return false;
				}
			} else {
				throw e;
			}

		}
		return true;

	}

	/**
	 * Runs event 9 on the selection and lets the operation ask for files.
	 */
	public void copyDocuments(MessagesController messages) throws Exception {
		int[] keys = getKeys();
		DocumentData[] dda = new DocumentData[keys.length];
		for (int i = 0; i < keys.length; i++) {
			dda[i] = new DocumentData(keys[i]);
		}
		OperationArguments opArgs = new OperationArguments();
		opArgs.askFile = true;
		opArgs.event = 9;
		ti.doOperation(dda, opArgs, messages);
	}

	public void checkOutDocuments(MessagesController messages) throws Exception {
		checkOutDocuments(getKeys(), false, messages);
	}

	public void checkOutDocument(int[] keys, MessagesController messages) throws Exception {
		checkOutDocuments(keys, false, messages);
	}

	/**
	 * Runs event 3 without asking for files, then marks the rows as checked out locally; ok only
	 * adds ignoring of lock errors.
	 */
	private void checkOutDocuments(int[] keys, boolean ok,
			MessagesController messages) throws Exception {
		DocumentData[] dda = new DocumentData[keys.length];
		for (int i = 0; i < keys.length; i++) {
			dda[i] = new DocumentData(keys[i]);
		}
		OperationArguments opArgs = new OperationArguments();
		opArgs.askFile = false;
		if (ok) {
			opArgs.ignoreLockErrors = true;
		}
		opArgs.clearReturnedDD = true;
		opArgs.event = 3;
		ti.doOperation(dda, opArgs, messages);
		localCheckOutUpate(keys);
	}

	/**
	 * Same as the private check-out but lets the operation ask for a file.
	 */
	public void checkOutAsDocuments(MessagesController messages) throws Exception {
		int[] keys = getKeys();
		DocumentData[] dda = new DocumentData[keys.length];
		for (int i = 0; i < keys.length; i++) {
			dda[i] = new DocumentData(keys[i]);
		}
		OperationArguments opArgs = new OperationArguments();
		opArgs.askFile = true;
		opArgs.clearReturnedDD = true;
		opArgs.event = 3;
		ti.doOperation(dda, opArgs, messages);
		localCheckOutUpate(keys);
	}

	/**
	 * Check-out through a Downloader writing to the given FileInput; it runs on its own thread and
	 * returns immediately.
	 */
	public void checkOutDocuments(FileInput input) {

		new Downloader(input);
	}

	/**
	 * Imports documents from data list files through a plugin in three steps: an event-16 plugin
	 * run that locks the BROWSER_EDIT stack semaphore, each included document's own event, and a
	 * closing event-16 run on the same trigger stack that unlocks BROWSER_EDIT_RESULT.
	 */
	public void importFromFile(RavaFile[] fa, String tmp, String template) {

		log("importFromFile...", 5);

		if (tmp == null) {
			tmp = application.uif.getParameter("import_plugin");
		}
		if (template == null) {
			template = application.uif.getParameter("import_plugin_template");
		}
		// Without a plugin, from the argument or the import_plugin parameter, nothing is imported.
		if (tmp == null) {
			return;
		}
		String plugin = tmp;

		log("importFromFile continue ...", 5);

		int i;
		DocumentData[] ddaTmp;
		DocumentData[] ddaOriginal = new DocumentData[0];

		for (int probe = 0; probe < fa.length; probe++) {
			ddaTmp = DocumentData.readOldDatalist(fa[probe]);
			// A file that yields exactly one document is registered for deletion with that
			// document.
			if (ddaTmp.length == 1) {
				ddaTmp[0].addFileToDelete(fa[probe].getAbsolutePath());
			}
			DocumentData[] ddaTmp2 = ddaOriginal;
			// Each file's documents are placed before those already read: files A with [a1] and B
			// with [b1, b2] give [b1, b2, a1].
			ddaOriginal = new DocumentData[ddaTmp.length + ddaTmp2.length];
			System.arraycopy(ddaTmp, 0, ddaOriginal, 0, ddaTmp.length);
			System.arraycopy(ddaTmp2, 0, ddaOriginal, ddaTmp.length, ddaTmp2.length);
		}

		if ((ddaOriginal == null) || (ddaOriginal.length == 0)) {
			application.messages.showErrorMessage("No objects found");
			return;
		}
		for (i = 0; i < ddaOriginal.length; i++) {
			if (DMSConstants.debug) {
				System.out.println(ddaOriginal[i]);
			}
			try {
				// The server picks the event each document needs; for event 4 a revision date is
				// set when no change date exists and updated parents are dropped. Every document
				// without a change date gets the current date.
				int pEvent = LocalLayer5.layer4.getDocumentModule().getPossibleEvent(application.session,
						ddaOriginal[i]);
				ddaOriginal[i].event = pEvent;
				if (pEvent == 4) {
					if (ddaOriginal[i].changedDate == null) {
						ddaOriginal[i].revDate = new RavaDate();
					}
					ddaOriginal[i].updatedParents = null;
				}
				if (ddaOriginal[i].changedDate == null) {
					ddaOriginal[i].changedDate = new RavaDate();
				}
			} catch (Exception e) {
				e.printStackTrace();
				application.messages.showErrorMessage(e.getMessage());
				return;
			}
		}

		DocumentData[] dda = ddaOriginal;
		TriggerStackHandle tsh1 = null;
		try {
			OperationArguments opArgs = new OperationArguments();
			opArgs.copyParentsInCheckIn = false;
			opArgs.copyOldRevLinks = true;
			// Without a template name exactly one document must be selected and serves as
			// template; with one, the latest revision with that DocID is searched and the last
			// matching key wins.
			if (template == null || template.length() < 1) {
				int[] keys = getKeys();
				if (keys == null || keys.length != 1) {
					application.messages.showErrorMessage("1 document must be selected");
					return;
				}
				opArgs.templateDocumentKey = keys[0];
			} else {
				String[] s1 = {"DocID", "LastRev"};
				String[] s2 = {template, "true"};
				RMIEnumerationInterface ei = LocalLayer5.layer4.getSearchModule().searchDocuments(application.session, s1, s2, "DocKey", DMSConstants.EVENT_USE);
				while (ei.hasMoreElements()) {
					Object o = ((DataObject) ei.nextElement()).getCol("DocKey");
					opArgs.templateDocumentKey = Integer.parseInt("" + o);
				}
			}
			opArgs.ignoreNonFileTriggers = false;
			opArgs.ignoreFileTriggers = true;
			opArgs.useOldValues = true;
			opArgs.useDefaultValues = true;
			opArgs.waitExternalTrigger = false;
			opArgs.name = "Plugin_" + plugin;
			opArgs.stackSemaphoreNamesToLock = new String[]{"BROWSER_EDIT"};
			opArgs.event = 16;
			dda = ti.doOperation(dda, opArgs);
			// The trigger stack handle of this first run is kept so the closing run continues on
			// the same stack.
			tsh1 = opArgs.tsh;
		} catch (Exception e) {
			e.printStackTrace();
			application.messages.showErrorMessage(e.getMessage());
			return;
		}
		for (i = 0; i < dda.length; i++) {
			System.out.println("---------------------------------------------");
			System.out.println("document #" + i + " event #" + dda[i].event);
			System.out.println("---------------------------------------------");
			System.out.println("" + dda[i]);

			ddaTmp = new DocumentData[1];
			ddaTmp[0] = dda[i];
			// Documents the plugin marked as not included are skipped; the others run their own
			// event one at a time, so a failure only marks that document.
			if (!dda[i].include) {
				System.out.println("document not included");
			} else {
				try {
					OperationArguments opArgs = new OperationArguments();
					opArgs.ignoreNonFileTriggers = false;
					opArgs.ignoreFileTriggers = false;
					opArgs.ignoreLockRequirements = true;
					opArgs.ignoreOriginCheck = true;
					opArgs.useDefaultValues = true;
					opArgs.waitExternalTrigger = true;
					opArgs.defaultDialogAnswer = new Boolean(true);
					opArgs.name = "Plugin_" + plugin;
					opArgs.event = dda[i].event;
					opArgs.copyParentsInCheckIn = false;
					opArgs.copyOldRevLinks = true;
					opArgs.event = dda[i].event;

					ddaTmp = ti.doOperation(ddaTmp, opArgs);
					if ((ddaTmp != null) && (ddaTmp.length == 1)) {
						dda[i] = ddaTmp[0];
					}
					// The success text is built from the event label table indexed by the
					// document's event.
					dda[i].operationSuccessMessage = RFMessages.getMessage("GuiTxt_OperationSucceeded",
							new String[]{DMSConstants.EVENT_LABELS[dda[i].event]});
					if (sc != null) {
						sc.updateDocument(dda[i].docID);
					}
					// Besides the document-ID update in the search controller, the returned
					// document's key is refreshed.
					updateDocs(ddaTmp);
				} catch (Exception e) {
					e.printStackTrace();
					if ((ddaTmp != null) && (ddaTmp.length == 1)) {
						dda[i] = ddaTmp[0];
					}
					// The failure text is kept on the document, which is still passed to the
					// closing run.
					dda[i].operationFailureMessage = "" + e;
				}
			}
		}

		try {
			ddaTmp = null;
			OperationArguments opArgs = new OperationArguments();
			opArgs.ignoreNonFileTriggers = false;
			opArgs.ignoreFileTriggers = true;
			opArgs.ignoreLockRequirements = true;
			opArgs.ignoreOriginCheck = true;
			opArgs.useDefaultValues = true;
			opArgs.useOldValues = true;
			opArgs.waitExternalTrigger = false;
			opArgs.runAsExternalTrigger = false;
			opArgs.copyParentsInCheckIn = false;
			opArgs.copyOldRevLinks = true;
			opArgs.name = "Plugin_" + plugin;

			// The closing run unlocks BROWSER_EDIT_RESULT and clears the lock and wait lists; its
			// errors are only printed.
			opArgs.stackSemaphoreNamesToUnlock = new String[]{"BROWSER_EDIT_RESULT"};
			opArgs.stackSemaphoreNamesToLock = null;
			opArgs.stackSemaphoreNamesToWait = null;
			opArgs.tsh = tsh1;
			opArgs.event = 16;
			ddaTmp = ti.doOperation(dda, opArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * As on cancel: AUTO_RELEASE decides whether a lock that the operation took itself is released
	 * after it failed.
	 */
	private void releaseAutoChecked(int key, boolean autoChecked, MessagesController messages) {
		// The same AUTO_RELEASE rule as in MyListener.cancel, but the release runs on the calling
		// thread and errors go to the application's message controller.
		String autoRelease = application.uif.getProperty("AUTO_RELEASE");
		if (autoChecked && autoRelease != null && !autoRelease.equalsIgnoreCase("false")) {
			try {
				freeChecked(new int[]{key}, autoRelease.equalsIgnoreCase("ask"), messages);
			} catch (Exception ex) {
				application.messages.showException(ex);
			}
		}
	}

	/**
	 * Starts the release on a new thread and returns at once, so the caller sees no exception from
	 * it; the key is read from the event's document data inside that thread.
	 */
	public void freeChecked(DocEvent e, boolean ask, MessagesController messages) throws Exception {
		boolean fask = ask;
		MessagesController fmessages = messages;
		DocEvent fe = e;

		new Thread() {
			public void run() {
				try {
					freeChecked(new int[]{fe.getDocumentData().docKey}, fask, fmessages);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Releases the given keys with event 13 and clears their local check-out columns. If the main
	 * frame can load a working copy for any key, the data is fetched with event 13 first and the
	 * user must confirm deleting the local copy; answering no keeps the lock.
	 */
	public void freeChecked(int[] keys, boolean ask, MessagesController messages) throws Exception {
		DocumentData[] dda = new DocumentData[keys.length];
		for (int i = 0; i < keys.length; i++) {
			dda[i] = new DocumentData(keys[i]);
		}
		boolean hasWorkCopy = false;
		// The first key with a loadable working copy ends the search; load failures count as no
		// working copy.
		for (int i = 0; i < keys.length; i++) {
			if (application.mainFrame != null) {
				try {
					application.mainFrame.loadDocument(keys[i]);
					hasWorkCopy = true;
					break;
				} catch (Exception e) {
				}
			}
		}
		OperationArguments opArgs = new OperationArguments();
		// Without ask the operation's dialogs are answered with true.
		if (!ask) {
			opArgs.defaultDialogAnswer = Boolean.TRUE;
		}
		if (hasWorkCopy) {
			dda = LocalLayer5.layer4.getDocumentModule().getDocumentData(
					application.session, keys, -1L, 13);

			if (!messages.askQuestion("TriDia_DeleteLocalWorkCopy", "TriDia_ButtonYes", "TriDia_ButtonNo")) {
				return;
			}
		}
		opArgs.event = 13;
		ti.doOperation(dda, opArgs, messages);
		localReleaseUpdate(keys);
	}

	public void updateDocKey(int docKey) {
		updateDocKey(docKey, false);
	}

	/**
	 * A negative key prints the stack and refreshes nothing; zero and positive keys are passed on.
	 */
	public void updateDocKey(int docKey, boolean skipExisting) {
		if (docKey < 0) {
			Thread.dumpStack();
			return;
		}

		updateDocKey(new int[]{docKey}, skipExisting);
	}

	public void updateDocKey(int[] docKeys) {
		updateDocKey(docKeys, false);
	}

	/**
	 * Passes the keys to the search controller; with skipExisting set the controller is asked to
	 * skip rows already present.
	 */
	public void updateDocKey(int[] docKeys, boolean skipExisting) {
		if (sc != null) {
			sc.updateDocuments(docKeys, skipExisting);
		}
	}

	public void updateDocs(DocumentData[] dda) {
		// refresh every document that has a valid key
		for (int i = 0; (dda != null) && (i < dda.length); i++) {
			if (dda[i].docKey > 0) {
				updateDocKey(dda[i].docKey);
			}
		}
	}

	/**
	 * Collects the feedback of all selected documents and hands it to the component together with
	 * this controller. Each document is labelled "ID,rev", or just the ID when it has no revision,
	 * and each feedback entry "date user".
	 */
	public void feedbackDocuments(FeedbackComponent cf) {
		int[] keys = getKeys();
		try {
			DocumentData[] dda = LocalLayer5.layer4.getDocumentModule().getDocumentData(application.session, keys, 3L, -1);
			if (dda == null) {
				System.err.println("Can't download document data.");
			} else {
				String[] docIds = new String[dda.length];
				String[][] fbIDs = new String[dda.length][];
				int fbKeys[][] = new int[dda.length][];
				String[][] fbTexts = new String[dda.length][];
				for (int i = 0; i < dda.length; i++) {
					docIds[i] = dda[i].docID;
					if (dda[i].docRev != null) {
						docIds[i] += "," + dda[i].docRev;
					}
					// feedbackDates, feedbackUsers, feedbackTexts and feedbackKeys are used as
					// parallel arrays per document, indexed by the same j.
					fbIDs[i] = new String[dda[i].feedbackDates.length];
					for (int j = 0; j < fbIDs[i].length; j++) {
						fbIDs[i][j] = dda[i].feedbackDates[j] + " " + dda[i].feedbackUsers[j];
					}
					fbTexts[i] = dda[i].feedbackTexts;
					fbKeys[i] = dda[i].feedbackKeys;
				}
				cf.showFeedbacks(keys, docIds, fbKeys, fbIDs, fbTexts, this);
			}
		} catch (java.rmi.RemoteException e) {
			application.layer.logError("Error while getting feedbacks: " + e.getMessage());
		} catch (AuricException e) {
			application.messages.show(e);
		}
	}

	/**
	 * Sends a DocumentData holding only the feedback key in feedbackKeys with mode 4; errors are
	 * logged or shown and nothing is returned.
	 */
	public void deleteFeedback(int docKey, int feedbackKey) {
		try {
			DocumentData dd = new DocumentData(docKey);
			dd.feedbackKeys = new int[]{feedbackKey};
			LocalLayer5.layer4.getDocumentModule().setDocumentData(
					application.session, new DocumentData[]{dd}, 4L);
		} catch (java.rmi.RemoteException e) {
			application.layer.logError("Error while deleting feedback: " + e.getMessage());
		} catch (AuricException e) {
			application.messages.show(e);
		} catch (DMSException e) {
			application.messages.show(e);
		} catch (Exception e) {
			application.messages.showException(e);
		}
	}

	/**
	 * Sends the text with mode 3 and returns the first Integer of the first returned array; -1 on
	 * any failure, with remote and DMS errors logged or shown and others silently dropped.
	 */
	public int saveFeedback(int docKey, String feedback) {
		try {
			DocumentData dd = new DocumentData(docKey);
			dd.feedbackTexts = new String[]{feedback};
			Object oa[] = LocalLayer5.layer4.getDocumentModule().setDocumentData(application.session, new DocumentData[]{dd}, 3L);
			return ((Integer[]) oa[0])[0];
		} catch (java.rmi.RemoteException e) {
			application.layer.logError("Error while saving feedback: " + e.getMessage());
		} catch (DMSException e) {
			application.messages.show(e);
		} catch (Exception e) {
		}
		return -1;
	}

	/**
	 * Returns the DocID only when exactly one document data comes back for the selection; any
	 * error gives null.
	 */
	public String getDocID() {
		try {
			DocumentData dda[] = LocalLayer5.layer4.getDocumentModule().getDocumentData(application.session, getKeys(), 523L, -1);
			if (dda.length != 1) {
				return null;
			}
			return dda[0].docID;
		} catch (Exception exp) {
			return null;
		}
	}

	/**
	 * Same rule as getDocID, returning the revision instead.
	 */
	public String getDocRev() {
		try {
			DocumentData dda[] = LocalLayer5.layer4.getDocumentModule().getDocumentData(application.session, getKeys(), 523L, -1);
			if (dda.length != 1) {
				return null;
			}
			return dda[0].docRev;
		} catch (Exception exp) {
			return null;
		}
	}

	/**
	 * Writes a server log message for a document; negative keys are skipped and errors ignored so
	 * logging never affects the caller.
	 */
	private void makeLogEntry(int docKey, String eventString, String messageString) {
		if (docKey > -1) {
			try {
				LocalLayer5.layer4.getServerModule().writeLogMessages(
						application.session,
						eventString,
						messageString,
						docKey,
						null,
						null,
						null);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Gathers the link keys of every registered provider and refreshes them in the search view;
	 * nothing happens when none are found, and errors are only printed.
	 */
	public void getLinkObjects() {
		try {
			Vector v = new Vector();
			for (int x = 0; x < linkProviders.size(); x++) {
				v.addAll(((SearchResultKeyProvider) linkProviders.get(x)).getLinkKeys());
			}
			if (v == null || v.size() == 0) {
				return;
			}
			int[] keys = new int[v.size()];

			for (int x = 0; x < v.size(); x++) {
				if (v.get(x) == null) {
					continue;
				}

				// Each entry is parsed from its string form; null entries are skipped and keep
				// their slot in keys.
				Integer i = new Integer(v.get(x).toString());
				keys[x] = i;
			}
			updateDocKey(keys);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows info dialogs for the current selection, exactly like infoDocument.
	 */
	public void getLinkObjectInfos() throws Exception {
		infoDocument();
	}

	/**
	 * Resolves the DocID to its latest revision's key, then fetches the data as below; any error,
	 * including a failed lookup, gives null.
	 */
	public static RavaRavaDataData getRRDD(Application app, String docID) {
		try {
			return getRRDD(app, getKey(app, docID));
		} catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}
	}

	/**
	 * Converts the stored document into bookmark data with EVENT_USE; null on any error, with the
	 * stack trace printed.
	 */
	public static RavaRavaDataData getRRDD(Application app, int docKey) {
		try {
			ConversionSource cs = ConversionSource.getDataBaseInstance(docKey);
			ConversionParameters cp = new ConversionParameters(ConversionParameters.RAVA_DATA_BOOKMARK);
			cp.setEvent(DMSConstants.EVENT_USE);
			ConversionDestination cd = LocalLayer5.layer4.getDocumentModule().convert(app.session, cs, cp);
			return (RavaRavaDataData) cd.getData();
		} catch (Exception exc) {
			exc.printStackTrace();
			return null;
		}

	}

	/**
	 * Needs exactly two selected documents; it fetches both as data and writes them to the log.
	 */
	public void diff() {
		int[] keys = getKeys();
		if (keys.length != 2) {
			application.messages.showInfoMessage("GuiMsg_SelectTwoObjects");
			return;
		}
		RavaRavaDataData rrdd1 = getRRDD(application, keys[0]);
		RavaRavaDataData rrdd2 = getRRDD(application, keys[1]);
		log("rrdd1: " + rrdd1, 10);
		log("rrdd2: " + rrdd2, 10);

	}

	/**
	 * All controller logging goes to the "JavaUI" category at the given level.
	 */
	public void log(String s, int level) {
		Log.log("JavaUI", level, s);
	}
	
	public SearchController getSearchController(){
		return sc;
	}

	public void localUpdate(int[] keys, RavaRavaDataData rrdd) {
		if (sc != null) {
			sc.localUpdate(keys, rrdd);
		}
	}

	/**
	 * Clears the check-out user column of the given rows in the search view by setting it to null.
	 */
	public void localReleaseUpdate(int[] keys) {
		RavaRavaDataData rrdd = new RavaRavaDataData("local_update");
		rrdd.add(new RavaIntegerData("SeaCri_CheckOutBy", (Integer) null));
		localUpdate(keys, rrdd);
	}

	/**
	 * Marks the given rows as checked out by the current user at the current time, only in the
	 * search view.
	 */
	public void localCheckOutUpate(int[] keys) {
		RavaRavaDataData rrdd = new RavaRavaDataData("local_update");
		rrdd.add(new RavaIntegerData("SeaCri_CheckOutBy", application.getUserKey()));
		rrdd.add(new RavaDateData("SeaCri_CheckOutDate", new RavaDate()));
		localUpdate(keys, rrdd);
	}

	/**
	 * Returns the search controller's answer, or false when there is none; checkInDocumentMany
	 * uses false to fall back to refreshing by key.
	 */
	public boolean updateVisible(RavaRavaDataData rrdd) {
		if (sc != null) {
			return sc.updateVisible(rrdd);
		}
		return false;
	}

	/**
	 * Removes the given keys from the rows shown by the search controller, if there is one.
	 */
	public void removeVisible(int[] dockeys) {
		if (sc != null) {
			sc.removeVisible(dockeys);
		}
	}
}
