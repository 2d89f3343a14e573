/*
 * Serializable role record with Lombok-generated accessors, whose state starts as "closed".
 */
package org.jeecg.modules.extbpm.process.pojo;

import java.io.Serializable;

import lombok.Data;

@Data
public class RoleInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String name;

    private String state ="closed";

}
