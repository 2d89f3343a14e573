package org.jeecg.common.system.vo;

import java.io.Serializable;

import lombok.Data;

/**
 * Stand-in for the platform's user record (a sys_user row).
 */
@Data
public class LoginUser implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String username;
    private String realname;
    private String password;
    private String email;
    private Integer activitiSync;
}
