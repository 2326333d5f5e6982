/*
 * Opens a document's relations tab (sheet 4) for linking, or for viewing only when readOnly; in
 * that case the config uses EVENT_USE and disables everything. The basic and custom tabs are
 * always disabled. On confirmation, ok sends the document's data through doOperation with
 * EVENT_LINK, fires the event, and reports failures on the event instead of throwing.
 */
package com.sytaza.app.dms.layers.layer5.control.documentaccess;

import com.sytaza.app.dms.DMSConstants;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.OperationArguments;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.language.Messages;

/** DocLink: Document Operation for linking document dependencies to different parents /firts level referenced items).
*/

class DocLink	extends	DocOperation
		implements    DocEventListener
{
	/** Link: constructor */
	public  DocLink(Application app, Document doc, boolean readOnly, boolean selecteRelationClass)
	{
		super(app, doc);
		docConfig = new DocConfig( Messages.get("DocDat_TitleLink") + " " + doc.getUDI(),(readOnly ? DMSConstants.EVENT_USE : DMSConstants.EVENT_LINK));
		docConfig.STARTUP_TABSHEET=4;
		docConfig.DISABLE_TABSHEET_BASIC=true;
		docConfig.DISABLE_TABSHEET_CUSTOM=true;
		docConfig.STATUS_INIT_DOCUMENT=true;
		docConfig.RELATION_READ_ONLY=readOnly;
		docConfig.SELECT_RELATION_CLASS=selecteRelationClass;
		if (readOnly)
			docConfig.DISABLE_ALL=true;
	}

	public boolean ok(DocEvent e)
	{
		if ( debug ) System.out.println("OK by user");
		try
		{
			OperationArguments opArgs= new OperationArguments();

			// Empty OperationArguments are passed; ok becomes true only if both doOperation and
			// fireEvent succeed.
			doOperation(null, new DocumentData[] {doc.getDocumentData()},DMSConstants.EVENT_LINK,opArgs);
			fireEvent(e);
		}
		catch(Exception ex)
		{
			if ( debug )
			{
				ex.printStackTrace();
				System.out.println("Error in updating document feedbacks:" + Messages.get(ex.toString()));
			}
			e.setException(ex);
			return false;
		}
		ok=true;
		return true;
	}
}
