package org.jeecg.common.modules.redis.client;

import org.jeecg.common.base.BaseMap;
import org.jeecg.common.modules.redis.listener.JeecgRedisListener;
import org.jeecg.common.util.SpringContextUtils;
import org.springframework.stereotype.Component;

/**
 * Stand-in for the platform's Redis message dispatch: the message goes in-process to the
 * JeecgRedisListener bean named by the handler.
 */
@Component
public class JeecgRedisClient {
    public void sendMessage(String handlerName, BaseMap params) {
        ((JeecgRedisListener) SpringContextUtils.getBean(handlerName)).onMessage(params);
    }
}
