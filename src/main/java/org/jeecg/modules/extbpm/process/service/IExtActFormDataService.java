package org.jeecg.modules.extbpm.process.service;

import com.baomidou.mybatisplus.extension.service.IService;

import java.util.Map;

import org.jeecg.modules.extbpm.process.entity.ExtActFlowData;
import org.jeecg.modules.extbpm.process.pojo.DesignFormVo;

public interface IExtActFormDataService extends IService<ExtActFlowData> {


    /**
     * After the first argument, which decides what is updated, the three update methods share one
     * parameter order: table name, data id, status field, status.
     */
    boolean updateBpmStatusByRelationCode(String relationCode, String tableName,String dataId, String bpmStatusField, String bpmStatus);

    boolean updateBpmStatusByFormType(String formType, String tableName, String dataId, String bpmStatusField, String bpmStatus);

    boolean updateBpmStatusByDesFormCode(String bpmDesFormCode, String tableName, String bpmDesDataId, String col, String bpmStatus);

    /**
     * Unlike the update methods above, this returns nothing, so callers cannot tell whether a row
     * changed.
     */
    void updateDesformAndOnlineDataStatus(String desFormCode, String bpmDesDataId, String col, String bpmStatus);

    /**
     * A boxed Integer is used, so tenantId may be null.
     */
    DesignFormVo getDesignForm(String desformCode, String appId, Integer tenantId);

    /**
     * 根据id查询已更新入库的业务数据
     * @param code
     * @param id
     * @return
     */
    Map<String, Object> getJsonDataById(String code, String id);


}
