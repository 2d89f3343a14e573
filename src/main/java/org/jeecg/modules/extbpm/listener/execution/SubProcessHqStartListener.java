/*
 * Execution listener for a subprocess start that copies workflow variables down from the parent
 * execution named by PARENT_EXECUTION_ID. BPM_TYPE and BPM_TABLE_NAME are always taken from the
 * parent. The BPM user and agent are copied only when the subprocess has no BPM user of its own.
 * BPM_DATA_ID comes from SUB_DATA_ID when that is set and from the parent otherwise, and the
 * business key is set to the parent's data id.
 */
package org.jeecg.modules.extbpm.listener.execution;

import org.apache.commons.lang.StringUtils;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.delegate.DelegateExecution;
import org.flowable.engine.delegate.ExecutionListener;
import org.jeecg.common.util.SpringContextUtils;
import org.jeecg.common.util.oConvertUtils;
import org.jeecg.modules.extbpm.process.common.ProcessConstants;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 子流程启动监听，从父流程复制流程变量
 */
public class SubProcessHqStartListener implements ExecutionListener {
	private static final Logger log = LoggerFactory.getLogger(SubProcessHqStartListener.class);

	private static final long serialVersionUID = 1L;

	@Override
	public void notify(DelegateExecution execution) {
		RuntimeService runtimeService = SpringContextUtils.getBean(RuntimeService.class);
		String id = (String) execution.getVariable(ProcessConstants.PARENT_EXECUTION_ID);
		String bpmUser = (String) execution.getVariable(ProcessConstants.BPM_USER);
		// Parent values are read through RuntimeService by execution id, not from the subprocess's
		// own variables.
		String bpmType = (String) runtimeService.getVariable(id,ProcessConstants.BPM_TYPE);
		if(StringUtils.isEmpty(bpmUser)) {
			bpmUser = (String) runtimeService.getVariable(id,ProcessConstants.BPM_USER);
			String bpmAgentUser = (String) runtimeService.getVariable(id,ProcessConstants.BPM_AGENT_USER);
			execution.setVariable(ProcessConstants.BPM_USER, bpmUser);
			execution.setVariable(ProcessConstants.BPM_AGENT_USER, bpmAgentUser);

		}

		execution.setVariable(ProcessConstants.BPM_TYPE, bpmType);

		// 父流程的数据ID
		String dataId = (String) runtimeService.getVariable(id, ProcessConstants.BPM_DATA_ID);
		// 父流程的表名
		String tableName = (String) runtimeService.getVariable(id, ProcessConstants.BPM_TABLE_NAME);
		execution.setVariable(ProcessConstants.BPM_TABLE_NAME, tableName);
		
		log.info("----------传入子流程的数据ID--------------: "+execution.getVariable(ProcessConstants.SUB_DATA_ID));
		
		// 优先取扩展字段，如果没有再默认取父流程的数据ID
		if(oConvertUtils.isNotEmpty(execution.getVariable(ProcessConstants.SUB_DATA_ID))) {
			execution.setVariable(ProcessConstants.BPM_DATA_ID, execution.getVariable(ProcessConstants.SUB_DATA_ID));
		}else {
			execution.setVariable(ProcessConstants.BPM_DATA_ID,
					dataId);
		}
		
        runtimeService.updateBusinessKey(execution.getProcessInstanceId(), dataId);
	}
}
