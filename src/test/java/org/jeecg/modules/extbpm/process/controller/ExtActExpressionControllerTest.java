/*
 * Checks that the context boots with the Flowable engine on H2 and a seeded sys_user table. It
 * then takes the expression endpoints through add, filtered and sorted listing, edit, query,
 * delete and batch delete. Ids are read back from ext_act_expression by name, and the final row
 * count is checked by JDBC.
 */
package org.jeecg.modules.extbpm.process.controller;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import org.flowable.engine.ProcessEngine;
import org.jeecg.modules.BpmTestSupport;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;

class ExtActExpressionControllerTest extends BpmTestSupport {

    @Autowired
    private ProcessEngine processEngine;

    private static final String BASE = "/act/process/extActExpression";

    @Test
    void contextStartsWithTheEngineOnH2() {
        // A non-negative count only shows that the deployment query runs against the engine
        // schema.
        assertThat(processEngine.getRepositoryService().createDeploymentQuery().count()).isNotNegative();
        assertThat(jdbcTemplate.queryForObject("select count(*) from sys_user", Integer.class)).isPositive();
    }

    @Test
    void expressionsAreAddedListedEditedAndDeleted() throws Exception {
        mockMvc.perform(post(BASE + "/add").contentType(MediaType.APPLICATION_JSON)
                .content("{\"name\":\"amount\",\"expression\":\"${amount>1000}\"}")).andExpect(jsonPath("$.success").value(true));
        // This second row is not asserted here. It sets the sort order checked below and is
        // removed by the batch delete.
        mockMvc.perform(post(BASE + "/add").contentType(MediaType.APPLICATION_JSON)
                .content("{\"name\":\"days\",\"expression\":\"${days>3}\"}"));
        String id = jdbcTemplate.queryForObject("select id from ext_act_expression where name = 'amount'", String.class);

        mockMvc.perform(get(BASE + "/list").param("name", "amount"))
                .andExpect(jsonPath("$.result.total").value(1))
                .andExpect(jsonPath("$.result.records[0].expression").value("${amount>1000}"));
        // Sorting by name ascending puts amount before days.
        mockMvc.perform(get(BASE + "/list").param("column", "name").param("order", "asc"))
                .andExpect(jsonPath("$.result.records[0].name").value("amount"));

        mockMvc.perform(put(BASE + "/edit").contentType(MediaType.APPLICATION_JSON)
                .content("{\"id\":\"" + id + "\",\"expression\":\"${amount>2000}\"}")).andExpect(jsonPath("$.success").value(true));
        mockMvc.perform(get(BASE + "/queryById").param("id", id)).andExpect(jsonPath("$.result.expression").value("${amount>2000}"));

        mockMvc.perform(delete(BASE + "/delete").param("id", id)).andExpect(jsonPath("$.success").value(true));
        mockMvc.perform(get(BASE + "/queryById").param("id", id))
                .andExpect(jsonPath("$.success").value(false)).andExpect(jsonPath("$.message").value("未找到对应实体"));
        // Once the row is gone, both a repeat delete and an edit with its id give the not-found
        // message.
        mockMvc.perform(delete(BASE + "/delete").param("id", id)).andExpect(jsonPath("$.message").value("未找到对应实体"));
        mockMvc.perform(put(BASE + "/edit").contentType(MediaType.APPLICATION_JSON).content("{\"id\":\"" + id + "\"}"))
                .andExpect(jsonPath("$.message").value("未找到对应实体"));

        String other = jdbcTemplate.queryForObject("select id from ext_act_expression where name = 'days'", String.class);
        // The ids are comma-separated, and the unknown id x does not fail the batch. A zero count
        // afterwards relies on the table holding only the two rows added here.
        mockMvc.perform(delete(BASE + "/deleteBatch").param("ids", other + ",x")).andExpect(jsonPath("$.success").value(true));
        assertThat(jdbcTemplate.queryForObject("select count(*) from ext_act_expression", Integer.class)).isZero();
        // A blank id list gets the same parameter-error message as an empty one.
        mockMvc.perform(delete(BASE + "/deleteBatch").param("ids", " ")).andExpect(jsonPath("$.message").value("参数不识别！"));
    }
}
