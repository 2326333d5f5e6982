/*
 * Collects the files to remove after a document event and deletes them on a background thread.
 * findFiles sorts each document's files into a delete list or an ask list, using the event code
 * and the document's flags, and updateFilesToDelete can add more documents later. ask then
 * confirms the ask list through the MessagesController, moves confirmed entries into the delete
 * list and starts the thread if anything is left to delete. run keeps retrying every three seconds
 * until each entry is deleted or found missing. Because a Thread can only be started once, ask
 * should be called only after collection is finished.
 */
package com.sytaza.app.dms.layers.layer5.control.server;

import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.OperationArguments;
import com.sytaza.app.dms.layers.layer5.control.messages.MessagesController;
import com.sytaza.app.sessions.SessionEntity;
import com.sytaza.util.filesystem.FileTools;
import com.sytaza.util.filesystem.RavaFileGroup;
import com.sytaza.util.language.Messages;
import com.sytaza.util.threads.Sleeper;

import java.io.File;
import java.util.Vector;

import solrivex.util.Log;

public class FileDeleteUtility extends Thread {
	private int  eventCode;
	private DocumentData [] docDataArray;
	private OperationArguments opArgs;	
	/**
	 * Holds path strings; run also handles RavaFileGroup.SingleFile entries if any are present.
	 */
	private MyVerboseVector filesToDelete= new MyVerboseVector("Files to Delete");				
	private MyVerboseVector filesToAsk= new MyVerboseVector("Files to Ask");				
	private MessagesController messages;
	private boolean debug=true;
	/**
	 * sureDelete sends every file straight to deletion, while noDelete stops all collection; both
	 * are set from the operation's default dialog answer.
	 */
	private boolean sureDelete=false; 
	private boolean noDelete=false;
	private boolean ignoreDDFiles=false;
	/**
	 * Default button of the confirmation question, shared by all instances.
	 */
	public static boolean defaultYes=true;
	/**
	 * When false and files are stored on the server, addFiles collects nothing.
	 */
	private boolean serverUserDirMode=false;
    private SessionEntity sessionEntity;
	
	public FileDeleteUtility(int  ec, OperationArguments oa,  MessagesController mc
	, boolean sud, SessionEntity se){
		eventCode=ec;
		opArgs=oa;
		messages=mc;
		serverUserDirMode=sud;
        sessionEntity=se; 
        }

