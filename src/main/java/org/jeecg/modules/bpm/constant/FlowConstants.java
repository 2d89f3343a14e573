/*
 * Holds the string constants shared by the workflow code: suffixes for the begin and end nodes of
 * a sub-process, the font used when drawing process diagrams, and the Flowable multi-instance
 * variable names for countersign tasks (instance totals, active and completed counts, loop index
 * and assignee collection).
 */
package org.jeecg.modules.bpm.constant;

/**
 * 流程变量常量参数
 * 
 */
public final class FlowConstants {
	
	/**
	 * 子流程开始节点 
	 */
	public static final String BEGIN_SUFFIX = "_begin";
	
	/**
	 * 子流程结束节点
	 */
	public static final String END_SUFFIX = "_end";
	
	 /**
     * 流程图字体
     */
    public static final String FONT_FAMILY = "宋体";
    
    /**
     * 会签任务总数
     */
    public static final String NR_OF_INSTANCES = "nrOfInstances";
    
    /**
     * 会签人
     */
    public static final String LOOP_ASSIGNEE_COLLECTION = "loopAssigneeCollection";
	
    /**
     * 活动着任务数
     */
    public static final String NR_OF_ACTIVE_INSTANCES = "nrOfActiveInstances";
    
    /**
     * 已完成任务数
     */
    public static final String NR_OF_COMPLETED_INSTANCES = "nrOfCompletedInstances";
    
    /**
     * 索引
     */
    public static final String LOOP_COUNTER = "loopCounter";
    
    public static final String AFTER = "after";
    
    
    public static final String BEFORE="before";
    
}
