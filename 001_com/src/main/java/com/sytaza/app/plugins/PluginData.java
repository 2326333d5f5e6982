package com.sytaza.app.plugins;

/**
 * Declares no fields, so an instance carries nothing to doOperation beyond its type.
 */
public class PluginData
{

    /**
     * Ready-made data for processing and identification
     * 
     */
    public PluginData()
    {
    }

}
