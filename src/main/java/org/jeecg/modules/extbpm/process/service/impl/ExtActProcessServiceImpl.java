/*
 * Manages process models in the Flowable engine and ties them to business data. Deploying stores
 * the model XML as an engine model, deploys it, marks the local model as deployed and copies its
 * node settings for that deployment. Starting a process finds the form relation by flow code and
 * gathers either the business row or the designer-form JSON. It then builds the process variables,
 * starts the instance as the given user, and records the start in ext_act_flow_data and in the
 * business row's status column. A separate group of methods copies platform users, roles,
 * departments and positions into the engine's identity tables as users, groups and memberships.
 */
package org.jeecg.modules.extbpm.process.service.impl;

import java.sql.Blob;
import java.sql.Clob;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import org.flowable.engine.IdentityService;
import org.flowable.engine.ManagementService;
import org.flowable.engine.RepositoryService;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.delegate.DelegateExecution;
import org.flowable.engine.impl.util.CommandContextUtil;
import org.flowable.engine.impl.persistence.entity.ModelEntity;
import org.flowable.engine.repository.Deployment;
import org.flowable.engine.runtime.ProcessInstance;
import org.flowable.idm.api.Group;
import org.flowable.idm.api.User;
import org.jeecg.common.api.vo.Result;
import org.jeecg.common.desform.api.IDesformBaseApi;
import org.jeecg.common.util.oConvertUtils;
import org.jeecg.modules.bpm.cmd.DeleteProcessCmd;
import org.jeecg.modules.bpm.cmd.DeployProcessCmd;
import org.jeecg.modules.bpm.helper.VariableResolver;
import org.jeecg.modules.extbpm.process.common.ProcessConstants;
import org.jeecg.modules.extbpm.process.entity.ExtActDesignFlowData;
import org.jeecg.modules.extbpm.process.entity.ExtActFlowData;
import org.jeecg.modules.extbpm.process.entity.ExtActProcess;
import org.jeecg.modules.extbpm.process.entity.ExtActProcessForm;
import org.jeecg.modules.extbpm.process.entity.ExtActProcessNode;
import org.jeecg.modules.extbpm.process.entity.ExtActProcessNodeDeployment;
import org.jeecg.modules.extbpm.process.exception.ProcessException;
import org.jeecg.modules.extbpm.process.mapper.ExtActDesignFlowDataMapper;
import org.jeecg.modules.extbpm.process.mapper.ExtActFlowDataMapper;
import org.jeecg.modules.extbpm.process.mapper.ExtActProcessFormMapper;
import org.jeecg.modules.extbpm.process.mapper.ExtActProcessMapper;
import org.jeecg.modules.extbpm.process.pojo.DepInfo;
import org.jeecg.modules.extbpm.process.pojo.ExtActProcessDTO;
import org.jeecg.modules.extbpm.process.pojo.PositionInfo;
import org.jeecg.modules.extbpm.process.pojo.RoleInfo;
import org.jeecg.modules.extbpm.process.pojo.UserInfo;
import org.jeecg.modules.extbpm.process.service.IExtActFormDataService;
import org.jeecg.modules.extbpm.process.service.IExtActProcessNodeDeploymentService;
import org.jeecg.modules.extbpm.process.service.IExtActProcessNodeService;
import org.jeecg.modules.extbpm.process.service.IExtActProcessService;
import org.jeecgframework.common.model.SaveProcessResult;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * @Description: 流程模型：发布与删除、按业务数据发起流程、同步平台用户到流程引擎
 */
@Service("extActProcessService")
public class ExtActProcessServiceImpl extends ServiceImpl<ExtActProcessMapper, ExtActProcess> implements IExtActProcessService {

