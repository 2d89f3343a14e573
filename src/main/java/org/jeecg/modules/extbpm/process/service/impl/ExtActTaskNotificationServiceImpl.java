/*
 * Records a reminder for each active task of one process instance that has an assignee, then tells
 * that assignee by email, by an in-system announcement, or both, as chosen by the comma-separated
 * notify type codes "2" and "1". taskNotification loads the active tasks and the process instance
 * by the entity's process instance id and copies the definition name into the entity. It then
 * reuses that one entity object for every task, filling in the task's fields before each insert.
 * Email addresses come from the system user whose name equals the assignee. getTaskCandidateUsers
 * and getUserById resolve a task's candidate users and candidate groups through the Flowable
 * identity service.
 */
package org.jeecg.modules.extbpm.process.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.flowable.engine.IdentityService;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.TaskService;
import org.flowable.engine.runtime.ProcessInstance;
import org.flowable.identitylink.api.IdentityLink;
import org.flowable.idm.api.User;
import org.flowable.idm.api.UserQuery;
import org.flowable.task.api.Task;
import org.jeecg.common.api.dto.message.BusTemplateMessageDTO;
import org.jeecg.common.constant.enums.EmailTemplateEnum;
import org.jeecg.common.constant.enums.SysAnnmentTypeEnum;
import org.jeecg.common.system.api.ISysBaseAPI;
import org.jeecg.common.system.vo.LoginUser;
import org.jeecg.common.util.DateUtils;
import org.jeecg.common.util.UUIDGenerator;
import org.jeecg.common.util.oConvertUtils;
import org.jeecg.modules.extbpm.process.entity.ExtActTaskNotification;
import org.jeecg.modules.extbpm.process.mapper.ExtActTaskNotificationMapper;
import org.jeecg.modules.extbpm.process.service.IExtActTaskNotificationService;
import org.jeecg.modules.extbpm.util.TaskLinks;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * @Description: 流程任务通知
 */
@Service("extActTaskNotificationService")
public class ExtActTaskNotificationServiceImpl extends ServiceImpl<ExtActTaskNotificationMapper, ExtActTaskNotification> implements IExtActTaskNotificationService {

    private static final Logger logger = LoggerFactory.getLogger(ExtActTaskNotificationServiceImpl.class);
    @Autowired
    private TaskService taskService;

    @Autowired
    private RuntimeService runtimeService;

    /**
     * Injected as a lazy proxy, so the real bean is resolved on first call rather than when this
     * service is built.
     */
    @Lazy
    @Autowired
    private ISysBaseAPI sysBaseAPI;

    @Autowired
    protected IdentityService identityService;

    @Autowired
    private ExtActTaskNotificationMapper extActTaskNotificationMapper;

