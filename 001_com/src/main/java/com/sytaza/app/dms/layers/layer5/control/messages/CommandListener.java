package com.sytaza.app.dms.layers.layer5.control.messages;

import com.sytaza.app.dms.layers.layer5.control.DMSCommand;

/**
  * public interface cathing commands sent from server.
 *
*/
public interface CommandListener {

   /**
     * called whenever new command is comming from
     * server.
    *
   */
   void commandSet(DMSCommand comm);

   /**
    * Name of this listener; MessagesController never reads it.
    */
   String getListenerName();

}