    /**
     * Flowable engine services: repository for models and deployments, runtime for starting
     * instances, identity for users and groups, and management for running commands.
     */
    @Autowired
    private RepositoryService repositoryService;
    @Autowired
    private RuntimeService runtimeService;
    @Autowired
    private IdentityService identityService;
    @Autowired
    private ManagementService managementService;
    @Autowired
    private IExtActProcessNodeService extActProcessNodeService;
    @Autowired
    private IExtActProcessNodeDeploymentService extActProcessNodeDeploymentService;
    @Autowired
    private ExtActProcessFormMapper extActProcessFormMapper;
    @Autowired
    private ExtActFlowDataMapper extActFlowDataMapper;
    @Autowired
    private ExtActDesignFlowDataMapper extActDesignFlowDataMapper;
    @Autowired
    private IExtActFormDataService extActFormDataService;
    @Lazy
    @Autowired
    private IDesformBaseApi desformBaseApi;

    @Override
    public Page<ExtActProcessDTO> getPageExtActProcess(Page<ExtActProcessDTO> page, String processDesginType, String flowCode,
                                                       String formTableName, QueryWrapper<ExtActProcess> queryWrapper) {
        // The mapper's rows are set as the records of the page object passed in, and that same
        // object is returned.
        return page.setRecords(baseMapper.getPageExtActProcess(page, flowCode, processDesginType, formTableName, queryWrapper));
    }

    @Override
    public ExtActProcess getExtActProcessByKey(String processKey) {
        // Returns null when no model has this key; MyBatis-Plus getOne throws by default when
        // several do.
        return getOne(new LambdaQueryWrapper<ExtActProcess>().eq(ExtActProcess::getProcessKey, processKey));
    }

    /**
     * 发布：模型的 XML 存为引擎模型（模型ID即流程key）的编辑源并部署，记录发布状态与时间，
     * 并为这次部署复制一份节点配置
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deployProcess(ExtActProcess processModel) throws Exception {
        String modelId = processModel.getProcessKey();
        // The engine model uses the process key as both its id and its key, and is created only on
        // the first deploy. saveModel treats a model with a preset id as an update, so the insert
        // runs through the model entity manager inside an engine command instead.
        if (repositoryService.getModel(modelId) == null) {
            ModelEntity model = (ModelEntity) repositoryService.newModel();
            model.setId(modelId);
            model.setKey(modelId);
            model.setName(processModel.getProcessName());
            model.setCategory(processModel.getProcessType());
            managementService.executeCommand(commandContext -> {
                CommandContextUtil.getModelEntityManager(commandContext).insert(model);
                return null;
            });
        }
        // The editor source is overwritten on every deploy and must be written before
        // DeployProcessCmd runs, because that command receives the re-read model.
        repositoryService.addModelEditorSource(modelId, processModel.getProcessXml());
        // The returned deployment's id keys the node copies made below.
        Deployment deployment = managementService.executeCommand(new DeployProcessCmd(modelId, repositoryService.getModel(modelId)));

        processModel.setProcessStatus(ProcessConstants.STATUS_DEPLOYED);
        processModel.setProcessDeployTime(new Date());
        // The status and deploy time are saved before the node copies are written, all inside this
        // method's transaction.
        updateById(processModel);

        // Each copy carries this deployment's id, so the settings in force at deploy time are kept
        // apart from later node edits. A model with no node rows saves an empty batch.
        List<ExtActProcessNodeDeployment> copies = new ArrayList<>();
        for (ExtActProcessNode node : extActProcessNodeService.list(new LambdaQueryWrapper<ExtActProcessNode>()
                .eq(ExtActProcessNode::getProcessId, processModel.getId()))) {
            ExtActProcessNodeDeployment copy = new ExtActProcessNodeDeployment();
            copy.setProcessId(node.getProcessId());
            copy.setDeploymentId(deployment.getId());
            copy.setProcessNodeCode(node.getProcessNodeCode());
            copy.setProcessNodeName(node.getProcessNodeName());
            copy.setModelAndView(node.getModelAndView());
            copy.setModelAndViewMobile(node.getModelAndViewMobile());
            copy.setFormEditStatus(node.getFormEditStatus());
            copies.add(copy);
        }
        extActProcessNodeDeploymentService.saveBatch(copies);
    }

    /**
     * 删除未发布的流程：引擎模型、流程模型及其节点和表单关联
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteProcess(ExtActProcess processModel) throws Exception {
        // The engine-side command runs first. Node rows, form relations and finally the model row
        // are then removed by the model id. If the command throws, none of the local deletes run.
        managementService.executeCommand(new DeleteProcessCmd(processModel));
        extActProcessNodeService.remove(new LambdaQueryWrapper<ExtActProcessNode>().eq(ExtActProcessNode::getProcessId, processModel.getId()));
        extActProcessFormMapper.delete(new LambdaQueryWrapper<ExtActProcessForm>().eq(ExtActProcessForm::getProcessId, processModel.getId()));
        removeById(processModel.getId());
    }

    // ------------------------------------------------------------------ 按业务数据发起流程

    /**
     * 业务表的一行，键转为小写，跳过 Clob、Blob 类型的值（与监听器中读取业务数据的方式一致）
     */
    @Override
    public Map<String, Object> getDataById(String tableName, String id) {
        // Example: a row {ID: "7", NAME: "a", MEMO: Clob} becomes {id: "7", name: "a"}. A missing
        // row yields an empty map, not null, so callers can putAll into it safely.
        Map<String, Object> data = new HashMap<>();
        Map<String, Object> row = baseMapper.getDataById(tableName, id);
        if (row != null) {
            row.forEach((key, value) -> {
                if (!(value instanceof Clob || value instanceof Blob)) {
                    data.put(key.toLowerCase(), value);
                }
            });
        }
        return data;
    }

