/*
 * Registers one Spring MVC interceptor on a fixed list of role, department, user, tenant and
 * position endpoints, so that after each of those handlers runs a flow user principal data sync
 * can be started.
 */
package org.jeecg.modules.aspect;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * @Description: 注册同步流程用户主数据的拦截器
 */
@Configuration("synFlowUserPrincipalDataConfiguration")
public class SynFlowUserPrincipalDataConfig implements WebMvcConfigurer {
    /**
     * 拦截的路径
     */
    private static String[] interceptPaths = new String[]{
            // 添加角色
            "/sys/role/add",
            // 编辑角色
            "/sys/role/edit",
            // 删除角色(角色ID)
            "/sys/role/delete",
            //添加部门信息
            "/sys/sysDepart/add",
            //删除部门信息
            "/sys/sysDepart/delete",
            //编辑部门信息
            "/sys/user/doUpdateDepartInfo",
            // 删除用户角色
            "/sys/user/deleteUserRoleBatch",
            // 邀请租户用户
            "/sys/tenant/invitationUser",
            // 用户离职代理
            "/sys/user/userQuitAgent",
            // 添加角色（修改用户的角色）
            "/sys/user/addSysUserRole",
            // 编辑用户信息
            "/sys/user/editTenantUser",
            // 删除岗位用户
            "/sys/position/removePositionUser",
            // 保存岗位用户
            "/sys/position/savePositionUser",
            // 添加岗位信息
            "/sys/position/add",
            // 编辑岗位信息
            "/sys/position/edit",
            //批量修改用户管理部门和创建部门
            "/sys/user/batchEditUsers"
    };
    @Bean("synFlowUserPrincipalDataInterceptor")
    public SynFlowUserPrincipalDataInterceptor createInterceptor(){
        return new SynFlowUserPrincipalDataInterceptor();
    }

    public void addInterceptors(InterceptorRegistry registry) {
        // The patterns are exact paths, so no other URL reaches the interceptor; covering a new
        // endpoint means adding its path to interceptPaths.
        registry.addInterceptor(createInterceptor()).addPathPatterns(interceptPaths);
    }
}
