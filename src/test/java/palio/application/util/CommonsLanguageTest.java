/*
 * Checks text lookup in CommonsLanguage and icon loading in CommonsResources. Known keys give
 * bundle text with arguments filled in and log nothing. Unknown keys give back the key itself and
 * log one "bundle-missing" record to the "feedback" logger. A handler collects those records into
 * a static list, which each text test clears before it starts.
 */
package palio.application.util;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.util.*;
import java.util.logging.*;

import javax.swing.ImageIcon;

import org.junit.BeforeClass;
import org.junit.Test;

import palio.application.Home;
import palio.application.log.CommonsLogger;

/** Texts and icons. */
public class CommonsLanguageTest {
  static final List<LogRecord> feedback = new ArrayList<>();

  @BeforeClass public static void setUp() throws Exception {
    Home.setHomeDirectory(Files.createTempDirectory("t3texts").toFile());
    CommonsLogger.initialize();
    // The handler is attached once for the whole class, which is why each test clears the list
    // first.
    Logger.getLogger("feedback").addHandler(new Handler() {
      public void publish(LogRecord r) { feedback.add(r); }
      public void flush() { }
      public void close() { }
    });
  }

  @Test(timeout = 10000)
  public void textsComeFromTheBundleWithArgumentsFilledIn() {
    feedback.clear();
    assertEquals("Web browser", CommonsLanguage.getText("browser.title"));
    assertEquals("The settings file /x.xml cannot be read.\nTry again, or start with the default settings?",
        CommonsLanguage.getText("configuration.cannot-load", "/x.xml"));
    assertTrue(feedback.isEmpty());
  }

  @Test(timeout = 10000)
  public void missingKeyGivesTheKeyAndAFeedbackRecord() {
    feedback.clear();
    // The fallback to the key applies the same way when arguments are passed.
    assertEquals("no.such.key", CommonsLanguage.getText("no.such.key"));
    assertEquals("no.such.args", CommonsLanguage.getText("no.such.args", "a"));
    assertEquals(2, feedback.size());
    for (LogRecord r : feedback) assertEquals("bundle-missing", r.getMessage());
    // The first parameter joins the bundle path and the key with a colon; the second is the
    // default locale.
    assertEquals("palio/application/text/commons:no.such.args", feedback.get(1).getParameters()[0]);
    assertEquals(Locale.getDefault().toString(), feedback.get(1).getParameters()[1]);
  }

  @Test(timeout = 10000)
  public void languageIconsComeFromTheProjectsImages() {
    ImageIcon icon = (ImageIcon) CommonsResources.getIcon("languages/pl.gif");
    // The icon's description holds its resource location, so its suffix shows the image came from
    // the project's languages image folder.
    assertTrue(icon.getDescription(), icon.getDescription().endsWith("/palio/application/images/languages/pl.gif"));
    assertTrue(icon.getIconWidth() > 0);
  }
}
