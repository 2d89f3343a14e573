/*
 * Execution listener that, when a process starts, gathers the business data behind it and passes
 * that data to extActProcessService.startSignalMutilProcess together with the execution. It reads
 * the data id, table name, form type and user variables, and sets the instance's business key to
 * the data id. It looks up the ExtActProcess by the running definition key and then the
 * ExtActProcessForm binding for that process and table. The data is loaded either through the
 * DESFORM API or by a direct row lookup, with keys lower-cased and Clob/Blob values dropped. The
 * user, agent, id and table entries are added to it before the hand-off.
 */
package org.jeecg.modules.extbpm.listener.execution;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;

import java.sql.Blob;
import java.sql.Clob;
import java.util.HashMap;
import java.util.Map;

import org.flowable.engine.RuntimeService;
import org.flowable.engine.delegate.DelegateExecution;
import org.flowable.engine.delegate.ExecutionListener;
import org.flowable.engine.runtime.ProcessInstance;
import org.jeecg.common.desform.api.IDesformBaseApi;
import org.jeecg.common.desform.vo.DesignFormDataVo;
import org.jeecg.common.util.SpringContextUtils;
import org.jeecg.common.util.oConvertUtils;
import org.jeecg.modules.extbpm.process.common.ProcessConstants;
import org.jeecg.modules.extbpm.process.entity.ExtActProcess;
import org.jeecg.modules.extbpm.process.entity.ExtActProcessForm;
import org.jeecg.modules.extbpm.process.mapper.ExtActProcessFormMapper;
import org.jeecg.modules.extbpm.process.mapper.ExtActProcessMapper;
import org.jeecg.modules.extbpm.process.service.IExtActProcessService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 流程启动监听，用于启动新的流程
 * 
 */
public class SignalProcessStartListener implements ExecutionListener {
	private static final Logger log = LoggerFactory.getLogger(SignalProcessStartListener.class);

	private static final long serialVersionUID = 1L;
	/**
	 * Service beans looked up from the Spring context once, when the class is initialised, and
	 * shared by every listener instance.
	 */
	private static ExtActProcessMapper extActProcessMapper = SpringContextUtils
			.getBean(ExtActProcessMapper.class);
	private static ExtActProcessFormMapper extActProcessFormMapper = SpringContextUtils
			.getBean(ExtActProcessFormMapper.class);
	private static IDesformBaseApi desformBaseApi = SpringContextUtils.getBean(IDesformBaseApi.class);
	private static IExtActProcessService extActProcessService = SpringContextUtils
			.getBean(IExtActProcessService.class);
	private static RuntimeService runtimeService = SpringContextUtils.getBean(RuntimeService.class);

