/*
 * Tests that copy platform users and their groups into the Flowable identity store through three
 * entry points: the full-sync endpoint, the per-user endpoint, and messages sent with the Redis
 * client. The helpers read back user ids, and a user's group ids, sorted by id, so the assertions
 * can compare exact ordered lists. Most tests start with a full sync, so the identity store holds
 * the synced set before a message or single-user call changes it. Rows of sys_user that a test
 * edits are set back before it ends, because every subclass of BpmTestSupport shares one context
 * and database.
 */
package org.jeecg.modules.aspect;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import java.util.List;
import java.util.stream.Collectors;

import org.flowable.engine.IdentityService;
import org.flowable.idm.api.Group;
import org.jeecg.common.base.BaseMap;
import org.jeecg.common.modules.redis.client.JeecgRedisClient;
import org.jeecg.modules.BpmTestSupport;
import org.jeecg.modules.extbpm.process.controller.SyncFlowPrincipalTask;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;

class UserSyncTest extends BpmTestSupport {

    @Autowired
    private IdentityService identityService;
    @Autowired
    private JeecgRedisClient redisClient;

    /**
     * Sorted ascending by id, so containsExactly checks both which users exist and their order.
     */
    private List<String> users() {
        return identityService.createUserQuery().orderByUserId().asc().list().stream().map(u -> u.getId()).collect(Collectors.toList());
    }

    private List<String> groupsOf(String user) {
        return identityService.createGroupQuery().groupMember(user).orderByGroupId().asc().list().stream().map(Group::getId)
                .collect(Collectors.toList());
    }

    /**
     * Runs the full sync as admin and requires the reply's message field to equal the completion
     * text. Any other reply fails the jsonPath match.
     */
    private void syncAll() throws Exception {
        mockMvc.perform(put("/act/process/extActProcess/doSyncUser").header("X-Access-Token", token("admin")))
                .andExpect(jsonPath("$.message").value("同步完成"));
    }

    @Test
    void aFullSyncCopiesFlaggedUsersWithTheirGroupsOnceAndTellsTheCaller() throws Exception {
        // The counts are taken before and compared after, because earlier tests may already have
        // added notices and log rows.
        String notices = "select count(*) from sys_announcement where receiver = 'admin' and template_code = 'sys_ts_note'";
        String logs = "select count(*) from sys_log where log_content like 'SyncUserThreadTask%'";
        int noticesBefore = jdbcTemplate.queryForObject(notices, Integer.class);
        int logsBefore = jdbcTemplate.queryForObject(logs, Integer.class);
        // The second sync must not create duplicates: the user list below still has exactly two
        // entries.
        syncAll();
        syncAll();

        assertThat(users()).containsExactly("admin", "jeecg");
        assertThat(identityService.createUserQuery().userId("jeecg").singleResult().getFirstName()).isEqualTo("审批人");
        // Group ids compare as plain strings, so an id starting with an uppercase letter sorts
        // before the lowercase ones.
        assertThat(groupsOf("jeecg")).containsExactly("A01", "approver", "manager");
        assertThat(groupsOf("admin")).containsExactly("A01", "admin");
        assertThat(identityService.createGroupQuery().groupId("approver").singleResult().getType()).isEqualTo("role");
        // Two syncs add two notices for admin and four log rows, that is one notice and two log
        // rows per sync.
        assertThat(jdbcTemplate.queryForObject(notices, Integer.class)).isEqualTo(noticesBefore + 2);
        assertThat(jdbcTemplate.queryForObject(logs, Integer.class)).isEqualTo(logsBefore + 4);
    }

