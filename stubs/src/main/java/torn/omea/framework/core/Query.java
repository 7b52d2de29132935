// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.framework.core;

public interface Query {
   OmeaPool getPool();
   boolean matches(OmeaObject object);
}
