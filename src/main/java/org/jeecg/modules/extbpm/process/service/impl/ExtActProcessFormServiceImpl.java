/*
 * Provides standard CRUD for process-form configuration rows through the base class. It adds two
 * read-only mapper queries: the form types linked to a process id, and the field list of an online
 * form code returned as string maps.
 */
package org.jeecg.modules.extbpm.process.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import java.util.List;
import java.util.Map;

import org.jeecg.modules.extbpm.process.entity.ExtActProcessForm;
import org.jeecg.modules.extbpm.process.mapper.ExtActProcessFormMapper;
import org.jeecg.modules.extbpm.process.service.IExtActProcessFormService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service(value = "extActProcessFormService")
public class ExtActProcessFormServiceImpl extends ServiceImpl<ExtActProcessFormMapper, ExtActProcessForm> implements IExtActProcessFormService {

    /**
     * Same mapper type the base class holds as baseMapper, injected again for the custom queries.
     */
    @Autowired
    private ExtActProcessFormMapper extActProcessFormMapper;

    @Override
    public List<String> queryFormTypeByProcessid(String processId) {
        return extActProcessFormMapper.queryFormTypeByProcessid(processId);
    }

    @Override
    public List<Map<String, String>> queryFieldByOnlineCode(String onlineCode) {
        return extActProcessFormMapper.queryFieldByOnlineCode(onlineCode);
    }
}
