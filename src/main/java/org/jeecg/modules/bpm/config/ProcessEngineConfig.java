/*
 * Adjusts the Flowable engine configuration before Spring Boot builds the engine. It installs a
 * custom diagram generator and fonts, swaps id generation for MyBatis-Plus string ids, and
 * switches the database type for Dameng and Kingbase connections. It also registers a global
 * listener, a task-created listener and a custom job handler. configure is the entry point the
 * Flowable starter calls; it calls setFlowableDataSource, which opens one connection from the
 * injected DataSource, and the @Bean method createProcessDiagramGenerator.
 */
package org.jeecg.modules.bpm.config;

import com.baomidou.mybatisplus.core.toolkit.IdWorker;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.sql.DataSource;

import org.flowable.common.engine.api.FlowableException;
import org.flowable.common.engine.api.delegate.event.FlowableEngineEventType;
import org.flowable.common.engine.impl.cfg.IdGenerator;
import org.flowable.image.ProcessDiagramGenerator;
import org.flowable.spring.SpringProcessEngineConfiguration;
import org.flowable.spring.boot.EngineConfigurationConfigurer;
import org.jeecg.modules.bpm.job.CustomTimeStartJobEventHandler;
import org.jeecg.modules.bpm.service.diagram.generator.CustomProcessDiagramGenerator;
import org.jeecg.modules.extbpm.listener.global.GlobalEventListener;
import org.jeecg.modules.extbpm.listener.global.TaskCreatedEventListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;

/**
 * flow 配置
 */
@Configuration("flowableEngineConfiguration")
public class ProcessEngineConfig implements EngineConfigurationConfigurer<SpringProcessEngineConfiguration> {
    private static final Logger LOGGER = LoggerFactory.getLogger(ProcessEngineConfig.class);
    /**
     * 数据源
     */
    @Autowired
    public DataSource dataSource;
    /**
     * 任务创建事件监听器（延迟注入：它依赖的引擎服务在引擎建成后才有）
     */
    @Lazy
    @Autowired
    private TaskCreatedEventListener taskCreatedEventListener;
    /**
     * 重写Flowable配置
     */
    @Override
    public void configure(SpringProcessEngineConfiguration springProcessEngineConfiguration) {
        // 添加自定义 流程图生成器
        springProcessEngineConfiguration.setProcessDiagramGenerator(createProcessDiagramGenerator());
        // 添加自定义字体
        springProcessEngineConfiguration.setActivityFontName("宋体");
        // Label and annotation text reuse the activity font, so all text in generated diagrams
        // uses one font family.
        springProcessEngineConfiguration.setLabelFontName("宋体");
        springProcessEngineConfiguration.setAnnotationFontName("宋体");
        // 切换id生成器
        springProcessEngineConfiguration.setIdGenerator(new IdGenerator() {
            @Override
            public String getNextId() {
                try {
                    // Each engine id comes from MyBatis-Plus IdWorker as a numeric string. Any
                    // failure is rethrown as FlowableException, so the engine sees its own
                    // exception type.
                    return IdWorker.getIdStr();
                } catch (Exception e) {
                    throw new FlowableException("生成ID失败", e);
                }
            }
        });
        
        /** 验证数据库类型 */
        this.setFlowableDataSource(springProcessEngineConfiguration);
        
        //全局流程监听器
        HashMap typedListeners = new HashMap<>();
        // The typed map starts empty and becomes GlobalEventListener's handler table. The list
        // holds that single listener as the engine's global listener.
        List eventListeners = new ArrayList<>();
        // 实际事件执行器
        GlobalEventListener myListener =new GlobalEventListener();
        // 设置事件处理器映射
        myListener.setHandlers(typedListeners);
        eventListeners.add(myListener);
        springProcessEngineConfiguration.setEventListeners(eventListeners);
        // TASK_CREATED events go only to taskCreatedEventListener. Because it is injected lazily
        // as a proxy, its real bean is first resolved when a call reaches it, after the engine
        // exists.
        springProcessEngineConfiguration.setTypedEventListeners(Collections.singletonMap(
                FlowableEngineEventType.TASK_CREATED.name(), Collections.singletonList(taskCreatedEventListener)));
        springProcessEngineConfiguration.addCustomJobHandler(new CustomTimeStartJobEventHandler());
    }
    
    /** 验证数据库类型，重置Flowable数据源类型及实例 */
    private void setFlowableDataSource(SpringProcessEngineConfiguration sprinProcEngConfig){
        long start = System.currentTimeMillis();
        // Try-with-resources closes the connection even if reading metadata fails. The connection
        // is used only to read the product name.
        try (Connection connection = dataSource.getConnection()) {
            // The product name is lower-cased and searched for substrings. Any name containing
            // "dm" gets the Oracle dialect, one containing "kingbase" gets the Postgres dialect,
            // and other names leave Flowable's settings untouched.
            String databaseProductName = connection.getMetaData().getDatabaseProductName();
            //兼容达梦flowable逻辑
            if(databaseProductName.toLowerCase().indexOf("dm") >= 0){
                sprinProcEngConfig.setDataSource(this.dataSource);
                sprinProcEngConfig.setDatabaseType("oracle");
                long st = System.currentTimeMillis();
                LOGGER.info("ProcessEngine 兼容达梦逻辑耗时："+(st-start)+"ms");
            }
            //兼容人大金仓逻辑
            if(databaseProductName.toLowerCase().indexOf("kingbase") >= 0){
                sprinProcEngConfig.setDataSource(this.dataSource);
                sprinProcEngConfig.setDatabaseType("postgres");
                long st = System.currentTimeMillis();
                LOGGER.info("ProcessEngine 兼容人大金仓逻辑耗时："+(st-start)+"ms");
            }
        } catch (SQLException e) {
            // A SQLException is only logged, so startup goes on with whatever database type
            // Flowable would otherwise use.
            LOGGER.error(e.getMessage(),e);
        }
    }

    /**
     * 自定义流程图生成器
     */
    @Bean("customProcessDiagramGenerator")
    public ProcessDiagramGenerator createProcessDiagramGenerator() {
        return new CustomProcessDiagramGenerator();
    }
}
