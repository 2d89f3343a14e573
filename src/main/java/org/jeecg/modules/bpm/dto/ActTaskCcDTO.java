package org.jeecg.modules.bpm.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 抄送历史任务 (no query reads it yet)
 */
@Data
public class ActTaskCcDTO implements Serializable {
    /**
     * A fixed version id keeps serialized data readable when fields are added.
     */
    private static final long serialVersionUID = 1L;
}
