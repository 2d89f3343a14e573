/*
 * Tests how processes are started from business data and how their outcome is written back,
 * through the startMutilProcess endpoint and through IBpmBaseExtApi directly. Two models built
 * from the same BPMN file are used: one for the demo_leave table and one for the leave_form
 * designer form. A started row gets status 2 and a flow-data row linked to the instance.
 * completeTo finishes the approve task with an END_TYPE variable and then completes the single
 * task that follows. The tests expect status 3 after pass, 4 after reject, 1 after a null
 * END_TYPE, and 1 for a draft.
 */
package org.jeecg.modules.extbpm.process.controller;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.util.Collections;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import org.flowable.engine.RuntimeService;
import org.flowable.engine.TaskService;
import org.flowable.engine.runtime.ProcessInstance;
import org.flowable.task.api.Task;
import org.jeecg.common.api.vo.Result;
import org.jeecg.common.bpm.api.IBpmBaseExtApi;
import org.jeecg.modules.BpmTestSupport;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;

class StartProcessTest extends BpmTestSupport {

    private static final String BASE = "/act/process/extActProcess";

    @Autowired
    private RuntimeService runtimeService;
    @Autowired
    private TaskService taskService;
    @Autowired
    private IBpmBaseExtApi bpmBaseExtApi;

    @BeforeEach
    void models() throws Exception {
        // Only start_online is checked, so both models must have been deployed together on the
        // first run.
        if (extActProcessService.getExtActProcessByKey("start_online") == null) {
            deployedModel("start_online", "flow.bpmn20.xml", "flow_online", "demo_leave", "1");
            deployedModel("start_desform", "flow.bpmn20.xml", "flow_desform", "leave_form", "3");
        }
    }

    /**
     * formUrl ends up as the PC_FORM_URL process variable, and the result field of the answer is
     * the instance id.
     */
    private String start(String flowCode, String id) throws Exception {
        String answer = mockMvc.perform(post(BASE + "/startMutilProcess").header("X-Access-Token", token("admin"))
                .param("flowCode", flowCode).param("id", id).param("formUrl", "/leave/" + id)
                .param("jsonData", "{\"NEXT_USER_ID\":\"jeecg\"}"))
                .andExpect(jsonPath("$.success").value(true)).andReturn().getResponse().getContentAsString();
        return JSON.parseObject(answer).getString("result");
    }

    private String status(String id) {
        return jdbcTemplate.queryForObject("select bpm_status from demo_leave where id = ?", String.class, id);
    }

    /**
     * queryForMap fails unless exactly one flow-data row exists for the form id, so a start after
     * a draft must reuse the draft row rather than add a second one.
     */
    private Map<String, Object> flowData(String id) {
        return jdbcTemplate.queryForMap("select * from ext_act_flow_data where form_data_id = ?", id);
    }

    /**
     * singleResult throws if more than one task remains after approve, so each path through the
     * model must leave exactly one task, which the second complete ends.
     */
    private void completeTo(String instanceId, String endType) {
        Task approve = taskService.createTaskQuery().processInstanceId(instanceId).taskDefinitionKey("approve").singleResult();
        taskService.complete(approve.getId(), Collections.singletonMap("END_TYPE", endType));
        taskService.complete(taskService.createTaskQuery().processInstanceId(instanceId).singleResult().getId());
    }

    @Test
    void aStartedRowRunsToItsEndAndPassIsWrittenBack() throws Exception {
        leaveRow("s_pass");
        String instanceId = start("flow_online", "s_pass");

        // includeProcessVariables is needed, or getProcessVariables returns no entries.
        ProcessInstance instance = runtimeService.createProcessInstanceQuery().processInstanceId(instanceId).includeProcessVariables().singleResult();
        assertThat(instance.getBusinessKey()).isEqualTo("s_pass");
        assertThat(instance.getStartUserId()).isEqualTo("admin");
        // The instance name and PROCESS_TITLE are built from the row's name column, so 李四 appears
        // in 李四的请假.
        assertThat(instance.getName()).isEqualTo("李四的请假");
        assertThat(instance.getProcessVariables()).containsEntry("BPM_DATA_ID", "s_pass").containsEntry("DATA_TABLE", "demo_leave")
                .containsEntry("applyUserId", "admin").containsEntry("PROCESS_TITLE", "李四的请假").containsEntry("PC_FORM_URL", "/leave/s_pass")
                .containsEntry("name", "李四");
        assertThat(status("s_pass")).isEqualTo("2");
        assertThat(flowData("s_pass")).containsEntry("BPM_STATUS", "2").containsEntry("PROCESS_INST_ID", instanceId);

        Task approve = taskService.createTaskQuery().processInstanceId(instanceId).singleResult();
        assertThat(approve.getTaskDefinitionKey()).isEqualTo("approve");
        assertThat(approve.getAssignee()).isEqualTo("jeecg");
        assertThat(jdbcTemplate.queryForMap("select remarks, proc_name from ext_act_bpm_log where proc_inst_id = ? and task_def_key = 'apply'",
                instanceId)).containsEntry("REMARKS", "发起流程").containsEntry("PROC_NAME", "李四的请假");
        // Row fields arrive as typed variables: days equals the Integer 2, not the string "2".
        assertThat(taskService.getVariable(approve.getId(), "days")).isEqualTo(2);

        completeTo(instanceId, "pass");
        assertThat(status("s_pass")).isEqualTo("3");
        // Passing deletes the flow-data row, whereas reject and cancel keep it with the new
        // status.
        assertThat(jdbcTemplate.queryForObject("select count(*) from ext_act_flow_data where form_data_id = 's_pass'", Integer.class)).isZero();
    }

