package org.jeecg.common.constant.enums;

/**
 * Stand-in for the platform's low-code app actions.
 */
public enum LowAppAopEnum {
    ADD
}
