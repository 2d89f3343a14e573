package org.jeecg.common.modules.redis.listener;

import org.jeecg.common.base.BaseMap;

/**
 * Stand-in for the platform's Redis message handler type; handlers are beans named by their channel.
 */
public interface JeecgRedisListener {
    void onMessage(BaseMap message);
}
