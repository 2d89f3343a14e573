/*
 * Declares the workflow operations over the Flowable engine: counting and listing personal and
 * group to-do tasks, and paging history and CC history. It also covers reading a process
 * instance's nodes, variables and start or end users, jumping to a node, and suspending or
 * restarting an instance. Multi-instance and sign-adding tasks can be changed, and timer jobs
 * deleted. Several query methods take the HttpServletRequest alongside their explicit arguments,
 * and paging methods take and return a MyBatis-Plus Page. Multi-instance and sign-adding changes
 * report their outcome through a Result instead of a plain value.
 */
package org.jeecg.modules.bpm.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.ibatis.annotations.Param;
import org.flowable.engine.repository.ProcessDefinition;
import org.flowable.task.api.Task;
import org.flowable.task.service.impl.persistence.entity.TaskEntity;
import org.jeecg.common.api.vo.Result;
import org.jeecg.modules.bpm.cmd.dto.TaskAddRequest;
import org.jeecg.modules.bpm.dto.ActHiActinstDTO;
import org.jeecg.modules.bpm.dto.AddSignTaskVo;
import org.jeecg.modules.bpm.dto.MultiInstanceRequestDto;
import org.jeecg.modules.bpm.dto.TaskDTO;
import org.jeecg.modules.bpm.dto.UserAgentDTO;

public interface ActivitiService {
    Long countPriTodaoTask(String processKey, String executionId, HttpServletRequest req);

    Long countGroupTodoTasks(List<String> groupIds, HttpServletRequest req);

    List<TaskDTO> findPriTodoTasks(String processKey, String executionId, HttpServletRequest req);

    String initQueryProcInstIds(HttpServletRequest req);

    List<TaskDTO> findGroupTodoTasks(List<String> groupIds, HttpServletRequest req);

    Page<TaskDTO> findHistoryTasks(Page page, String processKey, HttpServletRequest req);

    Page<TaskDTO> findAllHistoryTasks(Page page, HttpServletRequest req);

    Page<TaskDTO> findAllCcHistoryTasks(Page page, String executionId, HttpServletRequest req);

    Task getTask(String taskId);

    List<Map> getAllTaskNode(String processInstanceId);

    List<ProcessDefinition> processDefinitionListByProcesskey(String processKey);

    List getOutTransitions(String taskId);

    List<Map<String, Object>> getHistTaskNodeList(String procInstId);

    List<ActHiActinstDTO> getActHiActinstStartAndEnd(String procInstId);

    String getProcessStartUserId(String procInstId);

    List<Map<String, Object>> getProcessEndUserId(String procInstId);

    /**
     * Declared to throw a checked Exception, so every caller must handle or propagate a failed
     * node jump.
     */
    void goProcessTaskNode(String taskId, String targetNode, Map<String, Object> variables) throws Exception;

    /**
     * Returns one task id where the mapper query of the same name returns a list, so an
     * implementation has to pick among several active tasks at the node.
     */
    String getTaskIdByProins(String procInstId, String taskDefKey);

    String getHisVarinst(String name, String procInstId);

    List<UserAgentDTO> getUserAgent(Date currDate);

    void updateBpmStatus(String procInstId, String status);

    void suspend(String procInstId);

    void restart(String procInstId);

    Result addMultiInstanceExecution(MultiInstanceRequestDto requestDto);

    Result deleteMultiInstanceExecution(MultiInstanceRequestDto requestDto);

    Result selectMultiUserList(MultiInstanceRequestDto requestDto);

    Result addUserTask(TaskAddRequest request);

    Result<String> beforeAddSignTask(AddSignTaskVo addSignTaskVo);
    Result<String> afterAddSignTask(AddSignTaskVo addSignTaskVo);

    Result<String> addSignTask(AddSignTaskVo addSignTaskVo, Boolean testFlag);

    TaskEntity createSubTask(TaskEntity parentTask, String assignee);

    boolean deleteAllTimerJobByProcessKey(@Param("processKey") String processKey);
}
