/*
 * Starts the example program: it sets the application title and home directory, builds an
 * environment over a single note pool, and runs the login dialog. Only after a sign-in succeeds
 * does it build the main frame, on the event thread. The frame lists every note sorted by name,
 * with a toolbar whose create and delete actions go through TableSelector. TableSelector maps the
 * selected row back to a note id and selects the wanted note again after each table reload.
 * Closing the main window calls Home.saveAll and ends the process.
 */
package palio.application;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import palio.application.config.CommonPreferences;
import palio.application.gui.CommonFrame;
import palio.application.gui.CommonTable;
import palio.application.gui.CommonUIManager;
import palio.application.gui.OmeaTypeColumnModel;
import palio.application.gui.Swing;
import palio.application.log.CommonsLogger;
import palio.application.log.LogFrame;
import palio.application.session.CommonSession;
import palio.application.session.DefaultSessionSource;
import palio.application.session.LoginProcess;
import palio.application.session.OmeaEnvironment;
import palio.application.session.OmeaType;
import palio.application.util.ActionBuilder;
import palio.application.util.ActionLocale;
import palio.application.util.CommonsLanguage;
import palio.application.util.LocaleSelection;
import palio.application.util.Utils;

import torn.dynamic.Factory;
import torn.gui.GUIUtils;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.meta.ContextMetaData;
import torn.omea.gui.Comparators;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.lists.SetBasedListModel;
import torn.omea.gui.models.presentation.AbstractPresentation;
import torn.omea.gui.selectors.SelectedObjectListener;
import torn.omea.gui.selectors.SelectionListener;
import torn.omea.gui.selectors.Selector;
import torn.omea.gui.swing.SwingModels;
import torn.omea.net.Client;
import torn.util.Function;

/**
 * The library's example program. It signs in to the stand-in OMEA server through the login dialog
 * (account demo, password demo), then lists the notes of that server in a table, with actions that
 * create, delete and refresh them, and buttons for the preferences and the log window. Its settings
 * are kept in ~/.palio-example between runs.
 */
public class Example {
  /** The one type of the example: a note with a name. */
  private static class Note extends OmeaType {
    /**
     * Names the same pool, note, that the metadata built in main declares.
     */
    Note(OmeaEnvironment environment) { super(environment, "note"); }
    /**
     * Returns the text as given and ignores args, so no text is translated.
     */
    public String lang(String text, String... args) { return text; }
    public AbstractPresentation<OmeaObjectId> createPresentation(boolean tree) {
      return new AbstractPresentation<OmeaObjectId>(space()) {
        // A note's title is its name attribute; the cast relies on that attribute being declared
        // with String.class in main.
        public String getTitle(OmeaObjectId id) throws ResultUnavailableException {
          return (String) attribute("name").getResult(id);
        }
        public Icon getIcon(OmeaObjectId id) { return null; }
      };
    }
  }

  private static class Session extends CommonSession {
    /**
     * Uses host localhost and port 5465, the same ones the Client in main's LoginProcess connects
     * to; this session always reports itself connected.
     */
    Session() { super(new DefaultSessionSource(null, null, "localhost", 5465, "example")); }
    public boolean isConnected() { return true; }
    public void closeSession() { fireSessionClosed(); }
  }

