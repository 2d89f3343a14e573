/*
 * Drives the task-urging endpoints and the Excel export and import of notifications and
 * designer-form flow data through MockMvc, then checks the results directly in the database. One
 * GreenMail SMTP server on loopback port 3025 serves the whole class, so mail sent during urging
 * can be read back and inspected. startInstance deploys the urging model if it is absent, creates
 * a business row and starts a process whose first task goes to jeecg, returning the instance id.
 * The export tests round-trip a row: they export it, delete or keep the source, import the file
 * and compare the copy with the original.
 */
package org.jeecg.modules.extbpm.process.controller;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import com.alibaba.fastjson.JSON;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.jeecg.common.util.RedisUtil;
import org.jeecg.modules.BpmTestSupport;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;

class ExtActTaskNotificationControllerTest extends BpmTestSupport {

    /**
     * Prefix shared by every request to the notification controller; the design-flow-data test
     * builds its own paths instead.
     */
    private static final String BASE = "/act/process/extActTaskNotification";
    /**
     * Static because the BeforeAll and AfterAll hooks are static; mail received by any test in
     * this class stays in this one server until stopSmtp.
     */
    private static GreenMail smtp;

    /**
     * Used only to confirm that urging does not leave a login-token key for the assignee in Redis.
     */
    @Autowired
    private RedisUtil redisUtil;

