package org.jeecg.modules.extbpm.process.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import org.jeecg.modules.extbpm.process.entity.ExtActBpmFile;
import org.jeecg.modules.extbpm.process.mapper.ExtActBpmFileMapper;
import org.jeecg.modules.extbpm.process.service.IExtActBpmFileService;
import org.springframework.stereotype.Service;

/**
 * <p>
 * ExtActBpmFile 服务实现类
 * </p>
 *
 */
@Service("extActBpmFileService")
public class ExtActBpmFileServiceImpl extends ServiceImpl<ExtActBpmFileMapper, ExtActBpmFile> implements IExtActBpmFileService {

}