    @Override
    public Map<String, Object> getJsonDataById(String desformCode, String id) {
        return extActFormDataService.getJsonDataById(desformCode, id);
    }

    @Override
    public Result<String> startMutilProcessReturnResult(String flowCode, String id, String formUrl, String formUrlMobile,
                                                        String jsonData, String username) throws ProcessException {
        try {
            // getProcessForm throws ProcessException for a blank flowCode or id, or for an unknown
            // relation, and the catch below turns that into an error result.
            ExtActProcessForm form = getProcessForm(flowCode, id);
            // This entry point serves table-based forms only; designer forms must use
            // startDesFormMutilProcessReturnResult.
            if (ProcessConstants.FORM_TYPE_DESFORM.equals(form.getFormType())) {
                throw new ProcessException("该请求不支持该业务");
            }
            Map<String, Object> data = getDataById(form.getFormTableName(), id);
            if (oConvertUtils.isNotEmpty(jsonData)) {
                // Caller JSON is merged over the row, so its keys win. Example: row {days: 2} with
                // jsonData {"days":3} gives days 3.
                data.putAll(JSON.parseObject(jsonData));
            }
            data.put(ProcessConstants.PC_FORM_URL, formUrl);
            // formUrl is passed to getString as the default for the mobile URL.
            data.put(ProcessConstants.MOBILE_FORM_URL, oConvertUtils.getString(formUrlMobile, formUrl));
            ProcessInstance instance = startProcess(username, id, form.getFormTableName(), data, form);
            return Result.ok(instance.getProcessInstanceId());
        } catch (ProcessException e) {
            return Result.error(e.getMessage());
        }
    }

    @Override
    public ProcessInstance startMutilProcess(String username, String id, Map<String, Object> data, ExtActProcessForm form) throws ProcessException {
        // Uses the form's own table name and the caller's data exactly as given, without the URL
        // entries that the Result variant adds.
        return startProcess(username, id, form.getFormTableName(), data, form);
    }

    @Override
    public Result<String> startDesFormMutilProcessReturnResult(String flowCode, String id, String formUrl, String formUrlMobile,
                                                               String jsonData, String username) throws ProcessException {
        try {
            ExtActProcessForm form = getProcessForm(flowCode, id);
            if (!ProcessConstants.FORM_TYPE_DESFORM.equals(form.getFormType())) {
                throw new ProcessException("该请求不支持该业务");
            }
            // For designer forms, the relation's formTableName holds the form code.
            Map<String, Object> data = getJsonDataById(form.getFormTableName(), id);
            if (oConvertUtils.isNotEmpty(jsonData)) {
                data.putAll(JSON.parseObject(jsonData));
            }
            // TABLE_NAME_KEY is set to the form code here. startDesForm therefore takes the
            // flow-data-table branch only if that code equals ext_act_design_flow_data.
            data.put(ProcessConstants.TABLE_NAME_KEY, form.getFormTableName());
            data.put(ProcessConstants.FORM_URL_KEY, formUrl);
            data.put(ProcessConstants.FORM_URL_MOBILE_KEY, oConvertUtils.getString(formUrlMobile, formUrl));
            return Result.ok(startDesForm(username, id, data, form).getProcessInstanceId());
        } catch (ProcessException e) {
            return Result.error(e.getMessage());
        }
    }

