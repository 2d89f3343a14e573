/*
 * Class loader, parented by the loader of this class, that defines classes from encrypted
 * resources. findClass takes a name made of three "@!@"-separated parts: the Base64 class name,
 * the Base64 name of the key resource, and the name of the data resource. It reads the data
 * through TemplateCrypto.readResource and decrypts it with TemplateCrypto.decryptResource. Names
 * without the marker return null.
 */
package org.jeecg.modules.template.engine.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.apache.commons.codec.binary.Base64;

public class TemplateClassLoader extends ClassLoader {

    public TemplateClassLoader() {
        super(TemplateClassLoader.class.getClassLoader());
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        // 类名base64@!@加密资源名base64@!@公钥资源名
        if (name != null && name.contains("@!@")) {
            String[] nameTokens = name.split("@!@");
            // Anything other than exactly three parts is rejected, so "a@!@b" fails.
            if (nameTokens.length != 3) {
                throw new ClassNotFoundException(name);
            }
            String lookupName = new String(Base64.decodeBase64(nameTokens[0]));
            // class是否存在避免重复定义
            Class<?> cls = findLoadedClass(lookupName);
            if (cls != null) {
                return cls;
            }

            String template = new String(Base64.decodeBase64(nameTokens[1]));
            String fileName = nameTokens[2];
            byte[] b = TemplateCrypto.readResource(fileName);
            b = TemplateCrypto.decryptResource(template, b);

            // decryptResource returns an empty array when the key resource is empty or unreadable
            // or when decryption fails, so all of those cases end here.
            if (b == null || b.length == 0) {
                throw new ClassNotFoundException();
            }

            return defineClass(lookupName, b, 0, b.length);
        }
        return null;
    }

    void inspectClass(Class<?> cls) {
        for (Constructor<?> ctor : cls.getConstructors()) {
            StringBuilder paramTypeNames = new StringBuilder();
            paramTypeNames.append("\t- ");

            Type[] parameterTypes = ctor.getGenericParameterTypes();
            for (int j = 0; j < parameterTypes.length; j++) {
                if (j > 0) {
                    paramTypeNames.append(", ");
                }

                ParameterizedType x = (ParameterizedType)parameterTypes[j];
                String typeName = x.getRawType().getTypeName();

                paramTypeNames.append(typeName);
            }

        }

        for (Field field : cls.getDeclaredFields()) {
        }

        for (Method method : cls.getMethods()) {
        }
    }

}
