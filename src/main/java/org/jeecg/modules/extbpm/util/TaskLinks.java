/*
 * Builds URL strings for carbon-copy tasks and notifications, and returns the PC and app domain
 * URLs. Every method forwards its arguments to ClassInvoker.invoke with the same two identifier
 * strings and casts the result to String. Several methods share the method name "a" and differ
 * only in the arguments they pass after the null. The only state is the package-visible config
 * field.
 */
package org.jeecg.modules.extbpm.util;

import java.util.Map;

import org.flowable.engine.runtime.ProcessInstance;
import org.jeecg.config.JeecgBaseConfig;
import org.jeecg.modules.bpm.loader.ClassInvoker;
import org.jeecg.modules.extbpm.process.entity.ExtActTaskCc;
import org.jeecg.modules.extbpm.process.entity.ExtActTaskNotification;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 各方法的实现由 ClassInvoker 按方法名动态加载调用
 */
public class TaskLinks {

    private static final Logger log = LoggerFactory.getLogger(TaskLinks.class);


    /**
     * Public constant path for the task detail page. It can be passed as the path argument of
     * appendParams or buildLink.
     */
    public static final String TASK_DETAIL_PATH = "/pages/process/my-task-detail";
    /**
     * Public constant path for the token login page.
     */
    public static final String LOGIN_PATH = "/tokenLogin";
    /**
     * Package-private static configuration with no initializer here, so it is null until code
     * elsewhere in the package assigns it.
     */
    static JeecgBaseConfig config;

    /**
     * 构建抄送任务查看链接
     *
     * @param instance 流程实例
     * @param ccTask 抄送任务
     * @return 抄送任务查看URL
     */
    public static String ccTaskUrl(ProcessInstance instance, ExtActTaskCc ccTask) {
        // Passes method name "a" with a process instance and a carbon-copy task. The String cast
        // throws ClassCastException if the invoked method returns another type.
        return (String) ClassInvoker.invoke("MTgwMjBjODA1MWExOGJkMTZkZDc3N2MxODAwYTc3ZTk=",
                "b3JnLmplZWNnLm1vZHVsZXMuZXh0YnBtLmEuYUpjbA==", "a", String.class, null, instance, ccTask);
    }

    /**
     * 拼接url的参数
     *
     * @param params 参数
     * @param url 前缀
     * @param path 路径
     * @return
     */
    public static String appendParams(Map<String, Object> params, String url, String path) {
        // Also uses method name "a", here with the parameter map, the base URL and the path, in
        // that order.
        return (String) ClassInvoker.invoke("MTgwMjBjODA1MWExOGJkMTZkZDc3N2MxODAwYTc3ZTk=",
                "b3JnLmplZWNnLm1vZHVsZXMuZXh0YnBtLmEuYUpjbA==", "a", String.class, null, params, url, path);
    }

    private static String getPcDomainUrl() {
        // Unlike the calls named "a" or "b", this call and getAppDomainUrl name the target method
        // directly and pass a single null after the first null.
        return (String) ClassInvoker.invoke("MTgwMjBjODA1MWExOGJkMTZkZDc3N2MxODAwYTc3ZTk=",
                "b3JnLmplZWNnLm1vZHVsZXMuZXh0YnBtLmEuYUpjbA==", "getPcDomainUrl", String.class, null, null);
    }


    /**
     * 构建通知链接
     *
     * @param instance 流程实例
     * @param notification 通知配置
     * @param notifyType 通知类型
     * @return 通知链接URL
     */
    public static String notificationUrl(ProcessInstance instance, ExtActTaskNotification notification, String notifyType) {
        // Notification variant of "a". The notify type is passed as the third argument after the
        // instance and the notification.
        return (String) ClassInvoker.invoke("MTgwMjBjODA1MWExOGJkMTZkZDc3N2MxODAwYTc3ZTk=",
                "b3JnLmplZWNnLm1vZHVsZXMuZXh0YnBtLmEuYUpjbA==", "a", String.class, null, instance, notification, notifyType);
    }

    /**
     * 构建通知增加链接参数
     *
     * @param instance 流程实例
     * @param notification 通知配置
     * @param domainUrl 基础域名URL
     * @return 带参数的链接
     */
    public static String notificationLink(ProcessInstance instance, ExtActTaskNotification notification, String domainUrl) {
        // Uses method name "b". The caller supplies the base domain URL rather than it being
        // looked up here.
        return (String) ClassInvoker.invoke("MTgwMjBjODA1MWExOGJkMTZkZDc3N2MxODAwYTc3ZTk=",
                "b3JnLmplZWNnLm1vZHVsZXMuZXh0YnBtLmEuYUpjbA==", "b", String.class, null, instance, notification, domainUrl);
    }

    /**
     * 组合URL
     *
     * @param domainUrl 域名URL
     * @param path 路径
     * @param params 参数
     * @return URL
     */
    public static String buildLink(String domainUrl, String path, String params) {
        // The three strings are passed as domain, path, params, which differs from appendParams,
        // where the map comes first.
        return (String) ClassInvoker.invoke("MTgwMjBjODA1MWExOGJkMTZkZDc3N2MxODAwYTc3ZTk=",
                "b3JnLmplZWNnLm1vZHVsZXMuZXh0YnBtLmEuYUpjbA==", "a", String.class, null, domainUrl, path, params);
    }

    /**
     * 获取应用程序的域名
     *
     * @return 应用程序域名URL
     */
    public static String getAppDomainUrl() {
        return (String) ClassInvoker.invoke("MTgwMjBjODA1MWExOGJkMTZkZDc3N2MxODAwYTc3ZTk=",
                "b3JnLmplZWNnLm1vZHVsZXMuZXh0YnBtLmEuYUpjbA==", "getAppDomainUrl", String.class, null, null);
    }
}
