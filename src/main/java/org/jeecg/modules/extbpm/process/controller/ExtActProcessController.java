/*
 * Exposes REST endpoints under /act/process/extActProcess for managing workflow process
 * definitions. It covers paged and filtered listing, create, edit and delete, publishing to the
 * Flowable engine, and browsing and removing engine deployments. It also copies a process with its
 * nodes, imports BPMN XML, starts processes or saves drafts from forms, and syncs users into
 * workflow membership. Each handler builds MyBatis-Plus wrappers or reads the engine repository,
 * then hands the work to the injected services. The only mutable state touched outside a request
 * is the static flag on UserSyncTask, which doSyncUser guards with a lock. The list endpoints
 * share one pattern: fill tenant and app defaults when tenant control is on, add one condition per
 * non-empty filter, then apply a sanitized sort.
 */
package org.jeecg.modules.extbpm.process.controller;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.flowable.engine.RepositoryService;
import org.flowable.engine.repository.Deployment;
import org.flowable.engine.repository.ProcessDefinition;
import org.jeecg.common.api.vo.Result;
import org.jeecg.common.aspect.annotation.AutoLowApp;
import org.jeecg.common.bpm.api.IBpmBaseExtApi;
import org.jeecg.common.config.TenantContext;
import org.jeecg.common.constant.CommonConstant;
import org.jeecg.common.constant.enums.LowAppAopEnum;
import org.jeecg.common.miniflow.ISignalProcessStartApi;
import org.jeecg.common.system.api.ISysBaseAPI;
import org.jeecg.common.system.util.JwtUtil;
import org.jeecg.common.system.vo.LoginUser;
import org.jeecg.common.util.SqlInjectionUtil;
import org.jeecg.common.util.TokenUtils;
import org.jeecg.common.util.oConvertUtils;
import org.jeecg.config.mybatis.MybatisPlusSaasConfig;
import org.jeecg.modules.bpm.dto.StartTypeStatisticsDto;
import org.jeecg.modules.bpm.service.ActivitiService;
import org.jeecg.modules.bpm.service.impl.ActProcessService;
import org.jeecg.modules.bpm.helper.VariableResolver;
import org.jeecg.modules.extbpm.process.common.ProcessConstants;
import org.jeecg.modules.extbpm.process.entity.ExtActProcess;
import org.jeecg.modules.extbpm.process.entity.ExtActProcessForm;
import org.jeecg.modules.extbpm.process.entity.ExtActProcessNode;
import org.jeecg.modules.extbpm.process.entity.ExtActProcessNodeDeployment;
import org.jeecg.modules.extbpm.process.mapper.ExtActProcessMapper;
import org.jeecg.modules.extbpm.process.pojo.ExtActProcessDTO;
import org.jeecg.modules.extbpm.process.pojo.ProcessDeploymentInfo;
import org.jeecg.modules.extbpm.process.pojo.UserInfo;
import org.jeecg.modules.extbpm.process.service.IExtActProcessFormService;
import org.jeecg.modules.extbpm.process.service.IExtActProcessNodeDeploymentService;
import org.jeecg.modules.extbpm.process.service.IExtActProcessNodeService;
import org.jeecg.modules.extbpm.process.service.IExtActProcessService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.domain.Sort;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

/**
 * 流程发布列表
 */
@RestController("extActProcessController")
@RequestMapping("/act/process/extActProcess")
/**
 * 流程发布列表控制器
 * 提供流程发布相关的REST API接口
 */
public class ExtActProcessController {

	/** 日志对象 */
	private static final Logger logger = LoggerFactory.getLogger(ExtActProcessController.class);
	/** 流程发布服务 */
	@Autowired
	private IExtActProcessService extActProcessService;
	/** Activiti服务 */
	@Autowired
	private ActivitiService activitiService;
	/** 仓库服务 */
	@Autowired
	private RepositoryService repositoryService;
	/** 流程节点服务 */
	@Autowired
	private IExtActProcessNodeService extActProcessNodeService;
	/** 流程表单服务 */
	@Autowired
	private IExtActProcessFormService extActProcessFormService;
	/** 工作流服务 */
	@Autowired
	private ActProcessService actProcessService;
	/** bpm基础扩展API */
	@Autowired
	private IBpmBaseExtApi bpmBaseExtApi;
	/** 流程节点部署服务 */
	@Autowired
	private IExtActProcessNodeDeploymentService extActProcessNodeDeploymentService;
	/** 系统基础API */
	@Lazy
	@Autowired
	private ISysBaseAPI sysBaseAPI;
	/** 流程信号启动服务 */
	@Lazy
	@Autowired
	private ISignalProcessStartApi signalProcessStartApi;
	/** 流程表Mapper */
	@Autowired
	private ExtActProcessMapper extActProcessMapper;

