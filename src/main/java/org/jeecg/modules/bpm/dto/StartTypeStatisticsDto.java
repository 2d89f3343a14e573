/*
 * Row returned by ActivitiMapper.countStartTypeNum: a start type and its process count.
 */
package org.jeecg.modules.bpm.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * 每种发起方式的流程数
 */
@Data
public class StartTypeStatisticsDto implements Serializable {
    private static final long serialVersionUID = 1L;
    private String startType;
    private Long num;
}
