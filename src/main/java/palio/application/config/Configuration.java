/*
 * Keeps application settings in an XML file in the home directory, read with dom4j through a
 * factory that makes every element a Configuration.Element. Settings are addressed by
 * dot-separated paths, and missing elements are created on demand. Every element mutation takes
 * writeOrSaveLock and sends an event up through its ancestors to the root. The root's listener
 * marks the document dirty, schedules a save five minutes later on a shared daemon timer and
 * releases the lock, and save holds the same lock while writing. The connect methods bind controls
 * and windows to paths in both directions.
 */
package palio.application.config;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentFactory;
import org.dom4j.DocumentHelper;
import org.dom4j.Namespace;
import org.dom4j.Node;
import org.dom4j.QName;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.dom4j.tree.DefaultElement;

import palio.application.Home;
import palio.application.config.gui.XMLControl;
import palio.application.gui.Control;
import palio.application.gui.Controls;
import palio.application.log.CommonsLogger;
import palio.application.util.CommonsLanguage;
import palio.application.util.Messages;

import torn.gui.DateField;
import torn.gui.TimestampField;
import torn.omea.utils.JavaUtils;
import torn.util.FormatHandler;
import torn.util.FormatHandlers;

public class Configuration {
  /**
   * Makes the reader and new documents build Element instances, which the casts throughout this
   * class rely on.
   */
  private final DocumentFactory documentFactory = new DocumentFactory() {
    public org.dom4j.Element createElement(QName qname) {
      return new Element(qname);
    }
  };

  private static final long SAVE_DELAY = 300000; // 5 minutes

  /**
   * One daemon timer thread is shared by all configurations, so it does not keep the process
   * alive; a save still pending at exit runs only if save is called directly.
   */
  private static final Timer storageDelay = new Timer(true);
  /**
   * Reentrant, so a thread holding it for a mutation can lock again for nested mutations or a
   * save; each lock must be matched by one unlock.
   */
  private final Lock writeOrSaveLock = new ReentrantLock();

  private final Document document;
  private final File sourceFile;
  public Configuration(String fileName) {
    this.sourceFile = new File(Home.getHomeDirectory(), fileName);
    // When parsing fails the user is asked what to do: the retry choice, answered as YES_OPTION,
    // rereads the file, and any other answer starts from an empty configuration root that replaces
    // the file at the first save after a change.
    if (sourceFile.exists())
      while (true) {
        SAXReader builder = new SAXReader();
        builder.setDocumentFactory(documentFactory);
        Document document;
        try {
          document = builder.read(sourceFile);
        } catch (DocumentException e) {
          int result = Messages.showOptionDialog(null, CommonsLanguage.getText("configuration.cannot-load", sourceFile.getPath()), CommonsLanguage.getText("configuration.cannot-load-title"), new Object[]{CommonsLanguage.getText("generics.try-again"), CommonsLanguage.getText("configuration.load-default")});
          if (result == JOptionPane.YES_OPTION) continue;
          document = DocumentHelper.createDocument(new Element("configuration"));
        }
        this.document = document; break;
      }
    else
      this.document = DocumentHelper.createDocument(new Element("configuration"));

    // each modification locks writeOrSaveLock in Element and releases it here once it reaches the root
    getRoot().addConfigurationListener(new ConfigurationListener() {
      // Runs on the thread that made the change, after the listeners of the changed element and of
      // its ancestors below the root.
      public void contentChanged(Element source) {
        // Only the first change since the last save schedules a task; for example, changes at
        // minutes 0, 1 and 2 are all written by the single save at minute 5.
        if (!needToSave) putSaveTask();
        needToSave = true;
        Logger.getLogger("palio.application.config").config(sourceFile.getPath()+':'+source+" content changed");
        writeOrSaveLock.unlock();
      }
      public void childAdded(Element parent, Element child) {
        if (!needToSave) putSaveTask();
        needToSave = true;
        Logger.getLogger("palio.application.config").config(sourceFile.getPath()+':'+child+" added to "+parent);
        writeOrSaveLock.unlock();
      }
      public void childRemoved(Element parent, Element child) {
        if (!needToSave) putSaveTask();
        needToSave = true;
        Logger.getLogger("palio.application.config").config(sourceFile.getPath()+':'+child+" removed from "+parent);
        writeOrSaveLock.unlock();
      }
    });
  }