	/**
	 * （分页）列表查询
	 *
	 * @param req
	 * @return
	 */
	@GetMapping(value = "/list")
	public Result<IPage<ExtActProcessDTO>> list(ExtActProcess extActProcess,
												@RequestParam(name = "pageNo", defaultValue = "1") Integer pageNo,
												@RequestParam(name = "pageSize", defaultValue = "10") Integer pageSize,
												@RequestParam(name = "column", required = false, defaultValue = "create_time") String column,
												@RequestParam(name = "order", required = false, defaultValue = "desc") String order,
												HttpServletRequest req) {
		// Builds a paged DTO list. flowCode, processDesginType and formTableName are read raw from
		// the request and handed to getPageExtActProcess rather than turned into wrapper
		// conditions here.
		Result<IPage<ExtActProcessDTO>> result = new Result<>();
		String flowCode = req.getParameter("flowCode");
		String processDesginType = req.getParameter("processDesginType");
		String formTableName = req.getParameter("formTableName");
		QueryWrapper<ExtActProcess> queryWrapper = new QueryWrapper<>();
		// Tenant and app defaults are filled only when tenant control is switched on. Otherwise an
		// absent tenantId or lowAppId simply adds no condition below.
		if (MybatisPlusSaasConfig.OPEN_SYSTEM_TENANT_CONTROL) {
			// 未指定租户ID，则设置为当前登录用户的租户ID
			if (extActProcess.getTenantId() == null) {
				// The tenant from TenantContext is converted with -1 given as the fallback, so the
				// tenant condition below still receives a value.
				extActProcess.setTenantId(oConvertUtils.getInt(TenantContext.getTenant(), -1));
			}
			// 未指定应用ID，则取请求中的低代码应用ID
			if (oConvertUtils.isEmpty(extActProcess.getLowAppId())) {
				// The app id is taken from the request only when the bound entity carries none, so
				// an explicit lowAppId parameter wins.
				String lowAppId = TokenUtils.getLowAppIdByRequest(req);
				if (oConvertUtils.isNotEmpty(lowAppId)) {
					extActProcess.setLowAppId(lowAppId);
				}
			}
		}
		// 添加查询条件
		if (oConvertUtils.isNotEmpty(extActProcess.getStartType()) && !"**".equals(extActProcess.getStartType())) {
			// Columns in this endpoint carry the "p." qualifier, unlike listProcess, which pages
			// through the plain entity query with bare column names.
			queryWrapper.eq("p.start_type", extActProcess.getStartType());
		}
		if (extActProcess.getOpenStatus() != null) {
			queryWrapper.eq("p.open_status", extActProcess.getOpenStatus());
		}
		if (oConvertUtils.isNotEmpty(extActProcess.getProcessType()) && !"**".equals(extActProcess.getProcessType())) {
			queryWrapper.eq("p.process_type", extActProcess.getProcessType());
		}
		if (oConvertUtils.isNotEmpty(extActProcess.getProcessKey()) && !"**".equals(extActProcess.getProcessKey())) {
			// Process key and name are matched with like (substring), while the other filters use
			// exact equality.
			queryWrapper.like("p.process_key", extActProcess.getProcessKey());
		}
		if (oConvertUtils.isNotEmpty(extActProcess.getProcessName()) && !"**".equals(extActProcess.getProcessName())) {
			queryWrapper.like("p.process_name", extActProcess.getProcessName());
		}
		if (oConvertUtils.isNotEmpty(extActProcess.getLowAppId()) && !"**".equals(extActProcess.getLowAppId())) {
			queryWrapper.eq("p.low_app_id", extActProcess.getLowAppId());
		}
		if (oConvertUtils.isNotEmpty(extActProcess.getTenantId()) && !"**".equals(extActProcess.getTenantId())) {
			queryWrapper.eq("p.tenant_id", extActProcess.getTenantId());
		}
		// Each comma-separated sort column passes through getSqlInjectSortField before reaching
		// ORDER BY. For example, "create_time,process_name" becomes two sort columns that share
		// one direction.
		List<String> columnList = Arrays.stream(column.split(",")).map(SqlInjectionUtil::getSqlInjectSortField).collect(Collectors.toList());
		// The order value must name a Sort.Direction after upper-casing, so "asc" and "desc" both
		// work. Any other text makes valueOf throw IllegalArgumentException and the request fails.
		queryWrapper.orderBy(true, Sort.Direction.valueOf(order.toUpperCase()).isAscending(), columnList);
		// pageNo and pageSize default to 1 and 10 when absent.
		Page<ExtActProcessDTO> page = new Page<>(pageNo, pageSize);
		IPage<ExtActProcessDTO> pageList = extActProcessService.getPageExtActProcess(page, processDesginType,flowCode,formTableName, queryWrapper);
		result.setResult(pageList);
		return result;
	}

