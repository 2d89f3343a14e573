/*
 * MyBatis-Plus service for ExtActProcessNode with one lookup of a single node, which takes the
 * process key first and the node code second.
 */
package org.jeecg.modules.extbpm.process.service;

import com.baomidou.mybatisplus.extension.service.IService;

import org.jeecg.modules.extbpm.process.entity.ExtActProcessNode;

/**
 * @Description: 节点表
 */
public interface IExtActProcessNodeService extends IService<ExtActProcessNode> {

    ExtActProcessNode queryByNodeCodeAndProcessKey(String processKey, String nodeCode);
}
