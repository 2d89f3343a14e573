/*
 * Links system users, roles, departments and positions to the bpm identity tables and serves
 * process-management queries. The clean* statements empty or narrow bpm user, group and membership
 * data, and the get* statements read system and bpm identities. Other statements read dictionary
 * items, read or update a row of any table by ID, and page process and bpm-user listings.
 */
package org.jeecg.modules.extbpm.process.mapper;

import com.baomidou.mybatisplus.annotation.InterceptorIgnore;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultType;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;
import org.jeecg.common.system.vo.DictModel;
import org.jeecg.modules.extbpm.process.entity.ExtActProcess;
import org.jeecg.modules.extbpm.process.pojo.DepInfo;
import org.jeecg.modules.extbpm.process.pojo.ExtActProcessDTO;
import org.jeecg.modules.extbpm.process.pojo.PositionInfo;
import org.jeecg.modules.extbpm.process.pojo.RoleInfo;
import org.jeecg.modules.extbpm.process.pojo.UserInfo;
import org.jeecgframework.model.ProcessType;

public interface ExtActProcessMapper extends BaseMapper<ExtActProcess> {

    //获取所有bpm用户
    List<UserInfo> getBpmUsers();

    //获取所有bpm角色
    List<RoleInfo> getBpmRoles(Integer tenantId);

    //清空bpm用户角色中间表数据
    void cleanBpmActIdMembership();

    //按角色编码清空bpm用户角色中间表数据
    void cleanBpmActIdMembershipByRoleCode(@Param("roleCode") String roleCode);

    //删除bpm角色
    void cleanBpmActIdGroupByRoleCode(@Param("roleCode") String roleCode);

    /**
     * The tenant-scoped cleanups take tenantId as a String, while getBpmRoles and getPageBpmUsers
     * take an Integer.
     */
    void cleanBpmActIdMembershipByTenantId(@Param("tenantId") String tenantId);

    void cleanBpmActIdUserByTenantId(@Param("tenantId") String tenantId);

    //维护bpm用户表
    void cleanBpmActIdUser();
    void cleanBpmActIdGroup();

    //获取所有系统用户id和username
    List<UserInfo> getSysUsers();

    List<UserInfo> getSysUsersByTenantId(@Param("tenantId") String tenantId);

    /**
     * These three per-user lookups skip the tenant-line interceptor, so they are not narrowed to
     * the current tenant automatically.
     */
    @InterceptorIgnore(tenantLine = "true")
    List<RoleInfo> getSysRolesByUserId(@Param("userId") String userId);

    @InterceptorIgnore(tenantLine = "true")
    List<DepInfo> getSysDepsByUserId(@Param("userId") String userId);

    @InterceptorIgnore(tenantLine = "true")
    List<PositionInfo> getSysPositionsByUserId(@Param("userId") String userId);


    /**
     * Aliases item_value to id and item_text to typename so rows map by those names. An unknown
     * code gives an empty list, and a code matching several sys_dict rows makes the scalar
     * subquery fail.
     */
    @Select("select item_value id,item_text typename from sys_dict_item where dict_id = (select id from sys_dict where dict_code=#{code}) order by sort_order asc")
    List<ProcessType> getDictItems(@Param("code") String code);


    /**
     * ${tableName} is spliced into the SQL text while #{id} is bound, so tableName must be a
     * literal table name. The row returns as a column-to-value map, or null when no row matches.
     */
    @Select("select * from ${tableName} where ID = #{id}")
    @ResultType(Map.class)
    Map<String, Object> getDataById(@Param("tableName") String tableName, @Param("id") String id);

    /**
     * Table and column are spliced the same way. Returns the updated row count, or 0 when no row
     * has that ID.
     */
    @Update("update ${tableName} set ${col} = #{value}  where ID = #{id}")
    int updateBpmStatusById(@Param("tableName") String tableName, @Param("id") String id, @Param("col") String col, @Param("value") String value);

    /**
     * The nested two-argument concat builds a substring pattern: for example, processName leave
     * becomes %leave%.
     */
    @Select("select process_key from ext_act_process where process_name like concat(concat('%',#{processName}),'%')")
    List<String> getProcessKeysByProcessName(@Param("processName") String processName);

    //根据表名获取设计表单
    List<DictModel> getDesignFormTableNames(@Param("tableNames") List<String> tableNames);

    List<DictModel> getOnlineFormTableNames(@Param("tableNames") List<String> tableNames);

    /**
     * The leading IPage lets MyBatis-Plus pagination limit the query and fill in the page's total.
     */
    List<ExtActProcessDTO> getPageExtActProcess(IPage<ExtActProcessDTO> pageList,
                                                @Param("flowCode") String flowCode,
                                                @Param("processDesginType") String processDesginType,
                                                @Param("formTableName") String formTableName,
                                                @Param("ew") QueryWrapper<ExtActProcess> objectQueryWrapper);

    List<ExtActProcessDTO> listBtProcess(@Param("ew") QueryWrapper<ExtActProcess> objectQueryWrapper);


    List<UserInfo> getPageBpmUsers(IPage<UserInfo> userPage,
                                   @Param("account") String account,
                                   @Param("name") String name,
                                   @Param("tenantId") Integer tenantId);
}
