/*
 * Sets up the application's Swing and torn GUI defaults in one static pass, and supplies shared
 * button styling. initGUI runs each private installer in turn: it sets form defaults, routes
 * message dialogs to Messages, hands tool-bar and button-bar button styles to GUICreator, sets
 * tree and program icons, and installs an exception hook that reports through CommonsLogger. One
 * ToolBarButtonStyle instance serves every tool-bar button it sets up. It listens to each button
 * so the button's border follows rollover and selection. installLookAndFeelHandler lets a
 * top-level component follow later look-and-feel changes until its Disposables are disposed.
 */
package palio.application.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.IconUIResource;

import palio.application.log.CommonsLogger;
import palio.application.util.DataFormats;
import palio.application.util.GUICreator;
import palio.application.util.Messages;

import torn.gui.ComponentStyle;
import torn.gui.customize.MessageDialogStyle;
import torn.gui.event.ExceptionHook;
import torn.gui.event.HookedEventManager;
import torn.gui.form.ControlStyle;
import torn.gui.form.StandardForm;
import torn.gui.frame.TornFrame;
import torn.util.Disposable;
import torn.util.Disposables;
import torn.util.ResourceManager;

public class CommonUIManager
{
  public static void initGUI()
  {
    // Form defaults read UIManager fonts and borders, so they reflect whichever look and feel is
    // active when initGUI runs.
    initFormsLookAndFeel();
    installMessageDialogStyle();
    installToolBarButtonStyle();
    installButtonBarButtonStyle();
    setupTreeIcons();
    setupProgramIcon();
    installErrorHook();
  }

  private static void installErrorHook()
  {
    HookedEventManager.install();

    // One hook object receives both unhandled exceptions and errors, and reports each through
    // CommonsLogger under the "error-message" key.
    ExceptionHook errorHook = new ExceptionHook() {
        public void unhandledException(Throwable ex)
        {
          CommonsLogger.feedbackNotify("error-message", ex);
        }
      };

    HookedEventManager.setUnhandledExceptionHook(errorHook);
    HookedEventManager.setErrorHook(errorHook);
  }

  //                     *  *  *  *  *

  private final static class ToolBarButtonStyle
    implements PropertyChangeListener, ComponentStyle, ItemListener,
               ChangeListener
  {
    // caches
    final Border noMouseWithText    = SharedBorders.empty3Pixels;
    final Border noMouseWithoutText = SharedBorders.empty4Pixels;

    /**
     * A button under the pointer, or a selected one, gets a black line outside its empty padding;
     * the other borders are padding only.
     */
    final Border mouseOverWithText    =
      BorderFactory.createCompoundBorder
      (SharedBorders.blackLine, SharedBorders.empty2Pixels);
    final Border mouseOverWithoutText =
      BorderFactory.createCompoundBorder
      (SharedBorders.blackLine, SharedBorders.empty3Pixels);

    /**
     * Built lazily by the first button that has text, then reused for every later button this
     * instance styles.
     */
    Font font = null;

    /**
     * Registers this shared instance as item, "enabled"-property and change listener on the
     * button, so each of those events recomputes the border. Calling it twice on one button adds
     * every listener twice.
     */
    public void setupComponent(Component c)
    {
      AbstractButton b = (AbstractButton)c;
      b.setFocusPainted(false);
      b.addItemListener(this);
      b.addPropertyChangeListener("enabled", this);
      b.addChangeListener(this);
      // Only a null text skips the smaller font and the text-after-icon layout; empty text still
      // passes this test.
      if (b.getText() != null) {
        if (font == null)
          font = createToolBarTextFont();
        b.setFont(font);
        b.setVerticalTextPosition(SwingConstants.CENTER);
        b.setHorizontalTextPosition(SwingConstants.TRAILING);
      }

      b.setOpaque(false);
      // Applies the first border right away, since no listener event has fired yet for a freshly
      // set-up button.
      setBorder(b);
    }

    private void setBorder(AbstractButton b)
    {
      // selected state for JToggleButton
      boolean mouseOver = b.isSelected() || b.getModel().isRollover();

      String  text      = b.getText();
      // Example: a toggle button labelled "Open" that is selected gets mouseOverWithText even with
      // the pointer elsewhere. An icon-only button with empty text and no rollover gets
      // noMouseWithoutText.
      Border  shouldBe  = (text == null || text.length() == 0)
        ? (mouseOver ? mouseOverWithoutText : noMouseWithoutText)
        : (mouseOver ? mouseOverWithText    : noMouseWithText   );

      // Identity comparison is enough because this method only ever assigns the cached border
      // objects. It skips setBorder, and its repaint, when the wanted border is already installed.
      if (b.getBorder() != shouldBe)
        b.setBorder(shouldBe);
    }

    // implementation of PropertyChangeListener
    public void propertyChange(PropertyChangeEvent e)
    {
      // All three callbacks funnel into setBorder with the event's source, so a single instance
      // can serve any number of buttons.
      setBorder((AbstractButton)e.getSource());
    }

    // implementation of ItemListener
    public void itemStateChanged(ItemEvent e)
    {
      setBorder((AbstractButton)e.getSource());
    }

    // implementation of ChangeListener
    public void stateChanged(ChangeEvent e)
    {
      setBorder((AbstractButton)e.getSource());
    }
  }

