package palio.application;

import java.awt.*;
import java.util.*;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.swing.*;

import torn.omea.gui.selectors.*;

/**
 * Test side: a Selector over a JList as a program would hand one in (asked to select an item it
 * lacks, it lists it first), plus helpers to wait for the event thread and answer dialogs.
 */
public class ListSelector implements Selector {
   public final DefaultListModel model = new DefaultListModel();
   public final JList list = new JList(model);
   private final JScrollPane pane = new JScrollPane(list);
   private final List<SelectedObjectListener> listeners = new CopyOnWriteArrayList<>();
   private final List<SelectionListener> pickListeners = new CopyOnWriteArrayList<>();
   private Object selected;
   public int events;

   public ListSelector(Object... items) {
      for (Object item : items) model.addElement(item);
      list.addListSelectionListener(e -> {
         if (e.getValueIsAdjusting()) return;
         for (SelectionListener l : pickListeners) l.someSelectionAdded(getSelectedItems());
         Object previous = selected;
         selected = list.getSelectedValue();
         if (previous != selected) {
            events++;
            for (SelectedObjectListener l : listeners) l.selectedObjectChanged(previous, selected);
         }
      });
   }

   public Component getPane() { return pane; }
   public Object getSelectedItem() { return list.getSelectedValue(); }
   public Collection getSelectedItems() { return list.getSelectedValuesList(); }
   public void setSelectedItem(Object item) {
      if (item != null && !model.contains(item)) model.addElement(item);
      if (item == null) list.clearSelection(); else list.setSelectedValue(item, true);
   }
   public void addObjectSelectionListener(SelectedObjectListener l) { listeners.add(l); }
   public void removeObjectSelectionListener(SelectedObjectListener l) { listeners.remove(l); }
   public void addSelectionListener(SelectionListener l) { pickListeners.add(l); }

   /** Lets the event thread run what is queued (and what that queues). */
   public static void flush() throws Exception {
      for (int i = 0; i < 4; i++) SwingUtilities.invokeAndWait(() -> {});
   }

   /**
    * Runs the task on the event thread, as a program's handlers run, and gives its result or throws
    * what it threw. A modal dialog shown there blocks before any other event runs; shown from
    * another thread, AWT may miss a close that comes at once and never return.
    */
   public static <T> T onEDT(Callable<T> task) throws Exception {
      FutureTask<T> future = new FutureTask<T>(task);
      SwingUtilities.invokeAndWait(future);
      try {
         return future.get();
      } catch (ExecutionException e) {
         if (e.getCause() instanceof Error) throw (Error) e.getCause();
         throw (Exception) e.getCause();
      }
   }

   public static <T extends Component> T find(Container c, Class<T> type, String text) {
      for (Component child : c.getComponents()) {
         if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText())))
            return type.cast(child);
         T found = child instanceof Container ? find((Container) child, type, text) : null;
         if (found != null) return found;
      }
      return null;
   }

   /** The text of the last dialog answered. */
   public static volatile String shown;

   /** Waits (in the background) for a dialog with that button, types the text if any, presses it. */
   public static void answer(String button, String text) {
      Thread t = new Thread(() -> {
         for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            for (Window w : Window.getWindows()) {
               AbstractButton b = w instanceof Dialog && w.isShowing() ? find(w, AbstractButton.class, button) : null;
               if (b != null) {
                  StringBuilder s = new StringBuilder();
                  collect(w, s);
                  shown = s.toString();
                  JTextField field = find(w, JTextField.class, null);
                  SwingUtilities.invokeLater(() -> {
                     if (text != null) field.setText(text);
                     b.doClick();
                  });
                  return;
               }
            }
            try { Thread.sleep(50); } catch (InterruptedException e) { return; }
         }
      });
      t.setDaemon(true);
      t.start();
   }

   private static void collect(Container c, StringBuilder s) {
      for (Component child : c.getComponents()) {
         if (child instanceof JLabel) s.append(((JLabel) child).getText()).append('\n');
         if (child instanceof Container) collect((Container) child, s);
      }
   }
}
