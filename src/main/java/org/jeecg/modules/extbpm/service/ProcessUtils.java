/*
 * Lookups over the extension process tables (processes, nodes, per-deployment node settings and
 * process forms) built with MyBatis-Plus lambda wrappers, alongside Flowable repository and
 * runtime calls. The two- and one-argument deployment-node lookups chain together: they check that
 * the process exists and has open status 1, find the latest Flowable definition for its process
 * key, and then query node settings by process id, that definition's deployment id and node code.
 * stopProcessInstanceById ends a running instance by moving its child executions, plus a given
 * execution, to the first end event of the definition's main process. Dependencies arrive through
 * the constructor and are kept in final fields.
 */
package org.jeecg.modules.extbpm.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;
import org.flowable.bpmn.model.BpmnModel;
import org.flowable.bpmn.model.EndEvent;
import org.flowable.engine.RepositoryService;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.repository.ProcessDefinition;
import org.flowable.engine.runtime.Execution;
import org.flowable.engine.runtime.ProcessInstance;
import org.jeecg.modules.extbpm.process.entity.ExtActProcess;
import org.jeecg.modules.extbpm.process.entity.ExtActProcessForm;
import org.jeecg.modules.extbpm.process.entity.ExtActProcessNode;
import org.jeecg.modules.extbpm.process.entity.ExtActProcessNodeDeployment;
import org.jeecg.modules.extbpm.process.mapper.ExtActProcessFormMapper;
import org.jeecg.modules.extbpm.process.mapper.ExtActProcessMapper;
import org.jeecg.modules.extbpm.process.service.IExtActProcessNodeDeploymentService;
import org.jeecg.modules.extbpm.process.service.IExtActProcessNodeService;
import org.springframework.stereotype.Component;

/**
 * @Description: 流程相关工具类
 */
@Component("processUtils")
public class ProcessUtils {

    private final ExtActProcessMapper extActProcessMapper;

    private final IExtActProcessNodeService extActProcessNodeService;

    private final IExtActProcessNodeDeploymentService extActProcessNodeDeploymentService;

    private final ExtActProcessFormMapper extActProcessFormMapper;

    private final RepositoryService repositoryService;

    private final RuntimeService runtimeService;

    /**
     * 通过流程标识获取业务流程
     *
     * @param processKey 流程key
     * @return 业务流程实体
     */
    public ExtActProcess getExtActProcessByProcessKey(String processKey) {
        QueryWrapper<ExtActProcess> wrapper = new QueryWrapper<ExtActProcess>();
        // A condition flag of true means the filter is always applied. selectOne returns null when
        // no row matches and does not choose among several matches, so process keys are expected
        // to be unique.
        wrapper.lambda().eq(true, ExtActProcess::getProcessKey, processKey);
        return extActProcessMapper.selectOne(wrapper);
    }

    /**
     * 通过启动方式获取业务流程列表
     *
     * @param startType 启动方式
     * @param tenantId  租户ID
     * @return 业务流程列表
     */
    public List<ExtActProcess> getExtActProcessByStartType(String startType, Integer tenantId) {
        QueryWrapper<ExtActProcess> wrapper = new QueryWrapper<>();
        wrapper.lambda().eq(true, ExtActProcess::getStartType, startType);
        // A null tenantId still produces an equality filter, which matches no row in SQL, so
        // tenant-less processes cannot be found this way.
        wrapper.lambda().eq(true, ExtActProcess::getTenantId, tenantId);
        return extActProcessMapper.selectList(wrapper);
    }

    /**
     * 通过流程ID和节点标识查询业务流程节点
     *
     * @param processId       流程ID
     * @param processNodeCode 流程节点标识
     * @return 业务流程节点实体
     */
    public ExtActProcessNode getExtActProcessNode(String processId, String processNodeCode) {
        QueryWrapper<ExtActProcessNode> wrapper = new QueryWrapper<ExtActProcessNode>();
        wrapper.lambda().eq(true, ExtActProcessNode::getProcessId, processId).eq(true, ExtActProcessNode::getProcessNodeCode, processNodeCode);
        // getOne with false returns the first match instead of throwing when several rows share
        // the id and code.
        return extActProcessNodeService.getOne(wrapper, false);
    }

