package org.jeecg.common.desform.api;

import com.alibaba.fastjson.JSONObject;

import org.jeecg.common.desform.vo.DesignFormDataVo;

/**
 * Stand-in for the designer-form module's API.
 */
public interface IDesformBaseApi {
    DesignFormDataVo getDataById(String desformCode, String dataId);

    DesignFormDataVo getTranslateDataById(String desformCode, String dataId);

    void updateDataById(String desformCode, String dataId, JSONObject data);
}
