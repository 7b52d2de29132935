/*
 * Checks that a locale stored under "application.locale.value", in the global configuration of a
 * fresh temporary home, becomes the JVM default at start-up. It also checks the preferences pane's
 * language combo box: it offers Polish and English with flag icons, and choosing an item stores
 * it, switches the default and shows a restart notice. Both tests share the static configuration
 * set up once for the class.
 */
package palio.application.util;

import static org.junit.Assert.*;
import static palio.application.ListSelector.find;

import java.awt.*;
import java.nio.file.Files;
import java.util.Locale;

import javax.swing.*;

import org.junit.BeforeClass;
import org.junit.Test;

import palio.application.Home;
import palio.application.config.CommonPreferences;
import palio.application.config.Configuration;
import palio.application.config.ConfigurationTest;

/** The locale at start-up and its editor. */
public class LocaleSelectionTest {
  /**
   * Shared by both tests. Each test sets the locale key itself, so the order in which JUnit runs
   * them does not matter.
   */
  static Configuration c;

  @BeforeClass public static void setUp() throws Exception {
    // A new temporary home keeps values stored by other runs, or in the user's own home, out of
    // these tests.
    Home.setHomeDirectory(Files.createTempDirectory("t3locale").toFile());
    c = Home.getGlobalConfiguration();
  }

  @Test(timeout = 10000)
  public void storedLocaleBecomesTheDefaultAtStartup() {
    // With no stored value the existing default must survive, so it is set first to something the
    // startup call could not produce by chance.
    Locale.setDefault(Locale.GERMANY);
    c.setString("application.locale.value", null);
    LocaleSelection.selectLocaleAtStartup();
    assertEquals(Locale.GERMANY, Locale.getDefault());
    c.setString("application.locale.value", "en_US");
    LocaleSelection.selectLocaleAtStartup();
    assertEquals(Locale.US, Locale.getDefault());
    // A three-part value is expected to split at the underscores into language, country and
    // variant.
    c.setString("application.locale.value", "no_NO_NY");
    LocaleSelection.selectLocaleAtStartup();
    assertEquals(new Locale("no", "NO", "NY"), Locale.getDefault());
  }

  @Test(timeout = 15000)
  public void editorOffersPolishAndEnglishAndAsksForRestartOnChange() throws Exception {
    // The default is en_US, yet the box is expected to select the language-only locale "en".
    Locale.setDefault(Locale.US);
    c.setString("application.locale.value", null);
    Container[] pane = {null};
    SwingUtilities.invokeAndWait(() -> pane[0] = new CommonPreferences().createPane());
    // An empty task queued behind the pane's creation lets any events that creation queued run
    // before the box is read.
    SwingUtilities.invokeAndWait(() -> { });
    JComboBox box = find(pane[0], JComboBox.class, null);
    assertEquals(new Locale("en"), box.getSelectedItem());
    String[] expected = {"polski pl.gif", "English en.gif"};
    for (int i = 0; i < 2; i++) {
      // Each item is rendered through the box's renderer into a throwaway JList, as its popup list
      // would, to read the label text and icon.
      JLabel label = (JLabel) box.getRenderer().getListCellRendererComponent(new JList(), box.getItemAt(i), i, false, false);
      String icon = ((ImageIcon) label.getIcon()).getDescription();
      // Only the icon file name after the last '/' is compared, so ".../pl.gif" gives "pl.gif"
      // wherever the resource lives.
      assertEquals(expected[i], label.getText() + ' ' + icon.substring(icon.lastIndexOf('/') + 1));
    }

    // The returned builder is expected to collect the text of the next dialog, which is answered
    // with "OK".
    StringBuilder text = ConfigurationTest.answer(null, "OK");
    SwingUtilities.invokeAndWait(() -> box.setSelectedIndex(0));
    assertEquals("pl", c.getString("application.locale.value", null));
    // The new choice takes effect as the default at once, besides being stored as "pl".
    assertEquals(new Locale("pl"), Locale.getDefault());
    assertEquals("The new language is used after the application is restarted.\n", text.toString());
    SwingUtilities.invokeAndWait(() -> box.setSelectedIndex(0));
  }
}
