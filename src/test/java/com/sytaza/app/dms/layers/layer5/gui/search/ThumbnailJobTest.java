package com.sytaza.app.dms.layers.layer5.gui.search;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.OperationArguments;
import com.sytaza.app.dms.layers.layer5.control.documentaccess.Document;
import com.sytaza.app.dms.layers.layer5.control.messages.MessagesController;
import com.sytaza.app.dms.layers.layer5.control.server.TriggerLauncher;
import com.sytaza.app.dms.layers.layer5.control.treetable.TreeTableWrapper;
import com.sytaza.app.dms.layers.layer5.control.treetable.renderers.ThumbnailRenderer;
import com.sytaza.app.dms.layers.layer5.gui.messages.SwingMessagesFactory;
import com.sytaza.app.dms.layers.layer5.gui.search.RavaDocumentTreeTable2.GridView;
import com.sytaza.app.dms.plugins.misc.ThumbnailPlugin;
import com.sytaza.app.framework.server.ExampleServer;
import com.sytaza.util.RavaBinaryData;
import com.sytaza.util.RavaIntegerData;
import com.sytaza.util.RavaRavaDataData;
import com.sytaza.util.filesystem.RavaFileGroup;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.sql.Connection;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.ClassRule;
import org.junit.Test;

/**
 * Thumbnails: a new document with an image file, its type running ThumbnailPlugin as a
 * client trigger; the server keeps the scaled image under the document's thumbnail key, and the
 * result table's thumbnail column and the document card's label show it (DocumentModule.getAttachments).
 */