    /**
     * 通过业务流程ID、部署ID和节点标识获取业务流程部署节点实体
     *
     * @param processId       业务流程ID
     * @param deploymentId    部署ID
     * @param processNodeCode 流程节点标识
     * @return 业务流程部署节点实体
     */
    public ExtActProcessNodeDeployment getExtActProcessNodeDeployment(String processId, String deploymentId, String processNodeCode) {
        QueryWrapper<ExtActProcessNodeDeployment> wrapper = new QueryWrapper<>();
        wrapper.lambda().eq(true, ExtActProcessNodeDeployment::getProcessId, processId)
                .eq(true, ExtActProcessNodeDeployment::getProcessNodeCode, processNodeCode)
                .eq(true, ExtActProcessNodeDeployment::getDeploymentId, deploymentId);
        // All three values must match. The deployment id ties the node settings to one deployed
        // version of the process.
        return extActProcessNodeDeploymentService.getOne(wrapper, false);
    }

    /**
     * 获取最新版本的该流程节点的部署方案
     *
     * @param processId       流程ID
     * @param processNodeCode 流程节点标识
     * @return 流程节点的部署方案
     */
    public ExtActProcessNodeDeployment getExtActProcessNodeDeployment(String processId, String processNodeCode) {
        // Returns null when the process is missing, when its open status is anything but 1, or
        // when its key was never deployed. For example, status 0 returns null before Flowable is
        // queried.
        ExtActProcess extActProcess = extActProcessMapper.selectById(processId);
        if (ObjectUtils.isNotEmpty(extActProcess) && extActProcess.getOpenStatus().equals(1)) {
            //获取最新流程定义
            ProcessDefinition processDefinition = getLastProcessDefinition(extActProcess.getProcessKey());
            if (ObjectUtils.isNotEmpty(processDefinition)) {
                return getExtActProcessNodeDeployment(processId, processDefinition.getDeploymentId(), processNodeCode);
            }
        }
        return null;
    }

    /**
     * 获取最新版本的该流程节点的部署方案
     *
     * @param extActProcess   业务流程
     * @param processNodeCode 流程节点标识
     * @return 流程节点的部署方案
     */
    public ExtActProcessNodeDeployment getExtActProcessNodeDeployment(ExtActProcess extActProcess, String processNodeCode) {
        // Same chain as the overload above, but it starts from an entity already loaded, which
        // saves the select by id.
        if (ObjectUtils.isNotEmpty(extActProcess) && extActProcess.getOpenStatus().equals(1)) {
            //获取最新流程定义
            ProcessDefinition processDefinition = getLastProcessDefinition(extActProcess.getProcessKey());
            if (ObjectUtils.isNotEmpty(processDefinition)) {
                return getExtActProcessNodeDeployment(extActProcess.getId(), processDefinition.getDeploymentId(), processNodeCode);
            }
        }
        return null;
    }

    /**
     * 根据流程ID和表单标识,查询业务流程表单数据
     *
     * @param processId 流程ID
     * @param formCode  表单代码
     * @return 业务表单
     */
    public ExtActProcessForm selectProcessFormByProcessIdAndFormCode(String processId, String formCode) {
        QueryWrapper<org.jeecg.modules.extbpm.process.entity.ExtActProcessForm> wrapper = new QueryWrapper<>();
        // The form code is compared with the form table name column.
        wrapper.lambda().eq(true, ExtActProcessForm::getProcessId, processId).eq(true, ExtActProcessForm::getFormTableName, formCode);
        return extActProcessFormMapper.selectOne(wrapper);
    }

    public ExtActProcessForm selectProcessFormByProcessId(String processId) {
        QueryWrapper<org.jeecg.modules.extbpm.process.entity.ExtActProcessForm> wrapper = new QueryWrapper<>();
        wrapper.lambda().eq(true, ExtActProcessForm::getProcessId, processId);
        // Filters on process id alone, so it expects at most one form row per process.
        return extActProcessFormMapper.selectOne(wrapper);
    }

    public List<ExtActProcessForm> selectProcessFormByActionAndFormCode(String action, String formCode) {
        QueryWrapper<org.jeecg.modules.extbpm.process.entity.ExtActProcessForm> wrapper = new QueryWrapper<>();
        // like wraps the action in wildcards, so "add" also matches a stored trigger action such
        // as "add,edit".
        wrapper.lambda().like(true, ExtActProcessForm::getTriggerAction, action).eq(true, ExtActProcessForm::getFormTableName, formCode);
        return extActProcessFormMapper.selectList(wrapper);
    }

