/*
 * Watches the AWT event dispatch thread for events that run too long. installFreezeDetector pushes
 * an instance onto the system event queue, so every later event passes through dispatchEvent,
 * which records the running event and its thread. A daemon timer task compares the running event
 * at each tick with the one it saw at the previous tick. When the same event is still running, it
 * prints the dispatch thread's stack to standard output.
 */
package solrivex.util;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.util.TimerTask;

public class FreezeDetector extends EventQueue {
    /**
     * Shared by all instances. A positive constructor argument overwrites it, and the timer uses
     * the value current at construction.
     */
    private static long FREEZE_TIMER_PERIOD = 10000; // 10 seconds by default
    private volatile AWTEvent currentEvent;
    private volatile Thread eventDispatchThread;

    private FreezeDetector(long timeout) {
        // Zero or a negative timeout keeps the current period, which is 10000 ms unless an earlier
        // call changed it.
        if (timeout > 0)
            FREEZE_TIMER_PERIOD = timeout;
        java.util.Timer timer = new java.util.Timer("Freeze Detector", true);
        timer.schedule(new FreezeTimerTask(), FREEZE_TIMER_PERIOD,
                FREEZE_TIMER_PERIOD);
    }

    public static void installFreezeDetector(long timeout) {
        Toolkit.getDefaultToolkit().getSystemEventQueue().push(new FreezeDetector(timeout));
    }

    protected void dispatchEvent(AWTEvent event) {
        eventDispatchThread = Thread.currentThread();
        currentEvent = event;
        try {
            super.dispatchEvent(event);
        } finally {
            // Cleared even when dispatch throws, so an idle queue reads as null and never triggers
            // a report.
            currentEvent = null;
        }
    }

    private class FreezeTimerTask extends TimerTask {
        private AWTEvent lastEvent;

        public void run() {
            // If the event hasn't changed since the last time, the event
            // dispatch thread must still be stuck on the same one
            if (lastEvent != null && lastEvent == currentEvent) {
                // With a 10000 ms period, an event that starts at 3 s is recorded by the tick at
                // 10 s and reported at 20 s, so a freeze shows after one to two periods.
                printStack();
            }
            lastEvent = currentEvent;
        }

        private void printStack() {
            StackTraceElement[] stackTrace = eventDispatchThread.getStackTrace();
            StringBuilder sb = new StringBuilder();
            // The header has no line break, so the first frame follows it on the same line.
            sb.append("Freeze detected on EDT:");
            for (StackTraceElement stackElement : stackTrace) {
                sb.append(stackElement.toString()).append('\n');
            }
            System.out.println(sb);
        }
    }
}
