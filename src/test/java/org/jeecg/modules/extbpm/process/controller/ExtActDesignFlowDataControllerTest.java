/*
 * Drives the designer-form flow data endpoints through drafting, per-user listing, editing,
 * deleting, saving and starting a process that runs to its end, and listing designer form flows.
 * model() seeds one oa-type model, two form data rows and a business row. A lookup guard keeps the
 * seeding from running again once the model exists. The tests check JSON responses and then
 * confirm the rows in ext_act_design_flow_data, ext_act_flow_data and demo_leave.
 */
package org.jeecg.modules.extbpm.process.controller;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.util.Collections;

import com.alibaba.fastjson.JSON;

import org.flowable.engine.RuntimeService;
import org.flowable.engine.TaskService;
import org.flowable.task.api.Task;
import org.jeecg.modules.BpmTestSupport;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;

class ExtActDesignFlowDataControllerTest extends BpmTestSupport {

    private static final String BASE = "/act/process/extActDesignFlowData";

    @Autowired
    private RuntimeService runtimeService;
    @Autowired
    private TaskService taskService;

    /**
     * Runs before every test, but seeds only while des_flow is missing. dfd1 carries NEXT_USER_ID
     * and links to business row dfd_row; dfd2 has no business row.
     */
    @BeforeEach
    void model() throws Exception {
        if (extActProcessService.getExtActProcessByKey("des_flow") == null) {
            deployedModel("des_flow", "flow.bpmn20.xml", "flow_des", "leave_form", "3");
            // The oa process type is what getDesFormFlowsByProcType matches later.
            jdbcTemplate.update("update ext_act_process set process_type = 'oa' where process_key = 'des_flow'");
            jdbcTemplate.update("insert into design_form_data values ('dfd1', 'leave_form', '{\"name\":\"赵六\",\"NEXT_USER_ID\":\"jeecg\"}', 'demo_leave', 'dfd_row')");
            jdbcTemplate.update("insert into design_form_data values ('dfd2', 'leave_form', '{\"name\":\"赵六\"}', 'demo_leave', null)");
            leaveRow("dfd_row");
        }
    }

    /**
     * titleExp is evaluated against the form JSON, so with name 赵六 the title becomes 赵六的申请.
     */
    private String body(String dataId) {
        return "{\"desformCode\":\"leave_form\",\"desformDataId\":\"" + dataId + "\",\"flowCode\":\"flow_des\",\"titleExp\":\"${name}的申请\"}";
    }

    @Test
    void designerFlowDataIsDraftedListedEditedAndDeleted() throws Exception {
        String answer = mockMvc.perform(post(BASE + "/add").header("X-Access-Token", token("jeecg")).contentType(MediaType.APPLICATION_JSON).content(body("dfd2")))
                .andExpect(jsonPath("$.success").value(true)).andReturn().getResponse().getContentAsString();
        // The result is the new design flow data id, which ext_act_flow_data stores as its
        // form_data_id.
        String id = JSON.parseObject(answer).getString("result");
        assertThat(jdbcTemplate.queryForMap("select * from ext_act_design_flow_data where id = ?", id))
                .containsEntry("BPM_TITLE", "赵六的申请").containsEntry("BPM_STATUS", "1").containsEntry("TABLE_NAME", "demo_leave")
                .containsEntry("CREATE_BY", "jeecg");
        assertThat(jdbcTemplate.queryForObject("select bpm_status from ext_act_flow_data where form_data_id = ?", String.class, id)).isEqualTo("1");

        // The list is limited to the caller: jeecg created the draft and sees one row, and guest
        // sees none.
        mockMvc.perform(get(BASE + "/list").header("X-Access-Token", token("jeecg"))).andExpect(jsonPath("$.result.total").value(1));
        mockMvc.perform(get(BASE + "/list").header("X-Access-Token", token("guest"))).andExpect(jsonPath("$.result.total").value(0));
        mockMvc.perform(get(BASE + "/queryById").param("id", id)).andExpect(jsonPath("$.result.desformDataId").value("dfd2"));

        // Changing the stored JSON and then calling edit with only desformDataId re-evaluates the
        // title as 赵七的申请. An unknown desformDataId gives the not-found message.
        jdbcTemplate.update("update design_form_data set desform_data_json = '{\"name\":\"赵七\"}' where id = 'dfd2'");
        mockMvc.perform(put(BASE + "/edit").contentType(MediaType.APPLICATION_JSON).content("{\"desformDataId\":\"dfd2\"}"))
                .andExpect(jsonPath("$.success").value(true));
        mockMvc.perform(get(BASE + "/queryById").param("id", id)).andExpect(jsonPath("$.result.bpmTitle").value("赵七的申请"));
        mockMvc.perform(put(BASE + "/edit").contentType(MediaType.APPLICATION_JSON).content("{\"desformDataId\":\"none\"}"))
                .andExpect(jsonPath("$.message").value("未找到对应实体"));

        mockMvc.perform(delete(BASE + "/delete").param("id", id)).andExpect(jsonPath("$.success").value(true));
        mockMvc.perform(get(BASE + "/queryById").param("id", id)).andExpect(jsonPath("$.message").value("未找到对应实体"));
        // An empty ids value is rejected with the parameter-error message rather than being
        // treated as an empty batch.
        mockMvc.perform(delete(BASE + "/deleteBatch").param("ids", "")).andExpect(jsonPath("$.message").value("参数不识别！"));
    }