  /**
   * Read and written only while writeOrSaveLock is held.
   */
  private boolean needToSave = false;
  private void putSaveTask() {
    storageDelay.schedule(new TimerTask() {
      public void run() {
        save();
      }
    }, SAVE_DELAY);
  }

  /**
   * Does nothing when there are no changes. Otherwise it rewrites the whole file. On failure the
   * user may retry. Otherwise another attempt is scheduled after SAVE_DELAY, as after a change.
   */
  public void save() {
    // Taking the mutation lock means the document cannot change while it is being written.
    writeOrSaveLock.lock();
    try {
      if (!needToSave) return;
      while(true) {
      try {
          OutputFormat formatter = OutputFormat.createPrettyPrint();
          XMLWriter writer = new XMLWriter( new FileOutputStream(sourceFile), formatter);
          try {
            writer.write(document);
          } finally {
            writer.close();
          }
          // Cleared only after a successful write, so a failure leaves the document marked for the
          // next attempt.
          needToSave = false;
          CommonsLogger.getLogger("palio.application.config").config("Configuration saved to "+sourceFile.getPath());
          break;
        } catch(IOException e){
          CommonsLogger.getLogger("palio.application.config").log(Level.WARNING, "Failed to save configuration to "+sourceFile.getPath(), e);
          // The two dialogs differ only in the label of the second option; both answers reschedule
          // the save rather than drop the changes.
          if (SwingUtilities.isEventDispatchThread()) {
            int result = Messages.showOptionDialog(null, CommonsLanguage.getText("configuration.cannot-save", sourceFile.getPath()), CommonsLanguage.getText("configuration.cannot-save-title"), new Object[]{CommonsLanguage.getText("generics.try-again"), CommonsLanguage.getText("generics.cancel")});
            if (result == JOptionPane.YES_OPTION) continue;
            putSaveTask();
          } else {
            int result = Messages.showOptionDialog(null, CommonsLanguage.getText("configuration.cannot-save", sourceFile.getPath()), CommonsLanguage.getText("configuration.cannot-save-title"), new Object[]{CommonsLanguage.getText("generics.try-again"), CommonsLanguage.getText("configuration.save-later")});
            if (result == JOptionPane.YES_OPTION) continue;
            putSaveTask();
          }
          break;
        }
      }
    } finally {
      writeOrSaveLock.unlock();
    }
  }

  /**
   * The cast holds because the document factory creates only Element instances.
   */
  public Element getRoot() { return (Element)document.getRootElement(); }

  /**
   * Follows the path from the root, taking the first child with each name and creating missing
   * ones; for example, window.main.left yields root/window/main/left, and an empty path yields the
   * root. Creating elements fires childAdded, so reading an absent key marks the configuration
   * dirty.
   */
  public Element getAnyElement(String path) {
    StringTokenizer tokenizer = new StringTokenizer(path, ".");
    Element element = getRoot();
    while (tokenizer.hasMoreTokens()) {
      String token = tokenizer.nextToken();
      Element next = (Element)element.element(token);
      if (next == null) next = (Element)element.addElement(token);
      element = next;
    }
    return element;
  }

  /**
   * Creates missing elements for every segment but the last and returns all children named by the
   * last segment, which may be none.
   */
  public Collection<Element> getAnyElements(String path) {
    StringTokenizer tokenizer = new StringTokenizer(path, ".");
    Element lastElement = getRoot();
    String lastToken = null;
    while (tokenizer.hasMoreTokens()) {
      if (lastToken != null) {
        Element element = (Element)lastElement.element(lastToken);
        if (element == null) element = (Element)lastElement.addElement(lastToken);
        lastElement = element;
      }
      lastToken = tokenizer.nextToken();
    }

    return lastElement.elements(lastToken);
  }

