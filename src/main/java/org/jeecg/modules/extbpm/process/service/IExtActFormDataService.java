package org.jeecg.modules.extbpm.process.service;

import com.baomidou.mybatisplus.extension.service.IService;

import java.util.Map;

import org.jeecg.modules.extbpm.process.entity.ExtActFlowData;
import org.jeecg.modules.extbpm.process.pojo.DesignFormVo;

public interface IExtActFormDataService extends IService<ExtActFlowData> {


    /**
     * The three update methods share one parameter order, status then remark then viewprop then
     * keyprop, and differ only in how the target row is looked up.
     */
    boolean updateBpmStatusByRelationCode(String code, String status,String remark, String viewprop, String keyprop);

    boolean updateBpmStatusByFormType(String formCode, String status, String remark, String viewprop, String keyprop);

    boolean updateBpmStatusByDesFormCode(String formCode, String status, String remark, String viewprop, String keyprop);

    /**
     * Unlike the update methods above, this returns nothing, so callers cannot tell whether a row
     * changed.
     */
    void updateDesformAndOnlineDataStatus(String id, String formCode, String formType, String status);

    /**
     * A boxed Integer is used, so modelIndex may be null.
     */
    DesignFormVo getDesignForm(String designFormId, String formType, Integer modelIndex);

    /**
     * 根据id查询已更新入库的业务数据
     * @param Id
     * @param tableName
     * @return
     */
    Map<String, Object> getJsonDataById(String Id, String tableName);


}
