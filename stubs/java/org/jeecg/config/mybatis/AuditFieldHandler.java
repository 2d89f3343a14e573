package org.jeecg.config.mybatis;

import java.util.Date;

import com.baomidou.mybatisplus.core.handlers.MetaObjectHandler;

import org.apache.ibatis.reflection.MetaObject;
import org.jeecg.common.system.util.JwtUtil;
import org.jeecg.common.util.SpringContextUtils;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * Stand-in for the platform's audit fill: on insert, an empty createBy gets the user of the
 * current request's token and an empty createTime the current time.
 */
@Component
public class AuditFieldHandler implements MetaObjectHandler {
    @Override
    public void insertFill(MetaObject metaObject) {
        if (metaObject.hasSetter("createTime") && getFieldValByName("createTime", metaObject) == null) {
            setFieldValByName("createTime", new Date(), metaObject);
        }
        if (metaObject.hasSetter("createBy") && getFieldValByName("createBy", metaObject) == null
                && RequestContextHolder.getRequestAttributes() != null) {
            try {
                setFieldValByName("createBy", JwtUtil.getUserNameByToken(SpringContextUtils.getHttpServletRequest()), metaObject);
            } catch (RuntimeException e) {
                // no signed-in user on this request
            }
        }
    }

    @Override
    public void updateFill(MetaObject metaObject) {
    }
}
