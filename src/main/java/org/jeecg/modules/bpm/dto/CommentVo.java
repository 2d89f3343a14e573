package org.jeecg.modules.bpm.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 审批意见 (no caller reads it yet)
 */
@Data
public class CommentVo implements Serializable {
    /**
     * A fixed version id keeps serialized data readable when fields are added.
     */
    private static final long serialVersionUID = 1L;
}
