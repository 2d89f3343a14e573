/*
 * Loads the business record behind a process and copies each of its fields onto the task as a
 * variable, keeping process variables in step with form data. The source is chosen from task
 * variables: a design-flow-data row resolved through the desform API, a translated form when a
 * translate code is set, or otherwise a plain table row. For translated forms whose process
 * definition enables triggering other processes, an update signal then carries the form copy.
 */
package org.jeecg.modules.extbpm.listener.task;

import java.util.HashMap;
import java.util.Map;

import org.flowable.engine.delegate.TaskListener;
import org.flowable.task.service.delegate.DelegateTask;
import org.jeecg.common.desform.api.IDesformBaseApi;
import org.jeecg.common.desform.vo.DesignFormDataVo;
import org.jeecg.common.miniflow.ISignalProcessStartApi;
import org.jeecg.common.util.SpringContextUtils;
import org.jeecg.common.util.oConvertUtils;
import org.jeecg.modules.extbpm.process.common.ProcessConstants;
import org.jeecg.modules.extbpm.process.entity.ExtActDesignFlowData;
import org.jeecg.modules.extbpm.process.entity.ExtActProcess;
import org.jeecg.modules.extbpm.process.mapper.ExtActDesignFlowDataMapper;
import org.jeecg.modules.extbpm.process.service.IExtActProcessService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;

/**
 * 流程数据变更监听器-实现和数据互相映射
 * 
 */
public class TaskUpdateFormDataListener implements TaskListener {

	private static final Logger log = LoggerFactory.getLogger(TaskUpdateFormDataListener.class);

	private static final long serialVersionUID = 1L;

	private static IExtActProcessService extActProcessService = SpringContextUtils.getBean(IExtActProcessService.class);
	private static ExtActDesignFlowDataMapper extActDesignFlowDataMapper = SpringContextUtils.getBean(ExtActDesignFlowDataMapper.class);
	private static IDesformBaseApi desformBaseApi = SpringContextUtils.getBean(IDesformBaseApi.class);
	/**
	 * Optional: it stays null when no such bean is registered, and the signal step checks for
	 * that.
	 */
	private static ISignalProcessStartApi signalProcessStartApi;
	
	static {
		try {
			signalProcessStartApi = SpringContextUtils.getBean(ISignalProcessStartApi.class);
		} catch (NoSuchBeanDefinitionException e) {

		}		
	}

	@SuppressWarnings("unchecked")
	@Override
	public void notify(DelegateTask delegateTask) {
		// The business key serves as the record id in every branch.
		String dataId = (String) delegateTask.getVariable(ProcessConstants.BUSINESS_KEY);
		String dataTable = (String) delegateTask.getVariable(ProcessConstants.DATA_TABLE);
		String translateCode = (String) delegateTask.getVariable(ProcessConstants.TRANSLATE_CODE);
		Map<String,Object> desFormData =  new HashMap<String, Object>();
		DesignFormDataVo process2BpmDatavo = new DesignFormDataVo();
		// A design-flow-data row only points at the real form by desform code and data id, so a
		// second lookup fetches the data.
		if ("EXT_ACT_DESIGN_FLOW_DATA".equals(dataTable)) {
			ExtActDesignFlowData rawData = extActDesignFlowDataMapper.selectById(dataId);
			DesignFormDataVo data4Des = desformBaseApi.getDataById(rawData.getDesformCode(), rawData.getDesformDataId());
			desFormData = data4Des.getDesformData(); //流程单据数据
			BeanUtils.copyProperties(data4Des, process2BpmDatavo);
		} else if (!"EXT_ACT_DESIGN_FLOW_DATA".equals(dataTable)
				&& oConvertUtils.isNotEmpty(translateCode)) {
			DesignFormDataVo rawData = desformBaseApi.getTranslateDataById(translateCode, dataId);
			desFormData = rawData.getDesformData(); //流程单据数据
			BeanUtils.copyProperties(rawData, process2BpmDatavo);
		} else if (oConvertUtils.isNotEmpty(dataTable) && oConvertUtils.isNotEmpty(dataId)) {
			desFormData = extActProcessService.getDataById(dataTable, dataId);
		}
		
		// Null or empty data means no variables are set and no signal is sent.
		if (desFormData != null && !desFormData.isEmpty()) {
			for (Map.Entry<String, Object> entry : desFormData.entrySet()) {
				String key = entry.getKey();
				Object value = entry.getValue();
				if (process2BpmDatavo != null && process2BpmDatavo.getDesformData() != null) {
					// The form copy sent with the signal carries the form's current value for each key.
					process2BpmDatavo.getDesformData().put(key, value);
				}
				log.info(" 同步更变流程变量 execution.setVariable => " + key + ":" + value);
				delegateTask.setVariable(key, value);
			}
			try {
				if (oConvertUtils.isNotEmpty(translateCode)) {
					String execProcDefId = delegateTask.getProcessDefinitionId();
					// The process key is the definition id up to its first colon, e.g.
					// leave:3:2504 gives leave. An id without a colon is used whole.
					String processKey = execProcDefId.contains(":")
							? execProcDefId.substring(0, execProcDefId.indexOf(":")) : execProcDefId;
					ExtActProcess extActProcess = extActProcessService.getExtActProcessByKey(processKey);
					// Only a process configured with trigger flag 1 sends the signal.
					if (extActProcess != null && "1".equals(extActProcess.getTriggerOtherProcess())) {
						if (signalProcessStartApi == null) {
							log.warn("低代码模式无简流模块，不支持触发流程信号！");
						} else {
							signalProcessStartApi.signalStartProcess("update", dataId, process2BpmDatavo, translateCode, null);
						}
					}
				}
			} catch (NoSuchBeanDefinitionException e) {
				log.warn("低代码模式无简流模块，不支持触发流程信号！");
			}
		}
	}

}
