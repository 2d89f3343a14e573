/*
 * MyBatis-Plus service for ExtActProcessForm with two more lookups: a list of form-type strings
 * for a process id, and rows of string maps for an online code.
 */
package org.jeecg.modules.extbpm.process.service;

import com.baomidou.mybatisplus.extension.service.IService;

import java.util.List;
import java.util.Map;

import org.jeecg.modules.extbpm.process.entity.ExtActProcessForm;

/**
 * @Description: 属性表
 */
public interface IExtActProcessFormService extends IService<ExtActProcessForm> {

    List<String> queryFormTypeByProcessid(String processId);

    public List<Map<String, String>> queryFieldByOnlineCode(String onlineCode);
}
