/*
 * Keeps a record's workflow status column in step across plain tables, form-designer data and the
 * online table linked to a designer form. The three updateBpmStatusBy* methods decide how to write
 * from a relation-code prefix, a form type or whether a designer form code is present. They write
 * through updateDesformAndOnlineDataStatus, directly through
 * extActProcessMapper.updateBpmStatusById, or both. updateDesformAndOnlineDataStatus writes the
 * designer record, then finds the form's relation table and the record's online data id so the
 * same status can be copied there. Two read helpers return a designer form descriptor and a
 * designer record's fields as a map with lower-cased keys.
 */
package org.jeecg.modules.extbpm.process.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import java.sql.Blob;
import java.sql.Clob;
import java.util.HashMap;
import java.util.Map;

import org.jeecg.common.desform.api.IDesformBaseApi;
import org.jeecg.common.desform.vo.DesignFormDataVo;
import org.jeecg.common.util.oConvertUtils;
import org.jeecg.modules.extbpm.process.common.ProcessConstants;
import org.jeecg.modules.extbpm.process.entity.ExtActFlowData;
import org.jeecg.modules.extbpm.process.mapper.ExtActDesignFlowDataMapper;
import org.jeecg.modules.extbpm.process.mapper.ExtActFlowDataMapper;
import org.jeecg.modules.extbpm.process.mapper.ExtActProcessMapper;
import org.jeecg.modules.extbpm.process.pojo.DesignFormVo;
import org.jeecg.modules.extbpm.process.service.IExtActFormDataService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * @Description: 表单业务流程
 */
@Service("extAcFormDataServiceImpl")
public class ExtActFormDataServiceImpl  extends ServiceImpl<ExtActFlowDataMapper, ExtActFlowData> implements IExtActFormDataService {


    private static final Logger logger = LoggerFactory.getLogger(ExtActFormDataServiceImpl.class);

    @Autowired
    private ExtActProcessMapper extActProcessMapper;

    @Autowired
    private ExtActDesignFlowDataMapper extActDesignFlowDataMapper;

    @Lazy
    @Autowired
    private IDesformBaseApi desformBaseApi;


    /**
     * 根据关联表单code,改变 业务表中的状态
     *
     * @param relationCode   relationCode
     * @param tableName      tableName
     * @param dataId         dataId
     * @param bpmStatusField bpmStatusField
     * @param bpmStatus      bpmStatus
     */
    @Override
    public boolean updateBpmStatusByRelationCode(String relationCode, String tableName, String dataId, String bpmStatusField, String bpmStatus) {
    	// A null code becomes empty so the startsWith checks below do not throw; such a record
    	// takes only the plain-table path.
    	if(relationCode==null) {
    		relationCode = "";
    	}
        //如果是设计表单,改变设计表单状态
        if (relationCode.startsWith(ProcessConstants.DESFORM_RELATION_PREFIX)) {
            if (oConvertUtils.isEmpty(bpmStatusField)) {
                bpmStatusField = "bpm_status";
            }
            updateDesformAndOnlineDataStatus(tableName, dataId, bpmStatusField, bpmStatus);
        }
        // Upper-casing makes the comparison with EXT_ACT_DESIGN_FLOW_DATA ignore case; tableName
        // must be non-null because every path reaches this call.
        tableName = tableName.toUpperCase();
        //如果不是设计表单,或者是设计表单流程数据表,则更新表流程状态
        if (!relationCode.startsWith(ProcessConstants.DESFORM_RELATION_PREFIX) || "EXT_ACT_DESIGN_FLOW_DATA".equals(tableName)) {
            String col = bpmStatusField == null ? "" : bpmStatusField.toUpperCase();
            if(oConvertUtils.isEmpty(col)){
                col = "BPM_STATUS";
            }
            extActProcessMapper.updateBpmStatusById(tableName, dataId, col.toUpperCase(), bpmStatus);
        }

        return true;
    }

    /**
     * A formType matching none of the three constants changes nothing but still returns true.
     */
    @Override
    public boolean updateBpmStatusByFormType(String formType, String tableName, String dataId, String bpmStatusField, String bpmStatus) {
        //如果是设计表单类型,改变设计表单状态
        if (ProcessConstants.FORM_TYPE_DESFORM.equals(formType)) {
            updateDesformAndOnlineDataStatus(tableName, dataId, bpmStatusField, bpmStatus);
        }
        tableName = tableName.toUpperCase();
        //其余表单类型,则更新表流程状态
        if (ProcessConstants.FORM_TYPE_ONLINE.equals(formType) || ProcessConstants.FORM_TYPE_CUSTOM.equals(formType)) {
            // Unlike updateBpmStatusByRelationCode, this path gives no default column, so
            // bpmStatusField must be non-null for online and custom forms.
            String col = bpmStatusField.toUpperCase();
            extActProcessMapper.updateBpmStatusById(tableName, dataId, col.toUpperCase(), bpmStatus);
        }
        return true;
    }



