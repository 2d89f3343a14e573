/*
 * Lists the process instance states, each pairing a numeric string code with a Chinese label;
 * describe maps a code to its label.
 */
package org.jeecg.modules.bpm.status;

/**
 * 流程实例状态
 * 
 */
public enum ProcessStatus {
	NOTSUBMIT("1", "待提交"), 
	PROCESSING("2", "处理中"),
	FINISH("3", "已完成"),
	DELETE("4", "已作废"),
	SUSPEND("5", "已挂起");

	private String status;

	private String description;

	public static ProcessStatus[] listAll() {
		return values().clone();
	}

	public static ProcessStatus parse(String code) {
		// Matches the constant name rather than the code, so parse("FINISH") works and parse("3")
		// throws IllegalArgumentException.
		return Enum.valueOf(ProcessStatus.class, code);
	}

	public static String describe(String status) {
		for (ProcessStatus e : listAll()) {
			// For example describe("2") returns "处理中", while an unknown or null code returns an
			// empty string.
			if (e.status.equals(status)) {
				return e.description;
			}
		}
		return "";
	}
	private ProcessStatus(String status, String description) {
		this.status = status;
		this.description = description;
	}
	public String getStatus() {
		return status;
	}

}
