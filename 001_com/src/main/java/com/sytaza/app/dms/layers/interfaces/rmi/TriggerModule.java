package com.sytaza.app.dms.layers.interfaces.rmi;

/**
 * Declares no calls or function ids of its own, only the SolrivexModule supertype.
 */
public interface TriggerModule extends SolrivexModule {
}
