/*
 * Exposes REST endpoints that link records from a form designer to workflow processes, storing
 * each link as an ExtActDesignFlowData row. Adding or editing a link first loads the designer's
 * form data through desformBaseApi and resolves the stored title expression against it with
 * VariableResolver to fill bpmTitle. Adding also marks the row as draft and, after saving it,
 * registers a process draft for the process form whose relation code equals the link's flow code.
 * Starting a process is left to the data service, and the controller turns Flowable and process
 * errors into readable messages. The paged list and the Excel export return only rows created by
 * the user named in the request token.
 */
package org.jeecg.modules.extbpm.process.controller;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import io.swagger.annotations.Api;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.flowable.common.engine.api.FlowableException;
import org.jeecg.common.api.vo.Result;
import org.jeecg.common.desform.api.IDesformBaseApi;
import org.jeecg.common.desform.vo.DesignFormDataVo;
import org.jeecg.common.system.query.QueryGenerator;
import org.jeecg.common.system.util.JwtUtil;
import org.jeecg.common.util.oConvertUtils;
import org.jeecg.modules.bpm.helper.VariableResolver;
import org.jeecg.modules.extbpm.process.common.ProcessConstants;
import org.jeecg.modules.extbpm.process.entity.ExtActDesignFlowData;
import org.jeecg.modules.extbpm.process.entity.ExtActProcessForm;
import org.jeecg.modules.extbpm.process.exception.ProcessException;
import org.jeecg.modules.extbpm.process.pojo.DesFormFlowDTO;
import org.jeecg.modules.extbpm.process.service.IExtActDesignFlowDataService;
import org.jeecg.modules.extbpm.process.service.IExtActProcessFormService;
import org.jeecg.modules.extbpm.process.service.IExtActProcessService;
import org.jeecgframework.poi.excel.ExcelImportUtil;
import org.jeecgframework.poi.excel.entity.ExportParams;
import org.jeecgframework.poi.excel.entity.ImportParams;
import org.jeecgframework.poi.excel.view.JeecgEntityExcelView;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.servlet.ModelAndView;

/**
 * 自定义表单流程对接
 **/
@Api(tags = "自定义表单流程对接")
@RestController("extActDesignFlowData")
@RequestMapping("/act/process/extActDesignFlowData")
public class ExtActDesignFlowDataController {
	private static final Logger log = LoggerFactory.getLogger(ExtActDesignFlowDataController.class);
	@Autowired
	private IExtActDesignFlowDataService extActDesignFlowDataService;

	@Autowired
	private IExtActProcessService extActProcessService;
	
	@Autowired
	private IExtActProcessFormService extActProcessFormService;

	/**
	 * Injected lazily, so Spring supplies a proxy and resolves the form designer API bean on first
	 * use rather than when the controller is created.
	 */
	@Autowired
	@Lazy
	private IDesformBaseApi desformBaseApi;
	/**
	 * 分页列表查询
	 *
	 * @param extActDesignFlowData
	 * @param pageNo
	 * @param pageSize
	 * @param req
	 * @return
	 */
	@GetMapping(value = "/list")
	public Result<IPage<ExtActDesignFlowData>> list(ExtActDesignFlowData extActDesignFlowData,
			@RequestParam(name = "pageNo", defaultValue = "1") Integer pageNo,
			@RequestParam(name = "pageSize", defaultValue = "10") Integer pageSize, HttpServletRequest req) {

		Result<IPage<ExtActDesignFlowData>> result = new Result<IPage<ExtActDesignFlowData>>();

		// Conditions come from the bound entity fields and the request parameters; the creator
		// filter below is added to them, so callers see only their own rows whatever filters they
		// pass.
		QueryWrapper<ExtActDesignFlowData> queryWrapper = QueryGenerator.initQueryWrapper(extActDesignFlowData,
				req.getParameterMap());
		String currentUserName = JwtUtil.getUserNameByToken(req);
		queryWrapper.lambda().eq(ExtActDesignFlowData::getCreateBy, currentUserName);
		// pageNo defaults to 1 and pageSize to 10, so a request with neither fetches the first ten
		// rows.
		Page<ExtActDesignFlowData> page = new Page<ExtActDesignFlowData>(pageNo, pageSize);
		IPage<ExtActDesignFlowData> pageList = extActDesignFlowDataService.page(page, queryWrapper);

		result.setSuccess(true);
		result.setResult(pageList);

		return result;
	}