  /**
   * GUICreator and createToggleToolBarButton both use this instance, so its cached font and
   * borders are shared by all their buttons.
   */
  private final static ComponentStyle toolBarButtonStyle = 
    new ToolBarButtonStyle();

  public static ComponentStyle getToolBarButtonStyle()
    { return toolBarButtonStyle; }

  private static void installToolBarButtonStyle()
  {
    GUICreator.setToolBarButtonStyle(toolBarButtonStyle);
  }

  private static Font createToolBarTextFont()
  {
    Font font = UIManager.getFont("Label.font");
    // Example: a 12-point label font yields a plain 10.8-point font. The style is forced to PLAIN
    // whatever the label font uses.
    return font.deriveFont(Font.PLAIN, 0.9f*font.getSize2D());
  }

  //                     *  *  *  *  *

  private final static class ButtonBarButtonStyle
    implements ComponentStyle
  {
    /**
     * Cached per instance; installButtonBarButtonStyle creates a fresh instance, and so a fresh
     * cache, on each call.
     */
    Font font = null;

    public void setupComponent(Component c)
    {
      AbstractButton b = (AbstractButton)c;
      b.setFocusPainted(false);
      if (b.getText() != null) {
        if (font == null)
          font = createToolBarTextFont();
        b.setFont(font);
        // Text sits centred below the icon, unlike tool-bar buttons, where it follows the icon.
        b.setVerticalTextPosition(SwingConstants.BOTTOM);
        b.setHorizontalTextPosition(SwingConstants.CENTER);
      }
    }
  }

  private static void installButtonBarButtonStyle()
  {
    GUICreator.setButtonBarButtonStyle(new ButtonBarButtonStyle());
  }

  //                     *  *  *  *  *

  private static void initFormsLookAndFeel()
  {
    StandardForm.setDefaultProperty
      (StandardForm.SELECT_ALL_WHEN_FOCUSED, Boolean.TRUE);
    StandardForm.setDefaultProperty
      (StandardForm.RIGHT_ALIGNED_NUMERIC_CONTROLS, Boolean.TRUE);

    // Paints only a gray line two pixels above the bottom edge, but reports the look-and-feel text
    // field insets. Flagged fields therefore keep their text where an ordinary field would have
    // it.
    final
    Border
    uneditableTextFieldBorder = new AbstractBorder() {
        // Read once when this border is created; a later look-and-feel change does not update it.
        final Border defaultBorder = UIManager.getBorder("TextField.border");
        final Color color = new Color(110, 110, 110);

        public Insets getBorderInsets(Component c)
        { return defaultBorder.getBorderInsets(c); }

        public void paintBorder(Component c, Graphics g,
                                int x, int y, int width, int height)
        {
          g.setColor(color);
          g.drawLine(x, y+height-2, x+width, y+height-2);
        }
      };

    StandardForm.setDefaultProperty
      (StandardForm.TEXT_FIELD_CONTROL_STYLE, new ControlStyle() {
        public void setupComponent(Component c, int flags)
        {
          // Fields without the flag keep their default border; only flagged ones get the underline
          // border.
          JTextField f = (JTextField)c;

          // flag marking an uneditable component
          if ((flags & 0x20) != 0)
            f.setBorder(uneditableTextFieldBorder);
        }
      });

    // compute preferred date field width
    FontMetrics fm = new JLabel().getFontMetrics(UIManager.getFont("Label.font"));
    // Formatting the current time gives a string with the real length of a long timestamp in this
    // format.
    String prototype = DataFormats.longTimestampFormat.format(new Date());
    // Adds 30% slack, then rounds down to a multiple of ten: a prototype 120 pixels wide gives
    // 156, then 150.
    int width = (int)(fm.stringWidth(prototype)*1.3f);
    width -= (width % 10);

    StandardForm.setDefaultProperty
      (StandardForm.SIMPLE_DATE_CONTROL_PREFERRED_WIDTH, width);
  }

