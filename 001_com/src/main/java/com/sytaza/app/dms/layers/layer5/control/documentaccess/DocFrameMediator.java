/*
 * Builds and runs the panels of a document editing form around one Document and a DocConfig. The
 * constructor fetches the layer-4 remote modules, the session user and a trigger launcher, and may
 * open a DocFrame. start() then creates each panel, applies the config's disable flags and fills
 * the panels from the document. Panel callbacks (typeChanged, statusChanged, classChanged,
 * autoRevChanged) keep status lists, revision, id and class data in step, and start a background
 * pre-trigger launch that can refill the panels with data the trigger returns. ok, save, cancel
 * and close build a DocEvent; fireEvent copies the panels back into the document, may save it
 * through the action mediator and notifies the listeners, after which a successful or cancelled
 * form is torn down by doCleaning.
 */
package com.sytaza.app.dms.layers.layer5.control.documentaccess;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interfaces.rmi.IdDefModule;
import com.sytaza.app.dms.layers.interfaces.rmi.SearchModule;
import com.sytaza.app.dms.layers.interfaces.rmi.StatDefModule;
import com.sytaza.app.dms.layers.interfaces.rmi.TypeDefModule;
import com.sytaza.app.dms.layers.interlayer.AuricException;
import com.sytaza.app.dms.layers.interlayer.ClassData;
import com.sytaza.app.dms.layers.interlayer.ConversionDestination;
import com.sytaza.app.dms.layers.interlayer.ConversionParameters;
import com.sytaza.app.dms.layers.interlayer.ConversionSource;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.FileFormatData;
import com.sytaza.app.dms.layers.interlayer.SessionInfo;
import com.sytaza.app.dms.layers.interlayer.TypeData;
import com.sytaza.app.dms.layers.interlayer.UserInfo;
import com.sytaza.app.dms.layers.layer5.control.document.DocumentController;
import com.sytaza.app.dms.layers.layer5.control.messages.MessagesController;
import com.sytaza.app.dms.layers.layer5.control.server.TriggerLauncher;
import com.sytaza.app.dms.layers.layer5.gui.components.WorkspaceMessageFactory;
import com.sytaza.app.dms.layers.layer5.gui.documentaccess.ArchiveInfoPanel;
import com.sytaza.app.dms.layers.layer5.gui.documentaccess.BCFTabPanel;
import com.sytaza.app.dms.layers.layer5.gui.documentaccess.BasicPanel;
import com.sytaza.app.dms.layers.layer5.gui.documentaccess.CustomPanel;
import com.sytaza.app.dms.layers.layer5.gui.documentaccess.DPanel;
import com.sytaza.app.dms.layers.layer5.gui.documentaccess.DocAdditionalPanel;
import com.sytaza.app.dms.layers.layer5.gui.documentaccess.DocBasicPanel;
import com.sytaza.app.dms.layers.layer5.gui.documentaccess.DocCoPanel;
import com.sytaza.app.dms.layers.layer5.gui.documentaccess.DocFilePanel;
import com.sytaza.app.dms.layers.layer5.gui.documentaccess.DocFrame;
import com.sytaza.app.dms.layers.layer5.gui.documentaccess.DocFrameActionMediator;
import com.sytaza.app.dms.layers.layer5.gui.documentaccess.DocRelationPanel;
import com.sytaza.app.dms.layers.layer5.gui.documentaccess.DocRevPanel;
import com.sytaza.app.dms.layers.layer5.gui.documentaccess.DocStatusPanel;
import com.sytaza.app.dms.layers.layer5.gui.documentaccess.DocTypePanel;
import com.sytaza.app.dms.layers.layer5.gui.documentaccess.DocWhereUsedPanel;
import com.sytaza.app.dms.layers.layer5.gui.documentaccess.FbPanel;
import com.sytaza.app.dms.layers.layer5.gui.documentaccess.ObjectInfoPanel;
import com.sytaza.app.dms.layers.layer5.gui.documentaccess.OkCancelPanel;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.algorithms.StringArrayTools;
import com.sytaza.util.filesystem.RavaFileGroup;
import com.sytaza.util.gui.RavaLabel;
import com.sytaza.util.language.Messages;
import com.sytaza.util.simple.Nullifier;
import com.sytaza.util.simple.RavaDate;
import com.sytaza.util.threads.Sleeper;

import java.awt.Component;
import java.awt.Container;
import java.rmi.RemoteException;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Ties one document form's panels, remote modules and event listeners together. start() must run
 * after construction and before the panel callbacks, because the callbacks read the panels it
 * creates.
 */
public class DocFrameMediator
{
	/**
	 * When true, typeChanged prints the elapsed time of its steps to the console.
	 */
	private boolean profile = false;
	/**
	 * When true, start() prints markers and calls Sleeper.sleep(3000) before and after the frame
	 * and panel views are set up.
	 */
	private boolean doWait = false;
	/**
	 * Copied from DMSConstants.debug when the mediator is built; it guards extra console output
	 * and stack traces.
	 */
	private boolean debug = DMSConstants.debug;

	/**
	 * Remote modules fetched once in the constructor. typeDefModule tells whether a type accepts
	 * documents and resolves type paths, and statDefModule supplies the drop level used in
	 * revision calculation.
	 */
	private TypeDefModule typeDefModule;
	private StatDefModule statDefModule;
	private IdDefModule idDefModule;
	private SearchModule searchModule;

	/**
	 * Listeners registered through addActionListener, kept and notified in registration order;
	 * duplicates are not filtered.
	 */
	protected Vector listeners = new Vector();

	/**
	 * docFrame exists only when config.useFrame is set and docPanel only when config.usePanel is
	 * set, so either may be null; ok, doCleaning and the glass pane methods check for null before
	 * using them.
	 */
	public DocFrame docFrame;
	public DPanel docPanel;

	private BCFTabPanel bcfTabPanel;

	private BasicPanel basicPanel;
	private ObjectInfoPanel objectInfoPanel;
	private DocTypePanel docTypePanel;
	private DocFilePanel docFilePanel;
	private DocBasicPanel docBasicPanel;
	private DocRevPanel docRevPanel;
	private DocStatusPanel docStatusPanel;
	private DocCoPanel docCoPanel;
	private DocAdditionalPanel docAdditionalPanel;
	private OkCancelPanel okCancelPanel;
	private CustomPanel customPanel;
	private FbPanel fbPanel;
	private ArchiveInfoPanel archiveInfoPanel;
	private DocRelationPanel docRelationPanel;
	private DocWhereUsedPanel docWhereUsedPanel;


	/**
	 * Decides whether a pre trigger is needed and runs it, in preTriggerLaunch.
	 */
	private TriggerLauncher triggerLauncher;

	/**
	 * The document being edited. Panels are filled from it in start(), and they write their values
	 * back into it through docAssign in fireEvent and preTriggerLaunch.
	 */
	private Document document = null;
	/**
	 * Flags that choose which areas are disabled and how values start out; preTriggerLaunch writes
	 * DOC_DATA_FROM_XSL into this object.
	 */
	public DocConfig config;
	private Application application;
	private SessionInfo sessionInfo;

