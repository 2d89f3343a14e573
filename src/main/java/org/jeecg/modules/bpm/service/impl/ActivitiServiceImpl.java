/*
 * Spring implementation of ActivitiService backed by Flowable's TaskService, RepositoryService and
 * ManagementService, plus SQL in ActivitiMapper. Lookups pass straight through to engine queries
 * or mapper methods. goProcessTaskNode stores variables through the task, then hands
 * TaskJumpCommand to ManagementService so the jump runs as an engine command. createSubTask copies
 * identity fields from a parent task into a new standalone task saved under the same process
 * instance.
 */
package org.jeecg.modules.bpm.service.impl;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import org.flowable.engine.ManagementService;
import org.flowable.engine.RepositoryService;
import org.flowable.engine.TaskService;
import org.flowable.engine.repository.ProcessDefinition;
import org.flowable.task.api.Task;
import org.flowable.task.service.impl.persistence.entity.TaskEntity;
import org.jeecg.common.api.vo.Result;
import org.jeecg.modules.bpm.cmd.TaskJumpCommand;
import org.jeecg.modules.bpm.cmd.dto.TaskAddRequest;
import org.jeecg.modules.bpm.cmd.dto.TaskJumpRequest;
import org.jeecg.modules.bpm.dto.ActHiActinstDTO;
import org.jeecg.modules.bpm.dto.AddSignTaskVo;
import org.jeecg.modules.bpm.dto.MultiInstanceRequestDto;
import org.jeecg.modules.bpm.dto.TaskDTO;
import org.jeecg.modules.bpm.dto.UserAgentDTO;
import org.jeecg.modules.bpm.mapper.ActivitiMapper;
import org.jeecg.modules.bpm.service.ActivitiService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 流程任务服务。接口中其余没有调用方的方法尚未实现
 */
@Service("activitiService")
public class ActivitiServiceImpl implements ActivitiService {

    /**
     * Engine services and the mapper are injected by Spring; the class holds no other state.
     */
    @Autowired
    private TaskService taskService;
    @Autowired
    private RepositoryService repositoryService;
    @Autowired
    private ManagementService managementService;
    @Autowired
    private ActivitiMapper activitiMapper;

    @Override
    public Task getTask(String taskId) {
        // Null when no task has this id; a task id matches at most one task, so singleResult does
        // not throw here.
        return taskService.createTaskQuery().taskId(taskId).singleResult();
    }

    @Override
    public List<ProcessDefinition> processDefinitionListByProcesskey(String processKey) {
        // Returns every deployed version of the key, active and suspended alike.
        return repositoryService.createProcessDefinitionQuery().processDefinitionKey(processKey).list();
    }

    @Override
    public List<Map<String, Object>> getHistTaskNodeList(String procInstId) {
        // Rows come straight from the mapper's SQL; no engine query is involved.
        return activitiMapper.getHistTaskNodeList(procInstId);
    }

    /**
     * 任务跳转到目标节点，变量先写入任务所在的执行
     */
    @Override
    public void goProcessTaskNode(String taskId, String targetNode, Map<String, Object> variables) {
        // Null or empty variables skip the write; because the write comes first, the values are
        // already stored when TaskJumpCommand executes.
        if (variables != null && !variables.isEmpty()) {
            taskService.setVariables(taskId, variables);
        }
        TaskJumpRequest request = new TaskJumpRequest();
        request.setTaskId(taskId);
        request.setTargetNode(targetNode);
        // executeCommand runs the command in a Flowable command context, so engine entity managers
        // are available to it.
        managementService.executeCommand(new TaskJumpCommand(request));
    }

    /**
     * 节点上最早创建的运行中任务
     */
    @Override
    public String getTaskIdByProins(String procInstId, String taskDefKey) {
        List<String> taskIds = activitiMapper.getTaskIdByProins(procInstId, taskDefKey);
        // An empty list gives null rather than an exception; when there are several matches, only
        // the first is used.
        return taskIds.isEmpty() ? null : taskIds.get(0);
    }

    @Override
    public List<UserAgentDTO> getUserAgent(Date currDate) {
        // currDate goes unchanged to the mapper query.
        return activitiMapper.getUserAgent(currDate);
    }

