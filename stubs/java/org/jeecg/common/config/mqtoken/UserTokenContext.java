package org.jeecg.common.config.mqtoken;

/**
 * Stand-in for the platform's holder of the token used by message handlers on the current thread.
 */
public class UserTokenContext {
    private static final ThreadLocal<String> TOKEN = new ThreadLocal<>();

    public static void setToken(String token) {
        TOKEN.set(token);
    }

    public static String getToken() {
        return TOKEN.get();
    }

    public static void remove() {
        TOKEN.remove();
    }
}
