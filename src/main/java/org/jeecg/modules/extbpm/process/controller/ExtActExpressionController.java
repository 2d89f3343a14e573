/*
 * Serves paged listing, lookup by id, and create, edit and delete endpoints for ExtActExpression
 * records, passing each to IExtActExpressionService. Listing filters on the entity fields bound
 * from request parameters and can sort on a column the caller names, which goes through
 * SqlInjectionUtil first. The add, edit, delete and batch delete endpoints each require a Shiro
 * permission, while listing and lookup by id have none. Edit and single delete load the row by id
 * first and report not found when it is absent.
 */
package org.jeecg.modules.extbpm.process.controller;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.jeecg.common.api.vo.Result;
import org.jeecg.common.util.SqlInjectionUtil;
import org.jeecg.common.util.oConvertUtils;
import org.jeecg.modules.extbpm.process.entity.ExtActExpression;
import org.jeecg.modules.extbpm.process.service.IExtActExpressionService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 流程表达式
 **/
@RestController("extActExpressionController")
@RequestMapping("/act/process/extActExpression")
public class ExtActExpressionController {
	private static final Logger log = LoggerFactory.getLogger(ExtActExpressionController.class);
	@Autowired
	private IExtActExpressionService extActExpressionService;

	/**
	 * 分页列表查询
	 *
	 * @param extActExpression
	 * @param pageNo
	 * @param pageSize
	 * @param req
	 * @return
	 */
	@GetMapping(value = "/list")
	public Result<IPage<ExtActExpression>> list(ExtActExpression extActExpression,
			@RequestParam(name = "pageNo", defaultValue = "1") Integer pageNo,
			@RequestParam(name = "pageSize", defaultValue = "10") Integer pageSize, HttpServletRequest req) {
		log.info("-------------进入list----------------------");
		Result<IPage<ExtActExpression>> result = new Result<IPage<ExtActExpression>>();
		// Passing the bound entity makes its non-null fields equality conditions of the query.
		QueryWrapper<ExtActExpression> queryWrapper = new QueryWrapper<>(extActExpression);
		Page<ExtActExpression> page = new Page<ExtActExpression>(pageNo, pageSize);
		// 排序逻辑 处理
		String sortField = req.getParameter("column");
		String sortType = req.getParameter("order");
		// Sorting applies only when both column and order are given, and any order other than asc,
		// such as desc or a misspelling, sorts descending.
		if (oConvertUtils.isNotEmpty(sortField) && oConvertUtils.isNotEmpty(sortType)) {
			if ("asc".equals(sortType)) {
				// The column name passes through SqlInjectionUtil before it is used as the ORDER
				// BY field.
				queryWrapper.orderByAsc(SqlInjectionUtil.getSqlInjectSortField(sortField));
			} else {
				queryWrapper.orderByDesc(SqlInjectionUtil.getSqlInjectSortField(sortField));
			}
		}
		log.info("-------------进入list----dao------------------");
		IPage<ExtActExpression> pageList = extActExpressionService.page(page, queryWrapper);
		log.info("查询当前页：" + pageList.getCurrent());
		log.info("查询当前页数量：" + pageList.getSize());
		log.info("查询结果数量：" + pageList.getRecords().size());
		log.info("数据总数：" + pageList.getTotal());

		result.setSuccess(true);
		result.setResult(pageList);
		return result;
	}

	/**
	 * 添加
	 *
	 * @param extActExpression
	 * @return
	 */
	@RequiresPermissions("act:expression:add")
	@PostMapping(value = "/add")
	public Result<ExtActExpression> add(@RequestBody ExtActExpression extActExpression) {
		Result<ExtActExpression> result = new Result<ExtActExpression>();
		try {
			// Save failures are logged and reported as a 500 result with a generic message.
			extActExpressionService.save(extActExpression);
			result.success("添加成功！");
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			result.error500("操作失败");
		}
		return result;
	}

	/**
	 * 编辑
	 *
	 * @param extActExpression
	 * @return
	 */
	@RequiresPermissions("act:expression:edit")
	@PutMapping(value = "/edit")
	public Result<ExtActExpression> edit(@RequestBody ExtActExpression extActExpression) {
		Result<ExtActExpression> result = new Result<ExtActExpression>();
		// The id must already exist, so edit never creates a row.
		ExtActExpression extActExpressionEntity = extActExpressionService.getById(extActExpression.getId());
		if (extActExpressionEntity == null) {
			result.error500("未找到对应实体");
		} else {
			// The request body, not the loaded entity, is what gets written.
			boolean ok = extActExpressionService.updateById(extActExpression);
			// When the update reports failure, the result is returned without a success message.
			if (ok) {
				result.success("修改成功!");
			}
		}

		return result;
	}

	/**
	 * 通过id删除
	 *
	 * @param id
	 * @return
	 */
	@RequiresPermissions("act:expression:delete")
	@DeleteMapping(value = "/delete")
	public Result<ExtActExpression> delete(@RequestParam(name = "id", required = true) String id) {
		Result<ExtActExpression> result = new Result<ExtActExpression>();
		// Existence is checked first, so a missing id gives a not-found error rather than a
		// success.
		ExtActExpression extActExpression = extActExpressionService.getById(id);
		if (extActExpression == null) {
			result.error500("未找到对应实体");
		} else {
			boolean ok = extActExpressionService.removeById(id);
			if (ok) {
				result.success("删除成功!");
			}
		}

		return result;
	}

	/**
	 * 批量删除
	 *
	 * @param ids
	 * @return
	 */
	@RequiresPermissions("act:expression:deleteBatch")
	@DeleteMapping(value = "/deleteBatch")
	public Result<ExtActExpression> deleteBatch(@RequestParam(name = "ids", required = true) String ids) {
		Result<ExtActExpression> result = new Result<ExtActExpression>();
		if (ids == null || "".equals(ids.trim())) {
			result.error500("参数不识别！");
		} else {
			// Ids are comma separated, so "a,b" removes two rows; a blank string is rejected
			// above.
			this.extActExpressionService.removeByIds(Arrays.asList(ids.split(",")));
			result.success("删除成功!");
		}
		return result;
	}

	/**
	 * 通过id查询
	 *
	 * @param id
	 * @return
	 */
	@GetMapping(value = "/queryById")
	public Result<ExtActExpression> queryById(@RequestParam(name = "id", required = true) String id) {
		Result<ExtActExpression> result = new Result<ExtActExpression>();
		// Looked up by primary key; a missing row gives a not-found error rather than an empty
		// success.
		ExtActExpression extActExpression = extActExpressionService.getById(id);
		if (extActExpression == null) {
			result.error500("未找到对应实体");
		} else {
			result.setResult(extActExpression);
			result.setSuccess(true);
		}
		return result;
	}

}
