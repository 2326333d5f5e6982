/*
 * Builds a Swing menu for choosing the look and feel and, through two submenus, the Metal and Evo
 * themes, and tells registered listeners after each change. The constructor installs EvoLNF once,
 * lists the installed looks without Nimbus, adds cross-platform and system entries, and groups the
 * entries as radio items that share one RadioListener. The static methods setLNF, setMetalTheme
 * and setEvoTheme apply the same changes without the menu. They record the chosen theme names in
 * static fields that the getters return. Listeners sit in a weak, synchronized map, and
 * sendLNFChangedEvent calls each one after a switch.
 */
package com.sytaza.util.gui.lnf;

import com.sytaza.util.gui.RavaAction;
import com.sytaza.util.gui.RavaMenu;
import com.sytaza.util.gui.RavaMetalTheme;
import com.sytaza.util.gui.RavaRadioButtonMenuItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.ButtonGroup;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.MetalTheme;

/**
 * Menu for selecting and setting the current look & feel.
 */

public class LNFMenu extends RavaMenu
{
    /**
     * Slot 0 is the cross-platform entry and slot 1 the system entry; slot i+2 matches lafInfos[i]
     * after Nimbus is removed, and updateState relies on this layout.
     */
    RavaRadioButtonMenuItem[] radios;

    /**
     * Listeners are the keys and every value is null; because the keys are weak, a listener that
     * nothing else references can drop out, so callers must keep their own reference to it.
     */
    private static final Map listeners = Collections.synchronizedMap(new WeakHashMap());

    /**
     * Holds the class name of the last Metal theme, in the form setMetalTheme passes to
     * Class.forName, so getMetalTheme's value can be fed back to setMetalTheme to restore it.
     */
    static String metalTheme;
    static String evoTheme;
    static String lastLNF;

    // ************************************************************************
    // ************************************************************************
    // ************************************************************************

    public LNFMenu()
    {
        super("LnfMen_Look&Feel"); // i18n

        // Install EvoLNF
        installOnce("EvoLookAndFeel", "com.sytaza.util.gui.lnf.EvoLNF");

        // Crea el menu con todos los LookAndFeel disponibles
        UIManager.LookAndFeelInfo[] lafInfos = UIManager.getInstalledLookAndFeels();

        // The returned array is shorter by one when a Nimbus entry exists, so every index below
        // refers to this filtered array and not to UIManager's list.
        lafInfos= removeNimbus(lafInfos); // Omit Nimbus L&F

        // Two more slots than looks, for the cross-platform and system entries at 0 and 1.
        radios    = new RavaRadioButtonMenuItem[lafInfos.length + 2];
      			
        // Two extra menu items for the cross-platform and system options
        radios[0] = new RavaRadioButtonMenuItem("GuiLnf_CrossPlatform"); // i18n
        radios[0].setActionCommand("GuiLnf_CrossPlatform");
        radios[1] = new RavaRadioButtonMenuItem("GuiLnf_System"); // i18n
        radios[1].setActionCommand("GuiLnf_System");
      
        // Each radio's action command is the look's class name, which RadioListener passes
        // straight to UIManager.setLookAndFeel.
        for (int i=0; i < lafInfos.length; i++) {
      	    if (isNimbus(lafInfos[i])==false) {
                  radios[i+2] = new RavaRadioButtonMenuItem(lafInfos[i].getName());
                  radios[i+2].setActionCommand(lafInfos[i].getClassName());
              }
        }

        // Añade todos los radio al button group.
        ButtonGroup group = new ButtonGroup();
        // One ButtonGroup for all radios, so selecting one in updateState clears the others.
        for (int i=0; i<radios.length; i++) {
            group.add(radios[i]);
        }

        RadioListener myListener = new RadioListener();
        for (int i=0; i<radios.length;i++) {
            radios[i].addActionListener(myListener);
        }

        for (int i = 0; i < radios.length; i++) {
            add(radios[i]);
        }

        // Runs after every radio exists, since updateState reads radios by index; the theme
        // submenus are added after the radios.
        updateState();
        add(new MetalThemesMenu());
        add(new EvoThemesMenu());
    }

    private UIManager.LookAndFeelInfo[] removeNimbus(UIManager.LookAndFeelInfo[] lafInfos)
    {
        // Removes Nimbus from the list.

        if (containsNimbus(lafInfos)==false) return lafInfos;

        // For example, [Metal, Nimbus, Motif] gives a result of length 2 holding Metal at 0 and
        // Motif at 1.
        UIManager.LookAndFeelInfo[] ret= new UIManager.LookAndFeelInfo[lafInfos.length -1];

        boolean nimbusFound= false;
        for (int x=0; x<lafInfos.length; x++) {
            if (isNimbus(lafInfos[x])==true) {
                nimbusFound=true;
            } else {
                // Entries after the Nimbus match move down one slot: Motif at x = 2 goes to index
                // 1.
                ret[x + ((nimbusFound==true)? (-1) : 0)] = lafInfos[x];
            }
        }

        return ret;
    }

