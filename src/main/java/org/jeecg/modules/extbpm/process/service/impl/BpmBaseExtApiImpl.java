/*
 * Lets other modules start, draft, delete or suspend workflow processes through the IBpmBaseExtApi
 * contract, handing the work to the extension process service or the engine-level
 * ActProcessService. The start and draft methods pass straight through and return the service's
 * Result. Each batch method first lists every ExtActProcess row whose low-app id equals appId. It
 * then either deletes each row or suspends its process by key, returning true once the loop ends.
 */
package org.jeecg.modules.extbpm.process.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;

import java.util.List;

import org.jeecg.common.api.vo.Result;
import org.jeecg.common.bpm.api.IBpmBaseExtApi;
import org.jeecg.modules.bpm.service.impl.ActProcessService;
import org.jeecg.modules.extbpm.process.entity.ExtActProcess;
import org.jeecg.modules.extbpm.process.service.IExtActProcessService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("bpmBaseExtApiImpl")
public class BpmBaseExtApiImpl implements IBpmBaseExtApi {

	private static final Logger logger = LoggerFactory.getLogger(BpmBaseExtApiImpl.class);
	
	@Autowired
	private IExtActProcessService extActProcessService;

    @Autowired
    private ActProcessService actProcessService;

	/**
	 * The service takes jsonData before username, so the two arguments are swapped here rather
	 * than passed in the order this method receives them.
	 */
	public Result<String> startMutilProcess(String flowCode, String id, String formUrl, String formUrlMobile,
			String username, String jsonData) throws Exception {
		return extActProcessService.startMutilProcessReturnResult(flowCode, id, formUrl, formUrlMobile, jsonData, username);
	}

	/**
	 * Same argument reordering as startMutilProcess: jsonData goes ahead of username in the
	 * service call.
	 */
	public Result<String> startDesFormMutilProcess(String flowCode, String id, String formUrl,
			String formUrlMobile, String username, String jsonData) throws Exception {
		return extActProcessService.startDesFormMutilProcessReturnResult(flowCode, id, formUrl, formUrlMobile, jsonData, username);
	}

	public Result<String> saveMutilProcessDraft(String flowCode, String id, String formUrl,
			String formUrlMobile, String username, String jsonData) throws Exception {
		return extActProcessService.saveMutilProcessDraftReturnResult(flowCode, id, formUrl, formUrlMobile, username);
	}

	@Override
	public Boolean batchDeleteProcessByAppId(String appId) throws Exception {
        // The select predicate drops the processXml and processJson columns, so the listed
        // entities carry those fields as null when handed to deleteProcess.
        LambdaQueryWrapper<ExtActProcess> queryWrapper = new LambdaQueryWrapper<ExtActProcess>()
                .select(ExtActProcess.class, info ->
                	    !info.getProperty().equals("processXml")&&!info.getProperty().equals("processJson")
                );
		queryWrapper.eq(ExtActProcess::getLowAppId, appId);
		// An app with no matching processes gives an empty list, so nothing is deleted and the
		// method still returns true.
		List<ExtActProcess> list = extActProcessService.list(queryWrapper);
		for (ExtActProcess extActProcess : list) {
			extActProcessService.deleteProcess(extActProcess);
		}
		return true;
	}

	public Boolean batchCloseProcessByAppId(String appId) throws Exception {
        // A plain wrapper loads full rows here, although only processKey is read from each one.
        LambdaQueryWrapper<ExtActProcess> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(ExtActProcess::getLowAppId, appId);
        List<ExtActProcess> list = extActProcessService.list(queryWrapper);
        for (ExtActProcess extActProcess : list) {
            // Rows that share a processKey cause that key to be suspended once per row.
            actProcessService.suspendProcessByKey(extActProcess.getProcessKey());
        }
		return true;
	}

}
