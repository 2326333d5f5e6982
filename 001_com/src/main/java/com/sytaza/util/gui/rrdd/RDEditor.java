/*
 * Edits one named data item in a widget chosen by the item's runtime class, and keeps that widget
 * in step with a shared model in both directions. User edits go through event(String) to
 * model.event. The model calls back event(name, value), which applies the value through the Setter
 * only when the name matches this editor. The mute flag breaks the loop: while this editor is
 * pushing or applying a value, its own widget callbacks do nothing. A constraint from the model
 * replaces the choices of list and tree fields and shows the editor, which starts hidden when the
 * item has the "depends" attribute.
 */
package com.sytaza.util.gui.rrdd;

import com.sytaza.util.RavaBooleanData;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaDateData;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaListData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.RavaTreeData;
import com.sytaza.util.gui.RavaDataRenderer;
import com.sytaza.util.gui.RavaDateRange2;
import com.sytaza.util.gui.RavaIntField;
import com.sytaza.util.gui.RavaLabel;
import com.sytaza.util.gui.RavaListField;
import com.sytaza.util.gui.RavaPanel;
import com.sytaza.util.gui.RavaRadioList;
import com.sytaza.util.gui.RavaTextArea;
import com.sytaza.util.gui.RavaTreeField;
import com.sytaza.util.simple.RavaDate;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComponent;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class RDEditor extends RavaPanel implements RavaRavaDataDataListener {

	/**
	 * Key used to match model callbacks to this editor; taken from the item at construction.
	 */
	private String 					name;
	/**
	 * True while a value is being pushed to the model or written into the widget; widget listeners
	 * then skip event(String).
	 */
	private boolean 				mute = false;
	private RavaRavaDataDataModel model;
	/**
	 * Writes a value into whichever widget the constructor built.
	 */
	private Setter 					setter;
	/**
	 * Mapping looked up by the item's name; when it is null, list and tree fields start with no
	 * rows.
	 */
	private RavaDataRenderer.Mapping 		m;

	public RDEditor(RavaRavaDataDataModel model, RavaData rd) throws Exception {
		this.model = model;
		this.name = rd.getName();

		JComponent jc = null;
		
		m = RavaDataRenderer.getMapping(name);

		System.out.println("Class of '" + this.name + "': " + rd.getClass() + "\t value: " + rd.getSearchValue());

		// The branches are tested in order and the first match wins; any other item type falls
		// through to a read-only label.
		if(RavaStringData.class.isAssignableFrom(rd.getClass())) {
			final RavaStringData  rsd = (RavaStringData) rd;
			// The text area starts from getValue, while the other branches start from
			// getSearchValue.
			final RavaTextArea rtf = new RavaTextArea(rsd.getValue());
			ActionListener al = new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					event(rtf.getText());
				}
			};
			rtf.addActionListener(al);
			// Fires on every caret move, so each intermediate text is pushed while typing. Mute
			// stops the model's echo, written back through setText, from pushing again.
			CaretListener cl = new CaretListener() {
				public void caretUpdate(CaretEvent e) {
					System.out.println("RavaTextArea caretUpdate");
					event(rtf.getText());	
					System.out.println("RavaTextArea caretUpdate ok");
				}
			};
			rtf.addCaretListener(cl);
			FocusListener fl = new FocusListener() {
				public void focusGained(FocusEvent e) {}
				public void focusLost(FocusEvent e) {
					event(rtf.getText());	
				}
			};
			rtf.addFocusListener(fl);

			jc = rtf;
			
			setter = new Setter() {
				public void set(String value) {
					rtf.setText(value);
				}
			};
		} else
		if(RavaIntegerData.class.isAssignableFrom(rd.getClass())) {
			final RavaIntegerData  rid = (RavaIntegerData) rd;
			final RavaIntField rif = new RavaIntField();
			rif.setOpaque(true);
			rif.setText(rd.getSearchValue());
			ActionListener al = new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					event(rif.getParsed());
				}
			};
			rif.addActionListener(al);
			CaretListener cl = new CaretListener() {
				public void caretUpdate(CaretEvent e) {
					event(rif.getParsed());	
				}
			};
			rif.addCaretListener(cl);
			FocusListener fl = new FocusListener() {
				public void focusGained(FocusEvent e) {}
				// Pushes the parsed value, then rewrites the field with its parsed form under
				// mute, so this normalising setText does not trigger another push through the
				// caret listener.
				public void focusLost(FocusEvent e) {
					event(rif.getParsed());	
					mute = true;
					rif.setText(rif.getParsed());
					mute = false;
				}
			};
			rif.addFocusListener(fl);

			jc = rif;
			
			setter = new Setter() {
				public void set(String value) {
					rif.setText(value);
				}
			};
			
		} else
		if(RavaBooleanData.class.isAssignableFrom(rd.getClass())) {
			final RavaBooleanData rbd = (RavaBooleanData) rd;
			// Three choices, where the third carries a null value instead of "true" or "false".
			final RavaRadioList rrl = new RavaRadioList(
				new String[] {"SeaCri_RadBtnTrue", "SeaCri_RadBtnFalse", "*"},
				new String[] {"true", "false", null},
				rbd.getSearchValue()
			);
			ActionListener al = new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					event(rrl.getSelected());
				}
			};
			rrl.setActionListener(al);
			
			jc = rrl;

			setter = new Setter() {
				public void set(String value) {
					rrl.setSelected(value);
				}
			};
			
		} else
		if(RavaDateData.class.isAssignableFrom(rd.getClass())) {
			final RavaDateData rdd = (RavaDateData) rd;
			final RavaDateRange2 rdr = new RavaDateRange2();
			rdr.hideLabel();
			// An empty date item leaves the range unset.
			if(! rd.isEmpty()) {
				rdr.set(new RavaDate(rd.getSearchValue()));
			}
			ActionListener al = new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					// Only the 'from' text of the range is pushed to the model.
					event(rdr.getFromIsoText());
				}
			};
			rdr.addActionListener(al);
			
			jc = rdr;
			
			setter = new Setter() {
				public void set(String value) {
					rdr.set(value);
				}
			};
			
		} else
		if(RavaListData.class.isAssignableFrom(rd.getClass())) {
			final RavaListField 	rlf = new RavaListField();
			if(m != null) rlf.setRows(m.getConfig().getSearchObjects());
			ActionListener al = new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					event(rlf.get());
				}
			};
			rlf.setActionListener(al);
			
			jc = rlf;
			
			setter = new Setter() {
				public void set(String value) throws Exception {
					rlf.set(value);
				}
				// Replaces the list's available rows without touching the selected value.
				public void constraint(String value) throws Exception {
					rlf.setRows(value);
				}
			};
			
		} else
		if(RavaTreeData.class.isAssignableFrom(rd.getClass())) {
			final RavaTreeField 	rtf = new RavaTreeField();
			if(m != null) rtf.setRows(m.getConfig().getSearchObjects());
			ActionListener al = new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					event(rtf.get());
				}
			};
			rtf.setActionListener(al);
			
			jc = rtf;
			
			setter = new Setter() {
				public void set(String value) throws Exception {
					rtf.set(value);
				}
				public void constraint(String value) throws Exception {
					rtf.setRows(value);
				}
			};
			
		} else {
			
			
			// Fallback for unhandled item types: a label whose text the model can update but the
			// user cannot edit.
			final RavaLabel rl = new RavaLabel(rd.getSearchValue());
			jc = rl;
			
			setter = new Setter() {
				public void set(String value) {
					rl.setText(value);
				}
			};
		
		}
		
		noWrap(this, jc);

		// From here on, model events and constraints for any name reach this editor.
		model.addRRDDListener(this);
		
		// Dependent items stay hidden until the model sends a constraint for this name.
		if(rd.getBooleanAttribute("depends", false)) setVisible(false);
	}

	/**
	 * Does nothing while muted. Otherwise it sets mute around model.event, so the model's callback
	 * to this editor, and any widget events fired while the value is applied, are ignored. Model
	 * exceptions are printed and swallowed, and mute is then cleared.
	 */
	private void event(String searchValue) {
		if(mute) return;
		try {
			mute = true;
			model.event(name, searchValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mute = false;
	}

	/**
	 * Restores the previous mute value instead of clearing it, so a set nested inside
	 * event(String) leaves mute true until the outer push finishes.
	 */
	private void set(String value) throws Exception {
		boolean oldMute = mute;
		mute = true;
		System.out.println("set("+name+"): " + value);
		try {
			setter.set(value);
		} finally {
			mute = oldMute;
		}
	}

	/**
	 * Adapter for the chosen widget; constraint is a no-op except in the list and tree setters.
	 */
	private abstract class Setter {
		public abstract void set(String value) throws Exception;
		public void constraint(String value) throws Exception {
			return;
		}
	}

	/**
	 * Ignores other names; for this editor's own name it updates the choices and makes the editor
	 * visible. Always returns false.
	 */
	public boolean constraint(String name, String value) throws Exception {
		if(name.equals(this.name)) {
			setter.constraint(value);
			setVisible(true);
		}
		return false;
	}

	/**
	 * Applies the value only for this editor's own name. Always returns false; the model does the
	 * change detection.
	 */
	public boolean event(String name, String value) throws Exception {
		if(name.equals(this.name)) {
			this.set(value);
		}
		return false;
	}

}
