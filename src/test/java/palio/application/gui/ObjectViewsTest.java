package palio.application.gui;

import static org.junit.Assert.*;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

import org.junit.Test;

import palio.application.StandInServer;
import palio.application.session.OmeaEnvironment;
import palio.application.session.OmeaType;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.gui.Comparators;
import torn.omea.gui.models.ObjectChangesListener;
import torn.omea.gui.models.ObjectChangesModel;
import torn.omea.gui.models.Spaces;
import torn.omea.gui.models.lists.SetBasedListModel;
import torn.omea.gui.models.lists.StaticListModel;
import torn.omea.gui.models.trees.ObjectTreeModel;
import torn.omea.gui.models.trees.StaticTreeModel;
import torn.omea.gui.swing.SwingModels;
import torn.util.ResourceManager;

/** CommonTable, CommonList, CommonTree and OmeaTypeColumnModel. */
public class ObjectViewsTest {
    /**
     * Sends a press and release 5 px into the header cell on the caller's thread. Callers run it
     * inside invokeAndWait.
     */
    private static void click(CommonTable table, int column) {
        JTableHeader header = table.getTableHeader();
        int x = header.getHeaderRect(column).x + 5;
        for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED})
            header.dispatchEvent(new MouseEvent(header, id, 0, 0, x, 5, 1, false, MouseEvent.BUTTON1));
    }

    /**
     * Column 1 holds the names, so rows read as "Alice Bob Carol".
     */
    private static String names(CommonTable table) {
        String names = "";
        for (int row = 0; row < table.getRowCount(); row++)
            names += table.getValueAt(row, 1) + " ";
        return names.trim();
    }

    /**
     * The table is packed into a visible frame so the header rectangles used by click have real
     * sizes.
     */
    private static CommonTable show(CommonTable table) {
        JFrame frame = new JFrame();
        frame.add(new JScrollPane(table));
        frame.pack();
        frame.setVisible(true);
        return table;
    }

    @Test(timeout = 15000)
    public void tableOverTypeColumnsSortsByHeaderClicks() throws Exception {
        OmeaEnvironment environment = StandInServer.connect("t5b-views");
        // Carol is Alice's parent, and Bob has no parent.
        OmeaObjectId carol = StandInServer.createPerson(environment, "Carol", null);
        StandInServer.createPerson(environment, "Alice", carol);
        StandInServer.createPerson(environment, "Bob", null);
        OmeaType person = environment.getType("person");
        OmeaTypeColumnModel columns = new OmeaTypeColumnModel(person);
        // The key column gets a minimum width of 40, a preferred width of 50 and a maximum of 80.
        columns.addKey("No.", 40, 50, 80, Integer.class);
        columns.addAttribute("Name", "name", String.class);
        columns.addReference("Parent", "parent");
        CommonTable[] table = new CommonTable[2];
        SwingUtilities.invokeAndWait(() -> {
            // table[0] lists every person sorted by name ascending. table[1] is a static list over
            // the person space.
            table[0] = show(new CommonTable(SwingModels.createTable(new SetBasedListModel<OmeaObjectId>(
                    person.all(), person.attribute("name"), Comparators.default_ascending), columns)));
            table[1] = show(new CommonTable(SwingModels.createTable(
                    new StaticListModel<OmeaObjectId>(person.space()), columns)));
        });
        CommonTable t = table[0];
        // Rows arrive asynchronously, so the test waits up to 100 × 50 ms for three rows.
        for (int i = 0; i < 100 && t.getRowCount() < 3; i++)
            Thread.sleep(50);
        SwingUtilities.invokeAndWait(() -> {
            assertEquals("Alice Bob Carol", names(t));
            // The reference column shows the parent's id: Alice in row 0 gives carol.
            assertEquals(carol, t.getValueAt(0, 2));
            assertEquals("Parent", t.getColumnName(2));
            TableColumn key = t.getColumnModel().getColumn(0);
            assertEquals(List.of(40, 50, 80), List.of(key.getMinWidth(), key.getPreferredWidth(), key.getMaxWidth()));
            // Row 0 uses the even background colour and row 1 the odd one.
            assertEquals(CommonTable.evenCellBackgroundColor, t.prepareRenderer(t.getCellRenderer(0, 1), 0, 1).getBackground());
            assertEquals(CommonTable.oddCellBackgroundColor, t.prepareRenderer(t.getCellRenderer(1, 1), 1, 1).getBackground());
            click(t, 0);
            // The first click on the key column sorts ascending, giving the creation order Carol,
            // Alice, Bob. The second click reverses it, and isSortedAscending becomes false.
            assertEquals("Carol Alice Bob", names(t));
            click(t, 0);
            assertEquals("Bob Alice Carol", names(t));
            assertFalse(t.isSortedAscending());
            // With the key column removed, Name becomes column 0. Clicking it must show the
            // ascending icon on the header renderer's fourth child label.
            t.removeColumn(t.getColumnModel().getColumn(0));
            click(t, 0);
            JComponent header = (JComponent) t.getColumnModel().getColumn(0).getHeaderRenderer()
                    .getTableCellRendererComponent(t, "Name", false, false, -1, 0);
            assertSame(ResourceManager.getIcon("sorted-ascending.gif"), ((JLabel) header.getComponent(3)).getIcon());
            // A header click on table[1], whose model is a static list, must leave getSortedColumn
            // at -1.
            click(table[1], 1);
            assertEquals(-1, table[1].getSortedColumn());
        });
    }

    static class Changes implements ObjectChangesModel<Object> {
        final List<ObjectChangesListener<Object>> listeners = new ArrayList<>();
        public void addObjectChangesListener(ObjectChangesListener<Object> l) { listeners.add(l); }
        public void removeObjectChangesListener(ObjectChangesListener<Object> l) { listeners.remove(l); }
        /**
         * Notifies a copy of the list, so a listener that removes itself during the call does not
         * break the loop.
         */
        void allChanged() { new ArrayList<>(listeners).forEach(ObjectChangesListener::allObjectsChanged); }
    }

    @Test(timeout = 15000)
    public void listAndTreeRepaintOnAllObjectsChangedAndDisposeTheirModels() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            StaticListModel<Object> items = new StaticListModel<>(Spaces.javaClass(Object.class));
            items.addObject("a");
            StaticTreeModel nodes = new StaticTreeModel(Comparators.default_ascending);
            nodes.addChild(ObjectTreeModel.ROOT, "a");
            Changes listChanges = new Changes(), treeChanges = new Changes();
            CommonList<Object> list = new CommonList<>(items, listChanges);
            CommonTree tree = new CommonTree(nodes, treeChanges);
            // The UI objects are captured so the test can detect that allObjectsChanged replaced
            // them.
            Object listUI = list.getUI(), treeUI = tree.getUI();
            listChanges.allChanged();
            treeChanges.allChanged();
            assertNotSame(listUI, list.getUI());
            assertNotSame(treeUI, tree.getUI());
            // The list registers exactly one data listener. After dispose, none is left and both
            // change models have no listeners.
            assertEquals(1, items.getListDataListeners().length);
            list.dispose();
            tree.dispose();
            assertEquals(0, items.getListDataListeners().length);
            assertEquals(List.of(), listChanges.listeners);
            assertEquals(List.of(), treeChanges.listeners);
        });
    }
}
