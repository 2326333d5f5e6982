/*
 * Base for a runnable that starts an operation and learns how it ended. Each callback stores
 * success, message and return value, then calls V on the shared semaphore. run can call
 * waitUntilOperationStops, which calls P on that semaphore, and then read the stored fields.
 */
package com.sytaza.util.threads;

public abstract class AbstractOperationListener implements Runnable, OperationListener {

  protected boolean succeeded = false;

  protected String message;

  protected Object returnValue;

  private Semaphore sem = new Semaphore("AbstractOperationListener", 1, 0);

  public abstract void run();

  protected void waitUntilOperationStops() {
    sem.P();
  }

  private void operationStopped() {
    sem.V();
  }

  public void operationSucceeded(String message, Object returnValue) {
    succeeded = true;
    this.message = message;
    this.returnValue = returnValue;
    operationStopped();
  }

  public void operationInterrupted(String message, Object returnValue) {
    succeeded = false;
    this.message = message;
    this.returnValue = returnValue;
    operationStopped();
  }
}
