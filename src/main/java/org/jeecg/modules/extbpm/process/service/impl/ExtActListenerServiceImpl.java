/*
 * Looks up workflow listener definitions as ListenerInfo objects, either by listener type or by a
 * set of ids, by handing each query to the listener mapper. The base class supplies standard CRUD
 * for listener rows.
 */
package org.jeecg.modules.extbpm.process.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import java.util.List;

import org.jeecg.modules.extbpm.process.entity.ExtActListener;
import org.jeecg.modules.extbpm.process.mapper.ExtActListenerMapper;
import org.jeecg.modules.extbpm.process.pojo.ListenerInfo;
import org.jeecg.modules.extbpm.process.service.IExtActListenerService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @Description: 流程监听器表
 */
@Service(value = "extActListenerService")
public class ExtActListenerServiceImpl extends ServiceImpl<ExtActListenerMapper, ExtActListener> implements IExtActListenerService {

    /**
     * Same mapper type the base class holds as baseMapper, injected again to call its custom
     * queries.
     */
    @Autowired
    private ExtActListenerMapper extActListenerMapper;

    @Override
    public List<ListenerInfo> getListenerInfoByType(String type) {
        return extActListenerMapper.getListenerInfoByType(type);
    }

    @Override
    public List<ListenerInfo> getListenerInfoByIds(String[] ids) {
        // The id array is passed to the mapper unchanged.
        return extActListenerMapper.getListenerInfoByIds(ids);
    }

}
