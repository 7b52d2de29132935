/*
 * Exercises CommonsLogger with the torn.debug property set to CONSOLE_FEEDBACK, writing its files
 * into a fresh temporary home directory. A handler on the root logger copies each formatted
 * message into console, so tests can check which records reach it. Log files are read only after
 * an empty task has passed through the event thread, so work queued there before the read has
 * finished. The last test resets the class's static state through reflection and initializes again
 * with the debug log blocked.
 */
package palio.application.log;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.*;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import palio.application.Home;

/** Logging, here in the CONSOLE_FEEDBACK debug mode. */
public class CommonsLoggerTest {
  private static File home;
  private static final List<String> console = new ArrayList<>();

  @BeforeClass
  public static void setUp() throws Exception {
    System.setProperty("torn.debug", "CONSOLE_FEEDBACK");
    home = Files.createTempDirectory("t4logger").toFile();
    Home.setHomeDirectory(home);
    CommonsLogger.initialize();
    // Added after initialize; formatMessage keeps only the message text, without level or time.
    Logger.getLogger("").addHandler(new StreamHandler() {
      public void publish(LogRecord r) { console.add(new SimpleFormatter().formatMessage(r)); }
    });
  }

  private static String read(String file) throws Exception {
    // invokeAndWait of an empty task returns only after every event queued before it has been
    // handled.
    SwingUtilities.invokeAndWait(() -> {});
    return new String(Files.readAllBytes(new File(home, file).toPath()), "UTF-8");
  }

  @Test(timeout = 20000)
  public void recordsGoToDebugLogAndWindowFeedbackToFeedbackLog() throws Exception {
    console.clear();
    // The key error-message appears in debug.log as the text An error has occurred; the feedback
    // goes only to feedback.log and to the console, where it is the single captured line.
    CommonsLogger.getLogger("palio.application.job").warning("error-message");
    CommonsLogger.feedback("bundle-missing", "some.key", "pl");
    assertTrue(read("debug.log").contains("WARNING: An error has occurred"));
    assertFalse(read("debug.log").contains("some.key"));
    assertTrue(read("feedback.log").contains("Missing text some.key for locale pl"));
    assertFalse(read("feedback.log").contains("An error has occurred"));
    assertEquals("[Missing text some.key for locale pl]", console.toString());
    // The log viewer sits in a scroll pane, the third child of the log frame's content panel; its
    // first tree node ends with the warning's text.
    LogViewer viewer = (LogViewer) ((javax.swing.JScrollPane) ((javax.swing.JPanel) LogFrame.getInstance()
        .getContentPane()).getComponent(2)).getViewport().getView();
    assertTrue(viewer.getModel().getChild(viewer.getModel().getRoot(), 0).toString().endsWith(" An error has occurred"));
  }

  @Test(timeout = 20000)
  public void feedbackNotifyAsksForLogsOnlyWhenDebugging() throws Exception {
    // With debugging on, a failure asks once in debug.log for the logs and names the home
    // directory; with torn.debug set to NONE the second failure still reaches feedback.log but
    // adds no request, so Traced error occurs once.
    CommonsLogger.feedbackNotify("first failure", new IllegalStateException());
    assertTrue(read("feedback.log").contains("first failure"));
    assertTrue(read("debug.log").contains("INFO: Traced error has occurred. Please send us your logs"));
    assertTrue(read("debug.log").contains("Logs are located in " + home));
    System.setProperty("torn.debug", "NONE");
    try {
      CommonsLogger.feedbackNotify("second failure");
    } finally {
      System.setProperty("torn.debug", "CONSOLE_FEEDBACK");
    }
    assertTrue(read("feedback.log").contains("second failure"));
    assertEquals(1, read("debug.log").split("Traced error").length - 1);
  }

  @Test(timeout = 20000)
  public void debugLogThatCannotBeCreatedIsSkipped() throws Exception {
    // debug.log.lck is held by this JVM; with the other lock names taken, FileHandler fails.
    for (int i = 1; i <= 100; i++)
      new File(home, "debug.log." + i + ".lck").mkdir();
    // Back to the state before initialize, as at start-up.
    java.lang.reflect.Field initialized = CommonsLogger.class.getDeclaredField("initialized"),
        debug = CommonsLogger.class.getDeclaredField("debugLogHandler");
    // Clears the static initialized flag and debugLogHandler so initialize runs its setup again;
    // the test passes as long as that call returns without throwing.
    java.lang.reflect.AccessibleObject.setAccessible(new java.lang.reflect.Field[] {initialized, debug}, true);
    initialized.set(null, false);
    debug.set(null, null);
    CommonsLogger.initialize();
  }
}