	/**
	 * （分页）列表查询
	 *
	 * @param req
	 * @return
	 */
	@GetMapping(value = "/listProcess")
	public Result<IPage<ExtActProcess>> listProcess(ExtActProcess extActProcess,
												@RequestParam(name = "pageNo", defaultValue = "1") Integer pageNo,
												@RequestParam(name = "pageSize", defaultValue = "10") Integer pageSize,
												@RequestParam(name = "column", required = false, defaultValue = "create_time") String column,
												@RequestParam(name = "order", required = false, defaultValue = "desc") String order,
												HttpServletRequest req) {
		// Applies the same filtering as list, but on unqualified column names and through the
		// generic page call. Here the flowCode, formTableName and processDesginType filters are
		// resolved into wrapper conditions.
		Result<IPage<ExtActProcess>> result = new Result<>();
		String processDesginType = req.getParameter("processDesginType");
		QueryWrapper<ExtActProcess> queryWrapper = new QueryWrapper<>();
		if (MybatisPlusSaasConfig.OPEN_SYSTEM_TENANT_CONTROL) {
			// 未指定租户ID，则设置为当前登录用户的租户ID
			if (extActProcess.getTenantId() == null) {
				extActProcess.setTenantId(oConvertUtils.getInt(TenantContext.getTenant(), -1));
			}
			// 未指定应用ID，则取请求中的低代码应用ID
			if (oConvertUtils.isEmpty(extActProcess.getLowAppId())) {
				String lowAppId = TokenUtils.getLowAppIdByRequest(req);
				if (oConvertUtils.isNotEmpty(lowAppId)) {
						extActProcess.setLowAppId(lowAppId);
				}
			}
		}
		// 添加查询条件
		if (oConvertUtils.isNotEmpty(extActProcess.getStartType()) && !"**".equals(extActProcess.getStartType())) {
			queryWrapper.eq("start_type", extActProcess.getStartType());
		}
		// 按流程表单关系过滤流程
		String flowCode = req.getParameter("flowCode");
		String formTable = req.getParameter("formTableName");
		// When either form filter is given, the matching ExtActProcessForm rows decide which
		// process ids are allowed. The relation code is matched as a substring and the form table
		// name exactly.
		if(oConvertUtils.isNotEmpty(flowCode) || oConvertUtils.isNotEmpty(formTable)){
			LambdaQueryWrapper<ExtActProcessForm> wq = new LambdaQueryWrapper<>();
			if(oConvertUtils.isNotEmpty(flowCode)){
				wq.like(ExtActProcessForm::getRelationCode,flowCode);
			}
			if(oConvertUtils.isNotEmpty(formTable)){
				wq.eq(ExtActProcessForm::getFormTableName,formTable);
			}
			List<ExtActProcessForm> list = extActProcessFormService.list(wq);
			if(list!=null && list.size()>0){
				// Collects the processId of every matching form; repeated ids do no harm inside an
				// IN list.
				List<String> ids = list.stream().map(j -> j.getProcessId()).collect(Collectors.toList());
				queryWrapper.in("id", ids);
			}else{
				// When no form matches, the list is restricted to id = "". This keeps the form
				// filter in force instead of dropping it, so the query does not widen to every
				// process.
				queryWrapper.in("id", "");
			}
		}
		if (extActProcess.getOpenStatus() != null) {
			queryWrapper.eq("open_status", extActProcess.getOpenStatus());
		}
		if (oConvertUtils.isNotEmpty(extActProcess.getProcessType()) && !"**".equals(extActProcess.getProcessType())) {
			queryWrapper.eq("process_type", extActProcess.getProcessType());
		}
		if (oConvertUtils.isNotEmpty(extActProcess.getProcessKey()) && !"**".equals(extActProcess.getProcessKey())) {
			queryWrapper.like("process_key", extActProcess.getProcessKey());
		}
		if (oConvertUtils.isNotEmpty(extActProcess.getProcessName()) && !"**".equals(extActProcess.getProcessName())) {
			queryWrapper.like("process_name", extActProcess.getProcessName());
		}
		if (oConvertUtils.isNotEmpty(extActProcess.getLowAppId()) && !"**".equals(extActProcess.getLowAppId())) {
			queryWrapper.eq("low_app_id", extActProcess.getLowAppId());
		}
		if (oConvertUtils.isNotEmpty(extActProcess.getTenantId()) && !"**".equals(extActProcess.getTenantId())) {
			queryWrapper.eq("tenant_id", extActProcess.getTenantId());
		}
		// "default" keeps rows whose process_json is null, and "mini" keeps rows where it is set;
		// any other value adds no condition.
		if(oConvertUtils.isNotEmpty(processDesginType)) {
			if("default".equals(processDesginType)) {
				queryWrapper.isNull("process_json");
			} else if ("mini".equals(processDesginType)) {
				queryWrapper.isNotNull("process_json");
			}
		}

		List<String> columnList = Arrays.stream(column.split(",")).map(SqlInjectionUtil::getSqlInjectSortField).collect(Collectors.toList());
		queryWrapper.orderBy(true, Sort.Direction.valueOf(order.toUpperCase()).isAscending(), columnList);
		Page<ExtActProcess> page = new Page<>(pageNo, pageSize);
		// A single-table page query, so the result holds entities rather than the DTOs that list
		// returns.
		IPage<ExtActProcess> pageList = extActProcessService.page(page, queryWrapper);
		result.setResult(pageList);
		return result;
	}

	/**
	 * 按钮触发流程查询
	 *
	 * @param extActProcess
	 * @param column
	 * @param order
	 * @param req
	 * @return
	 */
	@GetMapping(value = "/listBtProcess")
	public Result<List<ExtActProcessDTO>> listBtProcess(ExtActProcess extActProcess,
													@RequestParam(name = "column", required = false, defaultValue = "create_time") String column,
													@RequestParam(name = "order", required = false, defaultValue = "desc") String order,
													HttpServletRequest req) {
		// Returns, without paging, the processes matching the fixed conditions below, after the
		// same tenant and app defaulting and optional filters as list.
		Result<List<ExtActProcessDTO>> result = new Result<>();
		QueryWrapper<ExtActProcess> queryWrapper = new QueryWrapper<>();
		if (MybatisPlusSaasConfig.OPEN_SYSTEM_TENANT_CONTROL) {
			// 未指定租户ID，则设置为当前登录用户的租户ID
			if (extActProcess.getTenantId() == null) {
				extActProcess.setTenantId(oConvertUtils.getInt(TenantContext.getTenant(), -1));
			}
			// 未指定应用ID，则取请求中的低代码应用ID
			if (oConvertUtils.isEmpty(extActProcess.getLowAppId())) {
				String lowAppId = TokenUtils.getLowAppIdByRequest(req);
				if (oConvertUtils.isNotEmpty(lowAppId)) {
					extActProcess.setLowAppId(lowAppId);
				}
			}
		}
		// 添加查询条件
		queryWrapper.eq("p.start_type", "buttonEvent");
		queryWrapper.eq("p.open_status", 1);
		if (oConvertUtils.isNotEmpty(extActProcess.getProcessType()) && !"**".equals(extActProcess.getProcessType())) {
			queryWrapper.eq("p.process_type", extActProcess.getProcessType());
		}
		if (oConvertUtils.isNotEmpty(extActProcess.getProcessKey()) && !"**".equals(extActProcess.getProcessKey())) {
			queryWrapper.like("p.process_key", extActProcess.getProcessKey());
		}
		if (oConvertUtils.isNotEmpty(extActProcess.getProcessName()) && !"**".equals(extActProcess.getProcessName())) {
			queryWrapper.like("p.process_name", extActProcess.getProcessName());
		}
		if (oConvertUtils.isNotEmpty(extActProcess.getLowAppId()) && !"**".equals(extActProcess.getLowAppId())) {
			queryWrapper.eq("p.low_app_id", extActProcess.getLowAppId());
		}
		if (oConvertUtils.isNotEmpty(extActProcess.getTenantId()) && !"**".equals(extActProcess.getTenantId())) {
			queryWrapper.eq("p.tenant_id", extActProcess.getTenantId());
		}
		List<String> columnList = Arrays.stream(column.split(",")).map(SqlInjectionUtil::getSqlInjectSortField).collect(Collectors.toList());
		queryWrapper.orderBy(true, Sort.Direction.valueOf(order.toUpperCase()).isAscending(), columnList);
		// The whole match set is returned at once through the mapper; no page object is involved.
		result.setResult(extActProcessMapper.listBtProcess(queryWrapper));
		return result;
	}


