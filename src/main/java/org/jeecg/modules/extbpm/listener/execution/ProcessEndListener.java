/*
 * Execution listener that runs when a process ends and writes the final approval status back to
 * the business record. It reads the business key and the END_TYPE variable and takes one of three
 * branches: pass, reject, or cancel for anything else. Each branch finds the ExtActFlowData row
 * for this business key and process instance, then updates the status column of the form's own
 * table, the DESFORM data, or both. On pass that tracking row is deleted; on reject or cancel it
 * is kept and its status is changed. Nothing is touched when the business key is empty or no
 * tracking row matches.
 */
package org.jeecg.modules.extbpm.listener.execution;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;

import org.flowable.engine.delegate.DelegateExecution;
import org.flowable.engine.delegate.ExecutionListener;
import org.jeecg.common.util.SpringContextUtils;
import org.jeecg.common.util.oConvertUtils;
import org.jeecg.modules.extbpm.process.common.ProcessConstants;
import org.jeecg.modules.extbpm.process.entity.ExtActFlowData;
import org.jeecg.modules.extbpm.process.mapper.ExtActFlowDataMapper;
import org.jeecg.modules.extbpm.process.mapper.ExtActProcessMapper;
import org.jeecg.modules.extbpm.process.service.IExtActFormDataService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 流程结束事件(监听执行完成)
 */
public class ProcessEndListener implements ExecutionListener {
    private static final Logger log = LoggerFactory.getLogger(ProcessEndListener.class);

    private static final long serialVersionUID = 1L;

    @Override
    public void notify(DelegateExecution execution) {
    	
        // 修改流程状态
        doUpdateStatus(execution);

        log.info(" -- 流程结束监听执行完成 -- ");
    }

