/*
 * Imports a sequence of documents. The constructors pick a DocumentDataIO from the format string
 * and build a TriggerLauncher. importAll then reads each document, normalises its revision and ID,
 * runs the operation through the launcher, and passes the result and outcome back to the reader.
 * With veryLongTransaction, every operation shares one transaction: the first failure rolls it
 * back and stops the loop, and a commit happens only when no document failed. After the reader is
 * closed, the input file can optionally be deleted.
 */
package com.sytaza.app.dms.layers.layer5.legacy;

import com.sytaza.app.dms.layers.interfaces.Layer4;
import com.sytaza.app.dms.layers.interlayer.AuricException;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.OperationArguments;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.control.server.TriggerLauncher;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.filesystem.RavaFile;
import com.sytaza.util.filesystem.RavaFileBase;

import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.util.Vector;

import solrivex.util.Kuitti;
import solrivex.util.SolrivexExceptionWrapper;

public class ImportFileReader {
	private Vector lineBuffer;
	LineNumberReader lnr;
	FileReader fr;
	FileWriter fwE,fwS;
	int fromLine;
	String docID;
	String separator="|";
	String comment="#";
	/**
	 * When true, importAll prints stack traces for the failures it catches.
	 */
	protected boolean debug=true;
	protected Application app;
	protected Layer4 layer4;
	protected SessionHandle sh;
	TriggerLauncher ti;
	protected int[] colOrder;
	protected String[] customs;
	protected String[] custVals;
	protected boolean useFiles=true;
	protected boolean useTriggers=true;
	protected OperationArguments opArgs;
	protected OperationArguments[] opArgsA;
	/**
	 * A negative value makes importAll ask the document module for an event for each document.
	 */
	protected int event=-1;
	protected DocumentDataIO ddio;
	/**
	 * When set, importAll passes the text after its first six characters to log as the output
	 * stylesheet.
	 */
	protected String outformat;
	/**
	 * When true, the input file is deleted after the reader is closed, whether or not any document
	 * failed.
	 */
	public boolean deleteInput=false;
	protected String filename;
	/**
	 * When true, each document gets a fresh Kuitti on its arguments, which is dumped after the
	 * operation.
	 */
	public boolean kuitti;

	/**
	 * When true, each caught exception is handed to SolrivexExceptionWrapper.show after it has
	 * been logged.
	 */
	public boolean throwAll=false;

	protected ImportFileReader() {}

	/**
	 * File-based import without an Application; the launcher is built from layer4's modules.
	 */
	public ImportFileReader(String filename,String errorFile, 
	String successFile,Layer4 layer4,SessionHandle sh,
	OperationArguments opArgs,OperationArguments[] opArgsA,
	int event,String format,String outformat,OutputStream os) throws Exception {
		this(null,filename,errorFile,successFile,null,layer4,sh,
			opArgs,opArgsA,event,format,outformat,os);
	}

	/**
	 * File-based import taking its layer from LocalLayer5.layer4 and its session from the
	 * application.
	 */
	public ImportFileReader(String filename,String errorFile, 
	String successFile,Application app,
	OperationArguments opArgs,OperationArguments[] opArgsA,
	int event,String format,String outformat) throws Exception {
		this(null,filename,errorFile,successFile,app,
		LocalLayer5.layer4,app.session,
		opArgs,opArgsA,event,format,outformat,null);
	}

	/**
	 * Import from in-memory data; no input, error or success files are passed on.
	 */
	public ImportFileReader(RavaRavaDataData rrdd,Layer4 layer4,
	SessionHandle sh,OperationArguments opArgs,
	OperationArguments[] opArgsA,int event,
	String format,String outformat,OutputStream os) throws Exception {
		this(rrdd,null,null,null,null,
		layer4,sh,opArgs,opArgsA,event,format,outformat,os);
	}


