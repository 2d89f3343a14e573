/*
 * Serves the flow designer page: index collects the process id, token, optional low-code app id,
 * tenant id, a base URL and a process type into a map, runs the token check, then renders a
 * Freemarker template with that map. getBaseUrl prefers a gateway-supplied base path and otherwise
 * rebuilds the URL from the request's scheme, host, port and context path. The process type comes
 * from the stored process record for the id, with test as the fallback.
 */
package org.jeecg.modules.designer;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jeecg.common.system.api.ISysBaseAPI;
import org.jeecg.common.util.RedisUtil;
import org.jeecg.common.util.TokenUtils;
import org.jeecg.common.util.oConvertUtils;
import org.jeecg.modules.extbpm.process.entity.ExtActProcess;
import org.jeecg.modules.extbpm.process.service.IExtActProcessService;
import org.jeecg.modules.template.engine.util.FreemarkerUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * @description: 流程设计器入口
 */
@Controller("designerNewController")
@RequestMapping("/act/designer")
public class DesignerController {
    private static final Logger logger = LoggerFactory.getLogger(DesignerController.class);

    private static final Log commonsLog = LogFactory.getLog(DesignerController.class);

    @Lazy
    @Autowired
    private ISysBaseAPI sysBaseAPI;

    @Autowired
    @Lazy
    private RedisUtil redisUtil;

    @Autowired
    private IExtActProcessService extActProcessService;

    @RequestMapping("/index")
    public void index(HttpServletRequest request, HttpServletResponse response,
                      @RequestParam(name = "id", required = false, defaultValue = "") String id,
                      @RequestParam(name = "token", required = false, defaultValue = "") String token) throws Exception{
        // Each key becomes a variable name in the template, so renaming a key, including the
        // spelling domianURL, changes what the template sees.
        Map map = new HashMap(5);
        map.put("id", id);
        map.put("token", token);
        // 可选参数 lowAppId，有值时传给模板
        String lowAppId = request.getParameter("lowAppId");
        // The key is added only when a value is sent, so the template finds no lowAppId at all
        // rather than an empty one.
        if(oConvertUtils.isNotEmpty(lowAppId)){
            map.put("lowAppId",lowAppId);
        }
        // 租户ID传参
        String tenantId = TokenUtils.getTenantIdByRequest(request);
        map.put("tenantId",tenantId);

        //动态获取当前域名
        String baseUrl = getBaseUrl(request);
        map.put("domianURL", baseUrl);

        if(oConvertUtils.isNotEmpty(id)){
            // 流程类型，默认 test
            ExtActProcess process = extActProcessService.getById(id);
            // With no id, or an id matching no process row, the type is test; otherwise the
            // record's processType is read through getString with test as its default.
            String processType = process == null ? "test" : oConvertUtils.getString(process.getProcessType(),"test");
            map.put("typeid", processType);
        }else{
            map.put("typeid", "test");
        }
        // The token itself never reaches the log: a non-empty token is written as ****** and an
        // empty one as an empty string.
        commonsLog.info(" index 登录令牌token： " + (oConvertUtils.isNotEmpty(token) ? "******" : ""));
        // The check runs before rendering, so the page is rendered only if this call returns
        // normally.
        TokenUtils.verifyToken(request, sysBaseAPI, redisUtil);

        FreemarkerUtil.renderTemplate(request, response, "templates/desflow/designer.ftl", map);
    }

    /**
     * 获取当前域名(包括context)
     */
    private String getBaseUrl(HttpServletRequest request){
        // 网关配置的基础路径优先
        String auth_x_gateway_base_path = request.getHeader("X_GATEWAY_BASE_PATH");
        // A gateway base path is returned as is, with no scheme, port or context path added.
        if (oConvertUtils.isNotEmpty(auth_x_gateway_base_path)){
            logger.info("x_gateway_base_path = " + auth_x_gateway_base_path);
            return auth_x_gateway_base_path;
        }
        String X_Path = request.getHeader("X-Forwarded-Scheme");
        // X-Forwarded-Scheme, when present, overrides the scheme the servlet container saw.
        if (oConvertUtils.isEmpty(X_Path)) {
            X_Path = request.getScheme();
        }
        String serverName = request.getServerName();
        int serverPort = request.getServerPort();
        String contextPath = request.getContextPath();
        String baseUrl = null;
        if (80 == serverPort) {
            baseUrl = X_Path + "://" + serverName + contextPath;
        } else {
            baseUrl = X_Path + "://" + serverName + ":" + serverPort + contextPath;
        }
        logger.info("================getBaseUrl=============="+ ": " + baseUrl);
        return baseUrl;
    }
}
