package palio.application.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import palio.application.log.CommonsLogger;

/**
 * Klasa udostepniajaca tlumaczenia dla najpospolitszych wyrazow i zwrotow
 * uzywanych w systemie
 */
public class CommonsLanguage {
   private static final ResourceBundle bundle =
      ResourceBundle.getBundle("palio/application/text/commons");

   /**
    * Znak spacji ' '.
    */
   public static final String SPACE = " ";

   /**
    * Zwraca tlumacznie wskazanego zwrotu.
    * @param constant nazwany zwrot do tlumaczenia
    * @return tlumaczenie zwrotu
    */
   public static String getText(String constant) {
      try {
         // A missing key is logged and the key itself is returned, so the UI shows the key instead
         // of failing.
         return bundle.getString(constant);
      } catch(MissingResourceException e) {
         warn("bundle-missing", constant);
         return constant;
      }
   }

   /**
    * Zwraca tlumacznie wskazanego zwrotu.
    * @return tlumaczenie zwrotu
    */
   public static String getText(String constant, String... args) {
      try {
         // The array is spread into the placeholders {0}, {1}, and so on. A malformed pattern also
         // falls back to the key.
         return MessageFormat.format(bundle.getString(constant), (Object[]) args);
      } catch(MissingResourceException e) {
         warn("bundle-missing", constant);
      } catch(IllegalArgumentException e) {
         warn("bundle-invalid", constant);
      }
      return constant;
   }

   private static void warn(String type, String constant) {
      // The log entry carries the bundle path, the key and the default locale.
      CommonsLogger.feedback(type, "palio/application/text/commons:" + constant,
                             Locale.getDefault().toString());
   }
}
