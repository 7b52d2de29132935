package palio.application.util;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import torn.util.Formatter;

/**
 * Klasa zawierajaca deklaracje formatow i formatterow uzywanych do
 * wyswietlania danych w interfejsie graficznym.
 */
public class DataFormats {

   private static DateFormat createDateFormat(String formatString) {
      SimpleDateFormat format = new SimpleDateFormat(formatString);
      format.setCalendar(Calendar.getInstance());
      // Non-lenient, so parsing rejects out-of-range fields such as month 13 instead of rolling
      // them over.
      format.setLenient(false);
      return format;
   }

   /** Format wyswietlania czasu, tj., godzin, minut i sekund. */
   public static final DateFormat timeFormat =
      createDateFormat("HH:mm:ss");

   /** Format wyswietlania czasu zawierajacego sprecyzowana date. */
   public static final DateFormat shortTimestampFormat =
      createDateFormat("dd/MM/yyyy, HH:mm");

   /** Format wyswietlania czasu zawierajacego sprecyzowanaa date. */
   public static final DateFormat longTimestampFormat =
   createDateFormat("dd MMM yyyy, EEE HH:mm");

   /** Format wyswietlania samej daty. */
   public static final DateFormat dateFormat =
      createDateFormat("dd MMM yyyy");

   /**
    * Nazwa wartosci <code>true</code> wykorzystywana w interfejsie
    * graficznym.
    */
   private static final String trueValue = "tak";

   /**
    * Nazwa wartosci <code>false</code> wykorzystywana w intefejsie
    * graficznym.
    */
   private static final String falseValue = "nie";

   /**
    * Formattter korzystajacy z metody <code>toString()</code> wartosci, aby ja
    * zakodowac.
    * @see torn.util.Formatter
    */
   public final static Formatter genericFormatter = new Formatter() {
      public String format(Object value) {
         // The value must not be null. The formatObject methods return an empty string for null
         // before getting here.
         return value.toString();
      }
   };

   /**
    * Formatter wyswietlajacy czas w formacie zaprogramowanym na stale.
    * @see #timeFormat
    */
   public final static Formatter timeFormatter =
      createFormatter(timeFormat);

   /**
    * Formatter wyswietlajacy daty w formacie zaprogramowanym na stale.
    * @see #dateFormat
    */
   public final static Formatter dateFormatter =
      createFormatter(dateFormat);

   /**
    * Formatter wyswietlajacy znaczniki czasu w formacie zaprogramowanym na stale.
    * @see #longTimestampFormat
    */
   public final static Formatter timestampFormatter =
      createFormatter(longTimestampFormat);

   /**
    * Formatter wyswietlajacy elementy kolekcji oddzielone przecinkami.
    */
   public final static Formatter collectionFormatter = new Formatter() {
      public String format(Object value) {
         // For example, [a, b, c] gives "a, b, c" and an empty collection gives "". Elements must
         // not be null.
         StringBuffer buf = new StringBuffer(128);
         boolean next = false;
         for (Iterator _elt = ((Collection)value).iterator(); _elt.hasNext();) {
            Object elt = _elt.next();
            if (next)
               buf.append(", ");
            else
               next = true;
            buf.append(elt.toString());
         }
         return buf.toString();
      }
   };

   public final static Formatter booleanFormatter = new Formatter() {
      public String format(Object value) {
         // Anything but a true Boolean, including non-Boolean values, is shown as the false text.
         return value instanceof Boolean && ((Boolean)value).booleanValue() ?
               trueValue : falseValue;
      }
   };


   /**
    * Formatter dla wartosci liczbowych, korzystajacy z metody
    * <code>toString()</code>.
    */
   public final static Formatter numberFormatter = new Formatter() {
      public String format(Object value) {
         return value.toString();
      }
   };


   /**
    * Zwraca standardowy formatter dla wartosci podanej klasy. Obslugiwane sa
    * daty, czasy, znaczniki czasu, kolekcje i wartosci logiczne; dla
    * pozostalych klas zwracany jest <code>genericFormatter</code>.
    * @param aClass typ klasy kolumny
    * @return odpowiedni formatter do przetwarzania takiego slota
    */
   public static Formatter getFormatterForClass(Class aClass) {
      // Classes are compared exactly, so subclasses such as ArrayList for Collection fall through
      // to genericFormatter.
      if (aClass == Date.class) {
         return dateFormatter;
      }
      if (aClass == java.sql.Date.class) {
         return dateFormatter;
      }
      if (aClass == Time.class) {
         return timeFormatter;
      }
      if (aClass == Timestamp.class) {
         return timestampFormatter;
      }
      if (aClass == Collection.class) {
         return collectionFormatter;
      }
      if (aClass == Boolean.class) {
         return booleanFormatter;
      }
      return genericFormatter;
   }

   /**
    * Shared and mutated by setTime, so every use is synchronized on it.
    */
   private final static Calendar calendar = Calendar.getInstance();

   /**
    * Zwraca standardowy formatter dla podanego obiektu.
    * @see #getFormatterForClass(Class)
    * @param obj obiekt przeksztalcany na napis
    * @return Odpowiedni formatter do przetwarzania takiego obiektu.
    */
   public static Formatter getFormatterForObject(Object obj) {
      if (obj instanceof Date) {
         synchronized(calendar) {
            final Date date = (Date)obj;
            calendar.setTime(date);
            if (date instanceof Time) {
               return timeFormatter;
            }
            // A value at exactly midnight is shown as a date only. For example, 00:00:00 gives a
            // date, while 00:00:01 gives a full timestamp.
            if (calendar.get(Calendar.HOUR_OF_DAY) == 0 &&
                  calendar.get(Calendar.MINUTE) == 0 &&
                  calendar.get(Calendar.SECOND) == 0) {
               return dateFormatter;
            }
         }
         return timestampFormatter;
      }
      if (obj instanceof Collection) {
         return collectionFormatter;
      }
      return genericFormatter;
   }

   public static final Formatter createFormatter
   (final DateFormat dateFormat) {
      return new Formatter() {
         public String format(Object o) {
            // A value that is not a Date throws ClassCastException.
            return dateFormat.format((Date)o);
         }
      };
   }

   public static String formatObject(Object obj, Class objClass) {
      // Null always gives an empty string and never reaches a formatter.
      return obj == null ? "" :
         getFormatterForClass(objClass).format(obj);
   }

   public static String formatObject(Object obj) {
      return obj == null ? "" :
         getFormatterForObject(obj).format(obj);
   }
}
