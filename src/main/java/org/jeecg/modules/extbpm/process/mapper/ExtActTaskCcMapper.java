package org.jeecg.modules.extbpm.process.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import org.jeecg.modules.extbpm.process.entity.ExtActTaskCc;

/**
 * @Description: 抄送人
 */
public interface ExtActTaskCcMapper extends BaseMapper<ExtActTaskCc> {

}
