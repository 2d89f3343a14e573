/*
 * MyBatis-Plus service for ExtActProcessNodePermission records, with only the inherited IService
 * operations.
 */
package org.jeecg.modules.extbpm.process.service;

import com.baomidou.mybatisplus.extension.service.IService;

import org.jeecg.modules.extbpm.process.entity.ExtActProcessNodePermission;

public interface IExtActProcessNodePermissionService extends IService<ExtActProcessNodePermission> {

}