    @Test
    void savedAndStartedDataRunsToItsEndOnTheFlowDataTable() throws Exception {
        String answer = mockMvc.perform(post(BASE + "/saveAndStartDesFormMutilProcess").header("X-Access-Token", token("admin"))
                .contentType(MediaType.APPLICATION_JSON).content(body("dfd1"))).andExpect(jsonPath("$.message").value("流程发起成功！"))
                .andReturn().getResponse().getContentAsString();
        // The returned id is also the business key of the started instance.
        String id = JSON.parseObject(answer).getString("result");
        String instanceId = runtimeService.createProcessInstanceQuery().processInstanceBusinessKey(id).singleResult().getId();
        Task approve = taskService.createTaskQuery().processInstanceId(instanceId).singleResult();
        // The new instance already waits at approve, and its name variable is copied from dfd1's
        // form JSON.
        assertThat(approve.getTaskDefinitionKey()).isEqualTo("approve");
        assertThat(taskService.getVariable(approve.getId(), "name")).isEqualTo("赵六");

        // Completing approve with END_TYPE pass leads to one more task. Completing that task ends
        // the instance, which sets status "3" in both the design flow table and demo_leave.
        taskService.complete(approve.getId(), Collections.singletonMap("END_TYPE", "pass"));
        taskService.complete(taskService.createTaskQuery().processInstanceId(instanceId).singleResult().getId());
        assertThat(jdbcTemplate.queryForObject("select bpm_status from ext_act_design_flow_data where id = ?", String.class, id)).isEqualTo("3");
        assertThat(jdbcTemplate.queryForObject("select bpm_status from demo_leave where id = 'dfd_row'", String.class)).isEqualTo("3");

        // Same body, but the flow code matches no model, so the start fails with the process-info
        // error message.
        mockMvc.perform(post(BASE + "/saveAndStartDesFormMutilProcess").header("X-Access-Token", token("admin"))
                .contentType(MediaType.APPLICATION_JSON).content(body("dfd1").replace("flow_des", "flow_nothing")))
                .andExpect(jsonPath("$.message").value("启动流程失败:获取流程信息异常"));
    }

    @Test
    void desFormFlowsListTheDeployedDesignerFormProcesses() throws Exception {
        // The filter yields a list, and Spring's jsonPath matcher compares a one-element list with
        // the single expected value.
        mockMvc.perform(get(BASE + "/getDesFormFlows"))
                .andExpect(jsonPath("$.result[?(@.id=='flow_des')].desformName").value("请假单"));
        // Only des_flow was given the oa type, so one flow is returned. The unknown type none
        // yields an empty list.
        mockMvc.perform(get(BASE + "/getDesFormFlowsByProcType").param("procType", "oa"))
                .andExpect(jsonPath("$.result.length()").value(1)).andExpect(jsonPath("$.result[0].procName").value("des_flow"));
        mockMvc.perform(get(BASE + "/getDesFormFlowsByProcType").param("procType", "none")).andExpect(jsonPath("$.result.length()").value(0));
    }
}
