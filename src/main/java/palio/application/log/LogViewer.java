/*
 * A tree of log records, newest first. Each record is a top-level node labelled with its time and
 * the first line of its message, and the other lines and the translated error text are its
 * children. When a record's message plus error text equals the previous record's, the top node is
 * replaced instead of a new one being added. The list is capped at maxErrors entries by dropping
 * the last, oldest node. A report action follows the selection and opens an HTML report in the
 * browser: a stack trace when the record has a Throwable, or the HTML of a Report given as the
 * record's first parameter.
 */
package palio.application.log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

import javax.swing.Action;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;

import palio.application.util.BrowserLauncher;
import palio.application.util.CommonsLanguage;
import palio.application.util.DataFormats;
import palio.application.util.ErrorTranslator;
import palio.application.util.Messages;
import palio.application.util.Utils;

import torn.dynamic.Dynamic;
import torn.dynamic.MethodInvocation;
import torn.gui.GenericAction;
import torn.util.Property;
import torn.util.ResourceManager;

public class LogViewer extends JTree {

  /**
   * Used only for formatMessage, which localizes through the record's resource bundle and fills in
   * its parameters.
   */
  private final SimpleFormatter logFormatter = new SimpleFormatter();
  private final int maxErrors;
  private final DefaultMutableTreeNode root;
  private final DefaultTreeModel logs;

  public LogViewer(int maxErrors) {
    // A fresh root node, so the casts to DefaultTreeModel and DefaultMutableTreeNode below hold.
    super(new DefaultMutableTreeNode());

    logs = (DefaultTreeModel)getModel();
    root = (DefaultMutableTreeNode)logs.getRoot();

    this.maxErrors = maxErrors;
    setShowsRootHandles(false);
    // The root is hidden, so each record shows as a top-level row.
    setRootVisible(false);
    Utils.expandAllAfterFirstExposition(this);
  }

  /**
   * Text of the previous record, used to spot repeats; clear does not reset it.
   */
  private String lastProjectedRecord = null;

  // Returns false if the record has no message or repeats the previous one
  public boolean addLogRecord(LogRecord log) {

    // Records without a message go only to the console and return false, so the frame is not shown
    // for them.
    if(log.getMessage() == null) {
      System.out.println("Null log message!");
      if(log.getThrown() != null)
        log.getThrown().printStackTrace();
      return false;
    }

    String formattedMessage = logFormatter.formatMessage(log);
    String errorMessage = log.getThrown() != null ? ErrorTranslator.getErrorMessage(log.getThrown()) : null;

    boolean reusing;

    if(errorMessage != null) {
      // The error text takes part in the match, so two "Save failed" records count as a repeat
      // only if their translated exceptions also match.
      String projectedRecord = formattedMessage + errorMessage;
      reusing = lastProjectedRecord != null && projectedRecord.equals(lastProjectedRecord);
      lastProjectedRecord = projectedRecord;
    } else {
      reusing = lastProjectedRecord != null && formattedMessage.equals(lastProjectedRecord);
      lastProjectedRecord = formattedMessage;
    }

    int childCount = logs.getChildCount(root);
    DefaultMutableTreeNode useNode = null;

    // A repeat can only replace an existing top node; after clear the tree is empty, so the record
    // is added as new.
    if(reusing) {
      if(childCount > 0)
        useNode = (DefaultMutableTreeNode)logs.getChild(root, 0);
      else
        reusing = false;
    }

    // StringTokenizer skips empty lines. The first non-empty line, if any, becomes the node label.
    StringTokenizer lines = new StringTokenizer(formattedMessage, "\n");
    // The label is the time from DataFormats.timeFormat, a space, and the first message line, or
    // nothing after the space if the message has no non-empty line.
    MyLogRecord record = new MyLogRecord(log, DataFormats.timeFormat.format(new Date(log.getMillis())) + ' ' + (lines.hasMoreTokens() ? lines.nextToken() : ""));

    if(useNode == null) {
      // Keeps the count at most maxErrors: with 100 children, index 99 is removed and the new node
      // goes in at 0, leaving 100.
      if(childCount >= maxErrors)
        logs.removeNodeFromParent((MutableTreeNode) logs.getChild(root, childCount - 1));
    } else {
      // A repeat removes the current top node, and the fresh node below takes its place with the
      // new time and record, so the count stays the same.
      logs.removeNodeFromParent((MutableTreeNode) logs.getChild(root, 0));
    }

    // A new node is made even when reusing; useNode from the reuse check only decides which node
    // was removed.
    useNode = new DefaultMutableTreeNode(record);
    logs.insertNodeInto(useNode, root, 0); // At the beginning
    while(lines.hasMoreTokens()) {
      useNode.add(new DefaultMutableTreeNode(lines.nextToken()));
    }

    if(errorMessage != null) {
      lines = new StringTokenizer(errorMessage, "\n");
      while(lines.hasMoreTokens()) {
        useNode.add(new DefaultMutableTreeNode(lines.nextToken()));
      }
    }

    // Expands the new entry so its detail lines are visible without a click.
    expandPath(new TreePath(root.getPath()));
    expandPath(new TreePath(useNode.getPath()));

    // True means a new entry, which LogFrame uses to show itself.
    return !reusing;
  }

