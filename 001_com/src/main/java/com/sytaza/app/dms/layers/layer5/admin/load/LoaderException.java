package com.sytaza.app.dms.layers.layer5.admin.load;

/**
 * Exception class for indicating a parsing error during loading.
 * @see Loader
 */

public class LoaderException extends Exception {

  /**
   * Carries only the message. When thrown by Loader, the tokenizer's token and line are already
   * part of it.
   */
  public LoaderException(String msg) {
    super(msg);
  }
}
