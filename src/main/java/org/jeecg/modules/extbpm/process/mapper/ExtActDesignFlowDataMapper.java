/*
 * Maps form-to-flow links. It offers the inherited CRUD on ExtActDesignFlowData, lists form-flow
 * rows as DesFormFlowDTO (all of them or by procType), looks up a form's cgform_code, and loads
 * one design form.
 */
package org.jeecg.modules.extbpm.process.mapper;

import com.baomidou.mybatisplus.annotation.InterceptorIgnore;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.jeecg.modules.extbpm.process.entity.ExtActDesignFlowData;
import org.jeecg.modules.extbpm.process.pojo.DesFormFlowDTO;
import org.jeecg.modules.extbpm.process.pojo.DesignFormVo;

/**
 * @Description: 流程设计表单关联流程
 */
public interface ExtActDesignFlowDataMapper extends BaseMapper<ExtActDesignFlowData> {

    List<DesFormFlowDTO> getDesFormFlows();

    List<DesFormFlowDTO> getDesFormFlowsByProcType(@Param("procType") String procType);

    //获取流程表单关联的表名
    @Select("select cgform_code from design_form where desform_code = #{desformCode}")
    String getDesignFormRelationTableName(@Param("desformCode") String desformCode);

    /**
     * Tenant-line filtering is turned off here, so the only tenant limit comes from the tenantId
     * argument passed in.
     */
    @InterceptorIgnore(tenantLine = "true")
    DesignFormVo getDesignForm(@Param("desformCode") String desformCode,@Param("appId") String appId,@Param("tenantId") Integer tenantId);
}
