/*
 * Starts a process instance when a custom timer start job fires, seeding it with data from a
 * stored form record. The engine calls execute with the job, which loads the process definition,
 * skips it if suspended, and dispatches a TIMER_FIRED event. It then starts the process at the
 * configured start activity with the form data as variables, or falls back to a plain start by
 * key. The form data service is fetched from the Spring context on the first execution and kept in
 * a field for later calls.
 */
package org.jeecg.modules.bpm.job;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import org.flowable.bpmn.model.FlowElement;
import org.flowable.common.engine.api.FlowableException;
import org.flowable.common.engine.api.delegate.event.FlowableEngineEventType;
import org.flowable.common.engine.api.delegate.event.FlowableEventDispatcher;
import org.flowable.common.engine.impl.interceptor.CommandContext;
import org.flowable.engine.delegate.event.impl.FlowableEventBuilder;
import org.flowable.engine.impl.cfg.ProcessEngineConfigurationImpl;
import org.flowable.engine.impl.cmd.StartProcessInstanceCmd;
import org.flowable.engine.impl.jobexecutor.TimerEventHandler;
import org.flowable.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.flowable.engine.impl.util.CommandContextUtil;
import org.flowable.engine.impl.util.ProcessDefinitionUtil;
import org.flowable.engine.impl.util.ProcessInstanceHelper;
import org.flowable.job.service.JobHandler;
import org.flowable.job.service.impl.persistence.entity.JobEntity;
import org.flowable.variable.api.delegate.VariableScope;
import org.jeecg.common.util.SpringContextUtils;
import org.jeecg.common.util.oConvertUtils;
import org.jeecg.modules.extbpm.process.common.ProcessConstants;
import org.jeecg.modules.extbpm.process.service.IExtActFormDataService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 自定义 定时启动流程 Job处理器
 */
@Component("customTimeStartJobEventHandler")
public class CustomTimeStartJobEventHandler extends TimerEventHandler implements JobHandler {

    private static final Logger log = LoggerFactory.getLogger(CustomTimeStartJobEventHandler.class);

    /**
     * Jobs whose handler type equals this string are sent to this handler, which is why getType
     * returns it.
     */
    public static final String TYPE = "timer-start-event-custom";

    /**
     * Not injected; it stays null until the first execute call looks it up.
     */
    private IExtActFormDataService extActFormDataService;
    /**
     * 处理器类型
     */
    @Override
    public String getType() {
        return TYPE;
    }

