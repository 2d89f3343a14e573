/*
 * Keeps the audit trail of workflow approvals. Each public save method builds one log row from the
 * operator's username, the Flowable process instance and the task, then inserts it. The map-based
 * variant also does two more things. It first stores carbon-copy rows, and each of those sends an
 * email and an in-system notice. After the insert it stores attachment rows linked to the new log
 * id. Process name and business key come only from a running instance, so they stay empty once the
 * instance has ended. Logs are read back per process instance.
 */
package org.jeecg.modules.extbpm.process.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.internet.MimeMessage;
import javax.servlet.http.HttpServletRequest;

import org.flowable.engine.HistoryService;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.TaskService;
import org.flowable.engine.history.HistoricProcessInstance;
import org.flowable.engine.runtime.ProcessInstance;
import org.flowable.task.api.Task;
import org.jeecg.common.api.dto.message.BusTemplateMessageDTO;
import org.jeecg.common.api.dto.message.TemplateDTO;
import org.jeecg.common.constant.enums.SysAnnmentTypeEnum;
import org.jeecg.common.system.api.ISysBaseAPI;
import org.jeecg.common.system.util.JwtUtil;
import org.jeecg.common.system.vo.LoginUser;
import org.jeecg.common.util.DateUtils;
import org.jeecg.common.util.HTMLUtils;
import org.jeecg.common.util.SpringContextUtils;
import org.jeecg.common.util.oConvertUtils;
import org.jeecg.modules.extbpm.process.entity.ExtActBpmFile;
import org.jeecg.modules.extbpm.process.entity.ExtActBpmLog;
import org.jeecg.modules.extbpm.process.entity.ExtActTaskCc;
import org.jeecg.modules.extbpm.process.mapper.ExtActBpmFileMapper;
import org.jeecg.modules.extbpm.process.mapper.ExtActBpmLogMapper;
import org.jeecg.modules.extbpm.process.mapper.ExtActTaskCcMapper;
import org.jeecg.modules.extbpm.process.service.IExtActBpmLogService;
import org.jeecg.modules.extbpm.util.TaskLinks;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.stereotype.Service;

