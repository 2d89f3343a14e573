/*
 * Shared string and integer constants: model and business statuses, form types, end and task
 * states, and the names of process variables and form-data keys. ConditionEvaluator builds the
 * free-node expression '${NEXT_USER_ID}' from NEXT_USER_ID_VAR. Values are matched by equality, so
 * changing one changes what stored data and BPMN expressions match.
 */
package org.jeecg.modules.extbpm.process.common;

/**
 * 流程常量：模型状态、表单类型、业务状态，以及启动流程时写入、监听器读取的流程变量名
 */
public class ProcessConstants {

    /** 流程模型状态：待发布 / 已发布 */
    public static final Integer STATUS_DRAFT = 0;
    /**
     * Only draft 0 and deployed 1 are declared as model states.
     */
    public static final Integer STATUS_DEPLOYED = 1;

    /** 发起方式：表单设计器 */
    public static final String START_TYPE_DES_FORM = "desform";

    /** 表单类型 */
    public static final String FORM_TYPE_ONLINE = "1";
    /**
     * Form types are the strings '1' to '3', compared as text, not as numbers.
     */
    public static final String FORM_TYPE_CUSTOM = "2";
    public static final String FORM_TYPE_DESFORM = "3";
    /** 表单设计器关联编码前缀 */
    public static final String DESFORM_RELATION_PREFIX = "desform_";

    /** 业务数据的流程状态（与 ProcessStatus 一致） */
    public static final String BPM_STATUS_DRAFT = "1";
    /**
     * Business statuses run draft '1', started '2', passed '3', rejected '4'.
     */
    public static final String BPM_STATUS_STARTED = "2";
    public static final String BPM_STATUS_PASS = "3";
    public static final String BPM_STATUS_REJECT = "4";
    public static final String BPM_STATUS_CANCEL = "1";
    /**
     * Both aliases equal BPM_STATUS_STARTED, so desform and table flows both mark their data '2'
     * when started.
     */
    public static final String DESFORM_FLOW_STATUS = BPM_STATUS_STARTED;
    public static final String TABLE_FLOW_STATUS = BPM_STATUS_STARTED;
    /** 业务表默认的流程状态字段 */
    public static final String BPM_STATUS_FIELD = "bpm_status";

    /** 流程结束方式 */
    public static final String END_TYPE = "END_TYPE";
    /**
     * Values stored under the END_TYPE variable.
     */
    public static final String END_TYPE_PASS = "pass";
    public static final String END_TYPE_REJECT = "reject";

    /** 任务办理状态 */
    public static final String TASK_STATUS_VAR = "TASK_STATUS";
    /**
     * Values stored under the TASK_STATUS variable.
     */
    public static final String TASK_STATUS_HANDLED = "handled";
    public static final String TASK_STATUS_REJECTED = "rejected";
    /** 下一步经办人（自由节点的办理人表达式 ${NEXT_USER_ID}） */
    public static final String NEXT_USER_ID_VAR = "NEXT_USER_ID";

    /** 流程变量 */
    public static final String APPLY_USER_ID = "applyUserId";
    /**
     * Most variable names equal their constant's name; APPLY_USER_ID is 'applyUserId' and
     * PROCESS_KEY_VAR is 'PROCESS_KEY'.
     */
    public static final String BPM_DATA_ID = "BPM_DATA_ID";
    public static final String BPM_TABLE_NAME = "BPM_TABLE_NAME";
    public static final String BPM_FORM_TYPE = "BPM_FORM_TYPE";
    public static final String BPM_USER = "BPM_USER";
    public static final String BPM_AGENT_USER = "BPM_AGENT_USER";
    public static final String BPM_TYPE = "BPM_TYPE";
    public static final String LOGIN_USER = "LOGIN_USER";
    public static final String BUSINESS_KEY = "BUSINESS_KEY";
    public static final String DATA_TABLE = "DATA_TABLE";
    /**
     * DATA_ID and DATA_TABLE are separate names from BPM_DATA_ID and BPM_TABLE_NAME, so each one
     * reads and writes its own variable.
     */
    public static final String DATA_ID = "DATA_ID";
    public static final String PROCESS_KEY_VAR = "PROCESS_KEY";
    public static final String PROCESS_TITLE = "PROCESS_TITLE";
    public static final String PC_FORM_URL = "PC_FORM_URL";
    public static final String MOBILE_FORM_URL = "MOBILE_FORM_URL";
    public static final String MAIN_PROCESS_ID = "MAIN_PROCESS_ID";
    public static final String PARENT_EXECUTION_ID = "PARENT_EXECUTION_ID";
    public static final String SUB_DATA_ID = "SUB_DATA_ID";
    public static final String DESFORM_DATA_ID = "DESFORM_DATA_ID";
    public static final String DESFORM_TABLE_NAME = "DESFORM_TABLE_NAME";
    public static final String TRANSLATE_CODE = "TRANSLATE_CODE";
    public static final String FORM_CODE = "FORM_CODE";
    public static final String BUSINESS_DATA_ID = "BUSINESS_DATA_ID";
    public static final String BUSINESS_FORM_ID = "BUSINESS_FORM_ID";
    public static final String SUBMIT_MODE = "SUBMIT_MODE";

    /** 交给 startDesFormMutilProcess 的表单数据中，流程数据表、数据ID和表单地址的键 */
    public static final String TABLE_NAME_KEY = "tableName";
    /**
     * Keys read from the form-data map; they are camelCase, unlike the variable names above.
     */
    public static final String DATA_ID_KEY = "dataId";
    public static final String FORM_URL_KEY = "formUrl";
    public static final String FORM_URL_MOBILE_KEY = "formUrlMobile";
}
