/*
 * Shows document thumbnails in a tree table, loading them in the background. getIcon serves images
 * from two static caches, whm for images as loaded and whmScaled for copies scaled to the current
 * width; on a miss it queues a request and returns the default thumbnail. A worker thread started
 * at class load takes requests in batches of up to 32, fetches the "thumbnail" attachments through
 * the document module, fills whm, then repaints the requesting table or sets the icon on the
 * requesting label. The application, width and caches are static and shared by every renderer; a
 * constructor must set app before the worker handles a request.
 */
package com.sytaza.app.dms.layers.layer5.control.treetable.renderers;

import com.sytaza.app.dms.layers.layer5.control.treetable.TreeTableWrapper;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.framework.gui.RavaDataTableCellRenderer;
import com.sytaza.util.RavaBinaryData;
import com.sytaza.util.RavaData;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.gui.RavaImage;
import com.sytaza.util.gui.RavaLabel;
import com.sytaza.util.threads.Queue;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import solrivex.util.TripleCache;

public class ThumbnailRenderer implements TableCellRenderer {
	private static ImageIcon defaultThumb = RavaImage.getImageIcon("thumb_1.png"); // TODO make variable
	/**
	 * One label is returned for every cell, so each call must reset its icon, tooltip and styling.
	 */
	private MyLabel label = new MyLabel(); // This is reused
	private static Application app;
	private TreeTableWrapper ttw;
	/**
	 * whm is keyed by the integer key; whmScaled by strings such as "100_42", width then key.
	 */
	private static TripleCache whm = new TripleCache(50, false);
	private static TripleCache whmScaled = new TripleCache(500, true);
	/**
	 * Compared by identity, so only this object marks a missing key; the default thumbnail's
	 * scaled copy is cached under -1 instead.
	 */
	private static final Integer NO_KEY = new Integer(-1);
	private static Queue QUEUE = new Queue();
	private static MyQueueThread myQueueThread = new MyQueueThread();
	private static int width;
	private static int maxWidth;
	private static int maxHeight;

	static {
		// The worker starts at class load, before any constructor has set app.
		myQueueThread.start();
		width = 100;
		maxWidth = 400;
		maxHeight = 400;
	}


	public ThumbnailRenderer(Application app, TreeTableWrapper ttw) {
		this.app = app;
		this.ttw = ttw;
		whm.debug = true;
		label.setOpaque(false);
	}







	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// Null, RavaIntegerData and other values are all reduced to an Integer key; anything not
		// an Integer becomes NO_KEY, which gives no icon.
		if (value == null) value = NO_KEY; // TODO something else...

		if (RavaIntegerData.class.isAssignableFrom(value.getClass()))
			value = ((RavaIntegerData)value).getValue();

		if (!Integer.class.isAssignableFrom(value.getClass())) value = NO_KEY;

		ImageIcon i = getIcon((Integer)value, this);

		// The row supplies styling through the mediator and the docdescr text for the tooltip.
		RavaRavaDataData rrdd = ttw.getRow(row);
		RavaDataTableCellRenderer.updateRendererComponent(isSelected, hasFocus, row, "SeaCri_Thumbnail", label, rrdd, ttw.getTreeTableMediator());

