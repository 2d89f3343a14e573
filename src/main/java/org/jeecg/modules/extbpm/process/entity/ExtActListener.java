/*
 * MyBatis-Plus entity for table ext_act_listener. It stores a listener's name, event, type and
 * value as plain strings, and its id is assigned on insert.
 */
package org.jeecg.modules.extbpm.process.entity;

import java.io.Serializable;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * @Description: 流程监听器
 */
@Data
@TableName("ext_act_listener")
public class ExtActListener implements Serializable {
    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.ASSIGN_ID)
    private String id;
    private String listenerName;
    private String listenerEvent;
    private String listenerType;
    private String listenerValue;
}
