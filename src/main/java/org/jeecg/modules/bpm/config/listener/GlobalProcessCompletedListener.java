/*
 * Flowable engine listener whose process-completed callback casts the event to its entity-event
 * implementation. It then reads the execution's event type, start time, definition key, instance
 * id, business key and suspension state into local variables.
 */
package org.jeecg.modules.bpm.config.listener;

import java.util.Date;

import org.flowable.common.engine.api.delegate.event.FlowableEngineEntityEvent;
import org.flowable.engine.delegate.event.AbstractFlowableEngineEventListener;
import org.flowable.engine.delegate.event.impl.FlowableEntityEventImpl;
import org.flowable.engine.impl.persistence.entity.ExecutionEntityImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component("globalProcistEndListener")
public class GlobalProcessCompletedListener extends AbstractFlowableEngineEventListener {
	protected Logger logger = LoggerFactory.getLogger(getClass());

	@Override
	protected void processCompleted(FlowableEngineEntityEvent fie) {
		String eventType = fie.getType().name();
		// The double cast assumes the event is a FlowableEntityEventImpl wrapping an
		// ExecutionEntityImpl. Any other implementation raises ClassCastException during event
		// dispatch.
		ExecutionEntityImpl executionEntity = (ExecutionEntityImpl) ((FlowableEntityEventImpl) fie).getEntity();
		Date startTime = executionEntity.getStartTime();
		String processDefinitionKey = executionEntity.getProcessDefinitionKey();
		String processInstanceId = executionEntity.getProcessInstanceId();
		String businessKey = executionEntity.getProcessInstanceBusinessKey();
		int processIsSuspended = executionEntity.getSuspensionState();
	}
}
