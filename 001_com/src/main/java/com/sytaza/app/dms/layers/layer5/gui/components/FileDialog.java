/*
 * Wraps Swing JFileChooser dialogs for choosing files to open, a file to save, or a save
 * directory, and returns the choice as RavaFile objects, or null when nothing is chosen. Extension
 * filters come from setFilters. Each MyFileFilter adds its extension to the shared extensions
 * list, and GroupFileFilter accepts the union of those as the default filter. The static
 * currentDirectory is shared by every instance and refreshed after approved dialogs, so later
 * dialogs open where the user last was. The open dialogs built by getJFC load and store their size
 * through user properties.
 */
package com.sytaza.app.dms.layers.layer5.gui.components;

import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.RFException;
import com.sytaza.util.filesystem.RavaFile;
import com.sytaza.util.filesystem.RavaFileBase;
import com.sytaza.util.language.Messages;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class FileDialog {
    /**
     * Null when no filters are configured; in that case getFileToSave derives a single filter from
     * the extension of the file being saved.
     */
    private FileDialog.MyFileFilter[] myFileFilters;	// List of possible filefilters.
    private RavaFile selectedFile;
    /**
     * Static, so it is shared by every FileDialog; it stays null until the first approved dialog
     * and then takes precedence over any start location passed in.
     */
    private static File currentDirectory;	// Last used directory in all dialogs.
    private Component parent;                   // This is the parent component of the dialog box.
	private Application app;
    /**
     * GroupFileFilter looks up the lowercased file extension here, so entries must be lowercase to
     * match (an entry "DOC" never matches). Entries are only ever added, so repeated setFilters
     * calls widen what the group filter accepts.
     */
    private Vector extensions = new Vector();

    /**
     * Description shown for the combined GroupFileFilter in the chooser's filter box.
     */
    public String groupName = "All Possible";

    /**
     * Creates a new FileDialog.
     * @param filters   The list of file-extensions like "doc" or "xls" this dialog supports.
     */
    public FileDialog(String[] filters, String[] guinames, Component par, Application appl) {
        // guinames may be null or shorter than filters; entries without a matching display name
        // show only their extension.
        setFilters(filters, guinames);
        this.parent = par;
        this.app = appl;
    }

    /**
     * Opens a dialog to choose a directory to save to.
     *
     * @param startDir  The directory to start in.
     */
    public RavaFile getSaveDir(String startDir) throws RFException {
        RavaFile f = null;
        // The chooser starts in this file's location, but a remembered currentDirectory set below
        // replaces it.
        f = RavaFileBase.getDirectFile(startDir);
        JFileChooser jfc = new JFileChooser(f.getFile());
        jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        jfc.setDialogTitle(Messages.get("FilCho_SelectSaveDirectory"));
        FileFilter dirflt = new FileFilter() {
            public boolean accept(File f) {
                return f.isDirectory();
            }

            public String getDescription() {
                return Messages.get("FilCho_Directories");
            }
        };
        // Removing the accept-all filter leaves only the directory filter, so plain files are not
        // listed.
        jfc.setAcceptAllFileFilterUsed(false);
        jfc.addChoosableFileFilter(dirflt);
        jfc.setFileFilter(dirflt);
        jfc.setMultiSelectionEnabled(false);
        if (currentDirectory != null) {
            jfc.setCurrentDirectory(currentDirectory);
        }
        RavaFile selection = null;
        // delta starts at -1, so the first pass shows the dialog without waiting. A dialog that
        // returns after 50 ms gives delta 50, so the loop sleeps 200 ms and shows it again, while
        // one held open for 3000 ms ends the loop. A cancel made within 200 ms is repeated the
        // same way.
        int ret = -1;
        long time = -1;
        long delta = -1;
        // Show the dialog again if it was closed almost immediately.
        while (delta < 200) {
            if (delta >= 0) {
                System.out.println("Problem opening file browse... retry");
                try {
                    Thread.sleep(200);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            time = System.currentTimeMillis();
            ret = jfc.showDialog(parent, Messages.get("FilCho_ButtonSaveToDirectory"));
            delta = System.currentTimeMillis() - time;
        }
        if (ret == JFileChooser.APPROVE_OPTION) {

            RavaFile rf1 = RavaFileBase.useDirectFile(jfc.getSelectedFile());

            JOptionPane pane = new JOptionPane();

            // A typed name that is not an existing directory reaches the else branch.
            if (rf1.isDirectory()) {
                selection = rf1;
                currentDirectory = jfc.getCurrentDirectory();
                return selection;
            } else {
                String delim = "";
                String currPath;
                // The separator is chosen from the path text, and any backslash selects the
                // Windows style; for example, C:\out\x yields currPath C:\out\ (kept with its
                // trailing separator).
                if (rf1.toString().indexOf("\\") >= 0) {
                    delim = "\\";
                } else {
                    delim = "/";
                }
                currPath = rf1.toString().substring(0, rf1.toString().lastIndexOf(delim) + 1);

                Object[] options = {"Yes", "No"};
                int n = JOptionPane.showOptionDialog(null,
                        "Only directory selection is allowed. \n " +
                        "Currently selected directory is: " + currPath + "\n" +
                        " Continue export?",
                        "",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE,
                        null,
                        options,
                        options[0]);
                // On Yes, the chooser's current directory is used instead of the typed name. On
                // No, or if that is not a directory, the method falls through to return null
                // without calling RFException.cancel.
                if (n == JOptionPane.YES_OPTION) {
                    RavaFile rf = RavaFileBase.useDirectFile(jfc.getCurrentDirectory());
                    currentDirectory = jfc.getCurrentDirectory();
                    if (rf.isDirectory()) {
                        selection = rf;
                        return rf;
                    } else {
                        JOptionPane.showMessageDialog(null, "Select directory", "", JOptionPane.INFORMATION_MESSAGE);
                    }
                }
            }
        } else {
            // Any dialog result other than approve reaches this call.
            RFException.cancel();
        }
        return null;
    }


    /**
     * With zero or one file, the user picks a save file whose extension defaults to that of the
     * given file; with several files, the user picks a target directory through getSaveDir.
     */
    public RavaFile getFileToSave(RavaFile[] files) throws RFException {
        RavaFile f = null;
        String fileFormat = null;
        String fileName = null;
        // at most one file to save
        if (files == null || files.length <= 1) {
            if (files != null) {
                f = files[0];
            }
            if (f == null) {
                f = RavaFileBase.getDirectFile("");
            }
            // A file without a name is replaced by an empty direct file, so the chooser still gets
            // a start location.
            if (f.getName() == null || f.getName().length() <= 0) {
                f = RavaFileBase.getDirectFile("");
            }
            fileName = f.toString();
            // try to find file extension and limit choosable extensions to this one
            if (fileName != null) {
                // Takes the text after the last dot, e.g. C:\out\report.xls gives xls. This value
                // drives both the one-extension filter and the extension appended after approval.
                fileFormat = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
            }
            JFileChooser jfc = new JFileChooser(f.getFile());
            jfc.setDialogTitle(Messages.get("FilCho_SelectSaveFile"));
            if (currentDirectory != null) {
                jfc.setCurrentDirectory(currentDirectory);
            }
            // Configured filters take precedence; GroupFileFilter is added first and made active,
            // so all configured extensions are shown together.
            if (myFileFilters != null) {
                GroupFileFilter gff = new GroupFileFilter();
                jfc.addChoosableFileFilter(gff);
                for (int i = 0; i < myFileFilters.length; i++) {
                    jfc.addChoosableFileFilter(myFileFilters[i]);
                }
                jfc.setFileFilter(gff);
            } else {
                // setFilters replaces this instance's filters, so later dialogs from the same
                // FileDialog keep this one-extension filter.
                if (!fileFormat.equals("")) {
                    String[] fil = new String[1];
                    fil[0] = fileFormat;
                    String[] desc = new String[1];
                    desc[0] = "";
                    setFilters(fil, desc);
                    GroupFileFilter gff = new GroupFileFilter();
                    jfc.addChoosableFileFilter(gff);
                    for (int i = 0; i < myFileFilters.length; i++) {
                        jfc.addChoosableFileFilter(myFileFilters[i]);
                    }
                    jfc.setFileFilter(gff);
                }
            }
            try {
                // Selecting the start file is attempted after a 300 ms pause, and once more after
                // another 300 ms if it throws. A second failure is only printed, so the dialog
                // still opens.
                Thread.sleep(300);
                if (f != null) {
                    jfc.setSelectedFile(f.getFile());
                }
            } catch (Exception e) {
                System.out.println("Can not set file '" + f.getFile() + "'... retry");
                try {
                    Thread.sleep(300);
                    if (f != null) {
                        jfc.setSelectedFile(f.getFile());
                    }
                } catch (Exception e1) {
                    System.out.println("Can not set file '" + f.getFile() + "'");
                    e.printStackTrace();
                }
                e.printStackTrace();
            }
            // The remembered directory is applied again after the start file is set, with the same
            // one-retry pattern.
            if(currentDirectory != null) {
                try {
                    // on failure, retry once after a short pause
                    jfc.setCurrentDirectory(currentDirectory);
                } catch (Exception e) {
                    System.out.println("Can not set directory '" + currentDirectory + "'... retry");
                    try {
                        Thread.sleep(300);
                        jfc.setCurrentDirectory(currentDirectory);
                    } catch (Exception e1) {
                        System.out.println("Can not set directory '" + currentDirectory + "'");
                        e.printStackTrace();
                    }
                    e.printStackTrace();
                }
            }
			int ret = jfc.showDialog(parent, Messages.get("FilCho_ButtonSave"));

			if (ret == JFileChooser.APPROVE_OPTION) {
				RavaFile fileToReturn = null;
				File fO= null;
				fO = jfc.getSelectedFile();

				// The extension is appended when the chosen path's text after its last dot does
				// not end with fileFormat. Example: with fileFormat xls, C:\out\report has no dot,
				// so its whole text is compared, and the result is C:\out\report.xls;
				// C:\out\report.xls is returned unchanged.
				if (fO != null && fileFormat != null && !(fO.toString().substring(fO.toString().lastIndexOf(".") + 1, fO.toString().length())).endsWith(fileFormat))
				{
					String filename = fO.toString();
					// An empty fileFormat leaves the name unchanged, but the file is still created
					// through getDirectFile.
					if (!fileFormat.equals("")) {
						filename += ("." + fileFormat);
					}
					fileToReturn = RavaFileBase.getDirectFile(filename);
				} else {
					fileToReturn = RavaFileBase.useDirectFile(fO); 
				}
				// Updated only on approve, so a cancelled dialog keeps the previous directory.
				currentDirectory = jfc.getCurrentDirectory();
				Thread.dumpStack();
				return fileToReturn;
		}
        }else { //if there are multiple files, directory needs to be selected
			// getSaveDir is called here with a null start directory.
			return getSaveDir(null);
        }
		// Reached whenever the save dialog is not approved.
		RFException.cancel();
		return null;
	}

    /**
     * In folder mode, the chooser lists both files and folders but refuses to approve a plain
     * file, and startFile is not used. In file mode, it starts at startFile. Both modes get the
     * size-persisting component listener.
     */
    public static JFileChooser getJFC(File startFile, final Application aloader, boolean folderMode) {
        System.out.println("[FileDialog] get File chooser for " + startFile);
        JFileChooser jfc = null;
        if (folderMode) {
            jfc = new JFileChooser() {

                private static final long serialVersionUID = 1L;
                

                @Override
                public void approveSelection() {
                    // Returning without calling super.approveSelection keeps the dialog open after
                    // the error message, so the user can pick again.
                    if (getSelectedFile().isFile()) {
                        JOptionPane.showMessageDialog(this, "AZIP needs only Folder selection.", "Selection error", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    super.approveSelection();
                }
            };
            jfc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        }
        else {
            jfc = new JFileChooser(startFile);
            jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);

        }
        jfc.addComponentListener(getComponentListener(jfc, aloader));
        System.out.println("[FileDialog] JFC " + jfc);
        return jfc;
    }

    /**
     * The stored size is applied at once and again on every show. Hiding or resizing writes the
     * current size back, so the next chooser reuses the last size.
     */
    public static ComponentAdapter getComponentListener(
            final JFileChooser jfc,
			final Application aloader) {
           loadJFCSize(jfc, aloader);
        return new ComponentAdapter() {
        	public void componentShown(ComponentEvent e) {
        		loadJFCSize(jfc, aloader);
        	}
        	public void componentHidden(ComponentEvent e) {
        		saveJFCSize(jfc, aloader);
        	}
        	public void componentResized(ComponentEvent e) {
        		saveJFCSize(jfc, aloader);
        	}
        };
    }
    
    private static void loadJFCSize(JFileChooser jfc, Application aloader) {
        if (aloader != null && jfc != null) {
        	String widthKey = "FileDialog_Width";
        	String heightKey = "FileDialog_Height";
        	try {
	        	String w = aloader.layer.layer4.getPropertyModule().getUserProperty(aloader.session, widthKey);
	        	String h = aloader.layer.layer4.getPropertyModule().getUserProperty(aloader.session, heightKey);
                // Missing properties default to 600 by 400. A non-numeric stored value makes
                // parseInt throw; the exception is caught and printed, and the size is left
                // unchanged.
                if ( h == null) {
                    h = "400";
                }
                if ( w == null ) {
                    w = "600";
                }
	        	jfc.setPreferredSize(new Dimension(Integer.parseInt(w), Integer.parseInt(h)));
	        	jfc.setSize(new Dimension(Integer.parseInt(w), Integer.parseInt(h)));
	        } catch (Exception e) {
        		e.printStackTrace();
        	}
        }
    }

    private static void saveJFCSize(JFileChooser jfc, Application aloader) {
        if (aloader != null && jfc != null) {
            String widthKey = "FileDialog_Width";
            String heightKey = "FileDialog_Height";
        	try {
	        	// Sizes are stored as decimal strings, through aloader.session, under the same
	        	// keys that loadJFCSize reads.
	        	aloader.layer.layer4.getPropertyModule().setUserProperty(aloader.session, widthKey, ""+jfc.getSize().width);
	        	aloader.layer.layer4.getPropertyModule().setUserProperty(aloader.session, heightKey, ""+jfc.getSize().height);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
    }
    /**
     * Opens a dialog to choose files to open.
     *
     * @param startdir  The directory to start in.
     * @param folderMode
     */
    public RavaFile[] getFilesToOpen(RavaFile startdir, boolean folderMode) {
        // Returns the approved selection as RavaFiles, or null on cancel; folder mode allows one
        // folder, and file mode allows several files.
        log("[getFilesToOpen] test file open.");
        RavaFile f = startdir;
        if (f == null) {
            // A name of a single space serves as the fallback start file when startdir is null.
            f = RavaFileBase.getDirectFile(" ");
        }
        JFileChooser jfc = getJFC(f.getFile(), this.app, folderMode);
        if (f.getName() == null || f.getName().length() <= 0) {
            f = RavaFileBase.getDirectFile(" ");
        }
        jfc.setMultiSelectionEnabled(!folderMode);
        jfc.setDialogTitle(Messages.get(folderMode ? "GuiTitle_OpenFolder" : "GuiTitle_OpenFile"));
        jfc.setApproveButtonText(Messages.get("GuiBtn_OpenFile"));
        if (currentDirectory != null) {
            jfc.setCurrentDirectory(currentDirectory);
        }
        // resetChoosableFileFilters drops earlier filters and restores the accept-all filter while
        // it is enabled, so with no configured filters every file is offered.
        jfc.resetChoosableFileFilters();
        if (myFileFilters != null) {
            GroupFileFilter gff = new GroupFileFilter();
            jfc.addChoosableFileFilter(gff);
            for (int i = 0; i < myFileFilters.length; i++) {
                jfc.addChoosableFileFilter(myFileFilters[i]);
            }
            jfc.setFileFilter(gff);
        }
        if (f != null) {
            jfc.setSelectedFile(f.getFile());
        }
        int ret = jfc.showDialog(parent, Messages.get("FilCho_ButtonOpen"));
        if (ret == JFileChooser.APPROVE_OPTION) {   
            currentDirectory = jfc.getCurrentDirectory();
            File[] fa = jfc.getSelectedFiles();
            RavaFile[] rfa = null;
            if (fa != null && fa.length > 0) {
			 log("currentDirectory: " + currentDirectory + " , number of files: " + fa.length);
                rfa = new RavaFile[fa.length];
                for (int i = 0; i < fa.length; i++) {
                    rfa[i] = RavaFileBase.useDirectFile(fa[i]);
                }
            } else {
                // Covers an empty multi-selection result by falling back to the chooser's single
                // selected file.
                File singleFile = jfc.getSelectedFile();
                log("currentDirectory: " + currentDirectory + " , file: " + singleFile.getAbsolutePath());
                if (singleFile != null) {
                    rfa = new RavaFile[1];
                    rfa[0] = RavaFileBase.useDirectFile(singleFile);
				 log("rava file: " + rfa[0]);
                }
            }
            return rfa;
        }
        return null;
    }


    /**
     * Opens a dialog to choose a file to open.
     *
     * @param startdir  The directory to start in.
     */
    public RavaFile getFileToOpen(RavaFile startdir) {
        // Single-file variant of getFilesToOpen: file mode only, with no multi-selection and no
        // preselected file; it returns null on cancel.
        RavaFile f = startdir;
        if (f == null) {
            f = RavaFileBase.getDirectFile(" ");

        }
        if (f.getName() == null || f.getName().length() <= 0) {
            f = RavaFileBase.getDirectFile(" ");

        }
        File fi = f.getFile();
        JFileChooser jfc = getJFC(fi, this.app, false);
        if (currentDirectory != null) {
            jfc.setCurrentDirectory(currentDirectory);
        }
        jfc.resetChoosableFileFilters();
        if (myFileFilters != null) {
            GroupFileFilter gff = new GroupFileFilter();
            jfc.addChoosableFileFilter(gff);
            for (int i = 0; i < myFileFilters.length; i++) {
                jfc.addChoosableFileFilter(myFileFilters[i]);
            }
            jfc.setFileFilter(gff);
        }

        int ret = jfc.showDialog(parent, Messages.get("FilCho_ButtonOpen"));

        if (ret == JFileChooser.APPROVE_OPTION) {
            currentDirectory = jfc.getCurrentDirectory();
            return RavaFileBase.useDirectFile(jfc.getSelectedFile());
        }

        return null;
    }

    /**
     * Sets the fileFilters on files.
     *
     * @param filters  A string with the file-extensions this FileFilter accepts.
     */
    public void setFilters(String[] filters, String[] guinames) {
        // Each MyFileFilter constructor also appends its extension to the extensions list.
        // Example: filters {doc, xls} with guinames {Word} give the descriptions "Word (*.doc)"
        // and "xls".
        if (filters == null) {
            // A null array clears the configured filters, which makes getFileToSave derive one
            // from the file name.
            myFileFilters = null;
        } else {
            myFileFilters = new FileDialog.MyFileFilter[filters.length];
            for (int i = 0; i < filters.length; i++) {
                if (guinames != null && i < guinames.length) {
                    myFileFilters[i] = new MyFileFilter(filters[i], guinames[i]);
                } else {
                    myFileFilters[i] = new MyFileFilter(filters[i], null);
                }
            }
        }
    }

    /**
     * This is the object that filters the files we show.
     */
    public class GroupFileFilter extends FileFilter {

        /**
         * Checks whether the file should be accepted.
         */
        public boolean accept(File f) {
            if (f == null) {
                return false;
            }
            // Directories are accepted so the user can still navigate into them; names without an
            // extension are rejected.
            if (f.isDirectory()) {
                return true;
            }

            String extension = getExtension(f);
            if (extension == null) {
                return false;
            }
            if (extensions.indexOf(extension.toLowerCase()) < 0) {
                return false;
            } else {
                return true;
            }
        }

        /**
         * Returns the description of this FileFilter.
         */
        public String getDescription() {
            return groupName;
        }

        private String getExtension(File f) {
            String extension = null;
            String name = f.getName();
            // Takes the text after the last dot. A name starting with its only dot (i == 0, e.g.
            // .profile) or a name with no dot gives null, while a trailing dot (report.) gives an
            // empty string.
            int i = name.lastIndexOf('.');
            if (i > 0 && i < name.length()) {
                extension = name.substring(i + 1);
            }
            return extension;
        }
    }

    /**
     * This is the object that filters the files we show.
     */
    public class MyFileFilter extends FileFilter {
        private String filter;
        private String guiName = null;

        /**
         * Creates a new MyFileFilter.
         * @param filter   The extension it accepts.
         */
        public MyFileFilter(String filter, String guiName) {
            this.filter = filter;
            // Adding to the outer instance's extensions ties GroupFileFilter to every MyFileFilter
            // built on this FileDialog.
            extensions.add(filter);
            this.guiName = guiName;
        }

        /**
         * Checks whether the file should be accepted.
         */
        public boolean accept(File f) {
            if (f == null) {
                return false;
            }
            if (f.isDirectory()) {
                return true;
            }

            String extension = getExtension(f);
            if (extension == null) {
                return false;
            }
            // Unlike GroupFileFilter, this comparison ignores case on both sides.
            if (extension.equalsIgnoreCase(filter)) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Returns the description of this FileFilter.
         */
        public String getDescription() {
            String description = "";
            // Without a display name only the bare extension is shown, e.g. xls; with one, the
            // text becomes "Sheets (*.xls)".
            description = guiName == null ? "" + filter : guiName + " (*." + filter + ")";
            return description;
        }

        private String getExtension(File f) {
            String extension = null;
            String name = f.getName();
            int i = name.lastIndexOf('.');
            if (i > 0 && i < name.length()) {
                extension = name.substring(i + 1);
            }
            return extension;
        }
    }


    private void doApproveSelection() {

    }

    public void log(String s) {
        System.out.println("[FileDialog] " + s);
    }
}
