/*
 * Serves the REST endpoints for process reminder records under
 * /act/process/extActTaskNotification: paged queries, create, update, delete, lookup by id, Excel
 * export and import, and sending a reminder. Every persistence step goes through
 * IExtActTaskNotificationService. The two paged queries and the export take the current user from
 * the request's JWT and put it in the filter, so each caller sees only their own rows. Most
 * endpoints wrap the outcome in a Result, with the success or error message set on it.
 */
package org.jeecg.modules.extbpm.process.controller;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jeecg.common.api.vo.Result;
import org.jeecg.common.system.query.QueryGenerator;
import org.jeecg.common.system.util.JwtUtil;
import org.jeecg.common.util.oConvertUtils;
import org.jeecg.modules.extbpm.process.entity.ExtActTaskNotification;
import org.jeecg.modules.extbpm.process.service.IExtActTaskNotificationService;
import org.jeecgframework.poi.excel.ExcelImportUtil;
import org.jeecgframework.poi.excel.entity.ExportParams;
import org.jeecgframework.poi.excel.entity.ImportParams;
import org.jeecgframework.poi.excel.view.JeecgEntityExcelView;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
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
 * 流程催办 控制器
 *
 */
@RestController("extActTaskNotificationController")
@RequestMapping("/act/process/extActTaskNotification")
public class ExtActTaskNotificationController {
    /**
     * Used by add, importExcel and taskNotification to log the full stack trace before a generic
     * failure Result is returned.
     */
    private static final Logger LOG = LoggerFactory.getLogger(ExtActTaskNotificationController.class);
    @Autowired
    private IExtActTaskNotificationService extActTaskNotificationService;

    /**
     * Lists reminders addressed to the current user; the request must carry procInstId or no query
     * is run.
     */
    @GetMapping(value = "/list")
    public Result<?> list(ExtActTaskNotification extActTaskNotification, @RequestParam(name = "pageNo", defaultValue = "1") Integer pageNo, @RequestParam(name = "pageSize", defaultValue = "10") Integer pageSize, HttpServletRequest req) {
        // procInstId is read from the raw request, so an empty or missing value stops here even
        // though the entity may have bound other fields.
        if(oConvertUtils.isEmpty(req.getParameter("procInstId"))){
            return Result.error("流程实例ID不允许为空！");
        }
        // Any taskAssignee the client sent is overwritten with the token's username before the
        // wrapper is built, so the filter always uses the caller.
        extActTaskNotification.setTaskAssignee(JwtUtil.getUserNameByToken(req));
        // Builds the conditions from the entity's populated fields together with the request
        // parameter map, which still includes procInstId, pageNo and pageSize.
        QueryWrapper<ExtActTaskNotification> queryWrapper = QueryGenerator.initQueryWrapper(extActTaskNotification, req.getParameterMap());
        // Pages start at 1; with pageNo=2 and pageSize=10 the service returns rows 11 to 20 of the
        // filtered result.
        Page<ExtActTaskNotification> page = new Page<ExtActTaskNotification>(pageNo, pageSize);
        IPage<ExtActTaskNotification> pageList = extActTaskNotificationService.page(page, queryWrapper);
        return Result.ok(pageList);
    }

    /**
     * Lists reminders the current user created; it works like list but fills createBy instead of
     * taskAssignee.
     */
    @GetMapping(value = "/mylist")
    public Result<?> myList(ExtActTaskNotification extActTaskNotification, @RequestParam(name = "pageNo", defaultValue = "1") Integer pageNo, @RequestParam(name = "pageSize", defaultValue = "10") Integer pageSize, HttpServletRequest req) {
        if(oConvertUtils.isEmpty(req.getParameter("procInstId"))){
            return Result.error("流程实例ID不允许为空！");
        }
        extActTaskNotification.setCreateBy(JwtUtil.getUserNameByToken(req));
        QueryWrapper<ExtActTaskNotification> queryWrapper = QueryGenerator.initQueryWrapper(extActTaskNotification, req.getParameterMap());
        Page<ExtActTaskNotification> page = new Page<ExtActTaskNotification>(pageNo, pageSize);
        IPage<ExtActTaskNotification> pageList = extActTaskNotificationService.page(page, queryWrapper);
        return Result.ok(pageList);
    }

