// Small stand-in for the torn library, written from palio.application's calls.
package torn.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/** Runs an action once on the event thread after a delay, unless stopped first. */
public class Timeout {
    private final Timer timer;

    public Timeout(int millis, final Runnable action) {
        timer = new Timer(millis, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                action.run();
            }
        });
        timer.setRepeats(false);
    }

    public void start() {
        timer.start();
    }

    public void stop() {
        timer.stop();
    }
}
