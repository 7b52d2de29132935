/*
 * Checks Configuration.connect in both directions for a text control, a toggle button, date and
 * timestamp fields and a frame's bounds, all against one settings file, connect.xml, under a
 * temporary home. Each test first sees the stored value or the given default in the widget, then
 * changes the widget on the event thread and reads the key, then sets the key and reads the
 * widget.
 */
package palio.application.config;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import javax.swing.*;

import org.junit.BeforeClass;
import org.junit.Test;

import palio.application.Home;
import palio.application.gui.Controls;
import torn.gui.DateField;
import torn.gui.TimestampField;
import torn.util.FormatHandlers;

/** Configuration.connect binds controls and windows to settings. */
public class ConfigurationConnectTest {
  static Configuration c;

  @BeforeClass public static void setUp() throws Exception {
    Home.setHomeDirectory(Files.createTempDirectory("t3connect").toFile());
    c = new Configuration("connect.xml");
  }

  /**
   * Like Runnable but allowed to throw, so calls with checked exceptions such as insertString fit
   * in a lambda.
   */
  interface Edt { void run() throws Exception; }
  static void edt(Edt r) throws Exception {
    Exception[] e = {null};
    // The exception is caught on the event thread and rethrown on the test thread, where JUnit can
    // report it.
    SwingUtilities.invokeAndWait(() -> { try { r.run(); } catch (Exception x) { e[0] = x; } });
    if (e[0] != null) throw e[0];
  }

  @Test(timeout = 10000)
  public void controlShowsTheKeyAndWritesTheUsersChangeWithoutEcho() throws Exception {
    JTextField field = new JTextField();
    c.connect(Controls.asControl(field), "user.name", FormatHandlers.stringFormatHandler(), "nobody");
    assertEquals("nobody", field.getText());
    // Offset 6 is the end of the six-letter default, so the insert gives "nobody!", which must be
    // stored as typed.
    edt(() -> field.getDocument().insertString(6, "!", null));
    assertEquals("nobody!", c.getString("user.name", null));
    c.setString("user.name", "jan");
    assertEquals("jan", field.getText());

    JToggleButton toggle = new JToggleButton();
    c.connect(toggle, "user.active", true);
    assertTrue(toggle.isSelected());
    edt(toggle::doClick);
    assertFalse(c.getBoolean("user.active", true));
    c.setBoolean("user.active", true);
    assertTrue(toggle.isSelected());
  }

  @Test(timeout = 10000)
  public void dateAndTimestampFieldsFollowTheirKeys() throws Exception {
    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    DateField date = new DateField();
    c.connect(date, "dates.from", f.parse("2020-01-02 00:00:00"));
    assertEquals("2020-01-02", date.getText());
    edt(() -> date.setText("2021-03-04"));
    // A date-only field stores midnight, so the key holds the full "yyyy-MM-dd HH:mm:ss" text.
    assertEquals("2021-03-04 00:00:00", c.getString("dates.from", null));
    edt(() -> date.setText(""));
    // Clearing the field removes the value, so the lookup falls back to its default "none".
    assertEquals("cleared by the user", "none", c.getString("dates.from", "none"));
    c.setString("dates.from", "2022-05-06");
    assertEquals("2022-05-06", date.getText());

    TimestampField stamp = new TimestampField();
    c.connect(stamp, "dates.at", null);
    assertEquals("", stamp.getText());
    edt(() -> stamp.setText("2021-03-04 10:20"));
    // The timestamp field shows minutes but stores seconds: "10:20" is kept as "10:20:00", and a
    // stored "07:08:09" is shown as "07:08".
    assertEquals("2021-03-04 10:20:00", c.getString("dates.at", null));
    c.setString("dates.at", "2022-05-06 07:08:09");
    assertEquals("2022-05-06 07:08", stamp.getText());
  }

  @Test(timeout = 10000)
  public void windowBoundsAreRestoredOnScreenAndStoredOnChange() throws Exception {
    JFrame frame = new JFrame();
    Rectangle screen = frame.getGraphicsConfiguration().getBounds();
    // A left edge of 100000 lies off any screen, so restoring pulls the window back inside: for a
    // screen at x 0 that is 1920 wide, x becomes 1920 - 200 - 4 = 1716.
    c.setInt("win.left", 100000);
    c.setInt("win.top", 30);
    c.setInt("win.width", 200);
    c.setInt("win.height", 150);
    edt(() -> {
      c.connect(frame, "win");
      frame.setVisible(true);
    });
    assertEquals(new Rectangle(screen.x + screen.width - 204, screen.y + 30, 200, 150), frame.getBounds());
    while (c.getInt("win.left", 0) == 100000) Thread.sleep(20);
    // The loop above waited until the corrected position was written back; a move must also reach
    // the keys, which is polled for up to 100 × 50 ms.
    edt(() -> frame.setBounds(screen.x + 10, screen.y + 20, 150, 120));
    String stored = null;
    for (int i = 0; i < 100 && !"10 20 150 120".equals(stored); i++) {
      Thread.sleep(50);
      stored = c.getInt("win.left", 0) + " " + c.getInt("win.top", 0) + " " + c.getInt("win.width", 0) + " " + c.getInt("win.height", 0);
    }
    // Stored coordinates are relative to the screen origin: the frame sits at screen.x + 10 but
    // the key holds 10.
    assertEquals("10 20 150 120", stored);
    edt(frame::dispose);
  }
}
