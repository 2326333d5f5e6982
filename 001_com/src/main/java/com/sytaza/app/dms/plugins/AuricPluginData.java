/*
 * Carries everything a plugin run needs: the action trigger, the documents and event involved, the
 * plugin's name and data, and the module used to fetch plugin documents. Constructors fill the
 * core values. The public fields and the setters are filled afterwards by callers, and
 * AuricPlugin.setVariables reads streamModule and fileserver from them.
 */
package com.sytaza.app.dms.plugins;

import com.sytaza.app.dms.layers.interfaces.rmi.PluginModule;
import com.sytaza.app.dms.layers.interfaces.rmi.StreamModule;
import com.sytaza.app.dms.layers.interlayer.ActionTrigger;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.EventData;
import com.sytaza.app.dms.layers.interlayer.OperationArguments;
import com.sytaza.app.dms.layers.interlayer.SessionInfo;
import com.sytaza.app.dms.layers.interlayer.TriggerData;
import com.sytaza.app.dms.layers.layer5.control.messages.MessagesController;
import com.sytaza.app.plugins.PluginData;

/**
 * The data for running the actions specified for
 * an <code>ActionTrigger</code>.
 *
 */
public class AuricPluginData extends PluginData {
	private ActionTrigger actionTrigger;
	/**
	 * Built lazily from actionTrigger, so the same instance is shared by every later call.
	 */
	private TriggerData td = null;
	private DocumentData[] documentData;
	private EventData eventData;
	private String pluginName;
	private String pluginData;
	private PluginModule pluginModule;
	/**
	 * Public so callers can set it after construction; the six-argument constructor leaves it
	 * null.
	 */
	public MessagesController messages;
	/**
	 * Null until setOperationArguments is called; neither constructor sets it.
	 */
	private OperationArguments opArgs;
	public SessionInfo sessionInfo;
	public String fileserver;
	public StreamModule streamModule;
	
	/**
	 * Constructor
	 * @param at
	 * @param dd
	 * @param ed
	 * @param pluginName
	 * @param pluginData
	 * @param pluginModule
	 */
	public AuricPluginData(	ActionTrigger at,
							DocumentData[] dd,
							EventData ed,
							String pluginName,
							String pluginData,
							PluginModule pluginModule) {
		// Delegates with a null MessagesController, so a plugin built from this data gets no
		// dialogs.
		this(at, dd, ed, pluginName, pluginData, pluginModule, null);
	}
	
	/**
	 * Constructor
	 * @param at
	 * @param dd
	 * @param ed
	 * @param pluginName
	 * @param pluginData
	 * @param pluginModule
	 * @param messages
	 */
	public AuricPluginData(	ActionTrigger at,
							DocumentData[] dd,
							EventData ed,
							String pluginName,
							String pluginData,
							PluginModule pluginModule,
							MessagesController messages) {
		actionTrigger = at;
		documentData = dd;
		eventData = ed;
		this.pluginName = pluginName;
		this.pluginData = pluginData;
		this.pluginModule = pluginModule;
		this.messages = messages;
	}
		
	public ActionTrigger getActionTrigger() {
		return actionTrigger;
	}
	
	public TriggerData getTriggerData() {
		// The TriggerData is created with a null second argument and then cached. Replacing the
		// trigger afterwards is not possible, so the cached wrapper stays consistent.
		if (td==null) td = new TriggerData(actionTrigger, null);
		return td;
	}
	
	public DocumentData[] getDocumentDatas() {
		// Returns the array that was passed in or set, not a copy.
		return documentData;
	}
	
	public void setDocumentDatas(DocumentData[] dd) {
		documentData = dd;
	}
	
	public EventData getEventData() {
		return eventData;
	}
	
	public String getPluginName() {
		return pluginName;
	}
	
	public void setPluginName(String pluginName) {
		this.pluginName = pluginName;
	}
	
	public String getPluginData() {
		return pluginData;
	}
	
	public PluginModule getPluginModule() {
		return pluginModule;
	}
	
	public void setOperationArguments(OperationArguments opArgs) {
		this.opArgs = opArgs;
	}
	
	public OperationArguments getOperationArguments() {
		return this.opArgs;
	}
}
