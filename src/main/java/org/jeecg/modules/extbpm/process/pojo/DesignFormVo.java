/*
 * Serializable holder for a form's code, name and icon plus lowAppId and lowAppName; Lombok @Data
 * supplies every accessor.
 */
package org.jeecg.modules.extbpm.process.pojo;

import java.io.Serializable;

import lombok.Data;

/**
 * 表单实体类
 * @类名：DesignFormVo.java
 */
@Data
public class DesignFormVo implements Serializable {
	/**
	 * Same fixed version id as the other form POJO.
	 */
	private static final long serialVersionUID = 1L;
	
	private String desformCode;
	private String desformName;
	private String desformIcon;
    private String lowAppId;
    private String lowAppName;
}
