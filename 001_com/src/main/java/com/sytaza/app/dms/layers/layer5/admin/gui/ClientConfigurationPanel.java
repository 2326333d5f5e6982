/*
 * Swing admin panel that shows the clients held by ClientAdmin as a tree and lets the user edit
 * the selected client's description, host range and login mode, with tabs for its datas,
 * applications and formats. A tree selection runs through selectClient, setClient and refresh,
 * which load the fields and hand the client name to the three tab panels. Field edits write
 * straight back through setDescr, setRange and setLogin. ClientAdmin events come back through the
 * anonymous listener, which fires TreeModelEvents to the listeners registered on ClientTreeModel
 * and moves the tree selection. The inSelect and inModify flags stop these two directions from
 * triggering each other.
 */
package com.sytaza.app.dms.layers.layer5.admin.gui;

import com.sytaza.app.dms.layers.layer5.admin.logic.AdminController;
import com.sytaza.app.dms.layers.layer5.admin.logic.ClientAdmin;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.ClientAdminEvent;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.ClientAdminListener;
import com.sytaza.util.gui.RavaItemPanel;
import com.sytaza.util.gui.RavaPanel;
import com.sytaza.util.gui.RavaRadioButton;
import com.sytaza.util.gui.RavaScrollPane;
import com.sytaza.util.gui.RavaSortedTreeModel;
import com.sytaza.util.gui.RavaTabs;
import com.sytaza.util.gui.RavaTreeRenderer;
import com.sytaza.util.language.Messages;
import com.sytaza.util.language.RavaString;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class ClientConfigurationPanel extends RavaPanel {

	private AdminController controller;
	private StatusBarInterface statusBar;

	private JTree clientTree;
	private JTextField tfDescr;
	private JTextField tfHosts;
	private RavaRadioButton rbAllowNone;
	private RavaRadioButton rbAllowListed;
	private RavaRadioButton rbAllowAll;
	private ClientDatasPanel clientDatasPanel;
	private ClientCommandsPanel clientCommandsPanel;
	private ClientFormatsPanel clientFormatsPanel;

	private ClientAdmin clientAdmin;
	private ClientTreeModel clientTreeModel;
	/**
	 * Filled only through ClientTreeModel.addTreeModelListener; the ClientAdmin listener below
	 * loops over it by hand to fire insert, remove and change events.
	 */
	private Vector clientTreeModelListeners;
	/**
	 * Last path read from the tree by selectClient, or set by clientChanged; clientAdded uses it
	 * as the parent of the new node, and clientChanged as the path of the renamed node.
	 */
	private TreePath selection;

	/**
	 * Null means nothing is selected, "" means the root is selected, and any other value is the
	 * selected client's name; editing and removing need a real name, while adding also accepts the
	 * root.
	 */
	private String clientName;

	/**
	 * Grows on every add attempt and is never reset, so a retry after a name clash moves on to the
	 * next number.
	 */
	private int counter;

	// keep tree selection and field edits from triggering each other
	private boolean inSelect;
	/**
	 * inModify is set while setDescr runs, so the reselection done in clientChanged does not
	 * re-enter selectClient; inSelect is set while refresh fills the fields, so setText and
	 * setSelected do not write back.
	 */
	private boolean inModify;

	public ClientConfigurationPanel(AdminController controller, StatusBarInterface statusBar) {
		super("AdmCli_LblClients");
		
		setOpaque(false);

		this.controller = controller;
		this.statusBar = statusBar;

		clientAdmin = controller.getClientAdmin();
		clientTreeModel = new ClientTreeModel();
		clientTreeModelListeners = new Vector();

		setLayout(new BorderLayout());

		RavaPanel panelTree = new RavaPanel();
		panelTree.setBorder(new EmptyBorder(0, 5, 5, 5));
		panelTree.setLayout(new GridLayout());
		panelTree.setOpaque(false);

		DefaultTreeSelectionModel sm;
		sm = new DefaultTreeSelectionModel();
		// Single selection means getSelectionPath gives the one client that every edit applies to.
		sm.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

		clientTree = new JTree(new RavaSortedTreeModel(clientTreeModel));
		clientTree.putClientProperty("JTree.lineStyle", "Angled");
		clientTree.setCellRenderer(new ClientTreeCellRenderer());
		clientTree.setSelectionModel(sm);
		clientTree.setOpaque(false);

		JScrollPane scrollPane = new RavaScrollPane(clientTree);
		scrollPane.setPreferredSize(new Dimension(200, 0));
		panelTree.add(scrollPane);
		scrollPane.setOpaque(false);

		// The loop bound is read again on each pass, and rows added by expandRow are counted, so
		// every level below the root is expanded, not just the first.
		for (int i = 0; i < clientTree.getRowCount(); i++) {
			clientTree.expandRow(i);
		}

		RavaItemPanel itemPanel = new RavaItemPanel(null, 3, 46, 0, null, "AdmBtn_");

		tfDescr = new JTextField();
		tfHosts = new JTextField();

		rbAllowNone = new RavaRadioButton("AdmCli_OptNone", true);
		rbAllowListed = new RavaRadioButton("AdmCli_OptListed", false);
		rbAllowAll = new RavaRadioButton("AdmCli_OptAll", false);

		ButtonGroup group = new ButtonGroup();
		group.add(rbAllowNone);
		group.add(rbAllowListed);
		group.add(rbAllowAll);

		RavaPanel panel = new RavaPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(rbAllowNone);
		panel.add(rbAllowListed);
		panel.add(rbAllowAll);

		itemPanel.add("AdmCli_FilClient", tfDescr);
		itemPanel.add("AdmCli_FilHosts", tfHosts);
		itemPanel.add("AdmCli_RadAllowLogin", panel);

		/*************** extra panel ***************/

		clientDatasPanel = new ClientDatasPanel(controller, statusBar, false);
		clientCommandsPanel = new ClientCommandsPanel(controller, statusBar, false);
		clientFormatsPanel = new ClientFormatsPanel(controller, statusBar, false);

		RavaTabs tabbedPane = new RavaTabs();
		tabbedPane.addTab("AdmCli_LblDatas", clientDatasPanel);
		tabbedPane.addTab("AdmCli_LblApplications", clientCommandsPanel);
		tabbedPane.addTab("AdmCli_LblFormats", clientFormatsPanel);

		itemPanel.extraPanel.setLayout(new GridLayout());
		itemPanel.extraPanel.add(tabbedPane);

		add(panelTree, BorderLayout.WEST);
		add(itemPanel, BorderLayout.CENTER);

		clientTree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				// Skips selection changes caused by a description edit; clientChanged updates
				// selection and clientName itself in that case.
				if (!inModify) {
					inSelect = true;
					selectClient();
					inSelect = false;
				}
			}
		});

		itemPanel.addAddListener (new ActionListener() { public void actionPerformed(ActionEvent e) { addClient(); }});
		itemPanel.addRemoveListener (new ActionListener() { public void actionPerformed(ActionEvent e) { removeClient(); }});

		// Only inSelect is checked here; the inModify flag set around setDescr is what holds back
		// the tree selection listener while the rename event is handled.
		tfDescr.getDocument().addDocumentListener(new TextFieldListener() {
			public void update(DocumentEvent e) {
				if (!inSelect) {
					inModify = true;
					setDescr();
					inModify = false;
				}
			}
		});
		tfHosts.getDocument().addDocumentListener(new TextFieldListener() {
			public void update(DocumentEvent e) {
				if (!inSelect && !inModify) {
					setRange();
				}
			}
		});
		rbAllowNone.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!inSelect && !inModify) {
					// Login codes are 0 for none, -1 for listed hosts and 1 for all, matching the
					// switch in refresh.
					setLogin(0);
				}
			}
		});
		rbAllowListed.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!inSelect && !inModify) {
					setLogin(-1);
				}
			}
		});
		rbAllowAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!inSelect && !inModify) {
					setLogin(1);
				}
			}
		});

		
		clientAdmin.addClientAdminListener(new ClientAdminListener() {

			public void clientAdded(ClientAdminEvent e) {
				String child = e.getClientName();
				// The index is looked up after the client exists; the parent path is selection,
				// the node that was selected when Add was pressed and whose name addClient passed
				// as the parent.
				int index = clientAdmin.getIndexOfChild(e.getParentName(), child);

				TreeModelEvent event = new TreeModelEvent(
					clientTreeModel, selection, new int[] { index }, new Object[] { child });

				for (int i = 0; i < clientTreeModelListeners.size(); i++) {
					TreeModelListener listener = (TreeModelListener) clientTreeModelListeners.elementAt(i);
					listener.treeNodesInserted(event);
				}

				// Selecting the new child goes through selectClient, so the fields and tabs load
				// the new client.
				TreePath newPath = selection.pathByAddingChild(child);
				clientTree.scrollPathToVisible(newPath);
				clientTree.setSelectionPath(newPath);
			}

			public void clientRemoved(ClientAdminEvent e) {
				// The parent path is rebuilt from the root and the names ClientAdmin returns,
				// because selection may still point at the removed node.
				String[] branch = clientAdmin.getClientTreePath(e.getParentName());

				Object[] path = new Object[branch.length + 1];
				path[0] = clientTreeModel.getRoot();
				for (int i = 0; i < branch.length; i++) {
					path[i + 1] = branch[i];
				}

				String child = e.getClientName();
				// The index comes from the event, since the child can no longer be looked up once
				// it is gone.
				int index = e.getIndex();

				// Fields and tabs are cleared before the tree learns of the removal, so nothing
				// keeps showing the deleted client.
				setClient(null);

				TreeModelEvent event = new TreeModelEvent(
					clientTreeModel, path, new int [] { index }, new Object [] { child });

				for (int i = 0; i < clientTreeModelListeners.size(); i++) {
					TreeModelListener listener = (TreeModelListener) clientTreeModelListeners.elementAt(i);
					listener.treeNodesRemoved(event);
				}
			}

			public void clientChanged(ClientAdminEvent e) {
				String child = e.getNewName();
				// The renamed node is taken to be the current selection, which holds for renames
				// made through setDescr; its path is rebuilt under the parent with the new name.
				int index = clientAdmin.getIndexOfChild(e.getParentName(), child);

				TreeModelEvent event = new TreeModelEvent(
					clientTreeModel, selection.getParentPath(), new int[] { index }, new Object[] { child });

				for (int i = 0; i < clientTreeModelListeners.size(); i++) {
					TreeModelListener listener = (TreeModelListener) clientTreeModelListeners.elementAt(i);
					listener.treeNodesChanged(event);
				}

				TreePath newPath = selection.getParentPath().pathByAddingChild(child);
				clientTree.scrollPathToVisible(newPath);
				clientTree.setSelectionPath(newPath);

				// Set here directly, because inModify keeps selectClient from running for this
				// selection change.
				selection = newPath;
				clientName = child;
			}

		});

		refresh();
	}

	private void selectClient() {
		selection = clientTree.getSelectionPath();

		if (selection == null) {
			setClient(null);
		} else if (selection.getLastPathComponent() == clientTreeModel.getRoot()) {
			// The root maps to "" so the fields are shown empty but Add still has a parent to use.
			setClient("");
		} else {
			setClient(selection.getLastPathComponent().toString());
			statusBar.setStatus();
		}
	}

	public void setClient(String clientName) {
		this.clientName = clientName;
		refresh();
		// The tab panels receive the same null, "" or name value.
		clientDatasPanel.setClient(clientName);
		clientCommandsPanel.setClient(clientName);
		clientFormatsPanel.setClient(clientName);
		statusBar.setStatus();
	}

	public void refresh() {
		// refresh is also reached from selectClient while inSelect is already true, so the old
		// value is restored instead of simply cleared.
		boolean oldInSelect = inSelect;
		inSelect = true;
		if (clientName == null || clientName.equals("")) {
			tfDescr.setText(null);
			tfHosts.setText(null);
			rbAllowNone.setSelected(true);
		} else {
			tfDescr.setText(clientAdmin.getDescr(clientName));
			tfHosts.setText(clientAdmin.getRange(clientName));

			switch (clientAdmin.getLogin(clientName)) {
				case -1 : rbAllowListed.setSelected(true); break;
				case 1  : rbAllowAll.setSelected(true); break;
				// Any login value other than -1 or 1 is shown as none.
				default : rbAllowNone.setSelected(true); break;
			}
		}
		inSelect = oldInSelect;
		clientDatasPanel.refresh();
		clientCommandsPanel.refresh();
		clientFormatsPanel.refresh();
	}

	private void addClient() {
		if (clientName == null) {
			return;
		}

		counter++;

		// With counter at 1 the text is "<", the localized new-client label, " 1>".
		String newDescr = "<"+Messages.get("AdmCli_NewClient")+" "+counter+">";

		if (!clientAdmin.createClient(this, clientName, newDescr)) {
			if (clientAdmin.getLastError() == ClientAdmin.CLIENT_EXISTS) {
				// Recurses as long as the error is CLIENT_EXISTS; if numbers 1 and 2 are taken,
				// the third call uses 3.
				addClient(); // try again
			} else {
				statusBar.setStatus(3, "AdmMsg_FailedToCreateClient");
			}
		} else {
			statusBar.setStatus();
			// Focus and full selection let the user type over the placeholder description right
			// away.
			tfDescr.requestFocus();
			tfDescr.selectAll();
		}
	}

	private void removeClient() {
		if (clientName == null || clientName.equals("")) {
			return;
		}

		if (!clientAdmin.deleteClient(this, clientName)) {
			statusBar.setStatus(3, "AdmMsg_FailedToDeleteClient");
		} else {
			statusBar.setStatus();
		}
	}

	private void setDescr() {
		if (clientName == null || clientName.equals("")) {
			return;
		}

		String newDescr = tfDescr.getText();

		if (!clientAdmin.setDescr(this, clientName, newDescr)) {
			// Each failure reported by ClientAdmin's last error gets its own status message, and
			// any other failure gets a general one.
			switch (clientAdmin.getLastError()) {
				case ClientAdmin.CLIENT_EXISTS:
					statusBar.setStatus(3, "AdmMsg_ClientAlreadyExists");
					break;
				case ClientAdmin.INVALID_CLIENT_NAME:
					statusBar.setStatus(3, "AdmMsg_InvalidClientName");
					break;
				default:
					statusBar.setStatus(3, "AdmMsg_FailedToSetClientName");
					break;
			}
		} else {
			statusBar.setStatus();
		}
	}

	private void setRange() {
		if (clientName == null || clientName.equals("")) {
			return;
		}

		if (!clientAdmin.setRange(this, clientName, tfHosts.getText())) {
			statusBar.setStatus(3, "AdmMsg_FailedToSetClientRange");
		} else {
			statusBar.setStatus();
		}
	}

	private void setLogin(int login) {
		if (clientName == null || clientName.equals("")) {
			return;
		}

		if (!clientAdmin.setLogin(this, clientName, login)) {
			statusBar.setStatus(3, "AdmMsg_FailedToSetClientLogin");
		} else {
			statusBar.setStatus();
		}
	}

	/**
	 * Shows each client's description instead of its name; the root keeps its own label.
	 */
	private class ClientTreeCellRenderer extends RavaTreeRenderer {
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			return super.getTreeCellRendererComponent(tree, value.equals(clientTreeModel.getRoot())?value:clientAdmin.getDescr(value.toString()), selected, expanded, leaf, row, hasFocus);
		}
	}

	/**
	 * Adapter with no stored nodes: client names are the nodes, the root is a RavaString, and
	 * every query goes to ClientAdmin, with null standing for the root.
	 */
	private class ClientTreeModel implements TreeModel {

		private final RavaString root;

		public ClientTreeModel() {
			root = new RavaString("AdmCli_LblClients");
		}

		public Object getRoot() {
			return root;
		}

		public int getChildCount(Object node) {
			return clientAdmin.getChildCount(node == root ? null : node.toString());
		}

		public Object getChild(Object parent, int index) {
			return clientAdmin.getChildName(parent == root ? null : parent.toString(), index);
		}

		public int getIndexOfChild(Object parent, Object child) {
			return clientAdmin.getIndexOfChild(parent == root ? null : parent.toString(), child.toString());
		}

		public boolean isLeaf(Object node) {
			return getChildCount(node) == 0;
		}

		/**
		 * Tree cells are not edited in place; names change only through the description field.
		 */
		public void valueForPathChanged(TreePath path, Object newValue) { }

		public void addTreeModelListener(TreeModelListener listener) {
			clientTreeModelListeners.add(listener);
		}

		public void removeTreeModelListener(TreeModelListener listener) {
			clientTreeModelListeners.remove(listener);
		}
	}

	/**
	 * All three DocumentListener callbacks go to update, so any change to the text counts as an
	 * edit.
	 */
	private abstract class TextFieldListener implements DocumentListener {
		public abstract void update(DocumentEvent e);

		public void changedUpdate(DocumentEvent e) {
			update(e);
		}

		public void insertUpdate(DocumentEvent e) {
			update(e);
		}

		public void removeUpdate(DocumentEvent e) {
			update(e);
		}
	}

}
