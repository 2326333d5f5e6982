/*
 * Keeps the ten most recent RFException errors in static, index-aligned vectors, together with the
 * date and time each was recorded, and shows them as a table in a panel. remindError appends an
 * entry or, once ten are held, drops the oldest. Every panel built afterwards reads the same
 * static lists, so errors recorded through any instance appear in all of them. getErrorTable turns
 * the lists into ErrorTableData rows for an ErrorTableModel, and the save and copy actions map the
 * selected table rows back to the stored exceptions by index to print their stack traces. The
 * static action opens a centred frame holding a new panel.
 */
package com.sytaza.app.dms.layers.layer5.gui.error;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.util.RFException;
import com.sytaza.util.gui.RavaAction;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaFrame;
import com.sytaza.util.language.Messages;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableColumn;

public class ErrorReminder extends JPanel{
	private boolean debug=DMSConstants.debug;
	/**
	 * Shared by every instance; index i of this vector, remindedDates and remindedTimes describe
	 * the same error, and remindError keeps all three the same length.
	 */
	private static Vector remindedErrors = new Vector();
	private static Vector remindedDates = new Vector();
	private static Vector remindedTimes = new Vector();
	/**
	 * Folder the save dialog last showed; it starts null, so the first dialog opens in the
	 * chooser's default folder, and it lasts only as long as this panel.
	 */
	private File currentDirectory;
	/**
	 * Built by getErrorTable; row i of this table is entry i of remindedErrors, which saveError
	 * and copyErrorToClipboard rely on when they look up exceptions by row index.
	 */
	private JTable jt;

	/**
	 * Lays out the error table in the centre and a row of four buttons below it: Clear, Save, Copy
	 * to clipboard and Close, added in that order.
	 */
	public ErrorReminder(){
		setLayout(new BorderLayout());
		setPreferredSize(new Dimension(600, 250));
		
		if ( remindedErrors != null ){
			JScrollPane scroll = getErrorTable();
			add(scroll,BorderLayout.CENTER);
		} else{
			JLabel none = new JLabel(Messages.get("GuiError_NoErrors"));
			add(none,BorderLayout.CENTER);
		}

		RavaButton b1 = new RavaButton(Messages.get("GuiError_ButtonClose")){
			public void actionPerformed(ActionEvent e) {
				closeFrame();
			}
		};

		RavaButton b2 = new RavaButton(Messages.get("GuiError_ButtonSave")){
			public void actionPerformed(ActionEvent e) {
				saveError();
			}
		};

		RavaButton b3 = new RavaButton(Messages.get("GuiError_ButtonCopyToClipboard")){
			public void actionPerformed(ActionEvent e) {
				copyErrorToClipboard();
			}
		};
        
        RavaButton b4 = new RavaButton(Messages.get("GuiError_ButtonClear")){
            public void actionPerformed(ActionEvent e) {
                clearErrors();
            }
        };
        
		JPanel buttonPanel = new JPanel();
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		GridBagLayout grid = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints(); 
		buttonPanel.setLayout(grid);
		// With weightx 0 for every button, the buttons keep their preferred widths and
		// GridBagLayout centres the group in the panel.
		c.fill = GridBagConstraints.BOTH;
        
        c.weightx = 0.0;
        grid.setConstraints(b4, c);
        buttonPanel.add(b4);
        
		c.weightx = 0.0;
		grid.setConstraints(b2, c);
		buttonPanel.add(b2);
        
		c.weightx = 0.0;
		grid.setConstraints(b3, c);
		buttonPanel.add(b3);

		c.weightx = 0.0; 
		grid.setConstraints(b1, c);
		buttonPanel.add(b1);

		add(buttonPanel,BorderLayout.SOUTH);
	}

	/**
	 * Hides and disposes the window that contains this panel, and does nothing if the panel is not
	 * yet in a window.
	 */
	public void closeFrame(){
		Window window = SwingUtilities.getWindowAncestor(this);
		if ( window != null ){
			window.setVisible(false);
			window.dispose();
		}
	}
    
    public void clearErrors(){
        JOptionPane jop2 = new JOptionPane();
        Object[] options2 = { Messages.get("GuiError_Yes"), Messages.get("GuiError_No") };
        // With an options array, showOptionDialog returns the chosen index, so Yes (index 0)
        // matches YES_OPTION. No is preselected, and closing the dialog returns -1, which keeps
        // the errors.
        int r = JOptionPane.showOptionDialog(null, Messages.get("GuiError_ConfirmClear"), "", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options2, options2[1]);
        if (r== JOptionPane.YES_OPTION) {
            remindedErrors.clear();
            remindedDates.clear();
            remindedTimes.clear();
            // Clearing the static lists does not change the existing table model, so the parent's
            // contents are replaced with a new panel that reads the now empty lists, and the
            // window is revalidated and repainted to show it.
            Container pane = getParent();
            Window window = SwingUtilities.getWindowAncestor(this);
            pane.removeAll();
            pane.add(new ErrorReminder());
            window.invalidate();
            window.validate();
            window.repaint();   
        }
    }

