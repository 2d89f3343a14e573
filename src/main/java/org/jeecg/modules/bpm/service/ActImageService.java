package org.jeecg.modules.bpm.service;

import java.util.Map;

/**
 * Both lookups are keyed by process instance id, and checked exceptions pass to the caller.
 */
public interface ActImageService {

    /**
     * 根据流程实例查询流程图
     *
     * @param procInstId
     * @return
     * @throws Exception
     */
    byte[] getFlowImgByProcInstId(String procInstId) throws Exception;

    /**
     * 根据流程实例查询流程信息
     *
     * @param procInstId
     * @return
     * @throws Exception
     */
    Map getFlowMsgByProcInstId(String procInstId) throws Exception;
}
