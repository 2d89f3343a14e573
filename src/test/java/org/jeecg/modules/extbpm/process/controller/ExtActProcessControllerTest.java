/*
 * Covers the process model endpoints: filtered and sorted listing, edit, query and delete with
 * their nodes and forms, copying, BPMN upload, deploying and removing versions, and per-app batch
 * close and delete. The helpers create models through the add endpoint as admin and can attach
 * BPMN XML whose process id is the model key. They add node and form rows through the services.
 * Assertions combine jsonPath checks with direct service, repository and JDBC reads.
 */
package org.jeecg.modules.extbpm.process.controller;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.nio.charset.StandardCharsets;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;

import org.flowable.engine.RepositoryService;
import org.jeecg.modules.BpmTestSupport;
import org.jeecg.modules.extbpm.process.entity.ExtActProcess;
import org.jeecg.modules.extbpm.process.entity.ExtActProcessForm;
import org.jeecg.modules.extbpm.process.entity.ExtActProcessNode;
import org.jeecg.modules.extbpm.process.service.IExtActProcessFormService;
import org.jeecg.modules.extbpm.process.service.IExtActProcessNodeService;
import org.jeecg.modules.extbpm.process.service.IExtActProcessService;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;

class ExtActProcessControllerTest extends BpmTestSupport {

    private static final String BASE = "/act/process/extActProcess";

    @Autowired
    private IExtActProcessService extActProcessService;
    @Autowired
    private IExtActProcessNodeService extActProcessNodeService;
    @Autowired
    private IExtActProcessFormService extActProcessFormService;
    @Autowired
    private RepositoryService repositoryService;

    /**
     * Creates a draft model (processStatus 0) through the endpoint, then reloads it by key. When
     * withXml is set, it stores the leave template with the key as the process id. The final
     * getById returns the row as saved, including any change from that update.
     */
    private ExtActProcess model(String key, String startType, String lowAppId, boolean withXml) throws Exception {
        JSONObject body = new JSONObject();
        body.put("processKey", key);
        body.put("processName", "流程" + key);
        body.put("startType", startType);
        body.put("lowAppId", lowAppId);
        body.put("openStatus", 1);
        body.put("processStatus", 0);
        mockMvc.perform(post(BASE + "/add").header("X-Access-Token", token("admin")).contentType(MediaType.APPLICATION_JSON).content(body.toJSONString()))
                .andExpect(jsonPath("$.success").value(true));
        ExtActProcess process = extActProcessService.getExtActProcessByKey(key);
        if (withXml) {
            process.setProcessXml(bpmn("leave.bpmn20.xml", key).getBytes(StandardCharsets.UTF_8));
            extActProcessService.updateById(process);
        }
        return extActProcessService.getById(process.getId());
    }

    private void node(String processId, String code) {
        ExtActProcessNode node = new ExtActProcessNode();
        node.setProcessId(processId);
        node.setProcessNodeCode(code);
        // formEditStatus is set to "1" so the copy test can show that copies reset it to "0".
        node.setFormEditStatus("1");
        extActProcessNodeService.save(node);
    }

    private ExtActProcessForm form(String processId, String relationCode, String table, String formType) {
        ExtActProcessForm form = new ExtActProcessForm();
        form.setProcessId(processId);
        form.setRelationCode(relationCode);
        form.setFormTableName(table);
        form.setFormType(formType);
        extActProcessFormService.save(form);
        // The returned entity carries the id filled in by save.
        return form;
    }

    private long nodeCount(String processId) {
        return extActProcessNodeService.count(new LambdaQueryWrapper<ExtActProcessNode>().eq(ExtActProcessNode::getProcessId, processId));
    }

