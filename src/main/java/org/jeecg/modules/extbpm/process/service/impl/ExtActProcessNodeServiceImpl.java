/*
 * Service for process node configuration records. It inherits MyBatis-Plus CRUD for
 * ExtActProcessNode through its mapper and adds one lookup, which passes the process key and node
 * code straight to the mapper's query. The argument order is process key first and node code
 * second, despite the method name.
 */
package org.jeecg.modules.extbpm.process.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import org.jeecg.modules.extbpm.process.entity.ExtActProcessNode;
import org.jeecg.modules.extbpm.process.mapper.ExtActProcessNodeMapper;
import org.jeecg.modules.extbpm.process.service.IExtActProcessNodeService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 流程节点配置 服务实现类
 * </p>
 */
@Service("extActProcessNodeService")
public class ExtActProcessNodeServiceImpl extends ServiceImpl<ExtActProcessNodeMapper, ExtActProcessNode> implements IExtActProcessNodeService {

    @Autowired
    private ExtActProcessNodeMapper extActProcessNodeMapper;

    @Override
    public ExtActProcessNode queryByNodeCodeAndProcessKey(String processKey, String nodeCode) {
        return extActProcessNodeMapper.queryByNodeCodeAndProcessKey(processKey, nodeCode);
    }
}
