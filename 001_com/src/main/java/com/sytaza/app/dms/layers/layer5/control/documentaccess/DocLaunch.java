/*
 * Turns requests for document work into started DocOperation objects: viewing, creating, copying,
 * checking in, replacing, approving, feedback, linking and where-used. Each launch method prepares
 * a Document, either loaded by key from app.workBase or built from DocumentData or files. It then
 * picks the matching subclass and its flags, calls start with the current usePanel value and
 * returns the operation. The newest operation is also kept in docOperation, which closeFrame acts
 * on. The ODMA check-in and replace variants override ok to send a temporary copy of the work file
 * through the triggered interface and report the resulting document key.
 */
package com.sytaza.app.dms.layers.layer5.control.documentaccess;

import com.sytaza.app.dms.layers.interlayer.ClassData;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.OperationArguments;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.fileserver.client.FileManager;
import com.sytaza.util.filesystem.RavaFileGroup;
import com.sytaza.util.language.Messages;
import com.sytaza.util.simple.RavaDate;

import java.io.File;

/** DocLaunch: Handler for clienthandler operations. Interface from datasource -parts to the soruce code.
 *  Encapsulates DocNew, DocFeedback etc

*/

public class DocLaunch
{
	/** System application*/
	Application app;

  /** Where document operation is displayed*/
	private  boolean usePanel;
	/**
	 * Holds only the most recently started operation; every launch method overwrites it, so
	 * closeFrame reaches just that one.
	 */
	private DocOperation docOperation;
	public DocLaunch(Application app)
	{
		this.app=app;
	}

  /**
   * Read at each start call, so a change affects only operations launched afterwards.
   */
  public void usePanel(boolean usePanel)
	{
		this.usePanel=usePanel;
	}


	/**
	 * Opens the document with this key, loaded from app.workBase, in an information view.
	 */
	public DocOperation info(int docKey)
		throws Exception
	{
		docOperation = new DocInfo( this.app, new Document(this.app, docKey,this.app.workBase));
		docOperation.start(usePanel);
		return docOperation;
	}


	/**
	 * Starts a new document from scratch under the given type path, optionally seeded with files
	 * named by path.
	 */
	public DocOperation newDocument( String typePath[],String files[], boolean autoDelete)
		throws Exception
	{
		docOperation=new DocNew(this.app);
		((DocNew)docOperation).setTypePath(typePath);
		// DELETE_WORKFILE is touched only when autoDelete is true; otherwise it stays null as the
		// no-argument DocNew constructor leaves it, and DocNew.ok then leaves the data's
		// deleteWorkFile unset.
		if (autoDelete)
			((DocNew)docOperation).docConfig.DELETE_WORKFILE=autoDelete;
		if (files!=null)
		{
			// Each name is added to a fresh group that replaces the operation's files; with null
			// files, files stays as the constructor left it, since setFilename was false there.
			RavaFileGroup rfg=new RavaFileGroup();
			for (String s:files)
			{
				rfg.addByName(s);
			}
			((DocNew)docOperation).files=rfg;
		}
		docOperation.start(usePanel);
		return docOperation;
	}

	public DocOperation newDocumentODMA(  RavaFileGroup rfg, String workFile, Boolean deleteFile)
		throws Exception
	{
		// setFilename and odma are passed as true, so the group and work file are kept, and
		// DocNew.ok later attaches the group and adds the work file to filesToAsk.
		docOperation=new DocNew(this.app,rfg,workFile,true,deleteFile,true );
		docOperation.start(usePanel);
		return docOperation;
	}

	public DocOperation newDocumentCIT( DocumentData dd )
		throws Exception
	{
		// The data is wrapped in a Document and given to the single-argument DocNew constructor,
		// which marks the operation as CIT and moves the work file aside until ok.
		docOperation = new DocNew(this.app,new Document(this.app,dd,true,true));
		docOperation.start(usePanel);

		return docOperation;
	}

