// Small stand-in for the torn library, written from palio.application's calls.
package torn.gui;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

/** A plain container showing its content (no slide animation). */
public class SlidePane extends JPanel {
    public SlidePane(Component content) {
        super(new BorderLayout());
        add(content, BorderLayout.CENTER);
    }
}
