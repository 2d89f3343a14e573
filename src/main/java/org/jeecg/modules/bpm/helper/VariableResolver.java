/*
 * Static string helpers: title rendering from form data, timestamp formatting and suffix trimming.
 */
package org.jeecg.modules.bpm.helper;

import java.util.Date;
import java.util.Map;

import org.jeecg.common.util.DateUtils;
import org.jeecg.modules.template.engine.util.FreemarkerUtil;

/**
 * 流程变量与标题表达式的解析
 */
public class VariableResolver {

    /**
     * 用表单数据解析标题表达式，如 "${name}的请假申请"；缺少的值解析为空
     */
    public static String resolveValue(Map<String, Object> data, String expression) {
        return FreemarkerUtil.renderString(expression, data);
    }

    /**
     * 时间戳格式化为 yyyy-MM-dd HH:mm:ss
     */
    public static String formatTimestamp(long timestamp) {
        // timestamp is in epoch milliseconds and is wrapped in a Date before formatting.
        return DateUtils.formatDate(new Date(timestamp), "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 去掉 text 中从 template 第一次出现起的部分，复制的复制不会叠加后缀："leave_Copy1" 得 "leave"
     */
    public static String convertText(String text, String template) {
        int index = text.indexOf(template);
        // Only the first match counts, so 'a_Copy_Copy' with '_Copy' gives 'a'; no match returns
        // text unchanged, and a match at position 0 gives an empty string.
        return index < 0 ? text : text.substring(0, index);
    }
}
