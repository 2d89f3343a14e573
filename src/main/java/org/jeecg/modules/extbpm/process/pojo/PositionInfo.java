/*
 * Serializable id-and-name pair for a position; the process service turns each one into an engine
 * group of type "position".
 */
package org.jeecg.modules.extbpm.process.pojo;

import java.io.Serializable;

import lombok.Data;

@Data
public class PositionInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String name;
}
