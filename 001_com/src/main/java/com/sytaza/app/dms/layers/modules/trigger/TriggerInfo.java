/*
 * Shows an information message as a trigger, handing the trigger arguments to the
 * MessagesController given at construction and reporting in a TriggerResult whether it was shown.
 */
package com.sytaza.app.dms.layers.modules.trigger;

import com.sytaza.app.dms.layers.interlayer.AuricException;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.EventData;
import com.sytaza.app.dms.layers.interlayer.TriggerData;
import com.sytaza.app.dms.layers.interlayer.TriggerInterface;
import com.sytaza.app.dms.layers.interlayer.TriggerResult;
import com.sytaza.app.dms.layers.layer5.control.messages.MessagesController;

public class TriggerInfo implements TriggerInterface {

	private MessagesController messages;
	
	private Exception exception;	
	private AuricException auricException;
	
    public TriggerInfo(MessagesController controller) {
    	messages = controller;
	}

    /**
     * A null controller gives a plain result with no error; any exception while showing becomes
     * code 53037, with the cause text in its message.
     */
    public TriggerResult execute(TriggerData td, DocumentData dd, EventData ed) {
    	
    	try {
    		if (messages == null) {
    			return new TriggerResult("Info can't be shown.");
    		}
    		messages.showInfoMessage(td.triggerArguments);
    		return new TriggerResult("Info shown.");
    	}
      	catch (Exception e) {
      	  
      		exception = new Exception("Trigger configuration error: "+e);
      		auricException = new AuricException(53037, exception);
      		return new TriggerResult("",auricException);
    	}
    }
    
}
