/*
 * Runs a client-side service that takes requests from the server through the log module's callback
 * queue and answers them with listings of the local work folders or with document operations on
 * files in them. The constructor checks the configuration, sets up the work and tmp bases, then
 * starts the callback listener thread, reporting splash progress at each stage. The listener
 * passes each answer back with its next fetch and dispatches each request by call code to
 * getDirContent, doEventForFile or doForFile, after resolving the file name inside the work or tmp
 * base. The folder poll and status dumper threads share the poll's state text: the dumper prints
 * what the poll last built.
 */
package com.sytaza.app.dms.layers.layer5.control.files;

import com.sytaza.app.dms.layers.interfaces.rmi.LogModule;
import com.sytaza.app.dms.layers.interlayer.ClientCallback;
import com.sytaza.app.dms.layers.interlayer.ClientResult;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.OperationArguments;
import com.sytaza.app.dms.layers.layer5.control.DMSProcess;
import com.sytaza.app.dms.layers.layer5.control.documentaccess.DocLaunch;
import com.sytaza.app.dms.layers.layer5.control.server.TriggerLauncher;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.dms.layers.layer5.loader.ApplicationException;
import com.sytaza.util.RavaBooleanData;
import com.sytaza.util.RavaDateData;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.algorithms.DotList;
import com.sytaza.util.filesystem.RavaFile;
import com.sytaza.util.filesystem.RavaFileBase;
import com.sytaza.util.gui.RavaSplash;
import com.sytaza.util.simple.RavaDate;
import com.sytaza.util.threads.Sleeper;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

public class ClientFolderManager implements DMSProcess
{
	/**
	 * Handle to application
	 */
	private Application app=null;
	/**
	 * Callback listener
	 */
	private MyCallbackListener callbackListener;
	/**
	 * Folder polling mechanism
	 */
	private MyFolderPoll folderPoll;
	/**
	 * Status dumper for tracking mechanism
	 */
	private MyStatusDumper statusDumper;
	/**
	 * Work directory base
	 */
	private RavaFileBase base;
	/**
	 * Work directory for tmp files
	 */
	private RavaFileBase baseTmp;

	/**
	 * The steps run in order, so an ApplicationException thrown before startYourEngines means no
	 * listener thread is started.
	 */
	public ClientFolderManager(Application app) throws ApplicationException
	{
		this.app = app;
		app.checkConfiguration();
		// These two bases bound every file the callbacks may touch, through resolveInBase, and are
		// what getDirContent lists.
		base=new RavaFileBase(app.workBase.getPath());
		baseTmp=new RavaFileBase(app.tmpBase.getPath());
		app.waitMe(this);
		RavaSplash.setProgress(20,"GuiLbl_StaartingEngines");
		startYourEngines();
		RavaSplash.setProgress(95,"GuiLbl_ShowFrame");
		showStatus();
		RavaSplash.setProgress(100,"GuiLbl_ClientServiceStarted");
	}

	//---------------------------------------------------------------------------------

	public void showStatus()
	{

	}
	
	/**
	 * Start engines: the callback listener thread
	 */
	private void startYourEngines()
	{
		// The listener's constructor looks up the log module in this thread; if that lookup fails,
		// lm stays null and every getNext in run throws, so the thread exits the program after ten
		// such errors.
		callbackListener = new MyCallbackListener();
		callbackListener.start();
	}
	
