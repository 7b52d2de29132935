/*
 * Tests the settings file read and written under a temporary home: typed getters and setters with
 * defaults, saving only after a change, recovery from unparsable values and unreadable files,
 * lists of strings and listeners on a key's subtree. The answer helper runs on a daemon thread,
 * waits for each dialog in turn, records its label texts and clicks the named button. That lets a
 * Configuration constructor that opens a modal dialog on the event thread be driven without a
 * user.
 */
package palio.application.config;

import static org.junit.Assert.*;
import static palio.application.ListSelector.onEDT;

import java.awt.*;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.List;

import javax.swing.*;

import org.junit.BeforeClass;
import org.junit.Test;

import palio.application.Home;
import palio.application.log.CommonsLogger;
import torn.util.FormatHandlers;

/** The settings file. */
public class ConfigurationTest {
  static File home;

  @BeforeClass public static void setUp() throws Exception {
    // The "home" subdirectory does not exist yet, which lets the first test check that getting the
    // global configuration creates it.
    home = new File(Files.createTempDirectory("t3cfg").toFile(), "home");
    Home.setHomeDirectory(home);
    CommonsLogger.initialize();
  }

  /** Presses the named buttons of the next dialogs, running the matching action first; collects their texts. */
  public static StringBuilder answer(Runnable before, String... buttons) {
    // Filled by the watcher thread and returned at once, so the caller can read the texts after
    // the dialogs have closed.
    StringBuilder texts = new StringBuilder();
    Thread t = new Thread(() -> {
      try {
        for (String b : buttons) {
          Window d = null;
          while (d == null) {
            Thread.sleep(50);
            // If several dialogs are showing, the last one that Window.getWindows lists is taken.
            for (Window w : Window.getWindows()) if (w instanceof JDialog && w.isShowing()) d = w;
          }
          for (Component c : all(d)) if (c instanceof JLabel && ((JLabel) c).getText() != null) texts.append(((JLabel) c).getText()).append('\n');
          // before runs after the texts are read but before the click, so a test can rewrite the
          // file that a "Try again" will read again.
          if (before != null) before.run();
          // Buttons match only by exact text; if none matches, nothing is clicked and the loop
          // below waits until the dialog closes some other way.
          for (Component c : all(d))
            if (c instanceof JButton && b.equals(((JButton) c).getText())) SwingUtilities.invokeLater(((JButton) c)::doClick);
          while (d.isShowing()) Thread.sleep(20);
        }
      } catch (InterruptedException e) { }
    });
    // A daemon thread still waiting for a dialog that never comes does not keep the JVM running.
    t.setDaemon(true);
    t.start();
    return texts;
  }

  /**
   * Depth-first, each component listed before its children, over every nested level.
   */
  static List<Component> all(Container c) {
    List<Component> list = new ArrayList<>();
    for (Component child : c.getComponents()) {
      list.add(child);
      if (child instanceof Container) list.addAll(all((Container) child));
    }
    return list;
  }

  @Test(timeout = 10000)
  public void typedValuesAreSavedOnlyWhenChangedAndReadBack() throws Exception {
    Configuration c = Home.getGlobalConfiguration();
    // The global configuration is one shared instance.
    assertSame(c, Home.getGlobalConfiguration());
    assertTrue(home.isDirectory());
    c.setString("app.name", "Palio");
    c.setInt("window.main.width", 640);
    c.setBoolean("app.debug", true);
    c.setObject("app.level", FormatHandlers.integerFormatHandler(), 3);
    assertEquals("dflt", c.getString("app.missing", "dflt"));
    assertEquals(-1, c.getInt("window.main.height", -1));
    assertTrue(c.getBoolean("app.other", true));
    Home.saveAll();
    File file = new File(home, "configuration.xml");
    String xml = new String(Files.readAllBytes(file.toPath()), "UTF-8");
    // Dotted keys become nested elements indented by two spaces: "app.name" is written as <name>
    // inside <app>.
    assertTrue(xml, xml.contains("\n  <app>\n    <name>Palio</name>"));
    assertTrue(file.delete());
    // Nothing changed since saveAll, so save writes nothing and the deleted file stays absent.
    c.save();
    assertFalse("nothing changed since the last save", file.exists());
    c.setString("app.name", "Palio2");
    c.save();
    // A second instance on the same file reads back what save wrote, each type through its own
    // getter.
    Configuration again = new Configuration("configuration.xml");
    assertEquals("Palio2", again.getString("app.name", null));
    assertEquals(640, again.getInt("window.main.width", 0));
    assertTrue(again.getBoolean("app.debug", false));
    assertEquals(3, again.getObject("app.level", FormatHandlers.integerFormatHandler(), 0));
  }