	/**
	 * Returns per-start-type counts for one low-code app; lowAppId is required and countStartTypes
	 * does all the counting.
	 */
	@GetMapping(value = "/countStartTypeNum")
	public Result<List<StartTypeStatisticsDto>> countStartTypeNum(@RequestParam(name="lowAppId")String lowAppId,HttpServletRequest req){
		Result<List<StartTypeStatisticsDto>> result = new Result<>();
		List<StartTypeStatisticsDto> list = actProcessService.countStartTypes(lowAppId);
		result.setResult(list);
		return result;
	}
	
	/**
	  *   添加
	 * @param extActProcess
	 * @return
	 */
	@AutoLowApp(action = LowAppAopEnum.ADD, bizType = "bpm")
	@PostMapping(value = "/add")
	public Result<ExtActProcess> add(@RequestBody ExtActProcess extActProcess) {
		// Any exception from save is logged with its stack and turned into a 500 result with a
		// generic message.
		Result<ExtActProcess> result = new Result<>();
		try {
			extActProcessService.save(extActProcess);
			result.success("添加成功！");
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			result.error500("操作失败");
		}
		return result;
	}
	
	/**
	  *   编辑
	 * @param extActProcess
	 * @return
	 */
	@PutMapping(value = "/edit")
	public Result<ExtActProcess> edit(@RequestBody ExtActProcess extActProcess) {
		Result<ExtActProcess> result = new Result<>();
		// Existence is checked first, so an unknown id yields 未找到对应实体 rather than an update that
		// changes nothing.
		ExtActProcess extActProcessEntity = extActProcessService.getById(extActProcess.getId());
		if (extActProcessEntity == null) {
			result.error500("未找到对应实体");
		} else {
			// updateById matches on the entity's id, and the success message is set only when it
			// reports true.
			boolean ok = extActProcessService.updateById(extActProcess);
			if (ok) {
				result.success("修改成功!");
			}
		}
		return result;
	}

