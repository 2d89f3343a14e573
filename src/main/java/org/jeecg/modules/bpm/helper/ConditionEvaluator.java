/*
 * Parses a BPMN XML string and inspects one flow element by id; each public call parses the whole
 * document again.
 */
package org.jeecg.modules.bpm.helper;

import org.flowable.bpmn.converter.BpmnXMLConverter;
import org.flowable.bpmn.model.BpmnModel;
import org.flowable.bpmn.model.FlowElement;
import org.flowable.bpmn.model.UserTask;
import org.flowable.common.engine.impl.util.io.StringStreamSource;
import org.jeecg.modules.extbpm.process.common.ProcessConstants;

/**
 * 在流程定义的 BPMN XML 中判断节点
 */
public class ConditionEvaluator {

    /**
     * Built from NEXT_USER_ID_VAR, this is '${NEXT_USER_ID}', matched as exact text against the
     * assignee and the candidate users.
     */
    private static final String NEXT_USER_EXPRESSION = "${" + ProcessConstants.NEXT_USER_ID_VAR + "}";

    /**
     * 自由节点：该用户任务的办理人或候选人取自下一步经办人变量
     */
    public static boolean isMatch(String bpmnXml, String nodeId) {
        FlowElement element = findNode(bpmnXml, nodeId);
        if (!(element instanceof UserTask)) {
            return false;
        }
        UserTask userTask = (UserTask) element;
        // The assignee is checked by equality and candidates by list membership; a node that is
        // absent or is not a user task gives false.
        return NEXT_USER_EXPRESSION.equals(userTask.getAssignee()) || userTask.getCandidateUsers().contains(NEXT_USER_EXPRESSION);
    }

    /**
     * 流程定义中没有该节点
     */
    public static boolean isNotMatch(String bpmnXml, String nodeId) {
        return findNode(bpmnXml, nodeId) == null;
    }

    private static FlowElement findNode(String bpmnXml, String nodeId) {
        // The two false flags skip XSD validation and the safe-XML mode.
        BpmnModel bpmnModel = new BpmnXMLConverter().convertToBpmnModel(new StringStreamSource(bpmnXml), false, false);
        return bpmnModel.getFlowElement(nodeId);
    }
}