public class ThumbnailJobTest
{
	@ClassRule
	public static ExampleServer.AdminClient client = new ExampleServer.AdminClient();
	/** whether the icon's middle pixel is red (the plugin's JPEG shifts it a little) */
	private static boolean redMiddle(Icon icon)
	{
		BufferedImage bi = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_RGB);
		icon.paintIcon(null, bi.getGraphics(), 0, 0);
		Color c = new Color(bi.getRGB(bi.getWidth() / 2, bi.getHeight() / 2));
		return c.getRed() > 220 && c.getGreen() < 30 && c.getBlue() < 30;
	}

	@Test(timeout = 60000)
	public void newImageDocumentShowsItsThumbnail() throws Exception
	{
		// the administrator's set-up: a type whose "new" event (2) runs ThumbnailPlugin on the client
		try (Connection db = ExampleServer.db(client.server))
		{
			ExampleServer.sql(db, "INSERT INTO TypeDef (ParentKey, TypeKey, TypeDescr, AllowDocs) VALUES (0, 300, 'Pictures', 1)");
			ExampleServer.sql(db, "INSERT INTO TypeClass (TypeKey, ClassKey, ClassOrder) VALUES (300, 1, 1)");
			ExampleServer.sql(db, "INSERT INTO StatDef (TypeKey, StatLevel, StatName, StatDescr, NewRevision, OrigRelStat, RevRelStat, LoginOnly, DropLevel) VALUES (300, 0, 'Draft', 'Draft', 1, 0, 0, 0, 0)");
			ExampleServer.sql(db, "INSERT INTO TrigSeqDef (SeqKey, SeqName, SeqDescr) VALUES (300, 'Thumbnails', 'thumbnails of new pictures')");
			ExampleServer.sql(db, "INSERT INTO PluginDef (PluginKey, PluginName, PluginDescr, PluginType, PluginCommand, PluginArgs, PluginParam, EditMetaData, CanCancel, MultipleDocs, NeedFiles, InSendTo) VALUES (300, 'Thumbnail', 'Thumbnail', 'Plugin', ?, NULL, NULL, 0, 1, 1, 0, 0)", ThumbnailPlugin.class.getName());
			ExampleServer.sql(db, "INSERT INTO TrigSeqPlugin (SeqKey, PluginKey, ServerTrigger, TriggerOrder) VALUES (300, 300, 0, 1)");
			ExampleServer.sql(db, "INSERT INTO TypeTrig (TypeKey, StatusLevel, EventKey, PreTrigger, SeqKey, SeqOrder, State) VALUES (300, 0, 2, 0, 300, 1, 2)");
		}
		// a red 200x100 picture made new as the client's New does
		File png = client.tmp.newFile("red.png");
		BufferedImage red = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = red.getGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 200, 100);
		ImageIO.write(red, "png", png);
		DocumentData in = new DocumentData();
		in.typeKey = 300;
		in.description = "red picture";
		in.files = new RavaFileGroup();
		in.files.addByName(png.getAbsolutePath());
		OperationArguments opArgs = new OperationArguments();
		opArgs.event = 2;
		opArgs.deleteUserWorkFiles = false;
		int docKey = new TriggerLauncher(client.app).doOperation(client.app.session, new DocumentData[] { in }, opArgs)[0].docKey;

		// the document card's data holds the key, and the server gives the plugin's image (longer side 128) for it
		int thumbKey = new Document(client.app, docKey, null).getDocumentData().thumbnailKey;
		assertTrue("thumbnail key " + thumbKey, thumbKey >= 10); // below 10 the result table's tooltip reads a size
		RavaRavaDataData rows = client.app.layer.layer4.getDocumentModule().getAttachments(client.app.session, new String[] { "#" + thumbKey }, "thumbnail");
		RavaRavaDataData row = (RavaRavaDataData)rows.get(0);
		assertEquals(thumbKey, ((RavaIntegerData)row.get("thumbkey")).getIntValue());
		BufferedImage stored = ImageIO.read(new ByteArrayInputStream(((RavaBinaryData)row.get("content")).getValue()));
		assertArrayEquals(new int[] { 128, 64 }, new int[] { stored.getWidth(), stored.getHeight() });

		// a result table whose grid view has the thumbnail column (80 wide): its renderer loads the image in the background
		RavaRavaDataData views = new RavaRavaDataData("gridviews");
		RavaRavaDataData view = new RavaRavaDataData("GridView_Thumbs");
		RavaRavaDataData cols = new RavaRavaDataData("TreeTable");
		cols.add(new RavaIntegerData("SeaCri_DocID", 120));
		cols.add(new RavaIntegerData("SeaCri_Thumbnail", 80));
		view.add(cols);
		views.add(view);
		GridView.setDefaultRRDD(views);
		client.app.messages = new MessagesController(client.app, new SwingMessagesFactory(client.app)); // as DefaultSearch, for the tree table's log lines
		TreeTableWrapper w = ExampleServer.Gui.resultTable(client.app);
		w.getTreeTableMediator().setGridView("GridView_Thumbs");
		w.getTreeTableMediator().loadInitial(new int[] { docKey });
		JTable table = w.getTableComponent();
		int col = -1;
		for (int c = 0; c < table.getColumnCount(); c++)
			if ("SeaCri_Thumbnail".equalsIgnoreCase(table.getColumnName(c)))
				col = c;
		assertTrue("no thumbnail column", col >= 0);
		Icon icon = null;
		for (long end = System.currentTimeMillis() + 10000; (icon == null || icon.getIconWidth() != 80) && System.currentTimeMillis() < end; Thread.sleep(100))
			icon = ((JLabel)table.prepareRenderer(table.getCellRenderer(0, col), 0, col)).getIcon();
		assertArrayEquals(new int[] { 80, 40 }, new int[] { icon.getIconWidth(), icon.getIconHeight() });
		assertTrue(redMiddle(icon));

		// the document card's label (BCFTabPanel) now shows the loaded image, 64 high
		Icon card = ThumbnailRenderer.getNewLabel(thumbKey).getIcon();
		assertArrayEquals(new int[] { 128, 64 }, new int[] { card.getIconWidth(), card.getIconHeight() });
		assertTrue(redMiddle(card));
	}
}
