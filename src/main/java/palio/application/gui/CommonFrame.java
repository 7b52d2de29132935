/*
 * Gives torn frames a look-and-feel handler and factory methods for close, OK, cancel and clear
 * buttons that share one layout. Each factory builds its button through createButton and wires the
 * click to a protected hook: close() for the close button, and ok(), cancel() or clear() for the
 * others. Those three hooks do nothing here, so a subclass overrides the ones its buttons need. A
 * frame can also take its parent frame from any component placed inside a torn frame.
 */
package palio.application.gui;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import palio.application.util.CommonsLanguage;
import palio.application.util.GUICreator;

import torn.gui.frame.TornFrame;
import torn.util.ResourceManager;

/**
 * Base class for torn GUI frames.
 */
public class CommonFrame extends TornFrame {
    public CommonFrame(String title) {
        super(title);
        // The handler gets this frame's disposables, so its lifetime is tied to the resources the
        // frame releases.
        CommonUIManager.installLookAndFeelHandler(this, getDisposables());
    }

    /**
     * Static and package-private, so other classes in this package can build buttons with the same
     * layout.
     */
    static JButton createButton(String text, Icon icon) {
        JButton button = GUICreator.createButton(text, icon);
        // Text is centred horizontally and placed below the icon.
        button.setHorizontalTextPosition(SwingConstants.CENTER);
        button.setVerticalTextPosition(SwingConstants.BOTTOM);
        return button;
    }

    protected JButton createCloseButton() {
        // Clicking calls close() rather than a hook of this class.
        JButton button = createButton(CommonsLanguage.getText("generics.close"), ResourceManager.getIcon("basic/cancel.png"));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                close();
            }
        });
        return button;
    }

    protected JButton createOkButton() {
        JButton button = createButton(CommonsLanguage.getText("generics.ok"), ResourceManager.getIcon("basic/ok.png"));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                ok();
            }
        });
        return button;
    }

    protected void ok() {
        // extensibility point
    }

    protected JButton createCancelButton() {
        JButton button = createButton(CommonsLanguage.getText("generics.cancel"), ResourceManager.getIcon("basic/cancel.png"));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                cancel();
            }
        });
        return button;
    }

    protected void cancel() {
        // extensibility point
    }

    protected JButton createClearButton() {
        JButton button = createButton(CommonsLanguage.getText("generics.clear"), ResourceManager.getIcon("basic/clear.png"));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                clear();
            }
        });
        return button;
    }

    protected void clear() {
        // extensibility point
    }

    /**
     * Finds the window containing a component and, if it is a torn frame,
     * sets it as the parent frame of this frame.
     *
     * @param  parent component whose window becomes the parent frame
     */
    public void setParentFrameFromComponent(Component parent) {
        // A Window is used as it is, because windowForComponent looks only at the component's
        // ancestors.
        Window window = parent instanceof Window ? (Window) parent : SwingUtilities.windowForComponent(parent);
        // If the window is not a torn frame, the parent frame is left unchanged.
        if (window instanceof TornFrame)
            setParentFrame((TornFrame) window);
    }
}
