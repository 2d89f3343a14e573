/*
 * MyBatis-Plus service for ExtActDesignFlowData that also declares two lookups returning
 * DesFormFlowDTO lists, one of them filtered by a type string.
 */
package org.jeecg.modules.extbpm.process.service;

import com.baomidou.mybatisplus.extension.service.IService;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.jeecg.modules.extbpm.process.entity.ExtActDesignFlowData;
import org.jeecg.modules.extbpm.process.pojo.DesFormFlowDTO;

/**
 * @Description: 设计的流程
 */
public interface IExtActDesignFlowDataService extends IService<ExtActDesignFlowData> {

    List<DesFormFlowDTO> getDesFormFlows();

    List<DesFormFlowDTO> getDesFormFlowsByProcType(String type);

    /**
     * Takes the main record together with the current HTTP request and returns a String.
     */
    String saveAndStartDesFormMutilProcess(ExtActDesignFlowData mainData, HttpServletRequest request);

}
