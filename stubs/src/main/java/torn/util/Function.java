// Small stand-in for the torn library, written from palio.application's calls.
package torn.util;

public class Function {
    private final int arity;

    public Function(int arity) {
        this.arity = arity;
    }

    public int getArity() {
        return arity;
    }

    public Object invoke() {
        throw new UnsupportedOperationException("function of arity " + arity + " called with no argument");
    }

    public Object invoke(Object arg) {
        throw new UnsupportedOperationException("function of arity " + arity + " called with one argument");
    }
}
