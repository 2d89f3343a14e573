package org.jeecg.modules.bpm.service;

import java.util.List;

import org.jeecg.modules.bpm.dto.CommentVo;

/**
 * <p>
 *  服务类
 * </p>
 *
 */
public interface IFlowableCommentService {

    //新增评论
    void addComment(CommentVo commentPo);

    //获取评论列表
    List<CommentVo> getFlowCommentVosByProcessInstanceId(String processInstanceId);



    /**
     * 添加自定义审批意见.
     * @param processInstanceId 流程实例id
     * @param taskId 任务id
     * @param userId 用户id
     * @param message 消息
     * @param type 类型
     */
    void addComment(String processInstanceId, String taskId, String userId,String message, String type);

}
