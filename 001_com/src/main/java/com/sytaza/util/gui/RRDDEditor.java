/*
 * Builds a Swing form from a RavaRavaDataData in which each field becomes a label plus either an
 * editor that writes user input back into the field or a read-only viewer. Static factories pick
 * the mode, and the private constructor calls getPanel, which recurses into nested
 * RavaRavaDataData as wrapped sub-panels in multi-panel mode or as inline editors. Required fields
 * are collected during the build, and every edit runs fullCheck, which tells the registered
 * listener whether all of them are non-empty. After each build pass, text components in the panel
 * tree are highlighted with the provider's search text.
 */
package com.sytaza.util.gui;

import com.sytaza.util.RavaBooleanData;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaListData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.RavaStringData;
import com.sytaza.util.language.Messages;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

import solrivex.util.Log;

/**
 * Renders a RavaRavaDataData within a <b>RavaPanel that uses RavaGridLayout</b>. This
 * renderer supports a number of depth levels; in multi-panel mode each nested level is
 * wrapped with its name as a label, optionally inside a scroll pane.
 * <p>
 * Linking to a HighLightedTextProvider provides visual feedback to text search hits by
 * highlighting all occurrences in the text components in yellow.
 * <p>
 * add a RavaActionListener to be able to act on any state change. when state changes
 * event Internal_RequirementsFilled or Internal_RequirementsNotFilled means that 
 * all RavaData with an attribute of "required" is filled or not.
 * 
 */
@SuppressWarnings("unused")
public class RRDDEditor extends RavaPanel {
	
	/**
	 * Creates an editor panel for the given RavaRavaDataData
	 */
	public static RRDDEditor getEditorPanel(RavaRavaDataData rrdd) {
		// Editor mode with depth 1, so a nested RavaRavaDataData field shows the unsupported-depth
		// label instead of a sub-form; text fields also sync on focus changes.
		return new RRDDEditor(rrdd, true, 1, 1, null, false, true);
	}

	public static RRDDEditor getEditorPanel(RavaRavaDataData rrdd, boolean focus) {
		// Same as above, except that focus chooses whether text fields also copy their value on
		// focus gain and loss.
		return new RRDDEditor(rrdd, true, 1, 1, null, false, focus);
	}

	public static RRDDEditor getViewerPanel(
		RavaRavaDataData rrdd,
		HighLightedTextProvider hltp) {
		// Read-only with one panel level; depth 10 only matters to getEditor, which is never
		// called when editable is false.
		return new RRDDEditor(rrdd, false, 10, 1, hltp, false, true);
	}

	public static RRDDEditor getViewerMultiPanel(
		RavaRavaDataData rrdd,
		HighLightedTextProvider hltp,
		boolean scroll) {
		// Two panel levels: each top-level nested RavaRavaDataData becomes its own labelled
		// sub-panel, optionally scrollable, and the other top-level fields are not shown.
		return new RRDDEditor(rrdd, false, 10, 2, hltp, scroll, true);
	}

	private RavaRavaDataData rrdd;
	/**
	 * Fields whose required attribute is true, gathered by getPanel and checked by fullCheck.
	 */
	private Vector required = new Vector();
	/**
	 * Only one listener is kept, and a later addRavaActionListener call replaces it.
	 */
	private RavaActionListener listener;
	private boolean editable;
	private int depth;
	private HighLightedTextProvider hltp;
	private boolean scroll = false;
	/**
	 * When false, text fields get no FocusListener and sync only on action and caret events.
	 */
	private boolean focus = true;

	private RRDDEditor(
		RavaRavaDataData rrdd,
		boolean editable,
		int depth,
		int panelLevels,
		HighLightedTextProvider hltp,
		boolean scroll,
		boolean focus) {
		super(rrdd.getName());
		this.rrdd = rrdd;
		this.editable = editable;
		this.depth = depth;
		this.hltp = hltp;
		this.scroll = scroll;
		this.focus = focus;
		// This runs after the fields are assigned because getPanel reads editable, scroll, focus
		// and hltp.
		getPanel(rrdd, depth, this, panelLevels);
	}

