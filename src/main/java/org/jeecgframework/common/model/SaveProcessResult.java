package org.jeecgframework.common.model;

import java.io.Serializable;

import lombok.Data;

/**
 * 保存流程的结果 (IExtActProcessService.saveProcess has no caller yet)
 */
@Data
public class SaveProcessResult implements Serializable {
    /**
     * Fixed at 1 so the serialized form stays stable while the class has no fields.
     */
    private static final long serialVersionUID = 1L;
}
