/*
 * Serializable carrier for one designed-form record: its own ids, the form's code and name, its
 * data held as a single string, and the code and data id of a linked online form. Lombok @Data
 * generates the getters, setters, equals, hashCode and toString, so it has no behaviour of its
 * own.
 */
package org.jeecg.modules.extbpm.process.pojo;

import java.io.Serializable;

import lombok.Data;

/**
 * 设计表单的实体
 * @类名：DesignFormDataDTO.java
 */
@Data
public class DesignFormDataDTO implements Serializable {
	/**
	 * A fixed version id keeps already serialized instances readable after compatible field
	 * changes.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
     * 表单ID
     */
    private String id;

    /**
     * 设计表单ID
     */
    private String desformId;

    /**
     * 设计表单CODE
     */
    private String desformCode;

    /**
     * 设计表单名称
     */
    private String desformName;

    /**
     * 设计表单数据
     */
    private String desformDataJson;

    /**
     * 在线表单CODE
     */
    private String onlineFormCode;

    /**
     * 在线表单数据ID
     */
    private String onlineFormDataId;

}
