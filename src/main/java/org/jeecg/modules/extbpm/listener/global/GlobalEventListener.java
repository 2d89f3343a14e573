/*
 * Dispatches each Flowable engine event to a Spring bean named in the handlers map under the event
 * type's name, and calls that bean as a FlowEventHandler. Event types with no entry are ignored.
 */
package org.jeecg.modules.extbpm.listener.global;

import java.util.HashMap;
import java.util.Map;

import org.flowable.common.engine.api.delegate.event.AbstractFlowableEventListener;
import org.flowable.common.engine.api.delegate.event.FlowableEvent;
import org.jeecg.common.util.SpringContextUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 全局流程事件监听处理类
 */
public class GlobalEventListener extends AbstractFlowableEventListener {

    public static final Logger logger = LoggerFactory.getLogger(GlobalEventListener.class);

    /**
     * 事件类型与处理类Bean名称的映射
     */
    private Map<String, String> handlers = new HashMap<>();

    /**
     * 根据事件类型取得对应的处理Bean，并调用其处理方法
     *
     * @param event
     */
    @Override
    public void onEvent(FlowableEvent event) {
        String eventType = event.getType().name();
        logger.debug("envent type is ========>" + eventType);
        // Keys are enum names such as TASK_CREATED. The bean is fetched on every event, and a bean
        // that is not a FlowEventHandler fails the cast.
        String handlerClass = handlers.get(eventType);
        if (handlerClass != null) {
        	((FlowEventHandler)SpringContextUtils.getBean(handlerClass)).handle(event);
        }
    }

    @Override
    public boolean isFailOnException() {
        // False makes the engine log and ignore handler exceptions rather than fail the operation.
        return false;
    }

	/**
	 * @return the handlers
	 */
	public Map<String, String> getHandlers() {
		return handlers;
	}

	/**
	 * @param handlers the handlers to set
	 */
	public void setHandlers(Map<String, String> handlers) {
		this.handlers = handlers;
	}
}
