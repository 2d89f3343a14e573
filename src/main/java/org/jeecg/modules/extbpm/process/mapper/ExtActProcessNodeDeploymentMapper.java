package org.jeecg.modules.extbpm.process.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import org.jeecg.modules.extbpm.process.entity.ExtActProcessNodeDeployment;

/**
 * @Description: 节点配置表
 */
public interface ExtActProcessNodeDeploymentMapper extends BaseMapper<ExtActProcessNodeDeployment> {

}