	private UserInfo currentUser = null;
	/**
	 * Optional file group handed to the file panel; it is null when the three-argument constructor
	 * is used.
	 */
	private RavaFileGroup files;
	/**
	 * Shown as the frame's glass component from construction until start() removes it near its
	 * end.
	 */
	private RavaLabel waitLabel = new RavaLabel("GuiLbl_wait");
	private WorkspaceMessageFactory messages;

	/**
	 * Relation data returned when the relation panel is filled from a document; start() sets it,
	 * and preTriggerLaunch replaces it when a trigger returns new data.
	 */
	public RavaRavaDataData parentRRDD = null;

	/**
	 * Action mediator that holds the document controller, the current document key and the
	 * MessagesController; fireEvent saves through it, and preTriggerLaunch reports errors through
	 * its messages.
	 */
	public DocFrameActionMediator dfam;

	/**
	 * Same as the four-argument constructor with no file group.
	 */
	public DocFrameMediator(Application app, Document doc, DocConfig config) throws RemoteException
	{                       
		this(app, doc, config, null);  
	}  

	/**
	 * Sets up the action mediator and message factory before any frame exists, then opens the
	 * frame when config.useFrame is set. A RemoteException from the module lookups is printed and
	 * rethrown, while a failure to read the session only leaves currentUser null.
	 */
	public DocFrameMediator(Application app, Document doc, DocConfig config, RavaFileGroup files) throws RemoteException
	{
		this.application = app;
		this.document = doc;
		this.config = config;
		this.files = files;
		dfam = new DocFrameActionMediator(app, this);
		messages = new WorkspaceMessageFactory(application);
		dfam.messages = new MessagesController(application, messages);

		dfam.setDocumentController(new DocumentController(app, null));
		dfam.setCurrentDockey (doc.getDocumentData().docKey);

		if (config.useFrame)
		{
			docFrame = new DocFrame(this, config.getTitle());
			// The wait label covers the frame while start() builds the panels.
			docFrame.setGlassComponent(waitLabel);
			docFrame.setVisible(true);
			docFrame.toFront();
		}

		// This call also runs without a frame, so in panel-only mode the message factory receives
		// null.
		messages.setFrame(docFrame);

		// If the modules cannot be fetched, the constructor throws, so no mediator is built
		// without its session, current user and trigger launcher.
		try
		{
			typeDefModule = app.layer.layer4.getTypeDefModule();
			statDefModule = app.layer.layer4.getStatDefModule();
			idDefModule   = app.layer.layer4.getIdDefModule();
			searchModule  = app.layer.layer4.getSearchModule();
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
			throw e;
		}		

		try
		{
			sessionInfo = application.getSessionInformation();
			if (sessionInfo == null)
				System.out.println("Can't get current user information.\n" +
						"No session information found!");
			// A null session info makes this line throw; the catch below then sets currentUser to
			// null.
			currentUser = sessionInfo.user;
		}
		catch (Exception e)
		{
			System.out.println("Can't get current user information:");
			e.printStackTrace();
			currentUser = null;
		}
		triggerLauncher = new TriggerLauncher(application);
	}
	/**
	 * Builds the panels in dependency order: the custom panel before the basic panel that takes
	 * it, and every content panel before the tab and ok/cancel panels. It then fills them from the
	 * document. An AuricException while building is rethrown; any other exception is printed and
	 * start() carries on with the remaining steps.
	 */
	public synchronized void start() throws Exception
	{
		try
		{
			docTypePanel = new DocTypePanel(this);
			// Each panel is locked through disableAll when DISABLE_ALL is set, when its own area
			// flag is set or, for panels on the Basic tab, when DISABLE_TABSHEET_BASIC is set.
			if (config.DISABLE_ALL || config.DISABLE_AREA_TYPE || config.DISABLE_TABSHEET_BASIC)
				docTypePanel.disableAll(true);

			// The second argument enables the panel unless DISABLE_ALL or DISABLE_TABSHEET_CUSTOM
			// is set. With CUSTOM_ALIVE the panel is filled now and filled again further down in
			// start().
			customPanel = new CustomPanel(this, (!config.DISABLE_ALL && !config.DISABLE_TABSHEET_CUSTOM), config.CUSTOM_ALIVE);
			if (config.CUSTOM_ALIVE)
				customPanel.panelAssign(document);

			docBasicPanel = new DocBasicPanel(this, customPanel);
			if (config.DISABLE_ALL || config.DISABLE_AREA_BASIC || config.DISABLE_TABSHEET_BASIC)
			{
				log("Basic panel disable all");
				docBasicPanel.disableAll(true);
			}
			if (config.DISABLE_AREA_ID)
				docBasicPanel.disableId(true);
			// The IDREV area locks both the revision field and the id field.
			if (config.DISABLE_ALL || config.DISABLE_AREA_IDREV)
			{
				docBasicPanel.disableRev(true);
				docBasicPanel.disableId(true);	   
			}
			if (config.DISABLE_AREA_CLASS)
				docBasicPanel.disableClass(true);

			docFilePanel = new DocFilePanel(this, files);
			if (config.DISABLE_ALL || config.DISABLE_AREA_NEWFILE || config.DISABLE_TABSHEET_BASIC)
				docFilePanel.disableAll(true);

			docRevPanel = new DocRevPanel(this);
			// Trigger event 5 keeps the document's own revision; the later revision updates in
			// start(), typeChanged and autoRevChanged skip event 5.
			if(config.getTriggerEvent() == 5) 
			{
				//disable the "by" field when replacing the original
				docRevPanel.disableBy(true);
				System.out.println("[DocFrameMediator] : REPLACE ACTION - revision: " + document.getRevision());
				docBasicPanel.setRevision(document.getRevision());
			}  
			
			if (config.DISABLE_ALL || config.DISABLE_AREA_REVISIO || config.DISABLE_TABSHEET_BASIC)
				docRevPanel.disableAll(true);

			docStatusPanel = new DocStatusPanel(this);
			if (config.DISABLE_ALL || config.DISABLE_AREA_STATUS || config.DISABLE_TABSHEET_BASIC)
				docStatusPanel.disableAll(true);

			docCoPanel = new DocCoPanel(this);
			if (config.DISABLE_ALL || config.DISABLE_AREA_CO || config.DISABLE_TABSHEET_BASIC)
				docCoPanel.disableAll(true);

			docAdditionalPanel = new DocAdditionalPanel(this);
			if (config.DISABLE_ALL || config.DISABLE_AREA_ADDITIONAL || config.DISABLE_TABSHEET_BASIC)
				docAdditionalPanel.disableAll(true);

			basicPanel = new BasicPanel(this);
			objectInfoPanel = new ObjectInfoPanel(this);

			fbPanel = new FbPanel(this);
			if (config.DISABLE_ALL || config.DISABLE_TABSHEET_FEEDBACK)
				fbPanel.disableAll(true);

			// The archive panel is built only when its tab is enabled and stays null otherwise;
			// fireEvent and preTriggerLaunch test the same flag before they use it.
			if(!config.DISABLE_TABSHEET_ARCHIVE_INFO)
			{
				archiveInfoPanel = new ArchiveInfoPanel(this);
				if (config.DISABLE_ALL || config.DISABLE_TABSHEET_ARCHIVE_INFO)
					archiveInfoPanel.disableAll(true);
			}

			docRelationPanel = new DocRelationPanel(this);
			if (config.DISABLE_ALL || config.DISABLE_TABSHEET_RELATION)
				docRelationPanel.disableAll(true);

			// Built through the same helper that loadWhereUsedPanel uses, so the same disable
			// flags apply.
			initWhereUsedPanel();

			okCancelPanel = new OkCancelPanel(this);
			bcfTabPanel = new BCFTabPanel(this);
			// STARTUP_TABSHEET selects the tab shown first; the value 5 also activates the
			// where-used panel further down in start().
			bcfTabPanel.setTab(config.STARTUP_TABSHEET);
		}
		catch(AuricException ae)
		{
			throw ae;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			if(doWait)
			{
				System.out.println("Before docframe");
				Sleeper.sleep(3000);
			}
		}
		catch(Exception e)
		{
			if(debug)
			{
				e.printStackTrace();
			}
		}


		// The views are set up only after every content panel exists; docPanel stays null unless
		// config.usePanel is set.
		if (config.useFrame)
			docFrame.init();
		if (config.usePanel)
			docPanel = new DPanel(this, config.getTitle());
		try
		{
			if(doWait)
			{
				System.out.println("After docframe");
				Sleeper.sleep(3000);
			}
		}
		catch(Exception e)
		{
			if(debug)
			{
				e.printStackTrace();
			}
		}

		/*
		 * Docframe panel creation finished; now updating the components according
		 * to the current document
		 */
		boolean typeOk = docTypePanel.setSelectedType(document.getTypeKey(), false);
		// With trigger event 6, a document type that cannot be selected aborts start() with error
		// 4020; for other events start() continues.
		if (!typeOk && config.getTriggerEvent() == 6)
			throw new AuricException(4020);
		// A non-empty check-out entry supplies the file name shown in the file panel.
		if (!docCoPanel.isCoEmpty())
			docFilePanel.setFileName(docCoPanel.getCoFile());
		if (config.REVISION_INIT_DESC_EMPTY)
			docRevPanel.setDescription("");
		// With DOCID_CREATE, an id is generated from the selected type for existing documents, or
		// for documents with cit set.
		if ((!document.isNew() || document.cit) && config.DOCID_CREATE)
			docBasicPanel.setId(docTypePanel.getSelectedType());
		if (config.DOC_CREATED)
			docBasicPanel.setCreated(new RavaDate());
		if (config.DOC_CHANGED)
		{
			docBasicPanel.setChanged(new RavaDate());
			docBasicPanel.setChanged((String)null);
		}
		// The class is set before the choices are filled when the class area is enabled or the
		// event is 2, and after them otherwise. Example: event 1, DISABLE_AREA_CLASS set,
		// DISABLE_ALL clear, and a document with both a type and class data gives
		// populateClassData(classData) and then setClassData at the third if.
		if ((config.getTriggerEvent() == 2) || (!config.DISABLE_AREA_CLASS))
			docBasicPanel.setClassData(document.getClassData());
		if (((document.getTypeKey() <= 0) && (document.getClassData() == null) && (!config.DISABLE_ALL)) ||
				(config.getTriggerEvent() == 2) || (!config.DISABLE_AREA_CLASS))
			docBasicPanel.populateClassData(document.getTypeKey());
		else if ((document.getClassData() != null) && (!config.DISABLE_ALL))
			docBasicPanel.populateClassData(document.getClassData());
		if ((config.getTriggerEvent() != 2) && (config.DISABLE_AREA_CLASS))
			docBasicPanel.setClassData(document.getClassData());
		if (config.REVISION_DATA_CURRENT)
			docRevPanel.setUserInfo(getCurrentUser(), new RavaDate());
		if (config.REVISION_DATA_CURRENT)
			docRevPanel.setUserInfo(getCurrentUser(), new RavaDate());
		// An existing document with STATUS_INIT_DOCUMENT gets its statuses from the document: a
		// disabled status panel takes only the document, while an enabled one also takes the
		// type's StatusDef. All other cases get the type's statuses only, with STATUS_USE_NEWREV
		// passed to the StatusDef.
		if (!document.isNew() && config.STATUS_INIT_DOCUMENT)
		{
			if (docStatusPanel.isDisabled())
				docStatusPanel.createStatuses(document);
			else
				docStatusPanel.createStatuses(
						new StatusDef(application, docTypePanel.getSelectedType(), config.STATUS_USE_NEWREV),
						document
				);
		}
		else
			docStatusPanel.createStatuses(
					new StatusDef(application, docTypePanel.getSelectedType(), config.STATUS_USE_NEWREV)
			);
		if (config.STATUS_MODIFY_ONLY_CURRENT)
			docStatusPanel.setFrozenStatusHistory(true);

		// STATUS_INIT_FIRST selects the first status and records the current user in the history;
		// otherwise the document's status is selected when STATUS_USE_DOCUMENT or
		// STATUS_INIT_DOCUMENT asks for it.
		if (config.STATUS_INIT_FIRST)
		{
			docStatusPanel.setSelectedStatus(DocStatusPanel.FIRST_STATUS);
			docStatusPanel.setStatusHistory(getCurrentUser());
		}
		else if (config.STATUS_USE_DOCUMENT || config.STATUS_INIT_DOCUMENT)
			docStatusPanel.setSelectedStatus(document.getStatus()); //Here we set any status that comes from the document


		//Relations assigning to relationPanel
		parentRRDD = docRelationPanel.panelAssignRRDD(document);
		// Custom data for the selected type is built by the older builder when CUSTOM_ALIVE is set
		// and by the normal one otherwise, and is then filled from the document.
		if (config.CUSTOM_ALIVE)
			customPanel.createCustomDataOld(docTypePanel.getSelectedType());
		else
			customPanel.createCustomData(docTypePanel.getSelectedType());
		customPanel.panelAssign(document);
		fbPanel.createFb();   

		// When the WHERE_USED_MAX_ROWS parameter is present and DOC_DATA_FROM_XSL is false, the
		// where-used panel only receives the document and is activated if it is the startup tab;
		// otherwise it is filled at once. preTriggerLaunch sets DOC_DATA_FROM_XSL to true.
		if((application.uif.getParameter("WHERE_USED_MAX_ROWS") != null)&& (!config.DOC_DATA_FROM_XSL))
		{
			docWhereUsedPanel.setDocument(document);
			if(config.STARTUP_TABSHEET == 5)
			{
				docWhereUsedPanel.activate(5);
			}
		}
		else
		{
			docWhereUsedPanel.panelAssign(document);
		}

		// The calculated revision goes into the field except under trigger event 5. A null result,
		// from an empty status or a failed calculation, leaves the field unchanged.
		String newRev = calcRevision();
		if (newRev != null && config.getTriggerEvent() != 5)
			docBasicPanel.setRevision(newRev);

		if (config.DISABLE_AREA_AUTHOR)
			docBasicPanel.disableAuthor(true);

		if (config.ALLOW_ORIGINAL_DISABLING)
		{
			if(!docRevIsOriginalKey(application.session, document.getKey()))
				docBasicPanel.disableAuthor(true);
			else
				docRevPanel.disableAll(true);
		}

		// The pre-trigger launch runs on its own thread, so start() does not wait for it. It
		// touches the panels off the calling thread, once start() has returned.
		if (config.STATUS_INIT_FIRST)
		{
			new Thread() {
				@Override
				public void run()
				{
					preTriggerLaunch();
					basicPanel.invalidate();
					basicPanel.revalidate();
				}
			}.start();
		}
		// Removes the wait label placed on the frame in the constructor.
		if(docFrame != null)
		{
			log("Removing glass pane");
			docFrame.removeGlassComponent();
		}

		// A type given as a path is resolved to a TypeDef and selected again, replacing the
		// selection made from the type key above.
		if (document.getTypePath() != null)
		{
			TypeDef td = new TypeDef(application, document.getTypePath());
			docTypePanel.setSelectedType(td, true, true);
		}

		// For trigger event 2, setFirstStatus selects the first status when the current one is
		// empty or not part of the type's list.
		if(config.getTriggerEvent() == 2)
		{
			setFirstStatus();
		}
		basicPanel.updateComponents();
	}
	/**
	 * Listeners are notified in the order they were added.
	 */
	public void addActionListener(DocEventListener e)
	{
		listeners.addElement(e);
	}