    /**
     * 表单设计器数据发起流程。流程数据表取自 TABLE_NAME_KEY：表单设计器流程数据表时，
     * 设计器数据由该表的记录找到；否则 id 即设计器数据ID
     */
    @Override
    public void startDesFormMutilProcess(String username, String id, Map<String, Object> data, ExtActProcessForm form) throws ProcessException {
        startDesForm(username, id, data, form);
    }

    private ProcessInstance startDesForm(String username, String id, Map<String, Object> data, ExtActProcessForm form) {
        // The table name comes from data, with the form's table name passed to getString as the
        // default.
        String tableName = oConvertUtils.getString(data.get(ProcessConstants.TABLE_NAME_KEY), form.getFormTableName());
        String desformCode = form.getFormTableName();
        String desformDataId = id;
        // The comparison ignores case. For the designer flow-data table, the id is that table's
        // row id, and the real form code and data id are read from the row.
        if ("EXT_ACT_DESIGN_FLOW_DATA".equalsIgnoreCase(tableName)) {
            ExtActDesignFlowData flowData = extActDesignFlowDataMapper.selectById(id);
            desformCode = flowData.getDesformCode();
            desformDataId = flowData.getDesformDataId();
        }
        data.put(ProcessConstants.DESFORM_TABLE_NAME, desformCode);
        data.put(ProcessConstants.DESFORM_DATA_ID, desformDataId);
        data.put(ProcessConstants.TRANSLATE_CODE, desformCode);
        // Copies the caller's URL entries under the PC and mobile keys; each is null if the caller
        // did not supply it.
        data.put(ProcessConstants.PC_FORM_URL, data.get(ProcessConstants.FORM_URL_KEY));
        data.put(ProcessConstants.MOBILE_FORM_URL, data.get(ProcessConstants.FORM_URL_MOBILE_KEY));
        // The business key stays the original id, even when the designer data id was looked up
        // from the flow-data row.
        return startProcess(username, id, tableName, data, form);
    }

    /**
     * 由信号启动的流程实例（execution）绑定到业务数据：写入流程变量、流程数据与业务状态
     */
    @Override
    public void startSignalMutilProcess(String loginUser, String dataId, Map<String, Object> data, ExtActProcessForm form,
                                       DelegateExecution execution) throws ProcessException {
        // The caller must already have put the table name into data under BPM_TABLE_NAME.
        String tableName = (String) data.get(ProcessConstants.BPM_TABLE_NAME);
        // The process key is the part of the definition id before the first colon. Flowable
        // definition ids have the form key:version:id, so "leave:3:1205" gives "leave".
        execution.setVariables(buildVariables(loginUser, dataId, tableName, data, form, execution.getProcessDefinitionId().split(":")[0]));
        // No instance is started here; the instance that already exists on the execution is
        // recorded instead.
        recordStart(form, tableName, dataId, loginUser, execution.getProcessInstanceId());
    }

    @Override
    public Result<String> saveMutilProcessDraftReturnResult(String flowCode, String id, String formUrl, String formUrlMobile,
                                                            String username) throws ProcessException {
        try {
            ExtActFlowData flowData = saveMutilProcessDraft(username, id, getProcessForm(flowCode, id));
            // The result carries the flow-data row id, not a process instance id.
            return Result.ok(flowData.getId());
        } catch (ProcessException e) {
            return Result.error(e.getMessage());
        }
    }

    /**
     * 草稿：只记录流程数据，不发起流程
     */
    @Override
    public ExtActFlowData saveMutilProcessDraft(String username, String id, ExtActProcessForm form) throws ProcessException {
        // Writes status draft with a null instance id. An unfinished row for the same data and
        // relation is reused, so a row that had status started is rewritten as a draft.
        return saveFlowData(form, form.getFormTableName(), id, username, ProcessConstants.BPM_STATUS_DRAFT, null);
    }

