/*
 * Builds the Basic tab of the document card from panels supplied by the DocFrameMediator. The type
 * and status panels form the upper cell of a two-cell grid. Below them a second grid holds the
 * basic data, custom data, optional revision data and file panels, each wrapped under a titled
 * header. The mediator's trigger event decides whether the revision panel is added and whether
 * label columns are aligned during construction. updateComponents gives the basic, custom and,
 * when present, revision panels one shared label column width.
 */
package com.sytaza.app.dms.layers.layer5.gui.documentaccess;

import com.sytaza.app.dms.layers.layer5.control.documentaccess.DocFrameMediator;
import com.sytaza.app.dms.layers.layer5.control.documentaccess.Document;
import com.sytaza.app.dms.layers.layer5.gui.components.ObjectDataPanel;
import com.sytaza.util.algorithms.IntegerArrayTools;
import com.sytaza.util.gui.RavaGridLayout;
import com.sytaza.util.gui.RavaPanel;
import com.sytaza.util.gui.RavaScrollPane;
import com.sytaza.util.gui.RavaVerticalPanel;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;

/**
 * 
 * Basic tab for Document Card
 *
 */
public class BasicPanel extends RavaPanel implements DocPanel
{
	private RavaPanel filePanel;
	RavaPanel pRest;
	private DocFrameMediator dfm;
	
	/**
	 * Create the panel
	 *
	 */
	public BasicPanel(DocFrameMediator dfm)
	{
		try 
		{
			this.dfm = dfm;
			setLayout(new BorderLayout());
			// dfm must already be stored in the field here, because drawPanel may call
			// updateComponents, which reads the field rather than the parameter.
			RavaPanel panel = drawPanel(dfm);			
			add(panel, BorderLayout.CENTER);
		} catch (Exception e) 
		{
			// A failure while building is only printed, so the constructor still returns, keeping
			// whatever was added before the exception.
			e.printStackTrace();
		} 
	}
	
