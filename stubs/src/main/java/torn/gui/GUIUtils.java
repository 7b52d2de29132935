// Small stand-in for the torn library, written from palio.application's calls.
package torn.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class GUIUtils {
    public static JPanel createVerticalPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        return panel;
    }

    public static JPanel createHorizontalPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        return panel;
    }

    /**
     * A box of the components along axis (BoxLayout.X_AXIS = 0, Y_AXIS = 1), with gap pixels
     * between consecutive components and an empty border of border pixels around them.
     */
    public static Component createBox(int axis, int gap, int border, Component[] components) {
        JPanel box = new JPanel();
        box.setLayout(new BoxLayout(box, axis));
        for (int i = 0; i < components.length; i++) {
            if (i > 0 && gap > 0)
                box.add(axis == BoxLayout.Y_AXIS || axis == BoxLayout.PAGE_AXIS
                        ? Box.createVerticalStrut(gap) : Box.createHorizontalStrut(gap));
            box.add(components[i]);
        }
        if (border > 0)
            box.setBorder(new EmptyBorder(border, border, border, border));
        return box;
    }

    /** Centres the window over the component (on the screen when the component is not showing). */
    public static void centerOn(Window window, Component c) {
        window.setLocationRelativeTo(c);
    }

    public static void centerOnScreen(Window window) {
        window.setLocationRelativeTo(null);
    }

    /** Runs the action when the key is pressed under the given condition (JComponent.WHEN_*). */
    public static void addKeyBinding(JComponent c, Action action, KeyStroke key, int condition) {
        c.getInputMap(condition).put(key, action);
        c.getActionMap().put(action, action);
    }

    /** A panel carrying the border around the component, for components that have a border already. */
    public static JComponent borderComponent(JComponent c, Border border) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(border);
        panel.add(c, BorderLayout.CENTER);
        return panel;
    }
}