    private ExtActProcessForm getProcessForm(String flowCode, String id) {
        if (oConvertUtils.isEmpty(flowCode)) {
            throw new ProcessException("flowCode参数不能为空");
        }
        if (oConvertUtils.isEmpty(id)) {
            throw new ProcessException("id参数不能为空");
        }
        ExtActProcessForm form = extActProcessFormMapper.selectOne(new LambdaQueryWrapper<ExtActProcessForm>()
                .eq(ExtActProcessForm::getRelationCode, flowCode));
        if (form == null) {
            throw new ProcessException("流程表单关联不存在:" + flowCode);
        }
        return form;
    }

    private ProcessInstance startProcess(String username, String id, String tableName, Map<String, Object> data, ExtActProcessForm form) {
        // form.processId is the model's row id; the engine is started by that model's process key.
        ExtActProcess process = getById(form.getProcessId());
        if (process == null) {
            throw new ProcessException("流程不存在");
        }
        ProcessInstance instance;
        // The engine records the thread's authenticated user as the starter. The finally block
        // clears it even when start fails, so it does not carry over to later work on the same
        // thread.
        identityService.setAuthenticatedUserId(username);
        try {
            Map<String, Object> variables = buildVariables(username, id, tableName, data, form, process.getProcessKey());
            // Starting by key uses the latest deployed definition for that key. The business key
            // is the data id, and the instance name is the resolved title.
            instance = runtimeService.createProcessInstanceBuilder().processDefinitionKey(process.getProcessKey()).businessKey(id)
                    .name((String) variables.get(ProcessConstants.PROCESS_TITLE)).variables(variables).start();
        } finally {
            identityService.setAuthenticatedUserId(null);
        }
        // The start is recorded only after the engine start succeeds; a failed start leaves no
        // flow-data row or status change.
        recordStart(form, tableName, id, username, instance.getProcessInstanceId());
        return instance;
    }

    private Map<String, Object> buildVariables(String username, String id, String tableName, Map<String, Object> data,
                                               ExtActProcessForm form, String processKey) {
        // Copies data so the caller's map is left unchanged. Engine keys are then written over it,
        // except BPM_AGENT_USER, which keeps any value the caller supplied.
        Map<String, Object> variables = new HashMap<>(data);
        variables.put(ProcessConstants.APPLY_USER_ID, username);
        variables.put(ProcessConstants.BPM_USER, username);
        variables.putIfAbsent(ProcessConstants.BPM_AGENT_USER, username);
        variables.put(ProcessConstants.LOGIN_USER, username);
        variables.put(ProcessConstants.BPM_DATA_ID, id);
        variables.put(ProcessConstants.BPM_TABLE_NAME, tableName);
        variables.put(ProcessConstants.BPM_FORM_TYPE, form.getFormType());
        variables.put(ProcessConstants.BUSINESS_KEY, id);
        variables.put(ProcessConstants.DATA_TABLE, tableName);
        variables.put(ProcessConstants.DATA_ID, id);
        variables.put(ProcessConstants.PROCESS_KEY_VAR, processKey);
        // The title is resolved against the original data only, so the keys added above cannot
        // appear in titleExp.
        variables.put(ProcessConstants.PROCESS_TITLE, VariableResolver.resolveValue(data, form.getTitleExp()));
        return variables;
    }

    /**
     * 记录流程数据（已发起），业务数据的流程状态改为处理中
     */
    private void recordStart(ExtActProcessForm form, String tableName, String id, String username, String processInstanceId) {
        // The flow-data row is written first, then the business record's status column is set to
        // started.
        saveFlowData(form, tableName, id, username, ProcessConstants.BPM_STATUS_STARTED, processInstanceId);
        // Designer data, unless it sits in the flow-data table, is updated through the form data
        // service by form code. Everything else gets a direct update with upper-cased names, e.g.
        // table demo_leave becomes DEMO_LEAVE.
        if (ProcessConstants.FORM_TYPE_DESFORM.equals(form.getFormType()) && !"EXT_ACT_DESIGN_FLOW_DATA".equalsIgnoreCase(tableName)) {
            extActFormDataService.updateDesformAndOnlineDataStatus(form.getFormTableName(), id, ProcessConstants.BPM_STATUS_FIELD,
                    ProcessConstants.BPM_STATUS_STARTED);
        } else {
            baseMapper.updateBpmStatusById(tableName.toUpperCase(), id, ProcessConstants.BPM_STATUS_FIELD.toUpperCase(),
                    ProcessConstants.BPM_STATUS_STARTED);
        }
    }

