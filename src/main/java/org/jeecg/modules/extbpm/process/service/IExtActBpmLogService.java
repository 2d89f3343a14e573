package org.jeecg.modules.extbpm.process.service;

import com.baomidou.mybatisplus.extension.service.IService;

import java.util.List;
import java.util.Map;

import org.flowable.task.api.Task;
import org.jeecg.modules.extbpm.process.entity.ExtActBpmLog;

/**
 * @Description: 流程操作日志
 */
public interface IExtActBpmLogService extends IService<ExtActBpmLog> {

    /**
     * The map is a raw type, so callers get no compile-time check on its key or value types.
     */
    void saveTaskHandBpmLog(String username, Map map, Task task,String procInstId,String rejectMessText );

    void saveTaskLog(String username, Task task, String procInstId, String taskComments);

    /**
     * Unlike saveTaskLog, this takes the reason and a reject text, and the task must be given.
     */
    void saveBpmLog(String username, String reason , Task task, String procInstId, String rejectMessText );

    List<ExtActBpmLog> getBpmLogsbyProcessId(String processInstId);
}
