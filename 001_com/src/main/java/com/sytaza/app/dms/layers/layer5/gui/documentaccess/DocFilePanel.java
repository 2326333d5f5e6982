package com.sytaza.app.dms.layers.layer5.gui.documentaccess;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.AuricException;
import com.sytaza.app.dms.layers.interlayer.ClassData;
import com.sytaza.app.dms.layers.interlayer.FileFormatData;
import com.sytaza.app.dms.layers.layer5.control.documentaccess.DocFrameMediator;
import com.sytaza.app.dms.layers.layer5.control.documentaccess.Document;
import com.sytaza.app.dms.layers.layer5.gui.components.MultisheetComponent;
import com.sytaza.app.dms.layers.layer5.gui.components.MultisheetProvider;
import com.sytaza.app.dms.layers.layer5.gui.components.MultisheetProviderData;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.RFException;
import com.sytaza.util.filesystem.RavaFileGroup;
import com.sytaza.util.gui.RavaPanel;
import com.sytaza.util.language.Messages;

import java.awt.GridLayout;
import java.io.File;
import java.util.Vector;

/**
 * The Class DocFilePanel.
 */
public class DocFilePanel extends RavaPanel implements DocPanel, MultisheetProvider {

	
	/** The debug. */
	private boolean debug = false; // debug actions
	
	/** The dfm. */
	private DocFrameMediator dfm;
	
	/** The multisheet component. */
	private MultisheetComponent multisheetComponent;
	
	/**
	 * Instantiates a new doc file panel.
	 *
	 * @param dfm the dfm
	 * @throws Exception the exception
	 */
	public DocFilePanel(DocFrameMediator dfm) throws Exception {
		this(dfm, null);
	}
	
	/**
	 * Instantiates a new doc file panel.
	 *
	 * @param dfm the dfm
	 * @param files the files
	 * @throws Exception the exception
	 */
	public DocFilePanel(DocFrameMediator dfm, RavaFileGroup files) throws Exception {

		this.dfm = dfm;

		RavaFileGroup all_files;
		all_files = dfm.getDocument().getDocumentData().files;
		RavaFileGroup all_work_files = dfm.getWorkfiles();
	
		// The work files are checked only for change events other than 2, EVENT_LINK and 6, and
		// only when the class needs a file.
		if(dfm.getTriggerEvent()!=2 && dfm.getTriggerEvent()!=DMSConstants.EVENT_LINK && dfm.getTriggerEvent()!=6 && 
					DMSConstants.isChangeEvent(dfm.getTriggerEvent())){
			ClassData cd = (ClassData)dfm.getApplication().cache.get( Application.CLASS_DATA_CACHE, dfm.getDocument().getClassData().getKey() );
			if(cd.getFile()){
				dfm.getDocument().getClassData().getKey();
				// rough check that the work files exist
				Vector names = new Vector();
				// Any missing work file stops construction with AuricException 52005 carrying that
				// path.
				all_work_files.getFileNames(names);	
				for(int x = 0; x<names.size(); x++){
					File tmp = new File(""+names.get(x));
					if(!tmp.exists())
						throw new AuricException(52005, new String[]{""+names.get(x)});
				}
			}
		}

		// An explicit file group wins. After that come the work files, then the document's files,
		// then an empty component.
		if (all_work_files != null && files == null)
			multisheetComponent = new MultisheetComponent(
					dfm.getApplication(), all_work_files, this);
		else if (all_files != null && files == null)
			multisheetComponent = new MultisheetComponent(
					dfm.getApplication(), all_files, this);
		else if (files != null)
			multisheetComponent = new MultisheetComponent(
					dfm.getApplication(), files, this);
		else
			multisheetComponent = new MultisheetComponent(
					dfm.getApplication(), this);

		setLayout(new GridLayout(1, 1));
		// The component always exists but is not shown for trigger event 1.
		if (dfm.config.getTriggerEvent() != 1)
			add(multisheetComponent);
	}

