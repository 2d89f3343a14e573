/*
 * MyBatis-Plus entity for table ext_act_process_node_permission. Each row gives one rule code a
 * status at one node of one process model.
 */
package org.jeecg.modules.extbpm.process.entity;

import java.io.Serializable;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * @Description: 流程节点表单权限
 */
@Data
@TableName("ext_act_process_node_permission")
public class ExtActProcessNodePermission implements Serializable {
    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.ASSIGN_ID)
    private String id;
    private String processId;
    private String processNodeCode;
    private String ruleCode;
    private String status;
}
