/*
 * Tests IExtActTaskCcService.processComplete across its branches: moving to a chosen node,
 * rejecting back, finishing a delegated task, finishing add-sign subtasks, and a task that does
 * not exist. Each call flattens key and value pairs into a map and passes the caller's token in a
 * mock request header. processModel 1 moves to nextnode, 3 rejects to rejectModelNode, and 2 is
 * used here to finish subtasks. Processes start through the same HTTP endpoint as the other start
 * tests, with jeecg assigned to approve. Results are read back from Flowable services and from
 * log, copy, attachment and announcement tables.
 */
package org.jeecg.modules.extbpm.process.service.impl;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.util.HashMap;

import javax.mail.internet.MimeMessage;

import com.alibaba.fastjson.JSON;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.flowable.engine.HistoryService;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.TaskService;
import org.flowable.task.api.DelegationState;
import org.flowable.task.api.Task;
import org.flowable.task.service.impl.persistence.entity.TaskEntity;
import org.jeecg.common.api.vo.Result;
import org.jeecg.modules.BpmTestSupport;
import org.jeecg.modules.bpm.service.ActivitiService;
import org.jeecg.modules.extbpm.process.service.IExtActBpmLogService;
import org.jeecg.modules.extbpm.process.service.IExtActTaskCcService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;

class ProcessCompleteTest extends BpmTestSupport {

    /**
     * Binds the same port 3025 as ExtActTaskNotificationControllerTest, so the two classes cannot
     * run their servers at the same time.
     */
    private static GreenMail smtp;

    @Autowired
    private IExtActTaskCcService extActTaskCcService;
    @Autowired
    private ActivitiService activitiService;
    @Autowired
    private TaskService taskService;
    @Autowired
    private RuntimeService runtimeService;
    @Autowired
    private HistoryService historyService;
    @Autowired
    private IExtActBpmLogService extActBpmLogService;

