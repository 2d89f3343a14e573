/*
 * Checks, against a Flowable process engine, whether a user may act on a task, start a process
 * definition or view a process instance. The task checks load the task by id and decide from its
 * owner and assignee or, when nobody has claimed it, from its candidate users and groups. The
 * definition check compares the definition's identity links with the user and the user's groups.
 * The instance check walks history from start user to involved users to candidate groups. Every
 * path shares the two identity-link helpers and the group lookup, and failed checks report through
 * Assertions.fail with a message.
 */
package org.jeecg.modules.bpm.service.impl;

import cn.hutool.core.util.ObjectUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.flowable.bpmn.model.BpmnModel;
import org.flowable.bpmn.model.ExtensionElement;
import org.flowable.bpmn.model.FlowElement;
import org.flowable.bpmn.model.UserTask;
import org.flowable.common.engine.api.FlowableObjectNotFoundException;
import org.flowable.editor.language.json.converter.util.CollectionUtils;
import org.flowable.engine.FormService;
import org.flowable.engine.HistoryService;
import org.flowable.engine.IdentityService;
import org.flowable.engine.ManagementService;
import org.flowable.engine.RepositoryService;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.TaskService;
import org.flowable.engine.history.HistoricProcessInstance;
import org.flowable.engine.history.HistoricProcessInstanceQuery;
import org.flowable.identitylink.api.IdentityLink;
import org.flowable.idm.api.Group;
import org.flowable.task.api.DelegationState;
import org.flowable.task.api.Task;
import org.flowable.task.api.TaskQuery;
import org.flowable.task.api.history.HistoricTaskInstanceQuery;
import org.jeecg.modules.bpm.cmd.assertion.Assertions;
import org.jeecg.modules.bpm.service.IPermissionService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 权限校验
 */
@Service("permissionServiceImpl")
public class PermissionServiceImpl implements IPermissionService {

    private static final Logger LOG = LoggerFactory.getLogger(PermissionServiceImpl.class);

    /**
     * Engine services set by the constructor and also targeted by field injection; the task,
     * history, identity and repository services carry all the lookups below.
     */
    @Autowired
    protected TaskService taskService;
    @Autowired
    protected HistoryService historyService;
    @Autowired
    protected RuntimeService runtimeService;
    @Autowired
    protected ManagementService managementService;
    @Autowired
    protected IdentityService identityService;
    @Autowired
    protected FormService formService;
    @Autowired
    protected RepositoryService repositoryService;