  public static void main(String[] args) {
    Home.setApplicationTitle("palio.application example");
    // Settings live under user.home/.palio-example; the test points user.home at a temporary
    // folder so a run leaves no trace.
    Home.setHomeDirectory(new File(System.getProperty("user.home"), ".palio-example"));
    CommonsLogger.initialize();
    LocaleSelection.selectLocaleAtStartup();
    CommonUIManager.initGUI();

    // One pool, note, with a String attribute name; both Note's titles and the table's Name column
    // read it.
    final OmeaEnvironment environment = new OmeaEnvironment(new ContextMetaData(
        new SimplePool("note").addAttribute("name", String.class)), "example", new Session());
    final Note notes = new Note(environment);

    // The login and password entered in the dialog go straight to a Client on the fixed host and
    // port.
    LoginProcess login = new LoginProcess(null, true, false, null) {
      protected Client createConnection(String login, String password) {
        return new Client("localhost", 5465, login, password);
      }
      protected void initializeSession(Client client) throws OmeaException {
        // A wrong account throws here; the dialog then stays open for another try.
        client.signIn();
        // The environment is connected only after signIn has returned without throwing.
        environment.connect(client);
      }
    };
    // Returns when the dialog closes: after a successful login, or cancelled.
    login.start();
    // A null connection means the dialog was cancelled; exit ends the JVM, so the frame below is
    // never built.
    if (login.getConnection() == null)
      exit();
    // Swing components are created and shown on the event thread, not on the thread that ran the
    // login dialog.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        createMainFrame(environment, notes).setVisible(true);
      }
    });
  }

  private static void exit() {
    // Saving comes first because System.exit ends the process at once.
    Home.saveAll();
    System.exit(0);
  }

  private static CommonFrame createMainFrame(OmeaEnvironment environment, Note notes) {
    // TableSelector reads column 0 as a note's key, so the key column has to stay first.
    OmeaTypeColumnModel columns = new OmeaTypeColumnModel(notes);
    columns.addKey("No.", 40, 50, 80, Integer.class);
    columns.addAttribute("Name", "name", String.class);
    // Rows are all notes, ordered ascending by their name attribute.
    CommonTable table = new CommonTable(SwingModels.createTable(new SetBasedListModel<OmeaObjectId>(
        notes.all(), notes.attribute("name"), Comparators.default_ascending), columns));
    TableSelector selector = new TableSelector(table, notes.pool());

    // Labels for the create and delete actions; a single-item confirmation quotes the note, e.g.
    // Delete the note "Alpha"?.
    ActionLocale names = new ActionLocale() {
      public String creation() { return "New note"; }
      public String edition() { return "Edit the note"; }
      public String deletion() { return "Delete the note"; }
      public String confirmItemDeletion(String item) { return "Delete the note \"" + item + "\"?"; }
      public String confirmItemsDeletion() { return "Delete the selected notes?"; }
    };
    Factory preferences = new Factory() {
      public Object createObject() { return new PreferencesFrame(); }
    };
    // Opens the log window and returns null, which the caller does not use here.
    Function showLog = new Function(0) {
      public Object invoke() {
        LogFrame.showLogFrame();
        return null;
      }
    };

    CommonFrame frame = new CommonFrame(Home.getApplicationTitle()) {
      // Closing the main window ends the program.
      public void close() { exit(); }
    };
    JPanel pane = new JPanel(new BorderLayout());
    // The toolbar holds create, delete, refresh, a "-" separator, then preferences and log; create
    // and delete act on the selection held by the selector.
    pane.add(Swing.toolBar(true,
        ActionBuilder.actionCreate(selector, ActionBuilder.createAskForName(table, environment, "note"), names),
        ActionBuilder.actionDeleteSelected(selector, environment, names),
        ActionBuilder.defaultRefreshAction(notes.all()),
        "-",
        ActionBuilder.actionGeneric("Preferences", "cool/edit.png", ActionBuilder.showFrameFromFactory(preferences)),
        ActionBuilder.actionGeneric(CommonsLanguage.getText("log-history.title"), "small/error.png", showLog)),
      BorderLayout.NORTH);
    // The selector's scroll pane, not the bare table, fills the centre.
    pane.add(selector.getPane(), BorderLayout.CENTER);
    frame.setContentPane(pane);
    frame.pack();
    GUIUtils.centerOnScreen(frame);
    Home.getGlobalConfiguration().connect(frame, "example.frame");
    return frame;
  }

  /** The CommonPreferences pane in a window of its own. */
  private static class PreferencesFrame extends CommonFrame {
    PreferencesFrame() {
      super("Preferences");
      setContentPane(Utils.createVerticalPane((JComponent) new CommonPreferences().createPane(),
          Utils.createMainButtonBar(new Object[] { createCloseButton() })));
      // The editor is chosen only once the window shows, so pack() alone would leave it narrow.
      setSize(560, 360);
      GUIUtils.centerOnScreen(this);
      Home.getGlobalConfiguration().connect(this, "example.preferences");
      // Escape sends WINDOW_CLOSING to this window, so it closes the same way as through its close
      // box.
      Utils.closeOnEscapeStroke(this);
    }
  }

  /**
   * The example's Selector: the selected row of its table as a note id (the first column holds the
   * key). The item it was last given or the user last chose is selected again after each reload.
   */
  private static class TableSelector implements Selector {
    private final CommonTable table;
    private final SimplePool pool;
    private final JScrollPane pane;
    /**
     * Copy-on-write lists let a listener add or remove listeners while it is being notified.
     */
    private final List<SelectedObjectListener> objectListeners = new CopyOnWriteArrayList<SelectedObjectListener>();
    private final List<SelectionListener> selectionListeners = new CopyOnWriteArrayList<SelectionListener>();
    /**
     * selected is the last item reported to listeners; wanted is the note to restore, and it is
     * only overwritten by a non-null choice, so it survives the cleared selection of a reload.
     */
    private Object selected, wanted;

    TableSelector(CommonTable table, SimplePool pool) {
      this.table = table;
      this.pool = pool;
      this.pane = new JScrollPane(table);
      table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
          selectionChanged();
        }
      });
      // The table clears its selection on every reload, after this listener: select again later.
      table.getModel().addTableModelListener(new TableModelListener() {
        public void tableChanged(TableModelEvent e) {
          // Deferred so that select runs after the table has cleared its selection for this
          // change.
          SwingUtilities.invokeLater(new Runnable() {
            public void run() { select(); }
          });
        }
      });
    }

    /**
     * For example, with note key 3 selected, a reload clears the row: listeners get
     * someSelectionRemoved([Id 3]) and selectedObjectChanged(Id 3, null). Later, select finds key
     * 3 again and reports it as added. Ids are compared with equals, because getSelectedItem
     * builds a new Id on each call.
     */
    private void selectionChanged() {
      Object previous = selected;
      selected = getSelectedItem();
      if (selected != null)
        wanted = selected;
      if (previous == null ? selected == null : previous.equals(selected))
        return;
      for (SelectionListener l : selectionListeners) {
        if (previous != null) l.someSelectionRemoved(Collections.singletonList(previous));
        if (selected != null) l.someSelectionAdded(Collections.singletonList(selected));
      }
      for (SelectedObjectListener l : objectListeners)
        l.selectedObjectChanged(previous, selected);
    }

    /**
     * Scans rows and compares wanted's key with column 0; if no row matches, or wanted is not a
     * SimplePool.Id, the selection is cleared. Both branches reach selectionChanged through the
     * selection listener.
     */
    private void select() {
      for (int row = 0; row < table.getRowCount(); row++)
        if (wanted instanceof SimplePool.Id && ((SimplePool.Id) wanted).getKey().equals(table.getValueAt(row, 0))) {
          table.setRowSelectionInterval(row, row);
          table.scrollRectToVisible(table.getCellRect(row, 0, true));
          return;
        }
      table.clearSelection();
    }

    public Component getPane() { return pane; }

    public Object getSelectedItem() {
      int row = table.getSelectedRow();
      // A row of -1 means nothing is selected.
      return row == -1 ? null : new SimplePool.Id(pool, table.getValueAt(row, 0));
    }

    public Collection getSelectedItems() {
      Object item = getSelectedItem();
      // Holds at most one item, since only the first selected row is read.
      return item == null ? Collections.emptyList() : Collections.singletonList(item);
    }

    /**
     * wanted is kept even when its row is not listed yet, so a note that was just created is
     * selected once a reload brings in its row.
     */
    public void setSelectedItem(Object item) {
      wanted = item;
      select();
    }

    public void addObjectSelectionListener(SelectedObjectListener listener) { objectListeners.add(listener); }
    public void removeObjectSelectionListener(SelectedObjectListener listener) { objectListeners.remove(listener); }
    public void addSelectionListener(SelectionListener listener) { selectionListeners.add(listener); }
  }
}