	/**
	 * With CITinvert every pending deletion is moved to the ask list, so the user must confirm all
	 * of them. A No answer, a null controller or an exception from the question leaves the asked
	 * files undeleted.
	 */
	public void ask(boolean CITinvert) {
		if(CITinvert) {
			filesToAsk = filesToDelete;
			filesToDelete= new MyVerboseVector("Files to Delete");
		}
		if(filesToAsk.size()>0) {
			log10("files to ask "+filesToAsk);			
			log10("files to delete "+filesToDelete);			
			if(messages!=null) {
				// The question is the localized prompt followed by one line per file.
				String qs=Messages.get("TriDia_QuestionDeleteWorkfile");
				for(int ix=0; ix<filesToAsk.size(); ix++)
					qs+="\n"+filesToAsk.elementAt(ix);
				try {
					if(messages.askQuestion(qs, "TriDia_ButtonYes", "TriDia_ButtonNo",defaultYes)) {
						for(int ix=0; ix<filesToAsk.size(); ix++){
							log10("Add "+filesToAsk.get(ix));
							filesToDelete.add(filesToAsk.elementAt(ix));
						}
					}
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		if(filesToDelete.size()>0) {
			log10("files to delete "+filesToDelete);			
			// Only starts when something is queued; a second start of the same thread would throw
			// IllegalThreadStateException.
			start();
		}
	}

	public void findFiles(DocumentData [] dda){
		// Events 9 and 3 ignore the default answer; for example event 4 with a TRUE default sets
		// sureDelete, so every file goes to the delete list unasked.
		if(eventCode!=9 && eventCode!=3 && opArgs!=null && opArgs.defaultDialogAnswer!=null) {
			if(opArgs.defaultDialogAnswer)
				sureDelete=true;
			else
				noDelete=true;
		}
		docDataArray=dda;
		for(int ix=0; dda!=null && ix<dda.length; ix++)
			findFiles(dda[ix]);
	}

	public void updateFilesToDelete(DocumentData [] ddas){
		if(noDelete)
			return;
			
		// If earlier passes already queued files, later documents only add their getFilesToDelete
		// entries, not their file groups or work files.
		ignoreDDFiles=filesToDelete.size()>0 || filesToAsk.size()>0;
			
		for(int ix=0; ddas!=null && ix<ddas.length; ix++)
			findFiles(ddas[ix]);
	}

	private void findFiles(DocumentData dd){
		if(noDelete)
			return;
		try{
			if(dd==null)
				return;
			// Documents whose class data says they carry no file are skipped.
			if(dd.classData!=null && !dd.classData.getFile())
				return;			
				
			if(sureDelete) addFiles(filesToDelete, dd);						
			else if(eventCode==2)
			{	
				if(dd.workFile!=null || dd.files!=null) { 					
					if(dd.deleteWorkFile==null)
						addFiles(filesToAsk, dd);
					else {
					Boolean dwf = dd.deleteWorkFile;					
						if(dwf.booleanValue())
							addFiles(filesToDelete, dd);						
						if(!dwf.booleanValue()) {}
					}
				}
			}
			else if(eventCode==4 || eventCode==5 || eventCode==6 || eventCode==13)
			{	
				boolean ask=dd.askFilesToDelete!=null && dd.askFilesToDelete.booleanValue();
				if(dd.workFile!=null || dd.files!=null)
				{  // if file(s) given, ask whether to delete them
					if(eventCode==6)
						addFiles(filesToDelete, dd);
					else if(ask)
						addFiles(filesToAsk, dd);
					else if(dd.deleteWorkFile==null)
					{
						if(dd.files!=null && dd.workFile!=null && dd.workFile!=null && dd.files.contains(dd.workFile))
							addFiles(filesToDelete, dd);						
						else
							addFiles(filesToAsk, dd);
					}
					else
					{
						Boolean dwf = dd.deleteWorkFile;					
						if(dwf.booleanValue())
							addFiles(filesToDelete, dd);						
						if(!dwf.booleanValue()) {}
					}
				}
			}
			else if(eventCode==13)
			{					
				if(dd.deleteWorkFile!=null && dd.deleteWorkFile.booleanValue())
					addFiles(filesToDelete, dd);
				else
					addFiles(filesToAsk, dd);
			}
		}
		catch(Exception e){if(debug) e.printStackTrace();}
	}//findFiles

	/**
	 * File-group entries go into v, but the work file and its numbered copies are routed by
	 * opArgs.filesToAsk, whatever v is.
	 */
	private void addFiles(Vector v, DocumentData dd){	
		if(!serverUserDirMode && RavaFileGroup.FILE_LOCATION==RavaFileGroup.SERVER)
			return; 
		
		if(!ignoreDDFiles){
			try {
			Vector vFiles = new Vector();
			if(dd==null)
				return;		
			if(dd.files!=null)			
				dd.files.getFiles(vFiles);	
			log10("vFiles: "+vFiles);		
			for(int ix=0; ix<vFiles.size(); ix++) {
				RavaFileGroup.SingleFile sf=(RavaFileGroup.SingleFile)vFiles.elementAt(ix);
				String ref=sf.getRefName();	
				log10("ref: "+ref);							
				// A reference name longer than four characters selects getName(); other entries
				// use the file's string form, resolved through the session file volume for event
				// 13 in server user dir mode.
				if(ref!=null && ref.length()>4) {
						log10("To remove: "+sf);
						addFile(v, sf.getName());
				}				
				else {					
					if(eventCode==13 && serverUserDirMode && sessionEntity!=null && sessionEntity.getFileVolume()!=null){					
						addFile(v, ""+sessionEntity.getFileVolume().getFile(""+sf));						
					}
					else
						addFile(v, ""+sf);
				}
			}
			if(dd.workFile!=null && !opArgs.filesToAsk.contains(dd.workFile)) {
				addFile(filesToDelete, dd.workFile);
				log10("To remove: "+dd.workFile);
				// also remove numbered copies: name_2.ext, name_3.ext, ...
				int li=dd.workFile.lastIndexOf('.');
				if(li>0){
					String prefix=dd.workFile.substring(0,li);
					String postfix=dd.workFile.substring(li);
					int ix=2;
					while(postfix!=null){
						String s=prefix+"_"+(ix++)+postfix; 
						if(!FileTools.exists(s))
							break;
						addFile(filesToDelete, s);
						};					
				}	
			}
			else if(dd.workFile!=null && opArgs.filesToAsk.contains(dd.workFile)) {
				addFile(filesToAsk, dd.workFile);
			}
		}catch(Exception e){e.printStackTrace();}
		}
		// The document's explicit delete list is added even when ignoreDDFiles is set.
		Vector vD=dd.getFilesToDelete();
				
		log10("v: "+v);
		log10("FILES_TO_DELETE: "+dd.getFilesToDelete());
								
		if(vD!=null)
			for(int ix=0; ix<vD.size(); ix++)
				addFile(v,""+vD.elementAt(ix));
				
	}

	private void addFile(Vector v, String f) {
		// The text "null" is also rejected, since callers build names with ""+value.
		if(f!=null && !f.equals("null") && !v.contains(f))
			v.add(f);
		else
			log10("skip duplicate delete of: "+f);
	}			
		
	public void run(){
		// remove(ix--) keeps the index on the next entry after a removal; entries that fail stay
		// for the next pass, so an undeletable file keeps the thread looping.
		while(filesToDelete.size()>0) {
			log10("Delete files");			
			for(int ix=0; ix<filesToDelete.size(); ix++) {
				Object o=filesToDelete.elementAt(ix);
				if(RavaFileGroup.SingleFile.class.isAssignableFrom(o.getClass())) {
					if(deleteEventFiles((RavaFileGroup.SingleFile)o))
						filesToDelete.remove(ix--);
				}
				else if(deleteEventFiles((String)o))
					filesToDelete.remove(ix--);								
			}
			try{Sleeper.sleep(3000);}catch(Exception e){}
		}
	}

	private boolean deleteEventFiles(RavaFileGroup.SingleFile file){		
		// A file without a name counts as done and is dropped from the list.
		if(file.getName()==null)
			return true;
			
		File fileToDelete=new File(file.getName());
		return deleteEventFiles(fileToDelete);		
	}

	private boolean deleteEventFiles(String file){		
		File fileToDelete=new File(file);
		return deleteEventFiles(fileToDelete);		
	}

	private boolean deleteEventFiles(File fileToDelete){		
		try
		{
			log10("Delete '"+fileToDelete+"'");
			// A file that is already gone counts as success.
			if(!fileToDelete.exists())
				return true;
			if(fileToDelete.delete())
			{
				log10("File '"+fileToDelete+"' deleted successfully");
				return true;
			}
			else
			{
				// A failed delete of a directory, for example a non-empty one, ends in a recursive
				// FileTools.rmdir and is reported done; messages is cleared first, so no question
				// is asked.
				if(fileToDelete.isDirectory())
				{
					//ask question
					String qs=Messages.get("TriDia_QuestionDeleteDir", new String[] {""+fileToDelete});
					messages=null;
					if(messages!=null)
					{
						Sleeper.sleep(1000);
						if(messages.askQuestion(qs, "TriDia_ButtonYes", "TriDia_ButtonNo"))
						{
							FileTools.rmdir(fileToDelete, true);
							return true;
						}
						else
						{
							return true;
						}						
					}
					else
					{
						log10("Application or message controller was null deleting directory");						
						FileTools.rmdir(fileToDelete, true);
						return true;
					}
				}
				log10("File '"+fileToDelete+"' NOT deleted");
				// False keeps the entry for the next retry pass.
				return false;
			}
		}catch(Exception e){e.printStackTrace();}
		return false;
	}

	private static void log10(String s){
		Log.log("ObjectFiles", 10, "FileDeleteUtility: "+s);
	}

	/**
	 * Logs the list's name on each add; all other Vector behaviour is unchanged.
	 */
	private class MyVerboseVector extends Vector{
		private String name;
		public MyVerboseVector(String s){
			name=s;
		}

		public boolean add(Object o){
			log10("Verbose Vector: "+name);
			return super.add(o);
		}		
	};	
}
