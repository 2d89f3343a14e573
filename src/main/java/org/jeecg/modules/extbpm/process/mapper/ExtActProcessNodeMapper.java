/*
 * Mapper for process node settings. It looks up one node by process key and node code, lists all
 * nodes of a process key, and deletes nodes scoped to a process id and a node list.
 */
package org.jeecg.modules.extbpm.process.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.jeecg.modules.extbpm.process.entity.ExtActProcessNode;

/**
 * @Description: 节点配置表
 */
public interface ExtActProcessNodeMapper extends BaseMapper<ExtActProcessNode> {

    ExtActProcessNode queryByNodeCodeAndProcessKey(@Param("processKey")String processKey,@Param("nodeCode")String nodeCode);
    List<ExtActProcessNode> queryAllNodesByProcessKey(@Param("processKey")String processKey);

    void deleteNodeByProcessId(@Param("processId")String processId,
                               @Param("nodeList") List<String> nodeList);
}