	private RavaPanel drawPanel(DocFrameMediator dfm)
	{
		RavaGridLayout gl = new RavaGridLayout(2,1);
		gl.externalDividers = true;
		RavaPanel panel = new RavaPanel(gl, "BasicPanel");		
		
		panel.setResizeable(true);
	    RavaPanel pType = new RavaPanel( new BorderLayout(0,5), "TypeStatusPanel");

	    RavaPanel p = dfm.getDocTypePanel();
	    p.setOpaque(false);
		p.setBorder( new EmptyBorder(5,5,5,5));
		pType.add( wrap("DocDat_TypeData",p, true) , BorderLayout.CENTER);
		
	    p = dfm.getDocStatusPanel();
	    p.setOpaque(false);
		p.setBorder( new EmptyBorder(5,5,5,5));
		pType.add( wrap("DocDat_StatusData",p, true) , BorderLayout.SOUTH);
		
		// trigger event 4 adds a revision data panel
		RavaGridLayout rgl = new RavaGridLayout(1,dfm.config.getTriggerEvent()==4?4:3, 5, 5);

	    rgl.heightStretch = true;
	    rgl.heightOverflow = false;
	    rgl.externalDividers = true;
	    rgl.widthStretch = true;
	    // Cells are indexed in the order they are added: basic, custom, then revision (event 4
	    // only), then file. With three cells, index 2 is the file panel; with four, index 2 is the
	    // revision panel and index 3 is the file panel.
	    rgl.addNoStretchRow(2);
	    if(dfm.config.getTriggerEvent()==4) rgl.addNoStretchRow(3);

		pRest = new RavaPanel(rgl);
		pRest.setResizeable(true);
	    
	    p = dfm.getDocBasicPanel();
	    p.setOpaque(false);
		p.setBorder( new EmptyBorder(5,5,5,5));
		
		RavaVerticalPanel rvp = new RavaVerticalPanel();
		// The basic data panel scrolls vertically only; the horizontal bar is never shown.
		RavaScrollPane rsp = new RavaScrollPane(rvp, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		rvp.widthLock = true;
		rvp.setLayout(new BorderLayout());
		rvp.add(p, BorderLayout.CENTER);
		rvp.setOpaque(false);
		rsp.setOpaque(false);
		pRest.add( wrap("DocDat_BasicDocumentData",rsp, true) );
		
		
	    JPanel jp = dfm.getCustomPanel();
	    jp.setOpaque(false);
		jp.setBorder( new EmptyBorder(5,5,5,5));
		pRest.add( wrap("DocDat_CustomDatas", jp, true) );
		if(dfm.config.getTriggerEvent()==4)			
		{			
			p = dfm.getDocRevPanel();			
			p.setOpaque(false);			
			p.setBorder( new EmptyBorder(5,5,5,5));						
			rvp = new RavaVerticalPanel();			
			rsp = new RavaScrollPane(rvp, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);			
			rvp.widthLock = true;			
			rvp.setLayout(new BorderLayout());			
			rvp.add(p, BorderLayout.CENTER);			
			rvp.setOpaque(false);			
			rsp.setOpaque(false);			
			pRest.add( wrap("DocDat_RevisionData",rsp, true) );		
		}
	    
	    p = dfm.getDocFilePanel();
	    p.setOpaque(false);
		p.setBorder( new EmptyBorder(5,5,5,5));
		filePanel = wrap("DocDat_FilePanel",p, true);
		pRest.add( filePanel );
	    
		panel.add(pType);
		panel.add(pRest);			
		
		// With trigger event 2, labels are not aligned while the panel is being built.
		if(dfm.config.getTriggerEvent()!=2) updateComponents();
		return panel;
	}
	
	@Override
	public void docAssign(Document d)
	{
		
	}
	
	@Override
	public void panelAssign(Document d)
	{
	}
	
	public void updateComponents()	{	    
		try
		{
			if(dfm != null)	{
				// Each panel's widest label is capped at a third of that panel's current width.
				// For example, with a width of 600 and a widest label of 250, the cap gives 200. A
				// panel that has not been laid out yet has width 0, so its cap is 0.
				int maxCustom = ((ObjectDataPanel)dfm.getCustomPanel()).getMaxLabelWidth();
				if(maxCustom >((ObjectDataPanel)dfm.getCustomPanel()).getWidth()/3) { maxCustom = ((ObjectDataPanel)dfm.getCustomPanel()).getWidth()/3;}
				
				int maxBasic = dfm.getDocBasicPanel().getMaxLabelWidth();			
				if(maxBasic >dfm.getDocBasicPanel().getWidth()/3) { maxBasic = dfm.getDocBasicPanel().getWidth()/3;}
				
				int maxRev = 0;
				if(dfm.config.getTriggerEvent()==4)					
				{						
					maxRev = dfm.getDocRevPanel().getMaxLabelWidth();						
					if(maxRev >dfm.getDocRevPanel().getWidth()/3) { maxRev = dfm.getDocRevPanel().getWidth()/3;}
				}
					
				// maxRev stays 0 unless the revision panel is shown, so it only counts for event
				// 4.
				int maxmax = IntegerArrayTools.max(maxCustom, maxBasic, maxRev);
				
				// If every panel gives 0, for example before layout, the shared width falls back
				// to 160.
				if(maxmax == 0)	{ maxmax = 160;	}	//if all are zero use a default width
					
				dfm.getDocBasicPanel().resizeLabelColumn(maxmax);
				
				((ObjectDataPanel)dfm.getCustomPanel()).resizeLabelColumn(maxmax);
				if(dfm.config.getTriggerEvent()==4) ObjectDataPanel.resizeLabelColumn(maxmax, dfm.getDocRevPanel());
			}
		} catch (Exception e) {
			// A failure, such as a ClassCastException when the custom panel is not an
			// ObjectDataPanel, is printed, and none of the later resizes run.
			e.printStackTrace();
		}
	}
}
