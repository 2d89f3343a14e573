/*
 * Static graph helpers over a Flowable process model, plus checks on upload file names.
 * buildChildNodeMap maps each forking gateway to the nodes of its branches. collectRouteGateways
 * reads that map to list the gateways enclosing the source and the target, outermost first, and
 * findDuplicateIndex counts the leading gateways the two lists share. collectGroupExecutions and
 * removeMultiInstanceProperties read executions through a CommandContext, so they run only inside
 * a Flowable command.
 */
package org.jeecg.modules.bpm.cmd.assertion;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;
import org.flowable.bpmn.model.FlowElement;
import org.flowable.bpmn.model.FlowNode;
import org.flowable.bpmn.model.Gateway;
import org.flowable.bpmn.model.Process;
import org.flowable.bpmn.model.SequenceFlow;
import org.flowable.common.engine.impl.interceptor.CommandContext;
import org.flowable.engine.impl.persistence.entity.ExecutionEntity;
import org.flowable.engine.impl.persistence.entity.ExecutionEntityManager;
import org.flowable.engine.impl.util.CommandContextUtil;
import org.jeecg.common.util.oConvertUtils;

/**
 * 驳回命令与流程导入用到的流程图分析：节点的上游、并行网关所含的分支节点、执行的收集
 */
public class BpmProcessUtils {

    /**
     * Flowable's built-in multi-instance variable names; each is removed locally from executions
     * in the target branch.
     */
    private static final String[] MULTI_INSTANCE_VARIABLES = {"nrOfInstances", "nrOfActiveInstances", "nrOfCompletedInstances", "loopCounter"};

    /**
     * 目标节点存在且位于源节点的上游（沿连线可从目标到达源）时可以驳回
     */
    public static boolean canReject(Process process, FlowNode target, FlowNode source) {
        // A missing node, or a node paired with itself, gives false before any traversal.
        if (target == null || source == null || target.getId().equals(source.getId())) {
            return false;
        }
        // The walk starts at the target, so the source must lie downstream: with flows T→A→S the
        // reachable set is {A, S} and the result is true.
        return reachableFrom(target).contains(source.getId());
    }

    /**
     * 起止节点：执行从源节点移到目标节点
     */
    public static String[] getStartAndEndIds(FlowNode source, FlowNode target) {
        return new String[]{source.getId(), target.getId()};
    }

    /**
     * 每个分叉网关（多条出线）到它的汇聚网关之间的所有节点，包含汇聚网关本身
     */
    public static Map<String, Set<String>> buildChildNodeMap(Process process) {
        Map<String, Set<String>> sonsMap = new HashMap<>();
        for (FlowElement element : process.getFlowElements()) {
            // Only forks get an entry; a join with a single outgoing flow appears only inside the
            // sets of enclosing forks.
            if (element instanceof Gateway && ((Gateway) element).getOutgoingFlows().size() > 1) {
                sonsMap.put(element.getId(), branchNodes((Gateway) element));
            }
        }
        return sonsMap;
    }

    /**
     * 源节点与目标节点各自所在的分叉网关，由外向内排列
     */
    public static void collectRouteGateways(String startId, String endId, Map<String, Set<String>> sonsMap,
                                            List<String> orgRouteIds, List<String> targetRouteIds) {
        List<String> gateways = new ArrayList<>(sonsMap.keySet());
        // Largest set first: in a well-nested model an outer fork's set holds every node of the
        // forks nested in its branches, so both lists come out outermost first.
        gateways.sort((a, b) -> sonsMap.get(b).size() - sonsMap.get(a).size());
        for (String gateway : gateways) {
            // A node inside nested forks adds several gateways; a node outside every branch adds
            // none.
            if (sonsMap.get(gateway).contains(startId)) {
                orgRouteIds.add(gateway);
            }
            if (sonsMap.get(gateway).contains(endId)) {
                targetRouteIds.add(gateway);
            }
        }
    }

    /**
     * 两条网关路径开头共同的网关个数；没有共同网关时为 -1
     */
    public static int findDuplicateIndex(List<String> orgRouteIds, List<String> targetRouteIds) {
        // Example: [G1, G2] and [G1, G3] give 1; [G2] and [G1] give -1, as do two empty lists.
        int index = 0;
        while (index < orgRouteIds.size() && index < targetRouteIds.size()
                && orgRouteIds.get(index).equals(targetRouteIds.get(index))) {
            index++;
        }
        return index == 0 ? -1 : index;
    }

