/*
 * Runs the CommonTable demo through its main method, finds the window it opens, and checks the
 * table's rows, row striping and sorting by header clicks using simulated Swing events. The steps
 * must run in order: main first, then showingTable, then the reads and clicks. The helpers poll
 * for the showing frame, send a press and release pair to the centre of a header cell, and read a
 * whole column on the event thread.
 */
package palio.application.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.junit.Test;

/** The CommonTable demo started through its main. */
public class CommonTableDemoTest {
    /**
     * Checks Frame.getFrames up to 100 times at 100 ms intervals, about 10 s in total, for a
     * showing JFrame. It assumes the frame's content pane is a JScrollPane whose view is the
     * CommonTable, otherwise a cast throws.
     */
    private static CommonTable showingTable() throws Exception {
        for (int tries = 0; tries < 100; tries++) {
            for (Frame frame : Frame.getFrames())
                if (frame.isShowing() && frame instanceof JFrame)
                    return (CommonTable) ((javax.swing.JScrollPane) ((JFrame) frame).getContentPane())
                            .getViewport().getView();
            Thread.sleep(100);
        }
        throw new AssertionError("the demo shows no window");
    }

    private static void clickHeader(final JTable table, final int column) throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JTableHeader header = table.getTableHeader();
                Rectangle r = header.getHeaderRect(column);
                int x = r.x + r.width / 2, y = r.y + r.height / 2;
                // A press followed by a release at the centre of the header rectangle acts as a
                // click. For a column 80 wide starting at x 0, the point is x = 40. Both events
                // are sent inside invokeAndWait, so the sort finishes before the next read.
                header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
                header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
            }
        });
    }

    private static String column(final JTable table, final int column) throws Exception {
        final StringBuilder values = new StringBuilder();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (int row = 0; row < table.getRowCount(); row++)
                    values.append(table.getValueAt(row, column)).append(' ');
            }
        });
        // Cell values are joined with spaces and trim drops the trailing one, so five rows give "1
        // 2 3 4 5".
        return values.toString().trim();
    }

    @Test(timeout = 20000)
    public void demoShowsFiveStripedRowsSortedByHeaderClicks() throws Exception {
        CommonTable.main(new String[0]);
        final CommonTable table = showingTable();
        assertEquals(2, table.getColumnCount());
        assertNotNull(table.getColumnModel().getColumn(1).getHeaderRenderer());
        assertEquals("1 2 3 4 5", column(table, 0));
        assertEquals("false true false true false", column(table, 1));
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Rows 0 and 1 must render with different backgrounds, which is the striping.
                assertNotEquals(table.prepareRenderer(table.getCellRenderer(0, 0), 0, 0).getBackground(),
                        table.prepareRenderer(table.getCellRenderer(1, 0), 1, 0).getBackground());
            }
        });

        // The first click on column 0 leaves the order as "1 2 3 4 5". The second click reverses
        // it.
        clickHeader(table, 0);
        assertEquals("1 2 3 4 5", column(table, 0));
        clickHeader(table, 0);
        assertEquals("5 4 3 2 1", column(table, 0));
        clickHeader(table, 1);
        // Sorting the boolean column puts the three false values before the two true ones.
        assertEquals("false false false true true", column(table, 1));
    }
}