	public DocOperation newDocument(ClassData cd)
		throws Exception
	{
		// Creates an empty document carrying the class data; the ClassData constructor of DocNew
		// sets DOCID_CREATE and DISABLE_AREA_CLASS.
		Document doc=new Document(this.app);
		doc.setClassData(cd);
		docOperation = new DocNew(this.app, doc,cd);
		docOperation.start(usePanel);
		return docOperation;
	}
	/**
	 * Creates a new document from data, typically produced by a stylesheet, with an optional file
	 * group. Work file choice, traced: if dd.files is null, files becomes rfg and workFile becomes
	 * rfg's primary name when there is one (primary a.doc gives a.doc). If files exist but
	 * workFile is null, the primary of dd.files is used; otherwise the stylesheet's workFile
	 * stays.
	 */
	public DocOperation newDocument( DocumentData dd,  RavaFileGroup rfg)
		throws Exception
	{
		Document doc = new Document(this.app,dd);
		if ( rfg != null )  // this can be null... in most cases
					// a file is not needed (XSL scripts!)
		{
			// remove temporary/secondary files
			rfg.removeSecondaryFiles();
		}
		// files are null (if we do new item based on classdata)... we do want to use template created in xsl, if any...
		if (dd.files==null){
			System.out.println("[DocLaunch] no filehandle from stylesheet -> use template");
			String primary = null;

			if ( rfg != null )  // this can be null... in most cases
					// a file is not needed (XSL scripts!)
				primary = rfg.getPrimaryFilename();

			if (primary!=null) {
				dd.workFile=primary;
			}
			dd.files=rfg;
		}else if (dd.workFile==null){
			String primary = dd.files.getPrimaryFilename();
			if (primary!=null) {
				dd.workFile=primary;
			}
		}else {
			System.out.println("[DocLaunch] workfile from stylesheet");
		}
		// Author, status history, dates, revision details, checkout state and feedbacks are
		// cleared so none of them carries over from the source into the new document.
		dd.changedBy=null;

		doc.setAuthor(null);
		doc.removeStatusHistory();
		doc.setRevDate(null);
		doc.setCreatedDate(new RavaDate());
		doc.setChangedDate(null);
		doc.setRevDescription("");
		doc.setRevModifier(null);
		doc.setRevNoChg(0); // (summary info)
		doc.setNotCo();
		doc.removeFeedbacks(); // remove review information

		// preset is true when the data already has a revision, which in DocNew turns off
		// REVISION_NEXT and FILENAME_USE_AS_WORKFILE; alive is false and dataFromXSL is true.
		docOperation = new DocNew(app, doc, doc.getRevision()!=null, false,true);
		docOperation.start(usePanel);
		return docOperation;
	}


	/**
	 * Creates a copy of an existing document: its data is loaded by key, then stripped of id,
	 * pending relation changes, status and history.
	 */
	public DocOperation newDocument(int docKey, RavaFileGroup rfg)
		throws Exception
	{
		Document doc = new Document(this.app,docKey,app.workBase);
		if (rfg!=null) { // remove temporary/secondary files
			rfg.removeSecondaryFiles();
		}

		DocumentData dd = doc.getDocumentData();
		// The given group replaces the loaded files even when it is null.
		dd.files=rfg;
		dd.changedBy=null;
		// Example: a primary client file "a.doc" becomes the work file "a.doc"; a null primary
		// leaves the work file unset.
		if (dd.workFile==null && dd.files!=null && dd.files.getPrimaryClientFile()!=null) {
			// copy sent f.name to workfile
			dd.workFile=""+dd.files.getPrimaryClientFile();
		}
		// Pending relation changes from the source are dropped so the copy starts with none.
		dd.removedChilds=null;
		dd.removedParents=null;
		dd.updatedChilds=null;
		dd.updatedParents=null;
		// oldDocKey keeps the source key so it travels with the copy's data.
		dd.oldDocKey=docKey;
		dd.docKey=-1;  // new key will be assigned

		// An empty id makes DocNew set DOCID_CREATE, and with preset false it also sets
		// REVISION_NEXT.
		doc.setId("");
		doc.setAuthor(null);
		doc.setRevision("");
		doc.removeStatusHistory();
		doc.removeStatus();
		doc.setRevDate(null);
		doc.setCreatedDate(new RavaDate());
		doc.setChangedDate(null);
		doc.setRevDescription("");
		doc.setRevModifier(null);
		doc.setRevNoChg(0); // (summary info)
		doc.setNotCo();
		doc.removeFeedbacks(); // remove review information
		docOperation = new DocNew(app, doc, false,false);
		docOperation.start(usePanel);
		return docOperation;
	}