	/**
	 * 查询自定义表单对接的流程列表
	 *
	 * @param req
	 * @return
	 */
	@GetMapping(value = "/getDesFormFlows")
	public Result<List<DesFormFlowDTO>> listDesFormFlows( HttpServletRequest req) {
		Result<List<DesFormFlowDTO>> result = new Result<>();
		// Returns the service's whole list, with no paging and no creator filter.
		List<DesFormFlowDTO> pageList = extActDesignFlowDataService.getDesFormFlows();
		result.setResult(pageList);
		return result;
	}
	
	/**
	 * 根据业务类型查询 对应的流程
	 *
	 * @param req
	 * @return
	 */
	@GetMapping(value = "/getDesFormFlowsByProcType")
	@Deprecated
	public Result<List<DesFormFlowDTO>> listDesFormFlowsByProcType(
			@RequestParam(name = "procType")  String  procType , HttpServletRequest req) {
		Result<List<DesFormFlowDTO>> result = new Result<>();
		 
		// procType is handed to the service as given, with no check for an empty value.
		List<DesFormFlowDTO> pageList = extActDesignFlowDataService.getDesFormFlowsByProcType(procType);
		result.setSuccess(true);
		result.setResult(pageList);
		
		return result;
	}
	
	
	/**
	 * 添加
	 *
	 * @param extActDesignFlowData
	 * @return
	 */
	@PostMapping(value = "/add")
	public Result<String> add(@RequestBody ExtActDesignFlowData extActDesignFlowData, HttpServletRequest req) {
		Result<String> result = new Result<String>();
		try {
			// The designer code and data id from the body select the stored form data; its online
			// form code becomes the table name, and its data supplies the values for the title
			// expression.
			DesignFormDataVo dataVo = desformBaseApi.getDataById(extActDesignFlowData.getDesformCode(),
					extActDesignFlowData.getDesformDataId());

			extActDesignFlowData.setTableName(dataVo.getOnlineFormCode());

			// resolveValue evaluates the link's titleExp against the loaded form data, and the
			// text it returns becomes the process title.
			String bpmTitle = VariableResolver.resolveValue(dataVo.getDesformData(), extActDesignFlowData.getTitleExp());
			String loginUserName = "";
			
			extActDesignFlowData.setBpmTitle(bpmTitle);
			// New links always start in draft status; the saveAndStartDesFormMutilProcess endpoint
			// is the one that starts a process.
			extActDesignFlowData.setBpmStatus(ProcessConstants.BPM_STATUS_DRAFT);
			extActDesignFlowDataService.save(extActDesignFlowData);
			// The generated id exists only after save, so it is read here and returned to the
			// caller.
			result.setResult(extActDesignFlowData.getId());
			// Errors while registering the draft are printed and swallowed, so the link stays
			// saved and the response still reports success.
			try {
				loginUserName = JwtUtil.getUserNameByToken(req);

				/** 获取表单 **/
				LambdaQueryWrapper<ExtActProcessForm> formQueryWrapper =
						new LambdaQueryWrapper<ExtActProcessForm>();
				// getOne expects at most one process form for this flow code; any error it raises
				// is swallowed by the inner catch.
				formQueryWrapper.eq(ExtActProcessForm::getRelationCode,extActDesignFlowData.getFlowCode());
				ExtActProcessForm processForm_ =	extActProcessFormService.getOne(formQueryWrapper);

				extActProcessService.saveMutilProcessDraft(loginUserName, extActDesignFlowData.getId(),processForm_);
			} catch (Exception e) {
				e.printStackTrace();
			}

			result.success("添加成功！");
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			result.error500("操作失败");
		}
		return result;
	}
	
	
	/**
	 * 保存自定义表单数据 并启动自定义表单关联的流程
	 *
	 * @param extActDesignFlowData
	 * @return
	 */
	@PostMapping(value = "saveAndStartDesFormMutilProcess")
	public Result<String> saveAndStartProcess(@RequestBody ExtActDesignFlowData extActDesignFlowData, HttpServletRequest req) {
		
		Result<String> result = new Result<String>();
		try {	
			// The service saves the link and starts its process, and the returned process instance
			// id becomes the result.
			String instanceId = extActDesignFlowDataService.saveAndStartDesFormMutilProcess(extActDesignFlowData,req);
			result.setResult(instanceId);
			result.setMessage("流程发起成功！");
		 
		} catch (FlowableException flwEx) {
			  
			// Default message, replaced below when the Flowable message contains known text.
			String errMsg = "启动流程失败";

			// A missing deployment for the process key maps to a message asking for the process to
			// be deployed.
			if (flwEx.getMessage().indexOf("no processes deployed with key") != -1) {
				errMsg = "没有部署流程!,请在流程配置中部署流程!";
			} else if (flwEx.getMessage().indexOf("Error while evaluating expression") != -1) {
				errMsg = "启动流程失败,流程表达式异常!";
				try {
					// Appends the message found two causes down; if either cause is null, the
					// resulting exception is ignored and the message stays as set above.
					errMsg += flwEx.getCause().getCause().getMessage();
				} catch (Exception ex) {
				}

			} else {
				errMsg = "启动流程失败!请确认流程和表单是否关联!";
			}

			result.error500(errMsg);


			// A ProcessException nested two causes deep replaces whatever message was chosen
			// above, because error500 is called again with its own message.
			if (flwEx.getCause() != null) {
				Throwable throwable = flwEx.getCause();

				if (throwable.getCause() != null) {
					if (throwable.getCause() instanceof ProcessException) {
						ProcessException processEx = (ProcessException) throwable.getCause();
						result.error500("启动流程失败:" + processEx.getMessage());
					}

				}
			}

		 
			flwEx.printStackTrace();
		} catch (ProcessException processEx) {
			result.error500("启动流程失败:" + processEx.getMessage());
			processEx.printStackTrace();
		} catch (Exception e) {
			String errMsg = "启动流程失败!,请确认流程和表单是否关联!";
			result.error500(errMsg);
			e.printStackTrace();
			// Same nested-cause check as in the Flowable branch, so a wrapped ProcessException
			// message replaces the generic one.
			if (e.getCause() != null) {
				Throwable throwable = e.getCause();

				if (throwable.getCause() != null) {
					if (throwable.getCause() instanceof ProcessException) {
						ProcessException processEx = (ProcessException) throwable.getCause();
						result.error500("启动流程失败:" + processEx.getMessage());
					}
				}
			}
		}
		return result;
	}

