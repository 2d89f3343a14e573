/*
 * MyBatis-Plus entity for table ext_act_process_node, holding the editable per-node settings of a
 * process model. On each deploy, every row whose processId matches the model is copied into
 * ext_act_process_node_deployment.
 */
package org.jeecg.modules.extbpm.process.entity;

import java.io.Serializable;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * @Description: 流程节点配置
 */
@Data
@TableName("ext_act_process_node")
public class ExtActProcessNode implements Serializable {
    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.ASSIGN_ID)
    private String id;
    /**
     * Holds the process model's row id, not its process key.
     */
    private String processId;
    private String processNodeCode;
    private String processNodeName;
    private String modelAndView;
    private String modelAndViewMobile;
    private String formEditStatus;
}
