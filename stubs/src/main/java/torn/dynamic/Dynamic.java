// Small stand-in for the torn library, written from palio.application's calls.
package torn.dynamic;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Dynamic {
    private Dynamic() {
    }

    /** Calls the no-arg method if the target has one; null when absent, failing or of another type. */
    public static Object tryInvoke(Object target, String methodName, Class expectedType) {
        if (target == null)
            return null;
        Method method = MethodInvocation.findMethod(target.getClass(), methodName, new Object[0]);
        if (method == null)
            return null;
        try {
            Object result = method.invoke(target);
            return expectedType.isInstance(result) ? result : null;
        } catch (IllegalAccessException | InvocationTargetException ex) {
            return null;
        }
    }

    public static Runnable runnable(MethodInvocation invocation) {
        return runnable(invocation, new Object[0]);
    }

    public static Runnable runnable(final MethodInvocation invocation, final Object[] args) {
        return new Runnable() {
            public void run() {
                invocation.invoke(args);
            }
        };
    }

    public static Factory factory(final String className, final Class expectedType, final Object[] ctorArgs) {
        return new Factory() {
            public Object createObject() {
                try {
                    Class type = Class.forName(className, true, Dynamic.class.getClassLoader());
                    if (!expectedType.isAssignableFrom(type))
                        throw new DynamicInvocationException(className + " is not a " + expectedType.getName(), null);
                    for (Constructor ctor : type.getDeclaredConstructors()) {
                        if (accepts(ctor.getParameterTypes(), ctorArgs)) {
                            ctor.setAccessible(true);
                            return ctor.newInstance(ctorArgs);
                        }
                    }
                    throw new DynamicInvocationException("No constructor of " + className
                            + " matches the given arguments", null);
                } catch (InvocationTargetException ex) {
                    Throwable cause = ex.getTargetException();
                    throw new DynamicInvocationException(cause.toString(), cause);
                } catch (ReflectiveOperationException ex) {
                    throw new DynamicInvocationException(ex.toString(), ex);
                }
            }
        };
    }

    /** True when each argument can be passed to its parameter (boxed values to primitives too). */
    static boolean accepts(Class[] params, Object[] args) {
        if (params.length != args.length)
            return false;
        for (int i = 0; i < params.length; i++) {
            Class p = params[i];
            if (args[i] == null) {
                if (p.isPrimitive())
                    return false;
            } else if (!wrapper(p).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class wrapper(Class c) {
        if (!c.isPrimitive())
            return c;
        if (c == int.class) return Integer.class;
        if (c == boolean.class) return Boolean.class;
        if (c == long.class) return Long.class;
        if (c == double.class) return Double.class;
        if (c == float.class) return Float.class;
        if (c == char.class) return Character.class;
        if (c == short.class) return Short.class;
        if (c == byte.class) return Byte.class;
        return Void.class;
    }
}
