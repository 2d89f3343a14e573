/*
 * MyBatis-Plus entity mapped to table ext_act_bpm_file; Lombok @Data supplies getters, setters,
 * equals and hashCode.
 */
package org.jeecg.modules.extbpm.process.entity;

import java.io.Serializable;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * @Description: 流程任务附件
 */
@Data
@TableName("ext_act_bpm_file")
public class ExtActBpmFile implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * With ASSIGN_ID, MyBatis-Plus fills in a generated id on insert when id is null.
     */
    @TableId(type = IdType.ASSIGN_ID)
    private String id;
    private String bpmLogId;
    private String fileName;
    private String filePath;
    private String fileSize;
}
