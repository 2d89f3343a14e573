package org.jeecg.modules.bpm.cmd.dto;

import lombok.Data;

/**
 * 任务跳转 请求类
 */
@Data
public class TaskJumpRequest {
    /**
     * 流程实例id
     */
    private String procInsId;

    /**
     * 任务id
     */
    private String taskId;

    /**
     * 目标节点id
     */
    private String targetNode;
}
