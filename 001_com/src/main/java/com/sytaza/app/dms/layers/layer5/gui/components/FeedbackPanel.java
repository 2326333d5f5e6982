/*
 * Shows a window with a list of documents, the feedback entries of the selected document, and the
 * text of the selected entry, and lets the user add, delete, save or cancel entries through a
 * FeedbackController. One of the two showFeedbacks methods stores parallel arrays indexed as
 * [document row][feedback row]. The button handlers and list listeners all read and replace rows
 * of those arrays using the two lists' selected indices. Selecting a document reloads the feedback
 * list, and selecting a feedback entry copies its text into the text area. showFeedbacks packs the
 * frame that getFrame attaches.
 */
package com.sytaza.app.dms.layers.layer5.gui.components;

import com.sytaza.app.dms.layers.layer5.control.components.FeedbackComponent;
import com.sytaza.app.dms.layers.layer5.control.components.FeedbackController;
import com.sytaza.app.dms.layers.layer5.gui.DMSFrame;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.gui.RavaButton;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FeedbackPanel extends JPanel implements FeedbackComponent {
    private RavaButton b1, b2, b3, b4; 
    private MyListModel mlm, dlm; 
    private JTextArea textArea;  
    private JList list, docs; 
    
    /**
     * docKeys and documents hold one entry per docs row, and the three 2D arrays are indexed [docs
     * row][list row], so row i of each must describe the same document. A feedback key of -1 marks
     * an entry added by New that Save has not yet keyed.
     */
    private int[] docKeys; 
    private String[] documents; 
    private String[][] feedbackIDs; 
    private int[][] feedbackKeys; 
    private String[][] feedbacks; 
    private FeedbackController fbc; 
    /**
     * Set by the first showFeedbacks call, so the frame is packed and shown only once.
     */
    private boolean visible=false;     
    private DMSFrame frame;
    private Application app;

    /**
     * Any exception from the editor-session check leaves editor false, so the panel is built
     * without the New button.
     */
    public static FeedbackPanel getFrame(Application app) {
        DMSFrame frame = new DMSFrame("FeedbackPanel", app);
        boolean editor=false;
        try {
            editor=app.layer.layer4.isEditorSession(app.session);
        } catch (Exception e) {}
        FeedbackPanel panel = new FeedbackPanel(editor); 
        panel.frame = frame; 
        panel.app = app;
        
        frame.getContentPane().add(panel); 
        return panel;         
    }    
   
	/**
	 * list and docs are created before the models, because each MyListModel constructor registers
	 * a selection listener on one of them.
	 */
	public FeedbackPanel(boolean editor) {
        // creating ui
        list=new JList(); docs=new JList();
		mlm=new MyListModel(true); dlm=new MyListModel(false);
		list.setModel(mlm); docs.setModel(dlm);
		list.setBorder(new BevelBorder(BevelBorder.LOWERED));
		docs.setBorder(new BevelBorder(BevelBorder.LOWERED));
		textArea=new JTextArea(20,20);
		// In edit mode, runs on every caret move and writes the text into the selected cell;
		// saving is left to Save. Both lists need a selection, otherwise the index is -1.
		textArea.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent e) {
				System.out.println("Caret update");
				if (!textArea.isEditable()) return;
				int docLine=docs.getSelectedIndex();
				int fbLine=list.getSelectedIndex();
				if (docLine<0 || fbLine<0) return;
				feedbacks[docLine][fbLine]=textArea.getText();
			}   			
		});
		textArea.setBorder(new BevelBorder(BevelBorder.LOWERED));
		textArea.setEditable(false);
		JPanel doc=new JPanel(); doc.setLayout(new BorderLayout());
		JPanel lp=new JPanel(); JPanel tp=new JPanel();
		lp.setLayout(new BorderLayout());tp.setLayout(new BorderLayout());
		lp.add(new JScrollPane(list),BorderLayout.CENTER);
		tp.add(new JScrollPane(textArea),BorderLayout.CENTER);
	    doc.add(lp,BorderLayout.WEST);
	    
	    doc.add(tp,BorderLayout.CENTER);
	    setLayout(new BorderLayout());
	    add(doc,BorderLayout.CENTER);		
		add(new JScrollPane(docs),BorderLayout.WEST);
		JPanel buttons=new JPanel(); JPanel newButtons=new JPanel();
		buttons.setLayout(new GridLayout(2,1));
		newButtons.setLayout(new GridLayout(1,2));
		// New copies the selected document's three arrays into arrays one longer and fills the
		// last slot with a placeholder ID, key -1 and empty text. For example, 2 entries become 3,
		// and row 2 is selected for editing; a document must be selected, since row -1 would
		// throw.
		b1=new RavaButton("FbkPnl_BtnNew") {
			 public void actionPerformed(ActionEvent e) {
				int docLine=docs.getSelectedIndex();int fbLine=list.getSelectedIndex();
				String [] tmp=new String[feedbackIDs[docLine].length+1];
				int [] itmp=new int [feedbackKeys[docLine].length+1];
				for (int i=0; i<feedbackIDs[docLine].length;i++) {
					tmp[i]=feedbackIDs[docLine][i];
				}
				for (int i=0; i<feedbackKeys[docLine].length;i++)
					itmp[i]=feedbackKeys[docLine][i];
				feedbackIDs[docLine]=tmp;
				feedbackIDs[docLine][tmp.length-1]="<new feedback>";
				feedbackKeys[docLine]=itmp;
				feedbackKeys[docLine][itmp.length-1]=-1;
				String [] tmp2=new String[feedbacks[docLine].length+1];
				for (int i=0; i<feedbacks[docLine].length;i++) {
					tmp2[i]=feedbacks[docLine][i];
				}
				feedbacks[docLine]=tmp2;
				feedbacks[docLine][tmp2.length-1]="";
				// Reloading the feedback model selects row 0, so the new last row is selected
				// again afterwards.
				showDates(feedbackIDs[docLine], feedbacks[docLine]);
				docs.setSelectedIndex(docLine);
				list.setSelectedIndex(tmp2.length-1);
				setAllEnabled(false);
				textArea.requestFocusInWindow();
			}
		};
		// Delete keeps the row and only relabels it, so the indices stay aligned across the three
		// arrays; the document key and the row's feedback key go to deleteFeedback.
		b2=new RavaButton("FbkPnl_BtnDelete") {
			public void actionPerformed(ActionEvent e) {
				int docLine=docs.getSelectedIndex();int fbLine=list.getSelectedIndex();
				// feedbacks edits
				feedbacks[docLine][fbLine]=textArea.getText();
				fbc.deleteFeedback(docKeys[docLine],feedbackKeys[docLine][fbLine]);
				feedbackIDs[docLine][fbLine]="<deleted feedback>";
				showDates(feedbackIDs[docLine], feedbacks[docLine]);
				docs.setSelectedIndex(docLine);
				setAllEnabled(true);
			}
		};
		// Only the document key and text go to saveFeedback, and its returned key is stored in the
		// selected slot, replacing the -1 set by New.
		b3=new RavaButton("FbkPnl_BtnSave") {
			public void actionPerformed(ActionEvent e) {
				int docLine=docs.getSelectedIndex();int fbLine=list.getSelectedIndex();
				// feedbacks edits
				feedbacks[docLine][fbLine]=textArea.getText();
				feedbackKeys[docLine][fbLine]=fbc.saveFeedback(docKeys[docLine],textArea.getText());
				System.out.println("Saved FBKey "+feedbackKeys[docLine][fbLine]);
				setAllEnabled(true);
			}
		};
		// Cancel rebuilds the selected document's three arrays one shorter, copying each source
		// index to the same index. When the selected row is the last one, as after New, this drops
		// exactly that row: with 3 entries and row 2 selected, rows 0 and 1 are kept and row 1 is
		// then selected.
		b4=new RavaButton("FbkPnl_BtnCancel"){
			public void actionPerformed(ActionEvent e) {
				int docLine=docs.getSelectedIndex();int fbLine=list.getSelectedIndex();
				String tmp[]=new String[feedbackIDs[docLine].length-1];
				int itmp[]=new int[feedbackKeys[docLine].length-1];
				for (int i=0; i<tmp.length;i++) {
					if (i==fbLine) i++;
					tmp[i]=feedbackIDs[docLine][i];
				}
				feedbackIDs[docLine]=tmp;
				for (int i=0; i<itmp.length;i++) {
					if (i==fbLine) i++;
					itmp[i]=feedbackKeys[docLine][i];
				}
				feedbackKeys[docLine]=itmp;
				String tmp2[]=new String[feedbacks[docLine].length-1];
				for (int i=0; i<tmp2.length;i++) {
					if (i==fbLine) i++;
					tmp2[i]=feedbacks[docLine][i];
				}
				feedbacks[docLine]=tmp2;
				
				showDates(feedbackIDs[docLine],feedbacks[docLine]);
				docs.setSelectedIndex(docLine);
				// Moves the selection to the row above the dropped one; row 0 stays at 0.
				if (fbLine!=0) fbLine--;
				list.setSelectedIndex(fbLine);
				setAllEnabled(true);
			}
		};		
		// b1 exists even for non-editors, and setAllEnabled still toggles it; it is just not added
		// to the panel.
		if (editor) buttons.add(b1);
		buttons.add(b2);
		newButtons.add(b3);
		newButtons.add(b4);
		lp.add(buttons,BorderLayout.SOUTH);
		tp.add(newButtons,BorderLayout.SOUTH);
        setAllEnabled(true);
	    // end ui	    
    } 	
	
	/**
	 * true is browse mode, with the lists, New and Delete active; false is edit mode. Edit mode
	 * disables the lists, so the indices used by the caret listener, Save and Cancel cannot change
	 * mid-edit.
	 */
	private void setAllEnabled(boolean enabled) {
		b1.setEnabled(enabled);
		b2.setEnabled(enabled);
		docs.setEnabled(enabled);
		list.setEnabled(enabled);
		b3.setEnabled(!enabled);
		b4.setEnabled(!enabled);
		textArea.setEditable(!enabled);		
	}
	    
    public void showFeedbacks(int [] docKeys, String [] documents,  int [][] feedbackKeys, String [][] feedbackIDs,  String [][] feedbacks, FeedbackController fbc) {
        dlm.setArray(documents,null);
        this.docKeys=docKeys;
        this.documents=documents;
        this.feedbackKeys=feedbackKeys;
        this.feedbackIDs=feedbackIDs;
        this.feedbacks=feedbacks;
        this.fbc=fbc;
        // Selecting row 0 fires the docs listener, which reads the feedback arrays, so the fields
        // must be stored first. With no documents, nothing is selected and the feedback list keeps
        // its earlier rows.
        if (dlm.getSize()>0) 
            docs.setSelectedIndex(0);
        if (!visible) {
            frame.pack();
            frame.setVisible(true);
            visible=true;
        }
    } 
    
    public void showFeedbacks(int docKey, String document, int[] feedbackKeys, String[] feedbackIDs, String [] feedbacks, FeedbackController fbc) {
    	// Wraps the single document in one-row arrays so the same [0][i] indexing applies. The
    	// feedback list is filled directly, and the single docs row is selected for the handlers.
    	this.docKeys=new int[]{docKey};
    	this.documents=new String []{document};
    	this.feedbackKeys=new int [][] {feedbackKeys};
    	this.feedbackIDs=new String[][] {feedbackIDs};
    	// documents here is the one-element field set above, not a parameter.
    	dlm.setArray(documents,null);
    	this.feedbacks=new String[][]{feedbacks};    	
    	this.fbc=fbc;
    	showDates(feedbackIDs,feedbacks);
    	docs.setSelectedIndex(0);
    	if (!visible) {
            frame.pack();
            frame.setVisible(true);
            visible=true;
        }        
    }
    
    /**
     * Setting the feedback model's arrays also selects its row 0 when non-empty, which loads that
     * entry's text into the text area.
     */
    private void showDates(String[] feedbackIDs, String [] feedbacks) {
    	mlm.setArray(feedbackIDs,feedbacks);
    	this.invalidate();
    	this.repaint();    	
    }    

    /**
     * One model class serves both lists: the flag picks which list gets the listener. array holds
     * the shown strings, and fb holds the matching texts, null for the docs model.
     */
    public class MyListModel extends AbstractListModel {
        private String [] array;
        private String [] fb;        
        public MyListModel(boolean forFeedbacks) {
            if (forFeedbacks) { //list
	            ListSelectionListener lsl=new ListSelectionListener(){
	            	public void valueChanged(ListSelectionEvent e) {
	            		// Skips intermediate events during a drag, so the text is loaded once per
	            		// final selection.
	            		if (e.getValueIsAdjusting()) return;
	            		if (list.getSelectedIndex()<0) return;
	            		textArea.setText(fb[list.getSelectedIndex()]);
	            	}
	            };
	            list.addListSelectionListener(lsl);            	
            } else { //docs
	            ListSelectionListener lsl=new ListSelectionListener(){
	            	public void valueChanged(ListSelectionEvent e) {
	            		if (e.getValueIsAdjusting()) return;
	            		int line=docs.getSelectedIndex();
	            		if (line<0) return;
	            		// The docs row picks the matching row of the outer arrays.
	            		showDates(feedbackIDs[line],feedbacks[line]);
	            	}
	            };
	            docs.addListSelectionListener(lsl);    
            }
        }
                
        /**
         * Old rows are reported removed before new ones are added. For example, replacing 3 rows
         * with 2 fires removed 0..2, then added 0..1; with no earlier array, only the add fires.
         */
        public void setArray(String [] feedbackIDs, String [] feedbacks) {
            if (array!=null) { 
                int oldLength=array.length;
                array=feedbackIDs;
                fb=feedbacks;
                if (oldLength>0) fireIntervalRemoved(this,0,oldLength-1);
            }
            array=feedbackIDs;
            fb=feedbacks;
            
            if (array!=null && array.length>0) fireIntervalAdded(this,0,array.length-1);
            if (this==mlm && getSize()>0) list.setSelectedIndex(0);
        }
        
        /**
         * Returns "-" for a null array or an index outside it, rather than throwing.
         */
        public Object getElementAt(int i) {
            if (array==null) return "-";
            if ((i>-1) && (i<array.length)) return array[i];
            else return "-";
        }        
        public int getSize() {
            if (array==null) return 0;
            else return array.length;
        }           
    }     
}
