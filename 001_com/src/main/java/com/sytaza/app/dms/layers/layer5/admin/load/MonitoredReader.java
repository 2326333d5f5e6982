/*
 * Wraps a Reader in a BufferedReader and counts the characters read or skipped, so getPosition
 * against getLength gives the progress through the input.
 */
package com.sytaza.app.dms.layers.layer5.admin.load;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

/**
 * Wrapper class for a Reader that keeps track of the current reading position.
 * This may be useful to display a progress bar while reading new class
 * definitions from a file.
 */

public class MonitoredReader extends Reader {

  private Reader in;
  private long   len;
  private long   pos;

  public MonitoredReader(String text) {
    this(new StringReader(text),text.length());
  }

  public MonitoredReader(File file)
    throws FileNotFoundException,UnsupportedEncodingException {
    // ISO-8859-1 maps each byte to one char, so the file's byte length equals the number of
    // characters that can be read.
    this(new InputStreamReader(new FileInputStream(file),"iso-8859-1"),
          file.length());
  }

  public MonitoredReader(Reader in,long len) {
    this.in  = new BufferedReader(in);
    this.len = len;
    this.pos = 0;
  }

  public long getLength() {
    return len;
  }

  public long getPosition() {
    return pos;
  }

  @Override
  public int read() throws IOException {
    int c = in.read();
    // A result of -1 marks end of stream and is not counted.
    if (c >= 0) pos++;
    return c;
  }

  @Override
  public int read(char[] cbuf) throws IOException {
    int n = in.read(cbuf);
    // n is -1 at end of stream and 0 for an empty buffer, and neither moves the position.
    if (n > 0) pos += n;
    return n;
  }

  @Override
  public int read(char[] cbuf,int off,int len) throws IOException {
    int n = in.read(cbuf,off,len);
    if (n > 0) pos += n;
    return n;
  }

  @Override
  public boolean ready() throws IOException {
    return in.ready();
  }

  @Override
  public long skip(long n) throws IOException {
    // Position advances by the count actually skipped, which can be less than the count requested.
    n = in.skip(n);
    pos += n;
    return n;
  }

  @Override
  public void close() throws IOException {
    in.close();
  }
}
