/*
 * Swing implementation of MessagesFactory. It resolves message keys through Messages.get and shows
 * them in JOptionPane dialogs parented to the default frame. The static automatic flag suppresses
 * those dialogs and returns fixed answers instead. Status labels keep the last ten messages in a
 * right-click history popup. Progress dialogs are kept in a table under integer keys:
 * showProcessing(rs) opens one and returns its key, the keyed showProcessing, showSubProcess and
 * isProcessing act on it, and stopProcessing closes it and drops the key.
 */
package com.sytaza.app.dms.layers.layer5.gui.messages;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.layer5.control.messages.MessagesFactory;
import com.sytaza.app.dms.layers.layer5.gui.DMSFrame;
import com.sytaza.app.dms.layers.layer5.gui.images.ImageFactory;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.RFException;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaFrame;
import com.sytaza.util.gui.RavaLabel;
import com.sytaza.util.language.Messages;
import com.sytaza.util.language.RavaString;
import com.sytaza.util.threads.BigBrother;
import com.sytaza.util.threads.Watched;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

public class SwingMessagesFactory implements MessagesFactory {
    protected Application app;
    /**
     * Every label handed out by getStatusComponent; ms is the most recent one and the only one
     * showStatusMessage writes to.
     */
    protected Vector statuses; 
    protected MessageStatus ms;
    /**
     * Static, so keys keep increasing across all factory instances, while each instance has its
     * own table.
     */
    private static int seq=0;
    /**
     * Maps the key as a decimal string (""+key) to its MyFrame progress dialog.
     */
    private Hashtable ht = new Hashtable();
    /**
     * Idle text of each status label, shown at creation and restored by timeToDie.
     */
    private static final String rava = "Copyright http://www.vendor.example";
    
    // When true, dialogs are skipped and default answers are returned.
    public static boolean automatic = false;

    public SwingMessagesFactory(Application app){
        this.app = app;
	statuses = new Vector();
    }          
    
    public void showLogMessage(String message) {
        message = Messages.get(message);
        // the message is only resolved, not logged anywhere
    }        
    
    public void showLogMessage(String message, Object[] args) {
        message = Messages.get(message,args);
        // the message is only resolved, not logged anywhere
    }    
    
    public JComponent getStatusComponent(){
	ms= new MessageStatus();
	statuses.add(ms);
	return ms;
    }

    public void showStatusMessage(String message) {
        message = Messages.get(message);
        // getStatusComponent must have been called first, because ms is null until then.
        ms.addStatusMessage(message);
    }
    
        
    public void showErrorMessage(String message) {
        if(automatic)return;
        message = Messages.get(message);        
	JOptionPane.showMessageDialog(getDefaultFrame(), message, Messages.get("TriDia_Error"), JOptionPane.ERROR_MESSAGE);
    }        
    
    public void showErrorMessage(String message, Object[] args) {        
        if(automatic)return;
        message = Messages.get(message,args);
	JOptionPane.showMessageDialog(getDefaultFrame(), message, Messages.get("TriDia_Error"), JOptionPane.ERROR_MESSAGE);
    }
    
    public void showErrorMessage(RFException exception) {
        // Invisible errors return before the ErrorMessageTool exists, so they are neither shown
        // nor recorded in the error reminder.
        if(!exception.isVisible())return; // invisible errors are not shown
        int errorCode = exception.getSignificantErrorCode();
        String errorMessage = exception.getSignificantMessage();
        // A lookup with no entry is taken to come back as the key itself: for code 42, a result
        // equal to "Error_42_Help" (ignoring case) means no help, and the dialog shows only OK.
        String helpURL = Messages.get("Error_" + errorCode + "_Help");
        
        if (helpURL.equalsIgnoreCase("Error_" + errorCode + "_Help")  ) {
        
            helpURL = null;
        } 
        else 
        {           
	    // The value is kept as it is; the concatenation only yields the same string.
	    String filename = ""+helpURL;
            helpURL = filename;                    
        }                      
        
        String toDo = Messages.get("Error_" + errorCode + "_ToDo");
        if (toDo.equalsIgnoreCase("Error_" + errorCode + "_ToDo") ) {
            toDo = null;
        }
        
        log("showErrorMessage");
        ErrorMessageTool errorTool = new ErrorMessageTool(app, exception, errorCode, errorMessage, toDo, helpURL, this);                
        // In automatic mode the tool is built but never shown, and since the tool records the
        // exception only when shown, nothing is recorded either.
        if(automatic)return;
        errorTool.showErrorMessage();
    }
    
