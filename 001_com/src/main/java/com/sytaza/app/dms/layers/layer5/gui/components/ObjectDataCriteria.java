/*
 * Builds one editable search or metadata criterion from a SearchField and feeds its value back
 * into a shared RavaData. The constructor picks a Criteria subclass by the field's numeric search
 * type. It then wraps that editor in a label panel holding a required marker, the field label, a
 * clear button and, in event 1, a remove drop zone, and it adds drag and drop and a popup menu.
 * Each Criteria reads its value from Swing widgets and, on change, writes it into its RavaData
 * through the static update method. It then notifies its CriteriaChangeListeners and calls the
 * panel's criteriaChanged or reconstruct. The outer class forwards most public calls to its single
 * criteria instance and keeps the clear button's enabled state matched to whether that value
 * counts as empty.
 */
package com.sytaza.app.dms.layers.layer5.gui.components;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.CustomSearchField;
import com.sytaza.app.dms.layers.interlayer.GroupInfo;
import com.sytaza.app.dms.layers.interlayer.SearchField;
import com.sytaza.app.dms.layers.interlayer.TypeSearchField;
import com.sytaza.app.dms.layers.interlayer.UserInfo;
import com.sytaza.app.dms.layers.layer5.control.components.DataObject;
import com.sytaza.app.dms.layers.layer5.control.components.TypeEvent;
import com.sytaza.app.dms.layers.layer5.control.components.TypeListener;
import com.sytaza.app.dms.layers.layer5.control.treetable.models.TreeTableTransferable;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.RavaBooleanData;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaDateData;
import com.sytaza.util.RavaIntMathData;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaListData;
import com.sytaza.util.RavaMathData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.RavaTreeData;
import com.sytaza.util.algorithms.DotList;
import com.sytaza.util.gui.RRDDEditor;
import com.sytaza.util.gui.RRDDSwapList;
import com.sytaza.util.gui.RavaActionListener;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaCheckBoxMenuItem;
import com.sytaza.util.gui.RavaComboBox;
import com.sytaza.util.gui.RavaDataRenderer;
import com.sytaza.util.gui.RavaDateRange;
import com.sytaza.util.gui.RavaDateRange2;
import com.sytaza.util.gui.RavaFrame;
import com.sytaza.util.gui.RavaGridLayout;
import com.sytaza.util.gui.RavaIntField;
import com.sytaza.util.gui.RavaLabel;
import com.sytaza.util.gui.RavaList;
import com.sytaza.util.gui.RavaMultiComboBox;
import com.sytaza.util.gui.RavaPanel;
import com.sytaza.util.gui.RavaPasswordDialog;
import com.sytaza.util.gui.RavaPopupMenu;
import com.sytaza.util.gui.RavaRadioButton;
import com.sytaza.util.gui.RavaSelect2;
import com.sytaza.util.gui.RavaTextField;
import com.sytaza.util.gui.RavaTree;
import com.sytaza.util.gui.RavaURLField;
import com.sytaza.util.gui.RavaURLTextField;
import com.sytaza.util.language.Messages;
import com.sytaza.util.simple.Disposable;
import com.sytaza.util.simple.RavaDate;
import com.sytaza.util.text.StringList;
import com.sytaza.util.threads.Sleeper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.font.TextAttribute;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.MouseInputListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import solrivex.util.Log;

public class ObjectDataCriteria implements Disposable {
	
	private SearchField sf;
	private ObjectDataPanel odp;
	private Criteria criteria;
	/**
	 * Event code from the caller. Throughout the file, 1 gets multi-value and range editors, "*"
	 * as the empty text, the remove zone, the popup menu and default-based emptiness. Codes 2, 4,
	 * 5 and 14 each get special handling in clear, the query list filter or the constructor.
	 */
	protected int event = 1;
	private boolean onScreen = false;
	private RavaLabel label = null;
	private JPanel labelPanel = null;
	private DragSource dragSource;
	private Cleaner cleaner;
	private RavaLabel forced;
	private Application app;
	private boolean padCriteria = true;
	private JLabel trashCan;
	/**
	 * RavaData passed to the constructor. Each Criteria copies it into its own rd field while it
	 * is built, so it must be assigned before the switch that creates the criteria.
	 */
	private RavaData criteriaRD;
	private boolean isActionListner;
	private boolean allStrings;
	private int searchType;
	public int cacheStamp;
	/**
	 * Holds the most recent delay thread started by Criteria.criteriaChanged while the panel's
	 * fastSearch flag is set.
	 */
	private Thread fastSearchDelay;
	
	/**
	 * Lower-cased, trimmed status names. Query list entries with one of these statuses are hidden
	 * in some events and drawn struck through. The list is filled before any criteria is built,
	 * because the MyQueryList constructor and its renderer read it.
	 */
	private ArrayList<String> QUERYLIST_STRIKETHROUGH_STATUSES;
	
	
	/**
	 * Looks up a UI parameter through the panel's application when a panel exists, otherwise
	 * through the application passed in. It returns null when neither is set.
	 */
	private String getParam(String name)
	{
		if( odp != null )
			return odp.app.uif.getParameter(name);
		else if( app != null )
			return app.uif.getParameter(name);
		else
			return null;
	}
	
	
	/**
	 * Shorter constructors fill in defaults in a chain: isActionListener true, then allStrings
	 * false, textAreaButton false and showQLHeader true, ending in the full constructor below.
	 */
	public ObjectDataCriteria(ObjectDataPanel odp, SearchField sf, int event, Application application, RavaData rd) 
	throws Exception
	{
		this(odp, sf, event, application, rd, true);
	}
	
	public ObjectDataCriteria(ObjectDataPanel odp, SearchField sf, int event, Application application, RavaData rd, boolean isActionListener)
	throws Exception
	{
		this(odp, sf, event, application, rd, isActionListener, false);
	}
	
	public ObjectDataCriteria(ObjectDataPanel odp, SearchField sf, int event, Application application, RavaData rd, boolean isActionListener, boolean allStrings)
	throws Exception
	{
		this(odp, sf, event, application, rd, isActionListener, allStrings, false);
	}
	
	public ObjectDataCriteria(ObjectDataPanel odp, SearchField sf, int event, Application application, RavaData rd, boolean isActionListener, boolean allStrings, boolean textAreaButton)
	throws Exception
	{
		this(odp, sf, event, application, rd, isActionListener, allStrings, textAreaButton, true);
	}
	
