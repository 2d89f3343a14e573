/*
 * Runs the custom Flowable commands through ManagementService.executeCommand against the parallel
 * and multi-instance test BPMNs: reject, jump, task and execution deletion, adding and removing
 * countersign items, process definition lookup, refusals to deploy or delete, and BPMN import. The
 * helpers start instances, find the single task of a node and list the active node keys in sorted
 * order, so assertions compare plain lists. The BeforeEach step deploys the definitions only once
 * for the shared database. cmd_parallel and cmd_multi are deployed under tenant t1, and
 * cmd_parallel is deployed again without a tenant.
 */
package org.jeecg.modules.bpm.cmd;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.flowable.engine.ManagementService;
import org.flowable.engine.RepositoryService;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.TaskService;
import org.flowable.engine.repository.Model;
import org.flowable.task.api.Task;
import org.jeecg.common.exception.JeecgBootException;
import org.jeecg.modules.BpmTestSupport;
import org.jeecg.modules.bpm.cmd.dto.TaskJumpRequest;
import org.jeecg.modules.extbpm.process.entity.ExtActProcess;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.mock.web.MockMultipartHttpServletRequest;

class EngineCommandsTest extends BpmTestSupport {

    @Autowired
    private ManagementService managementService;
    @Autowired
    private RuntimeService runtimeService;
    @Autowired
    private TaskService taskService;
    @Autowired
    private RepositoryService repositoryService;

    @BeforeEach
    void deploy() throws Exception {
        // Deploys only when cmd_parallel is absent. Deploying again would add a second tenantless
        // version, and the singleResult lookup of the tenantless definition below would then fail.
        if (repositoryService.createProcessDefinitionQuery().processDefinitionKey("cmd_parallel").count() == 0) {
            repositoryService.createDeployment().addString("p.bpmn20.xml", bpmn("parallel.bpmn20.xml", "cmd_parallel"))
                    .addString("m.bpmn20.xml", bpmn("multi.bpmn20.xml", "cmd_multi")).tenantId("t1").deploy();
            // The tenantless copy lets startProcessInstanceByKey find cmd_parallel with no tenant.
            // cmd_multi exists only in t1, which the lookup test relies on.
            repositoryService.createDeployment().addString("p.bpmn20.xml", bpmn("parallel.bpmn20.xml", "cmd_parallel")).deploy();
        }
    }

    private String startParallel() {
        return runtimeService.startProcessInstanceByKey("cmd_parallel").getId();
    }

    /**
     * Sorting makes parallel branches compare as [a, b] whatever order the query returns.
     */
    private List<String> activeNodes(String instanceId) {
        return taskService.createTaskQuery().processInstanceId(instanceId).list().stream().map(Task::getTaskDefinitionKey).sorted()
                .collect(Collectors.toList());
    }

    /**
     * singleResult fails if a node has more than one active task, so the countersign test relies
     * on one sign task being active at a time.
     */
    private Task task(String instanceId, String key) {
        return taskService.createTaskQuery().processInstanceId(instanceId).taskDefinitionKey(key).singleResult();
    }

    private void completeNode(String instanceId, String key) {
        taskService.complete(task(instanceId, key).getId());
    }

    /**
     * Returns what the command returns; the tests expect the id of the target node.
     */
    private String reject(String instanceId, String from, String to) {
        return managementService.executeCommand(new TaskRejectCommand(runtimeService, task(instanceId, from).getId(), to));
    }

    @Test
    void rejectMovesBackAlongASequenceAndAcrossAParallelGateway() {
        String instanceId = startParallel();
        assertThat(activeNodes(instanceId)).containsExactly("prepare");
        completeNode(instanceId, "prepare");
        assertThat(activeNodes(instanceId)).containsExactly("a", "b");

        // Rejecting from branch a back to prepare also removes branch b, so prepare is the only
        // active node.
        assertThat(reject(instanceId, "a", "prepare")).isEqualTo("prepare");
        assertThat(activeNodes(instanceId)).containsExactly("prepare");

        completeNode(instanceId, "prepare");
        completeNode(instanceId, "a");
        completeNode(instanceId, "b");
        completeNode(instanceId, "c");
        // Once c completes, d is active, and rejecting d back to c leaves c as the only task.
        assertThat(reject(instanceId, "d", "c")).isEqualTo("c");
        assertThat(activeNodes(instanceId)).containsExactly("c");

        // Rejecting forward from c to d throws JeecgBootException. An empty target id is refused
        // with its own message.
        assertThatThrownBy(() -> reject(instanceId, "c", "d")).isInstanceOf(JeecgBootException.class).hasMessageContaining("无法驳回到指定节点");
        assertThatThrownBy(() -> reject(instanceId, "c", "")).hasMessage("驳回节点ID不能为空");
    }

