package org.jeecg.modules.extbpm.process.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import org.jeecg.modules.extbpm.process.entity.ExtActFlowData;

/**
 * @Description: 流程数据处理
 */
public interface ExtActFlowDataMapper extends BaseMapper<ExtActFlowData> {

}
