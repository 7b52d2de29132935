/*
 * Exercises the preferences pane against a global configuration kept under a new temporary home
 * directory. One test drives the split pane's tree of editors on the event thread and checks that
 * typing a path, or picking a file in the chooser, reaches the browser.launch-path setting. The
 * other checks that a check box from CommonPreferences.checkBox and its boolean setting follow
 * each other in both directions.
 */
package palio.application.config;

import static org.junit.Assert.*;
import static palio.application.ListSelector.find;

import java.awt.*;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.List;

import javax.swing.*;

import org.junit.BeforeClass;
import org.junit.Test;

import palio.application.Home;

/** The preferences window. */
public class CommonPreferencesTest {
  static File home;

  @BeforeClass public static void setUp() throws Exception {
    // Runs once before either test, so both tests share one global configuration stored under this
    // directory.
    home = Files.createTempDirectory("t3prefs").toFile();
    Home.setHomeDirectory(home);
  }

  /**
   * Runs the task on the event thread and blocks until it finishes, so the assertions that follow
   * see the Swing state it produced.
   */
  static void edt(Runnable r) throws Exception { SwingUtilities.invokeAndWait(r); }

  @Test(timeout = 20000)
  public void treeOfEditorsShowsTheSelectedEditorsPaneBuiltOnce() throws Exception {
    JFrame frame = new JFrame();
    // A one-element array lets the lambda hand the created pane back out, because a lambda can
    // only capture effectively final locals.
    JSplitPane[] pane = {null};
    edt(() -> { frame.add(pane[0] = (JSplitPane) new CommonPreferences().createPane()); frame.pack(); frame.setVisible(true); });
    JSplitPane split = pane[0];
    JTree tree = find(split, JTree.class, null);
    JPanel area = (JPanel) ((JScrollPane) split.getRightComponent()).getViewport().getView();
    // An empty task queued after setup lets any events that setup posted be handled before the
    // tree is read.
    edt(() -> { });
    assertEquals(2, tree.getRowCount());
    assertEquals("Language", tree.getPathForRow(0).getLastPathComponent().toString());
    assertEquals("Web browser", tree.getPathForRow(1).getLastPathComponent().toString());
    assertEquals("first editor selected", 1, area.getComponentCount());
    Component language = area.getComponent(0);
    assertNotNull(find((Container) language, JComboBox.class, null));

    edt(() -> tree.setSelectionRow(1));
    Component browser = area.getComponent(0);
    JTextField path = find((Container) browser, JTextField.class, null);
    edt(() -> path.setText("/usr/bin/firefox"));
    assertEquals("/usr/bin/firefox", Home.getGlobalConfiguration().getString("browser.launch-path", null));
    edt(() -> tree.setSelectionRow(0));
    // assertSame shows that reselecting an editor shows its existing pane again instead of
    // building a new one.
    assertSame(language, area.getComponent(0));
    edt(() -> tree.setSelectionRow(1));
    assertSame(browser, area.getComponent(0));

    File chosen = new File(home, "browser.sh");
    assertTrue(chosen.createNewFile());
    // invokeAndWait below blocks while the modal chooser is open, so this thread polls every 50 ms
    // for the showing dialog and posts the selection back to the event thread.
    new Thread(() -> {
      try {
        for (;;) {
          Thread.sleep(50);
          for (Window w : Window.getWindows())
            if (w instanceof JDialog && w.isShowing()) {
              JFileChooser chooser = find(w, JFileChooser.class, null);
              SwingUtilities.invokeLater(() -> { chooser.setSelectedFile(chosen); chooser.approveSelection(); });
              return;
            }
        }
      } catch (InterruptedException e) { }
    }).start();
    // Clicks every button beside the path field; the chooser that opens is answered by the watcher
    // thread, and the approved file becomes the setting.
    edt(() -> { for (Component b : ((Container) path.getParent()).getComponents()) if (b instanceof JButton) ((JButton) b).doClick(); });
    assertEquals(chosen.getAbsolutePath(), Home.getGlobalConfiguration().getString("browser.launch-path", null));
    edt(frame::dispose);
  }

  @Test(timeout = 10000)
  public void checkBoxKeepsTheGlobalSettingInStep() throws Exception {
    JCheckBox box = (JCheckBox) CommonPreferences.checkBox("view.tips", "Show tips", true);
    assertEquals("Show tips", box.getText());
    assertTrue(box.isSelected());
    edt(box::doClick);
    assertFalse(Home.getGlobalConfiguration().getBoolean("view.tips", true));
    // Setting the key directly, off the event thread, must push the new value back into the box.
    Home.getGlobalConfiguration().setBoolean("view.tips", true);
    assertTrue(box.isSelected());
  }
}
