/*
 * MyBatis-Plus service for ExtActTaskCc that also declares a completion call taking string values
 * and the HTTP request, plus queries on activities in a process definition's Flowable BPMN model.
 */
package org.jeecg.modules.extbpm.process.service;

import com.baomidou.mybatisplus.extension.service.IService;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.flowable.bpmn.model.FlowNode;
import org.jeecg.common.api.vo.Result;
import org.jeecg.modules.extbpm.process.entity.ExtActTaskCc;

public interface IExtActTaskCcService extends IService<ExtActTaskCc> {

    Result<Object> processComplete(HashMap<String, String> values, HttpServletRequest request);

    /**
     * This returns only a boolean for the given process definition and activity.
     */
    boolean checkActivitySubprocessByActivityId(String processDefId, String activityId);

    /**
     * Takes the same definition id and activity id as the check above, but returns Flowable
     * FlowNode objects.
     */
    List<FlowNode> findFlowNodesByActivityId(String processDefId, String activityId);
}
