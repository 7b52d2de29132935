/*
 * Supplies the HTML body that LogViewer opens in the browser when a Report is a record's first log
 * parameter.
 */
package palio.application.log;

public interface Report {
  public String getHTML();
}
