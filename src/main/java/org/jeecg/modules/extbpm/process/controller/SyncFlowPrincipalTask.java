/*
 * Copies one tenant's system users, with their roles, departments and positions, into the
 * workflow's membership data. sync sets the tenant in TenantContext before loading the users, then
 * for each user loads the three related lists and hands them to saveActIdMembershipByTenantId. The
 * service bean is looked up from the Spring context at run time rather than injected. call
 * delegates to sync, so the task can be submitted to an executor as a Callable.
 */
package org.jeecg.modules.extbpm.process.controller;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.jeecg.common.config.TenantContext;
import org.jeecg.common.util.SpringContextUtils;
import org.jeecg.modules.extbpm.process.pojo.DepInfo;
import org.jeecg.modules.extbpm.process.pojo.PositionInfo;
import org.jeecg.modules.extbpm.process.pojo.RoleInfo;
import org.jeecg.modules.extbpm.process.pojo.UserInfo;
import org.jeecg.modules.extbpm.process.service.IExtActProcessService;
import org.jeecg.modules.extbpm.process.service.impl.ExtActProcessServiceImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 触发同步租户用户到工作流
 */
public class SyncFlowPrincipalTask implements SyncTask {
    private static final Logger LOG = LoggerFactory.getLogger(SyncFlowPrincipalTask.class);
    private static final long serialVersionUID = 1L;
    /**
     * Public static field shared by all instances; sync resets it to "0" on the skip, success and
     * failure paths.
     */
    public static String syncUserFlag = "0";

    /**
     * username is only written to the log; the tenant id alone selects which users are synced.
     */
    private String username ="";
    private String tenantId = "";

    public SyncFlowPrincipalTask(String username,String tenantId) {
        this.username = username;
        this.tenantId = tenantId;
    }

    @Override
    public Boolean sync() {
        try {
            LOG.info("-----SyncTenantUserThreadTask -- 同步开始 syncUserFlag---------"+syncUserFlag);
            LOG.info("-----SyncTenantUserThreadTask--username---------"+this.username);
            LOG.info("-----SyncTenantUserThreadTask--tenantId---------"+this.tenantId);
            //租户ID为空则跳过执行同步流程方法
            if(StringUtils.isEmpty(this.tenantId) || "0".equals(this.tenantId)){
                LOG.info("-----SyncTenantUserThreadTask----租户ID为空，不执行 租户同步流程----");
                syncUserFlag = "0";
                return false;
            }

            IExtActProcessService extActProcessService = SpringContextUtils.getBean(ExtActProcessServiceImpl.class);
            //设置租户ID
            TenantContext.setTenant(this.tenantId);
            List<UserInfo> list = extActProcessService.getSysUsersByTenantId(this.tenantId);
            // A null or empty user list skips the loop, yet sync still returns true.
            if(null != list && list.size() > 0){
                LOG.info("-----SyncTenantUserThreadTask-- 待同步用户集合---------"+list.toString());
                for (UserInfo user:list) {
                    LOG.info("################################## SyncTenantUserThreadTask--同步用户---BEGIN-----id="+user.getUuid()+" 账号="+user.getId()+" 昵称="+user.getFirstName());
                    // The role, department and position lists are all keyed by the user's uuid,
                    // while getId is logged as the account.
                    List<RoleInfo> roles = extActProcessService.getSysRolesByUserId(user.getUuid());
                    LOG.info("---SyncTenantUserThreadTask----角色集合---------"+roles.toString());
                    List<DepInfo> deps = extActProcessService.getSysDepsByUserId(user.getUuid());
                    LOG.info("---SyncTenantUserThreadTask----部门集合---------"+deps.toString());
                    List<PositionInfo> positions = extActProcessService.getSysPositionsByUserId(user.getUuid());
                    LOG.info("---SyncTenantUserThreadTask----职位集合---------"+positions.toString());
                    //根据当前租户信息同步
                    extActProcessService.saveActIdMembershipByTenantId(user, roles, deps,positions);
                    LOG.info("################################## SyncTenantUserThreadTask--同步用户---END---------");
                }
            }
            syncUserFlag = "0";
            LOG.info("-----SyncTenantUserThreadTask-----同步结束------");
            return true;
        } catch (Exception e) {
            // Any exception, even midway through the user loop, stops the remaining users; those
            // already saved are not rolled back here.
            e.printStackTrace();
            syncUserFlag = "0";
            LOG.info("-----SyncTenantUserThreadTask-----同步异常------");
            return false;
        }
    }

    @Override
    public Object call() throws Exception {
        // Same behavior as SyncTask's default call, declared again here.
        return this.sync();
    }
}