  public void clear() {
    // Removes from the last child to the first, so the indices still to be visited stay valid.
    for(int i = root.getChildCount() - 1; i >= 0; i--) {
      logs.removeNodeFromParent((MutableTreeNode) root.getChildAt(i));
    }
  }

  /**
   * Tree user object whose toString gives the label the JTree draws, and which keeps the LogRecord
   * for reporting.
   */
  private class MyLogRecord {
    private final LogRecord record;
    private final String message;

    public MyLogRecord(LogRecord record, String message) {
      this.record = record;
      this.message = message;
    }

    public String toString() {
      return message;
    }
  }

  /**
   * The record under the current selection, set by the listener in createReportAction and read by
   * report.
   */
  private LogRecord currentRecord = null;

  public Action createReportAction() {
    final Action action = new GenericAction(CommonsLanguage.getText("log-history.report"),
      new Property("MenuItemIcon", ResourceManager.getIcon("small/blank.gif")),
      new MethodInvocation(this, "report")
    );

    getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
      public void valueChanged(TreeSelectionEvent e) {
        TreePath path = getSelectionPath();
        currentRecord = null;

        if(path != null) {
          DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
          // Walks up from the selected node, so selecting a detail line still picks the record of
          // its top-level node.
          while(node != null) {
            Object userObject = node.getUserObject();
            if(userObject instanceof MyLogRecord) {
              currentRecord = ((MyLogRecord)userObject).record;
              break;
            }
            node = (DefaultMutableTreeNode) node.getParent();
          }
        }

        if(currentRecord == null) {
          action.setEnabled(false);
        } else if(currentRecord.getThrown() != null) {
          action.setEnabled(true);
        } else {
          Object[] parameters = currentRecord.getParameters();
          // Without an exception, reporting is possible only when the first log parameter is a
          // Report.
          action.setEnabled(parameters != null && parameters.length > 0 && parameters[0] instanceof Report);
        }
      }
    });

    // Starts disabled because nothing is selected yet.
    action.setEnabled(false);

    return action;
  }

  public void report() {
    if(currentRecord == null) return;

    Throwable error = currentRecord.getThrown();

    // An exception comes before a Report parameter when a record has both.
    if(error != null) {
      reportError(error);
      return;
    }

    Object[] parameters = currentRecord.getParameters();

    if(parameters != null && parameters.length > 0 && parameters[0] instanceof Report)
      reportReport((Report)parameters[0]);
  }

  private void reportReport(Report report) {
    if(!BrowserLauncher.checkBrowserConfigured(this)) return;

    try {
      // The report is written to a temporary HTML file that is deleted when the JVM exits, and its
      // URL is handed to the browser.
      File tempFileName = File.createTempFile("report-", ".html");
      tempFileName.deleteOnExit();

      Writer tempFile = new OutputStreamWriter(new FileOutputStream(tempFileName), "UTF-8");
      try {
        PrintWriter out = new PrintWriter(new BufferedWriter(tempFile, 4096));
        try {
          Date generationDate = new Date(currentRecord.getMillis());

          out.append("<html>");
          out.append("<head>");
          out.append("<meta http-eqiv=\"Content-Type\" content=\"text/html\" charset=\"UTF-8\">");
          out.append("<title>Report, generated ").append(String.valueOf(generationDate)).append("</title>");
          out.append("</head>");
          out.append("<body>");
          out.append("<h2 align=\"center\">Report, generated ").append(String.valueOf(generationDate)).append("</h2><p>");

          // The Report's HTML is inserted as it is, without escaping.
          out.append(report.getHTML());

          out.append("</body>");
          out.append("</html>");

        } finally {
          out.flush();
          out.close();
        }
      } finally {
        tempFile.close();
      }

      BrowserLauncher.openURL(tempFileName.toURL().toString());
    } catch(IOException e) {
      Messages.showErrorMessage(e);
    }

  }

  /**
   * Prints the trace, then looks for a wrapped exception through getNestedException,
   * getTargetException and getException in that order, treating null as none. A cause is printed
   * after "Caused by" only when it differs from getCause, because printStackTrace already prints
   * that chain, and the recursion then repeats the lookup on it.
   */
  private static void printStackTrace(Throwable error, PrintWriter writer) {
    error.printStackTrace(writer);
    Throwable cause = (Throwable) Dynamic.tryInvoke(error, "getNestedException", Throwable.class);

    if(cause == null)
      cause = (Throwable) Dynamic.tryInvoke(error, "getTargetException", Throwable.class);

    if(cause == null)
      cause = (Throwable) Dynamic.tryInvoke(error, "getException", Throwable.class);

    if(cause != null && cause != error.getCause()) {
      writer.print("Caused by ");
      printStackTrace(cause, writer);
    }
  }

  /** Text shown as it is in the report, not read as markup. */
  private static String escape(String text) {
    // "&" is replaced first; done last it would turn the "&lt;" made for "a<b" into "&amp;lt;".
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  private void reportError(Throwable error) {
    if(!BrowserLauncher.checkBrowserConfigured(this)) return;

    try {
      File tempFileName = File.createTempFile("report-", ".html");
      tempFileName.deleteOnExit();

      Writer tempFile = new OutputStreamWriter(new FileOutputStream(tempFileName), "UTF-8");
      try {
        PrintWriter out = new PrintWriter(new BufferedWriter(tempFile, 4096));
        try {
          String generationDate = String.valueOf(new Date(currentRecord.getMillis()));

          out.append("<html>");
          out.append("<head>");
          out.append("<meta http-eqiv=\"Content-Type\" content=\"text/html\" charset=\"UTF-8\">");
          out.append("<title>Error report, generated ").append(generationDate).append("</title>");
          out.append("</head>");
          out.append("<body>");
          out.append("<h2 align=\"center\">Error report, generated ").append(generationDate).append("</h2>");

          out.append("<p><strong>General message</strong> :<br>");
          // Message and detail lines are escaped, so markup characters in them show as text in the
          // report.
          out.println(escape(logFormatter.formatMessage(currentRecord)));

          out.append("<p><strong>Detail message</strong> :<br>");
          StringTokenizer lines = new StringTokenizer(ErrorTranslator.getErrorMessage(error), "\n");
          while(lines.hasMoreTokens()) out.println(escape(lines.nextToken()));

          out.append("<p><strong>Stack trace</strong> :<pre>");
          // The trace is collected in a StringWriter first so it can be escaped as a whole before
          // it goes inside pre.
          StringWriter trace = new StringWriter();
          printStackTrace(error, new PrintWriter(trace));
          out.append(escape(trace.toString()));
          out.append("</pre>");

          out.append("</body>");
          out.append("</html>");
        } finally {
          out.flush();
          out.close();
        }
      } finally {
        tempFile.close();
      }
      
      BrowserLauncher.openURL(tempFileName.toURL().toString());
    } catch(IOException e) {
      Messages.showErrorMessage(e);
    }
  }

}