    public void showBanner(String message) {
	// Throws ClassCastException if the frame is not a DMSFrame; that and any other failure are
	// only printed.
	try{
		((DMSFrame)app.uif.getFrame()).setBanner(message);
	}
	catch(Exception e){
		e.printStackTrace();
	}
    }        
    
    public void showInfoMessage(String message) {
        if(automatic)return;
        message = Messages.get(message);
	JOptionPane.showMessageDialog(getDefaultFrame(), message, Messages.get("TriDia_Info"), JOptionPane.INFORMATION_MESSAGE);
                
    }
    
    public void showInfoMessage(String message, Object[] args) {
        if(automatic)return;
        message = Messages.get(message,args);
	JOptionPane.showMessageDialog(getDefaultFrame(), message, Messages.get("TriDia_Info"), JOptionPane.INFORMATION_MESSAGE);
    }
    
    public void showUrl(String message){
	try{
        	app.uif.openUrl(message);
	}catch(Exception e){
		e.printStackTrace();
	}
    }
    
    /**
     * Shows option suggestion yes or cancel to the user. The first option (yes) is
     * allways true and cancel is always false.
     **/
    public boolean showQuestion(String question, boolean defSel) throws Exception {
        // In automatic mode the answer is always true, whatever defSel says.
        if(automatic)return true;
        question = Messages.get(question);
        Object initial = null;
        // defSel only picks which button starts focused; the result is true only for the first
        // (Yes) button, so Cancel or closing the window (-1) gives false.
        if ( defSel == true ) {
            initial = Messages.get("GuiBtn_Yes");
        } else {
            initial = Messages.get("GuiBtn_Cancel");
        }       
        
	int ret = JOptionPane.showOptionDialog(getDefaultFrame(),
		question, Messages.get("TriDia_Question"),
		JOptionPane.YES_NO_OPTION,
		JOptionPane.QUESTION_MESSAGE,
		null,
		new Object[] {Messages.get("GuiBtn_Yes"),
                              Messages.get("GuiBtn_Cancel")},
                initial);
        if ( ret == 0 ) {
            return true;
        } else {
            return false;
        }
    
    }
    public void showQuestion( RavaRavaDataData rrdd) throws Exception{
    }
    
    /**
     * yes and no are message keys, resolved for both the button labels and the initial focus;
     * automatic mode returns defSel unchanged.
     */
    public boolean showQuestion(String question, String yes, String no, boolean defSel) throws Exception{
        if(automatic)return defSel;
        //use defsel to set focus in the OptionPane
        
        question = Messages.get(question);
        Object initial = null;
        if ( defSel == true ) {
            initial = Messages.get(yes);
        } else {
            initial = Messages.get(no);
        }
        
        int ret = JOptionPane.showOptionDialog(getDefaultFrame(),
		question, Messages.get("TriDia_Question"),
		JOptionPane.YES_NO_OPTION,
		JOptionPane.QUESTION_MESSAGE,
		null,
		new Object[] {Messages.get(yes),
                              Messages.get(no)},
                initial);
        if ( ret == 0 ) {
            return true;
        } else {
            return false;
        }
        
    }

    /**
     * Same as the four-argument form, but the question is formatted with args.
     */
    public boolean showQuestion(String question, Object[] args, String yes, String no, boolean defSel){
        if(automatic)return defSel;
        question = Messages.get(question, args);                
        Object initial = null;
        if ( defSel == true ) {
            initial = Messages.get(yes);
        } else {
            initial = Messages.get(no);
        }

        int ret = JOptionPane.showOptionDialog(getDefaultFrame(),
		question, Messages.get("TriDia_Question"),
		JOptionPane.YES_NO_OPTION,
		JOptionPane.QUESTION_MESSAGE,
		null,
		new Object[] {Messages.get(yes),
                              Messages.get(no)},
                initial);
        
        if ( ret == 0 ) {
            return true;
        } else {
            return false;
        }
    }