	/* (non-Javadoc)
	 * @see com.sytaza.app.dms.layers.layer5.gui.documentaccess.DocPanel#docAssign(com.sytaza.app.dms.layers.layer5.control.documentaccess.Document)
	 */
	public void docAssign(Document d) throws Exception {
		d.getDocumentData().files = multisheetComponent.getFiles();
			// Rebuild the document's files from the file list
			Vector docFiles;

			// The document's files are rebuilt from the file list. Null entries and names of one
			// character or less are skipped.
			docFiles = multisheetComponent.getFilelistFiles();
			// Cleared so that addClientFile starts from an empty group.
			d.getDocumentData().files = null;
			for(int i = 0; i < docFiles.size(); i++){
				String file = (String)docFiles.get(i);
				if(file != null && file.length() > 1)d.getDocumentData().addClientFile(file);
				else logi("Not adding null file");
			}
		// A secondary file is rejected only after the rebuild.
		if(d.getDocumentData().files != null && d.getDocumentData().files.hasSecondary())
			throw new RFException(60000); 
	}

	/**
	 * Shows the primary client file of the document.
	 *
	 * @param d the d
	 */
	public void panelAssign(Document d) {
		if (d.getDocumentData().files == null)
			return;

		multisheetComponent.setFile(new File("" +
				d.getDocumentData().files.getPrimaryClientFile()));
	}

	/**
	 * Intentionally empty.
	 *
	 * @param fileName the new file name
	 */
	public void setFileName(String fileName) {
	}
	
	/**
	 * Enables or disables the multisheet component.
	 *
	 * @param disable the disable
	 */
	public void disableAll( boolean disable )
	{
		multisheetComponent.setEnabled( !disable );
	}
	
	/**
	 * Sets the included state.
	 *
	 * @param b the new included
	 */
	public void setIncluded(boolean b)
	{
		multisheetComponent.setIncluded(b);	
	}
	
	/**
	 * Sets the folder mode.
	 *
	 * @param b the new folder mode
	 */
	public void setFolderMode(boolean b)
	{
		multisheetComponent.setFolderMode(b);
	}
	
	/* (non-Javadoc)
	 * @see com.sytaza.app.dms.layers.layer5.gui.components.MultisheetProvider#getData()
	 */
	public MultisheetProviderData getData()
	{
		logi("Creating filter data");
		
		String[] filters, names;
		
		FileFormatData[] ffda = dfm.getAvailableFileFormats();
		
		if(ffda == null)
		{
			filters = new String[0];
			names = new String[0];
		}
		else
		{
			filters = new String[ffda.length];
			names = new String[ffda.length];
			for( int i = 0; i < ffda.length; i++ )
			{
				boolean nulled = false;
				
				// A null format still takes a slot with an empty filter and name, keeping filters
				// and names index-aligned.
				if(ffda[i] == null || ffda[i].getFilter() == null)
				{
					filters[i] = "";
					nulled = true;
				}
				else
					filters[i] = ffda[i].getFilter();
				
				// "*.pdf" becomes "pdf" and ".txt" becomes "txt"; "pdf" stays unchanged.
				if(filters[i].startsWith("*"))filters[i] = filters[i].substring( 1 );
				if(filters[i].startsWith("."))filters[i] = filters[i].substring( 1 );
				
				if(nulled)
					names[i] = "";
				else
					names[i] = ffda[i].getDescription();
					
				logi("Filter:"+filters[i]+" name:"+names[i]);
			}
		}

		String name = dfm.getSelectedClassName();
		// With no class selected, the all-files label uses the localized not-selected text.
		if(name == null)name = Messages.get( "GuiStr_NotSelected" );
		
		return new MultisheetProviderData( dfm.config, filters, names, "All "+name );
	}
	
	/**
	 * Logi.
	 *
	 * @param s the s
	 */
	public void logi(String s)
	{
		System.out.println("[DocFilePanel] "+s);
	}
}
