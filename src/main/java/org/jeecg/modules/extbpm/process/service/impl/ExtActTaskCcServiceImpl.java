/*
 * Completes a Flowable user task from a request's parameter map in one of three ways: normal
 * completion or a jump to a chosen node, completion after added-signature, or rejection back to an
 * earlier node. It then writes a handling log through the log service. processComplete is the
 * entry point: it records status variables on the process instance, handles a pending delegation
 * by completing a generated sub-task, and otherwise dispatches on processModel to completeTask or
 * rejectToNode. Rejection first deletes activity-instance rows from the target onward, then moves
 * executions by a strategy chosen from the BPMN structure, then assigns the target task. Failures
 * are reported in the returned Result rather than thrown.
 */
package org.jeecg.modules.extbpm.process.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.CollectionUtils;
import cn.hutool.core.io.IoUtil;
import org.apache.commons.lang.StringUtils;
import org.flowable.bpmn.model.Activity;
import org.flowable.bpmn.model.BpmnModel;
import org.flowable.bpmn.model.FlowElement;
import org.flowable.bpmn.model.FlowNode;
import org.flowable.bpmn.model.InclusiveGateway;
import org.flowable.bpmn.model.ParallelGateway;
import org.flowable.bpmn.model.Process;
import org.flowable.bpmn.model.SequenceFlow;
import org.flowable.common.engine.api.FlowableException;
import org.flowable.engine.HistoryService;
import org.flowable.engine.IdentityService;
import org.flowable.engine.ManagementService;
import org.flowable.engine.RepositoryService;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.TaskService;
import org.flowable.engine.impl.persistence.entity.ActivityInstanceEntity;
import org.flowable.engine.repository.ProcessDefinition;
import org.flowable.engine.runtime.ActivityInstance;
import org.flowable.engine.runtime.Execution;
import org.flowable.task.api.DelegationState;
import org.flowable.task.api.NativeTaskQuery;
import org.flowable.task.api.Task;
import org.flowable.task.service.impl.persistence.entity.TaskEntity;
import org.jeecg.common.api.vo.Result;
import org.jeecg.common.system.api.ISysBaseAPI;
import org.jeecg.common.system.util.JwtUtil;
import org.jeecg.common.system.vo.LoginUser;
import org.jeecg.common.util.oConvertUtils;
import org.jeecg.config.JeecgBaseConfig;
import org.jeecg.modules.bpm.mapper.ActivitiMapper;
import org.jeecg.modules.bpm.service.ActivitiService;
import org.jeecg.modules.bpm.helper.ConditionEvaluator;
import org.jeecg.modules.extbpm.process.common.ProcessConstants;
import org.jeecg.modules.extbpm.process.entity.ExtActTaskCc;
import org.jeecg.modules.extbpm.process.exception.ProcessException;
import org.jeecg.modules.extbpm.process.mapper.ExtActBpmFileMapper;
import org.jeecg.modules.extbpm.process.mapper.ExtActBpmLogMapper;
import org.jeecg.modules.extbpm.process.mapper.ExtActTaskCcMapper;
import org.jeecg.modules.extbpm.process.service.IExtActBpmLogService;
import org.jeecg.modules.extbpm.process.service.IExtActTaskCcService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * @Description: 流程任务抄送人
 */
@Service("extActTaskCcService")
public class ExtActTaskCcServiceImpl extends ServiceImpl<ExtActTaskCcMapper,ExtActTaskCc> implements IExtActTaskCcService {

    private static final Logger log = LoggerFactory.getLogger(ExtActTaskCcServiceImpl.class);
    /**
     * Injected lazily, so Spring supplies a proxy and resolves the bean on first use. In this
     * class it is only used by rejectToNode to turn the assignee's user name into a real name for
     * the reject remark.
     */
    @Lazy
    @Autowired
    private ISysBaseAPI sysBaseAPI;

    @Autowired
    protected RepositoryService repositoryService;
    @Autowired
    protected RuntimeService runtimeService;
    @Autowired
    protected HistoryService historyService;
    @Autowired
    protected ManagementService managementService;
    @Autowired
    protected TaskService taskService;
    @Autowired
    protected IdentityService identityService;

    @Autowired
    private ActivitiService activitiService;

