/*
 * Holds process-wide application state: a title and a home directory, each meant to be set once,
 * and a global configuration created lazily from configuration.xml in that directory.
 */
package palio.application;

import java.io.File;

import palio.application.config.Configuration;

public class Home {
  private static String applicationTitle = null;
  public static void setApplicationTitle(String title) {
    assert applicationTitle == null;
    applicationTitle = title;
  }
  public static String getApplicationTitle() { return applicationTitle; }

  private static File homeDirectory = null;
  public static void setHomeDirectory(File home) {
    assert homeDirectory == null;
    homeDirectory = home;
  }

  /**
   * Makes sure a directory exists at the home path; a plain file found there is deleted and a
   * directory is created in its place.
   */
  public static File getHomeDirectory() {
    if (!homeDirectory.exists())
      homeDirectory.mkdirs();
    if (homeDirectory.exists())
      if (homeDirectory.isDirectory())
        return homeDirectory;
      else
        homeDirectory.delete();
    homeDirectory.mkdirs();
    return homeDirectory;
  }  


  private static Configuration global = null;
  public static Configuration getGlobalConfiguration() {
    if (global == null)
      global = new Configuration("configuration.xml");
    return global;
  }

  /**
   * Sessions share the one global configuration object.
   */
  public static Configuration getSessionConfiguration() {
    return getGlobalConfiguration();
  }

  public static void saveAll() {
    if (global != null) global.save();
  }
}
