package org.jeecg.common.base;

import java.util.HashMap;

/**
 * Stand-in for the platform's message payload map.
 */
public class BaseMap extends HashMap<String, Object> {
    private static final long serialVersionUID = 1L;
}
