/*
 * Declares MyBatis-Plus mapper queries over the Flowable history and runtime tables, plus one
 * lookup in low_app. Methods with @Select carry their SQL inline, while the others have no
 * annotation, so MyBatis binds them by method name to mapped statements in the XML mapper for this
 * interface. Each call is independent and the interface holds no state. Paging methods take a Page
 * first so the pagination interceptor can add limit and count clauses.
 */
package org.jeecg.modules.bpm.mapper;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.flowable.idm.api.User;
import org.jeecg.modules.bpm.dto.ActHiActinstDTO;
import org.jeecg.modules.bpm.dto.ActRuTaskDTO;
import org.jeecg.modules.bpm.dto.ActTaskCcDTO;
import org.jeecg.modules.bpm.dto.StartTypeStatisticsDto;
import org.jeecg.modules.bpm.dto.TaskDTO;
import org.jeecg.modules.bpm.dto.UserAgentDTO;

public interface ActivitiMapper extends BaseMapper {
    /**
     * Filters by EXECUTION_ID_ equal to the process instance id, so only variables stored on the
     * root execution match. Because the result is a single String, MyBatis throws if more than one
     * row matches and returns null if none does.
     */
    @Select("select TEXT_ from act_hi_varinst where NAME_= #{name} and EXECUTION_ID_= #{proid}")
    String getHisVarinst(@Param("name") String name, @Param("proid") String proid);

    List<String> getHisVarinstProidsWithIn(@Param("text") String text, @Param("procInstIdList") List<String> procInstIdList);

    /**
     * Oldest active task comes first, and the list is empty when the instance has no active task
     * at that node.
     */
    @Select("select ID_ from act_ru_task where PROC_INST_ID_= #{proInsId} and TASK_DEF_KEY_= #{taskDefKey} order by CREATE_TIME_")
    List<String> getTaskIdByProins(@Param("proInsId") String proid, @Param("taskDefKey") String taskDefKey);

    List<TaskDTO> getHistoryTasks(Page page, @Param("userName") String userName, @Param("processDefinitionId") String processDefinitionId,
                               @Param("processDefinitionName") String processDefinitionName, @Param("procInstIdList") List<String> procInstIdList,
                               @Param("processKeyList") List<String> processKeyList);

    List<TaskDTO> getAllHistoryTasks(Page page, @Param("processDefinitionId") String processDefinitionId,
                                  @Param("processDefinitionName") String processDefinitionName);

    List<TaskDTO> getAllCcHistoryTasks(Page page, @Param("ccUserName") String ccUserName, @Param("processDefinitionId") String processDefinitionId,
                                                       @Param("processDefinitionName") String processDefinitionName, @Param("executionIdList") List<String> executionIdList,
                                                       @Param("processInstanceIds") List<String> processInstanceIds,
                                                       @Param("processKeyList") List<String> processKeyList);


    /**
     * DISTINCT collapses repeated visits to the same node into one row, and the END_TIME_ check
     * keeps only completed tasks.
     */
    @Select("select DISTINCT TASK_DEF_KEY_,NAME_ from act_hi_taskinst where PROC_INST_ID_= #{proceInsId}  AND END_TIME_ is not null")
    List<Map<String, Object>> getHistTaskNodeList(@Param("proceInsId") String proceInsId);

    List<ActHiActinstDTO> getActHiActinstStartAndEnd(@Param("proceInsId") String proceInsId);

    @Select("select START_USER_ID_  from act_hi_procinst where ID_ = #{proceInsId}")
    String getProcessStartUserId(@Param("proceInsId") String proceInsId);

    /**
     * Sorted newest end time first so the caller can take the first row as the latest assignee.
     */
    @Select("select ASSIGNEE_ from act_hi_taskinst where PROC_INST_ID_ = #{proceInsId} order by END_TIME_ DESC")
    List<Map<String, Object>> getProcessEndUserId(@Param("proceInsId") String proceInsId);

    List<UserAgentDTO> getUserAgent(@Param("currDate") Date currDate);


    List<ActTaskCcDTO> getUserCcHistoryTask(@Param("ccUserName") String ccUserName);

    List<ActRuTaskDTO> getTimeoutTask();

    List<User> selectUserList(@Param("ew") Wrapper ew);
    void deleteHisActinstsByIds(
            List<String> ids
    );

    void deleteRunActinstsByIds(
            List<String> ids
    );
    List<StartTypeStatisticsDto> countStartTypeNum(String processKey);

    boolean deleteAllTimerJobByProcessKey(@Param("processKey") String processKey);

    @Select("select app_name from low_app where id = #{id}")
    String getLowAppName(@Param("id") String id);
}
