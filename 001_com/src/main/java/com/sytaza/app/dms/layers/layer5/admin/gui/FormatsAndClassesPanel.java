package com.sytaza.app.dms.layers.layer5.admin.gui;

import com.sytaza.app.dms.layers.layer5.admin.logic.AdminController;
import com.sytaza.util.gui.RavaTabs;

import java.awt.GridLayout;

import javax.swing.JPanel;

/**
 * This tabbed combines the functionality of <b>ObjectClassesPanel</b>
 * and <b>DocumentFormatsPanel</b> objects for the User's viewing pleasure.
 */
public class FormatsAndClassesPanel
extends JPanel
{

// Property ----------------------------------------------------------

/**
 * The <b>ObjectClassesPanel</b> along for the ride with the 
 * <b>DocumentFormatsPanel</b>.
 */
private ObjectClassesPanel classesPanel;

/**
 * The operative <b>DocumentFormatsPanel</b> that combines with its 
 * companion panel.
 */
private DocumentFormatsPanel formatsPanel;

// Constructor -------------------------------------------------------

/**
 * Constructs a <b>FormatsAndClassesPanel</b> instance, which is
 * effectively a <b>JTabbedPane</b> combining two panels into one.
 * 
 * @param controller a valid <b>AdminController</b> object.
 * @param statusBar a valid <b>StatusBarInterface</b> object.
 */
public FormatsAndClassesPanel( AdminController controller, StatusBarInterface statusBar )
{
   super();
   classesPanel = new ObjectClassesPanel(controller, statusBar);
   formatsPanel = new DocumentFormatsPanel(controller, statusBar);
   // Both panels are created up front and placed on tabs, so switching tabs keeps each panel's
   // state.
   RavaTabs tabbedPane = new RavaTabs();
   tabbedPane.addTab("AdmCls_LblObjectClasses", classesPanel);
   tabbedPane.addTab("AdmFmt_LblDocumentFormats", formatsPanel);
   // The default GridLayout gives the single tabbed pane the whole panel.
   setLayout(new GridLayout());
   add(tabbedPane);

} // Constructor

// Function ----------------------------------------------------------

/**
 * This method is called to refresh the visual representation of
 * the two panels
 */
public void refresh()
{
	// Both panels are refreshed whichever tab is showing, so neither shows old data when its tab
	// is selected.
	classesPanel.refresh();
	formatsPanel.refresh();
}

} // FormatsAndClassesPanel