	/**
	 * Stores the inputs and picks the editor. It then builds the label panel with its drag, drop
	 * and popup wiring, and finally applies the stored "enabled" attribute and the event-specific
	 * enabling.
	 */
	public ObjectDataCriteria(ObjectDataPanel odp, SearchField sf, int event, Application application, RavaData rd, boolean isActionListener, boolean allStrings, boolean textAreaButton, boolean showQLHeader)
	throws Exception
	{
		this.odp = odp;
		this.sf = sf;
		this.event = event;
		this.app = application;
		this.criteriaRD = rd;
		this.isActionListner = isActionListener;
		this.allStrings = allStrings;
		// Must run before the switch, since a MyQueryList built there reads the strikethrough list
		// in its constructor.
		initQueryListStrikethroughStatuses(application);
		
		// The search_multi parameter defaults to true. With it unset, event 1 gives multi-value
		// query lists for every field. Any other event gives one only when the field itself is
		// multi-value.
		boolean searchMulti = DMSConstants.getBoolean(getParam("search_multi"), true);
		boolean multiValue = (searchMulti && event == 1) || sf.isMultiValue();
		
		boolean multiList = false;
		// multiList is true only when the RavaData attribute "multi_value" is exactly "true"; the
		// MultiSelect popup item below writes that attribute.
		if( rd != null && rd.getAttribute("multi_value") != null )
		{
			String s = rd.getAttribute("multi_value");
			multiList = s.equals("true");
		}
		
		// Kept in a field because addMouseListener and removeMouseListener check it again later.
		this.searchType = sf.getSearchType();
		// A bookmarked value wins over the field's search default. The result can still be null,
		// which every Criteria constructor or setCriteria maps to its own empty form.
		Object value = sf.getBookmarked();
		if( value == null )
			value = sf.getSearchDefault();
		
		DMSConstants.getBoolean(getParam("cache_query_list"), true);
		
		// Codes follow the inline comments; any code not listed gets a MyDefault label reading
		// "Unsupported! " plus the code. The case order has no effect because each case ends in
		// break.
		switch( searchType )
		{
			case 4: //boolean
				// The NEW_BOOLEAN_FIELD parameter, default "false", picks the click-cycling label
				// MyBoolean2 over the radio-button MyBoolean.
				boolean useNew = DMSConstants.getBoolean(app.uif.getParameter("NEW_BOOLEAN_FIELD", "false"));
				criteria = useNew ? (Criteria)new MyBoolean2(value) : (Criteria)new MyBoolean(value);
				break;
			case 0: //text
				
				// Text fields named SeaCri_LinkTo or SeaCri_LinkFrom, compared ignoring case,
				// become query lists instead of text fields.
				if("SeaCri_LinkTo".equalsIgnoreCase(sf.getUiName())){
					criteria = new MyQueryList(sf.getUiName(), multiValue, event);
				}else if("SeaCri_LinkFrom".equalsIgnoreCase(sf.getUiName()))
				{
					criteria = new MyQueryList(sf.getUiName(), multiValue, event);
				}
				else
				{
					criteria = new MyText((String)value, isActionListener);
				}	
				break;
			case 1: //date
				criteria = new MyDate(value, event == 1);
				break;
			case 2: //integer
				{
					// For integer link fields the SearchField format is rewritten before the query
					// list is built. The two formats differ only in the __IsParent or __IsChild
					// column used for LinkTo and LinkFrom.
					if("SeaCri_LinkTo".equalsIgnoreCase(sf.getUiName())){
						sf.setFormat("__DocKey,,_DocDescr,,_CreatedDate,,_LastRev,__IsParent,__true");
						criteria = new MyQueryList(sf.getUiName(), multiValue, event);
					}else if("SeaCri_LinkFrom".equalsIgnoreCase(sf.getUiName()))
					{ 
						sf.setFormat("__DocKey,,_DocDescr,,_CreatedDate,,_LastRev,__IsChild,__true");
						criteria = new MyQueryList(sf.getUiName(), multiValue, event);
					}
					else
					{
						// A min-max range editor is used only in event 1, and SeaCri_DocKey always
						// gets a single field.
						boolean multi = event == 1; 
						if("SeaCri_DocKey".equalsIgnoreCase(sf.getUiName()))
							multi = false;
							
						criteria = new MyInteger(value, multi);
					}
				}
				break;
			case 3: //decimal
				criteria = new MyDecimal(value, event == 1);
				break;
			case 5: //list
				// A list is multi-select when the field is multi-value or the stored multi_value
				// attribute is "true".
				if( sf.isMultiValue() || multiList ) {
					criteria = new MyList(value, sf.getSearchObjects(), true);
				} else {
					criteria = new MyList(value, sf.getSearchObjects(), false);
				}
				break;
			case 8: //text area
				criteria = new MyTextArea((String)value, textAreaButton);
				break;
			case 9: //url
				criteria = new MyURL2((String)value);
				break;
			case 11: //password
				criteria = new MyPassword(value);
				break;
			case 12: //text area
				criteria = new MyTextArea((String)value, textAreaButton);
				break;
			case 7: //query list
				criteria = new MyQueryList(sf.getUiName(), multiValue, event);
				break;
			case 13: //group list
				criteria = new MyGroupList(value, sf.getSearchObjects());
				break;
			case 6: //user list
				// Multi-select user fields reuse MyList with the user renderer, while
				// single-select ones get MyUserList, whose value is a user key string.
				if( sf.isMultiValue() || multiList ) {
					criteria = new MyList(value, sf.getSearchObjects(), true, true);
				} else {
					criteria = new MyUserList(value, sf.getSearchObjects(), false);
				}
				break;
			case 61: //tree
				criteria = new MyTree(value, sf, event);
				break;
			case 64:
				criteria = new MyText((String)value, isActionListener);
				break;
			// Plain text with allowObjectDND set, so a dropped table row that lacks this field's
			// column sets the value to "docID.docRev".
			case 63: //showed as simple text
				criteria = new MyText((String)value, isActionListener); //allow DND
				criteria.allowObjectDND = true;
				break;
			case 65: //any search
				criteria = new MyAnySearch((String)value, isActionListener);
				break;
			default:
				criteria = new MyDefault("Unsupported! " + searchType);
				break;
		}
		
		// A failing setName is only logged; construction continues.
		try
		{
			criteria.setName(sf.getUiName());
			Log.log("JavaUI", 10, "Criteria " + criteria + " " + sf.getUiName());
		}
		catch(Exception e)
		{
			Log.e("JavaUI", 10, "set name failed", e);
		}
		
		// The label text is the UI name; custom fields also set the label prefix "Custom_". Both
		// branches turn on HTML wrapping and call LanguageChanged.
		String name = sf.getUiName();
		
		//Label
		if( CustomSearchField.class.isAssignableFrom(sf.getClass()) )
		{
			label = new RavaLabel(name);
			label.setPrefix("Custom_");
			label.setHTMLWrap(true);
			label.LanguageChanged();
		}
		else
		{
			label = new RavaLabel(name);
			label.setHTMLWrap(true);
			label.LanguageChanged();
		}
		
		// The label becomes a drag source and a drop target only when a panel exists and the event
		// is not EVENT_META_REPLACE. Dragging exports "uiName=value" through
		// MyDragGestureListener.
		MyDragGestureListener dndListener = new MyDragGestureListener();
		if(odp != null){
			/*
			 * no drag and drop on the label when event is EVENT_META_REPLACE
			 */
			if(event != DMSConstants.EVENT_META_REPLACE ){
				odp.dragSource.createDefaultDragGestureRecognizer(label, DnDConstants.ACTION_COPY_OR_MOVE, dndListener);
				new DropTarget(label, DnDConstants.ACTION_COPY_OR_MOVE, new CriteriaDropTargetListener(odp, sf.getUiName()), true, null);
			}
		}
		
		// isLabel makes MyEnablePanel size itself by the label's preferred height. The children
		// are laid out left to right: required marker, label, glue, clear button, then the remove
		// zone.
		labelPanel = new MyEnablePanel();
		((MyEnablePanel)labelPanel).isLabel = true;
		labelPanel.setOpaque(false);
		labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.LINE_AXIS));
		JComponent cf = getForced();
		// The required marker is shown enabled only for required fields.
		cf.setEnabled(sf.isRequired());
		labelPanel.add(cf);
		
		// Tree fields drop the text label in tree mode; combo and flat modes keep it.
		if( searchType == 61 ) {
			if( !((MyTree)criteria).useTree )
				labelPanel.add(label);
		} else {
			labelPanel.add(label);
		}	
		labelPanel.add(Box.createHorizontalGlue());
		
		JComponent c = getCleaner();
		labelPanel.add(c);
		
		
		// The remove zone exists only in event 1. It stays hidden until dragGestureRecognized
		// starts a drag from this label and is hidden again in dragDropEnd.
		if( event == 1 )
		{
			//TrashCan
			trashCan = new JLabel(Messages.get("GuiTxt_Remove"));
			trashCan.setVisible(false);
			labelPanel.add(trashCan);
			
			if(odp != null)
				new DropTarget(trashCan, DnDConstants.ACTION_COPY_OR_MOVE, new TrashCanDropTargetListener(this, odp), true, null);
		}
		

		
		//Popupmenu
		RavaPopupMenu menu = new RavaPopupMenu();
		
		//MultiSelect menuitem, toggles the "multi_value" attribute of list fields
		if((searchType == 5 ||searchType == 6) 
				&& event == 1)
		{
			RavaCheckBoxMenuItem mmCheck = new RavaCheckBoxMenuItem("GuiLbl_MultiSelect", multiList);
			// Stores the checkbox state as the multi_value attribute, which the constructor reads
			// into multiList. It then drops this field from the panel's cache under its real name
			// and reconstructs the panel. Exceptions are only printed.
			mmCheck.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent a)
				{
					try{
						criteria.setAttribute("multi_value", "" + mmCheck.isSelected());
						odp.removeFromCache( DMSConstants.getRealName(name, true));
						odp.reconstruct();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
			menu.add(mmCheck);
		}
	
		//if searchType is tree, show tree/combobox switch in popup
		if(event == 1 && searchType == 61){
			final RavaCheckBoxMenuItem menuItem = new RavaCheckBoxMenuItem("GuiLbl_ToggleTreeMode", "tree", "combo_box");
			menuItem.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					criteria.setAttribute("tree_mode", "" + menuItem.getTextValue());
					odp.removeFromCache( DMSConstants.getRealName(name, true));
					odp.reconstruct();
				}
			});
			String s = criteria.getAttribute("tree_mode");
			if(s != null)
				menuItem.setValueWithText(s);
			menu.add(menuItem);
		}
		
		//Popupmenu ends
		
		//ATTRIBUTES
		/*
		 * Set criteria(checkbox,..) enabled/disabled
		 */
		String s = criteria.getAttribute("enabled");
		// Reapplies a stored enabled state without rebuilding. new Boolean(s) yields true only for
		// "true" in any case, so any other stored text disables the field.
		if( s != null )
		{
			boolean b = new Boolean(s).booleanValue();
			setCriteriaEnabled(b, name, false);
		}
		
		// Event 14 shows a read-only editor. c.setEnabled(false) hides the clear button, because
		// Cleaner turns setEnabled into setVisible.
		if( event == 14 ) {
		    criteria.setEnabled(false);
		    c.setEnabled(false);
		}
		
		// The popup menu is reachable only in event 1, by right-clicking the required marker or
		// the label.
		if( event == 1 )
	    {
			if(cf != null)
				cf.addMouseListener(menu.getPopupListener());
			label.addMouseListener(menu.getPopupListener());
		}
	}

	/**
	 * Persists the state in the enabled attribute so that a rebuilt instance restores it in its
	 * constructor. It also shows or hides the clear button. reconstruct=true needs a non-null
	 * panel.
	 */
	public void setCriteriaEnabled(boolean b, String name, boolean reconstruct){
		criteria.setAttribute("enabled", "" + b);
		criteria.setEnabled(b);
		getCleaner().setEnabled(b);
		if(reconstruct){
			odp.removeFromCache( DMSConstants.getRealName(name, true) );
			odp.reconstruct();
		}
	}
	
	/**
	 * Forwarded only for integer fields built as MyInteger, not for integer link fields, which are
	 * query lists. The listener goes on the first (min) field only.
	 */
	public void addMouseListener(MouseInputListener milf)
	{
		if( searchType == 2 && MyInteger.class.isAssignableFrom(criteria.getClass()) )
			((MyInteger)criteria).addListener(milf);
	}
	
	public void removeMouseListener(MouseInputListener milf)
	{
		if( searchType == 2 && MyInteger.class.isAssignableFrom(criteria.getClass()) )
			((MyInteger)criteria).removeListener(milf);
	}
	
	public void setSearchField(SearchField sf)
	{
		this.sf = sf;
	}
	
	/**
	 * criteria.disposeNow sends an EVENT_EDITOR_FINISHED event to the criteria listeners; the
	 * label panel is then emptied.
	 */
	public void disposeNow()
	{
		if( criteria != null)
			criteria.disposeNow();
			
		if( labelPanel != null )
			labelPanel.removeAll();
	}
	
	public SearchField getSearchField()
	{
		return sf;
	}
	
	/**
	 * Created lazily and reused, so the constructor, setCriteriaEnabled and updateCleaner all act
	 * on the same button.
	 */
	public JComponent getCleaner()
	{
		if( cleaner == null )
			cleaner = getNewCleaner();
		
		return cleaner;
	}	
	
	/**
	 * Lazily created red required marker, fixed at 12x18 pixels.
	 */
	public JComponent getForced()
	{
		if( forced == null)
		{
			forced = new RavaLabel("GuiButton_Required");
			forced.setForeground(Color.RED);
			forced.setMinimumSize(new Dimension(12, 18));
			forced.setPreferredSize(new Dimension(12, 18));
			forced.setMaximumSize(new Dimension(12, 18));
		}
		
		return forced;
	}
	
	private Cleaner getNewCleaner()
	{
		return new Cleaner();
	}	
	
	/**
	 * Enables the clear button only when isEmpty judges the current value non-empty. For example,
	 * "*" in event 1 with no search default gives a disabled button. Before the button exists this
	 * does nothing.
	 */
	protected void updateCleaner()
	{
		if( cleaner != null )
			cleaner.set(! isEmpty(criteria.getCriteria()));
	}
	
	public JComponent getEditor()
	{
		return criteria.getJComponent();
	}
	
	public JComponent getLabel()
	{
		return labelPanel;
	}	
	
	/**
	 * Arrays are joined with ',' by StringList, other values use toString, and null becomes "*".
	 * This is the value part of the drag payload.
	 */
	public String getStringCriteria()
	{
		Object o = criteria.getCriteria();

		if( o != null ){
			if( o.getClass().isArray() )
			{
				return StringList.objectArrayToString((Object[])o, ',');
			}
			else
			{
				return o.toString();
			}
		}
		else
		{
			return "*";
		}
	}
		
	/**
	 * Drag source for the field label. A drag carries the text "uiName=value", shows the remove
	 * zone while it runs and sets the cursor by drop action.
	 */
	class MyDragGestureListener implements DragGestureListener, DragSourceListener{

		public void dragGestureRecognized(DragGestureEvent dge)
		{
			if( odp == null )
				return;
			
			// A drag starts only while the clear button is visible, which
			// setCriteriaEnabled(false) and event 14 prevent.
			if (!getCleaner().isVisible())
				return;
			
			Transferable t = new StringSelection( sf.getUiName() + "=" + getStringCriteria());
			odp.dragSource.startDrag(dge, DragSource.DefaultMoveNoDrop, t, this, null);	
			if( trashCan != null )
				trashCan.setVisible(true);		
		}
		
		/**
		 * Move is checked before copy, so an action allowing both shows the move cursor.
		 */
		private void cursor(DragSourceDragEvent e)
		{
			DragSourceContext context = e.getDragSourceContext();
			if( (e.getDropAction() & DnDConstants.ACTION_MOVE ) != 0)
			{
				context.setCursor(DragSource.DefaultMoveDrop);
			}
			else if( (e.getDropAction() & DnDConstants.ACTION_COPY) != 0)
			{
				context.setCursor(DragSource.DefaultCopyDrop);
			}
			else
			{
				context.setCursor(DragSource.DefaultCopyNoDrop);
			}
		}
		
		public void dragEnter(DragSourceDragEvent event)
		{
			cursor(event);
		}
		public void dragOver(DragSourceDragEvent event)
		{
			cursor(event);
		}
		public void dropActionChanged(DragSourceDragEvent event){}	
		public void dragExit(DragSourceEvent event)
		{
			DragSourceContext context = event.getDragSourceContext();
			context.setCursor(DragSource.DefaultMoveNoDrop);
		}
		/**
		 * The remove zone is hidden whether or not the drop succeeded.
		 */
		public void dragDropEnd(DragSourceDropEvent event)
		{
			if(event.getDropSuccess())
			{
				System.out.println("DROP SUCCESS");
			}
			if( trashCan != null )
				trashCan.setVisible(false);
		}
	}
	
	public String getName()
	{
		return sf.getUiName();
	}
	
	/**
	 * Returns the editor's raw value but records it on the SearchField as an array, passing each
	 * element through pad. For "abc", setSelected gets {"abc"} and "abc" is returned. A returned
	 * array has its elements replaced in place, and null records null.
	 */
	public Object getCriteria()
	{
		Object o = criteria.getCriteria();
		Object oa[] = null;
		
		if( o != null ) {
				if( o.getClass().isArray() ) {
					oa = (Object[])o;
					for(int i=0; i < oa.length; i++)
						oa[i] = pad(oa[i]);
				} else {
					o = pad(o);
					oa = new Object[] {o};
				}
		}
		sf.setSelected(oa);
		return o;
	}
	
	/**
	 * Identity hook used by getCriteria for each value. It is public and non-final, so a subclass
	 * can override it.
	 */
	public Object pad(Object o)
	{
		return o;
	}
	
	/**
	 * Defaults are never requested for events 4 and 5. Criteria.clear further applies a default
	 * only for event 2, so only event 2 with useDefault set gets sf.getNewDefault().
	 */
	public void clear(boolean silent, boolean useDefault)
	{
		criteria.clear(silent, useDefault && event != 5 && event != 4 );
		updateCleaner();
	}
	
	/**
	 * Each setter refreshes the clear button afterwards, since the new value may switch between
	 * empty and non-empty.
	 */
	public void setCriteria(Object o)
	{
		criteria.setCriteria(o);
		updateCleaner();
	}
	
	public void setCriteria(Object o, boolean addValue)
	{
		criteria.setCriteria(o, addValue);
		updateCleaner();
	}
	
	/**
	 * Replaces the criteria's RavaData with rd and loads it without the silent-suppressed steps of
	 * criteriaChanged.
	 */
	public void setCriteriaSilent(RavaData rd)
	{
		criteria.setCriteriaRDSilent(rd);
		updateCleaner();
	}
	
	public void requestFocus()
	{
		if( criteria != null )
			criteria.requestFocus();
	}
	
	public void addCriteriaChangeListener(CriteriaChangeListener l)
	{
		if( criteria != null )
			criteria.addCriteriaListener(l);
	}
	
	public void removeAllCriteriaChangeListener()
	{
		if( criteria != null )
			criteria.removeAllCriteriaListener();
	}
	
	public boolean hasListener()
	{
		return criteria != null && criteria.hasListener();
	}
	
	public void setCursor(Cursor c)
	{
		if( criteria != null)
			criteria.setCursor(c);
	}
	
	public void setAllowTextAreaEditing(boolean b)
	{
		criteria.setAllowTextAreaEditing(b);		
	}
	
	public void setHideAsterisk(boolean b)
	{
		criteria.setHideAsterisk(b);
	}
	
	public void setCriteriaVisible(boolean b)
	{
		criteria.setCriteriaVisible(b);
	}
	
	public boolean updateCriteria(Object o)
	{
		return criteria.update(o);
	}
	
	public boolean isMultiValue()
	{
		return sf.isMultiValue();
	}
	
	/**
	 * Base editor. Subclasses supply the component, value access, name and focus. This class turns
	 * widget events (action, caret, drop) into criteriaChanged, which writes the value into rd,
	 * informs listeners and tells the panel.
	 */
	private abstract class Criteria implements ActionListener, FocusListener, CaretListener, DropTargetListener, TypeListener
	{
		/**
		 * While set, criteriaChanged only notifies data listeners and then returns, and
		 * actionPerformed skips reconstruct. setCriteriaSilent and setCriteriaRDSilent set it only
		 * around their own setCriteria call.
		 */
		private boolean silent = false;
		protected RavaData rd;
		/**
		 * Only MyList sets this, from sf.hasFollowers(), so only list changes can rebuild the
		 * panel from actionPerformed.
		 */
		public boolean shouldReconstruct = false;
		private boolean hideAsterisk = false;
		public abstract JComponent getJComponent();
		public abstract void requestFocus();
		public abstract Object getCriteria();
		public abstract void setCriteria(Object o);
		public abstract void setName(String name);
		public void setCursor(Cursor c)
		{}
		
		public void setCriteria(Object o, boolean addValue)
		{
			setCriteria(o);
		}
		
		public void setHideAsterisk(boolean b)
		{
			hideAsterisk = b;
		}
			
		/**
		 * Lets a dropped table row without this field's column set the value to "docID.docRev";
		 * only search type 63 turns it on.
		 */
		protected boolean allowObjectDND = false;
		
		private Vector criteriaListeners;
		
		/**
		 * Runs inside the outer constructor's switch, so criteriaRD is already assigned and rd
		 * starts as that object.
		 */
		public Criteria()
		{
			rd = criteriaRD;
			criteriaListeners = new Vector();
		}
			
		/**
		 * The default is used only when useDefault is set and event is 2; otherwise null is set,
		 * which subclasses turn into "*" or "". In the silent case the flag is already reset when
		 * criteriaChanged runs, so rd is still updated and the panel informed; only reconstruct is
		 * skipped.
		 */
		public void clear(boolean silent, boolean useDefault)
		{
			if( silent )
			{
				setCriteriaSilent(useDefault && event == 2 ? sf.getNewDefault() : null);
			}
			else
			{
				setCriteria(useDefault && event == 2 ? sf.getNewDefault() : null);
			}

			criteriaChanged();
			
			//If silent don't reconstruct the panel
			if( silent )
				return;
			
			if( odp != null)
				odp.reconstruct();				
		}
		
		public void removeAll()
		{}
		
		public void selected()
		{}
		
		public void addActionListener(ActionListener al)
		{}
		
		public void setEnabled(boolean b)
		{
			getJComponent().setEnabled(b);
		}
		
		/**
		 * Only the change is reported unless shouldReconstruct is set and a panel exists. MyText
		 * and MyAnySearch override this to start a search instead.
		 */
		public void actionPerformed(ActionEvent ae)
		{
			criteriaChanged();
			//If silent don't reconstruct the panel
			if( silent )
				return;

			if( shouldReconstruct && odp != null )
				odp.reconstruct();
		}
		
		public boolean hasListener()
		{
			return criteriaListeners != null && criteriaListeners.size()>0;
		}
		
		public void typeChanged(TypeEvent te)
		{} 
		
		public void focusGained(FocusEvent e)
		{
		}
		
		public void focusLost(FocusEvent e)
		{
		}
		/**
		 * Every caret move, typing included, runs criteriaChanged. The following check reacts only
		 * to the text "BoxWorm" in the seacri_docid field with caret dot 0 and mark 3.
		 */
		public void caretUpdate(CaretEvent e)
		{
			criteriaChanged();
			try
			{
				// Any exception from this check is ignored, so caret updates keep flowing.
				if( getCriteria() != null && ObjectDataCriteria.this.getSearchField().getUiName().equalsIgnoreCase("seacri_docid") && odp != null )
				{
					if( getCriteria().equals("BoxWorm") && e.getDot() == 0 && e.getMark() == 3)
					{
						ObjectDataCriteria.this.log("Start worm box");
						odp.wormBox();
					}
				}
			}catch(Exception e1)
			{}
		}
							
		/**
		 * Plain RavaData is loaded by its search value and list data by the whole object.
		 * Exceptions are printed, not thrown.
		 */
		protected void setCriteriaRD(RavaData rd)
		{
			try
			{
				if( rd != null)
				{
					if( !RavaListData.class.isAssignableFrom(rd.getClass()) )
					{
						String sv = rd.getSearchValue();
						setCriteria(sv);
					}
					else
					{
						setCriteria(rd);
					}
				}
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		/**
		 * Silent only for the duration of setCriteria; a subclass that calls criteriaChanged
		 * inside setCriteria therefore stops after notifying listeners.
		 */
		public void setCriteriaSilent(Object o)
		{
			silent = true;
			setCriteria(o);
			silent = false;
		}
		
		/**
		 * Attributes of the current rd, such as enabled, multi_value or tree_mode, are copied onto
		 * the incoming rd before it replaces the old one. The new rd is then loaded silently.
		 */
		public final void setCriteriaRDSilent(RavaData rd)
		{
			if( rd!=null && this.rd != null)
				rd.setAttributes(this.rd.getAttributes());
				
			this.rd = rd;
			silent = true;
			setCriteriaRD(rd);
			silent = false;
		}
		
		public String getRendered()
		{
			return null;
		}
		
		protected boolean update(Object criteria)
		{
			boolean changed = false;
			try
			{
				if( rd != null )
				{
					rd.setAttribute("todo", "true");
					String s = rd.getSearchValue();
					ObjectDataCriteria.update(criteria, rd, getRendered(), event);
					changed = s == null || !s.equals(rd.getSearchValue());
				}
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
			
			updateCleaner();
			return changed;
		}
		
		/**
		 * Data listeners always hear first. Computed math data and silent mode stop here. An
		 * unchanged value stops after update. Otherwise the clear button, the editor-finished
		 * listeners and the panel follow in that order.
		 */
		public void criteriaChanged()
		{
			notifyListeners();
			
			// Computed RavaMathData and RavaIntMathData values are shown by the paint overrides in
			// MyDecimal and MyInteger, so they are never written back.
			if( rd != null && RavaMathData.class.isAssignableFrom(rd.getClass()) )
				return;
			
			if( rd != null && RavaIntMathData.class.isAssignableFrom(rd.getClass()) )
				return;
			
			if( silent )
				return;
			
			Object criteria = getCriteria();
			if( !update(criteria) )
				return;
			
			updateCleaner();
			
			notifyListenersEditingFinished();
					
			if( odp != null )
			{
				// With fastSearch on, a new thread waits 300 ms and then calls clearSearch, while
				// criteriaChanged on the panel below runs at once. Each change starts its own
				// thread.
				if(odp.fastSearch){
					fastSearchDelay = new Thread()
					{
						public void run()
						{
							try
							{	
								Sleeper.sleep(300);
								odp.clearSearch();
							}catch(Exception e)
							{
							}
							
						}
					};
					fastSearchDelay.start();
				}
				odp.criteriaChanged( new CriteriaEvent(rd, DMSConstants.getEvent(event)));
			}
		}
		
		/**
		 * The event carries the current value and the search type, or -1 when no SearchField is
		 * set. Listeners are called in order of registration.
		 */
		private void notifyListeners()
		{
			CriteriaChangedEvent evt = new CriteriaChangedEvent(this, getCriteria(), ObjectDataCriteria.this.sf != null ? ObjectDataCriteria.this.sf.getSearchType() : -1, CriteriaChangedEvent.EVENT_DATA_CHANGED);
			for(int x=0; x < criteriaListeners.size(); x++)
			{
				((CriteriaChangeListener)criteriaListeners.get(x) ).criteriaChanged(evt);
			}
		}
		
		private void notifyListenersEditingFinished()
		{
			CriteriaChangedEvent evt = new CriteriaChangedEvent(this, getCriteria(), ObjectDataCriteria.this.sf != null ? ObjectDataCriteria.this.sf.getSearchType() : -1, CriteriaChangedEvent.EVENT_EDITOR_FINISHED);
			for(int x=0; x < criteriaListeners.size(); x++)
			{
				((CriteriaChangeListener)criteriaListeners.get(x) ).criteriaChanged(evt);
			}
		}
		
		public void addCriteriaListener(CriteriaChangeListener listener)
		{
			criteriaListeners.add(listener);
		}
		
		public void removeAllCriteriaListener()
		{
			criteriaListeners.removeAllElements();
		}
		
		public void dragEnter(DropTargetDragEvent e)
		{
		}
		
		public void dragOver(DropTargetDragEvent e)
		{
		}
		
		public void dropActionChanged (DropTargetDragEvent e)
		{
		}
		
		public void dragExit(DropTargetEvent e)
		{
		}
		
		/**
		 * Accepts the tree-table RavaData string flavor first, then plain strings; anything else
		 * is rejected. Strings starting with "_" are read as a DotList table whose first row names
		 * the columns. Other strings, such as a dragged "SeaCri_X=value" label payload, become the
		 * value as they are.
		 */
		public void drop(DropTargetDropEvent event)
		{
			try
			{
				log("Drop: " + event);
							
				Transferable transferable = event.getTransferable();		
				String s = null;
				if (transferable.isDataFlavorSupported(TreeTableTransferable.RAVADATA_STRING))
				{
					event.acceptDrop(DnDConstants.ACTION_COPY);
					s = (String)transferable.getTransferData(TreeTableTransferable.RAVADATA_STRING);
					event.getDropTargetContext().dropComplete(true);						
				}
				else if(transferable.isDataFlavorSupported(DataFlavor.stringFlavor))
				{
					event.acceptDrop(DnDConstants.ACTION_COPY);
					s = (String)transferable.getTransferData(DataFlavor.stringFlavor);
					event.getDropTargetContext().dropComplete(true);
				} 
				else
				{
					event.rejectDrop();
					return;
				}
				if( s != null)
				{
					String docID = "";
					String docRev = "";
					// Column names lacking "custom_" or "seacri_" get the "SeaCri_" prefix, so
					// "DocID" matches as "SeaCri_DocID" and "Custom_X" is kept. On the first
					// column matching this field, the values below it are taken and the method
					// returns.
					if( s.startsWith("_"))
					{
						String[] rows = DotList.listToArray(s);
						String[] cols = DotList.listToArray(rows[0]);
						for(int i=0; i < cols.length; i++)
						{
							if( !cols[i].toLowerCase().startsWith("custom_") && !cols[i].toLowerCase().startsWith("seacri_"))
								cols[i] = "SeaCri_" + cols[i];
							
							if( cols[i].equalsIgnoreCase(sf.getUiName()) )
							{
								Vector vec = new Vector();
								for(int j=1; j < rows.length; j++)
									{
										vec.add( DotList.getString(rows[j], i) );
										//In search mode take only the first value
										if(ObjectDataCriteria.this.event == 1){
											break;
										}
									}
								
								// One collected value is set as a scalar and several as an array;
								// a table with only a header row gives an empty array.
								if( vec.size() == 1 )
									setCriteria(vec.elementAt(0));
								else
									setCriteria(vec.toArray());
								
								return;
							}
							else if( cols[i].equalsIgnoreCase("SeaCri_DocID"))
							{
								// DocID and DocRev are always read from the first data row; they
								// are used only when no column matched and allowObjectDND is set.
								docID = DotList.getString( rows[1], i);
							}
							else if( cols[i].equalsIgnoreCase("SeaCri_DocRev"))
							{
								docRev = DotList.getString( rows[1], i);
							}
						}
						
						if( allowObjectDND )
						{
							setCriteria(docID + "." + docRev);
						}
					}
					else
					{
						setCriteria(s);
					}
				}
			}catch(Exception e)
			{
				e.printStackTrace();
			}			
		}
		
		public boolean isSilent(){
			return silent;
		}
	
		/**
		 * Sends a final EVENT_EDITOR_FINISHED event with the current value.
		 */
		public void disposeNow()
		{
			notifyListenersEditingFinished();
			
		}
		
		/**
		 * Requires rd to be set; getAttribute below tolerates a missing rd and returns null.
		 */
		public void setAttribute(String name, String value)
		{
			rd.setAttribute(name, value);
		}
		public String getAttribute(String name)
		{
			if (rd != null ) {
				return rd.getAttribute(name);
			} else {
				return null;
			}
		}
		
		public void setAllowTextAreaEditing(boolean b)
		{
			
		}
		
		public void setCriteriaVisible(boolean b)
		{
			if(getJComponent() != null)
			{
				log("Set visibility to " + b);
				getJComponent().setVisible(b);
			}
		}
		
	}

	/**
	 * Filter bar for a query list. The renderer mapping's format is a DotList whose first entry
	 * lists result columns, with the key first. Columns after the key that have a mapping become
	 * filter fields, whose edits go to the MyQueryList. A button opens two swap lists choosing
	 * filter and shown columns, saved as QueryListConf_<name>_Criterias and _ResultCols
	 * properties.
	 */
	private static class MyQueryListFilterPanel extends RavaPanel
	{
		private RRDDEditor filterEditor;
		private String name;
		private Application app;
		
		public MyQueryListFilterPanel(String name, MyQueryList mql, final Application app) throws Exception
		{
			this.name = name;
			this.app = app;
			// Read before the layout is built: null means nothing was ever saved, an empty
			// container means an empty list was saved.
			RavaRavaDataData rrddSelectedCriteria = readConf("selected criteria", false);
			RavaRavaDataData rrddSelectedResult = readConf("selected result cols", true);
			
			try
			{
				setLayout(new BorderLayout());
				RavaDataRenderer.Config conf = RavaDataRenderer.getMapping(name).getConfig();
				String format = conf.getFormat();
				String[] sa = DotList.listToArray(format);
				String[] resultCols = DotList.listToArray(sa[0]);
				String[] criteriaNames = DotList.listToArray(sa[1]);
				String[] criteriaValues = DotList.listToArray(sa[2]);				
				// The first result column is the key and is always put back in front by
				// passResultCols.
				String keyCol = resultCols[0];
				
				if( resultCols != null )
				{
					final RavaRavaDataData rrddCriterias = new RavaRavaDataData("all criterias");
					final RavaRavaDataData rrddResultCols = new RavaRavaDataData("all result cols");
					// Starts at 1, so the key column is never offered as a filter or a selectable
					// column; columns without a renderer mapping are skipped.
					for(int x=1; x < resultCols.length; x++)
					{
						RavaDataRenderer.Mapping map = RavaDataRenderer.getMapping(resultCols[x]);
						if( map != null )
						{	
							rrddCriterias.add(map.getRavaDataInstance());
							rrddResultCols.add(map.getRavaDataInstance());	
						}
					}
					
					//Criterias
					RavaPanel rapa = new RavaPanel("Config");
					rapa.setLayout(new BorderLayout());
										
					filterEditor = RRDDEditor.getEditorPanel(rrddCriterias, false);
					
					// Pushes edited filter values into the query list and repaints it. A nested
					// container passes each child's name and search value, and a single RavaData
					// passes its own.
					RavaActionListener ralli = new RavaActionListener()
						{
							public void ravaActionPerformed(String actionName, RavaData rd)
							{
								if( rd == null )
									return;
									
								if( RavaRavaDataData.class.isAssignableFrom(rd.getClass()) )
								{
									RavaRavaDataData rrdd = (RavaRavaDataData)rd;
									Iterator<String> iter = rrdd.getRavaDataNames();
									while(iter.hasNext())
									{
										String s = iter.next();										
										mql.setFilter(s, rrdd.get(s).getSearchValue());
									}
								}
								else if( RavaData.class.isAssignableFrom(rd.getClass()) )
								{
									mql.setFilter(rd.getName(), rd.getSearchValue());
								}
								else 
								{
									mql.setFilter(rd.getName(), "");
								}
								
								mql.repaint();
								
							}
						};
					filterEditor.addRavaActionListener(ralli);
					
					add(filterEditor, BorderLayout.CENTER);
					
					RavaPanel rapaButt = new RavaPanel("Buttons");
					rapaButt.setLayout(new GridLayout(1, 1));
					RavaButton okButton = 
						new RavaButton("GuiBtn_QLConfOk")
						{
							public void actionPerformed(ActionEvent ae)
							{
								RavaFrame.closePopupPanel(this);
							}
						};
					rapaButt.add(okButton);
					rapa.add(rapaButt, BorderLayout.SOUTH );
					
					
					//Result cols
					RavaPanel rapaNapa = new RavaPanel("CenterPanel");
					rapaNapa.setLayout(new RavaGridLayout(1, 0));
					
					//Resultcols
					RRDDSwapList swapa = new RRDDSwapList(rrddResultCols, rrddSelectedResult != null && rrddSelectedResult.size() > 0 ? rrddSelectedResult : rrddResultCols.totalCopy(), true);
					// The shown columns start from the saved list when it is non-empty, otherwise
					// from a full copy. Each change is applied to the renderer and saved.
					swapa.addRRDDSwapListListener(new RRDDSwapList.RRDDSwapListListener(){
						public void columnsChanged(RavaRavaDataData rrdd)
						{
							passResultCols(rrdd, keyCol);
						}
					}, true);
					
					
					// Unlike the result columns, a saved but empty filter list is kept as empty
					// instead of falling back to all columns.
					RRDDSwapList rapaNapaSwapa = new RRDDSwapList(rrddCriterias, rrddSelectedCriteria != null ? rrddSelectedCriteria : rrddCriterias.totalCopy(), false);
					
					// On change, the editor is swapped for one holding only the chosen columns and
					// filters for dropped columns are removed from the query list. The choice is
					// then saved.
					rapaNapaSwapa.addRRDDSwapListListener(new RRDDSwapList.RRDDSwapListListener(){
						public void columnsChanged(RavaRavaDataData rrdd)
						{
							try{
								setFilterPanelComponent(RRDDEditor.getEditorPanel(rrdd, false), ralli);
								mql.removeObsoleteFilters(rrdd);
								writeConf(rrdd, false);
							}catch(Exception e)
							{
								e.printStackTrace();
							}
						}
					}, true);
					
					rapaNapa.add( new RavaLabel("GuiLbl_QLCriterias"));
					rapaNapa.add( rapaNapaSwapa);
					rapaNapa.add( new RavaLabel("GuiLbl_QLResultCols"));
					rapaNapa.add( swapa );
					
					rapa.add(rapaNapa, BorderLayout.CENTER);
								
					// Opens the configuration panel built above as a popup.
					RavaButton confButton = 
						new RavaButton("GuiBtn_QLConf")
						{
							public void actionPerformed(ActionEvent ae)
							{
								RavaFrame.popupPanel(this, rapa.wrapPopup());
							}
						};

					add(confButton, BorderLayout.EAST);
				}
				else
				{
					add(new RavaLabel("noone"), BorderLayout.CENTER);
				}
				
			}catch(Exception e)
			{
				e.printStackTrace();
				throw e;
			}
		}
		
		/**
		 * Prepends the key column to the chosen columns. With key DocKey and chosen Title, Date
		 * the renderer gets {DocKey, Title, Date}, and the chosen names are saved.
		 */
		private void passResultCols(RavaRavaDataData rrdd, String keyCol)
		{
			try
			{
				Iterator<String> iter = rrdd.getRavaDataNames();
				String[] cols = new String[rrdd.size()+1];
				int i = 1;
				cols[0] = keyCol;
				while(iter.hasNext())
				{
					cols[i] = iter.next();
					i++;
				}
				RavaDataRenderer.getMapping(name).setResultCols(cols);
				writeConf(rrdd, true);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		/**
		 * The replacement editor is added without a constraint, which BorderLayout places in the
		 * center slot the old editor held.
		 */
		private void setFilterPanelComponent(RRDDEditor edit, RavaActionListener listen)
		{
			remove(filterEditor);
			filterEditor = edit;
			filterEditor.addRavaActionListener(listen);
			add(filterEditor);
		}
		
		/**
		 * Returns null when the property is absent and an empty container when it is empty.
		 * Otherwise each comma-separated name becomes one RavaStringData, so "Title,Date" gives
		 * two entries. Errors give an empty container.
		 */
		private RavaRavaDataData readConf(String returnName, boolean resultCols)
		{
			try
			{
				String conf = app.uif.getProperty( "QueryListConf_" + name + "_" + (resultCols ? "ResultCols" : "Criterias") );
				if( conf == null )
					return null;
					
				RavaRavaDataData ret = new RavaRavaDataData(returnName);
				if(conf.length() < 1)
					return ret;
					
				String[] sa = conf.split(",");
				for(String s : sa)
				{
					ret.add(new RavaStringData(s));
				}
				return ret;
			}catch(Exception e)
			{
				e.printStackTrace();
				return new RavaRavaDataData(returnName);
			}
		}
		
		/**
		 * Writes the container's names joined by commas, the form readConf reads back.
		 */
		private void writeConf(RavaRavaDataData rrdd, boolean cols)
		{
			try
			{
				StringBuilder conf = new StringBuilder();
				for(int x=0; x < rrdd.size(); x++)
				{
					if( x > 0)
						conf.append(",");
					
					conf.append(rrdd.get(x).getName());
				}
				app.uif.setProperty("QueryListConf_" + name + "_" + (cols ? "ResultCols" : "Criterias"), conf.toString());
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Combo box over the renderer mapping's cached rows, with a "*" entry first. The value is a
	 * row name, and rows with listed statuses are hidden in some events.
	 */
	private class MyQueryList extends Criteria
	{	
		RavaMultiComboBox rcb; 
		
		public MyQueryList(String name, boolean multi, int event)
		throws Exception
		{
			super();
			app.timer.start("query list component " + name);
			app.timer.start("query list cache");
			
			RavaRavaDataData rrddCache = RavaDataRenderer.getMapping(name).getRRDDCache();
			
			app.timer.stop("query list cache");
			
			// Slot 0 holds "*" and slot i holds cache row i-1; rows filtered out below leave their
			// slot null.
			Object[] allValues = new Object[1 + rrddCache.size()];
			allValues[0] = new RavaStringData("*", "*");
			
			//Filtering by StatusName
			String[] selectedQueryListId = null;
			// Selected ids come from the panel's temporary data for this field. The text is split
			// on commas and the leading name= part of each token is removed, so "DocId=42" gives
			// "42".
			if(odp != null && odp.rrddTmp != null)
			{
				Log.log("MyQueryList", 10, "selection id: " + odp.rrddTmp.get(name));
				
				RavaData selectedRD = odp.rrddTmp.get(name);
				if(selectedRD != null){
					String[] tokens =  selectedRD.toString().split(",");
					selectedQueryListId = new String[tokens.length];
					
					for(int i = 0; i < tokens.length; i++)
					{
						selectedQueryListId[i] = tokens[i] != null?tokens[i].replaceFirst("^[a-zA-Z0-9-_]*=", ""):"";
					}
				}	
			}
			for(int i=1; i < 1 + rrddCache.size(); i++)
			{
				RavaData rd = rrddCache.get(i-1);
				
				//Entries with a strikethrough status are left out unless they are selected
				if(event == 2 || event == 5 || event == 14)
				{
					// The id comes from DocId, or from DocKey when DocId is absent.
					RavaData queryListId = ((RavaRavaDataData)rd).get("DocId");
					if(queryListId == null){
						queryListId = ((RavaRavaDataData)rd).get("DocKey");
					}
					RavaData statusName = ((RavaRavaDataData)rd).get("StatusName");
					// With a selection, a row is kept when it lacks a status or id, when its
					// status is not listed, or when its status is listed but its id is selected. A
					// struck row matching no selected id leaves its slot null.
					if(selectedQueryListId != null){
						for(int j = 0; j < selectedQueryListId.length; j++)
						{
							if(rd != null && RavaRavaDataData.class.isAssignableFrom(rd.getClass()) && (statusName == null || queryListId == null))
							{
								allValues[i] = rd;
							}
							else if(rd != null && RavaRavaDataData.class.isAssignableFrom(rd.getClass()) && 
									QUERYLIST_STRIKETHROUGH_STATUSES.contains(statusName.toString().toLowerCase()) && 
									queryListId.toString().equals(selectedQueryListId[j]))
							{
								Log.log("MyQueryList", 10, "Selected Obsolet : " + selectedQueryListId[j]);
								allValues[i] = rd;
							}
							else if(!QUERYLIST_STRIKETHROUGH_STATUSES.contains(statusName.toString().toLowerCase()))
							{
								allValues[i] = rd;
							}
						}
					}
					else
					{
						// Without a selection, a row is kept when it lacks a status or its status
						// is not listed; listed rows are dropped.
						if(rd != null && 
								statusName != null && RavaRavaDataData.class.isAssignableFrom(rd.getClass()) && 
								!QUERYLIST_STRIKETHROUGH_STATUSES.contains(statusName.toString().toLowerCase()))
						{
							allValues[i] = rd;
						}
						else if((rd == null || statusName == null || !RavaRavaDataData.class.isAssignableFrom(rd.getClass()) || 
									!QUERYLIST_STRIKETHROUGH_STATUSES.contains(statusName.toString().toLowerCase())))
						{
							if(rd != null && RavaRavaDataData.class.isAssignableFrom(rd.getClass()))
							{
								allValues[i] = rd;
							}
						}
					}
				}
				else
					allValues[i] = rd;
			}			
			
			// The renderer draws each row as pooled labels, one per rendered column, and strikes
			// through rows with listed statuses.
			MyQueryListRenderer myRend = new MyQueryListRenderer(name, this);
			
			app.timer.start("query list ui");
			rcb = new RavaMultiComboBox(ObjectDataCriteria.this.sf.getUiName(), 
					allValues, multi, true,
					false, null, isActionListner, true, myRend );
			Log.log("MyQueryList", 10, "name: " + name + ", total values: " + allValues.length + " , event: " + event);
			// Each query list gets its own filter panel, which calls setFilter,
			// removeObsoleteFilters and repaint back on this object.
			rcb.filterPanel = new MyQueryListFilterPanel(name, this, app);
			rcb.filterRendered = true;
			app.timer.stop("query list ui");
			rcb.setRenderer(myRend);

			rcb.setEditable(false);
			rcb.resize = true;
			
			if( isActionListner )
				rcb.addActionListener(this);
			
			// Drops on the combo go to Criteria.drop.
			rcb.setDropTarget(new DropTarget(rcb, this));
			app.timer.stop("query list component " + name);
		}
		
		
		public JComponent getJComponent()
		{
			return rcb;
		}

		public void requestFocus()
		{
		}

		/**
		 * Selected rows are returned by name; for a multi-selection a new array of names is built
		 * and the combo's array is left untouched.
		 */
		public Object getCriteria()
		{
			Object o = rcb.getSelectedItem();
			Object ret;
			if( o == null )
			{
				ret = null;
			}
			else if( o.getClass().isArray() )
			{				
				Object[] oaOrig = (Object[])o;
				Object[] oa = new Object[oaOrig.length];
				for(int i=0; i< oa.length; i++)
					oa[i] = selToString(oaOrig[i]);
					
				ret= oa;
			}
			else
			{
				ret = selToString(o);
			}
			
			return ret;
		}
		
		/**
		 * RavaData gives its name, other objects their toString, and null stays null.
		 */
		private String selToString(Object o)
		{
			if( o != null && RavaData.class.isAssignableFrom(o.getClass()) )
				return ((RavaData)o).getName();
			else if( o == null )
				return null;
			else
				return o.toString();
		}

		/**
		 * null selects the "*" entry. The new value is written to rd through update directly,
		 * without criteriaChanged, so listeners and the panel are not told.
		 */
		public void setCriteria(Object o)
		{
			if( o == null ){
				o = "*";
			}
			
			rcb.findAndSetByRRDDName(o);
			update( getCriteria() );
		}
		
		/**
		 * o must be a RavaData, because it also becomes the new rd before the value is written
		 * into it.
		 */
		public void setCriteria(Object o, boolean addValue)
		{
			rcb.findAndSetByRRDDName(o, addValue);
			rd = (RavaData)o;
			update( getCriteria() );
		}
		
		public void setFilter(String name, String value)
		{
			rcb.setRavaDataFilter(name, value);
		}
		
		public void removeObsoleteFilters(RavaRavaDataData rrdd)
		{
			rcb.removeObsoleteFilters(rrdd);
		}
		
		public void repaint()
		{
			rcb.repaint();
		}
		
		public void setName(String name)
		{
			rcb.setName(name);
		}
	}
	
	/**
	 * Combo box over the field's search objects, single or multi select. In user mode a selected
	 * SeaCri_UserMe entry is swapped for the cached current user.
	 */
	private class MyList extends Criteria
	{
		RavaMultiComboBox rcb;
		private boolean userRenderer;
				
		public MyList(Object value, Object[] allValues, boolean multi)
		{
			this(value, allValues, multi, false);
		}
		
		public MyList(Object value, Object[] allValues, boolean multi, boolean userRenderer)
		{
			super();

			// Custom fields get language-aware rendering with the "List_" prefix, or, in user
			// mode, user-name ordering text. Other fields use the plain combo.
			if( CustomSearchField.class.isAssignableFrom(sf.getClass()) )
			{
				if( !userRenderer )
					rcb = new RavaMultiComboBox(
						ObjectDataCriteria.this.sf.getUiName(), 
						allValues, 
						multi,
						sf.isSorting(),
						true,
						"List_",
						isActionListner,
						sf.isSorting(),
						new RavaList.LangRenderer(sf.getUiName()));
				else rcb = new RavaMultiComboBox(
							ObjectDataCriteria.this.sf.getUiName(), 
							allValues, 
							multi,
							true,
							true,
							null,
							isActionListner,
							true,
							new MyUserListComparatorRenderer() );

			}
			else
			{
				rcb = new RavaMultiComboBox(ObjectDataCriteria.this.sf.getUiName(), 
						allValues, multi, sf.isSorting(), true, null, isActionListner);
			}
			
			// Must be set before getCriteria is used, since it picks the branch that runs fixUser.
			this.userRenderer = userRenderer;
			if(userRenderer)
				rcb.setRenderer( new MyUserListRenderer() );
			
			// The combo is editable only for allStrings, and only then does its editor component
			// also accept drops.
			rcb.setEditable(allStrings);
			rcb.resize = true;
			// Loads the initial value through setCriteria2, so construction neither runs
			// criteriaChanged nor writes rd.
			setCriteria2(value);
			
			if( isActionListner )
				rcb.addActionListener(this);
			
			new DropTarget(rcb, this);

			if(allStrings)
			{
				try
				{
					if( rcb.cb != null )
					{
						new DropTarget(rcb.cb.getEditor().getEditorComponent(), this);
					}
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
		public JComponent getJComponent()
		{
			return rcb;
		}
		
		/**
		 * In user mode a selected array is rewritten in place, each SeaCri_UserMe entry becoming
		 * the cached UserInfo; other values pass through.
		 */
		public Object getCriteria()
		{
			if( !userRenderer ){
				return rcb.getSelectedItem();
			}
			else
			{
				Object ret = rcb.getSelectedItem();
				if( ret != null ){
					if( !ret.getClass().isArray() ){
						return fixUser(ret, app);
					}
					else{
						Object oa[] = (Object[])ret;
						for(int x=0; x < oa.length; x++){
							oa[x] = fixUser(oa[x], app);
						}
						return oa;
					}
				}
				else
				{
					return null;
				}
			}
		}
		
		/**
		 * Before announcing the change, decides from the field's followers whether actionPerformed
		 * may rebuild the panel.
		 */
		public void setCriteria(Object o)
		{
			if( sf != null )
				shouldReconstruct = sf.hasFollowers();
			
			setCriteria2(o);
			criteriaChanged();
		}
			
		/**
		 * List data is expanded through setCriteriaRD. Arrays are sorted in place with the combo's
		 * comparator before selection, and null selects "*".
		 */
		public void setCriteria2(Object o)
		{
			if( o != null && RavaListData.class.isAssignableFrom(o.getClass()) ){
				setCriteriaRD((RavaListData)o);
			}
			else if( o != null && o.getClass().isArray()){
				Object[] oa = (Object[])o;
				Arrays.sort(oa, rcb.getComparator());
				rcb.setSelectedItem(oa);
			}
			else if( o != null ){
				rcb.setSelectedItem(o);
			}
			else{
				rcb.setSelectedItem("*");
			}
		}
		
			
		/**
		 * List data is unpacked into its values and other data uses its search value. Either way
		 * it goes through setCriteria, so criteriaChanged runs.
		 */
		protected void setCriteriaRD(RavaData rd)
		{
			try
			{
				if( rd != null)
				{
					if( RavaListData.class.isAssignableFrom(rd.getClass()) )
					{
						RavaListData rld = (RavaListData)rd;
						Object[] oa = rld.getValues();
						setCriteria(oa);
					}
					else
					{
						setCriteria( rd.getSearchValue() );
					}
				}
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		public void requestFocus()
		{
			if( rcb != null && rcb.cb != null )
			{
				rcb.cb.requestFocusInWindow();
			}
			else if( rcb != null )
			{
				rcb.requestFocusInWindow();
			}
		}
		
		public void setName(String name)
		{
			rcb.setName(name);
		}
		
	}
	
	/**
	 * Single-select user combo whose value is the selected user's key as a string, displayed as
	 * initials and full name.
	 */
	private class MyUserList extends Criteria
	{
		RavaMultiComboBox rcb;
		
		public MyUserList(Object value, Object[] allValues, boolean multi)
		{
			super();
			
			rcb = new RavaMultiComboBox(ObjectDataCriteria.this.sf.getUiName(), 
					allValues, multi, true, true, null, isActionListner, true,
						new MyUserListComparatorRenderer() );
			rcb.resize = true;
			if( isActionListner )
				rcb.addActionListener(this);
			
			new DropTarget(rcb, this);
			
			rcb.setRenderer( new MyUserListRenderer() );
		}
		
		public JComponent getJComponent()
		{
			return rcb;
		}
		
		public Object getCriteria()
		{
			return getCriteria2();
		}
		
		/**
		 * A selected UserInfo gives "" + userKey. Anything else fails the cast and goes to
		 * fixUser; a null selection throws inside the try and returns fixUser(null), which is
		 * null.
		 */
		private Object getCriteria2()
		{
			try
			{
				return "" + ((UserInfo)rcb.getSelectedItem()).userKey;
			}catch(Exception e)
			{
				return fixUser(rcb.getSelectedItem(), app);
			}
		}
		
		/**
		 * Replaces each SeaCri_UserMe entry of the caller's array in place before selecting the
		 * array.
		 */
		public void setCriteriaArray(Object[] oa)
		{
			for(int i=0; oa != null && i < oa.length; i++)
			{
				oa[i] = fixUser(oa[i], app);
			}
			rcb.setSelectedItem(oa);
		}
		
		protected void setCriteriaRD(RavaData rd)
		{
			try
			{
				if( rd != null)
				{
					if( RavaListData.class.isAssignableFrom(rd.getClass()) )
					{
						RavaListData rld = (RavaListData)rd;
						Object[] oa = rld.getValues();
						setCriteria(oa);
					}
					else
					{
						setCriteria( rd.getSearchValue() );
					}
				}
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
					
		/**
		 * null selects "*". This setter does not call criteriaChanged, so rd is written only
		 * through the base class paths.
		 */
		public void setCriteria(Object o)
		{
			if( o != null && o.getClass().isArray() )
			{
				Object[] oa = (Object[])o;
				setCriteriaArray(oa);
			}
			
			if( o == null )
				o = "*";
			
			rcb.setSelectedItem(o);
		}
		
		/**
		 * An overload chosen at compile time only for arguments typed RavaData; setCriteriaRD
		 * passes an Object[] and therefore reaches setCriteria(Object).
		 */
		public void setCriteria(RavaData rd)
		{
			try
			{
				if( rd != null)
				{
					if( RavaListData.class.isAssignableFrom(rd.getClass()) )
					{
						RavaListData rld = (RavaListData)rd;
						Object[] oa = rld.getValues();
						setCriteriaArray(oa);
					}
					else
					{
						setCriteria( rd.getSearchValue() );
					}
				}
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		public void requestFocus()
		{
			rcb.requestFocusInWindow();
		}

		/**
		 * Parses the value as a user key and returns "initials - full name" from the user cache,
		 * or null on any failure. update stores it as rendered_value on list data.
		 */
		public String getRendered()
		{
			try
			{
				RavaIntegerData rid = new RavaIntegerData("temp", Integer.parseInt(getCriteria().toString()));
				UserInfo ui = (UserInfo)app.cache.get("user_info", rid.getValue());
				return ui.userInitials + " - " + ui.userFullname;
			}
			catch( Exception e )
			{
				return null;
			}
		}
	
		public void setName(String name)
		{
			rcb.setName(name);
		}
	}
	
	/**
	 * Single-select group combo whose entries are group keys rendered as names.
	 */
	private class MyGroupList extends Criteria
	{
		private RavaMultiComboBox rmcb;
	
		public MyGroupList(Object value, Object[] allValues)
		{
			super();
			
			// Without search objects the only choice is "*".
			if(allValues == null)
			{
				allValues = new Object[1];
				allValues[0] = "*";
			}
			
			rmcb = new RavaMultiComboBox(
						ObjectDataCriteria.this.sf.getUiName(), 
						allValues,
						false,
						true, 
						false, 
						null, 
						isActionListner, 
						true, 
						new MyGroupListComparatorRenderer() );
			rmcb.setRenderer(new MyGroupListRenderer());
		}
		
		public JComponent getJComponent()
		{
			return rmcb;
		}
		
		public void requestFocus()
		{
			rmcb.requestFocusInWindow();
		}
		
		public Object getCriteria()
		{
			return rmcb.getSelectedItem();
		}
		
		public void setCriteria(Object o)
		{
			if( o == null )
				o = "*";
			
			rmcb.setSelectedItem(o);
		}
		
		public void setName(String name)
		{
			rmcb.setName(name);
		}
	}
	
	/**
	 * Placeholder for unsupported search types; it always reports "*" and ignores set values.
	 */
	private class MyDefault extends Criteria
	{
		JLabel jl;
		public MyDefault(String s)
		{
			super();
			jl = new JLabel(s);
		}
		
		public JComponent getJComponent()
		{
			return jl;
		}
		
		public Object getCriteria()
		{
			return "*";
		}
		
		public void setCriteria(Object o)
		{}
	
		public void requestFocus()
		{}
		
		public void setName(String name)
		{
			jl.setName(name);
		}
	}
	
	/**
	 * URL text field with a "->" button that opens the URL. Enter in the field runs
	 * criteriaChanged directly.
	 */
	private class MyURL2 extends Criteria
	{
		MyEnablePanel panel = new MyEnablePanel();
		RavaURLTextField url;
		
		public MyURL2(String s)
		{
			super();
			panel.setLayout(new BorderLayout());
			url = new RavaURLTextField("", app);
			url.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						criteriaChanged();
					}
				});
			panel.add(url, BorderLayout.CENTER);
			panel.add(new MyURL2Button(), BorderLayout.EAST);
			
			new DropTarget(panel, this);
			new DropTarget(url, this);
		}

		public JComponent getJComponent()
		{
			return panel;
		}

		public void requestFocus()
		{
			url.requestFocusInWindow();
		}

		public Object getCriteria()
		{
			return url.getText();
		}

		/**
		 * null shows "*". Each call runs criteriaChanged, so loading a value also writes rd unless
		 * silent.
		 */
		public void setCriteria(Object o)
		{
			if( o == null)
			{
				url.setText("*");
				criteriaChanged();
			}
			else
			{
				url.setText("" + o);
				criteriaChanged();
			}
		}
		
		/**
		 * The tooltip is taken from the field's text once, when the button is built.
		 */
		private class MyURL2Button extends RavaButton
		{
			public MyURL2Button()
			{
				super("->");
				setToolTip(url.getText());
			}
			public void actionPerformed(ActionEvent e)
			{
				url.openURL();
			}
		}
		
		public void setName(String name)
		{
			url.setName(name);
		}
	}

	/**
	 * Read-only hyperlink view; clicking a link opens it through the application, and only when a
	 * panel exists.
	 */
	private class MyURL extends Criteria implements HyperlinkListener
	{
		RavaURLField ruf;
		JComponent rds;
		
		public MyURL(String s)
		{
			super();
			ruf = new RavaURLField(s);
			new DropTarget(ruf, this);
			ruf.addHyperlinkListener(this);
		}
		
		public JComponent getJComponent()
		{
			return ruf;
		}

		public Object getCriteria()
		{
			return ruf.getURL();
		}

		public void setCriteria(Object o)
		{
			if( o == null )
				o = "*";
			
			ruf.setURL( o.toString() );
		}
		
		public void hyperlinkUpdate(HyperlinkEvent he)
		{
			open(ruf.getURL().toString());
		}
		
		public void open(String s)
		{
			try
			{
				if( odp != null )
					odp.app.uif.openUrl(s);
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		public void requestFocus()
		{
			ruf.requestFocusInWindow();
		}
		public void setName(String name)
		{
			ruf.setName(name);
		}
	}
	
	/**
	 * Single-line text field inside an enable-propagating panel; every edit runs criteriaChanged
	 * through caretUpdate.
	 */
	private class MyText extends Criteria
	{
		JPanel panel;
		RavaTextField jtf;

		JComponent rds;
		
		public MyText(String s, boolean isActionListener)
		{
			super();
			jtf = new RavaTextField(s);
			jtf.addFocusListener(this);
			jtf.addCaretListener(this);
			
			new DropTarget(jtf, this);
			
			if( isActionListener )
				jtf.addActionListener(this);
				
			panel = new MyEnablePanel();
			panel.setOpaque(false);
			panel.setLayout(new GridLayout(1, 1));
			panel.add(jtf);
		}
		
		public JComponent getJComponent()
		{
			return panel;
		}
		
		public Object getCriteria()
		{
			return jtf.getText();
		}
		
		/**
		 * null becomes "*" in event 1 and "" otherwise. List data is shown using its
		 * getValueToStringBuffer text.
		 */
		public void setCriteria(Object o)
		{
			if( o == null )
				o = event == 1 ? "*" : "";
			
			if( RavaListData.class.isAssignableFrom(o.getClass()) )
			{
				StringBuffer sb = new StringBuffer();
				((RavaListData)o).getValueToStringBuffer(sb, false);
				jtf.setText( sb.toString() );
			}
			else
			{
				jtf.setText(o.toString());
			}
		}

		/**
		 * Replaces the base behaviour: Enter starts a search in the active workspace and does not
		 * run criteriaChanged. It is wired only when isActionListener is true.
		 */
		public void actionPerformed(ActionEvent ae)
		{
			app.mainFrame.getWorkSpace(app.mainFrame.getActiveWorkspaceName()).startSearch();
		}
		public void requestFocus()
		{
			jtf.requestFocusInWindow();
			jtf.selectAll();
		}
		public void setName(String name)
		{
			jtf.setName(name);
		}
	}
	
	/**
	 * Type tree built from the field's nested search objects. Its value is the selected path below
	 * the root, and each selection also sends a TypeEvent to the panel.
	 */
	private class MyTree extends Criteria
	{
		JPanel jp;
		RavaTree rt;
		/**
		 * Last path handled, used to ignore a reselection of the same node.
		 */
		TreePath lastPath;
		/**
		 * True while odp.typeChanged runs, so selection changes it causes are not handled again.
		 */
		private boolean changing = false;
		protected boolean useTree = true;
		
		public MyTree(Object o, SearchField sf, int event)
		{
			super();
			DefaultMutableTreeNode root = new DefaultMutableTreeNode(new DataObject(sf));
			useTree = true;
			boolean flat = false;
			
			// A stored tree_mode attribute wins, and only "tree" means tree mode. Otherwise the
			// use_tree parameter decides: "flat" selects flat mode, and any other value is read as
			// a boolean defaulting to true.
			String s = getAttribute("tree_mode");
			if(s != null)
			{
				useTree = s.equalsIgnoreCase("tree");
			}
			else{
				String ut = getParam("use_tree");
				if( ut != null && ut.equalsIgnoreCase("flat") ) {
					useTree = false;
					flat = true;
				} else {
					// defaults to tree mode when the parameter is not set
					useTree = DMSConstants.getBoolean(ut, true);
				}
			}
			fillTree(root, sf);
			
			jp = new MyEnablePanel();
			jp.setOpaque(false);
			jp.setLayout(new BorderLayout());
			
			if( useTree ) {
				rt = new RavaTree(root, 1, "Type_");
				// When the CriteriaOverflow property is false the tree gets its own scroll pane;
				// otherwise it is added directly.
				if( !DMSConstants.getBoolean(app.uif.getProperty("CriteriaOverflow"), true) ) {
					JScrollPane jsp = new JScrollPane(rt);
					jp.add(jsp, BorderLayout.CENTER);
				} else {
					jp.add(rt, BorderLayout.CENTER);
				}	
			} else {
				rt = new RavaTree(root, flat? 3 : 2, "Type_");
				jp.add(rt, BorderLayout.CENTER);			
			}
			
			// Skips events while changing is set, removals and reselection of the same path.
			// Otherwise it reports the change, sends the type event and scrolls to the path.
			rt.addTreeSelectionListener(new TreeSelectionListener()
				{
					public void valueChanged(TreeSelectionEvent e)
					{
						if( changing )
							return;
						 
						if( !e.isAddedPath() )
							return;
							
						TreePath path = e.getNewLeadSelectionPath();
						if( path != null && lastPath != null && path.equals(lastPath) )
							return;
						
						lastPath = path;
						
						criteriaChanged();
						sendTypeEvent(path);
						if(rt != null)
							rt.scrollTree(path);
					}
				});
		}
		
		public JComponent getJComponent()
		{
			return jp;
		}
		
		/**
		 * The path is joined by DotList starting after the root node, and "" means nothing is
		 * selected yet.
		 */
		public Object getCriteria()
		{
			if( lastPath == null)
				return "";
			else
				return DotList.objectArrayToList(lastPath.getPath(), 1);
		}
		
		/**
		 * Empty or missing data selects row 0, the root; other data selects by search value. The
		 * change and type event are then sent unless the path equals the last one.
		 */
		protected void setCriteriaRD(RavaData rd)
		{
			if( !changing )
			{
				if (rd != null ) {
					if(isEmpty(rd.getSearchValue())) {
						rt.setSelectionRow(0);
					} else {
						rt.setSelection( rd.getSearchValue() );
					}
				} else {
					rt.setSelectionRow(0);
				}
				TreePath path = rt.getSelectionPath();
				if( path != null &&lastPath != null && path.equals( lastPath) )
					return;
				
				lastPath = path;
				
				criteriaChanged();
				sendTypeEvent(path);
			}
		}
		
		/**
		 * null becomes "*". Values isEmpty counts as empty go through setCriteriaRD(null) and
		 * select the root, while others select by text and rely on the selection listener.
		 */
		public void setCriteria(Object o)
		{
			if( o == null )
				o = "*";
			
			if(isEmpty(o.toString())) {
				setCriteriaRD(null);	
			} else {
				rt.setSelection( o.toString() );
			}
		}
		
		/**
		 * Drops the root. A path [root, A, B] gives a TypeEvent with {"A", "B"}.
		 */
		private TypeEvent getTypeEvent(TreePath path)
		{
			if( path == null )
				return null;
			
			Object[] opath = path.getPath();
			if( opath == null )
				return null;
				
			String[] spath = new String[opath.length-1];
			for(int i=1; i < opath.length; i++)
				spath[i-1] = "" + opath[i];
			
			return new TypeEvent(spath, null);
		}
		
		/**
		 * Silent loads send no type event. The changing flag is raised for the duration of the
		 * panel call.
		 */
		private void sendTypeEvent(TreePath path)
		{
			TypeEvent te = getTypeEvent(path);
			if( te == null )
				return;
				
			if( isSilent() )
				return;
			
			changing = true;
			if( odp != null)
				odp.typeChanged(te);
			
			changing = false;
		}
		
		/**
		 * Every search object must be a TypeSearchField; each child's own search objects are added
		 * beneath it recursively.
		 */
		private void fillTree(DefaultMutableTreeNode root, SearchField sf)
		{
			Object[] myValues = sf.getSearchObjects();
			for(int i=0; myValues != null && i < myValues.length; i++)
			{
				TypeSearchField tsf = (TypeSearchField)myValues[i];
				
				DataObject dObj = new DataObject(tsf);
				DefaultMutableTreeNode dmtn = new DefaultMutableTreeNode(dObj); 								
				root.add(dmtn);
				fillTree(dmtn, tsf);
			}
		}

		public void typeChanged(TypeEvent te)
		{
		}
		
		public void requestFocus()
		{
			rt.requestFocusInWindow();
		}

		/**
		 * The tree is enabled separately because the base method only touches the wrapping panel.
		 */
		public void setEnabled(boolean b)
		{
			super.setEnabled(b);
			if( rt != null )
				rt.setEnabled(b);
		}
		
		public void setName(String name)
		{
			rt.setName(name);
		}
	}
	
	/**
	 * Multi-line text in one of two modes. Without a button, an inline wrapping text area is used.
	 * With one, a disabled one-line preview sits beside a "..." button that opens an undecorated,
	 * always-on-top editor window. In button mode the value lives in the value field.
	 */
	private class MyTextArea extends Criteria
	{
		JTextArea jta;
		JTextField jtf;
		JPanel jp;
		/**
		 * Button-mode value, null until the first setCriteria or OK.
		 */
		private String value;
		
		private boolean useButton = false;
		private MyTextAreaButton button;
		
		public MyTextArea(String s, boolean useButton)
		{
			super();
			this.useButton = useButton;
			
			if(this.useButton)
				jtf = new JTextField(s);
			else{
				jta = new JTextArea(s);
				jta.setRows(5);
			}
			
			// Panel that also enables or disables its direct children.
			jp = new JPanel() {
				public void setEnabled(boolean b) {
					super.setEnabled(b);
					for(int i = 0; i < getComponentCount(); i++) {
						Component c = getComponent(i);
						c.setEnabled(b);
					}
				}
			};
			
			jp.setOpaque(false);
			jp.setLayout(new BorderLayout());
			// In button mode caret and focus events come from the popup editor, and drops land on
			// the disabled preview field.
			if(this.useButton){
				button = new MyTextAreaButton(s);
				button.editor.addCaretListener(this);
				button.editor.addFocusListener(this);
				jp.add(jtf, BorderLayout.CENTER);
				jp.add(button, BorderLayout.EAST);
				new DropTarget(jtf, this);
				jtf.setEnabled(false);
			}
			else{
				jp.add(new JScrollPane(jta), BorderLayout.CENTER);
				new DropTarget(jta, this);
				jta.addCaretListener(this);
				jta.addFocusListener(this);			
				jta.setLineWrap(true);
			}
			new DropTarget(jp, this);
		}
		
		public JComponent getJComponent()
		{
			return jp;
		}
		
		/**
		 * Button mode returns the stored value, not the preview text.
		 */
		public Object getCriteria()
		{
			return useButton ? value : jta.getText();
		}
		
		/**
		 * null becomes "*" in event 1 and "" otherwise. In button mode the stored value, the
		 * preview and the popup editor are set together.
		 */
		public void setCriteria(Object o)
		{	
			if( o == null ){
				o = event == 1 ? "*" : "";
				if(useButton){
					value = o.toString();
					jtf.setText(value);
					button.setValue(value);
				}
				else{
					jta.setText(o.toString());
				}
			}
			else{
				if(useButton){
					value = o.toString();
					jtf.setText(value);
					button.setValue(value);
				}
				else
					jta.setText(o.toString());
			}
		}
		
		/**
		 * Without a button, b toggles editability of the text area. In button mode b is ignored:
		 * the preview stays disabled and the button enabled.
		 */
		public void setEnabled(boolean b){
			if(!useButton)
				jta.setEditable(b);
			else{
				jtf.setEnabled(false);
				button.setEnabled(true);
			}
		}
			
		public void requestFocus()
		{
			if(!useButton){
				jta.requestFocusInWindow();
				jta.selectAll();
			}
		}
		
		/**
		 * Affects only the popup editor in button mode.
		 */
		public void setAllowTextAreaEditing(boolean b)
		{ if(useButton)
			button.setEditorEditable(b);
		}
			
		public void setName(String name)
		{		
			if(this.jta != null)
				this.jta.setName(name + "_textarea");
			if(this.jtf != null)
				this.jtf.setName(name + "_textfield");
		}
		
		/**
		 * Popup editor window. cache holds the text restored by Cancel, and OK commits the editor
		 * text through setCriteria. Losing focus in the editor counts as OK.
		 */
		private class MyTextAreaButton extends RavaButton{
			private JFrame rf;
			private JTextArea editor;
			private JPanel panelButtons;
			private JPanel panelEditor;
			private RavaButton ok;
			private RavaButton cancel;
			
			private String cache;
			private JScrollPane scroll;
				
			public MyTextAreaButton(String value){
				super("..."); 

				cache = value;
				rf = new JFrame(sf.getUiName()); 
				editor = new JTextArea(value);

				// Committing goes through setCriteria, which updates the stored value, the preview
				// and the cache together.
				ok = new RavaButton("GuiBtn_Ok" ) {
					public void actionPerformed(ActionEvent e){
						MyTextArea.this.setCriteria(editor.getText());
						rf.setVisible(false);
					}
				};
				
				cancel = new RavaButton("GuiBtn_Cancel"){ 
					public void actionPerformed(ActionEvent e){
						MyTextArea.this.setCriteria(cache);
						rf.setVisible(false);
					} 
				};
				
				rf.setUndecorated(true);
				rf.setAlwaysOnTop(true);
				panelButtons = new JPanel(new RavaGridLayout(2,1));
				panelButtons.add(ok);
				panelButtons.add(cancel);
				
				scroll = new JScrollPane(editor);
				panelEditor = new JPanel(new BorderLayout());
				
				panelEditor.add(scroll, BorderLayout.CENTER);
				panelEditor.setPreferredSize(new Dimension(500, 300));
				
				editor.addFocusListener(new FocusAdapter(){
					public void focusLost(FocusEvent e)
					{
						ok.actionPerformed(null);	
					}	
				});
				
				rf.getContentPane().setLayout(new BorderLayout());
				rf.getContentPane().add(panelEditor, BorderLayout.CENTER);
				rf.getContentPane().add(panelButtons, BorderLayout.SOUTH);
				rf.pack();	
			}
			
			/**
			 * The cache is refreshed from the editor on each opening, so Cancel restores the text
			 * as it was when the window opened. The window is placed at the button's screen
			 * position.
			 */
			public void actionPerformed(ActionEvent e){
				cache = editor.getText();
				rf.setLocation(getLocationOnScreen());
				rf.setVisible(true);
			}
			
			public void updateCache(String value){
				cache = value;	
			}
			
			/**
			 * Keeps Cancel's restore text and the editor in step with a value set from outside.
			 */
			public void setValue(String value) {
				cache = value;
				editor.setText(value);
			}
			
			public void setEditorEditable(boolean b){
				editor.setEditable(b);
			}
		}		
	}
	
	/**
	 * Text field with live suggestions. On each caret change the query is parsed by
	 * searchMetaParse and every parsed criterion value is listed in a popup. Picking one rewrites
	 * the text through searchMetaFix.
	 */
	private class MyAnySearch extends Criteria implements RavaActionListener
	{
		JPanel panel;
		RavaTextField jtf;
		RavaComboBox myMenu;
		RavaPopupMenu popup;
		RavaSelect2 rs2; 
		
		public MyAnySearch(String s, boolean isActionListener){
			super();
			jtf = new RavaTextField(s);
			jtf.addFocusListener(this);
			jtf.addCaretListener(this);
			
			new DropTarget(jtf, this);
			
			if( isActionListener )
				jtf.addActionListener(this);
			
			myMenu = new RavaComboBox(new String[]{"", "foo", "bar"});
				
			panel = new MyEnablePanel();
			panel.setOpaque(false);
			panel.setLayout(new BorderLayout());
			panel.add(jtf, BorderLayout.CENTER);
			panel.add(myMenu, BorderLayout.EAST);
			
			// The popup is not focusable, so showing it does not take focus from the text field.
			popup = new RavaPopupMenu();
			popup.setFocusable(false);
			jtf.add(popup);
			
			rs2 = new RavaSelect2("AnySearch");
			rs2.focusable = false;
			rs2.addRavaActionListener(this);
		}
		
		/**
		 * Rewrites the current text with the name of the chosen suggestion; failures are printed
		 * and the text is left unchanged.
		 */
		public void ravaActionPerformed(String actionName, RavaData rd)
		{
			try{
				String s = app.mainFrame.rc.searchMetaFix(jtf.getText(), rd.getName());
				jtf.setText(s);
			}catch(Exception e)
			{
				e.printStackTrace();
			}		
		}
		
		public void focusGained(FocusEvent e){
		}
		
		/**
		 * Leaving the field hides the suggestions.
		 */
		public void focusLost(FocusEvent e)
		{
			popup.setVisible(false);
		}
		
		/**
		 * Runs the base caret handling first, so the value is written before suggestions are
		 * rebuilt.
		 */
		public void caretUpdate(CaretEvent e)
		{
			super.caretUpdate(e);
			try{
				String query = jtf.getText();
				RavaRavaDataData rrdd = app.mainFrame.rc.searchMetaParse(query, null, true, 100);
				RavaRavaDataData flat = new RavaRavaDataData("flat");
				
				// Flattens criterion, value pairs: a criterion named Title with value "abc" gives
				// an entry named "Title:abc" whose value is "abc".
				for(RavaData rdCriteria : rrdd) {
					for(RavaData rd : (RavaRavaDataData)rdCriteria) {
						RavaStringData rsd = new RavaStringData(rdCriteria.getName() + ":" + rd.getSearchValue(), rd.getSearchValue());
						flat.add(rsd);
					}
				}
				
				popup.removeAll();
				
				rs2.setRRDD(flat);
				rs2.getPopupMenuInstance(flat, null, popup);
				// Hidden first so that show repositions it, 30 pixels below the top of the text
				// field.
				popup.setVisible(false);
				popup.show(jtf, 0, 30);	
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		public JComponent getJComponent(){
			return panel;
		}		
		public Object getCriteria(){
			return jtf.getText();
		}
		
		/**
		 * null becomes "*" in event 1 and "" otherwise. List data is shown as its
		 * getValueToStringBuffer text.
		 */
		public void setCriteria(Object o){
			
			if( o == null )
				o = event == 1 ? "*" : "";
			
			if( RavaListData.class.isAssignableFrom(o.getClass()) ){
				StringBuffer sb = new StringBuffer();
				((RavaListData)o).getValueToStringBuffer(sb, false);
				jtf.setText( sb.toString() );
			}
			else{
				jtf.setText(o.toString());
			}
		}

		/**
		 * Enter starts a search in the active workspace and closes the suggestions.
		 */
		public void actionPerformed(ActionEvent ae)
		{
			app.mainFrame.getWorkSpace(app.mainFrame.getActiveWorkspaceName()).startSearch();
			popup.setVisible(false);
		}
		public void requestFocus(){
			jtf.requestFocusInWindow();
			jtf.selectAll();
		}
		public void setName(String name){
			jtf.setName(name);
		}
	}
	
	/**
	 * Boolean shown as one label that cycles through any, true and false on mouse presses.
	 * Non-custom fields and SeaCri_HasParents stop at true.
	 */
	private class MyBoolean2 extends Criteria
	{		
		JPanel jp;
		RavaLabel label;
		/**
		 * Message keys indexed by state: 0 any, 1 true, 2 false.
		 */
		private final String[] uiValues = { "SeaCri_BooleanAny", "SeaCri_BooleanTrue", "SeaCri_BooleanFalse" };
		
		private final int STATE_ANY = 0;
		private final int STATE_TRUE = 1;
		private final int STATE_FALSE = 2;
		
		private int state = STATE_ANY;
		
		/**
		 * Highest reachable state; lowered to STATE_TRUE below for non-custom fields and
		 * SeaCri_HasParents.
		 */
		private int maxState = 2;
		
		public MyBoolean2(Object value)
		{
			super();
			jp = new MyEnablePanel();
			jp.setOpaque(false);
			jp.setLayout(new BorderLayout());
			
			label = new RavaLabel("");
			label.addMouseListener(new MouseAdapter()
				{
					public void mousePressed(MouseEvent e)
					{
						// The left button moves forward and other buttons move back. With maxState
						// 2 a left press on 2 goes to 0 and another button on 0 goes to 2. With
						// maxState 1 the cycle is just 0 and 1.
						state += e.getButton() == MouseEvent.BUTTON1 ? 1 : -1;
						//Cycle through the states, wrapping at both ends
						if( state > maxState)
							state = 0;
						
						if( state < 0)
							state = maxState;
						
						MyBoolean2.this.updateLabel();
						
						// Only with isActionListner does a press run criteriaChanged through the
						// base actionPerformed.
						if(isActionListner)
							MyBoolean2.this.actionPerformed(new ActionEvent(this, 0, "Boolean value changed to " + uiValues[state]));
					}
				});
			
			// Set before the initial setCriteria, which uses maxState to choose the state for an
			// unknown value.
			if( !sf.isCustom() || sf.getUiName().equalsIgnoreCase("SeaCri_HasParents") )
				maxState = STATE_TRUE;
			
			jp.add(label, BorderLayout.CENTER);

			new DropTarget(jp, this);
			new DropTarget(label, this);
			
			setCriteria(value);
		}
		
		private void updateLabel()
		{
			label.changeText(uiValues[state]);			
		}

		public JComponent getJComponent()
		{
			return jp;
		}

		public void requestFocus()
		{
			jp.requestFocusInWindow();
		}

		/**
		 * Returns "true", "false" or "*" for any.
		 */
		public Object getCriteria()
		{
			switch(state)
			{
				case STATE_TRUE:
					return Boolean.TRUE.toString();
				case STATE_FALSE:
					return Boolean.FALSE.toString();
				default:
					return "*";
			}
		}

		/**
		 * Booleans are used directly. Text is parsed by DMSConstants.stringToBooleanClass, then by
		 * RavaBooleanData.getBoolean.
		 */
		public void setCriteria(Object o)
		{
			Boolean bValue = null;
			
			if( o != null )
			{
				if( Boolean.class.isAssignableFrom(o.getClass()) )
					bValue = (Boolean)o;
				else
					bValue = DMSConstants.stringToBooleanClass( o.toString() );
			}
			
			if( bValue == null && o!= null )
				bValue = RavaBooleanData.getBoolean(o.toString());
			
			// Unknown or null values map to true when the false state is unreachable, otherwise to
			// any; for a non-custom field, null therefore shows true.
			if( bValue == null )
				state = maxState < STATE_FALSE  ? STATE_TRUE : STATE_ANY;
			else if( bValue )
				state = STATE_TRUE;
			else
				state = STATE_FALSE;
			
			updateLabel();
		}
		
		public void setName(String name)
		{
			label.setName(name);
		}
	}
	
	/**
	 * Boolean shown as true, false and "*" radio buttons in one group. Primary fields, except
	 * SeaCri_HasParents, show only true and "*". The group sits above an empty spacer in jp2.
	 */
	private class MyBoolean extends Criteria
	{
		RavaRadioButton rb1;
		RavaRadioButton rb2;
		RavaRadioButton rb3; //Any
		JPanel jp;
		JPanel jp2;
		MyBooleanKeyListener keyListener;
		
		/**
		 * True while the one-shot release listener is installed, which stops getJComponent from
		 * stripping listeners again.
		 */
		boolean hasSuicidalMouseListener = false;
		
		public MyBoolean(Object value)
		{
			super();
			jp = new MyEnablePanel();
			jp.setOpaque(false);
			
			rb1 = new RavaRadioButton("SeaCri_RadBtnTrue", false);
			rb2 = new RavaRadioButton("SeaCri_RadBtnFalse", false);
			rb3 = new RavaRadioButton("*", false);
			
			ButtonGroup bg = new ButtonGroup();
			
			keyListener = new MyBooleanKeyListener();
			
			bg.add(rb1);
			bg.add(rb2);
			bg.add(rb3);
			
			if( sf.isPrimary() && !sf.getUiName().equalsIgnoreCase("SeaCri_HasParents") ) {
				jp.setLayout(new GridLayout(1, 2));
				jp.add(rb1);
				jp.add(rb3);
			} else {
				jp.setLayout(new GridLayout(1, 3));
				jp.add(rb1);
				jp.add(rb2);
				jp.add(rb3);
			}
			
			if(isActionListner)
			{
				rb1.addActionListener(this);
				rb2.addActionListener(this);
				rb3.addActionListener(this);
			}
			
			rb1.addKeyListener(keyListener);
			rb2.addKeyListener(keyListener);
			rb3.addKeyListener(keyListener);
			jp.addKeyListener(keyListener);
			
			new DropTarget(jp, this);
			new DropTarget(rb1, this);
			new DropTarget(rb2, this);
			new DropTarget(rb3, this);
			
			jp2 = new RavaPanel();
			jp2.setLayout(new RavaGridLayout(2, 1));
			
			jp2.add(jp);
			JPanel spacer = new JPanel();
			spacer.setOpaque(false);
			jp2.add(spacer);
		}
		
		/**
		 * Removes every mouse listener from the button and returns them for later restoration.
		 */
		private MouseListener[] removeListeners(AbstractButton ab)
		{
			MouseListener[] ml = ab.getListeners(MouseListener.class);
			for(int x=0; ml != null && x < ml.length; x++)
			{
				ab.removeMouseListener(ml[x]);
			}
			return ml;
		}
		
		private void initListeners(MouseListener[] ml, AbstractButton ab)
		{
			for(int x=0; ml != null && x < ml.length; x++)
			{
				ab.addMouseListener(ml[x]);
			}
		}
		
		// Adds a listener that restores the removed mouse listeners on the first release and then removes itself
		private void addSuicidalMouseListener(final Hashtable<AbstractButton, MouseListener[]> willingToLive)
		{
			
			// On the first release over any of the buttons, each button gets its saved listeners
			// back and loses this adapter, and the flag is cleared.
			MouseAdapter mad = new MouseAdapter()
				{
					public void mouseReleased(MouseEvent e)
					{
						Iterator<AbstractButton> iter = willingToLive.keySet().iterator();
						while(iter.hasNext())
						{
							AbstractButton ab = iter.next();
							for(int x=0; x < willingToLive.get(ab).length; x++)
								ab.addMouseListener(willingToLive.get(ab)[x]);

							
							ab.removeMouseListener(this);
							hasSuicidalMouseListener = false;
						}
					}
				};
				
			Iterator<AbstractButton> iter = willingToLive.keySet().iterator();
			while(iter.hasNext())
			{
				iter.next().addMouseListener(mad);
			}
			
			hasSuicidalMouseListener = true;
			
		}

		/**
		 * When the asterisk is hidden, each call that finds no one-shot listener strips all mouse
		 * listeners from the three buttons. They stay off until the first mouse release on any
		 * button, so that press reaches none of them.
		 */
		public JComponent getJComponent()
		{
			if( super.hideAsterisk && !hasSuicidalMouseListener )
			{
				MouseListener[] ml1 = removeListeners(rb1);
				MouseListener[] ml2 = removeListeners(rb2);
				MouseListener[] ml3 = removeListeners(rb3);
				Hashtable<AbstractButton, MouseListener[]> ht = new Hashtable<AbstractButton, MouseListener[]>();
				ht.put(rb1, ml1);
				ht.put(rb2, ml2);
				ht.put(rb3, ml3);
				
				addSuicidalMouseListener(ht);
			}
			
			return jp2;
		}

		/**
		 * "*" when the any button is selected; otherwise the true button's state, so no selection
		 * at all gives "false".
		 */
		public Object getCriteria()
		{
			String ret = null;
			
			if(rb3.isSelected())
				ret = "*";
			else
				ret = new Boolean(rb1.isSelected()).toString();

			return ret;
		}

		/**
		 * Parses like MyBoolean2, but null or unparsed values select the any button.
		 */
		public void setCriteria(Object o)
		{ 
			Boolean bValue = null;
			
			if( o != null )
			{
				if( Boolean.class.isAssignableFrom(o.getClass()) )
					bValue = (Boolean)o;
				else
					bValue = DMSConstants.stringToBooleanClass( o.toString() );
			}
			
			if( bValue == null && o!= null )
				bValue = RavaBooleanData.getBoolean(o.toString());
			
			if( bValue == null )
				rb3.setSelected(true);
			else if( bValue )
				rb1.setSelected(true);
			else
				rb2.setSelected(true);
		}
		
		public void setEnabled(boolean b)
		{
			rb1.setEnabled(b);
			rb2.setEnabled(b);
			rb3.setEnabled(b);
		}

		public void requestFocus()
		{
			rb1.requestFocusInWindow();
		}
		
		/**
		 * Hiding the asterisk rebuilds the row as true and false only and moves it back into jp2.
		 * Setting false later does not restore the any button.
		 */
		public void setHideAsterisk(boolean b)
		{
			super.setHideAsterisk(b);
			
			if(b)
			{
				jp.removeAll();
				jp.setLayout(new GridLayout(1, 2));
				jp.add(rb1);
				jp.add(rb2);
				jp2.remove(jp);
				jp2.add(jp, BorderLayout.CENTER);
			}
		}
		
		public void setName(String name)
		{
			rb1.setName(name + "_true");
			rb2.setName(name + "_false");
			rb3.setName(name + "_any");
		}

		/**
		 * Arrow keys move the selection and focus between neighbouring buttons. Primary fields
		 * skip the false button when moving from true or any.
		 */
		private class MyBooleanKeyListener implements KeyListener
		{
			private void selectAndFocus(RavaRadioButton r)
			{
				r.setSelected(true);
				r.requestFocusInWindow();
			}
			
			/**
			 * Right from true goes to any on primary fields and to false otherwise. Right and left
			 * from false go to any and true. Left from any mirrors the move from true.
			 */
			private void doEvent(KeyEvent e)
			{
				if( rb1 != null && e.getSource().equals(rb1) && e.getKeyCode() == KeyEvent.VK_RIGHT)
				{
					if( sf.isPrimary() )
						selectAndFocus(rb3);
					else
						selectAndFocus(rb2);
				}
				if( rb2 != null && e.getSource().equals(rb2))
				{
					if( e.getKeyCode() == KeyEvent.VK_RIGHT )
					{
						selectAndFocus(rb3);
					}
					else if( e.getKeyCode() == KeyEvent.VK_LEFT )
					{
						selectAndFocus(rb1);
					}
				}
				if( rb3 != null && e.getSource().equals(rb3) && e.getKeyCode() == KeyEvent.VK_LEFT)
				{
					if( sf.isPrimary() )
						selectAndFocus(rb1);
					else
						selectAndFocus(rb2);
				}
			}

			public void keyPressed(KeyEvent e)
			{
				doEvent(e);
			}
			
			public void keyTyped(KeyEvent e)
			{}
			
			public void keyReleased(KeyEvent e)
			{}
			
		}
	}
	
	/**
	 * Integer editor with one field, or a min field, "-" and a max field for ranges. A range value
	 * is written as "min;max".
	 */
	private class MyInteger extends Criteria
	{
		RavaIntField rif1;
		RavaIntField rif2;
		JPanel jp;
		boolean range;
		
		/**
		 * Last computed value shown by the paint override, so the text is replaced only when rd's
		 * value changes.
		 */
		String last = null;
		
		public MyInteger(Object value, boolean range)
		{
			super();
			this.range = range;
			
			jp = new MyEnablePanel();
			jp.setOpaque(false);

			// For computed RavaIntMathData the field shows rd's search value, refreshed on each
			// paint when it differs from the last shown. setEnabled keeps such fields disabled.
			rif1 = new RavaIntField(10)
				{
					public void paint(Graphics g)
					{
						if( rd != null && RavaIntMathData.class.isAssignableFrom(rd.getClass()) )
						{
							String current = rd.getSearchValue();
							if( (last == null && current != null) || (last != null && !last.equals(current)) )
							{
								setText(current);
								last = current;
							}
						}
						super.paint(g);
					}
				};
				
			rif1.setText("");			
			rif1.addFocusListener(this);
			rif1.addCaretListener(this);
			
			// Min, "-" label and max, each with focus and caret listeners so every edit runs
			// criteriaChanged.
			if( range )
			{
				RavaGridLayout rtl = new RavaGridLayout(3,1,0,0);	
				jp.setLayout(rtl);
				rtl.labelCol = 1;
		
				rif2 = new RavaIntField(10);					
				rif2.setText("");
				rif2.addFocusListener(this);
				rif2.addCaretListener(this);
				
				jp.add(rif1);
				jp.add(new RavaLabel("-"));
				jp.add(rif2);
			}
			else
			{
				jp.setLayout(new GridLayout(1, 1));
				jp.add(rif1);
			}
			
			new DropTarget(jp, this);
			new DropTarget(rif1, this);
			
			if( rif2 != null )
				new DropTarget(rif2, this);
			
			setEnabled(true);
		}

		public JComponent getJComponent()
		{
			return jp;
		}

		/**
		 * A range gives "min;max", so "5" and "" give "5;", and "" when isEmpty counts both parts
		 * empty. A single field gives its text.
		 */
		public Object getCriteria()
		{
			String ret = null;
			
			if( range )
			{
				if( isEmpty(rif1.getText()) && isEmpty(rif2.getText()) )
					return "";
					
				ret = rif1.getText() + ";" + rif2.getText();
			}
			else
			{
				ret = rif1.getText();
			}
			return ret;
		}

		/**
		 * null clears both fields. Text splits at ";", so "5;10" fills both, while "5" fills min
		 * only and leaves max unchanged.
		 */
		public void setCriteria(Object o)
		{
			if( o == null )
			{
				rif1.setText("");
				
				if( rif2 != null )
					rif2.setText("");
			}
			else
			{
				String[] parts = ("" + o).split(";");
				
				if( parts[0] != null )
				{
					rif1.setText(parts[0]);
				}
				
				if( parts.length > 1 && parts[1] != null && rif2 != null )
				{
					rif2.setText(parts[1]);
				}
			}
		}
		
		public void requestFocus()
		{
			rif1.requestFocusInWindow();
			rif1.selectAll();
		}
		
		/**
		 * Computed values force disabled. Since the constructor ends with setEnabled(true), such
		 * fields start disabled.
		 */
		public void setEnabled(boolean b)
		{
			if( rd != null && RavaIntMathData.class.isAssignableFrom(rd.getClass()) )
				b = false;
			
			rif1.setEnabled(b);
			
			if(range)
			{
				rif2.setEnabled(b);
			}
		}
		
		/**
		 * Mouse and motion listeners are attached to the min field only.
		 */
		public void addListener(MouseInputListener milf)
		{
			rif1.addMouseListener(milf);
			rif1.addMouseMotionListener(milf);
		}
		
		public void removeListener(MouseInputListener milf)
		{
			rif1.removeMouseListener(milf);
			rif1.removeMouseMotionListener(milf);
		}
		
		public void setCursor(Cursor c)
		{
			rif1.setCursor(c);
		}
		
		public void setName(String name)
		{
			rif1.setName(name + "_min");
			if( rif2 != null )
			{
				rif2.setName(name + "_max");
			}
		}
		
	}

	/**
	 * Default-based emptiness applies only in event 1.
	 */
	private boolean isEmpty(Object o)
	{
		return isEmpty( o, event == 1);
		
	}
	
	/**
	 * null and empty arrays are empty and arrays of two or more are not; a single element is
	 * checked recursively. With defaults in use and a search default set, only a value equal to
	 * that default is empty. Otherwise trimmed text "", "*", "*-" or "*-*" is empty, so " * "
	 * counts as empty.
	 */
	private boolean isEmpty(Object o, boolean useDefaults)
	{
		if( o == null )
			return true;
		
		if( useDefaults && sf.getSearchDefault() != null )
			return sf.getSearchDefault().equals(o);	
			
		String s = null;
		
		if( o.getClass().isArray() )
		{
			Object[] oa = (Object[])o;
			if( oa.length == 0 )
				return true;
				
			if( oa.length > 1)
				return false;
				
			if( oa[0] == null )
				return true;
			
			return isEmpty(oa[0], useDefaults);
		}
		else
		{
			s = o.toString();
		}
		
		s = s.trim();
		
		if( s.length() == 0 )
			return true;
		
		if( s.equals("*"))
			return true;
		
		if( s.equals("*-"))
			return true;
		
		if( s.equals("*-*"))
			return true;
		
		return false;
	}
	
	/**
	 * Decimal editor with one field, or a min, "-", max range written as "min;max". Commas in the
	 * result become dots.
	 */
	private class MyDecimal extends Criteria
	{
		RavaTextField jtf1;
		RavaTextField jtf2;
		JPanel jp;
		boolean range;
		private DecimalFormat df;
		
		String last = null;
		
		public MyDecimal(Object value, boolean range)
		{
			super();
			this.range = range;
						
			jp = new MyEnablePanel();
			jp.setOpaque(false);

			// For computed RavaMathData the field shows rd's search value, refreshed on paint when
			// it changes; setEnabled keeps it disabled.
			jtf1 = new RavaTextField(10){
				public void paint(Graphics g)
				{
					if( rd != null && RavaMathData.class.isAssignableFrom(rd.getClass()) )
					{
						String current = rd.getSearchValue();
						if( (last == null && current != null) || (last != null && !last.equals(current)) )
						{
							setText(current);
							last = current;
						}
					}
					super.paint(g);
				}
			};
			jtf1.setText("");

			if( range )
			{
				RavaGridLayout rtl = new RavaGridLayout(3,1,0,0);
										
				jp.setLayout(rtl);
				rtl.labelCol = 1;
				
				jtf2 = new RavaTextField(10);
				jtf2.setText("");
				jp.add(jtf1);
				jp.add(new RavaLabel("-"));
				jp.add(jtf2);
			}
			else
			{
				jp.setLayout(new GridLayout(1, 1));
				jp.add(jtf1);
			}
			
			new DropTarget(jp, this);
			new DropTarget(jtf1, this);
			new DropTarget(jtf2, this);
			
			jtf1.addFocusListener(this);
			jtf1.addCaretListener(this);
			
			if( jtf2 != null)
			{
				jtf2.addFocusListener(this);
				jtf2.addCaretListener(this);
			}
			
			setEnabled(true);
		}

		public JComponent getJComponent()
		{
			return jp;
		}

		/**
		 * A range with both parts empty gives null.
		 */
		public Object getCriteria()
		{
			String ret = null;
			
			if( range )
			{
				if( isEmpty(jtf1.getText()) && isEmpty(jtf2.getText()) )
					return null;
					
				ret = jtf1.getText() + ";" + jtf2.getText();
			}
			else
			{
				ret = jtf1.getText();
			}
			// Commas become dots, so "1,5" gives "1.5" and "1,5;2" gives "1.5;2".
			return ret.replace(',', '.');
		}

		/**
		 * null clears the fields. A Double is formatted without trailing zeros, 3.0 as "3" and 2.5
		 * as "2.5", and fills both range fields. Text with ";" is split at the first ";" in range
		 * mode only.
		 */
		public void setCriteria(Object o)
		{
			if( o == null )
			{
				jtf1.setText("");
				
				if( range )
					jtf2.setText("");
			}
			else if( Double.class.isAssignableFrom(o.getClass()) )
			{
				// DecimalFormat uses the default locale's decimal separator, which getCriteria
				// maps back to '.' when it is a comma.
				if( df == null )
					df = new DecimalFormat("0.####################################");
				
				jtf1.setText(df.format(o));
				if( range )
				{
					jtf2.setText(df.format(o));
				}
			}
			else
			{
				int index = o.toString().indexOf(";");
				
				if( !range || index < 0 )
				{
					jtf1.setText(o.toString());
				}
				else
				{
					jtf1.setText(o.toString().substring(0, index));
					jtf2.setText(o.toString().substring(index+1));
				}
			}
		}
		
		/**
		 * Computed values force disabled; the constructor's setEnabled(true) applies that at
		 * start.
		 */
		public void setEnabled(boolean b)
		{
			if( rd != null && RavaMathData.class.isAssignableFrom(rd.getClass()) )
				b = false;
			
			jtf1.setEnabled(b);
			if( range )
				jtf2.setEnabled(b);
		}
		
		public void requestFocus()
		{
			jtf1.requestFocusInWindow();
			jtf1.selectAll();
		}
		
		public void setName(String name)
		{
			if( jtf1 != null) 
				jtf1.setName(name + "_min");
			
			if( jtf2 != null)
				jtf2.setName(name + "_max");
		}
	}
	
	/**
	 * Date editor, a single date or a from-to range. A closed-range widget is used when
	 * DMSConstants.CLOSED_RANGE_DATE is set.
	 */
	private class MyDate extends Criteria
	{
		private RavaDateRange rdr;
		boolean range;
		
		public MyDate(Object value, boolean range)
		{
			super();
			this.range = range;
			
			// Splits the initial text at the first "-": "A-B" gives from "A" and to "B". Text
			// without "-", such as "null" for a null value, starts the range as "*" to "*".
			String initial = "" + value;
			if( range )
			{
				int index = initial.indexOf("-");
				String initialFrom;
				String initialTo;
				
				if( index < 0 ) 
				{
					initialFrom = "*";
					initialTo = "*";
				}
				else
				{
					initialFrom = initial.substring(0,  index);
					initialTo = initial.substring(index + 1, initial.length());
				}
				
				if( DMSConstants.CLOSED_RANGE_DATE )
					rdr = new RavaDateRange2(initialFrom, initialTo);
				else
					rdr = new RavaDateRange( initialFrom, initialTo );
			}
			else
			{
				if( DMSConstants.CLOSED_RANGE_DATE )
					rdr = new RavaDateRange2(initial);
				else
					rdr = new RavaDateRange( initial );
			}
			
			if( isActionListner )
			{
				rdr.addActionListener(this);
			}
			
			new DropTarget(rdr, this);
		}
		
		public JComponent getJComponent()
		{
			return rdr;
		}

		/**
		 * A range gives "from-to" in ISO text, or null when isEmpty counts both ends empty. A
		 * single date gives the from text, or null. Outside event 1 update removes a leading "*-".
		 */
		public Object getCriteria()
		{
			if( range )
			{		
				if( isEmpty( rdr.getFromIsoText()) && isEmpty(rdr.getToIsoText()) )
					return null;	
				return  rdr.getFromIsoText() + "-" + rdr.getToIsoText();	
			}
			else
			{
				if( isEmpty( rdr.getFromIsoText()) )
					return null;	
					
				return rdr.getFromIsoText();
			}
		}

		/**
		 * RavaDate values go to setDate, non-empty values to set and empty ones clear the widget.
		 * Each call runs criteriaChanged.
		 */
		public void setCriteria(Object o)
		{
			if( o != null && RavaDate.class.isAssignableFrom(o.getClass()) )
			{
				rdr.setDate( (RavaDate)o );
			}
			else if( !isEmpty(o) )
			{
				rdr.set(o);
			}
			else
			{
				rdr.set(null);
			}
			
			criteriaChanged();
		}

		public void requestFocus()
		{
			rdr.requestFocusInWindow();
		}
		
		public void setName(String name)
		{
			rdr.setName(name);
		}
	}
	
	/**
	 * Errors are printed and give null.
	 */
	private RavaRavaDataData convertFormatToRRDD(SearchField sf)
	{
		try
		{
			return convertFormatToRRDD( sf.getFormat() );
		}catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Password value set through a dialog: the "..." button opens it. With isActionListner, the
	 * dialog's action command becomes the value and the label shows a change notice.
	 */
	private class MyPassword extends Criteria
	{
		/**
		 * Starts as the constructor value; replaced by the first setCriteria and by dialog
		 * actions.
		 */
		Object password;
		JPanel panel;
		RavaPasswordDialog rpd;
		boolean initialCriteriaSet = false;
		
		public MyPassword(Object value)
		{
			super();
			password = value;
			panel = new MyEnablePanel();
			panel.setOpaque(false);
			final RavaLabel rtf = new RavaLabel("");
			panel.setLayout(new BorderLayout());
			rpd = new RavaPasswordDialog(sf.getUiName(), false);
			
			if( isActionListner )
			{
				rpd.addActionListener
					( 
						new ActionListener()
						{
							public void actionPerformed(ActionEvent e)
							{
								if( e != null )
								{
									password = e.getActionCommand();
									rtf.changeText("GuiLbl_PasswordWillChange");
								}
							}
						}
					);
			}
			
			panel.add(rtf, BorderLayout.CENTER);
			panel.add(new MyPasswordButton(), BorderLayout.EAST);
		}

		public JComponent getJComponent()
		{
			return panel;
		}

		public Object getCriteria()
		{
			return password;
		}

		/**
		 * Only the first call takes effect. Later calls, including clear, leave the password
		 * unchanged.
		 */
		public void setCriteria(Object o)
		{
			//Only the initial value is taken
			if( !initialCriteriaSet )
			{
				password = o;
				initialCriteriaSet = true;
			}
		}
		
		public void setName(String name)
		{
			rpd.setName(name);
		}
		
		private class MyPasswordButton extends RavaButton
		{
			public MyPasswordButton()
			{
				super("...");
			}
			public void actionPerformed(ActionEvent ae)
			{
				rpd.setVisible(true);
			}
		}

		public void requestFocus()
		{
		}
	}
	
	/**
	 * Returns the first list of the field's format, its result columns, or null on error.
	 */
	private String[] convertFormatToWanted(SearchField sf)
	{
		try
		{
			String[] sa = DotList.listToArray(sf.getFormat());
			return DotList.listToArray(sa[0]);
		}catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Returns the filter names and values from the second and third format lists; the first list
	 * is parsed but not used.
	 */
	private String[][] convertFormatToFilter(String format)
	{
		String[] sa = DotList.listToArray(format);
		DotList.listToArray(sa[0]);
		String[] criteriaNames = DotList.listToArray(sa[1]);
		String[] criteriaValues = DotList.listToArray(sa[2]);
		
		return new String[][] { criteriaNames, criteriaValues };
	}
	
	/**
	 * Builds a SearchFilter container holding each filter value under its real name.
	 */
	private RavaRavaDataData convertFormatToFilterRRDD(String format)
	{
		String[] sa = DotList.listToArray(format);
		DotList.listToArray(sa[0]);
		String[] criteriaNames = DotList.listToArray(sa[1]);
		String[] criteriaValues = DotList.listToArray(sa[2]);

		RavaRavaDataData rrdd = new RavaRavaDataData("SearchFilter");
		
		for(int i=0; i < criteriaNames.length; i++)
		{
			String name = criteriaNames[i];
			name = DMSConstants.getRealName(name, false);
			
			rrdd.add( new RavaStringData(name, criteriaValues[i]) );
		}
		
		return rrdd;
	}
	
	/**
	 * Builds a bookmark tree from a format. BasicSearch holds a hidden panel of filter values and
	 * a Panel with each result column after the key set to "*". TreeTable holds the same columns
	 * each with value 100. The values list must be at least as long as the names list.
	 */
	private RavaRavaDataData convertFormatToRRDD(String format)
	{
		String[] sa = DotList.listToArray(format);
		
		String[] resultCols = DotList.listToArray(sa[0]);
		String[] criteriaNames = DotList.listToArray(sa[1]);
		String[] criteriaValues = DotList.listToArray(sa[2]);

		RavaRavaDataData rrdd = new RavaRavaDataData("SimpleSearch_Bookmark");
		
		RavaRavaDataData rrddBS = new RavaRavaDataData("BasicSearch");
		rrdd.add(rrddBS);
		
		RavaRavaDataData rrddHP = new RavaRavaDataData("Hidden panel");
		rrddHP.setAttribute("visible", "false");
		rrddBS.add(rrddHP);
		
		for(int i=0; i < criteriaNames.length; i++)
		{
			String name = criteriaNames[i];
			name = DMSConstants.getRealName(name, false);
			
			rrddHP.add( new RavaStringData(name, criteriaValues[i]) );
		}
		
		RavaRavaDataData rrddP = new RavaRavaDataData("Panel");
		rrddBS.add(rrddP);
		
		for(int i=1; i < resultCols.length; i++)
		{
			String name = resultCols[i];
			name = DMSConstants.getRealName(name, false);
			
			rrddP.add( new RavaStringData(name, "*") );
		}
		
		RavaRavaDataData rrddTT = new RavaRavaDataData("TreeTable");
		rrdd.add(rrddTT);
		
		for(int i=1; i < resultCols.length; i++)
		{
			String name = resultCols[i];
			name = DMSConstants.getRealName(name, false);
			
			rrddTT.add( new RavaIntegerData(name, 100));
		}
		
		return rrdd;
	}
	
	public void setOnScreen(boolean b)
	{
		onScreen = b;
	}
	
	public boolean isOnScreen(){
		return onScreen;
	}
	
	/**
	 * Prefixes the message with "(uiName) " when a field is set.
	 */
	private void log(String s)
	{
		if(sf != null)
			s = "(" + sf.getUiName() + ") " + s;
		Log.log("JavaUI", 10, s);
	}
	
	private static void slog(String s)
	{
		Log.log("JavaUI", 10, s);
	}
	
	/**
	 * Small link-style clear button. setEnabled is redirected to visibility, so enabling the field
	 * shows or hides it, while set controls whether it can be clicked.
	 */
	private class Cleaner extends RavaButton
	{
		public Cleaner()
		{
			super("GuiButton_ClearSingleCriteria");
			setLink(true);
			setMinimumSize(new Dimension(18, 18));
			setPreferredSize(new Dimension(18, 18));
			setMaximumSize(new Dimension(18, 18));
		}
		
		/**
		 * Passes useDefault only in event 1, and Criteria.clear applies a default only for event
		 * 2. A click therefore sets null, which each editor maps to its empty form, and focus then
		 * moves to the editor.
		 */
		public void actionPerformed(ActionEvent ae)
		{
			clear(false, event == 1 );
			if( criteria != null )
				criteria.requestFocus();
		}
		
		/**
		 * Visibility stands in for enabled state here; drag starts test it through isVisible.
		 */
		public void setEnabled(boolean b)
		{
			this.setVisible(b);
		}
		
		/**
		 * Called by updateCleaner to grey the button when the value is empty.
		 */
		public void set(boolean b)
		{
			super.setEnabled(b);
		}
	}
	
	
	//Static method
	
	protected static void update(Object criteria, RavaData rd, String renderedValue, int event) throws Exception
	{
		// Writes an editor value into rd by type. Null clears the search value; integer, boolean,
		// tree and string data take the value's string form.
		if (criteria == null) {
			rd.setSearchValue(null);
		} else if( RavaIntegerData.class.isAssignableFrom(rd.getClass()) ){
			rd.setSearchValue("" + criteria);
		} else if(RavaBooleanData.class.isAssignableFrom(rd.getClass())){
			rd.setSearchValue("" + criteria);
		} else if(RavaDateData.class.isAssignableFrom(rd.getClass()) ){
			// Outside event 1 a leading "*-" is removed, so "*-X" is stored as "X".
			String str = criteria.toString();
			if(str.startsWith("*-") && event != 1){
				str = str.substring(2);
			}
			rd.setSearchValue(str);
		} else if(RavaTreeData.class.isAssignableFrom(rd.getClass())){
			rd.setSearchValue("" + criteria);
		}  else if(RavaStringData.class.isAssignableFrom(rd.getClass())){
			rd.setSearchValue("" + criteria);
		} else if(RavaListData.class.isAssignableFrom(rd.getClass())){
			// List data receives the value as is, plus the rendered text when getRendered supplied
			// one.
			RavaListData rld = (RavaListData)rd;
			if(renderedValue != null)
				rld.setAttribute("rendered_value", renderedValue);
			
			rld.setValues(criteria);
		} else {
			// Other types are logged and still get the string form.
			slog("UNSUPPORTED CLASS: " + rd.getClass());
			rd.setSearchValue("" + criteria);
			slog("setting unsupported " + criteria + " -> " + rd);
		}
	}
	
	/**
	 * "SeaCri_UserMe", in any case, becomes the current user's UserInfo from the user_info cache;
	 * other values, or a failed lookup, come back unchanged.
	 */
	protected static Object fixUser(Object o, Application app)
	{
		
		if( o != null && ("" + o).equalsIgnoreCase("SeaCri_UserMe"))
		{
			try
			{
				return (UserInfo)app.cache.get("user_info", "SeaCri_UserMe");
			}catch(Exception e)
			{
				e.printStackTrace();
				return o;
			}
		}
		else
		{
			return o;
		}		
	}
	
	/**
	 * Panel that passes setEnabled on to its direct children. It optionally sizes itself by its
	 * first label and optionally prints a stack trace on each paint.
	 */
	public static class MyEnablePanel extends JPanel
	{
		public boolean isLabel = false;
		public boolean isDumper = false;
			
		public void setEnabled(boolean b)
		{	
			super.setEnabled(b);
			for(int i = 0; i < getComponentCount(); i++) {
				Component c = getComponent(i);
				c.setEnabled(b);
			}
		}
		
		//Label panels are at least as high as the label's preferred height
		public int getHeight()
		{
			if( isLabel )
			{
				for(int x=0; x < getComponentCount(); x++)
				{
					if( RavaLabel.class.isAssignableFrom(getComponent(x).getClass()) )
					{
						RavaLabel rl = (RavaLabel)getComponent(x);
						// The first RavaLabel whose text is not "*" decides, and the taller of its
						// preferred height and the actual height is returned.
						if( rl.getText() == null || !rl.getText().equals("*") )
							return rl.getPreferredSize().height >= super.getHeight() ? rl.getPreferredSize().height : super.getHeight();
					}
				}
			}
			
			return super.getHeight();
		}
		
		public Dimension getPreferredSize()
		{
			if( isLabel )
			{
				for(int x=0; x < getComponentCount(); x++)
				{
					if( RavaLabel.class.isAssignableFrom(getComponent(x).getClass()) )
					{
						RavaLabel rl = (RavaLabel)getComponent(x);
						if( rl.getText() == null || !rl.getText().equals("*") )
						{
							Dimension d = super.getPreferredSize();
							d.height = rl.getPreferredSize().height;
							// With a label preferred height of 20, the result is the normal
							// preferred width with height 20 while the panel is at most 20 high; a
							// taller panel gets its normal preferred size.
							return d.height >= super.getHeight() ? d : super.getPreferredSize(); 
						}
					}
				}
			}
			
			return super.getPreferredSize();
		}
		
		/**
		 * With isDumper set, every paint prints the calling stack.
		 */
		protected void paintComponent(Graphics g)
		{
			if( isDumper )
				Thread.dumpStack();
			
			super.paintComponent(g);
		}
	}
	
	/**
	 * Shows user keys as "initials - full name" from the user cache, greyed for disabled users.
	 * Values that are not user keys show as they are, and null shows an empty label.
	 */
	private class MyUserListRenderer extends DefaultListCellRenderer
	{
		public MyUserListRenderer()
		{
			super();
		}
		
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			if( list != null && value != null )
			{		
				try
				{
					RavaIntegerData rid = new RavaIntegerData("temp", Integer.parseInt(value.toString()));
					UserInfo ui = (UserInfo)app.cache.get("user_info", rid.getValue());
					Component ret = super.getListCellRendererComponent(list, ui.userInitials + " - " + ui.userFullname, index, isSelected, cellHasFocus);
					ret.setEnabled(ui.enabled);
					
					return ret;
				}catch(Exception e)
				{	
					Component ret = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
					ret.setEnabled(true);
					return ret;
				}
			}
			else
			{
				return new JLabel("");
			}
		}	
			
		/**
		 * Same mapping for the text the combo reads; on failure SeaCri_UserMe is translated
		 * through Messages and other text is left unchanged.
		 */
		public String getText()
		{
			try
			{
				String s = super.getText();
				RavaIntegerData rid = new RavaIntegerData("temp", Integer.parseInt(s));
				UserInfo ui = (UserInfo)app.cache.get("user_info", rid.getValue());
				return ui.userInitials + " - " + ui.userFullname;
			}			
			catch( Exception e )
			{
				if( super.getText() != null && ("" + super.getText()).equalsIgnoreCase("SeaCri_UserMe"))
					return Messages.get(super.getText());
				else
					return super.getText();
			}
		}
		
	}
	
	/**
	 * Draws a query list row as pooled labels, one per rendered column, coloured like the default
	 * cell and struck through when the row's status is listed. Other values use the default
	 * rendering.
	 */
	private class MyQueryListRenderer extends RavaMultiComboBox.RavaMultiComboBoxRenderer
	{
		private String name; 
		private RavaPanel panel;
		/**
		 * Up to 20 reused labels, so rendering a row creates no new labels after the first rows.
		 */
		private RavaLabel[] labelPool = new RavaLabel[20];
		private RavaGridLayout layout;
		private MyQueryList mql;
		
		public MyQueryListRenderer(String name, MyQueryList mql)
		{
			this.name = name;
			this.mql = mql;
			layout = new RavaGridLayout(0, 1);
			layout.addHeight = false;
			panel = new RavaPanel(layout);
			panel.setOpaque(false);
		}
		
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			try
			{				
				if( value != null && RavaData.class.isAssignableFrom(value.getClass()) )
				{
					RavaData rd = (RavaData)value;
					// Rows that are not containers are first added to the renderer mapping's query
					// list cache.
					if( !RavaRavaDataData.class.isAssignableFrom(rd.getClass()) )
						RavaDataRenderer.getMapping(name).appendQLCache(rd);
					
					String[] sa = RavaDataRenderer.getMapping(name).getRenderedColumns(rd);		
					panel.removeAll();
					JComponent c = (JComponent)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
					for(int x=0; x < sa.length; x++)
					{
						if( labelPool[x] == null )
						{
							labelPool[x] = new RavaLabel(sa[x]);
							labelPool[x].setOpaque(true);
						}
						else
						{
							labelPool[x].changeText(sa[x]);
						}
						
						// Colours and border are copied from the default cell so selection
						// highlighting shows on the label panel.
						labelPool[x].setBackground(c.getBackground());
						labelPool[x].setForeground(c.getForeground());
						
						panel.setBorder(c.getBorder());
						
						RavaData statusRD = null;
						if(value != null && RavaRavaDataData.class.isAssignableFrom(value.getClass())){
							statusRD = ((RavaRavaDataData)value).get("StatusName");
						}
						
						// Rows whose StatusName is in the strikethrough list, compared in lower
						// case, get struck-through text; the pooled label is reset for other rows.
						boolean strike = statusRD != null && QUERYLIST_STRIKETHROUGH_STATUSES.contains(statusRD.toString().toLowerCase());
						Map attributes = labelPool[x].getFont().getAttributes();
						attributes.put(TextAttribute.STRIKETHROUGH, strike ? TextAttribute.STRIKETHROUGH_ON : Boolean.FALSE);
						labelPool[x].setFont(new Font(attributes));
						
						panel.add(labelPool[x]);
					}
					
					return panel; 
				}
				else
				{
					return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				}
			}catch(Exception e)
			{
				e.printStackTrace();
				return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			}
		}
		
		/**
		 * Plain text of a row: its rendered columns joined by StringList, or "" for non-RavaData
		 * values and errors.
		 */
		public String render(Object value)
		{
			try
			{
				if( value == null || !RavaData.class.isAssignableFrom(value.getClass()) )
					return "";
				
				RavaData rd = (RavaData)value;
				String[] sa = RavaDataRenderer.getMapping(name).getRenderedColumns(rd);
				return StringList.arrayToString(sa);
			}catch(Exception e)
			{
				e.printStackTrace();
				return "";
			}
		}
	}
	
	/**
	 * Text given to the combo as its comparator renderer: a user key maps to the full name only,
	 * and anything else stays as it is.
	 */
	private class MyUserListComparatorRenderer extends DefaultListCellRenderer
	{
		public MyUserListComparatorRenderer()
		{
			super();
		}
		
		public String getText()
		{
			try
			{
				String s = super.getText();
				RavaIntegerData rid = new RavaIntegerData("temp", Integer.parseInt(s));
				UserInfo ui = (UserInfo)app.cache.get("user_info", rid.getValue());
				return ui.userFullname;
			}			
			catch( Exception e )
			{
				return super.getText();
			}
		}
		
	}
	
	/**
	 * Shows group keys by name from the group cache; values that are not keys, or keys not found,
	 * show as they are.
	 */
	private class MyGroupListRenderer extends DefaultListCellRenderer
	{
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			try
			{
				Integer key = new Integer("" + value);
				GroupInfo gi = (GroupInfo)app.cache.get(Application.GROUP_CACHE, key);
				return super.getListCellRendererComponent(list, gi.getName(), index, isSelected, cellHasFocus);
			}catch(Exception e)
			{
				return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			}
		}
		
		/**
		 * Text form is "name - description" for a known group key.
		 */
		public String getText()
		{
			try
			{
				Integer key = new Integer("" + super.getText());
				GroupInfo gi = (GroupInfo)app.cache.get(Application.GROUP_CACHE, key);
				return gi.getName() + " - " + gi.getDescription();
			}
			catch( Exception e )
			{
				return super.getText();
			}
		}
	}
	
	/**
	 * Comparator text for group combos: the group name only, or the raw text when the lookup
	 * fails.
	 */
	private class MyGroupListComparatorRenderer  extends DefaultListCellRenderer
	{
		public MyGroupListComparatorRenderer()
		{
			super();
		}
		
		public String getText()
		{
			try
			{
				Integer key = new Integer("" + super.getText());
				GroupInfo gi = (GroupInfo)app.cache.get(Application.GROUP_CACHE, key);
				return gi.getName();
			}
			catch( Exception e )
			{
				return super.getText();
			}
		}
		
	}
	
	/**
	 * Reads the comma-separated querylist_strikethrough_statuses parameter, lower-casing and
	 * trimming each part, so "Obs, Retired" gives "obs" and "retired". Without an application, a
	 * uif or the parameter, the list is just "obs".
	 */
	private void initQueryListStrikethroughStatuses(Application app)
	{
		QUERYLIST_STRIKETHROUGH_STATUSES = new ArrayList<String>();
		
		String qss = app != null && app.uif != null ? app.uif.getParameter("querylist_strikethrough_statuses", null) : null;
		
		if(qss != null)
		{
			String[] statuses = qss.split(",");
			for (String status : statuses) {
				QUERYLIST_STRIKETHROUGH_STATUSES.add(status.toLowerCase().trim());
			}		
		}
		else
		{
			QUERYLIST_STRIKETHROUGH_STATUSES.add("obs"); //default
		}
	}
}