    private boolean containsNimbus(UIManager.LookAndFeelInfo[] lafInfos)
    {
        // A null array is treated as having no Nimbus entry.
        for (int x=0; lafInfos!=null && x<lafInfos.length; x++) {
            if (lafInfos[x].getClassName().toLowerCase().indexOf("nimbus")>-1) return true;
        }

        return false;
    }

    private boolean isNimbus(UIManager.LookAndFeelInfo info)
    {
        // Case-insensitive substring test on the class name, so any class with "nimbus" anywhere
        // in its name counts.
        return info.getClassName().toLowerCase().indexOf("nimbus")>-1;
    }

    // ************************************************************************
    // ************************************************************************
    // ************************************************************************

    public static void setLNF(String lnfName)
    {
        // Takes either a plain class name or an Evo or Evo9 class name with a "_theme" suffix; a
        // failure only prints a message.
        try {
            // Is there any custom theme chosen?
            if (lnfName.startsWith("com.sytaza.util.gui.lnf.EvoLNF_")) {
                // 31 is the length of the "com.sytaza.util.gui.lnf.EvoLNF_" prefix, so only the
                // theme name after the underscore is passed on.
                setEvoTheme(lnfName.substring(31));
                lnfName = "com.sytaza.util.gui.lnf.EvoLNF";
            }
            else if (lnfName.startsWith("com.sytaza.util.gui.lnf.Evo9LNF_")) {
                // 32 is the length of the "com.sytaza.util.gui.lnf.Evo9LNF_" prefix, one more
                // than the Evo prefix because of the "9".
                setEvoTheme(lnfName.substring(32));
                lnfName = "com.sytaza.util.gui.lnf.Evo9LNF";
            }


            // Receives the name with any theme suffix removed, so UIManager loads the base class.
            UIManager.setLookAndFeel(lnfName);
            // Gives disabled combo boxes the selection foreground colour of the new look; it must
            // come after setLookAndFeel, which resets the defaults.
            UIManager.put("ComboBox.disabledForeground", UIManager.getColor("ComboBox.selectionForeground"));

        } catch (Exception exc) {
            System.err.println("Could not load LookAndFeel: " + lnfName); // i18n
        }
        // Listeners are told even when loading failed, so they may see the look that was already
        // in place.
        sendLNFChangedEvent();
    }

