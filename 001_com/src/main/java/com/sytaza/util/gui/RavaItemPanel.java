/*
 * Builds a configurable Swing panel whose parts are chosen by a bitmask of the flag constants. The
 * parts are an optional single-selection list with a search field, a two-column label/component
 * data grid, an extra panel, and add/remove/up/down/import/anonymize buttons. All constructors
 * funnel into the six-argument one, which reads each flag and assembles nested BorderLayout
 * panels, placing the list and the main area in a split pane when the list is present. Later calls
 * only touch the components that were created: the button and search methods check for null, but
 * the list-model, selection and grid methods expect ITEM_LIST and DATA_PANEL to have been set. A
 * popup menu installed through setCopyPasteProvider moves text between a provider and the system
 * clipboard, and askForFocus relays focus requests to registered listeners.
 */
package com.sytaza.util.gui;

import com.sytaza.app.dms.layers.layer5.admin.logic.CopyPasteProvider;
import com.sytaza.app.dms.layers.layer5.admin.logic.event.FocusRequestListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionListener;

/**
* Periferic panel , code related to the layout
* only.
*
* This panel contains a list an a number of custom
* components indentified by labels.
*/
public class RavaItemPanel extends JPanel implements ClipboardOwner
{
	// Default width for the list
	public static final int DEFAULT_WIDTH = 100;
	public static final int DOUBLE_WIDTH = 200;
	
	// The item panel has an item list
	public final static int ITEM_LIST = 0x1;
	// The item panel has a main data panel
	public final static int DATA_PANEL = 0x2;
	// The item panel has its data labels
	public final static int DATA_LABELS = 0x4;
	// The optional extra panel
	public final static int EXTRA_PANEL = 0x8;
	// Optionally add the buttons in add remove on the right.
	public final static int ADD_REMOVE_RIGHT = 0x10;
	// Optionally add the buttons in add remove on the bottom.
	public final static int ADD_REMOVE_BOTTOM = 0x20;
	// Add remove buttons displayed horizontally
	public final static int ADD_REMOVE_HORIZONTAL = 0x40;
	// Optionally add the up and down buttons.
	public final static int UP_DOWN_BUTTONS = 0x80;
	// Add remove buttons vertically 
	public final static int ADD_REMOVE_VERTICAL = 0x100;
	// Optionally add the search component for the list
	public final static int SEARCH_COMPONENT = 0x200;
	// Optionally show the import button
	public final static int IMPORT_BUTTON = 0x400;
	/**
	 * Adds a third button beside add and remove, but only when ADD_REMOVE_RIGHT or
	 * ADD_REMOVE_BOTTOM is also set, because the button area is built only in that case.
	 */
	public final static int ANONYMIZE_BUTTON = 0x800;	

	/**
	 * Each component field stays null unless its flag was passed to the constructor.
	 */
	private JScrollPane scrollPane = null;
	private JPanel dataPanel = null;
	private RavaFlexGridLayout dataLayout = null;
	private JTextField fillSearch = null;
	private RavaButton buttonAdd = null;
	private RavaButton buttonRemove = null;
	private RavaButton buttonUp = null;
	private RavaButton buttonDown = null;
	private RavaButton buttonImport = null;
	private RavaButton buttonAnonymous = null;	
	/**
	 * Created on the first setCopyPasteProvider call and kept afterwards, so later calls reuse the
	 * menu bound to the first provider.
	 */
	private MyCopyPasteMenu copyPasteMenu = null;

	/**
	 * Exists only with ITEM_LIST; the list sits in its left side only when DATA_PANEL is also set.
	 */
	private JSplitPane splitPane = null;

	/**
	 * Created on the first addFocusRequestListener call; null means no listener has been
	 * registered.
	 */
	private Vector focusListeners = null;	

	/**
	 * Null when ITEM_LIST was not set.
	 */
	protected JList listItems = null;
	/**
	 * Null without EXTRA_PANEL; callers fill this panel directly.
	 */
	public JPanel extraPanel = null;