		label.setIcon(i);
		label.setToolTipText("" + value + "¦ " + rrdd.fuzzyGet("docdescr"));
		return label;
	}

	private static ImageIcon scaleImage100(ImageIcon icon){
				// A negative width keeps the aspect ratio, e.g. 600x1200 becomes 200x400.
				return new ImageIcon(icon.getImage().getScaledInstance(-1, maxHeight, java.awt.Image.SCALE_SMOOTH));
	}

	private static ImageIcon scaleImage(ImageIcon icon) {
		// Portrait images are fitted by height, others by width; at width 100, 200x400 becomes
		// 50x100 and 300x200 about 100x67.
		boolean narrow = (icon.getIconWidth() < icon.getIconHeight());
		return new ImageIcon(icon.getImage().getScaledInstance(narrow ? -1 : width, narrow ? width : -1, java.awt.Image.SCALE_SMOOTH));
	}

	public void requestRepaint() {
		ttw.getTableComponent().repaint();
	}

	public static ImageIcon getIcon(Integer key, ThumbnailRenderer instance) {
		return getIcon(key, instance, false);
	}

	public static class QueueObj {
		Integer key;

		ThumbnailRenderer instance;

		public QueueObj(Integer key, ThumbnailRenderer instance) {
			this.key = key;
			this.instance = instance;
		}
	}

	public static class ComponentQueueObject extends QueueObj {
		JComponent c;

		public ComponentQueueObject(Integer key, JComponent component) {
			super(key, null);
			this.c = component;
		}
	}

	public static ImageIcon getIcon(Integer key, ThumbnailRenderer instance, boolean maxSize) {
		return getIcon(key, instance, maxSize, false);
	}

	public static ImageIcon getIcon(Integer key, ThumbnailRenderer instance,
			boolean maxSize, boolean forObjectInfo) {
		// A cached scaled copy is used only at the current width and not for forObjectInfo, which
		// instead gets an uncached 64-pixel-high copy of the loaded image.
		if (key == NO_KEY)
			return null;
		ImageIcon scaled, ret;
		scaled = (ImageIcon) whmScaled.get("" + width + "_" + key);
		if (scaled != null && scaled.getIconWidth() == width
				&& !forObjectInfo)
			return scaled;
		ret = (ImageIcon) whm.get(key.intValue());
		if ((ret != null) && forObjectInfo)
			return new ImageIcon(ret.getImage().getScaledInstance(-1,
					64, java.awt.Image.SCALE_SMOOTH));
		if (ret == null) { // not loaded yet: queue a request and show the default thumbnail
			QUEUE.put(new QueueObj(key, instance));
			ret = defaultThumb;
			key = -1;
		}

		boolean narrow = ret.getIconWidth() < ret.getIconHeight();
		// At width 100, a 120x80 image is rescaled and cached, while a 60x90 portrait is returned
		// unchanged.
		if ((!narrow && ret.getIconWidth() != width)
				|| (narrow && ret.getIconHeight() > width)) {
			ImageIcon i = scaleImage(ret);
			whmScaled.put("" + width + "_" + key, i);
			return i;
		}
		return ret;
	}

	/**
	 * Unlike the renderer overload, maxSize returns the loaded image unscaled, and a miss queues
	 * the component so the worker can set its icon.
	 */
	public static ImageIcon getIcon(Integer key, JComponent instance, boolean maxSize, boolean forObjectInfo) {
		if (key == NO_KEY) return null;
		ImageIcon scaled, ret;
		// scaled icons are cached per width and key
		scaled = (ImageIcon) whmScaled.get("" + width + "_" + key);
		if (scaled != null && scaled.getIconWidth() == width && !forObjectInfo && !maxSize) return scaled;

		ret = (ImageIcon) whm.get(key.intValue()); // unscaled images as loaded
		if (ret != null && forObjectInfo) return new ImageIcon(ret.getImage().getScaledInstance(-1,64, java.awt.Image.SCALE_SMOOTH));
		if (ret != null && maxSize) return ret;
		if (ret == null) { // not loaded yet: queue a request and show the default thumbnail
			QUEUE.put(new ComponentQueueObject(key, instance));
			ret = defaultThumb;
			key = -1;
		}

		boolean narrow = (ret.getIconWidth() < ret.getIconHeight());
		if ((!narrow && ret.getIconWidth() != width) || (narrow && ret.getIconHeight() > width)) {
			ImageIcon i = scaleImage(ret);
			whmScaled.put("" + width + "_" + key, i);
			return i;
		}
		return ret;
	}

	private static void log(String s){
		System.out.println("[Thumbnail Renderer] " + s);
	}

	private static void requestThumbnail(QueueObj[] qoa) {
		// An exception prints its stack trace and ends the batch; keys not yet in whm are queued
		// again on their next lookup.
		try {
		ArrayList al = new ArrayList();
		ThumbnailRenderer instance = null;
		JComponent comp = null;
		Integer componentKey = null;
		// Of the batch, only the last renderer and the last component seen are kept for the
		// repaint step.
		for (int x = 0; x < qoa.length; x++) {
			if (qoa[x] == null) continue;
			Integer key = qoa[x].key;
			if (qoa[x] != null) {
				if (ComponentQueueObject.class.isAssignableFrom(qoa[x].getClass()) ) {
					comp = ((ComponentQueueObject)qoa[x]).c;
					componentKey = ((ComponentQueueObject) qoa[x]).key;
				}
				if (qoa[x].instance != null) {
					instance = qoa[x].instance;
				}
			}
			
			// Keys already in whm are not fetched again; each remaining key is sent as "#" plus
			// the number.
			if ( key == null || whm.containsKey(key) ) continue;

			al.add("#" + key);
		}

		String[] sa = (String[])al.toArray(new String[al.size()]);
		RavaRavaDataData rrdd = app.layer.layer4.getDocumentModule().getAttachments(app.session, sa, "thumbnail");
		for (RavaData rd:rrdd) {
			RavaRavaDataData rrddRow = (RavaRavaDataData)rd;
			RavaBinaryData rbd = (RavaBinaryData)rrddRow.get("content");
			RavaIntegerData thumbkey = (RavaIntegerData)rrddRow.get("thumbkey");
			// Rows without thumbkey are skipped; rows without content cache the default thumbnail
			// so the key is not requested again.
			if (thumbkey == null) continue;
			if (rbd != null && rbd.getValue() != null) {
				ImageIcon icon = new ImageIcon(rbd.getValue());
				// Images taller than maxHeight are shrunk to maxHeight before caching.
				if (icon.getIconHeight() > maxHeight) icon = scaleImage100(icon);
				if (icon != null) whm.put(thumbkey.getIntValue(), icon );
			} else {
				whm.put(thumbkey.getIntValue(), defaultThumb);
			}
		}
		
			if (instance != null) {
				instance.requestRepaint();
			}
			if (comp != null) {
				// The label gets the loaded image unscaled, or null if its key is absent from whm.
				if (RavaLabel.class.isAssignableFrom(comp.getClass())) ((RavaLabel)comp).setIcon((ImageIcon)whm.get(componentKey));
				comp.repaint();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setWidth(int intValue)
	{
		// Clamps to maxWidth, e.g. 600 gives 400; the static width affects every renderer and the
		// scaled cache keys.
		width = intValue < maxWidth?intValue:maxWidth;
	}

	public static RavaLabel getNewLabel(int key) {
		RavaLabel ret = new RavaLabel("");
		// forObjectInfo asks for a 64-pixel-high copy; before loading, the default thumbnail is
		// returned and nothing is repainted later.
		ImageIcon i = getIcon(key, (ThumbnailRenderer) null, true, true);
		ret.setIcon(i);
		return ret; // Calling this many times might be a problem, but at least we get
		// icons from cache
	}

	public static ImageIcon getImageIcon(int key, int w, JComponent c) {
		// Width is swapped only for this lookup and then restored, so the scaled copy is cached
		// under w.
		int orig = width;
		width = w;
		ImageIcon ret = getIcon(key, c, false, false);
		width = orig;
		return ret;
	}

	public static ImageIcon getImageIcon(int key, int w) {
		int orig = width;
		width = w;
		ImageIcon ret = getIcon(key, (ThumbnailRenderer) null, true, false);
		width = orig;
		return ret;
	}



	private static class MyLabel extends JLabel{
		/**
		 * The label is not opaque, so its background is filled by hand before the icon and text
		 * are painted.
		 */
		public void paint(Graphics g) {
			Graphics2D g2 = (Graphics2D)g;
			g2.setColor(getBackground());
			g2.fillRect(0, 0, getWidth(), getHeight());
			super.paint(g);
		}
	}

	public static void addtoQueue(ThumbnailRenderer.QueueObj qo)
	{
		QUEUE.put(qo);
	}

	private static class MyQueueThread extends Thread {
		public void run(){
			// Loops forever, one batch at a time; any null slots in a batch are skipped by
			// requestThumbnail.
			while (true) {
				QueueObj[] oa = new QueueObj[32];
				QUEUE.getSkipping(oa);
				ThumbnailRenderer.requestThumbnail(oa);
			}
		}
	}

}
