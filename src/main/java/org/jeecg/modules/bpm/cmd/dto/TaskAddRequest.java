package org.jeecg.modules.bpm.cmd.dto;

import lombok.Data;

/**
 * 任务添加 请求类
 */
@Data
public class TaskAddRequest {
    /**
     * 流程实例id
     */
    private String procInsId;
    /**
     * 任务key
     */
    private String currentTaskDefKey;
    /**
     * 任务名称
     */
    private String taskName;
    /**
     * 任务处理人
     */
    private String assignee;
}
