package com.sytaza.util.threads;

/**
 * To be notified when some operation ends.
 */
public interface OperationListener {

  /**
   * Called when operation finished successfully.
   * @param message information from operation
   * @param returnValue an object returned from operation
   */
  void operationSucceeded(String message, Object returnValue);

  /**
   * Called when operation was interrupted.
   * @param message failure message
   * @param returnValue an object returned from operation
   */
  void operationInterrupted(String message, Object returnValue);
}
