/*
 * Builds a Swing panel for placing a plot request and sends it through the document module's
 * plotDocuments. Document keys from a DocKeyProvider become "DocID,DocRev" entries in an editable
 * list. The user also sets the From, To, BeforeDate and NumberOfCopies fields and picks a printer
 * and fold. Printers and folds arrive as one two-dimensional array: row 0 holds printer names and
 * row i+1 holds the folds of printer i, which MyActionListener uses to refill the fold box.
 * MyRavaAction opens the panel in a new DMSFrame, and Send or Cancel closes that frame.
 */
package com.sytaza.app.dms.layers.layer5.gui.plot;

import com.sytaza.app.dms.layers.interlayer.DMSException;
import com.sytaza.app.dms.layers.interlayer.DataObject;
import com.sytaza.app.dms.layers.interlayer.DocKeyProvider;
import com.sytaza.app.dms.layers.interlayer.EnumerationAdapter;
import com.sytaza.app.dms.layers.interlayer.TransactionException;
import com.sytaza.app.dms.layers.interlayer.UserInfo;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.gui.DMSFrame;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.gui.RavaAction;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaLabel;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PlotRequestSelector extends JPanel {


	private Application application;	
	protected DefaultListModel dlm;
	protected JList dl;
	protected JComboBox pl, fl;
	protected JTextField tf;
	protected DMSFrame frame;

	private String p, f;
	private JTextField tf1, tf2, tf3, tf4;
	private String[] documents;

public PlotRequestSelector(Application app, DocKeyProvider dkp, DMSFrame frame) {

	application = app;

	this.frame = frame;

	setLayout(new BorderLayout());

	JPanel p1 = new JPanel();
	p1.setLayout(new BorderLayout());
		JPanel p11 = new JPanel();
		p11.setLayout(new GridLayout(1,1));
			p11.add(new RavaLabel("PltReq_Documents"));
		JPanel p12 = new JPanel();
		p12.setLayout(new GridLayout(1,1));
			JPanel p121 = new JPanel();
			p121.setLayout(new BorderLayout());
				// If dkp.keys() throws, keys stays null and the list simply starts empty instead
				// of the constructor failing.
				Enumeration keys = null;
				try {
					keys = dkp.keys();
				} catch (TransactionException e) { } catch (Exception e) {}
				Vector tmp = new Vector();
				while (keys != null && keys.hasMoreElements()) {
					tmp.addElement(keys.nextElement());
				}
				int size = tmp.size();
				int[] docKeys = new int[size];
				for (int i = 0; i < size; i++) {
					try {
						// Keys are read through their string form; a key that does not parse
						// becomes -1, which keeps each slot aligned with its position in tmp.
						docKeys[i] = Integer.parseInt("" + tmp.elementAt(i));
					} catch (Exception e) {
						docKeys[i] = -1;
					}
				}
				
				EnumerationAdapter enume = null;
				try {
					// Asks only for DocID and DocRev of the given keys; if the call fails the
					// message is shown, enume stays null and no entries are built.
					enume = new EnumerationAdapter(application.layer.layer4.getSearchModule().searchDocumentDataWithDocumentKeys(application.session, new String[]{"DocID", "DocRev"}, docKeys));
				} catch (DMSException e) {
					application.messages.show(e);
				} catch (Exception e) {
					application.messages.showException(e);
				}
				dlm = new DefaultListModel();
				dl = new JList(dlm);
				dl.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
				// sa is indexed like docKeys, so entries follow the provider's key order rather
				// than the order results arrive in. For keys [7, 3] with results for 3 then 7,
				// sa[0] still describes key 7 and sa[1] key 3.
				String[] sa = new String[docKeys.length];
				while (enume != null && enume.hasMoreElements()) {
					DataObject data = (DataObject)enume.nextElement();
					try {
						// Column 0 is taken as the document key, and each result is checked
						// against every slot, so a key listed twice fills both slots.
						int key = Integer.parseInt(""+data.getCol(0));
						for (int i = 0; i < sa.length; i++) {
							System.out.println("Comparing [" + data.getCol(0) + "]->[" + docKeys[i] + "]");
							if (key == docKeys[i]) {
								Object s = data.getCol("DocRev");
								if (s != null) {
									sa[i] = data.getCol("DocID") + "," + s;
								} else {
									sa[i] = ""+data.getCol("DocID");
								}
							}
						}
					} catch (Exception e) {e.printStackTrace();}
				}
				// Keys with no matching result leave a null slot, which is skipped here, so the
				// list can be shorter than docKeys.
				for (int i = 0; i < sa.length; i++) {
					if (sa[i] != null) {
						dlm.addElement(sa[i]);
					}
				}
			p121.add(new JScrollPane(dl), BorderLayout.CENTER);
			JPanel p122 = new JPanel();
			p122.setLayout(new BorderLayout());
				JPanel p1221 = new JPanel();
				JPanel p1222 = new JPanel();
				JPanel p1223 = new JPanel();
				p1223.setLayout(new BorderLayout());
				p1223.add(p1221, BorderLayout.WEST);
				p1223.add(p1222, BorderLayout.CENTER);
				p1221.setLayout(new GridLayout(6,1));
				p1222.setLayout(new GridLayout(6,1));
				p1221.add(new RavaLabel("PltReq_From"));
				p1221.add(new RavaLabel("PltReq_To"));
				p1221.add(new RavaLabel("PltReq_BeforeDate"));
				p1221.add(new RavaLabel("PltReq_NumberOfCopies"));
				p1221.add(new RavaLabel("PltReq_Printers"));
				p1221.add(new RavaLabel("PltReq_Folds"));
				// From and To default to the session user's full name, or stay empty if the
				// session or name cannot be read.
				String user = "";
				UserInfo ui = null;
				try {
					ui = application.getSessionInformation().user;
				} catch (Exception e) {}
				if (ui != null && ui.userFullname != null) {
					user = ui.userFullname;
				}
					tf1 = new JTextField(20);
					tf1.setText(user);
					tf2 = new JTextField(20);
					tf2.setText(user);
					tf3 = new JTextField(20);
					tf3.setText(getTime());
					tf4 = new JTextField(20);
					// The copy count is parsed only on Send; text that is not a number makes
					// parseInt throw, which leads to the failure message.
					tf4.setText("1");
				p1222.add(tf1);
				p1222.add(tf2);
				p1222.add(tf3);
				p1222.add(tf4);
				JPanel p12221 = new JPanel();
				p12221.setLayout(new GridLayout(1,2));
				p12221.add(new RavaButton("PltReq_BtnAdd") {
					public void actionPerformed(ActionEvent e) {
						// Appends whatever the edit field holds, even an empty string, as a new
						// entry.
						dlm.addElement(tf.getText());
					}
				});
				p12221.add(new RavaButton("PltReq_BtnRemove") {
					public void actionPerformed(ActionEvent e) {
						int[] ia = dl.getSelectedIndices();
						// getSelectedIndices is ascending, so removal runs from the highest index
						// down; otherwise removing a lower entry would shift the later ones. For a
						// selection [1, 3], entry 3 goes first, then entry 1.
						for (int i = ia.length-1; i >= 0; i--) {
							dlm.removeElementAt(ia[i]);
						}
					}
				});
				tf = new JTextField("");
				// Every caret move writes the field text into the first selected entry, so typing
				// edits that entry live. The selection listener below fills the field when the
				// selection changes, and the caret update that this triggers writes the same text
				// back unchanged.
				tf.addCaretListener(new CaretListener() {
					public void caretUpdate(CaretEvent e) {
						if (dl.getSelectedIndex() > -1) {
							dlm.setElementAt(tf.getText(), dl.getSelectedIndex());
						}
					}
				});
				dl.addListSelectionListener(new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						if (dl.getSelectedValue() == null) {
							tf.setText("");
						} else {
							tf.setText(""+dl.getSelectedValue());
						}
					}
				});
			p122.add(tf, BorderLayout.CENTER);
			p122.add(p12221, BorderLayout.SOUTH);
		p121.add(p122, BorderLayout.SOUTH);
	p12.add(p121);
	String[][] saa = null;
	try {
		saa = application.layer.layer4.getDocumentModule().getPlotPrintersAndFolds(application.session);
	} catch (Exception e) {
		System.out.println(""+e+": "+e.getMessage());
	}
	// A null result becomes one null row, and every null row is then replaced by {""}, so the
	// printer box always gets at least one item.
	if (saa == null) {
		saa = new String[1][];
	}
	for (int i = 0; i < saa.length; i++) {
		if (saa[i] == null) {
			saa[i] = new String[]{""};
		}
	}
	pl = new JComboBox(saa[0]);
	p1222.add(pl);
	// The fold box starts with row 1, the folds of printer 0, matching the printer box's initial
	// selection.
	if (saa.length > 1) {
		fl = new JComboBox(saa[1]);
	} else {
		fl = new JComboBox();
	}
	
	pl.addActionListener(new MyActionListener(pl, fl, saa));

	p1222.add(fl);

	JPanel p1224 = new JPanel();
	JPanel p12241 = new JPanel();
	p12241.setLayout(new GridLayout(2,1));
	p12241.add(new RavaButton("PltReq_BtnSend") {
		public void actionPerformed(ActionEvent e) {
			ListModel lm = dl.getModel();
			// Sends the list model's current contents, which include entries the user added or
			// edited, not only the loaded documents.
			String[] documents = new String[lm.getSize()];
			for (int i = 0; i < documents.length; i++) {
				documents[i] = ""+lm.getElementAt(i);
			}
			String printer = (String)pl.getSelectedItem();
			String fold = (String)fl.getSelectedItem();
			try {
				boolean b = application.layer.layer4.getDocumentModule().plotDocuments(application.session, documents, printer, fold,
					tf2.getText(), tf1.getText(), tf3.getText(), Integer.parseInt(tf4.getText()));
				if (b) {
					application.messages.showInfoMessage("ActReq_InfoPlotRequestMadeSuccessfully");
				}
				if (!b) {
					application.messages.showInfoMessage("ActReq_InfoPlotRequestFailed");
				}
				// The frame closes after both a true and a false result; when an exception is
				// caught it stays open so the user can correct the input.
				closeFrame();
			} catch (DMSException ex) {
				application.messages.show(ex);
			} catch (Exception ex) {
				System.err.println("Error sending plot request: "+ex+": "+ex.getMessage());
				application.messages.showInfoMessage("ActReq_InfoPlotRequestFailed");
			}
		}
	});
	p12241.add(new RavaButton("PltReq_BtnCancel") {
		public void actionPerformed(ActionEvent e) {
			closeFrame();
		}
	});
	p1224.setLayout(new BorderLayout());
	p1224.add(p12241, BorderLayout.NORTH);
	p1.add(p11, BorderLayout.NORTH);
	p1.add(p12, BorderLayout.CENTER);
	add(p1, BorderLayout.CENTER);
	add(p1224, BorderLayout.EAST);

	JPanel p2 = new JPanel();
	p2.setLayout(new BorderLayout());
	p2.add(p1223, BorderLayout.NORTH);
	add(p2, BorderLayout.WEST);

}
public void closeFrame() {
	// Hiding before disposing removes the window from view and then releases its resources.
	frame.setVisible(false);
	frame.dispose();
}

	/**
	 * Refills the fold list with the folds belonging to the selected printer.
	 */
	public class MyActionListener implements ActionListener {

		private JComboBox jcbFrom;
		private JComboBox jcbTo;
		private String[][] saa;

		public MyActionListener(JComboBox jcbFrom, JComboBox jcbTo, String[][] saa) {
			this.jcbFrom = jcbFrom;
			this.jcbTo = jcbTo;
			this.saa = saa;
		}
		public void actionPerformed(ActionEvent e) {
			jcbTo.removeAllItems();
			// Adds one because row 0 of saa holds the printers; printer index 2 reads its folds
			// from saa[3]. A printer with no fold row leaves the fold box empty.
			int idx = jcbFrom.getSelectedIndex()+1;
			if (idx >= saa.length) {
				return;
			}
			String[] sa = saa[idx];
			for (int i = 0; i < sa.length; i++) {
				jcbTo.addItem(sa[i]);
			}
		}
	}

