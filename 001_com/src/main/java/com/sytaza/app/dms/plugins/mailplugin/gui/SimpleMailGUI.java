/*
 * Builds and runs one Swing window for reviewing and editing a single outgoing mail. showMail
 * rebuilds the header, button and message panels from a MailInformation. For each field it uses
 * the mail's edit_degree properties to decide whether the field is editable, read-only, appendable
 * or left out. getMail later reads the widgets back into that same object under the same per-field
 * rules. Each field uses a pair of widgets, one read-only for the existing value and one for user
 * input. Attachments are edited through a list model that the nested listeners change as the user
 * browses, adds and removes paths, while Send and Cancel carry whatever listener the caller
 * registers.
 */
package com.sytaza.app.dms.plugins.mailplugin.gui;

import com.sytaza.app.dms.layers.interlayer.MailInformation;
import com.sytaza.util.algorithms.DotList;
import com.sytaza.util.algorithms.DotListModel;
import com.sytaza.util.filesystem.RavaFileBase;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaFrame;
import com.sytaza.util.gui.RavaLabel;
import com.sytaza.util.gui.RavaTableLayout;
import com.sytaza.util.gui.RavaVerticalPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import static com.sytaza.app.dms.plugins.mailplugin.control.MailTriggerConstants.APPENDABLE;
import static com.sytaza.app.dms.plugins.mailplugin.control.MailTriggerConstants.ATTACHMENTS;
import static com.sytaza.app.dms.plugins.mailplugin.control.MailTriggerConstants.BCC;
import static com.sytaza.app.dms.plugins.mailplugin.control.MailTriggerConstants.CC;
import static com.sytaza.app.dms.plugins.mailplugin.control.MailTriggerConstants.EDITABLE;
import static com.sytaza.app.dms.plugins.mailplugin.control.MailTriggerConstants.FROM;
import static com.sytaza.app.dms.plugins.mailplugin.control.MailTriggerConstants.MESSAGE;
import static com.sytaza.app.dms.plugins.mailplugin.control.MailTriggerConstants.MODIFIER_START;
import static com.sytaza.app.dms.plugins.mailplugin.control.MailTriggerConstants.SEND_ATTACHMENTS;
import static com.sytaza.app.dms.plugins.mailplugin.control.MailTriggerConstants.SUBJECT;
import static com.sytaza.app.dms.plugins.mailplugin.control.MailTriggerConstants.TO;
import static com.sytaza.app.dms.plugins.mailplugin.control.MailTriggerConstants.VISIBLE;

public class SimpleMailGUI{

    /**
     * Send and Cancel carry the caller's listener; Browse, Add and Remove drive the attachment
     * editor that makeStringList builds.
     */
    RavaButton send_b = new RavaButton("MailBtn_Send"), 
                cancel_b = new RavaButton("GuiBtn_Cancel"),
                remove_b = new RavaButton("ColSel_ButtonRemove"),
                add_b = new RavaButton("ColSel_ButtonAdd"),
                browse_b = new RavaButton("GuiBtn_Browse");
    
    /**
     * The one frame reused for every mail; dispose sets it to null.
     */
    RavaFrame editor = null;

    JPanel base_null = new JPanel();
    /**
     * Regions of base are placed once in the constructor; header_area, message_area and
     * button_area are cleared and refilled on each showMail.
     */
    JPanel base = new JPanel(new BorderLayout()),
           header_area = new JPanel(new GridLayout(1,1)),
           message_area =  new JPanel(new GridLayout(1,1)), 
           button_area = new JPanel();

