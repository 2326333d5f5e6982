/*
 * Swing table that shows search results and paints image watermarks over them, tiled across the
 * baselined row ranges the wrapper model reports, or across the whole table when the mediator is
 * in relation view. Row height changes are passed to registered listeners so a companion table can
 * keep its rows aligned. Mouse movement records the hovered cell and whether its column holds
 * images or user info, and createToolTip and getToolTipText read those fields to pick an image
 * tooltip, an HTML user tooltip, or none. The table model must be a TreeTableWrapper, which also
 * supplies baseline rows, column classes and cell values.
 */
package com.sytaza.app.dms.layers.layer5.control.treetable;

import com.sytaza.app.dms.layers.interlayer.UserInfo;
import com.sytaza.app.dms.layers.layer5.control.treetable.renderers.ThumbnailRenderer;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.gui.RavaImage;
import com.sytaza.util.gui.lnf.evo9.Evo9ToolTipUI;
import com.sytaza.util.language.Messages;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.ToolTipManager;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import solrivex.util.Log;

public class ResultTableComponent extends JTable {

    /**
     * Carries the row index and its new height in pixels to RowHeightListener implementations; the
     * fields are package-visible so listeners in this package read them directly.
     */
    public class RowHeightChangedEvent extends EventObject {
        int row;
        int height;
        public RowHeightChangedEvent(Object source, int row, int height) {
            super(source);
            this.row = row;
            this.height = height;
        }
    }

    /**
     * Notified in registration order from setRowHeight; a listener added twice receives each event
     * twice, and remove drops only one occurrence.
     */
    private ArrayList<RowHeightListener> listeners = new ArrayList<RowHeightListener>();
    /**
     * Same object as the table model, kept with its concrete type for baseline rows, the mediator
     * and tooltip lookups.
     */
    private TreeTableWrapper wrapper;

    // For thumbnail tooltips
    protected int thumbHeight;
    /**
     * Set on every mouse move and read by createToolTip and getToolTipText; hoveringCol is a model
     * column index, and both indexes are -1 when the pointer is outside any cell.
     */
    private boolean hoveringThumbnail = false;
    private boolean hoveringUser = false;
    private int hoveringRow = -1;
    private int hoveringCol = -1;

    /**
     * Fallback tile for baselined rows whose class has no watermark of its own.
     */
    private ImageIcon watermarkBaseline = RavaImage.getImageIcon("themes/evo9/BaselineWatermark.png");
    /**
     * Loaded on the first paint in relation view; the flag stops further load attempts even when
     * that load yields null, so the relation view at that first paint decides the image.
     */
    private ImageIcon watermarkVirtual = null;
    private boolean watermarkVirtualInited = false;

    public ResultTableComponent(TableModel tableModel, TableColumnModel colModel) {
        super(tableModel, colModel);
        setName("GuiTbl_SearchResultTable");
        setDragEnabled(true);
        // The cast throws ClassCastException for any other model type.
        this.wrapper = (TreeTableWrapper)tableModel;

        addMouseMotionListener(new MyMouseMotionAdapter());
        // Fills the static class-to-watermark map on the first construction only; later tables
        // reuse it.
        initBaseLineImages();
    }

    @Override
    public void setRowHeight(int row, int rowHeight) {
        int old = super.getRowHeight(row);
        // Unchanged heights send no event, so a listener that sets the same height back cannot
        // start an endless loop.
        if (old == rowHeight) return;
        super.setRowHeight(row, rowHeight);
        Iterator<RowHeightListener> iter = listeners.iterator();
        while (iter.hasNext()) {
            iter.next().rowHeightChanged(new RowHeightChangedEvent(this,row, rowHeight));
        }
    }

    public void addRowHeightListener(RowHeightListener rhl) {
        listeners.add(rhl);
    }

    public void removeRowHeightListener(RowHeightListener rhl) {
        listeners.remove(rhl);
    }

    /**
     * Starts editing through JTable, then moves keyboard focus into the editor component, if one
     * was created, so typed keys reach the editor. The log line gets the model column through the
     * wrapper's table component.
     */
    public boolean editCellAt(int row, int column, EventObject e) {
        boolean ret = super.editCellAt(row, column, e);
        if (null != getEditorComponent()) {
            getEditorComponent().requestFocusInWindow();
        }

        Log.log("JavaUI", 10, "Edit Selected Row: " + row + " ,model column: " + wrapper.getTableComponent().convertColumnIndexToModel(column) + " ,table column: " + column + " , edit: " + ret);
        return ret;
    }

    @Override
    public int getRowHeight(int row) {
        return super.getRowHeight(row);
    }

    @Override
    public void paint(Graphics g) {
        // Watermarks are drawn after the cells so they lie over the rendered content; the
        // relation-view watermark is drawn only when the wrapper reports no baselined rows.
        super.paint(g);
        boolean virtual = wrapper.getTreeTableMediator().isRelationView();
        ArrayList<TreeTableWrapper.BaselineRowSet> rows = wrapper.getBaselineRows();
        if (!rows.isEmpty()) {
            paintBaselineWatermark(g, rows);
        } else if (virtual) {
            initVirtualWatermark();
            paintVirtualWatermark(g);
        }
    }

