/*
 * When the task fires, copies the parent process's process key variable onto the task and sets
 * this instance's business key to the parent's. The parent instance id is read from the task's
 * MAIN_PROCESS_ID variable.
 */
package org.jeecg.modules.extbpm.listener.task;

import org.flowable.engine.RuntimeService;
import org.flowable.engine.delegate.TaskListener;
import org.flowable.task.service.delegate.DelegateTask;
import org.jeecg.modules.extbpm.process.common.ProcessConstants;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service(value= "subProcessListener")
public class SubProcessListener implements TaskListener {
	
	private static final long serialVersionUID = 1L;

	@Autowired
    private RuntimeService runtimeService;

	@Override
	public void notify(DelegateTask delegateTask) {
		// No emptiness check guards this id, and the casts fail with ClassCastException if a
		// variable is not a String.
		String mainProcessId = (String)delegateTask.getVariable(ProcessConstants.MAIN_PROCESS_ID);
		String processKeyValue = (String)runtimeService.getVariable(mainProcessId, ProcessConstants.PROCESS_KEY_VAR);
		String businessKey = (String)runtimeService.getVariable(mainProcessId, ProcessConstants.BUSINESS_KEY);

		delegateTask.setVariable(ProcessConstants.PROCESS_KEY_VAR, processKeyValue);
		runtimeService.updateBusinessKey(delegateTask.getProcessInstanceId(), businessKey);
	}
}
