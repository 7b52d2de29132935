/*
 * Runs MonitoredBackgroundProcess and its 2 and 3 variants on plain threads. From the test thread
 * it scans the showing windows on the event thread, polling until a component appears or goes. It
 * checks that a WaitDialog shows only for work that outlasts the delay, closes when the work ends
 * or fails, and that its Cancel button ends the work. For the 2 and 3 variants it checks the
 * progress monitor's value, maximum and note, and that the monitor closes on failure or cancel.
 * askThen makes the event thread call isCanceled while the worker is blocked inside it.
 */
package palio.application.util;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.junit.Test;

import torn.omea.utils.BackgroundProcess;
import torn.stdframe.WaitDialog;

/** MonitoredBackgroundProcess 1, 2 and 3. */
public class MonitoredBackgroundProcessTest {
    /** A component of the type matching the condition in a showing window (null if none). */
    private static <C> C find(Class<C> type, Predicate<C> condition) throws Exception {
        // The lambda cannot assign a local, so an array carries the result. The scan runs on the
        // event thread so the component tree is not read while Swing changes it.
        Object[] found = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows())
                if (w.isShowing())
                    search(w, type, condition, found);
        });
        return type.cast(found[0]);
    }

    private static <C> void search(Component c, Class<C> type, Predicate<C> condition, Object[] found) {
        if (type.isInstance(c) && condition.test(type.cast(c)))
            found[0] = c;
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents())
                search(child, type, condition, found);
    }

    private static <C> C await(boolean present, Class<C> type, Predicate<C> condition) throws Exception {
        // Polls up to 100 times, 50 ms apart (about 5 s), until presence matches, then looks once
        // more and asserts.
        for (int i = 0; i < 100 && (find(type, condition) != null) != present; i++)
            Thread.sleep(50);
        C c = find(type, condition);
        assertEquals(present, c != null);
        return c;
    }

    private static AbstractButton cancelButton() throws Exception {
        return await(true, AbstractButton.class, b -> "Cancel".equals(b.getText()));
    }

    /**
     * An interrupt becomes a CanceledException, so performProcess bodies need to declare only
     * that.
     */
    private static void pause(long millis) throws BackgroundProcess.CanceledException {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new BackgroundProcess.CanceledException();
        }
    }

    private static Thread start(Runnable process) {
        Thread thread = new Thread(process);
        thread.start();
        return thread;
    }

    /** On the event thread, as a Stop-button timer would, asks isCanceled while the worker waits inside it. */
    private static void askThen(BackgroundProcess process, Thread worker, Runnable then) {
        SwingUtilities.invokeLater(() -> {
            // Spins on the event thread until the worker is WAITING, which keeps every other
            // event-thread task from running until then.
            while (worker.getState() != Thread.State.WAITING)
                ;
            // The event thread's own isCanceled call, made while the worker waits, as a
            // Stop-button timer's would be.
            process.isCanceled();
            then.run();
        });
    }

    static class Work extends MonitoredBackgroundProcess {
        final long millis;
        /**
         * The test expects a 50 ms run to show no dialog and an 800 ms run to show one.
         */
        Work(boolean modal, long millis) { super("work", modal, null, "Working", 200); this.millis = millis; }
        protected void performProcess() throws CanceledException {
            // Checks isCanceled, then pauses 20 ms, until the time is up. With millis 0 the body
            // never runs.
            for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; pause(20))
                if (isCanceled())
                    throw new CanceledException();
        }
    }

    @Test(timeout = 20000)
    public void waitDialogShowsOnlyPastTheDelayClosesAtTheEndAndStopCancels() throws Exception {
        start(new Work(true, 50)).join();
        // Waits well after the short run ended, so a dialog still due to appear would have shown
        // by now.
        pause(400);
        assertNull(find(WaitDialog.class, d -> true));

        Thread modal = start(new Work(true, 800));
        await(true, WaitDialog.class, d -> true);
        modal.join();
        await(false, WaitDialog.class, d -> true);

        // Non-modal and lasting a minute, so only Cancel can end it within the 5 s join.
        Work endless = new Work(false, 60000);
        Thread thread = start(endless);
        // The button is awaited on the test thread, then clicked on the event thread.
        SwingUtilities.invokeAndWait(cancelButton()::doClick);
        thread.join(5000);
        assertFalse(thread.isAlive());
        assertTrue(endless.isCanceled());
        await(false, WaitDialog.class, d -> true);
    }

    @Test(timeout = 20000)
    public void aProcessThatFailsStillClosesItsWaitDialogOrProgressMonitor() throws Exception {
        // performProcess is replaced, so millis 0 is unused. The 600 ms pause carries the failure
        // past the point where the dialog shows.
        Thread failing = start(new Work(true, 0) {
            protected void performProcess() throws CanceledException {
                pause(600);
                throw new IllegalStateException("failed");
            }
        });
        await(true, WaitDialog.class, d -> true);
        failing.join();
        await(false, WaitDialog.class, d -> true);

        start(new MonitoredBackgroundProcess2("two", null, "Counting", 0, 100) {
            protected void performProcess() throws CanceledException {
                pause(700);
                setProgress(1);
                throw new IllegalStateException("failed");
            }
        }).join();
        // The worker has already ended after join, so only the closing of the monitor's bar is
        // awaited.
        await(false, JProgressBar.class, bar -> true);
    }

    @Test(timeout = 20000)
    public void progressMonitorFollowsTheProcessAndItsCancelEndsTheWork() throws Exception {
        MonitoredBackgroundProcess2 process = new MonitoredBackgroundProcess2("two", null, "Counting", 0, 100) {
            protected void performProcess() throws CanceledException {
                pause(700);
                setProgress(1);
                // The maximum changes to 500 before progress 7, and the bar must reflect both
                // values.
                setMaximum(500);
                setProgress(7);
                while (!isCanceled())
                    pause(20);
                throw new CanceledException();
            }
        };
        Thread thread = start(process);
        await(true, JProgressBar.class, bar -> bar.getValue() == 7 && bar.getMaximum() == 500);
        // Cancel is clicked only after the event thread has called isCanceled while the worker
        // waited.
        askThen(process, thread, cancelButton()::doClick);
        thread.join(5000);
        assertFalse(thread.isAlive());
        await(false, JProgressBar.class, bar -> true);
    }

    @Test(timeout = 20000)
    public void progressMonitorShowsTheNoteAndCancellingTheProcessEndsTheWork() throws Exception {
        MonitoredBackgroundProcess3 process = new MonitoredBackgroundProcess3("three", null, "Counting", 0, 100) {
            protected void performProcess() throws CanceledException {
                pause(700);
                setProgressAndNote(1, "first");
                setMaximum(50);
                setProgressAndNote(3, "third");
                while (!isCanceled())
                    ; // no pause: isCanceled keeps waiting for the event thread, where cancel runs
                throw new CanceledException();
            }
        };
        Thread thread = start(process);
        await(true, JProgressBar.class, bar -> bar.getValue() == 3 && bar.getMaximum() == 50);
        await(true, JLabel.class, label -> "third".equals(label.getText()));
        // Cancels through the process itself on the event thread rather than through the button.
        askThen(process, thread, process::cancel);
        thread.join(5000);
        assertFalse(thread.isAlive());
        await(false, JProgressBar.class, bar -> true);
    }
}
