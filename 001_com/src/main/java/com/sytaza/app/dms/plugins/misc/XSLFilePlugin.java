/*
 * Registers an instance with the plugin manager when the class loads. For each document in the
 * trigger, it renders XML through the style sheet named by the trimmed trigger arguments and
 * writes the result to an output file. Trigger parameters choose the output path, which can be
 * fixed, a new temp file in a directory, or computed per document by a second sheet. They also
 * choose an optional lock file used as a mutex, an optional exclusive file-channel lock for
 * writing, and an optional copy of the document's primary server file to a path computed by
 * another sheet. Errors inside each document's write step are reported for that document, and the
 * loop goes on to the next one.
 */
package com.sytaza.app.dms.plugins.misc;

import com.sytaza.app.auric.xml.DocumentXMLGenerator;
import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.TriggerData;
import com.sytaza.app.dms.plugins.AuricPlugin;
import com.sytaza.app.dms.plugins.AuricPluginData;
import com.sytaza.app.plugins.PluginData;
import com.sytaza.app.plugins.PluginException;
import com.sytaza.app.plugins.PluginManager;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.text.RavaEncodedString;
import com.sytaza.util.text.StringList;
import com.sytaza.util.threads.OperationListener;
import com.sytaza.util.threads.Sleeper;
import com.sytaza.util.xml.StyleSheet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

/**
 * Transforms each document with an XSL sheet and writes the result to a file.
 */
public class XSLFilePlugin extends AuricPlugin
{

	/**
	 * Copied from the global debug flag when the instance is created; it gates the extra console
	 * tracing.
	 */
	private boolean debug = DMSConstants.debug;

	/**
	 * When true, the generator keeps links and loads relations; when false, links are ignored and
	 * relations are not loaded.
	 */
	private boolean includeLinks = false;
    
    
    /**
     * includeLinks and useLockChannel are fields, reset to false at the start of each run and
     * reassigned when their parameter is present.
     */
    private boolean useLockChannel = false;
    
	static {
		try {
			// The registered instance is created during class initialisation; a registration
			// failure is only printed and does not stop class loading.
			PluginManager.register(new XSLFilePlugin());
		} catch (PluginException e) {
			e.printStackTrace();
		}
	}