    private void paintBaselineWatermark(Graphics g, ArrayList<TreeTableWrapper.BaselineRowSet> rows) {

        // A missing or zero-sized image would make the tiling loops below step by zero and never
        // end, so nothing is drawn.
        if (watermarkBaseline == null || watermarkBaseline.getIconHeight() <= 0 || watermarkBaseline.getIconWidth() <= 0) {
            return;
        }

        // Working on a copy keeps the clip and translation changes below off the caller's
        // Graphics.
        Graphics2D original = (Graphics2D) g.create();

        // Draw Baseline watermark on all baselined rows
        for (int loops = 0; loops < rows.size(); loops++) {
            int start = rows.get(loops).start;
            int end = rows.get(loops).end;

            Rectangle first = getCellRect(start, 0, false);
            // Region spans the full table width from the top of the start row, with height equal
            // to the default row height times the inclusive row count: for start 3, end 5 and row
            // height 20 it is 60 pixels tall.
            Rectangle full = new Rectangle(first.x, first.y, getWidth(), getRowHeight() * (end - start + 1));
            // create with bounds moves the origin to the region's corner and clips to it, so tiles
            // drawn from (0,0) begin at the first baselined row and are cut at the region's edge.
            Graphics2D g2 = (Graphics2D) original.create(full.x, full.y, full.width, full.height);
            int loopsx = 0, loopsy = 0;
            // Lookup is by lower-cased class name to match the keys written in initBaseLineImages;
            // an unknown class or an unusable image falls back to the default tile.
            ImageIcon background = baselineWatermarks.get(rows.get(loops).className.toLowerCase());
            if (background == null || background.getIconHeight() <= 0 || background.getIconWidth() <= 0) {
                background = watermarkBaseline;
            }
            // For a 64x64 icon over a 200x130 region, x takes 0, 64, 128, 192 and y takes 0, 64,
            // 128, giving 4 by 3 tiles with the last row and column clipped.
            for (int y = 0; y < full.height; y += background.getIconHeight()) {
                for (int x = 0; x < full.width; x += background.getIconWidth()) {
                    g2.drawImage(background.getImage(), loopsx * background.getIconWidth(), loopsy * background.getIconHeight(), null);
                    loopsx++;
                }
                loopsx = 0;
                loopsy++;
            }
            g2.dispose();
        }
        original.dispose();
    }

    /**
     * Same tiling as the baseline watermark, but over the whole table on one Graphics copy.
     */
    private void paintVirtualWatermark(Graphics g) {

        if (watermarkVirtual == null || watermarkVirtual.getIconHeight() <= 0 || watermarkVirtual.getIconWidth() <= 0) {
            return;
        }

        Graphics2D g2 = (Graphics2D) g.create();
        int loopsx = 0, loopsy = 0;
        for (int y = 0; y < getHeight(); y += watermarkVirtual.getIconHeight()) {
            for (int x = 0; x < getWidth(); x += watermarkVirtual.getIconWidth()) {
                g2.drawImage(watermarkVirtual.getImage(), loopsx * watermarkVirtual.getIconWidth(), loopsy * watermarkVirtual.getIconHeight(), null);
                loopsx++;
            }
            loopsx = 0;
            loopsy++;
        }
        g2.dispose();
    }

    /**
     * Image name is the mediator's relation view value followed by Watermark.png in the evo9 theme
     * folder.
     */
    private void initVirtualWatermark() {
        if ((watermarkVirtual != null) || watermarkVirtualInited) return;
        watermarkVirtual = RavaImage.getImageIcon("themes/evo9/" + wrapper.getTreeTableMediator().getRelationView() + "Watermark.png");
        watermarkVirtualInited = true;
    }

    /**
     * Shared by every instance and built once; keys are lower-cased class names.
     */
    private static HashMap<String, ImageIcon> baselineWatermarks;
    /**
     * A class gets its own image only when Messages returns a text other than the key
     * BslWtm_Class_ plus the class name; an unchanged key counts as no entry and maps the class to
     * the default tile. A null or empty class list leaves the map empty.
     */
    private void initBaseLineImages() {
        if (baselineWatermarks != null) return;
        ArrayList<String> baselineClasses = TreeTableMediator.getBaselineClasses();
        Log.log("JavaUI",10,"baseline classes "+baselineClasses);
        System.out.println("baseline classes "+baselineClasses);
        if (baselineClasses == null || baselineClasses.isEmpty()) {
            baselineWatermarks = new HashMap<String, ImageIcon>(0);
            return;
        }
        baselineWatermarks = new HashMap<String, ImageIcon>(baselineClasses.size());
        Iterator<String> iter = baselineClasses.iterator();
        while (iter.hasNext()) {
            String s = iter.next();
        	String fileName = Messages.get("BslWtm_Class_"+s);
            if (!fileName.equals("BslWtm_Class_"+s)) {
                baselineWatermarks.put(s.toLowerCase(), RavaImage.getImageIcon(fileName));
                Log.log("JavaUI", 10, "Inited baseline " + s + "  watermark " + fileName);
                System.out.println("Inited baseline " + s + "  watermark " + fileName);
            } else {
                baselineWatermarks.put(s.toLowerCase(),watermarkBaseline);
            }
        }
        System.out.println("baseline watermarks "+baselineWatermarks);
    }

