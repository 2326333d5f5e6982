/*
 * Serves one local import connection: it reads an XML request from the socket until end of stream
 * and converts it with the configured stylesheet into document data. It then starts a
 * new-document, check-in or replace operation in the desktop application. If the data names a work
 * file that matches a document found by the search, the user picks the operation in a small Swing
 * dialog. The operation finishes later, so a DocEventListener writes the single XML reply, and run
 * keeps the socket open by polling operationFinished until a reply has been written or the
 * application stops.
 */
package com.sytaza.app.dms.clientimporttool;

import com.sytaza.app.dms.layers.interlayer.AuricException;
import com.sytaza.app.dms.layers.interlayer.ConversionDestination;
import com.sytaza.app.dms.layers.interlayer.ConversionParameters;
import com.sytaza.app.dms.layers.interlayer.ConversionSource;
import com.sytaza.app.dms.layers.interlayer.DataObject;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.control.documentaccess.DocEvent;
import com.sytaza.app.dms.layers.layer5.control.documentaccess.DocEventListener;
import com.sytaza.app.dms.layers.layer5.control.documentaccess.DocLaunch;
import com.sytaza.app.dms.layers.layer5.control.documentaccess.DocOperation;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.fileserver.client.FileManager;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.algorithms.DotList;
import com.sytaza.util.language.Messages;
import com.sytaza.util.text.RavaEncodedString;
import com.sytaza.util.threads.RMIEnumerationInterface;
import com.sytaza.util.threads.Sleeper;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.Socket;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ClientImportHandler extends Thread {
	
	private Socket socket;
	private Application app;
	/**
	 * Set by both reply writers in a finally block and read by run's wait loop and the listener;
	 * volatile because the listener callbacks may run on another thread.
	 */
	private volatile boolean operationFinished = false;
	private InputStream inputStream;
	private OutputStream outputStream;
	/**
	 * Written by the Swing button listener and read by askQuestion on this handler thread.
	 */
	private volatile int dialogAnswer;
	/**
	 * Holds the request's work file when it matched an existing document, because that document's
	 * workFile is cleared before the operation starts; null otherwise.
	 */
	private String originalWorkfile;
	
	public static final int SUCCESS = 0;
	public static final int ERROR = 1;
	

	/**
	 * If getting the streams fails, the error is only printed and the stream fields stay null.
	 */
	public ClientImportHandler(Socket s, Application app){
		this.socket = s;
		this.app = app;
		try{
			this.inputStream = this.socket.getInputStream();
			this.outputStream = this.socket.getOutputStream();
		}catch (Exception e){
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void run(){
		try{
			handleRequest();
			// Polls every 2 seconds; the reply is written later by MyDocEventListener or at once
			// by an error path, and both set operationFinished.
			while (app.isAlive() && operationFinished == false){ // wait until a listener has written the response
				Sleeper.sleepNoException(2000);
			}
		} catch (Exception e){
			e.printStackTrace();
			// Any exception from request handling becomes an error reply with an empty file path.
			writeErrorMessage("", e.getMessage());
		} finally {
			try {
				// Closing errors are ignored; after a reply, writeMessage has usually closed the
				// output stream already.
				inputStream.close();
				outputStream.close();
				socket.close();
			} catch (Exception e2) {}
		}
	}
	
	private void handleRequest() throws Exception{
		// Blocks until the client closes its sending side, because readStream reads up to end of
		// stream.
		String importedData = readStream();
		DocumentData dd = convert(importedData);
		int dockey = 0;
		String id = null;
		String rev = null;
		if(dd.workFile!=null) {
			LocalLayer5 layer = app.layer;
			// Looks for documents whose Jobfile equals the incoming work file, with the CheckOutBy
			// criterion passed as shown, and asks only for the key, ID, revision and job file
			// columns.
			RMIEnumerationInterface rmie = LocalLayer5.layer4.getSearchModule().searchDocuments(app.session,new String[]{"Jobfile", "CheckOutBy"},new String[]{dd.workFile, "SeaCri_UserMe"},DotList.arrayToList(new String[]{"DocKey", "DocID", "DocRev", "Jobfile"}));
			while(rmie.hasMoreElements()){
				DataObject doh = (DataObject) rmie.nextElement();
				int dk = (Integer) doh.getCol("DocKey");
				// The first row with a positive DocKey wins; later rows are not read.
				if (dk > 0) {
					dockey = dk;
					id = (String) doh.getCol("DocID");
					rev = (String) doh.getCol("DocRev");
					break;
				}
			}
			if (dockey>0) { // Document already exists load it to memory
				ConversionSource cs=ConversionSource.getDataBaseInstance(dockey);
				ConversionParameters cp=new ConversionParameters(ConversionParameters.DOCUMENT_DATA_ARRAY);
				// Loads the stored document with fields and keys filled but without links, then
				// copies the imported values onto it.
				cp.setFillLinks(false);
				cp.setFill(true);
				cp.setFillKeys(true);
				LocalLayer5 layer1 = app.layer;
				ConversionDestination cd= LocalLayer5.layer4.getDocumentModule().convert(app.session,cs,cp);
				DocumentData fromDB = ((DocumentData[])cd.getData())[0];
				dd = fromDB.copyDocumentData(dd, false);
				// ID and revision come from the search row; workFile is cleared here and kept in
				// originalWorkfile so the listener can later copy the result back to the client's
				// path.
				dd.docID = id;
				dd.docRev = rev;
				originalWorkfile = dd.workFile;
				dd.workFile = null;
				// The options map to answers 0 to 3 in order; the default 3 is Cancel, which is
				// also returned when the dialog is closed without pressing a button.
				int answer = askQuestion(Messages.get("TriDia_Question"),Messages.get("Odma_NewOrRev"),new String[]{Messages.get("Odma_NewDoc"),Messages.get("Odma_NewRev"),Messages.get("Odma_Replace"),Messages.get("Odma_Cancel")},3);

				System.out.println("[ClientImportHandler] Document data " + dd);
				// Any answer other than 0, 1 or 2 writes a cancel reply that carries the document
				// ID in the file field.
				if(answer==0)
					this.createNewObject(dd);
				else if(answer==1)
					this.checkinObject(dd);
				else if(answer==2)
					this.replaceObject(dd);
				else
					writeErrorMessage(id,"Operation Canceled by user");
			} else { //	Document does not exist go normal process
				this.createNewObject(dd);
			}
		}else {
			this.createNewObject(dd);
		}
	}
	
	private void createNewObject(DocumentData dd) throws Exception {
		try {
			// Key, ID and revision are cleared so that data loaded from an existing document
			// reaches newDocumentCIT without that document's identity.
			dd.docKey=0;
			dd.docID=null;
			dd.docRev=null;
			
			DocLaunch dl=new DocLaunch(app);

			DocOperation docO=dl.newDocumentCIT(dd);
			// A null operation is reported as a user cancel; the reply names the work file, or the
			// saved original path when workFile was cleared.
			if(docO==null){
				writeErrorMessage(dd.workFile != null ? dd.workFile : originalWorkfile, "Operation Canceled by user");
				return;
			}
			// No reply is written here; the listener writes it when the operation ends.
			docO.addActionListener(new MyDocEventListener());
			
		}catch(AuricException e){
			// An AuricException is shown to the user and also returned to the client as an error
			// reply.
			app.messages.show(e);
			writeErrorMessage(dd.workFile != null ? dd.workFile : null,e.getMessage());
		}catch(Exception e){
			e.printStackTrace();
			writeErrorMessage(dd.workFile != null ? dd.workFile : null,e.getMessage());
		}
	}
	
	private void replaceObject(DocumentData dd) throws Exception{
		try{
			DocLaunch dl = new DocLaunch(app);
			// Sets leaveFiles, then replaces the document whose key came from the search.
			dd.leaveFiles=true;
			DocOperation docO = dl.replace(dd.docKey,false, false, dd);
			if(docO == null) return;
			docO.addActionListener(new MyDocEventListener());
		} catch(AuricException e){
			app.messages.show(e);
			writeErrorMessage(dd.workFile != null ? dd.workFile : null,e.getMessage());
		} catch(Exception e){
			e.printStackTrace();
			writeErrorMessage(dd.workFile != null ? dd.workFile : null,e.getMessage());
		}
	}
	
	private void checkinObject(DocumentData dd) throws Exception{
		try{
			DocLaunch dl = new DocLaunch(app);
			dd.leaveFiles=true;
			// Checks in a new revision of the found document with leaveFiles set, again leaving
			// the reply to the listener.
			DocOperation docO = dl.checkin(dd.docKey,false,dd);
			if(docO == null) return;
			docO.addActionListener(new MyDocEventListener());
		} catch(AuricException e){
			app.messages.show(e);
			writeErrorMessage(dd.workFile != null ? dd.workFile : null, e.getMessage());
		} catch(Exception e){
			e.printStackTrace();
			writeErrorMessage(dd.workFile != null ? dd.workFile : null,e.getMessage());
		}
	}
	
	private void writeSuccessMessage(String file){
		try{
			String xml = getMessage(SUCCESS,"OK",file);
			writeMessage(xml);
		} catch (Exception e){
			e.printStackTrace();
		} finally{
			// Set in finally, so run stops waiting even if building or writing the reply fails.
			operationFinished = true;
		}
	}
	
	private void writeErrorMessage(String file, String errorMessage){
		try{
			String xml = getMessage(ERROR,errorMessage,file);
			writeMessage(xml);
		} catch (Exception e){
			e.printStackTrace();
		} finally{
			operationFinished = true;
		}
	}
	
	private void writeMessage(String xml) throws Exception{
		// Closing the writer also closes the socket's output stream, so each connection carries at
		// most one reply.
		Writer writer=new OutputStreamWriter(this.outputStream, "UTF-8");
		System.out.println("[ClientImportHandler]"+" Response XML " + xml);
		writer.append(xml);
		writer.flush();
		writer.close();
	}
	
	private String getMessage(int result, String message, String file) throws Exception{
		// Builds results, then Row1, holding the file path and a message whose key depends on the
		// result; getMessage(ERROR, "x", "a.doc") gives solrivex_file_path a.doc and
		// operation_failure_message x.
		RavaRavaDataData rrddMessage = new RavaRavaDataData("results");
		RavaRavaDataData rrddResult = new RavaRavaDataData("Row1");
		rrddResult.add(new RavaStringData("solrivex_file_path", file));
		rrddResult.add(new RavaStringData(result == SUCCESS ? "operation_success_message" : "operation_failure_message", message));
		rrddMessage.add(rrddResult);
		return convertToXML(rrddMessage);
	}
	
	private String readStream() throws Exception{		
		// Reads UTF-8 text in chunks of 64K characters until read returns -1 at end of stream,
		// then logs the whole request.
		char [] buffer = new char[1024*64];
		StringBuilder out = new StringBuilder();
		Reader in = new InputStreamReader(this.inputStream, "UTF-8");
		int read;
		do {
			read = in.read(buffer, 0, buffer.length);
			if (read > 0) {
				out.append(buffer, 0, read);
			}
		}
		while(read >= 0);
		System.out.println("[ClientImportHandler]"+" "+out.toString());
		return out.toString();
	}
	
	private DocumentData convert(String xml) throws Exception{
		ConversionSource cs=ConversionSource.getXmlInstance(xml);
		// The stylesheet comes from ClientImportTool.Settings and stays null when no setting was
		// read; only the first converted document is used.
		ConversionParameters cp=new ConversionParameters(ConversionParameters.DOCUMENT_DATA_ARRAY);
		cp.setStyleSheetName(ClientImportTool.Settings.stylesheet);
		LocalLayer5 layer = app.layer;
		ConversionDestination cd= LocalLayer5.layer4.getDocumentModule().convert(app.session,cs,cp);
		return ((DocumentData[])cd.getData())[0];
	}
	
	private RavaRavaDataData convertToRRDD(String xml) throws Exception{
		ConversionSource cs=ConversionSource.getXmlInstance(xml);
		// Same conversion as convert, but to AURIC_DATA, returning a data tree instead of document
		// data.
		ConversionParameters cp=new ConversionParameters(ConversionParameters.AURIC_DATA);
		cp.setStyleSheetName(ClientImportTool.Settings.stylesheet);
		LocalLayer5 layer = app.layer;
		ConversionDestination cd= LocalLayer5.layer4.getDocumentModule().convert(app.session,cs,cp);
		return ((RavaRavaDataData)cd.getData());
	}
	
	private String convertToXML(RavaRavaDataData rrdd) throws Exception{
		ConversionSource cs=ConversionSource.getRavaDataInstance(rrdd);
		// No stylesheet is set for the reply conversion; the result is an encoded string turned
		// into plain text.
		ConversionParameters cp=new ConversionParameters(ConversionParameters.XML_2);
		LocalLayer5 layer = app.layer;
		ConversionDestination cd= LocalLayer5.layer4.getDocumentModule().convert(app.session,cs,cp);
		return ((RavaEncodedString)cd.getData()).toString();
	}
	
	/**
	 * Receives the end of the launched operation and writes the client's reply; both callbacks
	 * also refresh the document in the default search frame and return true.
	 */
	public class MyDocEventListener implements DocEventListener{
		
		@Override
		public boolean ok(DocEvent e) {
			try{
				// When the lock is kept, the reply carries the work file path; otherwise success
				// is reported with an empty path.
				if(e.getLeaveLock()==true){
					System.out.println("[ClientImportHandler]"+" Leave locked");
					String file = e.getDocumentData().workFile;
					// With no work file, the document's primary file is used; if the request had
					// matched an existing document, that file is copied to the client's original
					// path, which then becomes the reported path.
					if(file==null || file.length()<1){
						file = e.getDocumentData().files.getPrimaryFilename();
						if (originalWorkfile != null){
							FileManager.copyFile(file, originalWorkfile);
							e.getDocumentData().workFile = originalWorkfile;
						}
					}
					System.out.println("[ClientImportHandler]"+" File " + e.getDocumentData().workFile);
					writeSuccessMessage(e.getDocumentData().workFile);
				} else
					writeSuccessMessage("");
				if(e.getDocumentData()!=null)
					app.search.getDefaultSearchFrame().getDocumentController().updateDocs(new DocumentData[] { e.getDocumentData() });
			} catch (Exception ex){
				ex.printStackTrace();
				// Writes an error only if no reply has gone out yet, since the stream is closed
				// after the first one.
				if (!operationFinished)
					writeErrorMessage(originalWorkfile, ex.getMessage());
			}
			return true;
		}
		
		@Override
		public boolean cancel(DocEvent e) {
			try{
				System.out.println("[ClientImportHandler]"+" Cancel operation ");
				String file = e.getDocumentData().workFile;
				// Falls back to the primary filename when no work file is set.
				if(file==null || file.length()<1)
					file = e.getDocumentData().files.getPrimaryFilename();
				System.out.println("[ClientImportHandler]"+" File " + file );
				writeErrorMessage(file, "User canceled operation");
			} catch (Exception ex){
				ex.printStackTrace();
				if (!operationFinished)
					writeErrorMessage(originalWorkfile, "User canceled operation");
			}
			if(e.getDocumentData()!=null)
				app.search.getDefaultSearchFrame().getDocumentController().updateDocs(new DocumentData[] { e.getDocumentData() });
			return true;
		}
	}
	
	private int askQuestion(String title, String message, String[] options, int defaultAnswer){
		// Preset so that closing the frame without pressing a button returns defaultAnswer.
		this.dialogAnswer = defaultAnswer;
		JButton defaultButton = null;
		final JFrame frame=new JFrame(title);
		ActionListener listener = new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				// Each button's action command is its option index, so pressing the third button
				// sets 2.
				dialogAnswer =Integer.parseInt(e.getActionCommand());
				frame.setVisible(false);
			}
		};
		JPanel messagePanel = new JPanel();
		messagePanel.add(new JLabel(message));
        JPanel buttonsPanel = new JPanel(); 
        buttonsPanel.setLayout(new GridLayout(1, 0, 5, 5));
        for (int i = 0; i < options.length; i++){
	        JButton button = new JButton(options[i]);
	        button.addActionListener(listener);
	        button.setActionCommand(""+i);
	        buttonsPanel.add(button);
	        if (i == defaultAnswer)
	        	defaultButton = button;
        }
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        panel.setLayout(new BorderLayout(10,10));
        panel.add(messagePanel, BorderLayout.CENTER);
        panel.add(buttonsPanel, BorderLayout.SOUTH);
        frame.getContentPane().add(panel);
        frame.pack();
        // Centres the frame: on a screen 1920 pixels wide, a frame 400 pixels wide gets x =
        // (1920-400)/2 = 760.
        frame.setLocation(new Point((Toolkit.getDefaultToolkit().getScreenSize().width-frame.getSize().width)/2,(Toolkit.getDefaultToolkit().getScreenSize().height-frame.getSize().height)/2));
        frame.setVisible(true);
        frame.toFront();
		frame.requestFocus();
		if (defaultButton!=null)
			defaultButton.requestFocus();
        // block until a button hides the frame
        while (frame.isVisible()) {try{Sleeper.sleep(10);}catch(Exception e){}}
        // Reached once the frame is hidden, either by a button or by closing the window, which a
        // JFrame hides by default.
        frame.dispose();
        return dialogAnswer;
	}

	
}
