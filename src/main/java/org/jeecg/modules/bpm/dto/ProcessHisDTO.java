package org.jeecg.modules.bpm.dto;

import io.swagger.annotations.Api;

import java.io.Serializable;

import lombok.Data;

import org.jeecg.modules.bpm.helper.VariableResolver;

/**
 * @Description: 流程历史轨迹
 */
@Data
@Api(tags = "流程历史轨迹")
public class ProcessHisDTO implements Serializable {
	/**
	 * Keep this at 1 while the serialized field layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	//任务id
	private String id;
	//任务名称
	private String name;
	//流程实例id
	private String processInstanceId;
	//流程定义id
	private String processDefinitionId;
	//流程定义名称
	private String prcocessDefinitionName;
	// 任务开始时间
	private String startTime;
	// 任务结束时间
	private String endTime;
	//所有者
	private String owner;
	//办理人标识
	private String assignee;
	//办理人/负责人
	private String assigneeName;
	//办理人头像
	private String assigneeAvatar;
	//任务决策key
	private String currentTaskKey;
	//任务决策名称
	private String currentTaskName;
	//删除原因
	private String deleteReason;
	//流程发起人用户id
	private String startUserId;
	//流程发起人名称
	private String startUserName;
	//流程发起人头像
	private String startUserAvatar;
	//花费时间
	private String spendTimes;
	//流程标题
	private String bpmBizTitle;
	//决策审批状态
	private String bpmStatus;
	//是否可催办
	private String urgeStatus;
	//是否可退回
	private String backStatus;
	//是否可查看流程图
	private String graphicStatus;
	//是否可自动提交流程
	private String autoSubmitStatus;
	//审批通知方式
	private String notifyWay;
	//关联应用名称
	private String lowAppName;
	//关联表单名称
	private String lowFormName;
	//介绍语
	private String remarks;
	// 任务到期时间
	private Long taskDueTime;
	//办理时限
	public String getDurationStr() {
		// Any exception from formatting is printed and swallowed, so callers see null for both a
		// missing and an unformattable due time.
		try {
			// When no due time is set, null is returned without calling the formatter.
			if (taskDueTime == null) {
				return null;
			}
			return VariableResolver.formatTimestamp(taskDueTime.longValue());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
