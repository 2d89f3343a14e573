/*
 * Row returned by ActivitiMapper.getUserAgent, pairing a user name with its agent's user name.
 */
package org.jeecg.modules.bpm.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 用户代理设置：用户与其代理人
 */
@Data
public class UserAgentDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    private String userName;
    private String agentUserName;
}
