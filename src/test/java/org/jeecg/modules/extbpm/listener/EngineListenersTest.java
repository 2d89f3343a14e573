/*
 * Exercises engine-side hooks: a signal that starts a process bound to an existing business row, a
 * form-update listener that forwards stored designer form data to the signal start API, variables
 * handed to a sub-process, and a custom timer start handler. Each test drives the engine through
 * the Flowable services or an HTTP endpoint. It then checks instance variables, business keys and
 * status columns through JDBC.
 */
package org.jeecg.modules.extbpm.listener;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import org.flowable.engine.HistoryService;
import org.flowable.engine.ManagementService;
import org.flowable.engine.RepositoryService;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.runtime.ProcessInstance;
import org.flowable.job.api.Job;
import org.jeecg.common.bpm.api.IBpmBaseExtApi;
import org.jeecg.common.desform.vo.DesignFormDataVo;
import org.jeecg.common.miniflow.ISignalProcessStartApi;
import org.jeecg.modules.BpmTestSupport;
import org.jeecg.modules.bpm.job.CustomTimeStartJobEventHandler;
import org.jeecg.modules.extbpm.listener.task.TaskUpdateFormDataListener;
import org.jeecg.modules.extbpm.process.entity.ExtActProcess;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.ReflectionTestUtils;

class EngineListenersTest extends BpmTestSupport {

    @Autowired
    private RuntimeService runtimeService;
    @Autowired
    private RepositoryService repositoryService;
    @Autowired
    private ManagementService managementService;
    @Autowired
    private HistoryService historyService;
    @Autowired
    private IBpmBaseExtApi bpmBaseExtApi;

    @Test
    void aSignalStartsAnotherProcessBoundToTheSameRecord() throws Exception {
        // Registers a model with relation code flow_signal on table demo_leave with form type 1,
        // the same table and form type that the signal variables below carry.
        deployedModel("signal_target", "signal.bpmn20.xml", "flow_signal", "demo_leave", "1");
        leaveRow("sig_row");
        // These variables travel with the signal. The assertions show BPM_DATA_ID becomes the new
        // instance's business key, and the jeecg user ends up as BPM_AGENT_USER.
        Map<String, Object> variables = new HashMap<>();
        variables.put("BPM_DATA_ID", "sig_row");
        variables.put("BPM_TABLE_NAME", "demo_leave");
        variables.put("BPM_FORM_TYPE", "1");
        variables.put("BPM_USER", "jeecg");
        variables.put("LOGIN_USER", "jeecg");

        // The signal reaches every subscription named leaveSignal. The singleResult query below
        // requires exactly one signal_target instance afterwards.
        runtimeService.signalEventReceived("leaveSignal", variables);

        ProcessInstance instance = runtimeService.createProcessInstanceQuery().processDefinitionKey("signal_target").includeProcessVariables().singleResult();
        assertThat(instance.getBusinessKey()).isEqualTo("sig_row");
        // The name 李四 and the title built from it are not among the signal variables, so the start
        // path must read them from the sig_row record.
        assertThat(instance.getProcessVariables()).containsEntry("name", "李四").containsEntry("BUSINESS_KEY", "sig_row")
                .containsEntry("BPM_AGENT_USER", "jeecg").containsEntry("PROCESS_TITLE", "李四的请假");
        // The flow data row and the business row must both carry status "2" after the signal
        // start.
        assertThat(jdbcTemplate.queryForMap("select relation_code, process_inst_id, bpm_status from ext_act_flow_data where form_data_id = 'sig_row'"))
                .containsEntry("RELATION_CODE", "flow_signal").containsEntry("PROCESS_INST_ID", instance.getId()).containsEntry("BPM_STATUS", "2");
        assertThat(jdbcTemplate.queryForObject("select bpm_status from demo_leave where id = 'sig_row'", String.class)).isEqualTo("2");
    }

    @Test
    void aFormUpdateSignalsOtherProcessesWithTheFormsCurrentData() throws Exception {
        ExtActProcess model = deployedModel("upd_p", "flow.bpmn20.xml", "flow_upd", "leave_form", "3");
        // triggerOtherProcess is switched on for this model, and the expected single forwarded
        // call depends on this flag.
        model.setTriggerOtherProcess("1");
        extActProcessService.updateById(model);
        // The stored form JSON says 王五 while the start call submits 旧名. The final assertion
        // therefore shows that the listener forwards the stored data, not the submitted JSON.
        jdbcTemplate.update("insert into design_form_data values ('upd_des', 'leave_form', '{\"name\":\"王五\"}', 'demo_leave', 'upd_row')");
        leaveRow("upd_row");
        List<DesignFormDataVo> signalled = new ArrayList<>();
        // Replaces the listener's static API field with a stub that records each forwarded
        // DesignFormDataVo. The finally block sets the field back to null even if the start
        // throws, which assumes it was null before.
        ReflectionTestUtils.setField(TaskUpdateFormDataListener.class, "signalProcessStartApi", new ISignalProcessStartApi() {
            public void batchSyncDateFieldTriggerProcessJob(String processKey) {
            }

            public void setTimeTriggerProcessJobStartTime(String processKey) {
            }

            public void signalStartProcess(String action, String dataId, DesignFormDataVo data, String formCode, String tenantId) {
                signalled.add(data);
            }
        });
        try {
            // NEXT_USER_ID in the submitted JSON names the next assignee. The null argument is
            // passed through as it stands.
            bpmBaseExtApi.startDesFormMutilProcess("flow_upd", "upd_des", "/desform/upd_des", null, "admin", "{\"NEXT_USER_ID\":\"jeecg\",\"name\":\"旧名\"}");
        } finally {
            ReflectionTestUtils.setField(TaskUpdateFormDataListener.class, "signalProcessStartApi", null);
        }
        assertThat(signalled).hasSize(1);
        assertThat(signalled.get(0).getDesformData()).containsEntry("name", "王五");
    }

