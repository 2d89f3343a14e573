/*
 * Rebuilds the workflow's user membership data from all system users, then notifies the requesting
 * user. sync logs a start entry, calls cleanBpmUser, then for each system user loads roles,
 * departments and positions by uuid and passes them to saveActIdMembership. After the loop it logs
 * the end and sends the "sys_ts_note" template announcement to userId. The services are fetched
 * from the Spring context at run time. Any exception skips the remaining steps and makes sync
 * return false.
 */
package org.jeecg.modules.extbpm.process.controller;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jeecg.common.api.dto.message.TemplateMessageDTO;
import org.jeecg.common.system.api.ISysBaseAPI;
import org.jeecg.common.util.DateUtils;
import org.jeecg.common.util.SpringContextUtils;
import org.jeecg.modules.base.service.BaseCommonService;
import org.jeecg.modules.extbpm.process.pojo.DepInfo;
import org.jeecg.modules.extbpm.process.pojo.PositionInfo;
import org.jeecg.modules.extbpm.process.pojo.RoleInfo;
import org.jeecg.modules.extbpm.process.pojo.UserInfo;
import org.jeecg.modules.extbpm.process.service.IExtActProcessService;
import org.jeecg.modules.extbpm.process.service.impl.ExtActProcessServiceImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* 触发同步用户到工作流，完成后发送通知
*/
public class UserSyncTask implements SyncTask{
    private static final Logger LOG = LoggerFactory.getLogger(UserSyncTask.class);
    private static final long serialVersionUID = 1L;
    /**
     * Public static and shared by all instances; sync resets it to "0" on success and on failure.
     */
    public static String syncUserFlag = "0";

    /**
     * Used only as the recipient of the completion notice; the same value goes to both of the
     * first two TemplateMessageDTO arguments.
     */
    private String userId ="";

    public UserSyncTask(String userId) {
        this.userId = userId;

    }

    @Override
    public Boolean sync() {
        try {
            LOG.info("-----SyncUserThreadTask-----同步开始------");
            LOG.info("-----SyncUserThreadTask--syncUserFlag---------"+syncUserFlag);

            BaseCommonService baseCommonService = SpringContextUtils.getBean(BaseCommonService.class);
            ISysBaseAPI sysBaseAPI = SpringContextUtils.getBean(ISysBaseAPI.class);

            // The start entry is written before the sync work, so a failed run leaves a start
            // entry with no matching end entry.
            baseCommonService.addLog("SyncUserThreadTask-----同步开始！", 2, null);
            IExtActProcessService extActProcessService = SpringContextUtils.getBean(ExtActProcessServiceImpl.class);
            // cleanBpmUser runs before any saveActIdMembership call, so the loop below writes the
            // memberships afresh on every run.
            extActProcessService.cleanBpmUser();
            List<UserInfo> list = extActProcessService.getSysUsers();
            // With no system users the loop is skipped, but the end log and the notification are
            // still sent.
            if(null != list && list.size() > 0){
                LOG.info("-----SyncUserThreadTask-- 待同步用户集合---------"+list.toString());
                for (UserInfo user:list) {
                    List<RoleInfo> roles = extActProcessService.getSysRolesByUserId(user.getUuid());
                    LOG.info("-----SyncUserThreadTask--角色集合---------"+roles.toString());
                    List<DepInfo> deps = extActProcessService.getSysDepsByUserId(user.getUuid());
                    LOG.info("-----SyncUserThreadTask--部门集合---------"+deps.toString());
                    List<PositionInfo> positions = extActProcessService.getSysPositionsByUserId(user.getUuid());
                    LOG.info("-----SyncUserThreadTask--职务集合---------"+positions.toString());
                    extActProcessService.saveActIdMembership(user, roles, deps,positions);
                }
            }
            syncUserFlag = "0";
            LOG.info("-----SyncUserThreadTask-----同步结束------");
            baseCommonService.addLog("SyncUserThreadTask-----同步结束！", 2, null);
            //发送通知
            Map<String,String> data = new HashMap<>();
            // ts_date and ts_content fill the placeholders of the sys_ts_note template; ts_date is
            // the formatted current date-time.
            data.put("ts_date",DateUtils.formatDateTime());
            data.put("ts_content","同步用户到工作流完成！");
            sysBaseAPI.sendTemplateAnnouncement(
                    new TemplateMessageDTO(
                            userId,
                            userId,
                            "用户同步提醒",
                            data,
                            "sys_ts_note"));
            return true;
        } catch (Exception e) {
            // A failure here, or in sending the notice, returns false, and the user gets no
            // notification.
            e.printStackTrace();
            syncUserFlag = "0";
            LOG.info("-----SyncUserThreadTask-----同步异常------");
            return false;
        }
    }

    @Override
    public Object call() throws Exception {
        // Same behavior as SyncTask's default call, declared again here.
        return this.sync();
    }
}