    /**
     * List view over dlm, recreated whenever makeStringList builds the attachment editor; the
     * listeners use it only through controls that sit beside it in that editor.
     */
    JList attach = null;
    /**
     * Each header field has a pair: the plain field shows the mail's existing value read-only in
     * VISIBLE and APPENDABLE mode, and the _2 field takes user input in EDITABLE and APPENDABLE
     * mode. temp_attach holds a path until Add moves it into the attachment list.
     */
    JTextField to = new JTextField(30),
               to_2 = new JTextField(30), 
               from = new JTextField(30),
               from_2 = new JTextField(30), 
               cc = new JTextField(30),
               cc_2 = new JTextField(30),
               bcc = new JTextField(30),
               bcc_2 = new JTextField(30), 
               subject = new JTextField(30), 
               subject_2 = new JTextField(30), 
               temp_attach = new JTextField("", 15);

    /**
     * Null unless an attachment editor list is built for the current mail; getMail treats null as
     * no user-entered attachments.
     */
    DotListModel dlm = null;
    /**
     * Same pairing for the body: message shows the existing text and message_2 takes new text.
     */
    JTextArea message = new JTextArea("", 7, 35),
              message_2 = new JTextArea("", 7, 35); 

    RavaLabel tol = new RavaLabel("MailLbl_To"), 
              froml = new RavaLabel("MailLbl_From"),
              ccl = new RavaLabel("cc:"),
              bccl = new RavaLabel("bcc:"), 
              subjectl = new RavaLabel("MailLbl_Subject"), 
              messagel=new RavaLabel("MailLbl_Message"),
              attachl = new RavaLabel("MailLbl_Attachments");


 

    /**
     * The mail being edited; getMail writes into this same object and returns it, so showMail must
     * have run before getMail.
     */
    MailInformation mailinfo = null;

    /**
     * Builds the fixed frame skeleton once: buttons at the south inside a blue border, the
     * scrollable message area in the centre and the header at the north, then centres the frame on
     * screen. With a 1920x1080 screen and the 500x550 size, the location is ((1920-500)/2,
     * (1080-550)/2) = (710, 265).
     */
    public SimpleMailGUI(){ 
        editor = new RavaFrame("MailLbl_Title", false);
        editor.getContentPane().add(base);
        browse_b.addActionListener(new SimpleMailGUI.BrowseListener());
        add_b.addActionListener(new SimpleMailGUI.AddRemoveListener());
        remove_b.addActionListener(new SimpleMailGUI.AddRemoveListener());
        temp_attach.addActionListener(new SimpleMailGUI.TextFieldListener());
        // Closing the window is routed through the Cancel button so it reaches the same listeners
        // as pressing Cancel.
        editor.addWindowListener(new WindowAdapter(){
            public void windowClosing(WindowEvent we){
                cancel_b.doClick();
            }
        });
        JPanel temp = new JPanel(new BorderLayout(5,5));
        temp.add(button_area, BorderLayout.CENTER);
        temp.setBorder(new LineBorder(new Color(0,0,150), 2));
        base.add(temp, BorderLayout.SOUTH);
        base.add(new JScrollPane(message_area), BorderLayout.CENTER);
        JPanel temp2 = new JPanel(new BorderLayout());
        temp2.add(header_area, BorderLayout.CENTER);




        base.add(temp2, BorderLayout.NORTH);
        editor.setSize(new Dimension(500, 550));
        Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
        Rectangle frameDim = editor.getBounds();
        editor.setLocation((screenDim.width - frameDim.width) / 2, (screenDim.height - frameDim.height) / 2);
    }

    /**
     * Displays a mail for editing; a null argument becomes an empty MailInformation. The three
     * builders run before the frame is shown, and makeMessagearea resets dlm so attachment edits
     * from an earlier mail do not carry into getMail.
     */
    public void showMail(MailInformation mailinfo){
        this.mailinfo = mailinfo;
        if(this.mailinfo == null)
            this.mailinfo = new MailInformation();
        makeHeader();
        makeButtons();
        makeMessagearea();
        editor.setVisible(true);
    }
 