    @BeforeAll
    static void startSmtp() {
        // The mail settings of the test application must point at this host and port, or
        // getReceivedMessages stays empty and the mail assertions fail.
        smtp = new GreenMail(new ServerSetup(3025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
    }

    @AfterAll
    static void stopSmtp() {
        // Frees port 3025 so ProcessCompleteTest, which binds the same port, can start its own
        // server afterwards.
        smtp.stop();
    }

    private String startInstance(String id) throws Exception {
        // The lookup makes deployment happen once; later calls reuse the model already registered
        // under urge_flow.
        if (extActProcessService.getExtActProcessByKey("urge_flow") == null) {
            deployedModel("urge_flow", "flow.bpmn20.xml", "flow_urge", "demo_leave", "1");
        }
        leaveRow(id);
        // NEXT_USER_ID in jsonData makes jeecg the assignee of the first task, and the urging
        // assertions below expect exactly that assignee.
        String answer = mockMvc.perform(post("/act/process/extActProcess/startMutilProcess").header("X-Access-Token", token("admin"))
                .param("flowCode", "flow_urge").param("id", id).param("jsonData", "{\"NEXT_USER_ID\":\"jeecg\"}"))
                .andReturn().getResponse().getContentAsString();
        // The start answer is a Result whose result field holds the process instance id, used
        // below as proc_inst_id.
        return JSON.parseObject(answer).getString("result");
    }

    @Test
    void urgingWritesARowAMessageAndAMailPerAssignedTask() throws Exception {
        String instanceId = startInstance("urge_row");

        // notifyType lists two channel codes separated by a comma; with both present the test
        // expects a system announcement and a mail, and remarks is appended to the message text.
        mockMvc.perform(post(BASE + "/taskNotification").header("X-Access-Token", token("admin")).contentType(MediaType.APPLICATION_JSON)
                .content("{\"procInstId\":\"" + instanceId + "\",\"notifyType\":\"1,2\",\"remarks\":\"请尽快\"}"))
                .andExpect(jsonPath("$.message").value("催办成功！"));

        // queryForMap requires exactly one row, so one assigned task must yield one notification
        // row; column keys come back upper-case from the database.
        assertThat(jdbcTemplate.queryForMap("select * from ext_act_task_notification where proc_inst_id = ?", instanceId))
                .containsEntry("TASK_ASSIGNEE", "jeecg").containsEntry("TASK_NAME", "审批").containsEntry("PROC_NAME", "业务流程")
                .containsEntry("CREATE_BY", "admin");
        // The announcement text is the template sentence followed directly by the remarks value,
        // with no separator between them.
        assertThat(jdbcTemplate.queryForMap("select * from sys_announcement where template_code = 'bpm_cuiban' and receiver = 'jeecg'"))
                .containsEntry("SENDER", "admin").containsEntry("BUS_TYPE", "bpm")
                .containsEntry("MSG_CONTENT", "流程【业务流程】的任务【审批】请尽快办理。请尽快");
        MimeMessage mail = smtp.getReceivedMessages()[0];
        assertThat(mail.getSubject()).isEqualTo("流程催办提醒");
        assertThat(mail.getAllRecipients()[0].toString()).isEqualTo("jeecg@localhost");
        // The mail body is a multipart whose first part is itself a multipart; the first part of
        // that inner one carries the text, and startsWith tolerates anything after it.
        MimeMultipart related = (MimeMultipart) ((MimeMultipart) mail.getContent()).getBodyPart(0).getContent();
        assertThat((String) related.getBodyPart(0).getContent()).startsWith("流程【业务流程】的任务【审批】请尽快办理。请尽快");
        assertThat(redisUtil.hasKey("prefix_user_token:" + token("jeecg"))).isFalse();

        // list shows notifications addressed to the caller, so the assignee jeecg sees 1 and the
        // sender admin sees 0.
        mockMvc.perform(get(BASE + "/list").header("X-Access-Token", token("jeecg")).param("procInstId", instanceId))
                .andExpect(jsonPath("$.result.total").value(1));
        mockMvc.perform(get(BASE + "/list").header("X-Access-Token", token("admin")).param("procInstId", instanceId))
                .andExpect(jsonPath("$.result.total").value(0));
        // mylist shows notifications created by the caller, so admin sees the same row here.
        mockMvc.perform(get(BASE + "/mylist").header("X-Access-Token", token("admin")).param("procInstId", instanceId))
                .andExpect(jsonPath("$.result.total").value(1));
        // Both listing endpoints refuse a request without procInstId and answer with the same
        // message.
        mockMvc.perform(get(BASE + "/mylist").header("X-Access-Token", token("admin")))
                .andExpect(jsonPath("$.message").value("流程实例ID不允许为空！"));
        mockMvc.perform(get(BASE + "/list").header("X-Access-Token", token("admin")))
                .andExpect(jsonPath("$.message").value("流程实例ID不允许为空！"));
    }

    @Test
    void notificationsAreEditedDeletedExportedAndImportedBack() throws Exception {
        // The creator is taken from the token, which is why CREATE_BY later reads admin even for
        // the imported copy.
        mockMvc.perform(post(BASE + "/add").header("X-Access-Token", token("admin")).contentType(MediaType.APPLICATION_JSON)
                .content("{\"procInstId\":\"exp-1\",\"taskName\":\"审批\",\"taskAssignee\":\"jeecg\",\"notifyType\":\"1\",\"opTime\":\"2026-01-02 03:04:05\"}"))
                .andExpect(jsonPath("$.success").value(true));
        String id = jdbcTemplate.queryForObject("select id from ext_act_task_notification where proc_inst_id = 'exp-1'", String.class);
        // Only remarks is sent; the other fields of the row are expected to survive the edit,
        // since the copy checked below still has its assignee and creator.
        mockMvc.perform(put(BASE + "/edit").contentType(MediaType.APPLICATION_JSON).content("{\"id\":\"" + id + "\",\"remarks\":\"已催\"}"))
                .andExpect(jsonPath("$.success").value(true));
        mockMvc.perform(get(BASE + "/queryById").param("id", id)).andExpect(jsonPath("$.result.remarks").value("已催"));

        // op_time is read raw here so the imported copy can be compared with exactly the same
        // value after the round trip.
        Object opTime = jdbcTemplate.queryForObject("select op_time from ext_act_task_notification where id = ?", Object.class, id);
        // Exporting with the assignee's token and a procInstId filter yields one row, as the
        // import message on the next request confirms.
        byte[] xls = mockMvc.perform(get(BASE + "/exportXls").header("X-Access-Token", token("jeecg")).param("paramsStr", "{\"procInstId\":\"exp-1\"}"))
                .andReturn().getResponse().getContentAsByteArray();
        // The import adds a second row for exp-1 while the original still exists; deleting the
        // original by id at the end leaves only the copy, so queryForMap finds a single row.
        mockMvc.perform(multipart(BASE + "/importExcel").file(new MockMultipartFile("file", "n.xls", "application/vnd.ms-excel", xls)))
                .andExpect(jsonPath("$.message").value("文件导入成功！数据行数:1"));
        // An unfiltered export made with guest's token holds no rows, so importing it reports 0.
        byte[] othersXls = mockMvc.perform(get(BASE + "/exportXls").header("X-Access-Token", token("guest"))).andReturn().getResponse().getContentAsByteArray();
        mockMvc.perform(multipart(BASE + "/importExcel").file(new MockMultipartFile("file", "o.xls", "application/vnd.ms-excel", othersXls)))
                .andExpect(jsonPath("$.message").value("文件导入成功！数据行数:0"));
        mockMvc.perform(delete(BASE + "/delete").param("id", id)).andExpect(jsonPath("$.success").value(true));
        mockMvc.perform(get(BASE + "/queryById").param("id", id)).andExpect(jsonPath("$.message").value("未找到对应实体"));
        // The copy keeps remarks, assignee, creator and op_time from the exported row.
        assertThat(jdbcTemplate.queryForMap("select * from ext_act_task_notification where proc_inst_id = 'exp-1'"))
                .containsEntry("REMARKS", "已催").containsEntry("TASK_ASSIGNEE", "jeecg").containsEntry("CREATE_BY", "admin")
                .containsEntry("OP_TIME", opTime);

        // The copy has a new id, so it is read again before the batch delete.
        String imported = jdbcTemplate.queryForObject("select id from ext_act_task_notification where proc_inst_id = 'exp-1'", String.class);
        mockMvc.perform(delete(BASE + "/deleteBatch").param("ids", imported)).andExpect(jsonPath("$.success").value(true));
        // A zero count shows the batch delete removed the last row and no other copy was created.
        assertThat(jdbcTemplate.queryForObject("select count(*) from ext_act_task_notification where proc_inst_id = 'exp-1'", Integer.class)).isZero();
    }

    @Test
    void designFlowDataIsExportedAndImportedBack() throws Exception {
        // The row is inserted directly with a fixed id so the import can be shown to assign a
        // different one.
        jdbcTemplate.update("insert into ext_act_design_flow_data(id, desform_code, desform_data_id, flow_code, bpm_title, bpm_status, create_by)"
                + " values ('xls1', 'leave_form', 'xd1', 'flow_x', '导出标题', '2', 'admin')");
        byte[] xls = mockMvc.perform(get("/act/process/extActDesignFlowData/exportXls").header("X-Access-Token", token("admin"))
                .param("paramsStr", "{\"desformDataId\":\"xd1\"}")).andReturn().getResponse().getContentAsByteArray();
        // guest's export holds no rows, which the import at the end reports as 0.
        byte[] othersXls = mockMvc.perform(get("/act/process/extActDesignFlowData/exportXls").header("X-Access-Token", token("guest")))
                .andReturn().getResponse().getContentAsByteArray();
        // The source is removed before importing so the row found afterwards can only be the
        // imported one.
        jdbcTemplate.update("delete from ext_act_design_flow_data where id = 'xls1'");

        mockMvc.perform(multipart("/act/process/extActDesignFlowData/importExcel").file(new MockMultipartFile("file", "d.xls", "application/vnd.ms-excel", xls)))
                .andExpect(jsonPath("$.message").value("文件导入成功！数据行数:1"));
        mockMvc.perform(multipart("/act/process/extActDesignFlowData/importExcel").file(new MockMultipartFile("file", "o.xls", "application/vnd.ms-excel", othersXls)))
                .andExpect(jsonPath("$.message").value("文件导入成功！数据行数:0"));
        // The imported row gets a fresh id but keeps title, flow code and status from the file.
        assertThat(jdbcTemplate.queryForMap("select * from ext_act_design_flow_data where desform_data_id = 'xd1'"))
                .doesNotContainEntry("ID", "xls1").containsEntry("BPM_TITLE", "导出标题").containsEntry("FLOW_CODE", "flow_x").containsEntry("BPM_STATUS", "2");
    }
}
