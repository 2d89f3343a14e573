/*
 * Serializable user record with Lombok-generated accessors that keeps both a uuid and an id, and
 * whose state starts as "closed".
 */
package org.jeecg.modules.extbpm.process.pojo;

import java.io.Serializable;

import lombok.Data;

@Data
public class UserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String uuid;

    private String id;

    private String firstName;

    private String email;

    private String state ="closed";

}
