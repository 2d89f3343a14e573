package org.jeecg.modules.extbpm.process.service;

import com.baomidou.mybatisplus.extension.service.IService;

import org.jeecg.modules.extbpm.process.entity.ExtActProcessNode;

/**
 * @Description: 节点表
 */
public interface IExtActProcessNodeService extends IService<ExtActProcessNode> {

    /**
     * The second argument is named procId but is matched as the process key, as the method name
     * says.
     */
    ExtActProcessNode queryByNodeCodeAndProcessKey(String code, String procId);
}
