/*
 * Binds settings to controls through ConfigurationBooleanHandler and through XMLControls.asXML
 * with a digits-only format handler. The tests check that values flow both ways, that an
 * unparsable stored text is replaced by the default, and what still flows once the control is
 * read-only or disposed.
 */
package palio.application.config.gui;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.text.ParseException;

import javax.swing.*;

import org.junit.BeforeClass;
import org.junit.Test;

import palio.application.Home;
import palio.application.config.Configuration;
import palio.application.gui.Controls;
import torn.util.FormatHandler;
import torn.util.FormatHandlers;

/** ConfigurationBooleanHandler and XMLControls.asXML bound to settings. */
public class XMLControlsTest {
  static Configuration c;

  @BeforeClass public static void setUp() throws Exception {
    Home.setHomeDirectory(Files.createTempDirectory("t3xml").toFile());
    c = new Configuration("xml.xml");
  }

  @Test(timeout = 10000)
  public void booleanHandlerReadsWritesAndConnects() throws Exception {
    // The key is absent, so get returns the default true; set(false) stores the text "false".
    ConfigurationBooleanHandler h = new ConfigurationBooleanHandler(c, "view.grid", true);
    assertTrue(h.get());
    h.set(false);
    assertEquals("false", c.getString("view.grid", null));
    // Both check boxes follow the one key: clicking the first sets it to true, which selects the
    // second.
    JCheckBox box = h.connect(new JCheckBox());
    JCheckBox other = new JCheckBox();
    assertSame(other, h.connect(Controls.asControl(other)));
    assertFalse(box.isSelected() || other.isSelected());
    SwingUtilities.invokeAndWait(box::doClick);
    assertTrue(h.get() && other.isSelected());
  }

  @Test(timeout = 10000)
  public void elementTextAndControlFollowEachOther() throws Exception {
    JTextField field = new JTextField("old");
    // Accepts digits only; parse throws ParseException for any other text.
    XMLControl control = XMLControls.asXML(Controls.asControl(field), new FormatHandler() {
      public String format(Object value) { return (String) value; }
      public Object parse(String text) throws ParseException {
        if (!text.matches("\\d+")) throw new ParseException(text, 0);
        return text;
      }
    }, "5");
    // Before it is connected, the control is empty and not editable.
    assertEquals("", field.getText());
    assertFalse(control.isEditable());
    c.setString("xml.count", "oops");
    // "oops" fails to parse, so connect shows the default "5" and clears the stored text.
    c.connect(control, "xml.count");
    assertEquals("5", field.getText());
    assertTrue(control.isEditable());
    assertEquals("unparsable text cleared", "", c.getString("xml.count", ""));
    SwingUtilities.invokeAndWait(() -> field.setText("12"));
    assertEquals("12", c.getString("xml.count", null));
    c.setString("xml.count", "7");
    assertEquals("7", field.getText());

    // A read-only control still follows the element; after dispose neither direction is linked, so
    // the field keeps 8 and the key keeps 9.
    control.setEditable(false);
    c.setString("xml.count", "8");
    assertEquals("read-only control shows the element", "8", field.getText());
    control.setEditable(true);
    control.dispose();
    c.setString("xml.count", "9");
    assertEquals("8", field.getText());
    SwingUtilities.invokeAndWait(() -> field.setText("10"));
    assertEquals("9", c.getString("xml.count", null));
  }
}
