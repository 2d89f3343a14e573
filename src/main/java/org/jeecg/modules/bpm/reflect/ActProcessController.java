/*
 * Exposes HTTP endpoints under /act/process for managing Flowable process definitions and
 * deployments. Most handlers pass their path or query values to ActProcessService, which lists,
 * deploys, activates, suspends and deletes definitions, streams resources and draws instance
 * diagrams, and then wrap the outcome in a Result. Two handlers, downProcessXml and deployProcess,
 * call the Flowable RepositoryService directly instead. The first of them runs a token check that
 * needs the lazily injected sysBaseAPI and redisUtil. No state is kept between requests beyond the
 * injected services.
 */
package org.jeecg.modules.bpm.reflect;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.zip.ZipInputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.flowable.common.engine.api.FlowableException;
import org.flowable.engine.RepositoryService;
import org.jeecg.common.api.vo.Result;
import org.jeecg.common.system.api.ISysBaseAPI;
import org.jeecg.common.util.RedisUtil;
import org.jeecg.common.util.TokenUtils;
import org.jeecg.common.util.oConvertUtils;
import org.jeecg.modules.bpm.service.impl.ActProcessService;
import org.jeecg.modules.extbpm.process.service.IExtActProcessService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

import springfox.documentation.annotations.ApiIgnore;

@Api(tags="流程实例")
@RestController("actProcessController")
@RequestMapping("/act/process")
public class ActProcessController {

	private static final Logger logger = LoggerFactory.getLogger(ActProcessController.class);

	@Autowired
	private RepositoryService repositoryService;

	@Autowired
	private ActProcessService actProcessService;
	@Autowired
	private IExtActProcessService extActProcessService;
	/**
	 * Injected lazily as a proxy that is resolved on first use; in this class it is used only by
	 * the token check in downloadProcessXml.
	 */
	@Lazy
	@Autowired
	private ISysBaseAPI sysBaseAPI;
	@Autowired
	@Lazy
	private RedisUtil redisUtil;
	@GetMapping("list")
	public Result<IPage<Map<String,Object>>> list(@ApiIgnore @RequestParam Map<String, Object> requestParams){
		Result<IPage<Map<String,Object>>> result=new Result<>();
		// Only the records are filled in, taken from the service as it returns them; the other
		// page fields keep the defaults of a new Page.
		IPage<Map<String,Object>> pageList=new Page<>();
		pageList.setRecords(actProcessService.listProcessDefinitions(requestParams));
		result.setSuccess(true);
		result.setResult(pageList);
		return result;
	}
	
	@PostMapping(value = "deploy")
	@ApiOperation(value="部署流程文件")
	public Result deploy(@RequestParam("processFile") MultipartFile file) throws IOException {
		// An empty upload is rejected before the service is called.
		if (file.isEmpty()) {
            return Result.error("发布流程失败！");
        }
        try {
        	actProcessService.deployFile(file);
            return Result.ok("流程上传成功！");
        } catch (Exception e) {
           return Result.error("发布流程失败: "+e.getMessage());
        }
	}
	
	/**
	 * 激活流程
	 * @param id
	 * @return
	 */
	@GetMapping(value="active/{id}")
	public Result activate(@PathVariable(value="id") String id){
		// Works on a single definition id, whereas open and close act on every definition found by
		// key.
		actProcessService.activateDefinition(id);
		return new Result();
	}
	
	/**
	 * 挂起流程
	 * @param id
	 * @return
	 */
	@GetMapping(value="suspend/{id}")
	@ApiOperation(value="挂起流程")
	@ApiImplicitParam(name = "id",value = "流程ID", paramType = "query", dataTypeClass = String.class)
	public Result suspend(@PathVariable(value="id") String id){
		actProcessService.suspendDefinition(id);
		return new Result();
	}
	
	
	/**
	 * 根据key 挂起流程
	 * @param key
	 * @return
	 */
	@GetMapping(value="close/{key}")
	@ApiOperation(value="挂起流程")
	@ApiImplicitParam(name = "key",value = "流程key", paramType = "query", dataTypeClass = String.class)
	public Result close(@PathVariable(value="key") String key){
		// The path says close, but the service call made here is a suspension by process key.
		actProcessService.suspendProcessByKey(key);
		return new Result();
	}
	
	
	/**
	 * 根据key 启动流程
	 * @param key
	 * @return
	 */
	@GetMapping(value = "open/{key}")
	@ApiOperation(value="启动流程")
	@ApiImplicitParam(name = "key",value = "流程key", paramType = "query", dataTypeClass = String.class)
	public Result open(@PathVariable(value="key") String key){
		actProcessService.activateProcessByKey(key);
		return new Result();
	}
	
	/**
	 * 删除部署
	 * @param ids
	 * @return
	 */
	@DeleteMapping(value = "/delete")
	public Result deleteByIds(@RequestParam(name="ids",required=true) String ids) {
		if(oConvertUtils.isNotEmpty(ids)){
			// For example "a,b," splits into ["a","b"] because split drops trailing empty strings,
			// while "a,,b" yields an empty id in the middle that is still passed to
			// deleteDeployment. An empty ids value deletes nothing and still returns an empty
			// Result.
			String[] deploymentIds=ids.split(",");
			List<String> idArr =  Arrays.asList(deploymentIds);
			for(String id : idArr){
				actProcessService.deleteDeployment(id);
			}
		}
		return new Result();
	}
	
