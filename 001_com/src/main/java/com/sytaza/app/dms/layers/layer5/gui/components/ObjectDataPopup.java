/*
 * Works as a cell editor that hands out one ObjectDataCriteria per criteria name, built from the
 * app's search field on first request and cached in htCriteria afterwards. getComponent seeds that
 * criteria with the cell's old value, attaches a change listener, returns its editor and records
 * the criteria in lastOdc. getCellEditorValue, the mouse-listener methods, focusLastODC and
 * setCursor all act on lastOdc, so a criteria must be requested first; only getCellEditorValue and
 * setCursor tolerate it being null.
 */
package com.sytaza.app.dms.layers.layer5.gui.components;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.SearchField;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.algorithms.RavaDataExecutor;
import com.sytaza.util.gui.RavaDataRenderer;

import java.awt.Cursor;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.CellEditor;
import javax.swing.JComponent;
import javax.swing.event.MouseInputListener;

/**
 * Popup that displays an ObjectDataCriteria
 */
public class ObjectDataPopup
		extends AbstractCellEditor
		implements CellEditor, RavaDataExecutor.Provider {
	private Hashtable htCriteria = new Hashtable();
	private Application app;
	private Vector listeners = new Vector();
	private ObjectDataCriteria lastOdc;
	private boolean returnRD = true;
	private boolean allowTextAreaEditing = false;

	public ObjectDataPopup(Application app) {
		this.app = app;
		listeners = new Vector();
	}

	/**
	 * A null result from initObjectDataCriteria is not cached, so the next request for that name
	 * tries again. The text-area and asterisk flags are applied on every fetch because
	 * allowTextAreaEditing may change after the criteria was cached.
	 */
	private ObjectDataCriteria getObjectDataCriteria(String criteriaName) {
		ObjectDataCriteria odc = (ObjectDataCriteria) htCriteria.get(criteriaName);
		if (odc == null) {
			odc = initObjectDataCriteria(criteriaName);
			if (odc == null)
				return null;
			htCriteria.put(criteriaName, odc);
		}
		odc.setAllowTextAreaEditing(allowTextAreaEditing);
		odc.setHideAsterisk(true);
		return odc;
	}

	public void setAllowTextAreaEditing(boolean b) {
		allowTextAreaEditing = b;
	}

	/**
	 * @param criteriaName  fieldName
	 * @param oldValue      data
	 * @param ccl           listener
	 * @return editor
	 */
	public JComponent getComponent(
			String criteriaName, Object oldValue, CriteriaChangeListener ccl) {
		ObjectDataCriteria odc = getObjectDataCriteria(criteriaName);
		if (odc == null)
			return null;
		// Values that are not RavaData are wrapped as string data with an empty name; a null
		// oldValue becomes the text "null".
		if (oldValue != null && RavaData.class.isAssignableFrom(oldValue.getClass()))
			odc.setCriteriaSilent((RavaData) oldValue);
		else
			odc.setCriteriaSilent(new RavaStringData("", oldValue + ""));
		lastOdc = odc;

		// A cached criteria keeps only its first listener until removeAllCriteriaChangeListener
		// clears them, yet the given listener still receives the initial-value event, with index
		// -1, on every call.
		if (ccl != null && !odc.hasListener()) {
			odc.addCriteriaChangeListener(ccl);
		}
		if (ccl != null) {
			ccl.setInitialValue(new CriteriaChangedEvent(this
					, oldValue, -1, CriteriaChangedEvent.EVENT_INTIAL_VALUE));
		}
		odc.setAllowTextAreaEditing(allowTextAreaEditing);
		odc.setHideAsterisk(true);

		return odc.getEditor();
	}

	public void removeAllCriteriaChangeListener() {
		if (htCriteria == null)
			return;

		for (Object o : htCriteria.values()) {
			ObjectDataCriteria odc = (ObjectDataCriteria) o;
			if (odc != null)
				odc.removeAllCriteriaChangeListener();
		}
	}

	public void addMouseInputListener(MouseInputListener milf) {
		lastOdc.addMouseListener(milf);
	}

	public void removeMouseInputListener(MouseInputListener milf) {
		lastOdc.removeMouseListener(milf);
	}

	public void setCursor(Cursor c) {
		if (lastOdc != null)
			lastOdc.setCursor(c);
	}

	private ObjectDataCriteria initObjectDataCriteria(String criteriaName) {
		int event = 2;
		SearchField sf = ObjectDataPanel.getSearchField(app, criteriaName, null, event);

		ObjectDataCriteria odc = null;
		try {
			// The search type picks the constructor: 8 and 12 use the eight-argument form, 5, 7
			// and 4 pass true as the last argument, and every other type passes false.
			if (sf.getSearchType() == 8
					|| sf.getSearchType() == 12) {
				odc = new ObjectDataCriteria(
						null, sf, event, app, null,
						false, true, true);
			} else if (sf.getSearchType() == 5
					|| sf.getSearchType() == 7) {
				odc = new ObjectDataCriteria(
						null, sf, event, app, null, true);
			} else if (sf.getSearchType() == 4) {
				odc = new ObjectDataCriteria(
						null, sf, event, app, null, true);
			} else {
				odc = new ObjectDataCriteria(
						null, sf, event, app, null, false);
			}
		} catch (Exception e) {
			// Any failure, including a null search field, is printed and leaves odc null; lastOdc
			// is still overwritten with it.
			e.printStackTrace();
		}
		lastOdc = odc;
		return odc;
	}

	public void focusLastODC() {
		lastOdc.requestFocus();
	}

	/**
	 * With returnRD set, the criteria's raw value is written into a new RavaData made for the
	 * search field under the real name, and that RavaData is returned even if the update fails;
	 * otherwise the raw value is returned.
	 */
	@Override
	public Object getCellEditorValue() {
		if (lastOdc == null)
			return null;

		Object val = lastOdc.getCriteria();
		if (returnRD) {
			SearchField sf = lastOdc.getSearchField();
			String realName = DMSConstants.getRealName(lastOdc.getName(), false);
			RavaData rd = ObjectDataPanel.getRavaData(sf, realName);
			try {
				ObjectDataCriteria.update(val, rd, null, lastOdc.event);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return rd;
		} else {
			return val;
		}
	}

	/**
	 * Returns the format of the named field's mapped search field only when it begins with "=", so
	 * "=x" is returned but "x" gives null; a missing mapping, config or format and any exception
	 * also give null.
	 */
	@Override
	public String getFunction(String dataName) {
		try {
			String realName = DMSConstants.getRealName(dataName);
			RavaDataRenderer.Mapping m = RavaDataRenderer.getMapping(realName);
			if (m == null)
				return null;
			SearchField sf = (SearchField) m.getConfig();
			if (sf == null)
				return null;

			String f = sf.getFormat();
			if (f == null || !f.startsWith("="))
				return null;
			return sf.getFormat();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public boolean shouldAllowEdit() {
		return true;
	}

	private static void log(String s) {
		System.out.println("[ObjectDataPopup] " + s);
	}
}
