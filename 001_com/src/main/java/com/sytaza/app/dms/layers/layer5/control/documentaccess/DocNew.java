package com.sytaza.app.dms.layers.layer5.control.documentaccess;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.AuricException;
import com.sytaza.app.dms.layers.interlayer.ClassData;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.OperationArguments;
import com.sytaza.app.dms.layers.interlayer.UserInfo;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.fileserver.client.FileManager;
import com.sytaza.util.filesystem.RavaFile;
import com.sytaza.util.filesystem.RavaFileGroup;
import com.sytaza.util.language.Messages;
import com.sytaza.util.simple.RavaDate;

import java.io.File;

/** DocNew: Document Operation for creating new document to server. Automatically called by clientHandler
 *	though DocLauncher for 1) new dockument from scratch 2) copy of existing document
*/
class DocNew	extends DocOperation
		implements DocEventListener
{
	/**
	 * Taken from DMSConstants.COPY_FOLDERS_AS_NEW only in the five-argument constructor; when
	 * true, ok() also asks for a long transaction.
	 */
	private boolean includeFolderChilds=false;
	protected String workFile;
	/**
	 * Set only by the CIT constructor; restored into workFile when the work dir copy is removed
	 * after a failure.
	 */
	private String originalWorkFile;
	private boolean odma=false;
	private boolean fromCIT=false;

    /** DocNew: Constructor
     *  @param doc The document to be stored.
     *  @param preset Include also document# id.
		 */
	public  DocNew(Application app, Document doc, boolean preset, boolean alive)
	{
		this(app,doc,preset,alive,false);
	}

	/**
	 * preset turns off next-revision selection, work file from filename and the created flag.
	 */
	public  DocNew(Application app, Document doc, boolean preset, boolean alive,boolean dataFromXSL)
	{
		super(app, doc);
		this.workFile=doc.getDocumentData().workFile;
		this.includeFolderChilds=DMSConstants.COPY_FOLDERS_AS_NEW;
		this.docConfig = new DocConfig(Messages.get("DocDat_TitleNewDocument"),2);

		// Here we go clean and start clean in any case...
		this.docConfig.REVISION_NEXT=!preset;	// Pre-selected
		// ! Note: some initial may shut down ok-button until some data is stored

		this.docConfig.STATUS_INIT_DOCUMENT=true;	// initap
		this.docConfig.REVISION_TYPE_MATCH=false;	// initap
		this.docConfig.DISABLE_AREA_REVISIO=true;

		if (doc.getClassData()!=null)
			docConfig.DISABLE_AREA_CLASS=false;

		docConfig.DISABLE_TABSHEET_ARCHIVE_INFO=true;	// initap

		docConfig.CUSTOM_ALIVE=alive;
		docConfig.FILENAME_USE_AS_WORKFILE=!preset;

		// A null or empty id asks for a new id to be created.
		if (doc.getId() == null || doc.getId().length() <= 0)
			docConfig.DOCID_CREATE=true;
		else docConfig.DOCID_CREATE=false;
		docConfig.DOC_CREATED=!preset;
		doc.removeSecondary();
		docConfig.DOC_DATA_FROM_XSL=dataFromXSL;
		docConfig.SHOW_LEAVE_LOCK=false;

	}

	public  DocNew(Application app, Document doc, ClassData cd)
	{
		super(app, doc);
		this.workFile=doc.getDocumentData().workFile;
		this.docConfig = new DocConfig(Messages.get("DocDat_TitleNewDocument"),2);

		// Here we go clean and start clean in any case...
		this.docConfig.REVISION_NEXT=true;	// Pre-selected
		// ! Note: some initial may shut down ok-button until some data is stored

		this.docConfig.DISABLE_AREA_REVISIO=true;	// initap
		this.docConfig.DOCID_CREATE=true;			// initap
		this.docConfig.DISABLE_AREA_CLASS=true;    // initap
		this.docConfig.DOC_CREATED=true;			// initap
		this.docConfig.DISABLE_TABSHEET_ARCHIVE_INFO=true;
		this.docConfig.SHOW_LEAVE_LOCK=false;
		doc.removeSecondary();
	}

	/** DocNew: Constructor for contructing  document from scrach.
	 */
	public  DocNew(Application app)
	{
		// No files and no work file; DELETE_WORKFILE stays null, so ok() leaves deleteWorkFile of
		// the data as it is.
		this(app,(RavaFileGroup)null, null, false, null,false);
	}

    /**
     * Constructor for contructing  document from scratch based on given files.
     * @param files File(s) to include into document.
     * @param workFile File to be worked on
     * @param setFilename If the file submitted in files should be used as name of the document. Use if 1) workfileName only  2) clientFileName only.
     * @param deleteWorkFile In case the workfile should be deleted from client or not. (usually it should)
     * <br>  Note: File submitted must not be for example in temp- directory. Instead, the appropriate visiting dir should
     * be used for parameters 1-3.
	 */

	public  DocNew(Application app, RavaFileGroup files, String workFile, boolean setFilename,  Boolean deleteWorkFile,boolean odma)
	{
		super(app);
		this.odma=odma;
		this.docConfig = new DocConfig(Messages.get("DocDat_TitleNewDocument"),2);

		// Here we go clean and start clean in any case...
		this.docConfig.REVISION_NEXT=true;	// Pre-selected
		// ! Note: some initial may shut down ok-button until some data is stored

		this.docConfig.DISABLE_AREA_REVISIO=true;	// initap
		this.docConfig.DOCID_CREATE=true;			// initap
		this.docConfig.DISABLE_AREA_CLASS=false;
		this.docConfig.DOC_CREATED=true;			// initap
		this.docConfig.DELETE_WORKFILE=deleteWorkFile;
		this.docConfig.DISABLE_TABSHEET_ARCHIVE_INFO=true;
		this.docConfig.SHOW_LEAVE_LOCK=false;

		// Files and work file are taken only when setFilename is true; otherwise both stay unset.
		if (setFilename)
		{
			this.files=files;
			this.workFile=workFile;

		}
		doc.removeSecondary();
	}

		/**
		 * CIT constructor: the work file moves from the data into this operation, and ok() writes
		 * it back, possibly as a copy in the work dir.
		 */
		public  DocNew(Application app, Document doc)
	{
		super(app, doc);
		odma=odma;
		this.docConfig = new DocConfig(Messages.get("DocDat_TitleNewDocument"),2);

		// Here we go clean and start clean in any case...
		this.docConfig.REVISION_NEXT=true;	// Pre-selected
		// ! Note: some initial may shut down ok-button until some data is stored

		this.docConfig.DISABLE_AREA_REVISIO=true;	// initap
		this.docConfig.DOCID_CREATE=true;			// initap
		this.docConfig.DISABLE_AREA_CLASS=false;
		this.docConfig.DOC_CREATED=true;			// initap
		this.docConfig.DISABLE_TABSHEET_ARCHIVE_INFO=true;
		this.docConfig.DISABLE_AREA_ADDITIONAL=false;
		this.docConfig.SHOW_LEAVE_LOCK=true;
		System.out.println("Doc new contructor\n"+doc.getDocumentData().toDebug());
		this.workFile=doc.getDocumentData().workFile;
		this.originalWorkFile=doc.getDocumentData().workFile;
		doc.getDocumentData().workFile=null;
		this.fromCIT=true;
		doc.cit=true;


	}

	/** Sets type path for creating new document from scratch.
	*/
	public void setTypePath(String[] typePath)
	{
		doc.setTypePath(typePath);
	}

	public boolean cancel(DocEvent e)
	{
		if ( debug )
			System.out.println("<DocNew.cancel>:Cancel by user");
		// Only a CIT document runs the base cancel; the other cases just return true.
		if (fromCIT) {
			super.cancel(e);
		}
		return true;
	}

	public boolean ok(DocEvent e)
	{
		String fileTarget=null;

		if ( debug )
			System.out.println("OK by user");
		try
		{
			doc.setOriginalDatabaseID( app.session.databaseID );
			OperationArguments opArgs= new OperationArguments();
			opArgs.includeFolderChilds = includeFolderChilds;
			opArgs.longTransaction=includeFolderChilds;// tranksitio kerta
			opArgs.doNotReplaceLinks=true;

			opArgs.leaveLock=e.leaveLock;
			opArgs .CITinvertFiles=fromCIT;
			System.out.println("fromCIT="+fromCIT);

			doc.getDocumentData();
			// A CIT document needs class data whose getFile() is true, else error 50002 is raised
			// for the user.
			if (fromCIT && ( doc.getDocumentData().classData==null || !doc.getDocumentData().classData.getFile())) {
				AuricException ae= new AuricException(50002);
				ae.setForUser();
				throw ae ;
			}
			// Leaving the lock records the current user and time as lock holder and the primary
			// client file as client file.
			if (opArgs.leaveLock) {
				opArgs.updateLock=true;
			//user keyn ynnistys
				doc.getDocumentData().lockBy=new UserInfo(app.getUserKey() );
				doc.getDocumentData().lockDate=new RavaDate();
				if (doc.getDocumentData().files!=null) {
					doc.getDocumentData().setClientFile(""+doc.getDocumentData().files.getPrimaryClientFile());
					// With the lock kept, a CIT work file is copied into the user's work dir; an
					// existing file of that name fails with 50001 instead of being overwritten.
					if (fromCIT) {
						if (!doc.getDocumentData().classData.getFile()) throw new AuricException(50002);
						LocalLayer5 layer =app.layer;
						String work = layer.layer4.getPropertyModule().getWorkDir(app.session);
						RavaFile rf = new RavaFile((workFile!=null?workFile:""+doc.getDocumentData().files.getPrimaryClientFile()));
						fileTarget=work+""+rf.getName();
						File check = new File(fileTarget);
						if (check.exists()) { fileTarget=null; throw new AuricException(50001,new String[] {""+check}); }
						FileManager.copyFile(""+rf,fileTarget);
						workFile=fileTarget;
					}
				}

			}

			if (docConfig.DELETE_WORKFILE!=null) {
				// CIT never deletes the work file; a null DELETE_WORKFILE leaves the value in the
				// data as it is.
				doc.getDocumentData().deleteWorkFile=(Boolean)(docConfig.DELETE_WORKFILE && !fromCIT);
			}
			if (doc.getDocumentData().files!=null) {
				doc.getDocumentData().origFile=""+doc.getDocumentData().files.getPrimaryClientFile();
			}
			doc.getDocumentData().workFile=workFile;
			String copyTo=null;
			// ODMA replaces the files in the data with those from the constructor, always deletes
			// the work file and adds it to filesToAsk.
			if (odma) {
				doc.getDocumentData().files=files;
				doc.getDocumentData().deleteWorkFile=new Boolean(true);
				opArgs.filesToAsk.add(workFile);
			}
			DocumentData[] dda = doOperation(null, new DocumentData[] {doc.getDocumentData()},2,opArgs);
			int docKey = dda[0].docKey;
			if ( debug )
				System.out.println("New document done: dockey=" + docKey);
			e.setDocumentKey(docKey);
			fireEvent(e);
			// odma is cleared after a successful attempt only, so a retry after a failure still
			// runs with ODMA handling.
			odma=false;
		}
		catch(Exception ex)
		{
			if ( debug )
			{
				ex.printStackTrace();
				System.out.println("Error in making new document:" + ex.getMessage());
			}
			e.setException(ex);
			ok=false;
			// On failure the copy made in the work dir is removed and workFile is set back to its
			// original value.
			if (fileTarget!=null) {
				File f =new File(fileTarget);
				if (f.exists())
					 try {
						 workFile=originalWorkFile;
						 f.delete();
					 } catch (Exception ex2) {
						 ex2.printStackTrace();
				}
			}
			return false;
		}
		ok=true;
		return ok;
	}
}
