/*
 * Turns any Throwable into text for the user by its type: Omea and dynamic-invocation wrappers put
 * their own message before their cause's text, PalioException adds a text from the bundle and its
 * core, SQL and I/O errors map to texts from the errors bundle, and any other exception is
 * unwrapped through getCause until one of these types or the last cause is reached.
 * knownAsServerError is passed down so that the Palio text appears only once in a chain of server
 * errors.
 */
package palio.application.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import palio.PalioException;

import torn.dynamic.DynamicInvocationException;
import torn.omea.framework.errors.OmeaException;
import torn.omea.utils.JavaUtils;

/**
 * Klasa majaca sluzyc do tlumaczenia nazw blledow o ile mialoby to bylo mozliwe.
 */
public class ErrorTranslator {
   private static final ResourceBundle bundle =
      ResourceBundle.getBundle("palio/application/text/errors");

   /**
    * Zwraca komunikat, ktorego najlepiej uzyc dla podanego wyjatku. Metoda
    * przygotowuje komunikat najbardziej zrozumialy dla przecietnego uzytkownika.
    * Zawsze zostanie zwrocony komunikat, ktory moze zostac wyswietlony
    * uzytkownikowi.
    */
   public static String getErrorMessage(Throwable ex) {
      return getErrorMessage(ex, false);
   }

   /**
    * Type checks run before unwrapping, so an IOException that has a cause is still translated as
    * an IOException and not through its cause.
    */
   public static String getErrorMessage(Throwable ex, boolean knownAsServerError) {
      if (ex instanceof OmeaException)
         return getMessageFor((OmeaException)ex, knownAsServerError);
      if (ex instanceof PalioException)
         return getMessageFor((PalioException)ex, knownAsServerError);
      if (ex instanceof SQLException)
         return getMessageFor((SQLException)ex);
      if (ex instanceof IOException)
         return getMessageFor((IOException)ex);
      if (ex instanceof DynamicInvocationException)
         return getMessageFor((DynamicInvocationException)ex);
      if (ex.getCause() != null)
         return getErrorMessage(ex.getCause(), knownAsServerError);
      return getMessageFor(ex);
   }

   private static String getMessageFor(Throwable ex) {
      String msg = ex.getMessage();
      // A null message gives the class name. Otherwise a period is appended unless the text ends
      // with a newline or a period, so "Timeout" becomes "Timeout.".
      if (msg == null) {
         return ex.getClass().getName();
      } else if (!msg.endsWith("\n") && !msg.endsWith(".")) {
         msg = msg + '.';
      }
      return msg;
   }

   /** The message, or the class name where there is none. */
   private static String textOf(Throwable ex) {
      return ex.getMessage() != null ? ex.getMessage() : ex.getClass().getName();
   }

   private static String getMessageFor(OmeaException ex, boolean knownAsServerError) {
      Throwable cause = ex.getCause();
      String message = ex.getMessage();
      // The wrapper's own message is put first only when it is not empty and differs from
      // cause.toString(); if the message equals that string, the result is just the cause's
      // translation.
      if (cause == null) {
         return textOf(ex);
      } else if (!JavaUtils.isEmpty(message) && !message.equals(cause.toString())) {
         return message + '\n' + getErrorMessage(cause, knownAsServerError);
      } else {
         return getErrorMessage(cause, knownAsServerError);
      }
   }

   private static String getMessageFor(PalioException ex, boolean knownAsServerError) {
      Throwable nested = ex.getException();
      // A nested exception that is the exception itself counts as no nested exception, which keeps
      // the recursion from running forever.
      if (nested == null || nested == ex) {
         return textOf(ex);
      }
      // With knownAsServerError false and core "X", the result is the bundle's PalioException
      // text, then "X", a newline and the nested translation; nested calls get true, so a chain of
      // Palio errors carries that text only once.
      return (knownAsServerError ? "" : bundle.getString("PalioException"))
            + (ex.getCore() != null ? ex.getCore() : "") + '\n'
            + getErrorMessage(nested, true);
   }

   private static String getMessageFor(SQLException exception) {
      String message = textOf(exception);
      // Any message mentioning "connection" in any case maps to one generic text.
      if (message.toLowerCase().indexOf("connection") != -1) {
         return bundle.getString("SQLException(connection)");
      }
      return bundle.getString("SQLException") + ' '
      + message;
   }

   private static String getMessageFor(DynamicInvocationException ex) {
      Throwable cause = ex.getNestedException();
      String message = ex.getMessage();
      if (cause == null) {
         return textOf(ex);
      } else if (!JavaUtils.isEmpty(message) && !message.equals(cause.toString())) {
         // Unlike the Omea branch, the cause here is translated with knownAsServerError set back
         // to false.
         return message + '\n' + getErrorMessage(cause, false);
      } else {
         return getErrorMessage(cause, false);
      }
   }

   private static String getMessageFor(IOException ex) {
      // Socket errors are checked by subclass first and then by message text; a SocketException
      // that matches none of these gets the generic IOException text.
      if (ex instanceof SocketException) {
         if (ex instanceof NoRouteToHostException) {
            return bundle.getString("NoRouteToHostException");
         }
         if (ex instanceof ConnectException) {
            return bundle.getString("ConnectException");
         }
         // The match ignores case, so "Connection reset by peer" is caught here.
         if (textOf(ex).toLowerCase().indexOf("connection reset") != -1) {
            return bundle.getString("SocketException(connection)");
         }
         if (textOf(ex).toLowerCase().indexOf("network") != -1) {
            return bundle.getString("SocketException(network)");
         }
      }
      if (ex instanceof UnknownHostException) {
         // The exception's text fills the placeholder in the bundle pattern.
         return MessageFormat.format
         (bundle.getString("UnknownHostException"), textOf(ex));
      }
      if (ex instanceof InterruptedIOException) {
         return bundle.getString("InterruptedIOException");
      }
      if (ex instanceof EOFException) {
         return bundle.getString("EOFException");
      }
      // No separator is added, so the exception text follows the bundle text directly.
      return bundle.getString("IOException") + textOf(ex);
   }

}
