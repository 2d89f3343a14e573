/*
 * Contract for beans that GlobalEventListener invokes with the engine events mapped to them.
 */
package org.jeecg.modules.extbpm.listener.global;

import org.flowable.common.engine.api.delegate.event.FlowableEvent;

/**
 * 
 * 流程事件处理接口
 * 
 */
public interface FlowEventHandler {

    public void handle(FlowableEvent event);

}
