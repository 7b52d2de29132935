/*
 * Tests the date, timestamp and reference filters and the FilterPane that combines them, over a
 * person pool of Ann, Bea and Cid created once for the class. Helpers collect a filter's check
 * boxes and text fields in component order, tick and type bounds as a user would, and count change
 * events from clicks. Queries are turned into the sorted set of matching names, so each assertion
 * compares names.
 */
package palio.application.filters;

import static org.junit.Assert.*;

import java.awt.*;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.List;

import javax.swing.*;
import javax.swing.border.TitledBorder;

import org.junit.*;

import palio.application.*;
import palio.application.session.OmeaEnvironment;
import palio.application.util.BOLikeContext;
import torn.omea.framework.core.*;
import torn.omea.framework.queries.Queries;
import torn.omea.utils.QueryUtils;

public class FilterPaneTest {
   static OmeaEnvironment env;
   static OmeaPool pool;
   static OmeaObjectId ann, bea, cid;

   /** Ann (born 2020-01-01), her child Bea (01-05) and Bea's child Cid (01-10). */
   @BeforeClass
   public static void server() throws Exception {
      Home.setHomeDirectory(Files.createTempDirectory("t7").toFile());
      env = StandInServer.connect("filters");
      pool = env.pool("person");
      ann = person("Ann", null, "2020-01-01");
      bea = person("Bea", ann, "2020-01-05");
      cid = person("Cid", bea, "2020-01-10");
   }

   private static OmeaObjectId person(String name, OmeaObjectId parent, String born) throws Exception {
      OmeaObjectId id = StandInServer.createPerson(env, name, parent);
      BOLikeContext context = env.sharedLocalContext();
      // Each birth date is written and committed through the shared local context after the person
      // is created.
      context.getEditable(id).setAttribute("born", new SimpleDateFormat("yyyy-MM-dd").parse(born));
      context.commitChanges();
      return id;
   }

   private static String names(Query query) {
      // TreeSet sorts and removes repeats, so the result does not depend on the order the objects
      // come back in.
      Set<String> names = new TreeSet<>();
      for (OmeaObject o : env.context().select(query).getObjects())
         names.add((String) o.getAttribute("name"));
      return String.join(" ", names);
   }

   /**
    * Depth-first in component order, so the first and second boxes and fields are the start and
    * end bounds that bounds relies on.
    */
   private static <T> List<T> all(Component c, Class<T> type, List<T> found) {
      if (type.isInstance(c)) found.add(type.cast(c));
      if (c instanceof Container)
         for (Component child : ((Container) c).getComponents()) all(child, type, found);
      return found;
   }

   /** Ticks (as the user clicks) the start and end bounds given, null unticks one, and types them. */
   private static void bounds(Filter filter, String start, String end) {
      List<JCheckBox> ticks = all(filter.getPane(), JCheckBox.class, new ArrayList<>());
      List<JTextField> fields = all(filter.getPane(), JTextField.class, new ArrayList<>());
      String[] values = {start, end};
      for (int i = 0; i < 2; i++) {
         // Clicks only when the tick differs from what is wanted, so repeating the same bounds
         // leaves the boxes alone; a null bound is unticked and its text left as it was.
         if (ticks.get(i).isSelected() != (values[i] != null)) ticks.get(i).doClick();
         if (values[i] != null) fields.get(i).setText(values[i]);
      }
   }

   /** Change events a filter sends as the pointer passes over each of its boxes and clicks it. */
   private static int clicks(Filter filter) {
      int[] events = {0};
      filter.addChangeListener(e -> events[0]++);
      for (JCheckBox box : all(filter.getPane(), JCheckBox.class, new ArrayList<>())) {
         // The box model is put in rollover, as when the pointer is over it, before the click.
         box.getModel().setRollover(true);
         box.doClick();
      }
      return events[0];
   }

