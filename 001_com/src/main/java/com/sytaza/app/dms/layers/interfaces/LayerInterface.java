package com.sytaza.app.dms.layers.interfaces;

/**
 * A layer of the document system: its level, name, version and the layer below it.
 */
public interface LayerInterface
{
	public int getLevel();
	public String getName();
	public String getVersion();
	public LayerInterface getSubLayer();
}
