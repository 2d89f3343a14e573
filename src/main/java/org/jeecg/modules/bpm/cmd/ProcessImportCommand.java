/*
 * Reads a BPMN file from an uploaded multipart request and turns its main process into an
 * ExtActProcess record, run as a Flowable command. The constructor validates the request and keeps
 * the first uploaded file and its name. execute then hands the command context to importProcess,
 * which adds the file to a new deployment builder, parses it into a BpmnModel and copies the raw
 * XML, process id, name and documentation into the returned entity.
 */
package org.jeecg.modules.bpm.cmd;

import com.google.common.io.CharStreams;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

import org.flowable.bpmn.converter.BpmnXMLConverter;
import org.flowable.bpmn.model.BpmnModel;
import org.flowable.common.engine.impl.interceptor.Command;
import org.flowable.common.engine.impl.interceptor.CommandContext;
import org.flowable.common.engine.impl.util.io.InputStreamSource;
import org.flowable.engine.ProcessEngineConfiguration;
import org.flowable.engine.RepositoryService;
import org.flowable.engine.impl.util.CommandContextUtil;
import org.flowable.engine.repository.DeploymentBuilder;
import org.jeecg.common.util.oConvertUtils;
import org.jeecg.modules.bpm.cmd.assertion.Assertions;
import org.jeecg.modules.bpm.cmd.assertion.BpmProcessUtils;
import org.jeecg.modules.extbpm.process.entity.ExtActProcess;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

/**
 * 加载流程定义
 *
 */

public class ProcessImportCommand implements Serializable, Command<ExtActProcess> {
    private static final Logger log = LoggerFactory.getLogger(ProcessImportCommand.class);
    private static final long serialVersionUID = 1L;

    private String fileName;

    private MultipartFile file;

    /**
     * Requires a multipart request with at least one file; otherwise the error is logged and
     * reported through Assertions.fail with the message 导入失败.
     */
    public ProcessImportCommand(HttpServletRequest request) {
        if (!(request instanceof MultipartHttpServletRequest)) {
            log.error("请求必须是MultipartHttpServletRequest的实例");
            Assertions.fail("导入失败");
        }
        MultipartHttpServletRequest multipartRequest = (MultipartHttpServletRequest) request;
        if (multipartRequest.getFileMap().size() == 0) {
            log.error("请求文件为空");
            Assertions.fail("导入失败");
        }
        // Only the first entry of the file map is kept; any further uploaded files are ignored.
        this.file = multipartRequest.getFileMap().values().iterator().next();
        this.fileName = file.getOriginalFilename();
        BpmProcessUtils.checkFileName(fileName);
    }

    /**
     * Any failure while reading or parsing is logged and reported as "导入失败"; a non-bpmn file
     * name yields an empty result.
     */
    public ExtActProcess importProcess(CommandContext commandContext) {

        ProcessEngineConfiguration processEngineConfiguration = CommandContextUtil.getProcessEngineConfiguration(commandContext);
        RepositoryService repositoryService = processEngineConfiguration.getRepositoryService();
        DeploymentBuilder deploymentBuilder = repositoryService.createDeployment();

        boolean bpmnFile = BpmProcessUtils.isBpmnFile(fileName);

        ExtActProcess extActProcess = new ExtActProcess();
        // The upload is opened three times so that the deployment, the BPMN parser and the raw XML
        // copy each read their own stream; the try-with-resources block closes all three.
        try (InputStream deployStream = file.getInputStream();
             InputStream parseStream = file.getInputStream();
             InputStream xmlStream = file.getInputStream()) {
            if (bpmnFile) {

                deploymentBuilder.addInputStream(fileName, deployStream);

                //获取元素
                InputStreamSource inputStreamSource = new InputStreamSource(parseStream);
                // Parses without schema validation and without safe-XML mode, reading the bytes as
                // UTF-8.
                BpmnModel bpmnModel = new BpmnXMLConverter().convertToBpmnModel(inputStreamSource, false, false, "UTF-8");
                org.flowable.bpmn.model.Process mainProcess = bpmnModel.getMainProcess();
                // Fields are filled only when the model has a main process; otherwise the entity
                // is returned with them unset.
                if (oConvertUtils.isNotEmpty(mainProcess)) {
                    //1.processXml
                    extActProcess.setProcessXml(CharStreams.toString(new InputStreamReader(xmlStream, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
                    //2.processKey
                    extActProcess.setProcessKey(mainProcess.getId());
                    //3.name
                    extActProcess.setProcessName(mainProcess.getName());
                    //4.note
                    extActProcess.setNote(mainProcess.getDocumentation());

                }


            }
        } catch (Exception e) {
            // Only the exception message is logged, not the stack trace.
            log.error("导入异常:{}",e.getMessage());
            Assertions.fail("导入失败");

        }

        return extActProcess;
    }

    @Override
    public ExtActProcess execute(CommandContext commandContext) {
        return importProcess(commandContext);
    }

}
