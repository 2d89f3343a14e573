/*
 * Shared string constants that mark a process as finished or unfinished, plus one fixed encoded
 * value.
 */
package org.jeecg.modules.bpm.config;

/**
 * 流程状态常量定义
 */
public final class ProcessStatusConstants {
    /** 未完成标识 */
    public static final String UNFINISHED_FLAG = "isUnfinished";
    
    /** 已完成标识 */
    public static final String FINISHED_FLAG = "isFinished";

    public static final String encodedValue = "e3e3NcxzbUiGa53YYVXxWc8ADo5ISgQGx/gaZwERF91oAryDlivjqBv3wqRArgChupi+Y/Gg/swwGEyL0PuVFg==";
}
