/*
 * MyBatis-Plus entity for table ext_act_design_flow_data. Each row links one designer-form record
 * (form code and data id) to a flow code, along with a title expression, a resolved title and a
 * process status. When the process table name is this table, the process service reads desformCode
 * and desformDataId from the row.
 */
package org.jeecg.modules.extbpm.process.entity;

import java.io.Serializable;
import java.util.Date;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;

import lombok.Data;

/**
 * @Description: 表单设计器数据关联流程
 */
@Data
@TableName("ext_act_design_flow_data")
public class ExtActDesignFlowData implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * MyBatis-Plus assigns the id on insert (ASSIGN_ID), so it stays null until the row is saved.
     */
    @TableId(type = IdType.ASSIGN_ID)
    private String id;
    private String desformCode;
    private String desformDataId;
    private String tableName;
    private String flowCode;
    private String titleExp;
    private String bpmTitle;
    private String bpmStatus;
    /**
     * MyBatis-Plus auto-fill sets createBy and createTime on insert only, so callers leave them
     * unset.
     */
    @TableField(fill = FieldFill.INSERT)
    private String createBy;
    /**
     * Jackson writes this date as a GMT+8 date-time string in the given pattern.
     */
    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    @TableField(fill = FieldFill.INSERT)
    private Date createTime;
}
