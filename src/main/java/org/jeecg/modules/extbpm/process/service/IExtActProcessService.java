package org.jeecg.modules.extbpm.process.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.flowable.engine.delegate.DelegateExecution;
import org.flowable.engine.runtime.ProcessInstance;
import org.jeecg.common.api.vo.Result;
import org.jeecg.modules.extbpm.process.exception.ProcessException;
import org.jeecg.modules.extbpm.process.entity.ExtActFlowData;
import org.jeecg.modules.extbpm.process.entity.ExtActProcess;
import org.jeecg.modules.extbpm.process.entity.ExtActProcessForm;
import org.jeecg.modules.extbpm.process.pojo.DepInfo;
import org.jeecg.modules.extbpm.process.pojo.ExtActProcessDTO;
import org.jeecg.modules.extbpm.process.pojo.PositionInfo;
import org.jeecg.modules.extbpm.process.pojo.RoleInfo;
import org.jeecg.modules.extbpm.process.pojo.UserInfo;
import org.jeecgframework.common.model.SaveProcessResult;

/**
 * @Description: 流程模型表
 */
public interface IExtActProcessService extends IService<ExtActProcess> {

    List<UserInfo> getBpmUsers();

    Page<ExtActProcessDTO> getPageExtActProcess(Page<ExtActProcessDTO> page, String processDesginType, String flowCode, String formTableName, QueryWrapper<ExtActProcess> queryWrapper);

    /**
     * The page object is passed in and returned, carrying its paging settings; queryType is a
     * boxed Integer and may be null.
     */
    Page<UserInfo> getPageBpmUsers(String userParams, String tenantId, Page<UserInfo> pageList, Integer queryType);

    /**
     * queryType is boxed and may be null, as in getPageBpmUsers.
     */
    List<RoleInfo> getBpmRoles(Integer queryType);

    /**
     * 发布工作流流程（重要）
     * @param processModel
     * @throws Exception
     */
    void deployProcess(ExtActProcess processModel) throws Exception;

    /**
     * This throws the checked Exception, so callers must handle failure just as they do for
     * deployProcess.
     */
    void deleteProcess(ExtActProcess processModel) throws Exception;

    /**
     * cleanBpmUser takes no tenant, while cleanBpmUserByTenantId limits the clean-up to one
     * tenant; choose the one that matches the membership scope.
     */
    void cleanBpmUser();

    void cleanBpmUserByTenantId(String tenantId);

    List<UserInfo> getSysUsers();

    List<UserInfo> getSysUsersByTenantId(String tenantId);

    List<RoleInfo> getSysRolesByUserId(String userId);

    List<DepInfo> getSysDepsByUserId(String userId);

    List<PositionInfo> getSysPositionsByUserId(String userId);

    /**
     * One user is saved with roles, departments and positions together; the ByTenantId form takes
     * the same arguments and is its tenant-aware counterpart.
     */
    void saveActIdMembership(UserInfo user, List<RoleInfo> roles, List<DepInfo> deps, List<PositionInfo> positions);

    void saveActIdMembershipByTenantId(UserInfo user, List<RoleInfo> roles, List<DepInfo> deps, List<PositionInfo> positions);

    void deleteActIdMembership(String userId);

    void deleteFlowRoleSet(String code);

    /**
     * getDataById returns a plain row of a business table, while getJsonDataById returns the
     * data of a designer form.
     */
    Map<String, Object> getDataById(String tableName, String id);

    Map<String, Object> getJsonDataById(String desformCode, String id);

    /**
     * 启动工作流
     * @param username
     * @param id
     * @param data
     * @param form
     * @return
     * @throws ProcessException
     */
    ProcessInstance startMutilProcess(String username, String id, Map<String, Object> data, ExtActProcessForm form) throws ProcessException;

    /**
     * 启动工作流，返回result
     * @param flowCode
     * @param id
     * @param formUrl
     * @param formUrlMobile
     * @param jsonData
     * @param username
     * @return
     * @throws ProcessException
     */
    Result<String> startMutilProcessReturnResult(String flowCode, String id, String formUrl, String formUrlMobile, String jsonData, String username) throws ProcessException;

    /**
     * The extra DelegateExecution lets this start a process from inside a running execution, such
     * as a listener or signal handler, and it returns nothing.
     */
    void startSignalMutilProcess(String loginUser, String dataId, Map<String, Object> data, ExtActProcessForm form, DelegateExecution execution) throws ProcessException;

    /**
     * api启动流程
     * @param processKey
     * @param dataId
     * @param userName
     * @param tableName
     * @param fkField
     * @return
     * @throws ProcessException
     */
    ProcessInstance startMutilProcessApi(String processKey, String dataId, String userName, String tableName, String fkField) throws ProcessException;

    /**
     * This saves flow data as a draft instead of a ProcessInstance, and its Result form takes the
     * same flow code, id and form urls as startMutilProcessReturnResult.
     */
    ExtActFlowData saveMutilProcessDraft(String username, String id, ExtActProcessForm form) throws ProcessException;

    Result<String> saveMutilProcessDraftReturnResult(String flowCode, String id, String formUrl, String formUrlMobile, String username) throws ProcessException;

    void startDesFormMutilProcess(String username, String id, Map<String, Object> data,ExtActProcessForm form) throws ProcessException;

    /**
     * jsonData is a JSON text in both ReturnResult start methods; its values are added to the
     * record's data.
     */
    Result<String> startDesFormMutilProcessReturnResult(String flowCode, String id, String formUrl, String formUrlMobile, String jsonData, String username) throws ProcessException;

    List<String> getProcessKeysByProcessName(String processName);

    /**
     * @param processKey 流程key
     * @return
     */
    ExtActProcess getExtActProcessByKey(String processKey);

    /**
     * Everything to be saved is read from the request itself; there are no typed parameters.
     */
    SaveProcessResult saveProcess(HttpServletRequest request) throws Exception;
}
