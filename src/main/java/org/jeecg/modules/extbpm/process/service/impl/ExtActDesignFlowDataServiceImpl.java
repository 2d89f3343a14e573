/*
 * Records a designer-form submission as a flow-data row and starts its approval process, all in
 * one transaction. The submitted form data is loaded, and a title is resolved from the title
 * expression. The row is then saved with started status. Its generated id, a detail-page URL, the
 * table name and the caller's username are then combined with the form data. These go to the
 * process service along with the form configuration matched by flow code. Two listing methods pass
 * straight through to mapper queries.
 */
package org.jeecg.modules.extbpm.process.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.jeecg.common.desform.api.IDesformBaseApi;
import org.jeecg.common.desform.vo.DesignFormDataVo;
import org.jeecg.common.system.util.JwtUtil;
import org.jeecg.common.util.oConvertUtils;
import org.jeecg.modules.bpm.helper.VariableResolver;
import org.jeecg.modules.extbpm.process.common.ProcessConstants;
import org.jeecg.modules.extbpm.process.entity.ExtActDesignFlowData;
import org.jeecg.modules.extbpm.process.entity.ExtActProcessForm;
import org.jeecg.modules.extbpm.process.exception.ProcessException;
import org.jeecg.modules.extbpm.process.mapper.ExtActDesignFlowDataMapper;
import org.jeecg.modules.extbpm.process.mapper.ExtActProcessFormMapper;
import org.jeecg.modules.extbpm.process.pojo.DesFormFlowDTO;
import org.jeecg.modules.extbpm.process.service.IExtActDesignFlowDataService;
import org.jeecg.modules.extbpm.process.service.IExtActProcessService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service(value = "extActDesignFlowDataService")
public class ExtActDesignFlowDataServiceImpl extends ServiceImpl<ExtActDesignFlowDataMapper, ExtActDesignFlowData> implements IExtActDesignFlowDataService {

    @Autowired
    private IExtActProcessService extActProcessService;

    @Autowired
    private ExtActProcessFormMapper extActProcessFormMapper;

    @Lazy
    @Autowired
    private IDesformBaseApi desformBaseApi;

    @Override
    public List<DesFormFlowDTO> getDesFormFlows() {
        return baseMapper.getDesFormFlows();
    }

    /**
     * Any exception rolls the whole transaction back, so a failure in validation or process start
     * after the save also removes the saved row. Returns the saved row's id.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public String saveAndStartDesFormMutilProcess(ExtActDesignFlowData extActDesignFlowData, HttpServletRequest request) {
        //基础数据准备
        DesignFormDataVo processData = desformBaseApi.getDataById(extActDesignFlowData.getDesformCode(), extActDesignFlowData.getDesformDataId());
        // The table name comes from the online form code of the loaded designer-form data.
        extActDesignFlowData.setTableName(processData.getOnlineFormCode());
        // Keys added to dataForm further down travel to the process start together with the form
        // fields.
        JSONObject dataForm = processData.getDesformData();
        //解析标题表达式
        String title = VariableResolver.resolveValue(processData.getDesformData(),extActDesignFlowData.getTitleExp());
        extActDesignFlowData.setBpmTitle(title);
        //流程状态：已发起
        extActDesignFlowData.setBpmStatus(ProcessConstants.BPM_STATUS_STARTED);
        // Saving first produces the id that the check and the process data below depend on.
        save(extActDesignFlowData);

        String processCode = extActDesignFlowData.getFlowCode();
        String id = extActDesignFlowData.getId();
        // The desktop and mobile URLs are built identically. The {{DOMAIN_URL}} and {{TOKEN}}
        // placeholders are left unresolved here.
        String formUrl = "{{DOMAIN_URL}}/desform/detail/"+extActDesignFlowData.getDesformCode()+"/"+extActDesignFlowData.getDesformDataId()+"?token={{TOKEN}}";
        String formUrlMobile = "{{DOMAIN_URL}}/desform/detail/"+extActDesignFlowData.getDesformCode()+"/"+extActDesignFlowData.getDesformDataId()+"?token={{TOKEN}}";
        String username = null;

        if(oConvertUtils.isEmpty(processCode)) {
            throw new ProcessException("flowCode参数不能为空");
        }
        if(oConvertUtils.isEmpty(id)) {
            throw new ProcessException("id参数不能为空");
        }
        if(oConvertUtils.isEmpty(formUrl)) {
            throw new ProcessException("formUrl参数不能为空");
        }

        ExtActProcessForm extActProcessForm = null;
        try {
            //根据流程编码获取流程表单配置
            LambdaQueryWrapper<ExtActProcessForm> queryWrapper = new LambdaQueryWrapper<ExtActProcessForm>();
            queryWrapper.eq(ExtActProcessForm::getRelationCode,processCode);
            // If no configuration has this relation code, selectOne returns null, and the type
            // check's failure becomes the generic "获取流程信息异常" error. More than one matching row
            // also makes selectOne throw.
            extActProcessForm =  extActProcessFormMapper.selectOne(queryWrapper);
            // Only configurations of the designer-form type are accepted.
            if(!ProcessConstants.FORM_TYPE_DESFORM.equals(extActProcessForm.getFormType())){
                throw new ProcessException("该请求不支持该业务");
            }
            // These entries name the flow-data table and this row's id, not the designer-form
            // record, along with the detail URL.
            dataForm.put(ProcessConstants.TABLE_NAME_KEY,"EXT_ACT_DESIGN_FLOW_DATA");
            dataForm.put(ProcessConstants.DATA_ID_KEY,id);
            dataForm.put(ProcessConstants.FORM_URL_KEY,formUrl);
            if(oConvertUtils.isNotEmpty(formUrlMobile)){
                dataForm.put(ProcessConstants.FORM_URL_MOBILE_KEY,formUrlMobile);
            }else{
                dataForm.put(ProcessConstants.FORM_URL_MOBILE_KEY,formUrl);
            }
            // The starter's username is taken from the token on the incoming request.
            username = JwtUtil.getUserNameByToken(request);
        } catch(ProcessException e) {
            // A ProcessException is rethrown unchanged so its specific message survives.
            throw e;
        } catch(Exception e) {
            // Any other failure is printed and replaced by one generic ProcessException.
            e.printStackTrace();
            throw new ProcessException("获取流程信息异常");
        }

        log.debug("---- 发起流程方法 -- startDesFormMutilProcess----id------"+id);
        log.debug("---- 发起流程方法 -- startDesFormMutilProcess----dataForm------"+dataForm);
        log.debug("---- 发起流程方法 -- startDesFormMutilProcess----extActProcessForm------"+extActProcessForm);
        log.debug("---- 发起流程方法 -- startDesFormMutilProcess----username------"+username);

        // Starts the process with the username, the new row id, the enriched form data and the
        // matched configuration.
        extActProcessService.startDesFormMutilProcess(username, id, dataForm,extActProcessForm);

        return extActDesignFlowData.getId();
    }

    /**
     * Filters the designer-form flows by process type in the mapper query.
     */
    @Override
    public List<DesFormFlowDTO> getDesFormFlowsByProcType(String procType) {
        return baseMapper.getDesFormFlowsByProcType(procType);
    }
}