    @Test
    void listsFilterModelsByFormRelationDesignTypeAndStartType() throws Exception {
        ExtActProcess button = model("q_button", "buttonEvent", "appQ", false);
        // The pause keeps q_mini's create time later than q_button's, which is why the unsorted
        // lists below return q_mini first.
        Thread.sleep(5);
        ExtActProcess mini = model("q_mini", "manual", "appQ", false);
        // A manual startEventType in processJson is what puts q_mini under processDesginType mini.
        // q_button, with no processJson, falls under default.
        mini.setProcessJson("{\"attr\":{\"startEventType\":\"manual\"}}");
        extActProcessService.updateById(mini);
        form(button.getId(), "flow_q_button", "demo_leave", "1");

        // flowCode is matched against the form row's relation code, and the record also reports
        // the form's table name.
        mockMvc.perform(get(BASE + "/list").param("flowCode", "flow_q_button"))
                .andExpect(jsonPath("$.result.total").value(1))
                .andExpect(jsonPath("$.result.records[0].processKey").value("q_button"))
                .andExpect(jsonPath("$.result.records[0].formTableName").value("demo_leave"));
        mockMvc.perform(get(BASE + "/list").param("lowAppId", "appQ").param("processDesginType", "mini"))
                .andExpect(jsonPath("$.result.total").value(1))
                .andExpect(jsonPath("$.result.records[0].processKey").value("q_mini"));
        mockMvc.perform(get(BASE + "/list").param("lowAppId", "appQ"))
                .andExpect(jsonPath("$.result.records[0].processKey").value("q_mini"))
                .andExpect(jsonPath("$.result.records[0].createBy").value("admin"));
        mockMvc.perform(get(BASE + "/list").param("lowAppId", "appQ").param("column", "processKey").param("order", "asc"))
                .andExpect(jsonPath("$.result.records[0].processKey").value("q_button"))
                .andExpect(jsonPath("$.result.records[1].processKey").value("q_mini"));
        // A sort column holding a space and "desc" trips the SQL-injection check. The exception
        // propagates out of mockMvc, so the root cause message is asserted instead of a JSON
        // reply.
        assertThatThrownBy(() -> mockMvc.perform(get(BASE + "/listProcess").param("column", "create_time desc")))
                .hasRootCauseMessage("请注意，存在SQL注入关键词---> create_time desc");

        mockMvc.perform(get(BASE + "/listProcess").param("lowAppId", "appQ").param("formTableName", "demo_leave"))
                .andExpect(jsonPath("$.result.total").value(1))
                .andExpect(jsonPath("$.result.records[0].processKey").value("q_button"));
        // A flow code with no form relation gives zero rows rather than an unfiltered list.
        mockMvc.perform(get(BASE + "/listProcess").param("flowCode", "no_such_flow"))
                .andExpect(jsonPath("$.result.total").value(0));
        mockMvc.perform(get(BASE + "/listProcess").param("lowAppId", "appQ").param("processDesginType", "default"))
                .andExpect(jsonPath("$.result.total").value(1))
                .andExpect(jsonPath("$.result.records[0].processKey").value("q_button"));

        // listBtProcess returns only the buttonEvent model. countStartTypeNum gives one group per
        // start type: two for appQ, with a count of 1 for buttonEvent.
        mockMvc.perform(get(BASE + "/listBtProcess").param("lowAppId", "appQ"))
                .andExpect(jsonPath("$.result.length()").value(1))
                .andExpect(jsonPath("$.result[0].processKey").value("q_button"));
        mockMvc.perform(get(BASE + "/countStartTypeNum").param("lowAppId", "appQ"))
                .andExpect(jsonPath("$.result.length()").value(2))
                .andExpect(jsonPath("$.result[?(@.startType=='buttonEvent')].num").value(1));
    }

    @Test
    void modelsAreEditedQueriedAndDeletedWithTheirNodesAndForms() throws Exception {
        ExtActProcess process = model("crud_key", "manual", "appCrud", true);
        node(process.getId(), "apply");
        form(process.getId(), "flow_crud", "demo_leave", "1");

        // The edit sends the model's current updateCount along with the new name.
        mockMvc.perform(put(BASE + "/edit").contentType(MediaType.APPLICATION_JSON)
                .content("{\"id\":\"" + process.getId() + "\",\"processName\":\"改名\",\"updateCount\":" + process.getUpdateCount() + "}"))
                .andExpect(jsonPath("$.success").value(true));
        mockMvc.perform(get(BASE + "/queryById").param("id", process.getId())).andExpect(jsonPath("$.result.processName").value("改名"));
        mockMvc.perform(get(BASE + "/queryById").param("id", "missing")).andExpect(jsonPath("$.message").value("未找到对应实体"));

        // Deleting an undeployed model also removes its node and form rows, as the counts below
        // check.
        mockMvc.perform(delete(BASE + "/delete").param("id", process.getId())).andExpect(jsonPath("$.success").value(true));
        assertThat(extActProcessService.getById(process.getId())).isNull();
        assertThat(nodeCount(process.getId())).isZero();
        assertThat(extActProcessFormService.count(new LambdaQueryWrapper<ExtActProcessForm>()
                .eq(ExtActProcessForm::getProcessId, process.getId()))).isZero();

        ExtActProcess other = model("crud_batch", "manual", "appCrud", false);
        mockMvc.perform(delete(BASE + "/deleteBatch").param("ids", other.getId())).andExpect(jsonPath("$.success").value(true));
        assertThat(extActProcessService.getById(other.getId())).isNull();
    }

