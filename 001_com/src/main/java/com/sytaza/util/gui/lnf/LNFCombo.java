/*
 * A combo box that lists the installed Swing look and feels. When built with doesChange true, it
 * switches the look and feel on each selection and tells every registered LNFListener. The
 * constructor fills two parallel static vectors, display names and class names, whose indexes
 * match the combo items; each new combo replaces both, so all instances share the latest lists.
 * The Windows look and feel class is swapped for the Rava Windows class whenever one is applied or
 * returned, and changeVisible maps it back before searching.
 */
package com.sytaza.util.gui.lnf;

import com.sytaza.util.gui.lnf.rava.RavaLookAndFeel;
import com.sytaza.util.language.RavaString;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.UIManager;

public class LNFCombo extends JComboBox{
    /**
     * Shared by every instance and by the static setLNF. Duplicates are kept, so a listener added
     * twice is notified twice.
     */
    static Vector listeners = new Vector();
    static Vector lnfs = new Vector();
    static Vector lnfsc = new Vector();
    RavaLookAndFeel rava;
    static String metalTheme;
    boolean doesChange;
    
    public LNFCombo(boolean doesChange){
        this.doesChange = doesChange;
        rava = new RavaLookAndFeel();
        // Runs before the installed list is read, so anything it registers appears in the combo.
        LNFMenu.installOnce("RavaLookAndFeel", "com.sytaza.util.gui.lnf.rava.RavaLookAndFeel");
        UIManager.LookAndFeelInfo li[] = UIManager.getInstalledLookAndFeels();
        lnfs = new Vector();
        lnfsc = new Vector();
        for (int i = 0; i < li.length; i++){
            lnfs.addElement(li[i].getName());
            lnfsc.addElement(li[i].getClassName());
        }
        for (int i = 0; i < lnfs.size(); i++){
            addItem(new RavaString(lnfs.elementAt(i).toString()));
        }
        MyActionListener myListener = new MyActionListener();
        // Without doesChange, the combo only records a choice for getSelectedLNF to report.
        if (doesChange){
            addActionListener(myListener);
        }
    }
  
    public static void setLNF(String lnfName){
        try {
            // A null name throws here inside the try, so it is printed as not loaded and listeners
            // are still notified.
            if (lnfName.equals("com.sun.java.swing.plaf.windows.WindowsLookAndFeel")){
                lnfName = "com.sytaza.util.gui.lnf.rava.RavaWindowsLookAndFeel";
            }
            UIManager.setLookAndFeel(lnfName);
        } catch (Exception exc) {
            System.err.println("Could not load LookAndFeel: " + lnfName);
        }
        // Listeners are notified whether or not setLookAndFeel succeeded.
        sendLNFChangedEvent();
    }
    
    public String getSelectedLNF(){
        // With no selection the index is -1, which is returned as an empty string instead of being
        // used as a vector index.
        if (getSelectedIndex() < 0){
            return "";
        }
        String lnfName = lnfsc.elementAt(getSelectedIndex()).toString();
        if (lnfName.equals("com.sun.java.swing.plaf.windows.WindowsLookAndFeel")){
            lnfName = "com.sytaza.util.gui.lnf.rava.RavaWindowsLookAndFeel";
        }
        return lnfName;
    }
    
    public void changeVisible(String lnf){
        if ("com.sytaza.util.gui.lnf.rava.RavaWindowsLookAndFeel".equals(lnf)){
            lnf = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
        }
        for (int i = 0; i < lnfsc.size(); i++){
            if (lnfsc.elementAt(i).toString().equals(lnf)){
                // setSelectedIndex fires the action listener, so on a combo built with doesChange
                // true this also applies the look and feel; with no match the selection stays as
                // it was.
                setSelectedIndex(i);
                break;
            }
        }
    }
    
    class MyActionListener implements ActionListener {  
        
        public void actionPerformed(ActionEvent e) {  
            String lnfName = lnfsc.elementAt(getSelectedIndex()).toString();
            if (lnfName.equals("com.sun.java.swing.plaf.windows.WindowsLookAndFeel")){
                lnfName = "com.sytaza.util.gui.lnf.rava.RavaWindowsLookAndFeel";
            }
            if (doesChange){
                try {
                    UIManager.setLookAndFeel(lnfName);
                } catch (Exception exc) {
                    System.err.println("Could not load LookAndFeel: " + lnfName);
                }
                sendLNFChangedEvent();
            }
        }  
    }
    
    private void updateState() {
        String lnfName = UIManager.getLookAndFeel().getClass().getName();
    }
    
    public static void addLNFListener(LNFListener listener) {
        listeners.addElement(listener);
    }

    public static void removeLNFListener(LNFListener listener) {
        listeners.removeElement(listener);
    }

    private static void sendLNFChangedEvent() {
        // Listeners are called in the order they were added, and null entries are skipped.
        for(int i=0; i<listeners.size(); i++) {
            LNFListener listener = (LNFListener)listeners.elementAt(i);
            if(listener != null) {
                listener.LNFChanged();
            }
        }
    }
}