    /**
     * Saves the posted record as given; any exception is logged and becomes a 500-style Result
     * with a generic message.
     */
    @PostMapping(value = "/add")
    public Result<ExtActTaskNotification> add(@RequestBody ExtActTaskNotification extActTaskNotification) {
        Result<ExtActTaskNotification> result = new Result<ExtActTaskNotification>();
        try {
            extActTaskNotificationService.save(extActTaskNotification);
            result.success("添加成功！");
        } catch (Exception e) {
        	LOG.error(e.getMessage(),e);
            result.error500("操作失败");
        }
        return result;
    }

    /**
     * Updates a record only after getById confirms it exists.
     */
    @PutMapping(value = "/edit")
    public Result<ExtActTaskNotification> edit(@RequestBody ExtActTaskNotification extActTaskNotification) {
        Result<ExtActTaskNotification> result = new Result<ExtActTaskNotification>();
        ExtActTaskNotification extActTaskNotificationEntity = extActTaskNotificationService.getById(extActTaskNotification.getId());
        if (extActTaskNotificationEntity == null) {
            result.error500("未找到对应实体");
        } else {
            // If updateById returns false, the Result goes back without any success message set.
            boolean ok = extActTaskNotificationService.updateById(extActTaskNotification);
            if (ok) {
                result.success("修改成功!");
            }
        }

        return result;
    }

    /**
     * Deletes one record by id after checking that it exists, so an unknown id gets an error
     * instead of a silent no-op.
     */
    @DeleteMapping(value = "/delete")
    public Result<ExtActTaskNotification> delete(@RequestParam(name = "id", required = true) String id) {
        Result<ExtActTaskNotification> result = new Result<ExtActTaskNotification>();
        ExtActTaskNotification extActTaskNotification = extActTaskNotificationService.getById(id);
        if (extActTaskNotification == null) {
            result.error500("未找到对应实体");
        } else {
            boolean ok = extActTaskNotificationService.removeById(id);
            if (ok) {
                result.success("删除成功!");
            }
        }

        return result;
    }

    /**
     * Removes several records named by a comma-separated id list.
     */
    @DeleteMapping(value = "/deleteBatch")
    public Result<ExtActTaskNotification> deleteBatch(@RequestParam(name = "ids", required = true) String ids) {
        Result<ExtActTaskNotification> result = new Result<ExtActTaskNotification>();
        if (ids == null || "".equals(ids.trim())) {
            result.error500("参数不识别！");
        } else {
            // Splitting "1,2,3" gives three ids that are passed as one list to removeByIds; its
            // return value is not checked before success is reported.
            this.extActTaskNotificationService.removeByIds(Arrays.asList(ids.split(",")));
            result.success("删除成功!");
        }

        return result;
    }

    /**
     * Returns the record for an id, or an error Result when none exists.
     */
    @GetMapping(value = "/queryById")
    public Result<ExtActTaskNotification> queryById(@RequestParam(name = "id", required = true) String id) {
        Result<ExtActTaskNotification> result = new Result<ExtActTaskNotification>();
        ExtActTaskNotification extActTaskNotification = extActTaskNotificationService.getById(id);
        if (extActTaskNotification == null) {
            result.error500("未找到对应实体");
        } else {
            result.setResult(extActTaskNotification);
            result.setSuccess(true);
        }

        return result;
    }