    /**
     * deleteRejectedHistory passes the collected activity-instance ids to both of this mapper's
     * delete calls.
     */
    @Autowired
    private ActivitiMapper activitiMapper;
    
    @Autowired
	private ExtActBpmLogMapper extActBpmLogMapper;
    
    @Autowired
	private ExtActBpmFileMapper extActBpmFileMapper;

    @Autowired
    private ExtActTaskCcMapper extActTaskCcMapper;
    
    @Autowired
    private JeecgBaseConfig jeecgBaseConfig;

    @Autowired
    private IExtActBpmLogService extActBpmLogService;

    /**
     * 完成任务
     * @param map 完成任务参数
     * @param request 请求
     */
    @Override
    public Result<Object> processComplete(HashMap<String, String> map, HttpServletRequest request) {
        // 返回结果
        Result result = new Result();
        // Default success text, replaced by the delegation or added-signature branches, or by
        // error500 on failure.
        result.setMessage("办理完成！");
        try {
            // The same map object is stored, so readers of this attribute also see the
            // NEXT_USER_ID_VAR entry that may be added to the map below.
            request.setAttribute("data", map);
            // 1 、领取任务参数
            String taskId = oConvertUtils.getString(map.get("taskId"));
            String nextNode = oConvertUtils.getString(map.get("nextnode"));
            // completeTask treats a value of 1 as a request for plain engine completion rather
            // than a jump.
            Integer nextCodeCount = oConvertUtils.getInt(map.get("nextCodeCount"));
            log.info("get nextCodeCount = " + nextCodeCount);
            String processModel = oConvertUtils.getString(map.get("processModel"));
            // 2、流程参数
            // 流程下一步经办人
            String nextUserId = oConvertUtils.getString(map.get("nextUserId"));
            // 驳回目标节点
            String rejectModelNode = oConvertUtils.getString(map.get("rejectModelNode"));
            // Stays empty except on the reject path, where rejectToNode replaces it with the
            // remark (or null if building the remark failed). The final log call receives it.
            String rejectRemark = "";

            // 获取当前任务的办理人
            String userNameByToken = JwtUtil.getUserNameByToken(request);

            // 3、第三方处理参数
            HashMap variables = new HashMap();
            // 1、获取当前任务
            TaskEntity taskEntity = null;
            // The task is read once, before any completion. Its parent id and other fields are
            // still used after the task itself has been completed.
            Task task = activitiService.getTask(taskId);
            String processInstanceId = task.getProcessInstanceId();
            // 任务办结状态
            runtimeService.setVariable(processInstanceId, ProcessConstants.TASK_STATUS_VAR, ProcessConstants.TASK_STATUS_HANDLED);
            // 获取意见参数
            String approveResultVal = oConvertUtils.getString(map.get("approve_result_val"));
            // The handled status set just above applies to every path, including delegation.
            // rejectToNode later overwrites it with the rejected status.
            log.info("意见参数 approveResultVal：{}", approveResultVal);
            // Only a non-empty opinion is stored, keyed by the current node's definition key, so
            // node key audit1 gives approve_result_audit1 and each node keeps its own value.
            if (oConvertUtils.isNotEmpty(approveResultVal)) {
                // 设置 意见审批方式的变量信息
                runtimeService.setVariable(processInstanceId, "approve_result_" + task.getTaskDefinitionKey(), approveResultVal);
            }

            // 判断节点是否是自由节点
            boolean nodeInTask = isNodeInTask(taskId, nextNode);
            // When isNodeInTask matches, the chosen next user travels as a process variable and in
            // the logged map. Otherwise completeTask assigns the user directly onto the next task
            // once it exists.
            if (nodeInTask) {
                // 设置下一步经办人到流程变量中
                map.put(ProcessConstants.NEXT_USER_ID_VAR, nextUserId);
                // 变更下一节点处理人的一个表达式
                runtimeService.setVariable(processInstanceId, ProcessConstants.NEXT_USER_ID_VAR, nextUserId);
            }
            // When the task has an owner and its delegation is pending, a sub-task created for the
            // current user is completed and logged, and the original task is resolved back to its
            // owner. This path returns early, so the processModel dispatch, the parent-task check
            // and the final log below do not run.
            if (StringUtils.isNotBlank(task.getOwner()) && DelegationState.PENDING.equals(task.getDelegationState())) {
                taskEntity = (TaskEntity) taskService.createTaskQuery().taskId(taskId).singleResult();
                TaskEntity subTask = activitiService.createSubTask(taskEntity, userNameByToken);
                taskService.complete(subTask.getId());
                // 保存任务的日志实体
                extActBpmLogService.saveTaskHandBpmLog(userNameByToken, map, subTask, processInstanceId, rejectRemark);
                // 处理任务委托业务
                taskService.resolveTask(taskId);
                // 返回结果
                result.setMessage("委托任务完成！");
                return result;
            } else {
                // 判断是否为正常流程
                if ("1".equals(processModel)) {
                    // processModel "1" means normal completion or a jump, and "2" means completion
                    // after added-signature. Any other value, including an empty one, is handled
                    // as a rejection. The variables map is not filled in this method, so these
                    // completions pass an empty map.
                    completeTask(nextNode, task, nextCodeCount, taskId, variables, nodeInTask, processInstanceId, nextUserId);
                } else if ("2".equals(processModel)) {
                    // 加签之后完成任务时 预处理等信息
                    taskService.complete(taskId, variables);
                } else {
                    // 驳回流程操作
                    rejectRemark = rejectToNode(processInstanceId, rejectModelNode, task, nextUserId);
                }
            }


            // 加签处理未完成，子任务全部办结，修改父任务状态
            String parentTaskId = task.getParentTaskId();
            // 当前是加签或者减签任务
            if (oConvertUtils.isIn(processModel, new String[]{"1", "2"}) && StringUtils.isNotBlank(parentTaskId)) {
                // Only completion paths run this check. The current task has already been
                // completed, so a count of zero remaining children under its parent means it was
                // the last one.
                String tableName = managementService.getTableName(TaskEntity.class);

                // parentTaskId is bound as a named parameter; only the engine-supplied table name
                // is spliced into the SQL.
                String sql = "select count(1) from " + tableName + " where PARENT_TASK_ID_=#{parentTaskId}";
                // 申明sql语句
                NativeTaskQuery nativeTaskQuery = taskService.createNativeTaskQuery().sql(sql);
                // 设置动态参数
                nativeTaskQuery.parameter("parentTaskId",parentTaskId);
                long subTaskCount = nativeTaskQuery.count();
                // Once no children remain, the parent is resolved. Only a parent whose scope type
                // is "after" is then also completed; any other parent stays active for its
                // assignee.
                if (subTaskCount == 0) {
                    // 父任务
                    Task parentTask = taskService.createTaskQuery().taskId(parentTaskId).singleResult();
                    // 父任务完成
                    taskService.resolveTask(parentTaskId);
                    if ("after".equals(parentTask.getScopeType())) {
                        taskService.complete(parentTaskId);
                    }
                    // 返回结果
                    result.setMessage("加签任务办理完成！");
                }
            }
            // 保存任务的日志实体
            extActBpmLogService.saveTaskHandBpmLog(userNameByToken, map, task, processInstanceId, rejectRemark);
        } catch (ProcessException er) {
            // Errors become a 500 Result and nothing is rethrown, so callers must inspect the
            // Result instead of catching exceptions.
            result.error500("任务执行失败:" + er.getMessage());
            er.printStackTrace();
        } catch (FlowableException e) {
            // 返回结果
            result.error500("任务执行失败:" + e.getMessage());
            e.printStackTrace();
            // When the chain is exception, then cause, then ProcessException, the generic message
            // is replaced by the ProcessException's own message.
            Throwable cause = e.getCause();
            if (cause != null) {
                if (cause.getCause() != null && (cause.getCause() instanceof ProcessException)) {
                    result.error500("任务执行失败:" + cause.getCause().getMessage());
                }
            }
        } catch (Exception e) {
            // 返回结果
            result.error500("任务执行失败:" + e.getMessage());
            e.printStackTrace();
            // Same unwrapping as the Flowable branch, for any other exception type.
            Throwable cause = e.getCause();
            if (cause != null) {
                if (cause.getCause() != null && (cause.getCause() instanceof ProcessException)) {
                    result.error500("任务执行失败:" + cause.getCause().getMessage());
                }
            }
        }
        return result;
    }