	@Override
	public void notify(DelegateExecution execution) {
		String dataId = oConvertUtils.getString(execution.getVariable(ProcessConstants.BPM_DATA_ID));
		String tableName = oConvertUtils.getString(execution.getVariable(ProcessConstants.BPM_TABLE_NAME));
		String bpmFormType = oConvertUtils.getString(execution.getVariable(ProcessConstants.BPM_FORM_TYPE));
		String bpmUser = oConvertUtils.getString(execution.getVariable(ProcessConstants.BPM_USER));
		String bpmAgentUser = oConvertUtils.getString(execution.getVariable(ProcessConstants.BPM_AGENT_USER));
		String loginUser = oConvertUtils.getString(execution.getVariable(ProcessConstants.LOGIN_USER));
		// 获取启动流程实例id
		String processInstanceId = execution.getProcessInstanceId();
		// 设置businessKey = 业务id
        runtimeService.updateBusinessKey(processInstanceId, dataId);

		String oldProcKey = null;
		String oldProcName = null;
		
		log.info("data id = {}", dataId);
		log.info("tableName = {}", tableName);
		log.info("bpmFormType = {}", bpmFormType);
		log.info("processInstanceId = {}", processInstanceId);
		// 获取当前流程实例。
		try {
			// The cast succeeds only when the execution object is also a ProcessInstance;
			// otherwise the stack trace is printed and oldProcKey and oldProcName stay null.
			ProcessInstance ins = (ProcessInstance) execution;
			oldProcKey = ins.getProcessDefinitionKey();
			oldProcName = ins.getProcessDefinitionName();

			log.info("getProcessDefinitionKey = {}", oldProcKey);
			log.info("getProcessDefinitionName = {}", oldProcName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		LambdaQueryWrapper<ExtActProcess> procMainWrapper = new LambdaQueryWrapper<>();
		// The definition key of the running process links it to its ExtActProcess row.
		procMainWrapper.eq(ExtActProcess::getProcessKey, oldProcKey);

		ExtActProcess process = extActProcessMapper.selectOne(procMainWrapper);
		log.info("process Des Id = {}", process.getId());

		ExtActProcessForm procForm = null;

		LambdaQueryWrapper<ExtActProcessForm> procFormWrapper = new LambdaQueryWrapper<>();
		procFormWrapper.eq(ExtActProcessForm::getFormTableName, tableName);
		// The form binding is narrowed to this process and the starting table; when none matches,
		// procForm is null and is passed on as it is.
		procFormWrapper.eq(ExtActProcessForm::getProcessId, process.getId());

		procForm = extActProcessFormMapper.selectOne(procFormWrapper);

		// 获取业务数据
		Map<String, Object> jsonData = null;
		// For DESFORM forms the data also carries its own id and table name under the
		// DESFORM_DATA_ID and DESFORM_TABLE_NAME keys.
		if (ProcessConstants.FORM_TYPE_DESFORM.equals(bpmFormType)) {
			jsonData = getJsonDataById(tableName, dataId, execution);
			jsonData.put(ProcessConstants.DESFORM_DATA_ID, dataId);
			jsonData.put(ProcessConstants.DESFORM_TABLE_NAME, tableName);
		} else {
			jsonData = getDataById(tableName, dataId);
		}
		if (jsonData == null) {
			jsonData = new HashMap<String, Object>();
		}

		// When no login user variable was set, the record's create_by value is used as the
		// starting user.
		if (oConvertUtils.isEmpty(loginUser)) {
			loginUser = oConvertUtils
					.getString(jsonData != null ? jsonData.get("create_by") : null);
		}
		log.info("获取登录人： {}", loginUser);
		jsonData.put(ProcessConstants.BPM_DATA_ID, dataId);
		jsonData.put(ProcessConstants.BPM_USER, bpmUser);
		// The agent falls back to the BPM user when no agent was given, e.g. bpmUser=alice with an
		// empty agent puts alice under both keys.
		if (oConvertUtils.isNotEmpty(bpmAgentUser)) {
			jsonData.put(ProcessConstants.BPM_AGENT_USER, bpmAgentUser);
		} else {
			jsonData.put(ProcessConstants.BPM_AGENT_USER, bpmUser);

		}
		jsonData.put(ProcessConstants.BPM_TABLE_NAME, tableName);
		// Hands over the login user, the data id, the enriched data map, the form binding
		// (possibly null) and the current execution.
		extActProcessService.startSignalMutilProcess(loginUser, dataId, jsonData,
				procForm, execution);

	}

	/**
	 * DESFORM 表单业务数据获取
	 * 
	 * @param desFormCode
	 * @param id
	 * @return
	 */
	public Map<String, Object> getJsonDataById(String desFormCode, String id, DelegateExecution execution) {
		// Returns a new map. If neither the DESFORM API nor the BPM_DELETE_DATA variable yields
		// form data, the map holds only the id, e.g. {id=42}.
		Map<String, Object> map = new HashMap<>();
		DesignFormDataVo desformDataVo = desformBaseApi.getTranslateDataById(desFormCode, id);
		// 数据不存在时，从流程变量中取已删除的数据
		if (desformDataVo == null || desformDataVo.getDesformData() == null) {
			JSONObject bpmDeleteData = execution.getVariable("BPM_DELETE_DATA", JSONObject.class);
			if (oConvertUtils.isNotEmpty(bpmDeleteData)) {
				// Deserialised into the same DesignFormDataVo shape as the API result, so the loop
				// below handles both sources alike.
				desformDataVo = JSONObject.toJavaObject(bpmDeleteData, DesignFormDataVo.class);
			}
		}

		if (desformDataVo != null && desformDataVo.getDesformData() != null) {
			for (Map.Entry<String, Object> entry : desformDataVo.getDesformData().entrySet()) {
				// 跳过 Clob、Blob 类型的值
				if (entry.getValue() != null &&
						(entry.getValue() instanceof Clob || entry.getValue() instanceof Blob)) {
					continue;
				}
				// Keys are lower-cased, so the later create_by lookup works whatever case the
				// source used; two keys that differ only in case collapse into one, and the later
				// one wins.
				map.put(entry.getKey().toLowerCase(), entry.getValue());
			}
		} else {
			map.put("id", id);
		}
		return map;
	}

	/**
	 * 业务数据获取
	 * 
	 * @param tbname
	 * @param id
	 * @return
	 */
	public Map<String, Object> getDataById(String tbname, String id) {
		Map<String, Object> map = new HashMap<>();
		// Applies the same Clob/Blob skipping and key lower-casing as the DESFORM path, to the row
		// fetched from the given table by id.
		Map<String, Object> dataById = extActProcessMapper.getDataById(tbname, id);
		for (Map.Entry<String, Object> entry : dataById.entrySet()) {
			// 跳过 Clob、Blob 类型的值
			if (entry.getValue() != null &&
					(entry.getValue() instanceof Clob || entry.getValue() instanceof Blob)) {
				continue;
			}
			map.put(entry.getKey().toLowerCase(), entry.getValue());
		}
		return map;
	}

}
