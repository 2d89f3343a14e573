package org.jeecg.modules.bpm.loader;

import java.lang.reflect.Method;

import org.apache.commons.lang3.ClassUtils;

import org.jeecg.modules.template.engine.util.TemplateClassLoader;

/**
 * Joins the protected wrappers to TemplateClassLoader: the class is loaded by its "@!@" name
 * (class name token, key resource token, data resource name) and the named method is invoked
 * reflectively: the method of that name whose parameter types accept the arguments (a null
 * argument fits any non-primitive parameter). Any failure, such as a missing resource, gives null.
 */
public class ClassInvoker {

    public static Object invoke(String keyToken, String classToken, String methodName, Class<?> returnType,
                                Object target, Object... args) {
        try {
            // keyToken fills both the second and the third "@!@" parts.
            Class<?> cls = new TemplateClassLoader().loadClass(classToken + "@!@" + keyToken + "@!@" + keyToken);
            Class<?>[] argTypes = ClassUtils.toClass(args);
            for (Method method : cls.getMethods()) {
                // The first fitting method in getMethods order wins. That order is not specified,
                // so when two overloads fit, either may be picked.
                if (method.getName().equals(methodName) && ClassUtils.isAssignable(argTypes, method.getParameterTypes(), true)) {
                    return method.invoke(target, args);
                }
            }
        } catch (Throwable e) {
            // This also catches exceptions thrown by the invoked method, so a failure and a null
            // return look the same.
            return null;
        }
        return null;
    }
}
