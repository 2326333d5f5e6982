/*
 * A Swing panel that lets an administrator pick configuration sections and export them as one XML
 * file in the home directory. Every checkbox starts selected. Clicking Select All copies its state
 * onto the nine section boxes. Dump runs doDump, which builds a tree of RavaRavaDataData nodes
 * from the controller's admin objects. getXML then converts that tree through layer 4's document
 * module with a named stylesheet, and the resulting text is written to disk.
 */
package com.sytaza.app.dms.layers.layer5.admin.gui;

import com.sytaza.app.dms.layers.interlayer.ConversionDestination;
import com.sytaza.app.dms.layers.interlayer.ConversionParameters;
import com.sytaza.app.dms.layers.interlayer.ConversionSource;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.admin.logic.AdminController;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.gui.RavaPanel;
import com.sytaza.util.text.RavaEncodedString;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class AdminDumpPanel extends RavaPanel
{
	/**
	 * These strings name the section nodes under the dump root, including the node that the
	 * revision admin returns.
	 */
	private static final String CLIENT_CONFIGURATION = "ClientConfiguration";
	private static final String USERS_AND_GROUPS = "UsersAndGroups";
	private static final String VOLUMES_LOCATIONS = "VolumesAndLocations";
	private static final String CLASSES_FORMATS = "ClassesAndFormats";
	private static final String TRIGGER_DEFINITIONS = "TriggerDefinitions";
	private static final String DATAS_IDENTIFIERS = "DatasAndIdentifiers";
	private static final String REVISIONS = "Revisions";
	private static final String TYPES = "Types";
	private static final String PERMISSIONS = "Permissions";

	private AdminController controller;

	/**
	 * doDump reads only the nine section boxes, never chkSelectAll, and checks them in a fixed
	 * order that decides the order of the children.
	 */
	private JCheckBox chkClientConf, chkUsersAndGroups, chkVolumes, chkFormatsAndClasses, chkTriggers,
		chkDatas, chkRevisions, chkTypes, chkPermissions, chkSelectAll;
	private JButton btnDump;
		
	public AdminDumpPanel(AdminController controller)
	{
		super(new BorderLayout());
		// The controller is stored before the components are built, and the admin objects are
		// looked up from it on each dump rather than cached.
		this.controller = controller;
		initComponents();
		initListeners();
	}
	
	private void initComponents()
	{
		JPanel dump = new JPanel();
		// Zero rows with one column lets the grid grow to any number of rows, so the boxes and the
		// button stack vertically at equal height.
		dump.setLayout(new GridLayout(0,1));
		dump.setBorder(new TitledBorder("Dump"));
		
		chkClientConf = new JCheckBox("Client configuration", true);
		chkUsersAndGroups = new JCheckBox("Users and Groups", true);
		chkVolumes = new JCheckBox("Volumes and Locations", true);
		chkFormatsAndClasses = new JCheckBox("Formats and Classes", true);
		chkTriggers = new JCheckBox("Triggers and Sequences", true);
		chkDatas = new JCheckBox("Datas and Identifiers", true);
		chkRevisions = new JCheckBox("Revisions", true);
		chkTypes = new JCheckBox("Types", true);
		chkPermissions = new JCheckBox("Permissions", true);
		chkSelectAll = new JCheckBox("Select All", true);
		
		btnDump = new JButton("Dump");
		
		dump.add(chkClientConf);
		dump.add(chkUsersAndGroups);
		dump.add(chkVolumes);
		dump.add(chkFormatsAndClasses);
		dump.add(chkTriggers);
		dump.add(chkDatas);
		dump.add(chkRevisions);
		dump.add(chkTypes);
		dump.add(chkPermissions);
		dump.add(chkSelectAll);
		dump.add(btnDump);
		
		add(dump, BorderLayout.CENTER);
	}
	
	private void initListeners()
	{
		// State flows only downward: clicking Select All sets the nine boxes to its own state, but
		// toggling a single box leaves Select All unchanged.
		chkSelectAll.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				chkClientConf.setSelected(chkSelectAll.isSelected());
				chkUsersAndGroups.setSelected(chkSelectAll.isSelected());
				chkVolumes.setSelected(chkSelectAll.isSelected());
				chkFormatsAndClasses.setSelected(chkSelectAll.isSelected());
				chkTriggers.setSelected(chkSelectAll.isSelected());
				chkDatas.setSelected(chkSelectAll.isSelected());
				chkRevisions.setSelected(chkSelectAll.isSelected());
				chkTypes.setSelected(chkSelectAll.isSelected());
				chkPermissions.setSelected(chkSelectAll.isSelected());
			}
		});
		
		btnDump.addActionListener(new ActionListener()
		{
			// Listeners run on the Swing event thread, so the panel stays unresponsive until the
			// conversion and the file write have finished.
			public void actionPerformed(ActionEvent e)
			{
				doDump();
			}
		});
	}
	
	/**
	 * Each selected section becomes one child of the root node, in checkbox order. Any failure is
	 * printed and shown to the user, and the file is written only after every section has been built.
	 */
	private void doDump()
	{
		try
		{
			// This root node receives one child for each selected section.
			RavaRavaDataData rrddDump = new RavaRavaDataData("SolrivexConfiguration");
			if (chkClientConf.isSelected())
			{
				RavaRavaDataData rrdd = new RavaRavaDataData(CLIENT_CONFIGURATION);
				rrdd.add(controller.getClientAdmin().dumpClients());
				rrddDump.add(rrdd);
			}
			if (chkUsersAndGroups.isSelected())
			{
				RavaRavaDataData rrdd = new RavaRavaDataData(USERS_AND_GROUPS);
				rrdd.add(controller.getUserAdmin().getDump());
				rrdd.add(controller.getGroupAdmin().getDump(new String[]{""}));
				rrddDump.add(rrdd);
			}
			if (chkVolumes.isSelected())
			{
				RavaRavaDataData rrdd = new RavaRavaDataData(VOLUMES_LOCATIONS);
				rrdd.add(controller.getVolumeAdmin().dumpVolumes());
				rrdd.add(controller.getLocationAdmin().dumpLocations());
				rrddDump.add(rrdd);
			}
			if (chkFormatsAndClasses.isSelected())
			{
				RavaRavaDataData rrdd = new RavaRavaDataData(CLASSES_FORMATS);
				rrdd.add(controller.getClassAdmin().getDump(null));
				rrdd.add(controller.getFormatAdmin().dumpFormats());
				rrddDump.add(rrdd);
			}
			if (chkTriggers.isSelected())
			{
				RavaRavaDataData rrdd = new RavaRavaDataData(TRIGGER_DEFINITIONS);
				rrdd.add(controller.getTriggerAdmin().dumpTriggers(null));
				rrdd.add(controller.getTriggerSequenceAdmin().dumpTriggerSequence());
				rrddDump.add(rrdd);
			}
			if (chkDatas.isSelected())
			{
				RavaRavaDataData rrdd = new RavaRavaDataData(DATAS_IDENTIFIERS);
				rrdd.add(controller.getDataAdmin().dumpDatas(null));
				rrdd.add(controller.getIdentifierAdmin().dumpIdentifiers());
				rrddDump.add(rrdd);
			}
			if (chkRevisions.isSelected())
			{
				// The revision admin returns a ready-built node, so the node is renamed instead of
				// being wrapped in a new one.
				RavaRavaDataData rrdd = controller.getRevisionAdmin2().getRevisionDump();
				rrdd.setName(REVISIONS);
				rrddDump.add(rrdd);
			}
			if (chkTypes.isSelected())
			{
				RavaRavaDataData rrdd = new RavaRavaDataData(TYPES);
		        // The type tree comes first, followed by one entry for each type name in the order
		        // the enumeration returns them.
		        rrdd.add(controller.getTypeAdmin().getTypeTreeDump());
		        for (Enumeration<String> enume = controller.getTypeAdmin().getTypeNameEnumeration(); enume.hasMoreElements();)
		        {
		            rrdd.add(controller.getTypeAdmin().dumpSingleType(enume.nextElement()));
		        }
		        rrddDump.add(rrdd);
			}
			if (chkPermissions.isSelected())
			{
				RavaRavaDataData rrdd = new RavaRavaDataData(PERMISSIONS);
				rrddDump.add(rrdd);
			}
			// The file name in the home directory is fixed; java.io.File accepts the forward slash
			// as a separator on Windows as well.
			File dumpFile = new File(System.getProperty("user.home") + "/solrivex_dump.xml");
			// The stylesheet name decides how the conversion shapes the tree into the exported
			// XML.
			RavaEncodedString res = getXML(controller.getApplication(), rrddDump, "admin/default_export");
			res.write(dumpFile);
		} catch (Exception e)
		{
			// An exception in any section stops the dump before the conversion, and the dialog
			// shows the exception's toString after the prefix.
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "Dump failed: " + e, "Dump", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
     * Converts RavaRavaDataData to XML with the given stylesheet.
     *
     * @return XML string, or null if the conversion fails
     */
    public static RavaEncodedString getXML(Application app, RavaRavaDataData rrdd, String stylesheet)
    {
    	try
        {
            ConversionSource cs = ConversionSource.getRavaDataInstance(rrdd);
            // XML_2 selects the conversion target, and the stylesheet is set on the same parameter
            // object before it is passed to convert.
            ConversionParameters cp = new ConversionParameters(ConversionParameters.XML_2);
            cp.setStyleSheetName(stylesheet);
            
            // The conversion runs in the application's session through layer 4. A result that is
            // not a RavaEncodedString throws a ClassCastException, which the catch below also
            // turns into a null return.
            ConversionDestination cd = app.layer.layer4.getDocumentModule().convert(app.session,cs,cp);

			return (RavaEncodedString)cd.getData();
		}
        catch(Exception exc)
        {
            exc.printStackTrace();
            return null;
        }
    }
}
