/*
 * Drives the single log window through logged records: which records show it, how its tree of
 * records is built, limited and cleared, where its bounds are saved, and how the Report button
 * builds an HTML report and hands it to a configured browser. All tests share one frame, logger
 * and temporary home, and each begins with reset so records and visibility from earlier tests do
 * not carry over. Helpers do UI work on the event thread, find components by type and label, and
 * read the tree only after the event queue has drained.
 */
package palio.application.log;

import static org.junit.Assert.*;
import static palio.application.ListSelector.find;

import java.awt.*;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.logging.*;

import javax.swing.*;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.Test;

import palio.application.Home;
import palio.application.config.Configuration;

/** The log window and its reports. */
public class LogFrameTest {
  private static File home;
  private static Logger log;
  private static LogFrame frame;

  @BeforeClass
  public static void setUp() throws IOException {
    home = Files.createTempDirectory("t4log").toFile();
    Home.setHomeDirectory(home);
    // No temporary folder yet, so the first report fails.
    System.setProperty("java.io.tmpdir", new File(home, "tmp").getPath());
    CommonsLogger.initialize();
    frame = LogFrame.getInstance();
    // Initialization alone must not show the window.
    assertFalse(frame.isVisible());
    log = CommonsLogger.getLogger("palio.application.test");
  }

  private static void edt(Runnable r) throws Exception {
    SwingUtilities.invokeAndWait(r);
  }

  /**
   * Drains the event queue first so records logged just before are already in the model.
   */
  private static DefaultMutableTreeNode root() throws Exception {
    edt(() -> {});
    return (DefaultMutableTreeNode) find(frame, LogViewer.class, null).getModel().getRoot();
  }

  private static String node(int i) throws Exception {
    return root().getChildAt(i).toString();
  }

  private static void click(String button) throws Exception {
    edt(() -> find(frame, AbstractButton.class, button).doClick());
  }

  /**
   * Selects the i-th top node and returns whether Report became enabled; a record with only a
   * plain message leaves it disabled.
   */
  private static boolean selectForReport(int i) throws Exception {
    DefaultMutableTreeNode n = (DefaultMutableTreeNode) root().getChildAt(i);
    edt(() -> find(frame, LogViewer.class, null).setSelectionPath(new TreePath(n.getPath())));
    return find(frame, AbstractButton.class, "Report").isEnabled();
  }

  private static void reset() throws Exception {
    edt(() -> { frame.clear(); frame.close(); });
  }

  @Test(timeout = 20000)
  public void infoRecordShowsWindowAndRepeatReplacesTopNode() throws Exception {
    reset();
    // Any record reaching the console fails the test, so a FINE record and a feedback call must be
    // neither printed nor added to the window.
    Handler console = new StreamHandler() {
      public void publish(LogRecord r) { fail("to console: " + r.getMessage()); }
    };
    Logger.getLogger("").addHandler(console);
    log.fine("quiet");
    CommonsLogger.feedback("feedback only", new IOException());
    Logger.getLogger("").removeHandler(console);
    assertEquals(0, root().getChildCount());
    assertFalse(frame.isVisible());
    log.log(Level.WARNING, "disk failed\nwhile saving", new IOException("full"));
    // Only the first line of a multi-line message heads the node, after an HH:MM:SS time; the
    // following line and the exception's description become its children.
    assertTrue(node(0).matches("\\d\\d:\\d\\d:\\d\\d disk failed"));
    assertTrue(frame.isVisible());
    TreeNode top = root().getChildAt(0);
    assertEquals("while saving", top.getChildAt(0).toString());
    assertEquals("Input/output error: full", top.getChildAt(1).toString());
    click("Close");
    assertFalse(frame.isVisible());
    // The same warning again replaces the top node with a new one rather than adding a second, and
    // does not reopen the closed window.
    log.log(Level.WARNING, "disk failed\nwhile saving", new IOException("full"));
    assertEquals(1, root().getChildCount());
    assertNotSame(top, root().getChildAt(0));
    assertFalse(frame.isVisible());
    // An INFO record given a message key shows the window again, with the key's text.
    log.info("error-message");
    assertTrue(node(0).endsWith(" An error has occurred"));
    assertTrue(frame.isVisible());
    // A message made only of a line break leaves a node holding just the time and a space.
    log.warning("\n");
    assertTrue(node(0).matches("\\d\\d:\\d\\d:\\d\\d "));
  }

