/*
 * Lombok-generated accessors carry a task id, an assignee-list variable key and assignee ids.
 */
package org.jeecg.modules.bpm.dto;

import java.util.List;

import lombok.Data;

@Data
public class MultiInstanceRequestDto {
	private String taskId;
	private String assigneeListKey;
	private List<String> assignees;
}
