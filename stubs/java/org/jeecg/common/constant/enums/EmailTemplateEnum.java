package org.jeecg.common.constant.enums;

/**
 * Stand-in for the platform's mail templates; each names a row of sys_message_template.
 */
public enum EmailTemplateEnum {
    BPM_CUIBAN_EMAIL("bpm_cuiban_email");

    private final String templateCode;

    EmailTemplateEnum(String templateCode) {
        this.templateCode = templateCode;
    }

    public String getTemplateCode() {
        return templateCode;
    }
}
