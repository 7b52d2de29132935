/*
 * Configures java.util.logging for the application, and initialize must run once before getLogger
 * or any feedback method, as their asserts require. It opens one shared debug.log handler, and
 * registerLogger attaches that handler and the log window's handler to the "torn.omea" and
 * "palio.application" loggers. The "feedback" logger gets its own feedback.log handler. The
 * feedback methods log under "feedback.palio.application", so their records reach the feedback
 * handler through the parent chain.
 */
package palio.application.log;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import palio.application.Home;

import torn.omea.utils.DebugUtils;

public class CommonsLogger {

  private static FileHandler debugLogHandler;
  private static Logger feedbackLogger;
  private static Logger tornOmeaLogger;
  private static Logger palioApplicationLogger;
  private static boolean initialized = false;
  
  public static void initialize() {
    assert !initialized;
    // Set before the setup runs so that getLogger's assert passes when the feedback warning at the
    // end is logged.
    initialized = true;
    try {
      debugLogHandler = new FileHandler(Home.getHomeDirectory() + "/debug.log");
      debugLogHandler.setFormatter(new SimpleFormatter());
    } catch (IOException e) {
      // On failure debugLogHandler stays null, and registerLogger then skips it, so logging still
      // reaches the window.
      e.printStackTrace();
    }
    tornOmeaLogger = registerLogger("torn.omea");
    palioApplicationLogger = registerLogger("palio.application");

    feedbackLogger = Logger.getLogger("feedback");
    feedbackLogger.setLevel(Level.ALL);
    // Feedback also goes to the parent's handlers (the console) only in CONSOLE_FEEDBACK debug
    // mode; otherwise it goes only to feedback.log.
    feedbackLogger.setUseParentHandlers(DebugUtils.getDebugMode() == DebugUtils.DebugMode.CONSOLE_FEEDBACK);
    // Loggers without their own level inherit CONFIG from this parent.
    feedbackLogger.getParent().setLevel(Level.CONFIG);
    try {
      FileHandler handler = new FileHandler(Home.getHomeDirectory() + "/feedback.log");
      handler.setFormatter(new SimpleFormatter());
      feedbackLogger.addHandler(handler);
    } catch (IOException e) {
      getLogger("palio.application").log(Level.WARNING, "feedback-logs-initialization", e);
    }
  }

  public static Logger registerLogger(String loggerName) {
    Logger logger = Logger.getLogger(loggerName);

    if (debugLogHandler != null)
      logger.addHandler(debugLogHandler);
    // The first call creates the LogFrame singleton, so initialize builds the log window.
    logger.addHandler(LogFrame.getInstance().getLogHandler());
    
    // Debug mode records everything; otherwise FINE and lower are dropped.
    logger.setLevel(DebugUtils.isDebugEnabled() ? Level.ALL : Level.CONFIG);
    // Stops records from also going to the parent's handlers, so each one is written once by the
    // handlers added here.
    logger.setUseParentHandlers(false);

    return logger;
  }
 
  public static Logger getLogger(String logger) {
    assert initialized;
    assert logger.equals("palio.application") || logger.startsWith("palio.application.");
    // Uses the logs resource bundle, so messages such as "feedback-logs-initialization" are keys
    // that the formatters localize.
    return Logger.getLogger(logger, "palio/application/text/logs");
  }

  private static Logger getFeedbackLogger() {
    assert initialized;
    return Logger.getLogger("feedback.palio.application", "palio/application/text/logs");
  }

  public static void feedback(String logMessage) {
    getFeedbackLogger().log(Level.FINE, logMessage);
  }

  public static void feedback(String logMessage, Object ... params) {
    getFeedbackLogger().log(Level.FINE, logMessage, params);
  }

  public static void feedback(String logMessage, Throwable exception) {
    // A record with an exception is logged at SEVERE, while plain feedback is FINE.
    getFeedbackLogger().log(Level.SEVERE, logMessage, exception);
  }

  private static void notification() {
    if (DebugUtils.isDebugEnabled()) {
      getLogger("palio.application").info(
        "Traced error has occurred. Please send us your logs to help us improve the application.\n" +
        "Logs are located in " + Home.getHomeDirectory()
      );
    }
  }

  public static void feedbackNotify(String logMessage) {
    // Unlike feedback(String), this logs at SEVERE and then asks for logs in debug mode.
    getFeedbackLogger().log(Level.SEVERE, logMessage);
    notification();
  }
  
  public static void feedbackNotify(String logMessage, Throwable exception) {
    feedback(logMessage, exception);
    notification();
  }
}