    /**
     * 通过流程id获取该业务流程的所有节点id
     *
     * @param processId 流程id
     * @return 该业务流程的所有节点id
     */
    public List<String> selectProcessNodeIds(String processId) {
        QueryWrapper<ExtActProcessNode> wrapper = new QueryWrapper<>();
        // Only the id column is selected, and listObjs turns each row's first column into a
        // string.
        wrapper.select("id");
        wrapper.lambda().eq(true, ExtActProcessNode::getProcessId, processId);
        return extActProcessNodeService.listObjs(wrapper, e -> e.toString());
    }

    /**
     * 通过流程Key获取最新流程定义
     *
     * @param processKey 流程Key
     * @return 流程定义
     */
    public ProcessDefinition getLastProcessDefinition(String processKey) {
        // latestVersion keeps the highest version for the key. The result is null when the key has
        // no deployed definition.
        return repositoryService.createProcessDefinitionQuery().processDefinitionKey(processKey).latestVersion().singleResult();
    }

    public BpmnModel getBpmnModelByProcessDefId(String processDefId) {
        return repositoryService.getBpmnModel(processDefId);
    }

    /**
     * 移动一组executionIds到活动ID
     *
     * @param executionIds 执行 ids
     * @param activityId   活动 ID
     */
    protected void moveExecutionsToSingleActivityId(List<String> executionIds, String activityId) {
        // Every listed execution moves in one changeState call, so they all arrive at the target
        // activity together.
        runtimeService.createChangeActivityStateBuilder()
                .moveExecutionsToSingleActivityId(executionIds, activityId)
                .changeState();
    }

    /**
     * 获取当前流程的结束节点
     *
     * @param processDefId 流程定义id
     * @return 结束节点
     */
    public List<EndEvent> findEndFlowElement(String processDefId) {
        // Only the main process is searched, and end events inside subprocesses are not returned.
        // The result is null when no model exists for the id.
        BpmnModel bpmnModel = getBpmnModelByProcessDefId(processDefId);
        if (bpmnModel != null) {
            return bpmnModel.getMainProcess().findFlowElementsOfType(EndEvent.class);
        }
        return null;
    }

    public boolean stopProcessInstanceById(String processInstanceId, String executionId) {
        // The method returns false without changing anything when no running instance has this id.
        ProcessInstance processInstance = runtimeService.createProcessInstanceQuery().processInstanceId(processInstanceId).singleResult();
        if (ObjectUtils.isNotEmpty(processInstance)) {
            // Takes the first end event in model order, so the definition must have at least one
            // in its main process.
            EndEvent endEvent = findEndFlowElement(processInstance.getProcessDefinitionId()).get(0);
            // parentId returns only the instance's direct child executions, not deeper nested
            // ones.
            List<Execution> executions = runtimeService.createExecutionQuery().parentId(processInstanceId).list();
            //获取实例所在的所有执行流id
            List<String> list = new ArrayList<>();
            executions.forEach(e -> list.add(e.getId()));
            //加上本执行流id
            list.add(executionId);
            //将流程实例下所有执行流跳转到结束节点
            moveExecutionsToSingleActivityId(list, endEvent.getId());
            return true;
        }
        return false;
    }


    /**
     * Spring supplies every dependency through this constructor. Each one is stored once and never
     * reassigned.
     */
    public ProcessUtils(ExtActProcessMapper extActProcessMapper, IExtActProcessNodeService extActProcessNodeService,
                        IExtActProcessNodeDeploymentService extActProcessNodeDeploymentService,
                        ExtActProcessFormMapper extActProcessFormMapper,
                        RepositoryService repositoryService,
                        RuntimeService runtimeService) {
        this.extActProcessMapper = extActProcessMapper;
        this.extActProcessNodeService = extActProcessNodeService;
        this.extActProcessNodeDeploymentService = extActProcessNodeDeploymentService;
        this.extActProcessFormMapper = extActProcessFormMapper;
        this.repositoryService = repositoryService;
        this.runtimeService = runtimeService;
    }
}
