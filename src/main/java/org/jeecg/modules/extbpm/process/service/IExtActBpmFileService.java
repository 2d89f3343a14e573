/*
 * MyBatis-Plus service for ExtActBpmFile, adding nothing beyond the inherited IService operations.
 */
package org.jeecg.modules.extbpm.process.service;

import com.baomidou.mybatisplus.extension.service.IService;

import org.jeecg.modules.extbpm.process.entity.ExtActBpmFile;

public interface IExtActBpmFileService extends IService<ExtActBpmFile> {

}
