package org.jeecg.common.constant;

/**
 * Stand-in for the platform constants the module reads.
 */
public interface CommonConstant {
    /** A user flagged for sync to the workflow engine. */
    Integer ACT_SYNC_1 = 1;
}
