/*
 * Sends a local file to a document service listening on localhost port 9234. main asks for a new
 * document with the file name, then issues a save-as for the returned document id and revision,
 * passing the file suffix. Each request is a CommunicationPackage serialised by getString, and the
 * single reply line is parsed back into a CommunicationPackage. A reply that parses to E_FAIL is
 * thrown, and any exception in main is only printed.
 */
package com.sytaza.app.dms.layers.layer5.clui;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;

public class OdmaSendTo {
	
	
	
	public static void main(String[] args) {
		try {
			String filename = args[0];
			OdmaSendTo ost = new OdmaSendTo();
			// The listener keeps the path as the work file of the id and revision it answers.
			CommunicationPackage doc = ost.newDoc(filename);
			// A missing args[0] throws here, and main only prints the stack trace.
			ost.saveAs(doc.docid,doc.revision,filename);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reused by doCommunication only while it is still open.
	 */
	private Socket sock;
	
	private CommunicationPackage newDoc(String filename) throws Exception {
		CommunicationPackage cp = new CommunicationPackage
			(StatusCodes.NEW_DOC,false,"","",0,true,"",false,filename,true);
		String conPack = cp.getString();
		CommunicationPackage response = doCommunication(conPack);
		log("New doc: "+response.getString());
		return response;
	}
	
	private CommunicationPackage saveAs(String docid, String revision, String filename) throws Exception {
		String conPack = new CommunicationPackage
		(StatusCodes.SAVE_AS,false,docid,revision,0,true,"",true,getFileSuffix(filename),true).getString();
		CommunicationPackage response = doCommunication(conPack);
		log("Save as says "+response.getString());
		return response;
	}
	
	public CommunicationPackage doCommunication(String commPack) throws Exception {
		if ((sock==null)||(sock.isClosed())) 
			sock = openSocket();
		OutputStreamWriter osw = new OutputStreamWriter(sock.getOutputStream());
		osw.write(commPack);
		osw.flush();
		InputStreamReader isr = new InputStreamReader(sock.getInputStream());
		BufferedReader bis = new BufferedReader(isr);
 		// Only one line is read, so a reply must fit on a single line. A connection closed without
 		// a line gives null, which the parsing constructor turns into E_FAIL.
 		String ret = bis.readLine();
 		// Closing either socket stream closes the socket itself, so the isClosed check above opens
 		// a new connection on the next call.
 		isr.close();
 		osw.close();
 		CommunicationPackage retPack = new CommunicationPackage(ret);
 		// A reply that could not be parsed gets odmaStatus E_FAIL, so it is thrown instead of
 		// returned.
 		if (retPack.odmaStatus==StatusCodes.E_FAIL) {
 			throw new Exception("Odma action failed");
 		}
 		return retPack;
	}
	
	private static Socket openSocket() throws Exception {
		InetAddress address = InetAddress.getByName("localhost");
	    int port = 9234;
	    return new Socket(address,port);
	}
	
	/**
	 * Returns the text from the last dot onward, dot included, searched across the whole string:
	 * report.pdf gives .pdf.
	 */
	private String getFileSuffix(String filename) {
		// A name without a dot has no suffix.
		int i = filename.lastIndexOf(".");
		return i < 0 ? "" : filename.substring(i);
	}
	
	public void log(String s) {
		System.out.println("[OdmaSendTo] "+s);
	}
	
	/**
	 * Action codes fill the action field and status codes fill odmaStatus, so equal values in the
	 * two groups, such as 1, do not clash. Only NEW_DOC, SAVE_AS and E_FAIL are used in this
	 * class.
	 */
	private static class StatusCodes {
		public static final int SELECT_DOC				=1;
		public static final int ACTIVATE				=2;
		public static final int CLOSE_DOC				=3;
		public static final int SET_DOC_INFO			=4;
		public static final int SAVE_DOC				=5;
		public static final int SAVE_AS					=6;
		public static final int OPEN_DOC				=7;
		public static final int NEW_DOC					=8;
		public static final int GET_DMS_INFO			=9;
		public static final int GET_DOC_INFO			=10;
		public static final int GET_LEAD_MONIKER		=11;
		public static final int GET_DOC_ID				=12;

		public static final int STATUS_NONE				=0;			
		public static final int SUCCESS					=1;		
		public static final int E_USERINT				=2;
		public static final int E_CANCEL				=3;
		public static final int E_APPSELECT				=4;
		public static final int E_OFFLINE				=5;
		public static final int E_FAIL					=6;
		public static final int E_NOSUPPORT				=7;
		public static final int E_TRUNCATED				=8;
		public static final int E_INVARG				=9;
		public static final int E_INUSE					=10;
		public static final int E_DOCID					=11;
		public static final int E_ITEM					=12;
		public static final int E_ACCESS				=13;
		public static final int E_NOOPEN				=14;
		public static final int E_OPENMODE				=15;
		public static final int E_ALREADYOPENED			=16;
		public static final int E_FILELOCKED			=17;
		public static final int W_NOACTION				=18;
		public static final int E_LOGIN_CANCELED		=19;
	}
	
	/**
	 * One request or reply of the socket protocol. Requests set the ten fields directly; replies
	 * are parsed from a line.
	 */
	private static class CommunicationPackage {
		public int action;
		public boolean silent;
		public String docid;
		public String revision;
		public int odmaStatus;
		public boolean modifyMode;
		public String filePath;
		public boolean callback;
		public String data;
		public boolean useTmpFile;
		public CommunicationPackage 
			(int action, boolean silent, String docid, String revision, int odmaStatus, 
					boolean modifyMode, String filePath, boolean callback, String data, boolean useTmpFile) {
				this.action=action;
				this.silent=silent;
				this.docid=docid;
				this.revision=revision;
				this.odmaStatus=odmaStatus;
				this.modifyMode=modifyMode;
				this.filePath=filePath;
				this.callback=callback;
				this.data=data;
				this.useTmpFile=useTmpFile;
		}
		/**
		 * Splits on the ,_ separator, so index 0 holds the length prefix and indexes 1 to 9 map to
		 * the fields; the tenth value, useTmpFile, is not read back. A field value containing ,_
		 * splits into extra pieces and shifts the rest. Any other parse failure, including a null
		 * reply, leaves odmaStatus at E_FAIL.
		 */
		public CommunicationPackage(String response) {
			try {
				String[] data = response.split(",_");
				action=Integer.parseInt(data[1]);
				silent= new Boolean(data[2]);
				docid=data[3];
				revision=data[4];
				try {
					odmaStatus=Integer.parseInt(data[5]);
				} catch (Exception e) {
					odmaStatus=-1; //unassigned
				}
				modifyMode= new Boolean(data[6]);
				filePath=data[7];
				callback= new Boolean(data[8]);
				// A reply with only nine fields gets the text null here rather than a null
				// reference.
				try {
					this.data=data[9];
				} catch (Exception e) {
					this.data="null";
				}
			} catch (Exception e) {
				e.printStackTrace();
				odmaStatus=StatusCodes.E_FAIL;
			}
		}
		/**
		 * Each field gets an underscore in front and a comma after, except the last, and the body
		 * length goes in front of the whole. For newDoc with a.txt the body is
		 * _8,_false,_,_,_0,_true,_,_false,_a.txt,_true, which is 44 characters, so the result
		 * starts with 44,_8.
		 */
		public String getString() {
			StringBuffer sb = new StringBuffer();
			sb.append("_"+action+",");
			sb.append("_"+silent+",");
			sb.append("_"+((docid==null)?"null":docid)+",");
			sb.append("_"+revision+",");
			sb.append("_"+odmaStatus+",");
			sb.append("_"+modifyMode+",");
			sb.append("_"+filePath+",");
			sb.append("_"+callback+",");
			sb.append("_"+data+",");
			sb.append("_"+useTmpFile);
			return sb.length()+","+sb.toString();
		}
	}
	
}
