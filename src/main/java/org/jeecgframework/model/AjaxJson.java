/*
 * Carries an Ajax response: a success flag that starts true, a message with a default success
 * text, an optional payload object, and an attributes map that stays null until set.
 */
package org.jeecgframework.model;

import java.util.Map;

public class AjaxJson{
	private boolean success = true;// 是否成功
	private String msg = "操作成功";       // 提示信息
	private Object obj = null;         // 其他信息
	private Map<String, Object> attributes;
	
	
	public Map<String, Object> getAttributes() {
		return attributes;
	}
	public void setAttributes(Map<String, Object> attributes) {
		this.attributes = attributes;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public Object getObj() {
		return obj;
	}
	public void setObj(Object obj) {
		this.obj = obj;
	}
	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}

}
