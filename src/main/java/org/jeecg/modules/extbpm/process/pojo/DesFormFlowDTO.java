/*
 * Serializable form-flow record holding form code, name and data id together with process name,
 * type, title expression and icons. Lombok @Data generates its accessors.
 */
package org.jeecg.modules.extbpm.process.pojo;

import java.io.Serializable;

import lombok.Data;

@Data
public class DesFormFlowDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String desformCode;

    private String desformName;

    private String desformDataId;

    private String procName;

    private String procType;

    private String titleExp;

    private String iconName;

    private String appIcon;
}