	/**
	 * Builds a virtual JPanel for this RavaRavaDataData layout and binds it to
	 * the RavaPanel specified. can consist of recursive structures
	 */
	private void getPanel(
		RavaRavaDataData rrdd,
		int depth,
		RavaPanel panel,
		int panelLevels) {
		RavaGridLayout rgl = null;
		// Multi-level panels use a one-column grid that stretches heights; a single level uses a
		// grid with labelCol 0 that holds alternating label and editor components.
		if (panelLevels > 1) {
			rgl = new RavaGridLayout(1, 1, 4, 3);
			rgl.heightStretch = true;
			rgl.addHeight = true;
			rgl.externalDividers = true;
			setResizeable(true);
			rgl.preferredLayoutSize(this);
		}
		else {
			rgl = new RavaGridLayout(2, 1, 5, 1);
			rgl.heightStretch = false;
			rgl.heightOverflow = false;
			rgl.labelCol = 0;
		}
		panel.setLayout(rgl);
		if (panelLevels > 1) {
			// At this level only nested RavaRavaDataData children are shown, each wrapped with its
			// name.
			for (int i = 0; i < rrdd.size(); i++) {
				RavaData rd = rrdd.get(i);
				if (RavaRavaDataData.class.isAssignableFrom(rd.getClass())) {
					RavaRavaDataData rrddX = (RavaRavaDataData) rd;
					RavaScrollPane rsp = null;
					RavaPanel newPanel = new RavaPanel();
					// With scroll on, the sub-panel sits in a scroll pane with no horizontal bar
					// and 16-pixel vertical unit increments.
					if (scroll) {
						rsp = new RavaScrollPane(newPanel);
						rsp.getVerticalScrollBar().setUnitIncrement(16);
						rsp.setOpaque(false);
						rsp
							.setHorizontalScrollBarPolicy(
								ScrollPaneConstants
									.HORIZONTAL_SCROLLBAR_NEVER);
					}
					panel.add(
						wrap(rd.getName(), scroll ? rsp : newPanel, false,true));
					// The child is filled after wrapping with one fewer panel level; with
					// panelLevels 2 the child call takes the single-level branch below.
					getPanel(rrddX, depth - 1, newPanel, panelLevels - 1);
				}
			}
		}
		else {
			for (int i = 0; i < rrdd.size(); i++) {
				RavaData rd = rrdd.get(i);
				try {
					// Hidden fields are skipped entirely, adding neither label nor editor, but if
					// the hidden check throws, the field is still shown.
					if (RavaDataRenderer.isHiddenField(rd)) {
						continue;
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				// A field without a name, or the thumbnail field, gets a blank label so the row
				// still has a label cell.
				if (rd == null
					|| rd.getName() == null
					|| rd.getName().equalsIgnoreCase("SeaCri_Thumbnail")) {
					panel.add(new RavaLabel(""));
				}
				else {
					panel.add(getLabel(rd));
				}
				// A field with editable attribute false (default true) gets a viewer even in
				// editor mode.
				boolean bEdit = editable;
				if (editable && !rd.getBooleanAttribute("editable", true)) {
					bEdit = false;
				}
				JComponent editor =
					bEdit ? getEditor(rd, depth) : getViewer(rd);
				// The first editor built in editor mode becomes the focus target, and later ones
				// leave it unchanged.
				if (getFocusTarget() == null && editable) {
					setFocusTarget(editor);
				}
				panel.add(editor);
				// A missing required attribute counts as false.
				if (RavaBooleanData
					.getBoolean(rd.getAttribute("required"), false)) {
					required.add(rd);
				}
			}
		}
		// Highlighting runs after every build pass, including each recursive one, and always walks
		// the whole tree from this panel down.
		doHighLight(hltp);
	}

	public void addRavaActionListener(RavaActionListener ral) {
		// Registering runs fullCheck at once, so the new listener learns the current filled state.
		listener = ral;
		fullCheck();
	}

	private void fullCheck() {
		// An empty required list counts as filled, so the listener then receives
		// Internal_RequirementsFilled.
		boolean filled = true;
		for (int i = 0; i < required.size(); i++) {
			RavaData rd = (RavaData) required.elementAt(i);
			if (rd.isEmpty()) {
				filled = false;
			}
		}
		if (listener != null) {
			if (!filled) {
				listener.ravaActionPerformed(
					"Internal_RequirementsNotFilled",
					rrdd);
			}
			else {
				listener.ravaActionPerformed(
					"Internal_RequirementsFilled",
					rrdd);
			}
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// Get an *editable* editor for field rd
	// ////////////////////////////////////////////////////////////////////////
	private JComponent getLabel(RavaData rd) {
		return new RavaLabel(rd.getName());
	}

	private JComponent getEditor(final RavaData rd, int depth) {
		// A string field with a non-empty all_values list becomes a choice list instead of a text
		// field.
		if (RavaStringData.class.isAssignableFrom(rd.getClass())) {
			final RavaStringData rsd = (RavaStringData) rd;
			String[] list = rsd.getAttributeList("all_values");
			if (list != null && list.length > 0) {
				return getListEditor(rd, list);
			}
			final RavaTextField rtf = new RavaTextField(rsd.getValue());
			rtf.setName(rd.getName() + "_text");
			// All three listeners copy the text into rsd and rerun fullCheck: on Enter, on every
			// caret move and, when focus is on, on focus gain and loss.
			ActionListener al = new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					rsd.setValue(rtf.getText());
					event(rsd);
				}
			};
			CaretListener cl = new CaretListener() {
				public void caretUpdate(CaretEvent e) {
					rsd.setValue(rtf.getText());
					event(rsd);
				}
			};
			FocusListener fl = new FocusListener() {
				public void focusGained(FocusEvent e) {
					rsd.setValue(rtf.getText());
					event(rsd);
				}
				public void focusLost(FocusEvent e) {
					rsd.setValue(rtf.getText());
					event(rsd);
				}
			};
			rtf.addActionListener(al);
			rtf.addCaretListener(cl);
			if (focus) {
				rtf.addFocusListener(fl);
			}
			return rtf;
		}
		else if (RavaBooleanData.class.isAssignableFrom(rd.getClass())) {
			final RavaBooleanData rbd = (RavaBooleanData) rd;
			// The checkbox starts from the field value, with false as the default, and writes the
			// new state back on each click.
			final RavaCheckBox rcb =
				new RavaCheckBox("", rbd.getValue(false));
			rcb.setName(rd.getName() + "_checkbox");
			ActionListener al = new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					rbd.setValue(rcb.isSelected());
					event(rbd);
				}
			};
			rcb.addActionListener(al);
			return rcb;
		}
		else if (RavaListData.class.isAssignableFrom(rd.getClass())) {
			// List fields go to the list editor with whatever all_values holds.
			String[] list = rd.getAttributeList("all_values");
			return getListEditor(rd, list);
		}
		else if (RavaRavaDataData.class.isAssignableFrom(rd.getClass())) {
			// Nested data renders inline as a single-level sub-form only while depth is above 1;
			// e.g. with depth 2 the child is built at depth 1, so its own nested fields get the
			// unsupported-depth label.
			if (depth > 1) {
				RavaRavaDataData rrddX = (RavaRavaDataData) rd;
				RavaPanel newPanel = new RavaPanel();
				getPanel(rrddX, depth - 1, newPanel, 1);
				return newPanel;
			}
			else {
				return new RavaLabel("GuiLbl_UnsupportedDepth");
			}
		}
		else {
			return new RavaLabel("GuiLbl_Unsupported");
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// Get an *uneditable* viewer for field rd
	// ////////////////////////////////////////////////////////////////////////
	private JComponent getViewer(RavaData rd) {
		try {
			// Both a short and a long rendering are made, and a newline at index 1 or later in the
			// long one switches to a read-only scrolling text area; "a\nb" does, "\nab" does not.
			String val = RavaDataRenderer.getRenderedString(rd, true, false);
			String valLong = RavaDataRenderer.getRenderedString(rd, true, true);
			if (valLong.indexOf("\n") > 0) {
				RavaTextArea rta = new RavaTextArea(valLong);
				rta.setEditable(false);
				// Only a provider with non-blank text highlights here, and highlight itself also
				// ignores text shorter than 2 characters.
				if (hltp != null) {
					String hl = hltp.getHighLightText();
					if (hl != null && hl.trim().length() > 0) {
						highlight(rta, hl);
					}
				}
				return new RavaScrollPane(rta);
			}
			else {
				RavaLabel rl;
				// The thumbnail field becomes a centred label whose icon is requested from the
				// field's mapping, passing the label and 200.
				if (rd.getName().equalsIgnoreCase("SeaCri_Thumbnail")) {
					rl = new RavaLabel("");
					rl.setHorizontalAlignment(JLabel.CENTER);
					ImageIcon ii =
						RavaDataRenderer
							.getMapping(rd.getName())
							.requestImage(rd, rl, 200);
					rl.setIcon(ii);
					RavaDataRenderer
						.getMapping(rd.getName())
						.requestImage(rd, rl, 200);
					return rl;
				}
				else {
					String prfx = null;
					RavaDataRenderer.Mapping m = null;
					// A missing mapping is only logged, and the field then renders without a
					// prefix.
					try {
						m = RavaDataRenderer.getMapping(rd.getName());
					}
					catch (Exception e) {
						Log.log("JavaUI", 10, "No mapping for " + rd.getName());
					}
					// The icon key is the optional mapping prefix, then the search value, then
					// ".image", looked up through Messages; e.g. prefix "P_" and value "x" give
					// "P_x.image".
					if (rd.getSearchValue() != null
						&& m != null
						&& m.needsPrefix()) {
						prfx = m.getPrefix();
					}
					Icon icon =
						RavaImage.getImageIcon(
							Messages.get(
								(prfx != null ? prfx : "")
									+ rd.getSearchValue()
									+ ".image"));
					// List fields become an HTML-wrapped label of the long rendering; any other
					// field becomes a read-only text field that shows the short form with the long
					// form as its tooltip.
					if (RavaListData.class.isAssignableFrom(rd.getClass())) {
						rl =
							new RavaLabel(RavaLabel.htmlWrap(valLong));
						rl.setIcon(icon);
						return rl;
					}
					else {
						RavaTextField rtf = new RavaTextField(val, true);
						rtf.setEditable(false);
						rtf.setToolTipText(valLong);
						if (icon != null) {
							rtf.setIcon(icon);
						}
						return rtf;
					}
				}
			}
		}
		catch (Exception e) {
			// Any rendering failure falls back to a plain label of the field's search value.
			e.printStackTrace();
			return new RavaLabel(rd.getSearchValue());
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// Build a RavaList editor for field rd
	// ////////////////////////////////////////////////////////////////////////
	private JComponent getListEditor(final RavaData rd, String[] list) {
		RavaData rdf = rd;
		final RavaList rl = new RavaList(rdf, list);
		// selection_mode is applied only when present, and it must parse as an integer.
		if (rdf.getAttribute("selection_mode") != null) {
			rl.setSelectionMode(
				Integer.parseInt(
					rdf.getAttribute("selection_mode", "2")));
		}

		ListSelectionListener lsl = new ListSelectionListener() {
			// Every selection change reruns fullCheck; once the adjustment settles, the selected
			// value, or null, is stored as the search value and checked again.
			public void valueChanged(ListSelectionEvent e) {
				event(rdf);
				if (!e.getValueIsAdjusting()) {
					Object o = rl.getSelectedValue();
					try {
						rdf.setSearchValue(o != null ? o.toString() : null);
						event(rdf);
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		};
		rl.addListSelectionListener(lsl);
		String sOld = rd.getAttribute("old");
		String sDefault = rd.getAttribute("default");
		// The default attribute wins over old, and because the listener is already attached, any
		// selection event raised here reaches it.
		if (sDefault != null) {
			rl.setSelectedValue(sDefault, true);
		}
		else if (sOld != null) {
			rl.setSelectedValue(sOld, true);
		}
		return rl;
	}

	/**
	 * The changed field is not used, because any edit triggers a full recheck of all required
	 * fields.
	 */
	private void event(RavaData rd) {
		fullCheck();
	}

	// ////////////////////////////////////////////////////////////////////////
	// Logging
	// ////////////////////////////////////////////////////////////////////////
	public static void log(String message) {
		System.out.println("[RRDDEditor] " + message);
	}

	/**
	 * Highlights all occurrences of <b>searchText</b> inside the
	 * <b>comp</b> component with yellow background. e.g.
	 * <code>highlight(myEditor, "food");</code>
	 */
	private void highlight(JTextComponent comp, String searchText) {
		// Existing highlights are cleared first, so a blank or one-character search removes all
		// highlighting.
		try {
			Highlighter hilite = comp.getHighlighter();
			hilite.removeAllHighlights();
			if (searchText == null || searchText.length() < 2) {
				return;
			}
			Document doc = comp.getDocument();
			if (doc == null) {
				return;
			}
			String text = doc.getText(0, doc.getLength());
			int pos = 0;
			// Matching is case-insensitive and non-overlapping; e.g. searching "aa" in "aaaa"
			// marks 0-2 and 2-4.
			while ((pos =
				text.toLowerCase().indexOf(searchText.toLowerCase(), pos))
				>= 0) {
				hilite.addHighlight(
					pos,
					pos + searchText.length(),
					new DefaultHighlighter.DefaultHighlightPainter(
						new Color(255, 255, 66)));
				pos += searchText.length();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void doHighLight(HighLightedTextProvider hltp) {
		myLoop(this);
	}

	//////////////////////////////////////////////////////////////////////////
	// Seek for textBoxes and highlight = part of loop = recursive
	//////////////////////////////////////////////////////////////////////////
	private void myLoop(Container cont) {
		Component[] c = cont.getComponents();
		for (int x = 0; c != null && x < c.length; x++) {
			// Text components are highlighted and not descended into, and other containers are
			// searched recursively; without a provider, text components are treated as plain
			// containers.
			if (c[x] != null
				&& JTextComponent.class.isAssignableFrom(c[x].getClass())
				&& hltp != null) {
				highlight((JTextComponent) c[x], hltp.getHighLightText());
				c[x].repaint();
			}
			else if (
				c[x] != null
					&& Container.class.isAssignableFrom(c[x].getClass())) {
				myLoop((Container) c[x]);
			}
		}
	}

}
