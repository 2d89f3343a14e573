/*
 * Quartz job that hands running workflow tasks over to agents. Each run, execute asks
 * activitiService for the user-agent settings that match the current time. For each setting,
 * delegateUserTasks finds the runtime tasks directly assigned to the principal's user name and
 * moves each one to the agent through TaskService. It then writes an ExtActBpmLog row and a log
 * line for that task. A failure on one task is logged and the loop goes on, and a failure while
 * loading the settings ends the run with only a log entry.
 */
package org.jeecg.modules.extbpm.job;

import java.util.Date;
import java.util.List;

import org.flowable.engine.RuntimeService;
import org.flowable.engine.TaskService;
import org.flowable.engine.runtime.ProcessInstance;
import org.flowable.task.api.Task;
import org.jeecg.common.util.DateUtils;
import org.jeecg.common.util.SpringContextUtils;
import org.jeecg.modules.bpm.dto.UserAgentDTO;
import org.jeecg.modules.bpm.service.ActivitiService;
import org.jeecg.modules.extbpm.process.entity.ExtActBpmLog;
import org.jeecg.modules.extbpm.process.service.IExtActBpmLogService;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserAgentJob implements Job {

	private static final Logger log = LoggerFactory.getLogger(UserAgentJob.class);
	
	/**
	 * Fetched from the Spring context once, when the class is initialised, and shared by every
	 * instance of the job; the context must already be running at that point.
	 */
	private static TaskService taskService = SpringContextUtils.getBean(TaskService.class);
	private static ActivitiService activitiService = SpringContextUtils.getBean(ActivitiService.class);
	private static IExtActBpmLogService extActBpmLogService = SpringContextUtils.getBean(IExtActBpmLogService.class);
	protected static RuntimeService runtimeService = SpringContextUtils.getBean(RuntimeService.class);

	
	@Override
	public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
		log.info(String.format(" Jeecg-Boot 用户代理任务 UserAgentJob !  时间:" + DateUtils.getTimestamp()));
		try{
			// Formatting and re-parsing with second precision drops the milliseconds, so
			// 10:15:30.742 is passed to getUserAgent as 10:15:30.
			Date currentTime = DateUtils.parseDate(DateUtils.formatDate(new Date(),"yyyy-MM-dd HH:mm:ss"), "yyyy-MM-dd HH:mm:ss");
			List<UserAgentDTO>  userAgentlist = activitiService.getUserAgent(currentTime);
			for (UserAgentDTO userAgent : userAgentlist) {
				delegateUserTasks(userAgent);
			}
			
		}catch (Exception e) {
			log.error("Jeecg-Boot 用户代理任务 UserAgentJob 异常" + e.getMessage(), e);
		}
	}

	/**
	 * 任务转办
	 **/
	private void delegateUserTasks(UserAgentDTO userAgentDTO) {
		// 原生sql查询该用户当前办理的任务
		StringBuilder countSql = new StringBuilder("");
        countSql.append("select  * ")
                .append("from (");
		// Native query on Flowable's runtime task table, with the user name bound as the named
		// parameter userid rather than joined into the SQL. Only rows whose ASSIGNEE_ equals that
		// name match, so tasks offered to candidate users or groups are left where they are.
		countSql.append("(select distinct RES.* ").append(" from ACT_RU_TASK RES ").append("WHERE RES.ASSIGNEE_ = #{userid} ").append(" )) v ");
		List<Task> taskList = taskService.createNativeTaskQuery().sql(countSql.toString())
				.parameter("userid", userAgentDTO.getUserName()).list();
		for (Task task : taskList) {

			log.info("-------------任务id:" + task.getId()+",taskName:"+task.getName());
			// A per-task try, so one task that fails to move or log does not stop the rest of the
			// list.
			try {
				reassignTask(task.getId(), userAgentDTO.getAgentUserName());
				String comment = ""+task.getAssignee() == null ? "系统" : task.getAssignee() + " 转办任务【"
				+ task.getName() + "】给 " + userAgentDTO.getAgentUserName() + " 办理";
				writeDelegateLog(task.getProcessInstanceId(), comment, task,userAgentDTO);
			} catch (Exception e) {
				log.error("Jeecg-Boot 用户代理任务 UserAgentJob 异常" + e.getMessage(), e);
			}
		}

	}

	/**
	 * Replaces whatever assignee the task had; it returns true on every path, and failures show up
	 * only as exceptions from TaskService.
	 */
	public boolean reassignTask(String taskId, String userCode) {
		taskService.setAssignee(taskId, userCode);
		return true;
	}
	/**
	 * @Description: 任务委派，写入日志
	 * @param processInstanceId
	 * @param msg
	 * @param task
	 */
	private void writeDelegateLog( String processInstanceId, String msg, Task task,UserAgentDTO userAgentDTO) {
		// The instance supplies the business key and process name for the log; when the query
		// finds no running instance, those two fields stay unset and the log row is still saved.
		ProcessInstance processInstance =
				  runtimeService.createProcessInstanceQuery()
				  .processInstanceId(processInstanceId).singleResult();

		ExtActBpmLog logEntity = new ExtActBpmLog();
		if (processInstance != null) {
			logEntity.setBusinessKey(processInstance.getBusinessKey());
			logEntity.setProcName(processInstance.getName());
		}
		logEntity.setOpTime(new Date());
		// The operator is recorded as a fixed system identity, not as the principal or the agent.
		logEntity.setOpUserId("System Job");
		logEntity.setOpUserName("系统任务"); 
		logEntity.setProcInstId(processInstanceId);
		logEntity.setRemarks(msg); logEntity.setTaskDefKey(task.getTaskDefinitionKey());
		logEntity.setTaskId(task.getId()); 
		logEntity.setTaskName(task.getName());
		extActBpmLogService.save(logEntity);
		msg="用户"+task.getName()+"[任务,id:" + task.getId()+",taskName:"+task.getName()+"]委派给"+userAgentDTO.getAgentUserName();
		log.info(msg);

	}
	
}
