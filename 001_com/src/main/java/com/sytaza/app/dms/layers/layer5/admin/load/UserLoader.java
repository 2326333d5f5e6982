package com.sytaza.app.dms.layers.layer5.admin.load;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

public class UserLoader extends Loader {

  MonitoredReader mon;
  StreamTokenizer tok;
  /**
   * True until the first Users block has been found, so the first nextUser call locates that block
   * before it reads a record.
   */
  boolean eka;
  Vector   keys;
  Hashtable attrs;

  /**
   * Prints every user of each named file with its LoginName and read progress; a parse error in
   * one file is printed, and the next file is still tried.
   */
  public static void main(String[] args) {
    for (int arg=0; arg<args.length; arg++) {
      try {
        UserLoader ld = new UserLoader(new File(args[arg]));
        try {
          int    i = 0;
          while (ld.nextUser()) {
            ld.getKeys();
            Hashtable attrs = ld.getAttrs();
            String    id    = (String)attrs.get("LoginName");
            System.out.println("#" + (++i) + " " + id + ": "
                                   + ld.getPosition() + "/" + ld.getLength());
          }
        } finally {
          ld.mon.close();
        }
      } catch (Exception e) {
        System.err.println(e);
      }
    }
  }

  public UserLoader(File file) throws FileNotFoundException,UnsupportedEncodingException {
    this(new MonitoredReader(file));
  }

  public UserLoader(String string) throws FileNotFoundException {
    this(new MonitoredReader(string));
  }

  public UserLoader(MonitoredReader mon) {
    this.mon = mon;
    tok      = new StreamTokenizer(mon);
    eka      = true;
    tok.slashStarComments(true);
    tok.slashSlashComments(true);
  }

  /**
   * Advances to the next block named Users and leaves the tokenizer just past its '{'; returns
   * false if the input ends first.
   */
  private boolean nextBlock() throws IOException,LoaderException {
    while (tok.nextToken() != StreamTokenizer.TT_EOF) {
      if (tok.ttype != StreamTokenizer.TT_WORD)
        throw new LoaderException(tok + ": expected identifier");
      String block = tok.sval;
      boolean ignore = !block.equals("Users");
      readToken(tok,'=');
      readToken(tok,'{');
      if (!ignore) return true;
      System.out.println("Ignoring block " + block);
      int blk=0;
      // blk counts nested braces, so only the block's own closing '}' ends the loop; for a { b } c
      // }, the inner '{' raises blk to 1, the next '}' lowers it to 0, and the last '}' exits. End
      // of file inside the block throws through readToken.
      while (readToken(tok) != '}' || blk>0) {
        if (ignore) {
          if (tok.ttype == '{') blk++;
          if (tok.ttype == '}') blk--;
        }
      }
      readToken(tok,';');
    }
    return false;
  }

  public boolean nextUser() throws IOException,LoaderException {
    if (eka) {
      if (!nextBlock()) return false;
      eka = false;
    }
    while (tok.ttype != StreamTokenizer.TT_EOF) {
      // A '}' here closes the current Users block; it must be followed by ';', and then the next
      // Users block is searched for.
      if (readToken(tok) == '}') {
        readToken(tok,';');
        if (!nextBlock()) return false;
      } else {
        Vector    keys  = new Vector();
        Hashtable attrs = new Hashtable();
        // On entry tok holds an attribute name; for LoginName = "u1", Enabled = true; this loop
        // runs twice and ends on the ';'.
        while (tok.ttype != ';') {
          if (tok.ttype != StreamTokenizer.TT_WORD)
            throw new LoaderException(tok + ": expected identifier");
          String attr = tok.sval;
          keys.add(attr);
          Object val  = readAttr(tok);
          // A null value, which comes from an empty string or an empty group list, still adds the
          // name to keys but adds nothing to attrs.
          if (val != null) attrs.put(attr,val);
          readToken(tok);
          if (tok.ttype == ',') {
            readToken(tok);
          } else if (tok.ttype != ';') {
            throw new LoaderException(tok + ": expected , or ;");
          }
        }
        this.keys  = keys;
        this.attrs = attrs;
        return true;
      }
    }
    return false;
  }

  private Object readAttr(StreamTokenizer tok) throws IOException,LoaderException {
    Object obj = null;
    if (   tok.sval.equals("LoginName")
        || tok.sval.equals("FullName")
        || tok.sval.equals("Initials")
        || tok.sval.equals("EMail")
        || tok.sval.equals("UserInfo")
        || tok.sval.equals("Password")) {
      readToken(tok,'=');
      if (readToken(tok) != '"')
        throw new LoaderException(tok + ": expected string");
      if (tok.sval.length() > 0) obj = tok.sval;
    } else if (   tok.sval.equals("Editor")
               || tok.sval.equals("UILocked")
               || tok.sval.equals("BOM")
               || tok.sval.equals("Enabled")) {
      readToken(tok,'=');
      if (readToken(tok) != StreamTokenizer.TT_WORD)
        throw new LoaderException(tok + ": expected boolean");
      // Boolean.valueOf gives true only for the word true in any letter case; any other word gives
      // false.
      obj = Boolean.valueOf(tok.sval);
    } else if (tok.sval.equals("Groups")) {
      readToken(tok,'=');
      readToken(tok,'{');
      Vector groups = new Vector();
      readToken(tok);
      while (tok.ttype != '}') {
        if (tok.ttype != '"') 
          throw new LoaderException(tok + ": expected string");
        groups.add(tok.sval);
        readToken(tok);
        if (tok.ttype == ',') {
          readToken(tok);
        } else if (tok.ttype != '}') {
          throw new LoaderException(tok + ": expected , or }");
        }
      }
      if (groups.size() > 0) obj = groups;
    } else {
      throw new LoaderException(tok + ": unknown user property");
    }
    return obj;
  }

  public Vector getKeys() {
    return keys;
  }

  public Hashtable getAttrs() {
    return attrs;
  }

  public Object get(String attr) {
    return attrs.get(attr);
  }

  public long getLength() {
    return mon.getLength();
  }

  public long getPosition() {
    return mon.getPosition();
  }
}