	@GetMapping(value = "resource")
	@ApiImplicitParams({
			@ApiImplicitParam(name = "deploymentId",value = "部署ID", paramType = "query", dataTypeClass = String.class),
			@ApiImplicitParam(name = "resourceName",value = "资源名称", paramType = "query", dataType = "String")
	})
	public void downloadResource(@RequestParam("deploymentId") String deploymentId,@RequestParam("resourceName") String resourceName, @ApiIgnore HttpServletResponse response) throws Exception {
		logger.debug("-------------deploymentId-----{}", deploymentId);
		logger.debug("-------------resourceName-----{}", resourceName);
		// Copies the service stream to the response as is; no content type or file name header is
		// set here.
		IOUtils.copy(actProcessService.getResourceStream(deploymentId, resourceName), response.getOutputStream());
	}
	
	@GetMapping(value = "processPic")
	@ApiImplicitParams({
		 		@ApiImplicitParam(name = "processInstanceId",value = "流程实例ID", paramType = "query", dataTypeClass = String.class)
	 })
	public void viewProcessPic(@RequestParam("processInstanceId") String id,HttpServletResponse response) throws Exception {
		 // The service writes the diagram to the response itself, so this handler returns nothing.
		 actProcessService.exportDiagram(response, id);
	}
	
	
	
	@RequestMapping("downProcessXml")
	public void downloadProcessXml(HttpServletRequest request, HttpServletResponse response) throws Exception {
			InputStream ins = null;
		try {
			String deploymentId = oConvertUtils.getString(request.getParameter("deploymentId"));
			String resourceName = oConvertUtils.getString(request.getParameter("resourceName"));
			// The token is checked before the resource is read, so a failed check ends the request
			// before any output is written.
			TokenUtils.verifyToken(request,sysBaseAPI,redisUtil);
			ins = repositoryService.getResourceAsStream(deploymentId, resourceName);
			// Keeps only the last path segment, so "diagrams/leave.bpmn20.xml" is offered for
			// download as "leave.bpmn20.xml".
			String fileName = new File(resourceName).getName();
			response.setContentType("application/octet-stream");
			// Re-reading the UTF-8 bytes as ISO-8859-1 places the raw UTF-8 bytes in the header,
			// which lets non-ASCII file names through.
			response.setHeader("Content-disposition", "attachment;filename=" + new String(fileName.getBytes("utf-8"), "ISO8859-1"));
			IOUtils.copy(ins, response.getOutputStream());
			response.flushBuffer();
		} catch (Exception e) {
			e.printStackTrace();
			// The exception is printed and then rethrown unchanged, so the caller still sees the
			// failure.
			throw e;
		} finally {
			// Errors from closing are only printed, so they cannot replace an exception already
			// thrown in the try block.
			try{
				if(ins!=null){
					ins.close();
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@RequestMapping("deployProcess")
    @ResponseBody
	public void deployProcess(HttpServletRequest request) throws Exception {
		// The cast requires a multipart request; any other request fails here with a
		// ClassCastException.
		MultipartHttpServletRequest mRequest = (MultipartHttpServletRequest) request;
        Map<String, MultipartFile> fileMap = mRequest.getFileMap();
        List<String> ids=new ArrayList<String>();
        // Each uploaded file gets its own deployment, so when a later file fails, the files
        // deployed before it stay deployed.
        for (Entry<String, MultipartFile> entity : fileMap.entrySet()) {
           MultipartFile mf = entity.getValue();
            String fileName = mf.getOriginalFilename();
            InputStream fileInputStream=null;
            try {
            	fileInputStream = mf.getInputStream();
    			String extension = FilenameUtils.getExtension(fileName);
    			
    			// A zip or bar archive is deployed as a whole, with every entry becoming a
    			// resource of one deployment.
    			if (extension.equals("zip") || extension.equals("bar")) {
    				ZipInputStream zip = new ZipInputStream(fileInputStream);
    				repositoryService.createDeployment().addZipInputStream(zip).deploy();
    				zip.close();
    			} else if (extension.equals("png")) {
    			    repositoryService.createDeployment().addInputStream(fileName, fileInputStream).deploy();
    			} else if (fileName.indexOf("bpmn20.xml") != -1) {
    				repositoryService.createDeployment().addInputStream(fileName, fileInputStream).deploy();
    			} else if (extension.equals("bpmn")) {
    				String baseName = FilenameUtils.getBaseName(fileName);
    				// A plain .bpmn file is deployed under a .bpmn20.xml name, for example
    				// "leave.bpmn" becomes "leave.bpmn20.xml".
    				repositoryService.createDeployment().addInputStream(baseName + ".bpmn20.xml", fileInputStream).deploy();
    			} else {
    				// Any other extension is refused; the exception is logged and rethrown by the
    				// catch below like any deployment error.
    				throw new FlowableException("错误信息:不支改文件类型"+extension);
    			}
    		} catch (Exception e) {
    			logger.error("错误信息:在部署过程中,文件输入流异常"+e.toString());
    			throw e;
    		}finally{
    			try{
    				if(fileInputStream!=null) {
    					fileInputStream.close();
    				}
    				
    			}catch (Exception e) {
    			}
    		}
        }
	}
}
