package org.jeecg.modules.base.service;

/**
 * Stand-in for the platform's common service: system log rows.
 */
public interface BaseCommonService {
    void addLog(String logContent, Integer logType, Integer operateType);
}
