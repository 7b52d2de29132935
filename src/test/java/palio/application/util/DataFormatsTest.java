/*
 * Checks the display strings that DataFormats.formatObject gives for dates, times, booleans,
 * collections and null. The first test formats by the value's runtime type; the second passes a
 * declared class alongside the value. Fixing the default locale to English keeps month and weekday
 * names predictable.
 */
package palio.application.util;

import static org.junit.Assert.assertEquals;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Formatting. */
public class DataFormatsTest {
  @BeforeClass
  public static void english() {
    // Month and weekday names depend on the default locale, so it is fixed before any test runs.
    Locale.setDefault(Locale.ENGLISH);
  }

  /**
   * Builds a local time on one fixed day, 5 March 2024.
   */
  private static Date at(int hour, int minute, int second) {
    return new GregorianCalendar(2024, Calendar.MARCH, 5, hour, minute, second).getTime();
  }

  @Test
  public void formatsValuesForDisplay() {
    // A date-time exactly at midnight prints as a date only; one second past midnight it gains the
    // weekday and time, with the seconds dropped, so 00:00:01 prints as 00:00.
    assertEquals("05 Mar 2024", DataFormats.formatObject(at(0, 0, 0)));
    assertEquals("05 Mar 2024, Tue 10:30", DataFormats.formatObject(at(10, 30, 0)));
    assertEquals("05 Mar 2024, Tue 00:00", DataFormats.formatObject(at(0, 0, 1)));
    assertEquals("a, b", DataFormats.formatObject(Arrays.asList("a", "b")));
    assertEquals("", DataFormats.formatObject(null));
    assertEquals("42", DataFormats.formatObject(42));
    assertEquals("14:30:00", DataFormats.formatObject(Time.valueOf("14:30:00")));
    // java.sql.Time values print with seconds and are not shortened at midnight.
    assertEquals("00:00:00", DataFormats.formatObject(Time.valueOf("00:00:00")));
  }

  @Test
  public void formatsByDeclaredClass() {
    assertEquals("10:30:15", DataFormats.formatObject(new Time(at(10, 30, 15).getTime()), Time.class));
    assertEquals("05 Mar 2024, Tue 10:30", DataFormats.formatObject(new Timestamp(at(10, 30, 0).getTime()), Timestamp.class));
    assertEquals("05 Mar 2024", DataFormats.formatObject(new java.sql.Date(at(10, 30, 0).getTime()), java.sql.Date.class));
    // With Date.class declared, the time of day is dropped even though it is 10:30.
    assertEquals("05 Mar 2024", DataFormats.formatObject(at(10, 30, 0), Date.class));
    assertEquals("tak", DataFormats.formatObject(true, Boolean.class));
    assertEquals("nie", DataFormats.formatObject(false, Boolean.class));
    assertEquals("x, y", DataFormats.formatObject(Arrays.asList("x", "y"), Collection.class));
    // Declaring List.class gives the list's bracketed toString; only Collection.class gives the
    // comma-joined form.
    assertEquals("[x]", DataFormats.formatObject(Arrays.asList("x"), List.class));
    assertEquals("", DataFormats.formatObject(null, Date.class));
  }
}