   @Test(timeout = 20000)
   public void dateFilterBoundsTheDateSlotInclusively() {
      DateFilter filter = new DateFilter(pool, "born", null, "Born");
      assertEquals("Ann Bea Cid", names(filter.getQuery()));
      for (Filter empty : new Filter[] {filter, new TimestampFilter(pool, "born", null, "Born")}) {
         // Each empty date filter sends 2 events, one per bound box clicked; ticked bounds with
         // empty text still select all three.
         assertEquals(2, clicks(empty));
         bounds(empty, "", "");
         assertEquals("Ann Bea Cid", names(empty.getQuery()));
      }
      // Bounds are inclusive: from 01-05 gives Bea and Cid, up to 01-05 gives Ann and Bea, and
      // 01-02 to 01-09 gives only Bea.
      bounds(filter, "2020-01-05", null);
      assertEquals("Bea Cid", names(filter.getQuery()));
      bounds(filter, null, "2020-01-05");
      assertEquals("Ann Bea", names(filter.getQuery()));
      bounds(filter, "2020-01-02", "2020-01-09");
      assertEquals("Bea", names(filter.getQuery()));
      filter.clear();
      assertEquals("Ann Bea Cid", names(filter.getQuery()));
   }

   @Test(timeout = 20000)
   public void timestampFilterStatePersistsUnderItsKey() {
      // Start and end both at 2020-01-05 00:00 select only Bea; the key "stamps" stores the ticks
      // and texts, so a new filter with that key restores them.
      bounds(new TimestampFilter(pool, "born", "stamps", "Born"), "2020-01-05 00:00", "2020-01-05 00:00");
      assertTrue(Home.getSessionConfiguration().getBoolean("stamps.end-enabled", false));
      assertEquals("Bea", names(new TimestampFilter(pool, "born", "stamps", "Born").getQuery()));
   }

   @Test(timeout = 20000)
   public void filterPaneTicksShowsAppliesAndJoinsTheRestrictingFilters() {
      DateFilter born = new DateFilter(pool, "born", null, "Born");
      ListSelector parents = new ListSelector(ann, bea, cid);
      ReferenceFilter parent = new ReferenceFilter(pool, "parent", "Parent", "Children of", parents);
      FilterPane pane = new FilterPane(born, parent);
      JList list = all(pane.getLeftPane(), JList.class, new ArrayList<>()).get(0);
      JButton apply = ListSelector.find(pane.getLeftPane(), JButton.class, "Apply");
      int[] applied = {0};
      pane.addChangeListener(e -> applied[0]++);
      // Selecting the second row shows the reference filter's pane inside the filter pane, under a
      // border titled with the filter's title.
      list.setSelectedIndex(1);
      assertTrue(SwingUtilities.isDescendingFrom(parent.getPane(), pane.getPane()));
      assertEquals("Parent", ((TitledBorder) ((JComponent) parent.getPane().getParent()).getBorder()).getTitle());
      assertEquals("Ann Bea Cid", names(pane.getQuery()));
      // The reference filter has one box, so one click gives one event, and ticking it alone still
      // matches everyone.
      assertEquals(1, clicks(parent));
      assertEquals("Ann Bea Cid", names(parent.getQuery()));
      parents.setSelectedItem(bea);
      // Children of Bea is Cid; with Ann and Bea both selected, Bea and Cid.
      assertEquals("Cid", names(parent.getQuery()));
      parents.list.setSelectionInterval(0, 1);
      assertEquals("Bea Cid", names(parent.getQuery()));
      assertTrue(apply.isEnabled());
      // Apply notifies the pane's listeners once and then disables itself.
      apply.doClick();
      assertEquals(1, applied[0]);
      assertFalse(apply.isEnabled());
      // With the end bound 01-05 the date filter renders as ticked, and the pane joins both: born
      // by 01-05 (Ann, Bea) and a child of Ann or Bea (Bea, Cid) leaves only Bea.
      bounds(born, null, "2020-01-05");
      Component tick = pane.getListCellRendererComponent(list, born, 0, false, false);
      assertTrue(((JCheckBox) tick).isSelected());
      assertEquals("Bea", names(pane.getQuery()));
      // clear unticks every filter and lifts all restrictions.
      pane.clear();
      assertFalse(((JCheckBox) pane.getListCellRendererComponent(list, parent, 1, false, false)).isSelected());
      assertEquals("Ann Bea Cid", names(pane.getQuery()));
      Filter nothing = new AbstractFilter() {
         public OmeaPool getPool() { return pool; }
         public Query getQuery() { return Queries.none(pool); }
         public String getTitle() { return "Nothing"; }
         public Component getPane() { return new JPanel(); }
         public void clear() {}
      };
      // One member whose query selects nothing makes the joined query always false, as with AND.
      assertTrue(QueryUtils.isAlwaysFalse(new FilterPane(born, nothing).getQuery()));
   }
}
