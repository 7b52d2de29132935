/*
 * Drives the Messages dialogs on the event thread and answers each one from a Swing timer. The
 * timer records the dialog's title, plain label texts, buttons and default button in seen, then
 * clicks a named button or sends Escape. The tests check what the dialogs show and the indices or
 * values the option, confirm and input dialogs return. They also check that registered visibility
 * hooks hear false before a dialog and true after it. Last, an error message must be logged as
 * SEVERE and appear in the log window rather than in a dialog. answer has to be called before the
 * blocking call whose dialog it answers.
 */
package palio.application.util;

import static javax.swing.JOptionPane.*;
import static org.junit.Assert.*;
import static palio.application.ListSelector.find;
import static palio.application.ListSelector.onEDT;

import java.awt.*;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.*;

import javax.swing.*;
import javax.swing.tree.TreeNode;

import org.junit.BeforeClass;
import org.junit.Test;

import palio.application.Home;
import palio.application.log.CommonsLogger;
import palio.application.log.LogFrame;

/** Message dialogs. */
public class MessagesTest {
  /**
   * Written by the timer on the event thread and read by the test after onEDT returns. The hook
   * also reads it, to tell whether its call came after a dialog was shown.
   */
  private static String seen;

  @BeforeClass
  public static void setUp() throws Exception {
    Home.setHomeDirectory(Files.createTempDirectory("t4msg").toFile());
    CommonsLogger.initialize();
  }

  /**
   * Walks the tree depth-first and collects the text of each label without an icon, followed by
   * "|", so the message icon's label is skipped. Button texts go in brackets, giving for example
   * "first line|second line|[OK]".
   */
  private static String texts(Container c) {
    String s = "";
    for (Component k : c.getComponents()) {
      if (k instanceof JLabel && ((JLabel) k).getIcon() == null) s += ((JLabel) k).getText() + "|";
      if (k instanceof AbstractButton) s += "[" + ((AbstractButton) k).getText() + "]";
      s += texts((Container) k);
    }
    return s;
  }

