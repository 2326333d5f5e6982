/*
 * Token-reading helpers for loaders that parse text with a StreamTokenizer; end of file or a wrong
 * token becomes a LoaderException.
 */
package com.sytaza.app.dms.layers.layer5.admin.load;

import java.io.IOException;
import java.io.StreamTokenizer;

/**
 * Abstract class for loading classes, containing methods for reading symbolic
 * tokens.
 */

public abstract class Loader {

  protected int readToken(StreamTokenizer tok) throws IOException,LoaderException {
    if (tok.nextToken() == StreamTokenizer.TT_EOF)
      throw new LoaderException(tok + ": unexpected end of file");
    return tok.ttype;
  }

  /**
   * Reads one token and requires it to be the single character c, so a missing '=' or '{' fails
   * with the tokenizer's current line.
   */
  protected int readToken(StreamTokenizer tok, int c) throws IOException,LoaderException {
    readToken(tok);
    if (tok.ttype != c)
      throw new LoaderException(tok + ": expected " + (char)c);
    return tok.ttype;
  }
}
