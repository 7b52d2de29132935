// Small stand-in for the torn library, written from palio.application's calls.
package torn.gui.input;

import java.awt.Component;

import javax.swing.JOptionPane;

public class InputDialog {
    private InputDialog() {
    }

    /** The text the user typed, or null when the dialog was cancelled. */
    public static String getUserInput(Component parent, String prompt) {
        return JOptionPane.showInputDialog(parent, prompt);
    }
}