/**
 * Returns the current time in format YYYY-MM-DD hh:mm
 * @return String YYYY-MM-DD hh:mm
 */
public String getTime() {

	Calendar cal = Calendar.getInstance();
	// Calendar.MONTH is zero-based, hence the +1; month, day, hour and minute are padded to two
	// digits, so minute 5 prints as "05".
	return ""+cal.get(Calendar.YEAR)+"-"+fixLength(cal.get(Calendar.MONTH)+1, 2)+"-"+fixLength(cal.get(Calendar.DAY_OF_MONTH), 2)+" "+fixLength(cal.get(Calendar.HOUR_OF_DAY), 2)+":"+fixLength(cal.get(Calendar.MINUTE), 2);

}
/**
 * Left-pads the number with zeros to the given length.
 */
public String fixLength(int src, int len) {
	String s = ""+src;
	String ret = "";
	// Adds one zero per missing character; a number already at or beyond len comes back unchanged,
	// so fixLength(123, 2) gives "123".
	for (int i = s.length(); i < len; i++) {
		ret = ret+"0";
	}
	return ret+s;
}
/**
 * @return com.sytaza.util.gui.RavaAction
 */
public static RavaAction getRavaAction(Application app, DocKeyProvider dkp) {
	return new MyRavaAction(app, dkp);
}
static class MyRavaAction extends RavaAction {
	private Application app;
	private DocKeyProvider dkp;
	public MyRavaAction(Application app, DocKeyProvider dkp) {
		super("GuiBtn_PlotRequestSelector");
		this.app = app;
		this.dkp = dkp;
	}
	public void actionPerformed(ActionEvent e) {
		// Each invocation builds a new frame and panel, so the key provider and the printer list
		// are queried afresh every time the action runs.
		DMSFrame frame = new DMSFrame("Plot Request Selector", app);
		frame.getContentPane().add(new PlotRequestSelector(app, dkp, frame));
		frame.pack();
		frame.setVisible(true);
	}
}
}