	/**
	 * Status dumper class triggers debug status dumps.
	 */
	private class MyStatusDumper extends Thread
	{
		public void run()
		{
			while (true)
			{
				// Sleeps before the first dump, so the first status appears after 15 seconds; a
				// failure while reading the poll is printed and the loop goes on.
				Sleeper.sleepNoException(15000); // dump every 15 seconds
				try
				{
					log("\n  Status:"+folderPoll.toStringStatus());
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Folder polling class. 
	 * <ol>
	 * <li>Get list of exported folders and refresh a folder keeper for each
	 * <li>Collect the contents of the work directory into the status text
	 * </ol>
	 */
	private class MyFolderPoll extends Thread
	{
		/**
		 * Text built on the last pass, with the work folder on one line and each entry below it;
		 * null until the first pass reaches its reset.
		 */
		private String state;
		public MyFolderPoll()
		{
			// nop
		}
		public void run()
		{
			while (true)
			{
				try
				{
					// If refreshing the exports throws, state keeps the previous pass's text and
					// the loop just sleeps.
					getExports();
					state="";
					RavaFile f = base.getFile();
					state+="\n    "+f;
					RavaFile[] rfa = f.listFiles();
					for (int i=0;i<rfa.length;i++)
					{
						state+="\n      "+rfa[i];
					}

				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
				// Sleeps after every pass, failed or not, so passes start about 10 seconds plus
				// the work time apart.
				Sleeper.sleepNoException(10000);
			}

		}
		public String toStringStatus() throws Exception
		{
			return state;
		}
	}
	
	/**
	 * Get list of exported folders. If local properties file does not contain list of 
	 * exported folder names, two fixed default folders are used.
	 */
	private Vector getExports() throws Exception
	{
		Vector v=new Vector();
		// Each listed name becomes a FolderKeeper that is refreshed at once; a refresh that throws
		// ends getExports and skips the remaining names.
		String var = app.uif.getLocalProperty("exported_folders");
		if (var==null) var="_/home/user/,_/home/user/temp_directories/test/TreHki/"; // dummy 
		String[] sa = DotList.listToArray(var);
		for (int i=0;i< sa.length;i++)
		{
			FolderKeeper keeper = new FolderKeeper(sa[i]);
			keeper.refresh(app);
			v.add(keeper);
		}
		return v;
	}
	
	//---------------------------------------------------------------------------------

	private RavaRavaDataData doForFile(String event, String filename, DocumentData dd, OperationArguments opArgs) throws Exception
	{
		// Only the delete event acts on disk; for any other event, and for a delete of a directory
		// or a missing file, the record just reports "<event> ok". Failures are recorded under
		// "error" in place of "result" and are not rethrown.
		RavaRavaDataData ret = new RavaRavaDataData("operation result");
		
		ret.add(new RavaStringData("mode","doForFile"));
		ret.add(new RavaStringData("event",event));
		ret.add(new RavaStringData("filename",filename));
		
		if (dd!=null)
		{
			ret.add(new RavaIntegerData("dockey",dd.docKey));
		}
		try
		{
			if (event.equalsIgnoreCase("delete"))
			{
				RavaFile f = new RavaFile(filename);
				if (!f.isDirectory() && f.exists())
				{
					f.delete();
				}
			}
			
			ret.add(new RavaStringData("result",event+" ok"));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			ret.add(new RavaStringData("error",ex.getMessage()));
		}
		
		return ret;
	}
	/**
	 * Unlike doForFile, this rethrows failures, so the listener hands the exception back to the
	 * server as the result of this callback.
	 */
	private RavaRavaDataData doEventForFile(String event, String filename, DocumentData dd, OperationArguments opArgs) throws Exception
	{
		log("Do event "+event+" for file "+filename+" and dd "+dd);
		RavaRavaDataData ret = new RavaRavaDataData("operation result");
		
		ret.add(new RavaStringData("mode","doEventForFile"));
		ret.add(new RavaStringData("event",event));
		ret.add(new RavaStringData("filename",filename));
		ret.add(new RavaStringData("filenamewithoutpath",RavaFile.removeParh(filename)));
		// A null opArgs is replaced so the flag assignments below cannot fail.
		if (opArgs==null)
		{
			opArgs = new OperationArguments();
		}
		try
		{
			// "new" clears docKey to -1 and points dd at the client file before running event 2;
			// dd must be non-null. The answer is the first returned document's data with its file
			// list added.
			if (event.equalsIgnoreCase("new"))
			{
				TriggerLauncher tl;
				opArgs.useDefaultValues = true;
				opArgs.defaultDialogAnswer = new Boolean(true);
				opArgs.overwriteExistingFiles = true;
				opArgs.askFile = false;

				opArgs.name = filename;
				tl = new TriggerLauncher(app);
				dd.setClientFile(filename);
				dd.docKey=-1;

				opArgs.askFile = false;
				opArgs.useDefaultValues = true;
				opArgs.coIfNotCo = true;
				opArgs.event=2; 
				log("Going into action with "+dd.toDebug());
				DocumentData[] ddNew = tl.doOperation(new DocumentData[] {dd}, opArgs);
				log("Coming back from action with "+ddNew[0].toDebug());
				
				RavaRavaDataData data4 = ddNew[0].getRavaData();
				RavaRavaDataData files = ddNew[0].getFilesAsRRDD();
				data4.add(files);
				ret.add(data4);
			}
			else
			if (event.equalsIgnoreCase("replace"))
			{
				// "replace" runs event 5 ignoring lock requirements, and answers with dd's own
				// data after the call, not with the returned array.
				opArgs.useDefaultValues = true;
				opArgs.defaultDialogAnswer = new Boolean(true);
				opArgs.ignoreLockRequirements = true;
				opArgs.name=filename;

				dd.setClientFile(filename);
				TriggerLauncher tl = new TriggerLauncher(app);
				
				opArgs.event = 5;
				tl.doOperation(new DocumentData[] {dd},opArgs);
				ret.add(dd.getRavaData());
			}
			else
			if (event.equalsIgnoreCase("copy"))
			{
				// "copy" runs event 9 without requiring a revision, keeps the original file name
				// and touches the file to the archive date; dd's client file is not set here.
				opArgs.useDefaultValues = true;
				opArgs.defaultDialogAnswer = new Boolean(true);
				opArgs.requireRevision=false;
				opArgs.name=filename;

				opArgs.touchFileToArchiveDate=true;
				opArgs.ignoreNonFileClassErrors=true;
				opArgs.useOriginalFileName=true;
				TriggerLauncher tl = new TriggerLauncher(app);
				opArgs.event=9;
				DocumentData[] ddResult = tl.doOperation(new DocumentData[] {dd},opArgs);
				ret.add(ddResult[0].getRavaData());
			}
			else if (event.equalsIgnoreCase("info"))
			{
				DocLaunch dl = new DocLaunch(app);
				dl.info(dd.docKey);
				ret.add(new RavaIntegerData("dockey",dd.docKey));
			}
			else if (event.equalsIgnoreCase("clientpoll"))
			{
				log("Cliiiient pooooll");
				ret.add(new RavaBooleanData("clientalive",true));
			}

			// An unrecognised event does nothing yet still reports "<event> ok".
			ret.add(new RavaStringData("result",event+" ok"));
		}
		catch (Exception ex)
		{
			log("exception catch in client folder manager: "+ex);
			ex.printStackTrace();
		    throw ex;
		}
		
		log("Operation return data "+ret.dump());
		return ret;
	}

	/**
	 * The result holds one child record per base, "work" first, then "tmp".
	 */
	private RavaRavaDataData getDirContent() throws Exception
	{
		RavaRavaDataData ret = new RavaRavaDataData("client_files");
		getDirContent(ret,base,"work");
		getDirContent(ret,baseTmp,"tmp");
		return ret;
	}

	/**
	 * The base parameter hides the field of the same name. Only direct entries are listed, without
	 * recursion, and ret itself is returned after the directory record is added.
	 */
	private RavaRavaDataData getDirContent(RavaRavaDataData ret, RavaFileBase base,String dir) throws Exception
	{
		RavaFile f = base.getFile();
		RavaRavaDataData rrddDir = new RavaRavaDataData("dir_files "+f.getAbsolutePath());
		ret.add(rrddDir);
		rrddDir.setAttribute("folder",f.getAbsolutePath());
		rrddDir.setAttribute("dir",dir);
		RavaFile[] rfa = f.listFiles();
		for (int i=0;i<rfa.length;i++)
		{
			String name = rfa[i].getName();
			RavaRavaDataData rrddFile = new RavaRavaDataData(name);
			rrddFile.add(new RavaIntegerData("size_in_bytes",(int)rfa[i].length()));
			rrddFile.add(new RavaStringData("size",RavaFile.getHumanReadableSize(rfa[i].length())));
			rrddFile.add(new RavaDateData("modified",new RavaDate(rfa[i].lastModified(),true)));
			rrddDir.add(rrddFile);
		}

		return ret;
	}

	private class MyCallbackListener extends Thread
	{
		private LogModule lm;
		public MyCallbackListener()
		{
			fixLogModule();
		}

		private void fixLogModule()
		{
			try
			{
				lm = app.layer.layer4.getLogModule();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		public void run()
		{
			// Holds the answer to the previous callback, given back with the next getNext call;
			// null means there is nothing to report.
			ClientResult cr=null;
			ClientCallback cc;
			int errors=0;
			boolean fetched=false;

			while (true)
			{
				try
				{
					// Stays false if getNext itself throws, so the catch leaves cr untouched and
					// the same answer is offered again on the next try.
					fetched=false;
					// the result of the previous callback is passed back when fetching the next one
					cc = lm.getNext(app.session, cr,"ClientFolderManager");
					if (cc!=null)
					{
						log("ClientCallback "+cc);
					}
					// A successful fetch resets the error count and clears cr, so each answer is
					// handed back once.
					errors=0;
					cr=null;
					fetched=true;
					if (cc!=null)
					{
						if (cc.getCallCode()==ClientCallback.CALL_LIST_FILES)
						{
							log("LIST FILES");
							// list files
							cr = new ClientResult(cc.getCallbackHandle());
							cr.setReturnValue(getDirContent());
						}
						else
						if (cc.getCallCode()==ClientCallback.CALL_SHOW_MESSAGE)
						{
							// A message only gets logged; no answer is built, so cr stays null.
							log("SHOW MESSAGE "+cc.getData());
						}
						else
						{
							log("Callback: "+cc);
							// The data must be a five-element array holding the event, file name,
							// directory, DocumentData and OperationArguments; any other shape
							// throws and is caught below with no answer built.
							Object[] oa = (Object[])cc.getData();
							String event = (String)oa[0];
							String filename = (String)oa[1];
							String dir = (String)oa[2];
							// An empty or null name becomes null. "tmp" resolves in the tmp base;
							// any other directory value, null included, resolves in the work base.
							if (filename!=null && filename.length()>0)
							{
								if (dir!=null && dir.equals("tmp"))
								{
									filename = resolveInBase(baseTmp, filename);
								}
								else
								{
									filename = resolveInBase(base, filename);
								}
							}
							else
							{
								filename=null;
							}
							DocumentData dd = (DocumentData)oa[3];
							OperationArguments opArgs = (OperationArguments)oa[4];

							// A call code other than these two builds no answer.
							if (cc.getCallCode()==ClientCallback.CALL_DO_EVENT_FOR_FILE)
							{
								cr = new ClientResult(cc.getCallbackHandle());
								cr.setReturnValue(doEventForFile(event, filename, dd, opArgs));
								log("DO EVENT FOR FILE");
							}
							else if (cc.getCallCode()==ClientCallback.CALL_DO_FOR_FILE)
							{
								cr = new ClientResult(cc.getCallbackHandle());
								cr.setReturnValue(doForFile(event, filename, dd, opArgs));
								log("DO FOR FILE");
							}
						}
					}
				}
				catch (Exception ex)
				{
					// The exception is sent back only when a handler failed after its ClientResult
					// was created. For example, a throwing doEventForFile leaves cr set and
					// fetched true, so the next getNext carries the exception.
					if (cr!=null && fetched) 
					{
						cr.setReturnValue(ex);
					}
					ex.printStackTrace();
					// The count is reset only by a successful fetch, so ten failures in a row,
					// about ten seconds apart, end the JVM with exit status 0.
					Sleeper.sleepNoException(1000);
					errors++;
					if (errors>=10) 
					{
						log("Exit after "+errors+" errors");
						System.exit(0);
					}
				}
			}
		}
	}

	/**
	 * Both paths are canonical, so ".." and links are resolved before the check. With a base of
	 * /w/work, the name "../x" becomes /w/x and throws, and /w/workx/f is rejected because the
	 * prefix carries the separator.
	 */
	private static String resolveInBase(RavaFileBase dirBase, String name) throws Exception
	{
		String basePath = dirBase.getFile().getCanonicalPath();
		String path = dirBase.getFile(name).getCanonicalPath();
		// The separator is not doubled when the base already ends with one, as a root directory
		// does.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!path.equals(basePath) && !path.startsWith(prefix))
		{
			throw new IOException("File is outside of the work directory: " + name);
		}
		return path;
	}

	private static void log(String s)
	{
		System.out.println("[ClientFolderManager] "+s);
	}
}
