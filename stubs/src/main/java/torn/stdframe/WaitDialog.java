// Small stand-in for the torn library, written from palio.application's calls.
package torn.stdframe;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/** A dialog showing a text and a busy bar; its stop button (when given a text) runs the stop action. */
public class WaitDialog extends JDialog {
    private Runnable stopAction;

    public WaitDialog(Frame owner, String title, boolean modal, String text, String stopButtonText) {
        super(owner, title, modal);
        build(text, stopButtonText);
    }

    public WaitDialog(Dialog owner, String title, boolean modal, String text, String stopButtonText) {
        super(owner, title, modal);
        build(text, stopButtonText);
    }

    public void setStopAction(Runnable r) {
        stopAction = r;
    }

    private void build(String text, String stopButtonText) {
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        JPanel pane = new JPanel(new BorderLayout(0, 8));
        pane.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        pane.add(new JLabel(text), BorderLayout.NORTH);
        JProgressBar bar = new JProgressBar();
        bar.setIndeterminate(true);
        pane.add(bar, BorderLayout.CENTER);
        if (stopButtonText != null) {
            JButton stop = new JButton(stopButtonText);
            stop.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (stopAction != null)
                        stopAction.run();
                }
            });
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
            buttons.add(stop);
            pane.add(buttons, BorderLayout.SOUTH);
        }
        setContentPane(pane);
    }
}