    /**
     * 检查activityId实例节点是否是processDefinitionId 的子流程节点
     *
     * @param processDefId
     * @param activityId
     * @return 在流程定义中找到该节点时返回 false，否则返回 true
     */
    @Override
    public boolean checkActivitySubprocessByActivityId(String processDefId, String activityId) {
        // rejectToNode relies on this: true for both the target and the current node selects the
        // sibling-execution move.
        boolean result = true;
        if (CollectionUtils.isNotEmpty(findFlowNodesByActivityId(processDefId, activityId))) {
            result = false;
        }
        return result;
    }

    @Override
    public List<FlowNode> findFlowNodesByActivityId(String processDefId, String activityId) {
        List<FlowNode> flowNodeList = new ArrayList();
        BpmnModel bpmnModel = repositoryService.getBpmnModel(processDefId);
        List<Process> processes = bpmnModel.getProcesses();
        for (Process process : processes) {
            // Each process of the deployed model is asked for the id, so a model with several
            // processes can return several nodes. The cast assumes a found element is a FlowNode,
            // so an id belonging to, for example, a sequence flow throws ClassCastException.
            FlowElement flowElement = process.getFlowElement(activityId);
            if (flowElement != null) {
                flowNodeList.add((FlowNode) flowElement);
            }
        }
        return flowNodeList;
    }