    @Test
    void jumpMovesATaskStraightToTheTargetAndDeleteCommandsRemoveTasksAndExecutions() {
        String instanceId = startParallel();
        TaskJumpRequest request = new TaskJumpRequest();
        request.setTaskId(task(instanceId, "prepare").getId());
        request.setTargetNode("c");
        // Jumps from prepare straight to c, past the parallel branches.
        managementService.executeCommand(new TaskJumpCommand(request));
        assertThat(activeNodes(instanceId)).containsExactly("c");
        // prepare's history row must have an END_TIME_, so the jump closes the source activity
        // instead of leaving it open.
        assertThat(jdbcTemplate.queryForObject("select count(*) from ACT_HI_ACTINST where PROC_INST_ID_ = ? and ACT_ID_ = 'prepare' and END_TIME_ is null",
                Integer.class, instanceId)).isZero();

        // A task with no process instance, so DeleteTaskCmd is shown to delete standalone tasks as
        // well.
        Task standalone = taskService.newTask();
        taskService.saveTask(standalone);
        managementService.executeCommand(new DeleteTaskCmd(standalone.getId()));
        assertThat(taskService.createTaskQuery().taskId(standalone.getId()).count()).isZero();

        String parallel = startParallel();
        completeNode(parallel, "prepare");
        completeNode(parallel, "a");
        // With a done and b still open, branch a's execution waits at the gateway with activity id
        // join. findFirst().get() throws if no such execution exists.
        String waiting = runtimeService.createExecutionQuery().processInstanceId(parallel).list().stream()
                .filter(e -> "join".equals(e.getActivityId())).findFirst().get().getId();
        managementService.executeCommand(new DeleteExecutionCmd(waiting));
        assertThat(runtimeService.createExecutionQuery().executionId(waiting).count()).isZero();
    }

    @Test
    void loopItemsAreAddedToAndRemovedFromACountersign() {
        String instanceId = runtimeService.startProcessInstanceByKeyAndTenantId("cmd_multi",
                Collections.singletonMap("assigneeList", Arrays.asList("admin", "jeecg")), "t1").getId();
        // The parent of the sign task's execution is the multi-instance root, which holds
        // nrOfInstances and the collection variable.
        String root = runtimeService.createExecutionQuery().executionId(task(instanceId, "sign").getExecutionId()).singleResult().getParentId();

        // Adding two items gives 2 + 2 = 4 instances and appends the items to the list in order.
        managementService.executeCommand(new AddLoopInstancesCommand(root, "assigneeList", Arrays.asList("guest", "other")));
        assertThat(runtimeService.getVariable(root, "nrOfInstances")).isEqualTo(4);
        assertThat(runtimeService.getVariable(root, "assigneeList")).isEqualTo(Arrays.asList("admin", "jeecg", "guest", "other"));

        // Removing jeecg and other gives 4 − 2 = 2 and leaves [admin, guest].
        managementService.executeCommand(new RemoveLoopInstanceCommand("admin", root, "assigneeList", Arrays.asList("jeecg", "other")));
        assertThat(runtimeService.getVariable(root, "nrOfInstances")).isEqualTo(2);
        assertThat(runtimeService.getVariable(root, "assigneeList")).isEqualTo(Arrays.asList("admin", "guest"));

        // Completing admin's task makes guest the next assignee, so the edited list drives the
        // remaining loop.
        completeNode(instanceId, "sign");
        assertThat(task(instanceId, "sign").getAssignee()).isEqualTo("guest");
    }