    @BeforeAll
    static void startSmtp() {
        smtp = new GreenMail(new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
    }

    @AfterAll
    static void stopSmtp() {
        smtp.stop();
    }

    @BeforeEach
    void model() throws Exception {
        if (extActProcessService.getExtActProcessByKey("complete_flow") == null) {
            deployedModel("complete_flow", "flow.bpmn20.xml", "flow_complete", "demo_leave", "1");
        }
    }

    private String start(String id) throws Exception {
        leaveRow(id);
        String answer = mockMvc.perform(post("/act/process/extActProcess/startMutilProcess").header("X-Access-Token", token("admin"))
                .param("flowCode", "flow_complete").param("id", id).param("jsonData", "{\"NEXT_USER_ID\":\"jeecg\"}"))
                .andReturn().getResponse().getContentAsString();
        return JSON.parseObject(answer).getString("result");
    }

    private Task task(String instanceId) {
        return taskService.createTaskQuery().processInstanceId(instanceId).singleResult();
    }

    /**
     * pairs alternate key and value, so ("taskId","t1","reason","ok") becomes {taskId=t1,
     * reason=ok}; an odd count throws ArrayIndexOutOfBoundsException on the last key.
     */
    private Result<Object> complete(String user, String... pairs) {
        HashMap<String, String> values = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        // Only the token header is set, so the service must take the acting user from that token.
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addHeader("X-Access-Token", token(user));
        return extActTaskCcService.processComplete(values, request);
    }

    @Test
    void completionMovesToTheChosenNodeWithLogCopiesAndAttachments() throws Exception {
        String instanceId = start("c_next");
        Task approve = task(instanceId);

        // nextUserId assigns the next node's task, ccUserIds adds a copy recipient, and fileList
        // attaches files to the log row written for this step.
        Result<Object> result = complete("jeecg", "taskId", approve.getId(), "nextnode", "check", "nextCodeCount", "1", "processModel", "1",
                "nextUserId", "guest", "reason", "同意", "ccUserIds", "admin",
                "fileList", "[{\"fileName\":\"a.pdf\",\"filePath\":\"/files/a.pdf\",\"fileSize\":\"12\"}]");

        assertThat(result.isSuccess()).as(result.getMessage()).isTrue();
        Task check = task(instanceId);
        assertThat(check.getTaskDefinitionKey()).isEqualTo("check");
        assertThat(check.getAssignee()).isEqualTo("guest");
        // The log row is found by task, reason, operator name and process title together, proving
        // each of these was written.
        String logId = jdbcTemplate.queryForObject("select id from ext_act_bpm_log where task_id = ? and remarks = '同意' and op_user_name = '审批人' and proc_name = '李四的请假'",
                String.class, approve.getId());
        assertThat(jdbcTemplate.queryForObject("select file_path from ext_act_bpm_file where bpm_log_id = ?", String.class, logId)).isEqualTo("/files/a.pdf");
        assertThat(jdbcTemplate.queryForObject("select cc_user_name from ext_act_task_cc where task_id = ?", String.class, approve.getId())).isEqualTo("admin");
        // The copy announcement names the completed task 审批, not the next node 复核, hence zero
        // matches for one and one match for the other.
        assertThat(jdbcTemplate.queryForObject("select count(*) from sys_announcement where receiver = 'admin' and template_code = 'bpm_cc' and msg_content like '%复核%'",
                Integer.class)).isZero();
        assertThat(jdbcTemplate.queryForObject("select count(*) from sys_announcement where receiver = 'admin' and template_code = 'bpm_cc' and msg_content like '%审批%'",
                Integer.class)).isEqualTo(1);
        // anySatisfy is used because the server may also hold mail sent earlier in the class.
        MimeMessage[] mails = smtp.getReceivedMessages();
        assertThat(mails).anySatisfy(m -> assertThat(m.getSubject()).isEqualTo("流程抄送提醒"));

        // Moving to end finishes the instance, which the finished history query then confirms.
        assertThat(complete("guest", "taskId", check.getId(), "nextnode", "end", "nextCodeCount", "2", "processModel", "1").isSuccess()).isTrue();
        assertThat(historyService.createHistoricProcessInstanceQuery().processInstanceId(instanceId).finished().count()).isEqualTo(1);
        // A log entry can still be written after the instance has finished.
        extActBpmLogService.saveTaskLog("guest", null, instanceId, "归档");
        assertThat(jdbcTemplate.queryForObject("select count(*) from ext_act_bpm_log where proc_inst_id = ? and remarks = '归档'", Integer.class, instanceId))
                .isEqualTo(1);
    }

    @Test
    void rejectionReturnsToAnEarlierNodeAndDropsItsHistory() throws Exception {
        String instanceId = start("c_reject");
        complete("jeecg", "taskId", task(instanceId).getId(), "nextnode", "check", "nextCodeCount", "1", "processModel", "1", "nextUserId", "guest");
        Task check = task(instanceId);

        Result<Object> result = complete("guest", "taskId", check.getId(), "processModel", "3", "rejectModelNode", "approve", "nextUserId", "admin",
                "reason", "退回");

        assertThat(result.isSuccess()).as(result.getMessage()).isTrue();
        Task approve = task(instanceId);
        assertThat(approve.getTaskDefinitionKey()).isEqualTo("approve");
        assertThat(approve.getAssignee()).isEqualTo("admin");
        // Rejecting removes the history of the check activity, so the instance looks as if check
        // was never reached.
        assertThat(jdbcTemplate.queryForObject("select count(*) from ACT_HI_ACTINST where PROC_INST_ID_ = ? and ACT_ID_ = 'check'", Integer.class, instanceId))
                .isZero();
        assertThat(runtimeService.getVariable(instanceId, "TASK_STATUS")).isEqualTo("rejected");
        assertThat(jdbcTemplate.queryForObject("select remarks from ext_act_bpm_log where task_id = ?", String.class, check.getId()))
                .contains("退回").contains("驳回任务 〔复核〕 →〔审批〕");

        assertThat(complete("admin", "taskId", approve.getId(), "nextnode", "check", "nextCodeCount", "1", "processModel", "1",
                "nextUserId", "jeecg").isSuccess()).isTrue();
        assertThat(task(instanceId).getAssignee()).isEqualTo("jeecg");
        // Four log rows: the start, approve to check, the rejection, and approve again.
        assertThat(jdbcTemplate.queryForObject("select count(*) from ext_act_bpm_log where proc_inst_id = ?", Integer.class, instanceId)).isEqualTo(4);
    }

    @Test
    void aTaskSentBackToTheFirstNodeStaysForRework() throws Exception {
        String instanceId = start("c_rework");
        // Rejecting to apply, the first node, leaves the task there for rework by nextUserId.
        Result<Object> result = complete("jeecg", "taskId", task(instanceId).getId(), "processModel", "3", "rejectModelNode", "apply",
                "nextUserId", "admin");

        assertThat(result.isSuccess()).as(result.getMessage()).isTrue();
        assertThat(task(instanceId).getTaskDefinitionKey()).isEqualTo("apply");
        assertThat(task(instanceId).getAssignee()).isEqualTo("admin");
        // Exactly one start log shows that sending the task back does not log a second start.
        assertThat(jdbcTemplate.queryForObject("select count(*) from ext_act_bpm_log where proc_inst_id = ? and remarks = '发起流程'", Integer.class,
                instanceId)).isEqualTo(1);
    }

    @Test
    void aDelegatedTaskIsFinishedThroughASubTaskAndGoesBackToItsOwner() throws Exception {
        String instanceId = start("c_delegate");
        Task approve = task(instanceId);
        // Delegating keeps jeecg as owner while guest becomes assignee.
        taskService.delegateTask(approve.getId(), "guest");

        Result<Object> result = complete("guest", "taskId", approve.getId(), "reason", "已处理");

        assertThat(result.getMessage()).isEqualTo("委托任务完成！");
        Task resolved = task(instanceId);
        // The same task id survives: it is resolved back to its owner, and guest's work is
        // recorded as a finished subtask under it.
        assertThat(resolved.getId()).isEqualTo(approve.getId());
        assertThat(resolved.getDelegationState()).isEqualTo(DelegationState.RESOLVED);
        assertThat(resolved.getAssignee()).isEqualTo("jeecg");
        assertThat(historyService.createHistoricTaskInstanceQuery().taskParentTaskId(approve.getId()).taskAssignee("guest").finished().count()).isEqualTo(1);
        assertThat(jdbcTemplate.queryForObject("select remarks from ext_act_bpm_log where proc_inst_id = ? and op_user_id = 'guest'", String.class, instanceId))
                .isEqualTo("已处理");
    }

    @Test
    void addSignSubTasksFinishTheirParentWhenTheLastIsDone() throws Exception {
        String instanceId = start("c_sign");
        Task approve = task(instanceId);
        // The cast holds because the task query returns Flowable task entities.
        TaskEntity parent = (TaskEntity) approve;
        TaskEntity first = activitiService.createSubTask(parent, "guest");
        TaskEntity second = activitiService.createSubTask(parent, "admin");
        // With the parent's SCOPE_TYPE_ set to 'after', the test expects the parent to stay open
        // until its last subtask is done and then move on to check.
        jdbcTemplate.update("update ACT_RU_TASK set SCOPE_TYPE_ = 'after' where ID_ = ?", approve.getId());

        assertThat(complete("guest", "taskId", first.getId(), "processModel", "2").getMessage()).isEqualTo("办理完成！");
        assertThat(taskService.createTaskQuery().taskId(approve.getId()).count()).isEqualTo(1);

        assertThat(complete("admin", "taskId", second.getId(), "processModel", "2").getMessage()).isEqualTo("加签任务办理完成！");
        assertThat(taskService.createTaskQuery().taskId(approve.getId()).count()).isZero();
        assertThat(task(instanceId).getTaskDefinitionKey()).isEqualTo("check");
    }

    @Test
    void aMissingTaskAnswersWithAFailure() {
        // An unknown id yields a failed Result whose message carries the failure prefix, rather
        // than an exception.
        Result<Object> result = complete("admin", "taskId", "no-such-task", "processModel", "1");
        assertThat(result.isSuccess()).isFalse();
        assertThat(result.getMessage()).startsWith("任务执行失败:");
    }
}
