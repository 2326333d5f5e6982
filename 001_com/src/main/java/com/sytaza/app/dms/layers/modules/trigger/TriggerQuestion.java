/*
 * Runs a user dialog as a trigger step and reports the outcome as a TriggerResult instead of
 * throwing. The trigger arguments choose one of three dialogs. "SaveFile" asks for a file name
 * based on the documents' primary files and then generates file names from it. "_Formats…" lets
 * the user pick a format or a file and records that choice on the documents and on the operation
 * arguments. Any other value asks a yes/no question, and the answer is stored in each document's
 * deleteWorkFile. Failures come back as AuricException codes held in the shared fields e and e2,
 * which are overwritten on every error.
 */
package com.sytaza.app.dms.layers.modules.trigger;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.AuricException;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.EventData;
import com.sytaza.app.dms.layers.interlayer.TriggerData;
import com.sytaza.app.dms.layers.interlayer.TriggerInterface;
import com.sytaza.app.dms.layers.interlayer.TriggerResult;
import com.sytaza.app.dms.layers.layer5.control.messages.MessagesController;
import com.sytaza.app.dms.layers.layer5.gui.components.FormatChoice;
import com.sytaza.app.dms.layers.layer5.gui.components.FormatChooser;
import com.sytaza.util.algorithms.DotList;
import com.sytaza.util.filesystem.RavaFileGroup;
import com.sytaza.util.language.Messages;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import solrivex.util.Log;

/**
 * Trigger Question ask boolean question to user.
 *
 */
public class TriggerQuestion implements TriggerInterface
{
	/**
	 * Copied from DMSConstants when the object is built; it gates console output and stack traces.
	 */
	private boolean debug = DMSConstants.debug;
	private MessagesController	messages;
	private Exception e;
	private AuricException e2;

	public TriggerQuestion(MessagesController messages) {
		this.messages = messages;
	}

  @Override
  public TriggerResult execute (TriggerData td, DocumentData dd, EventData ed) {
		// Wraps the single document in a one-element array so both entry points run the same
		// logic.
		return execute(td, new DocumentData[] {dd}, ed);
	}

