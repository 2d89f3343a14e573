/*
 * Handles a Redis message carrying comma-separated role ids: for each id it looks up the role code
 * through the system API and removes that code's role settings from the process service. A
 * temporary token from UpdateUserBpmRedisHandler is placed in UserTokenContext before the lookups
 * and removed after the loop, so every call in between runs under it. The bean exists only when
 * the user controller class is absent from the classpath.
 */
package org.jeecg.modules.aspect.sync;

import lombok.extern.slf4j.Slf4j;
import org.jeecg.common.base.BaseMap;
import org.jeecg.common.config.mqtoken.UserTokenContext;
import org.jeecg.common.modules.redis.listener.JeecgRedisListener;
import org.jeecg.common.system.api.ISysBaseAPI;
import org.jeecg.modules.extbpm.process.service.IExtActProcessService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingClass;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 消息队列 - 角色删除时，同步删除流程中的角色
 */
@Slf4j
@Component(value = "delete_role_2_bpm_redis_handler")
@ConditionalOnMissingClass(value = "org.jeecg.modules.system.controller.SysUserController")
public class DeleteRoleBpmRedisHandler implements JeecgRedisListener {

    @Lazy
    @Autowired
    private ISysBaseAPI sysBaseAPI;

    @Autowired
    private IExtActProcessService extActProcessService;

    @Override
    public void onMessage(BaseMap baseMap) {
        // 设置临时令牌上下文
        UserTokenContext.setToken(UpdateUserBpmRedisHandler.getTemporaryToken());

        log.info("【同步删除流程角色】redis Listener: {}，参数：{}", "delete_role_2_bpm_redis_handler", baseMap.toString());

        String roleIds = (String) baseMap.get("roleIds");
        log.info("------------DeleteRole2BpmRedisHandler---Roles---deleteBatch----" + roleIds);

        // Pieces are not trimmed or filtered, so "r1,r2" gives two lookups, "r1" and "r2".
        String[] arr = roleIds.split(",");
        for (String roleId : arr) {
            String roleCode = sysBaseAPI.getRoleCodeById(roleId);
            extActProcessService.deleteFlowRoleSet(roleCode);
        }

        UserTokenContext.remove();
    }
}