  @Test(timeout = 10000)
  public void unparsableTextGivesDefaultAndIsCleared() throws Exception {
    Files.write(new File(home, "bad-values.xml").toPath(),
        "<configuration><n>abc</n><b>maybe</b></configuration>".getBytes("UTF-8"));
    Configuration c = new Configuration("bad-values.xml");
    // "abc" is not an int, so the default 7 comes back and the bad text is removed, as the string
    // lookup on the next line shows.
    assertEquals(7, c.getInt("n", 7));
    assertEquals("cleared", "dflt", c.getString("n", "dflt"));
    assertFalse(c.getBoolean("b", false));
    c.setString("k", "v");
    c.save();
    // Setting null removes the key; the file read again then holds neither k nor the cleared b.
    c.setString("k", null);
    c.save();
    Configuration again = new Configuration("bad-values.xml");
    assertEquals("", again.getString("b", "") + again.getString("k", ""));
  }

  @Test(timeout = 10000)
  public void listsKeepRepeatsSkipEmptyTextsAndRemoveTheFirstMatch() {
    Configuration c = new Configuration("lists.xml");
    // The empty string is skipped and the repeated "a" kept; removeString then drops only the
    // first "a" and ignores "none", which is absent.
    for (String s : new String[] {"a", "b", "", "a"}) c.addString("history.file", s);
    assertEquals(Arrays.asList("a", "b", "a"), c.getStrings("history.file"));
    c.removeString("history.file", "a");
    c.removeString("history.file", "none");
    assertEquals(Arrays.asList("b", "a"), c.getStrings("history.file"));
  }

  @Test(timeout = 15000)
  public void fileThatIsNotXmlAsksToTryAgainOrLoadDefaults() throws Exception {
    File file = new File(home, "broken.xml");
    Files.write(file.toPath(), "not xml".getBytes("UTF-8"));
    // The watcher must start before the constructor, which blocks on the event thread while its
    // dialog is open; Try again reads the still broken file, then defaults are loaded.
    StringBuilder texts = answer(null, "Try again", "Use default settings");
    Configuration c = onEDT(() -> new Configuration("broken.xml"));
    assertTrue(texts.toString(), texts.toString().contains("The settings file " + file.getPath() + " cannot be read."));
    // Default settings are an empty root element named configuration.
    assertEquals("configuration", c.getRoot().getName());
    assertTrue(c.getRoot().elements().isEmpty());

    // The before action writes valid XML just before Try again is clicked, so the second read
    // succeeds.
    answer(() -> { try { Files.write(file.toPath(), "<configuration><k>v</k></configuration>".getBytes("UTF-8")); } catch (Exception e) { } }, "Try again");
    assertEquals("v", onEDT(() -> new Configuration("broken.xml")).getString("k", null));
  }

  @Test(timeout = 10000)
  public void listenerHearsItsKeyAndEverythingBelow() {
    Configuration c = new Configuration("listeners.xml");
    List<String> heard = new ArrayList<>();
    c.addConfigurationListener("a.b", new ConfigurationListener() {
      public void contentChanged(Configuration.Element source) { heard.add("changed " + source); }
      public void childAdded(Configuration.Element parent, Configuration.Element child) { heard.add("added " + child); }
      public void childRemoved(Configuration.Element parent, Configuration.Element child) { heard.add("removed " + child.getName()); }
    });
    // The listener on a.b hears its own change, the additions of c and then d with d's new text,
    // and the removal of d, but nothing from the sibling a.x.
    c.setString("a.b", "1");
    c.setString("a.b.c.d", "2");
    c.setString("a.x", "3");
    c.removeString("a.b.c.d", "2");
    assertEquals(Arrays.asList("changed configuration.a.b", "added configuration.a.b.c", "added configuration.a.b.c.d",
        "changed configuration.a.b.c.d", "removed d"), heard);
  }
}
