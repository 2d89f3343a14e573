package org.jeecg.common.util;

import javax.servlet.http.HttpServletRequest;

import org.jeecg.common.exception.JeecgBootException;
import org.jeecg.common.system.api.ISysBaseAPI;
import org.jeecg.common.system.util.JwtUtil;
import org.jeecg.common.system.vo.LoginUser;

/**
 * Stand-in for the platform's token checks. Sign-in is not rebuilt: a token passes when it names
 * an existing user and verifies with that user's password.
 */
public class TokenUtils {

    public static String getTenantIdByRequest(HttpServletRequest request) {
        String tenantId = request.getHeader("X-Tenant-Id");
        return oConvertUtils.isEmpty(tenantId) ? request.getParameter("tenantId") : tenantId;
    }

    public static String getLowAppIdByRequest(HttpServletRequest request) {
        String lowAppId = request.getHeader("X-Low-App-ID");
        return oConvertUtils.isEmpty(lowAppId) ? request.getParameter("lowAppId") : lowAppId;
    }

    /**
     * The redisUtil argument is ignored here, unlike the platform's check, which also requires the
     * token's cached entry in Redis.
     */
    public static boolean verifyToken(HttpServletRequest request, ISysBaseAPI sysBaseAPI, RedisUtil redisUtil) {
        String token = JwtUtil.getTokenByRequest(request);
        String username = JwtUtil.getUsername(token);
        LoginUser user = username == null ? null : sysBaseAPI.getUserByName(username);
        if (user == null || !JwtUtil.verify(token, username, user.getPassword())) {
            throw new JeecgBootException("Token失效，请重新登录!");
        }
        return true;
    }
}
