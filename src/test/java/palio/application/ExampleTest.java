/*
 * Runs Example.main on its own thread against a temporary home directory, then drives it like a
 * user: a wrong password, the right one, creating a note named Alpha, then deleting it. Clicks and
 * field edits go through onEDT. Waits poll every 50 ms through await until a window, button or row
 * count appears; only the 20-second test timeout bounds them. Windows are found by type and by the
 * text of a button they contain.
 */
package palio.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static palio.application.ListSelector.onEDT;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import palio.application.gui.CommonFrame;
import palio.application.gui.CommonTable;
import palio.application.log.LogFrame;
import palio.application.session.LoginDialog;

public class ExampleTest {
  @Rule public TemporaryFolder home = new TemporaryFolder();

  /** The README's program, answered the way a user does: its dialogs through their fields and buttons. */
  @Test(timeout = 20000)
  public void signsInThenCreatesAndDeletesANote() throws Exception {
    // Set before main runs, so Home's directory lands in the temporary folder.
    System.setProperty("user.home", home.getRoot().getPath());
    // main blocks in login.start until the dialog closes, so it cannot run on the test thread.
    new Thread(() -> Example.main(new String[0])).start();

    Window login = window(LoginDialog.class, "OK");
    signIn(login, "demo", "wrong");
    // refused: the dialog stays with the password cleared, and the log window tells why
    assertTrue(login.isShowing());
    // Field 1 is the password, matching the order signIn fills them in.
    assertEquals("", all(login, JTextField.class).get(1).getText());
    window(LogFrame.class, null);
    signIn(login, "demo", "demo");

    Window frame = window(CommonFrame.class, "Dodaj");
    JTable table = all(frame, CommonTable.class).get(0);
    assertEquals(0, table.getRowCount());
    // invokeLater rather than onEDT, because the click opens a modal dialog and onEDT would not
    // return until it closed.
    SwingUtilities.invokeLater(() -> button(frame, "Dodaj").doClick());
    Window input = window(JDialog.class, "OK");
    onEDT(() -> {
      all(input, JTextField.class).get(0).setText("Alpha");
      button(input, "OK").doClick();
      return null;
    });
    // the new note is listed and selected, so it can be deleted
    await(() -> table.getRowCount() == 1 && "Alpha".equals(table.getValueAt(0, 1)) && button(frame, "Usuń").isEnabled());

    SwingUtilities.invokeLater(() -> button(frame, "Usuń").doClick());
    Window confirm = window(JDialog.class, "Yes");
    onEDT(() -> { button(confirm, "Yes").doClick(); return null; });
    await(() -> table.getRowCount() == 0);
  }

  private static void signIn(Window login, String user, String password) throws Exception {
    onEDT(() -> {
      List<JTextField> fields = all(login, JTextField.class);
      fields.get(0).setText(user);
      fields.get(1).setText(password);
      button(login, "OK").doClick();
      return null;
    });
  }

  private static Window window(Class<?> type, String button) throws Exception {
    return await(() -> {
      for (Window w : Window.getWindows())
        if (w.isShowing() && type.isInstance(w) && (button == null || button(w, button) != null))
          return w;
      return null;
    });
  }

  private static AbstractButton button(Container c, String text) {
    for (AbstractButton b : all(c, AbstractButton.class))
      if (text.equals(b.getText()))
        return b;
    return null;
  }

  /**
   * Searches depth first, each parent before its children, so indices follow component order;
   * get(0) and get(1) rely on that.
   */
  private static <T> List<T> all(Container c, Class<T> type) {
    List<T> found = new ArrayList<T>();
    for (Component child : c.getComponents()) {
      if (type.isInstance(child))
        found.add(type.cast(child));
      if (child instanceof Container)
        found.addAll(all((Container) child, type));
    }
    return found;
  }

  /** Polls the condition on the event thread until it gives a value other than null or false. */
  private static <T> T await(Callable<T> condition) throws Exception {
    T value;
    // FALSE and null both mean not yet; any other value ends the wait and is returned.
    while ((value = onEDT(condition)) == null || Boolean.FALSE.equals(value))
      Thread.sleep(50);
    return value;
  }
}
