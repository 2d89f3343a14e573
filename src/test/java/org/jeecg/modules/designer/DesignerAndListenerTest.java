/*
 * Covers three areas. The first is the designer page at /act/designer/index, built from a saved
 * ExtActProcess plus the request's token, id, lowAppId and tenant header. The second is
 * IExtActListenerService lookups by type and by ids, over rows inserted into ext_act_listener. The
 * third is ProcessUtils.stopProcessInstanceById, which ends a running instance and reports whether
 * it did. Each test builds its own data, so none depends on another.
 */
package org.jeecg.modules.designer;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import java.util.Collections;

import org.flowable.engine.HistoryService;
import org.flowable.engine.RepositoryService;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.TaskService;
import org.flowable.task.api.Task;
import org.jeecg.modules.BpmTestSupport;
import org.jeecg.modules.extbpm.process.entity.ExtActProcess;
import org.jeecg.modules.extbpm.process.pojo.ListenerInfo;
import org.jeecg.modules.extbpm.process.service.IExtActListenerService;
import org.jeecg.modules.extbpm.service.ProcessUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class DesignerAndListenerTest extends BpmTestSupport {

    @Autowired
    private IExtActListenerService extActListenerService;
    @Autowired
    private ProcessUtils processUtils;
    @Autowired
    private RepositoryService repositoryService;
    @Autowired
    private RuntimeService runtimeService;
    @Autowired
    private HistoryService historyService;
    @Autowired
    private TaskService taskService;

    @Test
    void theDesignerPageShowsTheModelTypeForAValidTokenOnly() throws Exception {
        ExtActProcess process = new ExtActProcess();
        process.setProcessKey("designer_key");
        process.setProcessType("oa");
        extActProcessService.save(process);

        String page = mockMvc.perform(get("/act/designer/index").param("id", process.getId()).param("token", token("admin"))
                .param("lowAppId", "app1").header("X-Tenant-Id", "1000")).andReturn().getResponse().getContentAsString();
        assertThat(page).contains("<td id=\"typeid\">oa</td>").contains("<td id=\"id\">" + process.getId() + "</td>")
                .contains("<td id=\"lowAppId\">app1</td>").contains("<td id=\"tenantId\">1000</td>")
                .contains("<td id=\"domianURL\">http://localhost</td>");
        // With no id, the typeid cell shows test.
        assertThat(mockMvc.perform(get("/act/designer/index").param("token", token("admin"))).andReturn().getResponse().getContentAsString())
                .contains("<td id=\"typeid\">test</td>");

        // A token for a user that cannot be resolved makes the request throw, with the
        // token-invalid message as the root cause.
        assertThatThrownBy(() -> mockMvc.perform(get("/act/designer/index").param("id", process.getId()).param("token", token("nobody"))))
                .hasRootCauseMessage("Token失效，请重新登录!");
    }

    @Test
    void listenersAreLookedUpByTypeAndIds() {
        // Rows are inserted by position. The fourth column is what the type lookup matches, since
        // task returns l2 and l3.
        jdbcTemplate.update("insert into ext_act_listener values ('l1', '结束监听', 'end', 'execution', 'a.EndListener')");
        jdbcTemplate.update("insert into ext_act_listener values ('l2', '创建监听', 'create', 'task', 'a.CreateListener')");
        jdbcTemplate.update("insert into ext_act_listener values ('l3', '完成监听', 'complete', 'task', 'a.CompleteListener')");

        assertThat(extActListenerService.getListenerInfoByType("task")).extracting(ListenerInfo::getId).containsExactlyInAnyOrder("l2", "l3");
        // Ids are looked up as a set, so the values come back in any order. getListenereven gives
        // the event column.
        assertThat(extActListenerService.getListenerInfoByIds(new String[]{"l1", "l3"})).extracting(ListenerInfo::getListenervalue)
                .containsExactlyInAnyOrder("a.EndListener", "a.CompleteListener");
        assertThat(extActListenerService.getListenerInfoByIds(new String[]{"l1"}).get(0).getListenereven()).isEqualTo("end");
    }

    @Test
    void aRunningInstanceIsStoppedAtItsEnd() throws Exception {
        repositoryService.createDeployment().addString("s.bpmn20.xml", bpmn("leave.bpmn20.xml", "stop_flow")).deploy();
        String instanceId = runtimeService.startProcessInstanceByKey("stop_flow", Collections.singletonMap("applyUserId", "admin")).getId();
        Task task = taskService.createTaskQuery().processInstanceId(instanceId).singleResult();

        // The first stop returns true and history then shows the instance as finished. A second
        // stop on the same ids returns false.
        assertThat(processUtils.stopProcessInstanceById(instanceId, task.getExecutionId())).isTrue();
        assertThat(historyService.createHistoricProcessInstanceQuery().processInstanceId(instanceId).finished().count()).isEqualTo(1);
        assertThat(processUtils.stopProcessInstanceById(instanceId, task.getExecutionId())).isFalse();
    }
}