  /** Answers the next dialog by pressing the named button, or Escape for null; notes what it showed. */
  private static void answer(String press) {
    // Polls every 50 ms because the dialog only appears once the blocking call starts. The timer
    // still fires on the event thread while the modal dialog pumps events.
    Timer t = new Timer(50, null);
    t.addActionListener(e -> {
      for (Window w : Window.getWindows())
        if (w instanceof JDialog && w.isShowing()) {
          // Stopping at the first showing dialog makes each call to answer handle exactly one
          // dialog.
          t.stop();
          JDialog d = (JDialog) w;
          JButton def = d.getRootPane().getDefaultButton();
          // For example "Warning:go?|[Yes][No]default Yes", or nothing after the last bracket when
          // the dialog has no default button.
          seen = d.getTitle() + ":" + texts(d.getContentPane()) + (def == null ? "" : "default " + def.getText());
          Component c = d.getContentPane();
          // A null press dispatches Escape through the key bindings of the content pane, so
          // whatever the dialog binds to Escape runs.
          if (press != null)
            find(d, AbstractButton.class, press).doClick();
          else
            SwingUtilities.processKeyBindings(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
        }
    });
    t.start();
  }

  @Test(timeout = 20000)
  public void messagesShowLinesAndHideHooksMeanwhile() throws Exception {
    List<String> calls = new ArrayList<>();
    // The expected "[false, true after]" means hooks hear false before the dialog shows. They hear
    // true only once it has been seen, that is, after it closed.
    VisibilityHook hook = v -> calls.add(v + (seen == null ? "" : " after"));
    Messages.registerVisibilityHook(hook);
    seen = null;
    answer("OK");
    onEDT(() -> { Messages.showInfoMessage(null, "first line\nsecond line"); return null; });
    assertEquals("Information:first line|second line|[OK]default OK", seen);
    // Lets a hook call queued after the dialog closed run before the list is checked.
    SwingUtilities.invokeAndWait(() -> {});
    assertEquals("[false, true after]", calls.toString());
    Messages.unregisterVisibilityHook(hook);
    answer("OK");
    onEDT(() -> { Messages.showWarningMessage(null, "careful"); return null; });
    assertEquals("Warning:careful|[OK]default OK", seen);
    // After unregistering, the warning dialog adds no calls, so the count stays 2.
    assertEquals(2, calls.size());
  }

  @Test(timeout = 20000)
  public void optionsReturnChosenIndexAndEscapeTheCancelOne() throws Exception {
    answer("No");
    assertEquals(1, (int) onEDT(() -> Messages.showOptionDialog(null, "go?", YES_NO_OPTION)));
    assertEquals("Warning:go?|[Yes][No]default Yes", seen);
    answer(null);
    // Escape gives CANCEL_OPTION even though a yes/no dialog has no Cancel button.
    assertEquals(CANCEL_OPTION, (int) onEDT(() -> Messages.showOptionDialog(null, "go?", YES_NO_OPTION)));
    answer(null);
    // The extra argument 1 makes "No" the default, and Escape returns 2, the index of Cancel.
    assertEquals(2, (int) onEDT(() -> Messages.showOptionDialog(null, "go?", YES_NO_CANCEL_OPTION, 1)));
    assertTrue(seen.endsWith("[Yes][No][Cancel]default No"));
    answer(null);
    assertEquals(1, (int) onEDT(() -> Messages.showOptionDialog(null, "go?", "Title", OK_CANCEL_OPTION)));
    answer("b");
    // Index 2 makes "c" the default, and pressing "b" returns its index, 1.
    assertEquals(1, (int) onEDT(() -> Messages.showOptionDialog(null, "pick", "Pick", 2, new Object[] {"a", "b", "c"})));
    assertEquals("Pick:pick|[a][b][c]default c", seen);
    answer(null);
    assertEquals(CANCEL_OPTION, (int) onEDT(() -> Messages.showOptionDialog(null, "pick", "Pick", new Object[] {"a", "b"})));
    answer("Yes");
    assertTrue(onEDT(() -> Messages.confirm(null, "sure?")));
    answer(null);
    assertFalse(onEDT(() -> Messages.confirm(null, "sure?")));
    answer("c");
    // The input dialog returns the chosen option itself, and null when escaped.
    assertEquals("c", onEDT(() -> Messages.showInputDialog(null, "which?", "Input", new Object[] {"a", "c"}, "c")));
    assertEquals("Input:which?|[a][c]default c", seen);
    answer(null);
    assertNull(onEDT(() -> Messages.showInputDialog(null, "which?", "Input", new Object[] {"a", "c"}, null)));
    try {
      // DEFAULT_OPTION is expected to be rejected, with the IllegalArgumentException reaching the
      // test through onEDT.
      onEDT(() -> Messages.showOptionDialog(null, "go?", DEFAULT_OPTION));
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test(timeout = 20000)
  public void errorMessageIsLoggedSevereToTheLogWindow() throws Exception {
    List<Level> levels = new ArrayList<>();
    // publish is overridden, so the handler only records levels and writes nothing.
    Logger.getLogger("palio.application").addHandler(new StreamHandler() {
      public void publish(LogRecord r) { levels.add(r.getLevel()); }
    });
    // Called from the test thread with no parent component. The test then expects no dialog and a
    // visible log window.
    Messages.showErrorMessage("saving failed", new java.io.EOFException());
    SwingUtilities.invokeAndWait(() -> {});
    assertEquals("[SEVERE]", levels.toString());
    for (Window w : Window.getWindows())
      assertFalse(w instanceof JDialog && w.isShowing());
    assertTrue(LogFrame.getInstance().isVisible());
    // The first entry of the log tree must end with the message, and its first child must hold the
    // text shown for the EOFException cause.
    TreeNode top = ((TreeNode) find(LogFrame.getInstance(), JTree.class, null).getModel().getRoot()).getChildAt(0);
    assertTrue(top.toString().endsWith(" saving failed"));
    assertEquals("The connection to the server was closed unexpectedly.", top.getChildAt(0).toString());
  }
}
