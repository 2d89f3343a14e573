package org.jeecg.modules.extbpm.process.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import org.jeecg.modules.extbpm.process.entity.ExtActExpression;

/**
 * @Description: 条件表达式
 */
public interface ExtActExpressionMapper extends BaseMapper<ExtActExpression> {

}
