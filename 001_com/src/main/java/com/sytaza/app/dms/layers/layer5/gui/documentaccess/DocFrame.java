/*
 * Builds a top-level window around the mediator's central panel and OK/Cancel panel, and keeps its
 * size and position across sessions. The constructor reads four properties through the
 * application's uif object and applies them, falling back to 700x900 at (10,10). init builds the
 * content and attaches listeners that track the current bounds in four fields. Both windowClosing
 * and dispose write those fields back as the same four properties.
 */
package com.sytaza.app.dms.layers.layer5.gui.documentaccess;

import com.sytaza.app.dms.layers.layer5.control.documentaccess.DocFrameMediator;
import com.sytaza.app.dms.layers.layer5.gui.DMSFrame;
import com.sytaza.app.dms.layers.layer5.loader.Application;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JPanel;

/**
 * Top level frame for document access panels
 */

public class DocFrame extends DMSFrame
{
  /**
   * Content panel created by init; it holds the mediator's two panels.
   */
  JPanel panel;
  DocFrameMediator docFrameMediator;
  
  /**
   * Last known position: seeded by setSizeAndLocation, updated by componentMoved, and stored on
   * window closing and in dispose.
   */
  protected int xlocation;
  protected int ylocation;
  
  /**
   * Last known size, kept the same way by componentResized.
   */
  int width;
  int height;
  
  /**
   * Size and location are restored here, but content is added only when init runs.
   */
  public DocFrame(DocFrameMediator dfm, String title)
  {
    super(title, dfm.getApplication());
    docFrameMediator = dfm;
    setSizeAndLocation();
    
    requestFocusInWindow();
  }

  /**
   * Nothing in this class calls init, so the frame stays empty until the owner calls it.
   */
  public void init()
  {
    panel = new JPanel();
    getContentPane().add(panel);
    // This preferred size applies only to the inner panel; the frame's own size comes from
    // setSizeAndLocation.
    panel.setPreferredSize(new Dimension(629,629));
    panel.setLayout(new BorderLayout());
    panel.add(docFrameMediator.getBCFPanel(),BorderLayout.CENTER);
    panel.add(docFrameMediator.getOkCancelPanel(),BorderLayout.SOUTH);
    
    addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        // Geometry is stored before the mediator is told to close.
        saveSize(width,height);
        saveLocation(xlocation,ylocation);
        docFrameMediator.close();
      }
    });
    
    // Track the current size and location so they can be stored on close
    addComponentListener(new ComponentAdapter()
    {
      public void componentResized(ComponentEvent e)
      {
        try
        {
          width = e.getComponent().getSize().width;
          height = e.getComponent().getSize().height;
        }
        catch(Exception ex)
        {
          ex.printStackTrace();
        }
      }
      
      public void componentMoved(ComponentEvent e)
      {
        try
        {
          int x = e.getComponent().getLocation().x;
          int y = e.getComponent().getLocation().y;
          // An unchanged position returns early; the field values would be the same either way.
          if(x==xlocation && y==ylocation)
          {
            return;
          }
          else
          {
            xlocation = x;
            ylocation = y;
          }
        }
        catch(Exception ex)
        {
          ex.printStackTrace();
        }
      }
    });
  }
  
  public DocFrame(DocFrameMediator dfm)
  {
    this(dfm,"");
  }
  
  /**
   * Null gives def; text that does not parse, such as "abc", prints a stack trace and also gives
   * def; "640" gives 640.
   */
  private int getInt(String s, int def)
  {
    try
    {
      if(s==null)
      {
        return def;
      }
      else
      {
        return Integer.parseInt(s);
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    return def;
  }
  
  public void setSizeAndLocation()
  {
    try
    {
      Application app = docFrameMediator.getApplication();
      
      // Keys end in "infoframe" and are the same ones saveSize and saveLocation write.
      int width = getInt(app.uif.getProperty("Size_width_infoframe"),700);
      int height = getInt(app.uif.getProperty("Size_height_infoframe"),900);
      int x = getInt(app.uif.getProperty("Location_x_infoframe"),10);
      int y = getInt(app.uif.getProperty("Location_y_infoframe"),10);
      
      // If anything above throws, the trace is printed and neither the frame nor the tracked
      // fields are changed.
      setLocation(new Point(x,y));
      setSize(new Dimension(width,height));
      this.width = width;
      this.height = height;
      this.xlocation = x;
      this.ylocation = y;
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  
  /**
   * Values are stored as decimal strings so getInt can read them back.
   */
  public void saveSize(int width, int height)
  {
    Application app = docFrameMediator.getApplication();
    
    app.uif.setProperty("Size_width_infoframe",""+width);
    app.uif.setProperty("Size_height_infoframe",""+height);
  }
  
  public void saveLocation(int x, int y)
  {
    Application app = docFrameMediator.getApplication();
    
    app.uif.setProperty("Location_x_infoframe",""+x);
    app.uif.setProperty("Location_y_infoframe",""+y);
  }
  
  public void closeMe()
  {
    super.closeMe();
  }
  
  /**
   * Geometry is also stored here, so a frame disposed without a window-closing event still keeps
   * its bounds.
   */
  public void dispose()
  {
    saveSize(width,height);
    saveLocation(xlocation,ylocation);
    super.dispose();
  }

}
