/*
 * Loads GIF images and icons from a shared base URL and gates them by a global display mode. All
 * methods are static and share three fields: the codebase prefix, the show mode and an icon cache
 * for criteria and type icons. Any call that passes a non-null base URL overwrites the shared
 * codebase, so later one-argument calls use it too. getCachedIcon maps a kind and a name to a path
 * under images/, checks the mode, and loads through getImageIcon and getImage. getImageModeSelect
 * builds one menu entry per mode.
 */
package com.sytaza.app.dms.layers.layer5.gui.images;

import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.gui.RavaAction;
import com.sytaza.util.gui.RavaSelect;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ImageFactory {
    public static final String DMS_LOGO = "images/default/dmslogo.gif";
    public static final String AURIC_LOGO = "images/default/auric.gif";
    public static final String SYTAZA_LOGO = "images/default/ravalogo.gif";
    public static final String WAIT_IMAGE = "images/default/wait.gif";
    public static final String VIEW_BUTTON = "images/default/viewbtn.gif";
    public static final String SEARCH_BUTTON = "images/default/seabtn.gif";

    public static final String ADD_SEARCH_BUTTON = "images/default/adseabtn.gif";
    public static final String CLEAR_CRITERIA_BUTTON = "images/default/clrcrbtn.gif";

    public static final String HELP_BUTTON = "images/default/helpbtn.gif";
    public static final String EXCLAMATION_MARK = "images/default/exclamat.gif";
    public static final String NEW_BUTTON = "images/default/newbtn.gif";
    public static final String PLOT_BUTTON = "images/default/plotbtn.gif";
    public static final String EDIT_BUTTON = "images/default/editbtn.gif";
    public static final String ODMA_CANCEL_BUTTON = "images/default/cancelbtn.gif";
    public static final String ODMA_SELECT_BUTTON = "images/default/selectbtn.gif";
    public static final String ODMA_SELECTREADONLY_BUTTON = "images/default/selectreadonlybtn.gif";
    public static final String INFO_BUTTON = "images/default/infobtn.gif";

    public static final String VIEW_BUTTON_MOUSE = "images/default/viewbtnA.gif";
    public static final String SEARCH_BUTTON_MOUSE = "images/default/seabtnA.gif";

    public static final String ADD_SEARCH_BUTTON_MOUSE = "images/default/adseabtnA.gif";
    public static final String CLEAR_CRITERIA_BUTTON_MOUSE = "images/default/clrcrbtnA.gif";

    public static final String HELP_BUTTON_MOUSE = "images/default/helpbtnA.gif";
    public static final String NEW_BUTTON_MOUSE = "images/default/newbtnA.gif";
    public static final String PLOT_BUTTON_MOUSE = "images/default/plotbtnA.gif";
    public static final String EDIT_BUTTON_MOUSE = "images/default/editbtnA.gif";
    public static final String CANCEL_BUTTON_MOUSE = "images/default/cancelbtnA.gif";
    public static final String ODMA_CANCEL_BUTTON_MOUSE = "images/default/cancelbtnA.gif";
    public static final String ODMA_SELECT_BUTTON_MOUSE = "images/default/selectbtnA.gif";
    public static final String ODMA_SELECTREADONLY_BUTTON_MOUSE = "images/default/selectreadonlybtnA.gif";
    public static final String INFO_BUTTON_MOUSE = "images/default/infobtnA.gif";
    public static final String AURIC_EVO_LOGO = "images/default/auricevo.gif";

    /**
     * Icon kinds for getCachedIcon; NONE keeps the bare images/ prefix.
     */
    public static final int NONE = -1;
    public static final int TYPE = 0;
    public static final int CRITERIA = 1;
    public static final int CUSTOM_CRITERIA = 2;
    public static final int CRITERIA_VALUES = 3;
    public static final int CUSTOM_CRITERIA_VALUES = 4;

    /**
     * Display modes, in rising order of how many icons getCachedIcon returns; 0 also suppresses
     * getImageIcon except for the wait image.
     */
    public static final int SHOW_NONE = 0;
    public static final int SHOW_DEFAULT = 1;
    public static final int SHOW_LABELS = 2;
    public static final int SHOW_VALUES = 3;

    /**
     * Keyed by the relative path before spaces are replaced. Keys omit the codebase, so entries
     * cached before setCodebase stay in use afterwards.
     */
    private static Hashtable images = new Hashtable();
    private static String codebase = "";
    private static int show = SHOW_DEFAULT;

    public static Image getImage(String filename) {
        return getImage(codebase, filename);
    }

    public static void setIcons(Action action) {
    }

    /**
     * A null base keeps the current codebase; a malformed concatenated URL yields null.
     */
    public static Image getImage(String baseURL, String filename) {
        if (baseURL != null)
            codebase = baseURL;

        URL url = null;
        try {
            url = new URL(codebase + filename);
        } catch (Exception e) {
            return null;
        }
        if (codebase == null)
            return null;

        // Toolkit.getImage returns without waiting for the pixels; the ImageIcon wrapper in
        // getImageIcon waits for loading.
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    public static ImageIcon getImageIcon(String filename) {
        return getImageIcon(codebase, filename);
    }

    public static ImageIcon getImageIcon(String baseURL, String filename) {
        if (baseURL != null)
            codebase = baseURL;

        if (codebase == null)
            return null;

        // With images switched off only the wait image is still loaded
        if (show <= 0) {
            if (filename.equals(WAIT_IMAGE))
                ;
            else
                return null;
        }
        // Reached for every mode above 0, and for WAIT_IMAGE in any mode. With SHOW_NONE, a
        // request for HELP_BUTTON returns null before this point.
        Image image = getImage(codebase, filename);
        if (image != null)
            return new ImageIcon(image);
        return null;
    }

    public static void setCodebase(String codebase) {
        ImageFactory.codebase = codebase;
    }

    public static void setShowMode(int mode) {
        show = mode;
    }

    public static Icon getCachedIcon(int type, String name) {
        // An unset or empty codebase disables all cached icons, unlike getImageIcon, which only
        // rejects null.
        if (codebase == null || codebase.equals(""))
            return null;

        // Drops the seven-character SeaCri_ prefix so criteria names map to bare file names.
        if (name.startsWith("SeaCri_"))
            name = name.substring(7);

        String prefix = "images/";
        // Mode gate: modes at or below 0 return nothing, and in SHOW_DEFAULT only kind NONE
        // passes. SHOW_LABELS also rejects the two value kinds below, and SHOW_VALUES allows all
        // kinds.
        if (show <= 0 || show == SHOW_DEFAULT && type != NONE)
            return null;

        if (type == TYPE)
            prefix = prefix + "type/";
        else if (type == CRITERIA)
            prefix = prefix + "criteria/labels/";
        else if (type == CUSTOM_CRITERIA) {
            if (show == SHOW_DEFAULT)
                return null;
            prefix = prefix + "criteria/labels/Custom_";
        } else if (type == CRITERIA_VALUES) {
            if (show == SHOW_DEFAULT)
                return null;
            if (show == SHOW_LABELS)
                return null;
            prefix = prefix + "criteria/values/";
        } else if (type == CUSTOM_CRITERIA_VALUES) {
            if (show == SHOW_DEFAULT)
                return null;
            if (show == SHOW_LABELS)
                return null;
            prefix = prefix + "criteria/values/Custom_";
        }

        // Example: kind CRITERIA with name SeaCri_Doc Type in SHOW_LABELS gives the key
        // images/criteria/labels/Doc Type.gif, and the file is loaded from
        // images/criteria/labels/Doc_Type.gif.
        name = prefix + name + ".gif";
        Object ret = images.get(name);
        if (ret == null) {
            if (codebase == null)
                return null;
            try {
                // A Hashtable cannot hold a null value, so a null icon makes put throw. The
                // exception is caught and printed, which means a missing image is not cached and
                // is looked up again on the next call.
                ret = getImageIcon(codebase, name.replace(' ', '_'));
                images.put(name, ret);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return (Icon) ret;
    }

    /**
     * One entry per display mode, from no images up to labels and values.
     */
    public static RavaSelect getImageModeSelect(Application app) {
        RavaSelect select = new RavaSelect("GuiAct_ImageMode");
        select.add(new RavaSelect(new MyRavaAction("GuiBtn_ImageModeNoImages",
                app, ImageFactory.SHOW_NONE)));
        select
                .add(new RavaSelect(new MyRavaAction(
                        "GuiBtn_ImageModeOnlyDefault", app,
                        ImageFactory.SHOW_DEFAULT)));
        select.add(new RavaSelect(new MyRavaAction("GuiBtn_ImageModeAlsoLabels",
                app, ImageFactory.SHOW_LABELS)));
        select
                .add(new RavaSelect(new MyRavaAction(
                        "GuiBtn_ImageModeAlsoLabelsAndValues", app,
                        ImageFactory.SHOW_VALUES)));
        return select;
    }

    @SuppressWarnings("serial")
    public static class MyRavaAction extends RavaAction {
        private Application app;
        private int imageType;

        public MyRavaAction(String name, Application app, int imageType) {
            super(name);
            this.app = app;
            this.imageType = imageType;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
        }
    }
}
