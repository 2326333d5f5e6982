/* Stand-in: server side PluginModule of the document server core (not in the tree); works over LocalLayer2. */
package com.sytaza.app.dms.layers.interlayer.remote;

import com.sytaza.app.dms.layers.interfaces.rmi.DocumentModule;
import com.sytaza.app.dms.layers.interfaces.rmi.FmtDefModule;
import com.sytaza.app.dms.layers.interfaces.rmi.PluginModule;
import com.sytaza.app.dms.layers.interfaces.rmi.PropertyModule;
import com.sytaza.app.dms.layers.interfaces.rmi.SearchModule;
import com.sytaza.app.dms.layers.interlayer.AuricException;
import com.sytaza.app.dms.layers.interlayer.ClientInfo;
import com.sytaza.app.dms.layers.interlayer.ConversionDestination;
import com.sytaza.app.dms.layers.interlayer.ConversionParameters;
import com.sytaza.app.dms.layers.interlayer.ConversionSource;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.DocumentDataException;
import com.sytaza.app.dms.layers.interlayer.MailException;
import com.sytaza.app.dms.layers.interlayer.MailInformation;
import com.sytaza.app.dms.layers.interlayer.SessionException;
import com.sytaza.app.dms.layers.interlayer.SessionInfo;
import com.sytaza.app.dms.layers.interlayer.TransactionException;
import com.sytaza.app.dms.layers.interlayer.UserInfo;
import com.sytaza.app.dms.layers.layer2.LocalLayer2;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.app.dms.layers.modules.document.Operation;
import com.sytaza.util.filesystem.RavaFileGroup;

import java.rmi.RemoteException;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

public class RemotePluginModule implements PluginModule
{
	private LocalLayer2 ll2;

	public RemotePluginModule(LocalLayer2 ll2)
	{
		this.ll2 = ll2;
	}

	public String getInfo()
	{
		return "RemotePluginModule";
	}

	public String getWorkDir(SessionHandle sh, int type) throws TransactionException, RemoteException
	{
		return ll2.getLayer4().getPropertyModule().getWorkDir(sh);
	}

	public String getTmpDir(SessionHandle sh, int type) throws TransactionException, RemoteException
	{
		return ll2.getLayer4().getPropertyModule().getTmpDir(sh);
	}

	public String[] getPluginNames(SessionHandle sh) throws TransactionException, RemoteException
	{
		throw new UnsupportedOperationException("getPluginNames");
	}

	public String[] getPluginNames(SessionHandle sh, String[] id) throws TransactionException, RemoteException
	{
		throw new UnsupportedOperationException("getPluginNames");
	}

	public DocumentData[] getPluginDocuments(SessionHandle sh, String id) throws DocumentDataException, TransactionException, RemoteException
	{
		throw new UnsupportedOperationException("getPluginDocuments");
	}

	public DocumentData[] getPluginDocuments(SessionHandle sh, String[] names, String[] values) throws DocumentDataException, TransactionException, RemoteException
	{
		throw new UnsupportedOperationException("getPluginDocuments");
	}

	public DocumentData getPluginDocument(SessionHandle sh, DocumentData data, int strategy) throws DocumentDataException, TransactionException, RemoteException
	{
		if (data == null) return null;
		try
		{
			DocumentData dd = ll2.getLayer4().getDocumentModule().getDocumentData(sh, data.docKey, -1);
			// as below: its files are read on the client out of the archive
			if (dd != null) Operation.applyStream(ll2, sh, RavaFileGroup.ARCHIVE, RavaFileGroup.CLIENT, -1, new DocumentData[] {dd}, null, null);
			return dd;
		}
		catch (Exception e)
		{
			throw new DocumentDataException(21000, e);
		}
	}

	public DocumentData getPluginDocument(SessionHandle sh, String keyword, String typeName, int strategy) throws DocumentDataException, TransactionException, RemoteException
	{
		// The plugin document is the latest revision whose DocID is the plugin data (a single word),
		// else the plugin (trigger) name.
		String id = typeName != null && typeName.trim().length() > 0 && typeName.trim().indexOf('\n') < 0 && typeName.indexOf('=') < 0 ? typeName.trim() : keyword;
		try
		{
			DocumentData dd = ll2.getLayer4().getDocumentModule().getDocumentData(sh, id, null, -1);
			// its files are read on the client (through the file server) out of the archive
			if (dd != null) Operation.applyStream(ll2, sh, RavaFileGroup.ARCHIVE, RavaFileGroup.CLIENT, -1, new DocumentData[] {dd}, null, null);
			return dd;
		}
		catch (Exception e)
		{
			throw new DocumentDataException(21000, e);
		}
	}

	public DocumentData[] getRelatedDocuments(SessionHandle sh, int[] keys) throws DocumentDataException, TransactionException, RemoteException
	{
		throw new UnsupportedOperationException("getRelatedDocuments");
	}