	/**
	 * These overloads only supply defaults before delegating: no title, one grid row,
	 * DEFAULT_WIDTH, no extra-panel title and an empty button prefix.
	 */
	public RavaItemPanel(int itemPanelFlags)
	{
		this(null, itemPanelFlags);
	}
	
	public RavaItemPanel(String itemPanelTitle, int itemPanelFlags)
	{
		this(itemPanelTitle, 1, itemPanelFlags);
	}

	/**
	 * numberOfItems becomes the row count of the data grid.
	 */
	public RavaItemPanel(String itemPanelTitle, int numberOfItems, int itemPanelFlags)
	{
		this(itemPanelTitle, numberOfItems, itemPanelFlags, DEFAULT_WIDTH);
	}


	public RavaItemPanel(String itemPanelTitle, int numberOfItems, int itemPanelFlags, int listWidth)
	{
		this(itemPanelTitle, numberOfItems, itemPanelFlags, listWidth, null);
	}
	
	public RavaItemPanel(String itemPanelTitle, int numberOfItems, int itemPanelFlags, String extraPanelTitle)
	{
		this(itemPanelTitle, numberOfItems, itemPanelFlags, DEFAULT_WIDTH, extraPanelTitle);
	}

	public RavaItemPanel(String itemPanelTitle, int numberOfItems, int itemPanelFlags, int listWidth, String extraPanelTitle)
	{
		// The empty prefix leaves the button texts as the bare suffixes, such as "Add" and
		// "Remove".
		this(itemPanelTitle, numberOfItems, itemPanelFlags, listWidth, extraPanelTitle, "");
	}

