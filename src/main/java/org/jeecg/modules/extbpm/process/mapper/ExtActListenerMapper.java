/*
 * Mapper for event listeners that adds two ListenerInfo reads to the inherited CRUD on
 * ExtActListener: one filtered by listener type, one by an array of ids.
 */
package org.jeecg.modules.extbpm.process.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.jeecg.modules.extbpm.process.entity.ExtActListener;
import org.jeecg.modules.extbpm.process.pojo.ListenerInfo;

/**
 * @Description: 事件监听表
 */
public interface ExtActListenerMapper extends BaseMapper<ExtActListener> {


    List<ListenerInfo> getListenerInfoByType(@Param("listenerType") String listenerType);

    List<ListenerInfo> getListenerInfoByIds(@Param("ids") String[] ids);
}