	public DocumentData getRelatedDocument(SessionHandle sh, DocumentData data, int strategy) throws DocumentDataException, TransactionException, RemoteException
	{
		throw new UnsupportedOperationException("getRelatedDocument");
	}

	public UserInfo getCurrentUserInfo(SessionHandle sh) throws TransactionException, RemoteException
	{
		return getSessionInformation(sh).user;
	}

	public DocumentModule getDocumentModule(SessionHandle sh) throws TransactionException, RemoteException
	{
		return ll2.getLayer4().getDocumentModule();
	}

	public SearchModule getSearchModule(SessionHandle sh) throws TransactionException, RemoteException
	{
		return ll2.getLayer4().getSearchModule();
	}

	public PropertyModule getPropertyModule(SessionHandle sh) throws TransactionException, RemoteException
	{
		return ll2.getLayer4().getPropertyModule();
	}

	public boolean updateMetaData(SessionHandle sh, int docKey, String name, String value) throws TransactionException, RemoteException
	{
		throw new UnsupportedOperationException("updateMetaData");
	}

	/** The session's client: its description (ClntDef), the database, the clients there are and the session's roles. */
	public ClientInfo getClientInfo(SessionHandle sh) throws TransactionException, RemoteException
	{
		SessionInfo si = getSessionInformation(sh);
		ClientInfo ci = new ClientInfo();
		ci.clientDescription = si.clientDescription;
		ci.databaseID = si.databaseID;
		ci.availableRoles = si.role;
		try
		{
			java.util.Vector<Object[]> rows = ll2.connectionModule.query(null, "SELECT ClntDescr FROM ClntDef ORDER BY ClntKey");
			ci.availableClients = new String[rows.size()];
			for (int i = 0; i < rows.size(); i++)
				ci.availableClients[i] = (String)rows.get(i)[0];
		}
		catch (java.sql.SQLException e)
		{
			throw new TransactionException(2);
		}
		return ci;
	}

	public ConversionDestination convert(SessionHandle sh, ConversionSource source, ConversionParameters cp) throws AuricException
	{
		try
		{
			return ll2.getLayer4().getDocumentModule().convert(sh, source, cp);
		}
		catch (RemoteException e)
		{
			throw new AuricException(21000, e);
		}
	}

	public void sendMail(SessionHandle sh, MailInformation info) throws RemoteException, MailException
	{
		// Sent to the SMTP host and port the mail's environment names (mail.host, mail.smtp.port).
		try
		{
			Properties props = new Properties();
			if (info.getEnvironmentProperties() != null) props.putAll(info.getEnvironmentProperties());
			if (props.getProperty("mail.smtp.host") == null && props.getProperty("mail.host") != null) props.put("mail.smtp.host", props.getProperty("mail.host"));
			final String user = info.getUsername(), pass = info.getPassword();
			Authenticator auth = null;
			if (user != null && pass != null)
			{
				props.put("mail.smtp.auth", "true");
				auth = new Authenticator()
				{
					protected PasswordAuthentication getPasswordAuthentication()
					{
						return new PasswordAuthentication(user, pass);
					}
				};
			}
			MimeMessage msg = new MimeMessage(Session.getInstance(props, auth));
			if (info.getFrom() != null) msg.setFrom(new InternetAddress(info.getFrom()));
			if (info.getRecipients() != null) msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(info.getRecipients()));
			if (info.getCC() != null) msg.setRecipients(Message.RecipientType.CC, InternetAddress.parse(info.getCC()));
			if (info.getBCC() != null) msg.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(info.getBCC()));
			msg.setSubject(info.getSubject(), "UTF-8");
			MimeMultipart mp = new MimeMultipart();
			MimeBodyPart text = new MimeBodyPart();
			text.setText(info.getMessageText() == null ? "" : info.getMessageText(), "UTF-8");
			mp.addBodyPart(text);
			String[] names = info.getFilenames();
			byte[][] data = info.getFilecontents();
			for (int i = 0; names != null && data != null && i < names.length; i++)
			{
				if (names[i] == null || data[i] == null) continue;
				MimeBodyPart att = new MimeBodyPart();
				att.setDataHandler(new DataHandler(new ByteArrayDataSource(data[i], "application/octet-stream")));
				att.setFileName(names[i]);
				mp.addBodyPart(att);
			}
			msg.setContent(mp);
			Transport.send(msg);
		}
		catch (MessagingException e)
		{
			throw new MailException("" + e);
		}
	}

	public SessionInfo getSessionInformation(SessionHandle sh) throws RemoteException
	{
		try
		{
			return ll2.getLayer4().getSessionInformation(sh);
		}
		catch (SessionException e)
		{
			throw new RemoteException(e.getMessage(), e);
		}
	}

	public FmtDefModule getFmtDefModule(SessionHandle sh) throws TransactionException, RemoteException
	{
		return ll2.getLayer4().getFmtDefModule();
	}
}
