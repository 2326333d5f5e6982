/*
 * Plays a snake-style game on a 30 by 30 grid of Box cells, each drawn in an 11 pixel step. A Worm
 * thread moves the head one cell per tick of about 100 ms through setWormTo, which handles
 * collisions and eating and keeps wormBoxes as the body from tail (index 0) to head, then repaints
 * through getGraphics. The key listener runs on the event thread and changes the shared heading
 * and length, or toggles display modes when cheat words are typed. moveDone limits it to one
 * accepted key per tick. restart rebuilds the grid and starts a new Worm thread.
 */
package com.sytaza.util.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Random;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class WormPanel extends JPanel
{
    /**
     * All 900 cells, added with x in the outer loop, so the cell at (x, y) sits at index x * 30 +
     * y.
     */
    private Vector boxes;
    /**
     * Body cells in order of entry; the head is the last element, and the first is removed when
     * the worm is too long.
     */
    private Vector wormBoxes;
    private Worm worm;
    private Random rand = new Random(System.currentTimeMillis());
    /**
     * Set when a key is accepted and cleared by the Worm thread after each tick, so at most one
     * direction change lands between moves.
     */
    private boolean moveDone = false;

    private boolean outlineDraw = false;
    private boolean penetrator = false;
    private boolean weedz = false;

    /**
     * Grows with every letter typed while keys are accepted; the cheat check compares only its
     * end.
     */
    private StringBuffer keyLogger = new StringBuffer();
    private static final String[] CHEATS = {"gay",
                                            "outline",
                                            "penet",
                                            "weedz"};
    private static final int CHEAT_GAY = 0;
    private static final int CHEAT_OUTLINE = 1;
    private static final int CHEAT_PENETRATOR = 2;
    private static final int CHEAT_WEEDZ = 3;

    private static Color COLOR_BASE = Color.LIGHT_GRAY;
    private static Color[] COLOR_WORM_NORM = new Color[]{new Color(150, 180, 150),
                                                         new Color(120, 150, 120),
                                                         new Color(90, 120, 90)};
    private static Color[] COLOR_GAY_WORM = new Color[]{new Color(0, 99, 255),
                                                        new Color(0, 255, 213),
                                                        new Color(29, 255, 0),
                                                        new Color(236, 255, 0),
                                                        new Color(255, 53, 0),
                                                        new Color(167, 0, 255)};
    /**
     * Current body palette, switched by the CHEAT_GAY word between the two arrays above.
     */
    private static Color[] COLOR_WORM = COLOR_WORM_NORM;
    private static Color COLOR_HEAD = new Color(50, 90, 50);
    private static Color COLOR_FOOD = Color.RED;
    private static Color COLOR_CANVAS = Color.WHITE;
    private static int DIRECTION_UP = KeyEvent.VK_UP;
    private static int DIRECTION_DOWN = KeyEvent.VK_DOWN;
    private static int DIRECTION_LEFT = KeyEvent.VK_LEFT;
    private static int DIRECTION_RIGHT = KeyEvent.VK_RIGHT;

    /**
     * The given container only receives the canvas background.
     */
    public WormPanel(Container c)
    {
        c.setBackground(COLOR_CANVAS);
        restart();
    }

    /**
     * Called from the constructor and on Enter after death; getGraphics is null before the panel
     * is displayable, and clearCanvas accepts that.
     */
    private void restart()
    {
        clearCanvas(getGraphics());

        boxes = new Vector();
        wormBoxes = new Vector();
        for (int x = 0; x < 30; x++)
        {
            for (int y = 0; y < 30; y++)
            {
                boxes.add(new Box(x, y));
            }
        }
        // A new Worm thread is needed each game because a Thread can only be started once; the
        // previous thread stops because its dead flag is set.
        worm = new Worm();
        // Marks the centre cell (15, 15) as a one-cell body; heading starts at -1, so the worm
        // stays put until an arrow key is pressed.
        setWormTo(worm.headX, worm.headY);

        ((Box) boxes.get(rand.nextInt(900))).hasFood = true;
        worm.start();
    }

    public KeyListener getKeyListener()
    {
        return new KeyAdapter()
        {
            public void keyPressed(KeyEvent ke)
            {
                // After one key has been accepted in the current tick, further keys are ignored,
                // except once the worm is dead.
                if (!moveDone || worm.dead)
                {
                    // A turn is refused when it exactly reverses the heading, and moveDone stops
                    // two quick turns in one tick (UP then LEFT while heading RIGHT) from adding
                    // up to a reversal onto the cell behind the head.
                    if (ke.getKeyCode() == DIRECTION_UP && worm.heading != DIRECTION_DOWN)
                    {
                        worm.heading = DIRECTION_UP;
                        moveDone = true;
                    }
                    else if (ke.getKeyCode() == DIRECTION_DOWN && worm.heading != DIRECTION_UP)
                    {
                        worm.heading = DIRECTION_DOWN;
                        moveDone = true;
                    }
                    else if (ke.getKeyCode() == DIRECTION_LEFT && worm.heading != DIRECTION_RIGHT)
                    {
                        worm.heading = DIRECTION_LEFT;
                        moveDone = true;
                    }
                    else if (ke.getKeyCode() == DIRECTION_RIGHT && worm.heading != DIRECTION_LEFT)
                    {
                        worm.heading = DIRECTION_RIGHT;
                        moveDone = true;
                    }
                    else if (ke.getKeyCode() == 521) //+
                    {
                        worm.length++;
                        moveDone = true;
                    }
                    else if (ke.getKeyCode() == 45) //-
                    {
                        // Length never drops below 1.
                        if (worm.length > 1)
                        {
                            worm.length--;
                        }
                        moveDone = true;
                    }
                    else if (ke.getKeyCode() == 10 && worm.dead) //ENTER
                    {
                        // Restarts only when dead, so a running game is never replaced.
                        restart();
                    }
                    else if (ke.getKeyCode() == 27) //ESC
                    {
                        worm.die();
                    }
                    else if (ke.getKeyCode() == KeyEvent.VK_A ||
                             ke.getKeyCode() == KeyEvent.VK_B ||
                             ke.getKeyCode() == KeyEvent.VK_C ||
                             ke.getKeyCode() == KeyEvent.VK_D ||
                             ke.getKeyCode() == KeyEvent.VK_E ||
                             ke.getKeyCode() == KeyEvent.VK_F ||
                             ke.getKeyCode() == KeyEvent.VK_G ||
                             ke.getKeyCode() == KeyEvent.VK_H ||
                             ke.getKeyCode() == KeyEvent.VK_I ||
                             ke.getKeyCode() == KeyEvent.VK_J ||
                             ke.getKeyCode() == KeyEvent.VK_K ||
                             ke.getKeyCode() == KeyEvent.VK_L ||
                             ke.getKeyCode() == KeyEvent.VK_M ||
                             ke.getKeyCode() == KeyEvent.VK_N ||
                             ke.getKeyCode() == KeyEvent.VK_O ||
                             ke.getKeyCode() == KeyEvent.VK_P ||
                             ke.getKeyCode() == KeyEvent.VK_Q ||
                             ke.getKeyCode() == KeyEvent.VK_R ||
                             ke.getKeyCode() == KeyEvent.VK_S ||
                             ke.getKeyCode() == KeyEvent.VK_T ||
                             ke.getKeyCode() == KeyEvent.VK_U ||
                             ke.getKeyCode() == KeyEvent.VK_V ||
                             ke.getKeyCode() == KeyEvent.VK_W ||
                             ke.getKeyCode() == KeyEvent.VK_X ||
                             ke.getKeyCode() == KeyEvent.VK_Y ||
                             ke.getKeyCode() == KeyEvent.VK_Z)
                    {
                        // Letters do not set moveDone, so typing a cheat never uses up the tick's
                        // turn.
                        keyLogger.append(ke.getKeyChar());
                        for (int x = 0; x < CHEATS.length; x++)
                        {
                            // Compares each cheat word with the end of the typed text, ignoring
                            // case; after typing xoutline, the last 7 characters equal outline and
                            // outline mode toggles, and typing a word again toggles it back.
                            if (keyLogger.length() >= CHEATS[x].length() &&
                                keyLogger.substring(keyLogger.length() - CHEATS[x].length()).equalsIgnoreCase(CHEATS[x]))
                            {
                                switch (x)
                                {
                                    case CHEAT_GAY:
                                        COLOR_WORM = (COLOR_WORM == COLOR_WORM_NORM ? COLOR_GAY_WORM : COLOR_WORM_NORM);
                                        break;
                                    case CHEAT_OUTLINE:
                                        // Outline mode draws only borders, so the canvas is
                                        // cleared first to remove filled squares that would
                                        // otherwise stay visible.
                                        clearCanvas(getGraphics());
                                        outlineDraw = !outlineDraw;
                                        break;
                                    case CHEAT_PENETRATOR:
                                        // Lets the head cross its own body without dying;
                                        // setWormTo checks this flag.
                                        penetrator = !penetrator;
                                        break;
                                    case CHEAT_WEEDZ:
                                        weedz = !weedz;
                                        break;
                                }
                            }
                        }
                    }
                }
            }
        };
    }

    public void paint(Graphics g)
    {
        // Also reached from paint() on the Worm thread, where g is null if the panel has no
        // graphics context.
        if (g == null)
        {
            return;
        }

        if (!worm.dead)
        {
            for (int x = 0; x < boxes.size(); x++)
            {
                Box b = (Box) boxes.get(x);
                // Cell squares are distance + 5 pixels, 9 by default, leaving a 2 pixel gap in
                // each 11 pixel step.
                int distance = 4;
                if (weedz)
                {
                    // In weedz mode the size depends on the whole-number distance from the head,
                    // taken modulo length % 4 + 1; length 5 gives modulus 2, so a cell 3.6 cells
                    // away gets 3 % 2 = 1 and is drawn 6 pixels wide.
                    distance = (int) Math.sqrt(Math.pow(b.x - worm.headX, 2) + Math.pow(b.y - worm.headY, 2)) %
                               (worm.length % 4 + 1);
                }

                // The head colour needs both the hasWorm flag and the head coordinates.
                if (b.hasWorm && worm.headX == b.x && worm.headY == b.y)
                {
                    g.setColor(COLOR_HEAD);
                }
                else if (wormBoxes.contains(b))
                {
                    // Body cells cycle through the palette by position from the tail; with
                    // penetrator on, a cell listed twice takes the colour of its first entry.
                    g.setColor(COLOR_WORM[wormBoxes.indexOf(b) % COLOR_WORM.length]);
                }
                else if (b.hasFood)
                {
                    g.setColor(COLOR_FOOD);
                }
                else
                {
                    // Plain cells always keep the default size, so weedz changes only worm and
                    // food cells.
                    distance = 4;
                    g.setColor(COLOR_BASE);
                }

                if (!outlineDraw)
                {
                    g.fillRect(b.x * 11, b.y * 11, distance + 5, distance + 5);
                }
                else
                {
                    g.drawRect(b.x * 11, b.y * 11, distance + 5, distance + 5);
                }
            }
        }
        else
        {
            // The score shown is the worm length at death.
            clearCanvas(g);
            g.setColor(COLOR_HEAD);
            g.drawString("WORM DEAD!!", 100, 100);
            g.drawString("Points: " + worm.length, 100, 115);
            g.drawString("ENTER for new Game", 100, 130);
        }
    }

    private void clearCanvas(Graphics g)
    {
        if (g == null)
        {
            return;
        }
        g.setColor(COLOR_CANVAS);
        // 360 by 360 pixels covers the whole 330 pixel grid.
        g.fillRect(0, 0, 360, 360);
    }

    public void paint()
    {
        // Draws outside the Swing paint cycle with a Graphics obtained here, so it is disposed of
        // afterwards; a null Graphics makes paint(Graphics) return at once.
        Graphics g = getGraphics();
        try
        {
            paint(g);
        }
        finally
        {
            if (g != null)
            {
                g.dispose();
            }
        }
    }

    public static void log(String s)
    {
        System.out.println("[WormBox] " + s);
    }

    /**
     * Called by the Worm thread with the head position already updated; moving onto a body cell
     * ends the game unless penetrator is on.
     */
    private void setWormTo(int x, int y)
    {
        Box current = getBoxAt(x, y);
        // Outside the grid getBoxAt returns null, and contains(null) is false, so the bounds check
        // below ends the game before current is used.
        if (wormBoxes.contains(current) && !penetrator)
        {
            worm.die();
        }
        else
        {
            if (worm.headX < 0 || worm.headX >= 30 ||
                worm.headY < 0 || worm.headY >= 30)
            {
                worm.die();
            }
            else
            {
                current.hasWorm = true;
                wormBoxes.add(current);
                // Dropping the oldest cells keeps the body no longer than length; after eating,
                // length grows by one first, so the next move keeps the tail and the worm becomes
                // one cell longer.
                while (wormBoxes.size() > worm.length)
                {
                    wormBoxes.remove(0);
                }

                // Clears the hasWorm flag on cells the tail has left.
                clearRest(current);

                if (wormAtFood(x, y))
                {
                    log("YUM YUM!!!");
                    getBoxAt(x, y).hasFood = false;
                    Box next = null;
                    // Retries until the food lands off the worm; the head is in wormBoxes, so new
                    // food never appears under it.
                    do
                    {
                        next = (Box) boxes.get(rand.nextInt(900));
                    } while (wormBoxes.contains(next));

                    next.hasFood = true;
                    worm.length++;
                }
            }
        }
    }

    private boolean wormAtFood(int x, int y)
    {
        return getBoxAt(x, y).hasFood;
    }

    /**
     * Linear search over all 900 cells; returns null for coordinates outside the grid.
     */
    private Box getBoxAt(int xx, int y)
    {
        for (int x = 0; x < boxes.size(); x++)
        {
            Box b = (Box) boxes.get(x);
            if (b.x == xx && b.y == y)
            {
                return b;
            }
        }
        return null;
    }

    private void clearRest(Box current)
    {
        for (int x = 0; x < boxes.size(); x++)
        {
            Box b = (Box) boxes.get(x);
            // Food cells are skipped, so their flag stays set.
            if (b != current && !wormBoxes.contains(b) && !b.hasFood)
            {
                b.hasWorm = false;
                b.hasFood = false;
            }
        }
    }

    public static void main(String[] args)
    {
        // Standalone launch: the frame reads the keys, and the panel gets the frame only to set
        // its background.
        JFrame worm = new JFrame();
        worm.getContentPane().setLayout(new BorderLayout());
        WormPanel wp = new WormPanel(worm);
        KeyListener kl = wp.getKeyListener();
        worm.addKeyListener(kl);
        worm.getContentPane().add(wp);
        worm.setVisible(true);
        worm.pack();
        // 330 pixels is the grid width, 30 cells of 11 pixels each.
        worm.setSize(330, 352);
        worm.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent we)
            {
                log("BYE!!!");
                System.exit(0);
            }
        });
    }

    /**
     * Game loop thread; headX, headY and length are its state, which setWormTo and paint read.
     */
    private class Worm extends Thread
    {
        int headX = 15;
        int headY = 15;
        int length = 1;
        /**
         * Volatile because the key listener writes it on the event thread while this thread reads
         * it; -1 means no direction yet.
         */
        volatile int heading = -1;
        /**
         * Checked once per loop, so after die the loop ends at its next check.
         */
        volatile boolean dead = false;

        public Worm()
        {
        }

        public void run()
        {
            while (!dead)
            {
                try
                {
                    // The coordinate changes before the call, so setWormTo and its bounds check
                    // see the new head.
                    if (worm.heading == DIRECTION_UP)
                    {
                        setWormTo(headX, --headY);
                    }
                    else if (worm.heading == DIRECTION_DOWN)
                    {
                        setWormTo(headX, ++headY);
                    }
                    else if (worm.heading == DIRECTION_LEFT)
                    {
                        setWormTo(--headX, headY);
                    }
                    else if (worm.heading == DIRECTION_RIGHT)
                    {
                        setWormTo(++headX, headY);
                    }

                    paint();

                    // Sleeps until the next multiple of 100 ms on the clock; at a time ending in
                    // 1234 ms it sleeps 66 ms, so ticks stay evenly spaced whatever the move and
                    // paint took.
                    sleep(100 - System.currentTimeMillis() % 100);
                    // Opens key input for the next tick only after the move and repaint.
                    moveDone = false;
                }
                catch (Exception e)
                {
                    // The exception is printed and the loop goes on with the next tick.
                    e.printStackTrace();
                }
            }
            log("WORM DEAD!!!");
            log("Points: " + worm.length);
        }

        public void die()
        {
            dead = true;
        }
    }

    /**
     * One grid cell; x and y count cells, not pixels.
     */
    private class Box
    {
        private boolean hasWorm = false;
        private boolean hasFood = false;
        private int x;
        private int y;

        public Box(int x, int y)
        {
            this.x = x;
            this.y = y;
        }
    }
}