    /**
     * 完成业务流程
     *
     * @param execution
     */
    private void doUpdateStatus(DelegateExecution execution) {

    	String businessKey = execution.getProcessInstanceBusinessKey();
    	
        log.info("流程结束监听，处理businessKey = {}", businessKey);
 
        // Without a business key there is no record to update, so the method returns before any
        // bean is looked up.
        if (oConvertUtils.isEmpty(businessKey)) {
            return;
        }
        ExtActProcessMapper extActProcessMapper = SpringContextUtils.getBean(ExtActProcessMapper.class);
        ExtActFlowDataMapper extActFlowDataMapper = SpringContextUtils.getBean(ExtActFlowDataMapper.class);
        IExtActFormDataService extActFormDataService = SpringContextUtils.getBean(IExtActFormDataService.class);

        // A non-empty DESFORM table name decides, in every branch below, whether the DESFORM
        // status update runs.
        String desformTableName = oConvertUtils.getString(execution.getVariable(ProcessConstants.DESFORM_TABLE_NAME));
        String desformDataId = oConvertUtils.getString(execution.getVariable(ProcessConstants.DESFORM_DATA_ID));

        // A plain cast, so a non-String value under END_TYPE throws ClassCastException; null or
        // any value other than pass or reject goes to the cancel branch.
        String endType = (String) execution.getVariable(ProcessConstants.END_TYPE);

        // 审核通过
        if (ProcessConstants.END_TYPE_PASS.equals(endType)) {
            LambdaQueryWrapper<ExtActFlowData> flowDataWrapper = new LambdaQueryWrapper<>();
            // Matching on both the business key and the process instance id ties the row to this
            // run only; selectOne in MyBatis-Plus throws if more than one row matches.
            flowDataWrapper.eq(ExtActFlowData::getFormDataId, businessKey);
            flowDataWrapper.eq(ExtActFlowData::getProcessInstId, execution.getProcessInstanceId());

            ExtActFlowData extActFlowData = extActFlowDataMapper.selectOne(flowDataWrapper);
            if (extActFlowData != null) {
            	// Upper-cased so the comparison with EXT_ACT_DESIGN_FLOW_DATA is case-insensitive;
            	// the same upper-cased name is also the table that gets updated.
            	String tableName = extActFlowData.getFormTableName().toUpperCase();
            	// 更新业务表的状态
            	if (oConvertUtils.isEmpty(desformTableName) || "EXT_ACT_DESIGN_FLOW_DATA".equals(tableName)) {
            		String bpmStatusField = extActFlowData.getBpmStatusField();
                	// Falls back to the column BPM_STATUS when the flow row names none; either way
                	// the column name is upper-cased before use.
                	if(oConvertUtils.isEmpty(bpmStatusField)) {
                		bpmStatusField = "BPM_STATUS";
                	}
            		extActProcessMapper.updateBpmStatusById(tableName, businessKey, bpmStatusField.toUpperCase(), ProcessConstants.BPM_STATUS_PASS);
            	}
            	
            	// 更新 DESFORM 业务数据状态
            	if (oConvertUtils.isNotEmpty(desformTableName)) {
            		// Unlike the branch above, this passes the flow row's status field as stored,
            		// with no BPM_STATUS default applied.
            		extActFormDataService.updateDesformAndOnlineDataStatus(desformTableName,desformDataId, extActFlowData.getBpmStatusField(), ProcessConstants.BPM_STATUS_PASS);
            	}
            	
                // 删除流程数据记录
                extActFlowDataMapper.deleteById(extActFlowData.getId());
            }
            
            
        // 驳回到节点
        } else if (ProcessConstants.END_TYPE_REJECT.equals(endType)) {

            LambdaQueryWrapper<ExtActFlowData> flowDataWrapper = new LambdaQueryWrapper<>();
            flowDataWrapper.eq(ExtActFlowData::getFormDataId, businessKey);
            flowDataWrapper.eq(ExtActFlowData::getProcessInstId, execution.getProcessInstanceId());

            ExtActFlowData extActFlowData = extActFlowDataMapper.selectOne(flowDataWrapper);
            if (extActFlowData != null) {
            	String tableName = extActFlowData.getFormTableName().toUpperCase();
            	log.debug("-------tableName--------"+tableName);
            	if (oConvertUtils.isEmpty(desformTableName) || "EXT_ACT_DESIGN_FLOW_DATA".equals(tableName)) {
                	
	            	String bpmStatusField = extActFlowData.getBpmStatusField();
	            	if(oConvertUtils.isEmpty(bpmStatusField)) {
	            		bpmStatusField = "BPM_STATUS";
	            	}
            		extActProcessMapper.updateBpmStatusById(tableName, businessKey, bpmStatusField.toUpperCase(), ProcessConstants.BPM_STATUS_REJECT);
            	}

            	// 更新 DESFORM 表单状态
            	if (oConvertUtils.isNotEmpty(desformTableName)) {
            		extActFormDataService.updateDesformAndOnlineDataStatus(desformTableName,desformDataId, extActFlowData.getBpmStatusField(), ProcessConstants.BPM_STATUS_REJECT);
            	}
                
            	// A rejected run keeps its tracking row, now marked rejected, where the pass
            	// branch deletes it.
            	extActFlowData.setBpmStatus(ProcessConstants.BPM_STATUS_REJECT);
                extActFlowDataMapper.updateById(extActFlowData);
            }
          
        // 取消
        } else {
        	// Fallback branch: any END_TYPE other than pass or reject, including an unset one, is
        	// handled as a cancellation.
        	LambdaQueryWrapper<ExtActFlowData> flowDataWrapper = new LambdaQueryWrapper<>();
            flowDataWrapper.eq(ExtActFlowData::getFormDataId, businessKey);
            flowDataWrapper.eq(ExtActFlowData::getProcessInstId, execution.getProcessInstanceId());

            ExtActFlowData extActFlowData = extActFlowDataMapper.selectOne(flowDataWrapper);
            if (extActFlowData != null) {
            	String tableName = extActFlowData.getFormTableName().toUpperCase();
            	if (oConvertUtils.isEmpty(desformTableName) || "EXT_ACT_DESIGN_FLOW_DATA".equals(tableName)) {
                	
	            	String bpmStatusField = extActFlowData.getBpmStatusField();
	            	if(oConvertUtils.isEmpty(bpmStatusField)) {
	            		bpmStatusField = "BPM_STATUS";
	            	}
            		extActProcessMapper.updateBpmStatusById(tableName, businessKey, bpmStatusField.toUpperCase(), ProcessConstants.BPM_STATUS_CANCEL);
            	}

            	// 更新 DESFORM 表单状态
            	if (oConvertUtils.isNotEmpty(desformTableName)) {
            		extActFormDataService.updateDesformAndOnlineDataStatus(desformTableName,desformDataId, extActFlowData.getBpmStatusField(), ProcessConstants.BPM_STATUS_CANCEL);
            	}
            	
   
                // As in the reject branch, the tracking row stays and records the cancel status.
                extActFlowData.setBpmStatus(ProcessConstants.BPM_STATUS_CANCEL);
                extActFlowDataMapper.updateById(extActFlowData);
            }

            // Runs even when no tracking row was found, and replaces END_TYPE with the cancel
            // status constant, so after this branch the variable is no longer unset or unknown.
            execution.setVariable(ProcessConstants.END_TYPE, ProcessConstants.BPM_STATUS_CANCEL);
        }
    }
}
