package org.jeecg.modules.extbpm.process.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import org.jeecg.modules.extbpm.process.entity.ExtActProcessNodeDeployment;
import org.jeecg.modules.extbpm.process.mapper.ExtActProcessNodeDeploymentMapper;
import org.jeecg.modules.extbpm.process.service.IExtActProcessNodeDeploymentService;
import org.springframework.stereotype.Service;

/**
 * @Description: 流程定义节点配置
 */
@Service(value = "extActProcessNodeDeploymentService")
public class ExtActProcessNodeDeploymentServiceImpl extends ServiceImpl<ExtActProcessNodeDeploymentMapper, ExtActProcessNodeDeployment> implements IExtActProcessNodeDeploymentService {

}
