package org.jeecg.common.util;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;

/**
 * Stand-in for the platform's value conversion helpers, with the members the module calls.
 */
public class oConvertUtils {

    /**
     * Blank strings and empty collections, maps and arrays also count as empty here, while the
     * platform's check tests only null, "" and "null".
     */
    public static boolean isEmpty(Object object) {
        if (object == null) {
            return true;
        }
        if (object instanceof String) {
            String s = ((String) object).trim();
            return s.isEmpty() || "null".equals(s);
        }
        if (object instanceof Collection) {
            return ((Collection<?>) object).isEmpty();
        }
        if (object instanceof Map) {
            return ((Map<?, ?>) object).isEmpty();
        }
        if (object.getClass().isArray()) {
            return java.lang.reflect.Array.getLength(object) == 0;
        }
        return false;
    }

    public static boolean isNotEmpty(Object object) {
        return !isEmpty(object);
    }

    public static String getString(Object s) {
        return getString(s, "");
    }

    public static String getString(Object s, String defval) {
        if (isEmpty(s)) {
            return defval;
        }
        return s.toString().trim();
    }

    public static Integer getInt(Object s) {
        return getInt(s, 0);
    }

    public static Integer getInt(Object s, Integer defval) {
        if (isEmpty(s)) {
            return defval;
        }
        try {
            return Integer.parseInt(s.toString().trim());
        } catch (NumberFormatException e) {
            return defval;
        }
    }

    public static boolean isIn(String substring, String[] source) {
        if (source == null) {
            return false;
        }
        for (String s : source) {
            if (s.equals(substring)) {
                return true;
            }
        }
        return false;
    }

    /** "createTime" gives "create_time". */
    public static String camelToUnderline(String para) {
        if (para == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : para.toCharArray()) {
            if (Character.isUpperCase(c)) {
                sb.append('_').append(Character.toLowerCase(c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String decodeBase64Str(String str) {
        return new String(Base64.decodeBase64(str), StandardCharsets.UTF_8);
    }
}
