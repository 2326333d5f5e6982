package com.sytaza.util.gui.calendar;

import com.sytaza.util.gui.RavaFrame;
import com.sytaza.util.threads.Semaphore;

import java.util.Calendar;

/**
 * A frame whose constructor waits on a semaphore that is released in
 * closingTime().
 */

public class DayOfMonthSelectFrame extends RavaFrame {

    private Semaphore sem = new Semaphore("DayOfMonthSelectFrame");

    public DayOfMonthSelectFrame(Calendar cal) {
        // The second P waits until closingTime() calls V.
        sem.P();
        sem.P();
    }

    @Override
    public void closingTime() {
        // Released before dispose(), so the constructor blocked in its second P() can return once
        // the frame closes.
        sem.V();
        dispose();
    }
}
