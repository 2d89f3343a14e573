package org.jeecg.modules.base.service.impl;

import org.jeecg.common.util.UUIDGenerator;
import org.jeecg.modules.base.service.BaseCommonService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the platform's common service: each log is a row of sys_log.
 */
@Service
public class BaseCommonServiceStandIn implements BaseCommonService {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Override
    public void addLog(String logContent, Integer logType, Integer operateType) {
        // Records no user or IP, unlike the platform's log row.
        jdbcTemplate.update("insert into sys_log(id, log_type, log_content, operate_type, create_time) values (?, ?, ?, ?, current_timestamp)",
                UUIDGenerator.generate(), logType, logContent, operateType);
    }
}