    /**
     * 正常任务办理流程
     *
     * @param nextNode
     * @param task
     * @param nextCodeCount
     * @param taskId
     * @param varmap
     * @param nodeInTask
     * @param processInstanceId
     * @param nextUserId
     * @throws Exception
     */
    private void completeTask(String nextNode, Task task, Integer nextCodeCount, String taskId, Map<String, Object> varmap, Boolean nodeInTask, String processInstanceId, String nextUserId) throws Exception {
        // 获取流程定义的节点中是否包含下一步节点的信息
        boolean isNotMatch = isNodeInProcessDefinition(task.getProcessDefinitionId(), nextNode);
        // Worked cases: "end" with nextCodeCount 1 completes normally, while "end" with
        // nextCodeCount 2 and isNotMatch false jumps via goProcessTaskNode. Any other node follows
        // the same rule.
        if ("end".equals(nextNode)) {
            // 走完流程
            if (nextCodeCount == 1 || isNotMatch) {
                taskService.complete(taskId, varmap);
            } else {
                activitiService.goProcessTaskNode(taskId, nextNode, varmap);
            }
        } else {
            // 走到指定节点
            if (nextCodeCount == 1 || isNotMatch || (nodeInTask && nextCodeCount == 1)) {
                log.info(" complete taskId: {}，varmap: {}, nextnode: {}", taskId, varmap, nextNode);
                taskService.complete(taskId, varmap);

            } else {
                // Reached only when nextCodeCount is not 1 and isNotMatch is false. The task is
                // moved to nextNode instead of following the model's outgoing flows.
                activitiService.goProcessTaskNode(taskId, nextNode, varmap);
            }

            // 将审批人设置到下一节点任务中
            if (!nodeInTask) {
                // Assignment runs after completion, so the task at nextNode is looked up from the
                // instance id once the engine has created it. Nothing is assigned when either the
                // user list or the found task id is empty.
                String targetTaskId = activitiService.getTaskIdByProins(processInstanceId, nextNode);
                if (oConvertUtils.isNotEmpty(nextUserId)) {
                    if (oConvertUtils.isNotEmpty(targetTaskId)) {
                        // A single id replaces the assignee. A comma list clears the assignee and
                        // adds each non-empty id as a candidate, so "u1,,u2" gives candidates u1
                        // and u2. addCandidateUser only adds links, so candidates already on the
                        // task are kept.
                        if (nextUserId.indexOf(",") < 0) {
                            // 只有一个办理人的时候清空之前存在的办理人并添加新的办理人
                            taskService.setAssignee(targetTaskId, nextUserId);
                        } else {
                            // 将当前办理人置空
                            taskService.setAssignee(targetTaskId, null);
                            // 有多个办理人的时候清空之前存在的候选人并添加新的多个候选人
                            for (String s : nextUserId.split(",")) {
                                if (oConvertUtils.isNotEmpty(s)) {
                                    taskService.addCandidateUser(targetTaskId, s);
                                }
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * 任务驳回业务实现
     *
     * @param processInstanceId 流程实例ID
     * @param rejectModelNode   驳回上一节点
     * @param task              驳回任务
     * @param nextUserId        设置驳回后当前任务的分配人
     * @return 驳回的文本意见
     */
    private String rejectToNode(String processInstanceId, String rejectModelNode, Task task, String nextUserId) {
        // 1、获取当前流程的定义
        BpmnModel bpmnModel = repositoryService.getBpmnModel(task.getProcessDefinitionId());
        // 2、获取跳转的节点元素
        FlowNode targetNode = (FlowNode) bpmnModel.getFlowElement(rejectModelNode);
        // 指定删除的节点
        String disActivityId = targetNode.getId();
        // History from the target onward is removed before any execution moves. An id not found in
        // the model leaves targetNode null, so this line throws, and processComplete reports that
        // as a failure.
        deleteRejectedHistory(disActivityId, processInstanceId);
        // 设置当前活动的节点ID
        runtimeService.setVariable(processInstanceId, "CURRENT_REJECT_NODE_KEY", rejectModelNode);
        // 打标驳回任务
        runtimeService.setVariable(processInstanceId, ProcessConstants.TASK_STATUS_VAR, ProcessConstants.TASK_STATUS_REJECTED);
        List<String> executionIds = new ArrayList<>();
        // Three move strategies are tried in order. If neither node is found by the top-level
        // process lookup, all sibling executions of the current one are merged into the target. If
        // the target sits after a split (needSingleBranchReject), only the current node's activity
        // moves. Otherwise all top-level executions of the instance are merged into the target.
        if (checkActivitySubprocessByActivityId(task.getProcessDefinitionId(), rejectModelNode) &&
                checkActivitySubprocessByActivityId(task.getProcessDefinitionId(), task.getTaskDefinitionKey()
                )) {
            /** 找到当前任务节点所在的执行id，即找到所有当前需要移动的执行id */
            String executionId = task.getExecutionId();
            /** 通过当前的执行id获取所有的执行执行分支*/
            Execution currentExecution = runtimeService.createExecutionQuery().executionId(executionId).singleResult();
            // The siblings share the parent of the task's execution, so moving them all collapses
            // the concurrent branches of that scope into one execution at the target.
            String parentId = currentExecution.getParentId();
            List<Execution> executions = runtimeService.createExecutionQuery().parentId(parentId).list();

            executions.forEach(execution -> executionIds.add(execution.getId()));

            /** 通过runtimeService的createChangeActivityStateBuilder方法 ,来实现执行分支跳转的功能-比如从B到C **/
            this.moveExecutionsToActivity(executionIds, rejectModelNode);

        } else if (needSingleBranchReject(task, rejectModelNode)) {
            // Moving only from the current task's node leaves the instance's other active branches
            // where they are.
            runtimeService.createChangeActivityStateBuilder().processInstanceId(task.getProcessInstanceId()).moveActivityIdTo(task.getTaskDefinitionKey(), rejectModelNode).changeState();
        } else {
            // Executions whose parent is the process instance itself are its top-level branches.
            List<Execution> executions = runtimeService.createExecutionQuery().parentId(processInstanceId).list();
            executions.forEach(execution -> executionIds.add(execution.getId()));

            /** 通过runtimeService的createChangeActivityStateBuilder方法 ,来实现执行分支跳转的功能-比如从B到C **/
            this.moveExecutionsToActivity(executionIds, rejectModelNode);
        }
        // 驳回的下一节点的经办人
        String targetTaskId = activitiService.getTaskIdByProins(processInstanceId, rejectModelNode);
        // Same assignment rule as completeTask, applied to the task created at the reject target
        // after the move.
        if (oConvertUtils.isNotEmpty(nextUserId)) {
            if (nextUserId.indexOf(",") < 0) {
                // 1、只有一个办理人的时候清空之前存在的办理人并添加新的办理人
                taskService.setAssignee(targetTaskId, nextUserId);
            } else {
                // 将当前任务负责人置空 便绑定被驳回节点
                taskService.setAssignee(targetTaskId, null);
                // 2、有多个办理人的时候清空之前存在的候选人并添加新的多个候选人
                for (String s : nextUserId.split(",")) {
                    if (oConvertUtils.isNotEmpty(s)) {
                        taskService.addCandidateUser(targetTaskId, s);
                    }
                }
            }
        }
        // 驳回流程意见
        String rejectRemark = null;
        // Any failure while building the remark is only printed, and the method then returns null
        // as the remark.
        try {
            Task currentTask = activitiService.getTask(targetTaskId);
            String assigneeId = task.getAssignee();
            // 初始化处理当前节点用户姓名
            String assigneeName = assigneeId;
            // 获取用户信息实体
            LoginUser user = sysBaseAPI.getUserByName(task.getAssignee());
            if (user != null) {
                assigneeName = user.getRealname();
            }
            // When no user record exists, the raw user name is used. For current task B rejected
            // to A, the remark is the name followed by 驳回任务 〔B〕 →〔A〕.
            rejectRemark = assigneeName + "驳回任务 〔" + task.getName() + "〕 →〔" + currentTask.getName() + "〕 ";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rejectRemark;
    }

    /**
     * 移动到执行分支
     *
     * @param executionIds 执行分支ID集合
     * @param activityId   节点ID
     */
    protected void moveExecutionsToActivity(List<String> executionIds, String activityId) {
        // Flowable merges all listed executions into one execution at activityId and applies the
        // change in a single changeState call.
        runtimeService.createChangeActivityStateBuilder().
                moveExecutionsToSingleActivityId(executionIds, activityId)
                .changeState();
    }


    /**
     * 删除历史节点信息
     *
     * @param disActivityId
     * @param processInstanceId
     */
    private void deleteRejectedHistory(String disActivityId, String processInstanceId) {
        // 根据实体类获取对应的表名
        String tableName = managementService.getTableName(ActivityInstanceEntity.class);
        // 获取数据信息的sql
        String sql = "select t.* from " + tableName + " t where t.PROC_INST_ID_=#{processInstanceId} and t.ACT_ID_ = #{disActivityId} order by t.END_TIME_ ASC";

        // Rows for this instance and the target node, ordered earliest end time first. The first
        // row marks where the rewound part of the run begins.
        List<ActivityInstance> historicTaskInstances = runtimeService.createNativeActivityInstanceQuery()
                .sql(sql).parameter("processInstanceId", processInstanceId).parameter("disActivityId", disActivityId).list();

        if (org.flowable.editor.language.json.converter.util.CollectionUtils.isNotEmpty(historicTaskInstances)) {
            ActivityInstance firstHistoricTaskInstance = historicTaskInstances.get(0);
            // 查询结束时间不早于目标节点首条记录结束时间或尚未结束的节点
            String sql2 = "select t.* from " + tableName + " t where t.PROC_INST_ID_=#{processInstanceId} and (t.END_TIME_ >= #{endTime} or t.END_TIME_ is null)";


            // Collects every activity instance that ended at or after that first end time, or has
            // not ended. For example, if target B ended at t1, C ended at t2 ≥ t1 and D is still
            // open, then B, C and D are selected, while nodes that ended before t1 are kept.
            List<ActivityInstance> endHistoricTaskInstances = runtimeService.createNativeActivityInstanceQuery()
                    .sql(sql2).parameter("processInstanceId", processInstanceId).parameter("endTime", firstHistoricTaskInstance.getEndTime()).list();
            List<String> histIds = new ArrayList<>();
            // 删除历史表数据
            if (org.flowable.editor.language.json.converter.util.CollectionUtils.isNotEmpty(endHistoricTaskInstances)) {

                endHistoricTaskInstances.forEach(historicTaskInstance -> {
                    log.info("驳回操作，删除历史节点，activityId=" + historicTaskInstance.getId()
                            + "，activityName=" + historicTaskInstance.getActivityName() + "taskid=" + historicTaskInstance.getTaskId());
                });

                endHistoricTaskInstances.forEach(historicTaskInstance -> {
                    histIds.add(historicTaskInstance.getId());
                });
                log.info("驳回操作，删除历史节点,size：" + endHistoricTaskInstances.size());
                log.info("驳回操作，删除历史节点,size：" + endHistoricTaskInstances.size());
                // The same id list goes to both mapper delete calls, so the rewound steps are
                // removed from both sets of rows.
                activitiMapper.deleteRunActinstsByIds(histIds);
                activitiMapper.deleteHisActinstsByIds(histIds);

            }
        }

    }

    /**
     * 是否需要采用单个分支驳回的模式进行驳回
     *
     * @param task   当前任务
     * @param nodeId 节点ID
     * @return true:是,false:否
     */
    private Boolean needSingleBranchReject(Task task, String nodeId) {
        Boolean needReject = false;
        BpmnModel bpmnModel = repositoryService.getBpmnModel(task.getProcessDefinitionId());
        // 获取主流程
        Process mainProcess = bpmnModel.getMainProcess();
        // Only the main process is searched. A target outside it gives null, and the result stays
        // false. The cast requires the target to be an Activity.
        Activity flowElement = (Activity) mainProcess.getFlowElement(nodeId);
        if (task != null && flowElement != null) {
            List<SequenceFlow> incomingFlows = flowElement.getIncomingFlows();
            if (com.baomidou.mybatisplus.core.toolkit.CollectionUtils.isNotEmpty(incomingFlows)) {
                for (SequenceFlow incomingFlow : incomingFlows) {
                    FlowElement sourceFlowElement = incomingFlow.getSourceFlowElement();
                    // An incoming flow from a parallel or inclusive gateway means the target lies
                    // on one of several concurrent branches.
                    if (sourceFlowElement != null && (sourceFlowElement instanceof ParallelGateway
                            || sourceFlowElement instanceof InclusiveGateway)) {
                        log.info("并行中的节点，需要采用单分支驳回模式!");
                        needReject = true;
                        break;
                    }
                    // 只有多条输出才表示是多分支进行驳回
                    if (sourceFlowElement != null && sourceFlowElement instanceof FlowNode) {
                        FlowNode sourceFlowNode = (FlowNode) sourceFlowElement;
                        // Any other source with two or more outgoing flows also counts, such as a
                        // node that splits into two paths. A source with exactly one outgoing flow
                        // does not, so a plain chain A→B returns false.
                        if (sourceFlowNode.getOutgoingFlows().size() >= 2) {
                            log.info("多分支中的节点，需要采用单分支驳回模式!");
                            needReject = true;
                            break;
                        }
                    }
                }
            }
        }
        return needReject;
    }

    /**
     * 判断是否为自由节点
     *
     * @param taskId
     * @param nextnode
     * @return
     */
    private boolean isNodeInTask(String taskId, String nextnode) {
        // Reads the deployed BPMN XML of the task's definition as UTF-8 and gives it, with the
        // next node id, to ConditionEvaluator.isMatch. processComplete uses the result to choose
        // between the NEXT_USER_ID_VAR variable and direct assignment in completeTask.
        Task currentNode = activitiService.getTask(taskId);
        String processDefinitionId = currentNode.getProcessDefinitionId();
        // 获取流程定义
        ProcessDefinition processDefinition = repositoryService.getProcessDefinition(processDefinitionId);

        String bpmnXmlContent = IoUtil.readUtf8(this.repositoryService.getResourceAsStream(processDefinition.getDeploymentId(), processDefinition.getResourceName()));
        boolean inXmlProcessDefinition = ConditionEvaluator.isMatch(bpmnXmlContent, nextnode);
        return inXmlProcessDefinition;
    }

    /**
     * 从原始文件中判断下一节点是否存在与未定义的的节点信息
     *
     * @param processDefinitionId
     * @param nextnode
     * @return
     */
    private boolean isNodeInProcessDefinition(String processDefinitionId, String nextnode) {
        // 获取流程定义
        ProcessDefinition processDefinition = repositoryService.getProcessDefinition(processDefinitionId);

        // Same XML read as isNodeInTask but tested with isNotMatch. In completeTask a true result
        // forces normal engine completion instead of a jump.
        String bpmnXmlContent = IoUtil.readUtf8(this.repositoryService.getResourceAsStream(processDefinition.getDeploymentId(), processDefinition.getResourceName()));
        boolean inXmlProcessDefinition = ConditionEvaluator.isNotMatch(bpmnXmlContent, nextnode);
        return inXmlProcessDefinition;
    }

}