    /**
     * 判断当前用户是否是此任务的拥有者或办理人
     *
     * @param userName
     * @param task
     * @return
     */
    @Override
    public boolean checkUserIsTaskOwnerOrAssignee(String userName, Task task) {
        // userName must be non-null because equals is called on it, while a null owner or assignee
        // simply compares false; with owner "o" and assignee "a", only "o" and "a" give true.
        if (userName.equals(task.getOwner()) || userName.equals(task.getAssignee())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判斷流程發起人是否是當前用戶
     *
     * @param userName
     * @param task
     * @return
     */
    @Override
    public boolean checkUserIsInitiatorAndCanCompleteTask(String userName, Task task) {
        // A task with no process instance id falls straight through to false; otherwise the start
        // user is read from the historic instance.
        if (ObjectUtil.isNotEmpty(task.getProcessInstanceId())) {
            HistoricProcessInstance historicProcessInstance = historyService.createHistoricProcessInstanceQuery().processInstanceId(task.getProcessInstanceId()).singleResult();
            String startUserId = historicProcessInstance.getStartUserId();
            // Both conditions must hold: the user started the instance, and the task's node is
            // marked in the model as completable by the initiator.
            if (ObjectUtil.isNotEmpty(historicProcessInstance) && ObjectUtil.isNotEmpty(startUserId) && userName.equals(startUserId)) {
                //判斷節點是否可以由發起人重新送出
                if (isInitiatorCanComplete(task)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判斷任務節點是否可以由發起人重新送出
     *
     * @param task
     * @return
     */
    private boolean isInitiatorCanComplete(Task task) {
        // Reads the deployed BPMN model of the task's definition and finds the node by the task
        // definition key.
        BpmnModel bpmnModel = repositoryService.getBpmnModel(task.getProcessDefinitionId());
        FlowElement flowElement = bpmnModel.getFlowElement(task.getTaskDefinitionKey());
        if (flowElement instanceof UserTask) {
            UserTask userTask = (UserTask) flowElement;
            Map<String, List<ExtensionElement>> elementMap = userTask.getExtensionElements();
            // Only the first element under the extension name initiator-can-complete is read.
            // Boolean.valueOf gives true only for the text "true" in any letter case, so "TRUE"
            // passes while "yes" or "1" do not; a node that is not a UserTask, or lacks the
            // element or its text, also gives false.
            List<ExtensionElement> extensionElements = elementMap.get("initiator-can-complete");
            if (CollectionUtils.isNotEmpty(extensionElements)) {
                ExtensionElement extensionElement = extensionElements.get(0);
                String value = extensionElement.getElementText();
                if (StringUtils.isNotEmpty(value)) {
                    if (Boolean.valueOf(value)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean isTaskPending(Task task) {
        // Comparing from the constant side keeps a task with no delegation state (null) as not
        // pending; PENDING marks a delegated task not yet resolved back to its owner.
        if (DelegationState.PENDING.equals(task.getDelegationState())) {
            return true;
        }
        return false;
    }

    /**
     * 判断用户是否有权限
     *
     * @param taskId 任务id
     * @param userId 用户id
     * @return
     */
    @Override
    public Task checkPermissionOnTask(String taskId, String userId) {
        Assertions.assertNotEmpty("taskId不能为空", taskId);
        Task task = taskService.createTaskQuery().taskId(taskId).singleResult();
        Assertions.assertNotEmpty("任务不存在", task);
        // The permission rule loads the task again by id rather than reusing the one just fetched;
        // the rule itself is in isUserAllowedOnTask.
        if (isUserAllowedOnTaskId(userId, taskId)) {
            return task;
        } else {
            Assertions.fail("用户无权限");
            return null;
        }
    }

    /**
     * 判断是否可委派
     *
     * @param taskId   任务id
     * @param userId   用户id
     * @param assignee 被委派人
     * @return
     */
    @Override
    public Task checkPermissionOnTask(String taskId, String userId, String assignee) {
        Assertions.assertNotEmpty("taskId不能为空", taskId);
        Assertions.assertNotEmpty("办理人不能为空", assignee);
        Task task = taskService.createTaskQuery().taskId(taskId).singleResult();
        Assertions.assertNotEmpty("任务不存在", task);

        // Delegation targets are checked only for a user allowed on the task, and the target must
        // differ from both the current assignee and the owner; with assignee "a" and owner "o",
        // delegating to "a" or "o" is reported, while "b" passes.
        if (isUserAllowedOnTask(userId, task)) {
            String taskOwner = task.getOwner();
            if (assignee.equals(task.getAssignee())) {
                Assertions.fail("不能委派给当前办理人");
            }
            if (assignee.equals(taskOwner)) {
                Assertions.fail("不能委派给任务拥有者");
            }
        } else {
            Assertions.fail("用户无权限");
            return null;
        }
        return task;
    }

    /**
     * 判断用户是否有权限执行词流程，校验是否有权限执行当前流程
     *
     * @param processDefinitionId
     * @param userId
     */
    @Override
    public void checkPermissionOnProcessDefinition(String processDefinitionId, String userId) {
        //判断用户是否有权限执行词流程，校验是否有权限执行当前流程
        List<IdentityLink> identityLinksForProcessDefinition = repositoryService.getIdentityLinksForProcessDefinition(processDefinitionId);
        List<String> processUserIds = getUserIdsFromIdentityLinks(identityLinksForProcessDefinition);
        List<String> groupIds = getGroupIdsFromIdentityLinks(identityLinksForProcessDefinition);

        // A definition with no user or group links is open to everyone. With links to user "u1"
        // and group "g1", "u1" passes directly, a member of "g1" passes after the group lookup,
        // and anyone else reaches the failure.
        if ((processUserIds.isEmpty() && groupIds.isEmpty())) {
            return;
        }
        // 判断是否当前用户有权限
        if (processUserIds.contains(userId)) {
            return;
        }
        // The group lookup runs only when the direct user match misses.
        List<String> groupIdsOfUser = getGroupIdsOfUser(userId);
        for (String groupId : groupIds) {
            if (groupIdsOfUser.contains(groupId)) {
                return;
            }
        }
        Assertions.fail("您没有执行流程的权限,请联系管理员");
    }

    /**
     * 判断用户是否参与该流程
     *
     * @param processInstanceId 流程实例id
     * @param userId            用户id
     * @return
     */
    @Override
    public HistoricProcessInstance checkPermissionOnProcessInstance(String processInstanceId, String userId) {
        // singleResult returns null for an unknown id, and isUserInvolvedInProcessInstance turns
        // that null into FlowableObjectNotFoundException.
        HistoricProcessInstance processInstance = historyService.createHistoricProcessInstanceQuery()
                .processInstanceId(processInstanceId).singleResult();

        if (!isUserInvolvedInProcessInstance(userId, processInstance, processInstanceId)) {
            Assertions.fail("用户无权限");
        }
        return processInstance;
    }

    /**
     * 判断用户是否参与流程实例（发起人、参与人、任务参与人或候选组成员）
     */
    public boolean isUserInvolvedInProcessInstance(String userId, HistoricProcessInstance processInstance,
                                                   String processInstanceId) {

        if (null == processInstance) {
            throw new FlowableObjectNotFoundException(
                    "ProcessInstance with id: " + processInstanceId + " does not exist");
        }
        // Checks run in a fixed order and stop at the first match: start user, users linked to the
        // instance, users linked to any of its tasks, then candidate groups of its tasks.
        if (processInstance.getStartUserId() != null && processInstance.getStartUserId().equals(userId)) {
            return true;
        }

        // involvedUser matches identity links on the instance itself; the query is limited to this
        // one id, so the count is 0 or 1.
        HistoricProcessInstanceQuery historicProcessInstanceQuery = historyService.createHistoricProcessInstanceQuery();
        historicProcessInstanceQuery.processInstanceId(processInstanceId);
        historicProcessInstanceQuery.involvedUser(userId);
        long involvedUserCount = historicProcessInstanceQuery.count();
        if (involvedUserCount > 0) {
            return true;
        }

        // taskInvolvedUser covers users linked to any historic task of the instance, finished or
        // not, including past assignees and owners.
        HistoricTaskInstanceQuery historicTaskInstanceQuery = historyService.createHistoricTaskInstanceQuery();
        historicTaskInstanceQuery.processInstanceId(processInstanceId);
        historicTaskInstanceQuery.taskInvolvedUser(userId);
        long involvedTaskUserCount = historicTaskInstanceQuery.count();

        if (involvedTaskUserCount > 0) {
            return true;
        }

        // The candidate group query is built only when the user belongs to at least one group; a
        // user in no group ends at false here.
        List<String> groupIds = getGroupIdsOfUser(userId);

        if (!groupIds.isEmpty()) {
            HistoricTaskInstanceQuery historicTaskInstanceQueryForGroup = historyService
                    .createHistoricTaskInstanceQuery().processInstanceId(processInstanceId);
            historicTaskInstanceQueryForGroup.taskCandidateGroupIn(groupIds);
            if (historicTaskInstanceQueryForGroup.count() > 0) {
                return true;
            }
        }
        return false;
    }

    private boolean isUserAllowedOnTaskId(String userId, String taskId) {
        Task task = taskService.createTaskQuery().taskId(taskId).singleResult();
        return isUserAllowedOnTask(userId, task);
    }

    private boolean isUserAllowedOnTask(String userId, Task task) {
        boolean allowed;
        // An unclaimed task is open to its candidate users and members of its candidate groups;
        // once assigned, only the owner or assignee passes and candidate links no longer count.
        // Example: an unclaimed task with candidate user "u1" and group "g1" admits "u1" and any
        // "g1" member; after assignment to "a" with owner "o", only "a" and "o" pass.
        if (task.getAssignee() == null) {
            // 未签收的任务：仅候选人或候选组成员
            List<IdentityLink> identityLinks = taskService.getIdentityLinksForTask(task.getId());
            // disjoint is false when the two lists share at least one group id, so its negation
            // means the user is in a candidate group.
            allowed = getUserIdsFromIdentityLinks(identityLinks).contains(userId)
                    || !Collections.disjoint(getGroupIdsFromIdentityLinks(identityLinks), getGroupIdsOfUser(userId));
        } else if (userId.equals(task.getOwner()) || userId.equals(task.getAssignee())) {
            allowed = true;
        } else {
            allowed = false;
        }
        return allowed;
    }

    /**
     * 获取身份链接中的用户id（去重）
     *
     * @param identityLinks
     * @return
     */
    public List<String> getUserIdsFromIdentityLinks(List<IdentityLink> identityLinks) {
        // Links without a user id (null or empty), such as group links, are skipped, and repeated
        // ids are kept once in first-seen order; links u1, u1 and a group-only link give [u1].
        List<String> userIds = new ArrayList<String>();
        for (IdentityLink identityLink : identityLinks) {
            if (identityLink.getUserId() != null && identityLink.getUserId().length() > 0) {
                if (!userIds.contains(identityLink.getUserId())) {
                    userIds.add(identityLink.getUserId());
                }
            }
        }
        return userIds;
    }

    /**
     * 获取身份链接中的用户组id（去重）
     *
     * @param identityLinks
     * @return
     */
    public List<String> getGroupIdsFromIdentityLinks(List<IdentityLink> identityLinks) {
        // Same scheme as the user variant, for group ids: null or empty ids are skipped and
        // duplicates kept once in first-seen order.
        List<String> groupIds = new ArrayList<String>();
        for (IdentityLink identityLink : identityLinks) {
            if (identityLink.getGroupId() != null && identityLink.getGroupId().length() > 0) {
                if (!groupIds.contains(identityLink.getGroupId())) {
                    groupIds.add(identityLink.getGroupId());
                }
            }
        }
        return groupIds;
    }

    /**
     * 获取用户所在的所有组
     *
     * @param userId
     * @return
     */
    private List<String> getGroupIdsOfUser(String userId) {
        List<String> groupIds = new ArrayList<String>();
        // Asks the identity service for groups that have this user as a member; a user in no group
        // yields an empty list, so every group comparison against it fails.
        List<Group> groups = identityService.createGroupQuery().groupMember(userId).list();
        for (Group group : groups) {
            groupIds.add(String.valueOf(group.getId()));
        }
        return groupIds;
    }

    public PermissionServiceImpl(TaskService taskService, HistoryService historyService,
                                 RuntimeService runtimeService,
                                 ManagementService managementService,
                                 IdentityService identityService,
                                 FormService formService, RepositoryService repositoryService) {
        this.taskService = taskService;
        this.historyService = historyService;
        this.runtimeService = runtimeService;
        this.managementService = managementService;
        this.identityService = identityService;
        this.formService = formService;
        this.repositoryService = repositoryService;
    }
}
