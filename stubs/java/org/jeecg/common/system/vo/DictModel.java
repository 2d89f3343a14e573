package org.jeecg.common.system.vo;

import java.io.Serializable;

import lombok.Data;

/**
 * Stand-in for the platform's dictionary item.
 */
@Data
public class DictModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private String value;
    private String text;
}
