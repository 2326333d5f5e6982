/*
 * Contract for panels that edit one document type: setType selects the type, refresh resyncs the
 * view, and hasData reports whether that type has entries.
 */
package com.sytaza.app.dms.layers.layer5.admin.gui;

public interface TypeSubPanelInterface
{
	public boolean hasData(String typeName);

	public void setType(String typeName);

	public void refresh();
}
