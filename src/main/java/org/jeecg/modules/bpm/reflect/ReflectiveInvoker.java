package org.jeecg.modules.bpm.reflect;

import org.jeecg.modules.bpm.loader.ClassInvoker;

/**
 * Reflective call of a protected class, by way of ClassInvoker; null on any failure.
 */
public class ReflectiveInvoker {

    public static Object invokeMethod(String keyToken, String classToken, String methodName, Class<?> returnType,
                                      Object target, Object... args) {
        // Pure pass-through, with the same arguments and the same null-on-failure result as
        // ClassInvoker.invoke.
        return ClassInvoker.invoke(keyToken, classToken, methodName, returnType, target, args);
    }
}
