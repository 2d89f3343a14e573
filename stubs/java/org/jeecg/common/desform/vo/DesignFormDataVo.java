package org.jeecg.common.desform.vo;

import java.io.Serializable;

import com.alibaba.fastjson.JSONObject;

import lombok.Data;

/**
 * Stand-in for the designer-form data record: its form code, JSON data and linked online row.
 */
@Data
public class DesignFormDataVo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String desformCode;
    private JSONObject desformData;
    private String onlineFormCode;
    private String onlineFormDataId;
}
