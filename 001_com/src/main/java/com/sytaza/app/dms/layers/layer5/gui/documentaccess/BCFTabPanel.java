package com.sytaza.app.dms.layers.layer5.gui.documentaccess;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.layer5.control.documentaccess.DocFrameMediator;
import com.sytaza.app.dms.layers.layer5.control.documentaccess.Document;
import com.sytaza.app.dms.layers.layer5.control.treetable.renderers.ThumbnailRenderer;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.gui.RavaLabel;
import com.sytaza.util.gui.RavaPanel;
import com.sytaza.util.gui.RavaSelect2;
import com.sytaza.util.gui.RavaTabs;
import com.sytaza.util.language.Messages;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * BCFTabPanel : tab panel of the document card<br>
 *
 */
public class BCFTabPanel extends RavaTabs implements DocPanel, ChangeListener
{
	DocFrameMediator docfm;
	RavaSelect2 rs;
	
	/**
	 * Creates a new tab panel housing the basic, object info, feedback, relations,
	 * where used and (if available) archive info tabs
	 * @param dfm : DocFrameMediator
	 */
	public BCFTabPanel(DocFrameMediator dfm)
	{
		super();
		docfm = dfm;
		// The listener is registered before any tab is added, so adding the first tab already
		// fires stateChanged. The mediator's relation panel must therefore exist before this
		// constructor runs; a mediator without a frame gets no wait cursor.
		addChangeListener(this);
		this.addTab("DocDat_TabbedBasic",dfm.getBasicPanel());		
		this.addTab("DocDat_ObjectInfo",dfm.getObjectInfoPanel());
		this.addTab("DocDat_TabbedFeedback",dfm.getFbPanel());
		this.addTab("DocDat_TabbedRelations", dfm.getRelationPanel());
		// An empty panel takes the where-used slot when none exists, so that tab keeps a fixed
		// position. The archive tab is added last, so leaving it out moves no other tab.
		if (dfm.getWhereUsedPanel()!=null)
			this.addTab("DocDat_TabbedWhereUsed", dfm.getWhereUsedPanel());
		else
			this.addTab("DocDat_TabbedWhereUsed", new JPanel());
		if (dfm.getArchiveInfoPanel()!=null && dfm.getArchiveInfoPanel().showPanel() )
			this.addTab("DocDat_TabbedArchiveInfo", dfm.getArchiveInfoPanel());
		addToolButton(new RavaButton("SeaBtn_BtnHelp")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					docfm.getApplication().uif.openUrl("$helpurl$/help/"+Messages.get("object_card")+""); 
				}catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		});
		
		setSelectedIndex(0);
		
		try
		{
			RavaPanel ribbon = getRibbon(dfm.getApplication().mainFrame.getObjectCardRRDD());
			RavaPanel ribbonPlus = new RavaPanel();
			ribbonPlus.setLayout(new BorderLayout());
			ribbonPlus.add(ribbon, BorderLayout.CENTER);
			
			try
			{
				// Any failure while reading the thumbnail key, such as a missing document, is
				// caught here so the ribbon is still added without a thumbnail.
				int tk = dfm.getDocument().getDocumentData().thumbnailKey;
				// Trigger event 1 or EVENT_USE gets the plain thumbnail label; every other event
				// gets a bordered label with the icon from getIcon.
				if(dfm.getTriggerEvent()==1 || dfm.getTriggerEvent()==DMSConstants.EVENT_USE)
				{ 
					ribbonPlus.add( ThumbnailRenderer.getNewLabel(tk) , BorderLayout.EAST);
				} else {
					RavaLabel rb = ThumbnailRenderer.getNewLabel(tk);
					rb.drawBorder = true;
					rb.setIcon(ThumbnailRenderer.getIcon(tk, (ThumbnailRenderer) null, true, true));
					ribbonPlus.add( rb , BorderLayout.EAST);
				}
			}catch(Exception e2)
			{
				e2.printStackTrace();
			}
			
			addCommon(ribbonPlus);
			
			dfm.dfam.setRibbon(ribbon);
			dfm.dfam.connectTabs(this);
			dfm.dfam.tabs();		
		} catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	private RavaPanel getRibbon(RavaRavaDataData confRRDD)
	{
		String menuURL = confRRDD.getSearchValue("ribbon");
		
		rs = new RavaSelect2("Button Bar");			
		rs.addRavaActionListener(docfm.dfam);
		  
		// Without a "ribbon" entry in the configuration the selector falls back to doDemo. A
		// failed load from the URL leaves it without data, but its container is still returned.
		if(menuURL != null)			
		{ 				
			try 				
			{ 					
				RavaRavaDataData retRRDD = docfm.getApplication().mainFrame.getRRDDFromURLSpeed(menuURL); 					
				rs.setRRDD(retRRDD);			
			} catch (Exception e)
			{ 					
				e.printStackTrace(); 				
			}
		} else {
			rs.doDemo();
		}
		  
		return rs.getContainerInstance();
	}
	
	/**
	 * Notifies the mediator and the relation/where used panels when the selected tab changes
	 */
	@Override
	public void stateChanged(ChangeEvent e)
	{
		if (docfm.docFrame!=null)
			docfm.docFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		docfm.bcfTabChanged();
		docfm.getRelationPanel().activate();		
		if (docfm.getWhereUsedPanel()!=null)
			docfm.getWhereUsedPanel().activate( this.getSelectedIndex()+1);
		if (docfm.docFrame!=null)
			docfm.docFrame.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}
	
	/**
	 * Sets the displayed tab<br>
	 * 0 = Basic, 1 = Object Info, 2 = Feedback, 3 = Archive Info, 4 = Relations, 5 = Where Used
	 * @param sheet
	 */
	public void setTab(int sheet)
	{
		// Values outside 0 to 5 leave the selection unchanged.
		switch(sheet)
		{
		case 0:
			this.setSelectedIndex(0);
			break;
		case 1:
			this.setSelectedIndex(1);
			break;
		case 2:
			this.setSelectedIndex(2);
			break;
		case 3:
			this.setSelectedIndex(5);
			break;
		case 4:
			this.setSelectedIndex(3);
			break;
		case 5:
			this.setSelectedIndex(4);
			break;
		}
	}
	
	@Override
	public void docAssign(Document d)
	{		
	}
	
	@Override
	public void panelAssign(Document d)
	{
		
	}
}
