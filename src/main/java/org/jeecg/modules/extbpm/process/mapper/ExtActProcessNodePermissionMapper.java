package org.jeecg.modules.extbpm.process.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import org.jeecg.modules.extbpm.process.entity.ExtActProcessNodePermission;

/**
 * @Description: 微流程表单权限控制
 */
public interface ExtActProcessNodePermissionMapper extends BaseMapper<ExtActProcessNodePermission> {

}