  public Collection<String> getStrings(String path) {
    ArrayList<String> texts = new ArrayList<String>();
    for (Element element : getAnyElements(path)) {
      String text = element.getText();
      // Elements with empty text are skipped.
      if (!JavaUtils.isEmpty(text)) texts.add(text);
    }
    return texts;
  }

  public void addString(String path, String text) {
    StringTokenizer tokenizer = new StringTokenizer(path, ".");
    Element lastElement = getRoot();
    String lastToken = null;
    while (tokenizer.hasMoreTokens()) {
      if (lastToken != null) {
        Element element = (Element)lastElement.element(lastToken);
        if (element == null) element = (Element)lastElement.addElement(lastToken);
        lastElement = element;
      }
      lastToken = tokenizer.nextToken();
    }

    // Always appends a new element, so the same text can be stored more than once.
    lastElement.addElement(lastToken).setText(text);
  }

  public void removeString(String path, String text) {
    StringTokenizer tokenizer = new StringTokenizer(path, ".");
    Element lastElement = getRoot();
    String lastToken = null;
    while (tokenizer.hasMoreTokens()) {
      if (lastToken != null) {
        Element element = (Element)lastElement.element(lastToken);
        if (element == null) element = (Element)lastElement.addElement(lastToken);
        lastElement = element;
      }
      lastToken = tokenizer.nextToken();
    }

    Element elementToRemove = null;
    // Only the first matching child is removed; when nothing matches, nothing changes and no event
    // fires.
    for (Iterator iterator = lastElement.elementIterator(lastToken); iterator.hasNext(); ) {
      Element element = (Element)iterator.next();
      if (text.equals(element.getText())) { elementToRemove = element; break; }
    }

    if (elementToRemove != null) lastElement.removeNode(elementToRemove);
  }

  
  public void addConfigurationListener(String key, ConfigurationListener l) {
    getAnyElement(key).addConfigurationListener(l);
  }

  public void removeConfigurationListener(String key, ConfigurationListener l) {
    getAnyElement(key).removeConfigurationListener(l);
  }

  private synchronized String getString(String key) {
    return getAnyElement(key).getText();
  }

  public String getString(String key, String defaultValue) {
    String value = getString(key);
    // Missing and empty values both yield the default.
    if (JavaUtils.isEmpty(value)) {
      return defaultValue;
    }
    return value;
  }

  public Object getObject(String key, FormatHandler handler, Object defaultValue) {
    String value = getString(key);
    try {
      // Text the handler cannot parse, such as abc under an integer key, is cleared from the
      // configuration and the default is returned, so the bad value is not parsed again.
      return JavaUtils.isEmpty(value) ? defaultValue : handler.parse(value);
    } catch (ParseException e) {
      setString(key, null);
      return defaultValue;
    }
  }

  public void setString(String key, String value) {
    Element element = getAnyElement(key);
    // Null or empty values clear the element instead of storing empty text, so later reads return
    // the default.
    if (JavaUtils.isEmpty(value))
      element.clearContent();
    else
      element.setText(value);
  }

  public void setObject(String key, FormatHandler handler, Object value) {
    setString(key, handler.format(value));
  }

  /**
   * The cast relies on the boolean handler returning a Boolean; the boxed default is returned as
   * it is.
   */
  public boolean getBoolean(String key, boolean defaultValue) {
    return (Boolean)getObject(key, FormatHandlers.booleanFormatHandler(), defaultValue);
  }

  public void setBoolean(String key, boolean value) {
    setObject(key, FormatHandlers.booleanFormatHandler(), value);
  }

  
  /**
   * Writes dates with a time, and reads a 10-character value as a date alone and any other length
   * as date and time.
   */
  private static final FormatHandler dateHandler = new FormatHandler() {
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public String format(Object obj) {
      Date date = (Date)obj;
      return date == null ? null : dateTimeFormat.format(date);
    }

    public Object parse(String str) throws ParseException {
      if(str.length() == 10)
        return dateFormat.parse(str);
      else
        return dateTimeFormat.parse(str);
    }
  };