    /**
     * Writes the user's input back into mailinfo field by field, using the same edit_degree mode
     * the widgets were built with, where a missing mode counts as EDITABLE. EDITABLE takes the _2
     * widget's text alone, and APPENDABLE joins the read-only value with the new text. Any other
     * mode, such as VISIBLE, leaves the stored value untouched.
     */
    public MailInformation getMail(){
        /* Making the subject field */
        String mod = mailinfo.edit_degree.getProperty(MODIFIER_START+SUBJECT);
        if(mod == null || mod.equalsIgnoreCase(EDITABLE)){
            mailinfo.setSubject(subject_2.getText());
        } else if(mod.equalsIgnoreCase(APPENDABLE)){
            // Subject parts are joined by a space: "Weekly report" plus "final" gives "Weekly
            // report final".
            mailinfo.setSubject(subject.getText()+" "+subject_2.getText());
        }
        /* Making the from field */
        mod = mailinfo.edit_degree.getProperty(MODIFIER_START+FROM);
        if(mod == null || mod.equalsIgnoreCase(EDITABLE)){
            mailinfo.setFrom(from_2.getText().trim());
        }else if(mod.equalsIgnoreCase(APPENDABLE)){
            // From parts are concatenated with no separator, unlike the comma-joined address lists
            // below.
            mailinfo.setFrom(from.getText().trim() + from_2.getText().trim());
        }
        /* Making the to field */
        mod = mailinfo.edit_degree.getProperty(MODIFIER_START+TO);
        if(mod == null || mod.equalsIgnoreCase(EDITABLE)){
            mailinfo.setRecipients(to_2.getText().trim());
        }else if(mod.equalsIgnoreCase(APPENDABLE)){
            // Address lists are joined with a comma: existing "p" and new "q" give "p,q".
            mailinfo.setRecipients(to.getText().trim() + "," + to_2.getText().trim());
        }
        /* Making the CC field */
        mod = mailinfo.edit_degree.getProperty(MODIFIER_START+CC);
        if(mod == null || mod.equalsIgnoreCase(EDITABLE)){
            mailinfo.setCC(cc_2.getText().trim());
        }else if(mod.equalsIgnoreCase(APPENDABLE)){
            mailinfo.setCC(cc.getText().trim() + "," + cc_2.getText().trim());
        }
        /* Making the BCC field */
        mod = mailinfo.edit_degree.getProperty(MODIFIER_START+BCC);
        if(mod == null || mod.equalsIgnoreCase(EDITABLE)){
            mailinfo.setBCC(bcc_2.getText().trim());
        }else if(mod.equalsIgnoreCase(APPENDABLE)){
            mailinfo.setBCC(bcc.getText().trim() + "," + bcc_2.getText().trim());
        }
        /* Making the text field */
        mod = mailinfo.edit_degree.getProperty(MODIFIER_START+MESSAGE);
        if(mod == null || mod.equalsIgnoreCase(EDITABLE)){
            // In EDITABLE mode a CRLF is added after the user's text; in APPENDABLE mode a CRLF
            // separates the existing text from the new text.
            mailinfo.setMessageText(message_2.getText()+"\r\n");
        }else if(mod.equalsIgnoreCase(APPENDABLE)){
            mailinfo.setMessageText(message.getText() + "\r\n" + message_2.getText());
        }
        /* Making the attachment(s) */
        mod = mailinfo.edit_degree.getProperty(MODIFIER_START+ATTACHMENTS);
        // In EDITABLE mode the list model replaces the filenames. dlm is null when no attachment
        // editor was built, for instance when SEND_ATTACHMENTS is not "true", and the filenames
        // are then cleared.
        if(mod == null || mod.equalsIgnoreCase(EDITABLE)){
            if(dlm != null)
                mailinfo.setFilenames(DotList.listToArray(dlm.toString()));
            else
                mailinfo.setFilenames(null);
        } else if(mod.equalsIgnoreCase(APPENDABLE)) {
            // APPENDABLE keeps the existing names first and adds the names entered in the editor
            // after them: existing {"a.txt"} and new {"b.txt", "c.txt"} give {"a.txt", "b.txt",
            // "c.txt"}.
            String[] files = mailinfo.getFilenames();
            if(files == null) files = new String[0];
            String[] newfiles = (dlm == null) ? new String[0] : DotList.listToArray(dlm.toString());
            String[] all = new String[newfiles.length + files.length];
            System.arraycopy(files, 0, all, 0, files.length);
            System.arraycopy(newfiles, 0, all, files.length, newfiles.length);
            mailinfo.setFilenames(all);
        }
        return mailinfo;
    }

