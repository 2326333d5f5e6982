/*
 * Shows the JVM's system properties in a scrollable panel, each name next to its value, inside a
 * DMSFrame opened by getFrame. When System.getProperties is refused with a SecurityException, the
 * message is shown and the panel instead asks for file.separator, user.home and user.dir one by
 * one. Each of those three lookups has its own catch, so one refusal does not hide the other two.
 */
package com.sytaza.app.dms.layers.layer5.gui.editor;

import com.sytaza.app.dms.layers.layer5.gui.DMSFrame;
import com.sytaza.app.dms.layers.layer5.loader.Application;
import com.sytaza.util.gui.RavaTableLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class EditorSystemInfo extends JPanel {
  private Application app;

  public static void getFrame(Application app){
    DMSFrame frame = new DMSFrame( "EditorSystemInfo", app);
    frame.getContentPane().add( new EditorSystemInfo(app) );
    frame.pack();
    frame.setVisible(true);
  }

  public EditorSystemInfo( Application application ){
    app = application;
    this.setLayout( new BorderLayout());
    JPanel listPanel = new JPanel();

    // Labels are added in pairs throughout, a name or caption followed by its value or an empty
    // filler label.
    RavaTableLayout rtl = new RavaTableLayout( listPanel, 2, 5, 5 );
    listPanel.setLayout( rtl );

    // Stays null when the security check refuses access, which selects the fallback branch below.
    Properties properties = null;
    try{
      properties = System.getProperties();
    } catch ( SecurityException se ){
      System.err.println( "Can not read properties. "+se.getMessage() );
      listPanel.add(new JLabel("Can not read properties:"));
      listPanel.add(new JLabel(se.getMessage()));
    }
    if( properties != null ){
      listPanel.add(new JLabel("Reading properties allowed."));
      listPanel.add(new JLabel(""));
      Enumeration names = properties.propertyNames();
      while( names.hasMoreElements() ){
        // Concatenating with an empty string turns the enumerated key into a String for both the
        // label and the getProperty lookup.
        String name = ""+names.nextElement();
        listPanel.add(new JLabel(name));
        listPanel.add(new JLabel(properties.getProperty(name)));
      }
    } else {
      listPanel.add(new JLabel("Trying to read some anyway."));
      listPanel.add(new JLabel(""));
      listPanel.add(new JLabel("File separator:"));
      // A refusal here puts the exception message in the value column instead of the property.
      try{
        listPanel.add(new JLabel(System.getProperty( "file.separator"))); 
      } catch( SecurityException se ){
        listPanel.add(new JLabel(se.getMessage()));
      }
      listPanel.add(new JLabel("User home directory:"));
      try{
        listPanel.add(new JLabel(System.getProperty( "user.home"))); 
      } catch( SecurityException se ){
        listPanel.add(new JLabel(se.getMessage()));
      }
      listPanel.add(new JLabel("Users current working dir:"));
      try{
        listPanel.add(new JLabel(System.getProperty( "user.dir"))); 
      } catch( SecurityException se ){
        listPanel.add(new JLabel(se.getMessage()));
      }
    }
    // Six empty labels appended after the list as filler, keeping the pairing intact.
    listPanel.add(new JLabel(""));
    listPanel.add(new JLabel(""));
    listPanel.add(new JLabel(""));
    listPanel.add(new JLabel(""));
    listPanel.add(new JLabel(""));
    listPanel.add(new JLabel(""));

    JScrollPane jsp = new JScrollPane(listPanel);
    // Fixed preferred size; longer lists scroll inside it.
    jsp.setPreferredSize( new Dimension( 600, 400) );
    this.add(jsp);
  }

}
