/*
 * Flowable command that removes a designed process model unless a process definition with the same
 * key has been deployed. It takes the repository service from the command context and counts
 * definitions by process key. A count above zero is reported through Assertions.fail. Otherwise it
 * deletes the model whose id equals the process key, if that model exists, and returns true.
 */
package org.jeecg.modules.bpm.cmd;

import cn.hutool.core.util.ObjectUtil;

import java.io.Serializable;

import org.flowable.common.engine.impl.interceptor.Command;
import org.flowable.common.engine.impl.interceptor.CommandContext;
import org.flowable.engine.RepositoryService;
import org.flowable.engine.impl.util.CommandContextUtil;
import org.flowable.engine.repository.ProcessDefinitionQuery;
import org.jeecg.modules.bpm.cmd.assertion.Assertions;
import org.jeecg.modules.extbpm.process.entity.ExtActProcess;

/**
 * 删除已发布的流程
 */
public class DeleteProcessCmd implements Serializable, Command<Boolean> {

    private static final long serialVersionUID = 1L;

    private RepositoryService repositoryService;

    private ExtActProcess process;  // 流程实体

    public DeleteProcessCmd(ExtActProcess process) {
        this.process = process;
    }


    public Boolean deleteProcess(CommandContext commandContext) {
        repositoryService = CommandContextUtil.getProcessEngineConfiguration(commandContext).getRepositoryService();
        // 已经发布的流程无法删除
        ProcessDefinitionQuery query = repositoryService.createProcessDefinitionQuery();
        query.processDefinitionKey(process.getProcessKey());
        // Any deployed version counts here, so a key with even one deployment, a count of 1, is
        // reported as forbidden.
        if (query.count() > 0) {
            Assertions.fail("流程已发布,禁止删除");
        }
        // The process key doubles as the model id. An empty key or a missing model skips the
        // deletion and still returns true.
        String modelId = process.getProcessKey();
        if (ObjectUtil.isNotEmpty(modelId)) {
            if (ObjectUtil.isNotEmpty(repositoryService.getModel(modelId))) {
                repositoryService.deleteModel(modelId);
            }
        }
        return true;
    }

    @Override
    public Boolean execute(CommandContext commandContext) {
        return deleteProcess(commandContext);
    }
}