  @Test(timeout = 20000)
  public void keepsHundredRecordsClearsAndPersistsBounds() throws Exception {
    reset();
    // 101 records (0 to 100) leave the newest 100, newest first: record 100 on top, record 1 last,
    // record 0 dropped.
    for (int i = 0; i <= 100; i++)
      log.info("record " + i);
    assertEquals(100, root().getChildCount());
    assertTrue(node(0).endsWith("record 100"));
    assertTrue(node(99).endsWith("record 1"));
    // Restoring is ConfigurationConnectTest's: a bare X server may report a packed window's old
    // geometry late. The frame settles on the new bounds within a few events.
    Rectangle screen = frame.getGraphicsConfiguration().getBounds();
    // Moving and resizing the frame writes its left edge and height into the global configuration;
    // waitFor polls until both values appear.
    edt(() -> frame.setBounds(screen.x + 60, screen.y + 70, 420, 260));
    Configuration c = Home.getGlobalConfiguration();
    palio.application.session.LoginTest.waitFor(() -> c.getInt("application.logs.frame.left", -1) == 60
        && c.getInt("application.logs.frame.height", -1) == 260);
    click("Clear");
    assertEquals(0, root().getChildCount());
  }

  private static String dialogText;

  /**
   * Joins the text of every label in the container tree, depth first, each followed by a newline.
   */
  private static String texts(Container c) {
    String s = "";
    for (Component k : c.getComponents())
      s += (k instanceof JLabel ? ((JLabel) k).getText() + "\n" : "") + texts((Container) k);
    return s;
  }

  /**
   * Polls every 50 ms for a showing dialog, records its label text and presses OK; the timer stops
   * at the first dialog found, so it must be started before the click that opens the dialog.
   */
  private static void pressOkOnDialog() {
    Timer t = new Timer(50, null);
    t.addActionListener(e -> {
      for (Window w : Window.getWindows())
        if (w instanceof JDialog && w.isShowing()) {
          t.stop();
          dialogText = texts((JDialog) w);
          find((JDialog) w, AbstractButton.class, "OK").doClick();
        }
    });
    t.start();
  }

  /**
   * Waits up to ten seconds for the script to fill the URL file, reads the file URI it holds,
   * deletes it so the next report can be awaited the same way, and returns the report's HTML.
   */
  private static String browsedReport(File url) throws Exception {
    for (int i = 0; i < 100 && url.length() == 0; i++)
      Thread.sleep(100);
    File report = new File(java.net.URI.create(new String(Files.readAllBytes(url.toPath())).trim()));
    url.delete();
    return new String(Files.readAllBytes(report.toPath()), "UTF-8");
  }

  @Test(timeout = 30000)
  public void reportOpensHtmlInConfiguredBrowser() throws Exception {
    reset();
    log.info("plain");
    // A plain message gives nothing to report, while a record carrying an exception does.
    assertFalse(selectForReport(0));
    log.log(Level.SEVERE, "saving failed", new IllegalStateException("outer", new java.io.EOFException("inner")));
    assertTrue(selectForReport(0));
    pressOkOnDialog();
    click("Report");
    // With no browser configured a message dialog appears and no node is added: the two records
    // remain.
    assertTrue(dialogText.contains("No web browser is set.\n"));
    assertEquals(2, root().getChildCount());

    File url = new File(home, "url.txt");
    File browser = new File(home, "browser.sh");
    // The script writes its first argument to a part file and renames it, so the URL file appears
    // whole and a nonzero length means the URI is complete.
    Files.write(browser.toPath(), ("#!/bin/sh\nprintf %s \"$1\" > " + url + ".part && mv " + url + ".part " + url + "\n").getBytes());
    browser.setExecutable(true);
    Home.getGlobalConfiguration().setString("browser.launch-path", browser.getPath());
    click("Report");
    // Browser set but no temporary folder: the report fails and that failure is logged as a new
    // top node.
    assertTrue(node(0).endsWith(" An error has occurred"));

    // With the folder in place, the severe record, now second, gives a report with its message, a
    // text for the EOF cause and the full chain of causes.
    new File(home, "tmp").mkdir();
    assertTrue(selectForReport(1));
    click("Report");
    String html = browsedReport(url);
    assertTrue(html.contains("saving failed"));
    assertTrue(html.contains("The connection to the server was closed unexpectedly."));
    assertTrue(html.contains("java.lang.IllegalStateException: outer"));
    assertTrue(html.contains("Caused by: java.io.EOFException: inner"));

    // A static report given as the record's parameter is embedded unchanged in the HTML.
    log.log(Level.INFO, "see report", Reports.createStaticReport("<b>static part</b>"));
    assertTrue(selectForReport(0));
    click("Report");
    assertTrue(browsedReport(url).contains("<b>static part</b>"));
  }
}
