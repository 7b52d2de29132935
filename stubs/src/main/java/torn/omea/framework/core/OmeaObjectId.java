// Small stand-in for the torn library, written from palio.application's calls.
package torn.omea.framework.core;

/** Implementations have value equality (they are used as map keys). */
public interface OmeaObjectId {
   OmeaPool getPool();
}
