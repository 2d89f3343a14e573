/*
 * Serves mock data for a process designer: a fixed list of process types and listener rows read
 * from a bundled JSON resource and filtered by requested ids. It also checks node ids packed in a
 * delimited string for duplicates. All methods are static and share no state.
 */
package org.jeecgframework.mock;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jeecg.common.util.oConvertUtils;
import org.jeecgframework.model.ProcessType;

public class MockDataService {
	private static final Log log = LogFactory.getLog(MockDataService.class);

	/**
	 * 任务节点id校验
	 */
	public static void validateNodeIds(String xml) throws Exception{
		// Null or strings of at most 3 characters skip the check.
		if(xml==null || xml.length()<=3){
			return;
		}
		Map<String, String> nodeIds = new HashMap<>();
		//解析节点信息
		String[] strs = xml.split("@@@");
		for(int i=0;i<strs.length;i++){
			String node = strs[i];
			String[] ns = node.split("###");
			String id = ns[0].substring(3);
			String nodeName = ns[1].substring(9);
			if(nodeIds.get(id)!=null){
				throw new Exception("任务节点【"+nodeName+"】的ID"+"与任务节点【"+nodeIds.get(id)+"】的ID重复");//校验
			}
			nodeIds.put(id, nodeName);
		}
	}


	public static String readClasspathResource(String mockPath) {
		String result = "";
        // Stripping "classpath:" lets the class loader resolve the path from its root, and
        // try-with-resources closes the stream.
        try (InputStream in = MockDataService.class.getClassLoader().getResourceAsStream(mockPath.replace("classpath:", ""))) {
        	result = IOUtils.toString(in, StandardCharsets.UTF_8);
        }catch (IOException e) {
            e.printStackTrace();
        }

		return result;
	}

	/**
	 * Builds a new list each call, ids "1", "2", "3" in that order.
	 */
	public static List<ProcessType> getMockDataProcessTypes() {
		List<ProcessType> types = new ArrayList<>();
		
		ProcessType processType1 = new ProcessType();
		processType1.setId("1");
		processType1.setTypename("测试流程");

		ProcessType processType2 = new ProcessType();
		processType2.setId("2");
		processType2.setTypename("OA流程");

		ProcessType processType3 = new ProcessType();
		processType3.setId("3");
		processType3.setTypename("业务流程");

		types.add(processType1);
		types.add(processType2);
		types.add(processType3);

		return types;
	}

	public static String getFlowListeners(String listenersIds) {
		log.info(" 获取流程监听IDS： "+listenersIds);
		// 初始化返回数据
		JSONObject listenersList =  JSONObject.parseObject(readClasspathResource("classpath:org/jeecg/designer/mock/listenersByType.json"));
		JSONArray arrayListenerItems = new JSONArray();
		// An empty or null id string yields an empty "rows" array, not every listener.
		if(oConvertUtils.isEmpty(listenersIds)){
			listenersList.put("rows", arrayListenerItems);
		}else{
			JSONArray listeners = (JSONArray) listenersList.get("rows");
			// Ids match exactly, so "a, b" keeps "a" but not " b"; other fields of the file pass
			// through unchanged.
			List<String> requestedIds = Arrays.asList(listenersIds.split(","));
			if (listeners.size() > 0) {
				// 封装节点监听
				for (int m = 0; m < listeners.size(); m++) {
					JSONObject listener = listeners.getJSONObject(m);
					// A listener is kept when its id is one of the comma-separated listenersIds, and
					// file order is kept.
					if( requestedIds.contains(listener.get("id").toString()) ){
						arrayListenerItems.add(listener);
					}
				}
			}
			listenersList.put("rows", arrayListenerItems);
		}
		return listenersList.toJSONString();

	}

}