    /**
     * Registers one listener on both Send and Cancel and enables both buttons, undoing the
     * disabling done by removeActionListener.
     */
    public void addActionListener(ActionListener al){
        send_b.addActionListener(al);
        cancel_b.addActionListener(al);
        send_b.setEnabled(true);
        cancel_b.setEnabled(true);
    }

    /**
     * Enables or disables Send and Cancel together without changing their listeners.
     */
    public void enable(boolean b){
        send_b.setEnabled(b);
        cancel_b.setEnabled(b);
    }


    /**
     * Detaches the listener from Send and Cancel and disables both, so they stay inert until
     * addActionListener is called again.
     */
    public void removeActionListener(ActionListener al){
        send_b.removeActionListener(al);
        cancel_b.removeActionListener(al);
        send_b.setEnabled(false);
        cancel_b.setEnabled(false);
    }

    /**
     * Shows a modal information dialog centred on the editor frame.
     */
    public void makeInfoBanner(String message, String title){
           new JOptionPane();
           JOptionPane.showMessageDialog(editor, message , title, JOptionPane.INFORMATION_MESSAGE);
    }

    /** Kills the reference to the frame, so that
     *  the gui might be garbage collected.
     */
    public void dispose(){
        // showMail must not be called after this, because it uses editor, which is left null.
        editor.dispose();
        editor = null;
    }

    /**
     * Returns the JOptionPane result constant for the chosen button, such as YES_OPTION, or
     * CLOSED_OPTION if the dialog is closed; confirm_mode is a JOptionPane option type such as
     * YES_NO_OPTION.
     */
    public int makeConfirmBanner(String message, String title, int confirm_mode){
           new JOptionPane();
           return JOptionPane.showConfirmDialog(editor, message , title, confirm_mode);
    }

    /**
     * Rebuilds the one-column body section: the message text area, then the attachment section
     * only when the SEND_ATTACHMENTS property is "true", ignoring case. When a builder returns
     * null, its section and label are left out; this happens for an unknown mode or for a VISIBLE
     * attachment list with no files.
     */
    private void makeMessagearea(){
        message_area.removeAll();
        // Cleared here so that getMail sees a model only if getAttachments builds a new editor
        // below.
        dlm = null;
        String mode = mailinfo.edit_degree.getProperty(MODIFIER_START+MESSAGE);
        if(mode == null) mode = EDITABLE;
        RavaVerticalPanel rvp = new RavaVerticalPanel();
        RavaTableLayout rtl = new RavaTableLayout(rvp, 1, 15, 10);
        rvp.setLayout(rtl);
        rtl.setResizeableCol(0, true);
        JPanel temp = getTextArea(message, message_2, mailinfo.getMessageText(), mode);
        if(temp != null){
            rvp.add(messagel);
            rvp.add(temp);
        }
        String sa = mailinfo.edit_degree.getProperty(SEND_ATTACHMENTS);
        if(sa != null && sa.equalsIgnoreCase("true")){
            mode = mailinfo.edit_degree.getProperty(MODIFIER_START+ATTACHMENTS);
            if(mode == null) mode = EDITABLE;
            temp = getAttachments(mailinfo.getFilenames(), mode);
            if(temp != null){
                rvp.add(attachl);
                rvp.add(temp);
            }
        }
        message_area.add(rvp);
    }

