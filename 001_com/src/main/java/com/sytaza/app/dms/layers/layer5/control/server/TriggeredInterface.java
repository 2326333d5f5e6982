/*
 * Declares the document operations that triggered code can call on the server side. doOperation
 * runs an event code over an array of DocumentData with optional arguments, with overloads that
 * add a SessionHandle, a MessagesController or both. replace, newDocument, approve and feedback
 * act on a single document and return an int. startTransaction, commit and rollback take a
 * SessionHandle, and startTransaction returns one.
 */
package com.sytaza.app.dms.layers.layer5.control.server;

import com.sytaza.app.dms.layers.interlayer.AuricException;
import com.sytaza.app.dms.layers.interlayer.DocumentData;
import com.sytaza.app.dms.layers.interlayer.DocumentDataException;
import com.sytaza.app.dms.layers.interlayer.OperationArguments;
import com.sytaza.app.dms.layers.layer5.control.messages.MessagesController;
import com.sytaza.app.sessions.SessionException;
import com.sytaza.app.sessions.SessionHandle;

public interface TriggeredInterface
{
  /**
   * Each overload returns a DocumentData array; only the session overloads also declare
   * SessionException.
   */
  public DocumentData [] doOperation(DocumentData [] dda, int eventCode, OperationArguments args)throws DocumentDataException, AuricException;
  public DocumentData [] doOperation(SessionHandle session, DocumentData [] dda, int eventCode, OperationArguments args)throws SessionException, DocumentDataException, AuricException;
  public DocumentData [] doOperation(DocumentData [] dda, int eventCode, OperationArguments args, MessagesController messages)throws DocumentDataException, AuricException;
  public DocumentData [] doOperation(SessionHandle session, DocumentData [] dda, int eventCode, OperationArguments args, MessagesController messages)throws SessionException, DocumentDataException, AuricException;
	
  public int replace(SessionHandle session, DocumentData dd, boolean approve, boolean removeOld)throws DocumentDataException, AuricException;
  /**
   * Extends the four-argument replace with checkIn and ignoreDirect flags.
   */
  public int replace(SessionHandle session, DocumentData dd, boolean approve, boolean removeOld, boolean checkIn, boolean ignoreDirect)
	throws DocumentDataException, AuricException;
	
  /**
   * Returns a SessionHandle, which is the type commit and rollback take.
   */
  public SessionHandle startTransaction(SessionHandle session)throws AuricException;
  public void commit(SessionHandle session)throws AuricException;
  public void rollback(SessionHandle session)throws AuricException;

  /**
   * The single-argument forms take no SessionHandle; only the four-argument newDocument adds a
   * session, removeOld and checkOut.
   */
  public int newDocument(DocumentData dd)throws AuricException, DocumentDataException;
  public int newDocument(SessionHandle session, DocumentData dd, boolean removeOld, boolean checkOut)throws AuricException, DocumentDataException;
  public int replace(DocumentData dd)throws AuricException, DocumentDataException;
  public int approve(DocumentData dd)throws AuricException, DocumentDataException;
  public int feedback(DocumentData dd)throws AuricException, DocumentDataException;
}
