/*
 * Builds the basic-data form of a document window: an editable id combo, a class combo, a revision
 * field with an automatic-revision checkbox, description, author, created and changed dates and
 * changed-by, laid out as two label/editor columns around a custom data panel. Reads and writes of
 * the shared Document go through the DocFrameMediator: docAssign copies field values into a
 * Document, and panelAssign copies its non-null values back. Id choices come from the
 * id-definition module per type and, when that module reports an empty id for the type, are
 * fetched only when the id combo's popup opens. Class choices come from the search module's type
 * data, held in a static cache keyed by type key. Selecting a class updates the document, notifies
 * the mediator and, if relations became broken, asks the user on a separate thread what to do with
 * them.
 */
package com.sytaza.app.dms.layers.layer5.gui.documentaccess;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.AuricException;
import com.sytaza.app.dms.layers.interlayer.ClassData;
import com.sytaza.app.dms.layers.interlayer.TypeData;
import com.sytaza.app.dms.layers.interlayer.UserInfo;
import com.sytaza.app.dms.layers.layer5.control.documentaccess.DocFrameMediator;
import com.sytaza.app.dms.layers.layer5.control.documentaccess.Document;
import com.sytaza.app.dms.layers.layer5.control.documentaccess.TypeDef;
import com.sytaza.app.dms.layers.layer5.gui.components.ObjectDataCriteria;
import com.sytaza.app.dms.layers.layer5.gui.components.ObjectDataPanel;
import com.sytaza.app.dms.layers.layer5.gui.images.ImageFactory;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaDataRenderer;
import com.sytaza.util.gui.RavaDateRange;
import com.sytaza.util.gui.RavaGridLayout;
import com.sytaza.util.gui.RavaLabel;
import com.sytaza.util.gui.RavaPanel;
import com.sytaza.util.gui.RavaTextField;
import com.sytaza.util.gui.RavaVerticalPanel;
import com.sytaza.util.gui.lnf.evo9.Evo9ComboBoxUI;
import com.sytaza.util.language.Messages;
import com.sytaza.util.simple.RavaDate;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.rmi.RemoteException;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;

import solrivex.util.Log;

public class DocBasicPanel extends RavaPanel implements DocPanel, ItemListener
{
    private JComboBox	cmbDocId;
    private JComboBox	cmbDocClass;
    private JTextField	docRev;
    private JTextField	docDesc;
    private JTextField  docAuthor;
    private RavaDateRange creDate;
    private RavaDateRange chaDate;
    private JTextField  chaBy;
    private JLabel autoRevLabel;
    private JCheckBox	autoRev;
    private final DocFrameMediator dfm;
    public TypeIdSet typeIdSet;
    private DocIdCmbUI docIdCmbUI;
    /**
     * Type whose id set is still to be loaded; set by setId when the id module reports an empty
     * id, consumed and cleared when the id popup opens, null when nothing is pending.
     */
    private TypeDef delayedType;
    private ClassData cd;
    /**
     * Once set by setClassData or populateClassData(ClassData), populateClassData(int) keeps cd
     * instead of adopting the combo's current selection.
     */
    private boolean classPreSelected = false;
    private boolean debug = DMSConstants.debug;
    private RavaVerticalPanel grid;
    private RavaVerticalPanel grid2;
    
    /**
     * Item read from the class combo on deselection and after the broken-relations dialog; written
     * back into the combo when that dialog throws.
     */
    private Object selectedClass;
    
