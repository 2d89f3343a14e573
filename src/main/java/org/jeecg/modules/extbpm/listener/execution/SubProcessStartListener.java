/*
 * Copies context from a parent process into a starting child execution. The parent instance id is
 * read from the MAIN_PROCESS_ID variable. The parent's process key, business key and data table
 * variables are then read through the runtime service and set on the child execution, and the
 * child instance's stored business key is updated. An empty parent id skips all of this.
 */
package org.jeecg.modules.extbpm.listener.execution;

import org.flowable.engine.RuntimeService;
import org.flowable.engine.delegate.DelegateExecution;
import org.flowable.engine.delegate.ExecutionListener;
import org.jeecg.common.util.SpringContextUtils;
import org.jeecg.common.util.oConvertUtils;
import org.jeecg.modules.extbpm.process.common.ProcessConstants;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubProcessStartListener implements ExecutionListener {
	private static final Logger log = LoggerFactory.getLogger(SubProcessStartListener.class);

	private static final long serialVersionUID = 1L;

	public void notify(DelegateExecution execution) {
		// The runtime service is looked up from the Spring context on each call instead of being
		// held in a field.
		RuntimeService runtimeService = SpringContextUtils.getBean(RuntimeService.class);

		String mainProcessId = oConvertUtils.getString(execution.getVariable(ProcessConstants.MAIN_PROCESS_ID));
		log.info("------------主流程的ID--------------["+ mainProcessId + "]");
		if (oConvertUtils.isNotEmpty(mainProcessId)) {
			String processKeyValue = oConvertUtils.getString(runtimeService.getVariable(mainProcessId, ProcessConstants.PROCESS_KEY_VAR));
			String businessKey = oConvertUtils.getString(runtimeService.getVariable(mainProcessId, ProcessConstants.BUSINESS_KEY));
			execution.setVariable(ProcessConstants.PROCESS_KEY_VAR, processKeyValue);
			String dataTable = oConvertUtils.getString(runtimeService.getVariable(mainProcessId, ProcessConstants.DATA_TABLE));
			execution.setVariable(ProcessConstants.DATA_TABLE, dataTable);
			if (execution.hasVariable(ProcessConstants.DATA_ID)) {
				//传入了数据ID时，以其作为子流程的业务ID
				log.info("----------传入子流程的，数据ID--------------[ "+ execution.getVariable(ProcessConstants.DATA_ID) + "]");
				execution.setVariable(ProcessConstants.BUSINESS_KEY, execution.getVariable(ProcessConstants.DATA_ID));
			} else {
				execution.setVariable(ProcessConstants.BUSINESS_KEY, businessKey);
			}
			// The stored business key takes the parent's value even when the BUSINESS_KEY variable
			// was set from DATA_ID above.
			runtimeService.updateBusinessKey(execution.getProcessInstanceId(), businessKey);
		}
	}
}