	/**
	 * Checks in without stylesheet data and with an automatically generated revision.
	 */
	public DocOperation checkin( int docKey, boolean odma)
		throws Exception {
			return checkin(docKey,odma,null,true);
	}
	public DocOperation checkin( int docKey, boolean odma,DocumentData dd)
		throws Exception {
			return checkin(docKey,odma,dd,true);
	}
	public DocOperation checkin( int docKey, boolean odma,DocumentData dd, boolean autoGeneratedRev)
		throws Exception
	{
		boolean ddFromStylesheet=false;
		if ( !odma ) {
			Document document=null;
			if(dd==null){
		  		document=new Document(this.app,docKey,true,app.workBase);
		  		dd = document.getDocumentData();
		 		 // clear dock dependencies...
		  		dd.removedChilds=null;
		  		dd.removedParents=null;
		  		dd.updatedChilds=null;
		  		dd.updatedParents=null;
			}else{
				RavaFileGroup files=dd.files;
				// Stylesheet data without files borrows the file group from a fresh load of the
				// same key; with files, useWorkFiles is called on the data instead.
				if (files==null){
					Document documentTmp=new Document(this.app,docKey,true,app.workBase);
					DocumentData ddTmp=documentTmp.getDocumentData();
					if (ddTmp!=null){
						dd.files=ddTmp.files;
					}
				}else{
					dd.useWorkFiles();
				}
				document=new Document(this.app,dd);
		  		document.setCloned(true);
				ddFromStylesheet=true;
			}

			docOperation=new DocCheckIn(this.app, document,ddFromStylesheet,autoGeneratedRev);
		}
		else {

			// ODMA
			docOperation = new DocCheckIn( this.app, new Document(this.app,docKey,true,app.workBase) ) {

			    // ODMA check-in sets the original database ID, sends a temporary copy of the work
			    // file as the client file with deleteWorkFile true, and fires the event with the
			    // resulting key.
			    public boolean ok(DocEvent e)
			    {
				    boolean debug = true;
				    if ( debug ) System.out.println("OK by user");
				    try
				    {
					    doc.setOriginalDatabaseID( app.session.databaseID );
					    OperationArguments opArgs= new OperationArguments();
					    opArgs.leaveLock=false;
					    opArgs.coIfNotCo=false;

					    DocumentData dd=doc.getDocumentData();
					    // Temporary name, traced: a.doc gives a.tmp.doc, since .tmp goes before
					    // the last dot; a name with no dot, such as notes, gives notes.tmp.
					    int i = dd.workFile.lastIndexOf(".");
					    if ( i < 0 )
					    	i = dd.workFile.length();
					    String copyTo =dd.workFile.substring(0,i) + ".tmp" + dd.workFile.substring(i);
					    FileManager.copyFile(dd.workFile, copyTo);
					    dd.setClientFile(copyTo);
					    dd.deleteWorkFile = new Boolean(true);
					    opArgs.event=4;
					    DocumentData[]dda;
					    // The temporary copy is deleted once doOperation ends, whether or not it throws.
					    try {
					    	dda=getTriggeredInterface().doOperation( new DocumentData[] {dd}, opArgs);
					    } finally {
					    	File tmp = new File(copyTo);
					    	tmp.delete();
					    }
					    // Exactly one result is expected; an empty array also fails here.
					    if ( dda.length != 1 )
							throw new Exception("Too many DocumentData in array");


					    int docKey = dda[0].docKey;
					    // The new key is stored on the event before fireEvent so listeners can
					    // read it.
					    e.setDocumentKey(docKey);
					    fireEvent(e);
				    }
				    catch(Exception ex)
				    {
					    if ( debug )
					    {
						    ex.printStackTrace();
						    System.out.println("Error in check-in document:" + Messages.get(ex.toString()));
					    }
					    // Any failure, including the copy or the size check, is stored on the
					    // event and false is returned without changing ok.
					    e.setException(ex);
					    return false;
				    }
				    // ok is set only after the operation and the event have both succeeded.
				    ok=true;
				    return true;
			    }
			};
		}
		docOperation.start(usePanel);
		return docOperation;
	}

	/**
	 * Replaces without work-copy data, relations view or relation class selection.
	 */
	public DocOperation replace(int docKey, boolean leaveLock, boolean odma)
		throws Exception
	{
			return replace(docKey,leaveLock,odma,null);
	}
	public DocOperation replace(int docKey, boolean leaveLock, boolean odma,DocumentData dd)
		throws Exception
	{
			return replace(docKey,leaveLock,odma,dd,false,false);
	}

