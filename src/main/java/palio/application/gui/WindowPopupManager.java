/*
 * Creates WindowPopupProxy objects that build windows lazily from a Factory. The options are one
 * reused window disposed after staying hidden past a timeout, one window kept until disposed, a
 * new window per popup disposed when hidden, and a decorator that runs a handler first.
 * Reused-window proxies register with one shared Swing Timer, started on the first registration,
 * that ticks every 20 seconds. popupWindow takes the window from the subclass and shows it.
 */
package palio.application.gui;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.Timer;

import torn.dynamic.Factory;
import torn.dynamic.MethodInvocation;
import torn.gui.frame.WindowPopupHandler;
import torn.gui.frame.WindowPopupProxy;
import torn.util.Disposable;
import torn.util.WeakCollection;

public class WindowPopupManager {
  private static final int SECOND = 1000;
  private static final int MINUTE = SECOND*60;

  /**
   * The timer fires every 20,000 ms, so a hidden window is disposed up to 20 s after its timeout.
   * With the 5-minute default, that is between 300 and 320 s after hiding.
   */
  private static final int timerDelay = SECOND * 20;

  /**
   * 300,000 ms. It is read only when reuseOneWindow(factory) creates a proxy, so a change affects
   * later proxies only.
   */
  private static int defaultWindowTimeout = MINUTE * 5;

  private static Timer timer = null;
  private static WeakCollection registeredProxies = null;

  /**
   * This shares the class lock with registerForTimerEvents, so no proxy is added while the
   * collection is iterated.
   */
  private synchronized static void broadcastTimerTick() {
    long currentTime = System.currentTimeMillis();
    for ( Iterator iterator = registeredProxies.iterator(); iterator.hasNext(); ) {
      Proxy proxy = (Proxy)iterator.next();
      proxy.timerTick(currentTime);
    }
  }

  /**
   * The first registration creates the WeakCollection and starts the timer; each later proxy is
   * just added.
   */
  private synchronized static void registerForTimerEvents(Proxy proxy) {
    if ( timer == null ) {
      registeredProxies = new WeakCollection(new LinkedList());
      timer = new Timer(timerDelay, new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          broadcastTimerTick();
        }
      });
      timer.start();
    }
    registeredProxies.add(proxy);
  }

  private static abstract class Proxy extends ComponentAdapter implements WindowPopupProxy {
    public final Window popupWindow() {
      Window window = getWindow();
      if ( window != null )
        window.setVisible(true);
      return window;
    }
    /**
     * Does nothing by default; only ReuseOneWindowProxy overrides it.
     */
    void timerTick(long currentTime) {}
  }

  private static class ReuseOneWindowProxy extends Proxy implements Disposable {
    final Factory windowFactory;
    final int windowTimeout;
    Window window;
    /**
     * -1 means the window is shown, or not created yet. Otherwise it holds the time in
     * milliseconds when the window was hidden.
     */
    long timeClosed = -1;

    public ReuseOneWindowProxy(Factory windowFactory, int windowTimeout) {
      this.windowFactory = windowFactory;
      this.windowTimeout = windowTimeout;
      registerForTimerEvents(this);
    }

    public Window getWindow() {
      // Each request clears the hidden time, so a window reopened before the next tick is not
      // disposed.
      timeClosed = -1;
      if ( window == null ) {
        window = (Window)windowFactory.createObject();
        if ( window == null )
          return null;
        // The listener is added once per created window, so componentHidden records each hide.
        window.addComponentListener(this);
      }
      return window;
    }

    public void componentHidden(ComponentEvent e) {
      timeClosed = System.currentTimeMillis();
    }

    protected void timerTick(long currentTime) {
      if ( window == null || timeClosed == -1 )
        return;
      // For example, a window hidden at time t with timeout 300,000 is still kept at t+300,000.
      // The first tick after that moment disposes it, and the next getWindow builds a new window.
      if ( currentTime - timeClosed > windowTimeout ) {
        timeClosed = -1;
        window.removeComponentListener(this);
        window.dispose();
        window = null;
      }
    }

    public void dispose() {
      if ( window != null ) {
        timeClosed = -1;
        window.dispose();
        window = null;
      }
    }

    /**
     * If the proxy is finalized, its window is disposed too.
     */
    protected void finalize() throws Throwable {
      dispose();
      super.finalize();
    }
  }

  /**
   * The window is created once, and the factory is released once it has made that window.
   */
  private static class SingleWindowProxy extends Proxy implements Disposable {
    Factory windowFactory;
    Window window;

    public SingleWindowProxy(Factory windowFactory) {
      this.windowFactory = windowFactory;
    }

    public Window getWindow() {
      if ( window == null ) {
        window = (Window)windowFactory.createObject();
        // The factory is dropped only after it yields a window, so a null result lets a later call
        // try again.
        if ( window != null )
          windowFactory = null;
      }
      return window;
    }

    public void dispose() {
      if ( window != null ) {
        window.dispose();
        window = null;
      }
    }

    protected void finalize() throws Throwable {
      dispose();
      super.finalize();
    }
  }

  private static class MultipleWindowsProxy extends Proxy {
    final Factory windowFactory;

    public MultipleWindowsProxy(Factory windowFactory) {
      this.windowFactory = windowFactory;
    }

    public Window getWindow() {
      Window window = (Window)windowFactory.createObject();
      if ( window == null )
        return null;
      // componentHidden disposes each window when it is hidden, so every popup shows a fresh
      // window.
      window.addComponentListener(this);
      return window;
    }

    public void componentHidden(ComponentEvent e) {
      Window window = (Window)e.getSource();
      window.removeComponentListener(this);
      window.dispose();
    }
  }

  private static class DecoratedProxy extends Proxy {
    final WindowPopupProxy proxy;
    final WindowPopupHandler handler;

    public DecoratedProxy(WindowPopupProxy proxy, WindowPopupHandler handler) {
      this.proxy = proxy;
      this.handler = handler;
    }

    public Window getWindow() {
      Window window = proxy.getWindow();
      // The handler runs on every request, including when the inner proxy returns a window it
      // already holds.
      if ( handler != null && window != null )
        handler.prepareWindow(window);
      return window;
    }
  }

  public static WindowPopupProxy reuseOneWindow(Factory windowFactory,
                                                int windowTimeout)
  {
    return new ReuseOneWindowProxy(windowFactory, windowTimeout);
  }

  public static WindowPopupProxy reuseOneWindow(Factory windowFactory) {
    return new ReuseOneWindowProxy(windowFactory, defaultWindowTimeout);
  }

  public static WindowPopupProxy createSingleWindow(Factory windowFactory)
  {
    return new SingleWindowProxy(windowFactory);
  }

  public static WindowPopupProxy createMultipleWindows(Factory windowFactory)
  {
    return new MultipleWindowsProxy(windowFactory);
  }

  public static WindowPopupProxy decorateProxy(WindowPopupProxy proxy,
                                               WindowPopupHandler decorator)
  {
    return new DecoratedProxy(proxy, decorator);
  }

  /**
   * A MethodInvocation that calls popupWindow on the given proxy.
   */
  public static MethodInvocation invocation(WindowPopupProxy proxy) {
    return new MethodInvocation(proxy, "popupWindow");
  }

  public static void setDefaultWindowTimeout(int newDefaultWindowTimeout) {
    defaultWindowTimeout = newDefaultWindowTimeout;
  }

  public static int getDefaultWindowTimeout() {
    return defaultWindowTimeout;
  }
}
