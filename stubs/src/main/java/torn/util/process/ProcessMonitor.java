// Small stand-in for the torn library, written from palio.application's calls.
package torn.util.process;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.SwingUtilities;

import torn.stdframe.WaitDialog;
import torn.util.Timeout;

/**
 * Runs a process on a background thread; shows a modeless wait dialog when it takes longer than
 * the delay, and runs the "done" runnable on the event thread once it has ended (also when it threw).
 */
public class ProcessMonitor {
    private final Runnable process;
    private final Timeout showDialog;
    private Runnable whenDone;
    private String title;
    private String text;
    private Component parent;
    // Touched on the event thread only.
    private boolean finished;
    private WaitDialog dialog;

    public ProcessMonitor(int delayMillis, Runnable process) {
        this.process = process;
        showDialog = new Timeout(delayMillis, new Runnable() {
            public void run() {
                if (!finished)
                    showWaitDialog();
            }
        });
    }

    public void runWhenMonitoringDone(Runnable r) {
        whenDone = r;
    }

    public void setWaitDialogTitle(String title) {
        this.title = title;
    }

    public void setWaitDialogText(String text) {
        this.text = text;
    }

    public void setWaitDialogParent(Component parent) {
        this.parent = parent;
    }

    public void start() {
        showDialog.start();
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    process.run();
                } finally {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            monitoringDone();
                        }
                    });
                }
            }
        }, "ProcessMonitor");
        thread.start();
    }

    private void monitoringDone() {
        finished = true;
        showDialog.stop();
        if (dialog != null) {
            dialog.setVisible(false);
            dialog.dispose();
            dialog = null;
        }
        if (whenDone != null)
            whenDone.run();
    }

    private void showWaitDialog() {
        Window owner = parent == null ? null : SwingUtilities.windowForComponent(parent);
        if (owner == null && parent instanceof Window)
            owner = (Window) parent;
        if (owner instanceof Dialog)
            dialog = new WaitDialog((Dialog) owner, title, false, text, null);
        else
            dialog = new WaitDialog(owner instanceof Frame ? (Frame) owner : null, title, false, text, null);
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);
    }
}
