/*
 * Flowable command that deletes one execution by id through the execution entity manager and
 * always returns null. The execute method only delegates to deleteExecution, so the work runs
 * inside the engine's command context.
 */
package org.jeecg.modules.bpm.cmd;

import java.io.Serializable;

import org.flowable.common.engine.impl.interceptor.Command;
import org.flowable.common.engine.impl.interceptor.CommandContext;
import org.flowable.engine.impl.util.CommandContextUtil;

public class DeleteExecutionCmd implements Serializable,Command<String> {

    private String executionId;

    public DeleteExecutionCmd(String executionId){
        this.executionId = executionId;
    }
    public String deleteExecution(CommandContext commandContext) {
        CommandContextUtil.getExecutionEntityManager().delete(executionId);
        return null;
    }

    @Override
    public String execute(CommandContext commandContext) {
        return deleteExecution(commandContext);
    }
}
