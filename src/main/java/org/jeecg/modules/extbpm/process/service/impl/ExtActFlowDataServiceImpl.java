package org.jeecg.modules.extbpm.process.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import org.jeecg.modules.extbpm.process.entity.ExtActFlowData;
import org.jeecg.modules.extbpm.process.mapper.ExtActFlowDataMapper;
import org.jeecg.modules.extbpm.process.service.IExtActFlowDataService;
import org.springframework.stereotype.Service;

/**
 * @Description: 流程发起数据
 */
@Service(value = "extActFlowDataService")
public class ExtActFlowDataServiceImpl extends ServiceImpl<ExtActFlowDataMapper, ExtActFlowData> implements IExtActFlowDataService {

}
