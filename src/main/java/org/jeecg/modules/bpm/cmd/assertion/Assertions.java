/*
 * Static guard helpers that throw JeecgBootException with the caller's message when a condition
 * fails. Equality uses Objects.equals, so two nulls count as equal, and emptiness follows
 * MyBatis-Plus ObjectUtils.
 */
package org.jeecg.modules.bpm.cmd.assertion;

import com.baomidou.mybatisplus.core.toolkit.ObjectUtils;

import java.util.Objects;

import org.jeecg.common.exception.JeecgBootException;

public class Assertions {

	public static void assertEquals(String msg, Object act, Object exp) {
		if (!Objects.equals(act, exp)) {
			fail(msg);
		}
	}

	public static void assertTrue(String msg, boolean expr) {
		if (!expr) {
			fail(msg);
		}
	}

	public static void assertFalse(String msg, boolean expr) {
		if (expr) {
			fail(msg);
		}
	}

	public static void assertEmpty(String msg,Object exp){
		if(ObjectUtils.isNotEmpty(exp)){
			fail(msg);
		}
	}

	public static void assertNotEmpty(String msg,Object exp){
		if(ObjectUtils.isEmpty(exp)){
			fail(msg);
		}
	}

	public static void fail(String msg) {
		throw new JeecgBootException(msg);
	}

	private Assertions() {
	}
}