    /**
     * Records the hovered cell and classifies its model column: image columns enable the thumbnail
     * tooltip, user-info columns the user tooltip, and any other column clears the tooltip text.
     */
    private class MyMouseMotionAdapter extends MouseMotionAdapter {
        @Override
        public void mouseMoved(MouseEvent e) {
            Point p = e.getPoint();
            int col = columnAtPoint(p);
            // Column classes come from the model, so the view index is converted first; -1 outside
            // the columns stays -1.
            col = convertColumnIndexToModel(col);
            int row = rowAtPoint(p);
            // Both flags are reset first so a previous hover never carries over to the new cell.
            hoveringThumbnail = false;
            hoveringUser = false;
            hoveringRow = row;
            hoveringCol = col;

            if (RavaImage.class.isAssignableFrom(wrapper.getColumnClass(col))) {
                hoveringThumbnail = true;
            } else if (UserInfo.class.isAssignableFrom(wrapper.getColumnClass(col))) {
                hoveringUser = true;
            } else {
                setToolTipText(null);
            }
        }
    }

    /**
     * Draws the thumbnail named by the tooltip text in place of the text and sizes the tooltip to
     * that image, falling back to the Evo9 text tooltip when no image is found.
     */
    private class MyImageToolTipUI extends Evo9ToolTipUI {
        public void paint(Graphics g, JComponent c) {
            g.setColor(c.getForeground());

            ImageIcon ii = getImgeIcon(((JToolTip)c).getTipText(), c);

            if (ii != null) {
                g.drawImage(ii.getImage(),0,0,c);
            } else {
                super.paint(g, c);
            }
        }

        public Dimension getPreferredSize(JComponent c) {
            String s = ((JToolTip)c).getTipText();
            String tipText = s.substring(s.indexOf("¦")+1);
            if (tipText == null) tipText = "";
            ImageIcon ii = getImgeIcon(s, c);

            if (ii != null && ii.getImage() != null)
                return new Dimension(ii.getImage().getWidth(c), ii.getImage().getHeight(c));
            else {
                return super.getPreferredSize(c);
            }
        }

        /**
         * Text must split on ¦ into exactly two parts, the first an integer: 5¦name asks the
         * renderer with size 1, 42¦name with 150. Null, empty or wrongly split text gives null,
         * and a non-integer first part throws NumberFormatException.
         */
        public ImageIcon getImgeIcon(String tiptext, JComponent c) {
            if (tiptext == null || tiptext.length() == 0) return null;
            String[] sa = tiptext.split("¦");
            if (sa.length != 2) return null;

            RavaIntegerData thumbkey = new RavaIntegerData("thumbkey", Integer.parseInt(sa[0]));

            if (thumbkey == null) return null;
            if (thumbkey.getValue() < 10) {    //One hundredth proportional size demanded
                return ThumbnailRenderer.getImageIcon(thumbkey.getIntValue(), 1, c);
            } else {                            //150x150 px demanded
                return ThumbnailRenderer.getImageIcon(thumbkey.getIntValue(), 150, c);
            }
        }
    }

    /**
     * The dismiss delay is set on the shared ToolTipManager, so it applies to all tooltips until
     * changed again.
     */
    public JToolTip createToolTip() {
        if (hoveringThumbnail) {
            ToolTipManager.sharedInstance().setDismissDelay(5000);
            return new ImageToolTip();
        } else {
            ToolTipManager.sharedInstance().setDismissDelay(hoveringUser ? 5000:2000);
            return super.createToolTip();
        }
    }

    private class ImageToolTip extends JToolTip {

        public ImageToolTip() {
            setUI(new MyImageToolTipUI());
        }
    }

    /**
     * Parses the hovered cell's value as an integer key, looks up the user tooltip and turns
     * newlines into HTML line breaks; any exception or a null result falls back to JTable's own
     * tooltip text.
     */
    public String getToolTipText() {
        if (!hoveringUser || hoveringRow < 0 || hoveringCol < 0 || hoveringRow > getRowCount()) {
            return null;
        } else {
            int key;
            try {
                key = Integer.parseInt(wrapper.getValueAt(hoveringRow, hoveringCol) + "");
                String s =  wrapper.app.ttl.getUserToolTip(key);
                return s != null ? "<html>"+s.replaceAll("\\n", "<br/>") : super.getToolTipText();
            } catch (Exception e) {
                return super.getToolTipText();
            }
        }
    }

    /**
     * Implemented by tables that copy this table's row heights, such as the row header table.
     */
    public interface RowHeightListener {
        public void rowHeightChanged(RowHeightChangedEvent e);
    }
}
