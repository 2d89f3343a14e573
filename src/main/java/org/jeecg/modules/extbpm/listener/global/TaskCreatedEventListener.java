/*
 * Completes the first user task of a new process instance as soon as it is created and records the
 * launch in the BPM log. onEvent accepts only entity events whose entity is a task, and acts only
 * on TASK_CREATED. findFirstFlowElement reads the deployed model to find the task the start event
 * leads to. The task is completed through the engine's current command context, then an
 * ExtActBpmLog row is saved with the operator taken from the current HTTP request's token.
 */
package org.jeecg.modules.extbpm.listener.global;

import java.util.Date;

import org.flowable.bpmn.model.BpmnModel;
import org.flowable.bpmn.model.FlowElement;
import org.flowable.bpmn.model.StartEvent;
import org.flowable.common.engine.api.delegate.event.FlowableEngineEventType;
import org.flowable.common.engine.api.delegate.event.FlowableEvent;
import org.flowable.common.engine.api.delegate.event.FlowableEventListener;
import org.flowable.engine.RepositoryService;
import org.flowable.engine.RuntimeService;
import org.flowable.common.engine.impl.event.FlowableEntityEventImpl;
import org.flowable.engine.impl.context.Context;
import org.flowable.engine.runtime.ProcessInstance;
import org.flowable.task.service.impl.persistence.entity.TaskEntity;
import org.jeecg.common.system.api.ISysBaseAPI;
import org.jeecg.common.system.util.JwtUtil;
import org.jeecg.common.system.vo.LoginUser;
import org.jeecg.common.util.SpringContextUtils;
import org.jeecg.modules.extbpm.process.entity.ExtActBpmLog;
import org.jeecg.modules.extbpm.process.service.IExtActBpmLogService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 任务创建事件监听器
 */
@Component("taskCreatedEventListener")
public class TaskCreatedEventListener implements FlowableEventListener {

    @Autowired
    private IExtActBpmLogService extActBpmLogService;

    @Autowired
    protected RuntimeService runtimeService;

    @Lazy
    @Autowired
    private ISysBaseAPI sysBaseAPI;
    
    @Override
    public void onEvent(FlowableEvent event) {
        if(!(event instanceof FlowableEntityEventImpl)){
            return;
        }
        Object entity = ((FlowableEntityEventImpl) event).getEntity();
        if(!(entity instanceof TaskEntity)){
            return;
        }

        TaskEntity taskEntity = (TaskEntity) entity;

        // Only the first user task after the start event is auto-completed, which records the
        // launch of the process. Once the instance has a finished task, the first task was sent
        // back for rework and stays with the applicant.
        if(FlowableEngineEventType.TASK_CREATED.equals(event.getType())){
            FlowElement firstNode = findFirstFlowElement(taskEntity);
            // All three conditions must hold: a first node exists, the new task sits on it, and
            // the instance has no finished historic tasks. For example, a task re-created on the
            // first node after one approval sees a count of 1 and is left open.
            if(firstNode != null && taskEntity.getTaskDefinitionKey().equals(firstNode.getId())
                    && Context.getProcessEngineConfiguration().getHistoryService().createHistoricTaskInstanceQuery()
                    .processInstanceId(taskEntity.getProcessInstanceId()).finished().count() == 0){
            	
            	// The completion runs before the log row is built, so the task id, key and name
            	// logged come from the entity already in memory.
            	Context.getProcessEngineConfiguration().getTaskService().complete(taskEntity.getId());
            	
                // The operator is the user on the request that caused the creation, not the task
                // assignee.
                String username = JwtUtil.getUserNameByToken(SpringContextUtils.getHttpServletRequest());

                LoginUser sysUser = sysBaseAPI.getUserByName(username);
                String procInstId = taskEntity.getProcessInstanceId();
                ProcessInstance rtpi = runtimeService.createProcessInstanceQuery().processInstanceId(procInstId).singleResult();
                ExtActBpmLog extActBpmLog = new ExtActBpmLog();
                // When the instance query returns nothing, the business key and process name stay
                // unset.
                if (rtpi != null) {
                    extActBpmLog.setBusinessKey(rtpi.getBusinessKey());
                    extActBpmLog.setProcName(rtpi.getName());
                }
                extActBpmLog.setOpTime(new Date());
                extActBpmLog.setOpUserId(username);
                if (sysUser != null) {
                    extActBpmLog.setOpUserName(sysUser.getRealname());
                }
                extActBpmLog.setProcInstId(procInstId);
                extActBpmLog.setRemarks("发起流程");
                extActBpmLog.setTaskDefKey(taskEntity.getTaskDefinitionKey());
                extActBpmLog.setTaskId(taskEntity.getId());
                extActBpmLog.setTaskName(taskEntity.getName());
                extActBpmLogService.save(extActBpmLog);
            }
        }
    }

    /**
     * 获取流程的发起节点key
     * @param taskEntity
     * @return
     */
    private FlowElement findFirstFlowElement(TaskEntity taskEntity) {
        BpmnModel bpmnModel = SpringContextUtils.getBean(RepositoryService.class).getBpmnModel(taskEntity.getProcessDefinitionId());
        // Only the model's first process, its first start event in element order and that event's
        // first outgoing flow are used. A model without a start event yields null.
        for(FlowElement flowElement : bpmnModel.getProcesses().get(0).getFlowElements()) {
            if(flowElement instanceof StartEvent) {
                return bpmnModel.getFlowElement((((StartEvent)flowElement).getOutgoingFlows().get(0).getTargetRef()));
            }
        }
        return null;
    }

    @Override
    public boolean isFailOnException() {
        // Exceptions are logged by the engine instead of aborting the task creation.
        return false;
    }

    @Override
    public boolean isFireOnTransactionLifecycleEvent() {
        // The listener is called at once during dispatch rather than deferred to a transaction
        // phase, so no transaction phase name is returned below.
        return false;
    }

    @Override
    public String getOnTransaction() {
        return null;
    }

}
