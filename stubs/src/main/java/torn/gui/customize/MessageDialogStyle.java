// Small stand-in for the torn library, written from palio.application's calls.
package torn.gui.customize;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/** How torn shows its message dialogs; the global instance is used by all of them. */
public abstract class MessageDialogStyle {
    private static MessageDialogStyle globalInstance = new MessageDialogStyle() {
        private final ResourceBundle bundle = ResourceBundle.getBundle("torn/text/dialogs");

        public void showErrorMessage(Component parent, String text) {
            JOptionPane.showMessageDialog(parent, text, bundle.getString("error"), JOptionPane.ERROR_MESSAGE);
        }

        public void showInfoMessage(Component parent, String text) {
            JOptionPane.showMessageDialog(parent, text, bundle.getString("information"),
                    JOptionPane.INFORMATION_MESSAGE);
        }

        public void showWarningMessage(Component parent, String text) {
            JOptionPane.showMessageDialog(parent, text, bundle.getString("warning"), JOptionPane.WARNING_MESSAGE);
        }

        public int showConfirmDialog(Component parent, String text, String title, int optionType) {
            return JOptionPane.showConfirmDialog(parent, text, title, optionType);
        }

        public Object showInputDialog(Component parent, String text, String title, Object[] options,
                Object initialValue) {
            return JOptionPane.showInputDialog(parent, text, title, JOptionPane.QUESTION_MESSAGE, null, options,
                    initialValue);
        }
    };

    public static synchronized void setGlobalInstance(MessageDialogStyle s) {
        globalInstance = s;
    }

    public static synchronized MessageDialogStyle getGlobalInstance() {
        return globalInstance;
    }

    public abstract void showErrorMessage(Component parent, String text);

    public abstract void showInfoMessage(Component parent, String text);

    public abstract void showWarningMessage(Component parent, String text);

    public abstract int showConfirmDialog(Component parent, String text, String title, int optionType);

    public abstract Object showInputDialog(Component parent, String text, String title, Object[] options,
            Object initialValue);
}