	/**
	 * For any event other than CANCEL, each content panel first writes its values into the shared
	 * document, in the order shown; the where-used panel is skipped when null and the archive
	 * panel when its tab is disabled. With e.save the document data is saved before any listener
	 * runs. Exceptions from docAssign or from the save reach the caller.
	 */
	public void fireEvent(DocEvent e) throws Exception
	{
		if (e.getId() != DocEvent.CANCEL)
		{
			docTypePanel.docAssign(document);
			if (debug) System.out.print("Before basic doc assign");
			basicPanel.docAssign(document);
			if(debug) System.out.print("Before object info assign");
			objectInfoPanel.docAssign(document);

			if (debug) System.out.print("After custom doc assign");
			customPanel.docAssign(document);
			if (debug)
			{
				System.out.print("Feedback(s) before assign:");
				if (document.getFeedbackKeys() != null)
					for (int i = 0; i < document.getFeedbackKeys().length; i++)
						System.out.print(document.getFeedbackKeys()[i]);
				System.out.print("\n");
			}
			fbPanel.docAssign(document);
			if (debug)
			{
				System.out.print("Feedback(s) after assign:");
				if (document.getFeedbackKeys() != null)
					for (int i = 0; i < document.getFeedbackKeys().length; i++)
						System.out.print(document.getFeedbackKeys()[i]);
				System.out.print("\n");
			}
			if(!config.DISABLE_TABSHEET_ARCHIVE_INFO)
			{
				archiveInfoPanel.docAssign(document);
			}
			docRelationPanel.docAssign(document);
			if(docWhereUsedPanel != null)
			{
				docWhereUsedPanel.docAssign(document);
			}

			docFilePanel.docAssign(document);
			docBasicPanel.docAssign(document);
			docStatusPanel.docAssign(document);
			docCoPanel.docAssign(document);
			docRevPanel.docAssign(document);
			docAdditionalPanel.docAssign(document);
		}
		if(document != null && document.getDocumentData() != null)
		{
			// folder info is dropped from the document data before it is passed on
			document.getDocumentData().removeFolderInfo();
		}

		if (e.save)
		{
			dfam.saveDocument(document.getDocumentData());
			System.out.println("[DocFrameMediator] " + document.getDocumentData());
			// A save without close marks the event failed, so ok() returns false and the form
			// stays open.
			if (e.close)
			{
				e.eventSuccess();
			}
			else
			{
				e.eventFail();
			}
			Thread.dumpStack();
		}

		// Iterating over a copy means listeners added during notification are only reached by the
		// next event.
		Vector list = (Vector)listeners.clone();

		for (int i = 0; i < list.size(); i++)
		{
			DocEventListener l = (DocEventListener)list.elementAt(i);
			// on save only the document controller's listeners are notified
			if (e.save && !DocumentController.MyListener.class.isAssignableFrom(l.getClass()))
				continue;

			// Event id 1 is OK, where a listener that answers false marks the event failed and no
			// later answer clears that; id 2 is cancel. Any other id reaches no listener.
			switch (e.getId())
			{
			case 1:
				if (!l.ok(e))
					e.eventFail();
				else if (!e.eventFailed())
					e.eventSuccess();
				break;
			case 2:
				l.cancel(e);
				break;
			}
		}
	}
	/**
	 * Reacts to a new type selection. A type that accepts no documents, fails the revision-type
	 * check or cannot be checked remotely clears the status panel (and the basic panel for new
	 * documents). Otherwise it rebuilds the status list while keeping the selection, regenerates
	 * id, dates, revision and class choices, and starts a background pre-trigger launch. It
	 * returns false only when the type panel does not exist yet.
	 */
	public boolean typeChanged(boolean ignoreWidthUpdate)
	{
		long entryTime = 0;
		long startTime = 0;
		long interTime = 0;

		if (docTypePanel == null)
			return false;

		// With no type selected it returns true and changes no other panel.
		if (docTypePanel.getSelectedType() == null)
		{
			System.out.println("Return 0");
			return true;
		}
		try
		{
			if (!typeDefModule.allowDocuments(application.session, docTypePanel.getSelectedType().getTypeKey()))
			{
				// The error dialog appears unless the nodocsfortypedialog property is false; the
				// panels are cleared either way.
				if(DMSConstants.getBoolean(application.uif.getProperty("nodocsfortypedialog", "true")))
				{
					JOptionPane.showMessageDialog(
							null, 
							Messages.get("DocDat_MsgNoDocsForType"), 
							Messages.get("DocDat_TitleNoDocsForType"), 
							JOptionPane.ERROR_MESSAGE);
				}
				docStatusPanel.clearAll();
				if (document.isNew())
					docBasicPanel.clearAll();
				System.out.println("Return 1");
				return true;
			}

			// The revision definitions of the old and new type are compared only for existing,
			// available documents when REVISION_TYPE_MATCH is set.
			if (config.REVISION_TYPE_MATCH && (!document.isNew()) && document.isAvailable())
			{
				if (!revDefIsIdentical(application.session, docTypePanel.getSelectedType().getTypeKey(), document.getTypeKey()))
				{
					JOptionPane.showMessageDialog(
							null, 
							Messages.get("DocDat_MsgNotEqTypes"), 
							Messages.get("DocDat_TitleNotEqTypes"),
							JOptionPane.ERROR_MESSAGE);
					docStatusPanel.clearAll();
					System.out.println("Return 2");
					return true;
				}
			}
		}
		catch (RemoteException e)
		{
			// A remote failure clears the panels the same way as a rejected type, but shows no
			// dialog.
			if (debug)
				e.printStackTrace();
			docStatusPanel.clearAll();
			if (document.isNew())
				docBasicPanel.clearAll();

			return true;
		}

		if (profile)
		{
			interTime = System.currentTimeMillis() - startTime;
			System.out.println("Elapsed time for checking general:" + interTime);
			startTime = System.currentTimeMillis();
		}

		// The current status is read before the list is rebuilt so it can be selected again
		// afterwards; if the new type lacks it, setFirstStatus may switch to the first status.
		String curStat = docStatusPanel.getSelectedStatus();

		if (profile)
		{
			interTime = System.currentTimeMillis() - startTime;
			System.out.println("Elapsed time for get selected status:" + interTime);
			startTime = System.currentTimeMillis();
		}

		StatusDef statusDef = new StatusDef(application, docTypePanel.getSelectedType());

		if (profile)
		{
			interTime = System.currentTimeMillis() - startTime;
			System.out.println("Elapsed time for statusdef create:" + interTime);
			startTime = System.currentTimeMillis();
		}

		// The document is passed to the status builder when statuses start from the first status
		// or from the document.
		if (!config.STATUS_INIT_FIRST && !config.STATUS_INIT_DOCUMENT)
			docStatusPanel.createStatuses(statusDef);
		else
			docStatusPanel.createStatuses(statusDef, document);

		if (profile)
		{
			interTime = System.currentTimeMillis() - startTime;
			System.out.println("Elapsed time for create statuses:" + interTime);
			startTime = System.currentTimeMillis();
		}

		docStatusPanel.setSelectedStatus(curStat);
		if (config.STATUS_USE_DOCUMENT && curStat.equals(document.getStatus()))
		{
			docStatusPanel.setStatusHistory(getCurrentUser(), null);
		}

		setFirstStatus();

		if (profile)
		{
			interTime = System.currentTimeMillis() - startTime;
			System.out.println("Elapsed time for set statuses:" + interTime);
			startTime = System.currentTimeMillis();
		}
		customPanel.createCustomData(docTypePanel.getSelectedType());
		if (profile)
		{
			interTime = System.currentTimeMillis() - startTime;
			System.out.println("Elapsed time for create customdata:" + interTime);
			startTime = System.currentTimeMillis();
		}
		if (config.DOCID_CREATE)
		{

			docBasicPanel.setId(docTypePanel.getSelectedType());
			if (profile)
			{
				interTime = System.currentTimeMillis() - startTime;
				System.out.println("Elapsed time for set ID:" + interTime);
				startTime = System.currentTimeMillis();
			}
		}
		if (config.DOC_CREATED)
			docBasicPanel.setCreated(new RavaDate());
		if (config.DOC_CHANGED)
		{
			docBasicPanel.setChanged(new RavaDate());
			docBasicPanel.setChanged((String)null);
		}
		// Under auto revision, a null calculation empties the field here, unlike start() and
		// autoRevChanged, which leave it unchanged. For example, an empty selected status makes
		// calcRevision return null, so the revision becomes "".
		if (docBasicPanel.isAutoRev() && (config.getTriggerEvent() != 5))
		{
			String newRev = calcRevision();
			if (newRev != null && config.getTriggerEvent() != 5)
				docBasicPanel.setRevision(newRev);
			else
				docBasicPanel.setRevision("");
		}
		// Class choices are refreshed from the new type only when the basic and class areas are
		// editable.
		if (!config.DISABLE_ALL && !config.DISABLE_AREA_BASIC && !config.DISABLE_AREA_CLASS)
		{		
			docBasicPanel.populateClassData(docTypePanel.getSelectedType());
		}

		if (profile)
		{
			interTime = System.currentTimeMillis() - entryTime;
			System.out.println("--- Total elapsed time for type change" + interTime);
		}

		// The pre-trigger launch and the tree scroll run on a new thread, so typeChanged does not
		// wait for them; updateComponents runs straight away on the calling thread.
		new Thread() {
			@Override
			public void run()
			{
				preTriggerLaunch();
				docTypePanel.scrollTree();
			}
		}.start();
		basicPanel.updateComponents();

		return true;
	}
	/**
	 * Recalculates the revision under auto revision, updates the status history and starts a
	 * background pre-trigger launch; it returns true in every case.
	 */
	public boolean statusChanged()
	{
		if(debug)
		{
			System.out.println("DocFrameMediator.statusChaned:Status changed\n");
		}


		if (docBasicPanel.isAutoRev())
		{
			String newRev = calcRevision();
			// Under trigger event 5 the revision is still recalculated unless the
			// REVISION_IN_REPLACE parameter is "false". If the parameter is unset, the default
			// "true" parses to true and the new revision is set.
			boolean replaceInRevision = Boolean.parseBoolean(application.uif.getParameter("REVISION_IN_REPLACE", "true"));
			if (newRev != null && (config.getTriggerEvent() != 5 || replaceInRevision))
				docBasicPanel.setRevision(newRev);
		}

		// With STATUS_USE_DOCUMENT the status panel is reset to its default, and the user is
		// recorded in the history only when the selection differs from the document's stored
		// status; otherwise every change records the user.
		if (config.STATUS_USE_DOCUMENT)
		{
			String curStat = docStatusPanel.getSelectedStatus();
			docStatusPanel.setDefault();

			if (!curStat.equals(document.getStatus()))
				docStatusPanel.setStatusHistory(getCurrentUser());
		}
		else
		{
			docStatusPanel.setStatusHistory(getCurrentUser());
		}

		if(debug)
		{
			System.out.println("DocFrameMediator.statusChaned:Pre trigger launching stuff\n");
		}

		new Thread() {
			@Override
			public void run()
			{
				preTriggerLaunch();
				docTypePanel.scrollTree();
			}
		}.start();

		return true;
	}
	/**
	 * Shows the file area only for a class that carries a file, except under trigger event 1, and
	 * switches it to folder mode for file-system folder classes. The relation and where-used
	 * panels are told of the class, which may be null.
	 */
	public void classChanged()
	{
		ClassData cd = document.getClassData();
		if (cd != null && cd.getFile() && config.getTriggerEvent() != 1)
		{
			docFilePanel.setIncluded(true);
			docFilePanel.setFolderMode(cd != null && cd.getFileSystemFolder());
		}
		else
			docFilePanel.setIncluded(false);

		docRelationPanel.classChanged(cd);
		if(docWhereUsedPanel != null)
		{
			docWhereUsedPanel.classChanged(cd);    
		}
	}