  public TriggerResult execute (TriggerData td, DocumentData[] docDatas, EventData ed) {
		try {
			// Without a message controller no dialog can be shown, so it returns at once with a
			// status text and no exception.
			if (messages == null) { // if messages are not available
				return new TriggerResult("Question can't be asked.");
			}

			if (docDatas == null) {
				e = new Exception("No document data");
				e2 = new AuricException(53056, e);
				return new TriggerResult("", e2);
			}

			boolean answer;

			if (debug) System.out.println("[TriggerQuestion] '"+td.triggerParameters+"' - '"+td.triggerArguments+"'");
			// The match is case-insensitive; triggerParameters is passed to askFile as the dialog
			// text.
			if (td.triggerArguments != null && td.triggerArguments.equalsIgnoreCase("SaveFile")) { // ask file name
				if (messages == null) {
					return new TriggerResult("Operation canceled.", "Operation canceled.");
				}

				String filename = null;

				String[] filenames = null;

				Vector fileHandles = new Vector();

				for (int i=0; i < docDatas.length; i++) {
					DocumentData tmpDD = docDatas[i];

					// Only documents whose class data reports a file contribute, and
					// getPrimaryFiles appends to the same vector, so handles from all documents
					// pile up in one list.
					if (tmpDD.classData.getFile()) tmpDD.files.getPrimaryFiles(fileHandles);
				}

				filenames = new String[fileHandles.size()];

				for (int b = 0; b < fileHandles.size(); b++) {
					// The empty-string concatenation turns each handle into its toString form.
					filenames[b] = ""+fileHandles.elementAt(b);
				}


				if (filenames != null && filenames.length > 0) {
					// With more than one file the suggestions become two empty strings; with
					// exactly one, the path is cut to its bare name, e.g. "/tmp/a/report.txt"
					// becomes "report.txt".
					if (ed.eventKey == 9) { // only if 'TAB' is used

						if (filenames.length > 1) {
							filenames = new String[] {"",""};
						}
						else {
							filenames[0] = new File(filenames[0]).getName();
						}
					}

					filename = messages.askFile(td.triggerParameters, true, filenames);

					// A null from askFile is treated as a cancel, so the error is marked
					// suppressed and not visible.
					if (filename == null) {
						e = new Exception("Can't get filename.");
						e2 = new AuricException(53042, e);
						e2.setSupressed(true);
						e2.setVisible(false);

						return new TriggerResult("Question asked (cancel).", e2);
					}

					// The chosen name is turned into file names for every document before the
					// result is built.
					generateFilenamesFrom(filename, docDatas);

					TriggerResult tr = new TriggerResult(filename);

					if (docDatas != null) {
						tr.docDatas = new DocumentData[docDatas.length];
						// The new array is replaced by the caller's own array, so the result
						// shares the same DocumentData objects.
						tr.docDatas = docDatas;
					}
					return tr;
				}
				else {
					e = new Exception("No files attached to selected objects.");
					e2 = new AuricException(53057, e);
					e2.setSupressed(true);

					return new TriggerResult("Question asked (no).", e2);
				}
			}

			if (td.triggerArguments !=null && td.triggerArguments.startsWith("_Formats")) { // ask format
				if (docDatas == null) {
					e = new Exception("No objects supplied");
					e2 = new AuricException(53055, e);
					return new TriggerResult("", e2);
				}

				if (messages == null) { // if messages are not available
					return new TriggerResult("Operation canceled.", "Operation canceled.");
				}

				// make list of formats

				String origList = td.triggerArguments;

				// Drops element 0 and reads the rest as pairs: the even positions are parsed as
				// integer codes into ia and the odd positions become labels in sa, e.g.
				// "_Formats,3,PDF,5,DOC" gives ia {3,5} and sa {PDF,DOC}.
				origList = DotList.removeString(origList, 0);

				int size = DotList.listSize(origList);

				String[] sa = new String[size/2];

				int[] ia = new int[size/2];

				for (int i=0; i*2<size; i++) {
					sa[i] = DotList.getString(origList, (i*2)+1);
					// A non-numeric code throws NumberFormatException, which the outer catch turns
					// into error 53043.
					ia[i] = Integer.parseInt(DotList.getString(origList, (i*2)));
				}

				// document

				DocumentData dd = docDatas[0];

				String[] saTmp = null;

				// File names are only offered for a single document; with several documents saTmp
				// stays null and an empty array goes to the dialog.
				if (docDatas != null && docDatas.length == 1) {
					Vector v = new Vector();

					dd.files.getFiles(v);

					saTmp = new String[v.size()];

					for (int i = 0; i<v.size(); i++) {
						RavaFileGroup.SingleFile sf = (RavaFileGroup.SingleFile)v.elementAt(i);

						saTmp[i] = sf.getRefName();
					}
				}

				FormatChooser fc = new FormatChooser();

				FormatChoice ret = fc.createDlg(sa!=null? sa: new String[0], saTmp!=null? saTmp: new String[0], true, "GuiLbl_RememberSelection");

				if (ret == null || ret.user_cancelled) {
					e = new Exception("Operation cancelled");
					e2 = new AuricException(113000,e);
					e2.setVisible(false);
					e2.setSupressed(true);
					return new TriggerResult("Operation canceled.", e2);
				}

				String selFmt = null;

				// A value is taken only when exactly one item is selected; otherwise selFmt stays
				// null, nothing matches, and the method ends with error 53011.
				if (ret != null && ret.selections.length == 1) {
					selFmt = ret.selections[0];
				}

				// return decision to trigger action

				Log.log("ObjectFiles", 10, "Format selected: "+selFmt);

				// Walks one combined index range: indices below ia.length map to format codes, and
				// the higher ones map to saTmp[i - sa.length], e.g. with 2 formats and 3 files, i
				// = 3 checks saTmp[1].
				for (int i=0; i<(sa!=null? sa.length: 0)+(saTmp!=null? saTmp.length: 0); i++ ) {
					if (i<ia.length) {

						Log.log("ObjectFiles", 10, "sa["+i+"]: "+sa[i]+" ia["+i+"]:"+ia[i]);

						if (selFmt != null && selFmt.equals(sa[i])) {
							Log.log("ObjectFiles", 10, "match sa["+i+"]: "+sa[i]+" ia["+i+"]:"+ia[i]);

							TriggerResult tr = new TriggerResult("Format selected ("+selFmt+")");

							tr.docDatas = docDatas;

							for (int x=0; x<docDatas.length; x++) {
								// Every document receives the chosen code and the remember flag,
								// not just the first one.
								docDatas[x].preferredFmt = ia[i];
								docDatas[x].setPreferredFormat = ret.remember_decision;
							}

							// Also stores the choice on the operation arguments and turns on
							// ignoreFileTriggers.
							td.at.opArgs.ignoreFileTriggers = true;
							td.at.opArgs.preferredFormat = ia[i];

							return tr;
						}
					}
					else {

						if (selFmt != null && selFmt.equals(saTmp[i-sa.length])) {
							// A chosen file is recorded only on the first document, in a list
							// created on first use.
							if (dd.preferredFiles == null) dd.preferredFiles = new ArrayList();


							TriggerResult tr = new TriggerResult("File selected ("+selFmt+")");
							tr.docDatas = docDatas;
							dd.preferredFiles.add(selFmt);

							Log.log("ObjectFiles", 10, "preferredFiles: "+dd.preferredFiles);

							return tr;
						}
					}
				}

				e = new Exception("Operation failed.");
				e2 = new AuricException(53011, e);

				return new TriggerResult("Operation failed.", e2);
			}

			// Concatenating with "" keeps the question text non-null even when the message lookup
			// returns null.
			String questionString = "" + Messages.get(td.triggerParameters);

			// Event 13 lists the documents, asks at most once whether work files should be
			// deleted, and stores that answer.
			if (td.at.event == 13) {
				boolean hasfile = false;
				boolean askdelete = false;

				if (docDatas.length > 1) {
					int docCounter = 0;
					questionString += "\n";
					for (int i=0; i<docDatas.length; i++) {
						if (docDatas[i].classData!=null && docDatas[i].classData.getFile()) hasfile = true;

						if (docDatas[i].deleteWorkFile==null) askdelete = true; // answer not acquired yet

						// Up to 8 documents are listed as docID.docRev lines; with more, only a
						// count is appended, e.g. 10 documents give "10 " followed by the
						// TriDia_Documents text.
						if (docDatas.length <=8) questionString += docDatas[i].docID + "." + docDatas[i].docRev + "\n";
						docCounter++;
					}
					if (docDatas.length > 8) questionString = questionString+""+docCounter+" "+Messages.get("TriDia_Documents");

					if (hasfile) questionString += "\n" + Messages.get("TriDia_QuestionDeleteAlsoWorkfiles");
				}
				else {
					if (docDatas[0].classData!=null && docDatas[0].classData.getFile()) hasfile = true;

					if (docDatas[0].deleteWorkFile==null) askdelete = true; // answer not acquired yet

					questionString += "\n" + docDatas[0].docID + "." + docDatas[0].docRev;

					if (hasfile) questionString += "\n" + Messages.get("TriDia_QuestionDeleteAlsoWorkfile");
				}

				Boolean b = null;
				// A preset defaultDialogAnswer on the operation arguments replaces the dialog.
				if (td.at.opArgs != null) b = td.at.opArgs.defaultDialogAnswer;

				// The dialog is skipped only when every document already has a deleteWorkFile
				// answer; answer is then true.
				if (askdelete) {

			        if (hasfile) {
			          if (b != null) {
			            if (b.booleanValue() == true) {
			              answer = true;
			            }
			            else {
			              answer = false;
			            }
			          }
			          else {
			        answer = messages.askQuestion(questionString, "GuiBtn_Yes", "GuiBtn_No", true);
			          }
			        }
			        else {
			          if (b != null) {
			            answer = b.booleanValue();
			          }
			          else {
			            // Documents without files get an OK-only dialog.
			            answer = messages.askQuestion(questionString, "GuiBtn_Ok", null, true);
			          }
			        }

				}
				else {
					answer = true;
				}


				// Only documents without an earlier answer are filled in, so answers set in
				// previous steps are kept.
				if (answer && hasfile) {
					for (int i=0; i<docDatas.length; i++) {
						if (docDatas[i].deleteWorkFile==null) docDatas[i].deleteWorkFile = new Boolean("true");
					}

					return new TriggerResult("Question asked (yes).");
				}

				// A "no" with files, or a "yes" without files, stores false; a "no" without files
				// matches neither branch and continues to the general question below.
				if ((!answer && hasfile)||(answer && !hasfile)) {
					for (int i=0; i<docDatas.length; i++) {
						if (docDatas[i].deleteWorkFile==null) docDatas[i].deleteWorkFile = new Boolean("false");
					}

					return new TriggerResult("Question asked (no).");
				}
			}

			boolean val = true;

			if (td.at.event == 15) val = false;
			else if (td.at.event == DMSConstants.EVENT_DELETE_OWN) val = false;


			if (docDatas.length > 1) {
				int docCounter = 0;
				questionString += "\n";
				for (int i=0; i<docDatas.length; i++) {
					if (docDatas.length <=8) questionString += docDatas[i].docID + "." + docDatas[i].docRev + "\n";
					docCounter++;
				}
				if (docDatas.length>8) questionString = questionString+""+docCounter+" "+Messages.get("TriDia_Documents");
			}
			else {
				questionString += "\n" + docDatas[0].docID + "." + docDatas[0].docRev;
			}
			// triggerArguments is looked up as a message key and appended below the document list.
			questionString += "\n" + Messages.get(td.triggerArguments);

			answer = messages.askQuestion(questionString, "GuiBtn_Yes", null, true);
			if (answer) {
				for (int i=0; i<docDatas.length; i++) {
					// Unlike the event 13 branch, this overwrites deleteWorkFile on every
					// document.
					docDatas[i].deleteWorkFile = new Boolean("true");
				}

				return new TriggerResult("Question asked (yes).");
			}
			else {
				for (int i=0; i<docDatas.length; i++) {
					docDatas[i].deleteWorkFile = new Boolean("false");
				}

				return new TriggerResult("Question asked (no).");
			}
		}
		catch (Exception e) {
			// Catches anything raised above, including index and parse errors, and returns it
			// under code 53043.
			if (debug) e.printStackTrace();
			e2 = new AuricException(53043, e);

			return new TriggerResult("", e2);
		}
  }

	/**
	 * generate filedata files names.
	 */
	public static void generateFilenamesFrom(String file, DocumentData[] dda) throws Exception {
		// A null array, a null entry or missing file data is skipped; false is passed through to
		// generateFilenames unchanged.
		for (int i=0; dda!=null && i<dda.length; i++) {
			if (dda[i] != null && dda[i].files != null) {
				dda[i].files.generateFilenames(file, false);
			}
		}
	}

	public static void log(String message) {
		System.out.println("[TriggerQuestion] " + message);
	}
}
