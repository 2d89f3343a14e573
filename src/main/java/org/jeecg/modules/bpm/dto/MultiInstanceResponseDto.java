/*
 * Lombok-backed holder for multi-instance settings: an untyped type value, a sequential flag and
 * assignee fields.
 */
package org.jeecg.modules.bpm.dto;

import lombok.Data;

@Data
public class MultiInstanceResponseDto {
	private Object type;
	private Boolean isSequential;
	private String assignee;
	private String assigneeList;
}