    public DocBasicPanel(DocFrameMediator docFrameMediator, CustomPanel customPanel)
	{
		dfm = docFrameMediator;
		cmbDocId	= new JComboBox();
		
		docIdCmbUI = new DocIdCmbUI();
		cmbDocId.setUI(docIdCmbUI);
		
		cmbDocId.setEditable(true);
		docIdCmbUI.initListener();
		cmbDocId.setOpaque(false);
		cmbDocClass = new JComboBox();
		cmbDocClass.setRenderer(new ClassComboCellRenderer());
		cmbDocClass.setUI(new BasicComboBoxUI());
		// Every selection change of the class combo pushes the new class into the mediator's
		// document and triggers a broken-relations check.
		cmbDocClass.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				if(e.getStateChange() == ItemEvent.DESELECTED)
				{
					selectedClass = cmbDocClass.getSelectedItem();
				}
				if(e.getStateChange() == ItemEvent.SELECTED)
				{
					dfm.getDocument().setClassData((ClassData)cmbDocClass.getSelectedItem());
					dfm.classChanged();
					// update the Relations tab
					try
					{
						// The count is read after classChanged, so it reflects the class just set.
						int broken = dfm.getRelationPanel().getBrokenRelations();
						if(broken > 0)
						{
							// show question
							new Thread()
							{
								public void run()
								{
									try
									{
										dfm.activateGlassPane();
										// True means the user chose the remove button; the other
										// branch informs the user first and then calls
										// handleBrokenRelations with true instead of false.
										boolean b = dfm.getMessageController().mf.showQuestion("GuiMsg_BrokenRelationsDetected", "GuiBtn_Remove", "GuiBtn_Leave", false);
										if(b == true)
										{
											dfm.getRelationPanel().handleBrokenRelations(false);
										}
										else
										{
											dfm.getMessageController().mf.showInfoMessage("GuiMsg_BrokenRelationsWillBeAutomaticallyRemoved");
											dfm.getRelationPanel().handleBrokenRelations(true);
										}
									}
									catch(Exception exp)
									{
										// Putting the stored item back into the combo fires this
										// listener again for that class.
										dfm.deActivateGlassPane();
										cmbDocClass.setSelectedItem(selectedClass);
										Log.e("JavaUI",10, "Exception while asking question",exp);
									}
									finally
									{
										dfm.deActivateGlassPane();
									}
									// Runs after both the normal and the failing path, so
									// selectedClass ends as whatever the combo holds once the
									// question is settled.
									selectedClass = cmbDocClass.getSelectedItem();
								}
							}.start();
						}
					}					
					catch(Exception ex)
					{						
						ex.printStackTrace();
						Log.e("JavaUI",10, "Error fetching broken relations",ex);
					}
				}					
			}
		});

		// Starts disabled because the automatic-revision box below starts checked;
		// itemStateChanged enables it only when the box is cleared.
		docRev		= new RavaTextField(dfm.getDocument().getRevision());

		docRev.setEnabled(false);
				
		autoRevLabel		= new RavaLabel("DocDat_AutoRev");
		autoRev      		= new JCheckBox("", true);
		autoRev.setActionCommand("AutoRev");
		autoRev.addItemListener(this);
		// Falls back to the current user's initials when the document has no author yet.
		docAuthor = new RavaTextField(dfm.getDocument().getAuthor() != null ?
			dfm.getDocument().getAuthor().userInitials : dfm.getCurrentUser().userInitials, 10);
		
		RavaDate tmpDate = dfm.getDocument().getCreatedDate();
		RavaDate tmpDate2 = dfm.getDocument().getChangedDate();
		String tmpString = "";
		if(dfm.getDocument().getChangedBy() != null)
			tmpString = dfm.getDocument().getChangedBy().userInitials;
		
		creDate = new RavaDateRange(tmpDate);
		chaDate = new RavaDateRange(tmpDate2);
		chaBy	= new RavaTextField(tmpString);
		
		creDate.setEnabled(false);
		chaDate.setEnabled(false);
		chaBy.setEnabled(false);

		docDesc		= new RavaTextField(dfm.getDocument().getDescription());
		// Seeds the id combo with the document's id, or an empty string when it has none; the
		// type-based id set is not fetched here.
		setCmbId(dfm.getDocument().getId());
				
		
		grid = ObjectDataPanel.createPanel(docFrameMediator.getApplication(), false, 5);
		grid2 = ObjectDataPanel.createPanel(docFrameMediator.getApplication(), false, 5);
		// Any exception while building the rows is printed and swallowed, leaving the rows added
		// so far; the DocId and Revision mappings are used without a null check, unlike the later
		// ones.
		try{
		// DocId
		RavaDataRenderer.Mapping m = RavaDataRenderer.getMapping("SeaCri_DocId");
		RavaLabel rl = new RavaLabel("DocDat_DocumentId");
		grid.add(createLabelPanel(rl, dfm, m.getConfig().isRequired()));
		grid.add(DocBasicPanel.createEditorComponent(cmbDocId, rl.getOriginalText()));
		// The editor inside the combo gets its own name, apart from the name createEditorComponent
		// gives the combo itself.
		cmbDocId.getEditor().getEditorComponent().setName("DocDat_DocumentId_editor");
				
		// Revision
		m = RavaDataRenderer.getMapping("SeaCri_DocRev");
		rl = new RavaLabel("DocDat_DocumentRev");
		RavaPanel docRevPanel  = new RavaPanel();
		docRevPanel.setLayout(new GridLayout(1,2));
		docRevPanel.add(docRev);
		docRev.setName(rl.getOriginalText());
		RavaPanel autorevPanel = new RavaPanel(new BorderLayout(2,0));
		autorevPanel.add(autoRevLabel, BorderLayout.WEST);
		autorevPanel.add(autoRev, BorderLayout.CENTER);
		autoRev.setName("DocDat_AutoRevision");
		docRevPanel.add(autorevPanel);			
		grid.add(createLabelPanel(rl, dfm, m.getConfig().isRequired()));
		grid.add(DocBasicPanel.createEditorComponent(docRevPanel, rl.getOriginalText()));
				
		// Class
		m 				= RavaDataRenderer.getMapping("SeaCri_ClassName");
		rl 				= new RavaLabel("DocDat_DocumentClass");
		grid.add(createLabelPanel(rl, dfm, m == null ? false : m.getConfig().isRequired()));
		grid.add(DocBasicPanel.createEditorComponent(cmbDocClass, rl.getOriginalText()));
		
		// Desc
		m 				= RavaDataRenderer.getMapping("SeaCri_DocDescr");
		rl 				= new RavaLabel("DocDat_Desc");
		grid2.add(createLabelPanel(rl, dfm, m == null ? false : m.getConfig().isRequired()));
		grid2.add(DocBasicPanel.createEditorComponent(docDesc, rl.getOriginalText()));
		
		// Author
		m 				= RavaDataRenderer.getMapping("SeaCri_Author");
		rl 				= new RavaLabel("DocDat_Author");
		grid2.add(createLabelPanel(rl, dfm, m == null ? false : m.getConfig().isRequired()));
		grid2.add(DocBasicPanel.createEditorComponent(docAuthor, rl.getOriginalText()));
		
		// Created date
		m 				= RavaDataRenderer.getMapping("SeaCri_CreatedDate");
		rl 				= new RavaLabel("DocDat_CreatedDate");
		grid2.add(createLabelPanel(rl, dfm, m == null ? false : m.getConfig().isRequired()));
		grid2.add(DocBasicPanel.createEditorComponent(creDate, rl.getOriginalText()));
		
		// Changed date
		m 				= RavaDataRenderer.getMapping("SeaCri_ChangedDate");
		rl 				= new RavaLabel("DocDat_ChangedDate");
		grid2.add(createLabelPanel(rl, dfm, m == null ? false : m.getConfig().isRequired()));
		grid2.add(DocBasicPanel.createEditorComponent(chaDate, rl.getOriginalText()));
		
		// Changed By
		m 				= RavaDataRenderer.getMapping("SeaCri_ChangedBy");
		rl 				= new RavaLabel("DocDat_ChangedBy");
		grid2.add(createLabelPanel(rl, dfm, m == null ? false : m.getConfig().isRequired()));
		grid2.add(DocBasicPanel.createEditorComponent(chaBy, rl.getOriginalText()));
		}catch(Exception e){ e.printStackTrace(); }
		
		RavaGridLayout rgl2 = new RavaGridLayout(1,4);
		rgl2.heightStretch = false;
		rgl2.heightOverflow = false;
		setLayout(rgl2);
		add(grid);
		// The custom data panel sits between the two columns of basic fields.
		add(customPanel.customDataPanel.getPrimaryCustomPanel());
		add(grid2);
		
		// Created after setCmbId(String) above, which does not use it.
		typeIdSet = new TypeIdSet();
	}

	/**
	 * Ignores both arguments and always reports success.
	 */
	public boolean set(TypeDef typeDef, String status)
	{
		return true;
	}

	public boolean setRevision(String newRev)
	{
		docRev.setText(newRev);
		return true;
	}

	public String getRevision()
	{
		return docRev.getText();
	}

	public boolean setId(TypeDef type)
	{
		return setId(type, (String) null);
	}

	/**
	 * Returns true on every path. If the id module reports an empty id for the type, the combo is
	 * emptied and the fetch is deferred to the next popup opening; otherwise ids are loaded now,
	 * passing badID to the id module. Exceptions are swallowed and only printed in debug mode.
	 */
	public boolean setId(TypeDef type, String badID)
	{
		try
		{
			if (dfm.getIdDefModule().containsEmptyId(dfm.getApplication().session, type.getTypeKey()))
			{
				cmbDocId.removeAllItems();
				delayedType = type;
				return true;
			}
			else
				delayedType = null;

			setCmbId(type, badID);
		}
		catch (Exception e)
		{
			if (debug)
				e.printStackTrace();
		}
		return true;
	}

	/**
	 * Drops any deferred type so a later popup opening does not replace this id.
	 */
	private boolean setId(String docId)
	{
		delayedType = null;
		setCmbId(docId);
		return true;
	}

	public String getId()
	{
		// Cast to String; null when the combo has no selection.
		return (String) cmbDocId.getSelectedItem();
	}

	public boolean isAutoRev()
	{
		return autoRev.isSelected();
	}

	/**
	 * Author and changed-by text are turned into UserInfo objects through getUserInfo, so only the
	 * current user's initials or login yield a full user record.
	 */
	public void docAssign(Document d)
	{
		d.setId((String)cmbDocId.getSelectedItem());
		d.setClassData((ClassData)cmbDocClass.getSelectedItem());
		d.setRevision(docRev.getText());
		d.setDescription(docDesc.getText());
		d.setAuthor(getUserInfo(docAuthor.getText()));
		d.setCreatedDate(creDate.getDate());
		d.setChangedDate(chaDate.getDate());
		d.setChangedBy(getUserInfo(chaBy.getText()));
	}
	
	/**
	 * Null values in the document leave the matching field unchanged, so this never clears a
	 * field. Selecting a different class here fires the class combo listener.
	 */
	public void panelAssign(Document d)
	{
		if(d.getId() != null)cmbDocId.setSelectedItem(d.getId());
		if(d.getClassData() != null)cmbDocClass.setSelectedItem(d.getClassData());
		if(d.getRevision() != null)docRev.setText(d.getRevision());
		if(d.getDescription() != null)docDesc.setText(d.getDescription());
		if(d.getAuthor() != null)docAuthor.setText(d.getAuthor().userInitials);
		if(d.getCreatedDate() != null) creDate.setDate(d.getCreatedDate());
		if(d.getChangedDate() != null) chaDate.setDate(d.getChangedDate());
		if(d.getChangedBy() != null) chaBy.setText(d.getChangedBy().userInitials);
	}
	
	public void setCreated(RavaDate d) { creDate.setDate(d); }
	public void setChanged(RavaDate d) { chaDate.setDate(d); }
	
	public void setChanged(String s)
	{
	    // Null falls back to the current user's initials.
	    if(s != null) chaBy.setText(s);
	    else chaBy.setText(dfm.getCurrentUser().userInitials);
	}
	
	public void itemStateChanged(ItemEvent e)
	{
		// Checkbox Automatic Revision
		if (e.getSource() == autoRev)
		{
			// When the mediator refuses the change the box is switched back; that setSelected
			// fires a new item event, so this method runs again with the opposite state and sets
			// the revision field, and this call leaves it so.
			if(!dfm.autoRevChanged(e.getStateChange()==ItemEvent.SELECTED))
			{
				autoRev.setSelected(e.getStateChange()==ItemEvent.DESELECTED);
				return;
			}
			// Clearing automatic revision lets the user type the revision; checking it locks the
			// field again.
			if(e.getStateChange()==ItemEvent.DESELECTED)
			{
				docRev.setEnabled(true);
			}
			else
			{
				docRev.setEnabled(false);
			}
		}
		return;
	}

	/**
	 * Only the revision and the id list are cleared; the other fields keep their values.
	 */
	public void clearAll()
	{
		docRev.setText("");
		cmbDocId.removeAllItems();
	}

	public void disableAll(boolean disable)
	{
		cmbDocId.setEnabled(!disable);
		cmbDocClass.setEnabled(!disable);
		docRev.setEnabled(!disable);
		docDesc.setEnabled(!disable);
		docAuthor.setEnabled(!disable);
		creDate.setEnabled(!disable);
		chaDate.setEnabled(!disable);
		chaBy.setEnabled(!disable);
		autoRev.setEnabled(!disable);
	}
	
	/**
	 * Besides disabling, the checkbox and its label are hidden, so no automatic-revision choice is
	 * offered.
	 */
	public void disableRev(boolean disable)
	{
		docRev.setEnabled(!disable);
		autoRev.setEnabled(!disable);
		autoRev.setVisible(!disable);
		autoRevLabel.setVisible(!disable);
	}

	public void disableId(boolean disable)
	{
		cmbDocId.setEnabled(!disable);
	}
	
	public void disableClass(boolean disable)
	{
		cmbDocClass.setEnabled(!disable);
	}
	
	/**
	 * Marks the class as preselected but only adds it when the combo is empty; an existing list is
	 * left as it is.
	 */
	public void setClassData(ClassData c)
	{
	    cd=c;
	    classPreSelected=true;
	    if(cmbDocClass.getItemCount()<=0){
			cmbDocClass.addItem(c);
		}
	}

	/**
	 * Null just clears the combo's selection. Otherwise cd is swapped for the instance with the
	 * same name from the type data for key -1 (fetched without the cache), and
	 * populateClassData(-1) runs. Traced: with a negative key that call empties the combo and
	 * returns at the typeKey check, before adding classes or notifying the mediator.
	 */
	public void populateClassData(ClassData c)
	{
	    if(c == null)
	    {
	    	cmbDocClass.setSelectedItem(null);
	    	return;
	    }
	    cd=c;
	    classPreSelected=true;
	    try{
		    TypeData td=dfm.getSearchModule().getTypeData(dfm.getApplication().session, -1);
		    ClassData cda[] = td.getClassDatas();
		    for(int i=0; i<cda.length;i++)
		    {
		    	if(cda[i].getName().equals(cd.getName()))
		    	{
		    	    cd=cda[i];
		    	    break;
			}
		    }
	    }catch(AuricException e){
		if(debug)
	    	    e.printStackTrace();
	    }
	    populateClassData(-1);
	}

	/**
	 * Shared by all panels and never emptied here; a null result from the search module is cached
	 * too, and later lookups of that key then return early.
	 */
	private static final HashMap typeDatasCache=new HashMap();
	public void populateClassData(TypeDef type) { populateClassData(type.getTypeKey()); }
	public void populateClassData(int typeKey)
	{
	    // The current selection becomes cd only when no class was preselected, so a preselected
	    // class survives repopulation.
	    ClassData cdTmp = (ClassData)cmbDocClass.getSelectedItem();
	    if(cdTmp != null)
	    	if(!classPreSelected)
	    	    cd=cdTmp;
	    // Emptying the combo and re-adding items fires the class listener: the default model
	    // selects the first item added to an empty list.
	    cmbDocClass.removeAllItems();
	    TypeData td=null;

	    try{
		if(typeDatasCache.containsKey(new Integer(typeKey)))
			td=(TypeData)typeDatasCache.get(new Integer(typeKey));
		else{
	    		td=dfm.getSearchModule().getTypeData(dfm.getApplication().session, typeKey);
	    		typeDatasCache.put(new Integer(typeKey), td);
		}
	    }catch(AuricException e){
		System.err.println("DocBasicPanel.populateClassData:Exception caught when quering type data for document");
		e.printStackTrace();
		return;
	    }

	    if (td == null || typeKey < 0)
	    	return;

	    ClassData classDatas[] = td.getClassDatas();

	    if (classDatas == null)
	    	return;

	    boolean found = false;

	    for (int i = 0; i < classDatas.length; i++)
	    {
	    	cmbDocClass.addItem(classDatas[i]);
		// Matching uses ClassData.equals, unlike the name comparison in
		// populateClassData(ClassData).
		if(classDatas[i].equals(cd))
		    found=true;
	    }

	    // A preselected class missing from this type's list is appended only when the combo is
	    // disabled; when it is enabled, the first class of the type is chosen instead.
	    if(classPreSelected && !found && !cmbDocClass.isEnabled())
	    {
		cmbDocClass.addItem(cd);
		found=true;
	    }

	    if (found)
	    	cmbDocClass.setSelectedItem(cd);
	    else if (typeKey >= 0 && classDatas.length > 0)
	    	cmbDocClass.setSelectedItem(classDatas[0]);
	    else if (cmbDocClass.getItemCount() > 0)
		cmbDocClass.setSelectedIndex(0);
	    else
		cmbDocClass.setSelectedItem(null);
	    
	    // Done directly because setSelectedItem fires no item event when the item is already
	    // selected, so the listener alone would not update the document.
	    dfm.getDocument().setClassData((ClassData)cmbDocClass.getSelectedItem());
	    dfm.classChanged();			
	}

	public void disableAuthor(boolean disable)
	{
		docAuthor.setEnabled(!disable);
		creDate.setEnabled(!disable);
		chaDate.setEnabled(!disable);
		chaBy.setEnabled(!disable);
	}
	
	/**
	 * Appends without clearing, so the combo may hold several ids if called more than once.
	 */
	private void setCmbId(String docId)
	{
		cmbDocId.addItem((docId == null) ? "" : docId);
	 }

	private void setCmbId(TypeDef type)
	{
		setCmbId(type, null);
	}

	/**
	 * A non-null set from typeIdSet is used without calling the id module; a fetched set is added
	 * to typeIdSet. Nothing is fetched while the combo is disabled, in which case it ends up
	 * empty. Null entries are skipped, and only RemoteException is caught here.
	 */
	private void setCmbId(TypeDef type, String badID)
	{
		try
		{
			String idSet[] = typeIdSet.getIds(type);
			if (idSet == null && cmbDocId.isEnabled())
			{
				idSet = dfm.getIdDefModule().getNextIdSet(dfm.getApplication().session, type.getTypeKey(), badID, null);
				typeIdSet.add(type, idSet);
			}

			cmbDocId.removeAllItems();

			if (idSet != null)
			{
				for (int i = 0; i < idSet.length; i++)
					if (idSet[i] != null)
						cmbDocId.addItem(idSet[i]);
			}
		}
		catch (RemoteException e)
		{
			if (debug)
				e.printStackTrace();
		}
	}

	/**
	 * initListener must run after the UI is installed on cmbDocId; it creates the popup itself if
	 * the UI has none yet, so the listener always has a popup to attach to.
	 */
	private class DocIdCmbUI extends Evo9ComboBoxUI implements PopupMenuListener
	{
		public void initListener()
		{
			if (popup == null)
				popup = new BasicComboPopup(cmbDocId);
			((BasicComboPopup) popup).addPopupMenuListener(this);
		}

		public void popupMenuCanceled(PopupMenuEvent event)
		{
		}

		/**
		 * Loads a deferred id set just before the list is shown, with no bad id, and clears the
		 * marker so it loads once.
		 */
		public void popupMenuWillBecomeVisible(PopupMenuEvent event)
		{
			if (delayedType != null)
			{
				setCmbId(delayedType);
				delayedType = null;
			}
		}

		public void popupMenuWillBecomeInvisible(PopupMenuEvent event)
		{
		}
	}

	public class ClassComboCellRenderer extends DefaultListCellRenderer
	{
		/**
		 * Suffix used in every icon key built by this renderer.
		 */
		private String dataname = DMSConstants.SEARCH_GUI_NAME[33].substring(7);
		
		public ClassComboCellRenderer() { }
		
		/**
		 * Class names starting with "SeaCri_" are shown translated, and the icon key is built from
		 * the shown text, so a name "Invoice" with suffix D looks up "Invoice_D". Null renders as
		 * an empty label.
		 */
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
            String sValue;
            if (value==null)
                sValue = "";
            else
                sValue = "" + ((ClassData) value).getName();
    		if (sValue.startsWith("SeaCri_")) sValue = Messages.get(sValue);
			JLabel ret = (JLabel) super.getListCellRendererComponent(list, sValue, index, isSelected, cellHasFocus);
            ret.setIcon(ImageFactory.getCachedIcon(3, ""+sValue+"_"+dataname));
            return ret; 
		}
	}
	
	/**
	 * Text equal to the current user's initials or login yields a copy of the current user; any
	 * other text yields a UserInfo with only userCriteria set to that text.
	 */
	private UserInfo getUserInfo(String user)
	{
		UserInfo cu = dfm.getCurrentUser();
		if(user.equals(cu.userInitials) || user.equals(cu.userLogin))
			return new UserInfo(cu);
		UserInfo ui = new UserInfo();
		ui.userCriteria = user;
		return ui;
	}
	
	/**
	 * Wraps the editor in a BorderLayout panel with an empty label on the west carrying a 2-pixel
	 * top border, and names the editor for lookup by that name.
	 */
	protected static JComponent createEditorComponent(JComponent c, String name)
	{
		RavaPanel p = new RavaPanel(new BorderLayout());
		JComponent spacer = new JLabel();
		spacer.setBorder(BorderFactory.createEmptyBorder(2,0,0,0));
		p.add(spacer, BorderLayout.WEST);
		p.add(c, BorderLayout.CENTER);
		p.setOpaque(false);
		c.setName(name);
		return p;
	}
	
	/**
	 * The panel is flagged isLabel so resizeLabelColumn and getMaxLabelWidth can find it among the
	 * editors.
	 */
	protected static JPanel createLabelPanel(RavaLabel label, DocFrameMediator dfm, boolean isRequired)
	{
		ObjectDataCriteria.MyEnablePanel labelPanel = new ObjectDataCriteria.MyEnablePanel();
		labelPanel.isLabel=true;
		label.LanguageChanged();

		labelPanel.setOpaque(false);
		labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.LINE_AXIS));
		
		// isRequired?
		RavaLabel forced = new RavaLabel("GuiButton_Required");
		forced.setForeground(Color.RED);
		forced.setMinimumSize(new Dimension(12, 18));
		forced.setPreferredSize(new Dimension(12, 18));
		forced.setMaximumSize(new Dimension(12, 18));
		// The red marker is always added at a fixed 12-by-18 size and only enabled when the field
		// is required, so it takes the same width either way.
		forced.setEnabled(isRequired);
		labelPanel.add(forced);
		// end red star
		
		labelPanel.add(label);
		labelPanel.add(Box.createHorizontalGlue());
		
		// The clear button is only added for change trigger events, and it starts disabled.
		if (DMSConstants.isChangeEvent(dfm.config.getTriggerEvent()))
		{
			RavaButton eraser = new RavaButton("GuiButton_ClearSingleCriteria");
			eraser.setLink(true);
			eraser.setMinimumSize(new Dimension(18, 18));
			eraser.setPreferredSize(new Dimension(18, 18));		
			eraser.setMaximumSize(new Dimension(18, 18));
			eraser.setEnabled(false);
			labelPanel.add(eraser);
		}

		labelPanel.setBorder(BorderFactory.createEmptyBorder(3,0,0,0));
		return labelPanel;
	}
	
	/**
	 * Sets each label panel in both columns to the given width, keeping its preferred height, then
	 * revalidates each column so the new size takes effect.
	 */
	public void resizeLabelColumn(int width) throws Exception
	{
		for(int x=0; x<grid.getComponentCount(); x++)
		{
			if(ObjectDataCriteria.MyEnablePanel.class.isAssignableFrom(grid.getComponent(x).getClass()))
			{
				if(((ObjectDataCriteria.MyEnablePanel)grid.getComponent(x)).isLabel)
				{
					Dimension d = grid.getComponent(x).getPreferredSize();
					d.width = width;
					grid.getComponent(x).setSize(d);
					grid.getComponent(x).setPreferredSize(d);
				}
			}
		}
		
		grid.invalidate();
		grid.revalidate();
		
		for(int x=0; x<grid2.getComponentCount(); x++)
		{
			if(ObjectDataCriteria.MyEnablePanel.class.isAssignableFrom(grid2.getComponent(x).getClass()))
			{
				if(((ObjectDataCriteria.MyEnablePanel)grid2.getComponent(x)).isLabel)
				{
					Dimension d = grid2.getComponent(x).getPreferredSize();
					d.width = width;
					grid2.getComponent(x).setSize(d);
					grid2.getComponent(x).setPreferredSize(d);
				}
			}
		}
		
		grid2.invalidate();
		grid2.revalidate();
	}
	
	// the max width of any label in this panel...
	public int getMaxLabelWidth() throws Exception
	{
		// Uses current on-screen widths, so the result is 0 before the panel has been laid out.
		int max = 0;
		for(int x=0; grid != null && x<grid.getComponentCount(); x++)
		{
			if(ObjectDataCriteria.MyEnablePanel.class.isAssignableFrom(grid.getComponent(x).getClass()))
			{
				if(((ObjectDataCriteria.MyEnablePanel)grid.getComponent(x)).isLabel)
				{
					int size = grid.getComponent(x).getWidth();
					max = size > max ? size : max;
				}
			}
		}
		
		for(int x=0; grid2 != null && x<grid2.getComponentCount(); x++)
		{
			if(ObjectDataCriteria.MyEnablePanel.class.isAssignableFrom(grid2.getComponent(x).getClass()))
			{
				if(((ObjectDataCriteria.MyEnablePanel)grid2.getComponent(x)).isLabel)
				{
					int size = grid2.getComponent(x).getWidth();
					max = size > max ? size : max;
				}
			}
		}
		return max;
	}
	
}
