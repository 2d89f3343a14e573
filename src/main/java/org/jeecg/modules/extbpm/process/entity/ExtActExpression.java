/*
 * MyBatis-Plus entity for table ext_act_expression. It holds a named condition expression string,
 * and MyBatis-Plus assigns its id on insert.
 */
package org.jeecg.modules.extbpm.process.entity;

import java.io.Serializable;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * @Description: 条件表达式
 */
@Data
@TableName("ext_act_expression")
public class ExtActExpression implements Serializable {
    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.ASSIGN_ID)
    private String id;
    private String name;
    private String expression;
}
