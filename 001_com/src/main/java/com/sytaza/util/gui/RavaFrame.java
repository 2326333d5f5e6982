/*
 * Extends a Swing frame so that it keeps a shared, most-recent-first list of open frames, retitles
 * itself when the language or look and feel changes, and can lay a translucent overlay or a timed
 * text banner over its content. Window events drive the list: activation moves a frame to the end
 * of the shared Vector (or to the front for low priority), and closing removes it and unregisters
 * its listeners. Every move through setLocation is clamped to the screen. Tiling and restoring use
 * static arrays that only exist between two tile calls.
 */
package com.sytaza.util.gui;

import com.sytaza.util.gui.lnf.LNFListener;
import com.sytaza.util.gui.lnf.LNFMenu;
import com.sytaza.util.language.Messages;
import com.sytaza.util.language.MessagesListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class RavaFrame extends JFrame implements MessagesListener, LNFListener, GlassPaneProvider {
	protected String s;
	protected boolean closeOnDeactivation = false;
  private long initTime;

	/**
	 * Shared by all frames and guarded by its own monitor; high-priority frames are appended on
	 * activation, so the last element is the frame most recently activated with high priority.
	 */
	private static Vector defaultFrames = new Vector();
  private static int[][] sizes = null;
  private static Object[] tiledFrames = null;

	/**
	 * Returns null when no frame has been activated yet or every listed frame has since been
	 * deactivated.
	 */
	public static JFrame getDefaultFrame() {
		synchronized (defaultFrames)
    {
      if (defaultFrames.size() > 0) return (JFrame)defaultFrames.lastElement();
      else return null;
    }
	}

	/**
	 * Remove-then-add keeps each frame listed at most once; a low-priority frame goes to index 0
	 * so it is only returned by getDefaultFrame when no high-priority frame is listed.
	 */
	private void activate() {
    synchronized (defaultFrames)
		{
			defaultFrames.remove(this);
      if (getPriority() == PRIORITY_HIGH) defaultFrames.add(this);
      else defaultFrames.add(0,this);
		}
	}

	/**
	 * Also strips the frame's content with removeAll, so a deactivated frame is not meant to be
	 * shown again.
	 */
	protected void deactivate() {
    synchronized (defaultFrames)
		{
			defaultFrames.remove(this);
			Messages.removeMessagesListener(this);
			LNFMenu.removeLNFListener(this);
			removeAll();
		}
	}

  // Toggles between tiling all frames side by side and restoring their saved bounds.
  public static boolean tile() {
    // The class monitor is not used; locking defaultFrames keeps activation from reordering the
    // list while it is copied into tiledFrames.
    synchronized (defaultFrames) {
            if(sizes == null) {
              // The rows hold width, height, x and y, and each column is one frame's index in
              // tiledFrames.
              sizes = new int[4][defaultFrames.size()];
              tiledFrames = defaultFrames.toArray();
              Dimension d =  Toolkit.getDefaultToolkit().getScreenSize();
              for(int i=0;i<defaultFrames.size();i++) {
                RavaFrame rf=(RavaFrame)defaultFrames.get(i);
                sizes[0][i] = rf.getSize().width;
                sizes[1][i] = rf.getSize().height;
                sizes[2][i] = rf.getLocation().x;
                sizes[3][i] = rf.getLocation().y;
                // With a 1920-pixel-wide screen and 3 frames, each frame gets 640 pixels of width
                // and x positions 0, 640 and 1280, at the full screen height.
                int  xsize = d.width/defaultFrames.size();
                int ysize = d.height;
                int xlocation = d.width * i/defaultFrames.size();
                int ylocation = 0;
                // Shrinking to 10x10 first means the clamping in fixLocation checks the target
                // point against a tiny frame, so it is kept, apart from 0 becoming 1.
                rf.setSize(new Dimension(10,10));
                rf.setLocation(new Point(xlocation,ylocation));
                rf.setSize(new Dimension(xsize,ysize));
              }
              return true;
            } else {
              Toolkit.getDefaultToolkit().getScreenSize();
              // Bounds are restored to the frames they were saved from, and only for frames that
              // are still listed.
              for(int i=0;i<sizes[0].length;i++) {
                RavaFrame rf=(RavaFrame)tiledFrames[i];
                if (!defaultFrames.contains(rf)) continue;
                int  xsize = sizes[0][i];
                int ysize = sizes[1][i];
                int xlocation = sizes[2][i];
                int ylocation = sizes[3][i];
                rf.setSize(new Dimension(10,10));
                rf.setLocation(new Point(xlocation,ylocation));
                rf.setSize(new Dimension(xsize,ysize));
              }
              sizes = null;
              tiledFrames = null;
              return false;
            }
    }
  }

	public static void logs(String s) {
		System.out.println("[RavaFrame] "+s);
	}
  public RavaFrame() {
    this("");
  }

  public RavaFrame(String s) {
		this(s,true);
	}

	public RavaFrame(String s,boolean show) {
    this(s,show,PRIORITY_HIGH);
  }

  public static final int PRIORITY_LOW = 0;
  public static final int PRIORITY_HIGH = 1;

  private int priority = PRIORITY_HIGH;
  /**
   * prior should be PRIORITY_LOW or PRIORITY_HIGH; any value other than PRIORITY_HIGH is treated
   * as low in activate.
   */
  public RavaFrame(String s,boolean show,int prior) {
		super(Messages.get(s));
		setName(s);
		this.s = s;
    initTime = System.currentTimeMillis();
    priority = prior;
    // The same adapter is registered as both window and focus listener, so it receives both the
    // open/close events and the activation events.
    WindowAdapter wa = new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				// windowClosed calls deactivate again after windowClosing, which is harmless
				// because removing an absent frame from the Vector does nothing.
				deactivate();
				closingTime();
			}
			public void windowClosed(WindowEvent e)
			{
				deactivate();
			}
			public void windowActivated(WindowEvent e)
			{
        // Coming back from a dialog leaves the frame's place in the list unchanged; gaining focus
        // with no opposite window, as from another application, activates the frame.
        if (e.getOppositeWindow() == null || !Dialog.class.isAssignableFrom((e.getOppositeWindow().getClass())))
        {
          activate();
        }
			}
			public void windowDeactivated(WindowEvent e)
			{
        // The 500 ms grace period stops a frame that closes on deactivation from closing at once
        // when its first focus change fires just after it is built.
        if (closeOnDeactivation &&  (System.currentTimeMillis()-initTime) > 500) {
					closingTime();
          closeMe();
          deactivate();
        }
			}
		};
		addWindowFocusListener(wa);
		addWindowListener(wa);
		Messages.addMessagesListener(this);
		LNFMenu.addLNFListener(this);
    addKeyListener(new MyKeyListener());
		setTitle(Messages.get(s));
		if (show) setVisible(true);
	}

	public void setCloseOnDeactivation(boolean close)
	{
		closeOnDeactivation = close;
	}

  /**
   * Disposing does not remove the frame from defaultFrames; that happens through deactivate or the
   * windowClosed event.
   */
  public void closeMe()
  {
    dispose();
    Messages.removeMessagesListener(this);
		LNFMenu.removeLNFListener(this);
  }
	/**
	 * Empty hook that subclasses can override; it runs when the user closes the window and when a
	 * close-on-deactivation frame loses focus.
	 */
	public void closingTime() {
	}
	public String toString() {
		return s;
	}
  /**
   * Called through MessagesListener; the title is looked up again by the key s, and pack resizes
   * the frame for the new text.
   */
  public void LanguageChanged()
  {
    setTitle(Messages.get(s));
    pack();
  }

  public void finalize() throws Throwable
  {
    Messages.removeMessagesListener(this);
		LNFMenu.removeLNFListener(this);
  }
  /**
   * Called through LNFListener; the whole component tree gets the new UI delegates before pack
   * recomputes the size.
   */
  public void LNFChanged()
  {
    SwingUtilities.updateComponentTreeUI(this);
    pack();
  }

  public int getPriority()
  {
    return priority;
  }

  private static void dumpFrames()
  {
    synchronized(defaultFrames)
    {
      for(int x=0;x<defaultFrames.size();x++)
      {
        System.out.println("Frame #"+x +" "+((RavaFrame)defaultFrames.get(x)).s);
      }
    }
    
  }


  /**
   * Attached to the frame itself, so it only receives keys while the frame, not a child, has
   * keyboard focus; every release is logged.
   */
  private class MyKeyListener extends KeyAdapter
  {
    public void keyReleased(KeyEvent e)
    {
      logs("key released "+ e);
      if (e.getKeyCode() == KeyEvent.VK_F9)
      {
            tile();
      }
      if (e.getKeyCode() == KeyEvent.VK_F12)
      {
            dumpFrames();
      }
    }
  }


  @Override
       public void setGlassRavaPanel(RavaPanel rp)
       {
           // Light grey at 40% opacity lets the frame content show through behind the panel.
           Color color = new Color(
                   ((float)0.8),
                   ((float)0.8),
                   ((float)0.8),
                   ((float)0.4));
           MyGlassPane myGlass = new MyGlassPane(color);
            setMyGlassComponent(rp,myGlass);
            rp.requestFocus();
       }
       
     @Override
    public void setGlassComponent(Component c)
    {
        MyGlassPane myGlass = new MyGlassPane();
        setMyGlassComponent(c, myGlass);
    }

     private void setMyGlassComponent(Component c,MyGlassPane myGlass)
       {
            
            // A GridBagLayout with one child and default constraints keeps the child at its
            // preferred size, centered in the overlay.
            myGlass.setLayout(new java.awt.GridBagLayout());
            if (c != null) {
               myGlass.removeAll();
               myGlass.add(c);
            }
            mySetGlass(myGlass);
       }
       private Component oldGlass;
       /**
        * Without an existing glass pane the overlay becomes the glass pane; otherwise it is nested
        * inside the current one, which uses a one-cell GridLayout so the overlay fills it.
        */
       private void mySetGlass(JPanel myGlass)
       {
            JPanel glass;
            glass = (JPanel)getGlassPane();
            if (glass == null){

                myGlass.setVisible(true );

                setGlassPane(myGlass);
                myGlass.revalidate();
                myGlass.repaint();
                getContentPane().invalidate();
                getContentPane().repaint();
                
                // Registering even an empty mouse listener makes Swing deliver mouse events to the
                // overlay, so clicks do not reach the content beneath it.
                myGlass.addMouseListener(new java.awt.event.MouseAdapter()
                {
                });

              } else {
                glass.setVisible(true);
                glass.setLayout(new java.awt.GridLayout(1,1));
                if ( glass.getComponentCount() >0 ) {
                  // Only the first child is saved, which gives a single level of undo: showing two
                  // overlays in a row and removing one restores the first overlay.
                  oldGlass = glass.getComponent(0);
                  glass.removeAll();
                }
                glass.add(myGlass);
                glass.revalidate();
                glass.repaint();
                getContentPane().invalidate();
                getContentPane().repaint();
                myGlass.addMouseListener(new java.awt.event.MouseAdapter()
                {
                });


            }
       }

     @Override
    public void removeGlassComponent()
    {
        JPanel glass = (JPanel)getGlassPane();
        // Without a saved previous child the glass pane is hidden and emptied, so the frame
        // content gets mouse input again.
        if ( oldGlass != null ) {
          glass.removeAll();
          glass.add(oldGlass);
          oldGlass = null;
          
        } else {
         glass.setVisible(false);
         glass.removeAll();
        }
        glass.revalidate();
        glass.repaint();
        getContentPane().invalidate();
        getContentPane().repaint();
    }

    public void setBanner(String s)
    {
        // A background thread does the waiting so the event thread is not blocked; both glass-pane
        // changes are queued with invokeLater onto the event thread.
        new Thread()
        {
            public void run()
            {
                SwingUtilities.invokeLater(() -> mySetGlass(new MyBannerPane(s)));
                try {
                // The banner stays one second per character, so "Saved" shows for 5 seconds; if
                // interrupted it is removed early.
                Thread.sleep(s.length()*1000);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                SwingUtilities.invokeLater(() -> removeGlassComponent());
            }
        }.start();
    }

    private static class MyBannerPane extends JPanel {
        private String s;

        public MyBannerPane(String s)
        {
            this.s = s;
        }
        protected void paintComponent(Graphics g)
        {
            Color bgColor = new Color(0.9F,0.9F,0.9F,0.5F);
            Color fontColor = new Color(0.0F,0.0F,0.0F,0.7F);
            g.setColor(bgColor);
            Dimension d = getSize();
            g.fillRect(0, 0,d.width, d.height);
            Font f = new Font(g.getFont().getName(),Font.BOLD, 10);
            g.setFont(f);
            g.setColor(fontColor);
            FontMetrics fm = g.getFontMetrics();
            int length = fm.stringWidth(s);
            // Grow the font while the larger text still fits the pane
            while (length > 0)
            {
                // The font grows in steps of 10 points from 10; if the text is 250 pixels wide at
                // 20 points and 370 at 30 in a 300-pixel pane, 20 points is kept. Empty text has
                // width 0 and skips the loop.
                Font next = new Font(g.getFont().getName(),Font.BOLD, f.getSize()+10);
                int nextLength = g.getFontMetrics(next).stringWidth(s);
                if (nextLength > d.width) break;
                f = next;
                g.setFont(f);
                length = nextLength;
            }
            // The text starts at the left edge with its baseline at the vertical middle of the
            // pane.
            g.drawString(s, 0, (int)(d.getHeight()/2.0));
        }
    }

    public static class MyGlassPane extends JPanel {
       Color color;
       public MyGlassPane(Color color)
       {
           this.color = color;
       }
       public MyGlassPane()
       {
           // The default colour is 80% opaque, so the content beneath is mostly hidden.
           color = new Color(0.8F,0.8F,0.8F,0.8F);
       }
       protected void paintComponent(Graphics g)
       {
           g.setColor(color);
           Dimension d = getSize();
           g.fillRect(0, 0,d.width, d.height);
       }
    }

    /**
     * Routing the Point form through setLocation(int, int) means both forms go through
     * fixLocation.
     */
    public void setLocation(Point p)
    {
      setLocation(p.x,p.y);
    }

    private boolean fixing = false;
    public void setLocationNoFix(Point p)
    {
      // Setting fixing makes any fixLocation call reached during the move return without
      // adjusting, so the raw position is kept.
      fixing = true;
      super.setLocation(p.x,p.y);
      fixing = false;
    }
    
    public void setLocation(int x,int y) {
       fixLocation(x, y);
    }
    // Shrinks the frame to the screen if needed and keeps it inside the screen bounds.
    private void fixLocation(int x,int y) {
      // The flag also stops recursion, since the resizing done here could lead back into
      // setLocation.
      if (fixing) return;
      fixing = true;
      int topY = y;
      int leftX = x;
      
      Dimension d =  Toolkit.getDefaultToolkit().getScreenSize();
      
      int screenWidth  = d.width;
      int screenHeight = d.height;

      int frameWidth   = getSize().width;
      int frameHeight  = getSize().height;
      
      if( frameWidth > screenWidth || frameHeight > screenHeight )
      {
          if( frameWidth > screenWidth ) frameWidth = screenWidth;
          // The 32 pixels leave room for a taskbar; for example, on a 1920x1080 screen a 2000x1100
          // frame becomes 1920x1048.
          if( frameHeight+32 > screenHeight ) frameHeight = screenHeight-32;
          super.setSize( frameWidth, frameHeight );
      }
      
      // Keeps a one-pixel margin: on a 1920x1080 screen an 800x600 frame asked for (1500, -20) is
      // placed at (1119, 1).
      if( topY <=0 )
      {
          topY = 1;
      } else if( topY >= ( screenHeight-frameHeight ) )
      {
          topY = screenHeight-frameHeight-1;
      }
      if( leftX < 1 )
      {
          leftX = 1;
      } else if( leftX >= ( screenWidth-frameWidth ))
      {
          leftX = screenWidth-frameWidth-1;
      }
      
      super.setLocation( leftX, topY );
      fixing = false;
    }

    private static void log(String s)
    {
        System.out.println("[RavaFrame] "+s);
    }

    /**
     * Uses the default device's current display mode, not the Toolkit screen size that tiling and
     * clamping use.
     */
    public static Dimension getScreenSize()
    {
        GraphicsEnvironment graphicsEnv = GraphicsEnvironment
                .getLocalGraphicsEnvironment();
        GraphicsDevice screenDev = graphicsEnv.getDefaultScreenDevice();

        DisplayMode mode = screenDev.getDisplayMode();
        return new Dimension( mode.getWidth(), mode.getHeight() );
    }

    public void center()
    {
        Dimension d =  getScreenSize();

        int screenWidth  = d.width;
        int screenHeight = d.height;

        int frameWidth   = getSize().width;
        int frameHeight  = getSize().height;

        // Calling the superclass skips clamping, so a frame larger than the screen gets negative
        // coordinates.
        super.setLocation((screenWidth/2)-(frameWidth/2),(screenHeight/2)-(frameHeight/2));
    }

    public static RavaFrame popup(RavaPanel rapa)
    {
        // The panel's name is used as the message key for the title; the frame starts hidden so it
        // can be packed around the panel before it is shown.
        RavaFrame ret = new RavaFrame(rapa.getName(), false);
        ret.add(rapa);
        ret.pack();
        ret.setVisible(true);
        return ret;
    }

    public static void closePopupPanel(JComponent source)
    {
       // The source must sit inside a RavaFrame; any other root makes the cast throw
       // ClassCastException.
       RavaFrame rf = (RavaFrame)(SwingUtilities.getRoot(source));
       rf.removeGlassComponent();
    }

    public static void popupPanel(JComponent source,RavaPanel rapa)
    {
       RavaFrame rf = (RavaFrame)(SwingUtilities.getRoot(source));
       rf.setGlassComponent(rapa);
    }

    @Override
    public void repaintGlass()
    {
       JPanel glass;
            // Validating at once, not just invalidating, lays out changed overlay children before
            // the repaint.
            glass = (JPanel)getGlassPane();
            if (glass != null) {
                glass.invalidate();
                glass.validate();
                glass.repaint();
            }
    }
}