	/**
	 * Writes the selected errors to a text file the user picks, in the same layout
	 * copyErrorToClipboard uses; with no rows selected it shows a hint instead.
	 */
	public void saveError(){
		try{
			if ( jt.getSelectedRowCount() > 0 ) {
				String toPrint = "";
				int[] selrows = jt.getSelectedRows();
				RFException exception = null;
				int ind=0;
				for ( int i = 0 ; i < selrows.length ; i++ ) {
					ind=i+1;
					// Selected row indices double as indices into remindedErrors; a null entry
					// gives an empty stack trace through getErrorAsString.
					exception = (RFException)remindedErrors.elementAt(selrows[i]);
					toPrint += "------------\r\n";
					toPrint += "ERROR #"+ind+"\r\n";
					toPrint += "------------\r\n";
					toPrint += "\r\n";
					// Header line with the date, time and the bracketed code from columns 0, 1 and
					// 3, then the message from column 2 on its own line.
					toPrint += jt.getValueAt(selrows[i],0).toString() + " " + jt.getValueAt(selrows[i],1).toString() + " [" + jt.getValueAt(selrows[i],3).toString() +"]\r\n";
					toPrint += jt.getValueAt(selrows[i],2).toString() + "\r\n";
					toPrint += "\r\n";				
					toPrint += getErrorAsString(exception) + "\r\n";
					toPrint += "\r\n";				
				}

				File filterFile = new File ("filter.txt");
				JFileChooser fc = new JFileChooser();
				fc.setCurrentDirectory(currentDirectory);
				FileFilter filter = fc.getFileFilter();
				filter.accept(filterFile);

				// Preselects a file named just .txt in the chooser's folder.
				File defaultFile = new File(".txt");
				fc.setSelectedFile(defaultFile);
        
				// A separate frame centred on screen serves as the parent of the save dialog.
				RavaFrame ravaFrame2 = new RavaFrame();
				Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
				Rectangle frameDim = ravaFrame2.getBounds();
				ravaFrame2.setLocation((screenDim.width - frameDim.width) / 2,(screenDim.height - frameDim.height) / 2);
				int option = fc.showSaveDialog(ravaFrame2);
				if(option == JFileChooser.APPROVE_OPTION) {
					currentDirectory = fc.getCurrentDirectory();
					File chainFile = fc.getSelectedFile();
					String fileName = chainFile.toString();
					// An existing file is overwritten only after the user picks Yes; picking No
					// writes nothing.
					if(chainFile.exists()){
						RavaFrame ravaFrame = new RavaFrame();
						Rectangle frameDim2 = ravaFrame.getBounds();
						ravaFrame.setLocation((screenDim.width - frameDim2.width) / 2,(screenDim.height - frameDim2.height) / 2);
						Object[] options = { Messages.get("GuiError_Yes"), Messages.get("GuiError_No") };
						int ret = JOptionPane.showOptionDialog(ravaFrame, Messages.get("GuiError_File") + "\n '" + fileName + "' "+Messages.get("GuiError_ReplaceFile"), Messages.get("GuiError_FileExists"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
						if ( ret == JOptionPane.YES_OPTION ) {
 							FileOutputStream fos = new FileOutputStream(fileName);
 							PrintStream ps = new PrintStream(fos);
 							ps.println(toPrint);
							ps.close();
						}
						ravaFrame.dispose();
					} else{
						FileOutputStream fos = new FileOutputStream(fileName);
						PrintStream ps = new PrintStream(fos);
						ps.println(toPrint);
						ps.close();
					}
					ravaFrame2.dispose();
				} else {
					// The folder is remembered even when the dialog is cancelled.
					currentDirectory = fc.getCurrentDirectory();
					ravaFrame2.dispose();
				}
				ravaFrame2.dispose();
 			}

			else{
				JOptionPane jop2 = new JOptionPane();
				JOptionPane.showMessageDialog(null, Messages.get("GuiError_SelectError"), "", JOptionPane.INFORMATION_MESSAGE);
			}
		} catch (Exception e ){
			// Failures are reported to the user, and the trace is printed only in debug mode.
			if ( debug ) e.printStackTrace();
			JOptionPane.showMessageDialog(null, e.toString(), "", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Copies the selected errors to the system clipboard in the same text layout as saveError,
	 * with one extra blank line at the end; the StringSelection is also passed as the clipboard
	 * owner.
	 */
	public void copyErrorToClipboard(){
		try{
			if ( jt.getSelectedRowCount() > 0 ) {
				Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
				StringBuffer sbuff = new StringBuffer();
				int[] selrows = jt.getSelectedRows();
				RFException exception = null;
				int ind=0;
				for ( int i = 0 ; i < selrows.length ; i++ ) {
					ind=i+1;
					sbuff.append("------------\r\n");
					sbuff.append("ERROR #"+ind+"\r\n");
					sbuff.append("------------\r\n");
					sbuff.append("\r\n");
					sbuff.append(jt.getValueAt(selrows[i],0).toString() + " " + jt.getValueAt(selrows[i],1).toString() + " [" + jt.getValueAt(selrows[i],3).toString() +"]\r\n");
					sbuff.append(jt.getValueAt(selrows[i],2).toString() + "\r\n");
					sbuff.append("\r\n");
					exception = (RFException)remindedErrors.elementAt(selrows[i]);
					String errorString=getErrorAsString(exception);
					sbuff.append(errorString + "\r\n");
					sbuff.append("\r\n");
				}
				sbuff.append("\r\n");
				StringSelection data = new StringSelection(sbuff.toString());
				clipboard.setContents(data,data);
  			}
			else{
				JOptionPane jop2 = new JOptionPane();
				JOptionPane.showMessageDialog(null, Messages.get("GuiError_SelectError"), "", JOptionPane.INFORMATION_MESSAGE);
			}
		} catch (Exception e ){
			if ( debug ) e.printStackTrace();
			JOptionPane.showMessageDialog(null, e.toString(), "", JOptionPane.ERROR_MESSAGE);
		}

	}

	/**
	 * Renders the exception's stack trace into a string through a StringWriter. If printing fails,
	 * including for a null exception, which throws NullPointerException here, it returns an empty
	 * string.
	 */
	public String getErrorAsString(RFException exception){
		String stack="";

		try {
			StringWriter stringWriter = new StringWriter();
			PrintWriter printWriter   = new PrintWriter(stringWriter);
			exception.printStackTrace(printWriter);
			StringBuffer buffer  = stringWriter.getBuffer();
			stack = buffer.toString();
		} catch(Exception e) {
			e.printStackTrace();
			stack="";
		}

		return stack;
	}

	/**
	 * Builds one row per stored entry, in list order, and wraps the table in a scroll pane whose
	 * vertical bar is always shown.
	 */
	public JScrollPane getErrorTable(){

		String[] columns = { Messages.get("GuiError_Date"), Messages.get("GuiError_Time"), Messages.get("GuiError_Message"), Messages.get("GuiError_Code") };

		Vector messages = new Vector();
		Vector codes = new Vector();
		Vector dates = new Vector();
		Vector times = new Vector();

		String message = "";
		int code = 0;

		for ( int i=0 ; i<remindedErrors.size() ; i++ ) {

			RFException exception = (RFException)remindedErrors.elementAt(i);

			// For a non-null error the row shows its significant message and code; a missing date
			// or time at that index is replaced by a fixed placeholder string.
			if ( exception != null ) {
				message = exception.getSignificantMessage();
				code = exception.getSignificantErrorCode();
				messages.addElement(message);
				codes.addElement(Integer.toString(code));
				try{
					dates.addElement(remindedDates.elementAt(i).toString());
				} catch (Exception e) {
					String millenium="00/00/0000";
					dates.addElement(millenium.toString());
				}
				try{
					times.addElement(remindedTimes.elementAt(i).toString());
				} catch (Exception e) {
					String millenium="00/00/0000";
					times.addElement(millenium.toString());
				}
			} else {
				// A null entry still gets a row, showing ? and code 0, so row numbers stay aligned
				// with remindedErrors.
				String tmp = "?";
				messages.addElement(tmp);
				codes.addElement("0");
				dates.addElement(remindedDates.elementAt(i).toString());
				times.addElement(remindedTimes.elementAt(i).toString());
			}
		}

		ErrorTableModel tmodel = new ErrorTableModel(getErrorTableData(dates,times,messages,codes),columns);
		jt = new JTable(tmodel);

		// Date, time and code columns are held between 50 and 120 pixels; the message column, left
		// unconstrained, takes the remaining width.
		TableColumn col0 = jt.getColumnModel().getColumn(0);
		col0.setMinWidth(50);
		col0.setMaxWidth(120);
		col0.setPreferredWidth(80);

		TableColumn col1 = jt.getColumnModel().getColumn(1);
		col1.setMinWidth(50);
		col1.setMaxWidth(120);
		col1.setPreferredWidth(90);

		TableColumn col3 = jt.getColumnModel().getColumn(3);
		col3.setMinWidth(50);
		col3.setMaxWidth(120);
		col3.setPreferredWidth(70);

		JScrollPane scrollPane = new JScrollPane(jt);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

		return scrollPane;

	}

	/**
	 * Zips the four parallel vectors into ErrorTableData rows; the row count comes from messages,
	 * so the other vectors must be at least as long.
	 */
	public Vector getErrorTableData(Vector dates, Vector times, Vector messages, Vector codes) {
		Vector tableData = new Vector();

		for ( int i=0 ; i < messages.size() ; i++ ){
			tableData.addElement(new ErrorTableData(dates.elementAt(i).toString(),times.elementAt(i).toString(),messages.elementAt(i).toString(),codes.elementAt(i).toString()));
		}

		return tableData;

	}

	/**
	 * Records an error with the current date and time, and the lists never grow past ten entries.
	 * With ten held, entries 1 to 9 shift down to slots 0 to 8, dropping the oldest, and the new
	 * error goes into slot 9.
	 */
	public void remindError (RFException exception){

		if (remindedErrors.size() == 10){
			for ( int i = 0 ; i < remindedErrors.size()-1 ; i++ ){
				remindedErrors.setElementAt((RFException)remindedErrors.elementAt(i+1),i);
				remindedDates.setElementAt((String)remindedDates.elementAt(i+1),i);
				remindedTimes.setElementAt((String)remindedTimes.elementAt(i+1),i);
			}
			remindedErrors.setElementAt(exception,9);
			remindedDates.setElementAt(getErrorDate(),9);
			remindedTimes.setElementAt(getErrorTime(),9);
		} else {
			remindedErrors.addElement(exception);
			remindedDates.addElement(getErrorDate());
			remindedTimes.addElement(getErrorTime());
		}
	}

	/**
	 * Returns today's date as day/month/year built from parsed integers, so leading zeros are
	 * dropped: a day of 05 and a month of 03 give 5/3/ followed by the year. Any failure yields an
	 * empty string.
	 */
	private String getErrorDate() {
		String[] months = {"", "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};

		try{
			Date formatter = new Date();

			// retrieve todays day
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd");
			String dayToday = dateFormat.format(formatter);

			// retrieve todays month
			dateFormat = new SimpleDateFormat("MM");
			String monthToday = dateFormat.format(formatter);

			// retrieve todays year
			dateFormat = new SimpleDateFormat("yyyy");
			String yearToday = dateFormat.format(formatter);

			Calendar cal = Calendar.getInstance();

			String dayString = "";

			int weekday = cal.get(Calendar.DAY_OF_WEEK); // weekday stores the day of the week
				if ( weekday == Calendar.MONDAY ) {
					dayString = "Monday";
				}
				if ( weekday == Calendar.TUESDAY ) {
					dayString = "Tuesday";
				}
				if ( weekday == Calendar.WEDNESDAY ) {
					dayString = "Wednesday";
				}
				if ( weekday == Calendar.THURSDAY ) {
					dayString = "Thursday";
				}
				if ( weekday == Calendar.FRIDAY ) {
					dayString = "Friday";
				}
				if ( weekday == Calendar.SATURDAY ) {
					dayString = "Saturday";
				}
				if ( weekday == Calendar.SUNDAY ) {
					dayString = "Sunday";
				}

			// todays date
			int day = Integer.parseInt(dayToday);
			int month = Integer.parseInt(monthToday);
			int year = Integer.parseInt(yearToday);
			return day + "/" +  month + "/" + year;
		}  catch (Exception e){
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Returns the current time on a 12-hour clock with seconds and the AM/PM marker, for example
	 * 2:05:09 PM.
	 */
	private String getErrorTime() {
		String timeFormat = "h:mm:ss a";
		Date timeDate = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat(timeFormat);
		return formatter.format(timeDate);
	}

	private static MyRavaAction ract;

	/**
	 * Each call creates a new action and stores it in the static field, replacing any earlier one.
	 */
	public static RavaAction getRavaAction(){
		ract = new MyRavaAction();
		return ract;
	}

	/**
	 * Action built with the key GuiBtn_Last10Errors; each firing opens a new, packed frame holding
	 * a fresh ErrorReminder, centred on screen.
	 */
	static class MyRavaAction extends RavaAction{

		public MyRavaAction(){
			super("GuiBtn_Last10Errors");
		}

		public void actionPerformed(ActionEvent e){
			RavaFrame frame = new RavaFrame("GuiBtn_Last10Errors",false);
			frame.getContentPane().add(new ErrorReminder());
			frame.pack();
			Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
			Rectangle frameDim = frame.getBounds();
			frame.setLocation((screenDim.width - frameDim.width) / 2,(screenDim.height - frameDim.height) / 2);
			frame.setVisible(true);
		}
	}
}
