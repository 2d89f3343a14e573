/*
 * Flowable command that deploys a saved editor model. It checks that the model exists and has
 * editor source, then loads the source bytes and registers them as a resource named after the
 * model id. It parses the same bytes with a StAX reader to take the main process id as the
 * deployment key. It applies the tenant when one is present, deploys, and writes the new
 * deployment id onto the passed Model object.
 */
package org.jeecg.modules.bpm.cmd;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Serializable;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import org.flowable.bpmn.converter.BpmnXMLConverter;
import org.flowable.bpmn.model.BpmnModel;
import org.flowable.common.engine.impl.interceptor.Command;
import org.flowable.common.engine.impl.interceptor.CommandContext;
import org.flowable.engine.RepositoryService;
import org.flowable.engine.impl.util.CommandContextUtil;
import org.flowable.engine.repository.Deployment;
import org.flowable.engine.repository.DeploymentBuilder;
import org.flowable.engine.repository.Model;
import org.jeecg.common.util.oConvertUtils;
import org.jeecg.modules.bpm.cmd.assertion.Assertions;

/**
 * 发布已设计好的流程
 */
public class DeployProcessCmd implements Serializable, Command<Deployment> {

    private static final long serialVersionUID = 1L;

    private String modelId;

    private Model model;

    public DeployProcessCmd(String modelId, Model model) {
        this.modelId = modelId;
        this.model = model;
    }


    public Deployment deployModel(CommandContext commandContext) {
        Deployment deployment = null;
        RepositoryService repositoryService = CommandContextUtil.getProcessEngineConfiguration(commandContext).getRepositoryService();
        if (model == null) {
            Assertions.fail("流程模型不存在:"+modelId);
        }
        if (!model.hasEditorSource()) {
            Assertions.fail("资源不存在,流程模型:"+modelId);
        }
        // The source is loaded by the modelId argument, while the resource name below uses
        // model.getId().
        byte[] bytes = CommandContextUtil.getProcessEngineConfiguration(commandContext).getModelEntityManager().findEditorSourceByModelId(modelId);
        if (bytes == null ) {
            Assertions.fail("资源不存在,流程模型:"+modelId);
        }

        try {
            DeploymentBuilder deploymentBuilder = repositoryService.createDeployment();
            // For a model id of m1 the resource is m1.bpmn20.xml, and that name is also the
            // deployment name.
            String fileName = model.getId() + ".bpmn20.xml";
            deploymentBuilder.addInputStream(fileName, new ByteArrayInputStream(bytes));

            deploymentBuilder.name(fileName);
            deploymentBuilder.category(model.getCategory());

            // 禁止解析外部实体和DTD
            XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
            xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            // A fresh stream over the same bytes is built, so the stream handed to the builder
            // stays unread until deploy.
            XMLStreamReader xmlStreamReader = xmlInputFactory.createXMLStreamReader(new InputStreamReader(new ByteArrayInputStream(bytes), "UTF-8"));
            BpmnModel bpmnModel = new BpmnXMLConverter().convertToBpmnModel(xmlStreamReader);
            // The deployment key comes from the main process id inside the XML, not from the
            // model's own key.
            deploymentBuilder.key(bpmnModel.getMainProcess().getId());
            String tenantId = model.getTenantId();
            if(oConvertUtils.isNotEmpty(tenantId)){
                deploymentBuilder.tenantId(tenantId);
            }
            deployment = deploymentBuilder.deploy();
            if(deployment != null){
                model.setDeploymentId(deployment.getId());
            }
        } catch (Exception e) {
            Assertions.fail("发布失败");
        }
        return deployment;
    }

    @Override
    public Deployment execute(CommandContext commandContext) {
        return deployModel(commandContext);
    }
}
