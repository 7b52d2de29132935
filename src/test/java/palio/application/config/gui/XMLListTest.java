/*
 * Checks that XMLList and XMLComboBox show the children of one settings element that carry a given
 * name, in step as children are added, removed or changed, and that each view is emptied, or
 * emptied and disabled, when disposed or given a null root. A separate children model on the same
 * element checks its count after an add and a removal.
 */
package palio.application.config.gui;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.util.*;

import javax.swing.*;
import javax.swing.event.*;

import org.junit.BeforeClass;
import org.junit.Test;

import palio.application.Home;
import palio.application.config.Configuration;

/** XMLList and XMLComboBox over a content root's children. */
public class XMLListTest {
  static Configuration c;

  @BeforeClass public static void setUp() throws Exception {
    Home.setHomeDirectory(Files.createTempDirectory("t3list").toFile());
    c = new Configuration("list.xml");
  }

  /**
   * Joins the text of every element in the model, separated by spaces.
   */
  static String texts(ListModel m) {
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < m.getSize(); i++) b.append(((Configuration.Element) m.getElementAt(i)).getText()).append(' ');
    return b.toString().trim();
  }

  @Test(timeout = 10000)
  public void listFollowsTheChildrenOfItsRoot() {
    for (String s : new String[] {"c", "a", "b"}) c.addString("list.item", s);
    c.addString("list.other", "x");
    JList list = new JList();
    XMLList view = new XMLList(list);
    Comparator byText = (x, y) -> ((Configuration.Element) x).getText().compareTo(((Configuration.Element) y).getText());
    // Only "item" children are listed, ordered by the comparator: c, a, b appear as "a b c".
    view.setContentRoot(c.getAnyElement("list"), "item", byText);
    assertEquals("a b c", texts(list.getModel()));
    c.addString("list.item", "ab");
    c.addString("list.other", "y");
    c.removeString("list.item", "b");
    // Adding "ab" and removing "b" brings the count back to 3; the "other" children are ignored.
    assertEquals(3, list.getModel().getSize());
    // Setting the root again sorts afresh, which puts "ab" between "a" and "c".
    view.setContentRoot(c.getAnyElement("list"), "item", byText);
    assertEquals("a ab c", texts(list.getModel()));

    List<Integer> repainted = new ArrayList<>();
    list.getModel().addListDataListener(new ListDataListener() {
      public void intervalAdded(ListDataEvent e) { }
      public void intervalRemoved(ListDataEvent e) { }
      public void contentsChanged(ListDataEvent e) { repainted.add(e.getIndex0()); }
    });
    ((Configuration.Element) list.getModel().getElementAt(1)).addElement("note").setText("deep");
    // A change deep inside the element at row 1 is reported as contentsChanged for that row only.
    assertEquals(Arrays.asList(1), repainted);

    // After dispose the view is empty and ignores additions until a root is set again.
    view.dispose();
    c.addString("list.item", "d");
    assertEquals("", texts(list.getModel()));
    view.setContentRoot(c.getAnyElement("list"), "item", byText);
    assertEquals("a ab c d", texts(list.getModel()));
    view.setContentRoot(null, "item");
    assertFalse(list.isEnabled());
    assertNull(view.getModel());
    assertEquals(0, list.getModel().getSize());
  }

  @Test(timeout = 10000)
  public void comboBoxListsTheChildrenOfItsRoot() {
    c.addString("combo.item", "p");
    JComboBox box = new JComboBox();
    XMLComboBox view = new XMLComboBox(box);
    view.setContentRoot(c.getAnyElement("combo"), "item");
    assertEquals("p", texts(box.getModel()));
    // A second model over the same children, shown in no view; its count must reflect each change
    // once: 1 + 1 (q) - 1 (p) = 1.
    ConfigurationElementChildrenModel uncounted = new ConfigurationElementChildrenModel(c.getAnyElement("combo"), "item");
    c.addString("combo.item", "q");
    assertEquals("p q", texts(box.getModel()));
    box.setSelectedIndex(0);
    c.removeString("combo.item", "p");
    assertEquals("q", texts(box.getModel()));
    assertEquals("counted once after an add and a removal", 1, uncounted.getObjectCount());
    // Removing the selected item leaves nothing selected.
    assertNull("removed item unselected", box.getSelectedItem());
    view.setContentRoot(null, "item");
    assertFalse(box.isEnabled());
    assertNull(view.getModel());
    assertEquals(0, box.getModel().getSize());
  }
}
