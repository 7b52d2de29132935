package palio.application.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import torn.gui.ButtonPane;
import torn.gui.form.FieldValidationException;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;

/**
 * Small layout, window and validation helpers shared by the frames of the library.
 */
public class Utils {

  /**
   * A gap of the given height that neither grows nor shrinks, for vertical box panels.
   */
  public static Component createRigidVerticalStrut(int height) {
    return Box.createRigidArea(new Dimension(0, height));
  }

  /**
   * An invisible component that makes a vertical box panel at least the given width wide.
   */
  public static Component createHorizontalStretcher(int width) {
    return new Box.Filler(new Dimension(width, 0), new Dimension(width, 0),
                          new Dimension(Short.MAX_VALUE, 0));
  }

  /**
   * The centred row of buttons at the bottom of a frame, built by GUICreator from Actions,
   * JButtons and "-" separators. Action buttons always show their text.
   */
  public static ButtonPane createMainButtonBar(Object[] buttonBarData) {
    ButtonPane pane = GUICreator.createButtonBar(true, buttonBarData);
    pane.setAllButtonsHaveEqualSize(true);
    return pane;
  }

  /**
   * An empty main button bar; the caller adds the buttons.
   */
  public static ButtonPane createMainButtonBar() {
    return createMainButtonBar(new Object[0]);
  }

  /**
   * The content fills the panel and the button bar sits below it, 4 pixels apart.
   */
  public static JPanel createVerticalPane(JComponent content, JComponent buttonBar) {
    JPanel pane = new JPanel(new BorderLayout(0, 4));
    pane.add(content, BorderLayout.CENTER);
    pane.add(buttonBar, BorderLayout.SOUTH);
    return pane;
  }

  /**
   * A left double click on the component or on any component inside it (scroll bars excepted)
   * fires the listener. Only the components present now are covered.
   */
  public static void onDoubleClick(final Component component, final ActionListener listener) {
    addMouseListener(component, new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e))
          listener.actionPerformed(new ActionEvent(component, ActionEvent.ACTION_PERFORMED, "double-click"));
      }
    });
  }

  private static void addMouseListener(Component component, MouseListener listener) {
    if (component instanceof JScrollBar)
      return;
    component.addMouseListener(listener);
    if (component instanceof Container) {
      Component[] children = ((Container)component).getComponents();
      for (int i = 0; i < children.length; i++)
        addMouseListener(children[i], listener);
    }
  }

  /**
   * Escape anywhere in the window acts like the title bar's close box: the window gets a
   * WINDOW_CLOSING event and its own close handling decides what happens.
   */
  public static void closeOnEscapeStroke(final Window window) {
    SwingUtilities.getRootPane(window).registerKeyboardAction(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
      }
    }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
  }

  /**
   * Expands every row of the tree the first time it is shown on screen.
   */
  public static void expandAllAfterFirstExposition(final JTree tree) {
    tree.addHierarchyListener(new HierarchyListener() {
      public void hierarchyChanged(HierarchyEvent e) {
        if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) == 0 || !tree.isShowing())
          return;
        tree.removeHierarchyListener(this);
        // The row count grows as rows are expanded, so the loop reaches the nested rows too.
        for (int row = 0; row < tree.getRowCount(); row++)
          tree.expandRow(row);
      }
    });
  }

  /**
   * The first showing frame of the application, for dialogs that have no parent; null when no
   * frame is showing.
   */
  public static Component getArbitraryParentFrame() {
    Frame[] frames = Frame.getFrames();
    for (int i = 0; i < frames.length; i++) {
      if (frames[i].isShowing())
        return frames[i];
    }
    return null;
  }

  /**
   * Follows the reference slot up from newParent and fails when it comes back to the edited
   * object, i.e. when newParent is the edited object or one of its descendants. A null parent
   * is always fine.
   */
  public static void checkForCircularity(OmeaContext context, OmeaObjectId edited,
                                         OmeaObjectId newParent, String slot)
      throws FieldValidationException, OmeaException {
    Set visited = new HashSet();
    for (OmeaObjectId id = newParent; id != null && visited.add(id);
         id = (OmeaObjectId)context.get(id).getReference(slot)) {
      if (id.equals(edited))
        throw new FieldValidationException(CommonsLanguage.getText("validation.circular-reference", slot));
    }
  }
}