	/**
	 * Picks the reader from format. An rrdd gives RRDDIO. "xml…", "csv2xml…" and "rrddxml…" take a
	 * stylesheet after the prefix. null or "legacy" gives StringListFileIO. Errors are printed
	 * and thrown to the caller.
	 */
	private ImportFileReader(RavaRavaDataData rrdd,String filename,String errorFile, 
	String successFile,Application app,Layer4 layer4,SessionHandle sh,
	OperationArguments opArgs,OperationArguments[] opArgsA,
	int event,String format,String outformat,OutputStream os) throws Exception {
		try {
			this.app=app;
			this.layer4=layer4;
			this.sh=sh;
			this.useFiles=useFiles;
			this.useTriggers=useTriggers;
			this.event=event;
			this.opArgs=opArgs;
			this.opArgsA=opArgsA;
			this.outformat=outformat;
			this.filename=filename;

			// With an application the launcher comes from it; otherwise it is assembled from
			// layer4's plugin and document modules.
			if (app!=null)
				ti=new TriggerLauncher(app);
			else {
				TriggerLauncher tl=new TriggerLauncher(layer4.getPluginModule(),layer4.getDocumentModule(),null);
				ti=tl;
				// Only a layer whose class name contains "Local" gets the server work directory as
				// the launcher's base directory.
				if ((""+layer4.getClass()).indexOf("Local")>=0) {
					tl.baseDir=layer4.getPropertyModule().getServerWorkDir(sh);
					System.out.println("tl.baseDir: "+tl.baseDir);
				}
			}

			if (rrdd!=null)
				ddio=new RRDDIO(rrdd,filename,errorFile,successFile,layer4,sh,format);
			else if (format!=null && !format.equals("legacy")) {
				if (format.startsWith("xml")) {
					// With no stream given and an outformat longer than six characters, success
					// output goes to a stream on successFile, and the reader gets a null success
					// file instead.
					if (os==null && outformat!=null && 
					outformat.length()>6) 
					{
						os=new FileOutputStream(successFile);
						successFile=null;
					}
					boolean local=false;
					// For "xml/in.xsl" the stylesheet is "/in.xsl", and for "xmlC:\in.xsl" it is
					// "C:\in.xsl"; both count as local, while "xmlin.xsl" does not.
					String xslfilename=format.substring(3);
					if (xslfilename.startsWith("/") || 
					xslfilename.indexOf(":")==1)
						local=true;
					ddio=new XmlFileIO(filename,errorFile,successFile,layer4,sh,xslfilename,local);
				}
				else if (format.startsWith("csv2xml"))
					ddio=new Csv2XmlFileIO(filename,errorFile,successFile,layer4,sh,format.substring(7));
				else if (format.startsWith("rrddxml"))
					ddio=new RRDDXmlFileIO(filename,errorFile,successFile,layer4,sh,format.substring(7));
				else
					throw new Exception("Error: can't initialize '"+format+"' reader");
			}
			else {
				ddio=new StringListFileIO(filename,errorFile,successFile,layer4,sh);
			}

			// Every reader kind gets the stream, which may be null.
			ddio.setOS(os);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	public int importAll() {
		int err=0;
		DocumentData dd=null;
		SessionHandle shT=null;

		// If the shared transaction cannot start, no document is read and 1 is returned.
		if (opArgs.veryLongTransaction) {
			try {
				shT=ti.startTransaction(sh);
			} catch (Exception e) {
				e.printStackTrace();
				return 1;
			}
		}
		while (true) {
			boolean ok=false;
			try
			{
				dd=ddio.read();
				if (dd==null) break;
				
				// A revision of "!" or "*" is cleared to null, and a missing ID becomes "*",
				// before the operation runs.
				if (dd.docRev!=null && 
				(dd.docRev.equals("!") || dd.docRev.equals("*")))
				dd.docRev=null;
				if (dd.docID==null) dd.docID="*";
				dd.deleteWorkFile=new Boolean(true);
				dd.setFileLocation(1);
				int event=this.event;
				// If asking for the event fails, event stays negative and the general opArgs are
				// used.
				if (event<0) {
					try {
						event=layer4.getDocumentModule().
							getPossibleEvent(sh,dd);
					} catch (Exception e) {
						System.out.println("Error: "+e);
						if (debug) e.printStackTrace();
					}
				}
				OperationArguments eopArgs=opArgs;
				// Per-event arguments win only when a non-null entry exists at that index; for
				// example, event 4 needs opArgsA of length 5 or more.
				if (opArgsA!=null && event>=0 && opArgsA.length>event
				&& opArgsA[event]!=null)
					eopArgs=opArgsA[event];
				eopArgs.tsh=null;
				if (kuitti) eopArgs.kuitti=new Kuitti();
				// These flags are set on this document's arguments and restored after its operation.
				boolean oldCoIfNotCo=eopArgs.coIfNotCo;
				boolean oldIgnoreLock=eopArgs.ignoreLockOldRevsError;
				// The flags are forced for events 4 and 5 on a document without files. Because
				// eopArgs may be shared by later documents, the finally block restores them even
				// when the operation throws.
				if ((event==5 || event==4)
					&& !eopArgs.ignoreFileTriggers &&
					dd.files==null)
				{
					eopArgs.coIfNotCo=true;
					eopArgs.ignoreLockOldRevsError=true;
				}
				eopArgs.event=event;
				DocumentData[] dda;
				try {
					dda=ti.doOperation(shT==null ? sh : shT,new DocumentData[]{dd},eopArgs);
				} finally {
					eopArgs.coIfNotCo=oldCoIfNotCo;
					eopArgs.ignoreLockOldRevsError=oldIgnoreLock;
				}
				if (kuitti) eopArgs.kuitti.dump();
				// update runs before log, so readers that collect entries store the merged result.
				ddio.update(dd,dda[0]);
				eopArgs.tsh=null;
				ddio.log("OK!",true,outformat!=null ? 
					outformat.substring(6) : null);
				ok=true;
			}
			catch (AuricException e)
			{
				if (debug) e.printStackTrace();
				ddio.log(e.getUserMessage(),false,outformat!=null ?
					outformat.substring(6) : null);
				if (throwAll) SolrivexExceptionWrapper.show(e);
			}
			catch (Exception e)
			{
				if (debug) e.printStackTrace();
				ddio.log(e.getMessage(),false,outformat!=null ?
					outformat.substring(6) : null);
				if (throwAll) SolrivexExceptionWrapper.show(e);
			}
			// A failure counts once. Under a shared transaction it rolls everything back and
			// leaves the read loop, so later documents are never read.
			if (!ok) {
				err++;
				if (opArgs.veryLongTransaction) {
					// The loop body runs once, and the break after it ends this for.
					for (;;) {
						try {
							System.out.println("ROLLBACK ALL");
							try {
								ti.rollback(shT);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
					break;
				}
			}
		}
		// Runs once. close comes first; the commit follows only when no document failed, and a
		// failing close skips that commit.
		for (;;) {
			try {
				ddio.close();
				if (err==0 && opArgs.veryLongTransaction) {
					System.out.println("COMMIT ALL");
					try {
						ti.commit(shT);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

		if (deleteInput) {
			try {
				if (filename!=null) {
					RavaFile f=RavaFileBase.getDirectFile(filename);
					f.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The result is the number of failed documents, or 1 if the transaction could not start.
		return err;
	}

	/**
	 * Delegates to the reader, so it must be called after construction.
	 */
	public void setPreferRRDDOut(boolean preferRRDD) {
		ddio.setPreferRRDDOut(preferRRDD);
	}
}