    @Test
    void aCopyOfACopyKeepsOneSuffixAndCopiesNodesAndForm() throws Exception {
        ExtActProcess process = model("copy_key", "desform", "appCopy", true);
        node(process.getId(), "apply");
        form(process.getId(), "flow_copy", "leave_form", "3");

        // The copy is made with jeecg's token, so createBy is jeecg.
        mockMvc.perform(post(BASE + "/copyProcess").header("X-Access-Token", token("jeecg")).param("id", process.getId()))
                .andExpect(jsonPath("$.success").value(true));
        List<ExtActProcess> copies = extActProcessService.list(new LambdaQueryWrapper<ExtActProcess>().likeRight(ExtActProcess::getProcessKey, "copy_key_Copy"));
        assertThat(copies).hasSize(1);
        ExtActProcess copy = copies.get(0);
        assertThat(copy.getProcessName()).startsWith("流程copy_key_Copy");
        // The copied XML has its process id rewritten to the copy's own key.
        assertThat(new String(copy.getProcessXml(), StandardCharsets.UTF_8)).contains("id=\"" + copy.getProcessKey() + "\"");
        assertThat(copy.getProcessStatus()).isZero();
        assertThat(copy.getCreateBy()).isEqualTo("jeecg");
        assertThat(copy.getCreateTime()).isAfter(process.getCreateTime());
        ExtActProcessNode copiedNode = extActProcessNodeService.getOne(new LambdaQueryWrapper<ExtActProcessNode>().eq(ExtActProcessNode::getProcessId, copy.getId()));
        // The copied node has formEditStatus reset to "0", and the copied form's relation code
        // becomes the form table name plus the copy's id.
        assertThat(copiedNode.getFormEditStatus()).isEqualTo("0");
        ExtActProcessForm copiedForm = extActProcessFormService.getOne(new LambdaQueryWrapper<ExtActProcessForm>().eq(ExtActProcessForm::getProcessId, copy.getId()));
        assertThat(copiedForm.getRelationCode()).isEqualTo("leave_form_" + copy.getId());

        // The short pause separates the second copy's creation time from the first.
        Thread.sleep(2);
        mockMvc.perform(post(BASE + "/copyProcess").param("id", copy.getId())).andExpect(jsonPath("$.success").value(true));
        // Copying a copy keeps a single _Copy marker. For example, a key copy_key_CopyX splits
        // into two parts, while a repeated marker would give three, and a bare trailing _Copy
        // would give one.
        assertThat(extActProcessService.list(new LambdaQueryWrapper<ExtActProcess>().likeRight(ExtActProcess::getProcessKey, "copy_key_Copy")))
                .hasSize(2).allSatisfy(p -> assertThat(p.getProcessKey().split("_Copy")).hasSize(2));
    }

    @Test
    void uploadSetsTheProcessIdToTheModelKeyAndClearsNodes() throws Exception {
        ExtActProcess process = model("upload_key", "manual", "appUp", false);
        node(process.getId(), "apply");
        // The uploaded XML's process id, other_id, differs from the model key.
        MockMultipartFile file = new MockMultipartFile("file", "other.bpmn", "text/xml", bpmn("leave.bpmn20.xml", "other_id").getBytes(StandardCharsets.UTF_8));

        mockMvc.perform(multipart(BASE + "/uploadProcess").file(file).param("id", process.getId())).andExpect(jsonPath("$.success").value(true));
        String xml = new String(extActProcessService.getById(process.getId()).getProcessXml(), StandardCharsets.UTF_8);
        // After upload, the process id is replaced by upload_key and the process element sits on
        // its own line with a two-space indent. The model's node rows are cleared.
        assertThat(xml).contains("bpmn2:process id=\"upload_key\"").doesNotContain("other_id\" name").contains("\n  <bpmn2:process");
        assertThat(nodeCount(process.getId())).isZero();

        // Plain text is rejected with the file-format error message.
        MockMultipartFile text = new MockMultipartFile("file", "a.txt", "text/plain", "not xml".getBytes(StandardCharsets.UTF_8));
        mockMvc.perform(multipart(BASE + "/uploadProcess").file(text).param("id", process.getId()))
                .andExpect(jsonPath("$.message").value("流程导入失败：文件格式错误！"));
    }

