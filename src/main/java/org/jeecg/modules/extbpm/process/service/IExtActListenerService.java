/*
 * MyBatis-Plus service for ExtActListener that also returns ListenerInfo lists, chosen either by a
 * listener type or by an array of ids.
 */
package org.jeecg.modules.extbpm.process.service;

import com.baomidou.mybatisplus.extension.service.IService;

import java.util.List;

import org.jeecg.modules.extbpm.process.entity.ExtActListener;
import org.jeecg.modules.extbpm.process.pojo.ListenerInfo;

public interface IExtActListenerService extends IService<ExtActListener> {

    List<ListenerInfo> getListenerInfoByType(String listenerType);

    List<ListenerInfo> getListenerInfoByIds(String[] ids);
}
