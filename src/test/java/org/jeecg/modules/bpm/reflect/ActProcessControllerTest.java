/*
 * Drives the /act/process endpoints through MockMvc: deploying single BPMN files and zip archives,
 * listing, suspending and activating by definition id, closing and opening by key, deleting by
 * deployment id, downloading resources, and drawing the instance diagram. Each test uses its own
 * process key so definitions left by other tests never match. definition() reads the latest
 * version by key and returns null once the deployment is gone.
 */
package org.jeecg.modules.bpm.reflect;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.flowable.engine.RepositoryService;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.repository.ProcessDefinition;
import org.jeecg.modules.BpmTestSupport;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockMultipartFile;

class ActProcessControllerTest extends BpmTestSupport {

    @Autowired
    private RepositoryService repositoryService;
    @Autowired
    private RuntimeService runtimeService;

    private ProcessDefinition definition(String key) {
        // latestVersion keeps singleResult valid if the same key was deployed more than once.
        return repositoryService.createProcessDefinitionQuery().processDefinitionKey(key).latestVersion().singleResult();
    }

    private void deployFile(String key) throws Exception {
        // /deploy reads the part named processFile and answers with the success text in its result
        // field.
        MockMultipartFile file = new MockMultipartFile("processFile", key + ".bpmn", "text/xml", bpmn("leave.bpmn20.xml", key).getBytes(StandardCharsets.UTF_8));
        mockMvc.perform(multipart("/act/process/deploy").file(file)).andExpect(jsonPath("$.result").value("流程上传成功！"));
    }

    @Test
    void filesAndZipsAreDeployedAndListed() throws Exception {
        deployFile("act_file");
        assertThat(definition("act_file")).isNotNull();

        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("act_zip.bpmn20.xml"));
            out.write(bpmn("leave.bpmn20.xml", "act_zip").getBytes(StandardCharsets.UTF_8));
        }
        // /deployProcess reads the part f. The zip's BPMN entry is deployed, as is the single
        // .bpmn file below.
        mockMvc.perform(multipart("/act/process/deployProcess").file(new MockMultipartFile("f", "act.zip", "application/zip", zip.toByteArray())));
        mockMvc.perform(multipart("/act/process/deployProcess")
                .file(new MockMultipartFile("f", "act_bpmn.bpmn", "text/xml", bpmn("leave.bpmn20.xml", "act_bpmn").getBytes(StandardCharsets.UTF_8))));
        assertThat(definition("act_zip")).isNotNull();
        // A .bpmn upload is stored as the key plus .bpmn20.xml.
        assertThat(definition("act_bpmn").getResourceName()).isEqualTo("act_bpmn.bpmn20.xml");
        // An unsupported extension throws out of the handler, and the root cause message names the
        // extension.
        assertThatThrownBy(() -> mockMvc.perform(multipart("/act/process/deployProcess")
                .file(new MockMultipartFile("f", "notes.txt", "text/plain", "text".getBytes(StandardCharsets.UTF_8)))))
                .hasRootCauseMessage("错误信息:不支改文件类型txt");

        // Filtering by key returns exactly one record, whose key field is the filter value.
        mockMvc.perform(get("/act/process/list").param("key", "act_zip"))
                .andExpect(jsonPath("$.result.records.length()").value(1))
                .andExpect(jsonPath("$.result.records[0].key").value("act_zip"));
        // An empty file gives a failure text in the message field instead of an exception.
        mockMvc.perform(multipart("/act/process/deploy").file(new MockMultipartFile("processFile", "empty.bpmn", "text/xml", new byte[0])))
                .andExpect(jsonPath("$.message").value("发布流程失败！"));
    }

    @Test
    void definitionsAreSuspendedActivatedClosedOpenedAndDeleted() throws Exception {
        deployFile("act_state");
        String id = definition("act_state").getId();

        // suspend and active take the definition id, while close and open take the key. Each call
        // flips isSuspended.
        mockMvc.perform(get("/act/process/suspend/" + id));
        assertThat(definition("act_state").isSuspended()).isTrue();
        mockMvc.perform(get("/act/process/active/" + id));
        assertThat(definition("act_state").isSuspended()).isFalse();
        mockMvc.perform(get("/act/process/close/act_state"));
        assertThat(definition("act_state").isSuspended()).isTrue();
        mockMvc.perform(get("/act/process/open/act_state"));
        assertThat(definition("act_state").isSuspended()).isFalse();

        // Deleting by deployment id removes the definition, so the lookup returns null.
        mockMvc.perform(delete("/act/process/delete").param("ids", definition("act_state").getDeploymentId()));
        assertThat(definition("act_state")).isNull();
    }

    @Test
    void resourcesDownloadAndTheInstanceDiagramIsAPng() throws Exception {
        deployFile("act_res");
        ProcessDefinition definition = definition("act_res");

        // /resource returns the deployed XML as stored.
        String xml = mockMvc.perform(get("/act/process/resource").param("deploymentId", definition.getDeploymentId())
                .param("resourceName", definition.getResourceName())).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        assertThat(xml).contains("id=\"act_res\"");

        // downProcessXml needs a token parameter. admin's token yields the same text as /resource.
        // A token for nobody fails, with the token-invalid message as the root cause.
        String downloaded = mockMvc.perform(get("/act/process/downProcessXml").param("deploymentId", definition.getDeploymentId())
                .param("resourceName", definition.getResourceName()).param("token", token("admin")))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        assertThat(downloaded).isEqualTo(xml);
        assertThatThrownBy(() -> mockMvc.perform(get("/act/process/downProcessXml").param("deploymentId", definition.getDeploymentId())
                .param("resourceName", definition.getResourceName()).param("token", token("nobody"))))
                .hasRootCauseMessage("Token失效，请重新登录!");

        Map<String, Object> variables = new HashMap<>();
        variables.put("applyUserId", "admin");
        String instanceId = runtimeService.startProcessInstanceByKey("act_res", variables).getId();
        byte[] png = mockMvc.perform(get("/act/process/processPic").param("processInstanceId", instanceId))
                .andReturn().getResponse().getContentAsByteArray();
        // A PNG file begins with byte 0x89 followed by the letters P, N and G.
        assertThat(png).startsWith(0x89, 'P', 'N', 'G');
    }
}
