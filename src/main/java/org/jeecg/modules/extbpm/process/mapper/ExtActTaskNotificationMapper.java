package org.jeecg.modules.extbpm.process.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import org.jeecg.modules.extbpm.process.entity.ExtActTaskNotification;

/**
 * @Description: 通知人
 */
public interface ExtActTaskNotificationMapper extends BaseMapper<ExtActTaskNotification> {

}
