package com.sytaza.app.dms.layers.layer5.gui.components;

import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.filesystem.RavaFile;
import com.sytaza.util.filesystem.RavaFileGroup;
import com.sytaza.util.gui.RavaButton;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The file tab of the document card: the list of client files (sheets) of the document. The first
 * file is the primary one. Filters and names for the chooser come from the provider when a file
 * is added.
 */
public class MultisheetComponent extends JPanel
{
	private Application app;
	private MultisheetProvider provider;
	private DefaultListModel listModel = new DefaultListModel();
	private JList list = new JList(listModel);
	private RavaButton add;
	private RavaButton remove;
	private boolean included = true;
	private boolean folderMode = false;
	private FileDialog fd;

	public MultisheetComponent(Application app, MultisheetProvider provider)
	{
		this(app, null, provider);
	}

	public MultisheetComponent(Application app, RavaFileGroup files, MultisheetProvider provider)
	{
		this.app = app;
		this.provider = provider;
		if (files != null)
		{
			Vector names = new Vector();
			files.getFileNames(names);
			for (int i = 0; i < names.size(); i++)
				if (names.get(i) != null)
					listModel.addElement("" + names.get(i));
		}
		add = new RavaButton("GuiBtn_Add")
		{
			public void actionPerformed(ActionEvent e)
			{
				addFiles();
			}
		};
		remove = new RavaButton("GuiBtn_Remove")
		{
			public void actionPerformed(ActionEvent e)
			{
				int[] sel = list.getSelectedIndices();
				for (int i = sel.length - 1; i >= 0; i--)
					listModel.remove(sel[i]);
			}
		};
		JPanel buttons = new JPanel(new GridLayout(1, 2));
		buttons.add(add);
		buttons.add(remove);
		setLayout(new BorderLayout());
		add(new JScrollPane(list), BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
	}

	private void addFiles()
	{
		MultisheetProviderData data = provider != null ? provider.getData() : null;
		if (fd == null)
			fd = new FileDialog(null, null, this, app);
		if (data != null)
		{
			fd.setFilters(data.getFilters(), data.getNames());
			if (data.getGroupName() != null)
				fd.groupName = data.getGroupName();
		}
		RavaFile[] rfa = fd.getFilesToOpen(null, folderMode);
		for (int i = 0; rfa != null && i < rfa.length; i++)
		{
			String path = rfa[i].getAbsolutePath();
			if (!listModel.contains(path))
				listModel.addElement(path);
		}
	}

	/**
	 * The listed files as a file group, or null when none is listed or files are not included.
	 */
	public RavaFileGroup getFiles()
	{
		Vector names = getFilelistFiles();
		if (names.isEmpty())
			return null;
		RavaFileGroup group = new RavaFileGroup();
		for (int i = 0; i < names.size(); i++)
			group.addByName((String) names.get(i));
		return group;
	}

	/**
	 * The client paths of the listed files, primary first; empty when files are not included.
	 */
	public Vector getFilelistFiles()
	{
		Vector ret = new Vector();
		if (included)
			for (int i = 0; i < listModel.size(); i++)
				ret.add(listModel.get(i));
		return ret;
	}

	public void setFile(File file)
	{
		listModel.clear();
		if (file != null)
			listModel.addElement(file.getAbsolutePath());
	}

	public void setIncluded(boolean b)
	{
		included = b;
		list.setEnabled(b && isEnabled());
		add.setEnabled(b && isEnabled());
		remove.setEnabled(b && isEnabled());
	}

	public void setFolderMode(boolean b)
	{
		folderMode = b;
	}

	public void setEnabled(boolean b)
	{
		super.setEnabled(b);
		list.setEnabled(b && included);
		add.setEnabled(b && included);
		remove.setEnabled(b && included);
	}
}
