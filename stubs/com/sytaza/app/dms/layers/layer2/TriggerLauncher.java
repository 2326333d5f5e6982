/* Stand-in: server core runner of operations started by server plugins. */
package com.sytaza.app.dms.layers.layer2;

import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.OperationArguments;
import com.sytaza.app.dms.layers.interlayer.TriggerResult;
import com.sytaza.app.sessions.SessionHandle;

public class TriggerLauncher
{
	private final LocalLayer2 ll2;

	public TriggerLauncher(LocalLayer2 ll2)
	{
		this.ll2 = ll2;
	}

	/** runs the operation opArgs names on the documents, inside the caller's transaction */
	public DocumentData[] doSubOperation(SessionHandle sh, DocumentData[] dda, OperationArguments opArgs, TriggerResult result) throws Exception
	{
		for (int i = 0; ; i++)
		{
			try
			{
				return ll2.remoteDocumentModule.doOperation(sh, dda, result, opArgs);
			}
			catch (com.sytaza.app.dms.layers.interlayer.TriggerException te)
			{
				// no user on the server: the stack moves the files of a file trigger itself, a message or question takes its default answer
				if (i > 100 || te.at == null || !(te.at.trigType.equals("File") || te.at.trigType.equals("Info") || te.at.trigType.equals("Question") || te.at.trigType.equals("None")))
					throw te;
				result = new TriggerResult(te.dds, null);
				result.tsh = te.tsh;
				result.docDatas = te.dds;
			}
		}
	}
}
