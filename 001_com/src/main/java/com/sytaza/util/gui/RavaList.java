/*
 * A JList over a fixed array of strings that shows each entry translated through Messages,
 * optionally behind a key prefix from the RavaDataRenderer mapping of the list's name, with an
 * icon from the matching ".image" entry. setListener connects the list to a RavaData object, so
 * each finished selection becomes its search value.
 */
package com.sytaza.util.gui;

import com.sytaza.util.RavaData;
import com.sytaza.util.language.Messages;

import java.awt.Component;
import java.awt.Graphics;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import solrivex.util.Log;

/**
 * Datalta haettavaan listaan.
 * Listaan voi asettaa mallin esim. string arraystä
 * ja render nimetään tietämään mikä listan nimi on.
 */
public class RavaList extends JList {

   public RavaList(RavaData rd, String[] saModel) {
      super(new MyListModel(rd, saModel));
      // The component is named after the data with "_list" appended; the renderer uses the ui_name
      // attribute when present and the data name otherwise.
      super.setName(rd.getName() + "_list");
      String name = rd.getAttribute("ui_name") == null ? rd.getName() : rd.getAttribute("ui_name");
      setCellRenderer(new LangRenderer(name));
   }
   
   public void setListener(RavaData rd) {
      addListSelectionListener(new MyListSelectionListener(rd));
   }

   /**
    * Read-only model over the array it was given; no change events are ever sent, so the stored
    * listeners are only kept for removal.
    */
   private static class MyListModel implements ListModel {

      RavaData rd;
      String[] saModel;
      Vector listeners;

      public MyListModel(RavaData rd, String[] saModel) {
         this.rd = rd;
         this.saModel = saModel;
      }

      public void addListDataListener(ListDataListener l) {
         if (listeners == null) {
            listeners = new Vector();
         }
         listeners.add(l);
      }

      public Object getElementAt(int index) {
         // An index outside the array throws ArrayIndexOutOfBoundsException.
         return saModel[index];
      }

      public int getSize() {
         return saModel.length;
      }

      public void removeListDataListener(ListDataListener l) {
         if (listeners != null) {
            listeners.remove(l);
         }
      }
   }

   private class MyListSelectionListener implements ListSelectionListener {

      RavaData rd;

      public MyListSelectionListener(RavaData rd) {
         this.rd = rd;
      }

      public void valueChanged(ListSelectionEvent e) {
         // Events sent while the selection is still adjusting are skipped, so the search value is
         // set once per finished selection; a cleared selection passes null, and failures are
         // printed rather than thrown.
         if (!e.getValueIsAdjusting()) {
            Object o = getSelectedValue();
            try {
               rd.setSearchValue(o != null ? o.toString() : null);
            } catch (Exception ex) {
               ex.printStackTrace();
            }
         }
      }
   }

   public static class LangRenderer extends DefaultListCellRenderer {

      private String name;

      public LangRenderer(String name) {
         this.name = name;
      }
      
      /**
       * Returns the display text for a value: with a prefix mapping, prefix "Status_" and value
       * "OPEN" look up "Status_OPEN" and fall back to "OPEN" when Messages returns the key
       * unchanged; without one the value itself is looked up; a null value gives null.
       */
      public String render( Object value ) {
         String s = null;
         String prfx = null;
         RavaDataRenderer.Mapping m = null;
         try {
            m = RavaDataRenderer.getMapping(name);
         } catch (Exception e) {
            // A missing mapping is only logged and then treated as no prefix.
            Log.log("JavaUI", 10, "No mapping for " + name);
         }
         if (value != null && m != null && m.needsPrefix()) {
            prfx = m.getPrefix();
            String tmp = prfx + value;
            String tmp2 = Messages.get(tmp);
            s = tmp.equals(tmp2) ? ("" + value) : tmp2;
         } else if (value != null) {
            s = Messages.get(("" + value));
         }
         return s;

      }
      
      /**
       * Same lookup as render, for callers that have a renderer name but no renderer instance.
       */
      public static String renderStatic( Object value, String name ) {
         String s = null;
         String prfx = null;
         RavaDataRenderer.Mapping m = null;
         try {
            m = RavaDataRenderer.getMapping(name);
         } catch (Exception e) {
            Log.log("JavaUI", 10, "No mapping for " + name);
         }
         if (value != null && m != null && m.needsPrefix()) {
            prfx = m.getPrefix();
            String tmp = prfx + value;
            String tmp2 = Messages.get(tmp);
            s = tmp.equals(tmp2) ? ("" + value) : tmp2;
         } else if (value != null) {
            s = Messages.get(("" + value));
         }
         return s;

      }

      public Component getListCellRendererComponent(JList list, Object value,
            int index, boolean isSelected, boolean cellHasFocus) {
         String s = null;
         String prfx = null;
         RavaDataRenderer.Mapping m = null;
         try {
            m = RavaDataRenderer.getMapping(name);
         } catch (Exception e) {
            Log.log("JavaUI", 10, "No mapping for " + name);
         }
         if (value != null && m != null && m.needsPrefix()) {
            prfx = m.getPrefix();
            String tmp = prfx + value;
            String tmp2 = Messages.get(tmp);
            s = tmp.equals(tmp2) ? ("" + value) : tmp2;
         } else if (value != null) {
            s = Messages.get(("" + value));
         }
         // The translated text, not the raw value, goes to the default renderer.
         JComponent c = (JComponent) super.getListCellRendererComponent(list, s,
               index, isSelected, cellHasFocus);
         if (JLabel.class.isAssignableFrom(c.getClass()) && value != null) {
            // The icon name is looked up from the same prefixed key plus ".image", e.g.
            // "Status_OPEN.image".
            String imageName = Messages.get((prfx != null ? prfx : "") + value + ".image");
            Icon icon = RavaImage.getImageIcon(imageName);
            ((JLabel) c).setIcon(icon);
         }
         c.setEnabled(true); // Keeps the cell from being drawn as disabled
         return c;
      }
   }

   /**
    * Paints nothing and only takes up 16 by 16 pixels.
    */
   private static class MyEmptyIcon implements Icon {

      public void paintIcon(Component c, Graphics g, int x, int y) {
      }

      public int getIconWidth() {
         return 16;
      }

      public int getIconHeight() {
         return 16;
      }
   }

}
