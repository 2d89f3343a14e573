package org.jeecg.common.system.util;

import javax.servlet.http.HttpServletRequest;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTVerificationException;

import org.jeecg.common.exception.JeecgBootException;
import org.jeecg.common.util.oConvertUtils;

/**
 * Stand-in for the platform's JWT helper on java-jwt: HMAC tokens with a username claim, read
 * from the X-Access-Token header or the token parameter.
 */
public class JwtUtil {

    /**
     * Tokens signed here carry no expiry claim, unlike the platform's JwtUtil, which sets one, so
     * verify never rejects them for age.
     */
    public static String sign(String username, String secret) {
        return JWT.create().withClaim("username", username).sign(Algorithm.HMAC256(secret));
    }

    public static boolean verify(String token, String username, String secret) {
        try {
            JWT.require(Algorithm.HMAC256(secret)).withClaim("username", username).build().verify(token);
            return true;
        } catch (JWTVerificationException | IllegalArgumentException e) {
            return false;
        }
    }

    public static String getUsername(String token) {
        try {
            return JWT.decode(token).getClaim("username").asString();
        } catch (JWTVerificationException | NullPointerException e) {
            return null;
        }
    }

    public static String getTokenByRequest(HttpServletRequest request) {
        String token = request.getHeader("X-Access-Token");
        return oConvertUtils.isEmpty(token) ? request.getParameter("token") : token;
    }

    public static String getUserNameByToken(HttpServletRequest request) {
        String username = getUsername(getTokenByRequest(request));
        if (oConvertUtils.isEmpty(username)) {
            throw new JeecgBootException("未获取到用户");
        }
        return username;
    }
}
