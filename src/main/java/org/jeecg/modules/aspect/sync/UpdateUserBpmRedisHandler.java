/*
 * Receives a Redis message with comma-separated user names and mirrors each user into the process
 * engine's membership. Users whose activitiSync flag equals CommonConstant.ACT_SYNC_1 get their
 * roles, departments and positions saved. Other users, and names with no matching user, have their
 * membership deleted. getTemporaryToken signs a JWT from two Base64-encoded constants and stores
 * it in Redis; DeleteRoleBpmRedisHandler calls it too. The token context is set first and cleared
 * before each normal return.
 */
package org.jeecg.modules.aspect.sync;

import java.util.List;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.jeecg.common.base.BaseMap;
import org.jeecg.common.config.mqtoken.UserTokenContext;
import org.jeecg.common.constant.CommonConstant;
import org.jeecg.common.modules.redis.listener.JeecgRedisListener;
import org.jeecg.common.system.api.ISysBaseAPI;
import org.jeecg.common.system.util.JwtUtil;
import org.jeecg.common.system.vo.LoginUser;
import org.jeecg.common.util.RedisUtil;
import org.jeecg.common.util.SpringContextUtils;
import org.jeecg.common.util.oConvertUtils;
import org.jeecg.modules.extbpm.process.pojo.DepInfo;
import org.jeecg.modules.extbpm.process.pojo.PositionInfo;
import org.jeecg.modules.extbpm.process.pojo.RoleInfo;
import org.jeecg.modules.extbpm.process.pojo.UserInfo;
import org.jeecg.modules.extbpm.process.service.IExtActProcessService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingClass;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 消息队列 - 用户创建修改时，同步新增、修改或删除流程用户
 */
@Slf4j
@Component(value = "update_user_2_bpm_redis_handler")
@ConditionalOnMissingClass(value = "org.jeecg.modules.system.controller.SysUserController")
public class UpdateUserBpmRedisHandler implements JeecgRedisListener {

    @Lazy
    @Autowired
    private ISysBaseAPI sysBaseAPI;

    @Autowired
    private IExtActProcessService extActProcessService;

    /**
     * Both constants are Base64 text, decoded on every token request into the user name and secret
     * passed to JwtUtil.sign.
     */
    private static final String tokenUserName = "X3Jlc2VydmVfdXNlcl9leHRlcm5hbA==";
    private static final String tokenSecret = "amVlY2dAMTIz";

    @Override
    public void onMessage(BaseMap baseMap) {
        // 设置临时令牌上下文
        UserTokenContext.setToken(getTemporaryToken());

        log.info("【同步流程用户】redis Listener: {}，参数：{}", "update_user_2_bpm_redis_handler", baseMap.toString());
        String userNames = (String) baseMap.get("userNames");

        // A null or empty list returns early but still clears the token context set above.
        if (StringUtils.isEmpty(userNames)) {
            UserTokenContext.remove();
            return;
        }

        // With a comma present, empty pieces are skipped, so "a,,b" syncs "a" and "b"; without a
        // comma the whole string is taken as one name.
        if (userNames.contains(",")) {
            String[] arr = userNames.split(",");
            for (String userName: arr) {
                if (!StringUtils.isEmpty(userName))
                    syncUser(userName);
            }
        } else {
            syncUser(userNames);
        }

        UserTokenContext.remove();
    }

    /**
     * The user's id becomes the uuid that keys all three lookups, while the login name becomes the
     * engine id; the lookups read uuid, so it must be set before them.
     */
    private void syncUser(String userName) {
        log.info("------------SysUserAspect------Synch----userName=" + userName);
        // 查询是否启用flowable流程用户
        LoginUser sysUser = sysBaseAPI.getUserByName(userName);
        if (sysUser != null) {
            if (CommonConstant.ACT_SYNC_1.equals(sysUser.getActivitiSync())) {
                // 根据用户ID，获取角色、部门、岗位
                UserInfo userInfo = new UserInfo();
                userInfo.setUuid(sysUser.getId());
                userInfo.setFirstName(sysUser.getRealname());
                userInfo.setEmail(sysUser.getEmail());
                userInfo.setId(sysUser.getUsername());

                List<RoleInfo> roles = extActProcessService.getSysRolesByUserId(userInfo.getUuid());
                List<DepInfo> departs = extActProcessService.getSysDepsByUserId(userInfo.getUuid());
                List<PositionInfo> positions = extActProcessService.getSysPositionsByUserId(userInfo.getUuid());

                extActProcessService.saveActIdMembership(userInfo, roles, departs, positions);
            } else {
                // A user whose sync flag is off is removed by login name, exactly as a user that
                // no longer exists.
                extActProcessService.deleteActIdMembership(userName);
            }
        } else {
            extActProcessService.deleteActIdMembership(userName);
        }
    }

    public static String getTemporaryToken() {
        RedisUtil redisUtil = SpringContextUtils.getBean(RedisUtil.class);
        String token = JwtUtil.sign(oConvertUtils.decodeBase64Str(tokenUserName), oConvertUtils.decodeBase64Str(tokenSecret));
        redisUtil.set("prefix_user_token:" + token, token);
        // The Redis key is "prefix_user_token:" followed by the token, and the stored value is the
        // token itself; 300000 is passed unchanged to RedisUtil.expire.
        redisUtil.expire("prefix_user_token:" + token, 300000L);

        return token;
    }
}
