/*
 * Declares permission checks on Flowable tasks, process definitions and process instances for a
 * given user. The boolean checks answer yes or no, while the two task checks and the instance
 * check return the object they verified.
 */
package org.jeecg.modules.bpm.service;

import org.flowable.engine.history.HistoricProcessInstance;
import org.flowable.task.api.Task;

public interface IPermissionService {
    boolean checkUserIsTaskOwnerOrAssignee(String userId, Task flowTask);
    boolean checkUserIsInitiatorAndCanCompleteTask(String username, Task flowTask);
    boolean isTaskPending(Task flowTask);
    Task checkPermissionOnTask(String taskId, String userId);
    Task checkPermissionOnTask(String taskId, String userId, String assignee);
    void checkPermissionOnProcessDefinition(String processDefinitionId, String userId);
    HistoricProcessInstance checkPermissionOnProcessInstance(String processInstanceId, String userId);

}