	/**
	 * 删除
	 *
	 * @param id
	 * @return
	 */
	@RequiresPermissions("act:des:process:delete")
	@DeleteMapping(value = "/delete")
	public Result<ExtActProcess> delete(@RequestParam(name = "id", required = true) String id) {
		Result<ExtActProcess> result = new Result<>();
		// The loaded entity is passed whole to deleteProcess. If that fails, the exception message
		// is appended to the 500 response.
		ExtActProcess extActProcess = extActProcessService.getById(id);
		if (extActProcess == null) {
			result.error500("未找到对应实体");
		} else {
			try {
				extActProcessService.deleteProcess(extActProcess);
				result.success("删除成功!");
			} catch (Exception e) {
				result.error500("删除失败!"+e.getMessage());
				e.printStackTrace();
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
	@RequiresPermissions("act:des:process:deleteBatch")
	@DeleteMapping(value = "/deleteBatch")
	public Result<ExtActProcess> deleteBatch(@RequestParam(name = "ids", required = true) String ids) {
		Result<ExtActProcess> result = new Result<>();
		// A missing or blank ids value is rejected; otherwise a value like "a,b" becomes the list
		// ["a","b"].
		if (ids == null || "".equals(ids.trim())) {
			result.error500("参数不识别！");
		} else {
			// Rows are removed directly through removeByIds, not through deleteProcess as the
			// single delete does.
			this.extActProcessService.removeByIds(Arrays.asList(ids.split(",")));
			result.success("删除成功!");
		}
		return result;
	}

	/**
	 * id查询
	 *
	 * @param id
	 * @return
	 */
	@GetMapping(value = "/queryById")
	public Result<ExtActProcess> queryById(@RequestParam(name = "id", required = true) String id) {
		Result<ExtActProcess> result = new Result<>();
		// The success flag is set explicitly alongside the found entity.
		ExtActProcess extActProcess = extActProcessService.getById(id);
		if (extActProcess == null) {
			result.error500("未找到对应实体");
		} else {
			result.setResult(extActProcess);
			result.setSuccess(true);
		}
		return result;
	}

	/**
	 * 发布流程
	 *
	 * @param bo
	 * @return
	 */
	@RequiresPermissions("act:des:process:deploy")
	@PutMapping(value = "/deployProcess")
	public Result<ExtActProcess> deployProcess(@RequestBody HashMap<String, String> bo) {
		// The body is a plain string map, and only its "id" key is read.
		String id = bo.get("id");
		Result<ExtActProcess> result = new Result<>();
		ExtActProcess extActProcess = extActProcessService.getById(id);
		if (extActProcess == null) {
			result.error500("未找到对应实体");
		} else {
			try {
				// If publishing to the engine throws, the result is 发布失败 and the trigger sync
				// below is skipped.
				extActProcessService.deployProcess(extActProcess);
				try {
					//敲敲云零代码模式，设置触发时同步定时任务处理
					String type = extActProcess.getStartType();
					// After a successful deploy, date-field triggers resync their jobs and timer
					// triggers set their job start time, both keyed by process key. Other start
					// types need no extra step.
					if ("dateFieldEvent".equals(type)) {
						signalProcessStartApi.batchSyncDateFieldTriggerProcessJob(extActProcess.getProcessKey());
					} else if("timerEvent".equals(type)) {
						//时间触发事件，流程发布时设置定时器开始时间（用于设置一次性定时任务的开始时间）
						signalProcessStartApi.setTimeTriggerProcessJobStartTime(extActProcess.getProcessKey());
					}
				} catch (NoSuchBeanDefinitionException e) {
					logger.warn("非敲敲云零代码模式，不需要同步定时！");
				}
				result.success("发布成功");
			} catch (Exception e) {
				e.printStackTrace();
				result.error500("发布失败");
			}
		}
		return result;
	}

	/**
	 * 查看流程发布列表
	 */
	@GetMapping("/processDeploymentList")
	public Result<IPage<ProcessDeploymentInfo>> processDeploymentList(@RequestParam("processKey") String processKey,HttpServletRequest request) {
		Result<IPage<ProcessDeploymentInfo>> result=new Result<>();
		// Builds one entry per engine process definition for the key, each combined with data from
		// its Deployment.
		List<ProcessDefinition> processDefinitionList=activitiService.processDefinitionListByProcesskey(processKey);
		List<ProcessDeploymentInfo> processDeploymentInfoList = new ArrayList<ProcessDeploymentInfo>();
		for(ProcessDefinition processDefinition:processDefinitionList){
			ProcessDeploymentInfo processDeploymentInfo = new ProcessDeploymentInfo();
			processDeploymentInfo.setId(processDefinition.getId());
			processDeploymentInfo.setDeploymentId(processDefinition.getDeploymentId());
			processDeploymentInfo.setDiagramResourceName(processDefinition.getDiagramResourceName());
			processDeploymentInfo.setKey(processDefinition.getKey());
			processDeploymentInfo.setName(processDefinition.getName());
			processDeploymentInfo.setResourceName(processDefinition.getResourceName());
			String suspensionState = "1";
			// suspensionState is "1" for an active definition and "0" for a suspended one.
			if(processDefinition.isSuspended()) suspensionState = "0";
			processDeploymentInfo.setSuspensionState(suspensionState);
			processDeploymentInfo.setVersion(processDefinition.getVersion());
			String deploymentId = processDefinition.getDeploymentId();
			// Runs one deployment query per definition, so N versions cost N extra repository
			// lookups. The publisher is the deployment's category, and the publish time is its
			// deployment time.
			Deployment deployment = repositoryService.createDeploymentQuery().deploymentId(deploymentId).singleResult();
			processDeploymentInfo.setPublisher(deployment.getCategory());
			processDeploymentInfo.setPublisherTime(deployment.getDeploymentTime());
			processDeploymentInfoList.add(processDeploymentInfo);
		}
		// Sorts by version, highest first: versions 1, 3, 2 come out as 3, 2, 1.
		Collections.sort(processDeploymentInfoList,new Comparator<ProcessDeploymentInfo>() {
			public int compareByVersion(ProcessDeploymentInfo processDeploymentInfo1,ProcessDeploymentInfo processDeploymentInfo2){
				if(processDeploymentInfo1.getVersion()>processDeploymentInfo2.getVersion()) return -1;
				return 1;
			}
			@Override
	        public int compare(ProcessDeploymentInfo o1, ProcessDeploymentInfo o2) {
				return compareByVersion(o1,o2);
	        }
		});
		// The page object is built by hand and holds only the records, with the full list placed
		// in one page.
		IPage<ProcessDeploymentInfo> processDeploymentInfoPage=new Page<>();
		processDeploymentInfoPage.setRecords(processDeploymentInfoList);
		result.setSuccess(true);
		result.setResult(processDeploymentInfoPage);
		return result;
	}

	/**
	 * 删除发布列表数据
	 */
	@DeleteMapping("/deleteDeployment")
	public Result deleteDeployment(@RequestParam(name = "ids", required = true) String ids,
								   @RequestParam(name = "processKey", required = true) String processKey) {
		// Each id in the comma list is deleted in the engine, and the node-deployment rows
		// carrying that deployment id are removed.
		if (oConvertUtils.isNotEmpty(ids)) {
			List<String> idList = Arrays.asList(ids.split(","));
			for (String id : idList) {
				actProcessService.deleteDeployment(id);
				LambdaQueryWrapper<ExtActProcessNodeDeployment> qw = new LambdaQueryWrapper<>();
				qw.eq(ExtActProcessNodeDeployment::getDeploymentId, id);
				extActProcessNodeDeploymentService.remove(qw);

				// The remaining definitions for the key are re-read after every single deletion.
				// Once none remain, the process row is set back to STATUS_DRAFT.
				List<ProcessDefinition> processDefinitions = activitiService.processDefinitionListByProcesskey(processKey);
				if (null == processDefinitions || processDefinitions.size() <= 0) {
					LambdaQueryWrapper<ExtActProcess> wrapper = new LambdaQueryWrapper<>();
					wrapper.eq(ExtActProcess::getProcessKey, processKey);
					ExtActProcess p = extActProcessService.getOne(wrapper);
					//更改流程处于待设计状态
					p.setProcessStatus(ProcessConstants.STATUS_DRAFT);
					extActProcessService.updateById(p);
				}

			}
		}
		// An empty Result is returned once all ids have been handled.
		return new Result();

	}

	/**
	 * 和用户中心同步用户数据
	 *
	 * @param request
	 * @return
	 */
	@PutMapping(value = "/doSyncUser")
	public Result<ExtActProcess> doSyncUser(HttpServletRequest request) {
		Result<ExtActProcess> result = new Result<>();
		try {
			// The flag is read and set to "1" inside one block locked on UserSyncTask.class. So of
			// two concurrent calls, only the one that finds it unset starts a sync.
			String syncing;
			synchronized (UserSyncTask.class) {
				syncing = UserSyncTask.syncUserFlag;
				UserSyncTask.syncUserFlag = "1";
			}
			// A caller that found the flag already at "1" gets 正在同步中 and no new task is started.
			if (syncing!=null && "1".equals(syncing)){
				result.success("正在同步中");
			}else {
				String username = JwtUtil.getUserNameByToken(request);
				// The task runs on a new thread, but future.get blocks this request until it
				// finishes. An exception from the task is logged, and the reply is still 同步完成.
				FutureTask<Boolean> future = new FutureTask<Boolean>(new UserSyncTask(username));
				new Thread(future).start();
				try {
					future.get();
				} catch (Exception e) {
					e.printStackTrace();
					logger.error("fail:", e);
				}
				result.success("同步完成");
			}

		} catch (Exception e) {
			e.printStackTrace();
			result.error500("同步异常");
		}
		return result;
	}

	/**
	 * 和用户中心同步用户数据(根据用户名)
	 *
	 * @param bo
	 * @return
	 */
	@PutMapping(value = "/doSyncUserByUserName")
	public Result<ExtActProcess> doSyncUserByUserName(@RequestBody HashMap<String, String> bo) {
		// Users whose activitiSync equals ACT_SYNC_1 have their membership saved from their
		// current roles, departments and positions; any other value deletes their membership by
		// username.
		String userName = bo.get("userName");
		Result<ExtActProcess> result = new Result<>();
		try {
			LoginUser user = sysBaseAPI.getUserByName(userName);
			if (CommonConstant.ACT_SYNC_1.equals(user.getActivitiSync())) {
				// UserInfo maps the user's id to uuid and the username to id. Roles, departments
				// and positions are all looked up by that uuid.
				UserInfo userInfo = new UserInfo();
				userInfo.setUuid(user.getId());
				userInfo.setFirstName(user.getRealname());
				userInfo.setEmail(user.getEmail());
				userInfo.setId(user.getUsername());

				List roles = extActProcessService.getSysRolesByUserId(userInfo.getUuid());
				List departs = extActProcessService.getSysDepsByUserId(userInfo.getUuid());
				List positions = extActProcessService.getSysPositionsByUserId(userInfo.getUuid());
				extActProcessService.saveActIdMembership(userInfo, roles, departs, positions);
			} else {
				extActProcessService.deleteActIdMembership(userName);
			}
			result.success("同步完成");
		} catch (Exception e) {
			e.printStackTrace();
			result.error500("同步异常");
		}
		return result;
	}

	/**
	 * 启动流程
	 */
	@PostMapping("startMutilProcess")
	public Result<String> startMutilProcess(@RequestBody(required = false) HashMap<String, String> jsonData,
											HttpServletRequest request,
											@RequestParam(value = "flowCode", required = false)String flowCode,
											@RequestParam(value = "id", required = false) String id,
											@RequestParam(value = "formUrl", required = false)String formUrl,
											@RequestParam(value = "formUrlMobile", required = false)String formUrlMobile,
											@RequestParam(value = "username", required = false)String username,
											@RequestParam(value = "jsonData", required = false)String data) {
		// 无请求体时只用请求参数
		if (jsonData == null) {
			// Request parameters take precedence, and body values fill in only where a parameter
			// is empty. For example, flowCode=a in the URL with "b" in the body resolves to a.
			jsonData = new HashMap<>();
		}
		flowCode = oConvertUtils.isNotEmpty(flowCode) ? flowCode : jsonData.get("flowCode");
		id = oConvertUtils.isNotEmpty(id) ? id : jsonData.get("id");
		formUrl = oConvertUtils.isNotEmpty(formUrl) ? formUrl : jsonData.get("formUrl");
		formUrlMobile = oConvertUtils.isNotEmpty(formUrlMobile) ? formUrlMobile : jsonData.get("formUrlMobile");
		data = oConvertUtils.isNotEmpty(data) ? data : jsonData.get("jsonData");
		username = oConvertUtils.isNotEmpty(username) ? username : jsonData.get("username");
		// The username falls back to the token's user only when neither a parameter nor the body
		// supplies one.
		if (oConvertUtils.isEmpty(username)) {
			username = JwtUtil.getUserNameByToken(request);
		}
		// The Result built by the service is returned unchanged.
		return extActProcessService.startMutilProcessReturnResult(flowCode, id, formUrl, formUrlMobile, data, username);
	}

	/**
	 * 保存草稿
	 */
	@PostMapping(value = "saveMutilProcessDraft")
	public Result<String> saveMutilProcessDraft(@RequestBody(required = false) HashMap<String, String> jsonData,
												HttpServletRequest req,
												@RequestParam(value = "flowCode", required = false) String flowCode,
												@RequestParam(value = "id", required = false) String id,
												@RequestParam(value = "formUrl", required = false) String formUrl,
												@RequestParam(value = "formUrlMobile", required = false) String formUrlMobile,
												@RequestParam(value = "username", required = false) String username,
												@RequestParam(value = "jsonData", required = false) String data) {
		// 无请求体时只用请求参数
		if (jsonData == null) {
			// Uses the same parameter-over-body precedence, but no jsonData value is resolved or
			// passed on; only flowCode, id, the two form URLs and the username reach the service.
			jsonData = new HashMap<>();
		}
		flowCode = oConvertUtils.isNotEmpty(flowCode) ? flowCode : jsonData.get("flowCode");
		id = oConvertUtils.isNotEmpty(id) ? id : jsonData.get("id");
		formUrl = oConvertUtils.isNotEmpty(formUrl) ? formUrl : jsonData.get("formUrl");
		formUrlMobile = oConvertUtils.isNotEmpty(formUrlMobile) ? formUrlMobile : jsonData.get("formUrlMobile");
		username = oConvertUtils.isNotEmpty(username) ? username : jsonData.get("username");
		if (oConvertUtils.isEmpty(username)) {
			username = JwtUtil.getUserNameByToken(req);
		}
		return extActProcessService.saveMutilProcessDraftReturnResult(flowCode, id, formUrl, formUrlMobile, username);
	}

	/**
	 * Uses the same parameter/body merge and token fallback as startMutilProcess, then hands off
	 * to startDesFormMutilProcessReturnResult.
	 */
	@PostMapping("startDesFormMutilProcess")
	public Result<String> startDesFormMutilProcess(@RequestBody(required = false) HashMap<String, String> jsonData,
												   HttpServletRequest request,
												   @RequestParam(value = "flowCode", required = false)String flowCode,
												   @RequestParam(value = "id", required = false)String id,
												   @RequestParam(value = "formUrl", required = false)String formUrl,
												   @RequestParam(value = "formUrlMobile", required = false)String formUrlMobile,
												   @RequestParam(value = "username", required = false)String username,
												   @RequestParam(value = "jsonData", required = false)String data) {
		// 无请求体时只用请求参数
		if (jsonData == null) {
			jsonData = new HashMap<>();
		}
		flowCode = oConvertUtils.isNotEmpty(flowCode) ? flowCode : jsonData.get("flowCode");
		id = oConvertUtils.isNotEmpty(id) ? id : jsonData.get("id");
		formUrl = oConvertUtils.isNotEmpty(formUrl) ? formUrl : jsonData.get("formUrl");
		formUrlMobile = oConvertUtils.isNotEmpty(formUrlMobile) ? formUrlMobile : jsonData.get("formUrlMobile");
		 data = oConvertUtils.isNotEmpty(data) ? data : jsonData.get("jsonData");
		username = oConvertUtils.isNotEmpty(username) ? username : jsonData.get("username");
		if (oConvertUtils.isEmpty(username)) {
			username = JwtUtil.getUserNameByToken(request);
		}
		return extActProcessService.startDesFormMutilProcessReturnResult(flowCode, id, formUrl, formUrlMobile, data, username);
	}

	/**
	 * 根据appId 批量删除流程
	 */
	@PostMapping("batchDeleteProcessByAppId")
	public Result<String> batchDeleteProcessByAppId(@RequestParam(value = "appId", required = true) String appId) {
		try {
			// A failure returns an error whose text includes the exception message; no partial
			// count is reported.
			bpmBaseExtApi.batchDeleteProcessByAppId(appId);
		} catch (Exception e) {
			return Result.error("批量删除流程异常！" + e.getMessage());
		}
		return Result.OK("批量删除流程成功");
	}

	/**
	 * 根据appId 批量 关闭流程
	 */
	@PostMapping("batchCloseProcessByAppId")
	public Result<String> batchCloseProcessByAppId(@RequestParam(value = "appId", required = true) String appId) {
		try {
			// A failure returns an error whose text includes the exception message, mirroring the
			// batch delete above.
			bpmBaseExtApi.batchCloseProcessByAppId(appId);
		} catch (Exception e) {
			return Result.error("批量关闭流程异常！" + e.getMessage());
		}
		return Result.OK("批量关闭流程成功");
	}

	
	/**
	 * 功能描述:用于复制流程
	 *
	 * @param id
	 * @param request
	 * @param response
	 * @return 
	 */
	@ResponseBody
	@RequestMapping("copyProcess")
	public Result<Object> copyProcess(@RequestParam(name = "id", required = true) String id, HttpServletRequest request, HttpServletResponse response) {
		// The source row is loaded by id, and that same object is then changed and inserted as the
		// new copy.
		ExtActProcess extActProcess = extActProcessService.getById(id);
		String templateStr = "_Copy";
		// 新的流程标识和名称
		String newProcessKey = VariableResolver.convertText(extActProcess.getProcessKey(), templateStr) +templateStr+ System.currentTimeMillis();
		String newProcessName = VariableResolver.convertText(extActProcess.getProcessName(), templateStr) +templateStr+ System.currentTimeMillis();
		// 先替换流程标识，再替换xml中的流程名称
		String xml = new String(extActProcess.getProcessXml(),StandardCharsets.UTF_8);
		// Both replace calls are literal and replace every occurrence, key first and then name.
		// Any text in the XML equal to the old key or name changes too.
		xml = xml.replace(extActProcess.getProcessKey(), newProcessKey).replace(extActProcess.getProcessName(), newProcessName);
		//设置新的流程标识信息
		extActProcess.setId(null);
		extActProcess.setProcessKey(newProcessKey);
		extActProcess.setProcessName(newProcessName);
		extActProcess.setProcessXml(xml.getBytes(StandardCharsets.UTF_8));
		extActProcess.setProcessStatus(ProcessConstants.STATUS_DRAFT);
		extActProcess.setCreateBy(null);
		extActProcess.setCreateTime(new Date());
		//保存到流程发布表
		extActProcessService.save(extActProcess);
		
		//保存到流程未发布节点表

		LambdaQueryWrapper<ExtActProcessNode> nodeQuery = new LambdaQueryWrapper<>();
		// Nodes are looked up by the source id still held in the local variable id, because
		// extActProcess now carries the copy's id.
		nodeQuery.eq(ExtActProcessNode::getProcessId, id);
		List<ExtActProcessNode> nodeList = extActProcessNodeService.list(nodeQuery);
		for (ExtActProcessNode extActProcessNode : nodeList) {
			// Each node copy gets a null id so it is inserted, edit status "0" and cleared views.
			// It points at the copy through the id filled into extActProcess by the earlier save.
			extActProcessNode.setId(null);
			extActProcessNode.setFormEditStatus("0");
			extActProcessNode.setModelAndView(null);
			extActProcessNode.setModelAndViewMobile(null);
			extActProcessNode.setProcessId(extActProcess.getId());
			extActProcessNodeService.save(extActProcessNode);
		}
		//保存到表单关系表(微模式)
		String startType = extActProcess.getStartType();
		// The form relation is copied only for the design-form start type. Its relation code is
		// rebuilt as formTableName + "_" + new id, for example "demo_table_123".
		if(ProcessConstants.START_TYPE_DES_FORM.equals(startType)) {
			LambdaQueryWrapper<ExtActProcessForm> formQuery = new LambdaQueryWrapper<>();
			formQuery.eq(ExtActProcessForm::getProcessId, id);
			ExtActProcessForm extActProcessForm = extActProcessFormService.getOne(formQuery);
			if(extActProcessForm!=null) {
				extActProcessForm.setId(null);
				extActProcessForm.setRelationCode(extActProcessForm.getFormTableName()+"_"+extActProcess.getId());
				extActProcessForm.setProcessId(extActProcess.getId());
				extActProcessFormService.save(extActProcessForm);
			}
		}
		return Result.ok("流程复制成功！");
	}
	
	/**
	  * 导入流程bpmn
	 * @param request
	 * @param response
	 * @return
	 */
	@RequiresPermissions("act:des:process:upload")
	@ResponseBody
	@RequestMapping(value = "uploadProcess")
	public Result<?> uploadProcess(HttpServletRequest request, HttpServletResponse response) {
		// The cast requires a multipart request. Every uploaded file replaces the XML of the
		// single process named by the id parameter.
		MultipartHttpServletRequest multipartRequest = (MultipartHttpServletRequest) request;
        Map<String, MultipartFile> fileMap = multipartRequest.getFileMap();
        List<String> msgs = new ArrayList<>();
        InputStream in =null;
        for (Map.Entry<String, MultipartFile> entity : fileMap.entrySet()) {
            // 获取上传文件对象
            MultipartFile file = entity.getValue();
            String filename = file.getOriginalFilename();
            try {
				in = file.getInputStream();
				// 获取
				String id=request.getParameter("id");
				ExtActProcess extActProcess = extActProcessService.getById(id);
				String xml = this.readStream(in);
				// Text lacking "<?xml" is rejected immediately, before anything is updated.
				if(xml.indexOf("<?xml")!=-1) {
					// The non-greedy pattern rewrites only the first bpmn2:process id attribute to
					// the stored process key. For example, id="Import_1" becomes id="<stored
					// key>", so the imported diagram keeps this process's identity.
					xml = xml.replaceFirst("bpmn2:process\\s+id=\".*?\"", "bpmn2:process id=\""+extActProcess.getProcessKey()+"\"");
					extActProcess.setProcessXml(xml.getBytes("utf-8"));
					// 保存
					extActProcessService.updateById(extActProcess);
					// 删除子表
					LambdaQueryWrapper<ExtActProcessNode> query = new LambdaQueryWrapper<>();
					query.eq(ExtActProcessNode::getProcessId, id);
					extActProcessNodeService.remove(query);
				}else {
					return Result.error("流程导入失败：文件格式错误！");
				}
            } catch (Exception e) {
                // Any exception ends the whole upload with the error text, and files handled
                // before it stay applied.
                logger.error("错误信息:在部署过程中,文件输入流异常" +e.toString());
                return Result.error("流程导入失败："+e.toString());
            } finally {
                // The stream of each file is closed quietly after it is processed, whether it
                // succeeded or failed.
                IOUtils.closeQuietly(in);
            }
        }
        return Result.ok("流程导入成功!");
	}
	
	/** @方法描述 : 把输入流里面的内容读出来 */
	String readStream(InputStream inStream) throws IOException {
		// Reads line by line as UTF-8 and appends "\n" after each line, so CRLF endings become LF
		// and a last line without a newline gains one; "a\r\nb" yields "a\nb\n". The stream is not
		// closed here; uploadProcess closes it.
		BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, StandardCharsets.UTF_8));
		StringBuffer buffer = new StringBuffer();
		String line = "";
		while ((line = reader.readLine()) != null) {
			buffer.append(line).append("\n");
		}
		return buffer.toString();
	}
	
}
