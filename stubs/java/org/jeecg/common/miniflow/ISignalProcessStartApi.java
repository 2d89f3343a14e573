package org.jeecg.common.miniflow;

import org.jeecg.common.desform.vo.DesignFormDataVo;

/**
 * Stand-in for the mini-flow module's API. No bean implements it here: the module handles its absence.
 */
public interface ISignalProcessStartApi {
    void batchSyncDateFieldTriggerProcessJob(String processKey);

    void setTimeTriggerProcessJobStartTime(String processKey);

    void signalStartProcess(String action, String dataId, DesignFormDataVo data, String formCode, String tenantId);
}
