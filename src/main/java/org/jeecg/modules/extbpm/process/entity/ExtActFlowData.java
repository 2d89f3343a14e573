/*
 * MyBatis-Plus entity for table ext_act_flow_data, which tracks one business record under one form
 * relation. The process service reuses the newest row whose status is draft or started and inserts
 * a new row otherwise. A draft row is written with no instance id, and a start writes the instance
 * id and the started status.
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
 * @Description: 流程发起数据
 */
@Data
@TableName("ext_act_flow_data")
public class ExtActFlowData implements Serializable {
    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.ASSIGN_ID)
    private String id;
    private String relationCode;
    private String formTableName;
    private String formDataId;
    /**
     * For new rows the service always sets this to ProcessConstants.BPM_STATUS_FIELD.
     */
    private String bpmStatusField;
    private String bpmStatus;
    /**
     * Null for drafts; set to the engine instance id once a process starts.
     */
    private String processInstId;
    private String userName;
    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    @TableField(fill = FieldFill.INSERT)
    private Date createTime;
}
