package org.jeecg.common.system.api;

import com.alibaba.fastjson.JSONObject;

import org.jeecg.common.api.dto.message.BusTemplateMessageDTO;
import org.jeecg.common.api.dto.message.TemplateDTO;
import org.jeecg.common.api.dto.message.TemplateMessageDTO;
import org.jeecg.common.constant.enums.EmailTemplateEnum;
import org.jeecg.common.system.vo.LoginUser;

/**
 * Stand-in for the platform's system API, with the members the module calls.
 */
public interface ISysBaseAPI {
    LoginUser getUserByName(String username);

    String getRoleCodeById(String id);

    void sendTemplateAnnouncement(TemplateMessageDTO message);

    void sendBusTemplateAnnouncement(BusTemplateMessageDTO message);

    String parseTemplateByCode(TemplateDTO templateDTO);

    void sendHtmlTemplateEmail(String email, String title, EmailTemplateEnum emailTemplateEnum, JSONObject params);
}
