// Small stand-in for the torn library, written from palio.application's calls.
package torn.gui.frame;

import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

import torn.util.Disposable;
import torn.util.Disposables;

/**
 * A frame that closing only hides (close()), so it can be shown again; dispose() also disposes
 * its Disposables. A modal frame keeps its parent frame disabled while it is shown.
 */
public class TornFrame extends JFrame {
    private static Image defaultImageIcon;

    private final Disposables disposables = new Disposables();
    private TornFrame parentFrame;
    private boolean modal;
    private TornFrame disabledParent;

    public TornFrame(String title) {
        super(title);
        if (defaultImageIcon != null)
            setIconImage(defaultImageIcon);
        // The window's close box runs close(), which subclasses may extend.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                close();
            }
        });
    }

    /** The icon image of every TornFrame created afterwards. */
    public static void setDefaultImageIcon(Image image) {
        defaultImageIcon = image;
    }

    public void setModal(boolean modal) {
        this.modal = modal;
    }

    public void setParentFrame(TornFrame parent) {
        this.parentFrame = parent;
    }

    protected Disposables getDisposables() {
        return disposables;
    }

    protected void addDisposable(Disposable d) {
        disposables.add(d);
    }

    /** Asked each time before the frame is shown; false keeps it hidden. */
    protected boolean canShowFrame() {
        return true;
    }

    public void setVisible(boolean visible) {
        if (visible && !isVisible()) {
            if (!canShowFrame())
                return;
            if (modal && parentFrame != null && parentFrame != this && parentFrame.isEnabled()) {
                disabledParent = parentFrame;
                disabledParent.setEnabled(false);
            }
            super.setVisible(true);
        } else if (!visible) {
            super.setVisible(false);
            enableParent();
        } else
            super.setVisible(true);
    }

    /** Hides the frame without disposing it. */
    public void close() {
        setVisible(false);
    }

    public void dispose() {
        super.dispose();
        enableParent();
        disposables.dispose();
    }

    private void enableParent() {
        if (disabledParent != null) {
            disabledParent.setEnabled(true);
            disabledParent.toFront();
            disabledParent = null;
        }
    }
}
