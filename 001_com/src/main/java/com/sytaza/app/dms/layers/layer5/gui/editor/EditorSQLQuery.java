/*
 * A panel for typing a SQL statement into a text field and running it through an SQLModule, with a
 * banner, the results and any error appended to a text area. With an Application it uses that
 * application's layer4 SQL module and session and offers six buttons; with only a bare SQLModule
 * it offers Query and Update. Fields are static, so the anonymous button classes reach them
 * through the class name and every panel shares them. Transaction replaces the session handle with
 * the one startTransaction returns; Rollback and Commit then set it back to app.session whether or
 * not their call failed.
 */
package com.sytaza.app.dms.layers.layer5.gui.editor;

import com.sytaza.app.dms.layers.interfaces.rmi.SQLModule;
import com.sytaza.app.dms.layers.interlayer.DataObject;
import com.sytaza.app.dms.layers.layer5.LocalLayer5;
import com.sytaza.app.dms.layers.layer5.gui.DMSFrame;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.app.sessions.SessionHandle;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.threads.RMIEnumerationInterface;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class EditorSQLQuery extends JPanel {
  private static Application app;
  private static JTextArea ta;
  private static JTextField tf;
  private static SessionHandle sh;

  private static SQLModule sqlmod;

  /**
   * Stores the application in the static field before building the panel, because the no-arg
   * constructor reads that field.
   */
  public static void getFrame(Application application){
    app = application;
    DMSFrame frame = new DMSFrame( "EditorSQLQuery", app);
    frame.getContentPane().add( new EditorSQLQuery() );
    frame.pack();
    frame.setVisible(true);
  }

  /**
   * The no-arg constructor passes the static app along, so the panel gets the full button set if
   * an Application was stored by an earlier call.
   */
  public static void getFrame(SQLModule sqlmodule){
    sqlmod = sqlmodule;
    JFrame frame = new JFrame( "EditorSQLQuery");
    frame.getContentPane().add( new EditorSQLQuery() );
    frame.pack();
    frame.setVisible(true);
  }

  public EditorSQLQuery(){
    this( app );
  }
  /**
   * Overwrites the shared static app, so a later panel changes what every panel's buttons use.
   */
  public EditorSQLQuery( Application application ) {
    app = application;
    if( app != null ){
      // This handle is passed to every SQL call until Transaction swaps it.
      sh = app.session;
    }
    this.setLayout( new BorderLayout());

    ta = new JTextArea(20, 20);
    JScrollPane jsp = new JScrollPane(ta);
    jsp.setPreferredSize( new Dimension( 600, 400) );
    this.add(jsp,BorderLayout.CENTER);

    tf = new JTextField("SELECT * FROM Document WHERE DocKey < 20");
    this.add(tf,BorderLayout.NORTH);

    JPanel buttons = new JPanel();
    // Six columns when an application is present and two otherwise, matching the number of buttons
    // added at the end.
    if( app != null ){
      buttons.setLayout( new GridLayout( 1, 6));
    } else {
      buttons.setLayout( new GridLayout( 1, 2));
    }
    RavaButton b1 = new RavaButton("Query") {
      public void actionPerformed(ActionEvent e) {
       try{
        EditorSQLQuery.ta.append("-----new query-----\n");
        EditorSQLQuery.ta.append(EditorSQLQuery.tf.getText()+"\n");
        EditorSQLQuery.ta.append("*****executing*****\n");
        // Rows arrive through an enumeration; the header is taken once from the first DataObject,
        // so an empty result shows only the banner lines. Errors are appended without a trailing
        // newline.
        RMIEnumerationInterface rmie = null;
        if( app != null ){
          rmie = app.layer.layer4.getSQLModule().getQueryResultAsDataEnumeration( sh, EditorSQLQuery.tf.getText() );
        } else {
          rmie = sqlmod.getQueryResultAsDataEnumeration( sh, EditorSQLQuery.tf.getText() );
        }
        boolean isFirst = true;
        while( rmie.hasMoreElements() ){
          DataObject d = (DataObject)rmie.nextElement();
          if( isFirst ){
            EditorSQLQuery.ta.append(""+d.getHeader()+"\n");
            isFirst = false;
          }
          EditorSQLQuery.ta.append(""+d+"\n");
        }
       } catch( Exception ex ){
         EditorSQLQuery.ta.append("ERROR: "+ex);
       }
      }
    };
    RavaButton b2 = new RavaButton("Update") {
      public void actionPerformed(ActionEvent e) {
       try{
        EditorSQLQuery.ta.append("-----new update-----\n");
        EditorSQLQuery.ta.append(EditorSQLQuery.tf.getText()+"\n");
        EditorSQLQuery.ta.append("*****executing*****\n");
        // The row count returned by update is appended as-is on success.
        int rows = -1;
        if( app != null ){
          rows = app.layer.layer4.getSQLModule().update( sh, EditorSQLQuery.tf.getText() );
        } else {
          rows = sqlmod.update( sh, EditorSQLQuery.tf.getText() );
        }
        EditorSQLQuery.ta.append(""+rows+"\n");
       } catch( Exception ex ){
         EditorSQLQuery.ta.append("ERROR: "+ex);
       }
      }
    };

    RavaButton b3 = new RavaButton("Transaction") {
      public void actionPerformed(ActionEvent e) {
       try{
        EditorSQLQuery.ta.append("----- transaction -----\n");
        // The handle returned by startTransaction replaces sh, so later Query, Update, Rollback,
        // Commit and Info calls run inside that transaction.
        sh = app.layer.layer4.getSQLModule().startTransaction( sh );
       } catch( Exception ex ){
         EditorSQLQuery.ta.append("ERROR: "+ex);
         // On failure the handle falls back to the application session so later calls do not use a
         // half-started transaction.
         sh=app.session;
       }
      }
    };
    RavaButton b4 = new RavaButton("Rollback") {
      public void actionPerformed(ActionEvent e) {
       try{
        EditorSQLQuery.ta.append("----- rollback -----\n");
        app.layer.layer4.getSQLModule().rollback( sh );
       } catch( Exception ex ){
         EditorSQLQuery.ta.append("ERROR: "+ex);
       }
       // Runs outside the try, so the session is restored even when rollback throws.
       sh=app.session;
      }
    };
    RavaButton b5 = new RavaButton("Commit") {
      public void actionPerformed(ActionEvent e) {
       try{
        EditorSQLQuery.ta.append("----- commit -----\n");
        app.layer.layer4.getSQLModule().commit( sh );
       } catch( Exception ex ){
         EditorSQLQuery.ta.append("ERROR: "+ex);
       }
       // Also outside the try, ending the transaction handle whether or not commit succeeded.
       sh = app.session;
      }
    };
    RavaButton b6 = new RavaButton("Info") {
      public void actionPerformed(ActionEvent e) {
       try{
        EditorSQLQuery.ta.append("----- info -----\n");
        String info = app.layer.layer4.getSQLModule().getConnectionInfo( sh );
        EditorSQLQuery.ta.append(""+info+"\n");
       } catch( Exception ex ){
         EditorSQLQuery.ta.append("ERROR: "+ex);
       }
      }
    };

    buttons.add(b1);
    buttons.add(b2);
    // These four handlers call app directly, so they are only added when an application is
    // present.
    if( app != null ){
      buttons.add(b3);
      buttons.add(b4);
      buttons.add(b5);
      buttons.add(b6);
    }

    this.add(buttons,BorderLayout.SOUTH);
  }
}
