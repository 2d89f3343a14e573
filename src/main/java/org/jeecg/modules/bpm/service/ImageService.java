package org.jeecg.modules.bpm.service;

/**
 * The image is built from the instance's BPMN, and failures surface as a checked Exception.
 */
public interface ImageService {
    /**
     * 生成 bpmn.xml的图片 根据流程实例id
     * @param proc_ins_id
     * @return
     * @throws Exception
     */
    byte[] generateImageByProcInstId(String proc_ins_id)  throws Exception  ;

}
