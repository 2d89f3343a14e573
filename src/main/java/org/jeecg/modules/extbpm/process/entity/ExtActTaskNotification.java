/*
 * MyBatis-Plus entity for table ext_act_task_notification, recording one reminder sent about a
 * task. It stores the process instance and name, the task and its assignee, the notify type,
 * remarks and the operation time. Auto-fill sets the creator and the creation time on insert.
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
 * @Description: 流程任务催办
 */
@Data
@TableName("ext_act_task_notification")
public class ExtActTaskNotification implements Serializable {
    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.ASSIGN_ID)
    private String id;
    private String procInstId;
    private String procName;
    private String taskId;
    private String taskName;
    private String taskAssignee;
    private String notifyType;
    private String remarks;
    /**
     * Unlike createTime, opTime has no auto-fill, so callers must set it themselves.
     */
    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    private Date opTime;
    @TableField(fill = FieldFill.INSERT)
    private String createBy;
    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    @TableField(fill = FieldFill.INSERT)
    private Date createTime;
}
