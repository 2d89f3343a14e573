/*
 * Flowable diagram generator whose six-argument generateDiagram forwards to the full overload,
 * with FlowConstants.FONT_FAMILY for activity, label and annotation text and a null class loader.
 */
package org.jeecg.modules.bpm.service.diagram.generator;

import java.io.InputStream;
import java.util.List;

import org.flowable.bpmn.model.BpmnModel;
import org.flowable.image.impl.DefaultProcessDiagramGenerator;
import org.jeecg.modules.bpm.constant.FlowConstants;

/**
 * 流程图生成器：未指定字体时用流程图字体绘制
 */
public class CustomProcessDiagramGenerator extends DefaultProcessDiagramGenerator {

    /**
     * Other overloads, including those that take font names, are inherited unchanged.
     */
    @Override
    public InputStream generateDiagram(BpmnModel bpmnModel, String imageType, List<String> highLightedActivities,
                                       List<String> highLightedFlows, double scaleFactor, boolean drawSequenceFlowNameWithNoLabelDI) {
        return generateDiagram(bpmnModel, imageType, highLightedActivities, highLightedFlows, FlowConstants.FONT_FAMILY,
                FlowConstants.FONT_FAMILY, FlowConstants.FONT_FAMILY, null, scaleFactor, drawSequenceFlowNameWithNoLabelDI);
    }
}
