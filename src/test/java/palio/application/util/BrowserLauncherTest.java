/*
 * Tests BrowserLauncher with the browser command taken from the global configuration key
 * browser.launch-path, inside a temporary home directory. One test writes a shell script that
 * saves its first argument to a file and checks that the URL, spaces included, arrives as one
 * argument. The other test checks the dialog text shown when no command is set, and the single
 * SEVERE log record written when the command cannot be started.
 */
package palio.application.util;

import static org.junit.Assert.*;
import static palio.application.ListSelector.onEDT;

import java.awt.*;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.List;
import java.util.logging.*;

import javax.swing.*;

import org.junit.BeforeClass;
import org.junit.Test;

import palio.application.Home;
import palio.application.config.ConfigurationTest;
import palio.application.log.CommonsLogger;

/** BrowserLauncher with the configured command. */
public class BrowserLauncherTest {
  static File dir;

  @BeforeClass public static void setUp() throws Exception {
    dir = Files.createTempDirectory("t3browser").toFile();
    Home.setHomeDirectory(dir);
    CommonsLogger.initialize();
  }

  @Test(timeout = 15000)
  public void openUrlRunsTheConfiguredCommandWithTheUrl() throws Exception {
    // The spaces in the script name and in the URL check that neither is split into separate
    // arguments.
    File script = new File(dir, "my browser.sh"), arg = new File(dir, "arg.txt");
    // The script writes to a .tmp file and then renames it, so the polling loop never sees arg.txt
    // half-written.
    Files.write(script.toPath(), ("#!/bin/sh\necho \"$1\" > " + arg + ".tmp && mv " + arg + ".tmp " + arg + "\n").getBytes());
    assertTrue(script.setExecutable(true));
    Home.getGlobalConfiguration().setString("browser.launch-path", script.getPath());
    assertTrue(BrowserLauncher.checkBrowserConfigured(null));
    BrowserLauncher.openURL("file:/tmp/my page.html");
    while (!arg.exists()) Thread.sleep(50);
    assertEquals("file:/tmp/my page.html\n", new String(Files.readAllBytes(arg.toPath())));
  }

  @Test(timeout = 15000)
  public void missingOrBrokenCommandIsReported() throws Exception {
    Home.getGlobalConfiguration().setString("browser.launch-path", null);
    // text collects the message of the next dialog, which is answered with OK.
    StringBuilder text = ConfigurationTest.answer(null, "OK");
    // Run on the event dispatch thread because the check shows a dialog when no browser is set.
    assertFalse(onEDT(() -> BrowserLauncher.checkBrowserConfigured(null)));
    assertEquals("No web browser is set.\nChoose the browser program in the preferences.\n", text.toString());
    text = ConfigurationTest.answer(null, "OK");
    onEDT(() -> { BrowserLauncher.openURL("http://example.org"); return null; });
    assertEquals("No web browser is set.\nChoose the browser program in the preferences.\n", text.toString());

    List<LogRecord> records = new ArrayList<>();
    // Only SEVERE records are kept, so other log output does not change the expected count of one.
    Logger.getLogger("palio.application").addHandler(new Handler() {
      public void publish(LogRecord r) { if (r.getLevel() == Level.SEVERE) records.add(r); }
      public void flush() { }
      public void close() { }
    });
    Home.getGlobalConfiguration().setString("browser.launch-path", new File(dir, "no-such-browser").getPath());
    BrowserLauncher.openURL("http://example.org");
    assertEquals(1, records.size());
    assertEquals("The web browser cannot be started", records.get(0).getMessage());
    assertNotNull(records.get(0).getThrown());
  }
}