	/**
	 * 编辑
	 *
	 * @param extActDesignFlowData
	 * @return
	 */
	@PutMapping(value = "/edit")
	public Result<ExtActDesignFlowData> edit(@RequestBody ExtActDesignFlowData extActDesignFlowData) {
		Result<ExtActDesignFlowData> result = new Result<ExtActDesignFlowData>();
		LambdaQueryWrapper<ExtActDesignFlowData> queryWrapper = new LambdaQueryWrapper<ExtActDesignFlowData>();
		// The stored row is found by form data id, not by primary key, and only its title is
		// recomputed, using the stored designer code and title expression with the current form
		// data.
		queryWrapper.eq(ExtActDesignFlowData::getDesformDataId, extActDesignFlowData.getDesformDataId());
		ExtActDesignFlowData extActDesignFlowData_ = extActDesignFlowDataService.getOne(queryWrapper);
		if (extActDesignFlowData_ == null) {
			result.error500("未找到对应实体");
		} else {
			DesignFormDataVo dataVo = desformBaseApi.getDataById(extActDesignFlowData_.getDesformCode(),
					extActDesignFlowData.getDesformDataId());
			String bpmTitle = VariableResolver.resolveValue(dataVo.getDesformData(),
					extActDesignFlowData_.getTitleExp());
			extActDesignFlowData_.setBpmTitle(bpmTitle);
			boolean ok = extActDesignFlowDataService.updateById(extActDesignFlowData_);
			// When updateById reports no change, the result is returned without a success message.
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
	@DeleteMapping(value = "/delete")
	public Result<?> delete(@RequestParam(name = "id", required = true) String id) {
		try {
			// Any exception becomes an error result; otherwise success is reported even when no
			// row had this id.
			extActDesignFlowDataService.removeById(id);
		} catch (Exception e) {
			log.error("删除失败", e.getMessage());
			return Result.error("删除失败!");
		}
		return Result.ok("删除成功!");
	}

	/**
	 * 批量删除
	 *
	 * @param ids
	 * @return
	 */
	@DeleteMapping(value = "/deleteBatch")
	public Result<ExtActDesignFlowData> deleteBatch(@RequestParam(name = "ids", required = true) String ids) {
		Result<ExtActDesignFlowData> result = new Result<ExtActDesignFlowData>();
		// Ids are comma separated, so "a,b" removes rows a and b; a blank string is rejected.
		if (ids == null || "".equals(ids.trim())) {
			result.error500("参数不识别！");
		} else {
			this.extActDesignFlowDataService.removeByIds(Arrays.asList(ids.split(",")));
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
	public Result<ExtActDesignFlowData> queryById(@RequestParam(name = "id", required = true) String id) {
		Result<ExtActDesignFlowData> result = new Result<ExtActDesignFlowData>();
		// Looked up by primary key alone, with no creator filter.
		ExtActDesignFlowData extActDesignFlowData = extActDesignFlowDataService.getById(id);
		if (extActDesignFlowData == null) {
			result.error500("未找到对应实体");
		} else {
			result.setResult(extActDesignFlowData);
			result.setSuccess(true);
		}
		return result;
	}

	/**
	 * 导出excel
	 *
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "/exportXls")
	public ModelAndView exportXls(HttpServletRequest request, HttpServletResponse response) {
		// Step.1 组装查询条件
		QueryWrapper<ExtActDesignFlowData> queryWrapper = new QueryWrapper<ExtActDesignFlowData>();
		try {
			// paramsStr carries URL-encoded JSON of filter fields; when present it is decoded and
			// parsed into an entity that, together with the request parameters, rebuilds the
			// conditions. Without it, only the creator filter applies.
			String paramsStr = request.getParameter("paramsStr");
			if (oConvertUtils.isNotEmpty(paramsStr)) {
				String deString = URLDecoder.decode(paramsStr, "UTF-8");
				ExtActDesignFlowData jeecgEntity = JSON.parseObject(deString, ExtActDesignFlowData.class);
				queryWrapper = QueryGenerator.initQueryWrapper(jeecgEntity, request.getParameterMap());
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Added after the optional rebuild so the creator filter is never replaced, which limits
		// the export to the token user's rows.
		queryWrapper.lambda().eq(ExtActDesignFlowData::getCreateBy, JwtUtil.getUserNameByToken(request));

		// Step.2 AutoPoi 导出Excel
		ModelAndView mv = new ModelAndView(new JeecgEntityExcelView());
		// Every matching row is exported, with no paging.
		List<ExtActDesignFlowData> pageList = extActDesignFlowDataService.list(queryWrapper);
		// 导出文件名称
		mv.addObject("fileName", "表单设计器对接流程列表");
		// JeecgEntityExcelView reads the entity class to map columns, together with the file name,
		// export params and data rows set around it.
		mv.addObject("entity", ExtActDesignFlowData.class);
		mv.addObject("params", new ExportParams("表单设计器对接流程列表数据", "导出人:Orvane", "导出信息"));
		mv.addObject("data", pageList);
		return mv;
	}

	/**
	 * 通过excel导入数据
	 *
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value = "/importExcel", method = RequestMethod.POST)
	public Result<?> importExcel(HttpServletRequest request, HttpServletResponse response) {
		// The cast assumes a multipart request; a plain request throws ClassCastException here.
		MultipartHttpServletRequest multipartRequest = (MultipartHttpServletRequest) request;
		Map<String, MultipartFile> fileMap = multipartRequest.getFileMap();
		// Only the first uploaded file is read, since both success and failure return inside the
		// loop; with no files the method falls through to the final error.
		for (Map.Entry<String, MultipartFile> entity : fileMap.entrySet()) {
			MultipartFile file = entity.getValue();
			ImportParams params = new ImportParams();
			// Two title rows and one header row come before the data, so data is read from the
			// fourth row of the sheet.
			params.setTitleRows(2);
			params.setHeadRows(1);
			params.setNeedSave(true);
			InputStream in = null;
			try {
				in = file.getInputStream();
				List<ExtActDesignFlowData> listExtActDesignFlowDatas = ExcelImportUtil.importExcel(in, ExtActDesignFlowData.class, params);
				// Parsed rows are saved in one batch, and the reported count is the number of rows
				// parsed.
				extActDesignFlowDataService.saveBatch(listExtActDesignFlowDatas);
				return Result.ok("文件导入成功！数据行数:" + listExtActDesignFlowDatas.size());
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				return Result.error("文件导入失败:" + e.getMessage());
			} finally {
				// The stream is closed whichever way the try ends.
				try {
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return Result.error("文件导入失败！");
	}

}
