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
    void saveTaskHandBpmLog(String taskCode, Map map, Task handTask,String srcTaskId,String trueName );

    void saveTaskLog(String actionCode, Task handTask, String srcTaskId, String trueName);

    /**
     * Unlike saveTaskLog, this takes the process instance id explicitly instead of relying on the
     * task.
     */
    void saveBpmLog(String proInstId, String actionCode , Task handTask, String srcTaskId, String trueName );

    List<ExtActBpmLog> getBpmLogsbyProcessId(String processInstId);
}
