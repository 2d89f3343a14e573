package org.jeecg.modules.extbpm.process.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import org.jeecg.modules.extbpm.process.entity.ExtActBpmLog;

/**
 * @Description: 流程任务审批日志
 */
public interface ExtActBpmLogMapper extends BaseMapper<ExtActBpmLog> {

}
