/*
 * Grows a running multi-instance activity by extra items. It looks up the execution by id, raises
 * its nrOfInstances counter by the number of added items, and appends those items to the
 * collection variable the caller names. The collection may be stored either as a comma-joined
 * string or as a list, and it is written back in the same form it was read in.
 */
package org.jeecg.modules.bpm.cmd;

import cn.hutool.core.util.ObjectUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.flowable.common.engine.impl.interceptor.Command;
import org.flowable.common.engine.impl.interceptor.CommandContext;
import org.flowable.engine.impl.persistence.entity.ExecutionEntity;
import org.flowable.engine.impl.persistence.entity.ExecutionEntityManager;
import org.flowable.engine.impl.util.CommandContextUtil;

/**
 * 执行多实例任务增加操作的方法
 */
public class AddLoopInstancesCommand implements Command<Void> {

    private String executionId;

    private String variableName;

    private List<String> addedItems;

    public AddLoopInstancesCommand(String executionId, String variableName, List<String> addedItems) {
        this.executionId = executionId;

        this.variableName = variableName;
        this.addedItems = addedItems;
    }

    @Override
    public Void execute(CommandContext commandContext) {
        ExecutionEntityManager executionEntityManager = CommandContextUtil.getExecutionEntityManager(commandContext);
        ExecutionEntity execution = executionEntityManager.findById(executionId);

        // The counter grows by the count of added items, e.g. 3 existing instances plus 2 new
        // items becomes 5.
        Integer nrOfInstances = execution.getVariable("nrOfInstances", Integer.class);
        execution.setVariable("nrOfInstances", nrOfInstances + addedItems.size());

        boolean stringJoin = false;
        Object value = execution.getVariable(variableName);
        List<String> code = null;
        // A string value is split on commas and marked as joined, so that e.g. "u1,u2" plus [u3]
        // is stored back as "u1,u2,u3" and not as a list.
        if (value instanceof String) {// 选择的人都是字符串
            code = Arrays.asList(((String) value).split(","));
            stringJoin = true;
        } else {
            code = execution.getVariable(variableName,List.class);
        }
        // A fresh list is needed because the list from Arrays.asList has a fixed size and cannot
        // be appended to; a null or empty source is simply skipped.
        List<String> codeList = new ArrayList<>();
        if (ObjectUtil.isNotEmpty(code)) {
            codeList.addAll(code);
        }
        if (ObjectUtil.isNotEmpty(addedItems)) {
            codeList.addAll(addedItems);
        }
        Map<String, Object> variables = new HashMap<>(5);
        if (stringJoin){
            variables.put(variableName, String.join(",", codeList));
        }else{
            variables.put(variableName, codeList);
        }

        execution.setVariables(variables);
        return null;
    }

}
