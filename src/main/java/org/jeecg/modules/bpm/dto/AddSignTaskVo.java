package org.jeecg.modules.bpm.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 加签请求 (no caller sets it yet)
 */
@Data
public class AddSignTaskVo implements Serializable {
    /**
     * A fixed version id keeps serialized data readable when fields are added.
     */
    private static final long serialVersionUID = 1L;
}