	/**
	 * The buttonPrefix is prepended to the button texts, for example
	 * RavaInstanceAdd and RavaInstanceRemove.
	 */
	public RavaItemPanel(String itemPanelTitle, int numberOfItems, int itemPanelFlags, int listWidth, String extraPanelTitle, String buttonPrefix)
	{
		setOpaque(false);

		// Without a title, a 5 px top gap takes the place of the titled border.
		if (itemPanelTitle != null)
			setBorder(new RavaTitleBorder (itemPanelTitle));
		else
			setBorder(new javax.swing.border.EmptyBorder(5, 0, 0, 0));

		setLayout(new BorderLayout());

		if ((itemPanelFlags & ITEM_LIST) != 0)
		{
			// The split pane is made before the list so the list panel can become its left side
			// once DATA_PANEL is checked.
			splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			
			JPanel panelList = new JPanel();
			panelList.setBorder (new EmptyBorder (0, 5, 5, 5));
			panelList.setLayout(new BorderLayout());
			panelList.setOpaque(false);
			splitPane.setOpaque(false);			

			if ((itemPanelFlags & SEARCH_COMPONENT) != 0)
			{
				JPanel searchPanel = new JPanel(new BorderLayout());
				fillSearch = new JTextField();
				searchPanel.add(fillSearch, BorderLayout.CENTER);
				JButton cleaner = new JButton("X");
				// Emptying the field is a document change, so any listener registered through
				// addSearchListener also sees the clear.
				cleaner.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						fillSearch.setText("");
					}
				});
				searchPanel.add(cleaner, BorderLayout.EAST);
				searchPanel.setOpaque(false);
				panelList.add(searchPanel, BorderLayout.NORTH);
			}

			listItems = new JList();
			// Single selection means getSelectedListValues returns at most one element.
			listItems.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);			
			scrollPane = new JScrollPane(listItems);				
			// Only the width is set: listWidth fixes the list column, and the height of 0 leaves
			// the vertical size to the layout.
			scrollPane.setPreferredSize(new Dimension(listWidth , 0));
			scrollPane.setOpaque(false);
			panelList.add(scrollPane, BorderLayout.CENTER);

			// With a data panel, the divider starts at the list panel's preferred width, about
			// listWidth plus the 5 px side borders. Without one, the list is fixed on the west
			// edge, and the split pane later holds only the main panel.
			if ((itemPanelFlags & DATA_PANEL) != 0)
			{
				splitPane.setLeftComponent(panelList);
				splitPane.setDividerLocation(panelList.getPreferredSize().width);
			}
			else
				add(panelList, BorderLayout.WEST);
		}

		JPanel panelMain = new JPanel();
		panelMain.setLayout (new BorderLayout());
		panelMain.setBorder(new EmptyBorder(0, 5, 5, 5));
		panelMain.setOpaque(false);

		if ((itemPanelFlags & DATA_PANEL) != 0)
		{
			dataPanel = new JPanel();

			// Two columns, labels in column 0 and components in column 1; column 0 is marked not
			// resizable.
			RavaFlexGridLayout layout = new RavaFlexGridLayout(dataPanel, numberOfItems, 2);
			layout.setResizeableCol(0, false);
			dataPanel.setLayout(layout);
			// NORTH keeps the grid at its preferred height, leaving the centre for the extra
			// panel.
			panelMain.add(dataPanel, BorderLayout.NORTH);
		}

		if ((itemPanelFlags & EXTRA_PANEL) != 0)
		{
			extraPanel = new JPanel();
			if (extraPanelTitle != null)
				extraPanel.setBorder(new RavaTitleBorder (extraPanelTitle));
			panelMain.add(extraPanel, BorderLayout.CENTER);
		}

		// The whole button area is built only when a position flag is set, so without one every
		// button field stays null.
		if ((itemPanelFlags & ADD_REMOVE_RIGHT) != 0 || (itemPanelFlags & ADD_REMOVE_BOTTOM) != 0)
		{
			String locPanel = null, locAddRem = null, locUpDown = null;

			// Example: with ADD_REMOVE_RIGHT, a column on the east holds up/down at its top and
			// add/remove at its bottom. With ADD_REMOVE_BOTTOM, a row on the south holds up/down
			// on the west and add/remove on the east.
			int position = itemPanelFlags & (ADD_REMOVE_RIGHT | ADD_REMOVE_BOTTOM);
			switch(position)
			{
				case ADD_REMOVE_RIGHT:
					locAddRem = BorderLayout.SOUTH;
					locUpDown = BorderLayout.NORTH;
					locPanel = BorderLayout.EAST;
					break;

				case ADD_REMOVE_BOTTOM:
					locAddRem = BorderLayout.EAST;
					locUpDown = BorderLayout.WEST;
					locPanel = BorderLayout.SOUTH;
					break;
			}

			JPanel panelButton = new JPanel();
			panelButton.setOpaque(false);
			// The gap separates the buttons from the data grid above them.
			if ((itemPanelFlags & DATA_PANEL)!=0)
				panelButton.setBorder(new EmptyBorder(10, 0, 0, 0));
			panelButton.setLayout(new BorderLayout());

			buttonAdd = new RavaButton(buttonPrefix+"Add");
			buttonRemove = new RavaButton(buttonPrefix+"Remove");
			// The anonymize button is always created, so addAnonymousListener attaches to it even
			// when ANONYMIZE_BUTTON leaves it off screen.
			buttonAnonymous = new RavaButton(buttonPrefix+"Anonymous");			
						
			JPanel panelAddRem = new JPanel();

			// ADD_REMOVE_VERTICAL stacks add over remove; otherwise they sit side by side.
			if ((itemPanelFlags & ADD_REMOVE_VERTICAL) != 0)
				panelAddRem.setLayout(new GridLayout (2, 1));
			else
				panelAddRem.setLayout (new GridLayout (1, 2));
			panelAddRem.add(buttonAdd);
			panelAddRem.add(buttonRemove);
			if ((itemPanelFlags & ANONYMIZE_BUTTON) != 0)
				panelAddRem.add(buttonAnonymous);							
			panelAddRem.setOpaque (false);
			panelButton.add(panelAddRem, locAddRem);

			if ((itemPanelFlags & UP_DOWN_BUTTONS) != 0)
			{
				buttonUp = new RavaButton(buttonPrefix+"Up");
				buttonDown = new RavaButton(buttonPrefix+"Down");
				JPanel panelUpDown = new JPanel();
				panelUpDown.setLayout(new GridLayout(2, 1));
				panelUpDown.add(buttonUp);
				panelUpDown.add(buttonDown);
				panelUpDown.setOpaque(false);
				panelButton.add(panelUpDown, locUpDown);
			}

			if ((itemPanelFlags & IMPORT_BUTTON) != 0)
			{
				buttonImport = new RavaButton(buttonPrefix+"Import");
				// With up/down present, the import button fills the centre between the two button
				// groups; otherwise it takes the slot up/down would use.
				panelButton.add(buttonImport, (itemPanelFlags & UP_DOWN_BUTTONS) != 0 ? BorderLayout.CENTER : locUpDown);

			}

			panelMain.add(panelButton, locPanel);
		}

		// The main panel always forms the right side of the split pane whenever the list exists.
		if ((itemPanelFlags & ITEM_LIST) != 0)
		{
			splitPane.setRightComponent(panelMain);
			splitPane.setOneTouchExpandable(true);
			add(splitPane, BorderLayout.CENTER);
		}
		else
		{
			add(panelMain, BorderLayout.CENTER);
		}
	}

	/**
	 * An empty panel fills the label slot, so the component still lands after a label entry and
	 * keeps the label-then-component sequence of the grid.
	 */
	public void add(JComponent itemComponent)
	{
		addLabel(new JPanel());
		addComponent(itemComponent);
	}
	public void add(String itemLabel, JComponent itemComponent)
	{
		// Text labels are right-aligned so they line up against their components.
		add (new RavaLabel(itemLabel, SwingConstants.RIGHT), itemComponent);
	}

	/**
	 * Requires DATA_PANEL, since the components go straight into dataPanel.
	 */
	public void add(JComponent itemLabel, JComponent itemComponent)
	{	
		addLabel(itemLabel);
		addComponent(itemComponent);
	}	

	/**
	 * This and the following list methods use listItems directly and so require ITEM_LIST.
	 */
	public void setListModel(ListModel listModel)
	{
		listItems.setModel(listModel);
	}
	
	public void setListCellRenderer(ListCellRenderer listCellRenderer)
	{
		listItems.setCellRenderer(listCellRenderer);
	}
	
	public void setSelectedListValue(Object value)
	{
		// Passing true scrolls the list so the selected value is visible.
		listItems.setSelectedValue(value, true);
	}	

	public void setSelectedListIndex(int index)
	{
		listItems.setSelectedIndex(index);
		// Scrolls so an index chosen from code is also shown to the user.
		listItems.ensureIndexIsVisible(index);		
	}
	
	
	public Object getSelectedListValue()
	{
		return listItems.getSelectedValue();
	}
	
	public Object[] getSelectedListValues()
	{
		return listItems.getSelectedValues();
	}
	
	public int getSelectedListIndex()
	{
		// Returns -1 when nothing is selected.
		return listItems.getSelectedIndex();
	}	

	public void clearListSelection()
	{
		listItems.clearSelection();
	}	

	public String getSearchString()
	{
		// Returns null when the panel has no search field, which lets callers tell that apart from
		// an empty search text.
		return fillSearch != null ? fillSearch.getText() : null;
	}
	
	public void clearSearchString()
	{
		if(fillSearch != null)
			fillSearch.setText("");
	}

	public void setListEnabled(boolean enabled)
	{
		listItems.setEnabled(enabled);
	}
	
	public void setSearchEnabled(boolean enabled)
	{
		if (fillSearch != null)
			fillSearch.setEnabled(enabled);
	}	

	public void setAddEnabled(boolean enabled)
	{
		if (buttonAdd != null)
			buttonAdd.setEnabled(enabled);
	}

	public void setRemoveEnabled(boolean enabled)
	{
		if (buttonRemove != null)
			buttonRemove.setEnabled(enabled);
	}
	
	public void setAddRemoveEnabled(boolean enabled)
	{
		setAddEnabled(enabled);
		setRemoveEnabled(enabled);
	}
	
	/**
	 * Hiding the buttons keeps them and their listeners, so they can be shown again later.
	 */
	public void setAddRemoveVisible(boolean visible)
	{
		if (buttonAdd != null)
			buttonAdd.setVisible(visible);
		if (buttonRemove != null)
			buttonRemove.setVisible(visible);
	}

	public void setUpEnabled(boolean enabled)
	{
		if (buttonUp != null)
			buttonUp.setEnabled(enabled);
	}

	public void setDownEnabled(boolean enabled)
	{
		if (buttonDown != null)
			buttonDown.setEnabled(enabled);
	}
	
	public void setUpDownEnabled(boolean enabled)
	{
		setUpEnabled(enabled);
		setDownEnabled(enabled);
	}	

	public void setUpDownVisible(boolean visible)
	{
		if (buttonUp != null)
			buttonUp.setVisible(visible);
		if (buttonDown != null)
			buttonDown.setVisible(visible);
	}


	/**
	 * dataPanel is null without DATA_PANEL, so both helpers depend on that flag.
	 */
	private void addLabel(JComponent itemLabel)
	{
		dataPanel.add(itemLabel);
	}

	private void addComponent(JComponent itemComponent)
	{
		dataPanel.add(itemComponent);
	}

	/**
	 * Registers one listener on add, remove, up and down, but not on import or anonymize, which
	 * have their own methods. A listener shared this way needs the event source to tell the
	 * buttons apart.
	 */
	public void addActionListener (ActionListener listener)
	{
		addAddListener(listener);
		addRemoveListener(listener);
		addUpListener(listener);
		addDownListener(listener);
	}	

	public void addListSelectionListener (ListSelectionListener listener)
	{
		addListListener(listener);
	}

	/**
	 * The listener is called on every edit of the field, including the clear button.
	 */
	public void addSearchListener(DocumentListener listener)
	{
		if (fillSearch != null)
			fillSearch.getDocument().addDocumentListener(listener);
	}	

	public void addAddListener(ActionListener listener)
	{
		if (buttonAdd != null)
			buttonAdd.addActionListener(listener);
	}

	public void addRemoveListener(ActionListener listener)
	{
		if (buttonRemove != null)
			buttonRemove.addActionListener(listener);
	}

	public void addAnonymousListener(ActionListener listener)
	{
		if (buttonAnonymous != null)
			buttonAnonymous.addActionListener(listener);
	}	

	/**
	 * Mouse overloads let callers react to presses and releases, not just to completed clicks.
	 */
	public void addAddListener(MouseListener listener)
	{
		if (buttonAdd != null)
			buttonAdd.addMouseListener(listener);
	}	

	public void addRemoveListener(MouseListener listener)
	{
		if (buttonRemove != null)
			buttonRemove.addMouseListener(listener);
	}	
	
	public void addUpListener(ActionListener listener)
	{
		if (buttonUp != null)
			buttonUp.addActionListener(listener);
	}

	public void addDownListener(ActionListener listener)
	{
		if (buttonDown != null)
			buttonDown.addActionListener(listener);
	}
	
	public void addImportListener(ActionListener listener)
	{
		if (buttonImport != null)
			buttonImport.addActionListener(listener);
	}		

	public void addListListener(ListSelectionListener listener)
	{
		// Unlike the other list methods, this one is a no-op when there is no list.
		if (listItems != null)
			listItems.addListSelectionListener(listener);
	}

	/**
	* Installs a right-click copy/paste menu and Ctrl+C / Ctrl+V handling on the list.
	*/ 
	public void setCopyPasteProvider(CopyPasteProvider cpp)
	{
		// Without a list the call does nothing. Each call adds a further mouse listener and key
		// listener to the list.
		if (listItems != null)
		{
			if (copyPasteMenu == null)
				copyPasteMenu = new MyCopyPasteMenu(cpp);

			listItems.addMouseListener(new MouseAdapter()
			{
				public void mouseReleased(MouseEvent me)
				{
					// Acts on release so the popup opens at the pointer, with coordinates relative
					// to the list.
					if (SwingUtilities.isRightMouseButton(me))
					{									
						copyPasteMenu.show(listItems, me.getX(), me.getY());
					}
				}
			});

			// For copy and paste istruction on the keyboard
			listItems.addKeyListener (new KeyListener()
			{
				public void keyTyped(KeyEvent e) {}
				public void keyPressed(KeyEvent e) {}
				// Ctrl+C and Ctrl+V call the same methods as the menu entries, which also hide the
				// popup.
				public void keyReleased(KeyEvent e)
				{
					if (e.isControlDown())
					{
						if (e.getKeyCode() == KeyEvent.VK_C)
							copyPasteMenu.copy();
						else if (e.getKeyCode() == KeyEvent.VK_V)
							copyPasteMenu.paste();
					}
				}
			});
		}
	}

	/**
	 * Notifies listeners in registration order, passing this panel; it does nothing if none were
	 * added.
	 */
	public void askForFocus()
	{
		for (int x = 0; focusListeners != null && x < focusListeners.size(); x++)
		{
			((FocusRequestListener)focusListeners.get(x)).focusRequested (this);
		}
	}

	public void addFocusRequestListener (FocusRequestListener frl)
	{
		if (focusListeners == null)
			focusListeners = new Vector();
		focusListeners.add(frl);
	}
	
	public JList getItemList()
	{
		return listItems;
	}
	
	/**
	 * Required because the panel is passed as owner when text is copied; nothing needs doing when
	 * another owner replaces the clipboard contents.
	 */
	public void lostOwnership(Clipboard clipboard, Transferable contents)
	{
	}

	/**
	 * Popup offering copy to clipboard, paste from clipboard and duplicate, each delegated to the
	 * CopyPasteProvider.
	 */
	private class MyCopyPasteMenu extends JPopupMenu
	{
		private CopyPasteProvider cpp;
		/**
		 * Holds the object last taken from the provider by Duplicate.
		 */
		private Object copied;
		private Clipboard clipboard;
		protected Transferable lastData;

		// cppo: Copy paste provider handle 
		public MyCopyPasteMenu(CopyPasteProvider cppo)
		{
			this.cpp = cppo;
			// The system clipboard is shared with other applications, so pasted text may come from
			// outside this program.
			this.clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

			JMenuItem duplicate = new JMenuItem("Duplicate");
			duplicate.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Duplicate bypasses the clipboard: the provider's copy goes straight back
					// into its paste, and a null copy pastes nothing.
					copied = cpp.copy();
					if (copied != null)
						cpp.paste(copied);
					copyPasteMenu.setVisible(false);
				}
			});
			JMenuItem copyToClipboard = new JMenuItem("Copy to clipboard");
			copyToClipboard.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					copy();
				}
			});
			JMenuItem pasteFromClipboard = new JMenuItem("Paste from clipboard");
			pasteFromClipboard.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					paste();
				}
			});

			// Menu order: the two clipboard actions, then a separator, then Duplicate.
			add(copyToClipboard);
			add(pasteFromClipboard);
			addSeparator();
			add(duplicate);
		}

		protected void copy()
		{
			// The provider's text is wrapped in a StringSelection, and the outer panel becomes the
			// clipboard owner.
			String data = cpp.copyToClipboard();

			StringSelection ss = new StringSelection(data);
			clipboard.setContents(ss, RavaItemPanel.this);
			setVisible(false);
		}

		protected void paste()
		{
			try
			{
				// If the clipboard holds nothing or no text, the read throws. The exception is
				// caught and printed, and the provider is not called.
				String data = (String) clipboard.getContents(this).getTransferData(DataFlavor.stringFlavor);
				cpp.pasteFromClipboard(data);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			// The popup is hidden whether or not the paste succeeded.
			copyPasteMenu.setVisible(false);
		}
	}
}
