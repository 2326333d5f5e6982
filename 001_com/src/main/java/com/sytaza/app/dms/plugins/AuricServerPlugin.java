package com.sytaza.app.dms.plugins;

import com.sytaza.app.dms.layers.AuricModule;
import com.sytaza.app.dms.layers.layer2.LocalLayer2;
import com.sytaza.app.framework.server.Server;

/**
 * Server component of AuricPlugin,
 * meaning, it might need Layer2.
 * It DOES NOT need Session.
 * 
 *
 */
public abstract class AuricServerPlugin extends AuricPlugin {

	protected LocalLayer2 layer2;
	
	public AuricServerPlugin() {
		try{
			Server s = Server.getInstance(null);
			Object oa[] = s.getModules();
			// If several AuricModules are registered, the last one wins. layer2 stays null if
			// there are none, or if any exception occurs.
			for (Object o : oa) {
				if (AuricModule.class.isAssignableFrom(o.getClass())) {
					AuricModule am = (AuricModule) o;
					layer2 = am.getLayer2();
				}
			}
		}catch (Exception e) {e.printStackTrace();}
	}
}
