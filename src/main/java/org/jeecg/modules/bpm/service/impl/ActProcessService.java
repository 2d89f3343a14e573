/*
 * Spring service over Flowable's RepositoryService, RuntimeService and HistoryService for process
 * definitions and deployments. Queries return plain maps or mapper rows. exportDiagram renders an
 * instance's diagram into the HTTP response using the engine's configured generator and fonts.
 * Suspending or activating by id cascades to running instances, and the by-key variants repeat
 * that for each matching version.
 */
package org.jeecg.modules.bpm.service.impl;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipInputStream;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.flowable.bpmn.model.BpmnModel;
import org.flowable.engine.HistoryService;
import org.flowable.engine.ProcessEngineConfiguration;
import org.flowable.engine.RepositoryService;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.history.HistoricActivityInstance;
import org.flowable.engine.history.HistoricProcessInstance;
import org.flowable.engine.repository.DeploymentBuilder;
import org.flowable.engine.repository.ProcessDefinition;
import org.flowable.engine.repository.ProcessDefinitionQuery;
import org.jeecg.common.util.oConvertUtils;
import org.jeecg.modules.bpm.dto.StartTypeStatisticsDto;
import org.jeecg.modules.bpm.mapper.ActivitiMapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * 流程引擎中的流程定义：查询、部署、挂起与激活、删除部署、资源与流程图
 */
@Service("actProcessService")
public class ActProcessService {

    /**
     * Engine services are injected by Spring; the mapper serves the start-type count.
     */
    @Autowired
    private RepositoryService repositoryService;
    @Autowired
    private RuntimeService runtimeService;
    @Autowired
    private HistoryService historyService;
    @Autowired
    private ProcessEngineConfiguration processEngineConfiguration;
    @Autowired
    private ActivitiMapper activitiMapper;

    /**
     * 流程定义列表，可按 key、name 过滤
     */
    public List<Map<String, Object>> listProcessDefinitions(Map<String, Object> requestParams) {
        // Key ascending, then version descending, so the newest version of each key comes first.
        ProcessDefinitionQuery query = repositoryService.createProcessDefinitionQuery().orderByProcessDefinitionKey().asc()
                .orderByProcessDefinitionVersion().desc();
        if (oConvertUtils.isNotEmpty(requestParams.get("key"))) {
            // Filters are substring matches: key 'leave' becomes the LIKE pattern '%leave%'.
            query.processDefinitionKeyLike("%" + requestParams.get("key") + "%");
        }
        if (oConvertUtils.isNotEmpty(requestParams.get("name"))) {
            query.processDefinitionNameLike("%" + requestParams.get("name") + "%");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (ProcessDefinition definition : query.list()) {
            Map<String, Object> map = new HashMap<>(10);
            map.put("id", definition.getId());
            map.put("key", definition.getKey());
            map.put("name", definition.getName());
            map.put("version", definition.getVersion());
            map.put("deploymentId", definition.getDeploymentId());
            map.put("resourceName", definition.getResourceName());
            map.put("diagramResourceName", definition.getDiagramResourceName());
            map.put("suspended", definition.isSuspended());
            list.add(map);
        }
        return list;
    }

    /**
     * 部署上传的流程文件：zip、bar 为压缩包，其余按文件名部署
     */
    public void deployFile(MultipartFile file) throws Exception {
        String fileName = file.getOriginalFilename();
        String extension = FilenameUtils.getExtension(fileName);
        // The deployment is named after the uploaded file name.
        DeploymentBuilder builder = repositoryService.createDeployment().name(fileName);
        try (InputStream in = file.getInputStream()) {
            // The extension is compared case-sensitively: 'a.zip' is unpacked as an archive, while
            // 'a.ZIP' is deployed as a single resource.
            if ("zip".equals(extension) || "bar".equals(extension)) {
                builder.addZipInputStream(new ZipInputStream(in));
            } else {
                // The resource keeps the upload's name; Flowable parses it as a process only when
                // the name ends in '.bpmn20.xml' or '.bpmn'.
                builder.addInputStream(fileName, in);
            }
            // deploy runs inside the try, so the stream is still open while Flowable reads it.
            builder.deploy();
        }
    }

    public void activateDefinition(String id) {
        // true also activates the definition's process instances; a null date means now.
        repositoryService.activateProcessDefinitionById(id, true, null);
    }

    public void suspendDefinition(String id) {
        // true also suspends the running instances; a null date means now.
        repositoryService.suspendProcessDefinitionById(id, true, null);
    }

    /**
     * 挂起该 key 下所有激活的版本
     */
    public void suspendProcessByKey(String key) {
        // active() skips versions that are already suspended, so each version is suspended once.
        for (ProcessDefinition definition : repositoryService.createProcessDefinitionQuery().processDefinitionKey(key).active().list()) {
            suspendDefinition(definition.getId());
        }
    }

    /**
     * 激活该 key 下所有挂起的版本
     */
    public void activateProcessByKey(String key) {
        for (ProcessDefinition definition : repositoryService.createProcessDefinitionQuery().processDefinitionKey(key).suspended().list()) {
            activateDefinition(definition.getId());
        }
    }

    public void deleteDeployment(String deploymentId) {
        // true cascades, so the deployment's instances, history and jobs are deleted too.
        repositoryService.deleteDeployment(deploymentId, true);
    }

    public InputStream getResourceStream(String deploymentId, String resourceName) {
        // The caller owns the returned stream and must close it.
        return repositoryService.getResourceAsStream(deploymentId, resourceName);
    }

    /**
     * 流程实例的 PNG 流程图，高亮当前活动节点与走过的连线
     */
    public void exportDiagram(HttpServletResponse response, String processInstanceId) throws Exception {
        // singleResult gives null for an unknown id, and the next line then throws
        // NullPointerException, so the id must exist in history.
        HistoricProcessInstance instance = historyService.createHistoricProcessInstanceQuery().processInstanceId(processInstanceId).singleResult();
        BpmnModel bpmnModel = repositoryService.getBpmnModel(instance.getProcessDefinitionId());
        // A finished instance has no active activity, so no node is highlighted as current.
        List<String> activeActivityIds = instance.getEndTime() == null
                ? runtimeService.getActiveActivityIds(processInstanceId) : Collections.emptyList();
        // The flows taken are read from history as activity instances of type 'sequenceFlow'.
        List<String> flows = historyService.createHistoricActivityInstanceQuery().processInstanceId(processInstanceId)
                .activityType("sequenceFlow").list().stream().map(HistoricActivityInstance::getActivityId).collect(Collectors.toList());
        // Fonts and the class loader come from the engine configuration; the diagram is drawn at
        // scale 1.0 with flow names shown.
        try (InputStream in = processEngineConfiguration.getProcessDiagramGenerator().generateDiagram(bpmnModel, "png",
                activeActivityIds, flows, processEngineConfiguration.getActivityFontName(), processEngineConfiguration.getLabelFontName(),
                processEngineConfiguration.getAnnotationFontName(), processEngineConfiguration.getClassLoader(), 1.0, true)) {
            // The content type is set before the body is written.
            response.setContentType("image/png");
            IOUtils.copy(in, response.getOutputStream());
        }
    }

    public List<StartTypeStatisticsDto> countStartTypes(String lowAppId) {
        // lowAppId goes unchanged to the mapper query.
        return activitiMapper.countStartTypeNum(lowAppId);
    }
}
