package org.jeecg.common.util;

import java.util.UUID;

/**
 * Stand-in for the platform's id generator.
 */
public class UUIDGenerator {
    public static String generate() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
