/*
 * Exposes two static lookups, one by task id and one by process id. Each forwards its single
 * argument to ClassInvoker.invoke and casts the result to a map.
 */
package org.jeecg.modules.extbpm.util;

import java.util.Map;

import org.jeecg.modules.bpm.loader.ClassInvoker;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 各方法的实现由 ClassInvoker 按方法名动态加载调用
 */
public final class BpmRemoteClient {

    private static final Logger log = LoggerFactory.getLogger(BpmRemoteClient.class);


    public static Map<String, Object> queryTaskInfo(String taskId) {
        // Both methods pass the same two identifier strings. Only the method name, "a" here and
        // "b" below, differs between them.
        return (Map) ClassInvoker.invoke("OWY2NGYwNjQ2MDRkYmQwYjNiNTc0NjQ3ZjM1YzU5MjI=",
                "b3JnLmplZWNnLm1vZHVsZXMuZXh0YnBtLmEuY0pjbA==", "a", Map.class, null, taskId);
    }

    public static Map<String, Object> queryProcessInfo(String processId) {
        // The cast is to the raw Map type, so a result that is not a Map fails with a
        // ClassCastException.
        return (Map) ClassInvoker.invoke("OWY2NGYwNjQ2MDRkYmQwYjNiNTc0NjQ3ZjM1YzU5MjI=",
                "b3JnLmplZWNnLm1vZHVsZXMuZXh0YnBtLmEuY0pjbA==", "b", Map.class, null, processId);
    }
}
