package org.jeecg.modules.bpm.loader;

import java.lang.reflect.Method;

import org.jeecg.modules.template.engine.util.TemplateClassLoader;

/**
 * Joins the protected wrappers to TemplateClassLoader: the class is loaded by its "@!@" name
 * (class name token, key resource token, data resource name) and the named method is invoked
 * reflectively. Any failure, such as a missing resource, gives null.
 */
public class ClassInvoker {

    public static Object invoke(String keyToken, String classToken, String methodName, Class<?> returnType,
                                Object target, Object... args) {
        try {
            Class<?> cls = new TemplateClassLoader().loadClass(classToken + "@!@" + keyToken + "@!@" + keyToken);
            int argCount = args == null ? 0 : args.length;
            for (Method method : cls.getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == argCount) {
                    return method.invoke(target, args);
                }
            }
        } catch (Throwable e) {
            return null;
        }
        return null;
    }
}