	public void doOperation(PluginData pd, OperationListener ol)
			throws PluginException {
		if (debug)
			System.out.println("[XSLFilePlugin] Starting...");

		// set parameters
		setVariables((AuricPluginData) pd);
		AuricPluginData apd = (AuricPluginData) pd;
		SessionHandle sessionhandle = apd.getTriggerData().sh;
		TriggerData triggerData = apd.getTriggerData();
		apd.getPluginModule();

		DocumentData[] dds = apd.getDocumentDatas();
		DocumentData docData = new DocumentData();
		String args = apd.getActionTrigger().trigArgs;
		if (args != null)
			args = args.trim();
		String origparams = apd.getActionTrigger().trigParams;
		int location = apd.getActionTrigger().runAtLocation;
		// The result holds two parallel arrays: parameter names in [0] and values in [1] at the
		// same index.
		String params[][] = readParams(origparams);
		File outFile = null;
		File copyFile = null;
		String outXmlXsl = null;
		File outFileXsl = null;
		File lockFile = null;
		String[] header = null;
		// Resetting these here stops values from an earlier run on the same instance from carrying
		// over when a parameter is absent.
		includeLinks = false;
		useLockChannel = false;
		// The loop runs over params[0].length, so each name needs a value at the same index in
		// params[1].
		if(params!=null && params.length==2 && params[0]!=null && params[1]!=null){
			for (int i = 0; i < params[0].length; i++) {
				if (debug)
					System.out
							.println("[XSLFilePlugin] param: " + params[0][i] + "=" + params[1][i]);
				// For filename, filenamexsl, lockfile and copyfilenamexsl only the first
				// occurrence counts because of the null checks; for includelinks and
				// uselockchannel the last occurrence wins.
				if (outFile == null && params[0][i].equalsIgnoreCase("filename")) {
					outFile = new File(params[1][i]);
				}else if (params[0][i].equalsIgnoreCase("includelinks")) {
					includeLinks  = DMSConstants.getBoolean(params[1][i], false);
				}else if (params[0][i].equalsIgnoreCase("uselockchannel")) {
					useLockChannel  = DMSConstants.getBoolean(params[1][i], false);
				} else if (outXmlXsl == null
						&& params[0][i].equalsIgnoreCase("filenamexsl"))
					outXmlXsl = params[1][i];
				else if (lockFile == null
						&& params[0][i].equalsIgnoreCase("lockfile")) {
					lockFile = new File(params[1][i]);
					try {
						if (lockFile.isDirectory()) {
							// A directory given as lockfile is turned into a unique file name
							// inside it, and that file is deleted at once so the wait loop can
							// create it later as the lock.
							lockFile = File.createTempFile("auric", ".out",
									lockFile);
							lockFile.delete();
						}
					} catch (Exception e) {
						if (debug)
							e.printStackTrace();
					}
				} else if (outFileXsl == null && params[0][i].equalsIgnoreCase("copyfilenamexsl"))
					outFileXsl = new File(params[1][i]);
				else if (outFileXsl == null && params[0][i].equalsIgnoreCase("header"))
					header = StringList.stringToArray(params[1][i]);

			}
		}
		try {
			Exception eRet = null;
			// Once a name has come from the filenamexsl sheet, outFile is cleared at the start of
			// every later document, so each document computes its own name instead of reusing the
			// first one.
			boolean outFileFromXsl = false;
			for (int i = 0; i < dds.length; i++) {
				eRet = null;
				if (outFileFromXsl)
					outFile = null;
				System.out.println("XSL FILE PLUGIN DD: " + dds[i]);
		
					DocumentXMLGenerator dxmlg = new DocumentXMLGenerator(new StyleSheet(args,null),false,null,sh,dds[i],"");
					
					dxmlg.ignoreLinks = !includeLinks;
					dxmlg.loadRelations = includeLinks;
					
					dxmlg.relationView = getParam("relation_view");
					dxmlg.setSessionsInfo(apd.sessionInfo,null);

					dxmlg.localVariables = readParamsAsHashtable(false);

					// The whole result is rendered in memory before any lock is taken, so the lock
					// is held only while writing.
					RavaEncodedString res = dxmlg.getXML();
					if (debug)
						System.out.println("[XSLFilePlugin] dump: " + res);
		
					
					try {
						
						// createNewFile succeeds for only one creator, so the file acts as a
						// mutex; the loop polls every 100 ms with no timeout until whoever holds
						// it deletes it, and deleteOnExit removes it when the JVM exits.
						if (lockFile != null) {
							lockFile.deleteOnExit();
							// wait for lock file
							while (!lockFile.createNewFile()) {
								Sleeper.sleep(100);
							}
						}
						if (outFile != null && !useLockChannel) {
							try {
								// A directory as filename gets a new uniquely named temp file
								// inside it, and that file is written further down.
								if (outFile.isDirectory()) {
									outFile = File.createTempFile("auric",
											".out", outFile);
								}
							} catch (Exception e) {
								if (debug)
									e.printStackTrace();
							}
						}
						else if (outFile != null && useLockChannel) {
							System.out.println("[XSLFilePlugin] Using lock channel");
							FileLock fl = null;
							RandomAccessFile raf = null;
							try {
								if (outFile.isDirectory()) {
									raf = new RandomAccessFile(File.createTempFile("auric",	".out", outFile), "rw");
								} else {
									raf = new RandomAccessFile(outFile, "rw");
								}
								// the file channel
								System.out.println("[XSLFilePlugin] File created.");
								FileChannel fc = raf.getChannel();
								// get lock
								fl = fc.lock();
								// The file is truncated only after the exclusive lock is held, so
								// old, longer content cannot survive and another locking writer
								// cannot interleave.
								raf.setLength(0);
								// write
								raf.write(res.getEncodedBytes());
								System.out.println("[XSLFilePlugin] File written.");
								// close the random access file stuff
								raf.close();
							} catch (Exception e) {
								e.printStackTrace();
								// Wrapping the error sends it to the generic handler below, which
								// deletes the lock file and records the error for this document.
								throw(new PluginException(0, e.getMessage()));
							} finally {
								if (fl != null && fl.isValid()) {
									System.out.println("[XSLFilePlugin] Releasing file");
									fl.release();
								}
								if (raf != null)
									raf.close();
							}
						}
						// out formatted files
						if (outFile == null && outXmlXsl != null) {
							StringWriter swFile = new StringWriter();
							DocumentXMLGenerator dxmlgFile = new DocumentXMLGenerator(
									new StyleSheet(outXmlXsl, null), false,
									null, sh, dds[i], "");

							dxmlgFile.setSessionsInfo(apd.sessionInfo, null);

							dxmlgFile.localVariables = readParamsAsHashtable(false);
							dxmlgFile.getXML(swFile);
							if (debug)
								System.out.println("[XSLFilePlugin] filename from xsl:" + swFile.toString().trim());
							outFile = new File(swFile.toString().trim());
							outFileFromXsl = true;

						}
						// The file is created first if needed, then filled with the encoded
						// result.
						if (outFile != null && !useLockChannel) {
							if (!outFile.exists())
								outFile.createNewFile();
							res.write(outFile);
							}
						// Computed for each document from its own data.
						if (outFileXsl != null) {
							if (debug)
								System.out.println("[XSLFilePlugin] filename from '"+ outFileXsl	+ "'");
							StringWriter swFile = new StringWriter();
							DocumentXMLGenerator dxmlgFile = new DocumentXMLGenerator(
									new StyleSheet(outFileXsl
											.getAbsolutePath(), null), false,
									null, null, dds[i], "");
							dxmlgFile.setSessionsInfo(apd.sessionInfo, null);

							dxmlgFile.localVariables = readParamsAsHashtable(false);
							dxmlgFile.getXML(swFile);
							if (debug)
								System.out.println("[XSLFilePlugin] xsl generated copyfilename: '" + swFile.toString().trim() + "'");
							copyFile = new File(swFile.toString().trim());
						}
						// copyFile is set only by the copyfilenamexsl sheet, which runs again for
						// every document.
						if (copyFile != null) {
							if (!copyFile.exists())
								copyFile.createNewFile();
							
							// The copy source is this document's primary server file.
							File fOrig = new File(""+dds[i].files.getPrimaryServerFile());
							FileInputStream fin = new FileInputStream(fOrig);
							FileOutputStream fout = new FileOutputStream(copyFile);
							try{
							
							// The file is copied block by block until read returns -1; each block
							// writes exactly the len bytes read.
							byte[] buffer = new byte[65528];
							if (debug)
								System.out.println("[XSLFilePlugin] copy '"+fOrig+"' to '"+(copyFile)+"'");
							int len = 0;
							
							while (true) {
								// The traced length is that of the previous block, so the first
								// trace shows 0.
								if (debug)
									System.out.println("[XSLFilePlugin] copy block: "+ len + "bytes");
								len = fin.read(buffer);
								if(len<0)break;
								fout.write(buffer,0,len);
							}
							if (debug)
								System.out.println("[XSLFilePlugin] copy done");
							}finally{
								fin.close();
								fout.close();
							}
						}
						// Releasing the lock after each document lets waiting processes in; the
						// next document acquires it again.
						if (lockFile != null)
							lockFile.delete();
					} catch (InterruptedException e) {
						
						e.printStackTrace();
						eRet = e;
					} catch (Exception e) {
						
						e.printStackTrace();
						if (lockFile != null)
							lockFile.delete();
						eRet = e;
					}
				// eRet is cleared at the start of each document, so only that document's error
				// is reported.
				if (eRet != null)
					ol.operationInterrupted(triggerData.at.name + " ERROR: "
							+ eRet.getMessage(), eRet);
				else
					ol.operationSucceeded(triggerData.at.name, null);
			}
		} catch (Exception e) {
			
			// Reached when something outside the per-document try fails, such as building the
			// generator or rendering, which ends the loop and reports once for the whole run.
			if (debug)
				e.printStackTrace();

			
			ol.operationInterrupted(triggerData.at.name + " ERROR: " + e.getMessage(), e);
		}
	}

	public String getAuthor() {

		return "Plugin Vendor, support@vendor.example";
	}

	public String getDescription() {

		return "Opens URL link in browser";
	}

	public String getName() {

		return "Auric XSLFilePlugin Plugin";
	}

}
