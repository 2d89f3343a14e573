package org.jeecg.common.system.api.standin;

import java.util.List;
import java.util.Map;

import javax.mail.internet.MimeMessage;

import com.alibaba.fastjson.JSONObject;

import org.jeecg.common.api.dto.message.BusTemplateMessageDTO;
import org.jeecg.common.api.dto.message.TemplateDTO;
import org.jeecg.common.api.dto.message.TemplateMessageDTO;
import org.jeecg.common.constant.enums.EmailTemplateEnum;
import org.jeecg.common.system.api.ISysBaseAPI;
import org.jeecg.common.system.vo.LoginUser;
import org.jeecg.common.util.UUIDGenerator;
import org.jeecg.modules.template.engine.util.FreemarkerUtil;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the platform's system API over the platform tables: users and roles are read from
 * sys_user and sys_role, templates from sys_message_template, messages are rows of
 * sys_announcement, and mail goes through JavaMailSender to the configured host.
 */
@Service
public class SysBaseApiStandIn implements ISysBaseAPI {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private JavaMailSender mailSender;

    @Value("${spring.mail.username}")
    private String mailFrom;

    @Override
    public LoginUser getUserByName(String username) {
        List<LoginUser> users = jdbcTemplate.query("select id, username, realname, password, email, activiti_sync from sys_user where username = ?",
                new BeanPropertyRowMapper<>(LoginUser.class), username);
        return users.isEmpty() ? null : users.get(0);
    }

    @Override
    public String getRoleCodeById(String id) {
        List<String> codes = jdbcTemplate.queryForList("select role_code from sys_role where id = ?", String.class, id);
        return codes.isEmpty() ? null : codes.get(0);
    }

    @Override
    public void sendTemplateAnnouncement(TemplateMessageDTO message) {
        saveAnnouncement(message, null, null);
    }

    @Override
    public void sendBusTemplateAnnouncement(BusTemplateMessageDTO message) {
        saveAnnouncement(message, message.getBusType(), message.getBusId());
    }

    @Override
    public String parseTemplateByCode(TemplateDTO templateDTO) {
        List<String> contents = jdbcTemplate.queryForList("select template_content from sys_message_template where template_code = ?",
                String.class, templateDTO.getTemplateCode());
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("消息模板不存在: " + templateDTO.getTemplateCode());
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> params = (Map<String, Object>) templateDTO.getTemplateParam();
        return FreemarkerUtil.renderString(contents.get(0), params);
    }

    @Override
    public void sendHtmlTemplateEmail(String email, String title, EmailTemplateEnum emailTemplateEnum, JSONObject params) {
        String content = parseTemplateByCode(new TemplateDTO(emailTemplateEnum.getTemplateCode(), params));
        try {
            MimeMessage mimeMessage = mailSender.createMimeMessage();
            MimeMessageHelper helper = new MimeMessageHelper(mimeMessage, true, "UTF-8");
            helper.setFrom(mailFrom);
            helper.setTo(email);
            helper.setSubject(title);
            helper.setText(content, true);
            mailSender.send(mimeMessage);
        } catch (javax.mail.MessagingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Only the sys_announcement row is written here, whereas the platform's version also stores a
     * per-recipient read record and pushes the message over WebSocket.
     */
    private void saveAnnouncement(TemplateMessageDTO message, String busType, String busId) {
        jdbcTemplate.update("insert into sys_announcement(id, title, msg_content, sender, receiver, template_code, bus_type, bus_id, send_time)"
                        + " values (?, ?, ?, ?, ?, ?, ?, ?, current_timestamp)",
                UUIDGenerator.generate(), message.getTitle(), parseTemplateByCode(message), message.getFromUser(),
                message.getToUser(), message.getTemplateCode(), busType, busId);
    }
}
