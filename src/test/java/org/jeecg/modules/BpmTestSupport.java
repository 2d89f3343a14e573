package org.jeecg.modules;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.jeecg.JeecgBpmApplication;
import org.jeecg.common.system.util.JwtUtil;
import org.jeecg.modules.extbpm.process.entity.ExtActProcess;
import org.jeecg.modules.extbpm.process.entity.ExtActProcessForm;
import org.jeecg.modules.extbpm.process.service.IExtActProcessFormService;
import org.jeecg.modules.extbpm.process.service.IExtActProcessService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.core.io.ClassPathResource;
import org.springframework.util.StreamUtils;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;

/**
 * The program's own context on an in-memory H2, shared by the tests.
 */
@SpringBootTest(classes = JeecgBpmApplication.class)
@AutoConfigureMockMvc
@ActiveProfiles("test")
public abstract class BpmTestSupport {

    @Autowired
    protected MockMvc mockMvc;

    @Autowired
    protected JdbcTemplate jdbcTemplate;

    @Autowired
    protected IExtActProcessService extActProcessService;

    @Autowired
    protected IExtActProcessFormService extActProcessFormService;

    /** A token of an example user, signed with the user's secret. */
    protected static String token(String username) {
        // The secret is always the username plus "-secret", so "admin" is signed with
        // "admin-secret".
        return JwtUtil.sign(username, username + "-secret");
    }

    /** A BPMN of src/test/resources/bpmn with its process id set to the key. */
    protected static String bpmn(String name, String key) throws IOException {
        // Every PROCESS_KEY in the template is replaced, so one file can be deployed under several
        // keys without the definitions clashing.
        return StreamUtils.copyToString(new ClassPathResource("bpmn/" + name).getInputStream(), StandardCharsets.UTF_8)
                .replace("PROCESS_KEY", key);
    }

    /** A model of the BPMN, deployed, bound to a form by its flow code. */
    protected ExtActProcess deployedModel(String key, String bpmnName, String flowCode, String table, String formType) throws Exception {
        ExtActProcess process = new ExtActProcess();
        process.setProcessKey(key);
        process.setProcessName(key);
        process.setProcessXml(bpmn(bpmnName, key).getBytes(StandardCharsets.UTF_8));
        // Saved first so that process.getId() is assigned before the form row refers to it.
        extActProcessService.save(process);
        ExtActProcessForm form = new ExtActProcessForm();
        form.setProcessId(process.getId());
        form.setRelationCode(flowCode);
        form.setFormTableName(table);
        form.setFormType(formType);
        // The title template reads name; for a row from leaveRow that is '李四'.
        form.setTitleExp("${name}的请假");
        extActProcessFormService.save(form);
        // Deployed last, once both the model and its form binding are stored.
        extActProcessService.deployProcess(process);
        return process;
    }

    /** A row of the example business table, not yet submitted. */
    protected void leaveRow(String id) {
        // bpm_status '1' is the not-yet-submitted state; only the id varies, so each test needs
        // its own id.
        jdbcTemplate.update("insert into demo_leave(id, name, days, bpm_status) values (?, '李四', 2, '1')", id);
    }
}
