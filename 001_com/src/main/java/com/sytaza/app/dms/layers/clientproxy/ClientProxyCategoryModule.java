/*
 * Fetches category data: both lookups send only the session through doAuricFunc, so every failure
 * reaches the caller as an AuricException, and the reply is cast to RavaRavaDataData.
 */
package com.sytaza.app.dms.layers.clientproxy;

import com.sytaza.app.dms.layers.interfaces.rmi.CategoryModule;
import com.sytaza.app.dms.layers.interlayer.AuricException;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.RavaRavaDataData;

public class ClientProxyCategoryModule extends ClientProxy implements CategoryModule
{
  public RavaRavaDataData getCategories(SessionHandle sh) throws AuricException
  {
    return((RavaRavaDataData)doAuricFunc(2200, new Object[]{sh}));
  }
 
  public RavaRavaDataData getRules(SessionHandle sh) throws AuricException
  {
    return((RavaRavaDataData)doAuricFunc(2201, new Object[]{sh}));
  }

  public String getInfo()
  {
    return("");
  }

}