    /**
     * 父任务下给 assignee 的子任务，属于同一流程实例
     */
    @Override
    public TaskEntity createSubTask(TaskEntity parentTask, String assignee) {
        // newTask builds a task in memory only; nothing is stored until saveTask.
        TaskEntity task = (TaskEntity) taskService.newTask();
        task.setParentTaskId(parentTask.getId());
        task.setName(parentTask.getName());
        // Name and definition key match the parent's, so a query by task definition key returns
        // both.
        task.setTaskDefinitionKey(parentTask.getTaskDefinitionKey());
        // The process instance and definition ids are copied but no execution id, so the sub-task
        // is not bound to an execution.
        task.setProcessInstanceId(parentTask.getProcessInstanceId());
        task.setProcessDefinitionId(parentTask.getProcessDefinitionId());
        // The tenant is copied so tenant-scoped queries find the sub-task together with its
        // parent.
        task.setTenantId(parentTask.getTenantId());
        task.setAssignee(assignee);
        // saveTask inserts the task and assigns its id; the same entity, now carrying that id, is
        // returned.
        taskService.saveTask(task);
        return task;
    }

    private static UnsupportedOperationException noCaller() {
        return new UnsupportedOperationException("ActivitiService: no job calls this method yet");
    }

    @Override
    public Long countPriTodaoTask(String processKey, String executionId, HttpServletRequest req) {
        throw noCaller();
    }

    @Override
    public Long countGroupTodoTasks(List<String> groupIds, HttpServletRequest req) {
        throw noCaller();
    }

    @Override
    public List<TaskDTO> findPriTodoTasks(String processKey, String executionId, HttpServletRequest req) {
        throw noCaller();
    }

    @Override
    public String initQueryProcInstIds(HttpServletRequest req) {
        throw noCaller();
    }

    @Override
    public List<TaskDTO> findGroupTodoTasks(List<String> groupIds, HttpServletRequest req) {
        throw noCaller();
    }

    @Override
    public Page<TaskDTO> findHistoryTasks(Page page, String processKey, HttpServletRequest req) {
        throw noCaller();
    }

    @Override
    public Page<TaskDTO> findAllHistoryTasks(Page page, HttpServletRequest req) {
        throw noCaller();
    }

    @Override
    public Page<TaskDTO> findAllCcHistoryTasks(Page page, String executionId, HttpServletRequest req) {
        throw noCaller();
    }

    @Override
    public List<Map> getAllTaskNode(String processInstanceId) {
        throw noCaller();
    }

    @Override
    public List getOutTransitions(String taskId) {
        throw noCaller();
    }

    @Override
    public List<ActHiActinstDTO> getActHiActinstStartAndEnd(String procInstId) {
        throw noCaller();
    }

    @Override
    public String getProcessStartUserId(String procInstId) {
        throw noCaller();
    }

    @Override
    public List<Map<String, Object>> getProcessEndUserId(String procInstId) {
        throw noCaller();
    }

    @Override
    public String getHisVarinst(String name, String procInstId) {
        throw noCaller();
    }

    @Override
    public void updateBpmStatus(String procInstId, String status) {
        throw noCaller();
    }

    @Override
    public void suspend(String procInstId) {
        throw noCaller();
    }

    @Override
    public void restart(String procInstId) {
        throw noCaller();
    }

    @Override
    public Result addMultiInstanceExecution(MultiInstanceRequestDto requestDto) {
        throw noCaller();
    }

    @Override
    public Result deleteMultiInstanceExecution(MultiInstanceRequestDto requestDto) {
        throw noCaller();
    }

    @Override
    public Result selectMultiUserList(MultiInstanceRequestDto requestDto) {
        throw noCaller();
    }

    @Override
    public Result addUserTask(TaskAddRequest request) {
        throw noCaller();
    }

    @Override
    public Result<String> beforeAddSignTask(AddSignTaskVo addSignTaskVo) {
        throw noCaller();
    }

    @Override
    public Result<String> afterAddSignTask(AddSignTaskVo addSignTaskVo) {
        throw noCaller();
    }

    @Override
    public Result<String> addSignTask(AddSignTaskVo addSignTaskVo, Boolean testFlag) {
        throw noCaller();
    }

    @Override
    public boolean deleteAllTimerJobByProcessKey(String processKey) {
        throw noCaller();
    }
}