    /**
     * Builds the attachment section for the given mode. EDITABLE gives an editor preloaded with
     * the current filenames, and VISIBLE gives a disabled list, or null when there are no files.
     * APPENDABLE shows the existing names disabled above an empty editor, so dlm holds only newly
     * entered paths, which getMail then appends. Any other mode returns null.
     */
    private JPanel getAttachments(String[] filenames, String mod){
        JPanel temp = new JPanel(new BorderLayout(10, 10));

        if(mod.equalsIgnoreCase(EDITABLE)){      
            temp.add(makeStringList(filenames), BorderLayout.CENTER);
        }else if(mod.equalsIgnoreCase(VISIBLE)){
            if(filenames==null|| filenames.length == 0) return null;
            JList list = new JList(filenames);
            list.setVisibleRowCount(4);
            JPanel panel = new JPanel(new GridLayout(1,1));
            panel.add(new JScrollPane(list));
            list.setEnabled(false);
            temp.add(panel, BorderLayout.CENTER);
        }else if(mod.equalsIgnoreCase(APPENDABLE)){
            if(filenames != null && filenames.length != 0){
                JList list = new JList(filenames);
                list.setVisibleRowCount(4);
                JPanel panel = new JPanel(new GridLayout(1,1));
                panel.add(new JScrollPane(list));
                list.setEnabled(false);
                temp.add(panel, BorderLayout.NORTH);
            }
            temp.add(makeStringList(null), BorderLayout.CENTER);
        }else return null;
        return temp;
    }

    /**
     * Builds the attachment editor: the path field on top, Browse, Add and Remove on the right,
     * and the list in the centre. It replaces dlm and attach, so only the latest editor feeds
     * getMail. Add and Remove start disabled, and the listeners enable them once there is a path
     * or a selection.
     */
    private JPanel makeStringList(String[] filenames){
        JPanel sla = new JPanel(new BorderLayout());
        JPanel butarea = new JPanel(new GridLayout(3,1));
        butarea.add(browse_b);
        butarea.add(add_b);
        butarea.add(remove_b);
        remove_b.setEnabled(false);
        add_b.setEnabled(false);
        sla.add(temp_attach, BorderLayout.NORTH);
        sla.add(butarea, BorderLayout.EAST);
        if(filenames != null){
           dlm = new DotListModel(DotList.arrayToList(filenames));
           attach = new JList(dlm);
        } else { // If there are no attachments.
           // A one-entry array is turned into a model and that entry is removed, leaving an empty
           // model for new paths.
           String[] temp = new String[1]; temp[0] = "";
           dlm = new DotListModel(DotList.arrayToList(temp));
           dlm.removeValue(0);
           attach = new JList(dlm);
        }
        // Single-interval selection is what lets AddRemoveListener remove a selection by
        // repeatedly removing its first index.
        attach.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        attach.addListSelectionListener(new SimpleMailGUI.ListListener());
        attach.setVisibleRowCount(3);
        JScrollPane scroll = new JScrollPane(attach);
        sla.add(scroll, BorderLayout.CENTER);
        return sla;
    }