    /**
     * 业务数据在该关联下的流程数据：沿用尚未结束的一条，没有时新建
     */
    private ExtActFlowData saveFlowData(ExtActProcessForm form, String tableName, String id, String username, String bpmStatus,
                                        String processInstanceId) {
        // Reuse keeps a single unfinished row per data id and relation. For example, a draft
        // followed by a start updates the same row from draft to started and fills in the instance
        // id.
        ExtActFlowData flowData = getFlowData(id, form.getRelationCode());
        if (flowData == null) {
            flowData = new ExtActFlowData();
            flowData.setRelationCode(form.getRelationCode());
            flowData.setFormDataId(id);
            flowData.setBpmStatusField(ProcessConstants.BPM_STATUS_FIELD);
        }
        flowData.setFormTableName(tableName);
        flowData.setUserName(username);
        flowData.setProcessInstId(processInstanceId);
        flowData.setBpmStatus(bpmStatus);
        // Only a newly built object has a null id here, because ASSIGN_ID fills the id during
        // insert.
        if (flowData.getId() == null) {
            extActFlowDataMapper.insert(flowData);
        } else {
            extActFlowDataMapper.updateById(flowData);
        }
        return flowData;
    }

    /**
     * 业务数据在该关联下尚未结束的流程数据（草稿或处理中）
     */
    private ExtActFlowData getFlowData(String id, String relationCode) {
        // Rows with any other status (finished ones) are ignored, so starting again after
        // completion inserts a new row. When several unfinished rows exist, the newest by
        // createTime wins.
        List<ExtActFlowData> list = extActFlowDataMapper.selectList(new LambdaQueryWrapper<ExtActFlowData>()
                .eq(ExtActFlowData::getFormDataId, id)
                .eq(ExtActFlowData::getRelationCode, relationCode)
                .in(ExtActFlowData::getBpmStatus, ProcessConstants.BPM_STATUS_DRAFT, ProcessConstants.BPM_STATUS_STARTED)
                .orderByDesc(ExtActFlowData::getCreateTime));
        return list.isEmpty() ? null : list.get(0);
    }

    // ------------------------------------------------------------------ 同步平台用户到流程引擎

    @Override
    public List<UserInfo> getBpmUsers() {
        return baseMapper.getBpmUsers();
    }

    @Override
    public List<RoleInfo> getBpmRoles(Integer queryType) {
        return baseMapper.getBpmRoles(queryType);
    }

