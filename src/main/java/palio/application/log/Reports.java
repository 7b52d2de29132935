/*
 * Wraps a fixed HTML string as a Report that returns it unchanged on every getHTML call.
 */
package palio.application.log;

public class Reports {
  public static Report createStaticReport(final String html) {
    return new Report() {
      public String getHTML() {
        return html;
      }
    };
  }
}
