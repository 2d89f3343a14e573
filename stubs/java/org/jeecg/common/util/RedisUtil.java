package org.jeecg.common.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

/**
 * Stand-in for the platform's Redis helper: an in-memory store whose keys expire (seconds).
 */
@Component
public class RedisUtil {
    /**
     * Kept in process memory, unlike the platform's helper, which stores keys on a Redis server.
     */
    private final Map<String, Object> values = new ConcurrentHashMap<>();
    private final Map<String, Long> expiries = new ConcurrentHashMap<>();

    public boolean set(String key, Object value) {
        values.put(key, value);
        expiries.remove(key);
        return true;
    }

    public boolean expire(String key, long time) {
        if (time > 0 && values.containsKey(key)) {
            expiries.put(key, System.currentTimeMillis() + time * 1000);
        }
        return true;
    }

    public Object get(String key) {
        Long expiry = expiries.get(key);
        if (expiry != null && expiry < System.currentTimeMillis()) {
            values.remove(key);
            expiries.remove(key);
        }
        return values.get(key);
    }

    public boolean hasKey(String key) {
        return get(key) != null;
    }
}
