package org.jeecg.common.system.query;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;

import org.jeecg.common.util.SqlInjectionUtil;
import org.jeecg.common.util.oConvertUtils;

/**
 * Stand-in for the platform's query builder: an equality condition for each non-empty field of
 * the entity, and the request's column/order sort.
 */
public class QueryGenerator {

    /**
     * Only equality on non-empty fields is built here, while the platform's QueryGenerator also
     * turns * wildcards into like, commas into in, and _begin/_end request parameters into ranges.
     */
    public static <T> QueryWrapper<T> initQueryWrapper(T searchObj, Map<String, String[]> parameterMap) {
        QueryWrapper<T> queryWrapper = new QueryWrapper<>();
        for (Class<?> c = searchObj.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    Object value = field.get(searchObj);
                    if (oConvertUtils.isNotEmpty(value)) {
                        queryWrapper.eq(oConvertUtils.camelToUnderline(field.getName()), value);
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        String[] column = parameterMap.get("column");
        String[] order = parameterMap.get("order");
        if (column != null && oConvertUtils.isNotEmpty(column[0])) {
            boolean asc = order != null && "asc".equals(order[0]);
            queryWrapper.orderBy(true, asc, SqlInjectionUtil.getSqlInjectSortField(column[0]));
        }
        return queryWrapper;
    }
}