  public int getInt(String key, int defaultValue) {
    return (Integer)getObject(key, FormatHandlers.integerFormatHandler(), defaultValue);
  }

  public void setInt(String key, int value) {
    setObject(key, FormatHandlers.integerFormatHandler(), value);
  }

  public <O> void connect(final Control<O> control, final String path, final FormatHandler handler, final O defaultValue) {
    // The control starts from the stored value, or from the default when the value is absent or
    // cannot be parsed.
    control.setValue((O)getObject(path, handler, defaultValue));

    class Listener implements ChangeListener, ConfigurationListener {
      /**
       * Set while the control writes its own value, so the configuration event this causes is not
       * fed back into the control.
       */
      boolean ignoreConfigurationChange = false;
      public void stateChanged(ChangeEvent e) {
        ignoreConfigurationChange = true;
        Configuration.this.setObject(path, handler, control.getValue());
        ignoreConfigurationChange = false;
      }

      /**
       * Fires for changes to the path's element and, because events bubble up, to any element
       * below it.
       */
      public void contentChanged(Element source) {
        if (ignoreConfigurationChange) return;
        control.setValue((O)Configuration.this.getObject(path, handler, defaultValue));
      }

      public void childAdded(Element parent, Element child) { }
      public void childRemoved(Element parent, Element child) { }
    }

    Listener listener = new Listener();
    control.addChangeListener(listener);
    // Registering creates the path's element if it is absent.
    addConfigurationListener(path, listener);
  }

  public void connect(XMLControl control, final String path) {
    // The control works on the element directly, with no default or format handling.
    control.setElement(getAnyElement(path));
  }

  public void connect(final JToggleButton control, String path, boolean defaultValue) {
    connect(Controls.asControl(control), path, FormatHandlers.booleanFormatHandler(), defaultValue);
  }

  public void connect(final DateField control, final String path, Date defaultValue) {
    connect(Controls.asControl(control), path, dateHandler, defaultValue);
  }

  public void connect(final TimestampField control, final String path, Date defaultValue) {
    connect(Controls.asControl(control), path, dateHandler, defaultValue);
  }

  
  public void connect(final Window window, final String path) {
    // Marks a coordinate that is not stored; the window's current size or position is then kept.
    final int DEFAULT_VALUE = -1;
    // The capacity fits the path plus the longest suffix, .height; each setLength call below cuts
    // the builder back to the bare path before the next suffix.
    StringBuilder builder = new StringBuilder(path.length()+7);
    builder.append(path); builder.append(".left");
    int left = getInt(builder.toString(), DEFAULT_VALUE);
    builder.setLength(path.length()); builder.append(".top");
    int top = getInt(builder.toString(), DEFAULT_VALUE);
    builder.setLength(path.length()); builder.append(".width");
    int width = getInt(builder.toString(), DEFAULT_VALUE);
    builder.setLength(path.length()); builder.append(".height");
    int height = getInt(builder.toString(), DEFAULT_VALUE);
    Rectangle gcBounds = window.getGraphicsConfiguration().getBounds();
    // The stored size is capped at the bounds of the window's graphics configuration.
    if (width != DEFAULT_VALUE && height != DEFAULT_VALUE) {
      Dimension size = window.getSize();
      size.width = Math.min(width, gcBounds.width);
      size.height = Math.min(height, gcBounds.height);
      window.setSize(size);
      window.validate();
    }
    Dimension windowSize = window.getSize();
    // Positions are stored relative to the screen and capped so the far edge stays 4 pixels inside
    // it; for example, screen width 1920, window width 800 and stored left 1500 give min(1500,
    // 1116) = 1116.
    int x = left != DEFAULT_VALUE ?
        gcBounds.x+Math.min(left, gcBounds.width-windowSize.width-3-1) :
        window.getX();
    int y = top != DEFAULT_VALUE ?
        gcBounds.y+Math.min(top, gcBounds.height-windowSize.height-3-1) :
        window.getY();
    window.setLocation(x, y);
    
    window.addComponentListener(new ComponentListener() {
      // Each move or resize writes all four values, each as a separate mutation with its own
      // event.
      private void store() {
        Rectangle bounds = window.getBounds();
        Rectangle gcBounds = window.getGraphicsConfiguration().getBounds();
        setInt(path+".left", bounds.x-gcBounds.x);
        setInt(path+".top", bounds.y-gcBounds.y);
        setInt(path+".width", bounds.width);
        setInt(path+".height", bounds.height);
      }
      public void componentResized(ComponentEvent e) { if (e.getComponent() == window) store(); }
      public void componentMoved(ComponentEvent e) { if (e.getComponent() == window) store(); }
      public void componentShown(ComponentEvent e) { }
      public void componentHidden(ComponentEvent e) { }
    });
  }

