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
		return ll2.remoteDocumentModule.doOperation(sh, dda, result, opArgs);
	}
}
