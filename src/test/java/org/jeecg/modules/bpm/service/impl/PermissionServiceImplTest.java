/*
 * Checks IPermissionService against a perm_flow instance started by jeecg whose first task is fix.
 * The checks cover approver group membership, the assignee, the initiator and delegation. The
 * approver group and the membership of perm_member are created only when absent, because the
 * identity store persists across tests.
 */
package org.jeecg.modules.bpm.service.impl;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import org.flowable.engine.IdentityService;
import org.flowable.engine.RepositoryService;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.TaskService;
import org.flowable.idm.api.Group;
import org.flowable.task.api.Task;
import org.jeecg.modules.BpmTestSupport;
import org.jeecg.modules.bpm.service.IPermissionService;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class PermissionServiceImplTest extends BpmTestSupport {

    @Autowired
    private IPermissionService permissionService;
    @Autowired
    private RepositoryService repositoryService;
    @Autowired
    private RuntimeService runtimeService;
    @Autowired
    private TaskService taskService;
    @Autowired
    private IdentityService identityService;

    @Test
    void tasksInstancesAndDefinitionsAreAllowedOnlyToTheirUsers() throws Exception {
        repositoryService.createDeployment().addString("i.bpmn20.xml", bpmn("initiator.bpmn20.xml", "perm_flow")).deploy();
        if (identityService.createGroupQuery().groupId("approver").count() == 0) {
            Group group = identityService.newGroup("approver");
            identityService.saveGroup(group);
        }
        if (identityService.createUserQuery().userId("perm_member").count() == 0) {
            identityService.saveUser(identityService.newUser("perm_member"));
            identityService.createMembership("perm_member", "approver");
        }
        String definitionId = repositoryService.createProcessDefinitionQuery().processDefinitionKey("perm_flow").singleResult().getId();
        // While this is set, Flowable records jeecg as the initiator of the started instance. It
        // is reset to null so later calls on this thread do not inherit it.
        identityService.setAuthenticatedUserId("jeecg");
        String instanceId = runtimeService.startProcessInstanceById(definitionId).getId();
        identityService.setAuthenticatedUserId(null);
        Task fix = taskService.createTaskQuery().processInstanceId(instanceId).singleResult();
        assertThat(fix.getTaskDefinitionKey()).isEqualTo("fix");

        // Before any assignee is set, perm_member passes through its approver membership and an
        // unrelated user is refused.
        assertThat(permissionService.checkPermissionOnTask(fix.getId(), "perm_member")).isNotNull();
        assertThatThrownBy(() -> permissionService.checkPermissionOnTask(fix.getId(), "anyone")).hasMessage("用户无权限");
        assertThat(permissionService.checkPermissionOnProcessInstance(instanceId, "perm_member")).isNotNull();
        // Once guest is the assignee, guest passes, admin is refused and an unknown task id gives
        // the not-found message.
        taskService.setAssignee(fix.getId(), "guest");
        assertThat(permissionService.checkPermissionOnTask(fix.getId(), "guest").getId()).isEqualTo(fix.getId());
        assertThatThrownBy(() -> permissionService.checkPermissionOnTask(fix.getId(), "admin")).hasMessage("用户无权限");
        assertThatThrownBy(() -> permissionService.checkPermissionOnTask("missing", "admin")).hasMessage("任务不存在");
        // In the three-argument form, naming the current assignee as the second user is refused.
        // guest with admin passes, and admin, who is not the assignee, is refused.
        assertThatThrownBy(() -> permissionService.checkPermissionOnTask(fix.getId(), "guest", "guest")).hasMessage("不能委派给当前办理人");
        assertThat(permissionService.checkPermissionOnTask(fix.getId(), "guest", "admin")).isNotNull();
        assertThatThrownBy(() -> permissionService.checkPermissionOnTask(fix.getId(), "admin", "jeecg")).hasMessage("用户无权限");

        // The task is read again because fix was fetched before setAssignee and still carries the
        // old assignee.
        Task assigned = taskService.createTaskQuery().taskId(fix.getId()).singleResult();
        assertThat(permissionService.checkUserIsTaskOwnerOrAssignee("guest", assigned)).isTrue();
        assertThat(permissionService.checkUserIsTaskOwnerOrAssignee("admin", assigned)).isFalse();
        // jeecg started the instance, so the initiator check is true for jeecg and false for
        // guest.
        assertThat(permissionService.checkUserIsInitiatorAndCanCompleteTask("jeecg", assigned)).isTrue();
        assertThat(permissionService.checkUserIsInitiatorAndCanCompleteTask("guest", assigned)).isFalse();
        assertThat(permissionService.isTaskPending(assigned)).isFalse();

        // jeecg passes without an exception and admin is refused.
        permissionService.checkPermissionOnProcessDefinition(definitionId, "jeecg");
        assertThatThrownBy(() -> permissionService.checkPermissionOnProcessDefinition(definitionId, "admin"))
                .hasMessage("您没有执行流程的权限,请联系管理员");

        // The initiator, the assignee and the group member can all see the instance, and nobody is
        // refused.
        assertThat(permissionService.checkPermissionOnProcessInstance(instanceId, "jeecg").getId()).isEqualTo(instanceId);
        assertThat(permissionService.checkPermissionOnProcessInstance(instanceId, "guest")).isNotNull();
        assertThatThrownBy(() -> permissionService.checkPermissionOnProcessInstance(instanceId, "nobody")).hasMessage("用户无权限");
    }
}