	/**
	 * Runs on a background thread started by start(), typeChanged() and statusChanged(), one
	 * launch at a time and not while start() runs. It returns early when the config or the
	 * panels it needs are not in place.
	 */
	private synchronized void preTriggerLaunch()
	{
		try
		{
			DocumentData newDD = null;
			if(config == null || docTypePanel == null || docTypePanel.getSelectedType() == null || docStatusPanel== null)
			{
				log("UI components not ready for pre trigger launch");
				return;
			}
			// The launcher decides from the trigger event, type key and selected status. If a
			// launch is needed, the glass pane covers the frame and each content panel first
			// writes into the document, so the trigger sees the values on screen.
			if(triggerLauncher.needPreTriggerLaunch(config.getTriggerEvent(), docTypePanel.getSelectedType().getTypeKey(), docStatusPanel.getSelectedStatus()))
			{
				activateGlassPane();
				if(debug) System.out.println("DocFrameMediator.statusChaned:Need pretrigger launch!!!!\n");
				docTypePanel.docAssign(document);
				basicPanel.docAssign(document);
				objectInfoPanel.docAssign(document);
				customPanel.docAssign(document);
				fbPanel.docAssign(document);
				if(!config.DISABLE_TABSHEET_ARCHIVE_INFO)
				{
					archiveInfoPanel.docAssign(document);
				}
				docRelationPanel.docAssign(document);
				if(docWhereUsedPanel != null)
				{
					docWhereUsedPanel.docAssign(document);
				}
				docFilePanel.docAssign(document);

				docBasicPanel.docAssign(document);
				docStatusPanel.docAssign(document);
				docCoPanel.docAssign(document);
				docRevPanel.docAssign(document);
				docAdditionalPanel.docAssign(document);
				newDD = triggerLauncher.preTriggerLaunch(config.getTriggerEvent(), document.getDocumentData(), dfam.messages);
				if(debug) System.out.println("" + newDD);
				// start() reads this flag when it chooses how to fill the where-used panel.
				config.DOC_DATA_FROM_XSL = true;
			}
			else
			{
				if(debug) System.out.println("DocFrameMediator.statusChaned:NO need pretrigger launch!!!!\n");
			}
			// Returned data becomes a new Document, and every panel except the status panel is
			// refilled from it; the document field still refers to the old object.
			if(newDD != null)
			{
				Document newDoc = new Document(application, newDD);
				// A type key of zero or less counts as missing and is looked up from the type
				// path.
				if (newDoc.getTypeKey() <= 0)
					newDoc.setType(typeDefModule.getTypeKey(application.session, newDoc.getTypePath()));

				basicPanel.panelAssign(newDoc);
				objectInfoPanel.panelAssign(newDoc);
				fbPanel.panelAssign(newDoc);
				if(!config.DISABLE_TABSHEET_ARCHIVE_INFO)
				{
					archiveInfoPanel.panelAssign(newDoc);
				}
				parentRRDD = docRelationPanel.panelAssignRRDD(newDoc);
				customPanel.panelAssign(newDoc, false);
				if(docWhereUsedPanel != null)
				{
					docWhereUsedPanel.panelAssign(newDoc);
				}
				docTypePanel.panelAssign(newDoc);
				docFilePanel.panelAssign(newDoc);
				docBasicPanel.panelAssign(newDoc);
				docCoPanel.panelAssign(newDoc);
				docRevPanel.panelAssign(newDoc);
				docAdditionalPanel.panelAssign(newDoc);

				if(debug) System.out.println("DocFrameMediator.statusChanged:Panels assign done\n");
			}
			else
			{
				if(debug) System.out.println("DocFrameMediator.statusChanged:No document data\n");
			}
			deActivateGlassPane();
		}
		catch(Exception e)
		{
			// Failures are shown through the messages controller rather than thrown, since no
			// caller waits on this thread.
			deActivateGlassPane();
			dfam.messages.showException(e);
			System.out.println("DocFrameMediator.statusChanged:Exception catched in the pretrigger launch" + e);
			e.printStackTrace();
		}
		finally
		{
			deActivateGlassPane();
		}
	}
	/**
	 * Accepts every tab change.
	 */
	public boolean bcfTabChanged()
	{
		return true;
	}
	/**
	 * Turning auto revision on recalculates the revision, except under trigger event 5; turning it
	 * off leaves the field as it is.
	 */
	public boolean autoRevChanged(boolean isAutoRev)
	{
		if (isAutoRev)
		{
			String newRev = calcRevision();
			if (newRev != null && config.getTriggerEvent() != 5)
				docBasicPanel.setRevision(newRev);
		}
		return true;
	}
	/**
	 * Fires a CANCEL event, so no panel is copied into the document, then closes the relation and
	 * where-used panels and tears the form down. Exceptions from the event are printed, not
	 * thrown.
	 */
	public boolean close()
	{
		DocEvent docEvent = new DocEvent(this, DocEvent.CANCEL);
		docEvent.setDocumentData(document.getDocumentData());
		try
		{
			fireEvent(docEvent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		if (docRelationPanel != null)
			docRelationPanel.close();
		if(docWhereUsedPanel != null)
			docWhereUsedPanel.close();
		doCleaning();
		return true;
	}
	/**
	 * Runs the OK path with saving. With close false the event is marked failed after saving, so
	 * it returns false and the form stays open.
	 */
	public boolean save(boolean close) throws Exception
	{
		return ok(true, close);
	}
	//After OK
	public boolean ok() throws Exception
	{
		return ok(false, true);
	}
	//After OK and Save
	private boolean ok(boolean save, boolean close) throws Exception
	{	  
		// A fully disabled form cannot be confirmed: OK becomes a cancel, which returns true.
		if (config.DISABLE_ALL)
			return cancel();

		DocEvent docEvent = new DocEvent(this, DocEvent.OK);

		// Options chosen on the ok/cancel panel travel with the event to the listeners.
		docEvent.leaveLock = okCancelPanel.isLeaveLock();
		docEvent.editAfter = okCancelPanel.isEditAfter();
		docEvent.checkoutAfter = okCancelPanel.isCheckoutAfter();
		docEvent.forgetSecondary = okCancelPanel.isForgetSecondary();
		docEvent.save = save;
		docEvent.close = close;
		docEvent.setDocumentData(document.getDocumentData());

		if (debug) System.out.println("Document key before:" + document.getKey());

		// While the event is handled the frame is enabled and the panel view disabled; both are
		// enabled again afterwards.
		if (docFrame != null) docFrame.setEnabled(true);
		if (docPanel != null) docPanel.setEnabled(false);

		try
		{
			fireEvent(docEvent);
		}
		catch (Exception e)
		{
			Thread.dumpStack();
			e.printStackTrace();
			// The exception is stored on the failed event so the branch below can check its error
			// code and rethrow it.
			docEvent.eventFail();
			docEvent.setException(e);
		}

		if (docFrame != null) docFrame.setEnabled(true);
		if (docPanel != null) docPanel.setEnabled(true);

		// Success tears the form down and returns true; failure keeps the form open.
		if (!docEvent.eventFailed())
		{
			if (debug)
				System.out.println("Document after (OK):" + document.getKey());
			if (debug) 
			{
				System.out.println("");
				System.out.println("");
				System.out.println("DOC FRAME MEDIATOR: OK");
				System.out.println("");
				System.out.println("");
			}
			doCleaning();
			return true;
		}
		else
		{
			if (debug)
				System.out.println("Document after(ERROR):" + document.getKey());
			// With lazy sequences and generated ids, error 43027 or 24000 clears the basic panel's
			// cached ids and sets the id again for the selected type, starting from the current
			// docID.
			if (DMSConstants.LAZY_SEQUENCE
					&& config.DOCID_CREATE
					&& (docEvent.getException() != null && 
					((docEvent.getException().getErrorCode() == 43027) || (docEvent.getException().getErrorCode() == 24000))))
			{
				try
				{
					// clear the cached ids and fetch the id again
					docBasicPanel.typeIdSet.clear();
					docBasicPanel.setId(new TypeDef(application, docTypePanel.getSelectedType().getTypeKey()), document.getDocumentData().docID);
				}
				catch(Exception e2)
				{
					e2.printStackTrace();
				}
			}
			// Error 43104 clears the forget-secondary option on the ok/cancel panel before the
			// exception is rethrown.
			if (docEvent.getException() != null && docEvent.getException().getErrorCode() == 43104)
			{
				okCancelPanel.setForgetSecondary(false);
			}
			// A stored exception is rethrown, so callers see that failure as an exception; false
			// is returned only for a failure without one, such as a save without close.
			if (docEvent.getException() != null)
			{
				throw docEvent.getException();
			}
			return false;
		}
	}
	/**
	 * Disposes the frame and the panel view, frees the custom and relation panels, stops the tab
	 * panel's updater, and then hands the panels, the frame, the message factory and this mediator
	 * to Nullifier. Failures in the relation cleanup or in the Nullifier calls are printed, and
	 * the steps after the block still run.
	 */
	public void doCleaning()
	{
		if (docFrame != null)
		{
			docFrame.getContentPane().removeAll();
			cleanComponents(docFrame);
			docFrame.dispose();
		}
		if (docPanel != null) 
		{
			cleanComponents(docPanel);
			docPanel.dispose();
		}
		if(customPanel != null)
		{
			cleanComponents(customPanel.getCustomDataPanel());
			customPanel.free();
		}
		if(docRelationPanel != null)
		{
			try
			{
				docRelationPanel.removeTableFromHash();
				cleanComponents(docRelationPanel);
				docRelationPanel.close();
				docRelationPanel.killRelationPanel();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		if(docWhereUsedPanel != null)
		{
			cleanComponents(docWhereUsedPanel);
			docWhereUsedPanel.close();
		}
		if(bcfTabPanel != null)
		{
			bcfTabPanel.stopExtraUpdater();
			bcfTabPanel.cleanUp();
		}

		// An exception ends the remaining Nullifier calls in this block, but bcfTabPanel is still
		// set to null below.
		try
		{
			Nullifier.nullifyReferences(basicPanel);
			Nullifier.nullifyReferences(objectInfoPanel);
			Nullifier.nullifyReferences(docBasicPanel);
			Nullifier.nullifyReferences(docAdditionalPanel);
			Nullifier.nullifyReferences(docCoPanel);
			Nullifier.nullifyReferences(docStatusPanel);
			Nullifier.nullifyReferences(docRevPanel);
			Nullifier.nullifyReferences(docFilePanel);
			Nullifier.nullifyReferences(docTypePanel);
			Nullifier.callDispose(bcfTabPanel);
			Nullifier.nullifyReferences(docFrame);
			Nullifier.nullifyReferences(docRelationPanel);
			Nullifier.nullifyReferences(messages);
			Nullifier.nullifyReferences(this);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		bcfTabPanel = null;
	}
	/**
	 * Removes every child of a container; null and non-container components are left alone.
	 */
	public void cleanComponents(Component c)
	{
		if (c == null)
			return;

		if (Container.class.isAssignableFrom(c.getClass()) == false)
			return;

		((Container)c).removeAll();
	}
	/**
	 * Fires a CANCEL event like close, but without closing the relation and where-used panels
	 * separately first; doCleaning still closes them.
	 */
	public boolean cancel()
	{
		DocEvent docEvent = new DocEvent(this, DocEvent.CANCEL);
		docEvent.setDocumentData(document.getDocumentData());
		try
		{
			fireEvent(docEvent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		doCleaning();
		return true;
	}
	public BCFTabPanel getBCFPanel()
	{
		return bcfTabPanel;
	}
	public BasicPanel getBasicPanel()
	{
		return basicPanel;
	}
	public ObjectInfoPanel getObjectInfoPanel()
	{
		return objectInfoPanel;
	}
	public DocTypePanel getDocTypePanel()
	{
		return docTypePanel;
	}
	public DocFilePanel getDocFilePanel()
	{
		return docFilePanel;
	}
	public DocBasicPanel getDocBasicPanel()
	{
		return docBasicPanel;
	}
	public DocRevPanel getDocRevPanel()
	{
		return docRevPanel;
	}
	public DocStatusPanel getDocStatusPanel()
	{
		return docStatusPanel;
	}
	public DocCoPanel getDocCoPanel()
	{
		return docCoPanel;
	}
	public DocAdditionalPanel getDocAdditionalPanel()
	{
		return docAdditionalPanel;
	}
	/**
	 * Returns the custom data panel held by customPanel rather than customPanel itself, so
	 * customPanel must already exist.
	 */
	public JPanel getCustomPanel()
	{
		return customPanel.getCustomDataPanel();
	}
	public FbPanel getFbPanel()
	{
		return fbPanel;
	}
	/**
	 * Returns the archive panel only when DISABLE_ALL is set and some session role contains
	 * "Admin"; every other case, including missing session data, gives null. Example: roles
	 * {"User", "SiteAdmin"} match at the second entry, because "SiteAdmin".indexOf("Admin") is 4.
	 */
	public ArchiveInfoPanel getArchiveInfoPanel()
	{
		try
		{
			if (config.DISABLE_ALL)
			{
				// only users with an admin role get the panel
				boolean found = false;
				try
				{
					for (int i = 0; (!found && (i < sessionInfo.role.length)); i++)
						if (sessionInfo.role[i].indexOf("Admin") >= 0)
							found = true;
					if (!found)
						return null;
					return archiveInfoPanel;
				}
				catch(Exception e)
				{
					System.err.println("MenuBar: " + e + ": " + e.getMessage());
					return null;
				}
			}
			return null;
		}
		catch(Exception e)
		{
			if(debug)
			{
				e.printStackTrace();
			}
			return null;
		}
	}
	public DocRelationPanel getRelationPanel()
	{
		return docRelationPanel;
	}
	public DocWhereUsedPanel getWhereUsedPanel()
	{
		return docWhereUsedPanel;
	}
	public OkCancelPanel getOkCancelPanel()
	{
		return okCancelPanel;
	}
	public Application getApplication()
	{
		return application;
	}
	public IdDefModule getIdDefModule()
	{
		return idDefModule;
	}
	public TypeDefModule getTypeDefModule()
	{
		return typeDefModule;
	}
	public StatDefModule getStatDefModule()
	{
		return statDefModule;
	}
	public SearchModule getSearchModule()
	{
		return searchModule;
	}
	/**
	 * Returns the document given to the constructor; refilling the panels in preTriggerLaunch does
	 * not replace it.
	 */
	public Document getDocument()
	{
		return document;
	}
	/**
	 * null when the session information could not be read in the constructor.
	 */
	public UserInfo getCurrentUser()
	{
		return currentUser;
	}
	/**
	 * Gives -1 when no type is selected.
	 */
	public int getSelectedTypeKey()
	{
		TypeDef t = docTypePanel.getSelectedType();
		return t == null ? -1 : t.getTypeKey();
	}
	/**
	 * Returns the last element of the type path, so {"Docs", "Drawings"} gives "Drawings"; null
	 * when there is no type or no path.
	 */
	public String getSelectedTypeName()
	{
		TypeDef t = docTypePanel.getSelectedType();
		if (t == null)
			return null;
		String[] p = t.getTypePath();
		if (p == null)
			return null;
		return p[p.length-1];
	}
	public String getSelectedClassName()
	{
		if (document.getClassData() == null)
			return null;
		// The basic panel is copied into the document first so the name matches the class shown on
		// screen.
		docBasicPanel.docAssign(document);
		return document.getClassData().getName();
	}

	/**
	 * When the class has no formats of its own, the type data is fetched from the search module
	 * and the formats of the matching class entry are returned. If nothing matches, or the lookup
	 * throws AuricException, the class's own format list is returned.
	 */
	public FileFormatData[] getAvailableFileFormats()
	{
		docBasicPanel.docAssign(document); //Ensure that class changes are conveyed
		if (document.getClassData() == null)
		{
			System.out.println("[DocFrameMediator]: get class data nulled");
			return null;
		}
		//Look up the formats from the type data
		if (document.getClassData().getFileFormatDatas() == null)
		{
			try
			{
				TypeData datas = application.layer.layer4.getSearchModule().getTypeData(application.session, document.getTypeKey());
				ClassData[] cDatas = datas.getClassDatas();
				for (int i = 0; i < cDatas.length; i++)
				{
					if (cDatas[i].equals(document.getClassData()))
						return cDatas[i].getFileFormatDatas();
				}
			}
			catch (AuricException ex)
			{
				ex.printStackTrace();
			}
		}
		return document.getClassData().getFileFormatDatas();
	}
	/**
	 * With FILENAME_USE_AS_WORKFILE and files present in the document data, those files are
	 * returned; otherwise the document's work files are collected from the WorkDir property, and
	 * any failure gives null.
	 */
	public RavaFileGroup getWorkfiles()
	{
		if (document == null)
			return null;

		if (   config.FILENAME_USE_AS_WORKFILE 
				&& document.getDocumentData() != null 
				&& document.getDocumentData().files != null 
				)
		{
			return document.getDocumentData().files;
		}

		try
		{
			return document.getAllWorkfiles(
					application.uif.getProperty("WorkDir"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Returns null when the selected status is an empty string or any step throws, so an empty
	 * status returns before any remote call. Otherwise it reads the status's drop level for the
	 * selected type and passes it on with the document's revision, key and the config's revision
	 * flags.
	 */
	private String calcRevision()
	{
		try
		{
			if (docStatusPanel.getSelectedStatus().equals(""))
				return null;
			SessionHandle sh = application.session;
			int typeKey = docTypePanel.getSelectedType().getTypeKey();
			String status = docStatusPanel.getSelectedStatus();
			int level = statDefModule.getDropLevel(sh, typeKey, status);
			return calcRevisionE(
					sh,
					document.getRevision(), 
					document.getKey(),
					typeKey, 
					level, 
					config.REVISION_NEXT,
					config.REVISION_KEEP_CURRENT,
					document.isCloned()
			);

		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * REVISION_NEXT takes precedence over REVISION_KEEP_CURRENT. next asks the search module for
	 * the document's latest revision and then the following one at the drop level, and keep asks
	 * it to adjust the given revision at that level; with neither flag the given revision is
	 * returned unchanged.
	 */
	private String calcRevisionE(
			SessionHandle sh,
			String rev,
			int docKey, 
			int typeKey, 
			int level,
			boolean next,
			boolean keep,
			boolean isCloned
	) throws Exception
	{
		if (next)
		{
			String latestRev = application.layer.layer4.getSearchModule().getRevLatest(sh, docKey);
			return application.layer.layer4.getSearchModule().getRevNext(sh, latestRev, level, typeKey);
		}
		if (keep)
		{
			return application.layer.layer4.getSearchModule().getRevFix(sh, rev, level, typeKey);
		}
		return rev;
	}

	public int getTriggerEvent()
	{
		return config.getTriggerEvent();
	}

	/**
	 * Builds a new where-used panel with the same disable flags and fills it from the current
	 * document.
	 */
	public void loadWhereUsedPanel()
	{
		initWhereUsedPanel();
		panelAssignWhereUsedPanel();
	}

	/**
	 * The where-used panel follows the relation tab's disable flag.
	 */
	private void initWhereUsedPanel()
	{
		docWhereUsedPanel = new DocWhereUsedPanel(this);
		if (config.DISABLE_ALL || config.DISABLE_TABSHEET_RELATION)
		{
			docWhereUsedPanel.disableAll(true);
		}
	}
	private void panelAssignWhereUsedPanel()
	{
		docWhereUsedPanel.panelAssign(document);
	}

	private void flog(String s){System.out.println("[DocFrameMediator] " + s);}
	/**
	 * Prints only when DMSConstants.debug is set; flog prints in every case.
	 */
	private static void log(String s){if (DMSConstants.debug){System.out.println("[DocFrameMediator] " + s);}}
	
	/**
	 * Like deActivateGlassPane, does nothing when the mediator has no frame.
	 */
	public void activateGlassPane()
	{
		if(docFrame != null)
		{
			docFrame.setGlassComponent(messages.getGlassPane());
		}
	}

	public void deActivateGlassPane()
	{
		if(docFrame != null)
		{
			docFrame.removeGlassComponent();
		}
	}

	/**
	 * The controller created in the constructor and stored on the action mediator.
	 */
	public MessagesController getMessageController()
	{
		return dfam.messages;
	}

	/**
	 * Converts the given data through the document module, using the project_dependant_rules style
	 * sheet with fill keys on, and appends the result to the custom data panel under the name of
	 * the current trigger event. Without a custom panel it does nothing, and failures are printed.
	 */
	public void updateRules(RavaRavaDataData data)
	{
		log("Should run rules for " + (data != null ? data.dump() : "<no_data>"));
		if(customPanel != null)
		{
			try 
			{
				ConversionSource cs = ConversionSource.getRavaDataInstance(data);
				ConversionParameters cp = new ConversionParameters(ConversionParameters.AURIC_DATA);
				cp.setStyleSheetName("project_dependant_rules");
				cp.setFillKeys(true);
				ConversionDestination cd = application.layer.layer4.getDocumentModule().convert(application.session, cs, cp);
				customPanel.customDataPanel.appendRules(DMSConstants.getEvent(config.getTriggerEvent()), (RavaRavaDataData)cd.getData());
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Looks the key up in the application's type key cache under the comma-joined type path; a
	 * missing entry or any failure gives -1.
	 */
	public int getTypeKey(String[] typePath)
	{
		try 
		{
			Integer i = (Integer)application.cache.get(Application.TYPEKEY_CACHE, StringArrayTools.arrayToCommaSeparated(typePath));
			return i != null ? i : -1;

		}
		catch (Exception e)
		{
			e.printStackTrace();
			return -1;
		}
	}
	
	/**
	 * Acts only for trigger events 2 and 9, and only when the select_first_status property is not
	 * false. It selects the first status and records the current user when the selection is null,
	 * empty or not one of the selected type's statuses. Example: event 9 with a status missing
	 * from the new type's list switches to the first status.
	 */
	public void setFirstStatus()
	{
		String curStat = docStatusPanel.getSelectedStatus();
		StatusDef statusDef = new StatusDef(application, docTypePanel.getSelectedType());
		if(DMSConstants.getBoolean(application.uif.getProperty("select_first_status","true")))
		{
			if((config.getTriggerEvent() == 2 ||
					config.getTriggerEvent() == 9)	
			)
			{
				if((curStat == null) || (curStat.length() == 0) || (!statusDef.containsStatus(curStat)))
				{
					docStatusPanel.setSelectedStatus(DocStatusPanel.FIRST_STATUS, false);
					docStatusPanel.setStatusHistory(getCurrentUser());
				}
			}
		}
	}
	
	
	private boolean docRevIsOriginalKey(SessionHandle sh, int docKey)
	{
		return false;
	}
	
	private boolean revDefIsIdentical(SessionHandle sessionHandle, int typeKeyA, int typeKeyB) 
	{
		return true;
	}
}