    /**
     * Rebuilds the two-column header, with a fixed-width label on the left and a stretching field
     * on the right, in the order From, To, CC, BCC, Subject. Each mode defaults to EDITABLE when
     * its property is missing, and a field with an unknown mode is left out together with its
     * label.
     */
    private void makeHeader(){
        header_area.removeAll();
        RavaVerticalPanel rvp = new RavaVerticalPanel();
        RavaTableLayout rtl = new RavaTableLayout(rvp, 2, 15, 10);
        rvp.setLayout(rtl);
        rtl.setResizeableCol(0, false);
        rtl.setResizeableCol(1, true);

        String mode = mailinfo.edit_degree.getProperty(MODIFIER_START+FROM);
        if(mode == null) mode = EDITABLE;
        String def = "";
        JPanel temp = new JPanel();
        // From, To and CC turn a null value into empty text here; BCC and Subject rely on
        // getTextField doing the same.
        if(mailinfo.getFrom() == null) def = "";
        else def = mailinfo.getFrom().toString();
        temp = getTextField(from, from_2, def, mode); 
        if(temp != null){
            rvp.add(froml);
            rvp.add(temp);
        }        

        mode = mailinfo.edit_degree.getProperty(MODIFIER_START+TO);
        if(mode == null) mode = EDITABLE;
        if(mailinfo.getRecipients() == null){
            def = "";
        } else {
            def = mailinfo.getRecipients();
            if(def == null) def = "";
        }
        temp = getTextField(to, to_2, def, mode);
        if(temp != null){
            rvp.add(tol);
            rvp.add(temp);
        }

        mode = mailinfo.edit_degree.getProperty(MODIFIER_START+CC);
        if(mode == null) mode = EDITABLE;
        if(mailinfo.getCC() == null) def = "";
        else { def = mailinfo.getCC(); if(def == null) def = "";}
        temp = getTextField(cc, cc_2, def, mode);
        if(temp != null){
            rvp.add(ccl);
            rvp.add(temp);
        }


        mode = mailinfo.edit_degree.getProperty(MODIFIER_START+BCC);
        if(mode == null) mode = EDITABLE;
        temp = getTextField(bcc, bcc_2, mailinfo.getBCC(), mode);
        if(temp != null){
            rvp.add(bccl);
            rvp.add(temp);
        }

        mode = mailinfo.edit_degree.getProperty(MODIFIER_START+SUBJECT);
        if(mode == null) mode = EDITABLE;
        temp = getTextField(subject, subject_2, mailinfo.getSubject(), mode);
        if(temp != null){
            rvp.add(subjectl);
            rvp.add(temp);
        }
        header_area.add(rvp);
    }

    /**
     * Puts Send and Cancel side by side in a fresh panel each time a mail is shown.
     */
    private void makeButtons(){
        button_area.removeAll();
        JPanel buttons = new JPanel(new GridLayout(1,2, 5,10));
        buttons.add(send_b);
        buttons.add(cancel_b);
        button_area.add(buttons, BorderLayout.CENTER);        
    }

    /**
     * Places the solid/extra pair for one header field according to the mode and returns null for
     * an unknown mode. EDITABLE shows extra prefilled with the value, and VISIBLE shows solid
     * read-only with the value. APPENDABLE shows the read-only value above an emptied extra for
     * new text. The same two fields are reused for every mail, so the shown ones have their text
     * reset on each call.
     */
    private JPanel getTextField(JTextField solid, JTextField extra, String text, String mod){
        JPanel tf = new JPanel(new BorderLayout(10, 5));
        if(mod.equalsIgnoreCase(EDITABLE)){
            extra.setText(text == null ? "" : text);
            tf.add(extra);
        }else if(mod.equalsIgnoreCase(VISIBLE)){
            solid.setText(text == null ? "" : text);
            solid.setEditable(false);
            tf.add(solid);
        }else if(mod.equalsIgnoreCase(APPENDABLE)){
            solid.setText(text == null ? "" : text);
            solid.setEditable(false);     
            extra.setText("");
            tf.add(solid, BorderLayout.NORTH);
            tf.add(extra, BorderLayout.CENTER);
        }else return null;
        return tf;
    }