    @Test
    void deployedVersionsAreListedAndDeletingTheLastReturnsTheModelToDraft() throws Exception {
        ExtActProcess process = model("deploy_key", "dateFieldEvent", "appDeploy", true);
        node(process.getId(), "approve");
        String body = "{\"id\":\"" + process.getId() + "\"}";

        // Deploying twice creates versions 1 and 2, sets status 1 and writes one node deployment
        // row per deployment, so approve has two rows.
        mockMvc.perform(put(BASE + "/deployProcess").contentType(MediaType.APPLICATION_JSON).content(body)).andExpect(jsonPath("$.success").value(true));
        mockMvc.perform(put(BASE + "/deployProcess").contentType(MediaType.APPLICATION_JSON).content(body)).andExpect(jsonPath("$.success").value(true));
        ExtActProcess deployed = extActProcessService.getById(process.getId());
        assertThat(deployed.getProcessStatus()).isEqualTo(1);
        assertThat(deployed.getProcessDeployTime()).isNotNull();
        assertThat(jdbcTemplate.queryForObject("select count(*) from ext_act_process_node_deployment where process_id = ? and process_node_code = 'approve'",
                Integer.class, process.getId())).isEqualTo(2);

        // The list is ordered newest first, so records[0] is version 2.
        String answer = mockMvc.perform(get(BASE + "/processDeploymentList").param("processKey", "deploy_key"))
                .andExpect(jsonPath("$.result.records.length()").value(2))
                .andExpect(jsonPath("$.result.records[0].version").value(2))
                .andExpect(jsonPath("$.result.records[1].version").value(1))
                .andReturn().getResponse().getContentAsString();
        String newest = JSON.parseObject(answer).getJSONObject("result").getJSONArray("records").getJSONObject(0).getString("deploymentId");
        String oldest = JSON.parseObject(answer).getJSONObject("result").getJSONArray("records").getJSONObject(1).getString("deploymentId");

        // A model with a deployed version cannot be deleted, and its row stays.
        mockMvc.perform(delete(BASE + "/delete").param("id", process.getId()))
                .andExpect(jsonPath("$.message").value("删除失败!流程已发布,禁止删除"));
        assertThat(extActProcessService.getById(process.getId())).isNotNull();

        // Removing the oldest version leaves version 2, so the status stays 1. Removing the newest
        // returns the model to draft, clears its node deployment rows and leaves no definition for
        // the key.
        mockMvc.perform(delete(BASE + "/deleteDeployment").param("ids", oldest).param("processKey", "deploy_key"));
        assertThat(extActProcessService.getById(process.getId()).getProcessStatus()).isEqualTo(1);
        mockMvc.perform(delete(BASE + "/deleteDeployment").param("ids", newest).param("processKey", "deploy_key"));
        assertThat(extActProcessService.getById(process.getId()).getProcessStatus()).isZero();
        assertThat(jdbcTemplate.queryForObject("select count(*) from ext_act_process_node_deployment where process_id = ?",
                Integer.class, process.getId())).isZero();
        assertThat(repositoryService.createProcessDefinitionQuery().processDefinitionKey("deploy_key").count()).isZero();
    }

    @Test
    void batchCloseSuspendsAndBatchDeleteRemovesTheAppsModels() throws Exception {
        ExtActProcess process = model("close_key", "manual", "appClose", true);
        // The model is deployed through the service directly, without the endpoint.
        extActProcessService.deployProcess(process);

        // Batch close suspends the app's process definitions but keeps the model row.
        mockMvc.perform(post(BASE + "/batchCloseProcessByAppId").param("appId", "appClose")).andExpect(jsonPath("$.success").value(true));
        assertThat(repositoryService.createProcessDefinitionQuery().processDefinitionKey("close_key").singleResult().isSuspended()).isTrue();
        assertThat(extActProcessService.getById(process.getId())).isNotNull();

        ExtActProcess draft = model("remove_key", "manual", "appRemove", true);
        // Batch delete removes appRemove's undeployed model. For appClose, the deployed model
        // blocks the delete with the combined error message.
        mockMvc.perform(post(BASE + "/batchDeleteProcessByAppId").param("appId", "appRemove")).andExpect(jsonPath("$.success").value(true));
        assertThat(extActProcessService.getById(draft.getId())).isNull();
        mockMvc.perform(post(BASE + "/batchDeleteProcessByAppId").param("appId", "appClose"))
                .andExpect(jsonPath("$.message").value("批量删除流程异常！流程已发布,禁止删除"));
    }
}
