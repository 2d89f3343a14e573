package org.jeecg.common.api.dto.message;

import java.io.Serializable;
import java.util.Map;

import lombok.Data;

/**
 * Stand-in for the platform's template DTO: a template code and the values it is rendered with.
 */
@Data
public class TemplateDTO implements Serializable {
    private static final long serialVersionUID = 1L;
    protected String templateCode;
    protected Map<String, ?> templateParam;

    public TemplateDTO() {
    }

    public TemplateDTO(String templateCode, Map<String, ?> templateParam) {
        this.templateCode = templateCode;
        this.templateParam = templateParam;
    }
}
