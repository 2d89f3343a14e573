/*
 * Auto-submits the first user task after the start event when it is created, then writes a log
 * entry. onCreate returns early unless the task is on the node findFirstFlowElement finds and the
 * instance has no historic task nodes. Otherwise it assigns the task to the applyUserId variable,
 * completes it with the task's variables, and saves an ExtActBpmLog row naming the operator from
 * the request token. Service beans are static fields resolved when the class loads.
 */
package org.jeecg.modules.extbpm.listener.task;

import java.util.Date;
import java.util.List;

import org.flowable.bpmn.model.BpmnModel;
import org.flowable.bpmn.model.FlowElement;
import org.flowable.bpmn.model.StartEvent;
import org.flowable.engine.RepositoryService;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.TaskService;
import org.flowable.engine.delegate.TaskListener;
import org.flowable.engine.runtime.ProcessInstance;
import org.flowable.task.service.delegate.DelegateTask;
import org.jeecg.common.system.api.ISysBaseAPI;
import org.jeecg.common.system.util.JwtUtil;
import org.jeecg.common.system.vo.LoginUser;
import org.jeecg.common.util.SpringContextUtils;
import org.jeecg.modules.bpm.service.ActivitiService;
import org.jeecg.modules.extbpm.process.entity.ExtActBpmLog;
import org.jeecg.modules.extbpm.process.service.IExtActBpmLogService;

/**
 * 自动完成任务事件监听器
 */
public class TaskCreatedAutoSubmitListener implements TaskListener {

	private static final long serialVersionUID = 1L;

	/**
	 * These lookups run at class initialisation, so the Spring context must already hold these
	 * beans when the engine first loads this listener.
	 */
	private static ISysBaseAPI sysBaseAPI = SpringContextUtils.getBean(ISysBaseAPI.class);
	private static IExtActBpmLogService extActBpmLogService = SpringContextUtils.getBean(IExtActBpmLogService.class);
    protected static RuntimeService runtimeService = SpringContextUtils.getBean(RuntimeService.class);
    private static ActivitiService activitiService = SpringContextUtils.getBean(ActivitiService.class);
	private static TaskService taskService = SpringContextUtils.getBean(TaskService.class);

    
	@Override
    public void notify(final DelegateTask delegateTask) {
        // Any failure, including a null first node, is printed and swallowed, so the engine
        // carries on. The task stays uncompleted if the failure came before complete.
        try {
            onCreate(delegateTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }
    
    private void onCreate(final DelegateTask delegateTask) throws Exception{

    	FlowElement firstNode = findFirstFlowElement(delegateTask);
        if(!firstNode.getId().equals(delegateTask.getTaskDefinitionKey())) {
        	return;
        }        	

		List histTaskNodeList = activitiService.getHistTaskNodeList(delegateTask.getProcessInstanceId());
		//已有历史任务节点时不自动提交
		if (histTaskNodeList != null && histTaskNodeList.size() > 0) {
			return;
		}
        
    	// The assignee is set first so the completed task is recorded against the applicant. A
    	// missing variable gives a null assignee.
    	String applyUserId = (String)delegateTask.getVariable("applyUserId");
		taskService.setAssignee(delegateTask.getId(), applyUserId);

    	// Completing passes back all variables visible to the task, so they are written again on
    	// completion.
    	taskService.complete(delegateTask.getId(), delegateTask.getVariables());
    	
        String username = JwtUtil.getUserNameByToken(SpringContextUtils.getHttpServletRequest());

        LoginUser sysUser = sysBaseAPI.getUserByName(username);
        String procInstId = delegateTask.getProcessInstanceId();
        ProcessInstance rtpi = runtimeService.createProcessInstanceQuery().processInstanceId(procInstId).singleResult();
        ExtActBpmLog extActBpmLog = new ExtActBpmLog();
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
        extActBpmLog.setRemarks("系统自动完成");
        extActBpmLog.setTaskDefKey(delegateTask.getTaskDefinitionKey());
        extActBpmLog.setTaskId(delegateTask.getId());
        extActBpmLog.setTaskName(delegateTask.getName());
        extActBpmLogService.save(extActBpmLog);
    }

    /**
     * Returns a fresh lookup on each call rather than a cached reference.
     */
    public RepositoryService getRepositoryService() {
        return SpringContextUtils.getBean(RepositoryService.class);
    }

    /**
     * 获取流程的发起节点key
     *
     * @param taskEntity
     * @return
     */
    private FlowElement findFirstFlowElement(final DelegateTask taskEntity) {
        final BpmnModel bpmnModel = SpringContextUtils.getBean(RepositoryService.class).getBpmnModel(taskEntity.getProcessDefinitionId());
        // Same search as in TaskCreatedEventListener: the first process, its first start event and
        // the target of that event's first outgoing flow. The result is null only when no start
        // event exists.
        for (final FlowElement flowElement : bpmnModel.getProcesses().get(0).getFlowElements()) {
            if (flowElement instanceof StartEvent) {
                return bpmnModel.getFlowElement(((StartEvent) flowElement).getOutgoingFlows().get(0).getTargetRef());
            }
        }

        return null;
    }
}