    /**
     * 定时触发时启动流程实例，并以表单数据作为流程变量
     */
    @Override
    public void execute(JobEntity job, String configuration, VariableScope variableScope, CommandContext commandContext) {
        log.info("============执行自定义 定时启动流程 处理器============");
        log.info("定时任务详情 = {}", JSON.toJSONString(job));
        // The service is resolved once per handler instance, and later executions reuse the cached
        // reference.
        if(extActFormDataService == null){
            extActFormDataService = SpringContextUtils.getBean(IExtActFormDataService.class);
        }
        // The job's own handler configuration supplies the form code, data id and process title.
        // The configuration parameter is read separately, and only for the activity id.
        JSONObject jobConfig = JSONObject.parseObject(job.getJobHandlerConfiguration());
        ProcessDefinitionEntity processDefinitionFromDatabase = ProcessDefinitionUtil.getProcessDefinitionFromDatabase(job.getProcessDefinitionId());
        // This is thrown before the try block, so the catch clauses below never log this failure.
        if (processDefinitionFromDatabase == null) {
            throw new FlowableException("Could not find process definition needed for timer start event");
        } else {
            try {
                if (!processDefinitionFromDatabase.isSuspended()) {
                    // 分发定时器事件
                    ProcessEngineConfigurationImpl processEngineConfiguration = CommandContextUtil.getProcessEngineConfiguration(commandContext);
                    FlowableEventDispatcher eventDispatcher = processEngineConfiguration.getEventDispatcher();
                    // The event is sent only when a dispatcher exists and is enabled. Starting the
                    // process does not depend on it.
                    if (eventDispatcher != null && eventDispatcher.isEnabled()) {
                        eventDispatcher.dispatchEvent(FlowableEventBuilder.createEntityEvent(FlowableEngineEventType.TIMER_FIRED, job), processEngineConfiguration.getEngineCfgKey());
                    }
                    org.flowable.bpmn.model.Process process = ProcessDefinitionUtil.getProcess(job.getProcessDefinitionId());
                    String activityIdFromConfiguration = getActivityIdFromConfiguration(configuration);
                    // Without an activity id, the else branch starts the process by definition key
                    // and tenant, with no form variables.
                    if (activityIdFromConfiguration != null) {
                        FlowElement flowElement = process.getFlowElement(activityIdFromConfiguration, true);
                        if (flowElement == null) {
                            throw new FlowableException("Could not find matching FlowElement for activityId " + activityIdFromConfiguration);
                        }
                        ProcessInstanceHelper processInstanceHelper = processEngineConfiguration.getProcessInstanceHelper();
                        String formId = oConvertUtils.getString(jobConfig.get(ProcessConstants.FORM_CODE));
                        String dataId = oConvertUtils.getString(jobConfig.get(ProcessConstants.DATA_ID));
                        Map<String, Object> jsonDataById = extActFormDataService.getJsonDataById(formId, dataId);
                        log.debug("---日期定时启动器，加载初始化数据：{}", jsonDataById);
                        // If no record is found, a new map is created so the start still goes
                        // ahead. The keys set below apply whether or not a record was loaded.
                        if (jsonDataById == null) {
                            jsonDataById = new HashMap();
                            jsonDataById.put(ProcessConstants.BUSINESS_DATA_ID, dataId);
                            jsonDataById.put(ProcessConstants.BUSINESS_FORM_ID, formId);
                        }
                        // These puts replace any same-named fields from the loaded record. For
                        // example, a record field stored under DATA_ID is overwritten by the job's
                        // data id. The map returned by the service must therefore accept puts.
                        jsonDataById.put(ProcessConstants.BUSINESS_DATA_ID, dataId);
                        jsonDataById.put(ProcessConstants.BUSINESS_FORM_ID, formId);
                        jsonDataById.put(ProcessConstants.DATA_ID, dataId);
                        jsonDataById.put(ProcessConstants.SUBMIT_MODE, "2");
                        jsonDataById.put(ProcessConstants.FORM_CODE, formId);
                        // 表单详情页地址（PC端与移动端）
                        String detailUrl = "{{DOMAIN_URL}}/desform/detail/" + formId + "/" + dataId + "?token={{TOKEN}}&taskId={{TASKID}}";
                        String mobileDetailUrl = "{{DOMAIN_URL}}/desform/detail/" + formId + "/" + dataId + "?token={{TOKEN}}&taskId={{TASKID}}";

                        jsonDataById.put(ProcessConstants.PC_FORM_URL, detailUrl);
                        jsonDataById.put(ProcessConstants.MOBILE_FORM_URL, mobileDetailUrl);
                        // This is null when the job configuration has no title entry.
                        jsonDataById.put(ProcessConstants.PROCESS_TITLE, jobConfig.get(ProcessConstants.PROCESS_TITLE));
                        // The flow element found above becomes the initial element, and the map
                        // becomes the process variables of the new instance.
                        processInstanceHelper.createAndStartProcessInstanceWithInitialFlowElement(processDefinitionFromDatabase, null, null, null, flowElement, process, jsonDataById, null, true);
                    } else {
                        (new StartProcessInstanceCmd(processDefinitionFromDatabase.getKey(), null, null, null, job.getTenantId())).execute(commandContext);
                    }

                } else {
                    // For a suspended definition the job finishes without starting anything.
                    log.debug("ignoring timer of suspended process definition {}", processDefinitionFromDatabase.getName());
                }
            } catch (RuntimeException e) {
                // Runtime exceptions, including FlowableException, are logged and rethrown
                // unchanged.
                log.error("exception during timer execution", e);
                throw e;
            } catch (Exception e) {
                log.error("exception during timer execution", e);
                // Checked exceptions are wrapped so the engine receives a FlowableException that
                // keeps the original as its cause.
                throw new FlowableException("exception during timer execution: " + e.getMessage(), e);
            }

        }
    }

}
