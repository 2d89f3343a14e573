/*
 * MyBatis-Plus entity mapped to table ext_act_bpm_log; its fields map to columns by MyBatis-Plus
 * naming.
 */
package org.jeecg.modules.extbpm.process.entity;

import java.io.Serializable;
import java.util.Date;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;

import lombok.Data;

/**
 * @Description: 流程任务审批日志
 */
@Data
@TableName("ext_act_bpm_log")
public class ExtActBpmLog implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * MyBatis-Plus generates the id on insert when it is null.
     */
    @TableId(type = IdType.ASSIGN_ID)
    private String id;
    private String procInstId;
    private String procName;
    private String businessKey;
    private String taskId;
    private String taskName;
    private String taskDefKey;
    /**
     * Jackson writes and reads opTime as 'yyyy-MM-dd HH:mm:ss' in GMT+8, whatever the server's
     * time zone; database mapping is unaffected.
     */
    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    private Date opTime;
    private String opUserId;
    private String opUserName;
    private String remarks;
}