    /**
     * 根据 表单code and 业务数据id 修改 表单设计器中的数据状态,同时修改关联online表中的bpm状态
     * @param bpmDesFormCode bpmDesFormCode
     * @param tableName  tableName
     * @param bpmDesDataId  bpmDesDataId
     * @param col   col
     * @param bpmStatus  bpmStatus (未使用,状态取固定值)
     */
    @Override
    public boolean updateBpmStatusByDesFormCode(String bpmDesFormCode, String tableName, String bpmDesDataId, String col, String bpmStatus) {
        //如果设计表单存在,改变设计表单状态
        if (oConvertUtils.isNotEmpty(bpmDesFormCode)) {
            if(oConvertUtils.isEmpty(col)){
                col = "bpm_status";
            }
            // The designer side gets the fixed DESFORM_FLOW_STATUS, while the table branch below
            // writes TABLE_FLOW_STATUS, so the two stores can receive different values.
            updateDesformAndOnlineDataStatus(bpmDesFormCode, bpmDesDataId, col, ProcessConstants.DESFORM_FLOW_STATUS);
        }
        tableName = tableName.toUpperCase();
        //如果 desFormCode 不存在,或者是设计表单流程数据表,则更新表流程状态
        if (oConvertUtils.isEmpty(bpmDesFormCode)|| "EXT_ACT_DESIGN_FLOW_DATA".equals(tableName)) {
            col = col == null ? "" : col.toUpperCase();
            if(oConvertUtils.isEmpty(col)){
                col = "BPM_STATUS";
            }
            extActProcessMapper.updateBpmStatusById(tableName, bpmDesDataId, col.toUpperCase(), ProcessConstants.TABLE_FLOW_STATUS);
        }

        return true;
    }

    @Override
    public void updateDesformAndOnlineDataStatus(String desFormCode, String bpmDesDataId, String col, String bpmStatus) {
        if (oConvertUtils.isEmpty(col)) {
            col = "bpm_status";
        }
        JSONObject bpmDesDataJsonObj = new JSONObject();
        bpmDesDataJsonObj.put(col, bpmStatus);
        // The designer record is written first, with a one-key JSON object holding the column name
        // as given (not upper-cased) and the status.
        desformBaseApi.updateDataById(desFormCode, bpmDesDataId, bpmDesDataJsonObj);
        // 1. 更新流程结束 监听
        String dbTableName = extActDesignFlowDataMapper.getDesignFormRelationTableName(desFormCode);
        DesignFormDataVo designFormDataDto = desformBaseApi.getDataById(desFormCode, bpmDesDataId);
        logger.info("----  流程结束监听，修改表单设计器的数据  ---");
        logger.info("--- dbTableName： " + dbTableName);
        logger.info("--- bpmDesDataId： " + bpmDesDataId);
        logger.info("--- col： " + col);
        String onlineFormDataId = designFormDataDto != null ? designFormDataDto.getOnlineFormDataId() : null;
        // All three values must be present: for example, a relation table with a record that has
        // no online data id skips the mirror update.
        if (oConvertUtils.isNotEmpty(dbTableName) && designFormDataDto != null && oConvertUtils.isNotEmpty(onlineFormDataId)) {
            logger.info("--- designFormDataDto.getOnlineFormDataId()： " + onlineFormDataId);
            // Table and column are upper-cased to match the convention the other mapper calls in
            // this class follow.
            extActProcessMapper.updateBpmStatusById(dbTableName.toUpperCase(), onlineFormDataId, col.toUpperCase(), bpmStatus);
        }
    }

    @Override
    public DesignFormVo getDesignForm(String desformCode,String appId,Integer tenantId) {
        return extActDesignFlowDataMapper.getDesignForm(desformCode,appId,tenantId);
    }


    @Override
    public Map<String, Object> getJsonDataById(String code, String id) {
        Map<String, Object> jsonData = new HashMap<String, Object>();
        //1，查询詳情数据
        DesignFormDataVo result = desformBaseApi.getDataById(code, id);
        // getDataById must return a record, because its result is dereferenced here; only a null
        // data map gives back the empty map.
        if (result.getDesformData() == null) {
            return jsonData;
        }
        for (Map.Entry<String, Object> entry : result.getDesformData().entrySet()) {
            // Large-object values (Clob and Blob) are left out, so the map holds only the plain
            // field values.
            if(null != entry.getValue() && (entry.getValue() instanceof Clob || entry.getValue() instanceof Blob)){
                continue;
            }
            // Keys are lower-cased, so two source keys that differ only in case collide and one
            // value overwrites the other.
            jsonData.put(entry.getKey().toLowerCase(), entry.getValue());
        }
        return jsonData;
    }
}