@Service(value ="extActBpmLogService")
public class ExtActBpmLogServiceImpl extends ServiceImpl<ExtActBpmLogMapper, ExtActBpmLog> implements IExtActBpmLogService {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExtActBpmLogServiceImpl.class);
    /**
     * Injected lazily, so Spring resolves the system API bean on first use through a proxy rather
     * than while this service is being created.
     */
    @Lazy
    @Autowired
    private ISysBaseAPI sysBaseAPI;
    @Autowired
    private ExtActTaskCcMapper extActTaskCcMapper;
    @Autowired
    private ExtActBpmFileMapper extActBpmFileMapper;

    @Autowired
    protected RuntimeService runtimeService;

    @Autowired
    protected HistoryService historyService;

    @Autowired
    protected TaskService taskService;

    /**
     * Reads ccUserIds, reason and fileList from the map. Cc rows and their notices are handled
     * before the log row is built. The log row must be inserted before the attachments because
     * each attachment row carries the log id.
     */
    @Override
    public void saveTaskHandBpmLog(String username, Map map, Task task, String procInstId, String rejectMessText){
        // A username with no matching user gives null here; the row is still written, with
        // opUserName left empty.
        LoginUser user = sysBaseAPI.getUserByName(username);
        // 保存抄送记录
        this.saveCcRecords(oConvertUtils.getString(map.get("ccUserIds")), task, username);
        // 构建操作日志
        ProcessInstance processInstance = runtimeService.createProcessInstanceQuery().processInstanceId(procInstId).singleResult();
        String reason = oConvertUtils.getString(map.get("reason"));
        ExtActBpmLog extActBpmLog = new ExtActBpmLog();
        if(processInstance !=null){
            extActBpmLog.setBusinessKey(processInstance.getBusinessKey());
            extActBpmLog.setProcName(processInstance.getName());
        }
        extActBpmLog.setOpTime(new Date());
        extActBpmLog.setOpUserId(username);
        if(user!=null){
            extActBpmLog.setOpUserName(user.getRealname());
        }
        extActBpmLog.setProcInstId(procInstId);
        // The reject message is appended after a run of spaces inside 『 』 brackets. For example,
        // reason "同意" with rejectMessText "X" is stored as "同意       『 X 』".
        if(oConvertUtils.isNotEmpty(rejectMessText)){
            reason = reason+"       『 "+rejectMessText+" 』";
        }
        extActBpmLog.setRemarks(reason);
        extActBpmLog.setTaskDefKey(task.getTaskDefinitionKey());
        extActBpmLog.setTaskId(task.getId());
        extActBpmLog.setTaskName(task.getName());
        // The MyBatis-Plus insert sets the generated id on extActBpmLog, which the attachment save
        // below reads.
        baseMapper.insert(extActBpmLog);
        String fileList =  oConvertUtils.getString(map.get("fileList"));
        this.saveBpmFiles(extActBpmLog.getId(),fileList);
    }

    /**
     * Unlike the other savers, username and task may be left empty. A missing username is read
     * from the JWT of the current HTTP request. This variant writes no cc rows and no attachments.
     */
    @Override
    public void saveTaskLog(String username, Task task, String procInstId, String taskComments) {
        ExtActBpmLog extActBpmLog = new ExtActBpmLog();
        if (oConvertUtils.isEmpty(username)) {
            HttpServletRequest request = SpringContextUtils.getHttpServletRequest();
            username = JwtUtil.getUserNameByToken(request);
        }
        // 构建操作日志
        ProcessInstance processInstance = runtimeService.createProcessInstanceQuery().processInstanceId(procInstId).singleResult();
        LoginUser user = sysBaseAPI.getUserByName(username);
        if(processInstance!=null){
            extActBpmLog.setBusinessKey(processInstance.getBusinessKey());
            extActBpmLog.setProcName(processInstance.getName());
        }
        extActBpmLog.setOpTime(new Date());
        extActBpmLog.setOpUserId(username);
        // An unknown user leaves opUserName empty, while opUserId still holds the username.
        if(user!=null){
            extActBpmLog.setOpUserName(user.getRealname());
        }
        extActBpmLog.setProcInstId(procInstId);
        extActBpmLog.setRemarks(taskComments);
        // The task is taken from the instance only when it has exactly one active task; with none
        // (the instance ended) or several parallel ones the row is written without task fields.
        if (task==null) {
            List<Task> activeTasks = taskService.createTaskQuery().processInstanceId(procInstId).active().list();
            task = activeTasks.size() == 1 ? activeTasks.get(0) : null;
        }
        if (task != null) {
            extActBpmLog.setTaskDefKey(task.getTaskDefinitionKey());
            extActBpmLog.setTaskId(task.getId());
            extActBpmLog.setTaskName(task.getName());
        }
        baseMapper.insert(extActBpmLog);
    }

    /**
     * Builds the same row as saveTaskHandBpmLog, but takes the reason directly and skips cc rows
     * and attachments. The task must not be null, because its fields are read without a check.
     */
    @Override
    public void saveBpmLog(String username, String reason, Task task, String procInstId, String rejectMessText) {
        LoginUser user = sysBaseAPI.getUserByName(username);
        // 构建操作日志
        ProcessInstance processInstance = runtimeService.createProcessInstanceQuery().processInstanceId(procInstId).singleResult();
        ExtActBpmLog extActBpmLog = new ExtActBpmLog();
        if(processInstance!=null){
            extActBpmLog.setBusinessKey(processInstance.getBusinessKey());
            extActBpmLog.setProcName(processInstance.getName());
        }
        extActBpmLog.setOpTime(new Date());
        extActBpmLog.setOpUserId(username);
        if(user!=null){
            extActBpmLog.setOpUserName(user.getRealname());
        }
        extActBpmLog.setProcInstId(procInstId);
        if(oConvertUtils.isNotEmpty(rejectMessText)){
            reason = reason+"       『 "+rejectMessText+" 』";
        }
        extActBpmLog.setRemarks(reason);
        extActBpmLog.setTaskDefKey(task.getTaskDefinitionKey());
        extActBpmLog.setTaskId(task.getId());
        extActBpmLog.setTaskName(task.getName());
        baseMapper.insert(extActBpmLog);
    }

    /**
     * Returns every log row of one process instance. No sort is applied, so row order is whatever
     * the database returns.
     */
    @Override
    public List<ExtActBpmLog> getBpmLogsbyProcessId(String procInstId) {
        LambdaQueryWrapper<ExtActBpmLog> queryWrapper = new LambdaQueryWrapper<ExtActBpmLog>();
        queryWrapper.eq(ExtActBpmLog::getProcInstId,procInstId);
        return baseMapper.selectList(queryWrapper);
    }

    /**
     * 保存审批文件
     * @param bpmLogId
     * @param fileList
     */
    private void saveBpmFiles(String bpmLogId,String fileList){
        // An empty fileList means no attachments. Otherwise it must be a JSON array of objects,
        // and each element becomes one file row with fileName, filePath and fileSize.
        if(oConvertUtils.isNotEmpty(fileList)){
            // Malformed JSON makes fastjson throw, and that exception reaches the caller.
            JSONArray jsonArray = JSONArray.parseArray(fileList);
            if(jsonArray==null || jsonArray.size()<=0){
                return;
            }
            for(int i = 0; i < jsonArray.size(); i++){
                ExtActBpmFile extActBpmFile = new ExtActBpmFile();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Every file row points at the log row whose id was passed in, which is how
                // attachments are found per approval step.
                extActBpmFile.setBpmLogId(bpmLogId);
                extActBpmFile.setFileName(jsonObject.getString("fileName"));
                extActBpmFile.setFilePath(jsonObject.getString("filePath"));
                extActBpmFile.setFileSize(jsonObject.getString("fileSize"));
                extActBpmFileMapper.insert(extActBpmFile);
            }
        }
    }

    /**
     * 保存抄送记录
     * @param ccUserIds
     * @param task
     * @param fromUserName
     */
    private void saveCcRecords(String ccUserIds, Task task, String fromUserName) {
        // No cc user ids means no cc rows and no notices.
        if(oConvertUtils.isEmpty(ccUserIds)){
            return;
        }
        // Ids are split on commas without trimming, so "a, b" yields "a" and " b", and the second
        // is stored with its leading space.
        String[] ids = ccUserIds.split(",");
        ExtActTaskCc extActTaskCc = null;
        for (String ccUserId : ids) {
            extActTaskCc = new ExtActTaskCc();
            // Each cc row copies the task's definition, instance, execution and task identifiers,
            // so all recipients of one call point at the same task.
            extActTaskCc.setProcDefId(task.getProcessDefinitionId());
            extActTaskCc.setProcInstId(task.getProcessInstanceId());
            extActTaskCc.setExecutionId(task.getExecutionId());
            extActTaskCc.setTaskDefKey(task.getTaskDefinitionKey());
            extActTaskCc.setTaskId(task.getId());
            extActTaskCc.setTaskName(task.getName());
            extActTaskCc.setFromUserName(fromUserName);
            // The split value is stored as the cc user name, and sendCcNotice later looks the user
            // up by that same name.
            extActTaskCc.setCcUserName(ccUserId);
            extActTaskCcMapper.insert(extActTaskCc);
            // The notice is sent right after the row's insert, so the row already has its id when
            // that id is put into the announcement.
            this.sendCcNotice(fromUserName,extActTaskCc);
        }
    }

    /**
     * Notifies one cc recipient in two ways. An email rendered from the bpm_cuiban_email template
     * goes out only when the user has an email address. An in-system announcement using the bpm_cc
     * template goes out in every case.
     */
    private void sendCcNotice(String fromUser,ExtActTaskCc extActTaskCc) {
        //    发送通知
        LOGGER.info("--------邮件通知----------");
        LoginUser sysUser = sysBaseAPI.getUserByName(extActTaskCc.getCcUserName());
        String processInstName = null;
        // The process name is taken from the running instance. If the instance has ended, it comes
        // from history instead. If neither query finds the instance, it stays null.
        ProcessInstance processInstance = runtimeService.createProcessInstanceQuery().
                processInstanceId(extActTaskCc.getProcInstId()).singleResult();
        if (processInstance != null) {
            processInstName = processInstance.getProcessDefinitionName();
        } else {
            HistoricProcessInstance historicProcessInstance = historyService.createHistoricProcessInstanceQuery().processInstanceId(extActTaskCc.getProcInstId()).singleResult();
            if (historicProcessInstance != null) {
                processInstName = historicProcessInstance.getProcessDefinitionName();
            }
        }
        // 发送邮件通知
        if(sysUser != null && sysUser.getEmail() != null){
            try{
                // The mail sender bean is fetched by name from the Spring context on each call
                // rather than injected.
                JavaMailSender mailSender = (JavaMailSender) SpringContextUtils.getBean("mailSender");
                MimeMessage mimeMessage = mailSender.createMimeMessage();
                // Multipart mode is enabled, and the body is set as HTML further down.
                MimeMessageHelper messageHelper = new MimeMessageHelper(mimeMessage, true);
                // The cc user's own address is set as both sender and recipient.
                messageHelper.setFrom(sysUser.getEmail());
                messageHelper.setTo(sysUser.getEmail());
                messageHelper.setSubject("流程抄送提醒");
                // These four keys fill the email template; the announcement below uses the same
                // keys plus msg_abstract.
                Map<String, String> data = new HashMap<>();
                data.put("bpm_name", processInstName);
                data.put("bpm_task", extActTaskCc.getTaskName());
                data.put("remark", "抄送任务");
                data.put("datetime", DateUtils.formatDateTime());
                // 根据模板编码获取邮件模板
                TemplateDTO templateDTO = new TemplateDTO("bpm_cuiban_email",data);
                // The template is rendered by its code, and the result is treated as Markdown and
                // converted to HTML for the body.
                String text = sysBaseAPI.parseTemplateByCode(templateDTO);
                messageHelper.setText(HTMLUtils.parseMarkdown(text),true);
                mailSender.send(mimeMessage);
            }catch (Exception e){
                // Any mail failure is caught and logged here, so the in-system announcement below
                // is still sent.
                e.printStackTrace();
                LOGGER.error("--------邮件通知异常----------",e.getMessage());
            }

        }
        LOGGER.info("--------系统页面通知----------");
        // 发推送通知
        Map<String, String> maps = new HashMap<>();
        maps.put("bpm_name", processInstName);
        maps.put("bpm_task", extActTaskCc.getTaskName());
        maps.put("remark", "抄送任务");
        maps.put("datetime", DateUtils.formatDateTime());
        // processInstance is passed as found above and is null once the instance has ended.
        maps.put("msg_abstract", TaskLinks.ccTaskUrl(processInstance, extActTaskCc));
        // Sender is fromUser and receiver is the cc user name. The cc row id is passed in as well,
        // which needs the row to be inserted first.
        BusTemplateMessageDTO busTemplateMessageDTO = new BusTemplateMessageDTO(fromUser, extActTaskCc.getCcUserName(),
                "流程抄送提醒", maps, "bpm_cc", SysAnnmentTypeEnum.BPM_VIEW.getType(), extActTaskCc.getId());
        sysBaseAPI.sendBusTemplateAnnouncement(busTemplateMessageDTO);
    }
}