    @Test
    void theStartTakesItsParametersAndFormDataFromTheBody() throws Exception {
        leaveRow("s_body");
        // The same parameters as a JSON body; jsonData is itself a JSON string, so its quotes are
        // escaped once for JSON and once for Java.
        mockMvc.perform(post(BASE + "/startMutilProcess").header("X-Access-Token", token("admin")).contentType(MediaType.APPLICATION_JSON)
                .content("{\"flowCode\":\"flow_online\",\"id\":\"s_body\",\"jsonData\":\"{\\\"NEXT_USER_ID\\\":\\\"jeecg\\\"}\"}"))
                .andExpect(jsonPath("$.success").value(true));
        assertThat(taskService.createTaskQuery().processInstanceBusinessKey("s_body").singleResult().getAssignee()).isEqualTo("jeecg");
    }

    @Test
    void rejectAndCancelAreWrittenBackToTheRowAndTheFlowData() throws Exception {
        leaveRow("s_reject");
        completeTo(start("flow_online", "s_reject"), "reject");
        assertThat(status("s_reject")).isEqualTo("4");
        assertThat(flowData("s_reject")).containsEntry("BPM_STATUS", "4");

        leaveRow("s_cancel");
        String instanceId = start("flow_online", "s_cancel");
        // A null END_TYPE takes the cancel branch and returns both the row and the flow data to
        // status 1.
        completeTo(instanceId, null);
        assertThat(status("s_cancel")).isEqualTo("1");
        assertThat(flowData("s_cancel")).containsEntry("BPM_STATUS", "1");
    }

    @Test
    void aDraftIsRecordedWithoutStartingAndTheStartTakesItOver() throws Exception {
        leaveRow("s_draft");
        // A draft writes flow data with status 1 and the caller's user name but starts no
        // instance, so PROCESS_INST_ID stays null.
        mockMvc.perform(post(BASE + "/saveMutilProcessDraft").header("X-Access-Token", token("admin"))
                .param("flowCode", "flow_online").param("id", "s_draft")).andExpect(jsonPath("$.success").value(true));
        assertThat(flowData("s_draft")).containsEntry("BPM_STATUS", "1").containsEntry("USER_NAME", "admin");
        assertThat(flowData("s_draft").get("PROCESS_INST_ID")).isNull();
        assertThat(runtimeService.createProcessInstanceQuery().processInstanceBusinessKey("s_draft").count()).isZero();

        String instanceId = start("flow_online", "s_draft");
        assertThat(flowData("s_draft")).containsEntry("BPM_STATUS", "2").containsEntry("PROCESS_INST_ID", instanceId);
    }

    @Test
    void aDesignerFormRecordStartsAndEndsOnItsFormData() throws Exception {
        // The designer record points at demo_leave row s_des_row, so status changes are expected
        // both inside the JSON and on that row.
        jdbcTemplate.update("insert into design_form_data values ('s_des', 'leave_form', '{\"name\":\"王五\",\"bpm_status\":\"1\"}', 'demo_leave', 's_des_row')");
        leaveRow("s_des_row");
        Result<String> result = bpmBaseExtApi.startDesFormMutilProcess("flow_desform", "s_des", "/desform/s_des", null, "admin", "{\"NEXT_USER_ID\":\"jeecg\"}");
        assertThat(result.isSuccess()).as(result.getMessage()).isTrue();
        // The title is built from the name field of the designer JSON rather than from the table
        // row.
        assertThat(runtimeService.getVariable(result.getResult(), "PROCESS_TITLE")).isEqualTo("王五的请假");
        assertThat(jdbcTemplate.queryForObject("select desform_data_json from design_form_data where id = 's_des'", String.class)).contains("\"bpm_status\":\"2\"");
        assertThat(status("s_des_row")).isEqualTo("2");

        completeTo(result.getResult(), "pass");
        assertThat(jdbcTemplate.queryForObject("select desform_data_json from design_form_data where id = 's_des'", String.class)).contains("\"bpm_status\":\"3\"");
        assertThat(status("s_des_row")).isEqualTo("3");
    }

    @Test
    void startErrorsAnswerWithTheirMessages() throws Exception {
        // Errors come back as a Result message instead of an exception: an empty flowCode, an
        // empty id and an unknown flow code are reported in that order.
        assertThat(bpmBaseExtApi.startMutilProcess("", "x", null, null, "admin", null).getMessage()).isEqualTo("flowCode参数不能为空");
        assertThat(bpmBaseExtApi.startMutilProcess("flow_online", "", null, null, "admin", null).getMessage()).isEqualTo("id参数不能为空");
        assertThat(bpmBaseExtApi.startMutilProcess("no_flow", "x", null, null, "admin", null).getMessage()).isEqualTo("流程表单关联不存在:no_flow");
        // Each start method accepts only its own kind of form, so a designer flow sent to the
        // table start, or the reverse, is refused with the same message.
        assertThat(bpmBaseExtApi.startMutilProcess("flow_desform", "x", null, null, "admin", null).getMessage()).isEqualTo("该请求不支持该业务");
        assertThat(bpmBaseExtApi.startDesFormMutilProcess("flow_online", "x", null, null, "admin", null).getMessage()).isEqualTo("该请求不支持该业务");
        assertThat(bpmBaseExtApi.saveMutilProcessDraft("", "x", null, null, "admin", null).getMessage()).isEqualTo("flowCode参数不能为空");
    }
}
