/*
 * After a handler on the registered paths completes, starts a background sync of flow principal
 * data for the caller's user name and tenant. A static flag on SyncFlowPrincipalTask is read and
 * set to "1" together under a lock on that class, so of two overlapping requests only one launches
 * a task. The request thread then waits at most 200 ms and continues whether or not the task is
 * done.
 */
package org.jeecg.modules.aspect;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jeecg.common.system.util.JwtUtil;
import org.jeecg.common.util.TokenUtils;
import org.jeecg.modules.extbpm.process.controller.SyncFlowPrincipalTask;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.lang.Nullable;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

/**
 * @Description:同步流程用户表主数据的值
 */
public class SynFlowUserPrincipalDataInterceptor implements HandlerInterceptor {
    private static final Logger log = LoggerFactory.getLogger(SynFlowUserPrincipalDataInterceptor.class);


    /**
     * 后处理回调方法，实现处理器的后处理（但在渲染视图之前）
     * 此时我们可以通过modelAndView（模型和视图对象）对模型数据进行处理或对视图进行处理，modelAndView也可能为null。
     * Note：出现以下情况不会调用：抛出异常；{@code preHandle}方法中有用户处理响应；
     * @param request 请求
     * @param response 响应
     * @param handler 处理
     * @param modelAndView 模型视图
     * @throws Exception 异常
     */
    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, @Nullable ModelAndView modelAndView) throws Exception {
        log.info("===== 同步流程主数据 ===== ，URL:"+request.getRequestURI());
        String flag;
        //标识说明同步开始（取值与置位一并完成）
        synchronized (SyncFlowPrincipalTask.class) {
            flag = SyncFlowPrincipalTask.syncUserFlag;
            SyncFlowPrincipalTask.syncUserFlag="1";
        }
        //判断是否同步中
        if(flag!=null && "1".equals(flag)){
            log.info("===== 正在同步中===== ");
        }else{
            // User name and tenant come from the request's token and are passed into the task, so
            // the sync runs for the caller's tenant.
            String username = JwtUtil.getUserNameByToken(request);
            String tenantId = TokenUtils.getTenantIdByRequest(request);
            FutureTask<Boolean> task = new FutureTask<>(new SyncFlowPrincipalTask(username,tenantId));

            // The task gets its own new thread, and the request thread only observes it through
            // the FutureTask.
            new Thread(task).start();
            try {
                //等待200毫秒
                task.get(200, TimeUnit.MILLISECONDS);
            }catch (TimeoutException e){
                // A timeout does not cancel the task; it keeps running on its thread while the
                // request finishes.
                log.error("同步流程租户数据，等待数据200毫秒以上，异常信息!");
            }catch (Exception e) {
                e.printStackTrace();
                log.error("fail:", e);
            }
            log.info("===== 同步流程主数据 完成 =====");
        }

    }
}