    @Override
    public Page<UserInfo> getPageBpmUsers(String userParams, String tenantId, Page<UserInfo> pageList, Integer queryType) {
        // userParams fills two mapper parameters, and tenantId is converted to an Integer with
        // null as the default.
        return pageList.setRecords(baseMapper.getPageBpmUsers(pageList, userParams, userParams, oConvertUtils.getInt(tenantId, null)));
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void cleanBpmUser() {
        // Membership rows point at users and groups, so they are cleared before the user and group
        // tables.
        baseMapper.cleanBpmActIdMembership();
        baseMapper.cleanBpmActIdUser();
        baseMapper.cleanBpmActIdGroup();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void cleanBpmUserByTenantId(String tenantId) {
        // Clears only the tenant's memberships and users; groups are left in place.
        baseMapper.cleanBpmActIdMembershipByTenantId(tenantId);
        baseMapper.cleanBpmActIdUserByTenantId(tenantId);
    }

    @Override
    public List<UserInfo> getSysUsers() {
        return baseMapper.getSysUsers();
    }

    @Override
    public List<UserInfo> getSysUsersByTenantId(String tenantId) {
        return baseMapper.getSysUsersByTenantId(tenantId);
    }

    @Override
    public List<RoleInfo> getSysRolesByUserId(String userId) {
        return baseMapper.getSysRolesByUserId(userId);
    }

    @Override
    public List<DepInfo> getSysDepsByUserId(String userId) {
        return baseMapper.getSysDepsByUserId(userId);
    }

    @Override
    public List<PositionInfo> getSysPositionsByUserId(String userId) {
        return baseMapper.getSysPositionsByUserId(userId);
    }

    /**
     * 流程用户（账号为ID）写入引擎，角色、部门和岗位作为组，用户的组关系按当前数据重建
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void saveActIdMembership(UserInfo userInfo, List<RoleInfo> roles, List<DepInfo> deps, List<PositionInfo> positions) {
        // The user is looked up by account id. A new engine user is created when none exists;
        // otherwise the existing user's name and email are overwritten.
        User user = identityService.createUserQuery().userId(userInfo.getId()).singleResult();
        if (user == null) {
            user = identityService.newUser(userInfo.getId());
        }
        user.setFirstName(userInfo.getFirstName());
        user.setEmail(userInfo.getEmail());
        identityService.saveUser(user);
        // All of the user's current group links are dropped first, so afterwards the memberships
        // match exactly the roles, departments and positions passed in.
        for (Group group : identityService.createGroupQuery().groupMember(userInfo.getId()).list()) {
            identityService.deleteMembership(userInfo.getId(), group.getId());
        }
        for (RoleInfo role : roles) {
            saveMembership(userInfo.getId(), role.getId(), role.getName(), "role");
        }
        for (DepInfo dep : deps) {
            // Departments use orgCode, not their id, as the engine group id.
            saveMembership(userInfo.getId(), dep.getOrgCode(), dep.getDepartName(), "depart");
        }
        for (PositionInfo position : positions) {
            saveMembership(userInfo.getId(), position.getId(), position.getName(), "position");
        }
    }

    @Override
    public void saveActIdMembershipByTenantId(UserInfo user, List<RoleInfo> roles, List<DepInfo> deps, List<PositionInfo> positions) {
        // Delegates unchanged; the tenant plays no part in how memberships are written.
        saveActIdMembership(user, roles, deps, positions);
    }

    /**
     * Creates the group or refreshes its name and type, then adds the membership. Roles,
     * departments and positions share one group id space, so an equal id maps to one group that
     * keeps the type written last.
     */
    private void saveMembership(String userId, String groupId, String groupName, String type) {
        Group group = identityService.createGroupQuery().groupId(groupId).singleResult();
        if (group == null) {
            group = identityService.newGroup(groupId);
        }
        group.setName(groupName);
        group.setType(type);
        identityService.saveGroup(group);
        identityService.createMembership(userId, groupId);
    }

    /**
     * 从引擎中删除流程用户及其组关系
     */
    @Override
    public void deleteActIdMembership(String userId) {
        // The count check makes the call do nothing for an id the engine does not know.
        if (identityService.createUserQuery().userId(userId).count() > 0) {
            identityService.deleteUser(userId);
        }
    }

    /**
     * 删除角色编码对应的流程组及其成员关系
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteFlowRoleSet(String roleCode) {
        // Memberships for the role code are removed before the group rows they point at.
        baseMapper.cleanBpmActIdMembershipByRoleCode(roleCode);
        baseMapper.cleanBpmActIdGroupByRoleCode(roleCode);
    }

    @Override
    public List<String> getProcessKeysByProcessName(String processName) {
        return baseMapper.getProcessKeysByProcessName(processName);
    }

    @Override
    public ProcessInstance startMutilProcessApi(String processKey, String dataId, String userName, String tableName, String fkField) {
        // Every call fails with UnsupportedOperationException rather than returning an instance.
        throw new UnsupportedOperationException("startMutilProcessApi: no job calls this method yet");
    }

    @Override
    public SaveProcessResult saveProcess(HttpServletRequest request) {
        // Every call fails with UnsupportedOperationException rather than returning a result.
        throw new UnsupportedOperationException("saveProcess: no job calls this method yet");
    }
}
