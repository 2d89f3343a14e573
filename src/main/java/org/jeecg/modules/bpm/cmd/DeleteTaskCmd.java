/*
 * Flowable command that deletes one task. The NeedsActiveTaskCmd base looks up the task by id
 * before calling execute, and deleteTask hands the entity to the task service with the boolean
 * flag set to true, returning null.
 */
package org.jeecg.modules.bpm.cmd;

import org.flowable.common.engine.impl.interceptor.CommandContext;
import org.flowable.engine.impl.cmd.NeedsActiveTaskCmd;
import org.flowable.engine.impl.util.CommandContextUtil;
import org.flowable.task.service.impl.persistence.entity.TaskEntity;

public class DeleteTaskCmd extends NeedsActiveTaskCmd<String> {

    public DeleteTaskCmd(String taskId) {
        super(taskId);
    }

    protected String deleteTask(CommandContext commandContext, TaskEntity task) {
        CommandContextUtil.getTaskService(commandContext).deleteTask(task,true);
        return null;
    }

    @Override
    protected String execute(CommandContext commandContext, TaskEntity task) {
        return deleteTask(commandContext,task);
    }

}
