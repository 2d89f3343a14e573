/*
 * MyBatis-Plus entity for table ext_act_process_form, which links a process model to a business
 * table or a designer form. The process service looks a relation up by its code, checks formType,
 * and resolves titleExp against the business data to name each instance.
 */
package org.jeecg.modules.extbpm.process.entity;

import java.io.Serializable;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * @Description: 流程表单关联
 */
@Data
@TableName("ext_act_process_form")
public class ExtActProcessForm implements Serializable {
    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.ASSIGN_ID)
    private String id;
    private String processId;
    /**
     * Matched against the flowCode request parameter.
     */
    private String relationCode;
    private String formTableName;
    private String formTableTxt;
    /**
     * Compared with ProcessConstants.FORM_TYPE_DESFORM to choose between the designer-form path
     * and the table path.
     */
    private String formType;
    private String titleExp;
    private String triggerAction;
}