    public int showQuestion(String question, Object[] options, int defSel){
        if(automatic)return defSel;
        question = Messages.get(question);
        Object initial = null;
        // An out-of-range defSel leaves the initial value null, so JOptionPane picks the focus;
        // the result is the chosen index, or -1 if the window is closed, and automatic mode
        // returns defSel as given.
        if((defSel >= 0) && (defSel < options.length)){
            initial = Messages.get(options[defSel].toString());
        }

        return JOptionPane.showOptionDialog(getDefaultFrame(),
		question, Messages.get("TriDia_Question"),
		JOptionPane.YES_NO_OPTION,
		JOptionPane.QUESTION_MESSAGE,
		null,
		options,
                initial);
    }

    /**
     * @return a panel holding a toolbar.
     **/
    public JComponent getJComponent(){
	// Holds an empty toolbar in the north area of a BorderLayout panel.
	JPanel panel=new JPanel();
	panel.setLayout(new BorderLayout());
	JToolBar tb = new JToolBar();	
	panel.add(tb,"North");
	
	return panel;
    }
    
    
    /**
     * Always false.
     */
    public boolean isCanceled(){
	return false;
    }
    
    /**
     * A dialog with a box holding a wait image and progress lines.
     **/
    protected class MyFrame extends JDialog{
        /**
         * Set false by the first close attempt or by the terminate button's handler; isProcessing
         * reads it.
         */
        public boolean running;
	protected Box box;
        private JLabel labelLast;
	public MyFrame(RavaString rs){
            // A JDialog built with only an owner is non-modal, so setVisible(true) below returns
            // at once and showProcessing can hand back the key.
            super(getDefaultFrame());
            running = true;
	    box=new Box(BoxLayout.Y_AXIS);
            
            // wait animation
            ImageIcon ii = ImageFactory.getImageIcon(null, "images/default/wait.gif");
            if (ii!=null) {
		JLabel jl = new JLabel(ii);
		jl.setAlignmentX(JLabel.CENTER_ALIGNMENT);	
		box.add(jl);
	    }
            
            RavaButton rb = new RavaButton("GuiBtn_TerminateOperation") {
                    public void actionPerformed(ActionEvent e){
                        running = false;
                        setEnabled(false);
                    }
            };
            rb.setAlignmentX(RavaButton.CENTER_ALIGNMENT);
            
            addRS(rs);
            getContentPane().add(box);
            
            pack();
                   
            Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
            Rectangle frameDim = getBounds();
            // Centres the dialog: a 1920x1080 screen and a 300x200 dialog give (810, 440).
            setLocation((screenDim.width  - frameDim.width) / 2, (screenDim.height - frameDim.height) / 2);
            // The first close attempt while running only adds a cancel line and clears running;
            // only a later close hides and disposes the dialog, which stays in the table until
            // stopProcessing.
            setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
            addWindowListener(
                new WindowAdapter()
                {
                    public void windowClosing(WindowEvent e)
                    {
                        if(!running){
                            setVisible(false);
                            dispose();
                        }else{
                            addRS(new RavaString("GuiTxt_SendingCancel"));
                            running = false;
                        }
                    }
                });
            setVisible(true);
	}
        
        /**
         * Add with <code>rs.toString()</code> and a progress label.
         */
	public void addRS(RavaString rs){
            
            JLabel jl = new JLabel(rs.toString());
            JLabel progress = new JLabel();
            // updateStatus writes into the progress label of the most recently added row.
            labelLast = progress;
            Box temp = new Box(BoxLayout.X_AXIS);
            temp.add(jl);            
            temp.add(progress);
            
            jl.setAlignmentX(JLabel.CENTER_ALIGNMENT);  
            progress.setAlignmentX(JLabel.CENTER_ALIGNMENT);                        
            temp.setAlignmentX(Box.CENTER_ALIGNMENT);
            
            box.add(temp);        
            
            // Re-packs so the dialog grows to fit the new row.
            pack();            
	}        
        
        public void updateStatus(String s){
            labelLast.setText(s);
            pack();            
        }
    }   
    