	/**
	 * Builds a replace operation. Without ODMA, the document is always loaded by key. When dd is
	 * given, its class data is cleared, it is copied into the loaded data, the document is marked
	 * cloned and fromWorkCopy becomes true.
	 */
	public DocOperation replace(int docKey, boolean leaveLock, boolean odma,DocumentData dd, boolean openRelations, boolean selectRelationClass)
		throws Exception
	{
		if ( !odma)
		{
			boolean fromWorkCopy=false;
			Document doc;
			if (dd==null) { // document from repository
				doc=new Document(this.app,docKey,app.workBase);
			}
			else { // document from workcon
				doc=new Document(this.app, docKey,app.workBase);
				dd.classData=null; // same data...
				doc.getDocumentData().copyDocumentData(dd,false);
				doc.setCloned(true);
				fromWorkCopy=true;
			}
			docOperation = new DocReplace(this.app, doc, leaveLock,fromWorkCopy,openRelations,selectRelationClass);
		}
		else
		{
			// ODMA

			docOperation = new DocReplace(this.app, new Document(this.app, docKey,app.workBase),leaveLock,false,false,selectRelationClass)
			{
					public boolean ok(DocEvent e)
					{
						boolean debug = true;
						if ( debug )
							System.out.println("OK by user");
						try
						{
							OperationArguments opArgs= new OperationArguments();
							opArgs.leaveLock=false;
							opArgs.coIfNotCo=false;
							DocumentData dd=this.doc.getDocumentData();
							int i = dd.workFile.lastIndexOf(".");
							if ( i < 0 )
								i = dd.workFile.length();
							String copyTo =dd.workFile.substring(0,i) + ".tmp" + dd.workFile.substring(i);
							FileManager.copyFile(dd.workFile, copyTo);
							dd.setClientFile(copyTo);
							// Unlike the ODMA check-in, deleteWorkFile is false here; the .tmp
							// copy is still removed in the finally block.
							dd.deleteWorkFile=new Boolean(false);
							opArgs.event=5;
							DocumentData[] dda;
							try {
								dda=getTriggeredInterface().doOperation( new DocumentData[] {dd}, opArgs);
							} finally {
								File tmp = new File(copyTo);
								tmp.delete();
							}
							if ( dda.length != 1)
									throw new Exception("Too many DocumentData in array");

							int docKey = dda[0].docKey;
							e.setDocumentKey(docKey);
								fireEvent(e);
						}
						catch(Exception ex)
						{
							if ( debug )
							{
								ex.printStackTrace();
								System.out.println("Error in replacing document:" + Messages.get(ex.toString()));
							}
							e.setException(ex);
							return false;
						}
						ok=true;
						return true;
					}
			};
		}
		docOperation.start(usePanel);
		return docOperation;
	}

	/**
	 * Approval, feedback, link and where-used each load the document by key and start their own
	 * DocOperation subclass.
	 */
	public DocOperation approve(int docKey)
		throws Exception
	{
	  	docOperation = new DocApprove( this.app, new Document(this.app, docKey,app.workBase));
		docOperation.start(usePanel);
 		return docOperation;
	}

	public DocOperation feedback(int docKey)
		throws Exception
	{
	 	 docOperation = new DocFeedback( this.app, new Document(this.app, docKey,app.workBase));
	  	docOperation.start(usePanel);
		return docOperation;
	}
	public DocOperation link(int docKey, boolean readOnly, boolean selectRelationClass)
	throws Exception
	{
		// readOnly and selectRelationClass go straight into DocLink's config.
		docOperation = new DocLink( this.app, new Document(this.app, docKey,app.workBase) , readOnly, selectRelationClass);
		docOperation.start(usePanel);
		return docOperation;
	}
	public DocOperation whereUsed(int docKey, boolean readOnly)
		throws Exception
	{
		docOperation = new DocWhereUsed( this.app, new Document(this.app, docKey,app.workBase), readOnly );
		docOperation.start(usePanel);
		return docOperation;
	}

	public void closeFrame()
	{
		// Does nothing if no operation has been launched yet.
		if (docOperation!=null) {
			docOperation.closeFrame();
		}
	}
}
