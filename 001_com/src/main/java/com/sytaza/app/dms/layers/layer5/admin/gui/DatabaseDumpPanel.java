/*
 * Lets an administrator choose an output file and whether users, groups or both are written, then
 * writes a text dump of them through UserDump and GroupDump using the shared AdminController. The
 * dump button starts doDump on a new thread. doDump disables the panel's controls and asks before
 * overwriting an existing file. It then writes a header naming the chosen sections, each chosen
 * section and a footer with the elapsed time, and turns the controls back on when done. Progress
 * and failures are reported through the StatusBarInterface given to the constructor.
 */
package com.sytaza.app.dms.layers.layer5.admin.gui;

import com.sytaza.app.dms.layers.layer5.admin.dump.GroupDump;
import com.sytaza.app.dms.layers.layer5.admin.dump.UserDump;
import com.sytaza.app.dms.layers.layer5.admin.logic.AdminController;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaCheckBox;
import com.sytaza.util.gui.RavaLabel;
import com.sytaza.util.gui.RavaPanel;
import com.sytaza.util.language.Messages;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class DatabaseDumpPanel extends RavaPanel {

    /**
     * Platform line separator, written between the header, the sections and the footer so the dump
     * follows the local line-ending convention.
     */
    private final static String NL = System.getProperty("line.separator");

    /* **************************************************************************************************
     * VARIABLES
     */

    private AdminController controller;
    private StatusBarInterface status;
    private JTextField fillFileName;
    private RavaCheckBox tglUsers;
    private RavaCheckBox tglGroups;
    private JButton btnBrowse;
    private RavaButton btnDump;

    /* **************************************************************************************************
     * CONSTRUCTOR
     */

    public DatabaseDumpPanel(AdminController controller, StatusBarInterface status) {
        super("AdmDmp_LblDatabaseDump");

        this.controller = controller;
        this.status = status;

        fillFileName = new JTextField();
        // The default target sits in the user's home directory, and the path is joined with the
        // platform file separator.
        fillFileName.setText(System.getProperty("user.home") + System.getProperty("file.separator") + "soveliadump.txt");
        tglUsers = new RavaCheckBox("AdmDmp_TglUsers");
        tglGroups = new RavaCheckBox("AdmDmp_TglGroups");
        btnBrowse = new JButton("...");
        btnDump = new RavaButton("AdmDmp_BtnDump");

        RavaLabel lblFileName = new RavaLabel("AdmDmp_LblFileName");
        JPanel fileNamePanel = new JPanel();
        fileNamePanel.setLayout(new BorderLayout());
        fileNamePanel.add(lblFileName, BorderLayout.WEST);
        fileNamePanel.add(fillFileName, BorderLayout.CENTER);
        fileNamePanel.add(btnBrowse, BorderLayout.EAST);
        JPanel selectionPanel = new JPanel();
        // With the row count fixed at 2, GridLayout derives the column count from the number of
        // components, so the two checkboxes stack in a single column.
        selectionPanel.setLayout(new GridLayout(2,2));
        selectionPanel.add(tglUsers);
        selectionPanel.add(tglGroups);
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BorderLayout());
        buttonPanel.add(btnDump, BorderLayout.EAST);
        JPanel panel = new JPanel();
        panel.setBorder(new EmptyBorder(0,5,5,5));
        panel.setLayout(new BorderLayout());
        panel.add(fileNamePanel, BorderLayout.NORTH);
        panel.add(selectionPanel, BorderLayout.CENTER);
        panel.add(buttonPanel, BorderLayout.SOUTH);

        add(panel);

        btnBrowse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doBrowse();
            }
        });

        btnDump.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The dump runs off the event thread so the window stays responsive while the file
                // is written, and doDump disables the button until it ends.
                new Thread() {
                    public void run() {
                        doDump();
                    }
                }.start();
            }
        });

    }

    /* **************************************************************************************************
     * PUBLIC METHODS
     */

    public void setUIEnabled(boolean enabled) {
        // Switches all input controls of the panel together; doDump turns them off for the length
        // of a dump and back on after a cancel, a success or an I/O failure.
        fillFileName.setEnabled(enabled);
        tglUsers.setEnabled(enabled);
        tglGroups.setEnabled(enabled);
        btnBrowse.setEnabled(enabled);
        btnDump.setEnabled(enabled);
    }

    /**
     * Opens a save dialog preset to the path currently in the field; on approval the chosen path
     * replaces the field text, and on cancel the field is left unchanged.
     */
    public void doBrowse() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(Messages.get("AdmDmp_SelectDumpFile"));
        chooser.setSelectedFile(new File(fillFileName.getText()));
        if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        fillFileName.setText(chooser.getSelectedFile().getPath());
        status.setStatus();
    }

    public void doDump() {
        setUIEnabled(false);
        status.setStatus(1, "AdmMsg_DumpingDatabase", true);
        File file = new File(fillFileName.getText());
        // An existing file is overwritten only after the user answers Yes; any other answer,
        // including closing the dialog, restores the controls and status and returns before the
        // file is opened.
        if (file.exists()) {
            if (JOptionPane.showConfirmDialog(this,
                    Messages.get("AdmDlg_TxtWARNING") + "\n\n" +
                            Messages.get("AdmDlg_TxtFileExists") + "\n" +
                            Messages.get("AdmDlg_TxtContentsWillBeLost") + "\n\n" +
                            Messages.get("AdmDlg_TxtConfirmDump"),
                    Messages.get("AdmDlg_LblFileExists"), JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION) {
                setUIEnabled(true);
                status.setStatus();
                return;
            }
        }
        try {
            // Start time in milliseconds since the epoch; the footer reports time1 minus time0,
            // e.g. 1500 for a dump that took one and a half seconds.
            long time0 = Calendar.getInstance().getTime().getTime();
            // Opening the FileOutputStream truncates an existing file, and text is encoded as
            // ISO-8859-1, so characters outside that set cannot be stored as they are.
            Writer out = new OutputStreamWriter(new FileOutputStream(file), "iso-8859-1");
            // The finally block closes the writer even when a section dump throws, which also
            // flushes whatever was buffered up to that point.
            try {
            out.write("// Auric database dump " + Calendar.getInstance().getTime() + NL);
            out.write("// Contents:");
            // The header lists the chosen sections, e.g. " Users Groups" when both boxes are
            // ticked, or nothing after the colon when neither is.
            if (tglUsers.isSelected()) {
                out.write(" Users");
            }
            if (tglGroups.isSelected()) {
                out.write(" Groups");
            }
            out.write(NL);
            // The checkboxes are read a second time here; they cannot change in between because
            // setUIEnabled(false) has disabled them.
            if (tglUsers.isSelected()) {
                out.write(NL);
                new UserDump(controller).dump(out);
            }
            if (tglGroups.isSelected()) {
                out.write(NL);
                new GroupDump(controller).dump(out);
            }
            long time1 = Calendar.getInstance().getTime().getTime();
            out.write(NL + "// Finished in " + (time1 - time0) + "ms" + NL);
            } finally {
                out.close();
            }
            status.setStatus();
        } catch (IOException e) {
            status.setStatus(3, "AdmMsg_DumpFailed");
            e.printStackTrace();
        }
        setUIEnabled(true);
    }

} // end class
