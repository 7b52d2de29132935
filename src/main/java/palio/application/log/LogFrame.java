/*
 * A log window, created once and kept hidden, that lists records at INFO or above.
 * CommonsLogger.registerLogger attaches the Handler from getLogHandler. That handler passes each
 * record to the Swing event thread, where the LogViewer adds it and the frame is shown unless the
 * record repeats the previous one. The frame stacks an explanation label, the viewer in a scroll
 * pane, and clear, close and report buttons.
 */
package palio.application.log;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import palio.application.Home;
import palio.application.gui.CommonFrame;
import palio.application.gui.SharedBorders;
import palio.application.util.CommonsLanguage;
import palio.application.util.Ignorable;
import palio.application.util.Utils;

import torn.gui.GUIUtils;
import torn.util.ResourceManager;

public class LogFrame extends CommonFrame implements Ignorable {

  private static LogFrame instance = null;

  public static LogFrame getInstance() {
    if (instance == null) {
      instance = new LogFrame();
      // Starts hidden; it appears through showLogFrame or when a new record arrives.
      instance.setVisible(false);
    }
    return instance;
  }

  public static void showLogFrame() {
    getInstance().setVisible(true);
  }

  /**
   * Caps the viewer at 100 top-level entries; older ones are dropped.
   */
  private static final int MAX_ERRORS = 100;

  private LogViewer logViewer;

  private LogFrame() {
    super(CommonsLanguage.getText("log-history.title"));
    setupFrame();
    pack();
    
    Home.getGlobalConfiguration().connect(this, "application.logs.frame");
  }

  private JComponent createViewPane() {
        
    logViewer = new LogViewer(MAX_ERRORS);
    
    logViewer.setBackground(Color.white);

    JScrollPane pane = new JScrollPane(logViewer) {
      // At least 400x200, so pack gives a usable window even when the list is empty.
      public Dimension getPreferredSize() {
        Dimension preferred = super.getPreferredSize();
        return new Dimension(Math.max(preferred.width, 400), Math.max(preferred.height, 200));
      }
    };
    pane.setBackground(Color.white);
    // Unbounded maximum size, so the vertical panel gives extra space to the list instead of the
    // label or the buttons.
    pane.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
    
    return pane;
    
  }

  private void setupFrame() {
    JPanel pane = GUIUtils.createVerticalPanel();

    pane.add(GUIUtils.createBox(0, 2, 0, new Component[]{
      Box.createHorizontalStrut(10),
      new JLabel(ResourceManager.getIcon("widgets/green-arrow-down.gif")),
      Box.createHorizontalStrut(8),
      createBlackLabel(CommonsLanguage.getText("log-history.explanation"))
    }));
    pane.add(Utils.createRigidVerticalStrut(4));

    // Must come before the button bar, because createReportAction below needs logViewer, which is
    // set here.
    pane.add(createViewPane());
    pane.add(Utils.createRigidVerticalStrut(4));

    pane.add(Utils.createMainButtonBar(new Object[]{
      createClearButton(),
      createCloseButton(),
      logViewer.createReportAction()
    }));

    pane.setBorder(SharedBorders.empty4Pixels);
    setContentPane(pane);

    Utils.closeOnEscapeStroke(this);
  }

  private JLabel createBlackLabel(String text) {
    JLabel label = new JLabel(text);
    label.setForeground(Color.black);
    return label;
  }

  public void clear() {
    logViewer.clear();
  }

  /**
   * Created lazily and then reused, so every logger that registerLogger sets up shares this one
   * handler.
   */
  private Handler logHandler = null;

  public Handler getLogHandler() {
    if (logHandler == null) {
      logHandler = new Handler() {
        public void publish(final LogRecord record) {
          // Records below INFO, such as CONFIG or FINE, are not shown in the window.
          if (record.getLevel().intValue() < Level.INFO.intValue())
            return;

          // publish can be called on any logging thread, so the tree and the frame are changed
          // only on the Swing event thread.
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              // True only for a new entry, so a repeated record updates the list without bringing
              // the window up again.
              if (logViewer.addLogRecord(record)) {
                setVisible(true);
              }
            }
          });
        }

        // Nothing is buffered, so flush and close have nothing to do.
        public void flush() {}

        public void close() {}
      };
    }

    return logHandler;
  }
}