  /**
   * DOM element whose mutators lock writeOrSaveLock before changing anything and fire events that
   * carry the lock up to the root listener, which releases it.
   */
  public class Element extends DefaultElement {
    public Element(String name) { super(documentFactory.createQName(name)); }
    public Element(QName qname) { super(qname); }
    public Element(QName qname, int attributeCount) { super(qname, attributeCount); }
    public Element(String name, Namespace namespace) { super(name, namespace); }

    public org.dom4j.Element addAttribute(String name, String value) {
      writeOrSaveLock.lock();
      org.dom4j.Element element = super.addAttribute(name, value);
      fireConfigurationContentChanged(this);
      return element;
    }

    public void setText(String text) {
      writeOrSaveLock.lock();
      super.setText(text);
      fireConfigurationContentChanged(this);
    }

    public void clearContent() {
      writeOrSaveLock.lock();
      super.clearContent();
      fireConfigurationContentChanged(this);
    }

    public org.dom4j.Element addElement(String name) {
      writeOrSaveLock.lock();
      Element element = (Element)super.addElement(name);
      fireConfigurationChildAdded(this, element);
      return element;
    }

    public boolean removeNode(Element node) {
      writeOrSaveLock.lock();
      boolean answer = super.removeNode(node);
      // No event fires when nothing was removed, so the lock is released here instead.
      if (answer) fireConfigurationChildRemoved(this, node); else writeOrSaveLock.unlock();
      return answer;
    }

    /**
     * Overrides the dom4j hook with the same lock and event handling, and casts the removed node
     * to Element.
     */
    protected boolean removeNode(Node node) {
      writeOrSaveLock.lock();
      boolean answer = super.removeNode(node);
      if (answer) fireConfigurationChildRemoved(this, (Element)node); else writeOrSaveLock.unlock();
      return answer;
    }


    /**
     * Listeners of this element only; they run before those of its ancestors.
     */
    private final LinkedList<ConfigurationListener> listeners = new LinkedList<ConfigurationListener>();
    public void addConfigurationListener(ConfigurationListener l) { listeners.add(l); }
    public void removeConfigurationListener(ConfigurationListener l) { listeners.remove(l); }

    /**
     * Passes the original element upward, so the listeners of each ancestor, ending with the
     * root's, see where the change happened.
     */
    private void fireConfigurationContentChanged(Element element) {
      for (ConfigurationListener l : listeners) l.contentChanged(element);
      Element parent = (Element)getParent();
      if (parent != null)
        parent.fireConfigurationContentChanged(element);
    }

    /**
     * Bubbles up the same way as content changes, with parent naming the element that gained the
     * child.
     */
    private void fireConfigurationChildAdded(Element parent, Element child) {
      for (ConfigurationListener l : listeners) l.childAdded(parent, child);
      Element _parent = (Element)getParent();
      if (_parent != null)
        _parent.fireConfigurationChildAdded(parent, child);
    }

    private void fireConfigurationChildRemoved(Element parent, Element child) {
      for (ConfigurationListener l : listeners) l.childRemoved(parent, child);
      Element _parent = (Element)getParent();
      if (_parent != null)
        _parent.fireConfigurationChildRemoved(parent, child);
    }

    /**
     * Builds the dotted path from the root, such as configuration.window.main, which the log
     * messages use.
     */
    public String toString() {
      if (getParent() == null)
        return getName();
      else
        return getParent().toString()+'.'+getName();
    }
  }
}