    public int showProcessing(RavaString rs){
        try{
            MyFrame mf = new MyFrame(rs);
            // Post-increment, so the first dialog gets key 0; -1 signals that no dialog was
            // created.
            int ret = seq++;
            ht.put(""+ret,mf);
            return ret;
        }catch(Exception e){
            e.printStackTrace();
            return -1;
        }
    }
    public boolean isProcessing(int key){
        try{
            MyFrame mf = getMyFrame(key);
            // False for an unknown or stopped key, and also after the user has asked to cancel.
            return (mf!=null) && (mf.running);
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
    }    

    // progress is shown as a percentage of max
    public void showSubProcess(String message, int current, int max,int key){        
        MyFrame mf = (MyFrame)ht.get(""+key);
        if(mf!=null){            
            // Example: current 3 and max 8 give 0.375*100 = 37.5, truncated to "37%"; with max 0,
            // Java's int cast turns Infinity into Integer.MAX_VALUE and NaN (0/0) into 0.
            mf.updateStatus((int)((current*1.0/(max*1.0))*100.0)+"%");
        }
        // Logged in debug mode even when no dialog matches the key.
        log("Message " + message + " " +current+"/"+max);
    }
    
    private void log(String s){
        if(DMSConstants.debug){
            System.out.println("[SwingMessagesFactory] "+s);
        }
    }
    
    
    
    public void showProcessing(int key, RavaString rs){                
        try{
            MyFrame mf = getMyFrame(key);
            if(mf!=null){
                mf.addRS(rs);                                
                if(DMSConstants.debug)System.out.println(rs.toString());
                mf.pack();                                                
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }    
    
    private MyFrame getMyFrame(int key){
        return (MyFrame)ht.get(""+key);
    }
    
    public void stopProcessing(int key){
        try{
            MyFrame mf = getMyFrame(key);
            if(mf!=null){
                mf.setVisible(false);
                mf.dispose();                                                
                // Removing the key makes later isProcessing calls return false and updates for
                // that key do nothing.
                ht.remove(""+key);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    public String askInput(String message){
        // In automatic mode the prompt itself is returned as the answer; otherwise JOptionPane
        // returns null on cancel, and the prompt is not resolved through Messages.
        if(automatic)return message;
        return JOptionPane.showInputDialog(getDefaultFrame(), message);
    }
      

    
    private class MessageStatus extends RavaLabel implements Watched{    
	protected Vector statusLines;	
        protected int historySize;
        protected JPopupMenu popup;
        private BigBrother clearer = null;
        
	public MessageStatus(){
	    super(rava);	
	    statusLines = new Vector();
            // Cap on both the kept lines and the popup items.
            historySize = 10;
            addMouseListener(new MyListener());
            popup = new JPopupMenu("GuiLbl_StatusHistory");
	}
	
	public void addStatusMessage(String message){
	    changeText(message);
	    // Newest lines go to index 0, while popup items are appended, so the popup lists the
	    // oldest first.
	    statusLines.insertElementAt(getText(),0);
            JMenuItem item = new JMenuItem(""+Calendar.getInstance().getTime()+" "+getText());
            item.setEnabled(false);
            popup.add(item);
            // A single watcher is created lazily; later messages stop it if it is still watching
            // and restart it instead of creating another.
            if(clearer==null){
                clearer = new BigBrother(this,10);
            }else{
                if(clearer.isWatching()){
                    clearer.stop();
                }
                clearer.restartWatching();
            }
            // Example: the 11th message makes the size 11, so index 10 (the oldest line) and popup
            // item 0 (the oldest item) are removed, bringing both back to 10.
            if(statusLines.size()>historySize){
		statusLines.removeElementAt(historySize);
                popup.remove(0);
            }
	}
        
        public void timeToDie(){
            changeText(rava);
        }
        
        public class MyListener extends MouseAdapter {            
             public void mousePressed(MouseEvent e) {
             	maybeShowPopup(e);
             }
             
             public void mouseReleased(MouseEvent e) {
             	maybeShowPopup(e);
             }
             
             private void maybeShowPopup(MouseEvent e) {
                     // Checked on both press and release because platforms differ on which mouse
                     // event is the popup trigger.
                     if (e.isPopupTrigger()) {                             
                             popup.show(e.getComponent(), e.getX(), e.getY()); 
                     }
             }
         }        
    }        
    
    public JFrame getDefaultFrame(){
        // Unlike log, this prints on every call, regardless of the debug flag.
        System.out.println("[SwingMessagesFactory] "+"getFrame()");
        return RavaFrame.getDefaultFrame();
    }
}