    @Test
    void oneUserIsSyncedOrRemovedByNameAndByTheUpdateMessage() throws Exception {
        syncAll();
        // guest is added straight to the identity store with no matching sys_user row, so the
        // per-user sync is expected to remove it.
        identityService.saveUser(identityService.newUser("guest"));

        mockMvc.perform(put("/act/process/extActProcess/doSyncUserByUserName").contentType(MediaType.APPLICATION_JSON).content("{\"userName\":\"guest\"}"))
                .andExpect(jsonPath("$.message").value("同步完成"));
        assertThat(users()).containsExactly("admin", "jeecg");

        jdbcTemplate.update("update sys_user set realname = '新名字' where username = 'jeecg'");
        BaseMap message = new BaseMap();
        // The comma-separated list holds an empty entry between two names, and the handler must
        // skip it. guest is re-added just before, so the message again has an identity user to
        // remove.
        message.put("userNames", "jeecg,,guest");
        identityService.saveUser(identityService.newUser("guest"));
        // The next assertions expect the handler to have finished by the time sendMessage returns.
        redisClient.sendMessage("update_user_2_bpm_redis_handler", message);
        assertThat(users()).containsExactly("admin", "jeecg");
        assertThat(identityService.createUserQuery().userId("jeecg").singleResult().getFirstName()).isEqualTo("新名字");
        // Sets the real name back so other tests still see the original first name.
        jdbcTemplate.update("update sys_user set realname = '审批人' where username = 'jeecg'");

        // Clearing activiti_sync makes the per-user sync delete jeecg from the identity store, and
        // setting it again brings jeecg back.
        jdbcTemplate.update("update sys_user set activiti_sync = 0 where username = 'jeecg'");
        mockMvc.perform(put("/act/process/extActProcess/doSyncUserByUserName").contentType(MediaType.APPLICATION_JSON).content("{\"userName\":\"jeecg\"}"));
        assertThat(users()).containsExactly("admin");
        jdbcTemplate.update("update sys_user set activiti_sync = 1 where username = 'jeecg'");
        mockMvc.perform(put("/act/process/extActProcess/doSyncUserByUserName").contentType(MediaType.APPLICATION_JSON).content("{\"userName\":\"jeecg\"}"));
        assertThat(users()).containsExactly("admin", "jeecg");
    }

    @Test
    void aRoleDeletionMessageRemovesTheFlowGroup() throws Exception {
        syncAll();
        BaseMap message = new BaseMap();
        // Deleting role r2 is expected to delete the approver group and jeecg's membership in it.
        message.put("roleIds", "r2");
        redisClient.sendMessage("delete_role_2_bpm_redis_handler", message);

        assertThat(identityService.createGroupQuery().groupId("approver").count()).isZero();
        assertThat(groupsOf("jeecg")).containsExactly("A01", "manager");
    }

    @Test
    void aPlatformRequestSyncsTheUsersOfItsTenantAfterATenantlessOne() throws Exception {
        // H2's merge with key(id) inserts the row or overwrites it, so the setup can run again.
        // The user is tied to tenant 2000.
        jdbcTemplate.update("merge into sys_user key(id) values ('u9', 'other', '他人', 'other-secret', 'other@localhost', 1)");
        jdbcTemplate.update("merge into sys_user_tenant key(id) values ('ut9', 'u9', 2000)");
        // A full sync with no tenant header runs first. The three identity users are then deleted,
        // so only the role additions below can recreate them.
        mockMvc.perform(put("/act/process/extActProcess/doSyncUser").header("X-Access-Token", token("admin")));
        identityService.deleteUser("admin");
        identityService.deleteUser("jeecg");
        identityService.deleteUser("other");

        // Each tenant header in turn, 0 and then 1000, adds a role. The loop waits at most 50 ×
        // 100 ms = 5 s for SyncFlowPrincipalTask.syncUserFlag to read "0" before the next request.
        for (String tenant : new String[]{"0", "1000"}) {
            mockMvc.perform(post("/sys/role/add").header("X-Access-Token", token("admin")).header("X-Tenant-Id", tenant));
            for (int i = 0; i < 50 && !"0".equals(SyncFlowPrincipalTask.syncUserFlag); i++) {
                Thread.sleep(100);
            }
        }
        // admin and jeecg are recreated but other, of tenant 2000, is not.
        assertThat(users()).containsExactly("admin", "jeecg");
        assertThat(groupsOf("jeecg")).contains("approver");
        // Removes the extra user so later user lists again hold two entries.
        jdbcTemplate.update("delete from sys_user where id = 'u9'");
    }
}
