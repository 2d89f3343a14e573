/*
 * Rejects a user task back to an earlier node of the same process and returns that node's id. It
 * first checks the target id and the task, and checks that the source is a UserTask the helper
 * allows rejecting from. It then works out the start and end ids and the parallel gateways on each
 * side of the route, and decides which executions must move. Those executions are collected for
 * the process instance and moved to the end id with the runtime service. When a target-side
 * gateway was recorded, multi-instance properties are then removed from the moved executions.
 */
package org.jeecg.modules.bpm.cmd;

import cn.hutool.core.text.StrFormatter;

import com.google.common.collect.Sets;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.flowable.bpmn.model.FlowNode;
import org.flowable.bpmn.model.UserTask;
import org.flowable.common.engine.impl.interceptor.Command;
import org.flowable.common.engine.impl.interceptor.CommandContext;
import org.flowable.common.engine.impl.persistence.entity.Entity;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.impl.cfg.ProcessEngineConfigurationImpl;
import org.flowable.engine.impl.persistence.entity.ExecutionEntity;
import org.flowable.engine.impl.util.CommandContextUtil;
import org.flowable.engine.impl.util.ProcessDefinitionUtil;
import org.flowable.task.service.TaskService;
import org.flowable.task.service.impl.persistence.entity.TaskEntity;
import org.jeecg.modules.bpm.cmd.assertion.Assertions;
import org.jeecg.modules.bpm.cmd.assertion.BpmProcessUtils;

/**
 *  流程驳回命令
 *
 */

public class  TaskRejectCommand implements Serializable, Command<String> {

    /**
     * Used only to build the activity-state change that moves the executions; engine lookups go
     * through the command context instead.
     */
    protected RuntimeService runtimeService;
    protected String taskId;
    protected String targetActivityId;

    public TaskRejectCommand(RuntimeService runtimeService, String taskId, String targetActivityId) {
        this.runtimeService = runtimeService;
        this.taskId = taskId;
        this.targetActivityId = targetActivityId;
    }

    @Override
    public String execute(CommandContext commandContext) {
        return rejectTask(commandContext);
    }

    public String rejectTask(CommandContext commandContext) {

        // 1.驳回节点的参数检验
        Assertions.assertNotEmpty("驳回节点ID不能为空", targetActivityId);
        // 1.1.验证任务
        ProcessEngineConfigurationImpl processEngineConfiguration = CommandContextUtil.getProcessEngineConfiguration();
        TaskService taskService = processEngineConfiguration.getTaskServiceConfiguration().getTaskService();
        TaskEntity taskEntity = taskService.getTask(taskId);
        Assertions.assertNotEmpty("任务不存在", taskEntity);
        // 1.2.源节点检验
        org.flowable.bpmn.model.Process process = ProcessDefinitionUtil.getProcess(taskEntity.getProcessDefinitionId());
        // The second argument makes the lookup search nested subprocesses as well; the cast
        // assumes the element found is a flow node.
        FlowNode activityA = (FlowNode) process.getFlowElement(taskEntity.getTaskDefinitionKey(), true);
        if (!(activityA instanceof UserTask)) {
            Assertions.fail("当前节点不是UserTask对象");
        }
        // 1.3.目标节点检验
        FlowNode activityB = (FlowNode) process.getFlowElement(this.targetActivityId, true);
        if( !BpmProcessUtils.canReject(process, activityB, activityA)  ){
            Assertions.fail(StrFormatter.format("无法驳回到指定节点,targetActivityId:{}", this.targetActivityId));
        }

        // 2.准备
        String[] start_and_end = BpmProcessUtils.getStartAndEndIds(activityA, activityB);
        String startId = start_and_end[0];
        String endId = start_and_end[1];
        // 获取所有的子序列
        Map<String, Set<String>> sonsMap = BpmProcessUtils.buildChildNodeMap(process);

        // 2.2.判断起止节点进入的sequenceFlow，筛选出路径节点上的并行网关
        List<String> orgRouteIds = new ArrayList<>();
        List<String> targetRouteIds = new ArrayList<>();
        BpmProcessUtils.collectRouteGateways(startId, endId, sonsMap, orgRouteIds, targetRouteIds);
        String orgRouteNodeId = null;
        String targetRouteNodeId = null;
        // 2.3.以起始节点创建ChangeActivityStateBuilder参数
        Set<String> moveEndIds = null;
        // Picks which executions to move, either the start node alone or the children of a
        // source-side gateway taken from sonsMap. It may also record one target-side gateway for
        // the cleanup step.
        if( orgRouteIds.isEmpty() && targetRouteIds.isEmpty() ){
            moveEndIds = Sets.newHashSet(startId);      // 正常顺序流（没有网关）
        }else if( orgRouteIds.isEmpty() && !targetRouteIds.isEmpty() ){
            moveEndIds = Sets.newHashSet(startId);      // 目标节点上存在网关
            targetRouteNodeId = targetRouteIds.get(0);
        }else if( !orgRouteIds.isEmpty() && targetRouteIds.isEmpty() ){
            moveEndIds = sonsMap.get( orgRouteIds.get(0) ); // 从网关中跳转
        }else{
            // 这里要假定流程没有回路
            int duplicateIdx = BpmProcessUtils.findDuplicateIndex(orgRouteIds, targetRouteIds);
            if( duplicateIdx == -1 ){
                moveEndIds = Sets.newHashSet(startId);      // 从网关中跳转到另一个网关的分支
            }else{
                if( orgRouteIds.size() == duplicateIdx ){   // 源路径全是共同网关，属于从网关中转到同一个网关的另一个分支，新起点为节点本身
                    moveEndIds = Sets.newHashSet(startId);
                }else{
                    String duplicateNodeId = orgRouteIds.get(duplicateIdx);
                    moveEndIds = sonsMap.get( duplicateNodeId );
                }
                if( targetRouteIds.size() != duplicateIdx ){
                    targetRouteNodeId = targetRouteIds.get(duplicateIdx);
                }
            }
        }

        // 2.5.获取当前节点的所有子执行
        String procInsId = taskEntity.getProcessInstanceId();
        // The helper receives the instance id, the task's execution id, the start id and the move
        // set; its result supplies the ids of every execution the change below moves.
        List<ExecutionEntity> groupTasks = BpmProcessUtils.collectGroupExecutions(commandContext, procInsId, taskEntity.getExecutionId(), startId, moveEndIds);          // 从起点的子序列收集执行
        List<String> groupExecutionIds = groupTasks.stream().map(Entity::getId).collect(Collectors.toList());

        // 3.将这些执行移动到目标节点
        runtimeService.createChangeActivityStateBuilder()
                .processInstanceId(procInsId)
                .moveExecutionsToSingleActivityId(groupExecutionIds, endId)
                .changeState();

        // 3.1.移除多实例节点的属性
        if( targetRouteNodeId != null ){
            BpmProcessUtils.removeMultiInstanceProperties( commandContext, groupTasks,  process, targetRouteIds, targetRouteNodeId);
        }

        // The returned id is the node the executions were moved to.
        return endId;
    }
}
