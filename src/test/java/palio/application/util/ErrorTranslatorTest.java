/*
 * Checks how ErrorTranslator.getErrorMessage turns exceptions into user texts. Known I/O and SQL
 * exception types map to bundle texts, and some SocketExceptions are matched on their message.
 * PalioException, OmeaException, DynamicInvocationException and plain wrappers are unwrapped, and
 * their own messages are joined by newlines ahead of the cause's text. Any other error gives its
 * message ending in a full stop, or its class name when it has no message.
 */
package palio.application.util;

import static org.junit.Assert.assertEquals;

import java.io.EOFException;
import java.io.IOException;
import java.net.*;
import java.sql.SQLException;

import org.junit.Test;

import palio.PalioException;
import torn.dynamic.DynamicInvocationException;
import torn.omea.framework.errors.OmeaException;

/** Error texts. */
public class ErrorTranslatorTest {
  /**
   * The text for EOFException, reused as the tail of many unwrapped chains.
   */
  private static final String EOF = "The connection to the server was closed unexpectedly.";

  private static void check(String expected, Throwable error) {
    assertEquals(expected, ErrorTranslator.getErrorMessage(error));
  }

  @Test
  public void wrappedServerErrorGivesItsTexts() {
    // The SQLException cause with the message "Connection refused" gets a database-connection text
    // instead of the generic database error line.
    check("Palio server error: saving\nThe connection to the database failed.",
        new PalioException("saving", new SQLException("Connection refused")));
  }

  @Test
  public void ioAndDatabaseErrorsGiveBundleTexts() {
    check("Database error: no column x", new SQLException("no column x"));
    check("The server cannot be reached from this computer.", new NoRouteToHostException("r"));
    check("The server refused the connection.", new ConnectException("c"));
    // SocketExceptions are matched on their message: reset and unreachable each have their own
    // text, and any other message falls back to the input/output template.
    check("The connection to the server was reset.", new SocketException("Connection reset by peer"));
    check("The network is not available.", new SocketException("Network is unreachable"));
    check("Input/output error: Broken pipe", new SocketException("Broken pipe"));
    check("Unknown server db.example.", new UnknownHostException("db.example"));
    check("The server did not answer in time.", new SocketTimeoutException("t"));
    check(EOF, new EOFException());
    check("Input/output error: disk full", new IOException("disk full"));
    // With no message, the class name takes the message's place in the same template.
    check("Database error: java.sql.SQLException", new SQLException());
    check("Input/output error: java.net.BindException", new BindException());
    check("Unknown server java.net.UnknownHostException.", new UnknownHostException());
    check("Input/output error: java.io.IOException", new IOException());
  }

  @Test
  public void wrappersAreUnwrapped() {
    check("Palio server error: outer\ninner\n" + EOF,
        new PalioException("outer", new PalioException("inner", new EOFException())));
    check("no nested", new PalioException("no nested", null));
    check("query failed\n" + EOF, new OmeaException("query failed", new EOFException()));
    // The message equals the cause's toString and adds nothing, so only the cause's text remains.
    check(EOF, new OmeaException(new EOFException().toString(), new EOFException()));
    check("alone", new OmeaException("alone"));
    check("torn.omea.framework.errors.OmeaException", new OmeaException(null));
    // A null message gives the class name, without the server error prefix.
    check("palio.PalioException", new PalioException(null, null));
    check("torn.dynamic.DynamicInvocationException", new DynamicInvocationException(null, null));
    check("call failed\nPalio server error: core\n" + EOF,
        new DynamicInvocationException("call failed", new PalioException("core", new EOFException())));
    // A plain RuntimeException's own message is dropped and only its cause's text appears.
    check(EOF, new RuntimeException("wrapper", new EOFException()));
  }

  @Test
  public void otherErrorsGiveMessageWithFullStopOrClassName() {
    check("Timeout.", new IllegalStateException("Timeout"));
    // A message already ending in a full stop gets no second one, and one ending in a newline is
    // left as it is.
    check("Timeout.", new IllegalStateException("Timeout."));
    check("Two lines\n", new IllegalStateException("Two lines\n"));
    check("java.lang.IllegalStateException", new IllegalStateException());
  }
}
