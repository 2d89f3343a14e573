/*
 * Maps a MyBatis query that fetches a process instance's comments as CommentVo objects through an
 * XML-bound statement.
 */
package org.jeecg.modules.bpm.mapper;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.jeecg.modules.bpm.dto.CommentVo;
import org.springframework.stereotype.Repository;

/**
 * <p>
 * Mapper 接口
 * </p>
 *
 */
@Mapper
@Repository
public interface FlowableCommentMapper {


    List<CommentVo> getFlowCommentVosByProcessInstanceId(String processInstanceId);
}
