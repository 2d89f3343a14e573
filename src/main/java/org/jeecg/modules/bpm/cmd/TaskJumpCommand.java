/*
 * Moves a task's execution from its current node to a target node given in a TaskJumpRequest,
 * inside a Flowable command. It finds the task, its execution and the BPMN process. It then clears
 * the source side in one of two ways, depending on whether the source activity has multi-instance
 * behavior. Finally it points an execution at the target element and plans the agenda to continue
 * from there.
 */
package org.jeecg.modules.bpm.cmd;

import java.io.Serializable;
import java.util.List;

import org.flowable.bpmn.model.Activity;
import org.flowable.bpmn.model.FlowElement;
import org.flowable.common.engine.impl.interceptor.Command;
import org.flowable.common.engine.impl.interceptor.CommandContext;
import org.flowable.engine.FlowableEngineAgenda;
import org.flowable.engine.impl.bpmn.behavior.MultiInstanceActivityBehavior;
import org.flowable.engine.impl.cfg.ProcessEngineConfigurationImpl;
import org.flowable.engine.impl.history.HistoryManager;
import org.flowable.engine.impl.persistence.entity.ExecutionEntity;
import org.flowable.engine.impl.persistence.entity.ExecutionEntityManager;
import org.flowable.engine.impl.util.CommandContextUtil;
import org.flowable.engine.impl.util.ProcessDefinitionUtil;
import org.flowable.task.service.TaskService;
import org.flowable.task.service.impl.persistence.entity.TaskEntity;
import org.jeecg.common.util.DateUtils;
import org.jeecg.modules.bpm.cmd.dto.TaskJumpRequest;

/**
 * 节点跳转
 *
 */
public class TaskJumpCommand implements Serializable, Command<Void> {

    /**
     * Supplies the id of the task to move and the key of the target flow element.
     */
    private TaskJumpRequest request;

    public TaskJumpCommand(TaskJumpRequest request) {
        this.request= request;
    }

    @Override
    public Void execute(CommandContext commandContext) {
        return jump(commandContext);
    }

    public Void jump(CommandContext commandContext) {
        ExecutionEntityManager executionEntityManager = CommandContextUtil.getExecutionEntityManager(commandContext);

        ProcessEngineConfigurationImpl processEngineConfiguration = CommandContextUtil.getProcessEngineConfiguration();
        TaskService taskService = processEngineConfiguration.getTaskServiceConfiguration().getTaskService();
        //任务
        TaskEntity taskEntity = taskService.getTask(request.getTaskId());
        ExecutionEntity executionEntity = executionEntityManager.findById(taskEntity.getExecutionId());

        org.flowable.bpmn.model.Process process = ProcessDefinitionUtil.getProcess(taskEntity.getProcessDefinitionId());
        // 源节点
        FlowElement srcFlowElement = process.getFlowElement(taskEntity.getTaskDefinitionKey());
        // 判断流程是会签还是普通
        Object behavior = ((Activity) srcFlowElement).getBehavior();

        // The parent is read up front because the multi-instance branch deletes its children and
        // then reuses it.
        ExecutionEntity multiparentExecution = executionEntity.getParent();
        if (behavior instanceof MultiInstanceActivityBehavior) {// 会签
            // All child executions of the parent are deleted. The parent is then turned back into
            // an ordinary active execution, so it is no longer flagged as a multi-instance root.
            executionEntityManager.deleteChildExecutions(multiparentExecution, "", false);

            multiparentExecution.setMultiInstanceRoot(false);
            multiparentExecution.setActive(true);
            executionEntityManager.update(multiparentExecution);

        }else{
            // A plain task is deleted, and its task end and activity end are written to history
            // with an empty reason and the current date.
            taskService.deleteTask(taskEntity, true);
            HistoryManager historyManager = CommandContextUtil.getHistoryManager();
            historyManager.recordTaskEnd(taskEntity, executionEntity, "", DateUtils.getDate());
            historyManager.recordActivityEnd(executionEntity, "", DateUtils.getDate());
        }
        //目标节点
        FlowElement targetFlowElement = process.getFlowElement(request.getTargetNode());
        executionEntity.setCurrentFlowElement(targetFlowElement);

        FlowableEngineAgenda agenda = CommandContextUtil.getAgenda();
        if (!(behavior instanceof MultiInstanceActivityBehavior)) {
            agenda.planContinueProcessInCompensation(executionEntity);
        } else {

            // In the multi-instance case the continuation starts from the first child of the
            // parent's own parent, so nothing is planned if that execution has no children.
            List<ExecutionEntity> executionEntities = executionEntityManager.findChildExecutionsByParentExecutionId(multiparentExecution.getParent().getId());
            if (executionEntities.size() > 0) {
                ExecutionEntity childExecutionEntity = executionEntities.get(0);
                childExecutionEntity.setCurrentFlowElement(targetFlowElement);
                agenda.planContinueProcessInCompensation(childExecutionEntity);
            }
        }

        return null;
    }
}
