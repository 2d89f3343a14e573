/*
 * Serializable holder for one process deployment's fields; Lombok @Data generates the getters,
 * setters, equals, hashCode and toString, and the class has no logic of its own.
 */
package org.jeecg.modules.extbpm.process.pojo;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

@Data
public class ProcessDeploymentInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String deploymentId;

    private String name;

    private String key;

    private Integer version;

    private String suspensionState;

    private String diagramResourceName;

    private String resourceName;

    /**
     * Starts as "closed" on every new instance until a setter changes it.
     */
    private String state ="closed";

    private String publisher;

    private Date publisherTime;

}
