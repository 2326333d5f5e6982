/*
 * Forwards Swing list selection events to the wrapped listener on a separate thread. valueChanged
 * only queues the event. The worker takes events through getSkipping and calls the listener in a
 * loop that never ends.
 */
package com.sytaza.util.threads;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ListSelectionListenerQueue implements ListSelectionListener {
  protected ListSelectionListener l;

  private Queue q;
  private long last;
  private int flooding;

  public ListSelectionListenerQueue(ListSelectionListener listener) {
    q = new Queue();
    flooding = 0;

    this.l = listener;

    new Thread("ListSelectionListenerQueue") {
      public void run() {
        while (true) {
          try {
            ListSelectionEvent e = (ListSelectionEvent) q.getSkipping();
            l.valueChanged(e);
            // Events less than 500 ms apart add 10 ms of sleep per consecutive quick event, capped
            // at 500 ms, so the fifth quick event sleeps 50 ms; a slower event resets the count.
            if (System.currentTimeMillis() - last < 500L) {
              flooding++;
              Sleeper.sleep(Math.min(flooding * 10, 500));
            }
            else {
              flooding = 0;
            }
            last = System.currentTimeMillis();
          }
          catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }.start();
  }

  public void valueChanged(ListSelectionEvent e) {
    q.put(e);
  }
}