  //                     *  *  *  *  *

  private static void setupProgramIcon()
  {
    TornFrame.setDefaultImageIcon
      (ResourceManager.getIcon("icon/designer.png").getImage());
  }

  //                     *  *  *  *  *

  private static void setupTreeIcons()
  {
    // style trees

    Icon collapsedIcon = ResourceManager.getIcon("widgets/tree-collapsed.gif");
    Icon expandedIcon  = ResourceManager.getIcon("widgets/tree-expanded.gif");

    // IconUIResource marks the icons as look-and-feel values, so tree UIs handle them as defaults
    // rather than as icons the application set on one tree.
    UIManager.put("Tree.collapsedIcon", new IconUIResource(collapsedIcon));
    UIManager.put("Tree.expandedIcon", new IconUIResource(expandedIcon));
  }

  //                     *  *  *  *  *

  private static void installMessageDialogStyle()
  {
    MessageDialogStyle messageDialogStyle = new MessageDialogStyle() {
        // Only this message type goes through the one-argument Messages call, so the parent
        // component is not passed on.
        public void showErrorMessage(Component parent, String text)
          { Messages.showErrorMessage(text); }

        public void showInfoMessage(Component parent, String text)
          { Messages.showInfoMessage(parent, text); }

        public void showWarningMessage(Component parent, String text)
          { Messages.showWarningMessage(parent, text); }

        public int showConfirmDialog(Component parent, String text,
                                     String title, int optionType)
          { return Messages.showOptionDialog(parent, text, title, optionType); }

        public Object showInputDialog(Component parent, String text,
                                      String title, Object[] options,
                                      Object initialValue)
        { return Messages.showInputDialog
            (parent, text, title, options, initialValue); }
      };

    // Replaces the global torn message dialog style, so dialogs requested through torn use the
    // application's Messages.
    MessageDialogStyle.setGlobalInstance(messageDialogStyle);
  }

  //                     *  *  *  *  *

  public static void installLookAndFeelHandler
    (final Component c, Disposables disposables)
  {
    // Reacts only for a Window or a parent-less component, because one updateComponentTreeUI on a
    // root refreshes its whole subtree. Nested components passed here never update.
    PropertyChangeListener updater = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent e)
        {
          if ("lookAndFeel".equals(e.getPropertyName())
              && (c instanceof Window || c.getParent() == null))
            {
              SwingUtilities.updateComponentTreeUI(c);
            }
        }
      };

    // UIManager holds the listener, and through it c, until the Disposable runs; with null
    // disposables nothing here removes it.
    UIManager.addPropertyChangeListener(updater);

    if (disposables != null)
      disposables.add(new Disposable() { public void dispose() {
        UIManager.removePropertyChangeListener(updater); } });
  }

  public static JToggleButton createToggleToolBarButton(Action action)
  {
    // The action supplies the text, icon and enabled state. The shared style then adds its
    // listeners and shows the selected state with the hover border.
    JToggleButton button = new JToggleButton(action);
    toolBarButtonStyle.setupComponent(button);
    return button;
  }
}
