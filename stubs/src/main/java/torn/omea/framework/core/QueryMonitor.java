// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.framework.core;

public interface QueryMonitor {
   void performObject(OmeaObject object);
   void queryCompleted();
}
