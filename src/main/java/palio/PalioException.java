package palio;

/**
 * An error reported by Palio: a short core description plus the nested exception that caused
 * it, if any.
 */
public class PalioException extends Exception {
   private final String core;
   private final Throwable exception;

   /**
    * The core is also the message; the nested exception is also the cause.
    */
   public PalioException(String core, Throwable exception) {
      super(core, exception);
      this.core = core;
      this.exception = exception;
   }

   /** The nested exception, or null. */
   public Throwable getException() {
      return exception;
   }

   /** The core description of the error, without the nested exception's text; may be null. */
   public String getCore() {
      return core;
   }
}