    /**
     * Body counterpart of getTextField that wraps each area in a scroll pane. EDITABLE and VISIBLE
     * grow the shown area to 14 rows, and the caret is set to 0 so the view opens at the start of
     * the text.
     */
    private JPanel getTextArea(JTextArea solid, JTextArea extra, String text, String mod){
        JScrollPane jspextra = new JScrollPane(extra);
        JScrollPane jsp = new JScrollPane(solid);
        JPanel ta = new JPanel(new BorderLayout(10, 5));
        if(mod.equalsIgnoreCase(EDITABLE)){
            extra.setText(text == null ? "" : text);
            extra.setRows(14);
            extra.setEditable(true);
            extra.setCaretPosition(0);
            ta.add(jspextra);
        }else if(mod.equalsIgnoreCase(VISIBLE)){
            solid.setText(text == null ? "" : text);
            solid.setRows(14);
            solid.setEditable(false);
            solid.setCaretPosition(0);
            ta.add(jsp);
        }else if(mod.equalsIgnoreCase(APPENDABLE)){
            solid.setText(text);
            solid.setEditable(false);
            solid.setCaretPosition(0);
            extra.setText("");
            ta.add(jsp, BorderLayout.NORTH);
            ta.add(jspextra, BorderLayout.CENTER);
        }else return null;
        return ta;
    }

    /**
     * Pressing Enter in the path field enables Add for the typed path, clears the list selection
     * and turns Remove off.
     */
    class TextFieldListener implements ActionListener{
        public void actionPerformed(ActionEvent ae){
            add_b.setEnabled(true);
            attach.clearSelection();
            remove_b.setEnabled(false);
        }
    }


    /**
     * Any selection change in the list switches to remove mode: Add off, Remove on.
     */
    class ListListener implements ListSelectionListener{
        public void valueChanged(ListSelectionEvent lse){
            add_b.setEnabled(false);
            remove_b.setEnabled(true);
        }
    }

    /**
     * Tells Add from Remove by comparing the action command with each button's text, ignoring
     * case. Add inserts the path field's text at the top of the list when it is not blank, and
     * Remove deletes the selected interval.
     */
    class AddRemoveListener implements ActionListener{
        public void actionPerformed(ActionEvent ae){
            String event = ae.getActionCommand();
            if(event.equalsIgnoreCase(add_b.getText())){
                if(temp_attach.getText().trim().length() != 0){
                    // The untrimmed text is stored; the trimmed form is used only for the blank
                    // check.
                    dlm.addValue(temp_attach.getText(), 0);
                    temp_attach.setText("");    
                    // The buttons are disabled after clearSelection because clearing a non-empty
                    // selection notifies ListListener, which turns Remove back on.
                    attach.clearSelection();
                    remove_b.setEnabled(false);
                    add_b.setEnabled(false);
                }
            } else if(event.equalsIgnoreCase(remove_b.getText())){
                if(attach.getSelectedIndex() != -1){
                    // The selection is one interval, so its first index is removed once per selected entry.
                    int[] sel = attach.getSelectedIndices();
                    // For a selected interval 2..4 this removes index 2 three times, because each
                    // removal shifts the next entry down into that index.
                    for(int i=0;i<sel.length; i++)
                        dlm.removeValue(sel[0]);
                    attach.clearSelection();
                    remove_b.setEnabled(false);
                }
            }
        }
    }

    /**
     * Opens a file chooser starting from the location derived from the path field's text. An
     * approved file is written into the path field and Add is enabled, but the file reaches the
     * list only when Add is pressed. Any exception is printed and the dialog is dropped.
     */
    class BrowseListener implements ActionListener{
        public void actionPerformed(ActionEvent ae){
            try{
                String temp = temp_attach.getText();
                if(temp== null || temp.length() == 0) temp= " ";
                JFileChooser jfc = new JFileChooser(RavaFileBase.getDirectFile(temp).getFile());
                jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
                jfc.setDialogTitle("Attachments");
                int ret = jfc.showDialog(editor, "Select");
                if(ret == JFileChooser.APPROVE_OPTION){
                    temp_attach.setText(jfc.getSelectedFile().toString());
                    add_b.setEnabled(true);
                }
            } catch(Exception e){
                e.printStackTrace();
            }
        }
    }

}