    /**
     * Exports the current user's reminders as an Excel file, filtered by optional JSON criteria.
     */
    @RequestMapping(value = "/exportXls")
    public ModelAndView exportXls(HttpServletRequest request, HttpServletResponse response) {
        QueryWrapper<ExtActTaskNotification> queryWrapper = new QueryWrapper<ExtActTaskNotification>();
        try {
            // paramsStr holds URL-encoded JSON that is decoded, then bound to an entity used to
            // build the filter; without it only the assignee filter applies.
            String paramsStr = request.getParameter("paramsStr");
            if (oConvertUtils.isNotEmpty(paramsStr)) {
                String deString = URLDecoder.decode(paramsStr, "UTF-8");
                ExtActTaskNotification extActTaskNotification = JSON.parseObject(deString, ExtActTaskNotification.class);
                queryWrapper = QueryGenerator.initQueryWrapper(extActTaskNotification, request.getParameterMap());
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Added after any criteria from paramsStr, so the export is always limited to rows
        // assigned to the token's user.
        queryWrapper.lambda().eq(ExtActTaskNotification::getTaskAssignee, JwtUtil.getUserNameByToken(request));

        //AutoPoi 导出Excel
        ModelAndView mv = new ModelAndView(new JeecgEntityExcelView());
        // Fetches all matching rows with no paging, and the view renders them using the entity's
        // Excel annotations.
        List<ExtActTaskNotification> pageList = extActTaskNotificationService.list(queryWrapper);
        //导出文件名称
        mv.addObject("fileName", "流程催办列表");
        mv.addObject("entity", ExtActTaskNotification.class);
        mv.addObject("params", new ExportParams("流程催办列表数据", "导出人:Jeecg", "导出信息"));
        mv.addObject("data", pageList);
        return mv;
    }

    /**
     * Imports reminder rows from an uploaded Excel file and saves them one at a time.
     */
    @RequestMapping(value = "/importExcel", method = RequestMethod.POST)
    public Result<?> importExcel(HttpServletRequest request, HttpServletResponse response) {
        MultipartHttpServletRequest multipartRequest = (MultipartHttpServletRequest) request;
        Map<String, MultipartFile> fileMap = multipartRequest.getFileMap();
        // The return inside the try ends the method on the first map entry, so only one uploaded
        // file is read per request.
        for (Map.Entry<String, MultipartFile> entity : fileMap.entrySet()) {
            MultipartFile file = entity.getValue();// 获取上传文件对象
            ImportParams params = new ImportParams();
            // Two title rows and one header row are skipped, so data is read from the fourth row
            // of the sheet.
            params.setTitleRows(2);
            params.setHeadRows(1);
            params.setNeedSave(true);
            InputStream in = null;
            try {
                in = file.getInputStream();
                List<ExtActTaskNotification> listExtActTaskNotifications = ExcelImportUtil.importExcel(in, ExtActTaskNotification.class, params);
                for (ExtActTaskNotification extActTaskNotificationExcel : listExtActTaskNotifications) {
                    extActTaskNotificationService.save(extActTaskNotificationExcel);
                }
                // Reports how many rows were parsed and saved; a failing save aborts with the
                // error branch, and rows saved before it stay saved.
                return Result.ok("文件导入成功！数据行数:" + listExtActTaskNotifications.size());
            } catch (Exception e) {
            	LOG.error(e.getMessage(),e);
                return Result.error("文件导入失败:" + e.getMessage());
            } finally {
                // The finally block runs on both the success and failure returns, so the upload
                // stream is closed either way.
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only when the request holds no uploaded files.
        return Result.error("文件导入失败！");
    }

    /**
     * Sends a reminder for the posted record through the service; any exception is logged and
     * turned into a failure Result.
     */
    @PostMapping(value = "/taskNotification")
    public Result<ExtActTaskNotification> taskNotification(@RequestBody ExtActTaskNotification extActTaskNotification) {
        Result<ExtActTaskNotification> result = new Result<ExtActTaskNotification>();
        try {
            extActTaskNotificationService.taskNotification(extActTaskNotification);
            result.success("催办成功！");
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            result.error500("催办失败");
        }
        return result;
    }

}
