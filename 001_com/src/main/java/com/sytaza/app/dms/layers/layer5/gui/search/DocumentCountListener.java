/*
 * Shows the search status as a panel that holds a result-count label, a stop button and a progress
 * bar. A producer reports progress through startCounting, setCount and stopCounting, which pick
 * singular or plural, in-progress or final message keys and disable the registered search buttons
 * while a search runs. monitorRRDD wraps the result enumeration in MyEngine. MyEngine shows the
 * stop button and progress bar, moves the bar as elements are read and hides both once the source
 * runs out.
 */
package com.sytaza.app.dms.layers.layer5.gui.search;

import com.sytaza.app.dms.layers.interlayer.EnumerationAdapter;
import com.sytaza.app.dms.layers.layer5.control.CountListener;
import com.sytaza.app.dms.layers.layer5.control.search.SearchController;
import com.sytaza.app.dms.layers.layer5.control.search.SearchResultMonitor;
import com.sytaza.util.gui.RavaButton;
import com.sytaza.util.language.Messages;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * The count listener. Rendered as a JPanel with linked
 * progress bar.
 */
public class DocumentCountListener implements CountListener, SearchResultMonitor {

  private static final String empty = "SeaStt_NoResults";
  protected int count = 0;
  /**
   * Counts startCounting calls not yet matched by stopCounting; the final text is shown only when
   * this returns to zero.
   */
  protected int counters = 0;
  protected EnumerationAdapter enume;
  protected JLabel l;
  protected JPanel p;
  protected RavaButton rb;
  protected JProgressBar progressBar;
  private Vector searchButtons;
  private SearchControllerTool sct;
  /**
   * Chooses between the Counting and Count message keys; it is cleared on every stopCounting, even
   * while other counters remain.
   */
  private boolean searching = false;

  public DocumentCountListener() {
    p = new JPanel();
    p.setLayout(new BorderLayout());
    l = new JLabel("");
    p.add(l, BorderLayout.CENTER);
    // Stops the adapter most recently passed to monitorRRDD.
    rb = new RavaButton("GuiBtn_ButtonStopSearch") {
      public void actionPerformed(ActionEvent e) {
        enume.stop();
      }
    };
    p.add(rb, BorderLayout.EAST);
    rb.setEnabled(true);
    rb.setVisible(false);
    // The button is sized to the label's height so the status row does not grow when the button
    // appears.
    rb.setPreferredSize(new Dimension(rb.getPreferredSize().width, l.getPreferredSize().height));
    rb.setMinimumSize(new Dimension(rb.getPreferredSize().width, l.getPreferredSize().height));
    // The range 0 to 1 is a starting value only; MyEngine resets the maximum once the adapter
    // reports a size.
    progressBar = new JProgressBar(0,1);
    progressBar.setVisible(false);
    p.add(progressBar, BorderLayout.WEST);
  }

  private void enableSearchButtons(boolean enable) {
    if(sct!=null){}
    if(searchButtons!=null){
      for(int i = 0 ; i < searchButtons.size() ; i++){
        JComponent jc = (JComponent) searchButtons.elementAt(i);
        jc.setEnabled(enable);
      }
    }
  }

  /**
   * The list is created lazily, and the same component can be added more than once.
   */
  public void addSearchButton(JComponent button){
    if(searchButtons==null) searchButtons = new Vector();
    searchButtons.add(button);
  }

  public void addSearchControllerTool(SearchControllerTool sct){
    this.sct = sct;
  }
  /**
   * Returns the component for adding to a JFrame.
   */
  public JComponent getJComponent() {
    return p;
  }

  /**
   * Clears the counter.
   */
  public void clear() {
    l.setText("");
    count = 0;
  }

  /**
   * Increases the counter of listeners who are using this
   * CountListener.
   */
  public void startCounting() {
    counters++;

    searching = true;
    // count is whatever the last setCount or clear left behind, so a new search first shows the
    // previous total.
    if (count == 1) l.setText(Messages.get("SeaStt_Counting_1", new String[] {""+count}));
    else l.setText(Messages.get("SeaStt_Counting", new String[] {""+count}));

    enableSearchButtons(false);
  }

  /**
   * Sets the count to displays.
   */
  public void setCount(int count) {
    this.count = count;
    // For example, 1 while searching gives SeaStt_Counting_1, and 5 after the search gives
    // SeaStt_Count.
    if (count == 1) {
      if (searching) l.setText(Messages.get("SeaStt_Counting_1", new String[] {""+count}));
      else l.setText(Messages.get("SeaStt_Count_1", new String[] {""+count}));
    }
    else {
      if (searching) l.setText(Messages.get("SeaStt_Counting", new String[] {""+count}));
      else l.setText(Messages.get("SeaStt_Count", new String[] {""+count}));
    }
  }

  /**
   * Decreases the counter of listeners who are using this
   * CountListener.
   */
  public void stopCounting() {
    counters--;
    searching = false;

    // A zero total shows the no-results key; otherwise setCount runs again, now with searching
    // false, to show the final wording.
    if (counters == 0) {
      if (count == 0) l.setText(Messages.get(empty));
      else setCount(count);
    }

    // The buttons are re-enabled on every call, even when other counters are still active.
    enableSearchButtons(true);
  }

  /**
   * <code>ResultConsumer</code> is informed of the
   * start of a reading process.
   */
  public Enumeration monitorRRDD(EnumerationAdapter enume) {
    this.enume = enume;
    // The returned wrapper, not the raw adapter, must be read for the stop button and progress bar
    // to update.
    return new MyEngine(enume);
  }

  /**
   * Overrided. It does nothing.
   */
  public void startedSearch(SearchController sc) {}

  protected class MyEngine implements Enumeration {

    protected int loaded = 0;
    protected EnumerationAdapter enume;
    protected boolean notFirst = false;
    protected JPanel panel;
    private boolean ppinit = false;
    private int size = -1;

    public MyEngine(EnumerationAdapter enume) {

        this.enume = enume;
        rb.setVisible(true);
        progressBar.setValue(0);
        size = -1;
        progressBar.setVisible(true);
    }

    /**
     * Hides the stop button and progress bar as soon as the source is null or exhausted.
     */
    public boolean hasMoreElements() {

        if (enume == null) {
            rb.setVisible(false);
            progressBar.setVisible(false);
            size = -1;
            return false;
        }
        boolean ret = enume.hasMoreElements();

        if (!ret) {
            rb.setVisible(false);
            progressBar.setVisible(false);
            size = -1;
            return false;
        }

        return ret;
    }

    public Object nextElement() {

        if (enume == null) return null;

        // From the second element on, the bar drops to zero and is set to loaded again below
        // whenever the size is known.
        if (notFirst) {
            if (progressBar != null) progressBar.setValue(0);
        }
        else {
          ppinit = false;
        }
        notFirst = true;

        // The size is fetched when loaded is 1, 51, 101 and so on, and also at 11, 21, 31 and so
        // on until a non-negative size arrives.
        if ((loaded % 50 == 1) || (!ppinit && (loaded % 10 == 1))) {
            size = enume.getSize();
            if (size >=0) ppinit = true;
            if (progressBar != null)
                progressBar.setMaximum(size);
        }

        if (size >= 0) {
          // loaded is counted before this element is taken, so the bar lags one element behind.
          progressBar.setValue(loaded);
        }

      loaded++;

      // The underlying element is returned unchanged.
      return enume.nextElement();
    }
  }
}
