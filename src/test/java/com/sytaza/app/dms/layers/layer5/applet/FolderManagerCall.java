package com.sytaza.app.dms.layers.layer5.applet;

import com.sytaza.app.dms.layers.interlayer.ClientCallback;
import com.sytaza.app.dms.layers.interlayer.ClientResult;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.OperationArguments;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.clui.CommandLineLogin;
import com.sytaza.app.dms.layers.layer5.loader.DefaultCommandLine;
import com.sytaza.app.sessions.SessionParameters;
import com.sytaza.util.RavaRavaDataData;

/**
 * Does the server web application's part for the folder manager (Loader2): logs in with the name
 * and password read from standard input, sends one callback through LogModule.callMe to the same
 * user's ClientFolderManager and prints its result.
 * Start: FolderManagerCall <server url> list
 *        FolderManagerCall <server url> <event> [DocID] [file] [work|tmp]
 * (list is call code 9, delete call code 12, any other event call code 11)
 */
public class FolderManagerCall
{
	public static void main(String[] args) throws Exception
	{
		DefaultCommandLine dcl = new DefaultCommandLine(new CommandLineLogin(args[0], false));
		ClientCallback cc;
		if (args[1].equals("list"))
		{
			cc = new ClientCallback(ClientCallback.CALL_LIST_FILES);
		}
		else
		{
			cc = new ClientCallback(args[1].equals("delete") ? ClientCallback.CALL_DO_FOR_FILE : ClientCallback.CALL_DO_EVENT_FOR_FILE);
			DocumentData dd = args.length > 2 ? LocalLayer5.layer4.getDocumentModule().getDocumentData(dcl.session, args[2], null, -1) : null;
			cc.setData(new Object[] { args[1], args.length > 3 ? args[3] : null, args.length > 4 ? args[4] : "work", dd, new OperationArguments() });
		}
		ClientResult cr = LocalLayer5.layer4.getLogModule().callMe(dcl.session, SessionParameters.CLIENT_FOLDER_MANGER, cc, true);
		if (cr == null)
		{
			System.out.println("no answer");
		}
		else
		{
			cr.throwException();
			Object o = cr.getReturnValue();
			System.out.println(o instanceof RavaRavaDataData ? ((RavaRavaDataData)o).dump() : "" + o);
		}
		LocalLayer5.layer4.endSession(dcl.session, null, false);
		System.exit(0);
	}
}