    @Value(value = "${spring.mail.username}")
    private String emailFrom;
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void taskNotification(ExtActTaskNotification extActTaskNotification) {
        // Only active tasks are listed, so suspended tasks get neither a record nor a message.
        List<Task> taskList = taskService.createTaskQuery().active().processInstanceId(extActTaskNotification.getProcInstId()).list();

        // The instance must still be running, because the result is dereferenced on the next line
        // without a check.
        ProcessInstance processInstance = runtimeService.createProcessInstanceQuery()
                .processInstanceId(extActTaskNotification.getProcInstId()).singleResult();

        extActTaskNotification.setProcName(processInstance.getProcessDefinitionName());

        for (Task task : taskList) {
            // Tasks with no assignee, such as unclaimed candidate tasks, are skipped entirely.
            if (oConvertUtils.isEmpty(task.getAssignee())) {
                continue;
            }
            logger.info("--------发消息----------");
            // A fresh id each pass makes every insert a new row even though the same object is
            // reused. Each task's fields overwrite those of the previous task.
            extActTaskNotification.setId(UUIDGenerator.generate());
            extActTaskNotification.setTaskId(task.getId());
            extActTaskNotification.setTaskName(task.getName());
            extActTaskNotification.setTaskAssignee(task.getAssignee());
            extActTaskNotification.setOpTime(new Date());
            extActTaskNotification.setTaskAssignee(task.getAssignee());
            extActTaskNotificationMapper.insert(extActTaskNotification);

            // notifyType must be set. Codes are matched exactly, so "1,2" sends both messages,
            // email first, while "1, 2" sends only the announcement because " 2" does not equal
            // "2".
            String[] notifyTypes = extActTaskNotification.getNotifyType().split(",");
            if(notifyTypes != null && notifyTypes.length > 0 ){
                List<String> notifyTypeList = Arrays.asList(notifyTypes);
                if(notifyTypeList.contains("2")){
                    logger.info("--------邮件通知----------");
                    LoginUser user = this.sysBaseAPI.getUserByName(task.getAssignee());
                    //发送邮件
                    if(user != null && user.getEmail() != null){
                        // Mail failures are logged and swallowed, so one bad address does not stop
                        // the other tasks or roll back the records.
                        try {
                            JSONObject templateParameter = new JSONObject();
                            templateParameter.put("bpm_name", extActTaskNotification.getProcName());
                            templateParameter.put("bpm_task", extActTaskNotification.getTaskName());
                            templateParameter.put("remark", extActTaskNotification.getRemarks());
                            templateParameter.put("datetime", DateUtils.formatDateTime());
                            String url = TaskLinks.notificationUrl(processInstance, extActTaskNotification, task.getTaskDefinitionKey());
                            templateParameter.put("url", url);
                            sysBaseAPI.sendHtmlTemplateEmail(user.getEmail(), "流程催办提醒", EmailTemplateEnum.BPM_CUIBAN_EMAIL, templateParameter);
                        }catch (Exception e){
                            e.printStackTrace();
                            logger.error("--------邮件通知异常----------", e.getMessage());
                        }
                    }
                }
                if(notifyTypeList.contains("1")){
                    logger.info("--------系统页面通知----------");
                    Map<String,Object> templateParameter = new HashMap<String,Object>();
                    templateParameter.put("bpm_name", extActTaskNotification.getProcName());
                    templateParameter.put("bpm_task", extActTaskNotification.getTaskName());
                    templateParameter.put("remark", extActTaskNotification.getRemarks());
                    templateParameter.put("datetime", DateUtils.formatDateTime());
                    // The abstract carries the notification link, while "url" below is the plain
                    // task link built from instance id, task id and definition key.
                    templateParameter.put("msg_abstract", TaskLinks.notificationLink(processInstance, extActTaskNotification, task.getTaskDefinitionKey()));
                    templateParameter.put("url", TaskLinks.buildLink(processInstance.getId(), task.getId(), task.getTaskDefinitionKey()));
                    // Sender is the reminder's creator and receiver is the assignee. The template
                    // code is "bpm_cuiban", the type is BPM, and the task id is the business id.
                    BusTemplateMessageDTO message = new BusTemplateMessageDTO(extActTaskNotification.getCreateBy(), extActTaskNotification.getTaskAssignee(), "流程催办提醒", templateParameter, "bpm_cuiban", SysAnnmentTypeEnum.BPM.getType(), task.getId());
                    sysBaseAPI.sendBusTemplateAnnouncement(message);
                }
            }
        }
    }


    /**
     * Returns the union of directly linked candidate users and all members of linked candidate
     * groups. A single link can add both. The result is an empty set when the task has no links.
     */
    private Set<User> getTaskCandidateUsers(String taskId) {
        Set<User> userSet = new HashSet<>();
        List<IdentityLink> linkList = taskService.getIdentityLinksForTask(taskId);
        if (linkList != null && linkList.size() > 0) {
            for (IdentityLink identityLink : linkList) {
                if (identityLink.getUserId() != null) {
                    // 候选人
                    User user = this.getUserById(identityLink.getUserId());
                    if (user != null) {
                        userSet.add(user);
                    }
                }
                if (identityLink.getGroupId() != null) {
                    // 候选组
                    List<User> userList = identityService.createUserQuery().memberOfGroup(identityLink.getGroupId()).list();
                    if (userList != null && userList.size() > 0) {
                        userSet.addAll(userList);
                    }
                }
            }
        }
        return userSet;
    }

    /**
     * Yields null when no user has this id. Flowable's singleResult throws if the query matches
     * more than one.
     */
    private User getUserById(String userId) {
        UserQuery query = identityService.createUserQuery().userId(userId);
        User user = query.singleResult();
        return user;
    }
}
