package org.jeecg.common.desform.api.standin;

import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.jeecg.common.desform.api.IDesformBaseApi;
import org.jeecg.common.desform.vo.DesignFormDataVo;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the designer-form module's API over the design_form_data table: each record holds
 * its form data as JSON and the online table row it mirrors.
 */
@Service
public class DesformBaseApiStandIn implements IDesformBaseApi {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public DesignFormDataVo getDataById(String desformCode, String dataId) {
        List<DesignFormDataVo> list = jdbcTemplate.query("select id, desform_code, desform_data_json, online_form_code, online_form_data_id"
                + " from design_form_data where desform_code = ? and id = ?", (rs, i) -> {
            DesignFormDataVo vo = new DesignFormDataVo();
            vo.setId(rs.getString("id"));
            vo.setDesformCode(rs.getString("desform_code"));
            vo.setDesformData(JSON.parseObject(rs.getString("desform_data_json")));
            vo.setOnlineFormCode(rs.getString("online_form_code"));
            vo.setOnlineFormDataId(rs.getString("online_form_data_id"));
            return vo;
        }, desformCode, dataId);
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public DesignFormDataVo getTranslateDataById(String desformCode, String dataId) {
        return getDataById(desformCode, dataId);
    }

    @Override
    public void updateDataById(String desformCode, String dataId, JSONObject data) {
        DesignFormDataVo vo = getDataById(desformCode, dataId);
        if (vo != null) {
            vo.getDesformData().putAll(data);
            jdbcTemplate.update("update design_form_data set desform_data_json = ? where desform_code = ? and id = ?",
                    vo.getDesformData().toJSONString(), desformCode, dataId);
        }
    }
}
