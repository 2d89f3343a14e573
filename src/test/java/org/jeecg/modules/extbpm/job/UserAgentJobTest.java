/*
 * Checks that the user agent job hands open Flowable tasks to a deputy only while the owner's
 * agent window covers the current time, and that it writes a log row for each handover. openTask
 * deploys the process at most once and starts one instance per call. The test then seeds agent
 * rows by JDBC, runs the job directly and re-reads the tasks.
 */
package org.jeecg.modules.extbpm.job;

import static org.assertj.core.api.Assertions.assertThat;

import org.flowable.engine.RepositoryService;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.TaskService;
import org.flowable.task.api.Task;
import org.jeecg.modules.BpmTestSupport;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class UserAgentJobTest extends BpmTestSupport {

    @Autowired
    private RepositoryService repositoryService;
    @Autowired
    private RuntimeService runtimeService;
    @Autowired
    private TaskService taskService;

    /**
     * Deploys agent_flow only when no definition with that key exists, so later calls reuse the
     * first deployment. Each call starts a new instance with business key agent-row. singleResult
     * expects exactly one active task right after start, or Flowable throws.
     */
    private Task openTask(String assignee) throws Exception {
        if (repositoryService.createProcessDefinitionQuery().processDefinitionKey("agent_flow").count() == 0) {
            repositoryService.createDeployment().addString("a.bpmn20.xml", bpmn("leave.bpmn20.xml", "agent_flow")).deploy();
        }
        String instanceId = runtimeService.startProcessInstanceByKey("agent_flow", "agent-row",
                java.util.Collections.singletonMap("applyUserId", "admin")).getId();
        Task task = taskService.createTaskQuery().processInstanceId(instanceId).singleResult();
        taskService.setAssignee(task.getId(), assignee);
        // The returned Task is the object read before setAssignee, so callers re-query the engine
        // to see the current assignee.
        return task;
    }

    @Test
    void openTasksGoToAnActiveAgentWithALogRowAndExpiredSettingsAreSkipped() throws Exception {
        Task task = openTask("agent_user");
        Task other = openTask("late_user");
        // ag1's window runs from an hour ago to an hour ahead, so it covers the job run. ag2's
        // window ended an hour ago. The two rows differ only in their time windows and owners.
        jdbcTemplate.update("insert into sys_user_agent values ('ag1', 'agent_user', 'agent_deputy', dateadd('HOUR', -1, now()), dateadd('HOUR', 1, now()), '1')");
        jdbcTemplate.update("insert into sys_user_agent values ('ag2', 'late_user', 'agent_deputy', dateadd('HOUR', -2, now()), dateadd('HOUR', -1, now()), '1')");

        // The job gets a null context, so its run must not depend on the scheduler's context.
        new UserAgentJob().execute(null);

        assertThat(taskService.createTaskQuery().taskId(task.getId()).singleResult().getAssignee()).isEqualTo("agent_deputy");
        assertThat(taskService.createTaskQuery().taskId(other.getId()).singleResult().getAssignee()).isEqualTo("late_user");
        // H2 reports unquoted column names in upper case, hence the upper-case map keys.
        // BUSINESS_KEY is the instance business key set in openTask, and REMARKS names the old
        // assignee, the task name and the deputy.
        assertThat(jdbcTemplate.queryForMap("select * from ext_act_bpm_log where task_id = ?", task.getId()))
                .containsEntry("OP_USER_ID", "System Job").containsEntry("BUSINESS_KEY", "agent-row")
                .containsEntry("REMARKS", "agent_user 转办任务【审批】给 agent_deputy 办理");
    }
}