    /**
     * 当前执行，以及流程实例中停在 moveEndIds 节点上的其它执行
     */
    public static List<ExecutionEntity> collectGroupExecutions(CommandContext commandContext, String procInsId, String executionId,
                                                               String startId, Set<String> moveEndIds) {
        ExecutionEntityManager executionEntityManager = CommandContextUtil.getExecutionEntityManager(commandContext);
        // Keeps the given execution plus those whose current activity is in moveEndIds; any other
        // execution with no activity id is dropped.
        return executionEntityManager.findChildExecutionsByProcessInstanceId(procInsId).stream()
                .filter(e -> e.getId().equals(executionId) || (e.getActivityId() != null && moveEndIds.contains(e.getActivityId())))
                .collect(Collectors.toList());
    }

    /**
     * 移入另一个网关的分支后，清除该分支上执行的多实例变量
     */
    public static void removeMultiInstanceProperties(CommandContext commandContext, List<ExecutionEntity> groupTasks, Process process,
                                                     List<String> targetRouteIds, String targetRouteNodeId) {
        // The true flag also searches subprocesses; the id must name a flow node, since
        // branchNodes reads its outgoing flows.
        Set<String> branch = branchNodes((FlowNode) process.getFlowElement(targetRouteNodeId, true));
        ExecutionEntityManager executionEntityManager = CommandContextUtil.getExecutionEntityManager(commandContext);
        // groupTasks must be non-empty; its first entry only supplies the instance id, and every
        // child execution of that instance is checked.
        for (ExecutionEntity execution : executionEntityManager.findChildExecutionsByProcessInstanceId(groupTasks.get(0).getProcessInstanceId())) {
            if (execution.getActivityId() != null && branch.contains(execution.getActivityId())) {
                for (String name : MULTI_INSTANCE_VARIABLES) {
                    execution.removeVariableLocal(name);
                }
            }
        }
    }

    /**
     * 导入的文件名：不能为空，不能带路径，只能是 bpmn、xml、zip、bar 文件
     */
    public static void checkFileName(String fileName) {
        Assertions.assertNotEmpty("文件名不能为空", fileName);
        // Lower-casing lets 'leave.BPMN' pass; a name without a dot has an empty extension and
        // fails the list check.
        String extension = FilenameUtils.getExtension(fileName).toLowerCase();
        // Rejecting '..', '/' and a backslash keeps the name bare; 'leave.bpmn20.xml' passes
        // because its extension is 'xml'.
        if (fileName.contains("..") || fileName.contains("/") || fileName.contains("\\")
                || !oConvertUtils.isIn(extension, new String[]{"bpmn", "xml", "zip", "bar"})) {
            Assertions.fail("文件格式错误:" + fileName);
        }
    }

    public static boolean isBpmnFile(String fileName) {
        // The suffix test is case-sensitive, unlike checkFileName: 'a.bpmn20.xml' gives true,
        // 'a.BPMN' gives false.
        return fileName.endsWith(".bpmn") || fileName.endsWith(".bpmn20.xml");
    }

    /**
     * Breadth-first walk. The start node is in the result only if a cycle leads back to it, and
     * visited.add also keeps a node from being queued twice.
     */
    private static Set<String> reachableFrom(FlowNode node) {
        Set<String> visited = new HashSet<>();
        Deque<FlowNode> queue = new ArrayDeque<>();
        queue.add(node);
        while (!queue.isEmpty()) {
            for (SequenceFlow flow : queue.poll().getOutgoingFlows()) {
                FlowNode next = (FlowNode) flow.getTargetFlowElement();
                if (next != null && visited.add(next.getId())) {
                    queue.add(next);
                }
            }
        }
        return visited;
    }

    /**
     * 从分叉网关出发，按网关的分叉与汇聚计算深度，深度回到 0 的汇聚网关为止
     */
    private static Set<String> branchNodes(FlowNode fork) {
        Set<String> nodes = new LinkedHashSet<>();
        Deque<Object[]> queue = new ArrayDeque<>();
        fork.getOutgoingFlows().forEach(flow -> queue.add(new Object[]{flow.getTargetFlowElement(), 1}));
        while (!queue.isEmpty()) {
            Object[] item = queue.poll();
            FlowNode node = (FlowNode) item[0];
            int depth = (Integer) item[1];
            if (node instanceof Gateway) {
                // Joins close a level and forks open one. Trace: G1 forks to A and B, which meet
                // at J1, so A and B are at 1 and J1 is at 0. With a fork G2 nested on a branch, G2
                // is at 2, its join J2 at 1, and J1 still at 0.
                depth = depth - (node.getIncomingFlows().size() > 1 ? 1 : 0) + (node.getOutgoingFlows().size() > 1 ? 1 : 0);
            }
            // The node is added before the depth check, so the closing join is included but not
            // expanded; a node seen before is skipped, which ends cycles. Branches that never join
            // run on to nodes with no outgoing flow.
            if (!nodes.add(node.getId()) || depth == 0) {
                continue;
            }
            for (SequenceFlow flow : node.getOutgoingFlows()) {
                queue.add(new Object[]{flow.getTargetFlowElement(), depth});
            }
        }
        return nodes;
    }
}