    @Test
    void aSubProcessInheritsKeyTableDataIdAndUsers() throws Exception {
        // The child definition goes straight to the engine with no model row. Only the main
        // process is registered as a model.
        repositoryService.createDeployment().addString("sub_child.bpmn20.xml", bpmn("sub_child.bpmn20.xml", "sub_child_p")).deploy();
        deployedModel("sub_main_p", "sub_main.bpmn20.xml", "flow_sub", "demo_leave", "1");
        leaveRow("sub_main_row");

        String answer = mockMvc.perform(post("/act/process/extActProcess/startMutilProcess").header("X-Access-Token", token("admin"))
                .param("flowCode", "flow_sub").param("id", "sub_main_row")).andReturn().getResponse().getContentAsString();
        // The endpoint's result field holds the main instance id, which then serves as the
        // superProcessInstanceId filter.
        String mainId = JSON.parseObject(answer).getString("result");

        ProcessInstance child = runtimeService.createProcessInstanceQuery().superProcessInstanceId(mainId).includeProcessVariables().singleResult();
        assertThat(child.getBusinessKey()).isEqualTo("sub_main_row");
        // The child inherits the parent's process key, business key and table, plus admin as both
        // BPM_USER and BPM_AGENT_USER. BPM_DATA_ID is expected to be sub-row, which differs from
        // the inherited business key sub_main_row.
        assertThat(child.getProcessVariables()).containsEntry("PROCESS_KEY", "sub_main_p").containsEntry("DATA_TABLE", "demo_leave")
                .containsEntry("BUSINESS_KEY", "sub_main_row").containsEntry("BPM_TABLE_NAME", "demo_leave")
                .containsEntry("BPM_DATA_ID", "sub-row").containsEntry("BPM_USER", "admin").containsEntry("BPM_AGENT_USER", "admin");
    }

    @Test
    void theCustomTimerStartsAnInstanceWithTheFormData() throws Exception {
        repositoryService.createDeployment().addString("timer_p.bpmn20.xml", bpmn("timer.bpmn20.xml", "timer_p")).deploy();
        // Deploying a definition with a timer start event creates one timer job, which
        // singleResult expects to find.
        Job job = managementService.createTimerJobQuery()
                .processDefinitionId(repositoryService.createProcessDefinitionQuery().processDefinitionKey("timer_p").singleResult().getId()).singleResult();
        Map<String, Object> config = new HashMap<>();
        config.put("activityId", "timerStart");
        config.put("FORM_CODE", "leave_form");
        config.put("DATA_ID", "dd1");
        config.put("PROCESS_TITLE", "定时请假");
        // Rewrites the job row so that, when it runs, Flowable dispatches to
        // CustomTimeStartJobEventHandler with this JSON config instead of the default timer start
        // handling.
        jdbcTemplate.update("update ACT_RU_TIMER_JOB set HANDLER_TYPE_ = ?, HANDLER_CFG_ = ? where ID_ = ?",
                CustomTimeStartJobEventHandler.TYPE, JSON.toJSONString(config), job.getId());

        // Moving the timer to an executable job and running it directly makes it fire now, with no
        // wait for the due time or the async executor. The job keeps its id across the move.
        managementService.moveTimerToExecutableJob(job.getId());
        managementService.executeJob(job.getId());

        ProcessInstance instance = runtimeService.createProcessInstanceQuery().processDefinitionKey("timer_p").includeProcessVariables().singleResult();
        // The name 张三 is not in the config, so it comes from form data dd1. PC_FORM_URL is built
        // from FORM_CODE and DATA_ID with its {{...}} placeholders left unresolved.
        assertThat(instance.getProcessVariables()).containsEntry("name", "张三").containsEntry("DATA_ID", "dd1").containsEntry("FORM_CODE", "leave_form")
                .containsEntry("SUBMIT_MODE", "2").containsEntry("PROCESS_TITLE", "定时请假")
                .containsEntry("PC_FORM_URL", "{{DOMAIN_URL}}/desform/detail/leave_form/dd1?token={{TOKEN}}&taskId={{TASKID}}");
        // A finished apply task shows that the first user task was completed during the timer
        // start.
        assertThat(historyService.createHistoricTaskInstanceQuery().processInstanceId(instance.getId()).finished().taskDefinitionKey("apply").count()).isEqualTo(1);
    }
}
