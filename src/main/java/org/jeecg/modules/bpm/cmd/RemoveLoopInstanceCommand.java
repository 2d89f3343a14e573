/*
 * Shrinks a running multi-instance activity. It loads the execution, drops the given items from
 * its collection variable, and rewrites nrOfInstances and loopCounter to match the remaining
 * items. As with adding, a comma-joined string collection is split and then written back as a
 * joined string, while a list stays a list.
 */
package org.jeecg.modules.bpm.cmd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.flowable.common.engine.impl.interceptor.Command;
import org.flowable.common.engine.impl.interceptor.CommandContext;
import org.flowable.engine.impl.persistence.entity.ExecutionEntity;
import org.flowable.engine.impl.util.CommandContextUtil;

/**
 * 执行多实例任务移除的方法
 */
public class RemoveLoopInstanceCommand implements Command<Void> {

    private String executionId;
    private String currentItem;
    private String collectionVariable;
    private List<String> removedItems;

    public RemoveLoopInstanceCommand(String currentItem, String executionId, String collectionVariable, List<String> removedItems) {
        this.currentItem = currentItem;
        this.executionId = executionId;
        this.collectionVariable = collectionVariable;
        this.removedItems = removedItems;
    }

    @Override
    public Void execute(CommandContext commandContext) {
        ExecutionEntity execution = CommandContextUtil.getExecutionEntityManager().findById(executionId);

        // Updating nr of instances
        Integer nrOfInstances = execution.getVariable("nrOfInstances", Integer.class);
        execution.setVariable("nrOfInstances", nrOfInstances + removedItems.size());

        boolean stringJoin = false;

        // Updating collection, so we have the latest loop item set
        Object value = execution.getVariable(collectionVariable);
        List<String> code = null;
        if (value instanceof String) {// 选择的人都是字符串
            code = Arrays.asList(((String) value).split(","));
            stringJoin = true;
        } else {
            code = execution.getVariable(collectionVariable, List.class);
        }
        List<String> codeList = new ArrayList<>();
        // Every occurrence of a removed value is dropped and the order is kept, e.g. [a,b,c,b]
        // minus [b] gives [a,c].
        code.forEach(item -> {
            String matched = removedItems.stream().filter(removed -> removed.equals(item)).findFirst().orElse(null);
            if (matched == null) {
                codeList.add(item);
            }
        });

        // Finds the last position of currentItem in the remaining list, or -1 when it is absent;
        // with [a,c] and currentItem c the index is 1.
        int index = -1;
        for (int i = 0; i < codeList.size(); i++) {
            String s = codeList.get(i);
            if (currentItem.equals(s)) {
                index = i;
            }
        }

        Map<String, Object> variables = new HashMap<>(5);
        // This is set together with the collection in one setVariables call, so the stored count
        // ends up equal to the number of remaining items, 2 in the example above.
        variables.put("nrOfInstances", codeList.size());
        if (stringJoin) {
            variables.put(collectionVariable, String.join(",", codeList));
        } else {
            variables.put(collectionVariable, codeList);
        }
        variables.put("loopCounter", index);
        execution.setVariables(variables);
        return null;
    }

}
