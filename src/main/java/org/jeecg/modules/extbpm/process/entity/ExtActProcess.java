/*
 * Entity for one row of the ext_act_process table, mapped through MyBatis-Plus, with Lombok @Data
 * generating the accessors, equals and hashCode. The id is assigned by MyBatis-Plus on insert,
 * createBy and createTime are filled on insert, and updateCount is the optimistic-lock version
 * compared and incremented on updates. getStartEventType adds a derived read-only value taken from
 * processJson rather than from a column.
 */
package org.jeecg.modules.extbpm.process.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.annotation.Version;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;

import lombok.Data;
import org.apache.commons.lang.StringUtils;
import org.springframework.format.annotation.DateTimeFormat;

/**
 * @Description: 流程配置表
 */
@Data
@TableName("ext_act_process")
public class ExtActProcess implements Serializable {
    /**
     * Fixed serial version, so changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;

    /*流程配置主键*/
    @TableId(type = IdType.ASSIGN_ID)
    private String id;
    /*是否发起*/
    private String startType;
    /*流程类型*/
    private String processType;
    /*流程key*/
    private String processKey;
    /*流程名*/
    private String processName;
    /*流程状态*/
    private Integer processStatus;
    /*流程部署时间*/
    private Date processDeployTime;
    /*流程xml存储路径*/
    private String processXmlPath;
    /*流程xml*/
    private byte[] processXml;
    /*PC端图标*/
    private String pcIcon;
    /*APP端图标*/
    private String appIcon;
    /*备注*/
    private String note;
    /*创建人*/
    @TableField(fill = FieldFill.INSERT)
    private String createBy;
    /**
     * 创建时间
     */
    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    @TableField(fill = FieldFill.INSERT)
    private Date createTime;
    /**
     * 更新时间
     */
    @JsonFormat(timezone = "GMT+8", pattern = "yyyy-MM-dd HH:mm:ss")
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date updateTime;
    /*更新人*/
    private String updateBy;
    /**
     * 催办状态
     */
    private String urgeStatus;
    /**
     * 撤回状态
     */
    private String backStatus;
    /**
     * 仅用流程图查看状态
     */
    private String graphicStatus;
    /**
     * 自动提交状态
     */
    private String autoSubmitStatus;
    /**
     * 提醒通知方式
     */
    private String notifyWay;
    /**
     * 执行并发模式
     */
    private String runConcurrentMode;
    /**
     * 触发其他流程
     */
    private String triggerOtherProcess;
    /**
     * 错误通知到的用户Id
     */
    private String errorNoticeUserIds;
    /**
     * 错误重复通知
     */
    private String errorNoticeRepeat;
    /**
     * 流程json
     */
    private String processJson;

    /**
     * 映射低代码id
     */
    private String lowAppId;

    /**
     * 租户Id
     */
    private Integer tenantId;
    /**
     * 开启状态
     */
    private Integer openStatus;


    /**
     * 乐观锁
     */
    @Version
    private Integer updateCount;


    /**
     * 从流程json的attr中获取启动事件类型
     */
    public String getStartEventType() {

        // A null, empty or whitespace-only processJson skips parsing and falls through to the null
        // result.
        if (StringUtils.isNotBlank(processJson)) {

            // The JSON is parsed again on every call with no caching, and malformed text makes
            // fastjson throw instead of returning null.
            JSONObject jsonObject = JSON.parseObject(processJson);
            if (jsonObject.containsKey("attr")) {
                // Requires attr to be a JSON object, since the value is cast directly to
                // JSONObject.
                JSONObject attrObject = (JSONObject) jsonObject.get("attr");
                if (attrObject.containsKey("startEventType")) {
                    // getString returns the value as text, so {"attr":{"startEventType":"a"}}
                    // yields "a" and a numeric value such as 1 yields "1".
                    return attrObject.getString("startEventType");
                }
            }

        }


        // Reached when processJson is blank or when either the attr or the startEventType key is
        // absent.
        return null;

    }

}
