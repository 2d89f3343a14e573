/*
 * MyBatis-Plus entity for table ext_act_process_node_deployment. Each row is a copy of one node
 * setting, made when a model is deployed and tagged with that deployment's id. The copy keeps the
 * values as they were at deploy time, even if the node rows change later.
 */
package org.jeecg.modules.extbpm.process.entity;

import java.io.Serializable;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * @Description: 流程定义节点配置(每次发布的副本)
 */
@Data
@TableName("ext_act_process_node_deployment")
public class ExtActProcessNodeDeployment implements Serializable {
    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.ASSIGN_ID)
    private String id;
    private String processId;
    /**
     * Engine deployment id returned when the model was deployed.
     */
    private String deploymentId;
    private String processNodeCode;
    private String processNodeName;
    private String modelAndView;
    private String modelAndViewMobile;
    private String formEditStatus;
}
