package org.jeecg.common.util;

import org.jeecg.common.exception.JeecgBootException;

/**
 * Stand-in for the platform's SQL injection guard on sort fields: only a plain column name passes.
 */
public class SqlInjectionUtil {
    public static String getSqlInjectSortField(String sortField) {
        String field = oConvertUtils.camelToUnderline(sortField);
        if (field == null || !field.matches("[a-zA-Z0-9_]+")) {
            throw new JeecgBootException("请注意，存在SQL注入关键词---> " + sortField);
        }
        return field;
    }
}