    class RadioListener implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            String lnfName = e.getActionCommand();
            try {
                // Only the two fixed commands set on radios 0 and 1 are special; any other command
                // is taken as a class name.
                if (lnfName.equals("GuiLnf_CrossPlatform")) { // i18n
                    System.out.println("Loading lnf: " + UIManager.getCrossPlatformLookAndFeelClassName()); // i18n
                    UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
                } else
                if (lnfName.equals("GuiLnf_System")) { // i18n
                    System.out.println("Loading lnf: " + UIManager.getSystemLookAndFeelClassName()); // i18n
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                } else {
                    UIManager.setLookAndFeel(lnfName);
                }
            } catch (Exception exc) {
            	  exc.printStackTrace();
                // Every radio is a RavaRadioButtonMenuItem with this listener, so the cast holds
                // for events from this menu.
                RavaRadioButtonMenuItem button = (RavaRadioButtonMenuItem) e.getSource();
                button.setEnabled(false); // Disables the button because the Look and Feel is not supported
                // Moves the selection back to the radio matching the look still in force, since
                // the group has already selected the failed one.
                updateState();
                System.err.println("Could not load LookAndFeel: " + lnfName); // i18n
            }
            sendLNFChangedEvent();
        }
    }

    private void updateState()
    {
        // Checks cross-platform first, so when Metal is the cross-platform look the selection goes
        // to slot 0 and not to Metal's own entry.
        String lnfName = UIManager.getLookAndFeel().getClass().getName();
        if (lnfName.equals(UIManager.getCrossPlatformLookAndFeelClassName())) {
            radios[0].setSelected(true);
            return;
        }

        if (lnfName.equals(UIManager.getSystemLookAndFeelClassName())) {
            radios[1].setSelected(true);
            return;
        }

        for (int i = 2; i < radios.length; i++) {
            // Matches when the item's getOriginalText value occurs within the class name; for
            // example, "Motif" occurs in "com.sun.java.swing.plaf.motif.MotifLookAndFeel". The
            // first match wins.
            if (lnfName.indexOf(radios[i].getOriginalText()) >= 0) {
                radios[i].setSelected(true);
                return;
            }
        }
    }

    // ************************************************************************
    // ************************************************************************
    // ************************************************************************

    public static void addLNFListener(LNFListener listener)
    {
        synchronized (listeners) {
            // Adding the same listener twice keeps one entry, so it is notified once.
            listeners.put(listener, null);
        }
    }

    public static void removeLNFListener(LNFListener listener)
    {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    private static void sendLNFChangedEvent()
    {
        // The lock is held for the whole iteration, since a synchronized map only guards single
        // calls and not iterators.
        synchronized (listeners) {
            Iterator iter = listeners.keySet().iterator();

            while (iter.hasNext()) {
                // Each listener gets its own try, so one that throws does not stop the rest from
                // being told.
                try {
                    ((LNFListener) iter.next()).LNFChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public static void setMetalTheme(String themeName)
    {
        // Stored before the class is loaded, so getMetalTheme returns this name even if loading
        // fails silently below.
        metalTheme = themeName;
        Class themeClass = null;
        try {
            themeClass = Class.forName(themeName);

            try {
                // Needs a public no-argument constructor; a class that is not a MetalTheme throws
                // ClassCastException, which the inner catch swallows.
                MetalTheme theme = (MetalTheme) themeClass.newInstance();
                MetalLookAndFeel.setCurrentTheme(theme);

                try {
                    // Installing the current look again makes it rebuild its defaults from the
                    // theme just set; listeners are told only if this succeeds.
                    UIManager.setLookAndFeel(UIManager.getLookAndFeel());
                    sendLNFChangedEvent();
                } catch (UnsupportedLookAndFeelException ignored) {
                }

            } catch (Exception ignored) {
            }
        } catch (ClassNotFoundException ignored) {
        }

    }

    /**
     * Installs the look and feel unless a look of that class is already installed, so a new menu
     * or combo does not list it twice.
     */
    static void installOnce(String name, String className)
    {
        UIManager.LookAndFeelInfo[] installed = UIManager.getInstalledLookAndFeels();
        for (int i = 0; i < installed.length; i++) {
            if (className.equals(installed[i].getClassName())) {
                return;
            }
        }
        UIManager.installLookAndFeel(name, className);
    }

    public static void setEvoTheme(String themeName)
    {
        // Stores the name before trying to apply it, so getEvoTheme reports it even when applying
        // fails.
        log("set evo '" + themeName + "'");
        evoTheme = themeName;

        try {
            // Sets the theme on both Evo classes, so whichever of them is active picks it up on
            // the reinstall below.
            EvoLNF.setCurrentTheme(themeName);
            Evo9LNF.setCurrentTheme(themeName);
            try {
                UIManager.setLookAndFeel(UIManager.getLookAndFeel());
                sendLNFChangedEvent();
            } catch (UnsupportedLookAndFeelException ignored) {
            }
        } catch (Exception ignored) {
        }
    }

    public static String getEvoTheme()
    {
        return evoTheme;
    }

    public static String getMetalTheme()
    {
        return metalTheme;
    }

    // ************************************************************************
    // ************************************************************************
    // ************************************************************************

    private class EvoThemesMenu extends RavaMenu
    {
        public EvoThemesMenu()
        {
            super("LnfMen_EvoThemes"); // i18n

            // One entry per name in EvoLNF.themes; name is final so each anonymous action keeps
            // its own value.
            for (int i = 0; i < EvoLNF.themes.length; i++) {
                final String name = EvoLNF.themes[i];

                add(new RavaAction(name)
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        // Only EvoLNF is themed here, unlike setEvoTheme, which themes both Evo
                        // classes.
                        EvoLNF.setCurrentTheme(name);
                        evoTheme = "" + name;
                        try {
                            UIManager.setLookAndFeel(UIManager.getLookAndFeel());
                            sendLNFChangedEvent();
                        } catch (UnsupportedLookAndFeelException ignored) {
                        }
                    }
                });
            }
        }
    }

    // ************************************************************************
    // ************************************************************************

    private class MetalThemesMenu extends RavaMenu
    {
        public MetalThemesMenu()
        {
            super("LnfMen_MetalThemes");


            // Solo si está disponible el tema Ocean
            try {
                // Loaded by reflection, so on a runtime without OceanTheme the menu still builds
                // and just leaves this item out.
                Class c = Class.forName("javax.swing.plaf.metal.OceanTheme");
                // One instance is created when the menu is built and reused on every selection.
                final Object ocean = c.newInstance();

                add(new RavaAction("LnfMen_OceanMetalTheme")
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        MetalLookAndFeel.setCurrentTheme((MetalTheme) ocean);
                        // Each stored name is the theme's class name, matching what setMetalTheme
                        // expects, so a saved value can be replayed through it.
                        metalTheme = "javax.swing.plaf.metal.OceanTheme";
                        try {
                            UIManager.setLookAndFeel(UIManager.getLookAndFeel());
                            sendLNFChangedEvent();
                        } catch (UnsupportedLookAndFeelException ignored) {
                        }
                    }
                });
            } catch (Exception ex) {
                log("Metal LNF's Ocean theme not available");
            }

            // The items below all follow one pattern: set a new theme instance, record its class
            // name, reinstall the current look, then notify listeners.
            add(new RavaAction("LnfMen_DefaultMetalTheme")
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    MetalLookAndFeel.setCurrentTheme(new DefaultMetalTheme());
                    metalTheme = "javax.swing.plaf.metal.DefaultMetalTheme";
                    try {
                        UIManager.setLookAndFeel(UIManager.getLookAndFeel());
                        sendLNFChangedEvent();
                    } catch (UnsupportedLookAndFeelException ignored) {
                    }
                }
            });
            add(new RavaAction("LnfMen_BigFontMetalTheme")
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    MetalLookAndFeel.setCurrentTheme(new BigFontMetalTheme());
                    metalTheme = "com.sytaza.util.gui.lnf.BigFontMetalTheme";
                    try {
                        UIManager.setLookAndFeel(UIManager.getLookAndFeel());
                        sendLNFChangedEvent();
                    } catch (UnsupportedLookAndFeelException ignored) {
                    }
                }
            });

            add(new RavaAction("LnfMen_RavaMetalTheme")
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    MetalLookAndFeel.setCurrentTheme(new RavaMetalTheme());
                    metalTheme = "com.sytaza.util.gui.RavaMetalTheme";
                    try {
                        UIManager.setLookAndFeel(UIManager.getLookAndFeel());
                        sendLNFChangedEvent();
                    } catch (UnsupportedLookAndFeelException ignored) {
                    }
                }
            });

            add(new RavaAction("LnfMen_JeansMetalTheme")
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    MetalLookAndFeel.setCurrentTheme(new JeansMetalTheme());
                    metalTheme = "com.sytaza.util.gui.lnf.JeansMetalTheme";
                    try {
                        UIManager.setLookAndFeel(UIManager.getLookAndFeel());
                        sendLNFChangedEvent();
                    } catch (UnsupportedLookAndFeelException ignored) {
                    }
                }
            });

            add(new RavaAction("LnfMen_JeansBigFontMetalTheme")
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    MetalLookAndFeel.setCurrentTheme(new JeansBigFontMetalTheme());
                    metalTheme = "com.sytaza.util.gui.lnf.JeansBigFontMetalTheme";
                    try {
                        UIManager.setLookAndFeel(UIManager.getLookAndFeel());
                        sendLNFChangedEvent();
                    } catch (UnsupportedLookAndFeelException ignored) {
                    }
                }
            });

            add(new RavaAction("LnfMen_BlueMetalTheme")
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    MetalLookAndFeel.setCurrentTheme(new BlueMetalTheme());
                    metalTheme = "com.sytaza.util.gui.lnf.BlueMetalTheme";
                    try {
                        UIManager.setLookAndFeel(UIManager.getLookAndFeel());
                        sendLNFChangedEvent();
                    } catch (UnsupportedLookAndFeelException ignored) {
                    }
                }
            });

            add(new RavaAction("LnfMen_GreenMetalTheme")
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    MetalLookAndFeel.setCurrentTheme(new GreenMetalTheme());
                    metalTheme = "com.sytaza.util.gui.lnf.GreenMetalTheme";
                    try {
                        UIManager.setLookAndFeel(UIManager.getLookAndFeel());
                        sendLNFChangedEvent();
                    } catch (UnsupportedLookAndFeelException ignored) {
                    }
                }
            });

            add(new RavaAction("LnfMen_BrownMetalTheme")
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    MetalLookAndFeel.setCurrentTheme(new BrownMetalTheme());
                    metalTheme = "com.sytaza.util.gui.lnf.BrownMetalTheme";
                    try {
                        UIManager.setLookAndFeel(UIManager.getLookAndFeel());
                        sendLNFChangedEvent();
                    } catch (UnsupportedLookAndFeelException ignored) {
                    }
                }
            });

        }
    }

    private static void log(String s)
    {
        // Writes to standard output with a class prefix.
        System.out.println("[LNFMenu] " + s);
    }

}
