/*
 * Supplies RavaDataRules to the cache group named MY_CACHE_GROUP; load ignores the key and asks
 * the layer-4 search module for the rules with the application's session and the stored options.
 */
package com.sytaza.app.dms.layers.layer5.gui.components;

import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.algorithms.RavaDataRules;
import com.sytaza.util.cache.CacheProvider;

public class RavaDataRulesProvider implements CacheProvider {
	
	public static String MY_CACHE_GROUP = "RavaDataRulesCacheProvider";
	
	private Application app;
	private RavaDataRules.Options options;
	
	public RavaDataRulesProvider(Application app){
		this.app = app;
	}
	
	public Object load(Object key) throws Exception {
		return LocalLayer5.layer4.getSearchModule().getRavaDataRules(app.session, this.options);
	}
	
	public RavaDataRules.Options getOptions(){
		return options;
	}

}
