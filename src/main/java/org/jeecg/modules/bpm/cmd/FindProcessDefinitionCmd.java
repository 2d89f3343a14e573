/*
 * Flowable command that resolves one process definition from an id, a key, or a key plus tenant.
 * An id takes priority and is looked up directly. A key without a tenant yields the latest version
 * by key. A key with a tenant yields the latest version for that tenant, optionally falling back
 * to the engine's default tenant. Every miss is logged and then reported through Assertions, and a
 * call with neither id nor key is reported as a parameter error.
 */
package org.jeecg.modules.bpm.cmd;

import cn.hutool.core.text.StrFormatter;
import cn.hutool.core.util.ObjectUtil;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;
import org.flowable.common.engine.impl.interceptor.Command;
import org.flowable.common.engine.impl.interceptor.CommandContext;
import org.flowable.engine.impl.cfg.ProcessEngineConfigurationImpl;
import org.flowable.engine.impl.persistence.entity.ProcessDefinitionEntityManager;
import org.flowable.engine.impl.util.CommandContextUtil;
import org.flowable.engine.repository.ProcessDefinition;
import org.jeecg.common.util.oConvertUtils;
import org.jeecg.modules.bpm.cmd.assertion.Assertions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 查找有效的流程定义
 */
public class FindProcessDefinitionCmd implements Serializable,Command<ProcessDefinition> {

    private static final Logger LOGGER = LoggerFactory.getLogger(FindProcessDefinitionCmd.class);
    private static final long serialVersionUID = 1L;
    protected String processDefinitionId;
    protected String processDefinitionKey;
    /**
     * This field is optional, and a null or empty value selects the key lookup that ignores
     * tenants.
     */
    protected String tenantId;

    public FindProcessDefinitionCmd(String processDefinitionId, String processDefinitionKey, String tenantId) {
        this.processDefinitionId = processDefinitionId;
        this.processDefinitionKey = processDefinitionKey;
        this.tenantId = tenantId;
    }

    /**
     * With only an id, key and tenant stay null, so an unknown id can never fall back to a key
     * search.
     */
    public FindProcessDefinitionCmd(String processDefinitionId) {
        this.processDefinitionId = processDefinitionId;
    }

    public FindProcessDefinitionCmd(String processDefinitionId, String processDefinitionKey) {
        this.processDefinitionId = processDefinitionId;
        this.processDefinitionKey = processDefinitionKey;
    }

    public ProcessDefinition findProcessDefinition(CommandContext commandContext) {

        ProcessEngineConfigurationImpl processEngineConfiguration = CommandContextUtil.getProcessEngineConfiguration(commandContext);
        ProcessDefinitionEntityManager processDefinitionEntityManager = processEngineConfiguration.getProcessDefinitionEntityManager();
        ProcessDefinition processDefinition = null;
        // The id branch ignores key and tenant entirely, even when they are set.
        if (processDefinitionId != null){
            // 只传流程定义ID就可以按流程定义ID查询
            processDefinition = processDefinitionEntityManager.findById(processDefinitionId);
            if (processDefinition == null) {
                LOGGER.error(StrFormatter.format("流程定义不存在,processDefinitionId:{}",processDefinitionId));
            }
            Assertions.assertNotEmpty("流程定义不存在",processDefinition);
        }else if (processDefinitionKey != null && ObjectUtil.isEmpty(tenantId)){
            // 流程定义ID为空的时候，需要判断租户ID是否为空，租户ID为空的情况下，按最后发布的按流程定义KEY查询
            processDefinition = processDefinitionEntityManager.findLatestProcessDefinitionByKey(processDefinitionKey);
            if (processDefinition == null) {
                LOGGER.error(StrFormatter.format("流程定义不存在,processDefinitionKey:{}",processDefinitionKey));
            }
            Assertions.assertNotEmpty("流程定义不存在",processDefinition);
        }else if (processDefinitionKey != null && oConvertUtils.isNotEmpty(tenantId)) {
            processDefinition = processDefinitionEntityManager.findLatestProcessDefinitionByKeyAndTenantId(processDefinitionKey, tenantId);
            if (processDefinition == null) {
                // Fallback is an engine setting. When it is off, a miss in the tenant goes
                // straight to the failure below.
                if (processEngineConfiguration.isFallbackToDefaultTenant()) {
                    // A configured default tenant value is searched next. Without one, the
                    // key-only lookup used for the tenant-free case is applied.
                    if (StringUtils.isNotEmpty(processEngineConfiguration.getDefaultTenantValue())) {
                        processDefinition = processDefinitionEntityManager.findLatestProcessDefinitionByKeyAndTenantId(processDefinitionKey, processEngineConfiguration.getDefaultTenantValue());
                    } else {
                        processDefinition = processDefinitionEntityManager.findLatestProcessDefinitionByKey(processDefinitionKey);
                    }
                    if (processDefinition == null) {
                        LOGGER.error(StrFormatter.format("流程定义不存在,还应用了默认租户的回退,processDefinitionKey:{}",processDefinitionKey));
                    }
                    Assertions.assertNotEmpty("流程定义不存在",processDefinition);
                }else {
                    LOGGER.error(StrFormatter.format("流程定义不存在,processDefinitionKey:{},and 租户ID:{}",processDefinitionKey,tenantId));
                    Assertions.fail("流程定义不存在");
                }
            }
        }else {
            // Both id and key being null ends here, whatever tenant was given.
            Assertions.fail("参数异常");
        }
        return processDefinition;
    }



    @Override
    public ProcessDefinition execute(CommandContext commandContext) {
        return findProcessDefinition(commandContext);
    }
}
