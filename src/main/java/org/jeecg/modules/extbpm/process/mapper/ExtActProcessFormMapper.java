/*
 * Mapper for the process-to-form link table with two raw SQL reads: the distinct form types one
 * process uses, and the field list of an online form table.
 */
package org.jeecg.modules.extbpm.process.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.jeecg.modules.extbpm.process.entity.ExtActProcessForm;

/**
 * @Description: 流程表单关联表
 */
public interface ExtActProcessFormMapper extends BaseMapper<ExtActProcessForm> {

    /**
     * 根据流程ID查询该流程使用表单的类型
     * @param processId 流程ID
     * @return 表单类型列表
     */
    @Select("SELECT DISTINCT t.FORM_TYPE FROM EXT_ACT_PROCESS_FORM t WHERE t.PROCESS_ID = #{processId}")
    List<String> queryFormTypeByProcessid(@Param("processId") String processId);

    /**
     * Fields are matched through their head row's TABLE_NAME. Each map holds one field's name and
     * text columns, and an unknown table gives an empty list.
     */
    @Select("SELECT cf.DB_FIELD_NAME,cf.DB_FIELD_TXT FROM ONL_CGFORM_FIELD cf INNER JOIN ONL_CGFORM_HEAD ch ON cf.CGFORM_HEAD_ID = ch.ID WHERE ch.TABLE_NAME = #{tableName} ORDER BY cf.ORDER_NUM ")
    List<Map<String,String>> queryFieldByOnlineCode(@Param("tableName") String tableName);

}