    @Test
    void processDefinitionsAreFoundByIdKeyAndTenant() {
        // Exactly one tenantless cmd_parallel exists, so singleResult returns it.
        String defaultId = repositoryService.createProcessDefinitionQuery().processDefinitionKey("cmd_parallel").processDefinitionWithoutTenantId()
                .singleResult().getId();
        assertThat(managementService.executeCommand(new FindProcessDefinitionCmd(defaultId)).getId()).isEqualTo(defaultId);
        // A lookup by key alone finds the tenantless definition, and a lookup by key with t1 finds
        // the tenant copy.
        assertThat(managementService.executeCommand(new FindProcessDefinitionCmd(null, "cmd_parallel")).getId()).isEqualTo(defaultId);
        assertThat(managementService.executeCommand(new FindProcessDefinitionCmd(null, "cmd_parallel", "t1")).getTenantId()).isEqualTo("t1");
        // cmd_multi exists only in t1, so a lookup by key alone and one under t2 both give the
        // not-found message, as an unknown id does. Null id and null key give a parameter error
        // instead.
        assertThatThrownBy(() -> managementService.executeCommand(new FindProcessDefinitionCmd(null, "cmd_multi"))).hasMessage("流程定义不存在");
        assertThatThrownBy(() -> managementService.executeCommand(new FindProcessDefinitionCmd(null, "cmd_multi", "t2"))).hasMessage("流程定义不存在");
        assertThatThrownBy(() -> managementService.executeCommand(new FindProcessDefinitionCmd("missing"))).hasMessage("流程定义不存在");
        assertThatThrownBy(() -> managementService.executeCommand(new FindProcessDefinitionCmd(null, null))).hasMessage("参数异常");
    }

    @Test
    void deployAndDeleteCommandsRefuseMissingSourcesAndDeployedProcesses() {
        // An unknown model id is refused. A saved model with no stored source gives the
        // resource-missing message, which includes the model id.
        assertThatThrownBy(() -> managementService.executeCommand(new DeployProcessCmd("none", null))).hasMessage("流程模型不存在:none");
        Model model = repositoryService.newModel();
        repositoryService.saveModel(model);
        assertThatThrownBy(() -> managementService.executeCommand(new DeployProcessCmd(model.getId(), model)))
                .hasMessage("资源不存在,流程模型:" + model.getId());

        // Only the key is set. It matches a deployed definition, so deletion is refused.
        ExtActProcess deployed = new ExtActProcess();
        deployed.setProcessKey("cmd_parallel");
        assertThatThrownBy(() -> managementService.executeCommand(new DeleteProcessCmd(deployed))).hasMessage("流程已发布,禁止删除");
    }

    @Test
    void importReadsABpmnFileAndRefusesOtherRequests() throws Exception {
        MockMultipartHttpServletRequest request = new MockMultipartHttpServletRequest();
        // Key and name come from the BPMN itself, and the XML is kept as bytes.
        request.addFile(new MockMultipartFile("file", "imp.bpmn", "text/xml", bpmn("leave.bpmn20.xml", "imp_key").getBytes(StandardCharsets.UTF_8)));
        ExtActProcess imported = managementService.executeCommand(new ProcessImportCommand(request));
        assertThat(imported.getProcessKey()).isEqualTo("imp_key");
        assertThat(imported.getProcessName()).isEqualTo("请假流程");
        assertThat(new String(imported.getProcessXml(), StandardCharsets.UTF_8)).contains("id=\"imp_key\"");

        MockMultipartHttpServletRequest archive = new MockMultipartHttpServletRequest();
        archive.addFile(new MockMultipartFile("file", "imp.zip", "application/zip", new byte[]{1}));
        // A one-byte zip does not throw; it yields a process with no key.
        assertThat(managementService.executeCommand(new ProcessImportCommand(archive)).getProcessKey()).isNull();

        MockMultipartHttpServletRequest wrong = new MockMultipartHttpServletRequest();
        wrong.addFile(new MockMultipartFile("file", "imp.exe", "application/octet-stream", new byte[]{1}));
        // The extension is checked in the constructor, so a wrong type fails before execution. A
        // multipart request with no file, and a request that is not multipart, both give the
        // import-failed message.
        assertThatThrownBy(() -> new ProcessImportCommand(wrong)).hasMessage("文件格式错误:imp.exe");
        assertThatThrownBy(() -> new ProcessImportCommand(new MockMultipartHttpServletRequest())).hasMessage("导入失败");
        assertThatThrownBy(() -> new ProcessImportCommand(new MockHttpServletRequest())).hasMessage("导入失败");
    }
}
