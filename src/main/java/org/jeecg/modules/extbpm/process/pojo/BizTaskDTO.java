/*
 * Carries one task's ids, node name, and claim and suspension flags. Lombok @Data supplies
 * accessors, equals, hashCode and toString, and the Boolean flags may be null when unset.
 */
package org.jeecg.modules.extbpm.process.pojo;

import java.io.Serializable;

import lombok.Data;

@Data
public class BizTaskDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * id
     */
    private String id;

    /**
     * 任务节点名称
     */
    private String taskName;

    /**
     * 任务id
     */
    private String taskId;

    /**
     * 该任务是否可以自由签收标识
     */
    private Boolean taskClaimFlag;

    /**
     * 流程定义id
     */
    private String procDefId;

    /**
     * 是否挂起
     */
    private Boolean suspendFlag;

    /**
     * 流程实例id
     */
    private String procInstId;
}
