/*
 * MyBatis-Plus service for ExtActTaskNotification with one void call that takes a notification
 * record.
 */
package org.jeecg.modules.extbpm.process.service;

import com.baomidou.mybatisplus.extension.service.IService;

import org.jeecg.modules.extbpm.process.entity.ExtActTaskNotification;

public interface IExtActTaskNotificationService extends IService<ExtActTaskNotification> {

    void taskNotification(ExtActTaskNotification extActTaskNot);
}
