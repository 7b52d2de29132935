// Small stand-in for the torn library, written from palio.application's calls.
package torn.dynamic;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MethodInvocation {
    private final Object target;
    private final String methodName;

    public MethodInvocation(Object target, String methodName) {
        this.target = target;
        this.methodName = methodName;
    }

    public Object invoke(Object... args) {
        if (args == null)
            args = new Object[0];
        if (target == null)
            throw new DynamicInvocationException("Cannot invoke " + methodName + " on null", null);
        Method method = findMethod(target.getClass(), methodName, args);
        if (method == null)
            throw new DynamicInvocationException("No method " + methodName + " with " + args.length
                    + " matching argument(s) in " + target.getClass().getName(), null);
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException ex) {
            Throwable cause = ex.getTargetException();
            throw new DynamicInvocationException(cause.toString(), cause);
        } catch (IllegalAccessException ex) {
            throw new DynamicInvocationException(ex.toString(), ex);
        }
    }

    /** Public methods first, then the declared ones up the class chain (non-public classes too). */
    static Method findMethod(Class type, String name, Object[] args) {
        for (Method m : type.getMethods())
            if (matches(m, name, args) && access(m))
                return m;
        for (Class c = type; c != null; c = c.getSuperclass())
            for (Method m : c.getDeclaredMethods())
                if (matches(m, name, args) && access(m))
                    return m;
        return null;
    }

    private static boolean access(Method m) {
        try {
            return m.trySetAccessible();
        } catch (SecurityException ex) {
            return false;
        }
    }

    private static boolean matches(Method m, String name, Object[] args) {
        return m.getName().equals(name) && Dynamic.accepts(m.getParameterTypes(), args);
    }
}
