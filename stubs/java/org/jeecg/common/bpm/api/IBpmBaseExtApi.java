package org.jeecg.common.bpm.api;

import org.jeecg.common.api.vo.Result;

/**
 * Stand-in for the platform API through which other modules call the workflow module.
 */
public interface IBpmBaseExtApi {
    Result<String> startMutilProcess(String flowCode, String id, String formUrl, String formUrlMobile,
                                     String username, String jsonData) throws Exception;

    Result<String> startDesFormMutilProcess(String flowCode, String id, String formUrl, String formUrlMobile,
                                            String username, String jsonData) throws Exception;

    Result<String> saveMutilProcessDraft(String flowCode, String id, String formUrl, String formUrlMobile,
                                         String username, String jsonData) throws Exception;

    Boolean batchDeleteProcessByAppId(String appId) throws Exception;

    Boolean batchCloseProcessByAppId(String appId) throws Exception;
}
